package com.melvovik.app.components;

import android.graphics.drawable.ColorDrawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

/**
 * 日历标记：给使用过美容仪的日期加上彩色背景
 */
public class EventDecorator2 implements DayViewDecorator {
    private final int mColor;
    private final HashSet<CalendarDay> mDates;

    public EventDecorator2(int color, Collection<CalendarDay> dates) {
        mColor = color;
        mDates = new HashSet<>(dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return mDates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(new ColorDrawable(mColor));
    }
}
