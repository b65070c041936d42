/*
 * Binds moments into grid cells showing a square image, the author's nickname, the creation time,
 * the comment count and a like toggle. One layout-params object sized in the constructor is shared
 * by every cell's image, and like taps are passed to the IMomentsView before the local like state
 * is flipped.
 */
package com.melvovik.app.module.moments.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.library.utils.DisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvovik.app.R;
import com.melvovik.app.app.App;
import com.melvovik.app.base.BaseAbstractAdapter;
import com.melvovik.app.constant.Options;
import com.melvovik.app.module.moments.view.IMomentsView;
import com.melvovik.app.network.model.response.Moments;

import java.util.ArrayList;

public class MomentsAdapter extends BaseAbstractAdapter<Moments> {

    private RelativeLayout.LayoutParams mLayoutParams;

    private IMomentsView mIMomentsView;

    public MomentsAdapter(ArrayList<Moments> arrayList, Context context, IMomentsView momentsView) {
        super(arrayList, context);
        mIMomentsView = momentsView;
        // Screen width minus three 10dp gaps, halved: on a 1080px screen at 3x density, (1080 -
        // 90) / 2 = 495px for each square side.
        int width = (DisplayUtils.getScreenWidthPixels(context) - DisplayUtils.dp2px(10) *3) / 2;
        mLayoutParams = new RelativeLayout.LayoutParams(width, width);
        mLayoutParams.setMargins(1,1,1,1);

    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_moments;
    }

    @Override
    protected void inflate(Moments moments) {
        ImageView iv_content = findViewById(R.id.momentsItem_iv_content);
        ImageView iv_like = findViewById(R.id.momentsItem_iv_like);
        TextView tv_comments = findViewById(R.id.momentsItem_tv_commentsCounts);
        TextView tv_createTime = findViewById(R.id.momentsItem_tv_createTime);
        TextView tv_name = findViewById(R.id.momentsItem_tv_name);

        iv_content.setLayoutParams(mLayoutParams);

        ImageLoader.getInstance().displayImage(moments.getImage().getLarge(), iv_content, Options.sImageSubRoundOptions);
        tv_name.setText(moments.getUser().getNickname());
        tv_createTime.setText(moments.getCreated_time());
        tv_comments.setText(String.format(App.getInstance().getString(R.string.moments_comment_count), moments.getComment_count()));

        iv_like.setSelected(moments.is_liked());

        iv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is told first, then the model flag and icon are flipped at once without
                // waiting for a result, so a later bind from the same Moments object shows the new
                // state.
                mIMomentsView.like(moments);
                moments.setIs_liked(!moments.is_liked());
                iv_like.setSelected(!iv_like.isSelected());
            }

        });
    }
}
