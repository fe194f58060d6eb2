/*
 * Lists blacklisted contacts in the same row layout as the address book: name, avatar or default
 * picture, job, company with verification icon, industry title, chamber and association labels,
 * and a person verification icon. The constructor loads the industry table from the
 * tradesimple.xml asset, and findIndustryById maps each row's industry id to a title from it.
 * Chamber and association labels open AboutCommunityActivity with coc_id or association_id as the
 * "community_id" extra. The list is used as passed in, without copying.
 */
package com.mobile.tcsm.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.tcsm.jsonbean.BlackList;
import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.ui.addressbook.AboutCommunityActivity;
import com.mobile.tcsm.utils.MyXmlSerializer;
import com.mobile.tcsm.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;

public class BlackListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Kept by reference, so the adapter shows the caller's list as it stands.
	 */
	private ArrayList<BlackList.DataCommunity> list;
	/**
	 * Loaded once in the constructor; stays null if the asset cannot be read.
	 */
	private ArrayList<Industry> IndustryData;
	private SharedPreferences sharedPreferences;

	public BlackListAdapter(Context context,
			ArrayList<BlackList.DataCommunity> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		sharedPreferences = context.getSharedPreferences("tcsm_settings", Context.MODE_PRIVATE);
		this.list = list;
		// IndustryData is still null at this point in a new adapter, so the asset is read here; a
		// failure only prints the stack trace.
		if (Tool.isEmpty(IndustryData)) {
			try {
				IndustryData = MyXmlSerializer.readXml(mContext, mContext
						.getResources().getAssets().open("tradesimple.xml"));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the title of the first table entry whose id equals the given one, or an empty string
	 * when none match. It reads IndustryData and id directly, so both must be non-null; getView
	 * calls it only with a non-empty id.
	 */
	public String findIndustryById(String id) {
		String text = "";
		int size = IndustryData.size();
		for (int i = 0; i < size; i++) {
			if (id.equals(IndustryData.get(i).getId())) {
				text = IndustryData.get(i).getTitle();
				break;
			}
		}
		return text;
	}

	@Override
	public int getCount() {
		// Zero rows whenever Tool.isEmpty reports the list empty; otherwise the list's own size.
		return Tool.isEmpty(list) ? 0 : list.size();
	}

	@Override
	public BlackList.DataCommunity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row caches its views in a ViewHolder stored as its tag; a recycled row reads that
		// holder back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.grouplist_item, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.TVdomain = (TextView) convertView
					.findViewById(R.id.TVdomain);
			holder.TVcompany = (TextView) convertView
					.findViewById(R.id.TVcompany);
			holder.TVJob = (TextView) convertView
					.findViewById(R.id.TVJob);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.sign = (ImageView) convertView.findViewById(R.id.sign);
			holder.IVidentif = (ImageView) convertView
					.findViewById(R.id.IVidentif);
			holder.IVshanghui = (TextView) convertView
					.findViewById(R.id.IVshanghui);
			holder.IVxiehui = (TextView) convertView
					.findViewById(R.id.IVxiehui);
			holder.phonebook_company_shuxian = (TextView) convertView.findViewById(R.id.phonebook_company_shuxian);
			holder.phonebook_job_shuxian = (TextView) convertView.findViewById(R.id.phonebook_job_shuxian);
			// Text grows by 2 px only on first inflation, so reuse never stacks the increase; a 28
			// px name becomes 30 px.
			if (sharedPreferences.getInt("font", 0) == 1) {
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.name.getTextSize()+2);
				holder.TVdomain.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.TVdomain.getTextSize()+2);
				holder.TVcompany.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.TVcompany.getTextSize()+2);
				holder.TVJob.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.TVJob.getTextSize()+2);
				holder.IVshanghui.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.IVshanghui.getTextSize()+2);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(getItem(position).getName());
		// For a null or empty URL any pending load on this recycled ImageView is cancelled first,
		// so an earlier contact's image cannot arrive later and cover the default picture,
		// morentu, set as the background.
		if (getItem(position).image_url == null
				|| getItem(position).image_url.equals("")) {
			ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
			holder.avatar.setImageDrawable(null);
			holder.avatar.setBackgroundResource(R.drawable.morentu);
		} else {
			ImageLoader.getInstance().displayImage(
					getItem(position).image_url, holder.avatar);
		}
		if (!Tool.isEmpty(getItem(position).getJob())) {
			holder.TVJob.setText(getItem(position).getJob());
			holder.phonebook_job_shuxian.setVisibility(View.VISIBLE);
		} else {
			holder.TVJob.setText("");
			holder.phonebook_job_shuxian.setVisibility(View.GONE);
		}
		// With a company the divider appears and a non-empty verification flag picks the icon: "0"
		// gives mycomicon1, any other value mycomicon. An empty flag leaves whatever icon the view
		// already had.
		if (!Tool.isEmpty(getItem(position).getCompany_name())) {
			holder.TVcompany.setText(getItem(position).getCompany_name());
			holder.phonebook_company_shuxian.setVisibility(View.VISIBLE);
			String gs = getItem(position).is_company_authenticated;
			if (!Tool.isEmpty(gs)) {
				if (gs.equals("0")) {
					holder.IVidentif.setImageResource(R.drawable.mycomicon1);
				} else {
					holder.IVidentif.setImageResource(R.drawable.mycomicon);
				}
			}
			
		} else {
			holder.TVcompany.setText("");
			holder.phonebook_company_shuxian.setVisibility(View.GONE);
		}
		// An empty industry id hides the field; otherwise the looked-up title is shown, empty if
		// the id is unknown.
		if (Tool.isEmpty(getItem(position).getIndustry_id())) {
			holder.TVdomain.setVisibility(View.GONE);
		} else {
			holder.TVdomain.setVisibility(View.VISIBLE);
			holder.TVdomain.setText(findIndustryById(getItem(position).getIndustry_id()));
		}
		if (Tool.isEmpty(getItem(position).getCoc_name())) {
			holder.IVshanghui.setVisibility(View.GONE);
		} else {
			holder.IVshanghui.setVisibility(View.VISIBLE);
			holder.IVshanghui.setText(getItem(position).getCoc_name());
			// The click reads coc_id from the row at the bound position and passes it as
			// "community_id".
			holder.IVshanghui.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intentSH = new Intent(mContext,
							AboutCommunityActivity.class);
					intentSH.putExtra("community_id",
							getItem(position).coc_id);
					mContext.startActivity(intentSH);
				}
			});
		}
		if (Tool.isEmpty(getItem(position).association_name)) {
			holder.IVxiehui.setVisibility(View.GONE);
		} else {
			holder.IVxiehui.setVisibility(View.VISIBLE);
			holder.IVxiehui.setText(getItem(position).association_name);
			// Opens the same screen with association_id under the same "community_id" key.
			holder.IVxiehui.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intentXH = new Intent(mContext,
							AboutCommunityActivity.class);
					intentXH.putExtra("community_id",
							getItem(position).association_id);
					mContext.startActivity(intentXH);
				}
			});
		}
		// "0" gives right1 and any other non-empty value right; an empty flag leaves the icon
		// unchanged.
		String gr = getItem(position).is_person_authenticated;
		if (!Tool.isEmpty(gr)) {
			if (gr.equals("0")) {
				holder.sign.setImageResource(R.drawable.right1);
			} else {
				holder.sign.setImageResource(R.drawable.right);
			}
		}
		return convertView;
	}

	/**
	 * View references for one row, filled once per inflated view and read back when the view is
	 * recycled.
	 */
	private class ViewHolder {
		private ImageView avatar;
		private TextView name;
		private TextView TVdomain;
		private TextView TVcompany;
		private TextView TVJob;
		private ImageView sign;
		private ImageView IVidentif;
		private TextView IVshanghui;
		private TextView IVxiehui;
		private TextView phonebook_company_shuxian;
		private TextView phonebook_job_shuxian;
	}
}
