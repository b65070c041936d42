/*
 * View contract through which the knowledge presenter hands a loaded list of articles back to the
 * screen.
 */
package com.melvovik.app.module.knowledge;

import com.melvovik.app.base.ILoadingView;
import com.melvovik.app.network.model.response.Article;

import java.util.ArrayList;

public interface IKnowledgeView extends ILoadingView {
    void onSuccess(ArrayList<Article> knowledges);
}
