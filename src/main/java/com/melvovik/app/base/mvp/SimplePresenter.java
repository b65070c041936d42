package com.melvovik.app.base.mvp;

/**
 * Presenter基类
 */
public class SimplePresenter {

	/**
	 * 界面回到前台时调用
	 */
	public void onUIResume() {

	}
}
