/*
 * Main screen. It requires a login, shows this cycle's device use count and a hint on a circular
 * progress, and starts device connection flows. Each resume either sends a logged-out user to
 * login or asks MainPresenter for use info, which comes back through initUseInfo. A successful
 * connect result logs the use locally and has the presenter sync all stored logs.
 */
package com.melvovik.app.module.main;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.calbedor.library.component.CircleProgress;
import com.melvovik.app.R;
import com.melvovik.app.app.App;
import com.melvovik.app.base.BaseFragmentActivity;
import com.melvovik.app.base.helper.Status;
import com.melvovik.app.db.UseLog;
import com.melvovik.app.db.UseLogDao;
import com.melvovik.app.module.connect.Connect2Activity;
import com.melvovik.app.module.connect.ConnectActivity;
import com.melvovik.app.module.connect.ConnectDialog;
import com.melvovik.app.module.connect.PopupActivity;
import com.melvovik.app.module.user.LoginActivity;
import com.melvovik.app.module.user.UserPlanPreActivity;
import com.melvovik.app.network.model.UseInfo;
import com.melvovik.app.network.model.response.MainPopup;
import com.melvovik.app.utils.SharePre;

public class MainActivity extends BaseFragmentActivity implements IMainView {
    /**
     * Shared by the scan-connect and reset flows, so onActivityResult handles both the same way.
     */
    private static final int REQUEST_CODE_CONNECT = 8521;
    /**
     * Static, so other classes can read it without an instance. It is set true after a successful
     * connect result and is never reset in this class.
     */
    public static boolean mConnected;
    private MainPresenter mPresenter;
    private CircleProgress mCircleProgress;

    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreateExecute(Bundle savedInstanceState) {
        setTitleLayoutVisibility(View.GONE);
        setLoadingStatus(Status.SUCCESS);
        mPresenter = new MainPresenter(this);
        mCircleProgress = getViewFinder().find(R.id.main_circle);
        getViewFinder().onClick(this, R.id.main_tv_menu, R.id.main_tv_plan, R.id.main_tv_use, R.id.main_tv_reset);
        // Adding the menu fragment only on a fresh start avoids a second copy after recreation,
        // when the fragment manager restores the first.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_fl_menu, new MenuFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, not only at creation, so a logout elsewhere sends the user to
        // login on return. The return skips the use-info request.
        if (!SharePre.getInstance().getBoolean("is_login")) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        mPresenter.getUseInfo();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.main_tv_menu:
                findViewById(R.id.main_fl_menu).setVisibility(View.VISIBLE);
                break;
            case R.id.main_tv_plan:
                startActivity(new Intent(this, UserPlanPreActivity.class));
                break;
            case R.id.main_tv_use:
                // Scanning starts after the dialog is shown. The chosen device's address goes to
                // Connect2Activity with type 0, while reset uses ConnectActivity with type 1.
                ConnectDialog dialog = new ConnectDialog(this).setCallback(new ConnectDialog.OnScanCallback() {
                    @Override
                    public void callback(BluetoothDevice device) {
                        startActivityForResult(new Intent(MainActivity.this, Connect2Activity.class)
                                .putExtra("data", device.getAddress()).putExtra("type", 0), REQUEST_CODE_CONNECT);
                    }
                });
                dialog.show();
                dialog.startScan();
                break;
            case R.id.main_tv_reset:
                startActivityForResult(new Intent(this, ConnectActivity.class).putExtra("type", 1), REQUEST_CODE_CONNECT);
                break;
        }
    }

    public void closeMenu() {
        findViewById(R.id.main_fl_menu).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for the connect request counts as a use; cancels and other requests
        // change nothing.
        if (requestCode != REQUEST_CODE_CONNECT || resultCode != RESULT_OK) {
            return;
        }
        mConnected = true;
        String address = App.getInstance().getBleMacAddress();
        // Counts are stored per device, keyed by the address plus a suffix. Both default to 0 for
        // a device never seen.
        int total = SharePre.getInstance().getInt(address + "total_times", 0);
        int current = SharePre.getInstance().getInt(address + "ues_times", 0);
        setUseTimes(current); // 本周期已使用次数, 总数仍是周期的次数
        // 记录本次使用, 连同未上传的记录一起同步
        UseLog log = new UseLog();
        // The timestamp is in whole seconds; for example, 1500000000123 ms becomes "1500000000".
        log.setTimestamp(String.valueOf(System.currentTimeMillis() / 1000));
        log.setApparatus_type(App.getInstance().getBleDeviceType());
        log.setApparatus_id(address);
        // The log is inserted before getLogs, so the sync sends it together with any earlier logs
        // that a failed sync left stored.
        UseLogDao.insertLog(log);
        mPresenter.syncUsAge(UseLogDao.getLogs(), total, current);
    }

    @Override
    public void initUseInfo(UseInfo response) {
        // The used count is amount minus remaining; for example, amount 30 and remaining 12 show
        // 18, and the circle total becomes 30.
        setUseTimes(response.getAmount() - response.getRemaining_amount()); // 本周期已使用次数
        mCircleProgress.setTotalTimes(response.getAmount());
        if (TextUtils.isEmpty(response.getLast_use_time())) {
            setCircleHint();
        } else {
            mCircleProgress.setHint(getString(R.string.main_last_use_time, response.getLast_use_time()));
        }
    }

    @Override
    public void setCircleProgress(int progress) {
        // progress is a percentage mapped to 0..1; for example, 75 becomes 0.75.
        mCircleProgress.setProgress(progress / 100f, 1000);
    }

    @Override
    public void setCircleHint() {
        mCircleProgress.setHint(R.string.main_circle_hint);
    }

    @Override
    public void setCircleProgressTimeDown(String timeDown) {
        mCircleProgress.setHint(timeDown);
    }

    @Override
    public void setUseTimes(int times) {
        mCircleProgress.setTimes(times);
    }

    @Override
    public void showPopup(MainPopup mainPopup, boolean isShowPopup) {
        // The popup opens only when the caller allows it and the server data asks for it.
        // MainPresenter passes true after each successful sync.
        if (isShowPopup && mainPopup.is_show()) {
            startActivity(new Intent(this, PopupActivity.class));
        }
    }
}
