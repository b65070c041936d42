/*
 * Callbacks for the detail screen: the loaded detail, a finished comment and a deleted moment,
 * with the progress dialog inherited from ILoadingView.
 */
package com.melvovik.app.module.moments.view;

import com.melvovik.app.base.ILoadingView;
import com.melvovik.app.network.model.response.Moments;
import com.melvovik.app.network.model.response.MomentsDetail;

public interface IMomentsDetailView extends ILoadingView {
	void onSuccess(MomentsDetail momentsDetail);

	void like(boolean unLike);

	void commentSuccess();

	void deleted(Moments deleted);
}
