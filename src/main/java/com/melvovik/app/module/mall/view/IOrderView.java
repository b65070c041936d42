/*
 * Order screen callbacks for loaded data of type T, a finished cancellation and starting payment.
 */
package com.melvovik.app.module.mall.view;

import com.melvovik.app.base.ILoadingView;

public interface IOrderView<T> extends ILoadingView {

    void onSuccess(T t);

    void cancelSuccess();

    void toPay(String data);

}
