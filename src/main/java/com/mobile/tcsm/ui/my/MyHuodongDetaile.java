/*
 * Shows the detail screen for one activity, identified by the "id" intent extra. init binds the
 * views, loads the simplified industry table from assets, shows a progress dialog and starts
 * request 0 through the shared interactive callback. onPostExecute for id 0 parses the response
 * into res and fills the header, member strip, image pager and ended state; request 1, sent by the
 * join button, submits an application and reports the outcome. isMyHuodong, set by comparing the
 * creator's user_id with the logged-in user, decides whether the top-right button opens the editor
 * or the share dialog, and a sticky EventBus string sets isNeedShowShare for the back key.
 */
package com.mobile.tcsm.ui.my;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.dialog.MyAlartDialog;
import com.mobile.tcsm.dialog.TextAlartDialog;
import com.mobile.tcsm.jsonbean.ActivitDetail;
import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.addressbook.AboutCommunityActivity;
import com.mobile.tcsm.ui.addressbook.ActivityEditActivity;
import com.mobile.tcsm.ui.addressbook.ManageMemberActivity;
import com.mobile.tcsm.ui.addressbook.ProsonInfoActivity;
import com.mobile.tcsm.ui.businessmess.ImagePagerActivity;
import com.mobile.tcsm.ui.publish.BaiDuMapActivity;
import com.mobile.tcsm.ui.publish.ProductDescriptionActivity;
import com.mobile.tcsm.utils.ActivityUtil;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.MyXmlSerializer;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.view.IndicatorView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MyHuodongDetaile extends BaseActivity implements AdapterView.OnItemLongClickListener {
	private ViewPager mViewPager = null;
	private TextView title;
	private TextView content;
	private TextView address;
	private TextView date;
	private TextView time;
	private LinearLayout lxrLayout;
	private RelativeLayout lxr_rel;
	// bottombar
	private LinearLayout bottombar_huodong_layout;
	private Button bottombar_huodong;
	private LinearLayout isoverLayout;
	// 查看活动人员
	private RelativeLayout show_member;
	private TextView tv_membercount_huodong;
	private LinearLayout member_user_huodong;
	private IndicatorView indicatorView;
	/**
	 * Starts as an empty ActivitDetail and is replaced by the parsed detail response. The contact,
	 * map, content and community listeners read res.getData()[0] when clicked, not when attached,
	 * so they always use the latest response.
	 */
	private ActivitDetail res = new ActivitDetail();
	/**
	 * Defaults to true, so until the detail loads the top-right button takes the edit branch of
	 * RightTopButtonClick.
	 */
	boolean isMyHuodong = true;
	/**
	 * Set only by onEvent and read only by onBackKeyDown.
	 */
	boolean isNeedShowShare = false;
	/**
	 * Stays null if reading the asset throws, because init only prints the error.
	 */
	private ArrayList<Industry> IndustryData;// 简化的行业
	/**
	 * Copied from the first data entry on a successful detail load and passed to the map screen;
	 * null before that.
	 */
	private String longitude;
	private String latitude;
	// head
	private ImageView avatar;// 头像
	private TextView huodong_avatar_txt;//默认头像
	private ImageView baidumap;
	private TextView myname_txt;// 姓名
	private TextView simplehy_txt;// 行业
	private TextView mycompany_txt;// 公司
	private TextView my_job;// 工作
	private TextView person_company_shuxian;
	private TextView person_job_shuxian;
	private TextView IVshanghui;// 商会
	private TextView IVxiehui;// 协会
	private ImageView personrz_img;// 个人认证的图片
	private ImageView companrz_img;// 公司认证的图片

	@Override
	public void init() {
		
	    // Catching Throwable means a missing or unreadable tradesimple.xml does not stop init; the
	    // screen still binds its views and requests the detail, with IndustryData left null.
	    try {
	        //获取商品行业表（简化）
	        IndustryData = MyXmlSerializer.readXml(this, getResources().getAssets().open("tradesimple.xml"));
	    } catch (Throwable e)
	    {
	    	e.printStackTrace();
	    }
	    
		indicatorView = (IndicatorView) findViewById(R.id.indicatView);
		title = (TextView) findViewById(R.id.activityTitle);
		content = (TextView) findViewById(R.id.activityContent);
		address = (TextView) findViewById(R.id.activityAddress);
		date = (TextView) findViewById(R.id.activityDate);
		time = (TextView) findViewById(R.id.activityTime);
		lxrLayout = (LinearLayout) findViewById(R.id.lxr);
		lxr_rel = (RelativeLayout) findViewById(R.id.lxr_rel);
		// Opens the creator's profile. The row sits inside lxrLayout, which is made visible only
		// when a loaded activity belongs to someone else.
		lxr_rel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyHuodongDetaile.this, ProsonInfoActivity.class);
				intent.putExtra("friend_id", res.getData()[0].user_id.trim());
				startActivity(intent);
			}
		});
		bottombar_huodong_layout = (LinearLayout) findViewById(R.id.layout_bottombar_huodong);
		bottombar_huodong = (Button) findViewById(R.id.btn_joinhuodong);
		bottombar_huodong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request id 1 sends the join application; onPostExecute shows the success dialog
				// or a warning toast.
				exeRequest(1, null, interactive);
			}
		});
		isoverLayout = (LinearLayout) findViewById(R.id.layout_isover);
		show_member = (RelativeLayout) findViewById(R.id.RL_show_member_huodong);
		tv_membercount_huodong = (TextView) findViewById(R.id.tv_membercount_huodong);
		member_user_huodong = (LinearLayout) findViewById(R.id.member_user_huodong);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		// Placeholder drawable for the pager; an adapter is set only when the detail has images.
		mViewPager.setBackgroundResource(R.drawable.morentu);
		avatar = (ImageView) findViewById(R.id.avatar);
		huodong_avatar_txt = (TextView) findViewById(R.id.huodong_avatar_txt);
		baidumap = (ImageView) findViewById(R.id.baidumap_huodong);
		baidumap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map opens only when a detail entry exists and its address is non-empty;
				// otherwise a toast asks for a location.
				if (res != null && res.getData() != null && res.getData().length > 0
						&& !Tool.isEmpty(res.getData()[0].address)) {
					Intent intent = new Intent(MyHuodongDetaile.this, BaiDuMapActivity.class);
					String cityName = "--"; // the city's name in the city table
					// cityName stays "--" unless an entry in the application's city list has the
					// same id as city_id; the loop does not break, so the last matching entry
					// wins.
					for (Industry c : MyApplication.getInstance().getAllcity()) {
						if (c.getId().equals(res.getData()[0].city_id)) cityName = c.getTitle();
					}
					intent.putExtra("cityName", cityName);
					intent.putExtra("position", res.getData()[0].address);
					intent.putExtra("longitude", longitude);
					intent.putExtra("latitude", latitude);
					intent.putExtra("hide", true);
					startActivityForResult(intent, 1);
				} else {
					Toast.makeText(MyHuodongDetaile.this, R.string.publish_map, Toast.LENGTH_SHORT).show();
				}
			}
		});
		myname_txt = (TextView) findViewById(R.id.myname_txt);
		simplehy_txt = (TextView) findViewById(R.id.simplehy_txt);
		mycompany_txt = (TextView) findViewById(R.id.mycompany_txt);
		my_job = (TextView) findViewById(R.id.my_job);
		person_company_shuxian = (TextView) findViewById(R.id.person_company_shuxian);
		person_job_shuxian = (TextView) findViewById(R.id.person_job_shuxian);
		IVshanghui = (TextView) findViewById(R.id.IVshanghui);
		IVxiehui = (TextView) findViewById(R.id.IVxiehui);
		personrz_img = (ImageView) findViewById(R.id.personrz_img);
		companrz_img = (ImageView) findViewById(R.id.companrz_img);
		// The dialog started here is dismissed at the start of the id 0 branch of onPostExecute,
		// whatever the response holds.
		DialogUtils.startProgressDialog(this);
		exeRequest(0, null, interactive);
		// Sticky registration delivers an EVENTBUS_SHOW_SHARE string posted before this screen
		// opened; onDestroy unregisters.
		EventBus.getDefault().registerSticky(this);//注册sticky event bus
		ShareSDK.initSDK(this);
	}

	/**
	 * Linear scan returning the title of the first entry whose id equals the given id. It returns
	 * "--" when Tool.isEmpty reports the table or the id empty, or when nothing matches; e.g. an
	 * id equal to an entry's id returns that entry's title.
	 */
	public String findIndustryById(String id) {
		if(Tool.isEmpty(IndustryData)||Tool.isEmpty(id)) return "--";
		int size = IndustryData.size();
        for (int i=0;i<size;i++)
        {
             if (id.equals(IndustryData.get(i).getId()))
             {
                  return IndustryData.get(i).getTitle();
             }
        }	
		return "--";
	}

	/**
	 * Appends one 45dp square member avatar, loaded asynchronously by ImageLoader, to
	 * member_user_huodong in call order. rightMargin is in pixels, not dp. A tap opens
	 * ManageMemberActivity for this activity with request code 13.
	 */
	private void addImageView(String path) {
		ImageView iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ActivityUtil.dip2px(this, 45), ActivityUtil.dip2px(this, 45));
		params.rightMargin = 10;// 水平
		iv.setLayoutParams(params);
		// This later call replaces the CENTER_CROP above, so each avatar is stretched to fill the
		// square.
		iv.setScaleType(ImageView.ScaleType.FIT_XY);// 缩放
		ImageLoader.getInstance().displayImage(path, iv);
		member_user_huodong.addView(iv);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("activity_id", getIntent().getStringExtra("id"));
				intent.putExtra("hd_type", "huodong");
				intent.setClass(MyHuodongDetaile.this, ManageMemberActivity.class);
				MyHuodongDetaile.this.startActivityForResult(intent, 13);
			}
		});
	}

	/**
	 * Letter tile used for a member without image_url, sized and spaced like addImageView and with
	 * the same click target. It shows the name's first character, e.g. "Alice" gives "A"; a
	 * one-character name is shown whole and a null name leaves the tile blank.
	 */
	private void addTextView(String name) {
		TextView tv = new TextView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ActivityUtil.dip2px(this, 45), ActivityUtil.dip2px(this, 45));
		params.rightMargin = 10;// 水平
		tv.setLayoutParams(params);
		tv.setTextSize(15);
		tv.setTextColor(getResources().getColor(R.color.txt_gray1));
		tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_iew));
		tv.setGravity(Gravity.CENTER);
		if (name != null) {
			if (name.length() > 1) {
				tv.setText(name.substring(0, 1));
			} else {
				tv.setText(name);
			}
		}
		member_user_huodong.addView(tv);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("activity_id", getIntent().getStringExtra("id"));
				intent.putExtra("hd_type", "huodong");
				intent.setClass(MyHuodongDetaile.this, ManageMemberActivity.class);
				MyHuodongDetaile.this.startActivityForResult(intent, 13);
			}
		});
	}

	/**
	 * One callback object serves both requests, switching on id: 0 fetches the detail, 1 sends a
	 * join application. doInBackground runs the network call and returns the raw response string,
	 * or null for any other id; onPostExecute runs on the UI thread.
	 */
	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int id) {
		}

		// 这个方法中调用网络请求，不能操作UI界面
		// 这个方法的返回值将用于onPostExcute()的参数
		@Override
		public Object doInBackground(Object object, int id) {
			String responseString = null;
			if (id==0) {
				// 构建参数
				Map<String, String> params = new HashMap<String, String>();
				// Both requests take the activity id from the "id" extra; the detail request also
				// sends the logged-in user's id.
				params.put("activity_id", getIntent().getStringExtra("id"));
				params.put("user_id", MyApplication.getInstance().getUser_id());
				Log.i("MyLog", "id---===" + getIntent().getStringExtra("id"));
				responseString = RequestDataManager.GetResultByParam("/api/activity/getdetail", params);
				Log.i("MyLog", "activitydetail:::" + responseString);
			} else if (id==1) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("sender_id", MyApplication.getInstance().getUser_id());
				params.put("activity_id", getIntent().getStringExtra("id"));
				Log.i("MyLog", "id---===" + getIntent().getStringExtra("id"));
				responseString = RequestDataManager.GetResultByParam("/api/activityapplication/add", params);
				Log.i("msg", "activityapplication:::" + responseString);
			}
			return responseString;
		}

		// 参数：doInBackground()返回的值
		// 这个方法运行在ui线程中，因此，可以在这里更新界面
		@Override
		public void onPostExecute(Object result, int id) {
			if (id==0) {
				try {
					// res is replaced by the parsed response. The progress dialog is dismissed; the
					// views are filled only when result is "0". Any exception in this block,
					// such as an empty data array, is caught below and leaves the rest of the
					// screen unfilled.
					DialogUtils.DismissProgressDialog();
					// String.valueOf turns a null result into the text "null" before parsing, so a
					// null response reaches the parser rather than throwing here.
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					if ("0".equals(res.getResult())) {
						longitude = res.getData()[0].longitude;
						latitude = res.getData()[0].latitude;
						// Ownership test on trimmed ids. A visitor gets the contact row, the join
						// bar unless joined is "1", disabled fields and a share button; the owner
						// gets no contact row or join bar and an edit button.
						if (!res.getData()[0].user_id.trim().equals(MyApplication.getInstance().getUser_id().trim())) {
							isMyHuodong = false;
							lxrLayout.setVisibility(View.VISIBLE);
							if ("1".equals(res.getData()[0].joined)) {
								// 已加入
								bottombar_huodong_layout.setVisibility(View.GONE);
							} else {
								// 没加入
								bottombar_huodong_layout.setVisibility(View.VISIBLE);
							}
							show_member.setVisibility(View.VISIBLE);//查看参与活动者
							title.setEnabled(false);
							content.setEnabled(false);
							address.setEnabled(false);
							date.setEnabled(false);
							setTopRightButtonText("分享");
						} else {
							isMyHuodong = true;
							lxrLayout.setVisibility(View.GONE);
							bottombar_huodong_layout.setVisibility(View.GONE);
							show_member.setVisibility(View.VISIBLE);
							title.setEnabled(true);
							content.setEnabled(true);
							address.setEnabled(true);
							setTopRightButtonText("编辑");
						}
						setTitleString(res.getData()[0].title);
						title.setText(res.getData()[0].title);
						if (!Tool.isEmpty(res.getData()[0].content)) {
							content.setText(res.getData()[0].content);
							// Content longer than three lines is clamped to three with an
							// ellipsis, the arrow is shown and the content area opens the full
							// text in ProductDescriptionActivity with flag 4; shorter content
							// hides the arrow.
							if (content.getLineCount() > 3) {
								content.setMaxLines(3);
								content.setEllipsize(TextUtils.TruncateAt.END);
								findViewById(R.id.right_arrow).setVisibility(View.VISIBLE);
								findViewById(R.id.content_layout).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(MyHuodongDetaile.this, ProductDescriptionActivity.class);
										intent.putExtra("flag", 4);
										intent.putExtra("msg",res.getData()[0].content);
										startActivity(intent);
									}
								});
							} else {
								findViewById(R.id.right_arrow).setVisibility(View.GONE);
							}
						}
						// The count is the length of member_images, or 0 when it is null; e.g.
						// five entries format personnum with 5.
						tv_membercount_huodong.setText(getString(R.string.personnum,
								res.getData()[0].member_images == null ? 0 : res.getData()[0].member_images.length));
						// Each member gets an image view when image_url is non-null, otherwise a
						// letter tile from its name, in array order.
						if (res.getData()[0].member_images != null && res.getData()[0].member_images.length > 0) {
							for (int i = 0; i < res.getData()[0].member_images.length; i++) {
								if (res.getData()[0].member_images[i].image_url != null) {
									addImageView(res.getData()[0].member_images[i].image_url);
								} else {
									addTextView(res.getData()[0].member_images[i].name);
								}
							}
						}
						address.setText(res.getData()[0].address);
						date.setText(res.getData()[0].date);
						time.setText(res.getData()[0].time);
						Log.i("MyLog", "res.getData()[0].date:" + res.getData()[0].date + "  res.getData()[0].time:" + res.getData()[0].time);
						// Date and time are joined with a space and parsed as "yyyy-MM-dd HH:mm".
						// If the current time is past the start, the ended layout is shown and the
						// join bar hidden, overriding the ownership branch above; a parse failure
						// leaves both views as they were.
						String d2str = res.getData()[0].date + " " + res.getData()[0].time;
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						try {
							Date d1 = new Date();
							Date d2 = (Date) df.parse(d2str);
							if (d1.getTime() > d2.getTime()) {
								isoverLayout.setVisibility(View.VISIBLE);
								// 结束
								bottombar_huodong_layout.setVisibility(View.GONE);
							} else {
								isoverLayout.setVisibility(View.GONE);
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
						//头像还是默认头像
						if(!Tool.isEmpty(res.getData()[0].image_url))
						{
							avatar.setVisibility(View.VISIBLE);
							huodong_avatar_txt.setVisibility(View.GONE);
							ImageLoader.getInstance().displayImage(res.getData()[0].image_url, avatar);
						}else {
							avatar.setVisibility(View.GONE);
							huodong_avatar_txt.setVisibility(View.VISIBLE);
							if(res.getData()[0].user_name!=null)
							{
								if(res.getData()[0].user_name.length()>1)
									huodong_avatar_txt.setText(res.getData()[0].user_name.substring(0, 1));
								else
									huodong_avatar_txt.setText(res.getData()[0].user_name);								
							}
						}
						myname_txt.setText(res.getData()[0].user_name);
						//行业、职位、公司等赋值
						if(!Tool.isEmpty(res.getData()[0].industry_id))
						{
							for (int i = 0; i < IndustryData.size(); i++) {
								if (res.getData()[0].industry_id.equals(IndustryData.get(i).id)) {
								      simplehy_txt.setText(IndustryData.get(i).title);
									break;
								}
							}
						}else 	simplehy_txt.setVisibility(View.GONE);							
						
						
							// A company shows its name and divider; is_company_authenticated "0"
							// selects mycomicon1 and any other value, null included, selects
							// mycomicon. No company clears the text and hides both divider and
							// badge.
							if (!Tool.isEmpty(res.getData()[0].company)) {//有公司
								mycompany_txt.setText(res.getData()[0].company);
								person_company_shuxian.setVisibility(View.VISIBLE);
								// 公司是否认证了
								if ("0".equals(res.getData()[0].is_company_authenticated))
									companrz_img.setImageResource(R.drawable.mycomicon1);
								else {
									companrz_img.setImageResource(R.drawable.mycomicon);
								}

							} else {
								mycompany_txt.setText("");
								person_company_shuxian.setVisibility(View.GONE);
								companrz_img.setVisibility(View.GONE);
							}
						
						if (!Tool.isEmpty(res.getData()[0].job)) {// 有职位
							my_job.setText(res.getData()[0].job);
							person_job_shuxian.setVisibility(View.VISIBLE);
						} else {
							person_job_shuxian.setVisibility(View.GONE);
							my_job.setText("");
						}
						// "0" selects right1; any other value, null included, selects right.
						if ("0".equals(res.getData()[0].is_person_authenticated)) {
							personrz_img.setImageResource(R.drawable.right1);
						} else {
							personrz_img.setImageResource(R.drawable.right);
						}
						
						// The chamber and association buttons below follow one rule: hidden when
						// the name is empty, otherwise labelled and opening AboutCommunityActivity
						// with coc_id or association_id as community_id.
						String Coc_name = res.getData()[0].coc_name;
						if (Tool.isEmpty(Coc_name)) {
							IVshanghui.setVisibility(View.GONE);
						} else {
							IVshanghui.setVisibility(View.VISIBLE);
							IVshanghui.setText(Coc_name);
							IVshanghui.setOnClickListener(new View.OnClickListener() {// 有，push到其会详情

									@Override
									public void onClick(View v) {
										Intent intentSH = new Intent(MyHuodongDetaile.this, AboutCommunityActivity.class);

									intentSH.putExtra("community_id", res.getData()[0].coc_id);// 传ID过去

										MyHuodongDetaile.this.startActivity(intentSH);

									}
								});
						}

									String ass_name = res.getData()[0].association_name;

									if (Tool.isEmpty(ass_name)) {// 则不显示按钮
										IVxiehui.setVisibility(View.GONE);
									} else {// 显示按钮

										IVxiehui.setVisibility(View.VISIBLE);
										IVxiehui.setText(ass_name);
										IVxiehui.setOnClickListener(new View.OnClickListener() {// 有，push到其会详情

											@Override
											public void onClick(View v) {
												Intent intentXH = new Intent(MyHuodongDetaile.this, AboutCommunityActivity.class);
												intentXH.putExtra("community_id", res.getData()[0].association_id);// 传ID过去
												MyHuodongDetaile.this.startActivity(intentXH);// 跳转到其会或协会点击后详情页面
											}
										});
									}
						
						// The pager is filled only when images is non-empty; the indicator gets
						// one point per image and MyPageChangeListener keeps it on the selected
						// page.
						if (!Tool.isEmpty(res.getData()[0].images)) {
							ViewPagerAdapter adapter = new ViewPagerAdapter(res);
							mViewPager.setAdapter(adapter);
							mViewPager.setOnPageChangeListener(new MyPageChangeListener());
							mViewPager.setCurrentItem(0);
							indicatorView.setPointCount(MyHuodongDetaile.this, res.getData()[0].images.length);

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (id==1) {
				// A result of "0" shows the timed success dialog; any other result or a parse
				// exception shows the same warning toast.
				OneResult oneResult = new OneResult();
				try {
					oneResult = JsonDataGetApi.getObject(String.valueOf(result), oneResult);
					if ("0".equals(oneResult.getResult())) {
						new TextAlartDialog(MyHuodongDetaile.this, getString(R.string.sendmessageok), 3000).show();
					} else {
						ToastUtil.showToastWaring(MyHuodongDetaile.this, getString(R.string.sendfile));
					}
				} catch (Exception e) {
					ToastUtil.showToastWaring(MyHuodongDetaile.this, getString(R.string.sendfile));
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onCancelled(int id) {
		}
	};

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false leaves the long click unconsumed.
		return false;
	}

	/**
	 * Only onPageSelected acts, moving the indicator to the shown page.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			indicatorView.setSelectedPosition(position);
		}

	}

	/**
	 * 查看图片
	 */
	@Override
	protected void imageBrower(int position, String[] urls) {
		// The activity is started from the application context, which is not an Activity, so
		// FLAG_ACTIVITY_NEW_TASK is required; the full-size URLs and tapped index are passed.
		Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		getApplicationContext().startActivity(intent);
	}

	/**
	 * Pages over the images of the first data entry of the ActivitDetail passed at construction,
	 * not the res field itself.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		public ActivitDetail data;

		public ViewPagerAdapter(ActivitDetail aboutData) {
			data = aboutData;
		}

		// 初始化position位置的界面

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			ImageView view = new ImageView(MyHuodongDetaile.this);
			view.setScaleType(ImageView.ScaleType.FIT_XY);

			// The page shows image_url while a tap opens the browser on the original_image_url
			// array, built anew for each page; e.g. with three images, tapping page 1 opens the
			// browser at index 1 with all three originals.
			ImageLoader.getInstance().displayImage(data.data[0].images[position].image_url, view);
			container.addView(view);

			final String[] allBitmaps_sz = new String[data.data[0].images.length];
			for (int i = 0; i < data.data[0].images.length; i++) {
				allBitmaps_sz[i] = data.data[0].images[i].original_image_url;
			}

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imageBrower(position, allBitmaps_sz);
				}
			});

			return view;
		}

		// 判断instantiateItem(ViewGroup, int)函数所返回来的Key与一个页面视图是否是原来那个

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity works because instantiateItem returns the page view itself as its key.
			return arg0 == arg1;
		}

		// 销毁position位置的界面

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			container.removeView(view);
		}

		@Override
		public int getCount() {
			// Reads images.length with no null check; the adapter is only created after the
			// non-empty images check.
			return data.data[0].images.length;
		}
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_huodongdetaile;
	}

	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	@Override
	protected void RightTopButtonClick() {
		// The owner opens ActivityEditActivity with the activity id; anyone else gets the share
		// dialog for a link built from the same id.
		if (isMyHuodong) {
			Intent intent = new Intent();
			intent.putExtra("activity_id", getIntent().getStringExtra("id"));
			Log.i("MyLog", "activity_id::::" + getIntent().getStringExtra("id"));
			intent.setClass(MyHuodongDetaile.this, ActivityEditActivity.class);
			startActivity(intent);
		} else {
			showShareDialogFragment("http://share.example/activity.php?activity_id="+getIntent().getStringExtra("id"));
		}
	}

	@Override
	protected void onBackKeyDown() {
		// When a share request arrived, the back key asks first: the right button opens the share
		// dialog without finishing, the left button finishes. Otherwise the screen finishes at
		// once.
		if(isNeedShowShare){
			new MyAlartDialog(this, "分享", "是否分享该活动？", "取消","确定", new MyAlartDialog.DialogBtnClickListener() {
						@Override
						public void RightBtnOnClick(View v) {
							showShareDialogFragment("http://share.example/activity.php?activity_id="+getIntent().getStringExtra("id"));
						}
						@Override
						public void LeftBtnOnClick(View v) {
							finish();
						}
					}).show();
		}else{
			finish();	
		}
	}


	@Override
	protected void VoiceButtonClick() {
	}
	
	/**
	 * The string compared in onEvent and removed from the sticky store once handled.
	 */
	public static String EVENTBUS_SHOW_SHARE= "eventbus_show_share_huodong"; // not MyInfoEdit's
	
	/**
	 * Receives every String posted on the default bus; only EVENTBUS_SHOW_SHARE sets the flag.
	 * Removing the sticky event keeps it from being delivered again on a later sticky
	 * registration.
	 */
	public void onEvent(String event){
		Log.d("onEvent:"+event);
		if(event.equals(EVENTBUS_SHOW_SHARE)){//立即显示分享dialog
			isNeedShowShare = true;
			EventBus.getDefault().removeStickyEvent(EVENTBUS_SHOW_SHARE);
		}		
	}
	
	@Override
	protected void onDestroy() {
		// Balances the registerSticky call in init.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
