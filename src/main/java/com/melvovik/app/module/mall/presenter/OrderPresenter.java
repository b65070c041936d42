/*
 * Handles a single order through the mall order service. getOrder loads it into the view's
 * onSuccess. getCharges requests a charge string for a payment channel and hands it to toPay.
 * cancelOrder cancels the order and reports cancelSuccess. Only cancelOrder shows a progress
 * dialog, which onFinished closes. Only getOrder marks the view FAILED on error; the other two
 * calls give the view no failure callback.
 */
package com.melvovik.app.module.mall.presenter;

import com.melvovik.app.base.helper.Status;
import com.melvovik.app.base.mvp.SimplePresenter;
import com.melvovik.app.module.mall.view.IOrderView;
import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.NetworkError;
import com.melvovik.app.network.RestClient;
import com.melvovik.app.network.model.response.Order;

public class OrderPresenter extends SimplePresenter {
  private IOrderView<Order> mINormalView;

  public OrderPresenter(IOrderView<Order> iNormalView) {
    mINormalView = iNormalView;
  }

  public void getOrder(int id) {
    RestClient.getIMallOrderService().getOrder(id, new CallbackAdapter<BaseResponse<Order>>() {
      @Override public void onSuccess(BaseResponse<Order> response) {
        mINormalView.onSuccess(response.getData());
      }

      @Override public void onFailure(NetworkError error) {
        mINormalView.setLoadingStatus(Status.FAILED);
      }
    });
  }

  public void getCharges(int orderId, String channel) {
    RestClient.getIMallOrderService()
        .getCharges(orderId, channel, new CallbackAdapter<BaseResponse<String>>() {
          @Override public void onSuccess(BaseResponse<String> response) {
            // The charge arrives as a plain string and is passed to toPay unchanged; this
            // presenter never parses it.
            mINormalView.toPay(response.getData());
          }

          @Override public void onFailure(NetworkError error) {

          }
        });
  }

  public void cancelOrder(int id) {
    mINormalView.showDialogProgress();
    RestClient.getIMallOrderService().cancelOrder(id, new CallbackAdapter<BaseResponse>() {
      @Override public void onSuccess(BaseResponse response) {
        mINormalView.cancelSuccess();
      }

      @Override public void onFailure(NetworkError error) {

      }

      @Override public void onFinished() {
        super.onFinished();
        // The base onFinished runs first, then the dialog opened at the start of cancelOrder is
        // closed.
        mINormalView.dismissDialogProgress();
      }
    });
  }
}
