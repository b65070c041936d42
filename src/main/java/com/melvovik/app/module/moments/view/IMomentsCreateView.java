/*
 * Callbacks for moment creation: the uploaded image's server filename, the created moment's
 * detail, and the loading dialog inherited from ILoadingView.
 */
package com.melvovik.app.module.moments.view;

import com.melvovik.app.base.ILoadingView;
import com.melvovik.app.network.model.response.MomentsDetail;

public interface IMomentsCreateView extends ILoadingView{
	void onSuccess(MomentsDetail momentsDetail);
	void uploadSuccess(String filename);
}
