// Stand-in for xtremeprog's com.xtremeprog.sdk.ble.BleService: a bound Service whose IBle runs a real LE scan
// through BluetoothAdapter and broadcasts what it finds (BLE_DEVICE_FOUND with the device as EXTRA_DEVICE),
// or BLE_NOT_SUPPORTED / BLE_NO_BT_ADAPTER when it cannot scan. It keeps no connections.
package com.xtremeprog.sdk.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

public class BleService extends Service {
    public static final String BLE_NOT_SUPPORTED = "com.xtremeprog.sdk.ble.not_supported";
    public static final String BLE_NO_BT_ADAPTER = "com.xtremeprog.sdk.ble.no_bt_adapter";
    public static final String BLE_DEVICE_FOUND = "com.xtremeprog.sdk.ble.device_found";
    public static final String EXTRA_DEVICE = "DEVICE";

    private final IBinder mBinder = new LocalBinder();

    private final BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            broadcast(new Intent(BLE_DEVICE_FOUND).putExtra(EXTRA_DEVICE, device));
        }
    };

    private final IBle mBle = new IBle() {
        @Override
        public boolean adapterEnabled() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.isEnabled();
        }

        @Override
        public void startScan() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                broadcast(new Intent(BLE_NOT_SUPPORTED));
            } else if (adapter == null) {
                broadcast(new Intent(BLE_NO_BT_ADAPTER));
            } else {
                adapter.startLeScan(mScanCallback);
            }
        }

        @Override
        public void stopScan() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                adapter.stopLeScan(mScanCallback);
            }
        }

        @Override
        public void disconnect(String address) {
            // this stand-in opens no GATT connections, so there is nothing to close
        }
    };

    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public IBle getBle() {
        return mBle;
    }

    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BLE_NOT_SUPPORTED);
        filter.addAction(BLE_NO_BT_ADAPTER);
        filter.addAction(BLE_DEVICE_FOUND);
        return filter;
    }

    private void broadcast(Intent intent) {
        sendBroadcast(intent.setPackage(getPackageName()));
    }
}
