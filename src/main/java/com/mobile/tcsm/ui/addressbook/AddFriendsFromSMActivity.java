/*
 * Shows a paged list of users in the city saved under "firstcity", filtered either by district (a
 * grid) or by first-level industry (a list), and opens a user's profile when a row is tapped.
 * Every tab tap or filter tap resets page_num, clears listData, sets product_industryone_ID or
 * district_id, and calls exeRequest with id 2 (district) or 0 (industry). The Interactive's
 * doInBackground builds the /api/user/list parameters from those shared fields. onPostExecute
 * parses a PersonCard and either replaces or extends listData. A pull-up on the footer asks for
 * the next page of whichever list typeid names.
 */
package com.mobile.tcsm.ui.addressbook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.FindAreaAdapter;
import com.mobile.tcsm.adapter.FindTradeAdapter;
import com.mobile.tcsm.adapter.PersonListAdapter;
import com.mobile.tcsm.dialog.TextAlartDialog;
import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.jsonbean.PersonCard;
import com.mobile.tcsm.jsonbean.PersonCard.PerSonInfo;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.view.PullToRefreshView;
import com.mobile.tcsm.view.PullToRefreshView.OnFooterRefreshListener;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AddFriendsFromSMActivity extends BaseActivity implements
		OnItemClickListener {
	private ListView hengye_two, list;
	private LinearLayout addfromsm_layout;

	private PullToRefreshView mPullToRefreshView;

	private PersonListAdapter adapter;
	private GridView gridview_area;
	private FindAreaAdapter areaAdapter;
	private FindTradeAdapter adapterone;
	private ListView hengye_one;
	protected int lastIndex_leixing;
	protected int itemClickposition;
	private TextView tab_hangye, tab_quyu;
	private View view_hangye, view_quyu;
	private String myCityId;
	private String message;
	/**
	 * 1-based page sent to the server; every filter change puts it back to 1, and onPostExecute
	 * treats page_num <= 1 as "replace the list" rather than "append".
	 */
	protected int page_num = 1;
	private int lastItem;
	/**
	 * The same list object is handed to PersonListAdapter, so clearing it and calling
	 * notifyDataSetChanged empties the visible list before a reload.
	 */
	protected ArrayList<PerSonInfo> listData = new ArrayList<PerSonInfo>();
	protected int PAGESIZE = 10;// 每页多少条数据
	/**
	 * Written in doInBackground with the id of the last request; the footer listener reads it to
	 * decide which list to page.
	 */
	protected int typeid = 0;// 0 为行业的通讯录，2 为区域的通讯录
	protected int clickPosition;
	/**
	 * Both filters are reset to "" on every tab switch, so each tab starts unfiltered.
	 */
	protected String product_industryone_ID = "";// 一级分类ID，用于筛选
	protected String district_id = "";// 区域ID，用于筛选
	protected boolean refreshByPull;
	/**
	 * Set by the footer listener and cleared once the footer view is told the load finished.
	 */
	protected boolean getmoreByPullUp;
	/**
	 * The "全部" entry followed by the districts whose parent is myCityId; grid positions index
	 * straight into it.
	 */
	private ArrayList<Industry> citylevel;
	/**
	 * Industries whose parent id is "0", shown in hengye_one.
	 */
	private ArrayList<Industry> onelevel;
	private ArrayList<Industry> allcitylevel;
	private ArrayList<Industry> twolevel;
	private ArrayList<Industry> alllevel;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	@Override
	public void init() {
		addfromsm_layout = (LinearLayout) findViewById(R.id.addfromsm_layout);
		setTitleString(getString(R.string.title_smadd));
		list = (ListView) findViewById(R.id.list);
		view_quyu = findViewById(R.id.view_quyu);
		view_hangye = findViewById(R.id.view_hangye);
		initTab();

		// Only pull-up paging is used; pull-down is switched off.
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		// 设置下拉刷新不可用
		mPullToRefreshView.setEnablePullDown(false);
		mPullToRefreshView
				.setOnFooterRefreshListener(new OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						getmoreByPullUp = true;
						switch (typeid) {
						// 0为行业的通讯录
						case 0:
							// The next page is derived from how many rows are already loaded and
							// PAGESIZE, so it stays correct even after a filter change cleared the
							// list.
							page_num = Tool.getNextPageNum(listData.size(),
									PAGESIZE);
							exeRequest(0, null, interactive);
							break;
						// 2为区域的通讯录
						case 2:
							page_num = Tool.getNextPageNum(listData.size(),
									PAGESIZE);
							exeRequest(2, null, interactive);
							break;
						default:
							break;
						}
					}
				});

		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Log.i("tag", "arg2:" + arg2);
				Intent intent = new Intent();
				// arg2 indexes listData directly, which works because the adapter was given this
				// same list.
				intent.putExtra("friend_id", listData.get(arg2).user_id);
				intent.setClass(AddFriendsFromSMActivity.this,
						ProsonInfoActivity.class);
				startActivity(intent);
			}
		});

		sharedPreferences = getSharedPreferences("tcsm_settings", MODE_PRIVATE);// 获得SharedPreferences对象
		// Defaults to "" when no city was saved; findArea then yields only the "全部" entry.
		myCityId = sharedPreferences.getString("firstcity", "");
		DialogUtils.startProgressDialog(this);
		// The first load is the district list with district_id still "", matching the district tab
		// being the starting view.
		exeRequest(2, null, interactive);
		if (myCityId != null && myCityId.equals("0")) {
		}
		gridview_area = (GridView) findViewById(R.id.gridview_area);
		gridview_area.setOnItemClickListener(this);
		// The city data comes from the application object; any Throwable is swallowed, and if the
		// list is still empty the grid gets no adapter at all.
		if (Tool.isEmpty(allcitylevel)) {
			try {
				allcitylevel = MyApplication.getInstance().getAllcity();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		if (!Tool.isEmpty(allcitylevel)) {
			citylevel = findArea(myCityId);
			areaAdapter = new FindAreaAdapter(this, citylevel);
			// Position 0 is the "全部" entry that findArea inserts.
			areaAdapter.setSelectedPosition(0);
			areaAdapter.notifyDataSetChanged();
			gridview_area.setAdapter(areaAdapter);
		}

		// 行业的一级分类
		hengye_one = (ListView) findViewById(R.id.hengye_one);
		hengye_one.setOnItemClickListener(this);
		if (Tool.isEmpty(alllevel)) {
			try {
				alllevel = MyApplication.getInstance().getAlllevel();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		if (!Tool.isEmpty(alllevel)) {
			// Parent id "0" marks the top-level industries.
			onelevel = findIndustry("0");
			adapterone = new FindTradeAdapter(this, onelevel);
			hengye_one.setAdapter(adapterone);
		}
		editor = sharedPreferences.edit();// 获取编辑器
	}

	/**
	 * Rebuilds the citylevel field and returns it. For example, with cities A (parent 5), B
	 * (parent 5) and C (parent 7) and id "5", the result is [全部, A, B].
	 */
	private ArrayList<Industry> findArea(String id) {
		citylevel = new ArrayList<Industry>();

		if (!Tool.isEmpty(allcitylevel) && !Tool.isEmpty(id)) {
			int size = allcitylevel.size();
			for (int i = 0; i < size; i++) {
				if (allcitylevel.get(i).getParent_id().equals(id)) {
					citylevel.add(allcitylevel.get(i));
				}
			}
		}
		Industry quanbu = new Industry();
		quanbu.setTitle("全部");
		// Inserted at index 0 after the scan, so real districts start at grid position 1.
		citylevel.add(0, quanbu);
		return citylevel;
	}

	/**
	 * 通过一级分类的ID获取一级分类id下面的二级
	 */
	private ArrayList<Industry> findIndustry(String id) {
		// Overwrites twolevel on each call; unlike findArea, it adds no "全部" entry, and an empty
		// id gives an empty list.
		twolevel = new ArrayList<Industry>();

		if (!Tool.isEmpty(alllevel) && !Tool.isEmpty(id)) {
			int size = alllevel.size();
			for (int i = 0; i < size; i++) {
				if (alllevel.get(i).getParent_id().equals(id)) {
					twolevel.add(alllevel.get(i));
				}
			}
		}

		return twolevel;
	}

	protected void sortByHangye() {
	}

	protected void sortByQuyu() {
	}

	private void initTab() {
		tab_quyu = (TextView) findViewById(R.id.tab_quyu);
		tab_hangye = (TextView) findViewById(R.id.tab_hangye);
		tab_quyu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tab_quyu.setTextColor(getResources().getColor(
						R.color.titlebarclo));
				tab_quyu.setBackgroundResource(R.drawable.lefttab);
				tab_hangye.setTextColor(Color.WHITE);
				tab_hangye.setBackgroundResource(R.drawable.righttab);
				// Moves the grid highlight back to "全部" because district_id is reset to "" just
				// below.
				areaAdapter.setSelectedPosition(0);
				areaAdapter.notifyDataSetChanged();
				DialogUtils.startProgressDialog(AddFriendsFromSMActivity.this);
				listData.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				page_num = 1;
				product_industryone_ID = "";// 这里地区的通讯录必须将这个参数为空
				district_id = "";
				exeRequest(2, null, interactive);

				view_quyu.setVisibility(View.VISIBLE);
				// The grid is shown again here because choosing a district hides it.
				gridview_area.setVisibility(View.VISIBLE);
				view_hangye.setVisibility(View.GONE);
				sortByQuyu();
			}
		});
		tab_hangye.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tab_quyu.setTextColor(Color.WHITE);
				tab_quyu.setBackgroundResource(R.drawable.lefttab2);
				tab_hangye.setTextColor(getResources().getColor(
						R.color.titlebarclo));
				tab_hangye.setBackgroundResource(R.drawable.righttab2);
				// -1 leaves no industry highlighted, matching the empty product_industryone_ID.
				adapterone.setSelectedPosition(-1);
				adapterone.notifyDataSetChanged();
				DialogUtils.startProgressDialog(AddFriendsFromSMActivity.this);
				listData.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				page_num = 1;
				product_industryone_ID = "";// 这里行业的通讯录必须将这个参数为空
				district_id = "";
				exeRequest(0, null, interactive);

				view_quyu.setVisibility(View.GONE);
				view_hangye.setVisibility(View.VISIBLE);
				sortByHangye();
			}
		});
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_addfromsm;
	}

	@Override
	protected void LeftTopButtonClick() {
		// 返回上一个页面
		this.finish();
	}

	@Override
	protected void RightTopButtonClick() {
		// 右上角按钮的点击
	}

	@Override
	protected void VoiceButtonClick() {
		// 语音开关的点击
	}

	@Override
	protected void onBackKeyDown() {
		// 返回键的点击方法
		finish();
	}

	/**
	 * Posted with a 1500 ms delay after a "4" result, so the "已加载完全部数据" footer text stays readable
	 * before the footer is closed and paging is re-armed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (refreshByPull) {
				mPullToRefreshView.onHeaderRefreshComplete();
				refreshByPull = false;
			}
			mPullToRefreshView.onFooterRefreshComplete();
			getmoreByPullUp = false;
			super.handleMessage(msg);
		};
	};

	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int id) {
		}

		@Override
		public Object doInBackground(Object arg0, int id) {
			String result_str = null;
			// Records which list was requested last, so a later footer pull continues that same
			// list.
			typeid = id;
			switch (id) {
			case 0:
				// 行业的通讯录
			{
				Map<String, String> param = new HashMap<String, String>();
				param.put("user_id", MyApplication.getInstance().getUser_id());
				param.put("request_type", "1");
				param.put("page_size", String.valueOf(PAGESIZE));
				param.put("page_num", String.valueOf(page_num));
				// Both list requests send the city. The industry request adds industry_id, while
				// the district request adds district_id instead.
				param.put("city_id", myCityId);
				param.put("industry_id", product_industryone_ID);
				result_str = RequestDataManager.GetResultByParam(
						"/api/user/list", param);

				Log.i("tag", "0URL_USERLIST_sm_hy" + result_str);
			}
				break;
			case 1:
				// 加好友发送请求
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put("sender_id", MyApplication.getInstance().getUser_id());
				// The receiver is whatever object was passed to exeRequest, turned into text.
				params.put("receiver_id", String.valueOf(arg0));
				Log.i("tag", "String.valueOf(arg0)" + String.valueOf(arg0));
				params.put("message", message);
				result_str = RequestDataManager.GetResultByParam(
						"/api/friendinvitation/add", params);
			}
				break;
			case 2:
				// 区域的通讯录
			{				
				Map<String, String> param = new HashMap<String, String>();
				param.put("user_id", MyApplication.getInstance().getUser_id());
				param.put("request_type", "1");
				param.put("page_size", String.valueOf(PAGESIZE));
				param.put("page_num", String.valueOf(page_num));
				param.put("city_id", myCityId);
				param.put("district_id", district_id);
				result_str = RequestDataManager.GetResultByParam(
						"/api/user/list", param);
				Log.i("tag", "3URL_USERLIST_sm_qu" + result_str);
			}
				break;
			default:
				break;
			}

			return result_str;
		}

		@Override
		public void onCancelled(int id) {

		}

		@Override
		public void onPostExecute(Object result, int id) {
			switch (id) {
			// 通讯录
			case 0:
			case 2:
				PersonCard llt = new PersonCard();
				try {
					// String.valueOf turns a null result into the text "null". Any exception while
					// parsing lands in the catch block, which still closes the pull views.
					llt = JsonDataGetApi.getObject(String.valueOf(result), llt);
					if ("0".equals(llt.getResult())) {

						// The first page builds a fresh adapter around listData; later pages only
						// append and notify the existing adapter.
						if (page_num <= 1) {
							listData.clear();
							listData.addAll(Arrays.asList(llt.getData()));
							adapter = new PersonListAdapter(
									AddFriendsFromSMActivity.this);
							adapter.setListData(listData);
							list.setAdapter(adapter);
						} else {
							listData.addAll(Arrays.asList(llt.getData()));
							adapter.notifyDataSetChanged();
						}
						if (refreshByPull) {
							mPullToRefreshView.onHeaderRefreshComplete();
							refreshByPull = false;
						}

						if (getmoreByPullUp) {
							mPullToRefreshView.onFooterRefreshComplete();
							getmoreByPullUp = false;
						}

					} else if ("4".equals(llt.getResult())) {
						// 如果得到的数据为空，说明已经加载完
						mPullToRefreshView.mFooterTextView.setText("已加载完全部数据");
						mPullToRefreshView.mFooterProgressBar
								.setVisibility(View.GONE);
						handler.sendEmptyMessageDelayed(0, 1500);
					}
				} catch (Exception e) {
					if (refreshByPull) {
						mPullToRefreshView.onHeaderRefreshComplete();
						refreshByPull = false;
					}
					if (getmoreByPullUp) {
						mPullToRefreshView.onFooterRefreshComplete();
						getmoreByPullUp = false;
					}
					e.printStackTrace();
				}finally{
					// Runs on every outcome of the list requests, so the progress dialog opened
					// before exeRequest is always dismissed.
					DialogUtils.DismissProgressDialog();	
				}
				break;
			case 1:
				// 加好友
				OneResult lt = new OneResult();
				try {
					lt = JsonDataGetApi.getObject(String.valueOf(result), lt);
					if ("0".equals(lt.getResult())) {

						// In the friend-request path, only the success branch dismisses the
						// progress dialog.
						DialogUtils.DismissProgressDialog();
						new TextAlartDialog(AddFriendsFromSMActivity.this,
								getString(R.string.sendmessageok), 3000).show();
					} else {
						ToastUtil.showToastWaring(
								AddFriendsFromSMActivity.this,
								getString(R.string.sendfile));
					}
				} catch (Exception e) {

					ToastUtil.showToastWaring(AddFriendsFromSMActivity.this,
							getString(R.string.sendfile));
					e.printStackTrace();
				}
				break;
			}

		}
	};
    
    //根据cityid获得城市名
	private CharSequence getSupplyName(String id) {
		String string = null;
		try {
			ArrayList<Industry> allData = MyApplication.getInstance()
					.getAllcity();

			if (!Tool.isEmpty(allData) && !Tool.isEmpty(id)) {
				for (int i = 0; i < allData.size(); i++) {
					if (allData.get(i).getId().equals(id)) {
						string = allData.get(i).getTitle();
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return string;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// One listener serves both the district grid and the industry list, told apart by the
		// parent view's id.
		switch (parent.getId()) {
		case R.id.gridview_area:
			// The grid pads its last row with blank cells; a tap on one of them does nothing.
			if (position < citylevel.size()) {
				page_num = 1;
				areaAdapter.setSelectedPosition(position);
				areaAdapter.notifyDataSetChanged();
				district_id = citylevel.get(position).getId();
				listData.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				// The grid hides itself after a choice; tapping the district tab shows it again.
				gridview_area.setVisibility(View.GONE);
				DialogUtils.startProgressDialog(AddFriendsFromSMActivity.this);
				exeRequest(2, null, interactive);
			}
			break;
		case R.id.hengye_one:
			page_num = 1;
			adapterone.setSelectedPosition(position);
			adapterone.notifyDataSetChanged();
			// The list position maps straight to onelevel, which has no "全部" entry.
			product_industryone_ID = onelevel.get(position).getId();
			listData.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// Hides the industry picker after a choice so the result list is visible.
			view_hangye.setVisibility(View.GONE);
			DialogUtils.startProgressDialog(AddFriendsFromSMActivity.this);
			exeRequest(0, null, interactive);
			break;
		default:
			break;
		}

	}
}
