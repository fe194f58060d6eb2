/*
 * Binds CommunityData.CommunityInfo rows from a list set through setListData, reusing views
 * through a ViewHolder in the row tag. Each bind loads the logo or a default picture, shows the
 * authenticated mark only when is_authenticated is "1", and labels the button from the ownership
 * string. Button taps go to the BtnClick given to the constructor, together with the row position,
 * so the caller looks up the item itself.
 */
package com.mobile.tcsm.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.tcsm.jsonbean.CommunityData;
import com.mobile.tcsm.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;

/**
 * Community rows of the social group screen: logo, name, the authenticated mark and one button
 * whose label follows ownership ("2" owner or manager: 管理, "1" member: 已加入, other: 申请加入).
 * The button reports its row to BtnClick, which acts on the ownership.
 */
public class SocialGroupListAddapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<CommunityData.CommunityInfo> listData;
	private BtnClick listener;
	private SharedPreferences sharedPreferences;

	public SocialGroupListAddapter(Context context, BtnClick listener) {
		mInflater = LayoutInflater.from(context);
		this.listener = listener;
		sharedPreferences = context.getSharedPreferences("tcsm_settings",
				Context.MODE_PRIVATE);
	}

	public void setListData(ArrayList<CommunityData.CommunityInfo> listData) {
		// Held by reference, not copied; call notifyDataSetChanged after setting or changing it.
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return Tool.isEmpty(listData) ? 0 : listData.size();
	}

	@Override
	public CommunityData.CommunityInfo getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.socialgroup_item, parent, false);
			holder.imgGroup = (ImageView) convertView.findViewById(R.id.imgGroup);
			holder.imgGroup1 = (ImageView) convertView.findViewById(R.id.imgGroup1);
			holder.tvGroupName = (TextView) convertView.findViewById(R.id.tvGroupName);
			holder.BtnAdd = (Button) convertView.findViewById(R.id.BtnAdd);
			// The larger-font setting ("font" == 1 in tcsm_settings) adds 2 px to the name's size.
			// This happens only when a row is inflated, so a recycled row is not enlarged again.
			if (sharedPreferences.getInt("font", 0) == 1) {
				holder.tvGroupName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						holder.tvGroupName.getTextSize() + 2);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommunityData.CommunityInfo info = getItem(position);
		// An empty image_url shows the bundled default picture in place of a logo.
		if (Tool.isEmpty(info.image_url)) {
			holder.imgGroup.setImageResource(R.drawable.morentu);
		} else {
			ImageLoader.getInstance().displayImage(info.image_url, holder.imgGroup);
		}
		holder.tvGroupName.setText(info.name);
		// Set to GONE explicitly otherwise, so a recycled row never keeps the mark.
		holder.imgGroup1.setVisibility("1".equals(info.is_authenticated) ? View.VISIBLE : View.GONE);
		// Compared as "x".equals(...), so a null ownership raises no exception and falls through
		// to the last label.
		if ("2".equals(info.ownership)) {
			holder.BtnAdd.setText("管理");
		} else if ("1".equals(info.ownership)) {
			holder.BtnAdd.setText("已加入");
		} else {
			holder.BtnAdd.setText("申请加入");
		}
		// Set on every bind, so a recycled row reports the position it shows now.
		holder.BtnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onBtnClickListener(v, position);
			}
		});
		return convertView;
	}

	public interface BtnClick {
		void onBtnClickListener(View v, int position);
	}

	class ViewHolder {
		ImageView imgGroup;
		ImageView imgGroup1;
		TextView tvGroupName;
		Button BtnAdd;
	}
}
