// Stand-in for material-calendarview's com.prolificinteractive.materialcalendarview.DayViewDecorator:
// MaterialCalendarView asks it for every day it shows and lets it decorate the matching ones.
package com.prolificinteractive.materialcalendarview;

public interface DayViewDecorator {
    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
