/*
 * Loads, validates and saves the user's profile, and uploads an avatar image. getUserInfo hands
 * the server's User to the view and caches the plan type and time in preferences, which the plan
 * screens read when they start. saveUerInfo requires a non-blank nickname and, when an email is
 * given, a matching address format before it sends everything under a progress dialog. uploadFile
 * sends a file and reports the returned file name to the view.
 */
package com.melvovik.app.module.user.presenter;

import android.text.TextUtils;

import com.melvovik.app.R;
import com.melvovik.app.base.helper.Status;
import com.melvovik.app.base.mvp.SimplePresenter;
import com.melvovik.app.module.user.view.IUserInfoView;
import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.NetworkError;
import com.melvovik.app.network.RestClient;
import com.melvovik.app.network.model.response.Upload;
import com.melvovik.app.network.model.response.User;
import com.melvovik.app.utils.SharePre;
import com.melvovik.app.utils.ToastUtil;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.mime.TypedFile;

public class UserInfoPresenter extends SimplePresenter{

    private IUserInfoView mIUserInfoView;

    public UserInfoPresenter(IUserInfoView iUserInfoView){
        this.mIUserInfoView = iUserInfoView;
    }

    public void getUserInfo(){
        RestClient.getIUserService().getUserInfo(new CallbackAdapter<BaseResponse<User>>() {
            @Override
            public void onSuccess(BaseResponse<User> response) {
                // The view receives the data before anything is cached. A load failure sets the
                // view's loading status to FAILED.
                mIUserInfoView.initUserInfo(response.data);

                // "using_plan" is always overwritten. "plan_time" is written only when a plan is
                // set and its time is non-empty, so an older time can stay stored after the plan
                // is cleared.
                SharePre.getInstance().putInt("using_plan",response.data.getUsing_plan());
                if(response.data.getUsing_plan() != 0){
                    if(!TextUtils.isEmpty(response.data.getPlan_time())){
                        SharePre.getInstance().putString("plan_time",response.data.getPlan_time());
                    }
                }
            }

            @Override
            public void onFailure(NetworkError error) {
                mIUserInfoView.setLoadingStatus(Status.FAILED);
            }
        });
    }

    public void saveUerInfo(String avatarPath, String city, String nickname, String birthday, int sex, String email){
        // Blank means empty or whitespace-only, so "  " fails after trimming. The nickname itself
        // is sent untrimmed.
        if(TextUtils.isEmpty(nickname) || TextUtils.isEmpty(nickname.trim())){
            ToastUtil.showMsg(R.string.user_nickname_hint);
        }else{
            // Email is optional, and an empty value skips the check.
            if(!TextUtils.isEmpty(email)) {
                Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
                Matcher matcher = pattern.matcher(email);
                // Returning here skips both the dialog and the request.
                if (!matcher.matches()) {
                    ToastUtil.showMsg(R.string.user_email_hint);
                    return;
                }
            }
            mIUserInfoView.showDialogProgress();
            RestClient.getIUserService().saveUserInfo(avatarPath,city,nickname,birthday,sex,email,new CallbackAdapter<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    mIUserInfoView.saveSuccess();
                }

                @Override
                public void onFailure(NetworkError error) {
                    ToastUtil.showMsg(error.getMessage());
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    mIUserInfoView.dismissDialogProgress();
                }
            });
        }
    }

    public void uploadFile(String filePath){
        // The file is labelled image/jpeg whatever its content, and filePath must name a readable
        // file.
        RestClient.getIUploadService().upload(new TypedFile("image/jpeg",new File(filePath)), new CallbackAdapter<BaseResponse<Upload>>() {
            @Override
            public void onSuccess(BaseResponse<Upload> response) {
                mIUserInfoView.uploadSuccess(response.getData().getFilename());
            }

            @Override
            public void onFailure(NetworkError error) {
                ToastUtil.showMsg(error.getMessage());
            }

            @Override
            public void onFinished() {
                super.onFinished();
                mIUserInfoView.uploadSuccess("");
            }
        });
    }
}
