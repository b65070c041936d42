/*
 * Shows a pull-to-refresh list of article groups fetched through KnowledgePresenter, and opens a
 * tapped group's first knowledge item in WebViewActivity. The initial refresh in onCreateExecute
 * and the pull gesture both clear mAdapter before requesting offset 0. So when onSuccess finds a
 * null adapter it treats the result as a fresh first page and shows either the empty or the
 * success state. Otherwise it appends the result as a further page. A FAILED status also ends the
 * pull-to-refresh animation, because onSuccess is not reached on a failed request.
 */
package com.melvovik.app.module.knowledge;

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
import com.melvovik.app.module.web.WebViewActivity;
import com.melvovik.app.network.model.response.Article;
import com.melvovik.app.network.model.response.Knowledge;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class KnowledgeActivity extends BaseMVPActivity<KnowledgePresenter> implements IKnowledgeView, ILoadMoreListener {

    private PtrWzFrameLayout mPtrWzFrameLayout;
    private WzListView mListView;
    private KnowledgeAdapter mAdapter;

    @Override
    protected KnowledgePresenter createPresenter() {
        return new KnowledgePresenter(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_listview;
    }

    @Override
    protected void onCreateExecute(Bundle savedInstanceState) {
        setTitleCentreText(R.string.knowledge);
        mPtrWzFrameLayout = getViewFinder().find(R.id.layout_ptrFrameLayout);
        mListView = getViewFinder().find(R.id.layout_listView);
        mListView.setPadding(0, 0, 0, 30);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListView.getAdapter() != null) {
                    // Only the first Knowledge of the clicked Article is opened; a group whose
                    // article list is empty would make get(0) throw IndexOutOfBoundsException.
                    Knowledge knowledge = ((Article) mListView.getAdapter().getItem(position)).getArticles().get(0);
                    String url = knowledge.getUrl();
                    String icon = knowledge.getHead_image_url();
                    startActivity(new Intent(KnowledgeActivity.this, WebViewActivity.class).putExtra("url", url).putExtra("icon", icon));
                }
            }
        });
        mPtrWzFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // Dropping the adapter makes the next onSuccess rebuild the list rather than
                // append to the old one.
                mAdapter = null;
                getPresenter().getKnowledges(0);
            }
        });
        refresh();
    }

    @Override
    protected void refresh() {
        super.refresh();
        // Same reset as the pull handler, so both entry points load page one from scratch.
        mAdapter = null;
        getPresenter().getKnowledges(0);
    }

    @Override
    public void onSuccess(ArrayList<Article> knowledges) {
        // A null adapter marks this response as the first page after a refresh.
        if (mAdapter == null) {
            if (knowledges == null || knowledges.size() == 0) {
                setLoadingStatus(Status.EMPTY);
                mPtrWzFrameLayout.refreshComplete();
            } else {
                setLoadingStatus(Status.SUCCESS);
                mAdapter = new KnowledgeAdapter(knowledges, this);
                mListView.setAdapter(mAdapter);
                mPtrWzFrameLayout.refreshComplete();
            }
        } else {
            mAdapter.addDataList(knowledges);
            mListView.setLoadComplete();
            // A page shorter than 10 items is taken as the last one; for example 7 results append
            // and then switch the list to its end state.
            if (knowledges.size() < 10) {
                mListView.setLoadEndEmpty();
            }
        }

    }

    @Override
    public void setLoadingStatus(Status status) {
        super.setLoadingStatus(status);
        // On failure onSuccess never runs, so the refresh indicator is stopped here instead.
        if (status == Status.FAILED) {
            mPtrWzFrameLayout.refreshComplete();
        }
    }

    @Override
    protected void titleLayoutClicked() {
        // The list view is only assigned in onCreateExecute, so this is skipped until then.
        if (mListView != null) {
            mListView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void loadMore() {
        if (mAdapter != null) {
        }
    }
}
