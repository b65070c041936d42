/*
 * Requests a cash-back to an Alipay account entered by the user. Empty input only shows a hint.
 * Otherwise the request parameters are sorted by key, joined into a query-style string,
 * MD5-hashed, DES-encrypted with a key and added as "sign" before the map is sent. The view's
 * onSuccess runs only when the response code is 0.
 */
package com.melvovik.app.module.user.presenter;

import android.text.TextUtils;

import com.calbedor.library.utils.DebugLog;
import com.calbedor.library.utils.MD5Util;
import com.melvovik.app.R;
import com.melvovik.app.base.mvp.SimplePresenter;
import com.melvovik.app.module.user.view.ICashBackView;
import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.NetworkError;
import com.melvovik.app.network.RestClient;
import com.melvovik.app.utils.DesUtils;
import com.melvovik.app.utils.ToastUtil;

import java.util.Map;
import java.util.TreeMap;

public class CashBackPresenter extends SimplePresenter {

    private ICashBackView iCashBackView;

    public CashBackPresenter(ICashBackView iCashBackView) {
        this.iCashBackView = iCashBackView;
    }

    public void cashBack(String account) {
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showMsg(R.string.cash_back_input_hint);
        } else {
            // TreeMap keeps keys in ascending order, so the signed string always lists alipay,
            // apparatus_id and apparatus_type in that order, whatever the insertion order.
            Map<String, String> paramsMap = new TreeMap<>();

            paramsMap.put("apparatus_id", "108810");
            paramsMap.put("apparatus_type", "2010");
            paramsMap.put("alipay", account);

            StringBuffer sbf = new StringBuffer();

            // key-sorted "key=value" pairs joined by '&', used to build the signature
            for (Map.Entry entry : paramsMap.entrySet()) {
                sbf.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }

            // Drops the trailing '&'. For example, the hash input is
            // "alipay=x&apparatus_id=108810&apparatus_type=2010".
            String sign = MD5Util.MD5(sbf.substring(0, sbf.length() - 1));

            sign = DesUtils.encrypt(sign, "YOUR_SIGN_KEY");

            // "sign" is added after hashing, so it is not part of its own input.
            paramsMap.put("sign", sign);

            DebugLog.d(paramsMap.toString());

            RestClient.getIUserService().cashBack(paramsMap, new CallbackAdapter<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    // A nonzero code or a network failure gives the view no callback.
                    if (response.getCode() == 0) {
                        iCashBackView.onSuccess();
                    }
                }

                @Override
                public void onFailure(NetworkError error) {

                }
            });
        }
    }
}
