/*
 * A single callback that reports success to the cash-back screen.
 */
package com.melvovik.app.module.user.view;

public interface ICashBackView {
    void onSuccess();
}
