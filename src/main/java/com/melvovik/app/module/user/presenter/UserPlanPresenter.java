/*
 * Saves the user's plan and plan time through the user service and drives the plan view around
 * that request. save shows a progress dialog and sends the request. The callback calls saveSuccess
 * on a zero-code reply, and in every outcome onFinished hides the dialog, because the base adapter
 * always runs it last.
 */
package com.melvovik.app.module.user.presenter;

import com.melvovik.app.base.mvp.SimplePresenter;
import com.melvovik.app.module.user.view.IUserPlanView;
import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.NetworkError;
import com.melvovik.app.network.RestClient;
import com.melvovik.app.network.service.IUserService;

public class UserPlanPresenter extends SimplePresenter {
    private IUserPlanView mIUserPlanView;

    public UserPlanPresenter(IUserPlanView iUserPlanView) {
        mIUserPlanView = iUserPlanView;
    }

    public void save(int plan, String planTime) {
        mIUserPlanView.showDialogProgress();
        IUserService iUserService = RestClient.getIUserService();
        // A failure needs no handling of its own here, because onFinished still runs after
        // onFailure and hides the dialog.
        CallbackAdapter<BaseResponse> callback = new CallbackAdapter<BaseResponse>() {
            @Override
            public void onFailure(NetworkError error) {

            }

            @Override
            public void onFinished() {
                super.onFinished();
                mIUserPlanView.dismissDialogProgress();
            }

            // Runs before onFinished, so the view gets saveSuccess while the dialog is still
            // shown.
            @Override
            public void onSuccess(BaseResponse response) {
                mIUserPlanView.saveSuccess();
            }
        };
        iUserService.saveUserInfo(plan, planTime, callback);
    }
}
