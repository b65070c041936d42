/*
 * Binds each feedback message to a chat-style row. The user's own messages get a right-aligned
 * content bubble with one background, and other messages get a left-aligned bubble with another.
 * The time label is shown only when a creation time is present.
 */
package com.melvovik.app.module.user.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvovik.app.R;
import com.melvovik.app.base.BaseAbstractAdapter;
import com.melvovik.app.network.model.response.FeedbackItem;

import java.util.ArrayList;

public class FeedbackAdapter extends BaseAbstractAdapter<FeedbackItem> {

    public FeedbackAdapter(ArrayList<FeedbackItem> list, Context context) {
        super(list, context);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_feedback;
    }

    @Override
    protected void inflate(FeedbackItem item) {
        TextView textViewContent = findViewById(R.id.feedbackItem_tv_content);
        TextView textViewTime = findViewById(R.id.feedbackItem_tv_time);

        textViewContent.setText(item.getContent());

        if(TextUtils.isEmpty(item.getCreated_time())){
            // The label is hidden rather than blanked, so a reused row with no time takes no
            // space.
            textViewTime.setVisibility(View.GONE);
        }else {
            textViewTime.setText(item.getCreated_time());
            textViewTime.setVisibility(View.VISIBLE);
        }

        // Rows are reused, so the alignment rule from the previous binding must be removed before
        // the opposite rule is added. On SDK level 17 or lower the removal is skipped and only the
        // add runs.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textViewContent.getLayoutParams();

        if (item.is_self()) {
            if (Build.VERSION.SDK_INT > 17) {
                params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            textViewContent.setBackgroundResource(R.drawable.feedback_right_item_bg);
        } else {
            if (Build.VERSION.SDK_INT > 17) {
                params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            textViewContent.setBackgroundResource(R.drawable.feedback_left_item_bg);
        }
    }
}
