/*
 * Drives two ways to log in: a phone number with an SMS verification code, or a third-party
 * platform login through the social SDK's Platform. On success both store "is_login", "user_token"
 * and "user_id" in preferences and call the view's loginSuccess. Phone input is checked locally
 * before any request is sent. Platform login reuses an already valid authorization when it has a
 * user id; otherwise it first asks the platform for the user. Each request shows a progress dialog
 * that onFinished dismisses, and network errors are shown as toasts.
 */
package com.melvovik.app.module.user.presenter;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;

import com.melvovik.app.R;
import com.melvovik.app.app.App;
import com.melvovik.app.base.mvp.SimplePresenter;
import com.melvovik.app.module.user.view.ILoginView;
import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.NetworkError;
import com.melvovik.app.network.RestClient;
import com.melvovik.app.network.model.response.Login;
import com.melvovik.app.utils.SharePre;
import com.melvovik.app.utils.ToastUtil;

import java.util.HashMap;

public class LoginPresenter extends SimplePresenter{

    private ILoginView mILoginView;
    public LoginPresenter(ILoginView iLoginView){
        mILoginView = iLoginView;
    }

    /**
     * Only the length is checked, so any 11-character string passes whether or not it is all
     * digits.
     */
    public void sendVerifyCode(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            ToastUtil.showMsg(R.string.login_username_hint);
        } else {
            mILoginView.showDialogProgress();
            RestClient.getIUserService().sendVerifyCode(phone, new CallbackAdapter<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    mILoginView.sendVerifySuccess();
                }

                @Override
                public void onFailure(NetworkError error) {
                    ToastUtil.showMsg(error.getMessage());
                }

                @Override
                public void onFinished() {
                    mILoginView.dismissDialogProgress();
                }
            });
        }
    }

    public void login(String phone,String verifyCode){
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            ToastUtil.showMsg(R.string.login_username_hint);
        } else {
            // The phone is checked before the code, so only one toast shows, and the phone hint
            // comes first.
            if(TextUtils.isEmpty(verifyCode)){
                ToastUtil.showMsg(R.string.login_verify_code_hint);
            }else{
                mILoginView.showDialogProgress();
                RestClient.getIUserService().login(phone,verifyCode,new CallbackAdapter<BaseResponse<Login>>() {
                    @Override
                    public void onSuccess(BaseResponse<Login> response) {
                        // The response data and its user are read without null checks, so a
                        // successful response must carry both.
                        SharePre.getInstance().putBoolean("is_login",true);
                        SharePre.getInstance().putString("user_token",response.getData().getToken());
                        SharePre.getInstance().putInt("user_id",response.getData().getUser().getId());
                        mILoginView.loginSuccess();
                    }

                    @Override
                    public void onFailure(NetworkError error) {
                        ToastUtil.showMsg(error.getMessage());
                    }

                    @Override
                    public void onFinished() {
                        mILoginView.dismissDialogProgress();
                    }
                });

            }
        }
    }

    /**
     * A null platform does nothing. A valid authorization with a stored user id goes straight to
     * oauth. Otherwise a listener is registered and showUser starts the platform's flow, whose
     * completion calls oauth.
     */
    public void login(final Platform plat) {
        if (plat != null) {
            if (plat.isValid()) {
                String userId = plat.getDb().getUserId();
                if (userId != null) {
                    oauth(plat.getDb());
                    return;
                }
            }
            plat.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(final Platform platform, int i, HashMap<String, Object> res) {
                    // oauth runs through the app's handler rather than directly inside the SDK
                    // callback.
                    App.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            oauth(platform.getDb());
                        }
                    });

                }

                // Errors and cancels produce no toast and leave no dialog behind, because none has
                // been shown yet at this point.
                @Override
                public void onError(Platform platform, int i, Throwable throwable) {

                }

                @Override
                public void onCancel(Platform platform, int i) {

                }
            });
            plat.SSOSetting(false);
            // Completion of this request reaches the listener registered above.
            plat.showUser(null);
        }
    }

    private void oauth(final PlatformDb db) {
        if(db != null){
            mILoginView.showDialogProgress();

            // Gender mapping: "m" becomes "1", and any other value, including null, stays "0".
            String gender = "0";

            if("m".equals(db.getUserGender())){
                gender = "1";
            }

            // Sends the platform name, platform user id, mapped gender, user name and icon. The
            // reply is read as the same Login shape as the phone login.
            RestClient.getIUserService().oauth(db.getPlatformNname(), db.getUserId(), gender, db.getUserName(), db.getUserIcon(), new CallbackAdapter<BaseResponse<Login>>() {
                @Override
                public void onSuccess(BaseResponse<Login> response) {
                    SharePre.getInstance().putBoolean("is_login",true);
                    SharePre.getInstance().putString("user_token",response.getData().getToken());
                    SharePre.getInstance().putInt("user_id",response.getData().getUser().getId());
                    // Only this path stores "platform", which records which platform the session
                    // came from.
                    SharePre.getInstance().putString("platform",db.getPlatformNname());
                    mILoginView.loginSuccess();
                }

                @Override
                public void onFailure(NetworkError error) {
                    ToastUtil.showMsg(error.getMessage());
                }

                @Override
                public void onFinished() {
                    mILoginView.dismissDialogProgress();
                }
            });
        }
    }
}
