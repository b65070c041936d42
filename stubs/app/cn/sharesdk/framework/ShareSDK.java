// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK: a local sign-in and share service.
// Nobody is signed in on a platform until setAccount is called (by a test).
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> sPlatforms = new HashMap<>();

    static {
        for (Platform platform : new Platform[]{new Wechat(), new WechatMoments(), new SinaWeibo(), new QQ(), new QZone()}) {
            sPlatforms.put(platform.getDb().getPlatformNname(), platform);
        }
    }

    /**
     * Does nothing in this stub, while ShareSDK's initSDK sets the SDK up from its configuration.
     */
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        return getPlatform(name);
    }

    public static Platform getPlatform(String name) {
        return sPlatforms.get(name);
    }

    /** Signs the given account in on the platform named (gender "m" or "f"). */
    public static void setAccount(String name, String userId, String userName, String userIcon, String userGender) {
        sPlatforms.get(name).getDb().setAccount(userId, userName, userIcon, userGender);
    }
}
