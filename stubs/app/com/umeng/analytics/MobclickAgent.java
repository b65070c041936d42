// Stand-in for Umeng's com.umeng.analytics.MobclickAgent: does nothing (no analytics).
package com.umeng.analytics;

import android.content.Context;

/**
 * Umeng's SDK reports these sessions and page views; these don't.
 */
public class MobclickAgent {

    public static void setDebugMode(boolean debug) {
    }

    public static void openActivityDurationTrack(boolean track) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }
}
