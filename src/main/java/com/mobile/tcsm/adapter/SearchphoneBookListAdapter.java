/*
 * Flattens a grouped phone book into one list of people and renders each person as a row. setData
 * walks every group, skips those with no users and appends the rest in order. getView binds a
 * row's name, company, job, industry title (looked up in an XML asset), verification backgrounds,
 * chamber and association tags that open AboutCommunityActivity, and an avatar or first-letter
 * text. setData also fetches the settings preferences that getView reads when inflating, so it
 * must be called before rows are created.
 */
package com.mobile.tcsm.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.jsonbean.PhoneBook;
import com.mobile.tcsm.ui.addressbook.AboutCommunityActivity;
import com.mobile.tcsm.utils.MyXmlSerializer;
import com.mobile.tcsm.utils.StringUtils;
import com.mobile.tcsm.utils.Tool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchphoneBookListAdapter extends BaseAdapter {
	

	private Context context;
	private PhoneBook data;
	private ArrayList<Industry> IndustryData;
	/**
	 * Starts empty so getCount is zero until setData finds data.
	 */
	private ArrayList<PhoneBook.GroupData.ChildData> allData=new ArrayList<PhoneBook.GroupData.ChildData>();
	private LayoutInflater inflater;
	private SharedPreferences sharedPreferences;
	

	public SearchphoneBookListAdapter(Context context) {
		super();
		this.context=context;
		// Shows the empty_photo drawable while loading, for empty URLs and on failure. It caches
		// in memory, honours EXIF orientation and decodes in RGB_565, which uses half the memory
		// of ARGB_8888 per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.empty_photo)
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		try {
			// Loads id/title pairs from the tradesimple.xml asset; on failure IndustryData stays
			// null, which findIndustryById checks for.
			IndustryData = MyXmlSerializer.readXml(this.context,this.context.getResources().getAssets().open("tradesimple.xml"));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		inflater = LayoutInflater.from(context);
	} 
	
	/**
	 * Returns the live flattened list that the adapter draws from.
	 */
	public ArrayList<PhoneBook.GroupData.ChildData> getData() {
		return allData;
	}

	public void setData(PhoneBook data) {
		this.data = data;
		// Assigned here rather than in the constructor; getView reads it when it inflates a new
		// row.
		sharedPreferences = context.getSharedPreferences("tcsm_settings", Context.MODE_PRIVATE);
		
		// Null or empty input returns early and keeps the previously flattened rows.
		if(Tool.isEmpty(data)||Tool.isEmpty(data.getData()))
			return;
		
		// A fresh list replaces the old one, so a list reference obtained earlier through getData
		// keeps the old rows.
		allData=new ArrayList<PhoneBook.GroupData.ChildData>();
		
		for (int i = 0; i < data.data.length; i++) {
			PhoneBook.GroupData groupdata = data.data[i];
			if(groupdata.getUsers() == null || groupdata.getUsers().length<=0){
				continue;
			}
			
			// Order follows the groups, then the users within each: groups A{u1,u2}, B{}, C{u3}
			// give [u1, u2, u3].
			allData.addAll(Arrays.asList(groupdata.getUsers()));
		}
	}

	@Override
	public int getCount() {
		return allData.size();
	}

	@Override
	public PhoneBook.GroupData.ChildData getItem(int arg0) {
		return allData.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the row id.
		return arg0;
	}
	@Override
	public View getView(final int arg0, View convertView, ViewGroup arg2) {
		ChildHolder childHolder;
		// Child views are looked up only for a newly inflated row; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = inflater.inflate(R.layout.grouplist_item, null);

			childHolder.name = (TextView) convertView.findViewById(R.id.name);
			childHolder.TVcompany = (TextView) convertView.findViewById(R.id.TVcompany);
			childHolder.TVJob = (TextView) convertView.findViewById(R.id.TVJob);
			childHolder.TVdomain = (TextView) convertView.findViewById(R.id.TVdomain);
			childHolder.IVshanghui = (TextView) convertView.findViewById(R.id.IVshanghui);
			childHolder.IVxiehui = (TextView) convertView.findViewById(R.id.IVxiehui);
			childHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			childHolder.avatar_txt = (TextView) convertView.findViewById(R.id.avatar_txt);
			childHolder.sign = (ImageView) convertView.findViewById(R.id.sign);
			childHolder.IVidentif = (ImageView) convertView.findViewById(R.id.IVidentif);
			childHolder.line = (View) convertView.findViewById(R.id.line);
			// Runs only at inflation so recycled rows are not enlarged twice; each listed text
			// grows by 2px, but the association tag is not enlarged.
			if(sharedPreferences.getInt("font", 0)==1){
				childHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, childHolder.name.getTextSize()+2.0F);
				childHolder.TVcompany.setTextSize(TypedValue.COMPLEX_UNIT_PX, childHolder.TVcompany.getTextSize()+2.0F);
				childHolder.TVJob.setTextSize(TypedValue.COMPLEX_UNIT_PX, childHolder.TVJob.getTextSize()+2.0F);
				childHolder.TVdomain.setTextSize(TypedValue.COMPLEX_UNIT_PX, childHolder.TVdomain.getTextSize()+2.0F);
				childHolder.IVshanghui.setTextSize(TypedValue.COMPLEX_UNIT_PX, childHolder.IVshanghui.getTextSize()+2.0F);
			}
			convertView.setTag(childHolder);

		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
	        childHolder.name.setText(getItem(arg0).getName());
	        String Company_name = getItem(arg0).getCompany_name();
	        // An empty company clears the text and hides the company icon.
	        if(Tool.isEmpty(Company_name)){
	        	childHolder.IVidentif.setVisibility(View.GONE);
	        	childHolder.TVcompany.setText("");
	        }
	        else{
	        	childHolder.IVidentif.setVisibility(View.VISIBLE);
	        	childHolder.TVcompany.setText(Company_name);
	        }
	        // The job is set as given, with no hiding when empty.
	        childHolder.TVJob.setText(getItem(arg0).getJob());
	        String Industry_id = getItem(arg0).getIndustry_id();//trade
	        // An empty id hides the field; an unknown id shows "--".
	        if(Tool.isEmpty(Industry_id)){
	        	childHolder.TVdomain.setVisibility(View.GONE);
	        	
	        }
	        else{
	        	childHolder.TVdomain.setVisibility(View.VISIBLE);
	        	childHolder.TVdomain.setText(findIndustryById(Industry_id));
	        }
			// "0" means unverified and any other non-empty value means verified. An empty value
			// leaves whatever background the recycled row already had.
			String gr = getItem(arg0).is_person_authenticated;
			if(!Tool.isEmpty(gr)){
				if(gr.equals("0")){
					childHolder.sign.setBackgroundResource(R.drawable.right1); // 个人未认证
				} else{
					childHolder.sign.setBackgroundResource(R.drawable.right); // 个人已认证
				}
			}
			String gs = getItem(arg0).is_company_authenticated;
	        if(!Tool.isEmpty(gs)){
		        if(gs.equals("0")){
		        	childHolder.IVidentif.setBackgroundResource(R.drawable.mycomicon1); // 企业未认证
				} else{
		        	childHolder.IVidentif.setBackgroundResource(R.drawable.mycomicon); // 企业已认证
				}
	        }
	        String Coc_name = getItem(arg0).getCoc_name();
	        
	        // A non-empty chamber name shows the tag, and a tap opens AboutCommunityActivity with
	        // coc_id as "community_id".
	        if(Tool.isEmpty(Coc_name)){
	        	childHolder.IVshanghui.setVisibility(View.GONE);
	        }
	        else{
	        	childHolder.IVshanghui.setVisibility(View.VISIBLE);
	        	childHolder.IVshanghui.setText(Coc_name);
	        	childHolder.IVshanghui.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intentSH = new Intent(context,AboutCommunityActivity.class);
						intentSH.putExtra("community_id",getItem(arg0).coc_id);
						context.startActivity(intentSH);
					}
				});
	        }
	        
	        String ass_name = getItem(arg0).association_name;
	        // Same as the chamber tag, but passes association_id.
	        if(Tool.isEmpty(ass_name)){
	        	childHolder.IVxiehui.setVisibility(View.GONE);
	        }
	        else{
	        	childHolder.IVxiehui.setVisibility(View.VISIBLE);
	        	childHolder.IVxiehui.setText(ass_name);
	        	childHolder.IVxiehui.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intentXH = new Intent(context,AboutCommunityActivity.class);
						intentXH.putExtra("community_id",getItem(arg0).association_id);
						context.startActivity(intentXH);
					}
				});
	        }
			
			String imgUrl = getItem(arg0).getImage_url();
			
			// With no URL, letter text replaces the image. A Chinese name shows its first
			// character. Other non-null names longer than one character show the first one, e.g.
			// "Li" gives "L", while a one-character or empty name is shown whole. A null name
			// leaves the text unchanged.
			if(Tool.isEmpty(imgUrl)){
				childHolder.avatar.setVisibility(View.GONE);
				childHolder.avatar_txt.setVisibility(View.VISIBLE);
				if(StringUtils.isChinese(getItem(arg0).getName())){
					childHolder.avatar_txt.setText(getItem(arg0).getName().substring(0, 1));
				}else if(getItem(arg0).getName()!=null){
					if(getItem(arg0).getName().length()>1){
						childHolder.avatar_txt.setText(getItem(arg0).getName().substring(0, 1));
					}else{
						childHolder.avatar_txt.setText(getItem(arg0).getName());
					}
				}
			}else{
				childHolder.avatar.setVisibility(View.VISIBLE);
				childHolder.avatar_txt.setVisibility(View.GONE);
				// Uses the options built in the constructor, so empty or failed loads show
				// empty_photo.
				ImageLoader.getInstance().displayImage(imgUrl, childHolder.avatar, options);
			}
			
		return convertView;
	}
	/**
	 * Returns "--" when the industry list or id is empty or no entry matches; otherwise it returns
	 * the title of the first entry with an equal id.
	 */
	public String findIndustryById(String id){
		if(Tool.isEmpty(IndustryData)||Tool.isEmpty(id))return "--";
		int size = IndustryData.size();
		for (int i = 0; i < size; i++) {
			if(id.equals(IndustryData.get(i).getId())){
				return IndustryData.get(i).getTitle();
			}
		}
		return "--";
	}
	
	/**
	 * Holds one inflated row's child views, stored in the row's tag.
	 */
	private class ChildHolder {
		private TextView name;
		private TextView TVJob;
		private TextView TVcompany;
		private TextView TVdomain;
		private TextView IVshanghui;
		private TextView IVxiehui;
		private ImageView avatar;
		private TextView avatar_txt;
		private ImageView sign;
		private ImageView IVidentif;
		private View line;
	}
	/**
	 * Built once in the constructor and reused for every avatar load.
	 */
	private DisplayImageOptions options;
}
