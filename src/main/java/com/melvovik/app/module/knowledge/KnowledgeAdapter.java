/*
 * Binds each Article to a group row that shows its send time above a CustomLinearLayout filled by
 * a KnowledgeChildAdapter over that article's knowledge items. A click on a child row looks up the
 * same list by position and opens its url and head image in WebViewActivity, started from the
 * application context.
 */
package com.melvovik.app.module.knowledge;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.library.utils.DisplayUtils;
import com.melvovik.app.R;
import com.melvovik.app.app.App;
import com.melvovik.app.base.BaseAbstractAdapter;
import com.melvovik.app.components.CustomLinearLayout;
import com.melvovik.app.module.web.WebViewActivity;
import com.melvovik.app.network.model.response.Article;
import com.melvovik.app.network.model.response.Knowledge;

import java.util.ArrayList;

public class KnowledgeAdapter extends BaseAbstractAdapter<Article> {

    private final RelativeLayout.LayoutParams mParams;

    public KnowledgeAdapter(ArrayList<Article> articles, Context context) {
        super(articles, context);
        int screenWidth = DisplayUtils.getScreenWidthPixels(context);
        // Height is half the screen width; a 1080 px wide screen gives a 540 px tall row.
        mParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth / 2);
    }
    @Override
    protected int getItemLayoutId() {
        return R.layout.item_knowledge_group;
    }

    @Override
    protected void inflate(final Article article) {
        TextView textView = findViewById(R.id.knowledge_tv_group);
        textView.setText(article.getSend_time());

        CustomLinearLayout linearLayout = findViewById(R.id.knowledge_ll_content);
        // A new child adapter per bind ties each row to its own article's items, so recycled rows
        // never show a previous group.
        KnowledgeChildAdapter mAdapter = new KnowledgeChildAdapter(article.getArticles());
        linearLayout.setAdapter(mAdapter);
        linearLayout.setOnItemClickListener(new CustomLinearLayout.MyOnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int pos, Object obj) {
                // pos indexes the same list the child adapter was built from, so it maps straight
                // to the clicked item.
                Knowledge knowledge = article.getArticles().get(pos);
                String url = knowledge.getUrl();
                String icon = knowledge.getHead_image_url();
                // Starting an activity from a non-activity context requires
                // FLAG_ACTIVITY_NEW_TASK, or Android throws an AndroidRuntimeException.
                App.getInstance().getContext().startActivity(new Intent(App.getInstance().getContext(), WebViewActivity.class)
                        .putExtra("url", url).putExtra("icon", icon).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }
}
