/*
 * Callbacks the history detail screen offers its presenter, on top of progress-dialog control.
 */
package com.melvovik.app.module.history.view;

import com.melvovik.app.base.ILoadingView;

public interface IHistoryDetailView extends ILoadingView {
    void deleteSuccess(int position);

    void shareSuccess();
}
