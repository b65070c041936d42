/*
 * Runs a two-step phone-code login, plus third-party login through ShareSDK platforms, and skips
 * straight to SplashActivity when a stored is_login flag is true. The single login button first
 * asks the presenter to send a code. Once sendVerifySuccess reveals the code field, the same
 * button calls login with the username and the code. loginSuccess opens SplashActivity and closes
 * this screen. A runnable on the application handler counts the resend timer down once per second
 * and is removed in onDestroy.
 */
package com.melvovik.app.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.melvovik.app.R;
import com.melvovik.app.app.App;
import com.melvovik.app.base.helper.Status;
import com.melvovik.app.base.mvp.BaseMVPActivity;
import com.melvovik.app.module.splash.SplashActivity;
import com.melvovik.app.module.user.presenter.LoginPresenter;
import com.melvovik.app.module.user.view.ILoginView;
import com.melvovik.app.utils.SharePre;

public class LoginActivity extends BaseMVPActivity<LoginPresenter> implements ILoginView {
    private View mVerifyCodeLayout;
    private TextView mTextViewLogin;
    private EditText mEditTextUsername;
    private EditText mEditTextVerifyCode;
    private TextView mTextViewCountDown;
    /**
     * Seconds left on the countdown; the runnable decrements before drawing, so the first value
     * shown is 59s.
     */
    private int count = 60;
    /**
     * Each run lowers count, shows it as text such as "59s", and reschedules itself one second
     * later while count is above zero; at zero it hides the countdown view instead of
     * rescheduling.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            count--;
            mTextViewCountDown.setText(count + "s");
            if (count > 0) {
                App.getInstance().getHandler().postDelayed(this, 1000);
            } else {
                mTextViewCountDown.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter(this);
    }


    @Override
    protected int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreateExecute(Bundle savedInstanceState) {
        // A stored is_login flag sends the user past login to SplashActivity.
        if (SharePre.getInstance().getBoolean("is_login")) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
        setTitleLeftViewVisibility(View.GONE);
        setLoadingStatus(Status.SUCCESS);
        mVerifyCodeLayout = getViewFinder().find(R.id.login_rl_verifyCode);
        mTextViewLogin = getViewFinder().find(R.id.login_tv_login);
        mEditTextUsername = getViewFinder().find(R.id.login_et_username);
        mEditTextVerifyCode = getViewFinder().find(R.id.login_et_verifyCode);
        mTextViewCountDown = getViewFinder().find(R.id.login_tv_countdown);
        getViewFinder().onClick(this, R.id.login_tv_login, R.id.login_iv_qq, R.id.login_iv_sina, R.id.login_iv_wechat);
        // ShareSDK is initialised before any getPlatform call in onClick can run.
        ShareSDK.initSDK(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.login_tv_login:
                String username=mEditTextUsername.getText().toString();
                String code=mEditTextVerifyCode.getText().toString();
                // The visibility of the code layout marks the step: hidden means no code has been
                // sent, so the tap requests one; visible means the typed code is submitted.
                if (mVerifyCodeLayout.getVisibility()==View.VISIBLE){
                    getPresenter().login(username,code);
                }else {
                    getPresenter().sendVerifyCode(username);
                }
                break;
            case R.id.login_iv_wechat:
                getPresenter().login(ShareSDK.getPlatform(this, Wechat.NAME));
                break;
            case R.id.login_iv_sina:
                getPresenter().login(ShareSDK.getPlatform(this, SinaWeibo.NAME));
                break;
            case R.id.login_iv_qq:
                getPresenter().login(ShareSDK.getPlatform(this, QZone.NAME));
                break;
        }
    }


    @Override
    public void sendVerifySuccess() {
        mTextViewCountDown.setVisibility(View.VISIBLE);
        mVerifyCodeLayout.setVisibility(View.VISIBLE);
        mEditTextVerifyCode.requestFocus();
        mTextViewLogin.setText(R.string.login);
        // post runs the first tick immediately, which starts the one-second countdown.
        App.getInstance().getHandler().post(mRunnable);
    }

    @Override
    public void loginSuccess() {
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callback stops the application-wide handler from touching this activity's
        // views after it is destroyed.
        App.getInstance().getHandler().removeCallbacks(mRunnable);
    }
}
