/*
 * Loads recommended users from "/api/user/list" one page at a time and lists them. Loads start
 * from the first entry in init, from a header pull (back to page 1 with the list cleared), and
 * from a footer pull or an idle scroll at the last row (next page). The shared fields page_num,
 * listData, refreshByPull and getmoreByPullUp are set before exeRequest(0, ...). doInBackground
 * reads page_num, and onPostExecute appends the reply to listData and builds the adapter on the
 * first non-empty page. Tapping a row opens ProsonInfoActivity with that user's id. Command 1
 * posts a friend invitation with the message field.
 */
package com.mobile.tcsm.ui.addressbook;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.PersonListAdapter;
import com.mobile.tcsm.dialog.TextAlartDialog;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.jsonbean.PersonCard;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.view.PullToRefreshView;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 推荐好友
 */
public class RecommendFriendsActivity extends BaseActivity {
	/**
	 * Shows how many rows are loaded in total; it is hidden when the server returns a result other
	 * than "0".
	 */
	private TextView TvResCount;
	private ListView list;
	private PullToRefreshView mPullToRefreshView;
	private PersonListAdapter adapter;
	/**
	 * Index of the last visible row, set on every scroll; the idle-scroll paging check compares it
	 * with the index of the last row.
	 */
	protected int lastIndex_leixing;
	/** 当前页码 */
	protected int page_num = 1;
	/** 条目集合 */
	protected ArrayList<PersonCard.PerSonInfo> listData = new ArrayList<PersonCard.PerSonInfo>();
	/**
	 * Row position of the last tap; it indexes listData directly because the adapter shows that
	 * same list.
	 */
	protected int itemClickposition;

	/** 是否刷新 */
	protected boolean refreshByPull;
	/** 是否加载更多 */
	protected boolean getmoreByPullUp = false;
	/** 每页显示条数 */
	protected int PAGESIZE = 20;
	
	/**
	 * Invitation text sent as "message" by command 1.
	 */
	private String message;
	protected int clickPosition;


	@Override
	public void init() {
		setTitleString(getString(R.string.function_tjhy));

		TvResCount = (TextView) this.findViewById(R.id.TvResCount);
		list = (ListView) this.findViewById(R.id.list);
		list.setOnScrollListener(myScrollListener);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// The list is cleared before the request so the reply replaces the rows instead of
				// following them; refreshByPull later tells onPostExecute to close the header.
				refreshByPull = true;
				page_num = 1;
				listData.clear();
				exeRequest(0, null, interactive);
			}
		});
		mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				getmoreByPullUp = true;
				// The page is computed from the number of rows already held and PAGESIZE, not by
				// adding one to page_num.
				page_num = Tool.getNextPageNum(listData.size(),PAGESIZE);
				exeRequest(0,null,interactive);
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, 
					View view, int position, long id) {
				itemClickposition = position;
				Intent intent = new Intent();
				// user_id of the tapped row becomes the "friend_id" extra the profile screen
				// receives.
				intent.putExtra("friend_id", listData.get(itemClickposition).user_id);
				intent.setClass(RecommendFriendsActivity.this, ProsonInfoActivity.class);
				startActivity(intent);
			}
		});
		//第一次进入
		DialogUtils.startProgressDialog(this);
		// The progress dialog above is closed in onPostExecute for command 0, whatever the reply.
		exeRequest(0, null, interactive);
	}
	
	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_recommendfriends;
	}

	/**
	* 滑动监听listview ，实现分页逻辑
	*/
	private AbsListView.OnScrollListener myScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads only when scrolling stops with the last row on screen; lastIndex_leixing > 0
			// keeps a one-row list from paging. Example: 20 rows, first visible 12 and 8 visible
			// gives 19, which equals 20 - 1, so the next page is requested.
			if (lastIndex_leixing > 0 && lastIndex_leixing == adapter.getCount() - 1) {
				if (scrollState == SCROLL_STATE_IDLE) {
					DialogUtils.startProgressDialog(RecommendFriendsActivity.this);
					page_num = Tool.getNextPageNum(listData.size(), PAGESIZE);
					exeRequest(0, null, interactive);
				}
			}
		}

		@Override
		public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Example: firstVisibleItem 5 with 10 rows visible gives 5 + 10 - 1 = 14.
			lastIndex_leixing = firstVisibleItem + visibleItemCount - 1;
		}
	};
	
	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int comd) {

		}

		@Override
		public Object doInBackground(Object param, int comd) {
			String str = null;
			if (comd == 0) {
				// Industry, city and district filters are sent empty; page_size and page_num come
				// from the shared fields.
				Map<String, String> paras = new HashMap<String, String>();
				paras.put("user_id", MyApplication.getInstance().getUser_id());
				paras.put("request_type", "2");
				paras.put("page_size", String.valueOf(PAGESIZE));
				paras.put("page_num", String.valueOf(page_num));
				paras.put("industry_id", "");
				paras.put("city_id", "");
				paras.put("district_id", "");
				str = RequestDataManager.GetResultByParam("/api/user/list", paras);
			}else if(comd == 1){
				// For command 1, param is the receiver's user id.
				Map<String, String> paras = new HashMap<String, String>();
				paras.put("sender_id", MyApplication.getInstance().getUser_id());
				paras.put("receiver_id", String.valueOf(param));
				paras.put("message", message);
				str = RequestDataManager.GetResultByParam("/api/friendinvitation/add", paras);
			}
			return str;
		}

		@Override
		public void onPostExecute(Object result, int comd) {
			if (comd == 0) {
				DialogUtils.DismissProgressDialog();
				PersonCard res = new PersonCard();
				// The footer is closed before parsing, so it also closes when parsing throws.
				mPullToRefreshView.onFooterRefreshComplete();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					if ("0".equals(res.getResult())) {
						// An empty page keeps the rows already loaded and still shows their count;
						// only the load-more flag is reset.
						if(Tool.isEmpty(res.getData())){
							TvResCount.setVisibility(View.VISIBLE);
							TvResCount.setText(listData.size() + "位推荐好友可添加");
							if (getmoreByPullUp) {
								getmoreByPullUp = false;
							}
						}else{
							// New rows are appended; the adapter is created once and then told
							// the whole list has changed.
							listData.addAll(Arrays.asList(res.getData()));
							TvResCount.setVisibility(View.VISIBLE);
							TvResCount.setText(listData.size() + "位推荐好友可添加");
							if (adapter == null) {
								adapter = new PersonListAdapter(RecommendFriendsActivity.this);
								adapter.setListData(listData);
								list.setAdapter(adapter);
							} else {
								adapter.setListData(listData);
								adapter.notifyDataSetChanged();
							}
						}
					}else{
						TvResCount.setVisibility(View.GONE);
					}
					// The header closes on every reply, an empty or failed page included. The flag is
					// cleared so that later page loads do not close the header again.
					if (refreshByPull) {
						mPullToRefreshView.onHeaderRefreshComplete("最近更新:"+new Date().toLocaleString());
						mPullToRefreshView.onHeaderRefreshComplete();
						refreshByPull = false;
					}
				} catch (Exception e) {
					if (refreshByPull) {
						mPullToRefreshView.onHeaderRefreshComplete();
						refreshByPull = false;
					}
					e.printStackTrace();
				}
			}else if(comd == 1){
				// Command 1 shows a success dialog when the result is "0", a warning on any other
				// result, and a different warning when parsing throws.
				DialogUtils.DismissProgressDialog();
				OneResult res = new OneResult();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					if ("0".equals(res.getResult())) {
						new TextAlartDialog(RecommendFriendsActivity.this, getString(R.string.sendmessageok), 3000).show();
					}else{
						ToastUtil.showToastWaring(RecommendFriendsActivity.this, getString(R.string.sendaddfreindnotok));
					}
				} catch (Exception e) {
					ToastUtil.showToastWaring(RecommendFriendsActivity.this, getString(R.string.sendfile));
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onCancelled(int comd) {

		}
	};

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

}
