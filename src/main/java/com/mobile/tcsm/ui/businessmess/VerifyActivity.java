/*
 * Shows pending friend invitations, activity messages and community messages in three lists that
 * share one screen, switched by three tab labels. The intent's type extra or a tab tap restyles
 * the tabs, opens a progress dialog and passes a request id (0, 1 or 2) with the shared
 * interactive callback to exeRequest. doInBackground posts the user id to the matching list
 * endpoint. onPostExecute parses the JSON reply, refills that tab's backing list, builds a new
 * adapter and shows that list while hiding the other two. Item clicks read the same backing lists
 * by position to open a profile, an activity or a community page.
 */
package com.mobile.tcsm.ui.businessmess;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.ActivityLicationAdapter;
import com.mobile.tcsm.adapter.CommunityMessageAdapter;
import com.mobile.tcsm.adapter.FriendValidationAdapter;
import com.mobile.tcsm.jsonbean.ActivityLication;
import com.mobile.tcsm.jsonbean.CommunityMessage;
import com.mobile.tcsm.jsonbean.FriendValidation;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.addressbook.AboutCommunityActivity;
import com.mobile.tcsm.ui.addressbook.ProsonInfoActivity;
import com.mobile.tcsm.ui.my.MyHuodongDetaile;
import com.mobile.tcsm.utils.DialogUtils;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnClickListener so that all three tab labels share the single onClick below.
 */
public class VerifyActivity extends BaseActivity implements View.OnClickListener{

	private ListView friend_list,activity_list,community_list;
	private TextView haoyou_tv,shequn_tv,huodong_tv;
	/**
	 * Holds the type extra. Only 31, 32 and 33 start a load, so any other value, including the
	 * default 1, leaves every list without an adapter until a tab is tapped.
	 */
	private int type;
	private FriendValidation friValidation;
	/**
	 * Friend rows backing both the adapter and the item-click handler. Each load clears and
	 * refills this same object, so a click at position n reads the row the adapter drew at n.
	 */
	private ArrayList<FriendValidation.friendValidation> frList=new ArrayList<FriendValidation.friendValidation>();
	private ActivityLication activityLication;
	/**
	 * Activity rows. Like frList, this is refilled in place so that the activity click handler and
	 * the adapter stay in step.
	 */
	private ArrayList<ActivityLication.ActivityDetail> aList=new ArrayList<ActivityLication.ActivityDetail>();
	private CommunityMessage communityMessage;
	/**
	 * Community rows, refilled in place on each community load and indexed by the community click
	 * handler.
	 */
	private ArrayList<CommunityMessage.communityMessage> cList=new ArrayList<CommunityMessage.communityMessage>();
	/**
	 * Each successful load replaces these adapters with new instances rather than notifying the
	 * old ones.
	 */
	private FriendValidationAdapter friendValidationAdapter;
	private ActivityLicationAdapter activityLicationAdapter;
	private CommunityMessageAdapter communityMessageAdapter;
	/**
	 * These hold ids taken from the first row of the latest load, the adapters' starting values;
	 * each row's accept button sends its own row's ids.
	 */
	private String invitationId,senderId,activityUserId,communityUserId,messageId;
	/**
	 * Binds the views, wires the tab clicks, starts the first load chosen by the type extra, and
	 * registers one item-click handler per list.
	 */
	@Override
	public void init() {
		setTitleString("验证信息");
		friend_list=(ListView) findViewById(R.id.validate_info_list_friend);
		activity_list=(ListView) findViewById(R.id.validate_info_list_activity);
		community_list=(ListView) findViewById(R.id.validate_info_list_community);
		haoyou_tv=(TextView) findViewById(R.id.haoyou_tv);
		shequn_tv=(TextView) findViewById(R.id.shequn_tv);
		huodong_tv=(TextView) findViewById(R.id.huodong_tv);
		haoyou_tv.setOnClickListener(this);
		shequn_tv.setOnClickListener(this);
		huodong_tv.setOnClickListener(this);
		
		// 31: friend requests, 32: activity messages, 33: community messages
		type=getIntent().getIntExtra("type", 1);
		// For example, a type of 33 highlights the community tab and sends request id 2, which
		// selects the community endpoint and the community parse branch.
		switch (type) {
		case 31:
			haoyou_tv.setBackgroundResource(R.drawable.find_left);
			shequn_tv.setBackgroundResource(R.drawable.find_middle);
			huodong_tv.setBackgroundResource(R.drawable.find_right);
			haoyou_tv.setTextColor(getResources().getColor(R.color.color_spec));
			shequn_tv.setTextColor(Color.WHITE);
			huodong_tv.setTextColor(Color.WHITE);
			DialogUtils.startProgressDialog(VerifyActivity.this);
			// Request id 0 selects the friend invitation endpoint in doInBackground and the friend
			// branch in onPostExecute.
			exeRequest(0, null, interactive);
			break;
		case 32:
			haoyou_tv.setBackgroundResource(R.drawable.find_leftoff);
			shequn_tv.setBackgroundResource(R.drawable.find_middle);
			huodong_tv.setBackgroundResource(R.drawable.find_rightoff);
			huodong_tv.setTextColor(getResources().getColor(R.color.color_spec));
			haoyou_tv.setTextColor(Color.WHITE);
			shequn_tv.setTextColor(Color.WHITE);
			DialogUtils.startProgressDialog(VerifyActivity.this);
			exeRequest(1, null, interactive);
			break;
		case 33:
			haoyou_tv.setBackgroundResource(R.drawable.find_leftoff);
			shequn_tv.setBackgroundResource(R.drawable.find_middleoff);
			huodong_tv.setBackgroundResource(R.drawable.find_right);
			shequn_tv.setTextColor(getResources().getColor(R.color.color_spec));
			haoyou_tv.setTextColor(Color.WHITE);
			huodong_tv.setTextColor(Color.WHITE);
			DialogUtils.startProgressDialog(VerifyActivity.this);
			exeRequest(2, null, interactive);
			break;
		}
		
		// The clicked position indexes frList. The row's sender_id goes out as friend_id, so the
		// profile opened is that of the user who sent the invitation.
		friend_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent(VerifyActivity.this,ProsonInfoActivity.class);
				intent.putExtra("friend_id", frList.get(arg2).sender_id);
				com.k.app.Log.i("msg","frList.get(arg2).sender_id:"+frList.get(arg2).sender_id);
				startActivity(intent);
			}});
		activity_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A row type of "1" opens the activity detail by activity_id, and "2" opens a user
				// profile by user_id. Any other type, including null, makes the click do nothing.
				if("1".equals(aList.get(arg2).type)){
					Intent intent=new Intent(VerifyActivity.this,MyHuodongDetaile.class);
					intent.putExtra("id", aList.get(arg2).activity_id);
					com.k.app.Log.i("msg","aList.get(arg2).activity_id:"+aList.get(arg2).activity_id);
					startActivity(intent);
				}else if("2".equals(aList.get(arg2).type)){
					Intent intent=new Intent(VerifyActivity.this,ProsonInfoActivity.class);
					intent.putExtra("friend_id", aList.get(arg2).user_id);
					startActivity(intent);
				}
				
			}});
		community_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A row type of "1" opens the community page by community_id, and "2" opens the
				// profile of the row's user_id. Other values are ignored.
				if("1".equals(cList.get(arg2).type)){
					Intent intent=new Intent(VerifyActivity.this,AboutCommunityActivity.class);
					intent.putExtra("community_id", cList.get(arg2).community_id);
					com.k.app.Log.i("msg","cList.get(arg2).community_id:"+cList.get(arg2).community_id);
					startActivity(intent);
				}else if("2".equals(cList.get(arg2).type)){
					Intent intent=new Intent(VerifyActivity.this,ProsonInfoActivity.class);
					intent.putExtra("friend_id", cList.get(arg2).user_id);
					startActivity(intent);
				}
			}});
		
	}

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

	@Override
	protected int getCurrentLayoutID() {
		// The layout must contain the three list ids and the three tab ids looked up in init.
		return R.layout.businessmes_validatation;
	}
	@Override
	public void onClick(View v) {
		// Tab-to-request mapping: haoyou_tv sends 0 (friends), shequn_tv sends 2 (community) and
		// huodong_tv sends 1 (activity). Tapping the current tab again reloads it.
		switch(v.getId()){
		case R.id.haoyou_tv:
			haoyou_tv.setBackgroundResource(R.drawable.find_left);
			shequn_tv.setBackgroundResource(R.drawable.find_middle);
			huodong_tv.setBackgroundResource(R.drawable.find_right);
			haoyou_tv.setTextColor(getResources().getColor(R.color.color_spec));
			shequn_tv.setTextColor(Color.WHITE);
			huodong_tv.setTextColor(Color.WHITE);
			// The dialog opened here stays up until onPostExecute dismisses it at the start of its
			// handling.
			DialogUtils.startProgressDialog(VerifyActivity.this);
			exeRequest(0, null, interactive);
			break;
		case R.id.shequn_tv:
			haoyou_tv.setBackgroundResource(R.drawable.find_leftoff);
			shequn_tv.setBackgroundResource(R.drawable.find_middleoff);
			huodong_tv.setBackgroundResource(R.drawable.find_right);
			shequn_tv.setTextColor(getResources().getColor(R.color.color_spec));
			haoyou_tv.setTextColor(Color.WHITE);
			huodong_tv.setTextColor(Color.WHITE);
			DialogUtils.startProgressDialog(VerifyActivity.this);
			exeRequest(2, null, interactive);
			break;
		case R.id.huodong_tv:
			haoyou_tv.setBackgroundResource(R.drawable.find_leftoff);
			shequn_tv.setBackgroundResource(R.drawable.find_middle);
			huodong_tv.setBackgroundResource(R.drawable.find_rightoff);
			huodong_tv.setTextColor(getResources().getColor(R.color.color_spec));
			haoyou_tv.setTextColor(Color.WHITE);
			shequn_tv.setTextColor(Color.WHITE);
			DialogUtils.startProgressDialog(VerifyActivity.this);
			exeRequest(1, null, interactive);
			break;
		}
	}
	/**
	 * One callback serves all three loads. The int id handed to exeRequest comes back to
	 * doInBackground and onPostExecute, where it chooses the endpoint and the parse branch.
	 */
	Interactive interactive=new Interactive() {

		@Override
		public void onPreExecute(int id) {

		}

		@Override
		public Object doInBackground(Object arg0, int id) {
			// An id outside 0 to 2 returns null here, and onPostExecute then matches no branch.
			String Result = null;
			if(id==0){
				Map<String, String> params = new HashMap<String, String>();
				// Each request carries only the user id held by MyApplication.
				params.put("user_id", ((MyApplication) getApplicationContext()).getUser_id());
				Result = RequestDataManager.GetResultByParam("/api/friendinvitation/list", params);
				Log.d("msg","获取好友请求------------------------------"+Result);
			}else if(id==1){
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", ((MyApplication) getApplicationContext()).getUser_id());
				Result = RequestDataManager.GetResultByParam("/api/activitymessage/list", params);
				Log.d("msg","获取活动请求------------------------------"+Result);
			}else if(id==2){
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", ((MyApplication) getApplicationContext()).getUser_id());
				Result = RequestDataManager.GetResultByParam("/api/communitymessage/list", params);
				Log.d("msg","获取社群请求------------------------------"+Result);
			}
			return Result;
		}
		
		@Override
		public void onPostExecute(Object result, int id) {
			// Every answer, whatever its result, closes the progress dialog.
			DialogUtils.DismissProgressDialog();
			if(id==0){
				// A new bean is made per reply and then replaced by getObject's return. A null
				// result becomes the text "null" before parsing. If parsing throws, only a stack
				// trace is printed, and the list keeps its previous adapter and visibility.
				friValidation=new FriendValidation();
				 
				try {
					friValidation=JsonDataGetApi.getObject(String.valueOf(result), friValidation);
					Log.i("msg", "friValidationResult::::"+friValidation.getResult());
					// Result "0" with data rebuilds the list. Result "0" with null data changes
					// nothing on screen. Result "4" or any other value just brings the friend list
					// forward with whatever adapter it already had.
					if("0".equals(friValidation.getResult())){
						DialogUtils.DismissProgressDialog();
						if(friValidation.getData()!=null){
							// Only the first row's sender and invitation ids reach the adapter. An
							// empty data array leaves them null and shows an empty list.
							senderId=friValidation.getData().length>0?friValidation.getData()[0].sender_id:null;
							invitationId=friValidation.getData().length>0?friValidation.getData()[0].invitation_id:null;
							// Clearing and refilling, rather than assigning a new list, keeps the
							// object the click listener reads identical to the one given to the
							// adapter.
							frList.clear();
							frList.addAll(Arrays.asList(friValidation.getData()));
							// Besides the first row's ids, the friend adapter also receives the
							// current user id from MyApplication.
							friendValidationAdapter=new FriendValidationAdapter(VerifyActivity.this, frList, ((MyApplication) getApplicationContext()).getUser_id(), senderId, invitationId);
							// The header and footer dividers are turned off before the adapter is
							// set, for each of the three lists.
							friend_list.setHeaderDividersEnabled(false);  
							friend_list.setFooterDividersEnabled(false); 
							friend_list.setAdapter(friendValidationAdapter);
							friend_list.setVisibility(View.VISIBLE);
							activity_list.setVisibility(View.GONE);
							community_list.setVisibility(View.GONE);
						}
					}else if("4".equals(friValidation.getResult())){
						DialogUtils.DismissProgressDialog();
						friend_list.setVisibility(View.VISIBLE);
						activity_list.setVisibility(View.GONE);
						community_list.setVisibility(View.GONE);
					}else{
						friend_list.setVisibility(View.VISIBLE);
						activity_list.setVisibility(View.GONE);
						community_list.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The activity reply follows the same result-code pattern as the friend branch: "0"
			// rebuilds the list, and "4" or other codes only bring the activity list forward.
			if(id==1){
				activityLication=new ActivityLication();
				try {
					activityLication=JsonDataGetApi.getObject(String.valueOf(result), activityLication);
					Log.i("msg", "activityLicationResult::::"+activityLication.getResult());
					if("0".equals(activityLication.getResult())){
						DialogUtils.DismissProgressDialog();
						if(activityLication.getData()!=null){
							// The first row's user and message ids start the adapter. An empty
							// data array leaves them null and shows an empty list.
							activityUserId=activityLication.getData().length>0?activityLication.getData()[0].user_id:null;
							messageId=activityLication.getData().length>0?activityLication.getData()[0].message_id:null;
							aList.clear();
							aList.addAll(Arrays.asList(activityLication.getData()));
							// Unlike the friend adapter, this one gets no current user id. It
							// receives only the first row's user and message ids.
							activityLicationAdapter=new ActivityLicationAdapter(VerifyActivity.this, aList, activityUserId, messageId);
							activity_list.setHeaderDividersEnabled(false);  
							activity_list.setFooterDividersEnabled(false); 
							activity_list.setAdapter(activityLicationAdapter);
							friend_list.setVisibility(View.GONE);
							activity_list.setVisibility(View.VISIBLE);
							community_list.setVisibility(View.GONE);
						}
					}else if("4".equals(activityLication.getResult())){
						DialogUtils.DismissProgressDialog();
						friend_list.setVisibility(View.GONE);
						activity_list.setVisibility(View.VISIBLE);
						community_list.setVisibility(View.GONE);
					}else{
						friend_list.setVisibility(View.GONE);
						activity_list.setVisibility(View.VISIBLE);
						community_list.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The community reply follows the same pattern, with "0" rebuilding the list and other
			// codes only showing the community list.
			if(id==2){
				communityMessage=new CommunityMessage();
				try {
					communityMessage=JsonDataGetApi.getObject(String.valueOf(result), communityMessage);
					Log.i("msg", "communityMessageResult::::"+communityMessage.getResult());
					if("0".equals(communityMessage.getResult())){
						DialogUtils.DismissProgressDialog();
						if(communityMessage.getData()!=null){
							// The first row's user and message ids start the adapter.
							communityUserId=communityMessage.getData().length>0?communityMessage.getData()[0].user_id:null;
							// messageId is shared with the activity branch. It holds whichever of
							// the two loads ran last, and an empty community array sets it to
							// null.
							messageId=communityMessage.getData().length>0?communityMessage.getData()[0].message_id:null;
							cList.clear();
							cList.addAll(Arrays.asList(communityMessage.getData()));
							// The community adapter is built from the first row's user and message
							// ids, in the same way as the activity adapter.
							communityMessageAdapter=new CommunityMessageAdapter(VerifyActivity.this, cList, communityUserId, messageId);
							community_list.setHeaderDividersEnabled(false);  
							community_list.setFooterDividersEnabled(false); 
							community_list.setAdapter(communityMessageAdapter);
							friend_list.setVisibility(View.GONE);
							activity_list.setVisibility(View.GONE);
							community_list.setVisibility(View.VISIBLE);
						}
					}else if("4".equals(communityMessage.getResult())){
						DialogUtils.DismissProgressDialog();
						friend_list.setVisibility(View.GONE);
						activity_list.setVisibility(View.GONE);
						community_list.setVisibility(View.VISIBLE);
					}else{
						friend_list.setVisibility(View.GONE);
						activity_list.setVisibility(View.GONE);
						community_list.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		public void onCancelled(int id) {

		}
	};
}
