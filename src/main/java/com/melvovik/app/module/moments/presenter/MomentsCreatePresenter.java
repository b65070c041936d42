/*
 * Drives the create-moment screen: uploadFile sends a local image and passes the server's filename
 * back to the view through uploadSuccess, and createMoments then posts the text with that
 * filename. Both requests run asynchronously through RestClient, and their results reach the view
 * only through the callbacks. Because createMoments needs a non-empty filename, an upload must
 * finish first. While the create request runs, a progress dialog stays open until onFinished
 * closes it.
 */
package com.melvovik.app.module.moments.presenter;

import android.text.TextUtils;

import com.melvovik.app.R;
import com.melvovik.app.base.mvp.SimplePresenter;
import com.melvovik.app.module.moments.view.IMomentsCreateView;
import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.NetworkError;
import com.melvovik.app.network.RestClient;
import com.melvovik.app.network.model.response.MomentsDetail;
import com.melvovik.app.network.model.response.Upload;
import com.melvovik.app.utils.ToastUtil;

import java.io.File;

import retrofit.mime.TypedFile;

public class MomentsCreatePresenter extends SimplePresenter {
    /**
     * View that receives the progress, upload and creation callbacks; set once in the constructor.
     */
    private IMomentsCreateView mIMomentsCreateView;

    public MomentsCreatePresenter(IMomentsCreateView view) {
        mIMomentsCreateView = view;
    }

    public void createMoments(String content, String filename) {
        // An empty or null filename means no image has been uploaded yet, so the user sees a hint
        // toast and no request or dialog starts.
        if (TextUtils.isEmpty(filename)) {
            ToastUtil.showMsg(R.string.moments_create_img_hint);
            return;
        }
        mIMomentsCreateView.showDialogProgress();
        RestClient.getIMomentsService().createMoments(content, filename, new CallbackAdapter<BaseResponse<MomentsDetail>>() {
            @Override
            public void onFailure(NetworkError error) {
            }

            @Override
            public void onFinished() {
                // Dismissing in onFinished closes the dialog opened above whether the request
                // succeeded or failed.
                super.onFinished();
                mIMomentsCreateView.dismissDialogProgress();
            }

            @Override
            public void onSuccess(BaseResponse<MomentsDetail> result) {
                mIMomentsCreateView.onSuccess(result.getData());
            }
        });
    }

    public void uploadFile(String path) {
        // The part is always sent as image/jpeg, whatever the file's extension.
        RestClient.getIUploadService().upload(new TypedFile("image/jpeg", new File(path)), new CallbackAdapter<BaseResponse<Upload>>() {
            @Override
            public void onFailure(NetworkError error) {
            }

            @Override
            public void onSuccess(BaseResponse<Upload> baseResponse) {
                // This returned filename is the value createMoments later requires.
                mIMomentsCreateView.uploadSuccess(baseResponse.getData().getFilename());
            }
        });
    }
}
