/*
 * Settings screen offering the service agreement page, a dial prompt for customer service,
 * unbinding the stored Bluetooth device, and logging out. The unbind entry is hidden whenever
 * SharePre holds no "address", and each action except the agreement page goes through a
 * DialogForConfirm first. Unbinding removes the OS bond for the device whose MAC matches
 * App.getBleMacAddress, clears MainActivity.mConnected, disconnects the BLE link and blanks the
 * stored address. Logout removes any third-party authorisation, sends the server logout request,
 * then wipes SharePre and the cached REST service.
 */
package com.melvovik.app.module.user;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.melvovik.app.R;
import com.melvovik.app.app.App;
import com.melvovik.app.app.WzApplication;
import com.melvovik.app.base.BaseActivity;
import com.melvovik.app.base.helper.Status;
import com.melvovik.app.components.DialogForConfirm;
import com.melvovik.app.module.main.MainActivity;
import com.melvovik.app.module.web.WebViewActivity;
import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.NetworkError;
import com.melvovik.app.network.RestClient;
import com.melvovik.app.utils.SharePre;
import com.melvovik.app.utils.ToastUtil;

import java.lang.reflect.Method;
import java.util.Set;

public class SetupActivity extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_setup;
    }

    @Override
    protected void onCreateExecute(Bundle savedInstanceState) {
        setTitleCentreText(R.string.setup);
        setLoadingStatus(Status.SUCCESS);
        getViewFinder().onClick(this, R.id.setup_tv_logout,R.id.setup_tv_serviceAgreement,R.id.setup_tv_customerService,R.id.setup_tv_unbind);
        // The unbind entry only applies when a device address is stored, so an empty or absent
        // value hides it.
        if (TextUtils.isEmpty(SharePre.getInstance().getString("address"))){
            findViewById(R.id.setup_tv_unbind).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.setup_tv_serviceAgreement:
                // The agreement page opens in WebViewActivity, built from the REST base URL plus
                // /api/tos/ and passed as the url extra.
                startActivity(new Intent(this,WebViewActivity.class).putExtra("url", RestClient.URL_BASE+"/api/tos/"));
                break;
            case R.id.setup_tv_customerService:
                new DialogForConfirm(this).setHint(com.melvovik.app.R.string.customer_service_hint).setConfirm(com.melvovik.app.R.string.call_number).setOnConfirm(new DialogForConfirm.OnConfirmClick() {
                    @Override
                    public void confirm() {
                        // ACTION_DIAL only fills the number into the dialer, and the user still
                        // places the call, so no call permission is involved.
                        Uri uri = Uri.parse("tel:4000000000");
                        Intent it = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(it);
                    }
                }).show();
                break;
            case R.id.setup_tv_unbind:
                new  DialogForConfirm(this).setHint(com.melvovik.app.R.string.unbind_hint).setConfirm(com.melvovik.app.R.string.unbind).setOnConfirm(new DialogForConfirm.OnConfirmClick() {
                    @Override
                    public void confirm() {
                        // The OS bond is removed first and the connected flag is cleared next. The
                        // disconnect and address reset only happen while an address is still
                        // stored, and the toast shows either way.
                        unPairDevice();
                        MainActivity.mConnected=false;
                        if (!TextUtils.isEmpty(SharePre.getInstance().getString("address"))) {
                            ((WzApplication) getApplication()).getBle().disconnect(SharePre.getInstance().getString("address"));
                            // Storing an empty string makes the TextUtils.isEmpty checks here and
                            // in onCreateExecute treat the device as unbound.
                            SharePre.getInstance().putString("address", "");
                            findViewById(R.id.setup_tv_unbind).setVisibility(View.GONE);
                        }
                        ToastUtil.showMsg(R.string.unbind);
                    }
                }).show();
                break;
            case R.id.setup_tv_logout:
                logOutDialog();
                break;
        }
    }
    /**
     * Walks the adapter's bonded devices and unbonds each one whose address equals the MAC held by
     * App; nothing happens when that MAC is empty or null.
     */
    public void unPairDevice() {
        if (!TextUtils.isEmpty(App.getInstance().getBleMacAddress())) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            for (BluetoothDevice bt : pairedDevices) {
                if (bt.getAddress().equals(App.getInstance().getBleMacAddress())){
                    unPairDevice(bt);
                }
            }
        }
    }
    private void unPairDevice(BluetoothDevice device) {
        try {
            // removeBond is hidden API, call it via reflection
            Method m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            // Null parameter types and null arguments pick and call the no-argument removeBond.
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
        }
    }
    /**
     * 退出登录,清空一切数据
     */
    private void logout() {
        // The platform name saved in SharePre selects which ShareSDK platform to clear; an empty
        // value skips this step.
        if (!TextUtils.isEmpty(SharePre.getInstance().getString("platform"))) {
            ShareSDK.initSDK(this);
            Platform platForm = ShareSDK.getPlatform(this, SharePre.getInstance().getString("platform"));
            //删除三方授权信息
            platForm.removeAccount(true);
        }
        finish();
        //删除自己服务器的授权信息
        RestClient.getIUserService().logout(null, new CallbackAdapter<BaseResponse>() {
            @Override
            public void onFailure(NetworkError error) {
            }
            @Override
            public void onSuccess(BaseResponse response) {
            }
        });
        SharePre.getInstance().clear(); // after the logout request took the token
        RestClient.clearCachedService();
    }
    private void logOutDialog() {
        // logout runs only after the user confirms in the dialog.
        new DialogForConfirm(this).setConfirm(R.string.logout).setHint(R.string.logout_hint).setOnConfirm(new DialogForConfirm.OnConfirmClick() {
            @Override
            public void confirm() {
                logout();
            }
        }).show();
    }
}
