/*
 * Presenter for the device connection screen. After service discovery, displayGattServices scans
 * every characteristic of every service. It asks the view to read the one matching UUID_DEVICE and
 * keeps the one matching UUID_WRITE, which getWriteGattCharacteristic hands out for later writes.
 * makeGattUpdateIntentFilter lists the four broadcasts the GATT service sends, for the view's
 * receiver.
 */
package com.melvovik.app.module.connect;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.IntentFilter;

import com.melvovik.app.base.mvp.SimplePresenter;
import com.melvovik.app.module.connect.helper.BluetoothLeService;

import java.util.List;

public class ConnectPresenter extends SimplePresenter {
    private IConnectView mConnectView;
    /**
     * Null until discovery finds a write characteristic; if several match, the last one seen is
     * kept.
     */
    private BluetoothGattCharacteristic mWriteGattCharacteristic;

    public ConnectPresenter(IConnectView connectView) {
        mConnectView = connectView;
    }

    /**
     * 只读取设备类型(一次只能有一个读取), 并记住写入的特征值; 次数在类型读到后再读
     */
    public void displayGattServices(List<BluetoothGattService> gattServices) {
        for (BluetoothGattService gattService : gattServices) {
            for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                // UUID.toString gives lowercase text, so the constants must be lowercase to match.
                String uuid = gattCharacteristic.getUuid().toString();
                if (IConnectView.UUID_DEVICE.equals(uuid)) {
                    // Each match starts a read through the view, and the value arrives later as a
                    // data-available broadcast.
                    mConnectView.readCharacteristic(gattCharacteristic);
                } else if (IConnectView.UUID_WRITE.equals(uuid)) {
                    mWriteGattCharacteristic = gattCharacteristic;
                }
            }
        }
    }

    public BluetoothGattCharacteristic getWriteGattCharacteristic() {
        return mWriteGattCharacteristic;
    }

    public IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        return intentFilter;
    }
}
