// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: answers showUser and share through the
// PlatformActionListener on the main looper; showUser fails unless an account was set with ShareSDK.setAccount.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_IMAGE = 2;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final PlatformDb mDb;
    private PlatformActionListener mListener;

    protected Platform(String name) {
        mDb = new PlatformDb(name);
    }

    public PlatformDb getDb() {
        return mDb;
    }

    public boolean isValid() {
        return mDb.getUserId() != null;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * Empty body, so the setting is ignored, while ShareSDK uses it to turn single sign-on through
     * the platform's client app off.
     */
    public void SSOSetting(boolean disabled) {
    }

    public void showUser(String account) {
        final PlatformActionListener listener = mListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isValid()) {
                    listener.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>());
                } else {
                    listener.onError(Platform.this, ACTION_USER_INFOR, new Throwable("not signed in"));
                }
            }
        });
    }

    public void share(ShareParams params) {
        final PlatformActionListener listener = mListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Reports success at once and sends nothing, whatever the params, whereas ShareSDK
                // posts the content to the platform first.
                listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
            }
        });
    }

    public void removeAccount(boolean removeCookie) {
        mDb.setAccount(null, null, null, null);
    }

    public static class ShareParams {
        public void setText(String text) {
        }

        public void setTitle(String title) {
        }

        public void setTitleUrl(String titleUrl) {
        }

        public void setImageUrl(String imageUrl) {
        }

        public void setSite(String site) {
        }

        public void setShareType(int shareType) {
        }
    }
}
