/*
 * Adapts an ArrayList of BusinessNews.NewsData to a list view. Each getView sets the batch time
 * and then rebuilds the batch's news views inside the row, giving each a click listener that
 * starts BusinessNewsDetailActivity with that news item's news_id. The list is held by reference,
 * so the caller's changes show once notifyDataSetChanged runs.
 */
package com.mobile.tcsm.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.tcsm.jsonbean.BusinessNews;
import com.mobile.tcsm.ui.businessmess.BusinessNewsDetailActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;

/**
 * One row per news batch: its time, then its news, the first one as a large picture with the
 * title over it and the others as title lines with a thumbnail. Tapping a news item opens its
 * detail.
 */
public class BusinessNewsAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Held, not copied; a null list gives zero rows.
	 */
	private ArrayList<BusinessNews.NewsData> list;

	public BusinessNewsAdapter(Context context, ArrayList<BusinessNews.NewsData> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public BusinessNews.NewsData getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is made only for a newly inflated row and kept in its tag, so recycled rows
		// skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.business_news_list_item, parent, false);
			holder.datetime_news = (TextView) convertView.findViewById(R.id.datetime_news);
			holder.newsLayout = (LinearLayout) convertView.findViewById(R.id.business_news_list2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BusinessNews.NewsData data = getItem(position);
		holder.datetime_news.setText(data.formatted_time);
		// The news views are rebuilt on every bind, since a batch holds any number of news.
		holder.newsLayout.removeAllViews();
		if (data.news != null) {
			// Index 0 gets the large-picture layout item1 and every later news item gets the
			// thumbnail layout item2; for example, three news items inflate item1, item2, item2. A
			// null news array leaves the container empty.
			for (int i = 0; i < data.news.length; i++) {
				final BusinessNews.NewsData.news news = data.news[i];
				View item = mInflater.inflate(i == 0 ? R.layout.business_newslist_item1
						: R.layout.business_newslist_item2, holder.newsLayout, false);
				((TextView) item.findViewById(R.id.title)).setText(news.title);
				ImageLoader.getInstance().displayImage(news.image_url,
						(ImageView) item.findViewById(R.id.image));
				// The listener captures this news item's final reference, so a tap opens the
				// detail of the item the view was built for.
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, BusinessNewsDetailActivity.class);
						intent.putExtra("news_id", news.news_id);
						mContext.startActivity(intent);
					}
				});
				holder.newsLayout.addView(item);
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView datetime_news;
		LinearLayout newsLayout;
	}
}
