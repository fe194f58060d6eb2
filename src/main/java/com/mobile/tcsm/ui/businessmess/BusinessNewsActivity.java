/*
 * Loads /api/news/list one page at a time and shows the collected items in a pull-down list, with
 * each new page placed on top. Both init and onRefresh send request code 0. doInBackground builds
 * the query from pageNum and pageSize, and onPostExecute ends the pull state, closes the dialog
 * and merges the page. pageNum moves forward only when a full page arrives, so each pull asks for
 * the page after the last full one; onMore does nothing.
 */
package com.mobile.tcsm.ui.businessmess;

import android.widget.ListView;

import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.BusinessNewsAdapter;
import com.mobile.tcsm.jsonbean.BusinessNews;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.PullDownView;
import com.mobile.tcsm.utils.Tool;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: BusinessNewsActivity
 * @Description: 商情快报
 */
public class BusinessNewsActivity extends BaseActivity implements
		PullDownView.OnPullDownListener {
	private ListView listView;
	private BusinessNewsAdapter adapter;
	private PullDownView mPullDownView;
	private BusinessNews news;
	/**
	 * Holds only the page just received; it is cleared before each merge.
	 */
	private ArrayList<BusinessNews.NewsData> newsArrayList = new ArrayList<BusinessNews.NewsData>();
	/**
	 * Every item received so far. The adapter reads this list, and each new page is inserted at
	 * its front.
	 */
	private ArrayList<BusinessNews.NewsData> newsArrayListall = new ArrayList<BusinessNews.NewsData>();
	private List<String> mStrings = new ArrayList<String>();
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	/**
	 * Next page to request; raised by one after a page with at least pageSize items.
	 */
	private int pageNum = 1;
	/**
	 * Items per request; with 1, each refresh fetches a single item.
	 */
	private int pageSize = 1;

	@Override
	public void init() {
		// 设置标题
		setTitleString("商情快报");
		mPullDownView = (PullDownView) findViewById(R.id.business_news_listView);
		listView = mPullDownView.getListView();
		mPullDownView.setOnPullDownListener(this);
		adapter = new BusinessNewsAdapter(this, newsArrayListall);
		listView.setAdapter(adapter);
		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.setHideFooter();
		DialogUtils.startProgressDialog(this);
		exeRequest(WHAT_DID_LOAD_DATA, null, interactive);
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.business_news_list;
	}

	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	@Override
	protected void RightTopButtonClick() {
	}

	@Override
	protected void VoiceButtonClick() {
	}

	@Override
	protected void onBackKeyDown() {
		finish();
	}

	@Override
	public void onRefresh() {
		// Sends the current pageNum rather than page 1, so after a full page this fetches the
		// following one.
		exeRequest(WHAT_DID_LOAD_DATA, null, interactive);
	}

	@Override
	public void onMore() {
	}

	Interactive interactive = new Interactive() {
		@Override
		public void onPreExecute(int what) {
		}

		@Override
		public Object doInBackground(Object obj, int what) {
			String results = null;
			switch (what) {
			case WHAT_DID_LOAD_DATA:
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				params.put("page_size", pageSize + "");
				params.put("page_num", pageNum + "");
				results = RequestDataManager.GetResultByParam("/api/news/list", params);
				Log.i("msg", "获取商情快报列表   URL_NEWSLIST:::" + results);
				break;

			default:
				break;
			}
			return results;
		}

		@Override
		public void onPostExecute(Object obj, int what) {
			// The pull state and the dialog end before parsing, so they close even on an empty
			// answer or a parse error.
			if (mPullDownView != null) {
				mPullDownView.RefreshComplete();
			}
			DialogUtils.DismissProgressDialog();
			if (what == WHAT_DID_LOAD_DATA) {
				news = new BusinessNews();
				try {
					if (!Tool.isEmpty(obj)) {
						news = JsonDataGetApi.getObject(
								String.valueOf(obj), news);
						if ("0".equals(news.getResult())) {
							newsArrayList.clear();
							if (!Tool.isEmpty(news.getData())) {// list有数据
								newsArrayList.addAll(Arrays.asList(news
										.getData()));
							}
							// Example: with pageNum 1 and one item returned, 1 >= 1 moves pageNum
							// to 2 and the item goes to index 0 of newsArrayListall. An empty page
							// leaves both pageNum and the shown list as they were.
							if (newsArrayList.size() >= pageSize) {
								pageNum++;
							}
							if (newsArrayList.size() > 0) {
								newsArrayListall.addAll(0, newsArrayList);
								adapter.notifyDataSetChanged();
							}
						}
					}
				} catch (Exception e) {
					// A parse error is printed and leaves the shown list unchanged.
					e.printStackTrace();
				}
			}

		}

		@Override
		public void onCancelled(int what) {
		}
	};

}
