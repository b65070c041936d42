/*
 * Backs the list of the user's own moments: getMyMoments fetches one page from the given offset
 * and passes the MomentsResponse to the view, and delete removes one moment. Both go through
 * RestClient's moments service asynchronously. delete wraps its request in the view's progress
 * dialog, opening it before the call and closing it in onFinished. On success it returns the same
 * Moments object so the view can drop it from its list.
 */
package com.melvovik.app.module.moments.presenter;

import com.melvovik.app.base.mvp.SimplePresenter;
import com.melvovik.app.module.moments.view.IMyMomentsView;
import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.NetworkError;
import com.melvovik.app.network.RestClient;
import com.melvovik.app.network.model.response.Moments;
import com.melvovik.app.network.model.response.MomentsResponse;

public class MomentsMinePresenter extends SimplePresenter {
    private IMyMomentsView mIMomentsView;

    public MomentsMinePresenter(IMyMomentsView momentsView) {
        mIMomentsView = momentsView;
    }

    /**
     * offset is passed unchanged to the service, and only a successful page reaches the view.
     */
    public void getMyMoments(int offset) {
        RestClient.getIMomentsService().getSelfMoments(offset, new CallbackAdapter<BaseResponse<MomentsResponse>>() {
            @Override
            public void onFailure(NetworkError error) {
            }

            @Override
            public void onSuccess(BaseResponse<MomentsResponse> baseResponse) {
                mIMomentsView.onSuccess(baseResponse.getData());
            }
        });
    }

    /**
     * Null input returns at once without showing the dialog or sending a request.
     */
    public void delete(final Moments moments) {
        if (moments != null) {
            mIMomentsView.showDialogProgress();
            RestClient.getIMomentsService().deleteMoments(moments.getId(), new CallbackAdapter<BaseResponse>() {
                @Override
                public void onFailure(NetworkError error) {
                }

                @Override
                public void onFinished() {
                    // The dialog is dismissed after both success and failure.
                    super.onFinished();
                    mIMomentsView.dismissDialogProgress();
                }

                @Override
                public void onSuccess(BaseResponse baseResponse) {
                    mIMomentsView.deleted(moments);
                }
            });
        }
    }
}
