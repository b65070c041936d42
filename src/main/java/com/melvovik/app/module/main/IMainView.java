/*
 * Declares the main screen's callbacks for usage info, circular progress and countdown, use count
 * and popup display. It also holds Bluetooth UUID strings and single-byte command payloads as
 * interface constants.
 */
package com.melvovik.app.module.main;

import com.melvovik.app.network.model.UseInfo;
import com.melvovik.app.network.model.response.MainPopup;

public interface IMainView {
    /**
     * Interface fields are implicitly public static final, so every implementer shares these UUID
     * strings.
     */
    String UUID_DEVICE_SERVICE = "0000180a-0000-1000-8000-00805f9b34fb";
    String UUID_DEVICE = "00002a24-0000-1000-8000-00805f9b34fb";
    String UUID_WRITE_SERVICE = "00001523-1212-efde-1523-785feabcd123";
    String UUID_WRITE = "00001525-1212-efde-1523-785feabcd123";
    String UUID_FIRMWARE = "0x2A26";

    void initUseInfo(UseInfo response);

    void setCircleProgress(int progress);

    void setCircleHint();

    void setCircleProgressTimeDown(String timeDown);

    void setUseTimes(int times);

    void showPopup(MainPopup mainPopup, boolean isShowPopup);

    /**
     * The array reference is constant but its contents stay writable, and every user shares this
     * one instance.
     */
    byte[] LIGHT = new byte[]{0x01};
    /**
     * As a signed Java byte, -1 is the bit pattern 0xFF.
     */
    byte[] RESET = new byte[]{-1};
}
