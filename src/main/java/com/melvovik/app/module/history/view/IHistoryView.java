/*
 * Callbacks for the history screen. They carry the month data or its error from getHistory, and
 * the created record or its error from the upload-then-create flow. The progress dialog comes from
 * ILoadingView.
 */
package com.melvovik.app.module.history.view;

import com.melvovik.app.base.ILoadingView;
import com.melvovik.app.network.model.response.History;
import com.melvovik.app.network.model.response.Upload;

public interface IHistoryView extends ILoadingView {
    void onSuccess(History history);

    void onFailed(String message);

    void newRecordSuccess(Upload upload);

    void newRecordFailed(String message);

    void refresh();
}
