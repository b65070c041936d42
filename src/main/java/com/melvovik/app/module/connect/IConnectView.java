/*
 * Declares GATT characteristic UUIDs and one-byte command values for the connected device, plus a
 * callback for characteristic reads.
 */
package com.melvovik.app.module.connect;

import android.bluetooth.BluetoothGattCharacteristic;

public interface IConnectView {
    byte[] LIGHT = {0x01};
    byte[] RESET = {(byte) 0xFF};

    String UUID_DEVICE = "00002a25-0000-1000-8000-00805f9b34fb";
    String UUID_WRITE = "00001525-1212-efde-1523-785feabcd123";

    void readCharacteristic(BluetoothGattCharacteristic characteristic);
}
