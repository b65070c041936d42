/*
 * A bound service that owns one GATT connection to a remote BLE device. Clients bind, get the
 * service through LocalBinder, call initialize to fetch the adapter and then connect with a device
 * address. Connection changes, finished service discovery and successful characteristic reads come
 * back through the GATT callback. They are rebroadcast as intents, and read results carry the
 * characteristic's UUID string and raw value bytes. Unbinding closes the connection.
 */
package com.melvovik.app.module.connect.helper;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.calbedor.library.utils.DebugLog;

import java.util.List;

/**
 * 与美容仪的 GATT 连接: 连接, 读写特征值, 以广播告知结果
 */
public class BluetoothLeService extends Service {
    public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_UUID_CHAR = "com.example.bluetooth.le.EXTRA_UUID_CHAR";
    public final static String EXTRA_DATA_RAW = "com.example.bluetooth.le.EXTRA_DATA_RAW";

    /**
     * In-process binder; clients cast it to LocalBinder and call getService.
     */
    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Address that mBluetoothGatt was opened for, compared on connect to decide whether to reuse
     * it.
     */
    private String mBluetoothDeviceAddress;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The callback runs off the main thread, so results go out as broadcasts for receivers
            // to handle.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
                DebugLog.d("Connected, discovering services");
                // Discovery starts as soon as the link is up, and the services-discovered
                // broadcast follows from onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery broadcasts nothing.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Receivers tell read results apart by the UUID extra; failed reads send nothing.
                sendBroadcast(new Intent(ACTION_DATA_AVAILABLE)
                        .putExtra(EXTRA_UUID_CHAR, characteristic.getUuid().toString())
                        .putExtra(EXTRA_DATA_RAW, characteristic.getValue()));
            }
        }
    };

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Closing on unbind releases the GATT client, so a later connect opens a new one.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        return super.onUnbind(intent);
    }

    /**
     * Needed before connect, which uses the adapter. Returns false when the device has no
     * Bluetooth adapter.
     */
    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    public boolean connect(String address) {
        // Same address with an existing GATT object: reconnect through it instead of opening a new
        // one, and return whether that reconnect started.
        if (mBluetoothGatt != null && address.equals(mBluetoothDeviceAddress)) {
            return mBluetoothGatt.connect();
        }
        // For a different device, the old client is closed first, so only one GATT client is held.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        // autoConnect false attempts a direct connection now. The outcome arrives later in
        // onConnectionStateChange, so true here only means the attempt began.
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        return true;
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Starts an asynchronous read that needs a prior connect. The value comes back in
        // onCharacteristicRead and then as an ACTION_DATA_AVAILABLE broadcast.
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // The value to send is set on the characteristic before this call; this service handles no
        // write callback.
        mBluetoothGatt.writeCharacteristic(characteristic);
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        // Holds the services only after the services-discovered broadcast has been sent.
        return mBluetoothGatt.getServices();
    }
}
