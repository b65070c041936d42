/*
 * Calendar decorator that picks days with the parent's date set but paints them with a solid
 * background of the given colour instead of coloured, underlined text.
 */
package com.melvovik.app.components;

import android.graphics.drawable.ColorDrawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;

/**
 * 日历标记：给使用过美容仪的日期加上彩色背景
 */
public class BackgroundEventDecorator extends EventDecorator {

    public BackgroundEventDecorator(int color, Collection<CalendarDay> dates) {
        super(color, dates);
    }

    @Override
    public void decorate(DayViewFacade view) {
        // A new ColorDrawable is made for each decorated day rather than shared between days.
        view.setBackgroundDrawable(new ColorDrawable(mColor));
    }
}
