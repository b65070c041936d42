/*
 * Runs the history screen's network work: loading one month of records of a given type, and adding
 * a record. Adding first uploads a JPEG, then creates the record from the file name the server
 * returns. newRecord and createRecord run in that order and share one progress dialog, which stays
 * open across both requests when the upload succeeds.
 */
package com.melvovik.app.module.history.presenter;

import com.melvovik.app.base.mvp.SimplePresenter;
import com.melvovik.app.module.history.view.IHistoryView;
import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.NetworkError;
import com.melvovik.app.network.RestClient;
import com.melvovik.app.network.model.response.History;
import com.melvovik.app.network.model.response.Upload;

import java.io.File;

import retrofit.mime.TypedFile;

public class HistoryPresenter extends SimplePresenter {
    private IHistoryView mIHistoryView;

    public HistoryPresenter(IHistoryView view) {
        mIHistoryView = view;
    }

    //加载某月的记录 type: 1 蝌蚪 2 白膜
    public void getHistory(String month, int type) {
        RestClient.getIHistoryService().getRecords(month, type, new CallbackAdapter<BaseResponse<History>>() {
            @Override
            public void onSuccess(BaseResponse<History> response) {
                mIHistoryView.onSuccess(response.getData());
            }

            @Override
            public void onFailure(NetworkError error) {
                mIHistoryView.onFailed(error.getMessage());
            }
        });
    }

    //上传图片后新建记录
    public void newRecord(String path, final int type) {
        mIHistoryView.showDialogProgress();
        RestClient.getIUploadService().upload(new TypedFile("image/jpeg", new File(path)), new CallbackAdapter<BaseResponse<Upload>>() {
            // Set only on upload success, so onFinished can tell whether createRecord has taken
            // over closing the progress dialog.
            private boolean mUploaded;

            @Override
            public void onSuccess(BaseResponse<Upload> response) {
                mUploaded = true;
                // Only the server's file name is passed on; type is carried over from newRecord's
                // argument.
                createRecord(response.getData().getFilename(), type);
            }

            @Override
            public void onFailure(NetworkError error) {
                mIHistoryView.newRecordFailed(error.getMessage());
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Closing only when the upload did not succeed keeps the dialog up through
                // createRecord, whose onFinished closes it. Closing here as well would hide the
                // progress while the record is still being created.
                if (!mUploaded) {
                    mIHistoryView.dismissDialogProgress();
                }
            }
        });
    }

    private void createRecord(String filename, int type) {
        RestClient.getIHistoryService().newRecords(filename, type, new CallbackAdapter<BaseResponse<Upload>>() {
            @Override
            public void onSuccess(BaseResponse<Upload> response) {
                mIHistoryView.newRecordSuccess(response.getData());
            }

            @Override
            public void onFailure(NetworkError error) {
                // Failures of either step reach the view through the same newRecordFailed.
                mIHistoryView.newRecordFailed(error.getMessage());
            }

            @Override
            public void onFinished() {
                super.onFinished();
                mIHistoryView.dismissDialogProgress();
            }
        });
    }
}
