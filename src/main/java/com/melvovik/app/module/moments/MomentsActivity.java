/*
 * Shows a paged grid of moments under an auto-sliding banner header, with pull-to-refresh,
 * load-more, liking, and links to the detail, create and own-moments screens. refresh() clears
 * mAdapter and asks the presenter for offset 0. onSuccess then treats a null mAdapter as a first
 * page and builds a new adapter; otherwise it appends the page. loadMore() asks for the next page
 * at an offset equal to the number of items already loaded. Tapping an item remembers that row's
 * like icon and comment counter, and the detail screen's result updates them in place.
 */
package com.melvovik.app.module.moments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.library.component.ILoadMoreListener;
import com.calbedor.library.component.PtrWzFrameLayout;
import com.melvovik.app.R;
import com.melvovik.app.app.App;
import com.melvovik.app.base.helper.Status;
import com.melvovik.app.base.mvp.BaseMVPActivity;
import com.melvovik.app.components.AutoSlideView;
import com.melvovik.app.components.GridViewWithHeaderAndFooter;
import com.melvovik.app.module.moments.adapter.BannerAdapter;
import com.melvovik.app.module.moments.adapter.MomentsAdapter;
import com.melvovik.app.module.moments.presenter.MomentsPresenter;
import com.melvovik.app.module.moments.view.IMomentsView;
import com.melvovik.app.network.model.response.Moments;
import com.melvovik.app.network.model.response.MomentsResponse;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

public class MomentsActivity extends BaseMVPActivity<MomentsPresenter> implements IMomentsView, AdapterView.OnItemClickListener, ILoadMoreListener {

    private GridViewWithHeaderAndFooter mGridView;
    private PtrWzFrameLayout mPtrWzFrameLayout;
    private MomentsAdapter mAdapter;
    private AutoSlideView mSlideView;

    /**
     * Like icon of the row last opened; onActivityResult updates it when the detail screen
     * returns.
     */
    private ImageView mImageViewLike;

    /**
     * Comment counter of that same row, updated alongside the like icon.
     */
    private TextView mTextViewCommentsCount;

    @Override
    protected MomentsPresenter createPresenter() {
        return new MomentsPresenter(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_moments;
    }

    @Override
    protected void onCreateExecute(Bundle savedInstanceState) {
        setTitleCentreText(R.string.user_moments);
        setTitleRightText(R.string.my);
        mGridView = getViewFinder().find(R.id.layout_gridView);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnLoadMoreListener(this);
        // The banner view is built in code and added as a grid header up front; onSuccess later
        // removes it or adds it back, depending on whether the response has banners.
        mSlideView = new AutoSlideView(this);
        mSlideView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                App.getInstance().getImgHeight()));
        mGridView.addHeaderView(mSlideView);
        mPtrWzFrameLayout = getViewFinder().find(R.id.layout_ptrFrameLayout);
        mPtrWzFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                refresh();
            }
        });
        getViewFinder().find(R.id.moments_iv_camera).setOnClickListener(this);
        // The first load takes the same path as pull-to-refresh.
        refresh();
    }

    @Override
    protected void refresh() {
        super.refresh();
        // Clearing the adapter makes the next onSuccess rebuild the list instead of appending to
        // it, so a refresh replaces the old items.
        mAdapter = null;
        getPresenter().getMoments(0);
    }

    @Override
    public void onSuccess(MomentsResponse response) {
        // With no banners the header is dropped, so the grid starts directly with moments.
        if (response.getBanners() == null || response.getBanners().size() == 0) {
            if (mGridView.getHeaderViewCount() > 0) {
                mGridView.removeHeaderView(mSlideView);
            }
        } else {
            if (mGridView.getHeaderViewCount() == 0) {
                ((ViewGroup) mSlideView.getParent()).removeView(mSlideView);
                mGridView.addHeaderView(mSlideView);
            }
            // 轮播图
            mSlideView.setAdapter(new BannerAdapter(response.getBanners()));
            // Auto-scroll starts only with more than one banner; a single banner stays still.
            if (response.getBanners().size() > 1) {
                mSlideView.startScroll();
            }
        }
        if (mAdapter == null) {
            if (response.getMoments().getResults() == null || response.getMoments().getResults().size() == 0) {
                // An empty first page still shows SUCCESS and leaves mAdapter null, so loadMore()
                // does nothing until the next refresh.
                setLoadingStatus(Status.SUCCESS);
                mPtrWzFrameLayout.refreshComplete();
            } else {
                setLoadingStatus(Status.SUCCESS);
                mAdapter = new MomentsAdapter(response.getMoments().getResults(), App.getInstance().getContext(), this);
                mGridView.setAdapter(mAdapter);
                mPtrWzFrameLayout.refreshComplete();
            }
        } else {
            // Later pages are appended, and only the load-more state is ended, not the
            // pull-to-refresh one.
            mAdapter.addDataList(response.getMoments().getResults());
            mGridView.setLoadComplete();
        }
    }

    @Override
    public void like(Moments moments) {
        // Calls the opposite of the item's current state: liked leads to unlike, not liked leads
        // to like.
        if (moments.is_liked()) {
            getPresenter().unlike(moments.getId());
        } else {
            getPresenter().like(moments.getId());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            // References to the tapped row's views are kept so the detail screen's result can
            // update that row without reloading the grid.
            mImageViewLike = (ImageView) view.findViewById(R.id.momentsItem_iv_like);
            mTextViewCommentsCount = (TextView) view.findViewById(R.id.momentsItem_tv_commentsCounts);
            int momentsId = mAdapter.getItem((int) id).getId();
            // 0x1304 is the request code that onActivityResult matches.
            startActivityForResult(new Intent(this, MomentsDetailActivity.class).putExtra("moments_id", momentsId), 0x1304);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0x1304:
                    // These extras come from the detail screen's onBackPressed; missing ones
                    // default to 0 comments and not liked.
                    int commentNumber = data.getIntExtra("comments_number", 0);
                    boolean isLike = data.getBooleanExtra("is_like", false);
                    // Both references stay null until an item has been tapped.
                    if (mTextViewCommentsCount != null && mImageViewLike != null) {
                        mTextViewCommentsCount.setText(getString(R.string.moments_comment_count, commentNumber));
                        mImageViewLike.setSelected(isLike);
                    }
                    break;
            }
        }
    }

    @Override
    protected void titleRightClicked() {
        startActivity(new Intent(this, MomentsMineActivity.class));
    }

    @Override
    public void loadMore() {
        if (mAdapter != null) {
            // The offset equals the items already loaded: with 20 loaded, the next request starts
            // at 20.
            getPresenter().getMoments(mAdapter.getCount());
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.moments_iv_camera) {
            startActivity(new Intent(this, MomentsCreateActivity.class));
        }
    }

    @Override
    protected void titleLayoutClicked() {
        if (mGridView != null) {
            mGridView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Banner scrolling resumes on return only if the current banner adapter holds more than
        // one item; onStop stops it so it does not run while the screen is hidden.
        if (mSlideView != null && mSlideView.getAdapter() != null && ((BannerAdapter) mSlideView.getAdapter()).getSize() > 1) {
            mSlideView.startScroll();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mSlideView != null) {
            mSlideView.stopScroll();
        }
    }

}
