/*
 * Binds the user's own moments into rows with avatar, text, a large image, like and comment
 * counts, and delete and share actions. The public constructor builds on the application context
 * and then stores the IMyMomentsView that receives delete and share taps; the image size and
 * placement are fixed once in the private constructor and shared by all rows.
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
import com.melvovik.app.module.moments.view.IMyMomentsView;
import com.melvovik.app.network.model.response.Moments;

import java.util.ArrayList;

public class MomentsMineAdapter extends BaseAbstractAdapter<Moments> {

    private RelativeLayout.LayoutParams mLayoutParams;

    private IMyMomentsView mIMyMomentsView;


    public MomentsMineAdapter(ArrayList<Moments> arrayList, IMyMomentsView momentsView) {
        // The context is taken from the app, so callers supply only the list and the view.
        this(arrayList, App.getInstance().getContext());
        mIMyMomentsView = momentsView;
    }

    private MomentsMineAdapter(ArrayList<Moments> arrayList, Context context) {
        super(arrayList, context);
        // The image is a square as wide as the screen less 75dp, e.g. 1080 - 225 = 855px at 3x
        // density.
        int width = DisplayUtils.getScreenWidthPixels(context) - DisplayUtils.dp2px(75);

        mLayoutParams = new RelativeLayout.LayoutParams(width, width);
        // Setting the position rules here means they travel with the shared params whenever
        // inflate calls setLayoutParams, placing the image below the text and right of the avatar.
        mLayoutParams.addRule(RelativeLayout.BELOW, R.id.myMomentsItem_tv_content);
        mLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.myMomentsItem_iv_portrait);

    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_my_moments;
    }

    @Override
    protected void inflate(final Moments moments) {
        ImageView iv_content = findViewById(R.id.myMomentsItem_iv_content);
        ImageView iv_portrait = findViewById(R.id.myMomentsItem_iv_portrait);
        TextView tv_name = findViewById(R.id.myMomentsItem_tv_username);
        TextView tv_createTime = findViewById(R.id.myMomentsItem_tv_time);
        TextView tv_content = findViewById(R.id.myMomentsItem_tv_content);
        TextView tv_likeNum = findViewById(R.id.myMomentsItem_tv_like);
        TextView tv_commentNum = findViewById(R.id.myMomentsItem_tv_comment);
        TextView tv_delete = findViewById(R.id.myMomentsItem_tv_more);
        TextView tv_share = findViewById(R.id.myMomentsItem_tv_share);

        ImageLoader.getInstance().displayImage(moments.getUser().getAvatar(), iv_portrait, Options.sImageRoundOptions);
        iv_content.setLayoutParams(mLayoutParams);

        ImageLoader.getInstance().displayImage(moments.getImage().getLarge(), iv_content, Options.sImageSubRoundOptions);
        tv_name.setText(moments.getUser().getNickname());
        tv_content.setText(moments.getContent());
        tv_createTime.setText(moments.getCreated_time());

        tv_commentNum.setText(String.valueOf(moments.getComment_count()));
        tv_likeNum.setText(String.valueOf(moments.getLike_count()));



        // The like count's selected state mirrors is_liked; this adapter only shows it and has no
        // like tap.
        tv_likeNum.setSelected(moments.is_liked());
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is left to the view; the adapter does not remove the item from its own
                // list.
                mIMyMomentsView.delete(moments);
            }
        });
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIMyMomentsView.share(moments);
            }
        });
    }
}
