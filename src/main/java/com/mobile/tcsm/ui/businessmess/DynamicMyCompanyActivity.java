/*
 * Shows one user's feed of posts in a pull-to-refresh list, with a header that holds the user's
 * name, signature and either a downloaded avatar or the first character of the name. Every load
 * goes through exeRequest with request code 0. doInBackground posts user_id, page_size and
 * page_num to "/api/userdynamic/list", and onPostExecute parses the reply into DynamicCompanyInfo
 * and fills the header. It then replaces or extends companyInfos and closes whichever refresh
 * indicator is open. pageNum_leixing decides replace versus append, while refreshByPull and
 * getmoreByPullUp record which indicator a response must close.
 */
package com.mobile.tcsm.ui.businessmess;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.DynamicMyCompanyAdapter;
import com.mobile.tcsm.jsonbean.DynamicCompanyInfo;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.addressbook.ProsonInfoActivity;
import com.mobile.tcsm.utils.ImgUtil;
import com.mobile.tcsm.utils.StringUtils;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.view.CircleView;
import com.mobile.tcsm.view.PullToRefreshforFind2;
import com.mobile.tcsm.view.PullToRefreshforFind2.OnFooterRefreshListener;
import com.mobile.tcsm.view.PullToRefreshforFind2.OnHeaderRefreshListener;
import com.mobile.tcsm.view.RoundImageView;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class DynamicMyCompanyActivity extends BaseActivity{

	private TextView companyName;
	private TextView sign;
	private String userId;
	private ListView list;
	private LinearLayout newComments;
	private CircleView dynamic_company_txt;
	private RoundImageView dynamic_company_pic;
	private DynamicCompanyInfo companyInfo;
	private DynamicMyCompanyAdapter adapter;
	/**
	 * Backing list for the adapter; page 1 clears and refills this same object so the adapter
	 * keeps seeing it, and item clicks index into it with position - 1 because the header view
	 * takes position 0.
	 */
	private ArrayList<DynamicCompanyInfo.userInfoList.update> companyInfos = new ArrayList<DynamicCompanyInfo.userInfoList.update>();
	private PullToRefreshforFind2 toRefreshforFind;
	protected boolean getmoreByPullUp = false;
	/**
	 * True from a header pull until the response for it arrives; every branch that handles that
	 * response closes the header indicator and clears the flag.
	 */
	private boolean refreshByPull;
	private boolean isFreshFinish0 = false;
	private boolean isFreshFinish4 = false;
	private boolean isFresh = false;
	private FinalBitmap fb;
	/**
	 * Page sent as page_num; 1 makes onPostExecute replace the list, any larger value makes it
	 * append.
	 */
	protected int pageNum_leixing = 1;
	/**
	 * Sent as page_size and also used to work out the next page number for pull-up loading.
	 */
	protected int PAGESIZE = 10;
	private ImageView loadingIv;
	private AnimationDrawable loadingAnimation;
	private ImageView dynamic_bg;
	private ImageView touxiang;
	private Bitmap bitmap;
	private String url;
	private ImageView to_top;
	/**
	 * Closes the footer indicator and clears getmoreByPullUp; it is posted with a 1500 ms delay
	 * after an empty page so the "all loaded" footer text stays visible for a moment.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			toRefreshforFind.onFooterRefreshComplete();
			getmoreByPullUp = false;
			super.handleMessage(msg);
		};
	};

	@Override
	public void init() {
		setTopRightButtonText("列表");
		// The header is inflated on its own and attached to the list at 154, so its child views
		// are looked up on addview rather than on the activity.
		View addview = LayoutInflater.from(this).inflate(R.layout.dynamiclistheadview, null);
		userId = getIntent().getStringExtra("user_id");
		newComments = (LinearLayout) addview.findViewById(R.id.sq_new_comments_list);
		newComments.setVisibility(View.GONE);
		dynamic_company_txt = (CircleView) addview.findViewById(R.id.dynamic_company_txt);
		to_top = (ImageView) findViewById(R.id.to_top);
		// Alpha is on a 0-255 scale, so 150 leaves the back-to-top button partly transparent.
		to_top.setAlpha(150);
		to_top.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				list.setSelection(0);
			}
		});

		toRefreshforFind = (PullToRefreshforFind2) findViewById(R.id.mess_list);
		dynamic_bg = (ImageView) findViewById(R.id.dynamic_bg);
		toRefreshforFind.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshforFind2 view) {
				isFreshFinish0 = false;
				isFreshFinish4 = false;
				refreshByPull = true;
				isFresh = true;
				loadingIv.setVisibility(View.VISIBLE);
				pageNum_leixing = 1;
				exeRequest(0, null, interactive);
			}
		});
		toRefreshforFind.setOnFooterRefreshListener(new OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshforFind2 view) {
				getmoreByPullUp = true;
				// The next page comes from how many items are already loaded, so a value above 1
				// sends the response into the append branch.
				pageNum_leixing = Tool.getNextPageNum(companyInfos.size(), PAGESIZE);
				exeRequest(0, null, interactive);

			}
		});

		loadingIv = (ImageView) addview.findViewById(R.id.loadingAnimation);
		loadingIv.setImageResource(R.drawable.loading_animation);
		dynamic_company_pic = (RoundImageView) addview.findViewById(R.id.dynamic_company_pic);
		companyName = (TextView) addview.findViewById(R.id.dynamic_company_name);
		sign = (TextView) addview.findViewById(R.id.dynamic_company_industry);
		dynamic_company_pic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DynamicMyCompanyActivity.this, ProsonInfoActivity.class);
				// The avatar, and the text avatar below, open the profile of the user shown here.
				intent.putExtra("friend_id", userId);
				startActivity(intent);

			}
		});
		dynamic_company_txt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("friend_id", userId);
				intent.setClass(DynamicMyCompanyActivity.this, ProsonInfoActivity.class);
				startActivity(intent);
			}
		});
		list = (ListView) findViewById(R.id.dyanmic_list);
		// Adding the header shifts every row down by one, which the item click listener and the
		// back-to-top check both account for.
		list.addHeaderView(addview);
		list.setDivider(null);
		list.setSelector(R.color.transparent);
		// First load at page 1; onResume also sends a page-1 request.
		exeRequest(0, null, interactive);

		fb = FinalBitmap.create(getApplicationContext());
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Position 0 is the header and opens nothing; for example, position 3 opens the
				// post at companyInfos index 2.
				if (position >= 1) {
					String dynamicId = companyInfos.get(position - 1).dynamic_id;
					Intent intent = new Intent(DynamicMyCompanyActivity.this, Dynamic_Detail.class);
					intent.putExtra("dynamic_id", dynamicId);
					startActivity(intent);
				}

			}
		});
		list.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				updateBackTopButtonState();
			}

		});
	}
	
	private void updateBackTopButtonState() {
		// Requires rows in the adapter and a first visible position above 3, so the button appears
		// once position 4 (header counted as 0) is at the top.
		if (adapter != null && adapter.getCount() > 0 && list.getFirstVisiblePosition() > 3) {
			to_top.setVisibility(View.VISIBLE);
		} else {
			to_top.setVisibility(View.GONE);
		}

	}
	/**
	 * Every resume requests page 1 again, which replaces the pages loaded before.
	 */
	@Override protected void onResume() { 
		super.onResume();
		// Resetting to 1 makes the response take the replace branch instead of appending a
		// duplicate page.
		pageNum_leixing = 1;
		exeRequest(0, null, interactive);
		
	}
	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_dynamic;
	}

	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	@Override
	protected void RightTopButtonClick() {
		Intent intent = new Intent(this, Comments_List.class);
		// Opens the comment list with type "1" from the top-right button labelled at 86.
		intent.putExtra("type", "1");
		startActivity(intent);

	}

	@Override
	protected void VoiceButtonClick() {

	}

	@Override
	protected void onBackKeyDown() {
		finish();

	}

	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int requestCode) {

		}

		@Override
		public void onPostExecute(Object object, int requestCode) {
			switch (requestCode) {
			case 0:
				// isFresh is cleared only when isFreshFinish4 is also true.
				if (isFreshFinish4 && isFresh) {
					isFresh = false;
				}
				isFreshFinish0 = true;
				companyInfo = new DynamicCompanyInfo();

				try {
					// If parsing or the header text update throws, the exception is only logged;
					// the later accesses in the second try then throw too, and the check at 363
					// closes the indicators.
					companyInfo = JsonDataGetApi.getObject(String.valueOf(object), companyInfo);
					companyName.setText(companyInfo.getData().name);
					sign.setText(companyInfo.getData().sign);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!Tool.isEmpty(object)) {
					try {
						Log.i("myLog", String.valueOf(companyInfo.getData().updates.length) + pageNum_leixing);
						if ("0".equals(companyInfo.getResult())) {

							setTitleString(companyInfo.getData().name);
							if (!Tool.isEmpty(companyInfo) && !Tool.isEmpty(companyInfo.getData())) {
								// Page 1 swaps the list contents in place; a new adapter is made
								// only when there is none or it is empty, otherwise the existing
								// one is notified.
								if (pageNum_leixing <= 1) {
									companyInfos.clear();
									companyInfos.addAll(Arrays.asList(companyInfo.getData().updates));
									if (adapter == null || adapter.getCount() == 0) {
										adapter = new DynamicMyCompanyAdapter(DynamicMyCompanyActivity.this, companyInfos);
										list.setAdapter(adapter);

									} else {
										adapter.notifyDataSetChanged();
									}
									

								} else {
									if (companyInfos == null) {
										companyInfos = new ArrayList<DynamicCompanyInfo.userInfoList.update>();
									}
									companyInfos.addAll(Arrays.asList(companyInfo.getData().updates));
									adapter.notifyDataSetChanged();
								
								}

							}
							// An empty page, first or later, shows the "all data loaded" footer
							// text, hides its progress bar and closes the footer through the
							// delayed handler message.
							if (companyInfo.getData().updates.length == 0 && pageNum_leixing == 1) {
								toRefreshforFind.mFooterTextView.setText("已加载完全部数据");
								toRefreshforFind.mFooterProgressBar.setVisibility(View.GONE);
								if (refreshByPull) {
									toRefreshforFind.onHeaderRefreshComplete();
									refreshByPull = false;
								}
								handler.sendEmptyMessageDelayed(0, 1500);
							} else if (companyInfo.getData().updates.length == 0 && pageNum_leixing > 1) {
								toRefreshforFind.mFooterTextView.setText("已加载完全部数据");
								toRefreshforFind.mFooterProgressBar.setVisibility(View.GONE);
								if (refreshByPull) {
									toRefreshforFind.onHeaderRefreshComplete();
									refreshByPull = false;
								}
								handler.sendEmptyMessageDelayed(0, 1500);
							}

							else {
								// A non-empty page closes both indicators at once, so the footer
								// can be pulled again straight away.
								if (refreshByPull) {
									toRefreshforFind.onHeaderRefreshComplete();
									refreshByPull = false;
								}
								toRefreshforFind.onFooterRefreshComplete();
								getmoreByPullUp = false;
							}
							// Without an image URL the round image is hidden and the text avatar
							// shows the first character of the name, for example "Tom" becomes
							// "T"; a one-character name is shown as it is.
							if(Tool.isEmpty(companyInfo.getData().image_url)){
								dynamic_company_pic.setVisibility(View.INVISIBLE);
								dynamic_company_txt.setVisibility(View.VISIBLE);
								dynamic_company_pic.setVisibility(View.INVISIBLE);
								dynamic_company_txt.setVisibility(View.VISIBLE);
							if (StringUtils.isChinese(companyInfo.getData().name)) {
									dynamic_company_txt.setText(companyInfo.getData().name.substring(0, 1));
							} else {
								if (companyInfo.getData().name != null) {
									if (companyInfo.getData().name.length() > 1){
										dynamic_company_txt.setText(companyInfo.getData().name.substring(0, 1));
									}else{
										dynamic_company_txt.setText(companyInfo.getData().name);
									}
								}
							}
							}else {
								dynamic_company_pic.setVisibility(View.VISIBLE);
								dynamic_company_txt.setVisibility(View.GONE);
									url = companyInfo.getData().image_url;
									// The image is fetched off the UI thread, and the bitmap is
									// applied through runOnUiThread because views may only be
									// changed on the UI thread; a null bitmap leaves the old
									// image.
									new Thread() {

										@Override
										public void run() {
											try {
												// 使用ImgUtil类从网络上获取图片
												bitmap = ImgUtil.getUrlImage(url);
												if (bitmap != null) {
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															dynamic_company_pic.setImageBitmap(bitmap);
														}
													});
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}.start();
							}
							// Only a response with result "0" reaches here, hiding the loading
							// animation and showing the background.
							loadingIv.setVisibility(View.GONE);
							dynamic_bg.setVisibility(View.VISIBLE);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// Failure path for an empty response, a null parse, or a result other than "0"; it
				// closes whichever indicator is open so neither spinner keeps running.
				if (Tool.isEmpty(object) || companyInfo == null || !"0".equals(companyInfo.getResult())) {
					if (refreshByPull) {
						toRefreshforFind.onHeaderRefreshComplete();
						refreshByPull = false;
					}
					if (getmoreByPullUp) {
						toRefreshforFind.onFooterRefreshComplete();
						getmoreByPullUp = false;
					}
					loadingIv.setVisibility(View.GONE);
				}
				break;
			// Code 4 is accepted but does nothing.
			case 4:
				break;

			default:
				break;
			}

		}

		@Override
		public Object doInBackground(Object object, int requestCode) {
			switch (requestCode) {
			case 0:
				// Request parameters come from the current userId, PAGESIZE and pageNum_leixing
				// when the background step runs, so those fields must be set before exeRequest is
				// called.
				Map<String, String> obj = new HashMap<String, String>();
				obj.put("user_id", userId);
				obj.put("page_size", String.valueOf(PAGESIZE));
				obj.put("page_num", String.valueOf(pageNum_leixing));
				// The call runs in the background step, and its returned string is the object that
				// onPostExecute receives with the same request code.
				String result_leixing = RequestDataManager.GetResultByParam("/api/userdynamic/list", obj);
				Log.i("MyLog", "URL_GETUSERDYNAMICLIST::" + result_leixing);
				return result_leixing;

			case 1:
				break;
			default:
				break;
			}

			// Codes other than 0 return null, and onPostExecute has no work for them.
			return null;

		}

		@Override
		public void onCancelled(int requestCode) {

		}
	};
}
