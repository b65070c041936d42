/*
 * A loading view that receives a single loaded result on success.
 */
package com.melvovik.app.base.view;

import com.melvovik.app.base.ILoadingView;

/**
 * 加载单个结果的界面
 */
public interface INormalView<T> extends ILoadingView {
	void onSuccess(T t);
}
