/*
 * Singleton holding the chosen BLE device type and MAC address, plus shortcuts to the application
 * context, resources and a main-thread handler. The MAC address is saved in SharePre under
 * "address", but the device type is kept only in memory. The context helpers need
 * WzApplication.onCreate to have run first.
 */
package com.melvovik.app.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.calbedor.library.utils.DisplayUtils;
import com.melvovik.app.utils.SharePre;

public class App {
	/**
	 * Bound to the main looper, so anything posted through getHandler runs on the UI thread,
	 * whatever thread posts it.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private String bleDeviceType = "";
	private String bleMacAddress = "";

	private App() {
	}

	/**
	 * Holder idiom: the instance is created on the first getInstance() call, and class loading
	 * makes that creation happen only once.
	 */
	private static final class Singleton {
		private static final App INSTANCE = new App();
	}

	public static App getInstance() {
		return Singleton.INSTANCE;
	}

	public String getBleDeviceType() {
		return bleDeviceType;
	}

	public App setBleDeviceType(String bleDeviceType) {
		this.bleDeviceType = bleDeviceType;
		return this;
	}

	public String getBleMacAddress() {
		// An empty cache falls back to the saved value, for example after a process restart.
		if (TextUtils.isEmpty(bleMacAddress)) {
			bleMacAddress = SharePre.getInstance().getString("address");
		}
		return bleMacAddress;
	}

	public App setBleMacAddress(String bleMacAddress) {
		this.bleMacAddress = bleMacAddress;
		SharePre.getInstance().putString("address", bleMacAddress);
		return this;
	}

	public int getImgHeight() {
		// Half the screen width in pixels: a screen 1080 wide gives 540.
		return DisplayUtils.getScreenWidthPixels(getContext()) / 2;
	}

	public Context getContext() {
		return WzApplication.getContext();
	}

	public Handler getHandler() {
		return mHandler;
	}

	public Resources getResources() {
		return getContext().getResources();
	}

	public String getString(int stringId) {
		return getResources().getString(stringId);
	}

	public int getColor(int colorId) {
		return getResources().getColor(colorId);
	}

	public LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(getContext());
	}
}
