/*
 * Loading states a page can be in: loading, loaded, failed, or loaded with nothing to show.
 */
package com.melvovik.app.base.helper;

/**
 * 页面加载状态
 */
public enum Status {
	LOADING, SUCCESS, FAILED, EMPTY
}
