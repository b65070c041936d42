/*
 * Address management list that pages the user's saved addresses like the picker screen, but opens
 * each tapped one in AddressAddActivity for editing instead of returning it. It loads the first
 * page itself in onCreateExecute and shows the bottom bar for adding a new address. The add and
 * edit screens are started with the same request code, and a RESULT_OK from either one reloads the
 * list from offset 0. onSuccess appends a page while the list is loading more and otherwise
 * rebuilds the adapter.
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
import com.melvovik.app.module.mall.adapter.AddressesAdapter;
import com.melvovik.app.module.mall.presenter.AddressPresenter;
import com.melvovik.app.network.model.response.Address;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class AddressManagerActivity extends BaseMVPActivity<AddressPresenter> implements INormalView<ArrayList<Address>>, AdapterView.OnItemClickListener, ILoadMoreListener {

    private WzListView mListView;
    private PtrWzFrameLayout mPtrWzFrameLayout;
    private AddressesAdapter mAdapter;

    @Override
    protected int getContentView() {
        return R.layout.activity_addresses;
    }

    @Override
    protected void onCreateExecute(Bundle savedInstanceState) {
        setTitleCentreText(R.string.receive_address);
        mListView = getViewFinder().find(R.id.layout_listView);
        mListView.setOnItemClickListener(this);
        mListView.setOnLoadMoreListener(this);
        mPtrWzFrameLayout = getViewFinder().find(R.id.layout_ptrFrameLayout);
        mPtrWzFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                refresh();
            }
        });
        // The bottom add bar is made visible here and given this activity as its click listener.
        getViewFinder().find(R.id.address_rl_bottom).setVisibility(View.VISIBLE);
        getViewFinder().onClick(this, R.id.address_rl_bottom);
        // Loads the first page as soon as the screen is built, without waiting for a pull.
        refresh();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.address_rl_bottom:
                startActivityForResult(new Intent(this, AddressAddActivity.class), 39321);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK after add, edit, remove or set-default reloads from the start, because the
        // changed item may sit on any page.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 39321:
                    refresh();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void refresh() {
        super.refresh();
        // Dropping the adapter makes the next onSuccess rebuild the list instead of appending to
        // it.
        mAdapter = null;
        getPresenter().getAddress(0);
    }

    @Override
    public void onSuccess(ArrayList<Address> addresses) {
        // A load-more page is appended, and fewer than 10 items marks the end. For example, offset
        // 10 returning 3 items stops further loadMore requests.
        if (mAdapter != null && mListView.getStatus() == WzListView.Status.LOADING) { // 加载更多的结果
            mAdapter.addDataList(addresses);
            mListView.setLoadComplete();
            if (addresses.size() < 10) {
                mListView.setLoadEndEmpty();
            }
            return;
        }
        setLoadingStatus(Status.SUCCESS);
        mAdapter = new AddressesAdapter(addresses, App.getInstance().getContext());
        mListView.setAdapter(mAdapter);
        mPtrWzFrameLayout.refreshComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            Address address = mAdapter.getItem(position);
            // The tapped address is passed as the "address" extra, which puts AddressAddActivity
            // into edit mode.
            startActivityForResult(new Intent(this, AddressAddActivity.class).putExtra("address", address), 39321);
        }
    }

    @Override
    public void loadMore() {
        // The offset is the count already shown, for example 10 after the first page; nothing is
        // requested before the first page arrives or past the end.
        if (mAdapter != null && mListView.getStatus() != WzListView.Status.END_EMPTY) {
            getPresenter().getAddress(mAdapter.getCount());
        }
    }

    @Override
    protected AddressPresenter createPresenter() {
        return new AddressPresenter(this);
    }


    @Override
    protected void titleRightClicked() {
        super.titleRightClicked();
    }


}
