/*
 * Connects to the BLE device whose address comes in the data extra, reads its type and use counts,
 * then either lights it (type 0) or resets and lights it (type 1), and returns RESULT_OK once the
 * read that follows the command arrives. BluetoothLeService is bound at creation and connected
 * when the binder arrives, and its broadcasts drive every later step through mGattUpdateReceiver.
 * mIsMark is the shared flag that tells the first count read, which sends the command, from the
 * read after it, which ends the activity.
 */
package com.melvovik.app.module.connect;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.calbedor.library.utils.DebugLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvovik.app.R;
import com.melvovik.app.app.App;
import com.melvovik.app.base.mvp.BaseMVPActivity;
import com.melvovik.app.module.connect.helper.BluetoothLeService;
import com.melvovik.app.utils.ByteUtils;
import com.melvovik.app.utils.SharePre;
import com.melvovik.app.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Connect2Activity extends BaseMVPActivity<ConnectPresenter> implements IConnectView {

    private BluetoothLeService mBluetoothLeService;
    private String mDeviceAddress;
    private boolean mConnected;
    private boolean mIsMark;
    private int type;

    @Override
    protected ConnectPresenter createPresenter() {
        return new ConnectPresenter(this);
    }

    @Override
    protected int getContentView() {
        return 0;
    }

    @Override
    protected void onCreateExecute(Bundle savedInstanceState) {
        setContentView(R.layout.layout_progress_loading);
        // Any type other than 0 or 1 reads the counts but sends no command.
        type = getIntent().getIntExtra("type", 0);

        mDeviceAddress = getIntent().getStringExtra("data");

        // The binder arrives later through mServiceConnection, so the check below usually finds no
        // service and the connection starts in onServiceConnected.
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        mProgressBar = getViewFinder().find(R.id.connect_progressBar);
        if (mBluetoothLeService != null) {
            mBluetoothLeService.connect(mDeviceAddress);
        }
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // A failed initialize closes the activity before any connect attempt.
            if (!mBluetoothLeService.initialize()) {
                DebugLog.d("Unable to initialize Bluetooth");
                finish();
                return;
            }
            mBluetoothLeService.connect(mDeviceAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    @Override
    public void readCharacteristic(BluetoothGattCharacteristic gattCharacteristic) {
        if (mBluetoothLeService != null) {
            mBluetoothLeService.readCharacteristic(gattCharacteristic);
        }
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
                mConnected = true;
                ToastUtil.showMsg("连接中");
                App.getInstance().setBleMacAddress(mDeviceAddress);
            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                mConnected = false;
                ToastUtil.showMsg("尝试连接");
                DebugLog.d("重新尝试连接：" + mDeviceAddress);
                mBluetoothLeService.connect(mDeviceAddress);
            } else if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                getPresenter().displayGattServices(mBluetoothLeService.getSupportedGattServices());
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {

                String uuid = intent.getStringExtra(BluetoothLeService.EXTRA_UUID_CHAR);
                byte[] data = intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA_RAW);
                DebugLog.d("data" + new String(data) + "   :  " + ByteUtils.byteArrayToHexString(data));
                // The device characteristic carries the type as text; storing it and then reading
                // the write characteristic chains this read into the count read.
                if (UUID_DEVICE.equals(uuid)) {
                    DebugLog.d("类型：" + new String(data));
                    App.getInstance().setBleDeviceType(new String(data));
                    readCharacteristic(getPresenter().getWriteGattCharacteristic());
                    return; // 亮灯与结束只看次数的读取结果
                }
                if (UUID_WRITE.equals(uuid)) {
                    //获取设备使用次数
                    ByteUtils.invertArray(data);
                    // The hex text of the inverted bytes is parsed as a JSON list of strings,
                    // which needs at least four elements; elements 0 and 1 are joined and parsed
                    // as decimal, so "01","23" gives 123 for current, and elements 2 and 3 give
                    // total the same way. A non-digit element throws NumberFormatException.
                    String hexText = ByteUtils.byteArrayToHexString(data);
                    Type listType = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    List<String> hexBytes = new Gson().fromJson(hexText, listType);
                    int current = Integer.parseInt(hexBytes.get(0) + hexBytes.get(1));
                    int total = Integer.parseInt(hexBytes.get(2) + hexBytes.get(3));
                    DebugLog.d(total + "---" + current);
                    // Keys are prefixed with the address so counts are kept per device.
                    SharePre.getInstance().putInt(mDeviceAddress + "total_times", total);
                    SharePre.getInstance().putInt(mDeviceAddress + "ues_times", current);

                }
                // Runs for every data uuid except the device one, and waits until a nonzero total
                // and a device type are both known.
                int total = SharePre.getInstance().getInt(mDeviceAddress + "total_times", 0);
                if (total == 0 || TextUtils.isEmpty(App.getInstance().getBleDeviceType())) {
                    return;
                }
                DebugLog.d("---------收到读取结果了哟");
                // Normally reached by the read that light() posts after its command, so the caller
                // gets RESULT_OK.
                if (mIsMark) {//亮灯过了
                    DebugLog.d("finish");
                    Connect2Activity.this.setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    //亮灯
                    if (type == 0) {
                        light();
                        // Set at once for type 0, whereas type 1 relies on the flag set inside the
                        // delayed task of light().
                        mIsMark = true;
                    } else if (type == 1) {
                        reset();
                        App.getInstance().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                light();
                            }
                        }, 300);
                    }
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Broadcasts sent while the activity is paused are missed, since the receiver exists only
        // between onResume and onPause.
        registerReceiver(mGattUpdateReceiver, getPresenter().makeGattUpdateIntentFilter());
    }

    /**
     * Writes LIGHT, then 300 ms later sets mIsMark and reads the same characteristic; the
     * broadcast for that read is what finishes the activity.
     */
    private void light() {
        //读取开机次数
        BluetoothGattCharacteristic gattCharacteristic = getPresenter().getWriteGattCharacteristic();
        gattCharacteristic.setValue(LIGHT);
        if (mBluetoothLeService != null) {
            mBluetoothLeService.writeCharacteristic(gattCharacteristic);
        }
        App.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsMark = true;
                readCharacteristic(gattCharacteristic);
            }
        }, 300);
    }

    /**
     * Writes RESET without a read of its own; for type 1 the delayed light() supplies the next
     * read.
     */
    private void reset() {
        BluetoothGattCharacteristic gattCharacteristic = getPresenter().getWriteGattCharacteristic();
        gattCharacteristic.setValue(RESET);
        if (mBluetoothLeService != null) {
            mBluetoothLeService.writeCharacteristic(gattCharacteristic);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(mServiceConnection);
        mBluetoothLeService = null;
    }
}
