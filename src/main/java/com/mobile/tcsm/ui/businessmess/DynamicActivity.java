/*
 * Shows a paged feed of business-circle updates in a pull-to-refresh list, under a header with the
 * current user's name, sign and avatar and a banner for new comments. All network work goes
 * through the Interactive callback, chosen by an integer identify: 0 loads a page of updates, 1
 * forwards an update, 3 posts a comment, 4 fetches the latest comment count and 5 deletes an
 * update. init wires the views and fires requests 4 and 0. A header pull, a footer pull, a resume
 * after publishing and a successful forward fire requests again. Fields such as pageNum_leixing,
 * dynamic_idString and deletePosition are written before exeRequest and read in doInBackground or
 * onPostExecute, so each must be set before its request starts.
 */
package com.mobile.tcsm.ui.businessmess;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.ShangQuanAdapter;
import com.mobile.tcsm.dialog.EditTextDialog;
import com.mobile.tcsm.dialog.EditTextDialog.CallBackListener;
import com.mobile.tcsm.dialog.MyAlartDialog;
import com.mobile.tcsm.dialog.MyAlartDialog.DialogBtnClickListener;
import com.mobile.tcsm.jsonbean.NewCommentCount;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.jsonbean.PublishComment;
import com.mobile.tcsm.jsonbean.UserBusinessInfoList;
import com.mobile.tcsm.jsonbean.UserBusinessInfoList.InfoList.update;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.my.MyHuodongDetaile;
import com.mobile.tcsm.utils.ImgUtil;
import com.mobile.tcsm.utils.StringUtils;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.view.CircleView;
import com.mobile.tcsm.view.PullToRefreshforFind2;
import com.mobile.tcsm.view.PullToRefreshforFind2.OnFooterRefreshListener;
import com.mobile.tcsm.view.PullToRefreshforFind2.OnHeaderRefreshListener;
import com.mobile.tcsm.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * 商圈
 */
public class DynamicActivity extends BaseActivity {
	private FinalBitmap fb;
	private ImageView dynamic_bg, to_top;
	private RoundImageView dynamic_company_pic;
	private CircleView dynamic_company_txt;
	private TextView username, sign;
	private EditText etMsg;
	private RelativeLayout pinglun;
	private PullToRefreshforFind2 toRefreshforFind;
	private ListView list;
	private LinearLayout newComments;
	private ImageView loadingIv;
	private ShangQuanAdapter shangquanAdapter;
	/**
	 * Id of the update targeted by the last forward or delete; zhuanfa and delete set it before
	 * requests 1 and 5 read it in doInBackground.
	 */
	private String dynamic_idString = "";
	/**
	 * List position of the last tapped row, counted with the header at 0; it is only logged.
	 */
	private int posi;
	/**
	 * Index into allBusinessInfo that a successful request 5 removes; delete sets it before the
	 * confirm dialog can fire the request.
	 */
	private int deletePosition;
	private TextView sq_new_comment_count, sq_new_comments_txt;
	private ImageView sq_new_comment_img;

	private UserBusinessInfoList res;
	private NewCommentCount commentCount;
	/**
	 * Backing list of ShangQuanAdapter: cleared and refilled when page 1 arrives, appended to for
	 * later pages, shrunk by deletes.
	 */
	private ArrayList<update> allBusinessInfo = new ArrayList<update>();
	/**
	 * Sent as page_num by request 0; full reloads reset it to 1, which makes the result replace
	 * the list instead of appending.
	 */
	protected int pageNum_leixing = 1;
	/**
	 * Items removed since the last page-1 load, added to the list size when the next page is
	 * computed. Example: 10 loaded and 1 deleted leaves size 9, so 9 + 1 = 10 is passed to
	 * Tool.getNextPageNum.
	 */
	private int deletedCount = 0;
	private String url;
	/**
	 * Written by the avatar download thread and read by the Runnable it posts to the UI thread.
	 */
	private Bitmap bitmap;
	/**
	 * Set from the publish screen's result in onActivityResult and consumed by onResume.
	 */
	private boolean isDynamicResult = false;
	/**
	 * Mark whether request 0 and request 4 have returned since the last header pull;
	 * onHeaderRefresh resets both.
	 */
	private boolean isFreshFinish0 = false, isFreshFinish4 = false;
	/**
	 * Set by a header pull and cleared by whichever of results 0 and 4 arrives after the other has
	 * finished.
	 */
	private boolean isFresh = false;

	@Override
	public void init() {
		setTitleString("商圈");
		// Inflated without a parent, so its child views are looked up through addview rather than
		// findViewById; it becomes the list header further down.
		View addview = LayoutInflater.from(this).inflate(
				R.layout.dynamiclistheadview, null);
		dynamic_bg = (ImageView) findViewById(R.id.dynamic_bg);
		toRefreshforFind = (PullToRefreshforFind2) findViewById(R.id.mess_list);
		toRefreshforFind
				.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshforFind2 view) {

						// A header pull resets the completion flags and sets refreshByPull so
						// result 0 closes the header spinner. It then returns to page 1 and fires
						// both the page and count requests.
						isFreshFinish0 = false;
						isFreshFinish4 = false;
						refreshByPull = true;
						isFresh = true;
						loadingIv.setVisibility(View.VISIBLE);
						pageNum_leixing = 1;
						exeRequest(0, null, interactive);
						exeRequest(4, null, interactive);

					}
				});

		toRefreshforFind
				.setOnFooterRefreshListener(new OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshforFind2 view) {

						getmoreByPullUp = true;
						// A footer pull asks for the next page, counting deleted items so the
						// position matches what the server already returned.
						pageNum_leixing = Tool.getNextPageNum(
								allBusinessInfo.size() + deletedCount, PAGESIZE);
						exeRequest(0, null, interactive);
						exeRequest(4, null, interactive);

					}
				});
		fb = FinalBitmap.create(DynamicActivity.this);
		etMsg = (EditText) findViewById(R.id.msgEdittxt);
		pinglun = (RelativeLayout) findViewById(R.id.layout_pinglun);
		to_top = (ImageView) findViewById(R.id.to_top);
		// ImageView.setAlpha(int) takes 0 to 255, so 150 draws the back-to-top button partly
		// transparent.
		to_top.setAlpha(150);
		to_top.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				list.setSelection(0);
			}
		});

		newComments = (LinearLayout) addview
				.findViewById(R.id.sq_new_comments_list);
		sq_new_comment_img = (ImageView) addview
				.findViewById(R.id.sq_new_comments_img);
		sq_new_comments_txt = (TextView) addview
				.findViewById(R.id.sq_new_comments_txt);
		sq_new_comment_count = (TextView) addview
				.findViewById(R.id.sq_new_comments_count);

		this.setTopRightButtonText("发动态");

		newComments.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DynamicActivity.this,
						Comments_List.class);
				// Opens the comment list with type "2". The banner is hidden at once and stays
				// hidden until a later request 4 reports a non-zero count.
				intent.putExtra("type", "2");
				startActivity(intent);
				newComments.setVisibility(View.GONE);
			}
		});
		loadingIv = (ImageView) addview.findViewById(R.id.loadingAnimation);
		loadingIv.setImageResource(R.drawable.loading_animation);

		dynamic_company_pic = (RoundImageView) addview
				.findViewById(R.id.dynamic_company_pic);
		dynamic_company_txt = (CircleView) addview
				.findViewById(R.id.dynamic_company_txt);
		username = (TextView) addview.findViewById(R.id.dynamic_company_name);

		sign = (TextView) addview.findViewById(R.id.dynamic_company_industry);
		dynamic_company_pic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.putExtra("user_id", MyApplication.getInstance()
						.getUser_id());
				intent.setClass(DynamicActivity.this,
						DynamicMyCompanyActivity.class);
				startActivity(intent);
			}
		});
		dynamic_company_txt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("user_id", MyApplication.getInstance()
						.getUser_id());
				intent.setClass(DynamicActivity.this,
						DynamicMyCompanyActivity.class);
				startActivity(intent);
			}
		});
		list = (ListView) findViewById(R.id.dyanmic_list);
		// The header is added here, before result 0 sets any adapter on the list.
		list.addHeaderView(addview);
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				posi = arg2;
				Log.i("msg", "-------onItemClick--" + posi);
				if (arg2 >= 1) { // 这里由于添加头部，坐标向前移动一位（位置位0）
					Log.i("msg", "arg2:::" + (arg2 - 1));
					Log.i("msg", "type:::"
							+ allBusinessInfo.get(arg2 - 1).type);

					// Rows shift by one because of the header. Type "2" opens the activity detail
					// of the referenced update's sharing, and type "3" opens the row's own
					// sharing. Other types, and a null sharing, do nothing.
					if ("2".equals(allBusinessInfo.get(arg2 - 1).type)) {
						if (allBusinessInfo.get(arg2 - 1).refer.sharing != null) {
							Intent intent_huodong_zf = new Intent(
									DynamicActivity.this, MyHuodongDetaile.class);
							intent_huodong_zf
									.putExtra(
											"id",
											allBusinessInfo.get(arg2 - 1).refer.sharing.activity_id);
							startActivity(intent_huodong_zf);
						}

					} else if ("3".equals(allBusinessInfo.get(arg2 - 1).type)) {
						if (allBusinessInfo.get(arg2 - 1).sharing != null) {
							Intent intent_huodong = new Intent(
									DynamicActivity.this, MyHuodongDetaile.class);
							intent_huodong
									.putExtra(
											"id",
											allBusinessInfo.get(arg2 - 1).sharing.activity_id);
							startActivity(intent_huodong);
						}

					}

				}
			}
		});
		list.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Re-evaluated on every scroll callback so the back-to-top button follows the list
				// position.
				updateBackTopButtonState();
			}
		});

		list.setItemsCanFocus(true);
		list.setDivider(null);
		list.setSelector(R.color.transparent);
		// Count and page requests are fired together; their results may arrive in either order,
		// and onPostExecute handles each independently.
		exeRequest(4, null, interactive);
		exeRequest(0, null, interactive);

	}


	/**
	 * Shows the button only when the adapter has rows and the first visible position, header
	 * included, is greater than 3; otherwise it is hidden.
	 */
	private void updateBackTopButtonState() {
		if (shangquanAdapter != null && shangquanAdapter.getCount() > 0
				&& list.getFirstVisiblePosition() > 3) {
			to_top.setVisibility(View.VISIBLE);
		} else {
			to_top.setVisibility(View.GONE);
		}

	}

	@Override
	protected int getCurrentLayoutID() {

		return R.layout.activity_dynamic;
	}

	@Override
	protected void onResume() {
		// A reload happens on resume only after the publish screen reported a new post.
		if (isDynamicResult) {
			isDynamicResult = false;
			// Page 1 makes result 0 clear and replace the list with the freshly published state.
			pageNum_leixing = 1;
			exeRequest(0, null, interactive);
			exeRequest(4, null, interactive);
		}
		super.onResume();
	}

	@Override
	public void setTitleString(String str) {

		super.setTitleString(str);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity hide the comment bar, clear its hint and close the soft
		// keyboard. Returning true consumes the event.
		pinglun.setVisibility(View.GONE);
		etMsg.setHint("");
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etMsg.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		return true;
	}

	/**
	 * 转发动态到商圈
	 * 
	 * @param dynamix_id
	 */
	public void zhuanfa(String dynamix_id) {

		// The dialog's send button passes the typed text as the object of request 1, which sends
		// it as the forward content.
		this.dynamic_idString = dynamix_id;
		EditTextDialog editTextDialog = new EditTextDialog(this, "转发到商圈",
				"", "说点什么...", "取消", "发送", new CallBackListener() {

					@Override
					public void RightBtnOnClick(String str) {
						exeRequest(1, str, interactive);

					}
				});
		editTextDialog.show();

	}

	/**
	 * 删除信息接口
	 */
	public void delete(String dynamic_id, final int deletePosition) {
		// The parameter shadows the field, so it is copied explicitly. Only the confirm button
		// fires request 5; cancel does nothing.
		this.deletePosition = deletePosition;
		this.dynamic_idString = dynamic_id;
		MyAlartDialog mDialog = new MyAlartDialog(DynamicActivity.this, "动态删除",
				"确定删除这条动态信息吗？", getString(R.string.btn_str_cancel),
				getString(R.string.btn_str_ok), new DialogBtnClickListener() {

					@Override
					public void RightBtnOnClick(View v) {
						exeRequest(5, null, interactive);

					}

					@Override
					public void LeftBtnOnClick(View v) {

					}
				});

		mDialog.show();
	}

	public Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int identify) {

		}

		@Override
		public Object doInBackground(Object object, int identify) {
			// Each branch builds a parameter map with user_id and returns the raw response; an
			// identify with no branch, such as 2, returns null.
			Object object2 = null;

			// 【0】获取商圈最新信息
			if (identify == 0) {
				Map<String, String> par = new HashMap<String, String>();
				par.put("user_id", MyApplication.getInstance().getUser_id());
				// PAGESIZE and pageNum_leixing are read when the background work runs, so a change
				// made after exeRequest but before execution is what gets sent.
				par.put("page_size", String.valueOf(PAGESIZE));
				par.put("page_num", String.valueOf(pageNum_leixing));
				object2 = RequestDataManager.GetResultByParam(
						"/api/userdynamic/getupdates", par);
				Log.i("msg", "获取商圈所有信息   result:::"
						+ object2);

				// 转发信息
			} else if (identify == 1) {
				Map<String, String> par = new HashMap<String, String>();
				par.put("user_id", MyApplication.getInstance().getUser_id());
				par.put("dynamic_id", dynamic_idString);
				// String.valueOf turns a null object into the text "null".
				par.put("content", String.valueOf(object));
				object2 = RequestDataManager.GetResultByParam(
						"/api/userdynamic/forward", par);
				// 评论
			} else if (identify == 3) {
				Map<String, String> par = new HashMap<String, String>();
				par.put("user_id", MyApplication.getInstance().getUser_id());
				// For request 3 the object carries the dynamic id. The comment text comes from
				// etMsg, and a tag on etMsg, when present, is sent as the replied user id.
				par.put("dynamic_id", String.valueOf(object));
				if (etMsg.getTag() != null) {
					par.put("replied_user_id", etMsg.getTag().toString());
				}
				par.put("content", etMsg.getText().toString());
				object2 = RequestDataManager.GetResultByParam(
						"/api/userdynamic/addcomment", par);
			} else if (identify == 4) {
				Map<String, String> par = new HashMap<String, String>();
				par.put("user_id", MyApplication.getInstance().getUser_id());
				object2 = RequestDataManager.GetResultByParam(
						"/api/userdynamic/getlatestcount", par);
				Log.i("MyLog", "URL_GETLATESTCOUNT" + object2);

			} else if (identify == 5) {
				Map<String, String> par = new HashMap<String, String>();
				par.put("user_id", MyApplication.getInstance().getUser_id());
				par.put("dynamic_id", dynamic_idString);
				object2 = RequestDataManager.GetResultByParam(
						"/api/userdynamic/delete", par);
				Log.i("myLog", "URL_USERDYNAMICDELETE:::" + object2);
			}

			return object2;
		}

		@Override
		public void onPostExecute(Object object, int identify) {
			// 【0】获取商圈最新信息
			if (identify == 0) {
				Log.i("msg", "isFreshFinish4::" + isFreshFinish4);
				// Of the two requests fired by a header pull, the one finishing second clears
				// isFresh.
				if (isFreshFinish4 && isFresh) {

					isFresh = false;
				}
				isFreshFinish0 = true;

				// Starts as an empty bean so res is not null if parsing throws.
				res = new UserBusinessInfoList();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(object), res);
				} catch (Exception e) {
					e.printStackTrace();

				}
				if (!Tool.isEmpty(object)) {
					try {
						// The name and sign are set before the result code is checked. A reply
						// without data (a failed answer) is caught, the avatar step included.
						username.setText(res.getData().name);
						sign.setText(res.getData().sign);

						// A result of "0" is the success code here; other codes fall through to
						// the failure block further down.
						if ("0".equals(res.getResult())) {

							if (!Tool.isEmpty(res)
									&& !Tool.isEmpty(res.getData())) {
								// Page 1 replaces the list and resets deletedCount. An adapter is
								// created on the first load, or when the current one is empty;
								// otherwise the existing one is notified.
								if (pageNum_leixing <= 1) {

									allBusinessInfo.clear();
									deletedCount = 0;
									allBusinessInfo.addAll(Arrays.asList(res
											.getData().updates));
									if (shangquanAdapter != null
											&& shangquanAdapter.getCount() != 0) {
										shangquanAdapter.notifyDataSetChanged();
									} else {
										shangquanAdapter = new ShangQuanAdapter(
												DynamicActivity.this,
												allBusinessInfo);
										list.setAdapter(shangquanAdapter);
									}
								} else {

									// Later pages are appended to the existing rows.
									if (allBusinessInfo == null) {
										allBusinessInfo = new ArrayList<update>();
									}
									allBusinessInfo.addAll(Arrays.asList(res
											.getData().updates));
									shangquanAdapter.notifyDataSetChanged();

								}

							}
							// An empty page sets the footer text and hides its progress bar. The
							// footer itself is closed by the handler 1500 ms later, so the message
							// stays readable. The two empty-page branches differ only in step
							// order.
							if (res.getData().updates.length == 0
									&& pageNum_leixing == 1) {
								toRefreshforFind.mFooterTextView
										.setText("已加载完全部数据");
								if (refreshByPull) {
									toRefreshforFind.onHeaderRefreshComplete();
									refreshByPull = false;
								}
								toRefreshforFind.mFooterProgressBar
										.setVisibility(View.GONE);
								handler.sendEmptyMessageDelayed(0, 1500);
							} else if (res.getData().updates.length == 0
									&& pageNum_leixing > 1) {
								if (refreshByPull) {
									toRefreshforFind.onHeaderRefreshComplete();
									refreshByPull = false;
								}
								toRefreshforFind.mFooterTextView
										.setText("已加载完全部数据");
								toRefreshforFind.mFooterProgressBar
										.setVisibility(View.GONE);
								handler.sendEmptyMessageDelayed(0, 1500);
							} else {

								// A non-empty page closes both spinners at once.
								if (refreshByPull) {

									toRefreshforFind.onHeaderRefreshComplete();
									refreshByPull = false;
								}
								toRefreshforFind.onFooterRefreshComplete();
								getmoreByPullUp = false;
							
							}
							loadingIv.setVisibility(View.GONE);
							dynamic_bg.setVisibility(View.VISIBLE);

						}

					// With no image URL, the CircleView shows the first character of the name, or
					// the whole name if it is one character long. Otherwise the image is fetched
					// on a new thread.
					if (Tool.isEmpty(res.getData().image_url)) {
						dynamic_company_pic.setVisibility(View.INVISIBLE);
						dynamic_company_txt.setVisibility(View.VISIBLE);

						if (!Tool.isEmpty(res.getData().name)) {
							if (StringUtils.isChinese(res.getData().name)) {
								dynamic_company_txt.setText(res.getData().name
										.substring(0, 1));
							} else {
								if (res.getData().name.length() > 1) {

									dynamic_company_txt.setText(res.getData().name
											.substring(0, 1));
								} else {
									dynamic_company_txt.setText(res.getData().name);
								}
							}
						}
					} else {
						dynamic_company_pic.setVisibility(View.VISIBLE);
						dynamic_company_txt.setVisibility(View.GONE);
						url = res.getData().image_url;
						// The download runs off the main thread, and only a non-null bitmap is
						// posted back to the UI thread.
						new Thread() {
							public void run() {
								try {
									bitmap = ImgUtil.getUrlImage(url);
									if (bitmap != null) {
										runOnUiThread(new Runnable() {
											public void run() {
												dynamic_company_pic
														.setImageBitmap(bitmap);
											}
										});
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}.start();
					}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// An empty reply, a null bean or a non-zero result still closes both spinners and
				// hides the loading animation, so the list is not left refreshing.
				if (Tool.isEmpty(object) || res == null
						|| !"0".equals(res.getResult())) {
					if (refreshByPull) {
						toRefreshforFind.onHeaderRefreshComplete();
						refreshByPull = false;
					}
					toRefreshforFind.onFooterRefreshComplete();
					getmoreByPullUp = false;
					loadingIv.setVisibility(View.GONE);
				}

			}
			// [1]转发信息
			else if (identify == 1) {
				// On success, page 1 is reloaded so the forwarded update appears; on failure, a
				// warning toast is shown.
				OneResult res = new OneResult();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(object), res);
					if (res.getResult().equals("0")) {
						ToastUtil.showImageNoTextToast(DynamicActivity.this,
								500, R.drawable.fabu_sucsess);
						pageNum_leixing = 1;
						exeRequest(0, null, interactive);
						shangquanAdapter.notifyDataSetChanged();

					} else {
						ToastUtil.showToastWaring(getApplicationContext(),
								"转发失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 评论
			} else if (identify == 3) {
				// Only reports the outcome; the list is not reloaded after a comment.
				PublishComment res = new PublishComment();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(object), res);
					if (res.getResult().equals("0")) {
						ToastUtil.showToastSuccess(getApplicationContext(),
								"评论发表成功");

					} else {
						ToastUtil.showToastWaring(getApplicationContext(),
								"评论发表失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (identify == 4) {
				Log.i("msg", "isFreshFinish0::" + isFreshFinish0);
				// Same pairing as result 0: the request finishing second clears isFresh.
				if (isFreshFinish0 && isFresh) {

					isFresh = false;
				}
				isFreshFinish4 = true;
				commentCount = new NewCommentCount();
				try {
					commentCount = JsonDataGetApi.getObject(
							String.valueOf(object), commentCount);

					if (!Tool.isEmpty(object) && commentCount != null) {
						if ("0".equals(commentCount.getResult())) {
							// A count other than "0" shows the banner with the latest commenter's
							// image via ImageLoader, or the first character of their name, plus
							// the count. A count of "0" hides the banner.
							if (!"0".equals(commentCount.data[0].count)) {
								newComments.setVisibility(View.VISIBLE);
								if (!Tool
										.isEmpty(commentCount.data[0].image_url)) {
									sq_new_comment_img.setVisibility(View.VISIBLE);
									sq_new_comments_txt.setVisibility(View.GONE);
									ImageLoader.getInstance().displayImage(
											commentCount.data[0].image_url,
											sq_new_comment_img);
								} else {

									sq_new_comment_img.setVisibility(View.GONE);
									sq_new_comments_txt.setVisibility(View.VISIBLE);

									if (StringUtils
											.isChinese(commentCount.data[0].name)) {
										sq_new_comments_txt
												.setText(commentCount.data[0].name
														.substring(0, 1));
									} else {
										if (commentCount.data[0].name.length() > 1) {

											sq_new_comments_txt
													.setText(commentCount.data[0].name
															.substring(0, 1));
										} else {
											sq_new_comments_txt
													.setText(commentCount.data[0].name);
										}
									}
								}

								sq_new_comment_count
										.setText(commentCount.data[0].count);
							} else {
								newComments.setVisibility(View.GONE);
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (identify == 5) {
				OneResult res = new OneResult();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(object), res);
					if ("0".equals(res.getResult())) {
						// On success, the row at deletePosition is removed locally and counted in
						// deletedCount, so the next footer page keeps its offset.
						allBusinessInfo.remove(deletePosition);
						deletedCount++;

						Log.i("msg", "deletePosition:::" + deletePosition);
						shangquanAdapter.notifyDataSetChanged();
					} else {
						ToastUtil.showToastWaring(getApplicationContext(),
								"删除失败!");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		public void onCancelled(int identify) {

		}

	};

	protected int typeid = 0;
	/**
	 * Sent as page_size and used when computing the next page.
	 */
	protected int PAGESIZE = 10;
	/**
	 * Set on a footer pull and cleared wherever the footer refresh is completed.
	 */
	protected boolean getmoreByPullUp = false;
	/**
	 * True only during a header pull; result 0 closes the header spinner just while it is set.
	 */
	private boolean refreshByPull;
	/**
	 * Any message closes the footer refresh. It is used 1500 ms after an empty page.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			toRefreshforFind.onFooterRefreshComplete();
			getmoreByPullUp = false;
			super.handleMessage(msg);
		}
	};


	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	@Override
	protected void RightTopButtonClick() {

		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), PublishActivity.class);
		intent.putExtra("isDynamic", true);
		// Request code 999 is the one matched in onActivityResult.
		startActivityForResult(intent, 999);
	}

	@Override
	protected void VoiceButtonClick() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 999 && data != null) {
			// A true extra makes the next onResume reload page 1 and the comment count.
			isDynamicResult = data.getExtras().getBoolean("isDynamicResult");
		}

	}

	@Override
	protected void onBackKeyDown() {
		// The back key hides the comment bar before finishing the activity.
		pinglun.setVisibility(View.GONE);
		finish();
	}

}
