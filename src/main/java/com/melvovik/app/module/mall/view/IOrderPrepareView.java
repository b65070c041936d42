/*
 * Callbacks for the order-preparation screen: one receives the prepared order data, the other the
 * newly created Order.
 */
package com.melvovik.app.module.mall.view;

import com.melvovik.app.base.ILoadingView;
import com.melvovik.app.network.model.response.Order;
import com.melvovik.app.network.model.response.OrderPrepare;

public interface IOrderPrepareView extends ILoadingView {

    void onSuccess(OrderPrepare orderPrepare);

    void onCreateSuccess(Order order);

}
