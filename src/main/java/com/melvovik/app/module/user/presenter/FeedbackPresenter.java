/*
 * Submits feedback text. Empty content shows a hint and sends nothing. Otherwise a progress dialog
 * covers the request, the view's onSuccess runs when the request succeeds, and the dialog is
 * dismissed in onFinished.
 */
package com.melvovik.app.module.user.presenter;

import android.text.TextUtils;

import com.melvovik.app.R;
import com.melvovik.app.base.mvp.SimplePresenter;
import com.melvovik.app.module.user.view.IFeedbackView;
import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.NetworkError;
import com.melvovik.app.network.RestClient;
import com.melvovik.app.utils.ToastUtil;

public class FeedbackPresenter extends SimplePresenter {

    private IFeedbackView mIFeedbackView;

    public FeedbackPresenter(IFeedbackView iFeedbackView) {
        mIFeedbackView = iFeedbackView;
    }

    public void commit(String content) {
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showMsg(R.string.feedback_hint);
        } else {
            // The dialog is shown before the call. Its matching dismiss is in onFinished below.
            mIFeedbackView.showDialogProgress();
            RestClient.getIUserService().feedback(content, new CallbackAdapter<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    mIFeedbackView.onSuccess();
                }

                @Override
                public void onFailure(NetworkError error) {

                }

                @Override
                public void onFinished() {
                    // Runs the adapter's own onFinished before dismissing the dialog.
                    super.onFinished();
                    mIFeedbackView.dismissDialogProgress();
                }
            });
        }
    }
}
