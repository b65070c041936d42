/*
 * Reads the screen width and converts dp to pixels.
 */
package com.calbedor.library.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * 屏幕尺寸工具
 */
public class DisplayUtils {

	public static int getScreenWidthPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dp2px(float dp) {
		// Uses the system density, so no Context is needed. Adding 0.5 before truncating rounds
		// the result: 5dp at density 2.75 gives 14.25, which becomes 14.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
