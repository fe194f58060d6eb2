/*
 * Lists phonebook groups as single-choice rows. The constructor copies each PhoneBook entry's name
 * and id into a Group, and states maps each position, as a string, to a selected flag. Tapping a
 * row clears every flag, marks that position, passes the group id to the hosting
 * PhoneBookGroupActivity and redraws. getView then copies each flag into the row's Group and picks
 * the check image.
 */
package com.mobile.tcsm.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.tcsm.jsonbean.PhoneBook;
import com.mobile.tcsm.ui.addressbook.PhoneBookGroupActivity;
import com.mobile.tcsm.utils.Tool;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 通讯录组适配器
 * @ClassName: PBgroupAdapter
 */
public class PBgroupAdapter extends BaseAdapter {
    
	private LayoutInflater mInflater;
	private Context context;
	private ArrayList<Group> groupListData = new ArrayList<Group>();
	
	/**
	 * Keys are String.valueOf(position); a key is added as false the first time its row is bound.
	 */
	private HashMap<String, Boolean> states = new HashMap<String, Boolean>();
	private SharedPreferences sharedPreferences;
	
	public PBgroupAdapter(Context context,PhoneBook phonebook) {
		mInflater = LayoutInflater.from(context);
		this.context=context;
		sharedPreferences =context.getSharedPreferences(
				"tcsm_settings", Context.MODE_PRIVATE);
		groupListData = new ArrayList<Group>();
		if (Tool.isEmpty(phonebook))
			return;
		if (Tool.isEmpty(phonebook.getData()))
			return;
		// Groups keep the order of phonebook.getData(), and every group starts unselected.
		for (int i = 0, groupSize = phonebook.getData().length; i < groupSize; i++) {
			Group g = new Group();
			g.setGroupname(phonebook.getData()[i].getGroup_name());
			g.setSeleted(false);
			g.setGroupId(phonebook.getData()[i].group_id);
			groupListData.add(g);
		}
	}
	
	/**
	 * Returns the live list; the seleted flags in it are current only for rows that getView has
	 * bound since the last tap.
	 */
	public ArrayList<Group> getListData() {
		return groupListData;
	}

	@Override
	public int getCount() {
		return groupListData.size();
	}

	@Override
	public Group getItem(int position) {
		return groupListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; rows here are told apart by position alone.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_pbgroup, parent, false);
			holder.groupname = (TextView) convertView.findViewById(R.id.groupname);
			holder.img_select = (ImageView) convertView.findViewById(R.id.img_select);
			holder.PBlayout=(LinearLayout) convertView.findViewById(R.id.PBlayout);
			if (sharedPreferences.getInt("font", 0) == 1) {
				holder.groupname.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.groupname.getTextSize()+2.0F);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.groupname.setText(getItem(position).getGroupname());
		// The listener is replaced on every bind, so it captures the position this view shows now.
		holder.PBlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resetting every stored key before marking one leaves at most one true flag.
				Iterator<String> it = states.keySet().iterator();
				while (it.hasNext()) {
					states.put(it.next(), false);
				}
				((PhoneBookGroupActivity)context).setGroup_id(getItem(position).groupId);
				states.put(String.valueOf(position), true);
				
				PBgroupAdapter.this.notifyDataSetChanged();
			}
		});

		boolean res = false;
		// A missing or false entry is stored as false. After tapping position 2 with rows 0 and 1
		// already bound, states holds "0" false, "1" false and "2" true.
		if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false) {
			res = false;
			states.put(String.valueOf(position), false);
		} else
			res = true;
		getItem(position).setSeleted(res);
		// checkon marks the chosen group, and check marks all others.
		if (getItem(position).isSeleted()) {
			holder.img_select.setBackgroundResource(R.drawable.checkon);
		} else {
			holder.img_select.setBackgroundResource(R.drawable.check);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView groupname;
		ImageView img_select;
		LinearLayout PBlayout;
	}

	/**
	 * One row's data: its name, its id and whether it is currently selected.
	 */
	public class Group {
		public String groupname;// 组名
		public String groupId;// 组名id
		public boolean seleted;// 是否被选中

		public String getGroupname() {
			return groupname;
		}
		public String getGroupId() {
			return groupId;
		}
		public void setGroupId(String groupId) {
			this.groupId = groupId;
		}

		public void setGroupname(String groupname) {
			this.groupname = groupname;
		}

		public boolean isSeleted() {
			return seleted;
		}

		public void setSeleted(boolean seleted) {
			this.seleted = seleted;
		}

	}

}
