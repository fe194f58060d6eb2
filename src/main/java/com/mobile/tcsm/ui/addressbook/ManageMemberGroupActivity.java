/*
 * Shows a community's members grouped by title in an expandable list and lets the user act on one
 * member through a popup: transfer the community to them, remove them, or assign them a title.
 * Every network call goes through the shared Interactive callback, keyed by request ids 0 to 4.
 * Its background step posts parameters to an API path, and its post-execute step parses the JSON
 * reply, treating a result of "0" as success. Tapping a member's row button stores that member's
 * positions and member_user_id in fields, which the later transfer, delete and set-title requests
 * read. init starts request 0 (titles for the popup list) and request 1 (the member list), and a
 * successful title change reloads the members through request 1.
 */
package com.mobile.tcsm.ui.addressbook;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.k.app.Log;
import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.MemLevPopAdapter;
import com.mobile.tcsm.adapter.SelectGroupMemberAdapter;
import com.mobile.tcsm.dialog.MyAlartDialog;
import com.mobile.tcsm.jsonbean.CommunityTitle;
import com.mobile.tcsm.jsonbean.MemberUser;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.view.PopupOperation;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ManageMemberGroupActivity extends BaseActivity {
	private ExpandableListView expandablelist;
	private SelectGroupMemberAdapter adapter;
	private LinearLayout include,select_member;
	/**
	 * Latest reply from request 1; the row-button and child-click handlers index its data by
	 * adapter positions, so it has to match what the adapter currently shows.
	 */
	private MemberUser res;
	/**
	 * Groups gathered from successful member replies; the delete handler uses it to check that the
	 * tapped group exists.
	 */
	private ArrayList<MemberUser.GroupData> listData = new ArrayList<MemberUser.GroupData>();
	private ArrayList<MemberUser.GroupData.ChildData> childList = new ArrayList<MemberUser.GroupData.ChildData>();
	protected String community_id;
	/**
	 * member_id and new_manager_id both hold the tapped member's id; request 3 sends member_id,
	 * requests 2 and 4 send new_manager_id, and title_id comes from the popup's title list.
	 */
	private String member_id,title_id,new_manager_id; 
	/**
	 * Positions of the last tapped row, used to drop that row from the adapter after a successful
	 * delete.
	 */
	private int groupClickPosition,childClickPosition;
	protected int lastIndex_leixing;
	private MemLevPopAdapter mAdapter;
	private PopupOperation popupOperation;
	private String usertype;
	/**
	 * Titles from request 0; popup list positions index this list, and strArray collects each
	 * title's level string.
	 */
	private ArrayList<CommunityTitle.Data> listadata = new ArrayList<CommunityTitle.Data>();
	private ArrayList<String> strArray = new ArrayList<String>();
	
	Interactive interactive = new Interactive() {
		@Override
		public void onPreExecute(int id) {
		}
		
		@Override
		public Object doInBackground(Object input, int id) {
			// Request ids: 0 fetches active titles, 1 fetches members by title, 2 transfers
			// management to new_manager_id, 3 deletes member_id, 4 sets title_id on
			// new_manager_id; each sends the current user and community_id and returns the raw
			// response string.
			if (id == 0) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", ((MyApplication)getApplicationContext()).getUser_id());
				params.put("community_id", community_id);
				String result = RequestDataManager.GetResultByParam("/api/communitytitle/listactive", params);
				Log.i("MyLog", "URL_COMMUNITYTITLEACTIVELIST:::---------------" + result);
				return result;
			} else if (id == 1) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				params.put("community_id", community_id);
				String result = RequestDataManager.GetResultByParam("/api/communitymember/listbytitle", params);
				return result;
			} else if (id == 2) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				params.put("community_id", community_id);
				params.put("new_manager_id", new_manager_id);
				String result = RequestDataManager.GetResultByParam("/api/community/changemanager", params);
				Log.i("MyLog", "URL_COMMUNITYCHANGEMANAGER:::" + result);
				return result;
			} else if (id == 3) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				params.put("community_id", community_id);
				params.put("member_id", member_id);
				String result = RequestDataManager.GetResultByParam("/api/communitymember/delete", params);
				Log.i("MyLog", "URL_COMMUNITYMEMBERDELETE:::" + result);
				return result;
			} else if (id == 4) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id",MyApplication.getInstance().getUser_id());
				params.put("community_id", community_id);
				params.put("member_id", new_manager_id);
				params.put("title_id", title_id);
				String result = RequestDataManager.GetResultByParam("/api/communitymember/settitle", params);
				Log.i("MyLog", "URL_COMMUNITYMEMBERSETTITLE:::" + result);
				return result;
			}
			// Any other id yields null, and onPostExecute has no branch for it either.
			return null;
		}
		
		@Override
		public void onPostExecute(Object result, int id) {
			if (id == 0) {
				CommunityTitle ct = new CommunityTitle();
				try {
					ct = JsonDataGetApi.getObject(String.valueOf(result),ct);
					// On success the progress dialog is dismissed and the titles are appended; on
					// any other result the list is replaced by an empty one.
					if ("0".equals(ct.getResult())) {
						DialogUtils.DismissProgressDialog();
						listadata.addAll(Arrays.asList(ct.getData()));
						
						for (int i = 0; i < listadata.size(); i++) {
							strArray.add(listadata.get(i).getLevel());
						}
					}else{
						listadata = new ArrayList<CommunityTitle.Data>();
					}
					// The adapter is attached and refreshed on both paths, so a failed load leaves
					// the popup showing an empty title list.
					popupOperation.getListView().setAdapter(mAdapter);
					Log.printList(listadata);
					mAdapter.setListadata(listadata);
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (id == 1) {
				res = new MemberUser();
				try {
					res = JsonDataGetApi.getObject(
							String.valueOf(result), res);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				DialogUtils.DismissProgressDialog();
				// The progress dialog is already dismissed above, so a failed member load closes
				// it without changing the list.
				if ("0".equals(res.getResult())) {
					expandablelist.setVisibility(View.VISIBLE);
					// Missing or empty data installs a blank MemberUser, so the list is cleared
					// instead of keeping stale rows.
					if (!Tool.isEmpty(res)&&!Tool.isEmpty(res.getData())) {
						adapter.setPhonebook(res);
					}else{
						adapter.setPhonebook(new MemberUser());
					}
					adapter.notifyDataSetChanged();
					// Every group is expanded, so all members show without tapping group headers.
					int groupSize = adapter.getGroupCount();
					// 遍历
					for (int i = 0; i < groupSize; i++) {
						expandablelist.expandGroup(i);
					}
					if (res.getData() != null) {
						listData.addAll(Arrays.asList(res.getData()));
					}
				}
			}
			if (id == 2) {
				OneResult res = new OneResult();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					if ("0".equals(res.getResult())) {
						ToastUtil.showToastWaring(ManageMemberGroupActivity.this, "社群转让成功");
						Intent intent = new Intent();
						intent.setAction("com.android.action.CommunityManagement");
						// Only receivers holding Constants.BROADCAST_PERMISSION get this
						// broadcast; the screen then closes.
						sendBroadcast(intent, Constants.BROADCAST_PERMISSION);
						finish();
					} else {
						ToastUtil.showToastWaring(ManageMemberGroupActivity.this, getString(R.string.didfail));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToastWaring(ManageMemberGroupActivity.this, getString(R.string.didfail));
				}
			}
			if (id == 3) {
				OneResult res = new OneResult();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					if ("0".equals(res.getResult())) {
						popupOperation.dismissPopupWindow();
						if (!Tool.isEmpty(listData)&& !Tool.isEmpty(listData.get(groupClickPosition))) {
							int groupSize = listData.size();
							for (int i = 0; i < groupSize; i++) {
								childList.addAll(Arrays.asList(listData.get(groupClickPosition).users));
							}
						}
						// Removes the row at the positions saved when its button was tapped; the
						// member list is not fetched again.
						adapter.del(groupClickPosition, childClickPosition);
						adapter.notifyDataSetChanged();
						ToastUtil.showToastWaring(ManageMemberGroupActivity.this,getString(R.string.didsucess));
					}else {
						ToastUtil.showToastWaring(ManageMemberGroupActivity.this, getString(R.string.didfail));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(id==4){
				OneResult res1 = new OneResult();
				try {
					res1 = JsonDataGetApi.getObject(String.valueOf(result), res1);
					if ("0".equals(res1.getResult())) {
						popupOperation.dismissPopupWindow();
						// After a title change the adapter is rebuilt with the same button
						// handler, and the members are fetched again through request 1 so they
						// regroup under their new titles.
						adapter = new SelectGroupMemberAdapter(ManageMemberGroupActivity.this, "1", usertype,new SelectGroupMemberAdapter.BtnClick() {
							@Override
							public void onBtnClickListener(View v,int groupPosition, int childPosition) {
								Log.i("MyLog", "groupPosition" + groupPosition + "    childPosition" + childPosition);
								
								groupClickPosition = groupPosition;
								childClickPosition = childPosition;
								
								// This res is the activity's member-list field, not the local
								// OneResult of the transfer branch.
								new_manager_id = res.getData()[groupPosition].users[childPosition].member_user_id;
								
								member_id = res.getData()[groupPosition].users[childPosition].member_user_id;
								
								if (member_id.equals(MyApplication.getInstance().getUser_id())) {
									popupOperation.remove();
								}else{
									popupOperation.show();
								}
								popupOperation.showMenuAtLocation(v);
							}
						});
						expandablelist.setAdapter(adapter);
						DialogUtils.startProgressDialog(ManageMemberGroupActivity.this);
						exeRequest(1, null, interactive); // 获取成员列表
						adapter.notifyDataSetChanged();
						ToastUtil.showToastWaring(ManageMemberGroupActivity.this,getString(R.string.didsucess));
					}else {
						ToastUtil.showToastWaring(ManageMemberGroupActivity.this, getString(R.string.didfail));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToastWaring(ManageMemberGroupActivity.this, getString(R.string.didfail));
				}
			}
			}
		
		@Override
		public void onCancelled(int id) {
			
		}
	};

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_selecemember;
	}

	@Override
	public void init() {
		setTitleString(getString(R.string.memberganager));
		// The popup is built before the adapter because the row-button handler below calls it.
		initPopupMenu();
		usertype = getIntent().getStringExtra("usertype");
		// community_id from the launching intent is sent with every request.
		community_id = getIntent().getStringExtra("community_id");
		select_member = (LinearLayout) findViewById(R.id.select_member);
		select_member.setVisibility(View.GONE);
		include = (LinearLayout) findViewById(R.id.include);
		include.setVisibility(View.GONE);
		expandablelist = (ExpandableListView) findViewById(R.id.expandablelist);
		adapter = new SelectGroupMemberAdapter(this, "1", usertype,new SelectGroupMemberAdapter.BtnClick() {
			
			@Override
			public void onBtnClickListener(View v,int groupPosition, int childPosition) {
				
				Log.i("MyLog", "groupPosition" + groupPosition + "    childPosition" + childPosition);
				
				groupClickPosition = groupPosition;
				childClickPosition = childPosition;
				
				// Both ids come from the tapped member's member_user_id, looked up in res by the
				// adapter's group and child positions.
				new_manager_id = res.getData()[groupPosition].users[childPosition].member_user_id;
				
				member_id = res.getData()[groupPosition].users[childPosition].member_user_id;
				
				// For the signed-in user the popup gets remove(), for anyone else show(), and then
				// it opens at the tapped button.
				if (member_id.equals(MyApplication.getInstance().getUser_id())) {
					popupOperation.remove();
				}else{
					popupOperation.show();
				}
				
				popupOperation.showMenuAtLocation(v);
				
			}
		});
		expandablelist.setAdapter(adapter);
		
		expandablelist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition, long id) {
				Log.i("MyLog","groupPosition" + groupPosition + "    childPosition"+ childPosition);
				childClickPosition = childPosition;
				// Opens the member's profile, passing member_user_id as friend_id; returning false
				// leaves the click unconsumed.
				Intent intent = new Intent(ManageMemberGroupActivity.this,ProsonInfoActivity.class);
				intent.putExtra("friend_id", res.getData()[groupPosition].users[childPosition].member_user_id);
				startActivity(intent);
				return false;
			}
		});
		// Created here so that request 0's reply can attach it to the popup list.
		mAdapter = new MemLevPopAdapter(this);
		// Requests 0 and 1 run under one progress dialog; the members' answer closes it.
		DialogUtils.startProgressDialog(ManageMemberGroupActivity.this);
		exeRequest(0, null, interactive); 
		exeRequest(1, null, interactive); // 获取成员列表
	}
	
	private void initPopupMenu() {
		popupOperation = new PopupOperation(this, 4);
		popupOperation.ZhuanrangBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MyAlartDialog dialog = new MyAlartDialog(ManageMemberGroupActivity.this, "转让社群","确定要转让该社群吗？",
						getString(R.string.btn_str_cancel),getString(R.string.btn_str_ok),new MyAlartDialog.DialogBtnClickListener() {
					@Override
					public void RightBtnOnClick(View v) {
						// Confirming sends request 2 with the member id saved at the last button
						// tap.
						exeRequest(2, null, interactive);
					}

					@Override
					public void LeftBtnOnClick(View v) {
					}
				});
				dialog.show();
				
			}
		});
		popupOperation.RemoveBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MyAlartDialog dialog = new MyAlartDialog(ManageMemberGroupActivity.this, "移除成员","确定要移除该成员吗？",
						getString(R.string.btn_str_cancel),getString(R.string.btn_str_ok), new MyAlartDialog.DialogBtnClickListener() {
					@Override
					public void RightBtnOnClick(View v) {
						// Confirming sends request 3 for the member_id saved at the last button
						// tap.
						exeRequest(3, null, interactive);
					}

					@Override
					public void LeftBtnOnClick(View v) {
					}
				});
				dialog.show();
			}
		});
		/** listview点击事件处理 */
		popupOperation.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// position indexes listadata, the same list given to mAdapter; the chosen
						// title is applied at once through request 4, with no confirmation dialog.
						title_id = listadata.get(position).title_id;
						exeRequest(4, null, interactive);
					}
		});
	}

	@Override
	protected void RightTopButtonClick() {

	}

	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	@Override
	protected void VoiceButtonClick() {
	}

	@Override
	protected void onBackKeyDown() {
		// The back key, like the top-left button, closes the screen without sending anything.
		finish();
	}
	
}
