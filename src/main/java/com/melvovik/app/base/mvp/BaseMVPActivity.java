/*
 * Activity base class that creates its presenter through createPresenter and tells the presenter
 * each time the screen resumes.
 */
package com.melvovik.app.base.mvp;

import android.os.Bundle;

import com.melvovik.app.base.BaseActivity;

/**
 * MVP Activity基类
 */
public abstract class BaseMVPActivity<P extends SimplePresenter> extends BaseActivity {

	private P mPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate, so getPresenter already returns it during the base
		// class's creation steps.
		mPresenter = createPresenter();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPresenter.onUIResume();
	}

	protected abstract P createPresenter();

	protected P getPresenter() {
		return mPresenter;
	}
}
