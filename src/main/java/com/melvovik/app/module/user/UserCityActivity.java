/*
 * Loads the city list from the cities service and shows it as a grouped list, one group per Cities
 * entry, kept fully expanded. Tapping a city returns its name and pinyin to the caller. A SideBar
 * filled with each group's initial jumps the list to the first group with the touched letter.
 * getData runs on create and on refresh, and each successful load replaces the adapter, the stored
 * result and the initials.
 */
package com.melvovik.app.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calbedor.library.component.SideBar;
import com.melvovik.app.R;
import com.melvovik.app.base.BaseActivity;
import com.melvovik.app.base.helper.Status;
import com.melvovik.app.module.user.adapter.UserCityExpandableAdapter;
import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.NetworkError;
import com.melvovik.app.network.RestClient;
import com.melvovik.app.network.model.response.Cities;
import com.melvovik.app.network.model.response.CityItem;

import java.util.ArrayList;
import java.util.List;

public class UserCityActivity extends BaseActivity {
    private ExpandableListView mLvContent;
    private UserCityExpandableAdapter adapter;
    private SideBar mSidebar;
    /**
     * The last loaded groups, read by getPositionForSection; null until the first successful load.
     */
    private List<Cities> result;
    /**
     * One initial per group, in group order; cleared before each refill.
     */
    private List<String> initials = new ArrayList<>();

    @Override
    protected int getContentView() {
        return R.layout.activity_user_city;
    }

    @Override
    protected void onCreateExecute(Bundle savedInstanceState) {
        TextView textView = getViewFinder().find(R.id.UserCity_tv_dialog);
        mSidebar = getViewFinder().find(R.id.UserCity_sb_sideBar);
        mSidebar.setTextView(textView);
        mLvContent = getViewFinder().find(R.id.UserCity_elv_content);
        mLvContent.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                //不做处理,不允许展开和折叠
                return true;
            }
        });
        mSidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // getPositionForSection returns -1 when no group has that letter or no data is
                // loaded, and the list then stays where it is.
                int position = getPositionForSection(s);
                if (position != -1) {
                    mLvContent.setSelectedGroup(position);

                }
            }
        });
        mLvContent.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                                               @Override
                                               public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                                   if (adapter != null) {
                                                       CityItem item = (CityItem) adapter.getChild(groupPosition, childPosition);
                                                       if (item != null) {
                                                           // The result Intent carries the city name and its
                                                           // pinyin; UserInfoActivity reads both extras under
                                                           // these keys.
                                                           setResult(RESULT_OK, new Intent(UserCityActivity.this, UserInfoActivity.class).putExtra("city", item.getName()).putExtra("city_pinyin", item.getPinyin()));
                                                           finish();
                                                       }
                                                   }
                                                   // Returning true marks the click handled even when
                                                   // no adapter or item was found.
                                                   return true;
                                               }
                                           }
        );

        getData();
    }

    @Override
    protected void refresh() {
        super.refresh();
        getData();
    }

    /**
     * get city data
     */
    private void getData() {
        showDialogProgress();
        RestClient.getICitiesService().getCities(new CallbackAdapter<BaseResponse<List<Cities>>>() {
            @Override
            public void onFailure(NetworkError error) {
                // A failure switches the base screen to its failed state; refresh then reloads
                // through getData.
                setLoadingStatus(Status.FAILED);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                dismissDialogProgress();
            }

            @Override
            public void onSuccess(BaseResponse<List<Cities>> response) {
                setLoadingStatus(Status.SUCCESS);
                // An empty or null list leaves the previous adapter and side bar as they were.
                if (response.getData() == null || response.getData().size() == 0) {
                } else {
                    result = response.getData();
                    adapter = new UserCityExpandableAdapter(result);
                    mLvContent.setAdapter(adapter);
                    initials.clear();
                    for (int i = 0; i < result.size(); i++) {
                        // Every group is expanded as it is added; together with the group click
                        // listener, this keeps the list fully open.
                        mLvContent.expandGroup(i);
                        Cities city = result.get(i);
                        initials.add(city.getInitial());
                    }
                    mSidebar.setSideString(initials);
                }
            }
        });
    }

    /**
     * 根据City的首字母获取其第一次出现该首字母的位置
     */
    private int getPositionForSection(String s) {
        // Scans the groups in order and returns the index of the first one whose initial equals s;
        // for groups A, B, C, touching "B" gives 1.
        if (result != null && result.size() > 0) {
            for (Cities bean : result) {
                if (s.equals(bean.getInitial())) {
                    return result.indexOf(bean);
                }
            }
        }
        return -1;
    }

}
