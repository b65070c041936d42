/*
 * A vertical LinearLayout that creates one child per adapter item, giving a list that neither
 * scrolls nor recycles rows. setAdapter rebuilds every child and wires each one to report clicks,
 * with its position and item, to the listener. The listener is needed before any child is clicked.
 */
package com.melvovik.app.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * 由Adapter填充子项的竖直LinearLayout（用于列表项中嵌套的不滚动列表）
 */
public class CustomLinearLayout extends LinearLayout {
    private MyOnItemClickListener mListener;

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(final Adapter adapter) {
        // Clearing first lets setAdapter be called again to refresh without leaving duplicate
        // rows.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Fixed copy of i for the click callback, tying each row to its own position.
            final int pos = i;
            // No convertView is passed, so the adapter builds every row anew.
            View view = adapter.getView(i, null, this);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(CustomLinearLayout.this, v, pos, adapter.getItem(pos));
                }
            });
            addView(view);
        }
    }

    public void setOnItemClickListener(MyOnItemClickListener listener) {
        mListener = listener;
    }

    public interface MyOnItemClickListener {
        void onItemClick(ViewGroup parent, View view, int pos, Object obj);
    }
}
