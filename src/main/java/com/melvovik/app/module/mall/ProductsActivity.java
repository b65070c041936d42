/*
 * Shows a paged product list in a pull-to-refresh list view, fetching each page through
 * ProductsPresenter, which calls onSuccess with the result. A refresh drops the adapter, so the
 * next result rebuilds the list from scratch. Later pages are requested by loadMore with the
 * current item count as offset and are appended. Whether mAdapter is null is the state that tells
 * onSuccess whether a result is a first page or a further page. Tapping a row opens
 * ProductActivity with that product's id and url.
 */
package com.melvovik.app.module.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.calbedor.library.component.ILoadMoreListener;
import com.calbedor.library.component.PtrWzFrameLayout;
import com.calbedor.library.component.WzListView;
import com.melvovik.app.R;
import com.melvovik.app.app.App;
import com.melvovik.app.base.helper.Status;
import com.melvovik.app.base.mvp.BaseMVPActivity;
import com.melvovik.app.base.view.IListView;
import com.melvovik.app.module.mall.presenter.ProductsPresenter;
import com.melvovik.app.network.model.response.Product;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class ProductsActivity extends BaseMVPActivity<ProductsPresenter>
    implements IListView<Product>, AdapterView.OnItemClickListener, ILoadMoreListener {

  private WzListView mListView;

  private PtrWzFrameLayout mPtrWzFrameLayout;

  private ProductAdapter mAdapter;

  @Override protected ProductsPresenter createPresenter() {
    return new ProductsPresenter(this);
  }

  @Override protected int getContentView() {
    return R.layout.activity_listview;
  }

  @Override protected void onCreateExecute(Bundle savedInstanceState) {
    setTitleCentreText(R.string.mall);
    mListView = getViewFinder().find(R.id.layout_listView);
    mListView.setOnItemClickListener(this);
    mListView.setOnLoadMoreListener(this);

    mPtrWzFrameLayout = getViewFinder().find(R.id.layout_ptrFrameLayout);
    mPtrWzFrameLayout.setPtrHandler(new PtrDefaultHandler() {
      @Override public void onRefreshBegin(PtrFrameLayout frame) {
        refresh();
      }
    });
    refresh();
  }

  @Override protected void refresh() {
    super.refresh();
    // Clearing the adapter makes the next onSuccess treat its result as a first page and replace
    // the list instead of appending; offset 0 requests from the start.
    mAdapter = null;
    getPresenter().getProducts(0);
  }

  @Override public void onSuccess(ArrayList<Product> products) {
    if (mAdapter == null) {
      if (products == null || products.size() == 0) {
        // An empty first page leaves mAdapter null, so loadMore does nothing until the next
        // refresh.
        setLoadingStatus(Status.EMPTY);
        mPtrWzFrameLayout.refreshComplete();
      } else {
        setLoadingStatus(Status.SUCCESS);
        mAdapter = new ProductAdapter(products, App.getInstance().getContext());
        mListView.setAdapter(mAdapter);
        mPtrWzFrameLayout.refreshComplete();
      }
    } else {
      mAdapter.addDataList(products);
      mListView.setLoadComplete();
      // A page shorter than ten items is taken as the last one. For example, a page of 7 marks the
      // list end-empty, and loadMore checks that status to stop requesting.
      if (products.size() < 10) {
        mListView.setLoadEndEmpty();
      }
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The row id, cast to int, is what indexes the adapter here, not the position argument.
    if (mAdapter == null || mAdapter.getItem((int) id) == null) return;
    int product_id = mAdapter.getItem((int) id).getId();
    String url = mAdapter.getItem((int) id).getUrl();
    startActivity(
        new Intent(ProductsActivity.this, ProductActivity.class).putExtra("product_id", product_id)
            .putExtra("url", url));
  }

  @Override public void loadMore() {
    if (mAdapter == null || mListView.getStatus() == WzListView.Status.END_EMPTY) return;
    // The item count serves as the offset: after 20 loaded items, the next request starts at 20.
    getPresenter().getProducts(mAdapter.getCount());
  }
}
