/*
 * Loads moment notifications for the view: getNotifyMoments requests a page starting at offset
 * from RestClient's moments service. On success it unwraps the ResponseList so the view gets only
 * the results list. No progress dialog is involved, since IMomentsNotifyView does not extend
 * ILoadingView.
 */
package com.melvovik.app.module.moments.presenter;

import com.melvovik.app.base.mvp.SimplePresenter;
import com.melvovik.app.module.moments.view.IMomentsNotifyView;
import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.NetworkError;
import com.melvovik.app.network.RestClient;
import com.melvovik.app.network.model.response.MomentsNotify;
import com.melvovik.app.network.model.response.ResponseList;

public class MomentsNotifyPresenter extends SimplePresenter {
    private IMomentsNotifyView mIMomentsView;

    public MomentsNotifyPresenter(IMomentsNotifyView momentsView) {
        mIMomentsView = momentsView;
    }

    public void getNotifyMoments(int offset) {
        RestClient.getIMomentsService().getNotifyMoments(offset, new CallbackAdapter<BaseResponse<ResponseList<MomentsNotify>>>() {
            @Override
            public void onFailure(NetworkError error) {
            }

            @Override
            public void onSuccess(BaseResponse<ResponseList<MomentsNotify>> baseResponse) {
                // Two layers are removed here, first the BaseResponse data and then the
                // ResponseList results.
                mIMomentsView.onSuccess(baseResponse.getData().getResults());
            }
        });
    }
}
