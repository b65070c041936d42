/*
 * Scans for BLE devices for ten seconds, lists each one once, and on a tap stops scanning and
 * opens Connect2Activity with the device address and the type extra this activity was started
 * with. If Bluetooth is off it asks the system to enable it and scans on return, or closes if it
 * is still off. The result code from Connect2Activity is passed straight back to this activity's
 * caller before it finishes.
 */
package com.melvovik.app.module.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovik.app.R;
import com.melvovik.app.app.App;
import com.melvovik.app.base.BaseActivity;
import com.melvovik.app.base.helper.Status;
import com.melvovik.app.utils.ToastUtil;

import java.util.ArrayList;

public class ConnectActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    /**
     * Scan length in milliseconds; after this the delayed task in scanLeDevice stops the scan and
     * shows the result.
     */
    private static final long SCAN_PERIOD = 10000;
    /**
     * Separate request codes keep the result of the enable prompt apart from the result of the
     * connect screen in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 8600;
    private static final int REQUEST_CODE_CONNECT = 8520;
    private BluetoothAdapter mBluetoothAdapter;
    private ArrayList<BluetoothDevice> mDevices = new ArrayList<>();
    private ConnectAdapter mConnectAdapter;
    private TextView mTextViewHint;
    private ProgressBar mProgressBar;
    private ListView mListView;
    private TextView mTextViewRetry;
    private TextView mTextViewCancel;

    private int type;

    @Override
    protected int getContentView() {
        return R.layout.activity_connect;
    }

    @Override
    protected void onCreateExecute(Bundle savedInstanceState) {

        setTitleLayoutVisibility(View.GONE);
        setLoadingStatus(Status.SUCCESS);
        // Without BLE support the activity closes before any view or adapter is set up.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mConnectAdapter = new ConnectAdapter(mDevices, App.getInstance().getContext());

        mTextViewHint = getViewFinder().find(R.id.connect_tv_hint);
        mProgressBar = getViewFinder().find(R.id.connect_progressBar);
        mListView = getViewFinder().find(R.id.connect_lv_content);
        mTextViewRetry = getViewFinder().find(R.id.connect_tv_scanRetry);
        mTextViewCancel = getViewFinder().find(R.id.connect_tv_scanCancel);
        mTextViewCancel.setOnClickListener(this);
        mTextViewRetry.setOnClickListener(this);

        // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // A null adapter is handled like a disabled one by asking to enable Bluetooth;
        // onActivityResult then finds it still null and closes the activity.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            scanLeDevice(true);
        }
        mListView.setAdapter(mConnectAdapter);
        mListView.setOnItemClickListener(this);
        // type is read before any tap can reach connect, which forwards it to the connect screen.
        type = getIntent().getIntExtra("type", 0);
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view, such as the cancel text, closes the activity.
        if (v.getId() == R.id.connect_tv_scanRetry) {
            scanLeDevice(true);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                scanLeDevice(true);
            } else {
                ToastUtil.showMsg(R.string.open_bluetooth);
                finish();
            }
        } else if (requestCode == REQUEST_CODE_CONNECT) {
            // The result code of the connect screen is passed on unchanged; its data Intent is
            // not.
            setResult(resultCode);
            finish();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        connect(mConnectAdapter.getItem(position));
    }


    public void connect(BluetoothDevice item) {
        // Scanning stops first so the scan callback stops adding devices while connecting.
        scanLeDevice(false);
        startActivityForResult(new Intent(this, Connect2Activity.class).putExtra("data", item.getAddress()).putExtra("type", type), REQUEST_CODE_CONNECT);
    }


    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    // Scan results can arrive off the main thread, so the list is changed on the
                    // UI thread; contains relies on BluetoothDevice equality, which compares
                    // addresses, to skip repeats.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!mConnectAdapter.getList().contains(device)) {
                                mConnectAdapter.add(device);
                            }

                        }
                    });
                }
            };


    /**
     * enable=true starts a scan, or asks to enable Bluetooth if it is off; false stops it and
     * clears the hint. Each start posts its own stop task after SCAN_PERIOD, and tasks from
     * earlier starts stay queued.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                App.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        // When the period ends the hint reports either no devices or a finished
                        // search, and the bottom bar is shown again.
                        if (mConnectAdapter.getList().size() == 0) {
                            mTextViewHint.setText("暂无相关设备");
                        } else {
                            mTextViewHint.setText("搜索完成");
                        }
                        findViewById(R.id.connect_ll_bottom).setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                    }
                }, SCAN_PERIOD);
                // Stops scanning after a pre-defined scan period.

                mTextViewHint.setText("正在搜索蓝牙设备");
                mProgressBar.setVisibility(View.VISIBLE);
                mBluetoothAdapter.startLeScan(mLeScanCallback);
                // The bottom bar stays hidden while scanning.
                findViewById(R.id.connect_ll_bottom).setVisibility(View.GONE);
            } else {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        } else {
            mTextViewHint.setText("");
            mProgressBar.setVisibility(View.GONE);
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

}
