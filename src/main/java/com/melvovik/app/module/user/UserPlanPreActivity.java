/*
 * Shows the plan choices. Two rows open UserPlanActivity with type 1 or 2, and a third row saves
 * type 0 with no time through the presenter. On create it reads the stored "using_plan" and
 * "plan_time" preferences and reveals the matching row's time label, so the previously saved
 * choice is visible.
 */
package com.melvovik.app.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvovik.app.R;
import com.melvovik.app.base.helper.Status;
import com.melvovik.app.base.mvp.BaseMVPActivity;
import com.melvovik.app.module.user.presenter.UserPlanPresenter;
import com.melvovik.app.module.user.view.IUserPlanView;
import com.melvovik.app.utils.SharePre;

public class UserPlanPreActivity extends BaseMVPActivity<UserPlanPresenter> implements IUserPlanView {

    private TextView mTextViewOneTime;
    private TextView mTextViewTwoTime;


    @Override
    protected int getContentView() {
        return R.layout.activity_using_plan_pre;
    }

    @Override
    protected void onCreateExecute(Bundle savedInstanceState) {
        setTitleCentreText(R.string.plan);
        setLoadingStatus(Status.SUCCESS);

        getViewFinder().onClick(this, R.id.usePlan_rl_one, R.id.usePlan_rl_two, R.id.usePlan_rl_none);

        mTextViewOneTime = getViewFinder().find(R.id.usePlan_tv_oneTime);
        mTextViewTwoTime = getViewFinder().find(R.id.usePlan_tv_twoTime);

        int use_plan = SharePre.getInstance().getInt("using_plan", 0);
        String time = SharePre.getInstance().getString("plan_time");

        // Both labels stay as laid out when no plan (0) is stored, when the type is neither 1 nor
        // 2, or when the stored time is empty.
        if (use_plan != 0) {
            if (use_plan == 1 && !TextUtils.isEmpty(time)) {
                mTextViewOneTime.setVisibility(View.VISIBLE);
                mTextViewOneTime.setText(getString(R.string.plan_one, time));
            } else if (use_plan == 2 && !TextUtils.isEmpty(time)) {
                mTextViewTwoTime.setVisibility(View.VISIBLE);
                mTextViewTwoTime.setText(getString(R.string.plan_two, time));
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.usePlan_rl_one:
                // This screen finishes as it opens the editor, so leaving the editor does not
                // return here.
                startActivity(new Intent(this, UserPlanActivity.class).putExtra("type", 1));
                finish();
                break;

            case R.id.usePlan_rl_two:
                startActivity(new Intent(this, UserPlanActivity.class).putExtra("type", 2));
                finish();
                break;

            case R.id.usePlan_rl_none:
                // Choosing no plan saves type 0 with a null time. saveSuccess then closes the
                // screen.
                getPresenter().save(0, null);
                break;
        }
    }

    @Override
    protected UserPlanPresenter createPresenter() {
        return new UserPlanPresenter(this);
    }

    @Override
    public void saveSuccess() {
        finish();
    }
}
