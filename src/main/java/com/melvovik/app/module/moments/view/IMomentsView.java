/*
 * Callbacks for the moments list. onSuccess receives one page from MomentsPresenter.getMoments,
 * and no loading dialog is part of this view.
 */
package com.melvovik.app.module.moments.view;

import com.melvovik.app.network.model.response.Moments;
import com.melvovik.app.network.model.response.MomentsResponse;

public interface IMomentsView {
	void like(Moments moments);

	void onSuccess(MomentsResponse momentsResponse);
}
