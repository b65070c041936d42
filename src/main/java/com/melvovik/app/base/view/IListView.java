/*
 * A loading view that receives the loaded list of items on success.
 */
package com.melvovik.app.base.view;

import com.melvovik.app.base.ILoadingView;

import java.util.ArrayList;

/**
 * 加载列表的界面
 */
public interface IListView<T> extends ILoadingView {
	void onSuccess(ArrayList<T> list);
}
