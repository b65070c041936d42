/*
 * A grid that asks an ILoadMoreListener for more items when the user stops scrolling with the last
 * item visible, in AUTO_LOAD_MORE mode. The status field gates requests: a request moves it from
 * NORMAL to LOADING, and no further request goes out until the caller resets it with
 * setLoadComplete or setStatus. Nothing in this grid triggers a load in CLICK_LOAD_MORE mode.
 */
package com.calbedor.library.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 网格视图
 * 支持更多（自动加载，点击加载）
 */
public class WzGridView extends GridView implements AbsListView.OnScrollListener {
	private Mode mMode = Mode.AUTO_LOAD_MORE;
	private Status mStatus = Status.NORMAL;
	private ILoadMoreListener mILoadMoreListener;

	public WzGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registers itself as the scroll listener; replacing it with another listener would stop
		// automatic loading.
		setOnScrollListener(this);
	}

	public WzGridView(Context context) {
		this(context, null);
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	/**
	 * 加载完成
	 */
	public void setLoadComplete() {
		mStatus = Status.NORMAL;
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

	/**
	 * Fires only once scrolling has settled, not on every scroll frame, and only when the last
	 * adapter position is on screen.
	 */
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
		// Setting LOADING before calling the listener stops repeated idle events from sending
		// duplicate requests. END_EMPTY blocks requests the same way.
		if (mILoadMoreListener != null && mStatus == Status.NORMAL) {
			mStatus = Status.LOADING;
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
