/*
 * Runs a ten-second Bluetooth LE scan in a dialog, lists matching devices and passes the chosen
 * one to a callback supplied by the caller. Scanning uses the IBle held by the application object,
 * and found devices arrive as BleService broadcasts, which reach the dialog only between show()
 * and dismiss(), since these register and unregister the receiver. Devices gather in mDevices,
 * which is passed to the adapter; clearData empties it and refreshes the list. A found device
 * whose address matches the saved "address" preference goes to the callback at once and closes the
 * dialog. The callback must be set before scanning for any selection to be delivered.
 */
package com.melvovik.app.module.connect;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvovik.app.R;
import com.melvovik.app.app.App;
import com.melvovik.app.app.WzApplication;
import com.melvovik.app.base.helper.ViewFinder;
import com.melvovik.app.utils.SharePre;
import com.melvovik.app.utils.ToastUtil;
import com.xtremeprog.sdk.ble.BleService;
import com.xtremeprog.sdk.ble.IBle;

import java.util.ArrayList;

public class ConnectDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Scan length in milliseconds: 10 * 1000 gives 10 seconds, after which stopScan runs on the
     * app handler.
     */
    private static final long SCAN_PERIOD = 10 * 1000;
    ViewFinder finder = null;
    private TextView mTextViewHint;
    private ProgressBar mProgressBar;
    private View mBottomView;
    private ListView mListView;
    private ConnectAdapter mConnectAdapter;
    /**
     * startScan sets this and stopScan nulls it, so null means no scan is running and a second
     * stopScan skips the stop call.
     */
    private IBle ble;
    private Activity activity;
    /**
     * Passed to ConnectAdapter in initialize; clearData clears it and then notifies the adapter.
     */
    private ArrayList<BluetoothDevice> mDevices = new ArrayList<>();
    private TextView mTextViewRetry;
    private TextView mTextViewCancel;
    private ImageView mLogo;
    private OnScanCallback mCallback;

    public ConnectDialog(Activity context) {
        super(context, R.style.DialogStyle);
        activity = context;
        setContentView(R.layout.activity_connect);
        finder = new ViewFinder(getWindow());
        initialize();
    }

    public ViewFinder getViewFinder() {
        return finder;
    }

    public ConnectDialog setCallback(OnScanCallback callback) {
        mCallback = callback;
        return this;
    }

    private void initialize() {
        mConnectAdapter = new ConnectAdapter(mDevices, App.getInstance().getContext());
        mTextViewHint = getViewFinder().find(R.id.connect_tv_hint);
        mProgressBar = getViewFinder().find(R.id.connect_progressBar);
        mBottomView = getViewFinder().find(R.id.connect_ll_bottom);
        mListView = getViewFinder().find(R.id.connect_lv_content);
        mLogo = getViewFinder().find(R.id.connect_logo);
        mTextViewRetry = getViewFinder().find(R.id.connect_tv_scanRetry);
        mTextViewCancel = getViewFinder().find(R.id.connect_tv_scanCancel);
        mTextViewCancel.setOnClickListener(this);
        mTextViewRetry.setOnClickListener(this);
        mListView.setAdapter(mConnectAdapter);
        mListView.setOnItemClickListener(this);
    }

    public void clearData() {
        mDevices.clear();
        mConnectAdapter.notifyDataSetChanged();
    }

    public void startScan() {
        // If the application has no IBle, nothing happens: the hint, the progress bar and the list
        // keep their current state.
        ble = ((WzApplication) activity.getApplication()).getBle();
        if (ble != null) {
            clearData();
            mTextViewHint.setText("搜索中\n请将美容仪靠近手机");
            mTextViewHint.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mBottomView.setVisibility(View.GONE);
            // The stop is scheduled before the scan starts; after 10 seconds it ends the scan and
            // switches the views to the result state.
            App.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopScan();
                }
            }, SCAN_PERIOD);
            if (ble != null)
                ble.startScan();
        }
    }

    public void stopScan() {
        if (ble != null) {
            ble.stopScan();
            ble = null;
        }
        // The hint depends on the result: an empty list prompts a new search, and otherwise the
        // user is asked to tap a device.
        if (mConnectAdapter.getCount() == 0)
            mTextViewHint.setText("点击重新搜索\n并将美容仪靠近手机");
        else
            mTextViewHint.setText("发现贝壳花美容仪\n请点击进行连接");
        mTextViewHint.setVisibility(View.VISIBLE);
        findViewById(R.id.connect_ll_bottom).setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry clears the list and ends any running scan so that ble is released, then starts
            // a fresh 10-second scan.
            case R.id.connect_tv_scanRetry:
                clearData();
                stopScan();
                startScan();
                break;
            case R.id.connect_tv_scanCancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps while no devices are listed.
        if (mDevices.size() == 0 || mConnectAdapter.getCount() == 0)
            return;
        BluetoothDevice device = mConnectAdapter.getItem(position);
        if (mCallback != null)
            mCallback.callback(device);
        // The dialog closes after a tap even when no callback is set.
        dismiss();
    }

    @Override
    public void show() {
        // Registering first lets scan broadcasts reach mReceiver while the dialog is visible;
        // dismiss unregisters it, so the two calls pair up.
        activity.registerReceiver(mReceiver, BleService.getIntentFilter());
        super.show();
    }

    @Override
    public void dismiss() {
        // Results are cleared and the scan is stopped before the receiver goes, so no scan keeps
        // running after the dialog closes.
        clearData();
        stopScan();
        activity.unregisterReceiver(mReceiver);
        super.dismiss();
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Not-supported broadcasts are received but cause no action.
            if (BleService.BLE_NOT_SUPPORTED.equals(action)) {
            } else if (BleService.BLE_DEVICE_FOUND.equals(action)) {
                BluetoothDevice device = (BluetoothDevice) intent.getExtras().getParcelable(BleService.EXTRA_DEVICE);

                // Devices with no name are skipped, because the prefix test below needs one.
                if (device == null || TextUtils.isEmpty(device.getName())) {
                    return;
                }
                String name = device.getName();
                // only devices with these name prefixes are listed
                if (name.startsWith("KD") || name.startsWith("XB")) {
                    mLogo.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    // The contains check stops the same device from being listed twice when it is
                    // reported again during a scan.
                    if (!mConnectAdapter.getList().contains(device)) {
                        mConnectAdapter.add(device);
                    }
                    // connect straight away to the previously saved device
                    if (!TextUtils.isEmpty(SharePre.getInstance().getString("address"))) {
                        // The empty check above means a match is tried only when an address has
                        // been saved.
                        if (SharePre.getInstance().getString("address")
                                .equals(device.getAddress())) {
                            // Without a callback, the saved device is only listed and is not
                            // connected automatically.
                            if (mCallback != null) {
                                mCallback.callback(device);
                                dismiss();
                            }
                        }

                    }
                    // The hint is updated for every matching device, including the one just added.
                    mTextViewHint.setText("发现美容仪\n请点击进行连接");
                }
            } else if (BleService.BLE_NO_BT_ADAPTER.equals(action)) {
                // With no Bluetooth adapter no scan can work, so the user is told and the dialog
                // closes.
                ToastUtil.showMsg("No bluetooth adapter");
                dismiss();
            }
        }
    };

    /**
     * Receives either the device the user tapped or the saved device found during a scan.
     */
    public interface OnScanCallback {
        void callback(BluetoothDevice device);
    }
}
