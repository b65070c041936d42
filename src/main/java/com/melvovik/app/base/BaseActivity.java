/*
 * Base screen for activities. It wraps the subclass layout in a shared frame with a title bar, a
 * content area and a loading overlay, sends title and overlay clicks to hooks that subclasses can
 * override, and reports page views to analytics on resume and pause. onCreate installs the frame,
 * inflates getContentView() into the content area, then calls onCreateExecute, so subclasses can
 * already use the title and loading views there. setLoadingStatus drives the overlay, while
 * showDialogProgress and dismissDialogProgress manage one reusable blocking dialog, which
 * onDestroy also dismisses.
 */
package com.melvovik.app.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;

import com.melvovik.app.R;
import com.melvovik.app.base.helper.Status;
import com.melvovik.app.base.helper.ViewFinder;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity基类
 * 
 */
public abstract class BaseActivity extends InstrumentedActivity implements
		ILoadingView, View.OnClickListener {

	private RelativeLayout mTitleLayout;
	private RelativeLayout mContent;
	private RelativeLayout mRelativeLoading;
	protected TextView mTextViewLoading;
	protected ProgressBar mProgressBar;
	protected ViewFinder mFinder = null;
	private TextView mTextViewCentre;
	private TextView mTextViewRight;
	private Dialog mDialog = null;
	/**
	 * The simple class name of each subclass, used as the analytics page name in onResume and
	 * onPause.
	 */
	private final String TAG = getClass().getSimpleName();
	/**
	 * The last status passed to setLoadingStatus. onClick reads it to block a refresh while
	 * loading.
	 */
	private Status mStatus = Status.SUCCESS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A layout id of zero skips both the shared frame and initialize, so every view field
		// stays null and only mFinder is set. onCreateExecute still runs.
		if (0 != getContentView())
			this.setContentView(R.layout.activity_base);
		mFinder = new ViewFinder(this);
		if (0 != getContentView())
			initialize(getContentView());
		onCreateExecute(savedInstanceState);
	}

	private void initialize(int layoutId) {
		// Makes this activity the click listener for the left and right title buttons, the loading
		// overlay and the whole title bar; onClick then dispatches by view id.
		getViewFinder().onClick(this, R.id.title_tv_left, R.id.title_tv_right,
				R.id.base_load_layout, R.id.base_title_layout);
		mTitleLayout = getViewFinder().find(R.id.base_title_layout);
		mContent = getViewFinder().find(R.id.base_content_layout);
		mRelativeLoading = getViewFinder().find(R.id.base_load_layout);
		mTextViewLoading = getViewFinder().find(R.id.loading_status);
		mProgressBar = getViewFinder().find(R.id.loading_progressBar);
		mTextViewCentre = getViewFinder().find(R.id.title_tv_centre);
		mTextViewRight = getViewFinder().find(R.id.title_tv_right);
		// Inflating with attachToRoot set to true adds the subclass layout as a child of the
		// content area.
		if (0 != layoutId)
			getLayoutInflater().inflate(layoutId, mContent, true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_tv_left) {
			titleLeftClicked();
		} else if (v.getId() == R.id.title_tv_right) {
			titleRightClicked();
		} else if (v.getId() == R.id.base_load_layout) {
			// A tap on the overlay retries only when the status is not LOADING, so repeated taps
			// during a load don't start another refresh.
			if (mStatus != Status.LOADING)
				refresh();
		} else if (v.getId() == R.id.base_title_layout) {
			titleLayoutClicked();
		}
	}

	protected void titleLayoutClicked() {

	};

	protected void setTitleLayoutVisibility(int visibility) {
		mTitleLayout.setVisibility(visibility);
	}

	protected void setTitleLeftViewVisibility(int visibility) {
		findViewById(R.id.title_tv_left).setVisibility(visibility);
	}

	/**
	 * By default the left title button closes this activity.
	 */
	protected void titleLeftClicked() {
		finish();
	}

	protected void titleRightClicked() {

	}

	/**
	 * Retry hook for taps on the loading overlay; it does nothing by default.
	 */
	protected void refresh() {

	}

	@Override
	public void setLoadingStatus(Status status) {
		mStatus = status;
		// For example, FAILED shows the overlay with the failed text and hides the spinner, while
		// SUCCESS hides the whole overlay and leaves its text unchanged.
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

	public Status getStatus() {
		return mStatus;
	}

	protected void setTitleCentreText(int content) {
		mTextViewCentre.setText(content);
	}

	protected void setTitleCentreText(String content) {
		// A null or empty string is ignored and the current title stays; the int overload has no
		// such check.
		if (!TextUtils.isEmpty(content))
			mTextViewCentre.setText(content);
	}

	protected void setTitleRightText(int content) {
		mTextViewRight.setText(content);
	}
	protected void setTitleRightText(String content){
		mTextViewRight.setText(content);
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

	public void showDialogProgress(boolean flag) {
		// One dialog is created and then reused, and its content and cancel flags are reset on
		// every call. With flag false, Back cannot dismiss it, and touching outside never does.
		if (mDialog == null) {
			mDialog = new Dialog(this, R.style.DialogStyle);
		}
		mDialog.setContentView(getProgressLayout());
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(flag);
		// Prevents calling show() on a dialog that is already visible.
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	@Override
	public void dismissDialogProgress() {
		if (mDialog != null) {
			mDialog.dismiss();
			// Clearing the reference makes the next showDialogProgress build a new dialog.
			mDialog = null;
		}
	}

	protected abstract int getContentView();

	protected abstract void onCreateExecute(Bundle savedInstanceState);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any open progress dialog so it isn't left attached to a destroyed activity.
		dismissDialogProgress();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * 隐藏弹出软键盘
	 */
	protected void hideSoftInputFromWindow() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Acts only when a focused view is attached to a window, since the keyboard is hidden by
		// that window's token.
		if (imm != null && getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
