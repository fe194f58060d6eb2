/*
 * Shows a list of community updates, each row with a time, its receivers and its text, and turns
 * the stored timestamps, counted in seconds, into readable dates.
 */
package com.mobile.tcsm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mobile.tcsm.jsonbean.CommunityDynamicList;
import com.mobile.tcsm.ui.businessmess.CommunityDynamicsList;
import com.mobile.tcsm.utils.Tool;
import com.brivaren.samecitybusiness.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * @explain 社群动态列表适配器
 */
public class CommunityDynamicsAdapter extends BaseAdapter {
	private CommunityDynamicsList context;
	private LayoutInflater inflater;
	private ArrayList<CommunityDynamicList.DataList> list;

	public CommunityDynamicsAdapter(CommunityDynamicsList context, ArrayList<CommunityDynamicList.DataList> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty instead of throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_communitydynamics_list_item, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.communitydynamic_time_tv);
			holder.users = (TextView) convertView.findViewById(R.id.communitydynamic_users_tv);
			holder.content = (TextView) convertView.findViewById(R.id.communitydynamic_content_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each field is set when its value is non-empty and cleared otherwise, so a recycled
		// view keeps none of the text it last held.
		if (!Tool.isEmpty(list.get(position).time)) {
			holder.time.setText(getStrTimeHuodong(list.get(position).time));
		} else {
			holder.time.setText("");
		}

		if (!Tool.isEmpty(list.get(position).receivers)) {
			holder.users.setText(list.get(position).receivers);
		} else {
			holder.users.setText("");
		}

		if (!Tool.isEmpty(list.get(position).content)) {
			holder.content.setText(list.get(position).content);
		} else {
			holder.content.setText("");
		}
		return convertView;
	}

	/**
	 * Reads time as whole seconds since the epoch, multiplies by 1000 for Date and formats month
	 * and day in the device's time zone; for "86400" it gives the date one day after the epoch. An
	 * empty string gives an empty result, and non-digits make Long.valueOf throw
	 * NumberFormatException.
	 */
	public String getStrTime(String time) {
		String re_StrTime = "";
		if (time.equals("")) {
			re_StrTime = "";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
			long loc_time = Long.valueOf(time);
			re_StrTime = sdf.format(new Date(loc_time * 1000));
		}
		return re_StrTime;
	}

	/**
	 * Same conversion as getStrTime but with the full date and time to the second; getView calls
	 * it only when Tool.isEmpty is false for the value.
	 */
	public String getStrTimeHuodong(String time) {
		String re_StrTime = "";
		if (time.equals("")) {
			re_StrTime = "";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long loc_time = Long.valueOf(time);
			re_StrTime = sdf.format(new Date(loc_time * 1000));
		}
		return re_StrTime;
	}

	/**
	 * Caches the three text views so a recycled row skips findViewById.
	 */
	private class ViewHolder {
		TextView time;
		TextView users;

		TextView content;
	}

}
