/*
 * Supplies the child rows of one knowledge group to a CustomLinearLayout. Position 0 gets a large
 * top layout whose image is sized from the screen width, and every other position gets a compact
 * bottom layout. Each getView call inflates a fresh view and ignores convertView. It then sets the
 * title and starts an image load through Universal Image Loader with the shared display options.
 */
package com.melvovik.app.module.knowledge;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.library.utils.DisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melvovik.app.R;
import com.melvovik.app.app.App;
import com.melvovik.app.constant.Options;
import com.melvovik.app.network.model.response.Knowledge;

import java.util.ArrayList;

public class KnowledgeChildAdapter extends BaseAdapter {

    private ArrayList<Knowledge> mKnowledges;
    /**
     * Side margin of 10 dp converted to pixels, used on both edges of the top image.
     */
    private int x = DisplayUtils.dp2px(10);
    /**
     * Screen width minus both margins; for example a 1080 px screen with a 30 px margin gives 1020
     * px.
     */
    private int imgWidth = DisplayUtils.getScreenWidthPixels(App.getInstance().getContext()) - x * 2;

    public KnowledgeChildAdapter(ArrayList<Knowledge> knowledges) {
        mKnowledges = knowledges;
    }

    @Override
    public int getCount() {
        // The list passed to the constructor must be non-null, or this throws
        // NullPointerException.
        return mKnowledges.size();
    }

    @Override
    public Knowledge getItem(int position) {
        return mKnowledges.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewChildHolder holder;
        View view;
        // Only the first item uses the top layout, so each group has exactly one large lead entry.
        if (position == 0) {
            holder = new ViewChildHolder();
            view = View.inflate(App.getInstance().getContext(), R.layout.item_knowledge_child_top, null);
            holder.mImageView = (ImageView) view.findViewById(R.id.knowledge_iv_childTop);
            holder.mTextView = (TextView) view.findViewById(R.id.knowledge_tv_childTop);
            // Height is three fifths of the width with integer division: 1020 * 3 / 5 = 612 px.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgWidth, imgWidth * 3 / 5);
            holder.mImageView.setLayoutParams(params);
        } else {
            holder = new ViewChildHolder();
            view = View.inflate(App.getInstance().getContext(), R.layout.item_knowledge_child_bottom, null);
            holder.mImageView = (ImageView) view.findViewById(R.id.knowledge_iv_childBottom);
            holder.mTextView = (TextView) view.findViewById(R.id.knowledge_tv_childBottom);
        }
        Knowledge knowledge = getItem(position);
        holder.mTextView.setText(knowledge.getTitle());
        // The image loads asynchronously into the view, so the row is returned before the picture
        // appears.
        ImageLoader.getInstance().displayImage(knowledge.getHead_image_url(), holder.mImageView, Options.sImageOptions);
        return view;
    }

    /**
     * Holds the two views found in whichever layout was inflated, so the binding code below is
     * shared by both branches.
     */
    static class ViewChildHolder {
        ImageView mImageView;
        TextView mTextView;
    }

}
