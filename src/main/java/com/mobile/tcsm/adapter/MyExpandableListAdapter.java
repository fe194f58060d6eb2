/*
 * Adapts a PhoneBook of groups, each holding an array of member entries, into an expandable list:
 * group headers show the group name, member count and an expand arrow, and child rows show a
 * member's name, company, job, industry title, chamber and association labels, and an avatar.
 * setPhonebook rebuilds groupList from the data. getGroupCount reads groupList, while child counts
 * and child data read phonebook directly, so both must come from the same setPhonebook call to
 * stay aligned. Row views are recycled, with a holder object stored as each view's tag. A holder
 * is built only when a view is first inflated, which is also when a "font" setting of 1 enlarges
 * its text.
 */
package com.mobile.tcsm.adapter;

import android.app.Activity;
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
import com.mobile.tcsm.utils.MyXmlSerializer;
import com.mobile.tcsm.utils.StringUtils;
import com.mobile.tcsm.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Source of every group's member data; null until setPhonebook is called.
	 */
	private PhoneBook phonebook = null;

	private Context context = null;

	// 存放分组的容器
	private ArrayList<String> groupList = new ArrayList<String>();
	
	private LayoutInflater inflater;
	
	/**
	 * Industry entries parsed from the tradesimple.xml asset. Stays null if reading fails, in
	 * which case findIndustryById returns "--".
	 */
	private ArrayList<Industry> IndustryData;
	/**
	 * Preferences whose "font" int, read when holders are built, decides whether row text is
	 * enlarged.
	 */
	private SharedPreferences sharedPreferences;

	public MyExpandableListAdapter(Context context) {

		this.context = context;
		sharedPreferences = context.getSharedPreferences("tcsm_settings", Activity.MODE_PRIVATE);

		// Any Throwable from opening or parsing the asset is only printed, so construction carries
		// on without industry data.
		try {
			IndustryData = MyXmlSerializer.readXml(this.context,this.context.getResources().getAssets().open("tradesimple.xml"));
		} catch (Throwable e) {
			e.printStackTrace();
				}
		    inflater = LayoutInflater.from(context);
	
	}

	public PhoneBook getPhonebook() {
		return phonebook;
	}

	/**
	 * groupList is replaced before the emptiness check, so a null or empty phonebook leaves zero
	 * groups. For example, data with 3 groups gives 3 names in data order, so group position i
	 * always maps to data[i].
	 */
	public void setPhonebook(PhoneBook phonebook) {
		
		groupList = new ArrayList<String>();
	this.phonebook = phonebook;
	sharedPreferences = context.getSharedPreferences("tcsm_settings",Activity.MODE_PRIVATE);
		if (Tool.isEmpty(phonebook) || Tool.isEmpty(phonebook.getData())) {
			return;
		}
		int len = phonebook.getData().length;

		for (int i = 0; i <len; i++) {
			groupList.add(phonebook.getData()[i].getGroup_name());
		}
	}

	

	/**
	 * Linear scan comparing id with each entry's id; the first match's title is returned. An empty
	 * list, an empty id or no match gives "--", e.g. id "5" with no entry "5" yields "--".
	 */
	public String findIndustryById(String id){
		
		if(Tool.isEmpty(IndustryData) || Tool.isEmpty(id)){
			
			return "--";
		}
		
		int len = IndustryData.size();
		
		for (int i = 0; i < len; i++) {
			
			if(id.equals(IndustryData.get(i).getId())){
				
				return IndustryData.get(i).getTitle();
			}
		}
		
		return "--";
	}
	public int getGroupCount() {

		return Tool.isEmpty(groupList) ? 0 : groupList.size();
	}

	/**
	 * The checks short-circuit left to right, so a missing phonebook, data array, group entry or
	 * users array gives 0 rather than a NullPointerException. groupPosition must still be inside
	 * the data array.
	 */
	public int getChildrenCount(int groupPosition) {

		return Tool.isEmpty(phonebook) || Tool.isEmpty(phonebook.getData()) || Tool.isEmpty(phonebook.getData()[groupPosition]) || Tool.isEmpty(phonebook.getData()[groupPosition].getUsers())? 0:phonebook.getData()[groupPosition].getUsers().length;
	}

	public Object getGroup(int groupPosition) {

		return groupList.get(groupPosition);
	}

	/**
	 * No checks here; positions must stay within the counts reported by getGroupCount and
	 * getChildrenCount.
	 */
	public PhoneBook.GroupData.ChildData getChild(int groupPosition, int childPosition) {

		return phonebook.getData()[groupPosition].getUsers()[childPosition];
	}

	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	/**
	 * Only the child position is used, so the same id appears in every group.
	 */
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	public boolean hasStableIds() {

		return true;
	}

	/**
	 * Reuses convertView and the GroupHolder in its tag when one is given; otherwise it inflates
	 * group_header and createGroupHolder tags the new view.
	 */
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder;
		 
	    View v = null;
	    if (convertView != null) {
	     v = convertView;
	     holder = (GroupHolder) v.getTag();
	   } else {
	    v = inflater.inflate(R.layout.group_header, null);
	    holder = createGroupHolder(v, groupPosition);
   }
	    	    // The count shown is the users array length, or 0 when that array is null.
	    	    int number = 0;
	      if(phonebook.getData()[groupPosition].getUsers()!=null)
	     number = phonebook.getData()[groupPosition].getUsers().length;
	    
	     holder.member_num.setText(new StringBuilder().append(number).toString());
	     holder.groupT.setText(getGroup(groupPosition)
					.toString());
	     // The arrow image is set on every bind, because a recycled header may still show the
	     // other state's image.
	     if (isExpanded) {
	    	 
	    	 holder.arrow.setImageResource(R.drawable.right_arrow_group_down);
	    	   
	    	  }
	    	   else {
	    		   holder.arrow.setImageResource(R.drawable.right_arrow_group_up);
	    	   }
	return v;
	}

	
	
	public View getChildView(final int groupPosition, final int childPosition,
			final boolean isLastChild, View convertView, ViewGroup parent) {
		
		ChildHolder holder;
		 
	    View v = null;
	    if (convertView != null) {
	     v = convertView;
	     holder = (ChildHolder) v.getTag();
	   } else {
	    // Position tags are written only on newly inflated rows; a recycled row keeps the tags
	    // from its first binding.
	    v = inflater.inflate(R.layout.grouplist_item, null);
	    v.setTag(R.id.tv, groupPosition);
	    v.setTag(R.id.arrow, childPosition);
	    holder = createChildHolder(v);
   }
	    
		
	     // All content is rebound on every call, whether the row is new or recycled.
	     populateChild(holder, groupPosition, childPosition);

		return v;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	private class GroupHolder {
		private TextView groupT;
	     private ImageView group_line;
	     private TextView member_num;
	     private ImageView arrow;
	  }
	 private class ChildHolder {
	    	
	    	private TextView name;
			private TextView TVcompany;
			private TextView phonebook_job_shuxian;
			private TextView TVJob;
			private TextView TVdomain;
			private View line;
			private TextView IVshanghui;
			private TextView IVxiehui;
			private ImageView avatar;
			private TextView avatar_txt;
			private ImageView IVidentif;
			private ImageView sign;
			private TextView phonebook_company_shuxian ;

	    }
	 
	/**
	 * Besides finding the views, this tags the header with its group position under R.id.tv and -1
	 * under R.id.arrow, where a child row stores its child position instead.
	 */
	private GroupHolder createGroupHolder(View v, int groupPosition) {
	     GroupHolder holder = new GroupHolder();
	     holder.groupT = (TextView) v.findViewById(R.id.tv);
	     holder.member_num = (TextView) v.findViewById(R.id.member_num);
	     v.setTag(R.id.tv, groupPosition);
	     v.setTag(R.id.arrow, -1);
	     // With font set to 1, the current pixel size grows by 2, e.g. 30px becomes 32px. This
	     // runs once per inflated view because holders are never rebuilt.
	     if (sharedPreferences.getInt("font", 0)==1){
	    	 holder.groupT.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.groupT.getTextSize()+2);
	     }
	     holder.arrow = (ImageView) v.findViewById(R.id.arrow);
	     holder.group_line = (ImageView) v.findViewById(R.id.group_line);
	     v.setTag(holder);

	    return holder;
	 }



	private ChildHolder createChildHolder(View v) {
	     ChildHolder holder = new ChildHolder();
	    
	     holder.name = (TextView) v.findViewById(R.id.name);
         
	     holder.TVcompany = (TextView) v.findViewById(R.id.TVcompany);
	     
	     holder.TVJob = (TextView) v.findViewById(R.id.TVJob);
	     
	     holder.TVdomain = (TextView) v.findViewById(R.id.TVdomain);

	     holder.IVshanghui = (TextView) v.findViewById(R.id.IVshanghui);
	     
	     holder.IVxiehui = (TextView) v.findViewById(R.id.IVxiehui);
	     
	     holder.avatar = (ImageView) v.findViewById(R.id.avatar);
	     holder.avatar_txt = (TextView)v.findViewById(R.id.avatar_txt);
	     
	     holder.sign = (ImageView)v.findViewById(R.id.sign);
	     holder.IVidentif = (ImageView) v.findViewById(R.id.IVidentif);
	    
	     holder.line = v.findViewById(R.id.line);
	     holder.phonebook_company_shuxian = (TextView)v.findViewById(R.id.phonebook_company_shuxian);
	     holder.phonebook_job_shuxian = (TextView)v.findViewById(R.id.phonebook_job_shuxian);
	    
	     // Only name, company, job, industry and chamber text are enlarged; the association label,
	     // avatar text and separators keep their layout sizes.
	     if (sharedPreferences.getInt("font", 0)==1){
	    	 
	    	 holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.name.getTextSize()+2);
	    	 holder.TVcompany.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.TVcompany.getTextSize()+2);
	    	 holder.TVJob.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.TVJob.getTextSize()+2);
	    	 holder.TVdomain.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.TVdomain.getTextSize()+2);
	    	 holder.IVshanghui.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.IVshanghui.getTextSize()+2);
	    	 
	     }
	     
	     v.setTag(holder);

	    return holder;
	 }
	
	/**
	 * Every section sets both its shown and hidden state, so a recycled row never keeps values
	 * from the member it showed before.
	 */
	private void populateChild(final ChildHolder holder, final int groupPosition, final int position) {
		
		
		holder.name.setText(getChild(groupPosition, position).getName());
		
		String Company_name = getChild(groupPosition, position).getCompany_name();
	
		// An empty company hides the verification icon and the separator and clears the text.
		if(Tool.isEmpty(Company_name)){
			holder.IVidentif.setVisibility(View.GONE);
			holder.phonebook_company_shuxian.setVisibility(View.GONE);
			holder.TVcompany.setText("");
			
		   }
			
		else
		{holder.IVidentif.setVisibility(View.VISIBLE);
		holder.phonebook_company_shuxian.setVisibility(View.VISIBLE);
		holder.TVcompany.setText(Company_name);
		// The string "0" selects mycomicon1; any other value, null included, selects mycomicon.
		if("0".equals(getChild(groupPosition, position).is_company_authenticated)){
			holder.IVidentif.setImageResource(R.drawable.mycomicon1);
		}else {
			holder.IVidentif.setImageResource(R.drawable.mycomicon);
		}
			}
		
		
		
		// The job separator is shown only alongside a non-empty job.
		if(!Tool.isEmpty(getChild(groupPosition, position).getJob())){
		holder.TVJob.setText(getChild(groupPosition, position).getJob());
		holder.phonebook_job_shuxian.setVisibility(View.VISIBLE);
		}else
	{holder.phonebook_job_shuxian.setVisibility(View.GONE);
		holder.TVJob.setText("");
	}
			
			
		
		
		String Industry_id = getChild(groupPosition, position).getIndustry_id();
		
		// A non-empty id whose lookup fails still shows the label, with "--" as its text.
		if(Tool.isEmpty(Industry_id)){
			holder.TVdomain.setVisibility(View.GONE);
		}else {
			holder.TVdomain.setVisibility(View.VISIBLE);
		holder.TVdomain.setText(findIndustryById(Industry_id));
		}
		
		
		String Coc_name = getChild(groupPosition, position).getCoc_name();
		if(Tool.isEmpty(Coc_name)){
			holder.IVshanghui.setVisibility(View.GONE);
		}else {holder.IVshanghui.setVisibility(View.VISIBLE);
			holder.IVshanghui.setText(Coc_name);
			// coc_id is read when the label is clicked, from whatever phonebook the adapter holds
			// at that moment, and is sent as the "community_id" extra.
			holder.IVshanghui.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intentSH=new Intent(context,AboutCommunityActivity.class);
					intentSH.putExtra("community_id", getChild(groupPosition, position).coc_id);
					context.startActivity(intentSH);	
				}
			});
		}
		
		String ass_name = getChild(groupPosition, position).association_name;
		if(Tool.isEmpty(ass_name)){
			holder.IVxiehui.setVisibility(View.GONE);
		}else {
			holder.IVxiehui.setVisibility(View.VISIBLE);
			holder.IVxiehui.setText(ass_name);
			// Same pattern as the chamber label, but it passes association_id under the same
			// "community_id" key.
			holder.IVxiehui.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intentXH=new Intent(context,AboutCommunityActivity.class);
					intentXH.putExtra("community_id", getChild(groupPosition, position).association_id);
					context.startActivity(intentXH);	
				}
			});
		}
		
		String imgUrl = getChild(groupPosition, position).getImage_url();
		
		// Without an image URL a text initial replaces the avatar. A name of two or more
		// characters shows its first character, e.g. "Alice" gives "A"; a one-character name is
		// shown whole; a null name gives empty text. A name that StringUtils.isChinese accepts
		// takes its own branch, which also shows the first character.
		if(Tool.isEmpty(imgUrl)){
			holder.avatar.setVisibility(View.GONE);
			holder.avatar_txt.setVisibility(View.VISIBLE);
			if (StringUtils.isChinese(getChild(groupPosition, position).name)) {
				holder.avatar_txt.setText(getChild(groupPosition, position).name.substring(0, 1));
			} else if (getChild(groupPosition, position).name != null) {
				if (getChild(groupPosition, position).name.length() > 1) {
					holder.avatar_txt.setText(getChild(groupPosition, position).name.substring(0, 1));
				} else {
					holder.avatar_txt.setText(getChild(groupPosition, position).name);
				}
			} else {
				holder.avatar_txt.setText("");
			}
		}else {
			holder.avatar.setVisibility(View.VISIBLE);
			holder.avatar_txt.setVisibility(View.GONE);
			// The URL and the target view go to the shared ImageLoader instance, which fills the
			// avatar.
			ImageLoader.getInstance().displayImage(imgUrl, holder.avatar);
		}
		
		// As with company verification, only "0" selects right1 and every other value selects
		// right.
		if("0".equals(getChild(groupPosition, position).is_person_authenticated))
		{
			holder.sign.setImageResource(R.drawable.right1);
		}else 
		holder.sign.setImageResource(R.drawable.right);
	}

}
