/*
 * Lets the user pick a daily time for a plan and save it together with the plan type that the
 * caller passed in. Tapping the time row opens an hours-and-minutes picker, and the chosen time is
 * written as "HH:mm" into the plan text view. The title's confirm button sends that text and the
 * type to the presenter, and saveSuccess closes the screen. The text view starts from the stored
 * "plan_time" preference when one exists.
 */
package com.melvovik.app.module.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePopupWindow;
import com.melvovik.app.R;
import com.melvovik.app.base.helper.Status;
import com.melvovik.app.base.mvp.BaseMVPActivity;
import com.melvovik.app.module.user.presenter.UserPlanPresenter;
import com.melvovik.app.module.user.view.IUserPlanView;
import com.melvovik.app.utils.SharePre;
import com.zcw.togglebutton.ToggleButton;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserPlanActivity extends BaseMVPActivity<UserPlanPresenter> implements IUserPlanView {

    private TextView mTextViewPlan;
    private TextView mTextViewRemindHint;
    private ToggleButton mToggleButton;
    private TimePopupWindow mTimePopupWindow;
    /**
     * Plan type read from the "type" extra. UserPlanPreActivity sends 1 or 2, and 0 is used when
     * the extra is absent.
     */
    private int mType;

    @Override
    protected int getContentView() {
        return R.layout.activity_using_plan;
    }

    @Override
    protected void onCreateExecute(Bundle savedInstanceState) {
        setTitleCentreText(R.string.plan);
        setLoadingStatus(Status.SUCCESS);

        mType = getIntent().getIntExtra("type", 0);

        mTextViewPlan = getViewFinder().find(R.id.usePlan_tv_time);
        mTextViewRemindHint = getViewFinder().find(R.id.usePlan_tv_remindHint);
        mToggleButton = getViewFinder().find(R.id.usePlan_tb_button);
        mTimePopupWindow = new TimePopupWindow(this, TimePopupWindow.Type.HOURS_MINS);

        getViewFinder().onClick(this, R.id.usePlan_rl_remindSwitch, R.id.usePlan_rl_time);

        // The toggle only swaps the hint text and its colour. Its state is never passed to save.
        mToggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    mTextViewRemindHint.setText(R.string.use_plan_remind_on);
                    mTextViewRemindHint.setTextColor(getResources().getColor(R.color.black));
                } else {
                    mTextViewRemindHint.setText(R.string.use_plan_remind_off);
                    mTextViewRemindHint.setTextColor(getResources().getColor(R.color.gray));

                }
            }
        });

        mTimePopupWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                mTextViewPlan.setText(getTime(date));
            }
        });

        setTitleRightText(R.string.confirm);
        // The remind switch row is hidden, so it cannot be clicked here and the toggle keeps its
        // layout default.
        getViewFinder().find(R.id.usePlan_rl_remindSwitch).setVisibility(View.GONE);

        // Only a non-empty stored time replaces the layout text. Otherwise the layout's own text
        // is what titleRightClicked would send.
        String time = SharePre.getInstance().getString("plan_time");

        if (!TextUtils.isEmpty(time)) {
            mTextViewPlan.setText(time);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.usePlan_rl_time:
                // The picker opens at the bottom of the screen, preset to the current time rather
                // than to the time shown.
                mTimePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0, new Date());
                break;

            case R.id.usePlan_rl_remindSwitch:
                mToggleButton.toggle();
                break;
        }
    }

    /**
     * Builds a new formatter on each call. For example, a Date at 7:05 pm becomes "19:05".
     */
    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(date);
    }

    @Override
    protected UserPlanPresenter createPresenter() {
        return new UserPlanPresenter(this);
    }

    @Override
    public void saveSuccess() {
        finish();
    }

    @Override
    protected void titleRightClicked() {
        // Sends the displayed text as it stands, whether it came from the picker, from preferences
        // or from the layout.
        String time = mTextViewPlan.getText().toString();
        getPresenter().save(mType, time);
    }
}
