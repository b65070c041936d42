/*
 * Feeds an expandable list with groups of cities. Each group is a Cities entry that shows its
 * title, and its children are the names of the CityItem entries in that group's list. A null child
 * list counts as zero children, so such a group expands to nothing. Both row kinds are inflated
 * with the app-wide inflater and reuse recycled views through holders kept in the view tag.
 */
package com.melvovik.app.module.user.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.melvovik.app.R;
import com.melvovik.app.app.App;
import com.melvovik.app.network.model.response.Cities;
import com.melvovik.app.network.model.response.CityItem;

import java.util.List;

public class UserCityExpandableAdapter extends BaseExpandableListAdapter {

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row is selectable, so child click listeners are invoked.
        return true;
    }


    /**
     * The list is held by reference. Changes made to the caller's list show up after a
     * data-set-changed notification.
     */
    private List<Cities> mCities;

    public UserCityExpandableAdapter(List<Cities> cities) {
        mCities = cities;
    }

    @Override
    public int getGroupCount() {
        return mCities.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // For example, a group whose getCities() is null gives 0, and a group with three items
        // gives 3.
        return mCities.get(groupPosition).getCities() == null ? 0 : mCities.get(groupPosition).getCities().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mCities.get(groupPosition);
    }

    @Override
    public CityItem getChild(int groupPosition, int childPosition) {
        // Returns null when the group has no child list, so callers must check for null.
        return mCities.get(groupPosition).getCities() != null ? mCities.get(groupPosition).getCities().get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Child ids repeat across groups: the first child of every group is 0. They are unique only
     * together with the group id.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are the positions themselves, so they identify the same item only while the list
        // order is unchanged.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderGroup vg;
        // convertView is null the first time a row is shown. A recycled view carries its holder in
        // its tag, which saves repeated findViewById calls.
        if (convertView == null) {
            vg = new ViewHolderGroup();
            convertView = App.getInstance().getLayoutInflater().inflate(R.layout.item_user_city_group, parent, false);
            vg.tv_title = (TextView) convertView.findViewById(R.id.userCityItem_tv_title);
            convertView.setTag(vg);
        } else {
            vg = (ViewHolderGroup) convertView.getTag();
        }
        Cities city = mCities.get(groupPosition);
        vg.tv_title.setText(city.getTitle());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderChild vhc;
        if (convertView == null) {
            vhc = new ViewHolderChild();
            convertView = App.getInstance().getLayoutInflater().inflate(R.layout.item_user_city_child, parent, false);
            vhc.tv_cityName = (TextView) convertView.findViewById(R.id.userCityItem_tv_cityName);
            convertView.setTag(vhc);
        } else {
            vhc = (ViewHolderChild) convertView.getTag();
        }

        // The list asks only for children below getChildrenCount, which is 0 when the child list
        // is null. This guard therefore matters only for direct calls.
        if (mCities.get(groupPosition).getCities() != null) {
            CityItem bean = mCities.get(groupPosition).getCities().get(childPosition);
            vhc.tv_cityName.setText(bean.getName());
        }
        return convertView;
    }


    /**
     * Holders are stored with setTag, so the casts in the else branches match what was stored.
     */
    static class ViewHolderGroup {
        TextView tv_title;
    }

    static class ViewHolderChild {
        TextView tv_cityName;
    }
}
