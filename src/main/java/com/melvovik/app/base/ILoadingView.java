/*
 * Contract for driving a screen's loading overlay and progress dialog.
 */
package com.melvovik.app.base;

import com.melvovik.app.base.helper.Status;

public interface ILoadingView {
	public void setLoadingStatus(Status status);
	public void showDialogProgress();
	public void dismissDialogProgress();
}
