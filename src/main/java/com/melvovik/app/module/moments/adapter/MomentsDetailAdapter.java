/*
 * Binds each moment into a row of the detail screen: round avatar, nickname, creation time and
 * text content. Rows come from item_moments_detail and are filled only through inflate, with no
 * click handling in this adapter.
 */
package com.melvovik.app.module.moments.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvovik.app.R;
import com.melvovik.app.base.BaseAbstractAdapter;
import com.melvovik.app.constant.Options;
import com.melvovik.app.network.model.response.Moments;

import java.util.ArrayList;

public class MomentsDetailAdapter extends BaseAbstractAdapter<Moments> {

    public MomentsDetailAdapter(ArrayList<Moments> arrayList, Context context) {
        super(arrayList, context);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_moments_detail;
    }

    @Override
    protected void inflate(Moments moments) {
        ImageView iv_portrait = findViewById(R.id.momentsDetail_iv_portrait);
        TextView tv_createTime = findViewById(R.id.momentsDetail_tv_time);
        TextView tv_userName = findViewById(R.id.momentsDetail_tv_username);
        TextView tv_content = findViewById(R.id.momentsDetail_tv_content);

        // Avatars use the round image options, the same ones the own-moments adapter uses for
        // portraits.
        ImageLoader.getInstance().displayImage(moments.getUser().getAvatar(), iv_portrait, Options.sImageRoundOptions);
        tv_userName.setText(moments.getUser().getNickname());
        tv_createTime.setText(moments.getCreated_time());
        tv_content.setText(moments.getContent());
    }
}
