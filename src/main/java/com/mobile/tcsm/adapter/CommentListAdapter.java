/*
 * Binds each CommentList.comment to a comment_list_item row, reusing row views through a
 * ViewHolder kept in the row's tag. getView makes three choices per row: a photo or an initial for
 * the commenter, an empty or formatted time, and a picture or the dynamic's text for the commented
 * dynamic. Each branch sets the visibility of both views in its pair, so a recycled row never
 * keeps the other state.
 */
package com.mobile.tcsm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.tcsm.jsonbean.CommentList;
import com.mobile.tcsm.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Comments made on the user's dynamics: who commented, what and when, and beside it the
 * commented dynamic, as its first image (or its shared activity's image) or else its text.
 */
public class CommentListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<CommentList.comment> list;

	public CommentListAdapter(Context context, List<CommentList.comment> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public CommentList.comment getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.comment_list_item, parent, false);
			holder.touxiang = (ImageView) convertView.findViewById(R.id.comment_list_touxiang1);
			holder.touxiang_txt = (TextView) convertView.findViewById(R.id.comment_list_touxiang1_txt);
			holder.title = (TextView) convertView.findViewById(R.id.comment_list_title1);
			holder.content = (TextView) convertView.findViewById(R.id.comment_list_content1);
			holder.time = (TextView) convertView.findViewById(R.id.comment_list_time1);
			holder.img = (ImageView) convertView.findViewById(R.id.comment_list_img2);
			holder.dynamic_tv = (TextView) convertView.findViewById(R.id.comment_list_comment_tv1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentList.comment c = getItem(position);

		// With no avatar URL, the first character of the name stands in for the photo.
		if (Tool.isEmpty(c.comment_user_image_url)) {
			holder.touxiang.setVisibility(View.GONE);
			holder.touxiang_txt.setVisibility(View.VISIBLE);
			// substring(0, 1) takes the first character, so a name beginning with "C" shows "C".
			// The isEmpty check comes first because substring on an empty string throws.
			holder.touxiang_txt.setText(Tool.isEmpty(c.comment_user_name) ? ""
					: c.comment_user_name.substring(0, 1));
		} else {
			holder.touxiang.setVisibility(View.VISIBLE);
			holder.touxiang_txt.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(c.comment_user_image_url, holder.touxiang);
		}
		holder.title.setText(c.comment_user_name);
		holder.content.setText(c.comment_content);
		// comment_create_time is in epoch seconds.
		if (Tool.isEmpty(c.comment_create_time)) {
			holder.time.setText("");
		} else {
			// Seconds are multiplied by 1000 to get the milliseconds Date expects; for example,
			// "1400000000" becomes 1400000000000 ms. The L suffix keeps the product in long
			// arithmetic, and a new SimpleDateFormat is used on each bind, in the device's default
			// time zone.
			holder.time.setText(new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(Long
					.parseLong(c.comment_create_time) * 1000L)));
		}

		// The preview source is chosen in order: the first image's square URL, else the shared
		// activity's image URL, else none. For example, a comment with no images but a sharing
		// object shows sharing.image_url.
		String url = null;
		if (c.images != null && c.images.size() > 0) {
			url = c.images.get(0).square_image_url;
		} else if (c.sharing != null) {
			url = c.sharing.image_url;
		}
		// With no URL, the dynamic's own text fills the slot instead of a picture.
		if (Tool.isEmpty(url)) {
			holder.img.setVisibility(View.GONE);
			holder.dynamic_tv.setVisibility(View.VISIBLE);
			holder.dynamic_tv.setText(c.content);
		} else {
			holder.img.setVisibility(View.VISIBLE);
			holder.dynamic_tv.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(url, holder.img);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView touxiang;
		TextView touxiang_txt;
		TextView title;
		TextView content;
		TextView time;
		ImageView img;
		TextView dynamic_tv;
	}
}
