/*
 * Binds a list of Industry entries to grid cells, each showing the entry's title and a flag image
 * that is visible only when the entry is selected. Cells are recycled through a ViewHolder kept as
 * the view tag, and a stored font setting enlarges the title once for each newly inflated cell.
 */
package com.mobile.tcsm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.tcsm.jsonbean.Industry;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;

public class IndustryGridAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater = null;
	ArrayList<Industry> list;
	/**
	 * Read for the "font" key; a value of 1 means enlarged text, while any other value or a
	 * missing key (default 0) keeps the layout size.
	 */
	private SharedPreferences sharedPreferences;

	public IndustryGridAdapter(Context context, ArrayList<Industry> data) {
		this.context = context;
		this.list = data;
		sharedPreferences = this.context.getSharedPreferences(
				"tcsm_settings", Context.MODE_PRIVATE);
		inflater = LayoutInflater.from(context);
	}

	class ViewHolder {
		TextView title;
		ImageView selectedFlag;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.industry_level4_gridview_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.title = (TextView) convertView
					.findViewById(R.id.item);
			mViewHolder.selectedFlag = (ImageView) convertView
					.findViewById(R.id.selectedFlag);
			// Applied only when a cell is first inflated, so recycled cells are never enlarged
			// twice; for example a 14 px title becomes 16 px.
			if (sharedPreferences.getInt("font", 0) == 1) {
				mViewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						mViewHolder.title.getTextSize() + 2);
			}
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		if (list.get(position) != null
				&& list.get(position).getTitle() != null) {
			mViewHolder.title.setText(list.get(position).getTitle());
		}
		// Both branches set the visibility, so a recycled cell never keeps the previous entry's
		// flag; a null entry counts as unselected.
		if (list.get(position) != null && list.get(position).isSelected()) {
			mViewHolder.selectedFlag.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.selectedFlag.setVisibility(View.GONE);
		}
		return convertView;
	}

}
