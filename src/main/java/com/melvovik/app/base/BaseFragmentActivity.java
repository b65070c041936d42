/*
 * FragmentActivity version of the same frame, with a title bar, a content area, a loading overlay
 * and one reusable progress dialog. It always installs the base layout and inflates
 * getContentView() into it with no check, so that method must return a real layout id.
 * onCreateExecute runs after the views have been found. Unlike BaseActivity, it does not route
 * clicks on the title bar itself, lets the overlay retry even while loading, and makes no
 * analytics calls.
 */
package com.melvovik.app.base;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvovik.app.R;
import com.melvovik.app.base.helper.Status;
import com.melvovik.app.base.helper.ViewFinder;

/**
 * FragmentActivity基类
 * 
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements
		ILoadingView, View.OnClickListener {

	private RelativeLayout mTitleLayout;
	private RelativeLayout mContent;
	private RelativeLayout mRelativeLoading;
	private TextView mTextViewLoading;
	private ProgressBar mProgressBar;
	protected ViewFinder mFinder = null;
	private TextView mTextViewCentre;
	private TextView mTextViewRight;
	private Dialog mDialog = null;
	private Status mStatus = Status.SUCCESS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_base);
		mFinder = new ViewFinder(this);
		initialize(getContentView());
		onCreateExecute(savedInstanceState);
	}

	private void initialize(int layoutId) {
		// Only the left and right title buttons and the loading overlay get this activity as click
		// listener; the title bar itself does not.
		getViewFinder().onClick(this, R.id.title_tv_left, R.id.title_tv_right,
				R.id.base_load_layout);
		mTitleLayout = getViewFinder().find(R.id.base_title_layout);
		mContent = getViewFinder().find(R.id.base_content_layout);
		mRelativeLoading = getViewFinder().find(R.id.base_load_layout);
		mTextViewLoading = getViewFinder().find(R.id.loading_status);
		mProgressBar = getViewFinder().find(R.id.loading_progressBar);
		mTextViewCentre = getViewFinder().find(R.id.title_tv_centre);
		getLayoutInflater().inflate(layoutId, mContent, true);
	}

	protected void setTitleLayoutVisibility(int visibility) {
		mTitleLayout.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_tv_left) {
			titleLeftClicked();
		} else if (v.getId() == R.id.title_tv_right) {
			titleRightClicked();
		} else if (v.getId() == R.id.base_load_layout) {
			// There is no status check, so a tap on the overlay calls refresh even while LOADING.
			refresh();
		}
	}

	protected void refresh(){
		
	}
	
	/**
	 * Empty by default, so the left title button does nothing unless a subclass overrides this.
	 */
	protected void titleLeftClicked() {
		
	}

	protected void titleRightClicked() {

	}

	
	@Override
	public void setLoadingStatus(Status status) {
		mStatus = status;
		// Same mapping as in BaseActivity: only SUCCESS hides the overlay. LOADING shows the
		// spinner and the loading text, while FAILED and EMPTY hide the spinner and show their own
		// text.
		switch (status) {
		case LOADING:
			mRelativeLoading.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			mTextViewLoading.setText(R.string.load_more_loading);
			break;
		case SUCCESS:
			mRelativeLoading.setVisibility(View.GONE);
			break;
		case FAILED:
			mRelativeLoading.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mTextViewLoading.setText(R.string.load_failed);
			break;
		case EMPTY:
			mRelativeLoading.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mTextViewLoading.setText(R.string.load_empty);
			break;
		default:
			break;
		}
	}

	protected void setCentreText(int content) {
		mTextViewCentre.setText(content);
	}

	protected void setCentreText(String content) {
		// Unlike the String overload in BaseActivity, this sets null or empty text as given.
		mTextViewCentre.setText(content);
	}

	private int getBaseColor() {
		return Color.parseColor("#C2C2C2");
	}

	/**
	 * 获取 View查找器
	 */
	protected final ViewFinder getViewFinder() {
		return mFinder;
	}

	protected int getProgressLayout() {
		return R.layout.layout_progress_loading;
	}

	@Override
	public void showDialogProgress() {
		showDialogProgress(true);
	}

	/**
	 * Reuses one dialog. The flag decides whether Back can cancel it, and touching outside never
	 * can.
	 */
	public void showDialogProgress(boolean flag) {
		if (mDialog == null) {
			mDialog = new Dialog(this, R.style.DialogStyle);
		}
		mDialog.setContentView(getProgressLayout());
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(flag);
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	@Override
	public void dismissDialogProgress() {
		if (mDialog != null) {
			mDialog.dismiss();
			// Clearing the field makes the next show build a new dialog.
			mDialog = null;
		}
	}

	protected abstract int getContentView();

	protected abstract void onCreateExecute(Bundle savedInstanceState);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any open progress dialog when the activity is destroyed.
		dismissDialogProgress();
	}
}
