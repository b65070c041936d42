/*
 * Calendar decorator that shows the given days in a chosen text colour, underlined. The dates are
 * copied into a hash set, so each shouldDecorate check is a hash lookup and later changes to the
 * caller's collection have no effect.
 */
package com.melvovik.app.components;

import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

/**
 * 日历标记：给有记录的日期加上彩色下划线
 */
public class EventDecorator implements DayViewDecorator {
    /**
     * Package-visible, so the background subclass reuses the same colour.
     */
    final int mColor;
    private final HashSet<CalendarDay> mDates;

    public EventDecorator(int color, Collection<CalendarDay> dates) {
        mColor = color;
        mDates = new HashSet<>(dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return mDates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new ForegroundColorSpan(mColor));
        view.addSpan(new UnderlineSpan());
    }
}
