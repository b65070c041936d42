/*
 * Shows short or long toasts through the App context rather than an Activity. showMsg(int) first
 * resolves the string resource and then calls showMsg(String).
 */
package com.melvovik.app.utils;

import android.widget.Toast;

import com.melvovik.app.app.App;

/**
 * Toast提示
 */
public class ToastUtil {

	public static void showMsg(int resId) {
		showMsg(App.getInstance().getString(resId));
	}

	public static void showMsg(String msg) {
		Toast.makeText(App.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(String msg) {
		Toast.makeText(App.getInstance().getContext(), msg, Toast.LENGTH_LONG).show();
	}
}
