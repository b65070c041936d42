// Stand-in for pickerview's com.bigkoo.pickerview.TimePopupWindow: a PopupWindow built in code with number wheels
// (year/month/day or hour/minute); 确定 hands the picked Date to the OnTimeSelectListener, 取消 closes it.
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class TimePopupWindow extends PopupWindow {
    public enum Type {
        /**
         * Only two layouts here, while pickerview's Type also has ALL and MONTH_DAY_HOUR_MIN,
         * which combine date and time wheels.
         */
        YEAR_MONTH_DAY, HOURS_MINS
    }

    private NumberPicker mYear, mMonth, mDay, mHour, mMinute;
    private OnTimeSelectListener mListener;

    public TimePopupWindow(Context context, Type type) {
        super(context);
        // Built in code from the platform's NumberPickers rather than pickerview's WheelView
        // layout, so pickerview's setCyclic and wheel styling have no counterpart here.
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        TextView cancel = addButton(bar, "取消", Gravity.LEFT);
        TextView confirm = addButton(bar, "确定", Gravity.RIGHT);
        root.addView(bar);
        LinearLayout wheels = new LinearLayout(context);
        if (type == Type.YEAR_MONTH_DAY) {
            mYear = addWheel(wheels, 1900, 2100);
            mMonth = addWheel(wheels, 1, 12);
            mDay = addWheel(wheels, 1, 31);
            NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    updateDayRange();
                }
            };
            mYear.setOnValueChangedListener(dayRange);
            mMonth.setOnValueChangedListener(dayRange);
        } else {
            mHour = addWheel(wheels, 0, 23);
            mMinute = addWheel(wheels, 0, 59);
        }
        root.addView(wheels);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                if (mYear != null) {
                    calendar.set(mYear.getValue(), mMonth.getValue() - 1, mDay.getValue(), 0, 0);
                } else {
                    calendar.set(Calendar.HOUR_OF_DAY, mHour.getValue());
                    calendar.set(Calendar.MINUTE, mMinute.getValue());
                }
                // Called with no null check, while pickerview calls onTimeSelect only when a
                // listener has been set.
                mListener.onTimeSelect(calendar.getTime());
                dismiss();
            }
        });
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    private TextView addButton(LinearLayout bar, String text, int gravity) {
        TextView button = new TextView(bar.getContext());
        button.setText(text);
        button.setGravity(gravity);
        int padding = (int) (12 * bar.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private NumberPicker addWheel(LinearLayout wheels, int min, int max) {
        NumberPicker wheel = new NumberPicker(wheels.getContext());
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mYear.getValue(), mMonth.getValue() - 1, 1);
        mDay.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        mListener = listener;
    }

    public void setRange(int startYear, int endYear) {
        mYear.setMinValue(startYear);
        mYear.setMaxValue(endYear);
    }

    public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (mYear != null) {
            mYear.setValue(Math.max(mYear.getMinValue(), Math.min(mYear.getMaxValue(), calendar.get(Calendar.YEAR))));
            mMonth.setValue(calendar.get(Calendar.MONTH) + 1);
            updateDayRange();
            mDay.setValue(Math.min(mDay.getMaxValue(), calendar.get(Calendar.DAY_OF_MONTH)));
        } else {
            mHour.setValue(calendar.get(Calendar.HOUR_OF_DAY));
            mMinute.setValue(calendar.get(Calendar.MINUTE));
        }
        super.showAtLocation(parent, gravity, x, y);
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
