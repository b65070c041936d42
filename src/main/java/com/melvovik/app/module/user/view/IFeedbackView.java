/*
 * A view with loading support that is told of success through onSuccess.
 */
package com.melvovik.app.module.user.view;

import com.melvovik.app.base.ILoadingView;

public interface IFeedbackView extends ILoadingView {
    void onSuccess();
}
