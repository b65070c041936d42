/*
 * Lists the user's orders page by page through OrderListPresenter, using the number of rows
 * already loaded as the next offset. refresh drops the adapter so that the next onSuccess starts a
 * fresh list, while replies requested by loadMore are appended. Tapping an order opens its detail
 * for a result, and a cancel reported back removes that row without reloading.
 */
package com.melvovik.app.module.mall;

import android.app.Activity;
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
import com.melvovik.app.base.view.INormalView;
import com.melvovik.app.module.mall.adapter.OrderAdapter;
import com.melvovik.app.module.mall.presenter.OrderListPresenter;
import com.melvovik.app.network.model.response.Order;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

/**
 * 订单列表
 */

public class OrdersActivity extends BaseMVPActivity<OrderListPresenter> implements INormalView<ArrayList<Order>>, AdapterView.OnItemClickListener, ILoadMoreListener {

    private WzListView mListView;
    /**
     * Null means no first page has arrived since the last refresh, and onSuccess uses this to
     * choose between building the list and appending to it.
     */
    private OrderAdapter mAdapter;
    private PtrWzFrameLayout mPtrWzFrameLayout;


    @Override
    protected int getContentView() {
        return R.layout.activity_listview;
    }

    @Override
    protected void onCreateExecute(Bundle savedInstanceState) {
        setTitleCentreText(R.string.orders);
        mListView = getViewFinder().find(R.id.layout_listView);
        mListView.setOnItemClickListener(this);
        mListView.setOnLoadMoreListener(this);
        mPtrWzFrameLayout = getViewFinder().find(R.id.layout_ptrFrameLayout);
        mPtrWzFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }
        });
        refresh();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 39321 is the request code of the address manager opened from the title bar, after which
        // the whole list reloads; 17476 is the order detail request.
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == 39321){
                refresh();
            }else if (requestCode == 17476){
                // The position comes from the detail screen's cancel result and is the index that
                // onItemClick sent to it.
                int position = data.getIntExtra("position",0);
                mAdapter.getList().remove(position);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void refresh() {
        super.refresh();
        // Clearing the adapter before the request makes onSuccess treat the reply as the first
        // page, at offset 0.
        mAdapter = null;
        getPresenter().getOrders(0);
    }

    @Override
    public void onSuccess(ArrayList<Order> list) {
        if (mAdapter == null) {
            // An empty first page shows the no-orders text in place of the loading views and ends
            // the pull animation.
            if (list == null || list.size() == 0){
                mTextViewLoading.setText(R.string.no_orders);
                mProgressBar.setVisibility(View.GONE);
                mPtrWzFrameLayout.refreshComplete();
            }else{
                setLoadingStatus(Status.SUCCESS);
                mAdapter = new OrderAdapter(list, App.getInstance().getContext());
                mListView.setAdapter(mAdapter);
                mPtrWzFrameLayout.refreshComplete();
            }
        } else {
            mAdapter.addDataList(list);
            mListView.setLoadComplete();
            // Pages are treated as 10 items long. A reply of, say, 7 marks the end, and loadMore
            // then stops asking.
            if (list.size()<10){
                mListView.setLoadEndEmpty();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if( mAdapter != null){
            startActivityForResult(new Intent(this, OrderDetailActivity.class)
                    .putExtra("order_num",mAdapter.getItem(position).getOrder_no()).putExtra("position",position).putExtra("order_id",mAdapter.getItem(position).getId()),17476);
        }
    }

    @Override
    public void loadMore() {
            // The offset is the count already loaded, so 20 rows gives getOrders(20). Nothing is
            // requested before the first page arrives or after the end is reached.
            if (mAdapter !=null && mListView.getStatus() != WzListView.Status.END_EMPTY){
                getPresenter().getOrders(mAdapter.getCount());
            }
    }

    @Override
    protected OrderListPresenter createPresenter() {
        return new OrderListPresenter(this);
    }

    @Override
    protected void titleRightClicked() {
        Intent intent = new Intent(this, AddressManagerActivity.class);
        startActivityForResult(intent, 39321);
    }

    @Override
    protected void titleLayoutClicked() {
        // Tapping the title bar scrolls the list back to the top.
        if (mListView != null) {
            mListView.smoothScrollToPosition(0);
        }
    }
}
