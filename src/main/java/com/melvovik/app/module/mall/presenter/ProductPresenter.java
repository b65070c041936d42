/*
 * Loads one product by id from the mall product service and passes it to the view's onSuccess; on
 * failure, the view's loading status becomes FAILED. No progress dialog is shown, so the loading
 * status is the view's only feedback.
 */
package com.melvovik.app.module.mall.presenter;

import com.melvovik.app.base.helper.Status;
import com.melvovik.app.base.mvp.SimplePresenter;
import com.melvovik.app.base.view.INormalView;
import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.NetworkError;
import com.melvovik.app.network.RestClient;
import com.melvovik.app.network.model.response.Product;

public class ProductPresenter extends SimplePresenter {
  private INormalView<Product> mINormalView;

  public ProductPresenter(INormalView<Product> iNormalView) {
    mINormalView = iNormalView;
  }

  public void getProduct(final int id) {
    RestClient.getIMallProductService().getProduct(id, new CallbackAdapter<BaseResponse<Product>>() {
          @Override public void onSuccess(BaseResponse<Product> productBaseResponse) {
            // The response wrapper is unwrapped, so the view receives the Product itself.
            mINormalView.onSuccess(productBaseResponse.getData());
          }

          @Override public void onFailure(NetworkError error) {
            mINormalView.setLoadingStatus(Status.FAILED);
          }
        });
  }
}
