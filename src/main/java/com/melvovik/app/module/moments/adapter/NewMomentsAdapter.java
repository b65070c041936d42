/*
 * Binds moment notifications into rows showing the sender's round avatar and nickname, the text,
 * the creation time and a thumbnail of the related image when there is one.
 */
package com.melvovik.app.module.moments.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvovik.app.R;
import com.melvovik.app.base.BaseAbstractAdapter;
import com.melvovik.app.constant.Options;
import com.melvovik.app.network.model.response.MomentsNotify;

import java.util.ArrayList;

public class NewMomentsAdapter extends BaseAbstractAdapter<MomentsNotify> {

    public NewMomentsAdapter(ArrayList<MomentsNotify> arrayList, Context context) {
        super(arrayList, context);

    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_new_moments;
    }

    @Override
    protected void inflate(MomentsNotify moments) {
        ImageView iv_content = findViewById(R.id.newMomentsItem_iv_content);
        ImageView iv_portrait = findViewById(R.id.newMomentsItem_iv_portrait);
        TextView tv_name = findViewById(R.id.newMomentsItem_tv_username);
        TextView tv_createTime = findViewById(R.id.newMomentsItem_tv_time);
        TextView tv_content = findViewById(R.id.newMomentsItem_tv_content);

        ImageLoader.getInstance().displayImage(moments.getSender().getAvatar(), iv_portrait, Options.sImageRoundOptions);
        // A notification may have no image; the loader is then given a null URI rather than
        // skipped, so the ImageView goes through the loader on every bind and the display options
        // decide what an empty URI shows.
        if (moments.getImage() != null)
            ImageLoader.getInstance().displayImage(moments.getImage().getThumbnail(), iv_content, Options.sImageOptions);
        else
            ImageLoader.getInstance().displayImage(null, iv_content, Options.sImageOptions);
        tv_name.setText(moments.getSender().getNickname());
        tv_content.setText(moments.getContent());
        tv_createTime.setText(moments.getCreated_time());

    }
}
