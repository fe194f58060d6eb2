package com.mobile.tcsm.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * Row holder of AdapterCommonSingleStyle: keeps the inflated row and caches the views looked up
 * in it, so convert() finds each child only once per row.
 */
public class ViewHolder {

	private final View convertView;
	private final SparseArray<View> views = new SparseArray<View>();

	public ViewHolder(View convertView) {
		this.convertView = convertView;
		convertView.setTag(this);
	}

	public View getConvertView() {
		return convertView;
	}

	/**
	 * Returns the child with this id, cast to the type the caller assigns it to.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}
}
