/*
 * Callbacks for the user's own moments. MomentsMinePresenter drives onSuccess and deleted, with
 * deleted getting the same object passed to delete. The progress dialog comes from ILoadingView.
 */
package com.melvovik.app.module.moments.view;

import com.melvovik.app.base.ILoadingView;
import com.melvovik.app.network.model.response.Moments;
import com.melvovik.app.network.model.response.MomentsResponse;

public interface IMyMomentsView extends ILoadingView {
	void onSuccess(MomentsResponse momentsResponse);

	void share(Moments moments);

	void delete(Moments moments);

	void deleted(Moments deleted);
}
