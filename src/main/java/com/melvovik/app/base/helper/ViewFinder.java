/*
 * Looks up views by id in whichever activity, window or view it was built with, at every call and
 * without caching. onClick binds one listener to several ids.
 */
package com.melvovik.app.base.helper;

import android.app.Activity;
import android.view.View;
import android.view.Window;

/**
 * View查找器，每次查找时才从Activity、Window或View中取
 */
public class ViewFinder {

	private Activity mActivity;
	private Window mWindow;
	private View mView;

	public ViewFinder(Activity activity) {
		mActivity = activity;
	}

	public ViewFinder(Window window) {
		mWindow = window;
	}

	public ViewFinder(View view) {
		mView = view;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T find(int id) {
		// Each constructor sets exactly one source, and they are checked in the order activity,
		// window, view.
		if (mActivity != null)
			return (T) mActivity.findViewById(id);
		if (mWindow != null)
			return (T) mWindow.findViewById(id);
		return (T) mView.findViewById(id);
	}

	public void onClick(View.OnClickListener listener, int... ids) {
		for (int id : ids) {
			find(id).setOnClickListener(listener);
		}
	}
}
