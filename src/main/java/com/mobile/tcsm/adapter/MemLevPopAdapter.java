package com.mobile.tcsm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.tcsm.jsonbean.CommunityTitle;
import com.brivaren.samecitybusiness.R;

/**
 * The member levels (titles) of LevelManageAdapter, shown as plain name rows in the pop-up where
 * a manager picks the level of a member; the list is kept by LevelManageAdapter.setListadata.
 */
public class MemLevPopAdapter extends LevelManageAdapter {

	private LayoutInflater mInflater;

	public MemLevPopAdapter(Context context) {
		super(context, null);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_poplevlist, parent, false);
			holder.member_level = (TextView) convertView.findViewById(R.id.member_level);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.member_level.setText(((CommunityTitle.Data) getItem(position)).getName());
		return convertView;
	}

	class ViewHolder {
		TextView member_level;
	}
}
