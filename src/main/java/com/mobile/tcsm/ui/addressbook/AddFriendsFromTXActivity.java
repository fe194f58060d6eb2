/*
 * Shows a paged list of people recommended to the current user (request type "3"), fetched from
 * /api/user/list. Pulling down reloads page one; pulling up, or stopping a scroll on the last row,
 * fetches the next page, and tapping a row opens that person's profile. The UI callbacks set the
 * shared fields page_num, refreshByPull and getmoreByPullUp before calling exeRequest, and the
 * Interactive reads them when it builds the request and handles the reply. Rows from every page
 * build up in listData, which is also what the adapter shows.
 */
package com.mobile.tcsm.ui.addressbook;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.k.app.Log;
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
 * @ClassName: AddFriendsFromTXActivity
 */
public class AddFriendsFromTXActivity extends BaseActivity {
	private ListView list;
	private TextView TvResCount;

	protected int clickPosition;
	/**
	 * Row last tapped, used directly as an index into listData.
	 */
	protected int itemClickposition;
	/**
	 * Index of the last visible row, written by onScroll and read by onScrollStateChanged.
	 */
	protected int lastIndex_leixing;
	private String message;
	private PersonListAdapter adapter;
	private PullToRefreshView mPullToRefreshView;
	protected boolean refreshByPull;
	/**
	 * Page sent by the next type-0 request; it must be set before exeRequest is called.
	 */
	protected int page_num = 1;
	/**
	 * Rows from all pages loaded so far. The same list is passed to the adapter, so clearing or
	 * appending here changes what is shown after notifyDataSetChanged.
	 */
	protected ArrayList<PersonCard.PerSonInfo> listData = new ArrayList<PersonCard.PerSonInfo>();

	/**
	 * Set only by the footer pull, so the "no more data" toast appears only for that gesture.
	 */
	protected boolean getmoreByPullUp = false;
	/**
	 * Rows per page, sent as page_size and also used to work out the next page number.
	 */
	protected int PAGESIZE = 20;

	/**
	 * Wires the list, the pull-to-refresh view and row taps, then shows a progress dialog and
	 * loads page one.
	 */
	@Override
	public void init() {
		setTitleString(getString(R.string.addf_txhy));

		TvResCount = (TextView) this.findViewById(R.id.TvResCount);
		// 控件初始化
		list = (ListView) findViewById(R.id.list);
		list.setOnScrollListener(myScrollListener);

		// The adapter starts empty and gets its rows through setListData once a reply arrives.
		adapter = new PersonListAdapter(this);
		list.setAdapter(adapter);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);

		mPullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// The flag lets onPostExecute close the header and makes page one replace
						// the old rows instead of following them once the reply arrives.
						refreshByPull = true;
						page_num = 1;
						exeRequest(0, null, interactive);
					}
				});
		mPullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						getmoreByPullUp = true;
						// The next page comes from the number of rows already held, not from
						// page_num + 1, so it stays in step with listData.
						page_num = Tool.getNextPageNum(listData.size(), PAGESIZE);
						exeRequest(0, null, interactive);
					}
				});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				itemClickposition = position;
				
				Intent intent = new Intent();
				// The tapped position is used as an index into listData, so the adapter's rows
				// must keep the same order as listData.
				intent.putExtra("friend_id",listData.get(itemClickposition).user_id);
				intent.setClass(AddFriendsFromTXActivity.this,
						ProsonInfoActivity.class);
				startActivity(intent);
			}
		});

		// 请求网络数据
		DialogUtils.startProgressDialog(AddFriendsFromTXActivity.this);
		// page_num is still 1 here; the type-0 reply dismisses the dialog started above.
		exeRequest(0, null, interactive);
	}

	private AbsListView.OnScrollListener myScrollListener = new AbsListView.OnScrollListener() {
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// 最后一条显示的数据位置
			lastIndex_leixing = firstVisibleItem + visibleItemCount - 1;
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads more only when scrolling stops with the last row visible. The > 0 check keeps
			// an empty list from triggering it.
			if (lastIndex_leixing > 0
					&& lastIndex_leixing == adapter.getCount() - 1
					&& scrollState == SCROLL_STATE_IDLE) {
				// Only this scroll path shows a progress dialog; the footer pull relies on the
				// footer's own indicator.
				DialogUtils.startProgressDialog(AddFriendsFromTXActivity.this);
				page_num = Tool.getNextPageNum(listData.size(), PAGESIZE);
				exeRequest(0, null, interactive);
			}
		}
	};

	/**
	 * t selects the request: 0 loads a page of people, 1 sends a friend invitation. onPostExecute
	 * handles the reply for the same t, and any other t gets null.
	 */
	Interactive interactive = new Interactive() {
		@Override
		public Object doInBackground(Object data, int t) {
			if (t == 0) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				params.put("request_type", "3");// 推荐方式类型
				params.put("page_size", String.valueOf(PAGESIZE));
				// page_num is read when the request is built, so it reflects whichever gesture set
				// it last.
				params.put("page_num", String.valueOf(page_num));
				params.put("industry_id", "");
				params.put("city_id", "");
				params.put("district_id", "");
				String str = RequestDataManager.GetResultByParam("/api/user/list", params);
				Log.i("MyLog", "URL_USERLIST---tx" + str);
				return str;
			}

			// 发送好友邀请
			if (t == 1) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("sender_id", MyApplication.getInstance().getUser_id());// 发送者Id
				// data carries the receiver id and is turned into a string.
				params.put("receiver_id", String.valueOf(data));// 接收者Id
				// The invitation text comes from the message field.
				params.put("message", message); // 附言
				return RequestDataManager.GetResultByParam("/api/friendinvitation/add", params);
			}

			return null;
		}

		@Override
		public void onPreExecute(int t) {

		}

		@Override
		public void onPostExecute(Object result, int t) {
			if (t == 0) {
				// The dialog and the footer close before parsing, so they close even if parsing
				// throws.
				DialogUtils.DismissProgressDialog();
				PersonCard res = new PersonCard();
				mPullToRefreshView.onFooterRefreshComplete();
				try {
					res = JsonDataGetApi.getObject(
							String.valueOf(result), res);
					String requestResultCode = res.getResult();
					// Only result "0" changes the list; any other code leaves the rows as they
					// were.
					if ("0".equals(requestResultCode)) {
						if (refreshByPull) {
							// A pull-down clears the old rows before page one is added, so they
							// are replaced rather than added to.
							listData.clear();
							adapter.setListData(listData);
							adapter.notifyDataSetChanged();
						}
						if (Tool.isEmpty(res.getData())) {
							if (getmoreByPullUp) {
								ToastUtil.showToastWaring(
										AddFriendsFromTXActivity.this,
										getString(R.string.cannoutgetmoredata));
								getmoreByPullUp = false;
							}
						} else {
							// Example: with 20 rows held and a full page of 20 returned, listData
							// grows to 40.
							listData.addAll(Arrays.asList(res.getData()));
							adapter.setListData(listData);
							adapter.notifyDataSetChanged();
						}
					}
					// The header closes on every reply, an empty or failed page included.
					if (refreshByPull) {
						mPullToRefreshView
								.onHeaderRefreshComplete("最近更新:"
										+ new Date().toLocaleString());
						mPullToRefreshView.onHeaderRefreshComplete();
						refreshByPull = false;
					}
				} catch (Exception e) {
					// When parsing fails, the header is still closed and the flag reset, so the
					// next pull starts clean.
					if (refreshByPull) {
						mPullToRefreshView.onHeaderRefreshComplete();
						refreshByPull = false;
					}
					e.printStackTrace();

				}
			} else if (t == 1) {
				DialogUtils.DismissProgressDialog();
				OneResult res = new OneResult();
				try {
					res = JsonDataGetApi.getObject(
							String.valueOf(result), res);
					String requestResultCode = res.getResult();
					// Any code other than "0" and any parse failure show the same warning toast.
					if ("0".equals(requestResultCode)) {
						TextAlartDialog dig = new TextAlartDialog(
								AddFriendsFromTXActivity.this,
								getString(R.string.sendmessageok), 3000);
						dig.show();
					} else {
						ToastUtil.showToastWaring(
								AddFriendsFromTXActivity.this,
								getString(R.string.sendfile));
					}
				} catch (Exception e) {
					ToastUtil.showToastWaring(AddFriendsFromTXActivity.this,
							getString(R.string.sendfile));
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onCancelled(int t) {

		}
	};

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_recommendfriends;
	}

	@Override
	protected void VoiceButtonClick() {

	}

	@Override
	protected void RightTopButtonClick() {

	}

	@Override
	protected void LeftTopButtonClick() {
		// Both the top-left button and the back key just close the screen.
		finish();
	}

	@Override
	protected void onBackKeyDown() {
		finish();
	}
}
