/*
 * Lists activities with an image, title, place, date and time for each. An ended marker shows when
 * the combined date and time are already past. The adapter keeps the caller's list rather than
 * copying it, and applies the same "font" preference enlargement as the other adapters.
 */
package com.mobile.tcsm.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.k.app.Log;
import com.mobile.tcsm.jsonbean.Activity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

//查找活动中的活动列表适配器
public class MyHuoDongAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private final Context mContext;
	private ArrayList<Activity.DataActivity> activityList;
	private SharedPreferences sharedPreferences;

	public MyHuoDongAdapter(Context context,ArrayList<Activity.DataActivity> activityList) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.activityList=activityList;
		sharedPreferences = context.getSharedPreferences("tcsm_settings", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		// A null list shows no rows; getView indexes the list without a check, relying on being
		// called only for positions below this count.
		return activityList != null ? activityList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return activityList != null ? activityList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("MyLog", "position:"+String.valueOf(position));
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.huodong_find_item, parent,
					false);
			holder.img = (ImageView) convertView.findViewById(R.id.hd_img);
			holder.title = (TextView) convertView.findViewById(R.id.hdname_text);
			holder.address = (TextView) convertView.findViewById(R.id.hdaddress_txt);
			holder.date = (TextView) convertView.findViewById(R.id.hddate_txt);
			holder.isover = (ImageView) convertView.findViewById(R.id.isover_text);
			holder.time_txt =(TextView) convertView.findViewById(R.id.hdtime_txt);
			
			// Applied only at inflation, so recycled rows keep their enlarged size without growing
			// again.
			if (sharedPreferences.getInt("font", 0) == 1) {
				holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.title.getTextSize()+2.0F);
				holder.address.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.address.getTextSize()+2.0F);
				holder.date.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.date.getTextSize()+2.0F);
			}
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(activityList.get(position).image_url,
				holder.img);
		holder.title.setText(activityList.get(position).title);
		// The labels prefix the values with "place:", "date:" and "time:" in Chinese; a null field
		// shows as "null".
		holder.address.setText("地点:" + activityList.get(position).address);
		holder.date.setText("日期:" + activityList.get(position).date);
		holder.time_txt.setText("时间:" + activityList.get(position).time);

		Log.i("MyLog", "activityList.get(position).date:" + activityList.get(position).date+"  activityList.get(position).time:" + activityList.get(position).time);

		//判断活动是否已经结束
		String d2str=activityList.get(position).date+" "+activityList.get(position).time;
		// SimpleDateFormat parses in the device's default time zone, and a new instance is made
		// for each row.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		try {
			Date d1=new Date();
			Date d2 = df.parse(d2str);
			// A positive difference means the start moment is before now; for example, 60000 means
			// it passed one minute ago. Exactly 0 counts as not over.
			long diff = (d1.getTime() - d2.getTime());// 差值为毫秒
			if(diff>0){
				holder.isover.setAlpha((float) 0.8);
				holder.isover.setVisibility(View.VISIBLE);
			}else{
				holder.isover.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Missing or malformed date or time makes parse throw, and the marker is hidden
			// instead of left from a recycled row.
			holder.isover.setVisibility(View.GONE);
			e.printStackTrace();
		}
		
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView title;
		TextView address;
		TextView date;
		ImageView isover;
		TextView time_txt;
	}
}
