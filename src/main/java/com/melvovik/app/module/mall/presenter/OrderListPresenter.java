/*
 * Fetches one page of orders from the mall order service, starting at the given offset, and passes
 * the results list to the view's onSuccess. A network failure sets the view's loading status to
 * FAILED instead. No progress dialog is shown, so the loading status is the view's only feedback.
 */
package com.melvovik.app.module.mall.presenter;

import com.melvovik.app.base.helper.Status;
import com.melvovik.app.base.mvp.SimplePresenter;
import com.melvovik.app.base.view.INormalView;
import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.NetworkError;
import com.melvovik.app.network.RestClient;
import com.melvovik.app.network.model.response.Order;
import com.melvovik.app.network.model.response.ResponseList;

import java.util.ArrayList;

public class OrderListPresenter extends SimplePresenter {

  private INormalView<ArrayList<Order>> mIOrderView;

  public OrderListPresenter(INormalView<ArrayList<Order>> iOrderView) {
    mIOrderView = iOrderView;
  }

  public void getOrders(int offset) {
    RestClient.getIMallOrderService()
        .getOrders(offset, new CallbackAdapter<BaseResponse<ResponseList<Order>>>() {
          @Override public void onSuccess(BaseResponse<ResponseList<Order>> response) {
            // Only the results list is taken from the ResponseList wrapper; nothing else in it
            // reaches the view.
            mIOrderView.onSuccess(response.getData().getResults());
          }

          @Override public void onFailure(NetworkError error) {
            mIOrderView.setLoadingStatus(Status.FAILED);
          }
        });
  }
}
