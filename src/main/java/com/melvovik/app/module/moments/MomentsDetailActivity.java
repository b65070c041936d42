/*
 * Shows one moment as a list header (image, text and like count) and its comments as a paged list
 * below. It supports pull-to-refresh, a reply box, liking and deleting one's own comments. The
 * moment id comes either from a VIEW deep link's moments_id query parameter or from intent extras;
 * with no valid id the screen closes. refresh() clears mAdapter and requests offset 0. onSuccess
 * fills the header every time, builds a new adapter for a first page and appends otherwise; on
 * Back the like state and comment count go back to the caller as the result.
 */
package com.melvovik.app.module.moments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.library.component.ILoadMoreListener;
import com.calbedor.library.component.PtrWzFrameLayout;
import com.calbedor.library.component.WzListView;
import com.calbedor.library.utils.DebugLog;
import com.calbedor.library.utils.DisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvovik.app.R;
import com.melvovik.app.base.helper.Status;
import com.melvovik.app.base.mvp.BaseMVPActivity;
import com.melvovik.app.constant.Options;
import com.melvovik.app.module.history.helper.DialogConfirm;
import com.melvovik.app.module.moments.adapter.MomentsDetailAdapter;
import com.melvovik.app.module.moments.presenter.MomentsDetailPresenter;
import com.melvovik.app.module.moments.view.IMomentsDetailView;
import com.melvovik.app.network.model.response.Moments;
import com.melvovik.app.network.model.response.MomentsDetail;
import com.melvovik.app.utils.SharePre;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

public class MomentsDetailActivity extends BaseMVPActivity<MomentsDetailPresenter> implements IMomentsDetailView, ILoadMoreListener, AdapterView.OnItemClickListener {

    private WzListView mListView;
    private PtrWzFrameLayout mPtrWzFrameLayout;
    private MomentsDetailAdapter mAdapter;

    // header
    private ImageView mImageViewHeader;

    private TextView mTextViewLikeCount, mTextViewContent, mTextViewCommentHint; // header

    private EditText mEditTextContent;  // input

    private int mId;
    /**
     * Passed in by the caller and returned unchanged in the result.
     */
    private long mAdapterId = 0;

    @Override
    protected MomentsDetailPresenter createPresenter() {
        return new MomentsDetailPresenter(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_moments_detail;
    }

    @Override
    protected void onCreateExecute(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Deep link: the id is read from the URI query.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri == null) {
                finish();
            } else {
                try {
                    // Integer.parseInt throws NumberFormatException for a missing (null) or
                    // non-numeric parameter, which leaves mId at 0.
                    mId = Integer.parseInt(uri.getQueryParameter("moments_id"));
                } catch (NumberFormatException e) {
                    // no moment to show: finished below
                }
            }
        } else {
            mId = getIntent().getIntExtra("moments_id", 0);
            mAdapterId = getIntent().getLongExtra("adapter_id", 0);
        }
        // 0 means neither path gave a usable id, so the screen closes before any view setup or
        // request.
        if (mId == 0) {
            finish();
            return;
        }
        // The layout has its own back and send controls, so the shared title bar is hidden.
        setTitleLayoutVisibility(View.GONE);
        mListView = getViewFinder().find(R.id.layout_listView);
        final View headerView = getLayoutInflater().inflate(R.layout.layout_moments_header, mListView, false);
        mImageViewHeader = (ImageView) headerView.findViewById(R.id.momentsDetail_iv_header);
        mTextViewLikeCount = (TextView) headerView.findViewById(R.id.momentsDetail_tv_likeCounts);
        mTextViewContent = (TextView) headerView.findViewById(R.id.momentsDetail_tv_content);
        mTextViewCommentHint = (TextView) headerView.findViewById(R.id.momentsDetail_tv_commentHint);
        // The header image is square: its height equals the screen width in pixels.
        mImageViewHeader.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.getScreenWidthPixels(this)));
        // Guards against adding the header a second time.
        if (mListView.getHeaderViewsCount() == 0) {
            mListView.addHeaderView(headerView);
        }
        mPtrWzFrameLayout = getViewFinder().find(R.id.layout_ptrFrameLayout);
        mPtrWzFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                refresh();
            }
        });
        mListView.setOnItemClickListener(this);
        mListView.setOnLoadMoreListener(this);
        mEditTextContent = getViewFinder().find(R.id.momentsDetail_et_content);
        // Back and send are both handled in onClick.
        getViewFinder().onClick(this, R.id.momentsDetail_tv_back, R.id.momentsDetail_tv_send);
        mTextViewLikeCount.setOnClickListener(this);
        refresh();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.momentsDetail_tv_back) {
            onBackPressed();
        } else if (id == R.id.momentsDetail_tv_likeCounts) {
            // The like counter's selected state is passed as the current "is liked" value.
            like(mTextViewLikeCount.isSelected());
        } else if (id == R.id.momentsDetail_tv_send) {
            String content = mEditTextContent.getText().toString();
            // A successful post is reported back through commentSuccess.
            getPresenter().comment(mId, content);
        }
    }

    @Override
    protected void refresh() {
        super.refresh();
        mAdapter = null;
        getPresenter().getMomentsDetail(0, mId);
    }

    @Override
    public void onSuccess(MomentsDetail momentsDetail) {
        // A null result changes nothing, including the loading status.
        if (momentsDetail != null) {
            mTextViewLikeCount.setText(String.valueOf(momentsDetail.getLike_count()));
            mTextViewLikeCount.setSelected(momentsDetail.is_liked());
            mTextViewContent.setText(momentsDetail.getContent());
            // Header fields are refreshed on every page, not only the first.
            ImageLoader.getInstance().displayImage(momentsDetail.getImage().getLarge(), mImageViewHeader, Options.sImageOptions);
            setLoadingStatus(Status.SUCCESS);
            // list
            if (mAdapter == null) {
                // On the first page the comments hint shows only if there are comments; later
                // pages always show it.
                if (momentsDetail.getComments().getResults() == null || momentsDetail.getComments().getResults().size() == 0) {
                    mTextViewCommentHint.setVisibility(View.GONE);
                } else {
                    mTextViewCommentHint.setVisibility(View.VISIBLE);
                }
                // The adapter is created even for an empty list, so loadMore and commentSuccess
                // can still request comments.
                mAdapter = new MomentsDetailAdapter(momentsDetail.getComments().getResults(), this);
                mListView.setAdapter(mAdapter);
                mPtrWzFrameLayout.refreshComplete();
            } else {
                mTextViewCommentHint.setVisibility(View.VISIBLE);
                mAdapter.addDataList(momentsDetail.getComments().getResults());
                mListView.setLoadComplete();
            }
        }
    }

    @Override
    public void commentSuccess() {
        // Clears the input, then fetches comments from the current count onward: with 10 loaded,
        // the request starts at offset 10.
        mEditTextContent.setText("");
        loadMore();
    }

    @Override
    public void like(boolean isLike) {
        // Optimistic update: the state flips and the shown count moves by one before the request.
        // For example, "5" and not liked becomes "6" and selected, then like(mId) is called. The
        // counter text must hold a plain integer, as onSuccess sets it.
        mTextViewLikeCount.setSelected(!isLike);
        if (isLike) {
            mTextViewLikeCount.setText(String.valueOf(Integer.parseInt(mTextViewLikeCount.getText().toString()) - 1));
            getPresenter().unlike(mId);
        } else {
            mTextViewLikeCount.setText(String.valueOf(Integer.parseInt(mTextViewLikeCount.getText().toString()) + 1));
            getPresenter().like(mId);
        }
    }

    @Override
    public void deleted(Moments moments) {
        // List.remove(Object) drops the entry that equals the given object, then the list redraws.
        mAdapter.getList().remove(moments);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void loadMore() {
        if (mAdapter != null) {
            getPresenter().getMomentsDetail(mAdapter.getCount(), mId);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, final long id) {
        // In a list with headers, header rows report id -1, so taps on the header are ignored;
        // otherwise id indexes the adapter list.
        if (mAdapter != null && id != -1) {
            final Moments moments = mAdapter.getList().get((int) id);
            if (moments != null) {
                // The comment's author is compared with the stored user_id (default 0). Own
                // comments get a delete confirmation; other comments focus the input for a reply.
                if (moments.getUser().getId() == SharePre.getInstance().getInt("user_id", 0)) {
                    new DialogConfirm(this).setClickListener(new DialogConfirm.OnConfirmClickListener() {
                        @Override
                        public void click() {
                            getPresenter().delete(moments);
                        }
                    }).show();
                } else {
                    mEditTextContent.requestFocus();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The grid screen reads these extras to update the tapped row. comments_number is the
        // number of comments currently loaded, and it is left out when no adapter exists.
        Intent intent = new Intent();
        intent.putExtra("is_like", mTextViewLikeCount.isSelected());
        intent.putExtra("adapter_id", mAdapterId);
        if (mAdapter != null) {
            intent.putExtra("comments_number", mAdapter.getCount());
        }
        // RESULT_OK is set on every Back press, including deep-link launches.
        setResult(RESULT_OK, intent);
        DebugLog.d("=======");
        super.onBackPressed();
    }

}
