/*
 * Shows the members of one community, fetched from the server for the community_id extra, as a
 * grouped list whose groups stay expanded, with select-all and invert-selection buttons, and hands
 * the picks back to the caller. init resets the shared selection strings, wires the views and
 * starts the member-list request. The Interactive callback runs the HTTP call off the main thread
 * in doInBackground and fills the adapter in onPostExecute. The picks live in the public static
 * selectGroupMemberIds and selectGroupMemberNames, which the top-right button reads to build the
 * result intent.
 */
package com.mobile.tcsm.ui.addressbook;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.SearchphoneBookListAdapter;
import com.mobile.tcsm.adapter.SelectGroupMemberAdapter;
import com.mobile.tcsm.common.CommonUse;
import com.mobile.tcsm.jsonbean.MemberUser;
import com.mobile.tcsm.jsonbean.PhoneBook;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.Tool;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 社区成员选择界面
 */
public class SelectGroupMemberActivity extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * Static, so the contents outlive this activity and are shared by every instance of it.
	 */
	public static List<String> selectResult = new ArrayList<String>();
	public static List<String> idList = new ArrayList<String>();
	private SelectGroupMemberAdapter adapter;
	private ExpandableListView expandablelist;
	protected PhoneBook pb;
	/**
	 * Holds the most recent parsed member-list response; pb holds the most recent search response.
	 */
	protected MemberUser pball;
	/**
	 * Read from the launching intent and sent with each request that needs a community.
	 */
	private String community_id;
	/**
	 * 群组成员id
	 */
	public static String selectGroupMemberIds = "";
	/**
	 * 群组成员名称
	 */
	public static String selectGroupMemberNames = "";

	/**
	 * Flat list of search results, shown in place of the grouped list once a search succeeds.
	 */
	private ListView search_list;
	private SearchphoneBookListAdapter searchadapter;
	private EditText et_search;
	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_selecemember;
	}

	@Override
	public void init() {
		setTopRightButtonBackGround(R.drawable.rightbg);
		// Drops any shared selection data left from an earlier screen.
		CommonUse.selectedData = null;
		// The selection of an earlier visit is cleared; picks made on this screen stay through
		// a pause and resume.
		selectGroupMemberIds = "";
		selectGroupMemberNames = "";
		Intent intent = getIntent();
		et_search=(EditText) findViewById(R.id.et_search);
		setTitleString(intent.getStringExtra("groupName"));
		community_id = intent.getStringExtra("community_id");
		expandablelist = (ExpandableListView) findViewById(R.id.expandablelist);
		// The adapter starts out empty and gets its data once the member-list request returns.
		adapter = new SelectGroupMemberAdapter(this, "0", "null", null);
		expandablelist.setAdapter(adapter);
		//不展开占位
		expandablelist.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the group tap, so groups can't be collapsed; together
				// with the expandGroup loop in onPostExecute, every group stays open.
				return true;
			}
		});
		findViewById(R.id.selectall).setOnClickListener(this);
		findViewById(R.id.selectback).setOnClickListener(this);
		// The dialog is dismissed in onPostExecute after the try/catch, so it also closes when
		// parsing fails.
		DialogUtils.startProgressDialog(this);
		
		search_list=(ListView) findViewById(R.id.search_list);
		
		// No argument is passed because doInBackground builds its parameters from the activity's
		// fields.
		exeRequest(REQUESTID_GETLISTGROUP, null, interactive);
		
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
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
		// An empty string means nothing was picked: a toast is shown and no result is set, but
		// finish still runs, so the caller gets the default cancelled result.
		if (selectGroupMemberIds.equals("")) {
			Toast.makeText(getApplication(), "您没有选择成员", Toast.LENGTH_SHORT)
					.show();
		} else {
			Intent intent = getIntent();
			intent.putExtra("ids", selectGroupMemberIds);
			intent.putExtra("names", selectGroupMemberNames);
			// The caller has to match result code 259 in onActivityResult to read the ids and
			// names extras.
			setResult(259, intent);
		}
		finish();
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
			adapter.SelectAllItem();
			break;
		case R.id.selectback:
			adapter.SelectBackAllItem();
			break;
		}
	}

	Interactive interactive = new Interactive() {

		@Override
		public Object doInBackground(Object obj, int requestID) {
			// Any request id that matches no branch returns null, which String.valueOf in
			// onPostExecute turns into the text "null".
			String obj_result = null;
			if (requestID == REQUESTID_GETLISTGROUP) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				params.put("community_id", community_id);
				obj_result = RequestDataManager
						.GetResultByParam(
								"/api/communitymember/listwithoutmanager",
								params);
				Log.i("MyLog", "URL_COMMUNITYMEMBERLISTBYTITLEWITHOUTMANAGER:::"+obj_result);
			}else if(requestID == 1){
				// substring(1) drops the first character, so the id string has to begin with a
				// separator: ",12,15" becomes "12,15". An empty string would throw
				// StringIndexOutOfBoundsException.
				String member_user_ids = selectGroupMemberIds.substring(1);
				Log.i("MyLog", "member_user_ids"+member_user_ids);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				params.put("community_id", community_id);
				params.put("member_user_ids", member_user_ids);
				obj_result = RequestDataManager.GetResultByParam("/api/communitymember/add", params);
			}else if(requestID == 4){
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				// The search key is read from the EditText at the moment the background call runs.
				params.put("search_key", et_search.getText().toString());
				obj_result = RequestDataManager.GetResultByParam("/api/phonebook/listbygroup", params);
			}
			return obj_result;
		}

		@Override
		public void onPostExecute(Object obj, int requestID) {
			if (requestID == REQUESTID_GETLISTGROUP) {
				pball = new MemberUser();
				try {
					// getObject gets a fresh bean and returns the parsed one.
					pball = JsonDataGetApi.getObject(
							String.valueOf(obj), pball);
					// A result of "0" means success; on any other result the list is left
					// unchanged, and the dialog is still dismissed below.
					if("0".equals(pball.getResult())){
						expandablelist.setVisibility(View.VISIBLE);
						if (!Tool.isEmpty(pball) && !Tool.isEmpty(pball.getData())) {
							adapter.setPhonebook(pball);
						} else {
							// Empty data installs an empty MemberUser so the adapter shows no rows
							// instead of old ones.
							adapter.setPhonebook(new MemberUser());
						}
						adapter.notifyDataSetChanged();
						// The groups are counted after the data changes, so every group of the new
						// data is expanded.
						int groupCount = adapter.getGroupCount();
						for (int i = 0; i < groupCount; i++) {
							expandablelist.expandGroup(i);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				DialogUtils.DismissProgressDialog();
			}else if(requestID == REQUESTID_SEARCHTEXT){
				pb = new PhoneBook();
				try {
					pb = JsonDataGetApi.getObject(
							String.valueOf(obj), pb);
					if("0".equals(pb.getResult())){
						// A successful search hides the grouped list and shows the flat result
						// list in its place.
						expandablelist.setVisibility(View.GONE);
						search_list.setVisibility(View.VISIBLE);
						if (!Tool.isEmpty(pb) && !Tool.isEmpty(pb.getData())) {
							searchadapter=new SearchphoneBookListAdapter(SelectGroupMemberActivity.this);
							searchadapter.setData(pb);
							search_list.setAdapter(searchadapter);
							search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long rowId) {
									Intent intent = new Intent();
									// The cast assumes every item in the adapter's data is a
									// ChildData; its stored user id is passed as friend_id to the
									// profile screen.
									intent.putExtra("friend_id", ((PhoneBook.GroupData.ChildData) searchadapter.getData().get(position)).getStored_user_id());
									intent.setClass(SelectGroupMemberActivity.this, ProsonInfoActivity.class);
									startActivity(intent);
								}
							});
						} else {
							// Even with no results a new empty adapter is installed, so results
							// from an earlier search disappear.
							searchadapter = new SearchphoneBookListAdapter(SelectGroupMemberActivity.this);
							searchadapter.setData(new PhoneBook());
							search_list.setAdapter(searchadapter);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				DialogUtils.DismissProgressDialog();
			}
		}

		@Override
		public void onPreExecute(int requestID) {

		}

		@Override
		public void onCancelled(int requestID) {

		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//点击空白部分隐藏键盘
		InputMethodManager m_keyboard = (InputMethodManager) getSystemService(SelectGroupMemberActivity.this.INPUT_METHOD_SERVICE);
		// Runs for touches that no child view consumed; returning true marks the event as handled.
		m_keyboard.hideSoftInputFromWindow(et_search.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		return true;
	}

	/**
	 * Each request id selects both the background call and the result handling: 0 is the member
	 * list and 4 is the search.
	 */
	private final int REQUESTID_GETLISTGROUP = 0;
	private final int REQUESTID_SEARCHTEXT = 4;
}
