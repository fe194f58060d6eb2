/*
 * Shows a two-level, expandable directory of common phone numbers read from the asset phoneno.xml.
 * Entries whose father id is "0" become the groups. Entries whose father id equals a group's id
 * become that group's children. Tapping a child row or its phone icon starts a call to its number.
 * Children are never cached per group: findPhoneNo scans every entry again on each count, lookup
 * or click, and overwrites the shared twolevel field each time.
 */
package com.mobile.tcsm.ui.addressbook;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.jsonbean.CommonPhoneNo;
import com.mobile.tcsm.utils.MyXmlSerializer;
import com.mobile.tcsm.utils.Tool;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;

public class CommonNumberActivity extends BaseActivity {
	private ExpandableListView expandablelist;
	/**
	 * allhoneNolevel holds every parsed entry, onelevel the top-level groups, and twolevel the
	 * result of the latest findPhoneNo call.
	 */
	private ArrayList<CommonPhoneNo> allhoneNolevel, onelevel, twolevel;

	@Override
	public void init() {
		setTitleString(getString(R.string.function_cyhm));
		// 找到控件，创建适配器，并绑定给listview
		expandablelist = (ExpandableListView) findViewById(R.id.expandablelist);
		// 获取所有数据
		if (Tool.isEmpty(allhoneNolevel)) {
			try {
				allhoneNolevel = MyXmlSerializer.readXmlForCommonPhoneNo(this,
						this.getResources().getAssets().open("phoneno.xml"));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		// 找到第一分类信息
		onelevel = findPhoneNo("0");

		expandablelist.setAdapter(new CommonNUmAdapter(this));
		// 子节点点击监听，拨打电话
		expandablelist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Children are found again from the group's id; they come back in the same order
				// the adapter used, so childPosition points at the tapped entry.
				String fid = onelevel.get(groupPosition).getId();
				ArrayList<CommonPhoneNo> twoelevel = findPhoneNo(fid);
				String phonenumber = twoelevel.get(childPosition).getNumber();
				// An entry without a number does nothing on tap.
				if (!Tool.isEmpty(phonenumber)) {
					// The CALL action dials straight away instead of opening the dialer.
					Intent intent = new Intent("android.intent.action.CALL",
							Uri.parse("tel:" + phonenumber));
					startActivity(intent);
				}
				return false;
			}
		});
	}

	/**
	 * Linear scan that keeps file order. Example: entries A(id 1, father 0), B(id 2, father 1),
	 * C(id 3, father 1) give [B, C] for "1". A new list is returned each time, empty when no data
	 * is loaded or id is empty.
	 */
	private ArrayList<CommonPhoneNo> findPhoneNo(String id) {
		twolevel = new ArrayList<CommonPhoneNo>();
		if (!Tool.isEmpty(allhoneNolevel) && !Tool.isEmpty(id))
			for (int i = 0, size = allhoneNolevel.size(); i < size; i++)
				if (allhoneNolevel.get(i).getFatherid().equals(id))
					twolevel.add(allhoneNolevel.get(i));
		return twolevel;
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_commonnum;
	}

	@Override
	protected void VoiceButtonClick() {

	}

	@Override
	protected void RightTopButtonClick() {

	}

	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	@Override
	protected void onBackKeyDown() {
		finish();
	}

	// 定义一个内部类
	private class CommonNUmAdapter extends BaseExpandableListAdapter {
		// 这里需要一个上下文对象
		private Context context;
		private LayoutInflater inflater;

		public CommonNUmAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		// 内部类
		private class GroupHolder {
			private TextView groupT;
			private ImageView arrow;
		}

		private class ChildHolder {
			private TextView tv;
			private TextView num;
			private ImageView iv_tel;
		}

		// 一级标签的数量
		@Override
		public int getGroupCount() {
			return Tool.isEmpty(onelevel) ? 0 : onelevel.size();
		}

		// 二级标签的数量
		@Override
		public int getChildrenCount(int groupPosition) {
			// The count comes from a full rescan via findPhoneNo for the group's id.
			return Tool.isEmpty(onelevel)
					&& Tool.isEmpty(onelevel.get(groupPosition)) ? 0
					: findPhoneNo(onelevel.get(groupPosition).getId()).size();

		}

		@Override
		public CommonPhoneNo getGroup(int groupPosition) {
			return onelevel.get(groupPosition);
		}

		@Override
		public CommonPhoneNo getChild(int groupPosition, int childPosition) {
			ArrayList<CommonPhoneNo> twoelevel = findPhoneNo(onelevel.get(
					groupPosition).getId());
			// Falls back to a blank CommonPhoneNo when the lookup finds no children or the entry
			// is empty.
			return Tool.isEmpty(twoelevel) || Tool.isEmpty(twoelevel.get(childPosition)) ? new CommonPhoneNo() :  twoelevel.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions, and hasStableIds reports them as stable.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		// 父标签的布局
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder holder = null;
			// A recycled row reuses the holder stored in its tag instead of looking its views up
			// again.
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = inflater.inflate(R.layout.item_list_phoneno_head,
						null);
				holder.groupT = (TextView) convertView.findViewById(R.id.tv);
				holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
				convertView.setTag(holder);
			} else
				holder = (GroupHolder) convertView.getTag();

			holder.groupT.setText(getGroup(groupPosition).level1);

			// The arrow image follows the group's expanded state.
			if (isExpanded) {
				holder.arrow.setImageResource(R.drawable.arrow_d);
			} else {
				holder.arrow.setImageResource(R.drawable.arrow_up);
			}
			return convertView;
		}

		// 子标签的布局
		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			ChildHolder holder = null;
			if (convertView == null) {
				holder = new ChildHolder();
				convertView = inflater.inflate(R.layout.item_list_phoneno,
						null);
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				holder.num = (TextView) convertView.findViewById(R.id.num);
				holder.iv_tel = (ImageView) convertView
						.findViewById(R.id.iv_tel);
				convertView.setTag(holder);
			} else
				holder = (ChildHolder) convertView.getTag();

			// The number is copied to a final local so the icon's click listener can dial it; each
			// getChild call here rescans the entries.
			final String phonenumber = getChild(groupPosition, childPosition)
					.getNumber();
			holder.tv.setText(getChild(groupPosition, childPosition).getLevel2());
			holder.num.setText(getChild(groupPosition, childPosition).getNumber());
			holder.iv_tel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent("android.intent.action.CALL",
							Uri.parse("tel:" + phonenumber));
					startActivity(intent);
				}
			});
			return convertView;
		}

		// 子元素设置为可选
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children must be selectable for onChildClick to receive taps.
			return true;
		}
	}
}
