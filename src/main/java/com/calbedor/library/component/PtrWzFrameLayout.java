/*
 * A pull-to-refresh frame layout that, when inflated from XML, installs the library's classic
 * default header both as the header view and as a UI handler, so the header reacts to the pull
 * state.
 */
package com.calbedor.library.component;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 下拉刷新布局，带默认的下拉头部
 */
public class PtrWzFrameLayout extends PtrFrameLayout {

    public PtrWzFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(context);
        setHeaderView(header);
        addPtrUIHandler(header);
    }
}
