/*
 * Binds one cell per history record of a day. A record without an image shows the add-photo text,
 * and any other record shows its thumbnail through ImageLoader. This subclass supplies the cell
 * layout and the per-record binding in inflate.
 */
package com.melvovik.app.module.history.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvovik.app.R;
import com.melvovik.app.base.BaseAbstractAdapter;
import com.melvovik.app.constant.Options;
import com.melvovik.app.network.model.response.HistoryRecord;

import java.util.ArrayList;

/**
 * 当天的照片 没有图片的记录为"添加照片"
 */
public class HistoryImgAdapter extends BaseAbstractAdapter<HistoryRecord> {

    public HistoryImgAdapter(ArrayList<HistoryRecord> list, Context context) {
        super(list, context);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_history_img;
    }

    @Override
    protected void inflate(HistoryRecord record) {
        ImageView imageView = findViewById(R.id.historyImgItem_iv_content);
        TextView textViewAdd = findViewById(R.id.historyImgItem_tv_add);
        // Both views get their visibility set in each branch, so no state from an earlier record
        // survives if the cell view is reused.
        if (record.getImage() == null) {
            imageView.setVisibility(View.GONE);
            textViewAdd.setVisibility(View.VISIBLE);
        } else {
            textViewAdd.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(record.getImage().getThumbnail(), imageView, Options.sImageOptions);
        }
    }
}
