/*
 * Shows a month calendar of the user's history records and, for the selected day, a grid of record
 * images. History data arrives through onSuccess, which keeps the per-day record map, marks the
 * days that have records or usage entries with decorators, and fills the grid for the selected
 * day. Picking a date rebuilds the grid from the stored map. On today's date the grid gets a
 * leading blank entry that opens the picture dialog, while tapping a record opens the detail
 * screen with the day's records serialized as JSON. While the intent's show-detail flag holds,
 * grid builds jump straight to the last record's detail.
 */
package com.melvovik.app.module.history;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calbedor.library.picture.PictureDialog;
import com.calbedor.library.utils.DateUtils;
import com.calbedor.library.utils.DebugLog;
import com.google.gson.Gson;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateChangedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.melvovik.app.R;
import com.melvovik.app.base.helper.Status;
import com.melvovik.app.base.mvp.BaseMVPActivity;
import com.melvovik.app.components.EventDecorator;
import com.melvovik.app.components.BackgroundEventDecorator;
import com.melvovik.app.module.history.adapter.HistoryImgAdapter;
import com.melvovik.app.module.history.presenter.HistoryPresenter;
import com.melvovik.app.module.history.view.IHistoryView;
import com.melvovik.app.network.model.response.History;
import com.melvovik.app.network.model.response.HistoryRecord;
import com.melvovik.app.network.model.response.Upload;
import com.melvovik.app.utils.DateStringUtils;
import com.melvovik.app.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

public class HistoryActivity extends BaseMVPActivity<HistoryPresenter> implements IHistoryView,
        OnMonthChangedListener, OnDateChangedListener, AdapterView.OnItemClickListener {
    /**
     * Both are built as year plus month string plus day with the same concatenation, so comparing
     * them tells whether the selected date is today.
     */
    private String mCurrentYMD = "", mSelectYMD = "";

    private String mCurrentMonth = "";
    private String mSelectMonth = "";

    private boolean mShowDetail; //显示详情界面
    private int mCurrentDay;

    private MaterialCalendarView mCalendarView;
    private GridView mGridView;

    /**
     * Per-day records for the last loaded month, keyed by the string DateStringUtils.getCurrentDay
     * produces. It is null until onSuccess runs, and setGridViewAdapter treats null as an empty
     * day.
     */
    private Map<String, History.HistoryRecords> mMonth_data;


    @Override
    protected HistoryPresenter createPresenter() {// 声明一个presenter对象
        return new HistoryPresenter(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_history;
    }

    @Override
    protected void onCreateExecute(Bundle savedInstanceState) {
        setTitleCentreText(R.string.diary);
        mShowDetail = getIntent().getBooleanExtra("show_history_detail", false);
        Calendar calendar = Calendar.getInstance();
        mCurrentYMD = calendar.get(Calendar.YEAR) + DateUtils.getMonthString(calendar.get(Calendar.MONTH) + 1) +
                calendar.get(Calendar.DAY_OF_MONTH);
        mCurrentMonth = calendar.get(Calendar.YEAR) + DateUtils.getMonthString(calendar.get(Calendar.MONTH) + 1);

        mCurrentDay = calendar.get(Calendar.DAY_OF_MONTH);

        mCalendarView = getViewFinder().find(R.id.history_calendarView);
        mCalendarView.setArrowColor(getResources().getColor(R.color.base));
        mCalendarView.setSelectionColor(getResources().getColor(R.color.base));
        mCalendarView.setOnMonthChangedListener(this);
        mCalendarView.setOnDateChangedListener(this);
        // Today is both the initial selection and the latest selectable date, so future days
        // cannot be picked.
        mCalendarView.setSelectedDate(calendar.getTime());
        mCalendarView.setMaximumDate(calendar.getTime());
        mCalendarView.setShowOtherDates(true);
        mCalendarView.setTopbarVisible(false);

        mGridView = getViewFinder().find(R.id.history_gridView);
        mGridView.setOnItemClickListener(this);


        mSelectMonth = mCurrentMonth;
        mSelectYMD = mCurrentYMD;

        setLoadingStatus(Status.SUCCESS);
        // With the detail flag set, the picture dialog opens at once instead of the initial
        // refresh.
        if (mShowDetail) {
            new PictureDialog(this).show();
        } else {
            refresh();
        }
    }


    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        // Leaving the starting month drops the detail flag, so later grid builds no longer open
        // the detail screen on their own.
        mShowDetail = false;
        // One is added to the month just as for Calendar.MONTH in onCreateExecute, so strings for
        // the same month match.
        String month = date.getYear() + DateUtils.getMonthString(date.getMonth() + 1);
        getHistory(month);

    }

    private void getHistory(String month) {
        mSelectMonth = month;
        DebugLog.d("选择的月份：" + mSelectMonth);
    }


    @Override
    public void onSuccess(History history) {
        mMonth_data = history.getMonth_data();
        addDecorators(history);
        addUsageDecorators(history);
        // The grid is filled for whichever day the calendar already has selected, so a reload
        // keeps the user's day.
        setGridViewAdapter(mCalendarView.getSelectedDate().getDay());
    }

    @Override
    public void onFailed(String msg) {
        ToastUtil.showMsg(msg);
    }


    @Override
    public void newRecordFailed(String msg) {
        ToastUtil.showMsg(msg);
    }

    @Override
    public void newRecordSuccess(Upload upload) {
        refresh();
    }

    @Override
    public void refresh() {
        getHistory(mCurrentMonth);
    }

    private void setGridViewAdapter(int day) {
        ArrayList<HistoryRecord> records;
        // Missing data and a day with no entry both give an empty list rather than null, so the
        // code below can call size() and add().
        if (mMonth_data == null ||
                mMonth_data.get(DateStringUtils.getCurrentDay(day)) == null) {
            records = new ArrayList<>();
        } else {
            records = mMonth_data.get(DateStringUtils.getCurrentDay(day)).getRecords();
        }
        // Only on today's date is a blank record put at index 0, as the cell that opens the
        // picture dialog; onItemClick and checkDetail recognise it by its null image. Checking the
        // first record's image keeps a second blank from being inserted when the list already
        // begins with one.
        if (mCurrentYMD.equals(mSelectYMD)) {
            if (records.size() == 0 || records.get(0).getImage() != null) {
                records.add(0, new HistoryRecord());
            }
        }

        mGridView.setAdapter(new HistoryImgAdapter(records, this));

        if (mShowDetail) {
            // count - 1 is the last cell. For example, with a blank and two records the count is 3
            // and the position is 2, which checkDetail turns into index 1 of the trimmed list.
            checkDetail(mGridView.getAdapter().getCount() - 1, (HistoryImgAdapter) mGridView.getAdapter());
        }
    }

    /**
     * 给日历打标记
     *
     * @param history
     */

    private void addDecorators(History history) {
        if (history == null || history.getMonth_data() == null) {
            return;
        }

        ArrayList<CalendarDay> days = new ArrayList<>();
        // Each key of month_data is a day within history.getMonth(), and DateUtils.getDate
        // combines the two into the date to mark.
        Iterator<Map.Entry<String, History.HistoryRecords>> iter = history.getMonth_data().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, History.HistoryRecords> entry = iter.next();
            String YMD = history.getMonth() + entry.getKey();
            DebugLog.d(YMD);
            CalendarDay day = CalendarDay.from(DateUtils.getDate(history.getMonth(), entry.getKey()));
            days.add(day);
        }
        mCalendarView.addDecorator(new EventDecorator(getResources().getColor(R.color.base), days));

    }

    private void addUsageDecorators(History history) {
        if (history == null || history.getUsage_month_data() == null) {
            return;
        }
        ArrayList<CalendarDay> days = new ArrayList<>();
        // Same walk as addDecorators, but over the usage map, whose days get a sky-blue background
        // decorator instead.
        Iterator<Map.Entry<String, String>> iter = history.getUsage_month_data().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String YMD = history.getMonth() + entry.getKey();
            DebugLog.d(YMD);
            CalendarDay day = CalendarDay.from(DateUtils.getDate(history.getMonth(), entry.getKey()));
            days.add(day);
        }
        mCalendarView.addDecorator(new BackgroundEventDecorator(getResources().getColor(R.color.blue_sky), days));
    }

    @Override
    public void onDateChanged(@NonNull MaterialCalendarView widget, @Nullable CalendarDay date) {
        mSelectYMD = date.getYear() + DateUtils.getMonthString(date.getMonth() + 1) + date.getDay();
        DebugLog.d("选择的日期有" + mSelectYMD);
        setGridViewAdapter(date.getDay());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mGridView.getAdapter() == null) {
            return;
        }
        HistoryImgAdapter adapter = (HistoryImgAdapter) mGridView.getAdapter();
        // A record without an image is today's blank cell, so it opens the picture dialog instead
        // of the detail screen.
        if (adapter.getItem(position).getImage() == null) {
            new PictureDialog(this).show();
        } else {
            checkDetail(position, adapter);
        }
    }

    private void checkDetail(int position, HistoryImgAdapter adapter) {
        // The list is copied before the blank cell is removed, so the adapter's own list is left
        // intact.
        ArrayList<HistoryRecord> records = new ArrayList<>(adapter.getList());
        if (adapter.getItem(0).getImage() == null) {
            records.remove(0);
            // The position is shifted down with the removal so it still points at the same record.
            position--;
        }
        Intent intent = new Intent(HistoryActivity.this, HistoryDetailActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("images", new Gson().toJson(records));
        // The detail screen's title is the selected month (plus one) and day, with 月 and 日
        // suffixes.
        intent.putExtra("moments_id", (mCalendarView.getSelectedDate().getMonth() + 1) + "月" +
                mCalendarView.getSelectedDate().getDay() + "日");
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
