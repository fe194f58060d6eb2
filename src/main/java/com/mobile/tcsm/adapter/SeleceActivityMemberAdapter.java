/*
 * Backs an expandable list in SelectActivityMemberActivity, where each group is a phone-book group
 * and each child is a member card that can be ticked. setPhonebook fills groupList from the
 * PhoneBook's data array, so group positions match that array's indices and getChild reads members
 * straight from it. Ticking a card, or the select-all and invert helpers, flips the member's
 * isseleted flag and reports its stored user id to the activity through addhash or removehash.
 * Industry titles come from an asset XML read once in the constructor, and a "font" preference of
 * 1 enlarges text by 2 px when a row is first inflated.
 */
package com.mobile.tcsm.adapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.jsonbean.PhoneBook;
import com.mobile.tcsm.ui.addressbook.AboutCommunityActivity;
import com.mobile.tcsm.ui.addressbook.SelectActivityMemberActivity;
import com.mobile.tcsm.utils.MyXmlSerializer;
import com.mobile.tcsm.utils.StringUtils;
import com.mobile.tcsm.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;

public class SeleceActivityMemberAdapter extends BaseExpandableListAdapter {
	/**
	 * Source of both groups and children; getChild indexes its data array directly, with no bounds
	 * or null checks.
	 */
	private PhoneBook phonebook;
	/**
	 * Group names in the same order as phonebook.getData(), so position i here names data[i].
	 */
	private ArrayList<String> groupList = new ArrayList<String>();
	/**
	 * Stays null if reading the asset throws, in which case findIndustryById always returns "--".
	 */
	private ArrayList<Industry> IndustryData;
	private LayoutInflater inflater;
	private SelectActivityMemberActivity context;
	private SharedPreferences sharedPreferences;

	public SeleceActivityMemberAdapter(SelectActivityMemberActivity context) {
		this.context = context;
		sharedPreferences = context.getSharedPreferences(
				"tcsm_settings", context.MODE_PRIVATE);
		// Any failure while reading the industry table is only printed, so the adapter still
		// builds and shows "--" for industries.
		try {
			IndustryData = MyXmlSerializer.readXml(this.context, this.context
					.getResources().getAssets().open("tradesimple.xml"));
		} catch (Throwable e) {
			e.printStackTrace();
		}

		inflater = LayoutInflater.from(context);
	}

	public PhoneBook getPhonebook() {
		return phonebook;
	}

	/**
	 * groupList is replaced before the empty checks, so a null phonebook or one with no data
	 * leaves zero groups instead of the previous names.
	 */
	public void setPhonebook(PhoneBook phonebook) {
		this.groupList = new ArrayList<String>();
		this.phonebook = phonebook;
		if (Tool.isEmpty(phonebook)) {
			return;
		}
		if (Tool.isEmpty(phonebook.getData())) {
			return;
		}

		for (int i = 0; i < phonebook.getData().length; i++) {
			groupList.add(phonebook.getData()[i].group_name);
		}
	}

	/**
	 * Linear search that returns the title of the first entry whose id equals the given one; a
	 * missing table, an empty id or no match all give "--".
	 */
	public String findIndustryById(String id) {
		if (Tool.isEmpty(IndustryData)) {
			return "--";
		}

		if (Tool.isEmpty(id)) {
			return "--";
		}

		for (int i = 0; i < IndustryData.size(); i++) {
			if (id.equals(IndustryData.get(i).getId())) {
				return IndustryData.get(i).getTitle();
			}
		}
		return "--";
	}

	public int getGroupCount() {
		return Tool.isEmpty(groupList) ? 0 : groupList.size();
	}

	/**
	 * Each level (phonebook, data array, group, users) is checked so a missing level yields 0
	 * children instead of throwing; groupPosition itself is not range-checked.
	 */
	public int getChildrenCount(int groupPosition) {
		if (Tool.isEmpty(phonebook) || Tool.isEmpty(phonebook.getData())
				|| Tool.isEmpty(phonebook.getData()[groupPosition])
				|| Tool.isEmpty(phonebook.getData()[groupPosition].users)) {
			return 0;
		}
		return phonebook.getData()[groupPosition].users.length;
	}

	public String getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	public PhoneBook.GroupData.ChildData getChild(int groupPosition, int childPosition) {
		return phonebook.getData()[groupPosition].users[childPosition];
	}

	/**
	 * Positions serve as ids, so child ids repeat across groups (the first child of every group
	 * has id 0).
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Builds or reuses a group header and fills in its name, member count and expand arrow.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		if (convertView == null) {
			groupHolder = new GroupHolder();
			convertView = inflater.inflate(R.layout.item_letter, null);
			groupHolder.text = (TextView) convertView.findViewById(R.id.tv);

			groupHolder.member_num = (TextView) convertView
					.findViewById(R.id.member_num);

			groupHolder.arrow = (ImageView) convertView.findViewById(R.id.arrow);

			// The 2 px enlargement runs only when a view is inflated, so a recycled header is not
			// enlarged again on each bind.
			if (sharedPreferences.getInt("font", 0) == 1) {
				groupHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						groupHolder.text.getTextSize() + 2);
			}
			convertView.setTag(groupHolder);

		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		// A group whose users array is null shows a count of 0.
		int num = 0;
		if (phonebook.getData()[groupPosition].getUsers() != null) {
			num = phonebook.getData()[groupPosition].getUsers().length;
		}
		groupHolder.member_num.setText(num + "");

		groupHolder.text.setText(getGroup(groupPosition).toString());

		// The arrow drawable follows the expansion state on every bind, because a recycled header
		// may carry the other state.
		if (isExpanded) {
			groupHolder.arrow.setImageResource(R.drawable.right_arrow_group_down);
		} else {
			groupHolder.arrow.setImageResource(R.drawable.right_arrow_group_up);
		}

		return convertView;
	}

	private class GroupHolder {
		private TextView text;
		private TextView member_num;
		private ImageView arrow;
	}

	/**
	 * Binds one member card; since views are recycled, every field is set or hidden on each call
	 * so nothing carries over from the previous member.
	 */
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder;
		if (convertView == null) {
			childHolder = new ChildHolder();

			convertView = inflater.inflate(R.layout.item_select_personcard, null);

			childHolder.name = (TextView) convertView
					.findViewById(R.id.name);
			childHolder.TVcompany = (TextView) convertView
					.findViewById(R.id.TVcompany);

			childHolder.TVJob = (TextView) convertView
					.findViewById(R.id.TVJob);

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

			childHolder.sign = (ImageView) convertView
					.findViewById(R.id.sign);
			childHolder.IVidentif = (ImageView) convertView
					.findViewById(R.id.IVidentif);

			childHolder.company_shuxian_selectpersoncard = (TextView) convertView
					.findViewById(R.id.company_shuxian_managemember);
			childHolder.job_shuxian_selectpersoncard = (TextView) convertView
					.findViewById(R.id.job_shuxian_managemember);

			// Same once-per-inflation enlargement as the group header; IVxiehui and avatar_txt are
			// not included.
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

		// The checkbox drawable mirrors the member's isseleted flag, the same flag ItemClick and
		// the select-all helpers change.
		if (getChild(groupPosition, childPosition).isseleted == false) {
			childHolder.img_select.setBackgroundResource(R.drawable.check);
		} else {
			childHolder.img_select.setBackgroundResource(R.drawable.checkon);
		}

		// A fresh listener is attached on each bind so a recycled row toggles the member it now
		// shows, not the one it was created for.
		convertView.setOnClickListener(new ItemClick(groupPosition,
				childPosition, childHolder.img_select));

		// With no image URL a text avatar replaces the picture: it shows the name's first
		// character, e.g. "Li" gives "L", while a one-character name is shown whole and a null
		// name leaves it blank.
		String imgUrl = getChild(groupPosition, childPosition).getImage_url();
		if (Tool.isEmpty(imgUrl)) {
			childHolder.avatar.setVisibility(View.GONE);
			childHolder.avatar_txt.setVisibility(View.VISIBLE);
			// Cleared first so a recycled row does not keep the previous member's initial when
			// this name is null.
			childHolder.avatar_txt.setText("");

			if (StringUtils.isChinese(getChild(groupPosition, childPosition)
					.getName())) {
				childHolder.avatar_txt.setText(getChild(groupPosition,
						childPosition).getName().substring(0, 1));
			} else {
				if (getChild(groupPosition, childPosition).getName() != null) {
					if (getChild(groupPosition, childPosition).getName()
							.length() > 1) {
						childHolder.avatar_txt.setText(getChild(groupPosition,
								childPosition).getName().substring(0, 1));
					} else {
						childHolder.avatar_txt.setText(getChild(groupPosition,
								childPosition).getName());
					}
				}
			}

		} else {
			childHolder.avatar.setVisibility(View.VISIBLE);
			childHolder.avatar_txt.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(imgUrl, childHolder.avatar);
		}

		childHolder.name.setText(getChild(groupPosition, childPosition)
				.getName());

		// Authentication flags are the string "1" when set; any other value, including null, shows
		// the unverified icon.
		if ("1".equals(getChild(groupPosition, childPosition).is_person_authenticated)) {
			childHolder.sign.setImageResource(R.drawable.right);
		} else {
			childHolder.sign.setImageResource(R.drawable.right1);
		}

		// An empty company hides the company icon and its divider and blanks the text; otherwise
		// the icon reflects is_company_authenticated.
		String Company_name = getChild(groupPosition, childPosition).company_name;
		if (Tool.isEmpty(Company_name)) {
			childHolder.IVidentif.setVisibility(View.GONE);
			childHolder.company_shuxian_selectpersoncard.setVisibility(View.GONE);
			childHolder.TVcompany.setText("");
		} else {
			childHolder.IVidentif.setVisibility(View.VISIBLE);
			childHolder.company_shuxian_selectpersoncard.setVisibility(View.VISIBLE);
			childHolder.TVcompany.setText(Company_name);

			if ("1".equals(getChild(groupPosition, childPosition).is_company_authenticated)) {
				childHolder.IVidentif.setImageResource(R.drawable.mycomicon);
			} else {
				childHolder.IVidentif.setImageResource(R.drawable.mycomicon1);
			}
		}

		if (Tool.isEmpty(getChild(groupPosition, childPosition).job)) {
			childHolder.TVJob.setText("");
			childHolder.job_shuxian_selectpersoncard.setVisibility(View.GONE);
		} else {
			childHolder.TVJob.setText(getChild(groupPosition, childPosition).job);
			childHolder.job_shuxian_selectpersoncard.setVisibility(View.VISIBLE);
		}

		// Industry ids are resolved to titles through findIndustryById, so an unknown id shows
		// "--".
		String Industry_id = getChild(groupPosition, childPosition).industry_id;
		if (Tool.isEmpty(Industry_id)) {
			childHolder.TVdomain.setVisibility(View.GONE);
		} else {
			childHolder.TVdomain.setVisibility(View.VISIBLE);
			childHolder.TVdomain.setText(findIndustryById(Industry_id));
		}

		String Coc_name = getChild(groupPosition, childPosition).coc_name;
		if (Tool.isEmpty(Coc_name)) {
			childHolder.IVshanghui.setVisibility(View.GONE);
		} else {
			childHolder.IVshanghui.setVisibility(View.VISIBLE);
			childHolder.IVshanghui.setText(Coc_name);
			// The member is looked up again when clicked, using the captured positions, and its
			// coc_id is passed as "community_id".
			childHolder.IVshanghui.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intentSH = new Intent(context, AboutCommunityActivity.class);
					intentSH.putExtra("community_id", getChild(groupPosition,
							childPosition).coc_id);
					context.startActivity(intentSH);
				}
			});
		}

		String ass_name = getChild(groupPosition, childPosition).association_name;
		if (Tool.isEmpty(ass_name)) {
			childHolder.IVxiehui.setVisibility(View.GONE);
		} else {
			childHolder.IVxiehui.setVisibility(View.VISIBLE);
			childHolder.IVxiehui.setText(ass_name);
			// Same as the chamber link but passes association_id under the same "community_id"
			// key.
			childHolder.IVxiehui.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intentXH = new Intent(context, AboutCommunityActivity.class);
					intentXH.putExtra("community_id", getChild(groupPosition,
							childPosition).association_id);
					context.startActivity(intentXH);
				}
			});
		}

		return convertView;
	}

	private class ChildHolder {
		private TextView name;
		private TextView TVcompany,TVJob,TVdomain;
	    private TextView IVshanghui,IVxiehui;
		private ImageView sign,IVidentif;
		private ImageView avatar;
		private TextView avatar_txt,company_shuxian_selectpersoncard,job_shuxian_selectpersoncard;
		private ImageView img_select;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Toggles one member: it swaps the captured checkbox drawable directly instead of rebinding,
	 * flips isseleted and tells the activity to add or remove that member's stored user id.
	 */
	public class ItemClick implements OnClickListener {
		private int groupPosition;
		private int childPosition;
		private ImageView img_select;
		/**
		 * Holds the id from the most recent click; each click sets it again before use.
		 */
		String id;

		public ItemClick(int groupPosition, int childPosition,
				ImageView img_select) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
			this.img_select = img_select;
		}

		@Override
		public void onClick(View arg0) {

			if (getChild(groupPosition, childPosition).isseleted == true) {
				img_select.setBackgroundResource(R.drawable.check);
				getChild(groupPosition, childPosition).setIsseleted(false);
				id = getChild(groupPosition, childPosition).getStored_user_id();
				context.removehash(id);
			} else {
				img_select.setBackgroundResource(R.drawable.checkon);
				getChild(groupPosition, childPosition).setIsseleted(true);
				id = getChild(groupPosition, childPosition).getStored_user_id();
				context.addhash(id);
			}

		}

	}
	
	/**
	 * Marks every member in every group as selected and calls addhash for each one, including
	 * members already selected, then redraws so all checkboxes update.
	 */
	public void SelectAllItem() {
		String id;
		for (int i = 0; i < getGroupCount(); i++) {
			for (int j = 0; j < getChildrenCount(i); j++) {
				getChild(i, j).setIsseleted(true);
				id = getChild(i, j).getStored_user_id();
				context.addhash(id);
			}
		}
		notifyDataSetChanged();
	}

	
	/**
	 * Inverts each member's selection, e.g. selected A and unselected B become unselected A
	 * (removehash) and selected B (addhash).
	 */
	public void SelectBackAllItem() {
		String id;
		for (int i = 0; i < getGroupCount(); i++) {
			for (int j = 0; j < getChildrenCount(i); j++) {
				if (getChild(i, j).isseleted) {
					getChild(i, j).setIsseleted(false);
					id = getChild(i, j).getStored_user_id();
					context.removehash(id);
				} else {
					getChild(i, j).setIsseleted(true);
					id = getChild(i, j).getStored_user_id();
					context.addhash(id);
				}
			}
		}
		// Needed because, unlike ItemClick, this method changes flags without touching any row's
		// views.
		notifyDataSetChanged();
	}
}
