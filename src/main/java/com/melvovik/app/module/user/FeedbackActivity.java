/*
 * Shows a feedback form whose right title action passes the text typed into the content field to
 * the presenter's commit. The screen marks itself loaded at once because nothing is fetched first.
 * The base class routes view clicks to onClick and the right title tap to titleRightClicked.
 */
package com.melvovik.app.module.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melvovik.app.R;
import com.melvovik.app.base.helper.Status;
import com.melvovik.app.base.mvp.BaseMVPActivity;
import com.melvovik.app.module.user.presenter.FeedbackPresenter;
import com.melvovik.app.module.user.view.IFeedbackView;

public class FeedbackActivity extends BaseMVPActivity<FeedbackPresenter> implements IFeedbackView {

    private EditText mEditText;

    @Override
    protected int getContentView() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void onCreateExecute(Bundle savedInstanceState) {
        //show content
        setLoadingStatus(Status.SUCCESS);
        setTitleCentreText(R.string.feedback);
        setTitleRightText(R.string.normal_question);
        // The edit field must be found here, before titleRightClicked can read it.
        mEditText = getViewFinder().find(R.id.feedback_et_content);
        //register onclick
        findViewById(R.id.feedback_tv_normalQuestion).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.feedback_tv_normalQuestion:

                break;
        }
    }

    @Override
    protected void titleRightClicked() {
        super.titleRightClicked();
        // The text is sent exactly as typed, including an empty string; nothing is trimmed or
        // length-checked here.
        String content = mEditText.getText().toString();
        //commit data
        getPresenter().commit(content);
    }


    @Override
    protected FeedbackPresenter createPresenter() {
        return new FeedbackPresenter(this);
    }

    @Override
    public void onSuccess() {
    }
}
