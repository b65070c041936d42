/*
 * Form for posting a moment: text plus one image, which is uploaded before the post is sent. The
 * image comes either as a JSON Image in the "img_url" extra or from a pick result. A picked image
 * is shown locally and passed to uploadFile, and uploadSuccess stores the server filename. The
 * commit button sends the text and that filename to createMoments, and on success the new moment's
 * detail screen replaces this one.
 */
package com.melvovik.app.module.moments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calbedor.library.picture.PictureDialog;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvovik.app.R;
import com.melvovik.app.base.helper.Status;
import com.melvovik.app.base.mvp.BaseMVPActivity;
import com.melvovik.app.constant.Options;
import com.melvovik.app.module.img.ImagesActivity;
import com.melvovik.app.module.moments.presenter.MomentsCreatePresenter;
import com.melvovik.app.module.moments.view.IMomentsCreateView;
import com.melvovik.app.network.model.response.Image;
import com.melvovik.app.network.model.response.MomentsDetail;

import java.util.ArrayList;

public class MomentsCreateActivity extends BaseMVPActivity<MomentsCreatePresenter> implements IMomentsCreateView {

    private EditText mEditText;
    private ImageView mImageView;
    private ImageView mImageViewDelete;
    private ProgressBar mProgressBar;

    @Override
    protected MomentsCreatePresenter createPresenter() {
        return new MomentsCreatePresenter(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_moments_create;
    }

    @Override
    protected void onCreateExecute(Bundle savedInstanceState) {
        // Nothing is fetched on open, so the loading state is set to SUCCESS right away.
        setLoadingStatus(Status.SUCCESS);
        mEditText = getViewFinder().find(R.id.momentsCreate_et_content);
        mImageView = getViewFinder().find(R.id.momentsCreate_iv_content);
        mImageViewDelete = getViewFinder().find(R.id.momentsCreate_iv_delete);
        mProgressBar = getViewFinder().find(R.id.momentsCreate_progressbar);
        setTitleRightText(R.string.commit);
        findViewById(R.id.momentsCreate_iv_content).setOnClickListener(this);
        findViewById(R.id.momentsCreate_iv_delete).setOnClickListener(this);
        String json = getIntent().getStringExtra("img_url");
        if (!TextUtils.isEmpty(json)) {
            // A passed-in image counts as already uploaded: its filename is reused and only its
            // thumbnail is shown.
            mImage = new Gson().fromJson(json, Image.class);
            if (mImage != null && !TextUtils.isEmpty(mImage.getThumbnail())) {
                initImage(mImage.getThumbnail());
                mFilename = mImage.getFilename();
            } else {
                removeImgUrl();
            }
        } else {
            // Without a passed-in image, the picture chooser opens at once.
            new PictureDialog(this).show();
        }
    }

    /**
     * Shows the image and the delete button and hides the progress bar; a caller that starts an
     * upload must show the progress bar after this call.
     */
    private void initImage(String img_url) {
        ImageLoader.getInstance().displayImage(img_url, mImageView, Options.sImageOptions);
        mImageViewDelete.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Clears the attachment: the filename goes back to null and the placeholder drawable is shown
     * with the delete button hidden.
     */
    private void removeImgUrl() {
        mFilename = null;
        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.moments_add_img, mImageView, Options.sImageOptions);
        mImageViewDelete.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.momentsCreate_iv_content) {
            // The delete button's visibility marks whether an image is attached. Hidden means a
            // new image is picked; visible opens the large image in the viewer, passed as a
            // one-element JSON list.
            if (mImageViewDelete.getVisibility() == View.GONE) {
                new PictureDialog(this).show();
            } else {
                ArrayList<String> imgs = new ArrayList<>();
                imgs.add(mImage.getLarge());
                startActivity(new Intent(this, ImagesActivity.class).putExtra("images", new Gson().toJson(imgs)));
            }
        } else if (view.getId() == R.id.momentsCreate_iv_delete) {
            removeImgUrl();
        }
    }

    /**
     * 提交文件
     */
    private String mFilename;
    /**
     * Image currently attached; its large URL feeds the viewer in onClick.
     */
    private Image mImage;

    @Override
    protected void titleRightClicked() {
        super.titleRightClicked();
        String content = mEditText.getText().toString();
        // mFilename is null when no image is attached. After a new pick it keeps its previous
        // value until uploadSuccess arrives.
        getPresenter().createMoments(content, mFilename);
    }

    @Override
    public void onSuccess(MomentsDetail momentsDetail) {
        startActivity(new Intent(this, MomentsDetailActivity.class).putExtra("moments_id", momentsDetail.getId()));
        // finish() means Back from the detail screen does not return to this form.
        finish();
    }

    @Override
    public void uploadSuccess(String filename) {
        mFilename = filename;
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0x9527:
                    mImage = new Image();
                    mImage.setLarge("file://" + data.getData().toString());
                    initImage(mImage.getLarge());
                    // Made visible after initImage, which hides it; uploadSuccess hides it again.
                    mProgressBar.setVisibility(View.VISIBLE);
                    getPresenter().uploadFile(data.getData().toString());
                    break;
            }
        }
    }

}
