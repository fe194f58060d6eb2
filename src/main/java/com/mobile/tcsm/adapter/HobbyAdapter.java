/*
 * Adapts a list of Hobby to grid cells inflated from hobby_item, with a ViewHolder cached in each
 * cell's tag. getView reads the name and the select flag from the item on every bind, so once a
 * Hobby's flag changes, notifyDataSetChanged redraws its mark.
 */
package com.mobile.tcsm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.tcsm.jsonbean.Hobby;
import com.brivaren.samecitybusiness.R;

import java.util.List;

/**
 * Hobby cells of the hobby grid: the name, and the check mark (R.id.hobby_rightbg) visible while
 * the hobby is selected. The screen toggles the mark of a tapped cell itself.
 */
public class HobbyAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Hobby> hobbylist;

	public HobbyAdapter(Context context, List<Hobby> hobbylist) {
		mInflater = LayoutInflater.from(context);
		this.hobbylist = hobbylist;
	}

	@Override
	public int getCount() {
		return hobbylist == null ? 0 : hobbylist.size();
	}

	@Override
	public Hobby getItem(int position) {
		return hobbylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.hobby_item, parent, false);
			holder.hobby = (TextView) convertView.findViewById(R.id.hobby);
			holder.rightbg = (ImageView) convertView.findViewById(R.id.hobby_rightbg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.hobby.setText(getItem(position).getName());
		// INVISIBLE rather than GONE keeps the mark's space, so the cell's layout does not shift
		// when it is toggled. Both states are set on every bind, so a recycled cell never keeps
		// the last one.
		holder.rightbg.setVisibility(getItem(position).isSelect() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	class ViewHolder {
		TextView hobby;
		ImageView rightbg;
	}
}
