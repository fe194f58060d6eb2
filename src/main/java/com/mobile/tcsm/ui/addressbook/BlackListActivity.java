/*
 * Shows the current user's blacklist from /api/blacklist/list and lets them remove entries.
 * Long-pressing a row asks for confirmation and then deletes that user through
 * /api/blacklist/delete. When the screen is started with a non-empty "blacklisted_user_id" extra,
 * it also adds that user through /api/blacklist/add. A successful add or delete starts the list
 * request again, so the displayed list follows the server. The long-press handler and the delete
 * request share deluserid, and the add request reads blacklisted_user_id.
 */
package com.mobile.tcsm.ui.addressbook;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.BlackListAdapter;
import com.mobile.tcsm.dialog.MyAlartDialog;
import com.mobile.tcsm.jsonbean.BlackList;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.ToastUtil;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: BlackListActivity
 * @Description: 黑名单列表
 */
public class BlackListActivity extends BaseActivity {
	private ListView list;
	private BlackListAdapter adapter;
	/**
	 * Replaced with a new list on each successful load and null until the first one; the
	 * long-press handler indexes into it.
	 */
	protected  ArrayList<BlackList.DataCommunity> listData;
	/**
	 * Set by a long press and read by the delete request, which runs only after the dialog is
	 * confirmed.
	 */
	protected String deluserid = null;
	/**
	 * User to add, taken from the launching intent.
	 */
	protected String blacklisted_user_id;

	@Override
	public void init() {
		setTitleString(getString(R.string.titleblacklist));

		// 界面初始化
		list = (ListView) findViewById(R.id.list);
		list.setDivider(null);
		
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				// The id is captured before the dialog opens, so confirming deletes the row that
				// was pressed.
				deluserid = listData.get(position).getBlacklisted_user_id();
				new MyAlartDialog(BlackListActivity.this,
						"删除黑名单用户", "是否将"
								+ listData.get(position).getName()
								+ "从黑名单中删除？",
								getString(R.string.btn_str_cancel), getString(R.string.btn_str_ok),
						new MyAlartDialog.DialogBtnClickListener() {
							@Override
							public void RightBtnOnClick(View v) {
								// 发送网络请求 删除黑名单
								DialogUtils.startProgressDialog(BlackListActivity.this);
								// The progress dialog is dismissed by the t == 2 branches of
								// onPostExecute or onCancelled.
								exeRequest(2, null, interactive);
							}

							@Override
							public void LeftBtnOnClick(View v) {
							}

						}).show();

				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		blacklisted_user_id = getIntent().getStringExtra("blacklisted_user_id");
		// The add request is sent only for a non-empty extra. The list request below is sent
		// either way, and a successful add sends another one.
		if (blacklisted_user_id != null && !blacklisted_user_id.equals("")) {
			exeRequest(1, null, interactive);
		}
		exeRequest(0, null, interactive);
	}

	Interactive interactive = new Interactive() {
	
		// t selects the request: 0 lists, 1 adds blacklisted_user_id, 2 deletes deluserid. Any
		// other value returns null.
		@Override
		public Object doInBackground(Object data, int t) {
			if (t == 0) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", ((MyApplication) getApplicationContext()).getUser_id());
				String str = RequestDataManager.GetResultByParam("/api/blacklist/list", params);
				Log.i("MyLog", "URL_BLICKLIST.........." + str);
				return str;
			}

			// 添加 黑名单 用户
			if (t == 1) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", ((MyApplication) getApplicationContext()).getUser_id());
				params.put("blacklisted_user_id", blacklisted_user_id);
				String str = RequestDataManager.GetResultByParam("/api/blacklist/add", params);
				Log.i("MyLog", "URL_ADDBLACKLIST.........." + str);
				return str;
			}
			// 删除 黑名单 用户
			if (t == 2) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", ((MyApplication) getApplicationContext()).getUser_id());
				params.put("blacklisted_user_id", deluserid);
				String str = RequestDataManager.GetResultByParam("/api/blacklist/delete", params);
				Log.i("MyLog", "URL_DELBLACK.........." + str);
				return str;
			}
			return null;
		}

		@Override
		public void onPreExecute(int t) {

		}

		@Override
		public void onPostExecute(Object result, int t) {
			if (t == 0) {
				BlackList bl = new BlackList();
				try {
					bl = JsonDataGetApi.getObject(String.valueOf(result), bl);
					// Each successful load builds a new list and a new adapter instead of updating
					// the old ones.
					if ("0".equals(bl.getResult())) {
						listData = new ArrayList<BlackList.DataCommunity>();
						listData.addAll(Arrays.asList(bl.getData()));
						adapter = new BlackListAdapter(BlackListActivity.this, listData);
						list.setAdapter(adapter);
					} else {
						// A non-zero result shows an empty list; a parse failure below leaves the
						// previous adapter in place.
						adapter = new BlackListAdapter(BlackListActivity.this, new ArrayList<BlackList.DataCommunity>());
						list.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (t == 1) {
				OneResult uid = new OneResult();
				try {
					uid = JsonDataGetApi.getObject(String.valueOf(result), uid);
					String requestResultCode = uid.getResult();
					if ("0".equals(requestResultCode)) {
						ToastUtil.showToastSuccess(BlackListActivity.this, getString(R.string.dosuccess));
						// Reload so the added user appears.
						exeRequest(0, null, interactive);
					} else {
						ToastUtil.showToastWaring(BlackListActivity.this,getString(R.string.dofile));
					}
				} catch (Exception e) {
					ToastUtil.showToastWaring(BlackListActivity.this,getString(R.string.dofile));
					e.printStackTrace();
				}
			} else if (t == 2) {
				DialogUtils.DismissProgressDialog();
				OneResult uid = new OneResult();
				try {
					uid = JsonDataGetApi.getObject(String.valueOf(result), uid);
					String requestResultCode = uid.getResult();
					if ("0".equals(requestResultCode)) {
						ToastUtil.showToastSuccess(BlackListActivity.this, getString(R.string.dosuccess));
						// Reload so the deleted user disappears.
						exeRequest(0, null, interactive);
					} else {
						ToastUtil.showToastWaring(BlackListActivity.this,getString(R.string.dofile));
					}
				} catch (Exception e) {
					ToastUtil.showToastWaring(BlackListActivity.this,getString(R.string.dofile));
					e.printStackTrace();
				}
			}

		}

		@Override
		public void onCancelled(int t) {
			// Only the delete request opens a progress dialog, so only it needs one closed on
			// cancel.
			if (t == 2) {
				DialogUtils.DismissProgressDialog();
			}
		}
	};

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_blacklist;
	}

	@Override
	protected void VoiceButtonClick() {

	}

	@Override
	protected void RightTopButtonClick() {

	}

	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	@Override
	protected void onBackKeyDown() {
		finish();
	}
}
