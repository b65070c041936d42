/*
 * Holds a device MAC address with a total count and a current count; each setter returns this so
 * calls can be chained when building an instance.
 */
package com.melvovik.app.module.connect.helper;

public class BLEUseInfo {
    private String macAddress;
    private int totalCount;
    private int currentCount;

    public String getMacAddress() {
        return macAddress;
    }

    public BLEUseInfo setMacAddress(String macAddress) {
        this.macAddress = macAddress;
        return this;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public BLEUseInfo setTotalCount(int totalCount) {
        this.totalCount = totalCount;
        return this;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public BLEUseInfo setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
        return this;
    }
}
