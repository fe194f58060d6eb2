/*
 * Shows the user's business-message inbox: a header row with a badge for the first notification
 * entry, then one list row per chat, reminder, news, business-info or community item fetched from
 * the server. A fetch (request code 0) starts from onResume, from the shangxinKey broadcast or
 * from pull-to-refresh, and all of these go through exeRequest with the shared interactive
 * callback. doInBackground picks the endpoint by request code, and onPostExecute parses the JSON,
 * rebuilds modelList, sorts it and rebinds the adapter. A long press confirms a delete, sends
 * request code 1 to 4 and removes the row locally. A tap opens an activity chosen by the row's
 * type. The chat_id and community_id fields are written on long press and read later by the
 * background request, and the receivers registered in onMyViewCreated are unregistered in
 * onDestroyView.
 */
package com.mobile.tcsm.ui.businessmess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.k.app.Log;
import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.BaseFragment;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.FragmentOneAdapter;
import com.mobile.tcsm.dialog.MyAlartDialog;
import com.mobile.tcsm.jsonbean.BusinessMsgNotificationList;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.jsonbean.ShangXinModel;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.TabsMainActivity;
import com.mobile.tcsm.utils.PullDownView;
import com.mobile.tcsm.utils.SortComparator;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class Tabs_BusinessMessFragment extends BaseFragment implements GestureDetector.OnGestureListener, View.OnClickListener, PullDownView.OnPullDownListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
	/**
	 * Kept together with view so the changettf receiver can run onMyViewCreated again with the
	 * same arguments.
	 */
	public Bundle savedInstanceState;
	public View view;
	private RelativeLayout shangquan;
	private TextView sq_count;
	private ImageView sq_count_redpoint;
	/**
	 * Static, so it is shared by every instance. It is set true in onResume and false in onPause.
	 */
	public static boolean flag = false;
	private ArrayList<BusinessMsgNotificationList.NotificationData> sxlist = new ArrayList<>();
	/**
	 * Compared with new_updates of the first data entry: "0" hides both header badges and "1"
	 * shows only the red dot.
	 */
	final String new_updates0 = "0", new_updates1 = "1";
	private PullDownView mPullDownView;
	private ListView list;
	// 当前聊天id:
	private int countSum = 0;
	/**
	 * Written when a chat-row delete is confirmed and read by doInBackground for request code 1,
	 * so it must be set before exeRequest(1, ...).
	 */
	private String chat_id = "";
	private FragmentOneAdapter adapter;
	/**
	 * Set by onRefresh so that the next code-0 result ends the pull-to-refresh animation. Fetches
	 * from onResume or broadcasts leave it false.
	 */
	private boolean isRefresh = false;
	private int guideResourceId = 0;
	/**
	 * Backs the adapter. It is cleared and refilled on each successful code-0 result. List
	 * position p maps to index p - 2, and positions below 2 are ignored by both click handlers.
	 */
	private ArrayList<ShangXinModel> modelList = new ArrayList<ShangXinModel>();
	/**
	 * Stops the header view from being added twice when onMyViewCreated runs again from the
	 * changettf receiver. A repeat call inflates a header but keeps the first one and its badge
	 * views. onDestroyView resets it so a recreated view gets a header.
	 */
	private boolean addviewFlag = true;
	/**
	 * Set when a type-5 row is long-pressed, before the dialog opens, and read by request code 4.
	 */
	private String community_id;

	/**
	 * Public no-argument constructor, needed because Android re-creates fragments through it.
	 */
	public Tabs_BusinessMessFragment() {

	}

	/**
	 * Every gesture callback here does nothing and returns false, so no gesture is consumed.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onClick(View v) {
		// Only the header's shangquan row is handled, and it opens DynamicActivity.
		switch (v.getId()) {
		case R.id.shangquan:// 商圈；
			Intent intent = new Intent(getActivity(), DynamicActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.fragment_businessmess;
	}

	/**
	 * Broadcast action that makes this fragment fetch the list again.
	 */
	final String shangxinKey = "Tabs_BusinessMessFragment";

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onMyViewCreated(View v, Bundle savedInstanceState) {
		View addview = LayoutInflater.from(getActivity()).inflate(
				R.layout.businessmessheadview, null);
		this.view = v;
		this.savedInstanceState = savedInstanceState;
		IntentFilter shangxinFilter = new IntentFilter();
		shangxinFilter.addAction(shangxinKey);
		// Only senders holding Constants.BROADCAST_PERMISSION reach this receiver. The null
		// handler means onReceive runs on the main thread, where it may touch views.
		getActivity().registerReceiver(shangxinBroadcastReceiver, shangxinFilter, Constants.BROADCAST_PERMISSION, null);

		IntentFilter changettfFilter = new IntentFilter();
		changettfFilter.addAction("changettf");
		getActivity().registerReceiver(changettfBroadcastReceiver, changettfFilter, Constants.BROADCAST_PERMISSION, null);

		mPullDownView = (PullDownView) v.findViewById(R.id.businessmessListView);
		// Header and footer are hidden and auto-fetch is off, so the list is one page and onMore
		// has nothing to load.
		mPullDownView.setHideHeader();
		mPullDownView.setHideFooter();
		mPullDownView.enableAutoFetchMore(false, 1);
		list = mPullDownView.getListView();
		list.setDivider(null);
		if (addviewFlag) {
			addviewFlag = false;
			list.addHeaderView(addview);
			shangquan = (RelativeLayout) addview.findViewById(R.id.shangquan);
			shangquan.setOnClickListener(this);
			sq_count = (TextView) addview.findViewById(R.id.sq_notification_count);
			sq_count_redpoint = (ImageView) addview.findViewById(R.id.sq_notification_redpoint);
		}
		list.setOnItemLongClickListener(this);
		list.setOnItemClickListener(this);
		// The adapter wraps the same modelList instance that onPostExecute refills, so
		// notifyDataSetChanged is enough to show new rows.
		adapter = new FragmentOneAdapter(getActivity(), modelList);
		list.setAdapter(adapter);
		mPullDownView.setOnPullDownListener(this);
	}

	public void setGuideResId(int rid) {
		this.guideResourceId = rid;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 装载完之后，请求数据：
		flag = true;

		exeRequest(0, null, interactive);
		Log.i("myLog", "onResume:::" + interactive);
	}

	@Override
	public void onPause() {
		super.onPause();
		flag = false;
	}

	private BroadcastReceiver shangxinBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(shangxinKey)) {
				Log.i("MyLogs", "shangxinBroadcastReceiver");
				exeRequest(0, null, interactive);
			}
		}
	};

	private BroadcastReceiver changettfBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("changettf")) {
				Log.i("MyLogs", "shangxinBroadcastReceiver");
				// Rebuilds the list setup on the stored view. The header stays the one from the
				// first call because addviewFlag is already false.
				onMyViewCreated(view, savedInstanceState);
			}
		}
	};

	/**
	 * One callback object serves every request. The request code chooses both the endpoint and the
	 * result handler: 0 fetches the latest notifications, 1 deletes a chat, 2 news, 3
	 * opportunities and 4 a community dynamic.
	 */
	Interactive interactive = new Interactive() {
		@Override
		public void onPreExecute(int RequestCode) {
		}

		@Override
		public Object doInBackground(Object param, int RequestCode) {
			// Stays null for any request code outside 0 to 4.
			String result = null;
			if (RequestCode == 0) {
				Map<String, String> reqMap0 = new HashMap<String, String>();
				reqMap0.put("user_id", MyApplication.getInstance().getUser_id());
				reqMap0.put("request_type", "0");
				result = RequestDataManager.GetResultByParam("/api/notification/getlatest", reqMap0);
				Log.i("msg", "商信返回的数据：：" + result);
			} else if (RequestCode == 1) {
				Map<String, String> reqMap1 = new HashMap<String, String>();
				reqMap1.put("user_id", MyApplication.getInstance().getUser_id());
				reqMap1.put("chat_id", chat_id);
				result = RequestDataManager.GetResultByParam("/api/chat/delete", reqMap1);
				Log.i("MyLogs", "chatdelete------------" + result);
			} else if (RequestCode == 2) {
				Map<String, String> reqMap2 = new HashMap<String, String>();
				reqMap2.put("user_id", MyApplication.getInstance().getUser_id());
				// Only user_id is sent, with no item identifier, unlike codes 1 and 4.
				result = RequestDataManager.GetResultByParam("/api/news/delete", reqMap2);
				Log.i("MyLogs", "newsdelete------------" + result);
			} else if (RequestCode == 3) {
				Map<String, String> reqMap3 = new HashMap<String, String>();
				reqMap3.put("user_id", MyApplication.getInstance().getUser_id());
				result = RequestDataManager.GetResultByParam("/api/opportunity/delete", reqMap3);
				Log.i("MyLogs", "opportunitydelete------------" + result);
			} else if (RequestCode == 4) {
				Map<String, String> reqMap4 = new HashMap<String, String>();
				reqMap4.put("user_id", MyApplication.getInstance().getUser_id());
				reqMap4.put("community_id", community_id);
				result = RequestDataManager.GetResultByParam("/api/communitydynamic/delete", reqMap4);
				Log.i("MyLogs", "communitydynamicdelete------------" + result);
			}
			return result;
		}

		@Override
		public void onPostExecute(Object result, int RequestCode) {
			if (RequestCode == 0) {

				// Only a user-started refresh has a spinner to stop. This runs before parsing, so
				// the spinner also stops on a failed response.
				if (isRefresh) {
					isRefresh = false;
					mPullDownView.RefreshComplete();
				}
				BusinessMsgNotificationList msgNotificationList = new BusinessMsgNotificationList();
				try {
					if (!Tool.isEmpty(result)) {
						msgNotificationList = JsonDataGetApi.getObject(String.valueOf(result), msgNotificationList);
						if ("0".equals(msgNotificationList.getResult())) {

							String total = msgNotificationList.getTotal();

							// data[0] feeds the header badge. A null or empty data array throws
							// here, the catch below takes it, and both modelList and the tab badge
							// stay as they were.
							String mType = msgNotificationList.data[0].type;
							String new_updates = msgNotificationList.data[0].new_updates;
							if ("1".equals(mType)) {
								// With count "3" the header shows "3". With count "0" the count is
								// hidden and the red dot shows only when new_updates is "1". A
								// non-numeric count throws into the catch.
								if (Integer.valueOf(msgNotificationList.data[0].count) == 0) {
									if (new_updates.equals(new_updates0)) {
										sq_count.setVisibility(View.GONE);
										sq_count_redpoint.setVisibility(View.GONE);
									} else if (new_updates.equals(new_updates1)) {
										sq_count.setVisibility(View.GONE);
										sq_count_redpoint.setVisibility(View.VISIBLE);
									}
								} else {
									sq_count.setVisibility(View.VISIBLE);
									sq_count.setText(msgNotificationList.data[0].count);
								}
							}

							// total sets the tab badge on TabsMainActivity: "0" hides it and any
							// other value is shown as text.
							if ("0".equals(total)) {
								TabsMainActivity.tipsNum.setVisibility(View.GONE);
							} else {
								TabsMainActivity.tipsNum.setVisibility(View.VISIBLE);
								TabsMainActivity.tipsNum.setText(total);

							}
							modelList.clear();
							if (msgNotificationList.getData() != null) {
								for (int i = 0; i < msgNotificationList.getData().length; i++) {
									// Type 1 is shown in the header, not as a row.
									if ("1".equals(msgNotificationList.getData()[i].type)) {
										continue;
									}

									else if ("2".equals(msgNotificationList.getData()[i].type) && msgNotificationList.getData()[i].chat != null) {
										for (int j = 0; j < msgNotificationList.getData()[i].chat.length; j++) {
											ShangXinModel model = new ShangXinModel();
											if ("23".equals(msgNotificationList.getData()[i].chat[j].message_type)) {
												model.setMessage_type("23");
											} else if ("22".equals(msgNotificationList.getData()[i].chat[j].message_type)) {
												model.setMessage_type("22");
												model.setCommunity_id(msgNotificationList.getData()[i].chat[j].community_id);
												model.setLogo_id(msgNotificationList.getData()[i].chat[j].logo_id);
												model.setLogo_url(msgNotificationList.getData()[i].chat[j].logo_url);
											} else if ("21".equals(msgNotificationList.getData()[i].chat[j].message_type)) {
												model.setMessage_type("21");
												model.setUser_id(msgNotificationList.getData()[i].chat[j].user_id);
												model.setImage_id(msgNotificationList.getData()[i].chat[j].image_id);
												model.setImage_url(msgNotificationList.getData()[i].chat[j].image_url);
											}
											model.setType("2");
											model.setCount(msgNotificationList.getData()[i].chat[j].count);
											model.setTime(msgNotificationList.getData()[i].chat[j].time);
											model.setChat_id(msgNotificationList.getData()[i].chat[j].chat_id);
											model.setMessage(msgNotificationList.getData()[i].chat[j].message);
											Log.w("收到新消息：" + msgNotificationList.getData()[i].chat[j].message);
											model.setTitle(msgNotificationList.getData()[i].chat[j].title);
											model.setFormatted_time(msgNotificationList.getData()[i].chat[j].formatted_time);
											modelList.add(model);
										}
									} else if ("3".equals(msgNotificationList.getData()[i].type) && msgNotificationList.getData()[i].reminder != null) {
										for (int j = 0; j < msgNotificationList.getData()[i].reminder.length; j++) {
											ShangXinModel model = new ShangXinModel();
											model.setType("3");
											model.setMessage_type(msgNotificationList.getData()[i].reminder[j].message_type);
											model.setCount(msgNotificationList.getData()[i].reminder[j].count);
											model.setTitle(msgNotificationList.getData()[i].reminder[j].title);
											model.setMessage(msgNotificationList.getData()[i].reminder[j].message);
											model.setTime(msgNotificationList.getData()[i].reminder[j].time);
											model.setFormatted_time(msgNotificationList.getData()[i].reminder[j].formatted_time);
											modelList.add(model);
										}

									} else if ("4".equals(msgNotificationList.getData()[i].type) || "6".equals(msgNotificationList.getData()[i].type)) {
										ShangXinModel model = new ShangXinModel();
										model.setType(msgNotificationList.getData()[i].type);
										model.setCount(msgNotificationList.getData()[i].count);
										model.setTime(msgNotificationList.getData()[i].time);
										model.setFormatted_time(msgNotificationList.getData()[i].formatted_time);
										model.setMessage(msgNotificationList.getData()[i].message);
										modelList.add(model);
									} else if ("5".equals(msgNotificationList.getData()[i].type) && msgNotificationList.getData()[i].reminder != null) {
										for (int j = 0; j < msgNotificationList.getData()[i].reminder.length; j++) {
											ShangXinModel model = new ShangXinModel();
											model.setType("5");
											model.setCount(msgNotificationList.getData()[i].reminder[j].count);
											model.setTime(msgNotificationList.getData()[i].reminder[j].time);
											model.setFormatted_time(msgNotificationList.getData()[i].reminder[j].formatted_time);
											model.setCommunity_id(msgNotificationList.getData()[i].reminder[j].community_id);
											// The title gets the suffix "的动态", so a title "A" is
											// shown as "A的动态".
											model.setTitle(msgNotificationList.getData()[i].reminder[j].title + "的动态");
											model.setImage_id(msgNotificationList.getData()[i].reminder[j].image_id);
											model.setImage_url(msgNotificationList.getData()[i].reminder[j].image_url);
											model.setMessage_type(msgNotificationList.getData()[i].reminder[j].message_type);
											model.setMessage(msgNotificationList.getData()[i].reminder[j].message);
											modelList.add(model);
										}
									}
								}
								// SortComparator sets the final row order, so the server's order
								// is not kept.
								Comparator comp = new SortComparator();
								Collections.sort(modelList, comp);
								// Also when every row is gone: the adapter holds modelList, which was cleared.
								if (adapter == null || adapter.getCount() == 0) {

									adapter = new FragmentOneAdapter(getActivity(), modelList);
									list.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
							}
						}
					}

				} catch (Exception e1) {
					// Any parse or field failure is only printed, and this pass does not rebind
					// the adapter.
					e1.printStackTrace();
				}

			} else if (RequestCode == 1) {
				OneResult oneResult = new OneResult();
				try {
					oneResult = JsonDataGetApi.getObject(String.valueOf(result), oneResult);
					// A failed delete only shows a toast. The row was already removed from
					// modelList and stays removed until the next fetch.
					if (!"0".equals(oneResult.getResult())) {
						ToastUtil.showToastWaring(getActivity(), getString(R.string.delete_fail));
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			} else if (RequestCode == 2) {
				OneResult oneResult = new OneResult();
				try {
					oneResult = JsonDataGetApi.getObject(String.valueOf(result), oneResult);
					if (!"0".equals(oneResult.getResult())) {
						ToastUtil.showToastWaring(getActivity(), getString(R.string.delete_fail));
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			} else if (RequestCode == 3 || RequestCode == 4) {
				OneResult oneResult = new OneResult();
				try {
					oneResult = JsonDataGetApi.getObject(String.valueOf(result), oneResult);
					if (!"0".equals(oneResult.getResult())) {
						ToastUtil.showToastWaring(getActivity(), getString(R.string.delete_fail));
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}

		}

		@Override
		public void onCancelled(int RequestCode) {
		}

	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registrations in onMyViewCreated. Resetting addviewFlag lets the next
		// view add its header again.
		getActivity().unregisterReceiver(shangxinBroadcastReceiver);
		getActivity().unregisterReceiver(changettfBroadcastReceiver);
		addviewFlag = true;
	}

	@Override
	public void onRefresh() {
		// Marks the fetch as user-started so onPostExecute stops the pull animation.
		isRefresh = true;
		exeRequest(0, null, interactive);
		Log.i("MyLogs", "onRefresh");
	}

	@Override
	public void onMore() {

	}

	private int chat_position;
	private int chatCount = 0;
	private int reminderCount = 0;
	private int chatIndexInList = 0;
	private int reminderIndexInList = 0;
	private int businessMessIndexInList = 0;
	private int communityReminderCount = 0;
	private int communityReminderIndexInList = 0;

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View itemView, final int position, long id) {
		Log.i("msg", "onItemLongClick   position::" + position);
		// Only type 2, 6, 4 and 5 rows offer a delete. Type 3 rows and positions below 2 do
		// nothing but still return true.
		if (position >= 2) {
			if ("2".equals(modelList.get(position - 2).getType())) {
				// The model object is captured at long press, so the confirm removes that exact
				// chat even if indexes shift.
				final ShangXinModel chatModel = modelList.get(position - 2);
				new MyAlartDialog(getActivity(), "删除条目", "确定删除对话信息吗？", getString(R.string.btn_str_cancel), getString(R.string.btn_str_ok), new MyAlartDialog.DialogBtnClickListener() {
					@Override
					public void RightBtnOnClick(View v) {
						// Read from the model captured on long press, and set before
						// exeRequest(1, ...) starts the background request.
						chat_id = chatModel.getChat_id();
						exeRequest(1, null, interactive);
						modelList.remove(chatModel);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void LeftBtnOnClick(View v) {
					}
				}).show();

			} else if ("6".equals(modelList.get(position - 2).getType())) {
				new MyAlartDialog(getActivity(), "删除条目", "确定删除商情快报吗？", getString(R.string.btn_str_cancel), getString(R.string.btn_str_ok), new MyAlartDialog.DialogBtnClickListener() {
					@Override
					public void RightBtnOnClick(View v) {
						exeRequest(2, null, interactive);
						// Removes by the index captured at long press. For example, a long press
						// at position 5 removes modelList index 3.
						modelList.remove(position - 2);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void LeftBtnOnClick(View v) {
					}
				}).show();
			} else if ("4".equals(modelList.get(position - 2).getType())) {
				new MyAlartDialog(getActivity(), "删除条目", "确定删除商业信息吗？", getString(R.string.btn_str_cancel), getString(R.string.btn_str_ok), new MyAlartDialog.DialogBtnClickListener() {
					@Override
					public void RightBtnOnClick(View v) {
						exeRequest(3, null, interactive);
						modelList.remove(position - 2);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void LeftBtnOnClick(View v) {
					}
				}).show();
			} else if ("5".equals(modelList.get(position - 2).getType())) {
				// Set before the dialog opens, so it holds this row's id even if the user cancels.
				community_id = modelList.get(position - 2).getCommunity_id();
				new MyAlartDialog(getActivity(), "删除条目", "确定删除此条社群动态吗？", getString(R.string.btn_str_cancel), getString(R.string.btn_str_ok), new MyAlartDialog.DialogBtnClickListener() {
					@Override
					public void RightBtnOnClick(View v) {
						exeRequest(4, null, interactive);
						modelList.remove(position - 2);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void LeftBtnOnClick(View v) {
					}
				}).show();
			}
		}
		// Handled: the finger lifted after a long press opens no row.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

		if (position >= 2) {
			if ("2".equals(modelList.get(position - 2).getType())) {
				Log.i("未读消息个数" + modelList.get(position - 2).getCount());
				Intent intent = new Intent(getActivity(), ChitchatActivity.class);
				// The unread count goes to the chat screen, then the local count is set to "0" so
				// the row shows no badge after notifyDataSetChanged below.
				intent.putExtra("count", Integer.valueOf(modelList.get(position - 2).getCount()));
				intent.putExtra("name", modelList.get(position - 2).getTitle());
				intent.putExtra("user_id", modelList.get(position - 2).getUser_id());
				intent.putExtra("community_id", modelList.get(position - 2).getCommunity_id());
				intent.putExtra("message_type", Integer.valueOf(modelList.get(position - 2).getMessage_type()));
				modelList.get(position - 2).setCount("0");
				startActivity(intent);
			} else if ("3".equals(modelList.get(position - 2).getType())) {
				Intent intent = new Intent(getActivity(), VerifyActivity.class);
				// Reminder rows pass their message type as an int type extra. A non-numeric
				// message type throws NumberFormatException.
				intent.putExtra("type", Integer.valueOf(modelList.get(position - 2).getMessage_type()));
				modelList.get(position - 2).setCount("0");
				startActivity(intent);
			} else if ("4".equals(modelList.get(position - 2).getType())) {
				Intent intentsy = new Intent(getActivity(), BusinessInfoActivity.class);
				intentsy.putExtra("", "");
				startActivity(intentsy);
			} else if ("5".equals(modelList.get(position - 2).getType())) {
				Intent intent = new Intent(getActivity(), CommunityDynamicsList.class);
				intent.putExtra("community_id", modelList.get(position - 2).getCommunity_id());
				intent.putExtra("message_type", modelList.get(position - 2).getMessage_type());
				startActivity(intent);
			} else if ("6".equals(modelList.get(position - 2).getType())) {
				Intent intent = new Intent(getActivity(), BusinessNewsActivity.class);
				startActivity(intent);
			}
		}
		// Runs for every tap, header included, to redraw rows whose count was just zeroed.
		adapter.notifyDataSetChanged();
	}

	// 单趟冒泡：把较新的聊天和提醒向前移
	public BusinessMsgNotificationList.NotificationData[] dataSort(BusinessMsgNotificationList.NotificationData[] dataSort) {

		// One pass per array moves the oldest entry to the end but does not fully sort. For
		// example, times [1,2,3] become [2,1,3] at j=0 and then [2,3,1] at j=1. The arrays are
		// changed in place and the same array is returned. Arrays of length 0 or 1 skip the inner
		// loop, entries of other types are untouched, and a non-numeric time throws
		// NumberFormatException.
		for (int i = 0; i < dataSort.length; i++) {
			if ("2".equals(dataSort[i].type)) {
				if (dataSort[i].chat != null) {
					for (int j = 0; j < dataSort[i].chat.length - 1; j++) {
						if (Long.parseLong(dataSort[i].chat[j].time) < Long.parseLong(dataSort[i].chat[j + 1].time)) {
							BusinessMsgNotificationList.NotificationData.chat temptime = dataSort[i].chat[j];
							dataSort[i].chat[j] = dataSort[i].chat[j + 1];
							dataSort[i].chat[j + 1] = temptime;
						}
					}
				}
			} else if ("3".equals(dataSort[i].type)) {
				if (dataSort[i].reminder != null) {
					for (int j = 0; j < dataSort[i].reminder.length - 1; j++) {
						if (Long.parseLong(dataSort[i].reminder[j].time) < Long.parseLong(dataSort[i].reminder[j + 1].time)) {

							BusinessMsgNotificationList.NotificationData.reminder reminder = dataSort[i].reminder[j];
							dataSort[i].reminder[j] = dataSort[i].reminder[j + 1];
							dataSort[i].reminder[j + 1] = reminder;
						}
					}
				}
			}
		}

		return dataSort;
	}
}
