/*
 * Shows the large image of each history record as one page of a ViewPager. Each page is an
 * ImageView inflated from item_history_detail_image and loaded asynchronously by the shared
 * ImageLoader. The pager calls instantiateItem and destroyItem as pages come and go.
 */
package com.melvovik.app.module.history.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvovik.app.R;
import com.melvovik.app.constant.Options;
import com.melvovik.app.network.model.response.HistoryRecord;

import java.util.List;

/**
 * 记录详情的大图
 */
public class HistoryDetailImageAdapter extends PagerAdapter {

    /**
     * Held by reference, not copied, so records the owner removes from this list are reflected
     * here once the pager is notified.
     */
    private List<HistoryRecord> mRecords;

    public HistoryDetailImageAdapter(List<HistoryRecord> records) {
        mRecords = records;
    }

    @Override
    public int getCount() {
        return mRecords.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    //删除后重建页面
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every existing page as gone, so all pages are
        // destroyed and rebuilt on notifyDataSetChanged. Without it, an image whose record was
        // removed could stay on screen.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = (ImageView) LayoutInflater.from(container.getContext()).inflate(R.layout.item_history_detail_image, container, false);
        // Each record shown here must have a non-null image, since getLarge is called on it
        // directly.
        ImageLoader.getInstance().displayImage(mRecords.get(position).getImage().getLarge(), imageView, Options.sImageOptions);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
