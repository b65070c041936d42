/*
 * Lists moment notifications with pull-to-refresh and load-more paging, and opens a moment's
 * detail screen when a row is tapped. The first load in onCreateExecute and each pull gesture both
 * run refresh, which clears the adapter and asks the presenter for data from 0; loadMore asks
 * again from the current item count. onSuccess uses whether the adapter is null to tell a first
 * page from a further one, so refresh must clear it before each request.
 */
package com.melvovik.app.module.moments;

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
import com.melvovik.app.module.moments.adapter.NewMomentsAdapter;
import com.melvovik.app.module.moments.presenter.MomentsNotifyPresenter;
import com.melvovik.app.module.moments.view.IMomentsNotifyView;
import com.melvovik.app.network.model.response.MomentsNotify;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class MomentsNotifyActivity extends BaseMVPActivity<MomentsNotifyPresenter> implements IMomentsNotifyView, AdapterView.OnItemClickListener, ILoadMoreListener {

    private WzListView mListView;

    private PtrWzFrameLayout mPtrWzFrameLayout;

    private NewMomentsAdapter mAdapter;

    @Override
    protected MomentsNotifyPresenter createPresenter() {
        return new MomentsNotifyPresenter(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_listview;
    }

    @Override
    protected void onCreateExecute(Bundle savedInstanceState) {

        setTitleCentreText(R.string.notify);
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
    protected void refresh() {
        super.refresh();
        // Clearing the adapter makes the next onSuccess treat the result as a new first page and
        // replace the list rather than append to it.
        mAdapter = null;
        getPresenter().getNotifyMoments(0);
    }

    @Override
    public void onSuccess(ArrayList<MomentsNotify> arrayList) {
        // A null adapter means this result answers a refresh: a null or empty list shows the empty
        // state, otherwise a new adapter replaces the list, and in both cases the pull-to-refresh
        // indicator is closed.
        if (mAdapter == null) {
            if (arrayList == null || arrayList.size() == 0) {
                setLoadingStatus(Status.EMPTY);
                mPtrWzFrameLayout.refreshComplete();
            } else {
                setLoadingStatus(Status.SUCCESS);
                mAdapter = new NewMomentsAdapter(arrayList, App.getInstance().getContext());
                mListView.setAdapter(mAdapter);
                mPtrWzFrameLayout.refreshComplete();
            }
        } else {
            // Otherwise the result is a further page from loadMore, appended to the existing
            // items, and the list's load-more state is finished instead of the refresh indicator.
            mAdapter.addDataList(arrayList);
            mListView.setLoadComplete();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            // The row id, cast to int, is used as the adapter index to find the moment whose id is
            // sent under moments_id.
            int momentsId = mAdapter.getItem((int) id).getId();
            startActivity(new Intent(MomentsNotifyActivity.this, MomentsDetailActivity.class).putExtra("moments_id", momentsId));
        }
    }

    @Override
    public void loadMore() {
        // No adapter means nothing has loaded yet, so no page is requested; otherwise the count
        // shown is passed, e.g. 20 rows gives 20.
        if (mAdapter != null) {
            getPresenter().getNotifyMoments(mAdapter.getCount());
        }
    }
}
