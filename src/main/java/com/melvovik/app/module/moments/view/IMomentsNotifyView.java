/*
 * Receives the plain list of notifications after the presenter has unwrapped the server response.
 */
package com.melvovik.app.module.moments.view;

import com.melvovik.app.network.model.response.MomentsNotify;

import java.util.ArrayList;

public interface IMomentsNotifyView {
	void onSuccess(ArrayList<MomentsNotify> list);
}
