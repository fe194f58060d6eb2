/*
 * Backs an expandable list in which each group is a title from the phonebook data and each child
 * is one member's card. setPhonebook copies the titles into groupList and the member arrays into
 * the childs map, and the getters and view binders read those collections. The type string decides
 * the row layout. With "1", each row has a manage button whose clicks go to the BtnClick callback.
 * Any other value shows a checkbox, whose state lives in each ChildData's isseleted flag.
 * Selection changes are mirrored into SelectGroupMemberActivity's static comma-joined id and name
 * strings, which are edited in step so that token k of one matches token k of the other.
 */
package com.mobile.tcsm.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.jsonbean.MemberUser;
import com.mobile.tcsm.ui.addressbook.AboutCommunityActivity;
import com.mobile.tcsm.ui.addressbook.SelectGroupMemberActivity;
import com.mobile.tcsm.utils.MyXmlSerializer;
import com.mobile.tcsm.utils.StringUtils;
import com.mobile.tcsm.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectGroupMemberAdapter extends BaseExpandableListAdapter {
	/**
	 * Kept alongside childs because getChildrenCount and getGroupView read the raw arrays in it to
	 * test for empty groups.
	 */
	private MemberUser phonebook;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Scratch list that setPhonebook replaces for each group, so after the loop it refers to the
	 * last group's list.
	 */
	private ArrayList<MemberUser.GroupData.ChildData> childDatas;
	/**
	 * Keyed by group index. A group whose users array is empty or null gets no entry, so get
	 * returns null for it.
	 */
	private Map<Integer, ArrayList<MemberUser.GroupData.ChildData>> childs = new HashMap<Integer, ArrayList<MemberUser.GroupData.ChildData>>();
	/**
	 * Holds the titles in data order, so index i here matches key i in childs.
	 */
	private ArrayList<String> groupList = new ArrayList<String>();
	/**
	 * "1" selects the manage layout with a button, and any other value selects the checkbox
	 * layout.
	 */
	private String type;
	private String usertype;
	private BtnClick listener;
	private SharedPreferences sharedPreferences;
	private ArrayList<Industry> IndustryData;

	/**
	 * Any Throwable while reading the tradesimple.xml asset is printed and swallowed, which leaves
	 * IndustryData null so that findIndustryById falls back to "--".
	 */
	public SelectGroupMemberAdapter(Context context, String Tpye,
			String userType, BtnClick listener) {
		super();
		this.context = context;
		this.type = Tpye;
		this.usertype = userType;
		this.listener = listener;
		sharedPreferences = context.getSharedPreferences(
				"tcsm_settings", Context.MODE_PRIVATE);
		try {
			IndustryData = MyXmlSerializer.readXml(context, context
					.getResources().getAssets().open("tradesimple.xml"));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		inflater = LayoutInflater.from(context);
	}

	public MemberUser getPhonebook() {
		return phonebook;
	}

	/**
	 * The first pass collects the titles and the second builds one list per group. childs.put runs
	 * inside the inner loop, so a group is stored only when it has at least one user. A null users
	 * array throws on .length, and the catch skips that group. Example: groups A with 2 users and
	 * B with 0 give groupList [A, B] and childs {0: [u1, u2]}.
	 */
	public void setPhonebook(MemberUser phonebook) {
		this.phonebook = phonebook;
		if (!Tool.isEmpty(phonebook) && !Tool.isEmpty(phonebook.getData())) {
			int groupSize = phonebook.getData().length;
			for (int i = 0; i < groupSize; i++) {
				groupList.add(phonebook.getData()[i].title_name);
			}
		}
		if (!Tool.isEmpty(phonebook) && !Tool.isEmpty(phonebook.getData())) {
			int groupSize = phonebook.getData().length;
			int childSize = 0;
			for (int i = 0; i < groupSize; i++) {
				childDatas = new ArrayList<MemberUser.GroupData.ChildData>();
				try {
					childSize = phonebook.getData()[i].users.length;
					for (int j = 0; j < childSize; j++) {
						childDatas.add(phonebook.getData()[i].users[j]);
						childs.put(i, childDatas);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			return;
		}
	}

	/**
	 * Removes the member only from the childs list, not from the phonebook arrays, so
	 * getChildrenCount, which sizes from childs, drops by one after the redraw.
	 */
	public void del(int groupPosition, int childPosition) {
		childs.get(groupPosition).remove(childPosition);
		notifyDataSetChanged();
	}

	/**
	 * Linear search by id. It returns "--" when the list failed to load, when the id is empty, or
	 * when no entry matches.
	 */
	public String findIndustryById(String id) {
		if (!Tool.isEmpty(IndustryData) && !Tool.isEmpty(id)) {
			int length = IndustryData.size();
			for (int i = 0; i < length; i++) {
				if (id.equals(IndustryData.get(i).getId())) {
					return IndustryData.get(i).getTitle();
				}
			}
		}
		return "--";
	}

	@Override
	public int getGroupCount() {
		return Tool.isEmpty(groupList) ? 0 : groupList.size();
	}

	/**
	 * Returns 0 when the phonebook, its data, the group or its users are empty. An out-of-range
	 * position throws inside the try and also yields 0. Otherwise it returns the size of the
	 * childs list, so removals made by del are counted.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		int result = 0;
		try {
			if (Tool.isEmpty(phonebook) || Tool.isEmpty(phonebook.getData())
					|| Tool.isEmpty(phonebook.getData()[groupPosition])) {
				return result;
			}
			if (Tool.isEmpty(phonebook.getData()[groupPosition].users)) {
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		result = childs.get(groupPosition).size();
		return result;
	}

	@Override
	public String getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public MemberUser.GroupData.ChildData getChild(int groupPosition, int childPosition) {
		return childs.get(groupPosition).get(childPosition);
	}

	/**
	 * Ids are plain positions. Child ids restart at 0 in every group, so children in different
	 * groups share ids.
	 */
	@Override
	public long getGroupId(int groupPosition) {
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

	/**
	 * Views are recycled through the holder in the tag. The font preference enlarges the title by
	 * 2 px only when a view is first inflated, so a recycled view keeps its already enlarged size.
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		if (convertView == null) {
			groupHolder = new GroupHolder();
			convertView = inflater.inflate(
					R.layout.item_letter, null);
			groupHolder.text = (TextView) convertView
					.findViewById(R.id.tv);
			groupHolder.member_num = (TextView) convertView
					.findViewById(R.id.member_num);
			groupHolder.arrow = (ImageView) convertView
					.findViewById(R.id.arrow);
			if (sharedPreferences.getInt("font", 0) == 1) {
				groupHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						groupHolder.text.getTextSize() + 2);
			}
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		// The count stays 0 when the group's users array is null. Example: a group with 3 members
		// shows "3/3".
		int num = 0;
		if (phonebook.getData()[groupPosition].users != null)
			num = getChildrenCount(groupPosition);
		try {
			groupHolder.member_num.setText(num + "/" + num);
			groupHolder.text.setText(getGroup(groupPosition).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (isExpanded)// true when expanded
			groupHolder.arrow
					.setImageResource(R.drawable.right_arrow_group_down);
		else
			groupHolder.arrow
					.setImageResource(R.drawable.right_arrow_group_up);

		return convertView;
	}

	/**
	 * Both layouts are searched with the same ids. BtnAdd is looked up only in type "1", and in
	 * the other mode it stays null, so its accesses below are guarded by the same type check.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder;
		if (convertView == null) {
			childHolder = new ChildHolder();
			if ("1".equals(type))// 显示add按钮
				convertView = inflater.inflate(R.layout.item_managememberlist,
						null);
			else
				convertView = inflater.inflate(R.layout.item_select_personcard,
						null);
			childHolder.name = (TextView) convertView.findViewById(R.id.name);
			childHolder.TVcompany = (TextView) convertView
					.findViewById(R.id.TVcompany);
			childHolder.TVJob = (TextView) convertView.findViewById(R.id.TVJob);
			childHolder.TVdomain = (TextView) convertView
					.findViewById(R.id.TVdomain);
			childHolder.IVshanghui = (TextView) convertView
					.findViewById(R.id.IVshanghui);
			childHolder.IVxiehui = (TextView) convertView
					.findViewById(R.id.IVxiehui);
			childHolder.avatar = (ImageView) convertView
					.findViewById(R.id.avatar);
			childHolder.avatar_txt = (TextView) convertView
					.findViewById(R.id.avatar_txt);
			childHolder.img_select = (ImageView) convertView
					.findViewById(R.id.img_select);
			childHolder.sign = (ImageView) convertView.findViewById(R.id.sign);
			childHolder.IVidentif = (ImageView) convertView
					.findViewById(R.id.IVidentif);
			childHolder.company_shuxian_selectpersoncard = (TextView) convertView
					.findViewById(R.id.company_shuxian_managemember);
			childHolder.job_shuxian_selectpersoncard = (TextView) convertView
					.findViewById(R.id.job_shuxian_managemember);
			if ("1".equals(type)) {
				childHolder.BtnAdd = (Button) convertView
						.findViewById(R.id.BtnManage);
				if ("user".equals(usertype))
					childHolder.BtnAdd
							.setVisibility(View.GONE);
				else
					childHolder.BtnAdd
							.setVisibility(View.VISIBLE);
			}
			if (sharedPreferences.getInt("font", 0) == 1) {
				childHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						childHolder.name.getTextSize() + 2);
				childHolder.TVcompany.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						childHolder.TVcompany.getTextSize() + 2);
				childHolder.TVJob.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						childHolder.TVJob.getTextSize() + 2);
				childHolder.TVdomain.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						childHolder.TVdomain.getTextSize() + 2);
				childHolder.IVshanghui.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						childHolder.IVshanghui.getTextSize() + 2);
			}
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		// A new listener is attached on every bind so that a recycled row reports its current
		// positions rather than the ones it was inflated with.
		if ("1".equals(type)) {

			childHolder.BtnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onBtnClickListener(v, groupPosition, childPosition);
				}
			});
		}
		// The checkbox image follows the flag stored on the ChildData rather than the view, so the
		// selection survives scrolling and recycling. ItemClick receives the positions and this
		// image view so it can flip both.
		if (!"1".equals(type)) {
			if (!getChild(groupPosition, childPosition).isseleted) {
				childHolder.img_select.setBackgroundResource(R.drawable.check);
			} else {
				childHolder.img_select.setBackgroundResource(R.drawable.checkon);
			}
			convertView.setOnClickListener(new ItemClick(groupPosition,
					childPosition, childHolder.img_select));
		}

		childHolder.name.setText(getChild(groupPosition, childPosition).name);
		String imgUrl = getChild(groupPosition, childPosition).image_url;
		// With no image URL, the avatar becomes a text badge showing the first character of the
		// name. A Chinese name and a name longer than one character take substring(0, 1), and a
		// name of length 0 or 1 is shown whole. Example: "Alice" shows "A".
		if (Tool.isEmpty(imgUrl)) {
			childHolder.avatar.setVisibility(View.GONE);
			childHolder.avatar_txt.setVisibility(View.VISIBLE);
			if (StringUtils.isChinese(getChild(groupPosition, childPosition).name)) {
				childHolder.avatar_txt.setText(getChild(groupPosition,
						childPosition).name.substring(0, 1));
			} else {
				if (getChild(groupPosition, childPosition).name != null) {
					if (getChild(groupPosition, childPosition).name.length() > 1) {
						childHolder.avatar_txt.setText(getChild(groupPosition,
								childPosition).name.substring(0, 1));
					} else {
						childHolder.avatar_txt.setText(getChild(groupPosition,
								childPosition).name);
					}
				}
			}
		} else {
			childHolder.avatar.setVisibility(View.VISIBLE);
			childHolder.avatar_txt.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(imgUrl, childHolder.avatar);
		}

		// User个人认证
		if ("1".equals(getChild(groupPosition, childPosition).is_person_authenticated)) {
			childHolder.sign.setImageResource(R.drawable.right);
		} else {
			childHolder.sign.setImageResource(R.drawable.right1);
		}

		// User所属公司
		String Company_name = getChild(groupPosition, childPosition).company_name;
		if (Tool.isEmpty(Company_name)) {
			childHolder.IVidentif.setVisibility(View.GONE);
			childHolder.company_shuxian_selectpersoncard
					.setVisibility(View.GONE);
			childHolder.TVcompany.setText("");
		} else {
			childHolder.IVidentif.setVisibility(View.VISIBLE);
			childHolder.company_shuxian_selectpersoncard
					.setVisibility(View.VISIBLE);
			childHolder.TVcompany.setText(Company_name);
			if ("1".equals(getChild(groupPosition, childPosition).is_company_authenticated)) {
				childHolder.IVidentif.setImageResource(R.drawable.mycomicon);
			} else {
				childHolder.IVidentif.setImageResource(R.drawable.mycomicon1);
			}
		}

		// User职位
		if (Tool.isEmpty(getChild(groupPosition, childPosition).job)) {
			childHolder.TVJob.setText("");
			childHolder.job_shuxian_selectpersoncard.setVisibility(View.GONE);
		} else {
			childHolder.TVJob.setText(getChild(groupPosition, childPosition).job);
			childHolder.job_shuxian_selectpersoncard.setVisibility(View.VISIBLE);
		}
		// User领域
		String Industry_id = getChild(groupPosition, childPosition).industry_id;
		if (Tool.isEmpty(Industry_id)) {
			childHolder.TVdomain.setVisibility(View.GONE);
		} else {

			childHolder.TVdomain.setVisibility(View.VISIBLE);
			childHolder.TVdomain.setText(findIndustryById(Industry_id));
		}
		// User商会
		String Coc_name = getChild(groupPosition, childPosition).coc_name;
		if (Tool.isEmpty(Coc_name)) {
			childHolder.IVshanghui.setVisibility(View.GONE);
		} else {
			childHolder.IVshanghui.setVisibility(View.VISIBLE);
			childHolder.IVshanghui.setText(Coc_name);
			childHolder.IVshanghui.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intentSH = new Intent(context,
							AboutCommunityActivity.class);
					intentSH.putExtra(
							"community_id",
							getChild(groupPosition, childPosition).coc_id);
					context.startActivity(intentSH);
				}
			});
		}
		// User协会
		String ass_name = getChild(groupPosition, childPosition).association_name;
		if (Tool.isEmpty(ass_name)) {
			childHolder.IVxiehui.setVisibility(View.GONE);
		} else {
			childHolder.IVxiehui.setVisibility(View.VISIBLE);
			childHolder.IVxiehui.setText(ass_name);
			childHolder.IVxiehui.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intentXH = new Intent(context,
							AboutCommunityActivity.class);
					intentXH.putExtra(
							"community_id",
							getChild(groupPosition, childPosition).association_id);
					context.startActivity(intentXH);
				}
			});
		}
		return convertView;
	}

	/**
	 * Toggles one row's flag and checkbox image and updates the shared strings. Selecting appends
	 * "," plus the id and "," plus the name, so an empty ids string becomes ",12". Deselecting
	 * first checks contains(id), which is a substring test, and then leaves exact token matching
	 * to removeSelectedMember.
	 */
	public class ItemClick implements View.OnClickListener {
		private int groupPosition;
		private int childPosition;
		private ImageView img_select;

		public ItemClick(int groupPosition, int childPosition,
				ImageView img_select) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
			this.img_select = img_select;
		}

		@Override
		public void onClick(View v) {

			if (getChild(groupPosition, childPosition).isseleted) {
				img_select.setBackgroundResource(R.drawable.check);
				getChild(groupPosition, childPosition).isseleted = false;
				String id = getChild(groupPosition, childPosition).member_user_id;
				String name = getChild(groupPosition, childPosition).name;
				if (SelectGroupMemberActivity.selectGroupMemberIds.contains(id)) {
					removeSelectedMember(id);
				}
			} else {
				img_select.setBackgroundResource(R.drawable.checkon);
				getChild(groupPosition, childPosition).isseleted = true;
				String id = getChild(groupPosition, childPosition).member_user_id;
				String name = getChild(groupPosition, childPosition).name;
				SelectGroupMemberActivity.selectGroupMemberIds = SelectGroupMemberActivity.selectGroupMemberIds + "," + id;
				SelectGroupMemberActivity.selectGroupMemberNames = SelectGroupMemberActivity.selectGroupMemberNames + ","
						+ name;
			}
		}
	}

	/**
	 * split with limit -1 keeps empty tokens, such as the one before a leading comma, so index k
	 * means the same slot in both strings. Only the first matching token is removed from each.
	 * Example: ids ",12,15", names ",Bob,Ann" and id 15 give k = 2, leaving ",12" and ",Bob".
	 */
	private void removeSelectedMember(String id) {
		String[] ids = SelectGroupMemberActivity.selectGroupMemberIds.split(",", -1);
		for (int k = 0; k < ids.length; k++) {
			if (ids[k].equals(id)) {
				SelectGroupMemberActivity.selectGroupMemberIds = removeToken(SelectGroupMemberActivity.selectGroupMemberIds, k);
				SelectGroupMemberActivity.selectGroupMemberNames = removeToken(SelectGroupMemberActivity.selectGroupMemberNames, k);
				return;
			}
		}
	}

	/**
	 * Rejoins every token except the one at index with commas. An index past the end returns the
	 * input unchanged. Example: (",12,15", 2) splits to ["", "12", "15"] and returns ",12".
	 */
	private static String removeToken(String joined, int index) {
		String[] parts = joined.split(",", -1);
		if (index >= parts.length) {
			return joined;
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (int i = 0; i < parts.length; i++) {
			if (i == index) {
				continue;
			}
			if (!first) {
				sb.append(',');
			}
			sb.append(parts[i]);
			first = false;
		}
		return sb.toString();
	}

	/**
	 * Caches the looked-up views of a child row. BtnAdd is set only in type "1".
	 */
	private class ChildHolder {
		private ImageView avatar;
		private TextView avatar_txt;
		private TextView TVcompany;
		private ImageView IVidentif;
		private ImageView sign;
		private TextView TVJob;
		private TextView TVdomain;
		private TextView IVshanghui;
		private TextView IVxiehui;
		private TextView name;
		private ImageView img_select;
		private TextView company_shuxian_selectpersoncard;
		private TextView job_shuxian_selectpersoncard;
		private Button BtnAdd;
	}

	private class GroupHolder {
		private TextView text;
		private TextView member_num;
		private ImageView arrow;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Forwards clicks to the BtnClick callback with the positions fixed at construction, in the
	 * same way as the inline listener in getChildView.
	 */
	public class AddBtnClickListener implements View.OnClickListener {

		private View v;
		private int childPosition;
		private int groupPosition;

		public AddBtnClickListener(View v, int groupPosition, int childPostion) {
			this.v = v;
			this.groupPosition = groupPosition;
			this.childPosition = childPostion;
		}

		@Override
		public void onClick(View v) {
			listener.onBtnClickListener(v, groupPosition, childPosition);
		}

	}

	/**
	 * Callback that receives the clicked view together with the row's group and child positions.
	 */
	public interface BtnClick {
		public void onBtnClickListener(View view, int groupPosition,
				int childPosition);
	}

	/**
	 * Marks every child selected and appends each id and name without checking the current flag,
	 * then notifyDataSetChanged redraws the checkboxes from the flags.
	 */
	public void SelectAllItem() {
		int groupCount = getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			int childcount = getChildrenCount(i);
			for (int j = 0; j < childcount; j++) {
				getChild(i, j).isseleted = true;
				String id = getChild(i, j).member_user_id;
				String name = getChild(i, j).name;
				SelectGroupMemberActivity.selectGroupMemberIds = SelectGroupMemberActivity.selectGroupMemberIds + "," + id;
				SelectGroupMemberActivity.selectGroupMemberNames = SelectGroupMemberActivity.selectGroupMemberNames + "," + name;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Inverts each child's flag. Members that were selected are removed from the shared strings,
	 * and unselected ones are appended. Example: A selected and B not gives strings that lose A
	 * and gain B.
	 */
	public void SelectBackAllItem() {
		int groupCount = getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			int childcount = getChildrenCount(i);
			for (int j = 0; j < childcount; j++) {
				if (getChild(i, j).isseleted) {
					getChild(i, j).isseleted = false;
					String id = getChild(i, j).member_user_id;
					String name = getChild(i, j).name;
					if (SelectGroupMemberActivity.selectGroupMemberIds.contains(id)) {
						removeSelectedMember(id);
					}
				} else {
					getChild(i, j).isseleted = true;
					String id = getChild(i, j).member_user_id;
					String name = getChild(i, j).name;
					SelectGroupMemberActivity.selectGroupMemberIds = SelectGroupMemberActivity.selectGroupMemberIds + "," + id;
					SelectGroupMemberActivity.selectGroupMemberNames = SelectGroupMemberActivity.selectGroupMemberNames + "," + name;
				}
			}
		}
		notifyDataSetChanged();
	}
}
