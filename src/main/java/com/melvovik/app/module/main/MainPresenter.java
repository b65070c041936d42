/*
 * Fetches use info for the main view and uploads stored device-use logs. After a successful sync
 * it deletes the logs it sent, fetches use info again and passes the popup data to the view.
 * Failures are ignored, so the view keeps its old numbers and the logs stay for the next sync.
 */
package com.melvovik.app.module.main;

import com.google.gson.Gson;
import com.melvovik.app.app.App;
import com.melvovik.app.base.mvp.SimplePresenter;
import com.melvovik.app.db.UseLog;
import com.melvovik.app.db.UseLogDao;
import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.NetworkError;
import com.melvovik.app.network.RestClient;
import com.melvovik.app.network.model.UseInfo;
import com.melvovik.app.network.model.response.MainPopup;

import java.util.List;

public class MainPresenter extends SimplePresenter {
    private IMainView mMainView;

    public MainPresenter(IMainView mainView) {
        mMainView = mainView;
    }

    public void getUseInfo() {
        RestClient.getIUserService().getUseInfo(new CallbackAdapter<BaseResponse<UseInfo>>() {
            @Override
            public void onSuccess(BaseResponse<UseInfo> response) {
                mMainView.initUseInfo(response.getData());
            }

            // Errors are dropped; the circle keeps whatever it last showed.
            @Override
            public void onFailure(NetworkError error) {
            }
        });
    }

    /**
     * 上传本地的使用记录, 服务器收到后删除已上传的本地记录
     */
    public void syncUsAge(final List<UseLog> logs, int total, int current) {
        // All logs go as one JSON array, along with the device address and type from App and both
        // counts as strings.
        RestClient.getIUserService().syncUsAge(new Gson().toJson(logs),
                App.getInstance().getBleMacAddress(), App.getInstance().getBleDeviceType(),
                String.valueOf(total), String.valueOf(current), new CallbackAdapter<BaseResponse<MainPopup>>() {
                    @Override
                    public void onSuccess(BaseResponse<MainPopup> response) {
                        // This deletes the list that was sent, not a fresh query, so logs inserted
                        // during the request are kept for the next sync.
                        UseLogDao.delete(logs);
                        getUseInfo(); // onResume's answer may predate this sync
                        mMainView.showPopup(response.getData(), true);
                    }

                    @Override
                    public void onFailure(NetworkError error) {
                    }
                });
    }
}
