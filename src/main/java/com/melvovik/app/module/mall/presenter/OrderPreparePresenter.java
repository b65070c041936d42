/*
 * Backs the order confirmation step. getPrepareOrderInfo loads the prepare data for a product and
 * quantity and passes it to onSuccess. createOrder submits an address, product and amount and
 * passes the created Order to onCreateSuccess. Only createOrder shows a progress dialog, which
 * onFinished closes. A failed prepare call sets the status to FAILED, while a failed createOrder
 * triggers no view callback beyond closing the dialog.
 */
package com.melvovik.app.module.mall.presenter;

import com.melvovik.app.base.helper.Status;
import com.melvovik.app.base.mvp.SimplePresenter;
import com.melvovik.app.module.mall.view.IOrderPrepareView;
import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.NetworkError;
import com.melvovik.app.network.RestClient;
import com.melvovik.app.network.model.response.Order;
import com.melvovik.app.network.model.response.OrderPrepare;

public class OrderPreparePresenter extends SimplePresenter {
  private IOrderPrepareView mINormalView;

  public OrderPreparePresenter(IOrderPrepareView iNormalView) {
    mINormalView = iNormalView;
  }

  public void createOrder(int address_id, int product_id, int amount) {
    mINormalView.showDialogProgress();
    RestClient.getIMallOrderService()
        .createOrder(address_id, product_id, amount, new CallbackAdapter<BaseResponse<Order>>() {
          @Override public void onSuccess(BaseResponse<Order> response) {
            mINormalView.onCreateSuccess(response.getData());
          }

          @Override public void onFailure(NetworkError error) {

          }

          @Override public void onFinished() {
            // The base onFinished runs first, then the dialog opened at the start of createOrder
            // is closed.
            super.onFinished();
            mINormalView.dismissDialogProgress();
          }
        });
  }

  public void getPrepareOrderInfo(final int product_Id, int buyAmount) {
    RestClient.getIMallOrderService()
        .getPrepareInfo(product_Id, buyAmount, new CallbackAdapter<BaseResponse<OrderPrepare>>() {
          @Override public void onSuccess(BaseResponse<OrderPrepare> response) {
            // The OrderPrepare object is passed whole to onSuccess, while the created Order goes
            // to the separate onCreateSuccess callback.
            mINormalView.onSuccess(response.getData());
          }

          @Override public void onFailure(NetworkError error) {
            mINormalView.setLoadingStatus(Status.FAILED);
          }
        });
  }
}
