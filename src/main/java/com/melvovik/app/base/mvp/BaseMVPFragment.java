/*
 * Fragment base class that creates its presenter in onCreate. It then builds its view through
 * onCreateViewExecute, wraps that view in a ViewFinder and calls onCreateExecute for setup. The
 * presenter is told on every resume. So subclasses can rely on the presenter and the finder both
 * being ready inside onCreateExecute.
 */
package com.melvovik.app.base.mvp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvovik.app.base.helper.ViewFinder;

/**
 * MVP Fragment基类
 */
public abstract class BaseMVPFragment<P extends SimplePresenter> extends Fragment {

	private P mPresenter;
	private ViewFinder mFinder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPresenter = createPresenter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = onCreateViewExecute(inflater, container, savedInstanceState);
		// The finder must exist before onCreateExecute, which may use getViewFinder to reach views
		// in the new layout.
		mFinder = new ViewFinder(view);
		onCreateExecute(savedInstanceState);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Called after super.onResume, so the fragment is already resumed when the presenter
		// reacts.
		mPresenter.onUIResume();
	}

	protected abstract P createPresenter();

	protected abstract View onCreateViewExecute(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);

	protected abstract void onCreateExecute(Bundle savedInstanceState);

	protected P getPresenter() {
		return mPresenter;
	}

	protected final ViewFinder getViewFinder() {
		return mFinder;
	}
}
