package com.mobile.tcsm.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.utils.Utility;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;

/**
 * City rows grouped by pinyin initial, from a list ordered by ListOrderUtil.getOrderNewList:
 * items with selected set are the letter headers (titlePinying holds the capital letter), the
 * others are cities. Headers cannot be clicked.
 */
public class CityLisyAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<Industry> citylist;
	private SharedPreferences sharedPreferences;

	public CityLisyAdapter(Context context, ArrayList<Industry> citylist) {
		mInflater = LayoutInflater.from(context);
		// Held by reference, so the caller's changes show after notifyDataSetChanged.
		this.citylist = citylist;
		sharedPreferences = context.getSharedPreferences("tcsm_settings",
				Context.MODE_PRIVATE);
	}

	/**
	 * Position of the header of the letter at index letterIndex of the letter bar (0 = "A",
	 * 26 = "#"), or -1 when no city starts with it.
	 */
	public int getFirstIndex(int letterIndex) {
		String letter = String.valueOf(Utility.getChar(letterIndex));
		for (int i = 0; i < citylist.size(); i++) {
			if (citylist.get(i).isSelected()
					&& letter.equals(citylist.get(i).titlePinying)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		return citylist == null ? 0 : citylist.size();
	}

	@Override
	public Object getItem(int position) {
		return citylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !citylist.get(position).isSelected();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item, parent, false);
			holder.letter = (TextView) convertView.findViewById(R.id.group_text);
			holder.name = (TextView) convertView.findViewById(R.id.listcity);
			if (sharedPreferences.getInt("font", 0) == 1) {
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.name.getTextSize() + 2);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Industry city = citylist.get(position);
		if (city.isSelected()) {// 字母标题
			holder.letter.setVisibility(View.VISIBLE);
			holder.letter.setText(city.titlePinying);
			holder.name.setVisibility(View.GONE);
		} else {
			holder.letter.setVisibility(View.GONE);
			holder.name.setVisibility(View.VISIBLE);
			holder.name.setText(city.getTitle());
		}
		return convertView;
	}

	class ViewHolder {
		TextView letter;
		TextView name;
	}
}
