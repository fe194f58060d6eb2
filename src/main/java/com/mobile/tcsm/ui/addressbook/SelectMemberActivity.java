/*
 * Lets the user pick contacts from their phone book, grouped and searchable, and adds them to a
 * phone-book group when a group_id extra is present, or to the community otherwise. init resets
 * the static selection, wires the search field's focus, keyboard and text listeners, and requests
 * the full grouped list. After that, every text change asks again for either the full list (blank
 * text) or a search. A single SeleceMemberAdapter is moved between the normal list and the search
 * list, depending on which response arrived last. The top-right button reads the chosen ids from
 * the public static selectMemberIds, and the add request's reply decides whether the screen
 * closes.
 */
package com.mobile.tcsm.ui.addressbook;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.SeleceMemberAdapter;
import com.mobile.tcsm.common.CommonUse;
import com.mobile.tcsm.dialog.TextAlartDialog;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.jsonbean.PhoneBook;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.utils.ActivityUtil;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.SoftInputMethodUtil;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通讯录成员选择界面，选中的成员添加到社区或分组
 */
public class SelectMemberActivity extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * Static, so the contents outlive this activity and are shared by every instance of it.
	 */
	public static List<String> selectResult = new ArrayList<String>();
	public static List<String> idList = new ArrayList<String>();
	private SeleceMemberAdapter adapter;
	private ExpandableListView expandablelist;
	/**
	 * Shows search results; onPostExecute keeps only one of the two expandable lists visible at a
	 * time.
	 */
	private ExpandableListView expandablelist_search;
	/**
	 * Holds whichever response was parsed last, either the full list or a search.
	 */
	protected PhoneBook pball;
	private String community_id;
	/**
	 * 成员id
	 */
	public static String selectMemberIds = "";

	private EditText et_search;
	private TextView selectAllTv, selectBackTv;
	private TextView non_community_member;
	/**
	 * When this is non-empty, confirming adds the picks to this phone-book group instead of to the
	 * community.
	 */
	private String group_id;
	private LinearLayout list_layout;
	private LinearLayout et_search_lin;

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_selecemember;
	}

	@Override
	public void init() {
		setTopRightButtonBackGround(R.drawable.rightbg);
		selectAllTv = (TextView) findViewById(R.id.selectAllTv);
		selectBackTv = (TextView) findViewById(R.id.selectBackTv);
		non_community_member = (TextView) findViewById(R.id.non_community_member);
		list_layout = (LinearLayout) findViewById(R.id.list_layout);
		// Drops any shared selection data left from an earlier screen.
		CommonUse.selectedData = null;
		// The selection starts empty with the screen (the static may hold an earlier screen's).
		selectMemberIds = "";
		Intent intent = getIntent();
		et_search = (EditText) findViewById(R.id.et_search);
		et_search_lin = (LinearLayout) findViewById(R.id.et_search_lin);
		
		et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
					// When focused, the search row is left-aligned with 10dp of left padding; when
					// focus is lost, the row's gravity goes back to centered.
					if(hasFocus){
						et_search_lin.setGravity(Gravity.CENTER_VERTICAL);
						et_search_lin.setPadding(ActivityUtil.dip2px(getApplication(), 10), 0, 0, 0);
					}else{
						et_search_lin.setGravity(Gravity.CENTER);
					}
			}
		});
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean isHandled = false;
	            switch (actionId) {
	                // The search key only hides the keyboard; the search request itself comes from
	                // the text watcher below. Returning true stops the default action.
	                case EditorInfo.IME_ACTION_SEARCH:
	                	SoftInputMethodUtil.hideSoftInputFromWindow(SelectMemberActivity.this, v);
	                    isHandled = true;
	                    break;
	            }
	            return isHandled;
	        }
	    });
		setTitleString(intent.getStringExtra("groupName"));
		community_id = intent.getStringExtra("community_id");
		group_id = intent.getStringExtra("group_id");
		expandablelist = (ExpandableListView) findViewById(R.id.expandablelist);
		// The same adapter instance serves both the full list and the search list.
		adapter = new SeleceMemberAdapter(this);
		findViewById(R.id.selectall).setOnClickListener(this);
		findViewById(R.id.selectback).setOnClickListener(this);
		DialogUtils.startProgressDialog(this);
		exeRequest(REQUESTID_GETLISTGROUP, null, interactive);
		expandablelist_search = (ExpandableListView) findViewById(R.id.expandablelist_search);
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every text change sends a request. Text that is blank after trimming, such as "
				// ", brings back the full list; anything else starts a search.
				if (Tool.isEmpty(et_search.getText().toString().trim())) {
					exeRequest(REQUESTID_GETLISTGROUP, null, interactive);
				} else {
					exeRequest(REQUESTID_SEARCHTEXT, null, interactive);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	@Override
	protected void RightTopButtonClick() {
		// An empty string means nothing was chosen: a warning toast is shown and the screen stays
		// open.
		if (selectMemberIds.equals("")) {
			ToastUtil.showToastWaring(this, "您没有选择会员");
		} else {
			// A non-empty group_id decides between the group add and the community add. In both
			// cases the progress dialog started here is dismissed in onPostExecute.
			if (!Tool.isEmpty(group_id)) {
				Log.i("MyLog", "group_id" + ":::" + group_id);
				DialogUtils.startProgressDialog(SelectMemberActivity.this);
				exeRequest(REQUESTID_ADDTOGROUP, null, interactive);
			} else {
				DialogUtils.startProgressDialog(SelectMemberActivity.this);
				exeRequest(REQUESTID_ADDCOMMUNITYMEMBER, null, interactive);
			}
		}
	}

	@Override
	protected void VoiceButtonClick() {

	}

	@Override
	protected void onBackKeyDown() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectall:
			// The pressed option's label turns blue and the other goes back to the normal colour.
			selectAllTv.setTextColor(getResources()
					.getColor(R.color.mybluetext));
			selectBackTv.setTextColor(getResources()
					.getColor(R.color.textclo3));
			adapter.SelectAllItem();
			break;
		case R.id.selectback:
			selectBackTv.setTextColor(getResources()
					.getColor(R.color.mybluetext));
			selectAllTv.setTextColor(getResources().getColor(R.color.textclo3));
			adapter.SelectBackAllItem();
			break;
		}
	}

	Interactive interactive = new Interactive() {

		@Override
		public Object doInBackground(Object obj, int requestID) {
			String obj_result = null;
			if (requestID == REQUESTID_GETLISTGROUP) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				params.put("community_id", community_id);
				// The full list and the search call the same endpoint; the full list sends
				// community_id and no search_key.
				obj_result = RequestDataManager.GetResultByParam(
						"/api/phonebook/listbygroup", params);
				Log.i("MyLog", "0" + "URL_GETPHONEGROUP" + "----"
						+ obj_result);
			} else if (requestID == REQUESTID_ADDCOMMUNITYMEMBER) {
				// substring(1) drops the leading separator, for example ",7,9" becomes "7,9".
				// RightTopButtonClick only sends this request when the string is not empty.
				String member_user_ids = selectMemberIds.substring(1);
				Log.i("MyLog", "member_user_ids" + member_user_ids);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				params.put("community_id", community_id);
				params.put("member_user_ids", member_user_ids);
				obj_result = RequestDataManager.GetResultByParam(
						"/api/communitymember/add", params);
				Log.i("MyLog", "URL_ADDCOMMUNITYMEMBER" + "----" + obj_result);
			} else if (requestID == REQUESTID_SEARCHTEXT) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				// The raw, untrimmed text is sent, even though the watcher checks the trimmed
				// text.
				params.put("search_key", et_search.getText().toString());
				obj_result = RequestDataManager.GetResultByParam("/api/phonebook/listbygroup", params);
				Log.i("MyLog", REQUESTID_SEARCHTEXT+"URL_GETPHONEGROUP" + "----"+ obj_result);
			}else if(requestID == REQUESTID_ADDTOGROUP){
				String member_user_ids = selectMemberIds.substring(1);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				params.put("group_id", group_id);
				// The group add sends the ids as stored_user_ids together with group_id, with no
				// community_id.
				params.put("stored_user_ids", member_user_ids);
				Log.i("MyLog", "member_user_ids:"+member_user_ids);
				obj_result = RequestDataManager.GetResultByParam("/api/phonebook/addtogroup", params);
				Log.i("MyLog", "URL_ADDTOGROUP:::"+obj_result);
			}
			return obj_result;
		}

		@Override
		public void onPostExecute(Object obj, int requestID) {
			if (requestID == REQUESTID_GETLISTGROUP) {
				pball = new PhoneBook();
				try {
					pball = JsonDataGetApi.getObject(
							String.valueOf(obj), pball);
					if ("0".equals(pball.getResult())) {
						// The progress dialog is dismissed on every path: success, a non-zero
						// result and an exception.
						DialogUtils.DismissProgressDialog();
						list_layout.setVisibility(View.VISIBLE);
						expandablelist.setVisibility(View.VISIBLE);
						expandablelist_search.setVisibility(View.GONE);
						non_community_member.setVisibility(View.GONE);
						if (!Tool.isEmpty(pball)
								&& !Tool.isEmpty(pball.getData())) {
							adapter.setPhonebook(pball);
							// setAdapter is called again because the shared adapter may still be
							// attached to the search list after an earlier search.
							expandablelist.setAdapter(adapter);
						} else {
							PhoneBook pb = new PhoneBook();
							adapter.setPhonebook(pb);
							expandablelist.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
						int groupCount = adapter.getGroupCount();
						// Only the first group is expanded, and the guard skips this when the list
						// is empty.
						if (groupCount > 0) {
							expandablelist.expandGroup(0);
						}
					} else {
						DialogUtils.DismissProgressDialog();
					}

				} catch (Exception e) {
					DialogUtils.DismissProgressDialog();
					e.printStackTrace();
				}

			} else if (requestID == REQUESTID_ADDCOMMUNITYMEMBER) {

				OneResult result = new OneResult();
				try {
					result = JsonDataGetApi.getObject(
							String.valueOf(obj), result);
					// The dialog is dismissed before the result is checked, so it closes whether
					// the add succeeded or not.
					DialogUtils.DismissProgressDialog();
					if ("0".equals(result.getResult())) {
						new TextAlartDialog(SelectMemberActivity.this, getString(R.string.sendmessageok), 3000).show();
						// A worker thread waits the same 3000 ms as the confirmation dialog's
						// display time and then closes the screen, so the UI thread is not
						// blocked.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									Thread.sleep(3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								finish();
							}
						}).start();
					} else {
						ToastUtil.showToastWaring(SelectMemberActivity.this,
								getString(R.string.sendfile));
					}

				} catch (Exception e) {
					ToastUtil.showToastWaring(SelectMemberActivity.this,
							getString(R.string.sendfile));
					e.printStackTrace();
				}

			} else if (requestID == REQUESTID_SEARCHTEXT) {
				// The search result reuses pball and the shared adapter, replacing whatever the
				// full list had loaded.
				pball = new PhoneBook();
				try {
					pball = JsonDataGetApi.getObject(
							String.valueOf(obj), pball);
					if ("0".equals(pball.getResult())) {
						list_layout.setVisibility(View.VISIBLE);
						expandablelist.setVisibility(View.GONE);
						expandablelist_search.setVisibility(View.VISIBLE);
						non_community_member.setVisibility(View.GONE);
						if (!Tool.isEmpty(pball)
								&& !Tool.isEmpty(pball.getData())) {
							adapter.setPhonebook(pball);
							// The adapter moves to the search list, so the full list must call
							// setAdapter again when it returns.
							expandablelist_search.setAdapter(adapter);
						} else {
							PhoneBook pb = new PhoneBook();
							adapter.setPhonebook(pb);
							expandablelist_search.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
						int groupCount = adapter.getGroupCount();
						if (groupCount > 0) {
							expandablelist_search.expandGroup(0);
						}
					} else {
						// A non-zero search result hides both lists and shows the
						// non_community_member view instead.
						list_layout.setVisibility(View.GONE);
						non_community_member.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(requestID == REQUESTID_ADDTOGROUP){
				OneResult result = new OneResult();
				try {
					result = JsonDataGetApi.getObject(
							String.valueOf(obj), result);
					DialogUtils.DismissProgressDialog();
					if ("0".equals(result.getResult())) {
						ToastUtil.showToastWaring(SelectMemberActivity.this,"分组添加成功");
						finish();
					} else {
						ToastUtil.showToastWaring(SelectMemberActivity.this,"分组添加失败");
					}
				} catch (Exception e) {
					ToastUtil.showToastWaring(SelectMemberActivity.this,"分组添加失败");
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onPreExecute(int requestID) {

		}

		@Override
		public void onCancelled(int requestID) {

		}
	};

	/**
	 * Overrides Activity.onTouchEvent without the annotation; any touch that reaches the activity
	 * hides the keyboard and is consumed.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// 点击空白部分隐藏键盘
		InputMethodManager m_keyboard = (InputMethodManager) getSystemService(SelectMemberActivity.this.INPUT_METHOD_SERVICE);
		m_keyboard.hideSoftInputFromWindow(et_search.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		return true;
	}

	/**
	 * Each value selects both the background call and the result handling; the four ids must stay
	 * distinct.
	 */
	private final int REQUESTID_GETLISTGROUP = 0;
	private final int REQUESTID_SEARCHTEXT = 4;
	private final int REQUESTID_ADDTOGROUP = 3;
	private final int REQUESTID_ADDCOMMUNITYMEMBER = 1;

}
