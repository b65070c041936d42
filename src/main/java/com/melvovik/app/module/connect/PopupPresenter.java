/*
 * Fetches the current popup from the user service each time the view resumes and passes the
 * response data to the IPopView given to the constructor. Failed requests are dropped without
 * notice, so the view shows nothing when the fetch fails.
 */
package com.melvovik.app.module.connect;

import com.melvovik.app.base.mvp.SimplePresenter;
import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.NetworkError;
import com.melvovik.app.network.RestClient;
import com.melvovik.app.network.model.response.MainPopup;

public class PopupPresenter extends SimplePresenter{
    private IPopView popView;
    public PopupPresenter(IPopView iPopView) {
        popView=iPopView;
    }

    @Override
    public void onUIResume() {
        super.onUIResume();
        // Because this runs on every resume, coming back to the screen requests the popup again
        // and can show it again.
        RestClient.getIUserService().getPopPup(new CallbackAdapter<BaseResponse<MainPopup>>() {
            @Override
            public void onSuccess(BaseResponse<MainPopup> response) {
                popView.showPopup(response.getData());
            }

            @Override
            public void onFailure(NetworkError error) {
            }
        });
    }
}
