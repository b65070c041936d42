/*
 * Requests one page of products from the given offset and hands the results list to the IListView;
 * a failure sets the view's loading status to FAILED. ProductsActivity calls it with 0 on refresh
 * and with its current item count to load more.
 */
package com.melvovik.app.module.mall.presenter;

import com.melvovik.app.base.helper.Status;
import com.melvovik.app.base.mvp.SimplePresenter;
import com.melvovik.app.base.view.IListView;
import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.NetworkError;
import com.melvovik.app.network.RestClient;
import com.melvovik.app.network.model.response.Product;
import com.melvovik.app.network.model.response.ResponseList;

public class ProductsPresenter extends SimplePresenter{
  private IListView<Product> mIProductView;

  /**
   * The constructor takes a raw IListView, so the compiler does not check that the view expects
   * Product items; ProductsActivity is one that does.
   */
  public ProductsPresenter(IListView iProductView) {
    mIProductView = iProductView;
  }

  public void getProducts(int offset) {
    RestClient.getIMallProductService().getProducts(offset, new CallbackAdapter<BaseResponse<ResponseList<Product>>>() {
      @Override public void onSuccess(BaseResponse<ResponseList<Product>> responseListBaseResponse) {
        mIProductView.onSuccess(responseListBaseResponse.getData().getResults());
      }

      @Override public void onFailure(NetworkError error) {
        mIProductView.setLoadingStatus(Status.FAILED);
      }
    });
  }
}
