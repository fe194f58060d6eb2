package com.mobile.tcsm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter with one row layout for every item. The subclass binds an item in convert(),
 * looking its views up through the ViewHolder; onDealRawList may reorder or filter the list once,
 * when the adapter is built.
 */
public abstract class AdapterCommonSingleStyle<T> extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<T> list;
	private int layoutId;

	@SuppressWarnings("unchecked")
	public AdapterCommonSingleStyle(Context context, List<T> list, int layoutId) {
		mInflater = LayoutInflater.from(context);
		this.layoutId = layoutId;
		this.list = onDealRawList(list);
	}

	/**
	 * Fills the views of one row from its item.
	 */
	protected abstract void convert(ViewHolder vh, T item);

	/**
	 * The list the rows are built from; the default keeps it as given.
	 */
	public List onDealRawList(List rawData) {
		return rawData;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(layoutId, parent, false);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convert(holder, getItem(position));
		return convertView;
	}
}
