/*
 * A grid view that shows full-width header rows above its items. Each added header is wrapped in a
 * container that measures itself to the grid's inner width and shifts to the left padding.
 * setAdapter wraps the caller's adapter in an inner adapter that reserves one whole row of
 * positions per header ahead of the real items. The first cell of each reserved row returns the
 * header container and the rest return invisible spacers as tall as the header. Item positions are
 * shifted by the reserved count before reaching the wrapped adapter. Both header changes and the
 * wrapped adapter's data changes refresh the grid.
 */
package com.melvovik.app.components;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.calbedor.library.component.WzGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可添加头部视图的网格视图，头部占满一整行
 * 自动加载更多由 WzGridView 提供
 */
public class GridViewWithHeaderAndFooter extends WzGridView {
    /**
     * Header containers in display order; the container at index i fills grid row i.
     */
    private final List<FrameLayout> mHeaderViews = new ArrayList<>();

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View v) {
        // The grid holds the container, not v, so the container can size itself to the full grid
        // width.
        FrameLayout container = new FullWidthLayout(getContext());
        container.addView(v);
        mHeaderViews.add(container);
        notifyHeadersChanged();
    }

    public void removeHeaderView(View v) {
        for (FrameLayout container : mHeaderViews) {
            // Matched by the identity of the wrapped child, and only the first match is removed.
            // Returning right after the removal ends the loop over the changed list.
            if (container.getChildAt(0) == v) {
                mHeaderViews.remove(container);
                notifyHeadersChanged();
                return;
            }
        }
    }

    public int getHeaderViewCount() {
        return mHeaderViews.size();
    }

    /**
     * Once setAdapter has run, getAdapter is the header-wrapping adapter, so this makes it recount
     * positions. Headers added before setAdapter are counted when it is set.
     */
    private void notifyHeadersChanged() {
        if (getAdapter() != null) {
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaches from the previously wrapped adapter, so that adapter's changes no longer
        // refresh this grid.
        if (getAdapter() instanceof HeaderAdapter) {
            HeaderAdapter old = (HeaderAdapter) getAdapter();
            old.mAdapter.unregisterDataSetObserver(old.mObserver);
        }
        super.setAdapter(new HeaderAdapter(adapter));
    }

    private int getColumns() {
        // A floor of 1 keeps the header math valid when the column count is not yet positive,
        // since this value is used as a divisor.
        return Math.max(1, getNumColumns());
    }

    /**
     * 头部的容器，宽度为整个网格的宽度
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            GridViewWithHeaderAndFooter grid = GridViewWithHeaderAndFooter.this;
            // Forces the width to the grid's width minus its padding, ignoring the single-cell
            // width the grid offers. A 720px grid with 16px padding on each side gives 688px.
            int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The grid places the container in the first column's cell. Moving it to the left
            // padding lines the full-width header up with the grid's content edge.
            int realLeft = GridViewWithHeaderAndFooter.this.getPaddingLeft();
            if (realLeft != left) {
                offsetLeftAndRight(realLeft - left);
            }
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    /**
     * 包装数据Adapter：前面每个头部占一行(列数个位置，第一个是头部，其余为空白)
     */
    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;
        /**
         * Kept so setAdapter can unregister it when the wrapped adapter is replaced. It forwards
         * the wrapped adapter's changes to this adapter.
         */
        private DataSetObserver mObserver;

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            adapter.registerDataSetObserver(mObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerCount() {
            // Positions reserved for headers. Two headers in a 3-column grid take positions 0..5,
            // so the first real item sits at position 6.
            return mHeaderViews.size() * getColumns();
        }

        @Override
        public int getCount() {
            return headerCount() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            // Header positions have no data item, and getItemId returns -1 for them.
            return position < headerCount() ? null : mAdapter.getItem(position - headerCount());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCount() ? -1 : mAdapter.getItemId(position - headerCount());
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False, because header and spacer positions are disabled, as isEnabled reports.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCount() && mAdapter.isEnabled(position - headerCount());
        }

        @Override
        public int getItemViewType(int position) {
            // Header cells use AdapterView's header/footer type, which the list's recycler does
            // not keep. So containers and spacers are never passed to the wrapped adapter as
            // convertView.
            return position < headerCount() ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER : mAdapter.getItemViewType(position - headerCount());
        }

        @Override
        public int getViewTypeCount() {
            // No extra type is counted for header cells, because their type is not recycled.
            return mAdapter.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCount()) {
                return mAdapter.getView(position - headerCount(), convertView, parent);
            }
            // The first column of a header row returns the container itself. In a 3-column grid,
            // position 3 is header 1.
            if (position % getColumns() == 0) {
                return mHeaderViews.get(position / getColumns());
            }
            // The other cells of the row are spacers; in that grid, positions 4 and 5 also belong
            // to header 1.
            final View header = mHeaderViews.get(position / getColumns());
            View space = new View(getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // 与头部同高: GridView 以一行最后一格的高度作为行高
                    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
                }
            };
            // INVISIBLE keeps the spacer's space while drawing nothing.
            space.setVisibility(INVISIBLE);
            return space;
        }
    }
}
