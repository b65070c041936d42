// Stand-in for JPush's cn.jpush.android.api.BasicPushNotificationBuilder: holds the settings, builds nothing.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
    public int statusBarDrawable;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
