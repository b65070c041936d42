/*
 * Shows a month calendar and a grid of the records saved for the selected day. Each month's
 * history is fetched through HistoryPresenter with the value 2, and results come back through the
 * IHistoryView callbacks. Month changes, resumes and successful uploads all reach getHistory, and
 * onSuccess then stores the month map, redraws the calendar decorators and rebuilds the grid for
 * the calendar's selected day. The mShowDetail flag is shared by setShowDetail, onCreateExecute,
 * onResume, onActivityResult and setGridViewAdapter; if it is still set when a grid is built, the
 * last grid item opens in HistoryDetailActivity. A RESULT_OK return with request code 38183
 * uploads the returned data URI as a new record.
 */
package com.melvovik.app.module.history;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.melvovik.app.app.App;
import com.melvovik.app.base.helper.Status;
import com.melvovik.app.base.mvp.BaseMVPFragment;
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
import java.util.Map;

public class WhiteHistoryFragment extends BaseMVPFragment<HistoryPresenter> implements IHistoryView, OnMonthChangedListener, OnDateChangedListener, AdapterView.OnItemClickListener {
    private MaterialCalendarView mCalendarView;
    private GridView mGridView;
    /**
     * Today as year, month string and unpadded day; it equals mSelectYMD, built the same way in
     * onDateChanged, only while today is selected.
     */
    private String mCurrentYMD = "";
    private String mSelectYMD = "";
    private String mCurrentMonth = "";
    private String mSelectMonth = "";
    /**
     * Records of the last loaded month keyed by day string; while it is null the grid shows an
     * empty list.
     */
    private Map<String, History.HistoryRecords> mMonth_data;
    private int mCurrentDay;
    /**
     * When true, onResume skips one reload and the next grid build opens the last item's detail;
     * it is cleared on month change, on a non-OK activity result and whenever it is used.
     */
    private boolean mShowDetail;

    @Override
    protected HistoryPresenter createPresenter() {
        return new HistoryPresenter(this);
    }

    @Override
    protected View onCreateViewExecute(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_history, container, false);
    }

    @Override
    protected void onCreateExecute(Bundle savedInstanceState) {
        // One Calendar instance feeds both today strings and the calendar's selected and maximum
        // dates, so they agree.
        Calendar calendar = Calendar.getInstance();
        mCurrentYMD = String.valueOf(calendar.get(Calendar.YEAR))
                + DateUtils.getMonthString(calendar.get(Calendar.MONTH) + 1)
                + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        mCurrentMonth = String.valueOf(calendar.get(Calendar.YEAR))
                + DateUtils.getMonthString(calendar.get(Calendar.MONTH) + 1);
        mCurrentDay = calendar.get(Calendar.DAY_OF_MONTH);

        mCalendarView = getViewFinder().find(R.id.history_calendarView);
        mCalendarView.setArrowColor(getResources().getColor(R.color.base));
        mCalendarView.setSelectionColor(getResources().getColor(R.color.base));
        mCalendarView.setOnMonthChangedListener(this);
        mCalendarView.setOnDateChangedListener(this);
        mCalendarView.setSelectedDate(calendar.getTime());
        // Capping the range at today keeps later dates from being selected.
        mCalendarView.setMaximumDate(calendar.getTime());
        mCalendarView.setShowOtherDates(true);
        mCalendarView.setTopbarVisible(false);

        mGridView = getViewFinder().find(R.id.history_gridView);
        mGridView.setOnItemClickListener(this);

        // Selection starts at today, so the first refresh loads the current month.
        mSelectMonth = mCurrentMonth;
        mSelectYMD = mCurrentYMD;
        if (mShowDetail) {
            new PictureDialog(getActivity()).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending detail request skips this reload and is cleared; otherwise each resume reloads
        // mSelectMonth.
        if (!mShowDetail) {
            refresh();
        } else {
            mShowDetail = false;
        }
    }

    //快速更换记录 显示详情
    public void setShowDetail(boolean showDetail) {
        mShowDetail = showDetail;
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        // Clears any pending detail request so paging months never opens a detail screen; like
        // Calendar.MONTH the month here is zero-based, hence the +1.
        mShowDetail = false;
        getHistory(String.valueOf(date.getYear()) + DateUtils.getMonthString(date.getMonth() + 1));
    }

    //加载历史记录
    private void getHistory(String query_month) {
        // Stored before the request so refresh can reload this month; the 2 passed here matches
        // the value newRecord receives in onActivityResult.
        mSelectMonth = query_month;
        DebugLog.d("选择的月份：" + mSelectMonth);
        getPresenter().getHistory(query_month, 2);
    }

    @Override
    public void onSuccess(History data) {
        // Order matters: the map must be stored before setGridViewAdapter reads it, and
        // addDecorators clears all decorators before addUsageDecorators adds its own, so swapping
        // those calls would drop the usage backgrounds.
        mMonth_data = data.getMonth_data();
        addDecorators(data);
        addUsageDecorators(data);
        // Only the day number of the calendar's selected date is used for the lookup.
        setGridViewAdapter(mCalendarView.getSelectedDate().getDay());
    }

    @Override
    public void onFailed(String message) {
        ToastUtil.showMsg(message);
    }

    @Override
    public void newRecordFailed(String message) {
        ToastUtil.showMsg(message);
    }

    @Override
    public void newRecordSuccess(Upload upload) {
        refresh();
    }

    @Override
    public void refresh() {
        getHistory(mSelectMonth);
    }

    //设置gridView的Adapter
    private void setGridViewAdapter(int day) {
        ArrayList<HistoryRecord> images;
        // The day key comes from DateStringUtils.getCurrentDay; a missing month map or day entry
        // gives an empty list.
        if (mMonth_data != null && mMonth_data.get(DateStringUtils.getCurrentDay(day)) != null) {
            // This list belongs to mMonth_data, so a placeholder added below stays in the map for
            // later calls.
            images = mMonth_data.get(DateStringUtils.getCurrentDay(day)).getRecords();
        } else {
            images = new ArrayList<>();
        }

        // On today's date an imageless placeholder record goes first, but only when the list is
        // empty or its first entry has an image, so selecting today again never stacks
        // placeholders.
        if (mCurrentYMD.equals(mSelectYMD)) {
            if (images.size() == 0) {
                images.add(0, new HistoryRecord());
            } else {
                if (images.get(0).getImage() != null) {
                    images.add(0, new HistoryRecord());
                }
            }
        }

        mGridView.setAdapter(new HistoryImgAdapter(images, App.getInstance().getContext()));

        //快速更换记录 显示详情
        if (mShowDetail) {
            mShowDetail = false;
            // Opens the last grid position; checkDetail maps it past any placeholder.
            checkDetail(mGridView.getAdapter().getCount() - 1, (HistoryImgAdapter) mGridView.getAdapter());
        }
    }

    //给哪几天设置下划线
    private void addDecorators(History data) {
        if (data == null || data.getMonth_data() == null) {
            return;
        }
        // Each month-map key is combined with data.getMonth() into a CalendarDay; the YMD string
        // is only logged.
        ArrayList<CalendarDay> eventDays = new ArrayList<>();
        for (Map.Entry<String, History.HistoryRecords> entry : data.getMonth_data().entrySet()) {
            String YMD = data.getMonth() + entry.getKey();
            DebugLog.d(YMD);
            CalendarDay day = CalendarDay.from(DateUtils.getDate(data.getMonth(), entry.getKey()));
            eventDays.add(day);
        }
        // Removes every decorator, including the previous month's usage backgrounds, before adding
        // the underline decorator.
        mCalendarView.removeDecorators();
        mCalendarView.addDecorator(new EventDecorator(getResources().getColor(R.color.base), eventDays));
    }

    //蓝色背景的日期标识
    private void addUsageDecorators(History data) {
        if (data == null || data.getUsage_month_data() == null)
            return;
        ArrayList<CalendarDay> eventDays = new ArrayList<>();
        // Dates are built as in addDecorators but from the usage map's keys; its values are not
        // read.
        for (Map.Entry<String, String> entry : data.getUsage_month_data().entrySet()) {
            String YMD = data.getMonth() + entry.getKey();
            DebugLog.d(YMD);
            CalendarDay day = CalendarDay.from(DateUtils.getDate(data.getMonth(), entry.getKey()));
            eventDays.add(day);
        }
        // Added after addDecorators has cleared the view, so it stacks with the underline
        // decorator.
        mCalendarView.addDecorator(new BackgroundEventDecorator(getResources().getColor(R.color.blue_sky), eventDays));
    }

    //显示当天日期的详情
    @Override
    public void onDateChanged(@NonNull MaterialCalendarView widget, @Nullable CalendarDay date) {
        // Built exactly like mCurrentYMD so the equality test in setGridViewAdapter holds for
        // today.
        mSelectYMD = String.valueOf(date.getYear())
                + DateUtils.getMonthString(date.getMonth() + 1)
                + String.valueOf(date.getDay());
        setGridViewAdapter(date.getDay());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items without an image are placeholders and open a PictureDialog; others open the detail
        // viewer at their position.
        if (mGridView.getAdapter() != null) {
            HistoryImgAdapter adapter = (HistoryImgAdapter) mGridView.getAdapter();
            HistoryRecord image = adapter.getItem(position);
            if (image.getImage() == null) {
                new PictureDialog(getActivity()).show();
            } else {
                checkDetail(position, adapter);
            }
        }
    }

    //浏览照片
    private void checkDetail(int position, HistoryImgAdapter adapter) {
        // Copied so that removing the placeholder leaves the grid's own list untouched.
        ArrayList<HistoryRecord> images = new ArrayList<>(adapter.getList());

        if (adapter.getItem(0).getImage() == null) {
            images.remove(0); //去掉空白
        }
        
        Intent intent = new Intent(getActivity(), HistoryDetailActivity.class);
        // Shifts past a removed placeholder: tapping grid position 3 with a placeholder in front
        // sends index 2 of the images list.
        intent.putExtra("position", adapter.getItem(0).getImage() == null ? position - 1 : position);
        // The records travel as one Gson JSON string.
        intent.putExtra("images", new Gson().toJson(images));

        // Title is the selected month (zero-based plus 1) and day, each followed by its Chinese
        // unit character.
        String title = ((mCalendarView.getSelectedDate().getMonth() + 1) + "月" + mCalendarView.getSelectedDate().getDay() + "日");
        intent.putExtra("moments_id", title);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result clears the pending detail request and reloads the month.
        if (resultCode != Activity.RESULT_OK) {
            mShowDetail = false;
            refresh();
            return;
        }

        switch (requestCode) {
            case 38183:
                // Only this request code is handled; the returned URI string is sent with the
                // value 2, and newRecordSuccess then refreshes the month.
                getPresenter().newRecord(data.getData().toString(), 2);
                break;
        }
    }

    @Override
    public void showDialogProgress() {
        // Progress and loading status reach the host only when it is a DiaryActivity; any other
        // host ignores them.
        if(getActivity() instanceof DiaryActivity)
            ((DiaryActivity) getActivity()).showDialogProgress();
    }

    @Override
    public void dismissDialogProgress() {
        if(getActivity() instanceof DiaryActivity)
            ((DiaryActivity) getActivity()).dismissDialogProgress();
    }

    @Override
    public void setLoadingStatus(Status status) {
        if(getActivity() instanceof DiaryActivity)
            ((DiaryActivity) getActivity()).setLoadingStatus(status);
    }
}
