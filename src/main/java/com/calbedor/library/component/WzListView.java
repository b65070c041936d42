/*
 * The list counterpart of the grid, with the same idle-at-bottom automatic loading and status
 * gating, plus a click path. A footer view with id footView_rl_content that uses this list as its
 * click listener triggers a load. Callers mark completion with setLoadComplete or setLoadNormal,
 * or stop further loads with setLoadEndEmpty.
 */
package com.calbedor.library.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.calbedor.library.R;

/**
 * 列表视图
 * 支持更多（自动加载，点击加载）
 */
public class WzListView extends ListView implements AbsListView.OnScrollListener, View.OnClickListener {
	private Mode mMode = Mode.AUTO_LOAD_MORE;
	private Status mStatus = Status.NORMAL;
	private ILoadMoreListener mILoadMoreListener;

	public WzListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public WzListView(Context context) {
		this(context, null);
	}

	public Status getStatus() {
		return mStatus;
	}

	/**
	 * Handles footer clicks in either mode, still subject to the NORMAL status check in loadMore.
	 * Clicks on any other view id are ignored.
	 */
	@Override
	public void onClick(View v) {
		// 更多按钮的点击
		if (v.getId() == R.id.footView_rl_content) {
			loadMore();
		}
	}

	/**
	 * 加载中
	 */
	public void setLoading() {
		mStatus = Status.LOADING;
	}

	/**
	 * 加载完成
	 */
	public void setLoadComplete() {
		// Identical to setLoadNormal; both reopen the list for the next load.
		setLoadNormal();
	}

	public void setLoadNormal() {
		mStatus = Status.NORMAL;
	}
	
	public void setLoadEndEmpty() {
		mStatus = Status.END_EMPTY;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}
	
	public void setStatus(Status st) {
		this.mStatus = st;
	}

	public void setOnLoadMoreListener(ILoadMoreListener moreListener) {
		mILoadMoreListener = moreListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 自动加载更多
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == (getCount() - 1) && mMode == Mode.AUTO_LOAD_MORE) {
			loadMore();
		}
	}

	/**
	 * 加载更多
	 */
	private void loadMore() {
		// A request goes out only when a listener is set and the status is NORMAL. setLoading runs
		// first, so a second scroll or click during the load is ignored.
		if (mILoadMoreListener != null && mStatus == Status.NORMAL) {
			setLoading();
			mILoadMoreListener.loadMore();
		}
	}

	/**
	 * 更多按钮模式
	 */
	public enum Mode {
		/**
		 * 自动加载更多
		 */
		AUTO_LOAD_MORE,
		/**
		 * 点击加载更多
		 */
		CLICK_LOAD_MORE;
	}

	/**
	 * 列表加载状态
	 */
	public enum Status {
		/**
		 * 普通状态
		 */
		NORMAL,
		/**
		 * 载入状态
		 */
		LOADING,
		/**
		 * 满或空状态
		 */
		END_EMPTY;
	}
}
