/*
 * A view with loading support that UserPlanPresenter shows progress on and tells when the plan is
 * saved.
 */
package com.melvovik.app.module.user.view;

import com.melvovik.app.base.ILoadingView;

public interface IUserPlanView extends ILoadingView {

    void saveSuccess();

}
