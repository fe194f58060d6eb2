package com.elrario.chat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elrario.chat.manager.EmojiManager;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the emoji grid: NUM faces of the chosen type, in the order of EmojiManager's map,
 * then the delete key at position NUM. The callers insert the key at page * NUM + position, so
 * cells past the end of a shorter set stay blank and cannot be clicked.
 */
public class FaceAdapter extends BaseAdapter {

	/** Faces per page; the callers' NUM. */
	private static final int NUM = 20;

	private LayoutInflater inflater;
	private int currentPage;
	private List<Integer> faceIds;

	public FaceAdapter(Activity activity, int currentPage, String emojiType) {
		inflater = LayoutInflater.from(activity);
		this.currentPage = currentPage;
		faceIds = new ArrayList<Integer>(EmojiManager.getInstance()
				.getWantedFaceType(emojiType).values());
	}

	@Override
	public int getCount() {
		return NUM + 1;
	}

	@Override
	public Object getItem(int position) {
		int index = currentPage * NUM + position;
		return position < NUM && index < faceIds.size() ? faceIds.get(index) : null;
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
		return position == NUM || getItem(position) != null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.face, parent, false);
			holder.faceIv = (ImageView) convertView.findViewById(R.id.face_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position == NUM) {// 最后一个是删除键
			holder.faceIv.setImageResource(R.drawable.emoji_delete);
		} else if (getItem(position) != null) {
			holder.faceIv.setImageResource((Integer) getItem(position));
		} else {
			holder.faceIv.setImageDrawable(null);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView faceIv;
	}
}
