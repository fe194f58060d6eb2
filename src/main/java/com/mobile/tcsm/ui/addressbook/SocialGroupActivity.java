/*
 * Shows one category of communities as a paged list, with a category picker, a name filter,
 * load-more at the list footer and a per-row button to manage or join a community. Every load goes
 * through exeRequest with a numeric id. The shared interactive object builds the request from
 * type_id, pageNum and the search text in doInBackground, then applies the reply in onPostExecute.
 * Ids 0, 2 and 4 replace listData and build a new adapter, id 3 appends the next page, and id 1
 * posts a join application. The item and row-button handlers read listData by position.
 */
package com.mobile.tcsm.ui.addressbook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.SocialGroupListAddapter;
import com.mobile.tcsm.dialog.TextAlartDialog;
import com.mobile.tcsm.jsonbean.CommunityData;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.utils.ActivityUtil;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.SoftInputMethodUtil;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.utils.UtilApp;
import com.mobile.tcsm.view.PullToRefreshView;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * @description 互动空间
 */
public class SocialGroupActivity extends BaseActivity implements View.OnClickListener {

	private TextView group;
	/**
	 * 当前分页的页码
	 */
	protected int pageNum = 1;
	/**
	 * 分页大小
	 */
	protected int PAGESIZE = 20;
	/**
	 * Request code for the category picker. onActivityResult never compares it; it checks only
	 * resultCode.
	 */
	private final int REQUEST_CODE = 1;
	/**
	 * 当前的圈子类别
	 */
	protected String type_id;
	/**
	 * list集合的一个监听
	 */
	private android.widget.ListView.OnScrollListener myScrollListener;
	private ListView list;

	/**
	 * Stays null until the first successful full-list reply, and is replaced by a new instance on
	 * every later one.
	 */
	private SocialGroupListAddapter mySocialGroupListAddapter;
	protected int lastIndex_leixing;
	/**
	 * Rows currently shown. Full reloads clear and refill it, and load-more appends to it, so
	 * position p in the ListView is listData.get(p).
	 */
	protected ArrayList<CommunityData.CommunityInfo> listData = new ArrayList<CommunityData.CommunityInfo>();
	/**
	 * True only until the first onResume, which it makes skip the reload because init() has
	 * already issued the first request.
	 */
	protected boolean init = true;
	/**
	 * When set, the delayed handler message also closes the header refresh. Full-list replies
	 * clear it unless they return early.
	 */
	protected boolean refreshByPull = false;
	/**
	 * Set when a footer load-more starts and cleared when that load ends, either in the
	 * REQUEST_MORE reply or by the delayed handler message.
	 */
	protected boolean getmoreByPullUp = false;

	private TextView tv_sh;
	private LinearLayout et_search_lin;
	private EditText et_search;
	/**
	 * Holds the "isSocial" first-visit flag in the private "share" preferences file.
	 */
	private SharedPreferences sharedPreferences2;

	/**
	 * Set by each edit of the search box. A failed or empty full-list reply clears the rows only
	 * while this is true, then resets it.
	 */
	private boolean isSearch = false;
	private TextView non_community;
	private PullToRefreshView mPullToRefreshView;

	/**
	 * Gets the message REQUEST_MORE posts 1500 ms after an empty or failed page, so the
	 * end-of-data text stays visible before the footer closes.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (refreshByPull) {
				mPullToRefreshView.onHeaderRefreshComplete();
				refreshByPull = false;
			}
			mPullToRefreshView.onFooterRefreshComplete();
			getmoreByPullUp = false;
			super.handleMessage(msg);
		}

	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.mobile.tcsm.BaseActivity#init()
	 */
	@Override
	public void init() {
		hideTopBar();
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		group = (TextView) findViewById(R.id.group);
		group.setOnClickListener(this);
		// Default category, the same id that onActivityResult labels 商会.
		type_id = "21";
		findViewById(R.id.layout_sh).setOnClickListener(this);
		tv_sh = (TextView) findViewById(R.id.tv_sh);
		et_search_lin = (LinearLayout) findViewById(R.id.et_search_lin);
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setHint(R.string.searchhint_inputsh);
		non_community = (TextView) findViewById(R.id.non_community);
		// 下拉刷新控件
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		// With pull-down off, only the footer load-more gesture starts a request from this view.
		mPullToRefreshView.setEnablePullDown(false);
		mPullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					public void onFooterRefresh(PullToRefreshView view) {
						getmoreByPullUp = true;
						// The next page is derived from how many rows are already held, so it
						// follows listData rather than the last pageNum.
						pageNum = Tool.getNextPageNum(listData.size(), PAGESIZE);
						// Id 3 is REQUEST_MORE, whose reply appends to listData instead of
						// replacing it.
						exeRequest(3, null, interactive);

					}
				});
		list = (ListView) findViewById(R.id.list);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {

				// Only rows whose is_authenticated is "1" open the detail screen. Other taps do
				// nothing.
				if ("1".equals(listData.get(position).is_authenticated)) {
					Intent intent = new Intent();
					intent.putExtra("community_id", listData.get(position)
							.getcommunity_id());
					intent.setClass(SocialGroupActivity.this,
							AboutCommunityActivity.class);
					startActivity(intent);
				}
			}
		});
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit reloads page 1 with id 0, using the current text as the name filter.
				// isSearch makes an empty or failed reply clear the list and show the empty view
				// instead of leaving stale rows.
				isSearch = true;
				pageNum = 1;
				exeRequest(0, null, interactive);
			}
		});
		// 搜索的EditText
		et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// 获取焦点时
			@Override
			public void onFocusChange(View hasFocus, boolean isFocus) {
				// Gaining focus moves the content left with 10 dp of start padding. Losing focus
				// re-centres it but keeps that padding.
				if (isFocus) {
					// 获取焦点时居左
					et_search_lin.setGravity(Gravity.CENTER_VERTICAL);
					et_search_lin.setPadding(ActivityUtil.dip2px(
							getApplication(), 10), 0, 0, 0);
				} else {
					et_search_lin.setGravity(Gravity.CENTER);
				}
			}
		});
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				boolean isConsumed = false;
				// The search key only hides the keyboard. The filtered request has already been
				// sent by the text watcher on each edit.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 隐藏键盘
					SoftInputMethodUtil.hideSoftInputFromWindow(
							SocialGroupActivity.this, v);
					isConsumed = true;
				}
				return isConsumed;
			}
		});
		sharedPreferences2 = this.getSharedPreferences("share", MODE_PRIVATE);
		// A missing flag reads as true, so the guide overlay shows on the first visit.
		boolean isSocial = sharedPreferences2.getBoolean("isSocial", true);
		SharedPreferences.Editor editor3 = sharedPreferences2.edit();
		if (isSocial) {
			// 说明第一次登陆该界面，显示引导
			UtilApp.loadIndicatorImg(this, "drawable://"+R.drawable.socialgroup, mMyinfor_img2);
			mRelativeLayout2.setVisibility(View.VISIBLE);
			// Writing false right away means the guide appears once, even if the user leaves
			// before dismissing it.
			editor3.putBoolean("isSocial", false);
			editor3.commit();
		}
		mRelativeLayout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRelativeLayout2.setVisibility(View.GONE);
			}
		});

		// The progress dialog opened here is closed by the matching branch of onPostExecute.
		DialogUtils.startProgressDialog(SocialGroupActivity.this);
		exeRequest(0, null, interactive);
		/**
		 * 返回键的点击事件
		 */
		this.findViewById(R.id.btn_left).setOnTouchListener(
				new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						// A new drawable is fetched on every touch event. Down sets alpha 100 and
						// up restores 255. Returning false lets the click still reach onClick.
						Drawable drawable = getResources().getDrawable(
								R.drawable.btngoback);
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN: {
								// 设置透明度
								drawable.setAlpha(100);

								drawable.setBounds(0, 0, drawable
										.getMinimumWidth(), drawable
										.getMinimumHeight());
								Button btn_left = (Button) v;
								btn_left.setCompoundDrawables(drawable, null,
										null, null);
								break;

							}
							case MotionEvent.ACTION_UP: {
								// 设置透明度
								drawable.setAlpha(255);

								drawable.setBounds(0, 0, drawable
										.getMinimumWidth(), drawable
										.getMinimumHeight());
								Button btn_left = (Button) v;
								btn_left.setCompoundDrawables(drawable, null,
										null, null);
								break;

							}
							default:
								break;
						}
						return false;
					}
				});

		/**
		 * 右上角按钮的触摸效果
		 */
		this.findViewById(R.id.btn_right).setOnTouchListener(
				new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN: {
								// 设置透明度
								Button btn_left = (Button) v;
								btn_left
										.setTextColor(Color.argb(60, 0, 0, 0));
								break;
							}
							case MotionEvent.ACTION_UP: {
								// 设置透明度
								Button btn_left = (Button) v;
								btn_left
										.setTextColor(SocialGroupActivity.this
												.getResources().getColor(
														R.color.white));
								break;
							}
							default:
								break;
						}
						return false;
					}
				});

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.mobile.tcsm.BaseActivity#getCurrentLayoutID()
	 */
	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_socialgroup;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.mobile.tcsm.BaseActivity#LeftTopButtonClick()
	 */
	@Override
	protected void LeftTopButtonClick() {
		// Reports RESULT_CANCELED to a caller that started this screen for a result, the same as
		// onBackKeyDown.
		setResult(RESULT_CANCELED);
		finish();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.mobile.tcsm.BaseActivity#RightTopButtonClick()
	 */
	@Override
	protected void RightTopButtonClick() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.mobile.tcsm.BaseActivity#onBackKeyDown()
	 */
	@Override
	protected void onBackKeyDown() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Both the category label area and the group title open the same picker.
			case R.id.layout_sh:
			case R.id.group: {
				Intent intent1 = new Intent();
				// Passes the current category so the picker can show the current choice.
				intent1.putExtra("currentTypeID", type_id);
				intent1.setClass(this, CommunitySelectActivity.class);
				startActivityForResult(intent1, REQUEST_CODE);
				break;
			}
			case R.id.btn_left:
				// Finishes directly without calling setResult, unlike LeftTopButtonClick and
				// onBackKeyDown.
				finish();
				break;
			case R.id.btn_right: {
				Intent intent = new Intent();
				intent.setClass(this, CreateNewCommunityActivity.class);
				startActivity(intent);
				break;
			}
			default:
				break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.mobile.tcsm.BaseActivity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only resultCode 1 with a non-empty communityTypeId leads to a reload. Any other result
		// leaves the list as it is.
		if (resultCode == 1) {
			String typeId = data.getStringExtra("communityTypeId");
			if (!Tool.isEmpty(typeId)) {
				// Example: "22" sets the label to 协会 and type_id to "22". An unlisted id such as
				// "30" leaves both unchanged, but the list below is still cleared and page 1
				// reloaded for the old category.
				if ("21".equals(typeId)) {
					tv_sh.setText("商会");
					type_id = typeId;

				} else if ("22".equals(typeId)) {
					tv_sh.setText("协会");
					type_id = typeId;

				} else if ("18".equals(typeId)) {
					tv_sh.setText("圈子");
					type_id = typeId;

				} else if ("24".equals(typeId)) {
					tv_sh.setText("公益");
					type_id = typeId;

				}
				// Emptying the rows before the request keeps the previous category's rows from
				// showing while page 1 of the new one loads.
				listData.clear();
				if (mySocialGroupListAddapter != null) {
					mySocialGroupListAddapter.setListData(listData);
					mySocialGroupListAddapter.notifyDataSetChanged();
				}
				DialogUtils.startProgressDialog(SocialGroupActivity.this);
				pageNum = 1;
				exeRequest(0, null, interactive);

			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.mobile.tcsm.BaseActivity#VoiceButtonClick()
	 */
	@Override
	protected void VoiceButtonClick() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.mobile.tcsm.BaseActivity#onResume()
	 */
	@Override
	protected void onResume() {
		// Later resumes reload page 1 with id 4, so changes made on screens opened from here, such
		// as joining or creating a community, show on return.
		if (!init) {
			pageNum = 1;
			exeRequest(4, null, interactive);
		}
		init = false;
		super.onResume();
	}

	/**
	 * 标注加入
	 */
	private final int REQUEST_COMMUNITY_APPLICATION_ADD = 1;
	
	/**
	 * Shared callback for every request on this screen. doInBackground runs the HTTP call and
	 * returns its raw text, and onPostExecute parses that text by id. Id 1 comes from the outer
	 * REQUEST_COMMUNITY_APPLICATION_ADD constant, so these inner ids must stay distinct from it.
	 */
	Interactive interactive = new Interactive() {

		// 第一个请求的标志
		private final int REQUEST_FIST = 0;

		// Ids 2 and 4 share the full-replace handling of id 0, while id 3 appends.
		private final int REQUEST_REFRESH = 2;
		private final int REQUEST_MORE = 3;
		private final int REQUEST_REFRESH4 = 4;

		@Override
		public void onPreExecute(int id) {

		}

		@Override
		public Object doInBackground(Object data, int id) {
			String result = null;
			// All list requests send the same parameters. For example, the first load sends
			// type_id "21", page_size "20" and page_num "1".
			if (id == REQUEST_FIST || id == REQUEST_MORE
					|| id == REQUEST_REFRESH || id == REQUEST_REFRESH4) {
                Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				params.put("type_id", type_id);
				params.put("page_size",PAGESIZE + "");
				params.put("page_num", pageNum + "");
				params.put("request_type", "2");
				// With an empty search box no name filter is sent, so the whole category is
				// listed.
				if(!et_search.getText().toString().equals("")){
					params.put("community_name", et_search.getText().toString());
				}
				result = RequestDataManager.GetResultByParam("/api/community/list", params);
			} else if(id == REQUEST_COMMUNITY_APPLICATION_ADD){
				Map<String, String> params = new HashMap<String, String>();
				params.put("sender_id",MyApplication.getInstance().getUser_id());
				params.put("community_id",String.valueOf(data));
				result = RequestDataManager.GetResultByParam("/api/communityapplication/add", params);
			}
			// Any other id returns null, which onPostExecute ignores.
			return result;
		}

		@Override
		public void onPostExecute(Object data, int id) {
			// A full-list reply always dismisses the dialog and closes the header before parsing,
			// so a bad reply cannot leave them open.
			if (id == REQUEST_FIST || id == REQUEST_REFRESH) {
				DialogUtils.DismissProgressDialog();
				CommunityData res = new CommunityData();
				mPullToRefreshView.onHeaderRefreshComplete();
				try {
					res = JsonDataGetApi.getObject(
							String.valueOf(data), res);
					// A result of "0" means success. On any other result, or on empty data, the
					// rows are cleared only during a search and otherwise kept.
					if (!"0".equals(res.getResult())) {
						if (isSearch) {
							list.setVisibility(View.GONE);
							non_community.setVisibility(View.VISIBLE);
							listData.clear();
							mySocialGroupListAddapter.notifyDataSetChanged();
							isSearch = false;
						}

						// 获取失败
						return;
					} else {
						if (Tool.isEmpty(res.getData())) {
							if (isSearch) {
								list.setVisibility(View.GONE);
								non_community.setVisibility(View.VISIBLE);
								listData.clear();
								mySocialGroupListAddapter.notifyDataSetChanged();
								isSearch = false;
							}
							// 没有数据
							return;
						} else {
							// On success the rows are replaced rather than appended, so page 1
							// always starts the list afresh.
							listData.clear();
							list.setVisibility(View.VISIBLE);
							non_community.setVisibility(View.GONE);
							isSearch = false;
							listData.addAll(Arrays.asList(res.getData()));
							// A new adapter is built on each reload. Its row-button callback reads
							// listData by position, so it sees the current rows.
							mySocialGroupListAddapter = new SocialGroupListAddapter(SocialGroupActivity.this,
									new SocialGroupListAddapter.BtnClick() {
										@Override
										public void onBtnClickListener(View v,int position) {
											//"拥有者(创建者或管理员)：2 成员:1 其他（未加入或已申请加入尚未审核）:0"
											if("2".equals(listData.get(position).ownership)){
												Intent intent = new Intent();
												intent.putExtra("community_id", listData.get(position).getcommunity_id());
												intent.setClass(SocialGroupActivity.this, CommunityManageActivity.class);
												startActivity(intent);
												// This screen closes after opening the management
												// screen, so the user returns past it.
												finish();
											}else if("0".equals(listData.get(position).ownership)){
												//需要向community请求添加为该社区的成员
												DialogUtils.startProgressDialog(SocialGroupActivity.this);
												// Ownership "0" sends a join request (id 1) with the
												// row's community id. Ownership "1" and any other
												// value do nothing.
												exeRequest(REQUEST_COMMUNITY_APPLICATION_ADD, listData.get(position).getcommunity_id(), interactive);
											}

										}
									});
							mySocialGroupListAddapter.setListData(listData);
							list.setAdapter(mySocialGroupListAddapter);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Reached only when no early return happened, that is, after a successful replace
				// or a parse exception.
				refreshByPull = false;
			}else if(id == REQUEST_COMMUNITY_APPLICATION_ADD){
				DialogUtils.DismissProgressDialog();
				OneResult res1 = new OneResult();
				try {
					res1 = JsonDataGetApi.getObject(String.valueOf(data), res1);
					// The reply codes handled here are "0", which shows a dialog for 3000 ms, and
					// "21", which shows its own warning. Every other result and any parse error
					// show the general warning.
					if ("0".equals(res1.getResult())) { // 0成功，21失败
						new TextAlartDialog(SocialGroupActivity.this,
								getString(R.string.sendmessageok),
								3000).show();

					} else if ("21".equals(res1.getResult())) {
						ToastUtil.showToastWaring(
								SocialGroupActivity.this,
								getString(R.string.sendfile1));
					} else {
						ToastUtil.showToastWaring(
								SocialGroupActivity.this,
								getString(R.string.sendfile));
					}
				} catch (Exception e) {
					ToastUtil.showToastWaring(SocialGroupActivity.this,
							getString(R.string.sendfile));
					e.printStackTrace();
				}
			}else if(id == REQUEST_REFRESH4){
				// Reloads from onResume are handled exactly like ids 0 and 2: the rows are
				// replaced on success and cleared otherwise only during a search.
				DialogUtils.DismissProgressDialog();
				CommunityData res = new CommunityData();
				mPullToRefreshView.onHeaderRefreshComplete();
				try {
					res = JsonDataGetApi.getObject(
							String.valueOf(data), res);
					if (!"0".equals(res.getResult())) {
						if (isSearch) {
							list.setVisibility(View.GONE);
							non_community.setVisibility(View.VISIBLE);
							listData.clear();
							mySocialGroupListAddapter.notifyDataSetChanged();
							isSearch = false;
						}

						// 获取失败
						return;
					} else {
						if (Tool.isEmpty(res.getData())) {
							if (isSearch) {
								list.setVisibility(View.GONE);
								non_community.setVisibility(View.VISIBLE);
								listData.clear();
								mySocialGroupListAddapter.notifyDataSetChanged();
								isSearch = false;
							}
							// 没有数据
							return;
						} else {
							listData.clear();
							list.setVisibility(View.VISIBLE);
							non_community.setVisibility(View.GONE);
							isSearch = false;
							listData.addAll(Arrays.asList(res.getData()));
							mySocialGroupListAddapter = new SocialGroupListAddapter(SocialGroupActivity.this,
									new SocialGroupListAddapter.BtnClick() {
										@Override
										public void onBtnClickListener(View v,int position) {
											//"拥有者(创建者或管理员)：2 成员:1 其他（未加入或已申请加入尚未审核）:0"
											if("2".equals(listData.get(position).ownership)){
												Intent intent = new Intent();
												intent.putExtra("community_id", listData.get(position).getcommunity_id());
												intent.setClass(SocialGroupActivity.this, CommunityManageActivity.class);
												startActivity(intent);
												finish();
											}else if("0".equals(listData.get(position).ownership)){
												//需要向community请求添加为该社区的成员
												DialogUtils.startProgressDialog(SocialGroupActivity.this);
												exeRequest(REQUEST_COMMUNITY_APPLICATION_ADD, listData.get(position).getcommunity_id(), interactive);
											}

										}
									});
							mySocialGroupListAddapter.setListData(listData);
							list.setAdapter(mySocialGroupListAddapter);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				refreshByPull = false;
			} else if (id == REQUEST_MORE) {
				// Load-more reply. It leaves pageNum alone, because the footer handler derives the
				// next page from listData.size() each time.
				DialogUtils.DismissProgressDialog();
				CommunityData res = new CommunityData();
				try {
					res = JsonDataGetApi.getObject(
							String.valueOf(data), res);
					if (!"0".equals(res.getResult())) {
						// A failed or empty page is taken as the end of the data. The footer shows
						// this text, then handler closes it after 1500 ms.
						mPullToRefreshView.mFooterTextView.setText("已加载完全部数据");
						mPullToRefreshView.mFooterProgressBar
								.setVisibility(View.GONE);
						handler.sendEmptyMessageDelayed(0, 1500);
						return;
					} else {
						if (Tool.isEmpty(res.getData())) {
							mPullToRefreshView.mFooterTextView.setText("已加载完全部数据");
							mPullToRefreshView.mFooterProgressBar
									.setVisibility(View.GONE);
							handler.sendEmptyMessageDelayed(0, 1500);
							return;
						}
						// The new page is appended to the same listData and the existing adapter
						// is refreshed instead of being rebuilt.
						listData.addAll(Arrays.asList(res.getData()));
						mySocialGroupListAddapter.setListData(listData);
						mySocialGroupListAddapter.notifyDataSetChanged();
						getmoreByPullUp = false;
						mPullToRefreshView.onFooterRefreshComplete();
					}
				} catch (Exception e) {
					// On a parse error the footer closes at once, with no end-of-data text.
					getmoreByPullUp = false;
					mPullToRefreshView.onFooterRefreshComplete();
					e.printStackTrace();
				}

			}
		}

		@Override
		public void onCancelled(int id) {

		}
	};

	{
		myScrollListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (lastIndex_leixing > 0
						&& lastIndex_leixing == mySocialGroupListAddapter.getCount()
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					DialogUtils.startProgressDialog(SocialGroupActivity.this);
					pageNum = Tool.getNextPageNum(listData.size(), PAGESIZE);
					exeRequest(0, null, interactive);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				lastIndex_leixing = firstVisibleItem + visibleItemCount - 1;
			}
		};
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only receives touches that no child view handled, so tapping empty
		// space hides the keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			SoftInputMethodUtil.hideSoftKeyboard(SocialGroupActivity.this,
					et_search);
		}
		// Every touch that reaches here is reported as handled.
		return true;
	}

}
