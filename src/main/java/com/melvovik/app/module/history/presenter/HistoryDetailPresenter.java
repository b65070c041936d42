/*
 * Deletes one history record on the server for the detail screen, showing a progress dialog while
 * the request runs. On success it tells the view which pager position to drop. On failure it shows
 * the server's message as a toast, and onFinished hides the progress again.
 */
package com.melvovik.app.module.history.presenter;

import com.melvovik.app.base.mvp.SimplePresenter;
import com.melvovik.app.module.history.view.IHistoryDetailView;
import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.NetworkError;
import com.melvovik.app.network.RestClient;
import com.melvovik.app.utils.ToastUtil;

public class HistoryDetailPresenter extends SimplePresenter {
    private IHistoryDetailView mIHistoryDetailView;

    public HistoryDetailPresenter(IHistoryDetailView view) {
        mIHistoryDetailView = view;
    }

    /**
     * id identifies the record on the server. position is only carried into deleteSuccess so the
     * view can remove the matching page.
     */
    public void delete(int id, final int position) {
        mIHistoryDetailView.showDialogProgress();
        RestClient.getIHistoryService().deleteRecords(id, new CallbackAdapter<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                mIHistoryDetailView.deleteSuccess(position);
            }

            @Override
            public void onFailure(NetworkError error) {
                ToastUtil.showMsg(error.getMessage());
            }

            @Override
            public void onFinished() {
                super.onFinished();
                mIHistoryDetailView.dismissDialogProgress();
            }
        });
    }
}
