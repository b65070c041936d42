/*
 * Feeds the main moments list: getMoments loads a page from an offset and passes the
 * MomentsResponse to the view, while like and unlike each send a single request on RestClient's
 * moments service. Only getMoments reports to the view. like gives no feedback, and unlike only
 * writes its outcome to the debug log, so the list has to show like changes by itself. None of
 * these calls shows a progress dialog.
 */
package com.melvovik.app.module.moments.presenter;

import com.calbedor.library.utils.DebugLog;
import com.melvovik.app.base.mvp.SimplePresenter;
import com.melvovik.app.module.moments.view.IMomentsView;
import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.NetworkError;
import com.melvovik.app.network.RestClient;
import com.melvovik.app.network.model.response.MomentsResponse;

public class MomentsPresenter extends SimplePresenter {
    private IMomentsView mIMomentsView;

    public MomentsPresenter(IMomentsView momentsView) {
        mIMomentsView = momentsView;
    }

    public void getMoments(int offset) {
        RestClient.getIMomentsService().getMoments(offset, new CallbackAdapter<BaseResponse<MomentsResponse>>() {
            @Override
            public void onFailure(NetworkError error) {
            }

            @Override
            public void onSuccess(BaseResponse<MomentsResponse> baseResponse) {
                mIMomentsView.onSuccess(baseResponse.getData());
            }
        });
    }

    public void like(int id) {
        // As on the detail screen, the second argument is null and the result is not passed to the
        // view.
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
                // The failure message is logged, and nothing is shown to the user.
                DebugLog.d("failed:" + error.getMessage());
            }

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                DebugLog.d("onSuccess:");
            }
        });
    }
}
