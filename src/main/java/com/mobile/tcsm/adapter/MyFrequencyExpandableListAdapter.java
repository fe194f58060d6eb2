/*
 * Backs an expandable contact list in which each group is one frequency bucket of an
 * AllPhoneBookOfFrequency, and that group's children are the bucket's users. setPhonebook has to
 * run before the list draws. It copies each bucket's frequency label into groupList, which sets
 * the group count, while child counts and rows read phonebook.getData() directly by position. Rows
 * read the "font" value from the tcsm_settings preferences and enlarge text by 2px when it is 1.
 * Industry ids are turned into titles using a list parsed from an asset XML at construction, and
 * tapping a chamber or association label opens AboutCommunityActivity with a community_id extra.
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

import com.mobile.tcsm.jsonbean.AllPhoneBookOfFrequency;
import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.ui.addressbook.AboutCommunityActivity;
import com.mobile.tcsm.utils.MyXmlSerializer;
import com.mobile.tcsm.utils.StringUtils;
import com.mobile.tcsm.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;

/**
 * 通讯录页中常用联系人适配器
 */
 public class MyFrequencyExpandableListAdapter  extends BaseExpandableListAdapter {
	
    private LayoutInflater inflater;
    private AllPhoneBookOfFrequency phonebook;//通讯录对象 

    /**
     * Id and title pairs parsed from the tradesimple.xml asset; it stays null when loading threw
     * in the constructor.
     */
    private ArrayList<Industry> IndustryData;
    /**
     * One label per group, in the same order as phonebook.getData(), so group position i here and
     * index i in the data array name the same bucket.
     */
    private ArrayList<String> groupList =new ArrayList<String>();
    private Context context;
    private SharedPreferences sharedPreferences;
	

	public MyFrequencyExpandableListAdapter(Context context) {
		this.context=context;
		sharedPreferences =context.getSharedPreferences(
				"tcsm_settings", Context.MODE_PRIVATE);

		// Throwable is caught, so construction still finishes if the asset is missing or
		// unreadable; only the industry lookup is lost.
		try {
			IndustryData = MyXmlSerializer.readXml(
					this.context, this.context.getResources()
							.getAssets().open("tradesimple.xml"));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		inflater = LayoutInflater.from(context);
	}
	public AllPhoneBookOfFrequency getPhonebook() {
		return phonebook;
	}

	public void setPhonebook(AllPhoneBookOfFrequency phonebook) {
		
		
		// A fresh list on every call keeps labels from an earlier phonebook from piling up; on
		// empty input it stays empty, so getGroupCount returns 0. notifyDataSetChanged is not
		// called here.
		this.groupList = new ArrayList<String>();
		this.phonebook = phonebook;// 把数据源设置给当前类
		sharedPreferences =context.getSharedPreferences(
				"tcsm_settings", Context.MODE_PRIVATE);
		if (Tool.isEmpty(phonebook))
			return;
		if (Tool.isEmpty(phonebook.getData()))
			return;
		int groupSize = phonebook.getData().length;
		for (int i = 0; i < groupSize; i++) {
			// 显示 组名
			this.groupList.add(phonebook.getData()[i].frequency);
		}
	}
	
	
	/**
	 * 根据行业Id查行业名称
	 */
	public String findIndustryById(String id) {
		if (Tool.isEmpty(IndustryData))
			return "--";
		if (Tool.isEmpty(id))
			return "--";
		// Linear scan where the first entry whose id matches wins; for example, an id equal to the
		// third entry's id returns that entry's title, and no match falls through to "--".
		int size = IndustryData.size();
		for (int i = 0; i < size; i++) {
			if (id.equals(IndustryData.get(i).getId())) {
				return IndustryData.get(i).getTitle();
			}
		}
		return "--";
	}
	/**
	 * 返回Group数量
	 */
	public int getGroupCount() {
		// The group count comes from groupList rather than phonebook, so it follows whatever
		// setPhonebook last built.
		return Tool.isEmpty(groupList)?0:groupList.size();

	}
	/**
	 * 返回group对应的子项数量
	 */
	public int getChildrenCount(int groupPosition) {
		
		// Each level is checked before the next is read; groupPosition must still be below the
		// data array length.
		if (Tool.isEmpty(phonebook))
			return 0;
		if (Tool.isEmpty(phonebook.getData()))
			return 0;
		if (Tool.isEmpty(phonebook.getData()[groupPosition]))
			return 0;
		if (Tool.isEmpty(phonebook.getData()[groupPosition].users))
			return 0;
		return phonebook.getData()[groupPosition].users.length;
	}
	/**
	 * 返回group
	 */
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}
	/**
	 * 返回group对应的子项
	 */
	public AllPhoneBookOfFrequency.PhoneBookData.users getChild(int groupPosition, int childPosition) {
		
		// No guards here; positions must lie within getGroupCount and getChildrenCount.
		return phonebook.getData()[groupPosition].users[childPosition];
	}
	
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart at 0 in every group, because each is just the child position.
		return childPosition;
	}
	public boolean hasStableIds() {
		return true;
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder groupHolder=null;
		// Views are built and tagged only when nothing is recycled; a recycled view brings its
		// holder back through getTag.
		if(convertView==null){
			groupHolder=new GroupHolder();
			convertView=inflater.inflate(R.layout.group_header, null);
			groupHolder.groupT = (TextView) convertView.findViewById(R.id.tv);
			groupHolder.member_num = (TextView) convertView.findViewById(R.id.member_num);
			// These position tags are written only when the view is first inflated.
			convertView.setTag(R.id.tv, groupPosition);// 标记组位置
			convertView.setTag(R.id.arrow, -1);
			// getTextSize is in pixels, so this adds 2px to the layout size. It runs only at
			// inflation, so recycled views do not grow on each reuse.
			if (sharedPreferences.getInt("font", 0) == 1) {
				groupHolder.groupT.setTextSize(TypedValue.COMPLEX_UNIT_PX,groupHolder.groupT.getTextSize()+2.0F);
			}
			groupHolder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
			groupHolder.group_line = (ImageView) convertView.findViewById(R.id.group_line);
			
			convertView.setTag(groupHolder);
		}else{
			groupHolder=(GroupHolder) convertView.getTag();
		}
		// A group with a null users array shows 0; one with five users shows "5".
		int num=0;
		if(phonebook.getData()[groupPosition].users!=null){
			num=phonebook.getData()[groupPosition].users.length;
		}
		groupHolder.member_num.setText(""+num);
		groupHolder.groupT.setText(getGroup(groupPosition).toString());
		// The arrow image follows the expansion state passed in by the list.
		if (isExpanded) {
			groupHolder.arrow.setImageResource(R.drawable.right_arrow_group_down);
		} else {
			groupHolder.arrow.setImageResource(R.drawable.right_arrow_group_up);
		}
		return convertView;
	}
	
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ChildHolder childHolder;
		
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = inflater.inflate(R.layout.grouplist_item, null);

			convertView.setTag(R.id.tv, groupPosition);// 组位置标记
			convertView.setTag(R.id.arrow, childPosition);// 子项位置标记
			childHolder.name = (TextView) convertView.findViewById(R.id.name);// 姓名
			childHolder.TVcompany = (TextView) convertView
					.findViewById(R.id.TVcompany);// 公司
			childHolder.phonebook_company_shuxian = (TextView) convertView
					.findViewById(R.id.phonebook_company_shuxian);
			childHolder.TVJob = (TextView) convertView.findViewById(R.id.TVJob);// 职位
			childHolder.phonebook_job_shuxian = (TextView) convertView.findViewById(R.id.phonebook_job_shuxian);
			childHolder.TVdomain = (TextView) convertView
					.findViewById(R.id.TVdomain);// 行业
			childHolder.IVshanghui = (TextView) convertView
					.findViewById(R.id.IVshanghui);// 商会
			childHolder.IVxiehui = (TextView) convertView
					.findViewById(R.id.IVxiehui);// 协会
			childHolder.avatar = (ImageView) convertView
					.findViewById(R.id.avatar);// 头像
			childHolder.avatar_txt = (TextView) convertView
					.findViewById(R.id.avatar_txt);// 非头像
			childHolder.sign = (ImageView) convertView.findViewById(R.id.sign);// 头像左下角小图标
			childHolder.IVidentif = (ImageView) convertView
					.findViewById(R.id.IVidentif);
			childHolder.line = (View) convertView.findViewById(R.id.line);
			// The same one-time 2px enlargement applies to the child text fields, except the
			// association label.
			if (sharedPreferences.getInt("font", 0) == 1) {
				childHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, childHolder.name.getTextSize() + 2.0F);
				childHolder.TVcompany.setTextSize(TypedValue.COMPLEX_UNIT_PX, childHolder.TVcompany.getTextSize() + 2.0F);
				childHolder.TVJob.setTextSize(TypedValue.COMPLEX_UNIT_PX, childHolder.TVJob.getTextSize() + 2.0F);
				childHolder.TVdomain.setTextSize(TypedValue.COMPLEX_UNIT_PX, childHolder.TVdomain.getTextSize() + 2.0F);
				childHolder.IVshanghui.setTextSize(TypedValue.COMPLEX_UNIT_PX, childHolder.IVshanghui.getTextSize() + 2.0F);
			}
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		// 姓名
		childHolder.name.setText(getChild(groupPosition, childPosition).name);

		// 公司
		String Company_name = getChild(groupPosition, childPosition).company_name;// 公司名称
		// An empty company hides the verification icon and the separator. Otherwise the icon shows
		// the verified image only when is_company_authenticated is exactly "1".
		if (Tool.isEmpty(Company_name)) {
			childHolder.IVidentif.setVisibility(View.GONE);
			childHolder.TVcompany.setText("");
			childHolder.phonebook_company_shuxian.setVisibility(View.GONE);
		} else {
			childHolder.IVidentif.setVisibility(View.VISIBLE);
			childHolder.TVcompany.setText(Company_name);
			childHolder.phonebook_company_shuxian.setVisibility(View.VISIBLE);
			if ("1".equals(getChild(groupPosition, childPosition).is_company_authenticated)) {
				childHolder.IVidentif.setImageResource(R.drawable.mycomicon);
			} else {
				childHolder.IVidentif.setImageResource(R.drawable.mycomicon1);
			}
		}

		// 职位
		if (Tool.isEmpty(getChild(groupPosition, childPosition).job)) {
			childHolder.TVJob.setText("");
			childHolder.phonebook_job_shuxian.setVisibility(View.GONE);
		} else {
			childHolder.TVJob.setText(getChild(groupPosition, childPosition).job);
			childHolder.phonebook_job_shuxian.setVisibility(View.VISIBLE);
		}


		// 行业
		String Industry_id = getChild(groupPosition, childPosition).industry_id;// 行业对象id
		// A non-empty id that is not in the industry list still shows, as "--", through
		// findIndustryById.
		if (Tool.isEmpty(Industry_id)) {
			childHolder.TVdomain.setVisibility(View.GONE);
		} else {
			childHolder.TVdomain.setVisibility(View.VISIBLE);
			childHolder.TVdomain.setText(findIndustryById(Industry_id));
		}
		// 商会
		String Coc_name = getChild(groupPosition, childPosition).coc_name;// 商会名称
		if (Tool.isEmpty(Coc_name)) {
			childHolder.IVshanghui.setVisibility(View.GONE);
		} else {
			childHolder.IVshanghui.setVisibility(View.VISIBLE);
			childHolder.IVshanghui.setText(Coc_name);
			// The listener looks up the child again at click time, using the captured final
			// positions, so it reads coc_id from the phonebook current at that moment.
			childHolder.IVshanghui.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intentSH = new Intent(
							context,
							AboutCommunityActivity.class);
					intentSH.putExtra(
							"community_id",
							getChild(groupPosition,
									childPosition).coc_id);

					context
							.startActivity(intentSH);
				}
			});
		}
		// 协会
		String ass_name = getChild(groupPosition, childPosition).association_name;// 协会名称
		if (Tool.isEmpty(ass_name)) {
			childHolder.IVxiehui.setVisibility(View.GONE);
		} else {
			childHolder.IVxiehui.setVisibility(View.VISIBLE);
			childHolder.IVxiehui.setText(ass_name);
			// The same as the chamber label, but it passes association_id under the same
			// community_id key.
			childHolder.IVxiehui.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intentXH = new Intent(
							context,
							AboutCommunityActivity.class);
					intentXH.putExtra(
							"community_id",
							getChild(groupPosition,
									childPosition).association_id);

					context
							.startActivity(intentXH);
				}
			});
		}
		// 头像
		String imgUrl = getChild(groupPosition, childPosition).image_url;
		// Without an image URL a text avatar is shown instead. For "Alice" it shows "A"; a
		// one-character name is shown whole; a null name that is not reported as Chinese leaves
		// the text unchanged.
		if (Tool.isEmpty(imgUrl)) {
			childHolder.avatar.setVisibility(View.GONE);
			childHolder.avatar_txt.setVisibility(View.VISIBLE);
			if (StringUtils.isChinese(getChild(groupPosition,
					childPosition).name)) {
				childHolder.avatar_txt.setText(getChild(groupPosition,
						childPosition).name.substring(0, 1));
			} else if (getChild(groupPosition, childPosition).name != null) {
				if (getChild(groupPosition, childPosition).name.length() > 1) {
					childHolder.avatar_txt.setText(getChild(groupPosition,
							childPosition).name.substring(0, 1));
				} else {
					childHolder.avatar_txt
							.setText(getChild(groupPosition,
									childPosition).name);
				}
			}
		} else {
			childHolder.avatar.setVisibility(View.VISIBLE);
			childHolder.avatar_txt.setVisibility(View.GONE);
			// ImageLoader fills the avatar view from the URL.
			ImageLoader.getInstance().displayImage(imgUrl, childHolder.avatar);
		}
		// 是否认证
		if ("1".equals(getChild(groupPosition, childPosition).is_person_authenticated)) {
			childHolder.sign.setImageResource(R.drawable.right);
		} else {
			childHolder.sign.setImageResource(R.drawable.right1);
		}

		return convertView;
	}

	/**
	 * Every child row can be selected.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 子项布局控件
	 */
	private class ChildHolder {
		private TextView TVdomain;
		private TextView TVJob;
		private TextView phonebook_job_shuxian;
		private TextView phonebook_company_shuxian;
		private TextView TVcompany;
		private TextView IVxiehui;
		private TextView IVshanghui;
		private ImageView sign;
		private TextView avatar_txt;
		private TextView name;
		private ImageView IVidentif;
		private ImageView avatar;
		private View line;
	}

	/**
	 * 组项布局控件
	 */
	private class GroupHolder {
		private TextView groupT;
		private TextView member_num;
		private ImageView arrow;
		private ImageView group_line;
	}
}
