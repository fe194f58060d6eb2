/*
 * Shows either a community's members or an activity's participants in a list, and lets the user
 * act on one of them through a popup: transfer management, remove the member, or give them a
 * title. All network work goes through one Interactive callback that switches on an integer flag.
 * doInBackground builds a parameter map and calls the API path for that flag. onPostExecute parses
 * the reply and updates the list, the popup or the screen. A row button click stores the chosen
 * member's id and position in fields that the later flag 2, 3 and 4 requests read, so a row must
 * be picked before any popup action is sent.
 */
package com.mobile.tcsm.ui.addressbook;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.ManageMemberAdapter;
import com.mobile.tcsm.adapter.MemLevPopAdapter;
import com.mobile.tcsm.jsonbean.CommunityMembrtList;
import com.mobile.tcsm.jsonbean.CommunityTitle;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.view.PopupOperation;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ManageMemberActivity extends BaseActivity
{

	private ListView list;
	private ManageMemberAdapter adapter;
	/**
	 * Rows currently shown, filled from a flag 1 or flag 5 reply; list positions and the stored
	 * click position index into it.
	 */
	@SuppressLint("UseSparseArrays")
	protected ArrayList<CommunityMembrtList.ComMemberList> listData = new ArrayList<CommunityMembrtList.ComMemberList>();
	
	
	
	
	private PopupOperation popupOperation;
	protected String community_id;
	/**
	 * Set by a row button click; sent as new_manager_id for a transfer (flag 2) and as manager_id
	 * for a title change (flag 4).
	 */
	private String new_manager_id;
	/**
	 * Last parsed member-list reply from flag 1 or flag 5.
	 */
	private CommunityMembrtList res;
	/**
	 * Position of the last clicked row or row button; a successful delete (flag 3) removes the row
	 * at this index.
	 */
	private int itemClickposition;
	/**
	 * Member to delete with flag 3; it holds the same id as new_manager_id.
	 */
	private String member_id;
	/**
	 * Title picked from the popup's title list and sent with flag 4.
	 */
	private String title_id;
	/**
	 * Comes from the "hd_type" extra: "huodong" means activity participants and "shequn" means
	 * community members. It picks both the request flag and which id field identifies a row.
	 */
	private String type;
	protected String activity_id;
	
	/**
	 * Adapter for the popup's title list; the flag 0 reply attaches it to the popup and fills it.
	 */
	private MemLevPopAdapter mAdapter;
	/**
	 * Titles from the flag 0 reply; a position in the popup list indexes into this list.
	 */
	private ArrayList<CommunityTitle.Data> listadata = new ArrayList<CommunityTitle.Data>();
	private ArrayList<String> strArray = new ArrayList<String>();
	protected int lastIndex_leixing;
	
	
	
	@Override
	public void init()
	{
		setTitleString(getString(R.string.memberganager));
		list = (ListView) findViewById(R.id.manageMemberlist);
		initPopupMenu();
		// These extras must be present: the requests send the two ids, and type is dereferenced on
		// every row click and in this method.
		community_id = getIntent().getStringExtra("community_id");
		activity_id = getIntent().getStringExtra("activity_id");
		 type = getIntent().getStringExtra("hd_type");
		// A row click opens that person's profile. Community rows pass member_user_id and activity
		// rows pass user_id; any other type starts the screen with no friend_id extra.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				itemClickposition = position;
				Intent intent = new Intent(ManageMemberActivity.this,ProsonInfoActivity.class);
				if(type.equals("shequn")){
					intent.putExtra("friend_id", listData.get(itemClickposition).getMember_user_id());
				}else if(type.equals("huodong")){
					intent.putExtra("friend_id", listData.get(itemClickposition).getUser_id());
				}
				startActivity(intent);
			}
		});
		
		// Created before the requests start, so the flag 0 reply handler can attach it to the
		// popup.
		mAdapter = new MemLevPopAdapter(this);
		
		// 请求数据				
		if (type.equals("huodong")) {
			exeRequest(5, null, interactive);
		}else if(type.equals("shequn")){
			exeRequest(1, null, interactive);
		}
		
		// The title list is fetched for both types, after the member request is started.
		exeRequest(0, null, interactive);
	}
	
	private void initPopupMenu()
	{
		popupOperation = new PopupOperation(this, 4);
		popupOperation.ZhuanrangBtnClick(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// 转让链接事件
				exeRequest(2, null, interactive);
			}
		});
		popupOperation.RemoveBtnClick(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				exeRequest(3, null, interactive);
			}
		});
		// Choosing a title takes its title_id at the same position in listadata and sends flag 4
		// for the member stored by the last row button click.
		popupOperation.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						title_id = listadata.get(position).title_id;
						exeRequest(4 , null , interactive);
					}
				});
		
		
	}

	
	
	
	
	/**
	 * Flags: 0 gets active titles, 1 gets community members, 2 transfers management, 3 deletes a
	 * member, 4 sets a title, 5 gets activity participants.
	 */
	Interactive interactive = new Interactive()
	{
		@SuppressLint("UseSparseArrays")
		@Override
		public Object doInBackground(Object json, int flag)
		{
			String result = null;
			
			

			if(flag == 0) 
			{
				Map<String, String> map = new HashMap<String, String>();
				// Every branch also sends the current user's id, read from the application object.
				map.put("user_id",((MyApplication) getApplicationContext()).getUser_id());
				map.put("community_id",community_id);
				result = RequestDataManager.GetResultByParam("/api/communitytitle/listactive", map);
				Log.i("MyLog", "URL_COMMUNITYTITLEACTIVELIST:::---------------" + result);
			}else if (flag == 1)
			{
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_id",((MyApplication) getApplicationContext()).getUser_id());
				map.put("community_id",community_id);
				result = RequestDataManager.GetResultByParam("/api/communitymember/list", map);
				Log.i("MyLog", "URL_COMMUNITYMEMBERLIST:::" + result);
			}else if(flag == 2)
			{
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_id", MyApplication.getInstance().getUser_id());
				map.put("community_id", community_id);
				map.put("new_manager_id", new_manager_id);
				result = RequestDataManager.GetResultByParam("/api/community/changemanager", map);
				Log.i("MyLog", "URL_COMMUNITYCHANGEMANAGER:::" + result);
			}
			else if(flag == 3)
			{
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_id", MyApplication.getInstance().getUser_id());
				map.put("community_id", community_id);
				map.put("member_id", member_id);
				result = RequestDataManager.GetResultByParam("/api/communitymember/delete", map);
				Log.i("MyLog", "URL_COMMUNITYMEMBERDELETE:::" + result);
			}else if(flag == 4)
			{
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_id", MyApplication.getInstance().getUser_id());
				map.put("community_id", community_id);
				// The member receiving the title is sent under manager_id, reusing the id stored
				// for transfers.
				map.put("manager_id", new_manager_id);
				map.put("title_id", title_id);
				result = RequestDataManager.GetResultByParam("/api/communitymember/settitle", map);
				Log.i("MyLog", "URL_COMMUNITYMEMBERSETTITLE:::" + result);
			}else if (flag == 5)
			{
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_id",MyApplication.getInstance().getUser_id());
				map.put("activity_id" , activity_id);
				result = RequestDataManager.GetResultByParam("/api/activity/listparticipants", map);
				Log.i("MyLog", "URL_ACTIVITYPARTICIPANTSLIST:::" + result);
				
			}

			// An unknown flag returns null, and the post handler then matches no branch.
			return result;
		}
		
		@Override
		public void onPreExecute(int flag)
		{
		}
		
		@Override
		public void onPostExecute(Object result, int flag)
		{
			
			// In each reply, a result field equal to "0" counts as success; any other value is a
			// failure.
			if (flag == 0) {
				CommunityTitle ct = new CommunityTitle();
				try{
					ct = JsonDataGetApi.getObject(String.valueOf(result), ct);
					if ("0".equals(ct.getResult())) {
						 // Titles are appended to the existing list, and each title's level string
						 // is collected as well.
						 listadata.addAll(Arrays.asList(ct.getData()));
						 for(int i=0 ; i < listadata.size(); i++){
						    strArray.add(listadata.get(i).getLevel());
					     }
					} else {
						// A failed reply replaces the titles with an empty list, so the popup then
						// shows no titles.
						listadata = new ArrayList<CommunityTitle.Data>();
					}
					popupOperation.getListView().setAdapter(mAdapter);
					mAdapter.setListadata(listadata);
					mAdapter.notifyDataSetChanged();
				}catch(Exception e){
					// A parse failure only prints the stack trace and leaves the popup list
					// without this adapter.
					e.printStackTrace();
				}
			}
			
			// 成员列表
			if (flag == 1)
			{
				res = new CommunityMembrtList();
				try
				{
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					if ("0".equals(res.getResult()))
					{
						// Each reload builds a new adapter. Its button callback stores
						// member_user_id as both the transfer target and the delete target, and
						// then opens the popup at the clicked view.
						adapter = new ManageMemberAdapter(ManageMemberActivity.this,new ManageMemberAdapter.BtnClick()
								{public void onBtnClickListener(View view,int position){
									
									itemClickposition = position;
									
									new_manager_id = listData.get(position).member_user_id;
									
									member_id = listData.get(position).member_user_id;
									
									popupOperation.showMenuAtLocation(view);
								}},type);
						// the list is reloaded after a title change, so drop the old rows first
						listData.clear();
						listData.addAll(Arrays.asList(res.getData()));
						adapter.setListData(listData);
						list.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} 
					if("0".equals(res.getResult())){
						
					} else
					{
					}
				} catch (Exception e)
				{
				}
			}
			
			// A successful transfer closes this screen, since the current user no longer manages
			// the community.
			if(flag == 2){
				OneResult res = new OneResult();
				try{
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					if("0".equals(res.getResult())){
						ToastUtil.showToastWaring(ManageMemberActivity.this, getString(R.string.didsucess));
						finish();
					}
					else{
						ToastUtil.showToastWaring(ManageMemberActivity.this, getString(R.string.didfail));
					}
				}catch(Exception e){
					
				}
			}
			
			if(flag == 3){
				OneResult res = new OneResult();
				try{
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					if("0".equals(res.getResult())){
						// The popup is closed before the stored row is dropped from listData and
						// the adapter is told to redraw.
						popupOperation.dismissPopupWindow();
						listData.remove(itemClickposition);
						adapter.notifyDataSetChanged();
						ToastUtil.showToastWaring(ManageMemberActivity.this, getString(R.string.didsucess));
					}
					else{
						ToastUtil.showToastWaring(ManageMemberActivity.this, getString(R.string.didfail));
					}
				}catch(Exception e){
					
				}
			}
			
			if(flag == 4){
				OneResult res = new OneResult();
				try{
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					if("0".equals(res.getResult())){
						// The popup is closed before the list is fetched again.
						popupOperation.dismissPopupWindow();
						// After a title change the list shown is fetched again (flag 5 for
						// participants, flag 1 otherwise), which clears listData before refilling it.
						if (type.equals("huodong")) {
							exeRequest(5, null, interactive);
						} else {
							exeRequest(1, null, interactive);
						}
						ToastUtil.showToastWaring(ManageMemberActivity.this, getString(R.string.didsucess));
					}
					else{
						ToastUtil.showToastWaring(ManageMemberActivity.this, getString(R.string.didfail));
					}
				}catch(Exception e){
					
				}
			}
			
			// Same handling as flag 1, except participants are identified by user_id instead of
			// member_user_id.
			if (flag == 5) {
				res = new CommunityMembrtList();
				try
				{
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					if ("0".equals(res.getResult()))
					{
						adapter = new ManageMemberAdapter(ManageMemberActivity.this,new ManageMemberAdapter.BtnClick()
								{public void onBtnClickListener(View view,int position){
									
									itemClickposition = position;
									
									new_manager_id = listData.get(position).getUser_id();
									
									member_id = listData.get(position).getUser_id();
									
									popupOperation.showMenuAtLocation(view);
								}},type);
						// the list is reloaded after a title change, so drop the old rows first
						listData.clear();
						listData.addAll(Arrays.asList(res.getData()));
						adapter.setListData(listData);
						list.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} 
					if("0".equals(res.getResult())){
						
					} else
					{
					}
				} catch (Exception e)
				{
				}
			}
		}
		
		@Override
		public void onCancelled(int flag)
		{
		}
	};
	@Override
	protected int getCurrentLayoutID()
	{
		return R.layout.activity_managermember;
	}

	@Override
	protected void VoiceButtonClick()
	{
	}

	@Override
	protected void LeftTopButtonClick()
	{
		// The top-left button and the back key both just close the screen.
		finish();
	}

	@Override
	protected void RightTopButtonClick()
	{
	}

	@Override
	protected void onBackKeyDown()
	{
		finish();
	}
}
