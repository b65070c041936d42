// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the account signed in on one platform.
package cn.sharesdk.framework;

public class PlatformDb {
    private final String mPlatformName;
    private String mUserId;
    private String mUserName;
    private String mUserIcon;
    private String mUserGender;

    PlatformDb(String platformName) {
        mPlatformName = platformName;
    }

    void setAccount(String userId, String userName, String userIcon, String userGender) {
        mUserId = userId;
        mUserName = userName;
        mUserIcon = userIcon;
        mUserGender = userGender;
    }

    public String getPlatformNname() {
        return mPlatformName;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getUserIcon() {
        return mUserIcon;
    }

    public String getUserGender() {
        return mUserGender;
    }
}
