/*
 * Shows member groups from a PhoneBook as expandable headers, with each group's users as rows that
 * can be selected. Selection is kept in two places that must stay in step: each child's isseleted
 * flag and the static comma-separated string SelectMemberActivity.selectMemberIds. Row clicks,
 * select-all and invert-selection each flip the flag and add or remove ",id" in that string. The
 * group count stays zero until setPhonebook fills groupList, while child counts and child rows
 * read straight from the phonebook's data array. Industry titles come from an XML asset read once
 * in the constructor and are looked up by id as each row is bound.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.jsonbean.PhoneBook;
import com.mobile.tcsm.ui.addressbook.AboutCommunityActivity;
import com.mobile.tcsm.ui.addressbook.SelectMemberActivity;
import com.mobile.tcsm.utils.MyXmlSerializer;
import com.mobile.tcsm.utils.StringUtils;
import com.mobile.tcsm.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class SeleceMemberAdapter extends BaseExpandableListAdapter {

	private PhoneBook phonebook;
	/**
	 * Group names in the same order as phonebook.getData(), so a group position indexes both this
	 * list and the data array.
	 */
	private ArrayList<String> groupList = new ArrayList<String>();
	private Context context;
	/**
	 * Holds the "font" setting; the value 1 enlarges text by 2 pixels when a row view is first
	 * inflated.
	 */
	private SharedPreferences sharedPreferences;
	private LayoutInflater inflater;
	/**
	 * Stays null if reading the asset fails, and findIndustryById then returns "--" for every id.
	 */
	private ArrayList<Industry> IndustryData;
	
	public SeleceMemberAdapter(Context context) {

		this.context = context;
		sharedPreferences = context.getSharedPreferences("tcsm_settings",
				Context.MODE_PRIVATE);
		// Catches Throwable, so a missing or malformed asset only leaves IndustryData null rather
		// than stopping the adapter from being built.
		try {
			IndustryData = MyXmlSerializer.readXml(SeleceMemberAdapter.this.context,
					SeleceMemberAdapter.this.context.getResources().getAssets().open("tradesimple.xml"));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		inflater = LayoutInflater.from(context);
	}

	public PhoneBook getPhonebook() {
		return phonebook;
	}

	public void setPhonebook(PhoneBook phonebook) {

		// A fresh list each call keeps names from an earlier phonebook from lingering; with empty
		// data the phonebook is still stored but the group count becomes 0.
		this.groupList = new ArrayList<String>();
		this.phonebook = phonebook;

		if (Tool.isEmpty(phonebook) || Tool.isEmpty(phonebook.getData())) {
			return;
		}

		int groupSize = phonebook.getData().length;
		for (int i = 0; i < groupSize; i++) {
			groupList.add(phonebook.getData()[i].group_name);
		}
	}
	
	/**
	 * 根据id查询行业名称
	 * @param id
	 * @return
	 */
	public String findIndustryById(String id) {

		// Linear scan that returns the title of the first entry with a matching id; a null or
		// empty id, no industry data, or no match all give "--".
		if(!Tool.isEmpty(IndustryData)&&!Tool.isEmpty(id)){
			int size=IndustryData.size();
			for(int i=0;i<size;i++){
				if(id.equals(IndustryData.get(i).getId())){
					return IndustryData.get(i).getTitle();
				}
			}
		}
		return "--";
	}

	/**
	 * Removes every ",id" that is followed by a comma or by the end of the string, and
	 * Pattern.quote makes regex characters in the id literal. Example: ids ",12,3,123" with id
	 * "12" gives ",3,123", because in ",123" the "12" is followed by "3" and the lookahead fails.
	 */
	private static String removeId(String ids, String id) {
		return ids.replaceAll("," + Pattern.quote(id) + "(?=,|$)", "");
	}

	@Override
	public int getGroupCount() {
		return Tool.isEmpty(groupList) ? 0 : groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// Returns 0 when the phonebook, its data, the group entry or its users array is null or
		// empty; a position past the array length is not guarded.
		return (Tool.isEmpty(phonebook)
				|| Tool.isEmpty(phonebook.getData())
				|| Tool.isEmpty(phonebook.getData()[groupPosition])
				|| Tool.isEmpty(phonebook.getData()[groupPosition].users))
				? 0 : phonebook.getData()[groupPosition].users.length ;
	}

	@Override
	public String getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public PhoneBook.GroupData.ChildData getChild(int groupPosition, int childPosition) {
		// Has no null checks, so callers must pass positions within getGroupCount and
		// getChildrenCount.
		return phonebook.getData()[groupPosition].users[childPosition];
	}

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

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// 布局缓存容器
		GroupHolder holder;

		// Inflates only when no recycled view is offered, so the font enlargement runs once per
		// view instead of growing by 2 pixels on every bind.
		if (convertView == null) {

			
			holder = new GroupHolder();
			convertView = inflater.inflate(R.layout.item_letter, null);

			holder.text = (TextView) convertView.findViewById(R.id.tv);
			holder.member_num = (TextView) convertView
					.findViewById(R.id.member_num);
			holder.arrow=(ImageView) convertView.findViewById(R.id.arrow);
			
			if (sharedPreferences.getInt("font", 0) == 1) {
				holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(float) (holder.text.getTextSize() + 2));
			}

			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		// Counts members from the users array, using 0 when it is null; num + "" passes a String,
		// since setText with an int would be read as a resource id.
		int num = 0;
		if (phonebook.getData()[groupPosition].getUsers() != null)
			num = phonebook.getData()[groupPosition].getUsers().length;
		holder.member_num.setText(num + "");
		holder.text.setText(this.getGroup(groupPosition).toString());
		// The arrow is set on every bind because a recycled header may have had the other expanded
		// state.
		if(isExpanded){
			holder.arrow.setImageResource(R.drawable.right_arrow_group_down);
		}else{
			holder.arrow.setImageResource(R.drawable.right_arrow_group_up);
		}
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// 布局缓存容器
		ChildHolder holder;

		if (convertView == null) {

			holder = new ChildHolder();

			convertView = inflater.inflate(R.layout.item_select_personcard, null);

			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.TVcompany = (TextView) convertView.findViewById(R.id.TVcompany);
			holder.TVJob = (TextView) convertView.findViewById(R.id.TVJob);
			holder.TVdomain = (TextView) convertView.findViewById(R.id.TVdomain);
			holder.IVshanghui = (TextView) convertView.findViewById(R.id.IVshanghui);
			holder.IVxiehui = (TextView) convertView.findViewById(R.id.IVxiehui);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.avatar_txt = (TextView) convertView
					.findViewById(R.id.avatar_txt);
			holder.img_select = (ImageView) convertView
					.findViewById(R.id.img_select);
			holder.sign = (ImageView) convertView.findViewById(R.id.sign);
			holder.IVidentif = (ImageView) convertView.findViewById(R.id.IVidentif);
			holder.company_shuxian_selectpersoncard=(TextView) convertView.findViewById(R.id.company_shuxian_managemember);
			holder.job_shuxian_selectpersoncard=(TextView) convertView.findViewById(R.id.job_shuxian_managemember);
			
			if (sharedPreferences.getInt("font",0) == 1) {
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(float) (holder.name.getTextSize() + 2));
				holder.TVcompany.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (holder.TVcompany.getTextSize() + 2));
				holder.TVJob.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (holder.TVJob.getTextSize() + 2));
				holder.TVdomain.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (holder.TVdomain.getTextSize() + 2));
				holder.IVshanghui.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (holder.IVshanghui.getTextSize() + 2));
			}

			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		// The checkbox is redrawn from the child's flag on every bind, because a recycled view may
		// still show another row's state.
		if( !getChild(groupPosition, childPosition).isseleted){
			holder.img_select
			.setBackgroundResource(R.drawable.check);
		}
		else{
			holder.img_select
			.setBackgroundResource(R.drawable.checkon);
		}

		// A new listener per bind ties the click to this row's current positions and icon,
		// replacing the one left by the row this view showed before.
		convertView.setOnClickListener(new ItemClick(groupPosition,childPosition,holder.img_select));
		
		String imgUrl = getChild(groupPosition, childPosition).getImage_url();
		// With no image URL the avatar image is hidden and a text initial is shown in its place.
		if (Tool.isEmpty(imgUrl)) {
			holder.avatar.setVisibility(View.GONE);
			holder.avatar_txt.setVisibility(View.VISIBLE);
			//头像，取名字的第一个字
			if (StringUtils.isChinese(getChild(groupPosition, childPosition).getName())) {
				holder.avatar_txt.setText(getChild(groupPosition, childPosition).getName().substring(0,1));
			} else {
				if (getChild(groupPosition, childPosition).getName() != null) {
					if (getChild(groupPosition, childPosition).getName().length() > 1) {
						holder.avatar_txt.setText(getChild(groupPosition, childPosition).getName().substring(0,1));
					} else {
						holder.avatar_txt.setText(getChild(groupPosition, childPosition).getName());
					}
				}
			}
		} else {
			holder.avatar.setVisibility(View.VISIBLE);
			holder.avatar_txt.setVisibility(View.GONE);
			// ImageLoader fills the avatar from the URL, and the image may arrive after the view
			// has been returned.
			ImageLoader.getInstance().displayImage(imgUrl, holder.avatar);
		}
		
		holder.name.setText(getChild(groupPosition, childPosition).getName());

		//个人认证
		String person_Authenticated = getChild(groupPosition, childPosition).is_person_authenticated;
		// Only the string "1" counts as authenticated; any other value, null included, shows the
		// other icon.
		if ("1".equals(person_Authenticated)) {
			holder.sign.setImageResource(R.drawable.right);
		} else {
			holder.sign.setImageResource(R.drawable.right1);
		}

		//企业名称
		String Company_name = getChild(groupPosition, childPosition).company_name;
		// An empty company name hides the icon and the separator and clears the text, so a
		// recycled row does not keep an earlier company.
		if ( Tool.isEmpty(Company_name) ) {
			holder.IVidentif.setVisibility(View.GONE);
			holder.company_shuxian_selectpersoncard.setVisibility(View.GONE);
			holder.TVcompany.setText("");
		} else {
			holder.IVidentif.setVisibility(View.VISIBLE);
			holder.company_shuxian_selectpersoncard.setVisibility(View.VISIBLE);
			holder.TVcompany.setText(Company_name);
			//企业认证
			String is_company_authenticated = getChild(groupPosition, childPosition).is_company_authenticated;
			if ("1".equals(is_company_authenticated)) {
				holder.IVidentif.setImageResource(R.drawable.mycomicon);
			} else {
				holder.IVidentif.setImageResource(R.drawable.mycomicon1);
			}
		} 

		//职位
		String job = getChild(groupPosition, childPosition).job;
		if (Tool.isEmpty(job)) {
			holder.TVJob.setText("");
			holder.job_shuxian_selectpersoncard.setVisibility(View.GONE);
		}else{
			holder.TVJob.setText(job);
			holder.job_shuxian_selectpersoncard.setVisibility(View.VISIBLE);
		}

		//领域
		String Industry_id = getChild(groupPosition, childPosition).industry_id;
		// TVdomain shows the looked-up industry title, which is "--" when the id is not in the
		// asset data.
		if ( Tool.isEmpty(Industry_id)) {
			holder.TVdomain.setVisibility(View.GONE);
		} else {
			holder.TVdomain.setVisibility(View.VISIBLE);
			holder.TVdomain.setText(findIndustryById(Industry_id));
		}
		
		//商会
		String Coc_name = getChild(groupPosition, childPosition).coc_name;
		if ( Tool.isEmpty(Coc_name) ) {
			holder.IVshanghui.setVisibility(View.GONE);
		} else {
			holder.IVshanghui.setVisibility(View.VISIBLE);
			holder.IVshanghui.setText(Coc_name);
			// The listener reads the child again at click time through the final positions and
			// passes its coc_id as "community_id".
			holder.IVshanghui.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intentSH = new Intent(context,AboutCommunityActivity.class);
					intentSH.putExtra("community_id", getChild(groupPosition, childPosition).coc_id);
					context.startActivity(intentSH);
				}
			});
		} 
		
		//协会
		String ass_name = getChild(groupPosition, childPosition).association_name;
		if (Tool.isEmpty(ass_name)) {
			holder.IVxiehui.setVisibility(View.GONE);
		} else {
			holder.IVxiehui.setVisibility(View.VISIBLE);
			holder.IVxiehui.setText(ass_name);
			// Uses the same "community_id" extra and the same activity as the chamber label, but
			// passes association_id.
			holder.IVxiehui.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intentXH = new Intent(context,AboutCommunityActivity.class);
					intentXH.putExtra("community_id", getChild(groupPosition, childPosition).association_id );
					context.startActivity(intentXH);					
				}
			});
		} 
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	private class GroupHolder {
		private TextView text;
		private TextView member_num;
		private ImageView arrow;
	}

	private class ChildHolder {
		private TextView name;
		private ImageView avatar;
		private TextView avatar_txt;
		private ImageView img_select;
		private ImageView sign;
		private ImageView IVidentif;
		private TextView TVcompany;
		private TextView TVJob;
		private TextView TVdomain;
		private TextView IVshanghui;
		private TextView IVxiehui;
		private TextView job_shuxian_selectpersoncard;
		private TextView company_shuxian_selectpersoncard;
	}
	
	
	/**
	 * Toggles one row's selection and keeps the row's icon, its isseleted flag and the shared id
	 * string in step.
	 */
	public class ItemClick implements View.OnClickListener {

		private int groupPosition;
		private int childPosition;
		private ImageView img_select;

		public ItemClick(int groupPosition, int childPosition, ImageView img_select) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
			this.img_select = img_select;
		}

		@Override
		public void onClick(View arg0) {
			
			// contains is a substring test, so it can be true because of a longer id; removeId
			// then matches only the whole id and leaves the string unchanged.
			if (getChild(groupPosition, childPosition).isseleted) {
				img_select.setBackgroundResource(R.drawable.check);
				getChild(groupPosition, childPosition).setIsseleted(false);

				String id = getChild(groupPosition, childPosition).getStored_user_id();
				if (SelectMemberActivity.selectMemberIds.contains(id)) {
					SelectMemberActivity.selectMemberIds = removeId(SelectMemberActivity.selectMemberIds, id);
				}
			
			} else {
				img_select.setBackgroundResource(R.drawable.checkon);
				getChild(groupPosition, childPosition).setIsseleted(true);

				String id = getChild(groupPosition, childPosition).getStored_user_id();
				// Appends ",id" without first checking whether the id is already in the string.
				SelectMemberActivity.selectMemberIds += "," + id;
			}
		}
	}
	
	/**
	 * Marks every child in every group as selected and then redraws the list.
	 */
	public void SelectAllItem(){
		int groupCount =getGroupCount();
		for(int i=0;i<groupCount;i++){
			int childcount = getChildrenCount(i);
			for(int j=0;j<childcount;j++){
				getChild(i, j).setIsseleted(true);
				String id = getChild(i,j).getStored_user_id();
				// Removing the id before appending it keeps each id in the string once. Example:
				// ",3,7" with id 3 gives ",7" and then ",7,3".
				SelectMemberActivity.selectMemberIds = removeId(SelectMemberActivity.selectMemberIds, id) + ","+id;
			}
		}
		// Redraws the list so the checkbox icons of visible rows show the new flags.
		notifyDataSetChanged();
	}
	
	/**
	 * Inverts the selection of every child: selected ones are cleared and removed from the string,
	 * and unselected ones are set and appended.
	 */
	public void SelectBackAllItem(){
		int groupCount =getGroupCount();
		for(int i=0;i<groupCount;i++){
			int childcount = getChildrenCount(i);
			for(int j=0;j<childcount;j++){
				 if(getChild(i, j).isseleted){
					getChild(i, j).setIsseleted(false);
					String id = getChild(i,j).getStored_user_id();
					if (SelectMemberActivity.selectMemberIds.contains(id)) {
						SelectMemberActivity.selectMemberIds = removeId(SelectMemberActivity.selectMemberIds, id);
					}
				 }else{
					 getChild(i, j).setIsseleted(true);
						String id = getChild(i,j).getStored_user_id();
						SelectMemberActivity.selectMemberIds += ","+id;
				 }
			}
		}
		// Redraws the list so the inverted flags appear in the checkbox icons.
		notifyDataSetChanged();
	}
}
