/*
 * Drives the address-book tab: a grouped contact list with live search, a second page listing all
 * contacts in one of two orderings, and a scrolling row of tool shortcuts followed by joined
 * communities. onResume starts the data flow by issuing numbered requests through exeRequest with
 * the shared interactive callback. Its doInBackground picks an endpoint, and its onPostExecute
 * parses the JSON reply and swaps the data into the matching adapter and view visibility. Views
 * must be bound in onMyViewCreated before any reply arrives, because every handler writes to those
 * fields. A separate thread checks community membership and posts the tool-row rebuild back to the
 * UI thread.
 */
package com.mobile.tcsm.ui.addressbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.mobile.tcsm.BaseFragment;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.AllphoneBookListAdapter;
import com.mobile.tcsm.adapter.MyExpandableListAdapter;
import com.mobile.tcsm.adapter.MyFrequencyExpandableListAdapter;
import com.mobile.tcsm.adapter.SearchphoneBookListAdapter;
import com.mobile.tcsm.common.CommonUse;
import com.mobile.tcsm.dialog.EditTextDialog;
import com.mobile.tcsm.dialog.EditTextDialog.CallBackListener;
import com.mobile.tcsm.dialog.MyAlartDialog;
import com.mobile.tcsm.dialog.MyAlartDialog.DialogBtnClickListener;
import com.mobile.tcsm.jsonbean.AllPhoneBook;
import com.mobile.tcsm.jsonbean.AllPhoneBookOfFrequency;
import com.mobile.tcsm.jsonbean.GroupId;
import com.mobile.tcsm.jsonbean.MyJoinCommunity;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.jsonbean.PhoneBook;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.TabsMainActivity;
import com.mobile.tcsm.ui.TabsMainActivity.MyTouchListener;
import com.mobile.tcsm.ui.businessmess.ChitchatActivity;
import com.mobile.tcsm.utils.ActivityUtil;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.SoftInputMethodUtil;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.view.IndicatorView;
import com.mobile.tcsm.view.MyHorizontalScroll;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.util.HashMap;
import java.util.Map;

public class Tabs_AddressBokFragment extends BaseFragment implements OnGestureListener,
		android.view.View.OnClickListener {
	/**
	 * Receives every touch the host activity forwards through mTouchListener; the gesture
	 * callbacks in this class all decline the events.
	 */
	private GestureDetector detector;
	private LinearLayout et_search_lin;
	private ListView listall;
	private ExpandableListView expandablelist;
	private EditText et_search;
	private ListView search_list;
	private MyExpandableListAdapter expandAdapter;
	private MyFrequencyExpandableListAdapter expandablelistadapter_pinlv;
	private AllphoneBookListAdapter alladapter;
	private SearchphoneBookListAdapter searchadapter;
	private SharedPreferences preferences;

	/**
	 * Replaced by each group-list or search reply; group positions from the expandable list are
	 * used directly as indexes into its data array, by the click, long-click and delete code
	 * alike.
	 */
	protected PhoneBook pb;
	private GroupId withgroupId;
	protected AllPhoneBook pball;
	protected AllPhoneBookOfFrequency frpb;
	/**
	 * Request ids passed to exeRequest; doInBackground and onPostExecute both switch on them, so a
	 * new id needs a case in each.
	 */
	private final int REQUESTID_GETLISTGROUP = 1;
	private final int REQUESTID_GETLISTALL = 2;
	private final int REQUESTID_ADDNEWGROUP = 3;
	private final int REQUESTID_SEARCHTEXT = 4;
	private final int REQUESTID_GROUPDELETE = 5;
	private final int REQUESTID_LISTBYFREQUENCYLIST = 6;
	private int guideResourceId = 0;
	protected String newGroupName;
	/**
	 * Group index picked by the last long-click and read later by the delete request in
	 * doInBackground.
	 */
	private int groupPosition;
	private LinearLayout tools;
	private View mainView;
	private TextView group_tv;
	private ImageView l1;
	private ImageView l2;
	private TextView non;
	private TextView hangyeSortTv;
	private TextView timeSortTv;
	private ImageView hangyeSortArrow;
	private ImageView timeSortArrow;
	/**
	 * 0 or 1, set by the two sort headers and passed to alladapter.setData on every list reply, so
	 * a refresh keeps the chosen ordering.
	 */
	private int currentSortType;
	protected int currentPage;
	/**
	 * Cleared after each all-contacts reply, whether parsing succeeds or throws.
	 */
	protected boolean refreshByPull;
	private IndicatorView indicatorView;
	private LinearLayout layoutCount;
	private ExpandableListView expandablelist_pinlv;
	/**
	 * Communities of the first data entry last drawn into the tool row; reassigned on each pass of
	 * the loop that builds the items.
	 */
	private MyJoinCommunity.Data.MyCommunity communitys[];

	/**
	 * Links the horizontal scroller to the page indicator, so the highlighted point follows the
	 * page position the scroller reports.
	 */
	private void initToolBar(View view) {
		indicatorView = (IndicatorView) view.findViewById(R.id.indicatView);
		MyHorizontalScroll myhs = (MyHorizontalScroll) view.findViewById(R.id.myhs);
		layoutCount = (LinearLayout) view.findViewById(R.id.content);
		myhs.setListener(new MyHorizontalScroll.IndicatorChangeListener() {

			@Override
			public void IndicatorChange(int currentposition) {
				indicatorView.setSelectedPosition(currentposition);
			}
		});

	}

	/**
	 * Rebuilds the tool row with the four fixed tools first and then one item per joined
	 * community, each a fifth of the screen wide, so one page holds five items.
	 */
	private void addJoinCommunityViewsInLayout(MyJoinCommunity myJoinCommunity) {
		layoutCount.removeAllViews();
		int itemWidth = ActivityUtil.SCREEN_WIDTH / 5;
		addNormalTool(itemWidth);

		int count = 0;
		if (myJoinCommunity != null) {
			// Only the first data entry's communities are shown; a null argument leaves count at
			// 0, so only the fixed tools and padding are added.
			count = myJoinCommunity.getData()[0].getCommunities().length;
			Log.v("hl", "myJoinCommunity_count = " + count);
			for (int i = 0; i < count; i++) {

				communitys = myJoinCommunity.getData()[0].getCommunities();

				View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.view_pbtool, null);
				itemView.setLayoutParams(new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT));
				TextView tv = (TextView) itemView.findViewById(R.id.tv);
				tv.setText(communitys[i].getCommunity_name());
				ImageView image = (ImageView) itemView.findViewById(R.id.img);
				if (communitys[i].getImage_url() != null && !communitys[i].getImage_url().equals("")) {

					ImageLoader.getInstance().displayImage(communitys[i].getImage_url(), image);
				}

				// The community id travels on the view tag, so the click listener reads the id of
				// the item that was actually clicked.
				itemView.setTag(communitys[i].getcommunity_id());

				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.putExtra("community_id", String.valueOf(arg0.getTag()));
						intent.setClass(getActivity(), AboutCommunityActivity.class);
						startActivity(intent);
					}
				});
				layoutCount.addView(itemView);
			}
		}

		// pad the last page with invisible items so each page holds five
		int needAddEmptyView = (count + 4) % 5;
		// With the four fixed tools there are count + 4 items. For example, 3 communities give 7
		// items; 7 % 5 = 2, so 3 blanks fill a second page to 10. With no community data there are
		// 4 items, so 1 blank is added.
		needAddEmptyView = 5 - needAddEmptyView;
		Log.v("hl", "needAddEmptyView_count = " + needAddEmptyView);
		// A remainder of 0 turns into 5 here, which means the pages are already full, so no blank
		// page is added; for example, 1 community gives exactly 5 items.
		if (needAddEmptyView != 5) {
			for (int i = 0; i < needAddEmptyView; i++) {
				View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.view_pbtool, null);
				itemView.setVisibility(View.INVISIBLE);
				itemView.setLayoutParams(new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT));
				layoutCount.addView(itemView);
			}
		}

		// After the padding the child count is a multiple of five. A single page hides the
		// indicator, and more pages get one point each, so 10 children give 2 points.
		if (layoutCount.getChildCount() / 5 == 1) {
			indicatorView.setVisibility(View.GONE);
		} else {
			indicatorView.setPointCount(getActivity(), layoutCount.getChildCount() / 5);
			indicatorView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adds the four fixed shortcut items. The caller sets the width: a fifth of the screen when
	 * communities follow, a quarter when the four stand alone on one page.
	 */
	private void addNormalTool(int itemWidth) {
		String toolStr[] = new String[] { "实用号码", "社会组织", "添加好友", "推荐人脉" };
		int imgres[] = new int[] { R.drawable.btn_cyhm, R.drawable.btn_shequn, R.drawable.btn_jiahaoyou,
				R.drawable.btn_hytj };
		for (int i = 0; i < toolStr.length; i++) {
			View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.view_pbtool, null);
			itemView.setLayoutParams(new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT));

			TextView tv = (TextView) itemView.findViewById(R.id.tv);
			ImageView img = (ImageView) itemView.findViewById(R.id.img);
			tv.setText(toolStr[i]);
			img.setBackgroundResource(imgres[i]);
			// The array index becomes the tag, and the click switch maps it back. Each of 0 to 3
			// opens one screen, and only index 1 is started for a result.
			itemView.setTag(i);
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					switch (Integer.parseInt(String.valueOf(arg0.getTag()))) {
					case 0:
						intent.setClass(getActivity(), CommonNumberActivity.class);
						startActivity(intent);
						break;
					case 1:
						intent.setClass(getActivity(), SocialGroupActivity.class);
						// Request code 0; onActivityResult below does not look at request codes.
						startActivityForResult(intent, 0);
						break;
					case 2:
						intent.setClass(getActivity(), AddFriendsActivity.class);
						startActivity(intent);
						break;
					case 3:
						intent.setClass(getActivity(), RecommendFriendsActivity.class);
						startActivity(intent);
						break;
					default:
						break;
					}

				}

			});
			layoutCount.addView(itemView);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code alone, so any child activity that returns code 0, the value
		// of Activity.RESULT_CANCELED, lands in this case, including the one started for a result
		// above.
		switch (resultCode) {
		case 0:
			preferences = getActivity().getSharedPreferences("share", Context.MODE_PRIVATE);
			// Defaults to true when unset. The first time this case runs, the bottom-bar change is
			// applied and false is stored, so later returns skip it.
			boolean isBusiness = preferences.getBoolean("isBusiness", true);
			SharedPreferences.Editor editor = preferences.edit();
			if (isBusiness) {
				mTabsMainActivity.noHideBottomButton();
				mTabsMainActivity.setBottomBg(R.drawable.business);
				editor.putBoolean("isBusiness", false);
				editor.commit();
			}
			break;

		default:
			break;
		}
	}

	private void initSearch(View view) {
		et_search_lin = (LinearLayout) view.findViewById(R.id.et_search_lin);
		et_search = (EditText) view.findViewById(R.id.et_search);

		// The search key only hides the keyboard and consumes the action; the searching itself
		// already happens as the text changes.
		et_search.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					SoftInputMethodUtil.hideSoftInputFromWindow(getActivity(), v);
					return true;
				}
				return false;
			}
		});

		et_search.setHint(R.string.searchhint_input);
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (et_search.getText().toString().equals("")) {
					exeRequest(REQUESTID_GETLISTGROUP, null, interactive);
				} else {
					exeRequest(REQUESTID_SEARCHTEXT, null, interactive);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		et_search.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// When focused, the field content moves left with 10dp of left padding; losing
					// focus centers it again but leaves the padding set.
					et_search_lin.setGravity(Gravity.CENTER_VERTICAL);
					et_search_lin.setPadding(ActivityUtil.dip2px(getActivity(), 10), 0, 0, 0);
				} else {
					et_search_lin.setGravity(Gravity.CENTER);
				}
			}
		});
	}

	/**
	 * The two tab labels switch the flipper between child 0 and child 1, swapping text colors and
	 * backgrounds so the selected tab stands out.
	 */
	private void initPageFlipper(View view) {
		final ViewFlipper pagefliper = (ViewFlipper) view.findViewById(R.id.pagefliper);
		final TextView tab_group = (TextView) view.findViewById(R.id.tab_group);
		final TextView tab_all = (TextView) view.findViewById(R.id.tab_all);

		tab_group.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tab_group.setTextColor(getResources().getColor(R.color.titlebarclo));
				tab_group.setBackgroundResource(R.drawable.lefttab);
				tab_all.setTextColor(0xffFFFFFF);
				tab_all.setBackgroundResource(R.drawable.righttab);
				pagefliper.setDisplayedChild(0);

			}
		});

		tab_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tab_group.setTextColor(0xffFFFFFF);
				tab_group.setBackgroundResource(R.drawable.lefttab2);
				tab_all.setTextColor(getResources().getColor(R.color.titlebarclo));
				tab_all.setBackgroundResource(R.drawable.righttab2);
				pagefliper.setDisplayedChild(1);
			}
		});

	}

	/**
	 * Sets up the all-contacts page: a plain list for sort type 0 and the expandable frequency
	 * list for sort type 1. It starts at type 0, which matches the header colors set here.
	 */
	private void initListAll(View view) {
		hangyeSortTv = (TextView) view.findViewById(R.id.hangseSortTv);
		timeSortTv = (TextView) view.findViewById(R.id.timeSortTv);

		hangyeSortTv.setTextColor(getActivity().getResources().getColor(R.color.mybluetext));
		timeSortTv.setTextColor(getActivity().getResources().getColor(R.color.textclo3));

		expandablelist_pinlv = (ExpandableListView) view.findViewById(R.id.expandablelist_pinlv);
		expandablelistadapter_pinlv = new MyFrequencyExpandableListAdapter(getActivity());
		expandablelist_pinlv.setAdapter(expandablelistadapter_pinlv);
		// Expands group 0 as soon as the adapter is attached, before any frequency data has
		// arrived.
		expandablelist_pinlv.expandGroup(0);

		listall = (ListView) view.findViewById(R.id.listall);

		// The two sort headers and the chat entry all route to this fragment's onClick.
		view.findViewById(R.id.layouthangye).setOnClickListener(this);
		view.findViewById(R.id.layouttime).setOnClickListener(this);
		view.findViewById(R.id.npccustomer).setOnClickListener(this);
		currentSortType = 0;
		alladapter = new AllphoneBookListAdapter(getActivity());
		listall.setAdapter(alladapter);

		// 跳转好友信息
		listall.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent();
				// arg2 is the row position and is used as an index into the adapter's current data
				// list.
				intent.putExtra("friend_id", alladapter.getData().get(arg2).getStored_user_id());
				intent.setClass(getActivity(), ProsonInfoActivity.class);
				startActivity(intent);

			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each gesture callback here returns false or does nothing, so the detector built in
	 * onMyViewCreated consumes no touches.
	 */
	@Override
	public boolean onDown(MotionEvent arg0) {

		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	/**
	 * Handles the add-group button, the two sort headers and the chat entry, keyed on the view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addGroup:
			new EditTextDialog(getActivity(), "创建分组", "分组名称", "请输入组名称(最长10字)", "取消", "确定", new CallBackListener() {
				@Override
				public void RightBtnOnClick(String result) {
					newGroupName = result;
					// Names of 1 to 10 characters are sent. An empty name, or one of 11 or more
					// characters, only shows a warning, and the dialog input is dropped.
					if (newGroupName.length() == 0) {
						ToastUtil.showToastWaring(getActivity(), "请填写分组组名称");
					} else if (newGroupName.length() < 11) {
						DialogUtils.startProgressDialog(getActivity());
						// The progress dialog opened here is dismissed by the add-group reply
						// handler.
						exeRequest(REQUESTID_ADDNEWGROUP, result, interactive);
					} else {
						ToastUtil.showToastWaring(getActivity(), "组名不能超过10个字");
					}
				}
			}).show();
			break;
		// 行业分组
		case R.id.layouthangye:
			hangyeSortTv.setTextColor(getActivity().getResources().getColor(R.color.mybluetext));
			timeSortTv.setTextColor(getActivity().getResources().getColor(R.color.textclo3));
			currentSortType = 0;
			// Re-sorts the data already held in pball without issuing a new request.
			alladapter.setData(pball, currentSortType);
			expandablelist_pinlv.setVisibility(View.GONE);
			listall.setVisibility(View.VISIBLE);
			listall.setAdapter(alladapter);

			break;
		// 时间分组
		case R.id.layouttime:
			hangyeSortTv.setTextColor(getActivity().getResources().getColor(R.color.textclo3));
			timeSortTv.setTextColor(getActivity().getResources().getColor(R.color.mybluetext));
			currentSortType = 1;
			// The time header also re-sorts pball, but it shows the frequency list instead of the
			// plain list.
			alladapter.setData(pball, currentSortType);
			expandablelist_pinlv.setVisibility(View.VISIBLE);
			listall.setVisibility(View.GONE);
			break;
		case R.id.npccustomer:
			// Opens the chat screen with fixed extras; message_type and count are read by that
			// activity.
			Intent intent = new Intent(getActivity(), ChitchatActivity.class);
			intent.putExtra("name", "阿樱");
			intent.putExtra("message_type", 23);
			intent.putExtra("count", 0);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.fragment_addressbookmain;
	}

	/**
	 * Registers the activity-level touch hook, binds the views and runs the init steps.
	 * initListGroup and initListView must run before any group or search reply, since those
	 * handlers use expandAdapter and search_list.
	 */
	@Override
	protected void onMyViewCreated(View view, Bundle savedInstanceState) {
		((TabsMainActivity) getActivity()).registerMyTouchListener(mTouchListener);

		mainView = view;
		detector = new GestureDetector(this);
		view.findViewById(R.id.addGroup).setOnClickListener(this);

		// Dims the add-group text on press and restores white on release; returning false leaves
		// the click to the listener set above.
		view.findViewById(R.id.addGroup).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((TextView) view.findViewById(R.id.addGroup)).setTextColor(Color.argb(60, 0, 0, 0));
					break;
				case MotionEvent.ACTION_UP:
					((TextView) view.findViewById(R.id.addGroup)).setTextColor(getResources().getColor(
							R.color.white));
					break;
				}

				return false;
			}
		});

		tools = (LinearLayout) view.findViewById(R.id.tools);
		group_tv = (TextView) view.findViewById(R.id.group_tv);
		l1 = (ImageView) view.findViewById(R.id.l1);
		l2 = (ImageView) view.findViewById(R.id.l2);
		non = (TextView) view.findViewById(R.id.non);
		initPageFlipper(view);
		initSearch(view);
		initToolBar(view);
		initListAll(view);
		initListGroup(view);
		initListView(view);
	}

	/**
	 * Hides the keyboard on any touch the activity forwards, then passes the event to the gesture
	 * detector and returns the detector's answer.
	 */
	private MyTouchListener mTouchListener = new MyTouchListener() {
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			SoftInputMethodUtil.hideSoftKeyboard(getActivity(), et_search);
			return detector.onTouchEvent(event);
		}
	};

	public void initListView(View view) {
		search_list = (ListView) view.findViewById(R.id.search_list);
	}

	/**
	 * Shared by every exeRequest call here. doInBackground makes the network call for the id and
	 * returns the raw reply string, and onPostExecute receives that string together with the same
	 * id.
	 */
	Interactive interactive = new Interactive() {
		@Override
		public void onPreExecute(int requestID) {
		}

		@Override
		public Object doInBackground(Object param, int requestID) {
			// An id with no matching case returns this empty string.
			String result = "";
			Map<String, String> params = new HashMap<String, String>();
			switch (requestID) {
			case REQUESTID_GETLISTGROUP:
				params.put("user_id", MyApplication.getInstance().getUser_id());
				result = RequestDataManager.GetResultByParam("/api/phonebook/listbygroup", params);
				Log.i("MyLog", "URL_GETPHONEGROUP1" + result);
				break;
			case REQUESTID_GETLISTALL:
				params.put("user_id", MyApplication.getInstance().getUser_id());
				result = RequestDataManager.GetResultByParam("/api/phonebook/list", params);
				Log.i("MyLog", "URL_GETPHONEBOOK" + result);
				break;

			case REQUESTID_ADDNEWGROUP:
				params.put("user_id", MyApplication.getInstance().getUser_id());
				params.put("name", String.valueOf(param));
				result = RequestDataManager.GetResultByParam("/api/phonebookgroup/add", params);

				break;
			case REQUESTID_SEARCHTEXT:
				params.put("user_id", MyApplication.getInstance().getUser_id());
				// Search reuses the grouped-list endpoint and adds search_key, taken from the box
				// when the request runs rather than when it was queued.
				params.put("search_key", et_search.getText().toString());
				result = RequestDataManager.GetResultByParam("/api/phonebook/listbygroup", params);
				Log.i("MyLog", "URL_GETPHONEGROUP2" + result);
				break;
			case REQUESTID_GROUPDELETE:
				params.put("user_id", MyApplication.getInstance().getUser_id());
				// Relies on groupPosition from the long-click and on pb still holding the reply
				// that drew that group.
				params.put("group_id", pb.getData()[groupPosition].group_id);
				result = RequestDataManager.GetResultByParam("/api/phonebookgroup/delete", params);
				Log.i("MyLog", "URL_PHONEBOOKGROUPDELETE" + result);
				break;
			case REQUESTID_LISTBYFREQUENCYLIST:
				params.put("user_id", MyApplication.getInstance().getUser_id());
				result = RequestDataManager.GetResultByParam("/api/phonebook/listbyfrequency", params);
				Log.i("MyLog", "URL_LISTBYFREQUENCYLIST" + result);
				break;

			}
			return result;
		}

		@Override
		public void onPostExecute(Object result, int requestID) {
			switch (requestID) {
			// Restores the grouped-list views that a search hid, then shows the parsed groups; a
			// reply whose result is not "0" shows an empty phone book instead.
			case REQUESTID_GETLISTGROUP:

				expandablelist.setVisibility(View.VISIBLE);
				search_list.setVisibility(View.GONE);
				non.setVisibility(View.GONE);
				tools.setVisibility(View.VISIBLE);
				group_tv.setVisibility(View.VISIBLE);
				l1.setVisibility(View.VISIBLE);
				l2.setVisibility(View.VISIBLE);
				pb = new PhoneBook();

				try {
					pb = JsonDataGetApi.getObject(String.valueOf(result), pb);

					// Each handler treats a result of "0" as success.
					if ("0".equals(pb.getResult())) {
						search_list.setVisibility(View.GONE);

						if (Tool.isEmpty(pb) || Tool.isEmpty(pb.getData())) {
							expandAdapter.setPhonebook(new PhoneBook());
							expandablelist.setAdapter(expandAdapter);
						} else {
							Log.i("MyLog", "search");
							expandAdapter.setPhonebook(pb);
							expandablelist.setAdapter(expandAdapter);
						}
						// Group 0 is expanded after each reload.
						expandablelist.expandGroup(0);
						expandAdapter.notifyDataSetChanged();

					} else {
						expandAdapter.setPhonebook(new PhoneBook());
						expandablelist.setAdapter(expandAdapter);
						expandablelist.expandGroup(0);
						expandAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					// A parse failure empties the adapter without reattaching it to the list.
					expandAdapter.setPhonebook(new PhoneBook());
					expandAdapter.notifyDataSetChanged();
					e.printStackTrace();
				}
				break;

			case REQUESTID_GETLISTALL:
				pball = new AllPhoneBook();
				try {
					pball = JsonDataGetApi.getObject(String.valueOf(result), pball);
					if ("0".equals(pball.getResult())) {

						if (Tool.isEmpty(pball) || Tool.isEmpty(pball.getData())) {
							alladapter.setData(new AllPhoneBook(), currentSortType);
						} else {
							alladapter.setData(pball, currentSortType);
						}

						listall.setAdapter(alladapter);
					} else if ("4".equals(pball.getResult())) {

						alladapter.setData(new AllPhoneBook(), currentSortType);
						// For result "4" the adapter is set twice, first with an empty book and
						// then with the parsed reply.
						alladapter.setData(pball, currentSortType);
						listall.setAdapter(alladapter);
					}
					if (refreshByPull) {
						refreshByPull = false;

					}
				} catch (Exception e) {
					if (refreshByPull) {
						refreshByPull = false;

					}
					e.printStackTrace();
				}
				break;
			case REQUESTID_ADDNEWGROUP:
				// Dismisses the progress dialog from the add-group click before parsing, so the
				// dialog closes whether or not the reply parses.
				DialogUtils.DismissProgressDialog();
				withgroupId = new GroupId();
				try {
					withgroupId = JsonDataGetApi.getObject(String.valueOf(result), withgroupId);
					if ("0".equals(withgroupId.getResult())) {
						// On success with group data, the new group id from the first data entry
						// and the typed name open the member picker; success without data does
						// nothing.
						if (Tool.isEmpty(withgroupId) || Tool.isEmpty(withgroupId.getData())) {
						} else {
							Intent intent = new Intent();
							intent.putExtra("groupName", newGroupName);
							intent.putExtra("group_id", withgroupId.getData()[0].group_id);
							Log.i("MyLog", "group_id:::" + withgroupId.getData()[0].group_id);
							intent.setClass(getActivity(), SelectMemberActivity.class);
							startActivity(intent);
						}
					} else {
						Toast.makeText(getActivity(), R.string.addnewgroupError, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Shows search rows in place of the grouped list, and empty data or a non-zero result
			// shows the no-result text instead. Each reply creates a new adapter and click
			// listener, so clicks index the latest results.
			case REQUESTID_SEARCHTEXT:
				pb = new PhoneBook();
				try {
					pb = JsonDataGetApi.getObject(String.valueOf(result), pb);
					if ("0".equals(pb.getResult())) {
						expandablelist.setVisibility(View.GONE);
						tools.setVisibility(View.GONE);
						group_tv.setVisibility(View.GONE);
						l1.setVisibility(View.GONE);
						l2.setVisibility(View.GONE);
						if (Tool.isEmpty(pb) || Tool.isEmpty(pb.getData())) {
							search_list.setVisibility(View.GONE);
							non.setVisibility(View.VISIBLE);
						} else {
							search_list.setVisibility(View.VISIBLE);
							non.setVisibility(View.GONE);
							searchadapter = new SearchphoneBookListAdapter(getActivity());
							searchadapter.setData(pb);
							search_list.setAdapter(searchadapter);
							searchadapter.notifyDataSetChanged();

							search_list.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
									Intent intent = new Intent();
									intent.putExtra("friend_id", searchadapter.getData().get(arg2)
											.getStored_user_id());
									intent.setClass(getActivity(), ProsonInfoActivity.class);
									startActivity(intent);
								}
							});

						}
					} else {
						expandablelist.setVisibility(View.GONE);
						tools.setVisibility(View.GONE);
						group_tv.setVisibility(View.GONE);
						l1.setVisibility(View.GONE);
						l2.setVisibility(View.GONE);
						search_list.setVisibility(View.GONE);
						non.setVisibility(View.VISIBLE);
						Log.i("MyLog", "non" + non);
						searchadapter = new SearchphoneBookListAdapter(getActivity());
						searchadapter.setData(new PhoneBook());
						search_list.setAdapter(searchadapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 分组删除
			case REQUESTID_GROUPDELETE:
				// Only reports the outcome; the list reload comes from the separate request queued
				// with the delete.
				OneResult res = new OneResult();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					if ("0".equals(res.getResult())) {
						ToastUtil.showToastWaring(getActivity(), "分组删除成功");
					} else {
						ToastUtil.showToastWaring(getActivity(), "分组删除失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case REQUESTID_LISTBYFREQUENCYLIST:
				frpb = new AllPhoneBookOfFrequency();
				try {
					frpb = JsonDataGetApi.getObject(String.valueOf(result), frpb);
					if ("0".equals(frpb.getResult())) {

						// With no data, a fresh adapter holding an empty book replaces the current
						// one; with data, the existing adapter takes the new book.
						if (Tool.isEmpty(frpb) || Tool.isEmpty(frpb.getData())) {
							expandablelistadapter_pinlv = new MyFrequencyExpandableListAdapter(getActivity());
							expandablelistadapter_pinlv.setPhonebook(new AllPhoneBookOfFrequency());
							expandablelist_pinlv.setAdapter(expandablelistadapter_pinlv);
						} else {
							expandablelistadapter_pinlv.setPhonebook(frpb);
							Log.i("MyLog", "expandablelistadapter_pinlv");
							expandablelist_pinlv.setOnChildClickListener(new OnChildClickListener() {

								@Override
								public boolean onChildClick(ExpandableListView arg0, View arg1, int arg2, int arg3,
										long arg4) {
									// The listener reads the frpb field at click time, so it
									// indexes the most recent frequency reply; arg2 is the group
									// index and arg3 the user index within it.
									if (Tool.isEmpty(frpb) || Tool.isEmpty(frpb.getData()) || Tool.isEmpty(frpb.getData()[arg2])) {
									} else {
										Intent intent = new Intent();
										intent.putExtra("friend_id", frpb.getData()[arg2].users[arg3].stored_user_id);
										intent.setClass(getActivity(), ProsonInfoActivity.class);
										startActivity(intent);
									}
									return false;
								}
							});
							// Invalidating makes the list rebuild its rows from the new book.
							expandablelistadapter_pinlv.notifyDataSetInvalidated();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			}
		}

		@Override
		public void onCancelled(int requestID) {

		}
	};

	/**
	 * Binds the grouped list; its adapter is attached only when a group-list reply arrives.
	 */
	private void initListGroup(View view) {
		expandablelist = (ExpandableListView) view.findViewById(R.id.expandablelist);
		expandAdapter = new MyExpandableListAdapter(getActivity());

		// 长按事件监听
		expandablelist.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Log.i("msg", "position::::" + position);
				// Converts the flat row position into a packed position so the group index can be
				// read from it, whether a group header or a child row was pressed.
				long packPos = ((ExpandableListView) arg0).getExpandableListPosition(position);
				groupPosition = ExpandableListView.getPackedPositionGroup(packPos);
				// The group whose name equals this fixed string cannot be deleted; returning false
				// leaves the long press unhandled.
				if ("未分组联系人".equals(pb.getData()[groupPosition].group_name)) {
					return false;
				}
				MyAlartDialog dialog = new MyAlartDialog(getActivity(), "删除条目", "确定删除此分组吗？",
						getString(R.string.btn_str_cancel), getString(R.string.btn_str_ok),

						new DialogBtnClickListener() {

							@Override
							public void RightBtnOnClick(View v) {
								// Queues the delete and then a group-list reload to redraw the
								// rows.
								exeRequest(REQUESTID_GROUPDELETE, null, interactive);
								exeRequest(REQUESTID_GETLISTGROUP, null, interactive);
								expandAdapter.notifyDataSetChanged();
							}

							@Override
							public void LeftBtnOnClick(View v) {
							}
						});
				dialog.show();

				return true;
			}
		});
		expandablelist.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView arg0, View arg1, int arg2, int arg3, long arg4) {
				// Clicks do nothing when there is no data or no entry for the group; otherwise
				// arg2 indexes the group and arg3 the user within it.
				if (Tool.isEmpty(pb) || Tool.isEmpty(pb.getData()) || Tool.isEmpty(pb.getData()[arg2])) {
				} else {
					Intent intent = new Intent();
					intent.putExtra("friend_id", pb.getData()[arg2].getUsers()[arg3].getStored_user_id());
					intent.setClass(getActivity(), ProsonInfoActivity.class);
					startActivity(intent);
				}
				return false;
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads every list, choosing between the grouped list and a search by
		// whether the box holds text.
		if (et_search.getText().toString().equals("")) {
			exeRequest(REQUESTID_GETLISTGROUP, null, interactive);
		} else {
			exeRequest(REQUESTID_SEARCHTEXT, null, interactive);
		}
		exeRequest(REQUESTID_GETLISTALL, null, interactive);
		exeRequest(REQUESTID_LISTBYFREQUENCYLIST, null, interactive);

		// The membership check runs on a plain thread. Its reply is stored in
		// CommonUse.myJoinCommunity, and the tool row is rebuilt on the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {

				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				String result = RequestDataManager
						.GetResultByParam("/api/communitymember/check", params);
				MyJoinCommunity jc = new MyJoinCommunity();
				try {
					jc = JsonDataGetApi.getObject(String.valueOf(result), jc);
					// Stored as parsed; the checks below decide what to show. A parse exception
					// skips this assignment and leaves the previously stored value in place.
					CommonUse.myJoinCommunity = jc;

				} catch (Exception e) {
					e.printStackTrace();
				}
				// A fragment detached while the check ran has no activity and no tools to show.
				final Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				// A failed check, or one without data, also gets the four plain tools.
				if (Tool.isEmpty(CommonUse.myJoinCommunity) || !"0".equals(CommonUse.myJoinCommunity.getResult())
						|| Tool.isEmpty(CommonUse.myJoinCommunity.getData())) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							layoutCount.removeAllViews();
							// At a quarter of the screen width the four tools fill a single page,
							// so the indicator is hidden.
							addNormalTool(ActivityUtil.SCREEN_WIDTH / 4);
							indicatorView.setVisibility(View.GONE);
						}
					});
				} else {
					// Only a joined flag of "1" in the first data entry shows communities; any
					// other value gets the plain tools.
					if ("1".equals(CommonUse.myJoinCommunity.getData()[0].joined)) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Reads the shared static field when the UI runnable runs, not the
								// local jc.
								addJoinCommunityViewsInLayout(CommonUse.myJoinCommunity);
							}
						});
					} else {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								layoutCount.removeAllViews();
								addNormalTool(ActivityUtil.SCREEN_WIDTH / 4);
								indicatorView.setVisibility(View.GONE);
							}
						});
					}
				}
			}
		}).start();

	}

}
