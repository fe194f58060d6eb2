package com.mobile.tcsm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.tcsm.jsonbean.HuanLiangBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.util.List;

/**
 * Rows of the recommended free apps: icon and name. Built without a context, so rows are
 * inflated from the list's own.
 */
public class HuanLiangAdapter extends BaseAdapter {

	private List<HuanLiangBean> list;

	/**
	 * The list is held, not copied, so pages the screen appends show after notifyDataSetChanged.
	 */
	public void setList(List<HuanLiangBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public HuanLiangBean getItem(int position) {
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
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_huanliang, parent, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(getItem(position).getImage_url(), holder.icon);
		holder.name.setText(getItem(position).getName());
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
