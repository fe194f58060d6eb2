package com.mobile.tcsm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivaren.samecitybusiness.R;

import java.util.List;

/**
 * Menu rows of the ChatPopWindow over a long-pressed message (e.g. "复制"). The row text sits in
 * R.id.tv_prompt, which the window reads to pick the action; txt_message is the pressed message's
 * text.
 */
public class ChatPromptAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> list;
	private String txt_message;

	public ChatPromptAdapter(Context context, String txt_message) {
		mInflater = LayoutInflater.from(context);
		this.txt_message = txt_message;
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	public String getTxt_message() {
		return txt_message;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public String getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.chat_prompt, parent, false);
			holder.tv_prompt = (TextView) convertView.findViewById(R.id.tv_prompt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_prompt.setText(getItem(position));
		return convertView;
	}

	class ViewHolder {
		TextView tv_prompt;
	}
}
