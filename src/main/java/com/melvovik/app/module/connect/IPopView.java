/*
 * Lets a presenter hand a fetched popup to the view that displays it.
 */
package com.melvovik.app.module.connect;

import com.melvovik.app.network.model.response.MainPopup;

public interface IPopView {
    void showPopup(MainPopup popup);
}
