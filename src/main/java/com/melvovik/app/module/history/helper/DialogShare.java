/*
 * Offers sharing through ShareSDK to WeChat friends, WeChat Moments, Sina Weibo and QQ, plus a
 * cancel button. The caller fills title, content, image URL and page URL with chained setters
 * before showing the dialog. A tap dismisses the dialog and hands the chosen platform to share,
 * which builds the parameters from those fields and reports the outcome with a toast.
 */
package com.melvovik.app.module.history.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.melvovik.app.R;
import com.melvovik.app.app.App;
import com.melvovik.app.utils.ToastUtil;

import java.util.HashMap;

/**
 * 分享到各平台
 */
public class DialogShare extends Dialog implements View.OnClickListener {
    /**
     * Title, text, image and link of the next share. Each stays null unless its setter ran, and
     * each is passed to the platform unchanged.
     */
    private String mTitle;
    private String mContent;
    private String mImageUrl;
    private String mPageUrl;

    public DialogShare(Context context) {
        super(context, R.style.DialogStyle);
        // ShareSDK is initialised with this dialog's context before onClick fetches any platform.
        ShareSDK.initSDK(context);
        setContentView(R.layout.dialog_share);
        findViewById(R.id.dialogShare_tv_weChat).setOnClickListener(this);
        findViewById(R.id.dialogShare_tv_weChatZone).setOnClickListener(this);
        findViewById(R.id.dialogShare_tv_sina).setOnClickListener(this);
        findViewById(R.id.dialogShare_tv_qq).setOnClickListener(this);
        findViewById(R.id.dialogShare_tv_cancel).setOnClickListener(this);
    }

    public DialogShare setTitle(String title) {
        mTitle = title;
        return this;
    }

    public DialogShare setContent(String content) {
        mContent = content;
        return this;
    }

    public DialogShare setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
        return this;
    }

    public DialogShare setPageUrl(String pageUrl) {
        mPageUrl = pageUrl;
        return this;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // The cancel button matches no case, so a tap on it only dismisses.
        switch (v.getId()) {
            case R.id.dialogShare_tv_weChat:
                share(ShareSDK.getPlatform(Wechat.NAME));
                break;
            case R.id.dialogShare_tv_weChatZone:
                share(ShareSDK.getPlatform(WechatMoments.NAME));
                break;
            case R.id.dialogShare_tv_sina:
                share(ShareSDK.getPlatform(SinaWeibo.NAME));
                break;
            case R.id.dialogShare_tv_qq:
                share(ShareSDK.getPlatform(QQ.NAME));
                break;
        }
    }

    private void share(Platform platform) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(mTitle);
        sp.setText(mContent);
        sp.setImageUrl(mImageUrl);
        sp.setTitleUrl(mPageUrl);
        // The site name is the app's own name, read through App rather than the dialog context.
        sp.setSite(App.getInstance().getString(R.string.app_name));
        // The share type is image, whichever platform was picked.
        sp.setShareType(Platform.SHARE_IMAGE);
        // The listener is set on the platform just before share, so this share's success, failure
        // or cancel reaches it as a toast.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastUtil.showMsg(R.string.share_success);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastUtil.showMsg(R.string.share_failed);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtil.showMsg(R.string.share_cancel);
            }
        });
        platform.SSOSetting(false);
        platform.share(sp);
    }
}
