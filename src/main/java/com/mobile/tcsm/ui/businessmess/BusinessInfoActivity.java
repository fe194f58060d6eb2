/*
 * Shows a paged list fetched from /api/opportunity/list under two tabs, and opens
 * ProsonInfoActivity for the tapped row's user_id. Tab clicks, pull-to-refresh and load-more all
 * go through exeRequest with request code 0 or 1. The interactive callback builds the query in
 * doInBackground and merges the parsed BusinessInfo rows into businessDatas in onPostExecute. The
 * shared fields pageNum and typeid choose the page and tab of each request, so they are set before
 * exeRequest is called. Page 1 replaces the list and attaches a fresh adapter, while later pages
 * are appended.
 */
package com.mobile.tcsm.ui.businessmess;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.FindCommonAdapter;
import com.mobile.tcsm.jsonbean.BusinessInfo;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.addressbook.ProsonInfoActivity;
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
 * @ClassName: BusinessInfoActivity
 * @Description: 供需信息
 */
public class BusinessInfoActivity extends BaseActivity implements
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private TextView businessinfo_tigong, businessinfo_xuqiu;
	private PullDownView mPullDownView;
	private ListView businessInfoList;
	private FindCommonAdapter adapter;
	/**
	 * One-based page to request next. It is reset to 1 on a tab switch or refresh and raised by
	 * one in onMore. onPostExecute compares it with 1 to choose between replacing and appending.
	 */
	private int pageNum = 1;
	/**
	 * Rows shared by every adapter built in this class. Adapters are recreated, but each one is
	 * handed this same list through setBusinessDatas.
	 */
	private ArrayList<BusinessInfo.BusinessData> businessDatas = new ArrayList<BusinessInfo.BusinessData>();
	/**
	 * Holds the request code of the last request run (0 or 1), written in onClick.
	 * onRefresh and onMore reuse it to stay on the same tab; any other value makes them send no
	 * request.
	 */
	protected int typeid = 0;

	/**
	 * These double as request codes for exeRequest (0 and 1) and as message codes for mUIHandler
	 * (0, 1 and 2); 2 is used only for messages.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;

	private List<String> mStrings = new ArrayList<String>();

	@Override
	public void init() {
		// 设置标题
		setTitleString(getString(R.string.business_info));
		businessinfo_tigong = (TextView) findViewById(R.id.businessinfo_tigong);
		businessinfo_xuqiu = (TextView) findViewById(R.id.businessinfo_xuqiu);
		businessinfo_tigong.setOnClickListener(this);
		businessinfo_xuqiu.setOnClickListener(this);
		mPullDownView = (PullDownView) findViewById(R.id.business_info_listView);
		mPullDownView.setOnPullDownListener(this);
		businessInfoList = mPullDownView.getListView();
		businessInfoList.setOnItemClickListener(this);
		// The adapter mode is typeid + 10, so 10 at start. onPostExecute later rebuilds the
		// adapter with arg1 + 10 to match the tab that answered.
		adapter = new FindCommonAdapter(this, typeid + 10);
		adapter.setBusinessDatas(businessDatas);
		businessInfoList.setAdapter(adapter);
		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.setShowFooter();
		mPullDownView.setHideHeader();
		// For codes 0 and 1, every path of onPostExecute closes this dialog: success, other
		// result, empty response and exception.
		DialogUtils.startProgressDialog(this);
		exeRequest(WHAT_DID_LOAD_DATA, null, interactive);
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.acticity_business_info;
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
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent perintent = new Intent();
		perintent.setClass(this, ProsonInfoActivity.class);
		// The list position runs one ahead of the data index, so position 1 reads
		// businessDatas.get(0). That row's user_id is passed on as "friend_id".
		perintent.putExtra("friend_id",
				businessDatas.get(position - 1).user_id);
		startActivity(perintent);
	}

	@Override
	public void onRefresh() {
		// Restarting at page 1 makes onPostExecute clear businessDatas and attach a fresh adapter
		// once the answer arrives.
		pageNum = 1;
		// Re-sends the current tab's request: typeid 0 sends code 0 (request_type "1"), typeid 1
		// sends code 1 (request_type "2"), and any other value sends nothing.
		switch (typeid) {
		case 0:
			exeRequest(WHAT_DID_LOAD_DATA, null, interactive);
			break;
		case 1:
			exeRequest(WHAT_DID_REFRESH, null, interactive);
			break;
		default:
			break;
		}

		// Independently of the network request, a worker thread waits two seconds, ends the
		// pull-down state and posts a fixed text with WHAT_DID_REFRESH. mUIHandler inserts that
		// text at the head of mStrings.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				mPullDownView.RefreshComplete();
				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
				// 此处需要真实数据，我在这里将数据写死了
				String data = "没有数据";
				msg.obj = data;

				msg.obj = "没有数据";

				msg.sendToTarget();
			}
		}).start();
	}

	@Override
	public void onMore() {
		// Example: on the second tab after one page, pageNum becomes 2 and code 1 asks for
		// page_num "2" with request_type "2". Because pageNum is above 1, the returned rows are
		// appended.
		pageNum += 1;
		switch (typeid) {
		case 0:
			exeRequest(WHAT_DID_LOAD_DATA, null, interactive);
			break;
		case 1:
			exeRequest(WHAT_DID_REFRESH, null, interactive);
			break;
		default:
			break;
		}

		// Same two-second worker as in onRefresh, but it calls notifyDidMore and posts
		// WHAT_DID_MORE, whose text mUIHandler appends to the end of mStrings.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				mPullDownView.notifyDidMore();
				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
				// 此处需要真实数据，我在这里将数据写死了
				String data = "没有数据";
				msg.obj = data;

				msg.obj = "没有数据";
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Bound to the looper of the thread that creates the activity, so messages posted by the
	 * worker threads are handled on that thread.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				// Code 0 expects a List<String>; a null or empty list leaves mStrings unchanged.
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<String> newsa = (List<String>) msg.obj;
					if (!newsa.isEmpty()) {
						mStrings.addAll(newsa);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case WHAT_DID_REFRESH:
				String News = (String) msg.obj;
				mStrings.add(0, News);
				adapter.notifyDataSetChanged();

				break;
			case WHAT_DID_MORE:
				String News1 = (String) msg.obj;
				mStrings.add(News1);
				adapter.notifyDataSetChanged();

				break;
			default:
				break;
			}
		}
	};

	Interactive interactive = new Interactive() {
		@Override
		public void onPreExecute(int arg1) {
		}

		@Override
		public Object doInBackground(Object obj, int arg1) {
			// Stays null for any code other than 0 or 1, and onPostExecute ignores those codes
			// anyway.
			String results = null;
			switch (arg1) {
			case WHAT_DID_LOAD_DATA:
				// Code 0 asks for request_type "1" and code 1 for request_type "2". Both ask for
				// ten rows per page at the current pageNum, read here on the background thread.
				Map<String, String> firstTabParams = new HashMap<String, String>();
				firstTabParams.put("user_id", MyApplication.getInstance().getUser_id());
				firstTabParams.put("page_size", "10");
				firstTabParams.put("page_num", String.valueOf(pageNum));
				firstTabParams.put("request_type", "1");
				results = RequestDataManager.GetResultByParam(
						"/api/opportunity/list", firstTabParams);
				Log.i("MyLog", "URL_MATCHINGLIST::xuqiu::" + results);
				break;
			case WHAT_DID_REFRESH:
				Map<String, String> secondTabParams = new HashMap<String, String>();
				secondTabParams.put("user_id", MyApplication.getInstance().getUser_id());
				secondTabParams.put("page_size", "10");
				secondTabParams.put("page_num", String.valueOf(pageNum));
				secondTabParams.put("request_type", "2");
				results = RequestDataManager.GetResultByParam("/api/opportunity/list", secondTabParams);
				Log.i("MyLog", "URL_MATCHINGLIST::gongying::" + results);
				break;
			default:
				break;
			}

			return results;
		}

		@Override
		public void onPostExecute(Object arg0, int arg1) {
			// Only the two list request codes are handled; a null or empty response just closes
			// the dialog.
			if (arg1 == 0 || arg1 == 1) {
				if (!Tool.isEmpty(arg0)) {
					BusinessInfo contact = new BusinessInfo();

					try {
						contact = JsonDataGetApi.getObject(
								String.valueOf(arg0), contact);
						System.out.println("id=" + arg1);
						// Result "0" means success: page 1 replaces businessDatas, a later page is
						// appended to it.
						if ("0".equals(contact.getResult())) {
							DialogUtils.DismissProgressDialog();
							if (!Tool.isEmpty(contact)
									&& !Tool.isEmpty(contact.getData())) {
								if (pageNum <= 1) {
									businessDatas.clear();
								}
								businessDatas.addAll(Arrays.asList(contact
										.getData()));
							}
						} else {
							// A result other than "0" still merges any rows. On page 1 it also
							// rebuilds and attaches the adapter and hides the footer; on later
							// pages it sets the footer text and hides the loading view.
							DialogUtils.DismissProgressDialog();
							System.out.println("ddddd" + contact.getData()
									+ "aaaaa");
							if (!Tool.isEmpty(contact)
									&& !Tool.isEmpty(contact.getData())) {
								if (pageNum <= 1) {
									businessDatas.clear();
								}
								businessDatas.addAll(Arrays.asList(contact
										.getData()));
								if (pageNum <= 1) {
									adapter.notifyDataSetChanged();
									mPullDownView.RefreshComplete();
									adapter = new FindCommonAdapter(
											BusinessInfoActivity.this, arg1 + 10);
									adapter.setBusinessDatas(businessDatas);
									businessInfoList.setAdapter(adapter);
									mPullDownView.setHideFooter();
								} else {
									mPullDownView.mFooterTextView
											.setText("已加载完全部数据");
									mPullDownView.mFooterLoadingView
											.setVisibility(View.GONE);
								}

							} else if (pageNum <= 1) {
								// No (more) data: only a first page empties the list.
								businessDatas.clear();
								// This adapter is not attached here; the pageNum == 1 step below
								// replaces it with one that is.
								adapter = new FindCommonAdapter(
										BusinessInfoActivity.this, arg1 + 10);
								adapter.setBusinessDatas(businessDatas);
							}
						}
						// Runs after both result branches. Page 1 gets a new adapter built with
						// arg1 + 10 and attached to the list, while later pages only notify the
						// current adapter of the appended rows.
						if (pageNum == 1) {
							adapter = new FindCommonAdapter(
									BusinessInfoActivity.this, arg1 + 10);
							adapter.setBusinessDatas(businessDatas);
							businessInfoList.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						// An exception from parsing or from the view updates is printed and the
						// dialog closed; businessDatas keeps any rows added before the exception.
						DialogUtils.DismissProgressDialog();

						e.printStackTrace();

					}
				} else {
					DialogUtils.DismissProgressDialog();

				}
			}
		}

		@Override
		public void onCancelled(int arg0) {
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.businessinfo_tigong:
			// Swaps the tab backgrounds and text colours to mark the chosen tab before loading it.
			businessinfo_tigong.setBackgroundResource(R.drawable.lefttab);
			businessinfo_xuqiu.setBackgroundResource(R.drawable.righttab);

			businessinfo_tigong.setTextColor(getResources().getColor(
					R.color.color_spec));
			businessinfo_xuqiu.setTextColor(Color.WHITE);
			DialogUtils.startProgressDialog(this);
			// Example: tapping the second tab sets pageNum to 1 and typeid to 1, so later refresh
			// and load-more calls keep sending code 1.
			pageNum = 1;
			typeid = WHAT_DID_LOAD_DATA;
			exeRequest(WHAT_DID_LOAD_DATA, null, interactive);
			break;
		case R.id.businessinfo_xuqiu:
			businessinfo_tigong.setBackgroundResource(R.drawable.lefttab2);
			businessinfo_xuqiu.setBackgroundResource(R.drawable.righttab2);
			businessinfo_xuqiu.setTextColor(getResources().getColor(
					R.color.color_spec));
			businessinfo_tigong.setTextColor(Color.WHITE);
			DialogUtils.startProgressDialog(this);
			pageNum = 1;
			typeid = WHAT_DID_REFRESH;
			exeRequest(WHAT_DID_REFRESH, null, interactive);
			break;

		default:
			break;
		}
	}
}
