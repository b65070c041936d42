// Stand-in for material-calendarview's com.prolificinteractive.materialcalendarview.MaterialCalendarView:
// a month view built in code (top bar with < and >, weekday row, 6 x 7 day cells). The arrows or a sideways
// swipe change the month (never past the maximum date's month); a click on a day of the month up to the maximum
// date selects it; decorators are applied to every day shown.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MaterialCalendarView extends LinearLayout {
    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private final List<DayViewDecorator> mDecorators = new ArrayList<>();
    private final TextView[] mCells = new TextView[42];
    private final LinearLayout mTopbar;
    private final TextView mPrevious, mTitle, mNext;
    private final GestureDetector mSwipe;
    private final Calendar mMonth = Calendar.getInstance();
    private CalendarDay mSelected, mMaximum;
    private int mSelectionColor = Color.GRAY;
    private boolean mShowOtherDates;
    private OnDateChangedListener mDateListener;
    private OnMonthChangedListener mMonthListener;

    private final OnClickListener mDayClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mSelected = (CalendarDay) v.getTag();
            build();
            // The listener is called without a null check, so a day click before
            // setOnDateChangedListener throws here, while the library skips an unset listener.
            mDateListener.onDateChanged(MaterialCalendarView.this, mSelected);
        }
    };

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTopbar = addRow();
        mPrevious = addCell(mTopbar, "<");
        mTitle = addCell(mTopbar, "");
        mNext = addCell(mTopbar, ">");
        mPrevious.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(-1);
            }
        });
        mNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(1);
            }
        });
        LinearLayout week = addRow();
        // The weekday labels are fixed Chinese names starting on Sunday, while the library takes
        // the names and the first day of the week from the locale.
        for (String day : WEEK_DAYS) {
            addCell(week, day);
        }
        LinearLayout row = null;
        for (int i = 0; i < mCells.length; i++) {
            if (i % 7 == 0) {
                row = addRow();
            }
            mCells[i] = addCell(row, "");
        }
        mSwipe = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                changeMonth(velocityX > 0 ? -1 : 1);
                return true;
            }
        });
        showMonth(mMonth);
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView addCell(LinearLayout row, String text) {
        TextView cell = new TextView(getContext());
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        cell.setPadding(0, padding, 0, padding);
        cell.setGravity(Gravity.CENTER);
        cell.setText(text);
        row.addView(cell, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return cell;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mSwipe.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    private void showMonth(Calendar day) {
        int year = day.get(Calendar.YEAR), month = day.get(Calendar.MONTH);
        mMonth.clear();
        mMonth.set(year, month, 1);
        build();
    }

    private void changeMonth(int delta) {
        Calendar month = (Calendar) mMonth.clone();
        month.add(Calendar.MONTH, delta);
        // With no maximum date set, mMaximum is null and any month change throws here, while the
        // library lets months change freely without one.
        if (CalendarDay.from(month).key() > mMaximum.key()) {
            return;
        }
        showMonth(month);
        // An unset month listener throws here too, while the library skips it.
        mMonthListener.onMonthChanged(this, getCurrentDate());
    }

    private void build() {
        mTitle.setText(mMonth.get(Calendar.YEAR) + "年" + (mMonth.get(Calendar.MONTH) + 1) + "月");
        Calendar day = (Calendar) mMonth.clone();
        day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
        for (TextView cell : mCells) {
            CalendarDay date = CalendarDay.from(day);
            boolean inMonth = day.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH);
            boolean enabled = inMonth && (mMaximum == null || date.key() <= mMaximum.key());
            boolean selected = date.equals(mSelected);
            DayViewFacade facade = new DayViewFacade();
            if (inMonth || mShowOtherDates) {
                for (DayViewDecorator decorator : mDecorators) {
                    if (decorator.shouldDecorate(date)) {
                        decorator.decorate(facade);
                    }
                }
                SpannableString text = new SpannableString(String.valueOf(date.getDay()));
                for (Object span : facade.spans) {
                    text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                cell.setText(text);
            } else {
                cell.setText("");
            }
            cell.setTextColor(selected ? Color.WHITE : enabled ? Color.BLACK : Color.LTGRAY);
            cell.setBackground(selected ? new ColorDrawable(mSelectionColor) : facade.background);
            cell.setTag(date);
            cell.setOnClickListener(enabled ? mDayClick : null);
            cell.setClickable(enabled);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    public void setArrowColor(int color) {
        mPrevious.setTextColor(color);
        mNext.setTextColor(color);
    }

    public void setSelectionColor(int color) {
        mSelectionColor = color;
        build();
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        mDateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        mMonthListener = listener;
    }

    public void setSelectedDate(Date date) {
        // A null date throws in CalendarDay.from, while the library's setSelectedDate(null) clears
        // the selection.
        mSelected = CalendarDay.from(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        showMonth(calendar);
    }

    public void setMaximumDate(Date date) {
        mMaximum = CalendarDay.from(date);
        build();
    }

    public void setShowOtherDates(boolean showOtherDates) {
        mShowOtherDates = showOtherDates;
        build();
    }

    public void setTopbarVisible(boolean visible) {
        mTopbar.setVisibility(visible ? VISIBLE : GONE);
    }

    public void addDecorator(DayViewDecorator decorator) {
        mDecorators.add(decorator);
        build();
    }

    public void removeDecorators() {
        mDecorators.clear();
        build();
    }

    public CalendarDay getSelectedDate() {
        return mSelected;
    }

    /** The first day of the month shown. */
    public CalendarDay getCurrentDate() {
        return CalendarDay.from(mMonth);
    }
}
