/*
 * Shows a user's profile, chosen by the "friend_id" intent extra, and lets the viewer chat, add
 * the user as a friend, or use a menu to report, remark, group, blacklist or delete them. init
 * binds the views and starts requests 2 (community membership), 0 (profile detail) and 3
 * (friendship check) through the shared Interactive callback. Requests 1 (delete friend) and 4
 * (send invitation) start later from dialogs. Each request id picks the endpoint in doInBackground
 * and the handler in onPostExecute. The id 0 and id 2 handlers share detail, pageCount and
 * Communities, and the header pager is built only once detail is set, then rebuilt when the other
 * reply lands.
 */
package com.mobile.tcsm.ui.addressbook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.dialog.EditTextDialog;
import com.mobile.tcsm.dialog.MyAlartDialog;
import com.mobile.tcsm.dialog.TextAlartDialog;
import com.mobile.tcsm.jsonbean.FriendShipCheck;
import com.mobile.tcsm.jsonbean.Hobby;
import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.jsonbean.MyJoinCommunity;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.jsonbean.PersonDetailData;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.businessmess.ChitchatActivity;
import com.mobile.tcsm.ui.businessmess.ImagePagerActivity;
import com.mobile.tcsm.ui.find.ProductDetailActivity;
import com.mobile.tcsm.ui.my.MyProductActivity;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.MyXmlSerializer;
import com.mobile.tcsm.utils.StringUtils;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.utils.UtilApp;
import com.mobile.tcsm.view.IndicatorView;
import com.mobile.tcsm.view.PopupOperation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProsonInfoActivity extends BaseActivity {

	private LinearLayout person_info;
	private TextView wsd_txt;
	private PopupOperation popupOperation;

	// 头部背景信息
	private RelativeLayout company_rel;
	private TextView company_text;
	private TextView industry_txt;
	private ImageView product_img;
	private TextView product_desc;
	private TextView job_text;

	// 个人信息
	private TextView name_text;
	private TextView gender_text;
	private TextView qianming_text;
	private TextView birthday_text;
	private TextView homecity;
	private TextView location;
	private TextView phone;
	private TextView email;

	private TextView tv_gong;
	private TextView tv_xu;

	private SharedPreferences sharedPreferences;

	/**
	 * Industry list parsed from the tradesimple.xml asset in init; it stays null if parsing fails,
	 * and findIndustryById then falls back to "--".
	 */
	private ArrayList<Industry> IndustryData;

	/**
	 * Set by the id 0 reply; until then the product row ignores taps because this is empty.
	 */
	protected String product_id;
	/**
	 * Communities the viewed user has joined, filled by the id 2 handler; pager page n (n >= 1)
	 * shows Communities[n - 1].
	 */
	protected MyJoinCommunity.Data.MyCommunity[] Communities;
	/**
	 * Profile taken from the first element of the id 0 reply data and null until then; the pager's
	 * first page reads it directly, so setPagerData is only called once this is set.
	 */
	protected PersonDetailData.Detail detail;

	private Button btnchat, addfiend;

	private TextView hobby;

	/**
	 * User id from the profile reply, passed by the report, remark, group and blacklist menu
	 * entries; null until the id 0 reply succeeds.
	 */
	protected String user_id;
	/**
	 * friend_id comes from the intent and keys every request; friendship holds the id 3 result,
	 * where "1" is the friend case.
	 */
	private String friend_id,friendship;

	private ViewPager viewPager;
	/**
	 * Pager page count: one personal card plus one page per joined community. It starts at 0, so a
	 * pager built before the id 2 reply has no pages; ViewPagerAdapter.getCount reads it live.
	 */
	public int pageCount;

	private IndicatorView indicatorView;

	/**
	 * Invitation text from the add-friend dialog; it must be stored before exeRequest(4) because
	 * the id 4 branch of doInBackground reads it.
	 */
	private String message;

	/**
	 * One callback serves all five request ids: doInBackground maps the id to an endpoint and
	 * parameters, and onPostExecute parses the returned JSON for the same id and updates the
	 * screen.
	 */
	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int id) {

		}

		// Returns the raw response, or null for an id outside 0 to 4. Ids 0, 1 and 3 send the
		// logged-in user plus friend_id. Id 2 sends friend_id alone as user_id, so it asks about
		// the viewed user's memberships. Id 4 sends sender, receiver and the stored message.
		@Override
		public Object doInBackground(Object arg0, int id) {

			Object result = null;
			if (id == 0) {//放其他个人信息
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				params.put("friend_id", friend_id);
				result = RequestDataManager.GetResultByParam(
						"/api/friend/getdetail", params);
				Log.i("MyLog", "URL_FRIENDGETDETAIL:::" + result);
			} else if (id == 1) {//删除好友
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				params.put("friend_id", friend_id);
				result = RequestDataManager.GetResultByParam(
						"/api/phonebook/delete", params);
			} else if (id == 2) {//判断是否加入商会
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", friend_id);
				result = RequestDataManager.GetResultByParam(
						"/api/communitymember/check", params);
			} else if ( id == 3) {//判断是否是好友
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				params.put("friend_id", friend_id);
				result = RequestDataManager.GetResultByParam("/api/friend/check",
						params);

			} else if (id == 4) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("sender_id", MyApplication.getInstance().getUser_id());
				params.put("receiver_id", friend_id);
				params.put("message", message);
				result = RequestDataManager.GetResultByParam(
						"/api/friendinvitation/add", params);
			}
			return result;
		}

		// Ids 0, 1 and 4 dismiss the progress dialog started before their request; ids 2 and 3
		// leave it, so the dialog shown in init closes when the profile reply arrives.
		@Override
		public void onPostExecute(Object result, int id) {

			if (id == 0) {
				DialogUtils.DismissProgressDialog();
				PersonDetailData ud = new PersonDetailData();
				// An empty reply changes nothing on screen; the progress dialog has already been
				// closed above.
				if (!Tool.isEmpty(result)) {
					try {
						ud = JsonDataGetApi.getObject(String.valueOf(result), ud);
						if ("0".equals(ud.getResult())) {
							if (!Tool.isEmpty(ud) && !Tool.isEmpty(ud.getData())) {
								detail = ud.getData()[0];
								user_id = ud.getData()[0].user_id;
								// The chat button is made visible only when the profile reports
								// friendship "1"; no other value changes it here.
								if(ud.getData()[0].friendship.equals("1")){
									btnchat.setVisibility(View.VISIBLE);
								}

								setTitleString(detail.name);
								product_id = detail.product_id;

								ImageLoader.getInstance().displayImage(detail.product_image_url, product_img);
								wsd_txt.setText(detail.percentage + "%");
								company_text.setText(detail.company);
								name_text.setText(detail.name);
								gender_text.setText(detail.gender);
								birthday_text.setText(detail.birthday);
								qianming_text.setText(detail.sign);

								RelativeLayout phone_rel=(RelativeLayout) findViewById(R.id.phone_rel);
								// Phone and email rows are shown only when their visibility flag
								// is exactly "1"; any other value, null included, hides the whole
								// row.
								if ("1".equals(detail.mobile_visibility)) {

									phone.setText(detail.phone);
								}else{
									phone_rel.setVisibility(View.GONE);
								}

								RelativeLayout email_rel=(RelativeLayout) findViewById(R.id.email_rel);
								if ("1".equals(detail.email_visibility)) {
									email.setText(detail.email);
								}else{
									email_rel.setVisibility(View.GONE);
								}

								// Both supply and demand labels use the new-level list, while the
								// company industry below uses the old-level list; all three
								// lookups can return null when nothing matches.
								tv_gong.setText(getSupplyName_new(detail.demand_industry_level));
								tv_xu.setText(getSupplyName_new(detail.supply_industry_level));
								industry_txt.setText(getSupplyName_old(detail.company_industry_id));

								hobby.setText(getHobbyName(detail.hobbies));
								job_text.setText(detail.job);
								product_desc.setText(detail.product_name);
								location.setText(getAreaName(detail.city_id) + " " + getAreaName(detail.district_id));
								homecity.setText(getAreaName(detail.hometown_city_id));

								// Builds the pager with whatever pageCount holds at this moment.
								// If the id 2 response arrives later, it builds the pager again.
								setPagerData();
							}
						} else if ("4".equals(ud.getResult())) {
							// Result "4" shows the errorcode_4 toast and closes the screen; other
							// non-"0" codes leave the screen unfilled. Parse or field errors are
							// printed, and the screen may stay partly filled.
							Toast.makeText(ProsonInfoActivity.this, R.string.errorcode_4, Toast.LENGTH_SHORT).show();
							finish();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} else if (id == 1) {
				DialogUtils.DismissProgressDialog();
				OneResult res = new OneResult();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					if ("0".equals(res.getResult())) {//成功

						ToastUtil.showToastWaring(ProsonInfoActivity.this, getString(R.string.dosuccess));
						finish();
					} else {
						ToastUtil.showToastWaring(ProsonInfoActivity.this, getString(R.string.dofile));
					}

				} catch (Exception e) {
					ToastUtil.showToastWaring(ProsonInfoActivity.this, getString(R.string.dofile));
					e.printStackTrace();
				}

			} else if (id == 2) {
				MyJoinCommunity jc = new MyJoinCommunity();
				try {
					jc = JsonDataGetApi.getObject(String.valueOf(result), jc);
					// No data, no join flag, or joined "0" gives a single page (the personal card)
					// with no indicator. Example: joined "1" with three communities gives
					// pageCount 4, and pages 1 to 3 show Communities[0] to Communities[2].
					if(Tool.isEmpty(jc) || Tool.isEmpty(jc.getData()) || Tool.isEmpty(jc.getData()[0].getJoined()) || "0".equals(jc.getData()[0].getJoined())){
						pageCount = 1;

						indicatorView.setVisibility(View.GONE);
					}else{
						pageCount = jc.getData()[0].getCommunities().length+1;
						Communities = jc.getData()[0].getCommunities();
					}
				} catch (Exception e) {
					// A parse failure falls back to the single personal page in the same way.
					pageCount = 1;
					indicatorView.setVisibility(View.GONE);
					e.printStackTrace();
				}
				// Rebuilds the pager only if the profile has already arrived; otherwise the id 0
				// handler builds it later with the pageCount set here.
				if (detail != null) {
					setPagerData();
				}

			} else if (id == 3) {
				FriendShipCheck check = new FriendShipCheck();
				if (result != null) {
					try {
						check = JsonDataGetApi.getObject(String.valueOf(result), check);

						// Non-friends get an empty top-right button, a hidden personal section and
						// the add-friend button. Friends get the "more" menu button, unless the
						// profile is the viewer's own.
						if ("0".equals(check.getResult())) {
							friendship = check.getData()[0].friendship;
								if (!"1".equals(friendship)) {
									setTopRightButtonText("");

									person_info.setVisibility(View.GONE);
									addfiend.setVisibility(View.VISIBLE);
								} else {
									addfiend.setVisibility(View.GONE);
									if (!friend_id.equals(MyApplication.getInstance().getUser_id())) {
										setTopRightButtonText(getString(R.string.btn_more));
									}
								}
							// On one's own profile the personal section is shown and add-friend
							// hidden whatever the friendship value, overriding the branch above.
							if (friend_id.equals(MyApplication.getInstance().getUser_id())) {
								person_info.setVisibility(View.VISIBLE);
								addfiend.setVisibility(View.GONE);
							}
							}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (id == 4) {
				DialogUtils.DismissProgressDialog();
				OneResult res = new OneResult();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					// Success shows a text dialog; a non-"0" code or a parse exception shows the
					// sendfile warning toast instead.
					if ("0".equals(res.getResult())) {//成功
						new TextAlartDialog(ProsonInfoActivity.this, getString(R.string.sendmessageok), 3000).show();
					} else {
						ToastUtil.showToastWaring(ProsonInfoActivity.this, getString(R.string.sendfile));
					}

				} catch (Exception e) {
					ToastUtil.showToastWaring(ProsonInfoActivity.this, getString(R.string.sendfile));
					e.printStackTrace();
				}

			}
		}

		@Override
		public void onCancelled(int id) {

		}

	};

	/**
	 * Binds views, sets click handlers and starts the requests. Order matters here: initViewpager
	 * binds the pager views before any handler can call setPagerData, and person_info is bound
	 * before the id 3 request whose handler toggles it.
	 */
	@Override
	public void init() {
		// 查询好友信息
		friend_id = getIntent().getStringExtra("friend_id");
		initViewpager();
		try {
			// Read once per screen; findIndustryById searches this list for the card's industry
			// label.
			IndustryData = MyXmlSerializer.readXml(this, getResources().getAssets().open("tradesimple.xml"));

		} catch (Throwable e) {
			e.printStackTrace();
		}

		wsd_txt = (TextView) findViewById(R.id.wsd_txt);

		tv_xu = (TextView) findViewById(R.id.tv_xu);
		tv_gong = (TextView) findViewById(R.id.tv_gong);
		company_rel = (RelativeLayout) findViewById(R.id.company_rel);
		company_text = (TextView) findViewById(R.id.company_text);
		industry_txt = (TextView) findViewById(R.id.Industry_txt);
		product_img = (ImageView) findViewById(R.id.product_img);
		product_desc = (TextView) findViewById(R.id.product_desc);
		job_text = (TextView) findViewById(R.id.job_text);
		name_text = (TextView) findViewById(R.id.name_text);
		gender_text = (TextView) findViewById(R.id.genter_text);
		qianming_text = (TextView) findViewById(R.id.qianming_text);
		birthday_text = (TextView) findViewById(R.id.birthday_text);
		phone = (TextView) findViewById(R.id.phone);
		email = (TextView) findViewById(R.id.email);
		hobby = (TextView) findViewById(R.id.hobby);
		homecity = (TextView) findViewById(R.id.homecity);
		location = (TextView) findViewById(R.id.location);

		// Opens the community page only when the profile has loaded and the company is
		// authenticated; earlier taps do nothing.
		company_rel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (detail != null && "1".equals(detail.is_company_authenticated)) {
					Intent intent = new Intent();
					intent.putExtra("community_id", detail.community_id);
					intent.setClass(ProsonInfoActivity.this, AboutCommunityActivity.class);
					startActivity(intent);
				}

			}
		});

		findViewById(R.id.Product).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// product_id is empty until the id 0 reply. On one's own profile the tap opens the
				// product edit screen; on anyone else's it opens the detail screen.
				if (!Tool.isEmpty(product_id)) {
					Intent product;
					if (friend_id.equals(MyApplication.getInstance().getUser_id())) {
						// 产品编辑界面
						product = new Intent(ProsonInfoActivity.this, MyProductActivity.class);
						product.putExtra("product_id", product_id);
					} else {
						product = new Intent(ProsonInfoActivity.this, ProductDetailActivity.class);
						product.putExtra("product_id", product_id);
					}
					startActivity(product);
				}

			}
		});

		initPopupMenu();

		btnchat = (Button) findViewById(R.id.btnchat);
		btnchat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Chat opens with friend_id as user_id; the name is added only once the profile
				// has loaded, and message_type is passed as 21.
				Intent intent = new Intent();
				intent.putExtra("user_id", friend_id);
				if(detail!=null){
					intent.putExtra("name", detail.name);
				}
				intent.putExtra("message_type", 21);
				intent.setClass(ProsonInfoActivity.this, ChitchatActivity.class);
				startActivity(intent);
			}
		});

		addfiend = (Button) findViewById(R.id.addfriend);
		addfiend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming stores the typed text in message, shows the progress dialog and sends
				// request 4, whose handler closes the dialog.
				new EditTextDialog(ProsonInfoActivity.this, "添加好友", "", "请输入验证消息", "取消", "确定", new EditTextDialog.CallBackListener() {
					@Override
					public void RightBtnOnClick(String text) {
						message = text;
						DialogUtils.startProgressDialog(ProsonInfoActivity.this);
						exeRequest(4, null, interactive);
					}
				}).show();
			}

		});

		// One-time guide overlay: the "isProsonInfo" flag defaults to true, so the overlay shows
		// on the first visit and the flag is then committed as false; tapping the overlay hides
		// it.
		sharedPreferences = getSharedPreferences("share", MODE_PRIVATE);
		boolean isProsonInfo = sharedPreferences.getBoolean("isProsonInfo", true);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		if (isProsonInfo) {
			mRelativeLayout.setVisibility(View.VISIBLE);
			UtilApp.loadIndicatorImg(this, "drawable://" + 2130837866, mMyinfor_img);
			editor.putBoolean("isProsonInfo", false);
			editor.commit();
		}

		mRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRelativeLayout.setVisibility(View.GONE);
			}
		});

		// The progress dialog shown here is closed by the id 0 reply. Requests go out as 2, 0, 3,
		// and the handlers cope with the id 0 and id 2 replies in either order.
		DialogUtils.startProgressDialog(this);
		person_info = (LinearLayout) findViewById(R.id.person_info_personal);
		//判断是否有加入社团
		exeRequest(2, null, interactive);
		//查询个人信息
		exeRequest(0, null, interactive);
		exeRequest(3, null, interactive);
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_personinfo;
	}

	private void initViewpager() {
		indicatorView = (IndicatorView) findViewById(R.id.indicatView);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
	}
	
	/**
	 * Installs a fresh adapter for the current pageCount, returns to the first page and keeps the
	 * indicator dots on the selected page. Both the id 0 and id 2 handlers call it, so it can run
	 * twice per screen.
	 */
	private void setPagerData(){

		Log.v("hl","pageCount = "+pageCount);

		indicatorView.setPointCount(this,pageCount);
		ViewPagerAdapter adapter = new ViewPagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				indicatorView.setSelectedPosition(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * 根据ID查找信息
	 * @param id
	 */
	public String findIndustryById(String id) {
		// Linear search that returns the first matching title; a null list, an empty id or no
		// match gives "--".
		if (!Tool.isEmpty(IndustryData) && !Tool.isEmpty(id)) {
			int size = IndustryData.size();
			for (int i = 0; i < size; i++) {
				if (id.equals(IndustryData.get(i).getId())) {
					return IndustryData.get(i).getTitle();
				}
			}
		}
		return "--";
	}

	/**
	 * 比较区域名字工具
	 * @param city_id
	 */
	private String getAreaName(String city_id) {
		// Returns an empty string when the list or the id is empty or no entry matches. If several
		// entries share the id, the last one wins. Exceptions are caught and also give an empty
		// string.
		String cityName = "";
		try {
			ArrayList<Industry> allData = MyApplication.getInstance().getAllcity();
			if (!Tool.isEmpty(allData) && !Tool.isEmpty(city_id)) {
				for (int i = 0; i < allData.size(); i++) {
					if (allData.get(i).getId().equals(city_id)) {
						cityName = allData.get(i).getTitle();
					}
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
		return cityName;
	}

	/**
	 * 比较求供名字工具,新结构
	 * @param Industry_id
	 */
	private String getSupplyName_new(String Industry_id) {
		// Unlike getAreaName, this returns null rather than an empty string when the list or id is
		// empty or nothing matches. With repeated ids the last match wins, and a caught exception
		// also gives null.
		String supplyName = null;
		try {
			ArrayList<Industry> allData = MyApplication.getInstance().getNewalllevel();
			if (!Tool.isEmpty(allData) && !Tool.isEmpty(Industry_id)) {
				for (int i = 0; i < allData.size(); i++) {
					if (allData.get(i).getId().equals(Industry_id)) {
						supplyName = allData.get(i).getTitle();
					}
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
		return supplyName;
	}

	/**
	 * 比较求供名字工具,旧结构
	 * @param Industry_id
	 */
	private String getSupplyName_old(String Industry_id) {
		// Same lookup as getSupplyName_new, but over the old-level list; here it names the company
		// industry.
		String supplyName = null;
		try {
			ArrayList<Industry> allData = MyApplication.getInstance().getAlllevel();
			if (!Tool.isEmpty(allData) && !Tool.isEmpty(Industry_id)) {
				for (int i = 0; i < allData.size(); i++) {
					if (allData.get(i).getId().equals(Industry_id)) {
						supplyName = allData.get(i).getTitle();
					}
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
		return supplyName;
	}

	/**
	 * 比较爱好名字工具
	 * @param hobbiesList
	 */
	private String getHobbyName(PersonDetailData.Detail.Hobbies[] hobbiesList) {
		// Reads hobbies.xml on every call and joins the matching names with commas, in the asset
		// file's order rather than hobbiesList's. Each match is appended after a comma, and the
		// leading comma is dropped at the end. Example: asset ids 1, 2, 3 and user ids 3, 1 give
		// ",name1,name3", then "name1,name3". An empty hobbiesList returns null.
		String hobbies = null;

		StringBuffer hobbyBuffer = new StringBuffer();
		try {
			ArrayList<Hobby> allData = MyXmlSerializer.readXmlForHobby(this, getResources().getAssets().open("hobbies.xml"));
			if (!Tool.isEmpty(allData) && hobbiesList.length >0) {

				int allsize = allData.size();
				for (int i = 0; i < allsize; i++) {

					int hobsize = hobbiesList.length;
					for (int j = 0; j < hobsize; j++) {
						if (allData.get(i).getId().equals(hobbiesList[j].hobby_id)) {
							Log.i("myLog",hobbiesList[j].hobby_id+"======"+allData.get(i).getId());
							hobbyBuffer.append(",");
							hobbyBuffer.append(allData.get(i).getName());
						}
					}
				}

				hobbies = hobbyBuffer.deleteCharAt(0).toString();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return hobbies;
	}

	/**
	 * Wires five menu entries. Report, remark, group and blacklist pass user_id from the profile
	 * reply to another screen; blacklist asks for confirmation and closes this screen after
	 * starting the next one. Delete asks for confirmation and sends request 1, whose success
	 * closes this screen.
	 */
	private void initPopupMenu() {

		popupOperation = new PopupOperation(this, 2);
		popupOperation.JubaoBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//举报
				popupOperation.dismissPopupWindow();
				Intent intent = new Intent();
				intent.putExtra("reported_user_id", user_id);
				intent.setClass(ProsonInfoActivity.this, ReportActivity.class);
				startActivity(intent);
			}
		});
		popupOperation.RemarkBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 备注
				popupOperation.dismissPopupWindow();
				Intent intent = new Intent();
				intent.putExtra("user_id", user_id);
				intent.setClass(ProsonInfoActivity.this, ModifyRemarkActivity.class);
				startActivity(intent);
			}
		});
		popupOperation.FenzuBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupOperation.dismissPopupWindow();
				Intent intent = new Intent();
				intent.putExtra("stored_user_ids", user_id);
				intent.setClass(ProsonInfoActivity.this, PhoneBookGroupActivity.class);
				startActivity(intent);
			}
		});

		popupOperation.BlacklistBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 移入黑名单
				popupOperation.dismissPopupWindow();
				new MyAlartDialog(ProsonInfoActivity.this, getString(R.string.deletefriend), "确定将好友加入黑名单？", 
						getString(R.string.btn_str_cancel), getString(R.string.btn_str_ok), new MyAlartDialog.DialogBtnClickListener() {

					@Override
					public void RightBtnOnClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("blacklisted_user_id", user_id);
						intent.setClass(ProsonInfoActivity.this, BlackListActivity.class);
						startActivity(intent);
						finish();
					}

					@Override
					public void LeftBtnOnClick(View v) {
					}
				}).show();
			}
		});

		popupOperation.DeleteBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 删除好友
				popupOperation.dismissPopupWindow();
				new MyAlartDialog(ProsonInfoActivity.this, getString(R.string.deletefriend), "确定删除该好友么？", 
						getString(R.string.btn_str_cancel), getString(R.string.btn_str_ok), new MyAlartDialog.DialogBtnClickListener() {
					@Override
					public void RightBtnOnClick(View v) {
						DialogUtils.startProgressDialog(ProsonInfoActivity.this);
						exeRequest(1, null, interactive);
					}

					@Override
					public void LeftBtnOnClick(View v) {
					}
				}).show();
			}
		});
	}

	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	/**
	 * Anchors the menu at the top-right button, whose text the id 3 handler sets to "more" for
	 * friends and clears for others.
	 */
	@Override
	protected void RightTopButtonClick() {
		// 弹出PopupMenu
		popupOperation.showMenuAtLocation(getTopRightButton());

	}

	@Override
	protected void onBackKeyDown() {
		finish();
	}

	@Override
	protected void VoiceButtonClick() {
	}

	@Override
	protected void imageBrower(int position, String[] urls) {
		// Passes the URL array and the start index to the image pager; callers here always pass
		// one URL at index 0.
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
	
	/**
	 * Header pages: position 0 is the viewed user's card built from detail, and each later
	 * position n shows Communities[n - 1]. instantiateItem returns the inflated view itself, which
	 * isViewFromObject compares by identity and destroyItem removes.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = null;
			// One-element array captured by the avatar listener, so the image browser opens this
			// page's full-size image.
			final String[] single_imageString=new String[1];
			if (position == 0) {
				view = LayoutInflater.from(ProsonInfoActivity.this).inflate(R.layout.item_info_personcard, null);
				// 头像
				ImageView avatar = (ImageView) view.findViewById(R.id.avatar_img);
				TextView avatar_txt=(TextView) view.findViewById(R.id.avatar_img_txt);
				avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageView mysex_img = (ImageView) view.findViewById(R.id.mysex_img);
				ImageView person_rzimg = (ImageView) view.findViewById(R.id.person_rzimg);
				ImageView company_rzimg = (ImageView) view.findViewById(R.id.company_rzimg);
				RelativeLayout person_company_layout=(RelativeLayout) view.findViewById(R.id.person_company_layout);
				// Without an avatar URL the first character of the name is shown in place of the
				// image; a null name leaves that text unset.
				if(Tool.isEmpty(detail.image_url)){
					avatar.setVisibility(View.GONE);
					avatar_txt.setVisibility(View.VISIBLE);
					if (detail.name != null) {
						if(StringUtils.isChinese(detail.name)){
							avatar_txt.setText(detail.name.substring(0, 1));
						}else{
							avatar_txt.setText(detail.name.substring(0, 1));
						}
					}
					
				}else{
					
					avatar.setVisibility(View.VISIBLE);
					avatar_txt.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(detail.image_url, avatar);
				}
				
				single_imageString[0]=detail.original_image_url;
				avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						imageBrower(0, single_imageString);
					}
				});
				// Only the two exact gender strings below get an icon; any other value hides it.
				Log.v("hl","detail.gender="+detail.gender);
				// 性别图标
				if ("男".equals(detail.gender)) {
					mysex_img.setImageResource(R.drawable.mysicon);
					mysex_img.setVisibility(View.VISIBLE);
				} else if ("女".equals(detail.gender)) {
					mysex_img.setImageResource(R.drawable.mysicon1);
					mysex_img.setVisibility(View.VISIBLE);
				} else {
					mysex_img.setVisibility(View.GONE);
				}
				// 姓名
				TextView name = (TextView) view.findViewById(R.id.myname_txt);
				name.setText(detail.name);
				// 个人认证
				if ("1".equals(detail.is_person_authenticated)) {
					person_rzimg.setImageResource(R.drawable.right);
				} else {
					person_rzimg.setImageResource(R.drawable.right1);
				}
				// 所在公司
				TextView companyname = (TextView) view.findViewById(R.id.mycompany_txt);
				person_company_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if ("1".equals(detail.is_company_authenticated)) {
							Intent intent = new Intent();
							intent.putExtra("community_id", detail.community_id);
							intent.setClass(ProsonInfoActivity.this, AboutCommunityActivity.class);
							startActivity(intent);
						}
					}
				});
				TextView company_sx=(TextView) view.findViewById(R.id.person_company_shuxian);
				// An empty company hides the separator and the company badge; otherwise the badge
				// reflects whether the company is authenticated.
				if (!Tool.isEmpty(detail.company)) {
					company_sx.setVisibility(View.VISIBLE);
					companyname.setText(detail.company);
					if ("1".equals(detail.is_company_authenticated)) {
						company_rzimg.setImageResource(R.drawable.mycomicon);
					} else {
						company_rzimg.setImageResource(R.drawable.mycomicon1);
					}
				} else {
					company_rzimg.setVisibility(View.GONE);
					company_sx.setVisibility(View.GONE);
					companyname.setText("");
				}
				// 工作 
				TextView my_job = (TextView) view.findViewById(R.id.my_job);
				TextView job_sx=(TextView) view.findViewById(R.id.person_job_shuxian);
				if (!Tool.isEmpty(detail.job)) {
					job_sx.setVisibility(View.VISIBLE);
					my_job.setText(detail.job);
				} else {
					job_sx.setVisibility(View.GONE);
					my_job.setText("");
				}
				TextView simplehy_txt=(TextView) view.findViewById(R.id.simplehy_txt);
				// An empty industry id hides the label; an id missing from the asset list shows
				// "--" from findIndustryById.
				if(!Tool.isEmpty(detail.company_industry_id)){
					simplehy_txt.setText(findIndustryById(detail.company_industry_id));
				}else{
					simplehy_txt.setVisibility(View.GONE);
				}
				
			} else {
				view = LayoutInflater.from(ProsonInfoActivity.this).inflate(R.layout.item_info_community, null);
				//头像
				ImageView avatar = (ImageView) view.findViewById(R.id.avatar_img);
				avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
				//姓名
				TextView name = (TextView) view.findViewById(R.id.myname_txt);
				RelativeLayout community_layout = (RelativeLayout) view.findViewById(R.id.community_layout);
				// Relies on pageCount being Communities.length + 1, which the id 2 handler sets
				// together with Communities.
				name.setText(Communities[position-1].community_name);
				community_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent();
						intent.putExtra("community_id", Communities[position-1].community_id);
						intent.setClass(ProsonInfoActivity.this, AboutCommunityActivity.class);
						startActivity(intent);
					}
				});
				//所在公司
				TextView companyname = (TextView) view.findViewById(R.id.mycompany_txt);
				companyname.setText(Communities[position-1].title);
				
				ImageLoader.getInstance().displayImage(Communities[position-1].image_url, avatar);
				single_imageString[0]=Communities[position-1].original_image_url;
				avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						imageBrower(0, single_imageString);
					}
				});
			}
			container.addView(view);
			return view;
		}

		@Override
		public int getCount() {
			// Read on each call, but each setPagerData call installs a new adapter, and that is
			// how a changed pageCount reaches the pager.
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			View view = (View) object;
			container.removeView(view);
		}
	}
}
