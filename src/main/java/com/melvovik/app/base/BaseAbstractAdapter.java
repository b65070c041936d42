/*
 * A generic list adapter backed by the ArrayList the caller passes in. getView inflates the
 * subclass's item layout only when no recycled view is given. It then records the row as the
 * current view and calls the subclass's inflate for that item, during which findViewById searches
 * that row. add and addDataList change the same list and refresh the attached list view.
 */
package com.melvovik.app.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表Adapter基类，子类给出条目布局并在inflate中填充当前条目
 */
public abstract class BaseAbstractAdapter<T> extends BaseAdapter {

	private ArrayList<T> mList;
	private LayoutInflater mInflater;
	/**
	 * Row being bound right now. It only holds during inflate, because the next getView replaces
	 * it.
	 */
	private View mView;

	public BaseAbstractAdapter(ArrayList<T> list, Context context) {
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself is the id, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(getItemLayoutId(), parent, false);
		// Set before inflate, so findViewById in the subclass looks inside this row and not the
		// previous one.
		mView = convertView;
		inflate(getItem(position));
		return convertView;
	}

	/**
	 * 在当前条目中查找View
	 */
	@SuppressWarnings("unchecked")
	protected <V extends View> V findViewById(int id) {
		return (V) mView.findViewById(id);
	}

	/**
	 * Returns the backing list itself; changes made through it need notifyDataSetChanged to show.
	 */
	public ArrayList<T> getList() {
		return mList;
	}

	public void add(T item) {
		mList.add(item);
		notifyDataSetChanged();
	}

	public void addDataList(List<T> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}

	protected abstract int getItemLayoutId();

	protected abstract void inflate(T item);
}
