/*
 * A view with loading support that shows a User and reports saves and uploads, with the uploaded
 * file name.
 */
package com.melvovik.app.module.user.view;

import com.melvovik.app.base.ILoadingView;
import com.melvovik.app.network.model.response.User;

public interface IUserInfoView extends ILoadingView {

    void saveSuccess();

    void uploadSuccess(String filename);

    void initUserInfo(User user);


}
