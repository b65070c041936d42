/*
 * Requests one page of knowledge articles from RestClient's knowledge service and passes the
 * outcome to the bound view. A successful response's result list goes to IKnowledgeView.onSuccess.
 * A network error becomes a FAILED loading status.
 */
package com.melvovik.app.module.knowledge;

import com.melvovik.app.base.helper.Status;
import com.melvovik.app.base.mvp.SimplePresenter;
import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.NetworkError;
import com.melvovik.app.network.RestClient;
import com.melvovik.app.network.model.response.Article;
import com.melvovik.app.network.model.response.ResponseList;

public class KnowledgePresenter extends SimplePresenter {

    private IKnowledgeView mIKnowledgeView;

    public KnowledgePresenter(IKnowledgeView iKnowledgeView) {
        mIKnowledgeView = iKnowledgeView;
    }

    /**
     * offset is passed to the service unchanged; the activity always asks for 0.
     */
    public void getKnowledges(int offset) {
        RestClient.getIKnowledgeService().getKnowledges(offset, new CallbackAdapter<BaseResponse<ResponseList<Article>>>() {
            @Override
            public void onFailure(NetworkError error) {
                // The activity relies on this status to stop its refresh indicator.
                mIKnowledgeView.setLoadingStatus(Status.FAILED);
            }

            @Override
            public void onSuccess(BaseResponse<ResponseList<Article>> response) {
                // Unwraps the response envelope and its list wrapper down to the bare article list
                // the view expects.
                mIKnowledgeView.onSuccess(response.getData().getResults());
            }
        });
    }

}
