/*
 * Shows the signed-in user's own activities as a paged list, loaded ten per page from
 * /api/activity/list, and lets the user open or delete one. Requests go through exeRequest with
 * code 0 for a list page and code 1 for a delete. The shared Interactive builds each request in
 * doInBackground and applies the response in onPostExecute. pageNum picks the page and del picks
 * whether the next page replaces or extends allActivity; onResume, onRefresh and onMore set these
 * before each request. A long press stores selectIndex, which both delete steps read.
 */
package com.mobile.tcsm.ui.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.MyHuoDongAdapter;
import com.mobile.tcsm.dialog.MyAlartDialog;
import com.mobile.tcsm.jsonbean.Activity;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.PullDownView;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@SuppressLint("HandlerLeak")
public class MyHuoDongActivity extends BaseActivity implements
		AdapterView.OnItemLongClickListener, PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener

{

	/**
	 * Message codes for mUIHandler. The refresh and fetch-more threads send 1 and 2.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;

	private PullDownView mPullDownView;
	private ListView mListView;
	private MyHuoDongAdapter mAdapter;
	/**
	 * Text rows that only mUIHandler adds to. The adapter is built on allActivity, not on this
	 * list.
	 */
	private List<String> mStrings = new ArrayList<String>();
	/**
	 * 1-based page number, sent as page_num.
	 */
	private int pageNum = 1;
	/**
	 * A value of 1 means the next successful page replaces allActivity. onPostExecute then sets it
	 * to 2 so later pages append.
	 */
	private int del = 1;
	/**
	 * List position from the last long press. The matching item index is one less.
	 */
	private int selectIndex = 0;

	@Override
	public void init() {

		setTitleString("我的活动");
		mPullDownView = (PullDownView) findViewById(R.id.activityListView);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();

		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

		mAdapter = new MyHuoDongAdapter(getApplicationContext(), allActivity);
		mListView.setAdapter(mAdapter);
		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.setShowFooter();
		mPullDownView.setHideHeader();
		// This stays up until the list response arrives.
		DialogUtils.startProgressDialog(this);
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_myhuodong;
	}

	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	@Override
	protected void RightTopButtonClick() {

	}

	@Override
	protected void onBackKeyDown() {
		finish();
	}

	@Override
	protected void VoiceButtonClick() {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Saved for the delete request, which runs later once the OK button is pressed.
		selectIndex = position;
		MyAlartDialog dialog = new MyAlartDialog(this, "删除活动", "确定删除本活动吗？",
				getString(R.string.btn_str_cancel),
				getString(R.string.btn_str_ok),
				new MyAlartDialog.DialogBtnClickListener() {
					@Override
					public void RightBtnOnClick(View v) {
						// Request code 1 selects the delete branch in doInBackground and
						// onPostExecute.
						exeRequest(1, null, interactive);
					}

					@Override
					public void LeftBtnOnClick(View v) {

					}
				});
		dialog.show();
		return true; // a long press does not open the detail too
	}

	@Override
	public void onRefresh() {
		// Returns to the first page in replace mode, so the reloaded page drops the old rows.
		pageNum = 1;
		del = 1;
		exeRequest(0, null, interactive);
		// Ends the pull animation after a fixed two-second wait, whether or not the list response
		// has come back.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();

				}

				mPullDownView.RefreshComplete();

				// The handler puts this text at the top of mStrings.
				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
				msg.obj = "没有数据";
				msg.obj = "没有数据";
				msg.sendToTarget();
			}
		}).start();
	}

	@Override
	public void onMore() {
		// Moves to the next page. del is 2 once a page has loaded, so these rows are appended.
		pageNum++;
		
        exeRequest(0, null, interactive);
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Tells the pull view the fetch is done after the same fixed wait.
				mPullDownView.notifyDidMore();

				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
				msg.obj = "没有数据";
				msg.sendToTarget();
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MyHuodongDetaile.class);
		// List positions run one ahead of allActivity, so position 1 opens allActivity[0].
		Log.i("MyLog", allActivity.get(position - 1).user_id);
		intent.putExtra("user_id", allActivity.get(position - 1).user_id);
		intent.putExtra("id", allActivity.get(position - 1).activity_id);
		startActivity(intent);
	}

	/**
	 * Created along with the activity on the main thread, so handleMessage runs there and may
	 * update the adapter.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case WHAT_DID_LOAD_DATA:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<String> strings = (List<String>) msg.obj;
					if (!strings.isEmpty()) {
						mStrings.addAll(strings);
						mAdapter.notifyDataSetChanged();
					}
				}
				break;

			case WHAT_DID_REFRESH:
				String body = (String) msg.obj;
				mStrings.add(0, body);
				mAdapter.notifyDataSetChanged();
				break;

			case WHAT_DID_MORE:

				body = (String) msg.obj;
				mStrings.add(body);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	private ArrayList<Activity.DataActivity> allActivity = new ArrayList<Activity.DataActivity>();
	Activity res = new Activity();

	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int what) {
		}

		@Override
		public void onPostExecute(Object obj, int what) {
			if (what == 0) {
				// Closes the progress dialog opened in init, for any list response.
				DialogUtils.DismissProgressDialog();
				if (!Tool.isEmpty(obj)) {
					Activity response = new Activity();
					try {
						response = JsonDataGetApi.getObject(
								String.valueOf(obj), response);

						if ("0".equals(response.getResult())) {
							DialogUtils.DismissProgressDialog();
							if ((!Tool.isEmpty(response))
									&& (!Tool.isEmpty(response.getData()))) {

								// Replaces the rows on the first response after a reset, so a
								// refresh on page 1 swaps in the new rows. Later pages append.
								if (del == 1) {
									allActivity.clear();
									allActivity.addAll(Arrays.asList(response
											.getData()));
									del = 2;
								} else {
									allActivity.addAll(Arrays.asList(response
											.getData()));
								}
							}
						} else if ("4".equals(response.getResult())) {
							DialogUtils.DismissProgressDialog();
							if (pageNum <= 1) {
								allActivity.clear();
								mAdapter.notifyDataSetChanged();
								mPullDownView.RefreshComplete();
								mAdapter = new MyHuoDongAdapter(
										getApplicationContext(), allActivity);
								mListView.setAdapter(mAdapter);
								mPullDownView.setHideFooter();

							} else {
								mPullDownView.mFooterTextView.setText("已加载完全部数据");
								mPullDownView.mFooterLoadingView
										.setVisibility(View.GONE);
							}
						}

						// Page 1 gets a fresh adapter over allActivity. Other pages only redraw,
						// because their rows were appended to the same list.
						if (pageNum == 1) {
							mAdapter = new MyHuoDongAdapter(
									getApplicationContext(), allActivity);
							mListView.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} else if (what == 1) {
				OneResult resu = new OneResult();
				try {
					resu = JsonDataGetApi.getObject(String.valueOf(obj), resu);
					if ("0".equals(resu.getResult())) {
						// Uses the same one-position offset as onItemClick. The row is removed
						// locally only after the server reports "0".
						allActivity.remove(selectIndex - 1);
						ToastUtil.showToastSuccess(getApplicationContext(),
								"删除成功！");
					} else {
						ToastUtil.showToastSuccess(getApplicationContext(),
								"删除失败！");
					}
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		public void onCancelled(int what) {
		}

		@Override
		public Object doInBackground(Object obj, int what) {

			String result = null;
			if (what == 0) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("user_id", MyApplication.getInstance().getUser_id());
				// Ten rows per page. page_num carries pageNum as text; for example, three onMore
				// calls after a reset send 4.
				param.put("page_size","10");
				param.put("page_num", String.valueOf(pageNum));
				param.put("request_type", "2");
				result = RequestDataManager.GetResultByParam(
						"/api/activity/list", param);
				Log.i("MyLog", "URL_GETACTIVITY" + result);
			} else if (what == 1) {
				HashMap<String, String> param = new HashMap<String, String>();
				// Reads the selectIndex set by the long press, minus one for the list offset.
				Log.i("MyLog", allActivity.get(selectIndex - 1).activity_id);
				param.put("user_id", MyApplication.getInstance().getUser_id());
				param.put("activity_id", allActivity.get(selectIndex - 1).activity_id);
				result = RequestDataManager.GetResultByParam(
						"/api/activity/delete", param);
			}
			return result;
		}

	};

	@Override
	public void onResume() {
		// Every resume reloads the first page in replace mode.
		del = 1;
		pageNum = 1;
		// The response to this request dismisses the dialog started in init.
		exeRequest(0, null, interactive);
		super.onResume();
	}
}
