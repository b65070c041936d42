// Stand-in for material-calendarview's com.prolificinteractive.materialcalendarview.OnDateChangedListener.
package com.prolificinteractive.materialcalendarview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface OnDateChangedListener {
    void onDateChanged(@NonNull MaterialCalendarView widget, @Nullable CalendarDay date);
}
