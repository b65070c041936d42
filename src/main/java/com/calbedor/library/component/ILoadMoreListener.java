/*
 * A callback that WzListView and WzGridView invoke when they want more items loaded.
 */
package com.calbedor.library.component;

/**
 * 加载更多接口
 */
public interface ILoadMoreListener {
	void loadMore();
}
