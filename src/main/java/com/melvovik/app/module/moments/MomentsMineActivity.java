/*
 * Lists the moments returned by getMyMoments, with pull-to-refresh and paging. It also offers
 * sharing, deleting, opening a moment's detail, and a notifications screen from the title bar.
 * refresh() clears mAdapter and asks for offset 0; onSuccess builds a new adapter for a first page
 * and appends otherwise. loadMore() asks from the count already loaded. share and delete arrive
 * through the view interface; delete asks for confirmation before the presenter is called, and
 * deleted() drops the moment from the list.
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
import com.melvovik.app.base.helper.Status;
import com.melvovik.app.base.mvp.BaseMVPActivity;
import com.melvovik.app.module.history.helper.DialogConfirm;
import com.melvovik.app.module.history.helper.DialogShare;
import com.melvovik.app.module.moments.adapter.MomentsMineAdapter;
import com.melvovik.app.module.moments.presenter.MomentsMinePresenter;
import com.melvovik.app.module.moments.view.IMyMomentsView;
import com.melvovik.app.network.RestClient;
import com.melvovik.app.network.model.response.Moments;
import com.melvovik.app.network.model.response.MomentsResponse;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

public class MomentsMineActivity extends BaseMVPActivity<MomentsMinePresenter> implements IMyMomentsView, AdapterView.OnItemClickListener, ILoadMoreListener {

    private WzListView mListView;
    private PtrWzFrameLayout mPtrWzFrameLayout;
    private MomentsMineAdapter mAdapter;

    @Override
    protected MomentsMinePresenter createPresenter() {
        return new MomentsMinePresenter(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_listview;
    }

    @Override
    protected void onCreateExecute(Bundle savedInstanceState) {
        setTitleCentreText(R.string.my_moments);
        setTitleRightText(R.string.notify);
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
        refresh();
    }

    @Override
    protected void refresh() {
        super.refresh();
        mAdapter = null;
        getPresenter().getMyMoments(0);
    }

    @Override
    public void onSuccess(MomentsResponse response) {
        if (mAdapter == null) {
            // A missing moments block or empty results on the first page shows the EMPTY state and
            // leaves mAdapter null, so loadMore() does nothing until a refresh.
            if (response.getMoments() == null || response.getMoments().getResults().size() == 0) {
                // 空页面
                setLoadingStatus(Status.EMPTY);
                mPtrWzFrameLayout.refreshComplete();
            } else {
                setLoadingStatus(Status.SUCCESS);
                mAdapter = new MomentsMineAdapter(response.getMoments().getResults(), this);
                mListView.setAdapter(mAdapter);
                mPtrWzFrameLayout.refreshComplete();
            }
        } else {
            // Later pages are appended, and only the load-more indicator is reset.
            mAdapter.addDataList(response.getMoments().getResults());
            mListView.setLoadComplete();
        }
    }

    @Override
    public void share(Moments moments) {
        // The shared page URL is built from RestClient.URL_BASE and the moment id, so id 42 gives
        // URL_BASE + "/api/moments/42/page/". The moment's content and large image go with it.
        new DialogShare(this).setTitle("看我的分享").setContent(moments.getContent()).setImageUrl(moments.getImage().getLarge()).setPageUrl(RestClient.URL_BASE + "/api/moments/" + moments.getId() + "/page/").show();
    }

    @Override
    public void delete(final Moments moments) {
        // The presenter's delete runs only after the user confirms in the dialog.
        new DialogConfirm(this).setClickListener(new DialogConfirm.OnConfirmClickListener() {
            @Override
            public void click() {
                getPresenter().delete(moments);
            }
        }).show();
    }

    @Override
    public void deleted(Moments moments) {
        // List.remove(Object) drops the entry equal to the given moment, then the list redraws.
        mAdapter.getList().remove(moments);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            // The detail screen opens with startActivity, so unlike the main grid, no result comes
            // back to update the row.
            int momentsId = mAdapter.getItem((int) id).getId();
            startActivity(new Intent(this, MomentsDetailActivity.class).putExtra("moments_id", momentsId));
        }
    }

    @Override
    public void loadMore() {
        if (mAdapter != null) {
            // The offset equals the items already loaded: with 15 loaded, the request starts at
            // 15.
            getPresenter().getMyMoments(mAdapter.getCount());
        }
    }

    @Override
    protected void titleRightClicked() {
        super.titleRightClicked();
        startActivity(new Intent(this, MomentsNotifyActivity.class));
    }

}
