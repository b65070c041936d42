/*
 * A view with loading support that is told when a verification code is sent and when login
 * succeeds.
 */
package com.melvovik.app.module.user.view;

import com.melvovik.app.base.ILoadingView;

public interface ILoginView extends ILoadingView {

    void sendVerifySuccess();

    void loginSuccess();
}
