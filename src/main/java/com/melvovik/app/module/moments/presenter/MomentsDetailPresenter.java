/*
 * Serves the moment detail screen: it loads a detail page by offset and id, posts comments, sends
 * like and unlike, and deletes an item, each as one asynchronous request on RestClient's moments
 * service. Loading, commenting and deleting report back to the view. like and unlike send their
 * request and leave the view untouched whatever the response. Comment and delete open a progress
 * dialog before the request and close it in onFinished, so each dialog belongs to one request.
 */
package com.melvovik.app.module.moments.presenter;

import android.text.TextUtils;

import com.melvovik.app.base.mvp.SimplePresenter;
import com.melvovik.app.module.moments.view.IMomentsDetailView;
import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.NetworkError;
import com.melvovik.app.network.RestClient;
import com.melvovik.app.network.model.response.Moments;
import com.melvovik.app.network.model.response.MomentsDetail;

public class MomentsDetailPresenter extends SimplePresenter {
    private IMomentsDetailView mIMomentsDetailView;

    public MomentsDetailPresenter(IMomentsDetailView momentsView) {
        mIMomentsDetailView = momentsView;
    }

    /**
     * offset and id go straight to the service, and the loaded MomentsDetail is handed to the
     * view's onSuccess.
     */
    public void getMomentsDetail(int offset, int id) {
        RestClient.getIMomentsService().getMomentsDetail(offset, id, new CallbackAdapter<BaseResponse<MomentsDetail>>() {
            @Override
            public void onFailure(NetworkError error) {
            }

            @Override
            public void onSuccess(BaseResponse<MomentsDetail> baseResponse) {
                mIMomentsDetailView.onSuccess(baseResponse.getData());
            }
        });
    }

    public void comment(int id, String content) {
        // Blank or null content skips the request entirely, so no dialog is shown and
        // commentSuccess is not called.
        if (!TextUtils.isEmpty(content)) {
            mIMomentsDetailView.showDialogProgress();
            RestClient.getIMomentsService().comment(id, content, new CallbackAdapter<BaseResponse>() {
                @Override
                public void onFailure(NetworkError error) {
                }

                // Closing the dialog here covers both outcomes of the comment request.
                @Override
                public void onFinished() {
                    mIMomentsDetailView.dismissDialogProgress();
                }

                @Override
                public void onSuccess(BaseResponse baseResponse) {
                    mIMomentsDetailView.commentSuccess();
                }
            });
        }
    }

    public void like(int id) {
        // The second argument is sent as null, and the view is not told the result, so the screen
        // must update its own like state.
        RestClient.getIMomentsService().like(id, null, new CallbackAdapter<BaseResponse>() {
            @Override
            public void onFailure(NetworkError error) {
            }

            @Override
            public void onSuccess(BaseResponse baseResponse) {
            }
        });
    }

    public void unlike(int id) {
        RestClient.getIMomentsService().unLike(id, new CallbackAdapter<BaseResponse>() {
            @Override
            public void onFailure(NetworkError error) {
            }

            @Override
            public void onSuccess(BaseResponse baseResponse) {
            }
        });
    }

    /**
     * Declared final so the anonymous callback can return this same object to deleted().
     */
    public void delete(final Moments moments) {
        // A null moments does nothing: no dialog, no request.
        if (moments != null) {
            mIMomentsDetailView.showDialogProgress();
            RestClient.getIMomentsService().deleteComments(moments.getId(), new CallbackAdapter<BaseResponse>() {
                @Override
                public void onFailure(NetworkError error) {
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    mIMomentsDetailView.dismissDialogProgress();
                }

                @Override
                public void onSuccess(BaseResponse baseResponse) {
                    // The view receives the original object, so it can remove that entry from what
                    // it displays.
                    mIMomentsDetailView.deleted(moments);
                }
            });
        }
    }
}
