/*
 * Lets the user pick members from a grouped phonebook fetched from the server, keeping the chosen
 * stored user ids as one comma-separated string in selectMemberIds. init loads the full grouped
 * list, and each edit of the search box sends either a search request or, when the box is blank, a
 * reload of the full list. Every request goes through exeRequest with the shared interactive
 * callbacks: doInBackground builds the parameters for the request id, and onPostExecute parses the
 * reply and updates the views. Both replies mark the already chosen ids as selected and hand the
 * data to one shared adapter, shown in one of two expandable lists. The top-right button either
 * posts the ids to a group and finishes when that succeeds, or returns them to the caller as the
 * "memberid" result.
 */
package com.mobile.tcsm.ui.addressbook;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.SeleceActivityMemberAdapter;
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
import java.util.Map;

public class SelectActivityMemberActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView selectAllTv, selectBackTv;
	private ExpandableListView expandablelist;
	private SeleceActivityMemberAdapter adapter;
	protected PhoneBook pb;
	protected PhoneBook pball;
	/**
	 * Request ids passed to exeRequest and matched in interactive; the group-add request (3) and
	 * the community-add reply (1) use bare literals instead of constants.
	 */
	private final int REQUESTID_GETLISTGROUP = 0;
	private String community_id;
	private String activity_id;
	private String group_id;
	private EditText et_search;
	private LinearLayout et_search_lin;
	private TextView non_community_member;
	private LinearLayout list_layout;
	private ExpandableListView expandablelist_search;
	private final int REQUESTID_SEARCHTEXT = 4;

	/**
	 * Appends an id to the comma-separated list without checking for duplicates, e.g. "" then "7"
	 * gives "7", and "7" then "9" gives "7,9".
	 */
	public void addhash(String mermberId) {
		if (Tool.isEmpty(selectMemberIds)) {
			selectMemberIds = mermberId;
		} else {
			selectMemberIds = selectMemberIds + "," + mermberId;
		}
	}

	/**
	 * Rebuilds the list without every copy of the given id, e.g. removing "7" from "7,9,7" leaves
	 * "9". When the list holds no comma it is cleared outright, whatever id is passed.
	 */
	public void removehash(String mermberId) {
		if (selectMemberIds.contains(",")) {
			String[] idsTempArr = selectMemberIds.split(",");
			List<String> idsTempList = new ArrayList<String>();
			selectMemberIds = "";
			for (int i = 0; i < idsTempArr.length; i++) {
				if (!mermberId.equals(idsTempArr[i])) {
					idsTempList.add(idsTempArr[i]);
					if (Tool.isEmpty(selectMemberIds)) {
						selectMemberIds = idsTempArr[i];
					} else {
						selectMemberIds = selectMemberIds + "," + idsTempArr[i];
					}
				}
			}
		} else {
			selectMemberIds = "";
		}
	}

	/**
	 * Starts empty but init overwrites it with the "memberid" intent extra, so its starting
	 * content is whatever the caller sent.
	 */
	public String selectMemberIds = "";

	@Override
	public void init() {
		setTopRightButtonBackGround(R.drawable.rightbg);
		// Clears the shared static selection each time this screen opens.
		CommonUse.selectedData = null;
		Intent intent = getIntent();
		selectAllTv = (TextView) findViewById(R.id.selectAllTv);
		selectBackTv = (TextView) findViewById(R.id.selectBackTv);
		et_search = (EditText) findViewById(R.id.et_search);
		et_search_lin = (LinearLayout) findViewById(R.id.et_search_lin);
		non_community_member = (TextView) findViewById(R.id.non_community_member);
		list_layout = (LinearLayout) findViewById(R.id.list_layout);
		setTitleString(intent.getStringExtra("groupName"));
		selectMemberIds = intent.getStringExtra("memberid");
		community_id = intent.getStringExtra("community_id");
		activity_id = intent.getStringExtra("activity_id");
		group_id = intent.getStringExtra("group_id");
		expandablelist = (ExpandableListView) findViewById(R.id.expandablelist);
		expandablelist_search = (ExpandableListView) findViewById(R.id.expandablelist_search);
		adapter = new SeleceActivityMemberAdapter(this);
		findViewById(R.id.selectall).setOnClickListener(this);
		findViewById(R.id.selectback).setOnClickListener(this);
		// The progress dialog started here is dismissed by the list-load branch of onPostExecute
		// on success, on a non-"0" result and on an exception alike.
		DialogUtils.startProgressDialog(SelectActivityMemberActivity.this);
		exeRequest(REQUESTID_GETLISTGROUP, null, interactive);
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Fires one request per text change; text that is empty after trimming brings back
				// the full grouped list and hides the search list.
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
		// While focused the search row is left-aligned with 10dp of left padding; losing focus
		// only recenters it, and the padding stays.
		et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					et_search_lin.setGravity(Gravity.CENTER_VERTICAL);
					et_search_lin.setPadding(
							ActivityUtil.dip2px(getApplicationContext(), 10),
							0, 0, 0);
				} else {
					et_search_lin.setGravity(Gravity.CENTER);
				}

			}
		});
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The search itself already runs from the text watcher, so the search key only
				// hides the keyboard and consumes the action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					SoftInputMethodUtil.hideSoftInputFromWindow(
							SelectActivityMemberActivity.this, v);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Each request id has one branch in doInBackground and a matching branch in onPostExecute,
	 * which receives the raw reply and the same id.
	 */
	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int requestId) {

		}

		@Override
		public Object doInBackground(Object args, int responseId) {
			String result = null;
			// Full list: scoped by the current user and the community id from the intent.
			if (responseId == REQUESTID_GETLISTGROUP) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				params.put("community_id", community_id);
				result = RequestDataManager.GetResultByParam(
						"/api/phonebook/listbygroup", params);
			} else if (responseId == 1) {
				String ids = selectMemberIds.substring(1);
				Log.i("MyLog", "member_user_ids" + ids);
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				params.put("community_id", community_id);
				params.put("member_user_ids", ids);
				result = RequestDataManager.GetResultByParam(
						"/api/communitymember/add", params);
				Log.i("MyLog", "URL_ADDCOMMUNITYMEMBER:::" + result);
			} else if (responseId == 3) {
				// Removes a leading comma only when one is present: ",7,9" becomes "7,9" and "7,9"
				// is sent unchanged.
				String ids = selectMemberIds.startsWith(",") ? selectMemberIds
						.substring(1) : selectMemberIds;
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				params.put("group_id", group_id);
				params.put("stored_user_ids", ids);
				Log.i("MyLog", "member_user_ids:" + ids);
				result = RequestDataManager.GetResultByParam(
						"/api/phonebook/addtogroup", params);
				Log.i("MyLog", "URL_ADDTOGROUP:::" + result);

			} else if (responseId == REQUESTID_SEARCHTEXT) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				params.put("search_key", et_search.getText().toString());
				result = RequestDataManager.GetResultByParam(
						"/api/phonebook/listbygroup", params);
			}
			return result;
		}

		@Override
		public void onPostExecute(Object result, int responseId) {
			if (responseId == REQUESTID_GETLISTGROUP) {

				pball = new PhoneBook();
				try {

					pball = JsonDataGetApi.getObject(String.valueOf(result), pball);

					// A result of "0" is treated as success; any other value only dismisses the
					// dialog and leaves the lists as they were.
					if ("0".equals(pball.getResult())) {

						DialogUtils.DismissProgressDialog();
						list_layout.setVisibility(View.VISIBLE);
						expandablelist.setVisibility(View.VISIBLE);
						expandablelist_search.setVisibility(View.GONE);
						non_community_member.setVisibility(View.GONE);

						if (!Tool.isEmpty(pball)
								&& !Tool.isEmpty(pball.getData())) {
							if (!Tool.isEmpty(selectMemberIds)
									&& !Tool.isEmpty(pball.getData())) {

								// Marks every user whose stored_user_id equals any chosen id, in
								// every group where it appears; with "7,9" both users 7 and 9 get
								// selected. The id string is split again on each pass, so the work
								// grows with ids × groups × users.
								for (int n = 0; n < selectMemberIds.split(",").length; n++) {
									for (int i = 0; i < pball.getData().length; i++) {
										if (!Tool.isEmpty(pball.getData()[i]
												.getUsers())) {
											for (int j = 0; j < pball
													.getData()[i].getUsers().length; j++) {
												if (selectMemberIds
														.split(",")[n]
														.equals(pball
																.getData()[i]
																.getUsers()[j]
																.getStored_user_id())) {
													pball.getData()[i]
															.getUsers()[j]
															.setIsseleted(true);
												}
											}
										}
									}
								}
							}
							// Setting the adapter again makes the main list show the new data from
							// the top.
							adapter.setPhonebook(pball);
							expandablelist.setAdapter(adapter);
						} else {
							// With no data the adapter gets an empty PhoneBook, so the list shows
							// nothing instead of stale rows.
							adapter.setPhonebook(new PhoneBook());
							expandablelist.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
						// Only the first group is opened, and only when one exists, since
						// expandGroup needs a valid index.
						if (adapter.getGroupCount() > 0) {
							expandablelist.expandGroup(0);
						}
					} else {
						DialogUtils.DismissProgressDialog();

					}
				} catch (Exception e) {
					DialogUtils.DismissProgressDialog();
					e.printStackTrace();
				}
			} else if (responseId == 1) {
				OneResult res = new OneResult();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					if ("0".equals(res.getResult())) { // 添加活动会员成功
						DialogUtils.DismissProgressDialog();
						new TextAlartDialog(SelectActivityMemberActivity.this,
								getString(R.string.sendmessageok), 3000).show();
					} else {
						ToastUtil.showToastWaring(
								SelectActivityMemberActivity.this,
								getString(R.string.sendfile));

					}
				} catch (Exception e) {
					ToastUtil.showToastWaring(SelectActivityMemberActivity.this,
							getString(R.string.sendfile));
					e.printStackTrace();
				}
			} else if (responseId == REQUESTID_SEARCHTEXT) {
				// Search results go to the second list and the main one is hidden; both use the
				// same adapter, so select-all and invert act on whichever data was loaded last.
				pb = new PhoneBook();
				try {

					pb = JsonDataGetApi.getObject(String.valueOf(result), pb);

					if ("0".equals(pb.getResult())) {
						list_layout.setVisibility(View.VISIBLE);
						expandablelist.setVisibility(View.GONE);
						expandablelist_search.setVisibility(View.VISIBLE);
						non_community_member.setVisibility(View.GONE);

						if (!Tool.isEmpty(pb) && !Tool.isEmpty(pb.getData())) {
							if (!Tool.isEmpty(selectMemberIds)
									&& !Tool.isEmpty(pb.getData())) {

								for (int n = 0; n < selectMemberIds.split(",").length; n++) {
									for (int i = 0; i < pb.getData().length; i++) {
										if (!Tool.isEmpty(pb.getData()[i]
												.getUsers())) {
											for (int j = 0; j < pb.getData()[i]
													.getUsers().length; j++) {
												if (selectMemberIds.split(",")[n]
														.equals(pb.getData()[i]
																.getUsers()[j]
																.getStored_user_id())) {
													pb.getData()[i].getUsers()[j]
															.setIsseleted(true);
												}
											}
										}
									}
								}
							}
							adapter.setPhonebook(pb);
							expandablelist_search.setAdapter(adapter);
						} else {
							adapter.setPhonebook(new PhoneBook());
							expandablelist_search.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
						if (adapter.getGroupCount() > 0) {
							expandablelist_search.expandGroup(0);
						}
					} else {
						// A non-"0" search reply hides both lists and shows the
						// non_community_member message instead.
						list_layout.setVisibility(View.GONE);
						non_community_member.setVisibility(View.VISIBLE);

					}
				} catch (Exception e) {
					// A parse failure leaves every view as it was before the search.
					e.printStackTrace();

				}
			} else if (responseId == 3) {
				// On success the screen closes; on failure it stays open so the user can retry,
				// and the progress dialog is dismissed either way.
				OneResult res = new OneResult(); // 通讯录群组添加会员
				try {
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					if ("0".equals(res.getResult())) { // 分组添加成功
						DialogUtils.DismissProgressDialog();
						ToastUtil.showToastWaring(
								SelectActivityMemberActivity.this, "分组添加成功");
						SelectActivityMemberActivity.this.finish();
					} else {
						DialogUtils.DismissProgressDialog();
						ToastUtil.showToastWaring(
								SelectActivityMemberActivity.this, "分组添加失败");

					}
				} catch (Exception e) {
					DialogUtils.DismissProgressDialog();
					ToastUtil.showToastWaring(SelectActivityMemberActivity.this,
							"分组添加失败");
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onCancelled(int requestId) {

		}

	};

	@Override
	protected int getCurrentLayoutID() {

		return R.layout.activity_selecemember;
	}

	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	@Override
	protected void RightTopButtonClick() {
		// With nothing chosen only a warning toast is shown and no request is sent.
		if (Tool.isEmpty(selectMemberIds)) {
			ToastUtil.showToastWaring(SelectActivityMemberActivity.this,
					"您没有选择会员");
		} else {
			// A group id from the intent means the ids are saved to that group on the server;
			// without one they are handed back to the caller.
			if (!Tool.isEmpty(group_id)) {
				Log.i("MyLog", "group_id:::" + group_id);
				DialogUtils.startProgressDialog(this);
				exeRequest(3, null, interactive);
			} else {
				// Returns the id string as held, leading comma included if it has one.
				Intent aintent = new Intent();
				aintent.putExtra("memberid", selectMemberIds);
				SelectActivityMemberActivity.this.setResult(RESULT_OK, aintent);

				finish();
			}
		}
	}

	@Override
	protected void VoiceButtonClick() {

	}

	@Override
	protected void onBackKeyDown() {
		SelectActivityMemberActivity.this.finish();

	}

	/**
	 * Highlights the pressed option and greys out the other, then lets the adapter change the
	 * selection flags.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectall:
			selectAllTv.setTextColor(getResources().getColor(R.color.mybluetext));
			selectBackTv.setTextColor(getResources().getColor(R.color.textclo3));
			adapter.SelectAllItem();
			break;
		case R.id.selectback:
			selectBackTv.setTextColor(getResources().getColor(R.color.mybluetext));
			selectAllTv.setTextColor(getResources().getColor(R.color.textclo3));
			adapter.SelectBackAllItem();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Any touch that no child view consumes hides the soft keyboard, and returning true marks the
	 * event as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
