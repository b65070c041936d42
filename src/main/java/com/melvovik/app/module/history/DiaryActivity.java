/*
 * Hosts the diary history screen, showing either the white-film or the tadpole history fragment in
 * one content area. The connected device type, read at start, picks the first fragment. Two tab
 * labels then switch between the fragments, and each fragment is built on first use and reused
 * afterwards. The show-detail flag from the launching intent goes only to the first fragment
 * shown. Results delivered to this activity are passed on to the fragment whose tab is selected.
 */
package com.melvovik.app.module.history;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvovik.app.R;
import com.melvovik.app.app.App;
import com.melvovik.app.base.BaseFragmentActivity;
import com.melvovik.app.base.helper.Status;

public class DiaryActivity extends BaseFragmentActivity {
    private boolean isWhite;  //是否为白膜
    private boolean mShowDetail; //显示详情界面
    /**
     * Created lazily by white() and kept for reuse, so returning to that tab shows the same
     * instance; it stays null until that tab is first shown.
     */
    private WhiteHistoryFragment mWhiteFragment;
    private TadpoleHistoryFragment mTadpoleFragment;

    private TextView mTextViewTadpole;
    private TextView mTextViewWhite;

    @Override
    protected int getContentView() {
        return R.layout.activity_diary;
    }

    @Override
    protected void onCreateExecute(Bundle savedInstanceState) {
        setTitleLayoutVisibility(View.GONE);

        setLoadingStatus(Status.SUCCESS);
        getViewFinder().find(R.id.diary_tv_left).setOnClickListener(this);

        mTextViewTadpole = getViewFinder().find(R.id.diary_tv_tadpole);
        mTextViewWhite = getViewFinder().find(R.id.diary_tv_white);

        mTextViewTadpole.setOnClickListener(this);
        mTextViewWhite.setOnClickListener(this);

        mShowDetail = getIntent().getBooleanExtra("show_history_detail", false);
        String deviceType = App.getInstance().getBleDeviceType();
        // A missing or empty type, or one starting with "KD", selects the tadpole view; any other
        // non-empty type selects the white one.
        if (TextUtils.isEmpty(deviceType)) {
            isWhite = false;
        } else {
            if (deviceType.startsWith("KD")) {
                isWhite = false;
            } else {
                isWhite = true;
            }
        }

        if (isWhite) {
            white();
            // Set right after the replace is committed; commit() only schedules the transaction,
            // so the flag reaches the instance before that transaction runs.
            mWhiteFragment.setShowDetail(mShowDetail);
        } else {
            tadpole();
            mTadpoleFragment.setShowDetail(mShowDetail);
        }

        // Cleared so the detail request is used once, at creation.
        mShowDetail = false;
    }

    public void changeFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.diary_ll_content, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.diary_tv_left:
                onBackPressed();
                break;
            case R.id.diary_tv_tadpole:
                tadpole();
                break;
            case R.id.diary_tv_white:
                white();
                break;
            default:
                break;
        }
    }

    private void white() {
        // The selection state drives both the tab styling and which fragment onActivityResult
        // targets, so the two tabs are kept mutually exclusive.
        if (!mTextViewWhite.isSelected()) {
            mTextViewWhite.setSelected(true);
            mTextViewTadpole.setSelected(false);
        }
        if (mWhiteFragment == null) {
            mWhiteFragment = new WhiteHistoryFragment();
        }
        changeFragment(mWhiteFragment);
    }

    private void tadpole() {
        if (!mTextViewTadpole.isSelected()) {
            mTextViewTadpole.setSelected(true);
            mTextViewWhite.setSelected(false);
        }
        if (mTadpoleFragment == null) {
            mTadpoleFragment = new TadpoleHistoryFragment();
        }
        changeFragment(mTadpoleFragment);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The tadpole tab's selection decides the target. When that tab is not selected the white
        // fragment receives the result, and a fragment that was never created gets nothing.
        if (mTextViewTadpole.isSelected()) {
            if (mTadpoleFragment != null) {
                mTadpoleFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            if (mWhiteFragment != null) {
                mWhiteFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
