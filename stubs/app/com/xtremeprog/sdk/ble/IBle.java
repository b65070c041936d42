// Stand-in for xtremeprog's com.xtremeprog.sdk.ble.IBle (the BLE handle BleService gives out).
package com.xtremeprog.sdk.ble;

public interface IBle {
    boolean adapterEnabled();

    void startScan();

    void stopScan();

    void disconnect(String address);
}
