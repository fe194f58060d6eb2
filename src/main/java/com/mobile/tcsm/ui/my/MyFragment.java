/*
 * Builds the user's own "my" tab. On each resume it sends three requests (community membership,
 * user detail, user config) through one Interactive callback. The replies fill shared fields
 * (pageCount, Communities, detail) that feed a ViewPager: the first page is the user's card and
 * each later page is one joined community. A two-step SeekBar switches a larger font, which is
 * saved in preferences, applied by walking the view tree and announced by broadcast. Row clicks
 * open related activities, industry ids are resolved from an asset file, and a handler with worker
 * threads can draw a QR bitmap from a fixed prefix plus the user id.
 */
package com.mobile.tcsm.ui.my;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.k.app.Log;
import com.mobile.tcsm.BaseFragment;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.common.CommonUserDetail;
import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.jsonbean.MyJoinCommunity;
import com.mobile.tcsm.jsonbean.UserConfig;
import com.mobile.tcsm.jsonbean.UserDetail;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.addressbook.AboutCommunityActivity;
import com.mobile.tcsm.ui.addressbook.SocialGroupActivity;
import com.mobile.tcsm.ui.businessmess.ImagePagerActivity;
import com.mobile.tcsm.utils.ActivityUtil;
import com.mobile.tcsm.utils.MyXmlSerializer;
import com.mobile.tcsm.utils.StringUtils;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.view.IndicatorView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

public class MyFragment extends BaseFragment implements OnClickListener,
		OnSeekBarChangeListener {
	int[] pixels = new int[120 * 120];
	public static Bundle savedInstanceState;
	private SharedPreferences sharedPreferences;
	private RelativeLayout setting, huodong, ewm_rel;
	public static View v;
	private Button visiting_btn;
	private RelativeLayout fabu;
	private RelativeLayout attestation;
	String touxiangUrl = "";
	private TextView wsd, myname_txt, mycompany_txt, my_job, simplehy_txt;
	private ImageView avatar, mysex_img, companrz_img, personrz_img;
	private SharedPreferences.Editor editor;
	private LinearLayout myroot;
	private SeekBar playerSeekbar;
	protected UserDetail detail;
	private SharedPreferences sharedPreferences2;
	private ArrayList<Industry> IndustryData;
	private static final int IMAGE_HALFWIDTH = 60;
	public int pageCount;
	private ViewPager viewPager;
	private IndicatorView indicatorView;
	/**
	 * Fixed prefix that the handler joins with the current user id to form the QR code text.
	 */
	public static final String qrStr = "123456789123456789123456789123456789123456789123456789123456789123456789tcsmtcsmtcsmtcsmtcsmtcsmtcsmtcsmtcsmtcsmuserid";// 二维码串
	private Bitmap qrBitmap;
	/**
	 * Filled from the community-check reply; pager page N shows Communities[N - 1], because page 0
	 * is the personal card.
	 */
	protected MyJoinCommunity.Data.MyCommunity Communities[];

	/**
	 * Rebuilds the pager from whatever pageCount and Communities hold when the user-detail reply
	 * arrives. A new adapter is set on every call, and the view resets to page 0.
	 */
	private void setPagerData() {
		Log.v("hl", "pageCount = " + pageCount);
		indicatorView.setPointCount(getActivity(), pageCount);

		ViewPagerAdapter adapter = new ViewPagerAdapter();
		viewPager.setAdapter(adapter); // 设置适配器
		viewPager.setCurrentItem(0); // 设置第一页
		// Keeps the indicator dot in step with the page the user lands on.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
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
	 * Reads the industry asset with Properties.load, which expects key=value lines. If opening or
	 * parsing fails, the exception is printed and a Properties object holding whatever was loaded
	 * (possibly nothing) is still returned.
	 */
	public Properties loadConfig(Context context) {
		Properties properties = new Properties();
		InputStream in = null;
		try {
			in = context.getAssets().open("tradesimple.xml");
			properties.load(in);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return properties;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ewm_rel:
			Intent intent2 = new Intent(getActivity(),
					MyTwoDimensionCodeActivity.class);
			getActivity().startActivity(intent2);
			break;
		case R.id.visiting_btn:
			Intent intent = new Intent();
			intent.setClass(getActivity(), MyInfoEdit.class);
			// Started for a result with request code 0 so that the edit screen's outcome comes
			// back to onActivityResult.
			startActivityForResult(intent, 0);

			break;
		case R.id.fabu:
			Intent intent3 = new Intent(getActivity(),
					SocialGroupActivity.class);
			startActivity(intent3);
			break;
		case R.id.attestation:
			Intent intent1 = new Intent();
			intent1.setClass(getActivity(), MyAttestationActivity.class);
			startActivity(intent1);
			break;
		case R.id.huodong:
			Intent intent4 = new Intent();
			intent4.setClass(getActivity(), MyHuoDongActivity.class);
			startActivity(intent4);
			break;
		case R.id.setting:
			Intent intent5 = new Intent();
			intent5.setClass(getActivity(), MySettingActivity.class);
			startActivity(intent5);
			break;

		default:
			break;
		}

	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.fragment_mymain;
	}

	private void initViewpager(View view) {
		indicatorView = (IndicatorView) view.findViewById(R.id.indicatView);
		viewPager = (ViewPager) view.findViewById(R.id.view_pager);
	}

	@Override
	protected void onMyViewCreated(View view, Bundle savedInstanceStates) {
		// "tcsm_settings" holds the saved font choice under the key "font" (0 normal, 1 large);
		// the editor created below writes to the same file.
		sharedPreferences = getActivity().getSharedPreferences("tcsm_settings",
				Context.MODE_PRIVATE);

		initViewpager(view);
		editor = sharedPreferences.edit();
		myroot = (LinearLayout) view.findViewById(R.id.myroot);

		setting = (RelativeLayout) view.findViewById(R.id.setting);
		huodong = (RelativeLayout) view.findViewById(R.id.huodong);
		visiting_btn = (Button) view.findViewById(R.id.visiting_btn);
		fabu = (RelativeLayout) view.findViewById(R.id.fabu);
		attestation = (RelativeLayout) view.findViewById(R.id.attestation);
		ewm_rel = (RelativeLayout) view.findViewById(R.id.ewm_rel);

		wsd = (TextView) view.findViewById(R.id.wsd_txt);
		myname_txt = (TextView) view.findViewById(R.id.myname_txt);
		mysex_img = (ImageView) view.findViewById(R.id.mysex_img);
		mycompany_txt = (TextView) view.findViewById(R.id.mycompany_txt);
		my_job = (TextView) view.findViewById(R.id.my_job);
		simplehy_txt = (TextView) view.findViewById(R.id.simplehy_txt);
		companrz_img = (ImageView) view.findViewById(R.id.company_rzimg);
		personrz_img = (ImageView) view.findViewById(R.id.person_rzimg);
		playerSeekbar = (SeekBar) view.findViewById(R.id.playerSeekbar);
		// A maximum of 1 limits progress to 0 (normal) or 1 (large text), the only values
		// changeTTFThis distinguishes.
		playerSeekbar.setMax(1);
		playerSeekbar.setOnSeekBarChangeListener(this);
		// The listener is attached first, so restoring progress 1 here reaches onProgressChanged.
		// That call saves the value again, enlarges this screen's text and sends the broadcast.
		if (sharedPreferences.getInt("font", 0) == 1)
			playerSeekbar.setProgress(1);
		try {
			// Industry list used by findIndustryById. If reading fails, the field stays null and
			// lookups return "--".
			IndustryData = MyXmlSerializer.readXml(getActivity(),
					getResources().getAssets().open("tradesimple.xml"));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		setting.setOnClickListener(this);
		huodong.setOnClickListener(this);
		visiting_btn.setOnClickListener(this);
		fabu.setOnClickListener(this);
		attestation.setOnClickListener(this);
		ewm_rel.setOnClickListener(this);
		
		avatar = (ImageView) view.findViewById(R.id.avatar_img);
		// The "share" preferences hold the one-shot "isMyFind" flag that onActivityResult reads.
		sharedPreferences2 = getActivity().getSharedPreferences("share",
				Context.MODE_PRIVATE);

	}

	/**
	 * Page 0 is inflated from the user detail and every other page from one community entry, so
	 * getCount must equal 1 + number of communities.
	 */
	class ViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the inflated view itself as the page key, so an identity
			// comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view;
			if (position == 0) {
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_info_personcard, null);
				ImageView avatar = (ImageView) view.findViewById(R.id.avatar_img);
				avatar.setScaleType(ScaleType.CENTER_CROP);
				TextView avatar_txt = (TextView) view
						.findViewById(R.id.avatar_img_txt);
				ImageView mysex_img = (ImageView) view
						.findViewById(R.id.mysex_img);
				ImageView person_rzimg = (ImageView) view
						.findViewById(R.id.person_rzimg);
				ImageView company_rzimg = (ImageView) view
						.findViewById(R.id.company_rzimg);
				RelativeLayout person_company_layout = (RelativeLayout) view
						.findViewById(R.id.person_company_layout);

				// Needs detail to have been set by a successful user-detail reply; setPagerData is
				// only called after one.
				String img_url = detail.data[0].image_url;
				// Without an image URL the picture is hidden, and the first character of the name
				// is shown in its place as a text badge.
				if (Tool.isEmpty(img_url)) {
					avatar.setVisibility(ImageView.GONE);
					avatar_txt.setVisibility(TextView.VISIBLE);

					try {
						if (detail.data[0].name != null) {
							if (StringUtils.isChinese(detail.data[0].name))
								avatar_txt
										.setText(detail.data[0].name.substring(
												0, 1));
							else
								avatar_txt
										.setText(detail.data[0].name.substring(
												0, 1));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					avatar.setVisibility(ImageView.VISIBLE);
					avatar_txt.setVisibility(TextView.GONE);
					ImageLoader.getInstance().displayImage(img_url, avatar);
				}
				final String[] single_imageString = new String[1];
				// Tapping the avatar opens the browser on a one-element array holding the
				// full-size image URL, starting at index 0.
				single_imageString[0] = detail.data[0].original_image_url;
				avatar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						imageBrower(0, single_imageString);

					}
				});

				// Only the two known gender strings show an icon (mysicon or mysicon1); any other
				// value, including null, hides it.
				if ("男".equals(detail.data[0].gender)) {
					mysex_img.setImageResource(R.drawable.mysicon);
					mysex_img.setVisibility(View.VISIBLE);
				} else if ("女".equals(detail.data[0].gender)) {
					mysex_img.setImageResource(R.drawable.mysicon1);
					mysex_img.setVisibility(View.VISIBLE);
				} else {
					mysex_img.setVisibility(View.GONE);

				}
				// "1" means the person is verified; any other value shows the unverified mark.
				if ("1".equals(detail.data[0].is_person_authenticated)) {
					person_rzimg.setImageResource(R.drawable.right);
				} else {
					person_rzimg.setImageResource(R.drawable.right1);

				}

				// 名字
				TextView name = (TextView) view.findViewById(R.id.myname_txt);
				name.setText(detail.data[0].name);

				// 公司名（短）
				TextView companyname = (TextView) view
						.findViewById(R.id.mycompany_txt);

				person_company_layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the card only opens the community page when the company is
						// verified, passing the user's community_id.
						if ("1".equals(detail.data[0].is_company_authenticated)) {
							Intent intent = new Intent();
							intent.putExtra("community_id",
									detail.data[0].community_id);
							intent.setClass(getActivity(),
									AboutCommunityActivity.class);
							startActivity(intent);
						}

					}
				});

				TextView company_sx = (TextView) view
						.findViewById(R.id.person_company_shuxian);
				// A non-empty company shows the divider and the name, with the icon chosen by
				// company verification; otherwise the icon and divider are hidden and the text is
				// cleared.
				if (!Tool.isEmpty(detail.data[0].company)) {
					company_sx.setVisibility(TextView.VISIBLE);
					companyname.setText(detail.data[0].company);
					if ("1".equals(detail.data[0].is_company_authenticated))
						company_rzimg.setImageResource(R.drawable.mycomicon);
					else
						company_rzimg.setImageResource(R.drawable.mycomicon1);
				} else {
					company_rzimg.setVisibility(ImageView.GONE);
					company_sx.setVisibility(TextView.GONE);
					companyname.setText("");
				}

				// 职位
				TextView my_job = (TextView) view.findViewById(R.id.my_job);
				TextView job_sx = (TextView) view
						.findViewById(R.id.person_job_shuxian);
				if (!Tool.isEmpty(detail.data[0].job)) {
					job_sx.setVisibility(TextView.VISIBLE);
					my_job.setText(detail.data[0].job);
				} else {
					job_sx.setVisibility(TextView.GONE);
					my_job.setText("");
				}
				// 行业
				TextView simplehy_txt = (TextView) view
						.findViewById(R.id.simplehy_txt);
				// The industry id is resolved to its title (or "--" if not found); with no id the
				// row is hidden.
				if (!Tool.isEmpty(detail.data[0].company_industry_id))
					simplehy_txt
							.setText(findIndustryById(detail.data[0].company_industry_id));
				else
					simplehy_txt.setVisibility(TextView.GONE);

			} else {

				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_info_community, null);
				ImageView avatar = (ImageView) view.findViewById(R.id.avatar_img);
				avatar.setScaleType(ScaleType.CENTER_CROP);
				// 名字
				TextView name = (TextView) view.findViewById(R.id.myname_txt);
				RelativeLayout community_layout = (RelativeLayout) view
						.findViewById(R.id.community_layout);
				// Offset by one because page 0 is the personal card. For example, with 3
				// communities pageCount is 4, and pages 1..3 show Communities[0..2].
				name.setText(Communities[position - 1].community_name);
				community_layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("community_id",
								Communities[position - 1].community_id);
						intent.setClass(getActivity(),
								AboutCommunityActivity.class);
						startActivity(intent);

					}
				});

				// 公司名（短）
				TextView companyname = (TextView) view
						.findViewById(R.id.mycompany_txt);
				companyname.setText(Communities[position - 1].title);

				ImageLoader.getInstance().displayImage(
						Communities[position - 1].image_url, avatar);
			}
			// The view must be added to the container here; destroyItem removes the same view
			// object.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			container.removeView(view);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 0:

			// On result code 0 with no returned Intent, this runs once: it shows the bottom
			// button, sets the "find" background and stores isMyFind=false. Because the flag
			// defaults to true, the first return triggers it and later returns do not, until the
			// flag is set back.
			if (data == null || "".equals(data)) {
				boolean isFind = sharedPreferences2.getBoolean("isMyFind", true);
				SharedPreferences.Editor editor = sharedPreferences2.edit();
				if (isFind) {
					mTabsMainActivity.noHideBottomButton();
					mTabsMainActivity.setBottomBg(R.drawable.find);
					editor.putBoolean("isMyFind", false);
					editor.commit();
				}
			}

			break;

		default:

			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The choice is saved before rescaling so that the stored "font" value matches the view
		// state, and other screens reading it after the broadcast see the new value.
		editor.putInt("font", progress);
		editor.commit();
		changeTTFRootThis(progress, myroot);

		Intent intent = new Intent("changettf");
		// Sent with Constants.BROADCAST_PERMISSION as the receiver permission, so only receivers
		// holding that permission get "changettf".
		getActivity().sendBroadcast(intent, Constants.BROADCAST_PERMISSION);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Walks the children of a LinearLayout, RelativeLayout or ScrollView root and hands each to
	 * changeTTFThis, which recurses back here for nested layouts. Other container types are not
	 * descended into.
	 */
	public void changeTTFRootThis(int value, View root) {
		LinearLayout linearlayout = null;
		RelativeLayout relativeLayout = null;
		ScrollView scroll = null;
		if (root instanceof LinearLayout)
			linearlayout = (LinearLayout) root;
		else if (root instanceof RelativeLayout)
			relativeLayout = (RelativeLayout) root;
		else if (root instanceof ScrollView)
			scroll = (ScrollView) root;
		if (linearlayout != null) {

			if (linearlayout.getChildCount() > 0) {
				for (int i = 0; i < linearlayout.getChildCount(); i++) {
					View v = linearlayout.getChildAt(i);
					changeTTFThis(value, v);
				}
			}
		} else if (relativeLayout != null) {
			if (relativeLayout.getChildCount() > 0) {
				for (int i = 0; i < relativeLayout.getChildCount(); i++) {
					View v = relativeLayout.getChildAt(i);
					changeTTFThis(value, v);
				}
			}

		} else if (scroll != null) {
			if (scroll.getChildCount() > 0) {
				for (int i = 0; i < scroll.getChildCount(); i++) {
					View v = scroll.getChildAt(i);
					changeTTFThis(value, v);
				}
			}

		}

	}

	/**
	 * Each call shifts a text view by 2 px rather than setting an absolute size. For example, a 30
	 * px label becomes 32 px at value 1 and returns to 30 px at value 0, so calls must alternate
	 * to stay balanced.
	 */
	private void changeTTFThis(int value, View v) {
		if (v instanceof TextView) {
			if (value == 1)
				((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX,
						((TextView) v).getTextSize() + 2);
			else
				((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX,
						((TextView) v).getTextSize() - 2);
		} else if (v instanceof Button) {
			if (value == 1)
				((Button) v).setTextSize(TypedValue.COMPLEX_UNIT_PX,
						((TextView) v).getTextSize() + 2);
			else
				((Button) v).setTextSize(TypedValue.COMPLEX_UNIT_PX,
						((TextView) v).getTextSize() - 2);
		} else if (v instanceof LinearLayout) {
			LinearLayout linearlayout = (LinearLayout) v;
			if (linearlayout.getChildCount() > 0) {

				changeTTFRootThis(value, linearlayout);
			}
		} else if (v instanceof RelativeLayout) {
			RelativeLayout relativeLayout = (RelativeLayout) v;
			if (relativeLayout.getChildCount() > 0) {

				changeTTFRootThis(value, relativeLayout);
			}
		} else if (v instanceof ScrollView) {

			ScrollView scroll = (ScrollView) v;
			if (scroll.getChildCount() > 0) {

				changeTTFRootThis(value, scroll);
			}
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onResume() {
		// The community check is sent first because its reply sets pageCount and Communities,
		// which setPagerData reads when the user-detail reply (id 1) is handled.
		exeRequest(3, null, interactive);// 社群成员检查请求
		exeRequest(1, null, interactive);// 个人详情请求
		exeRequest(2, null, interactive);// 用户配置请求
		super.onResume();
	}

	private ArrayList<Industry> cityData = null;
	/**
	 * One callback serves all three requests; the id passed to exeRequest selects both the
	 * endpoint in doInBackground and the parsing in onPostExecute.
	 */
	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int id) {

		}

		@Override
		public Object doInBackground(Object arg0, int id) {
			// Any id other than 1, 2 or 3 sends nothing and yields a null result.
			String result = null;
			if (id == 1) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				// request_type "2" is sent only with the detail request.
				params.put("request_type", "2");
				result = RequestDataManager.GetResultByParam("/api/user/getdetail", params);
			} else if (id == 2) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				result = RequestDataManager.GetResultByParam("/api/userconfig/get", params);
				Log.i("myLog", "userconfigresult:::" + result);
			}else if(id==3){
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				result = RequestDataManager.GetResultByParam("/api/communitymember/check", params);
			}
			return result;
		}

		@Override
		public void onCancelled(int id) {

		}

		@Override
		public void onPostExecute(Object result, int id) {
			if (id == 1) {

				UserDetail uid = new UserDetail();

				try {
					// String.valueOf turns a null result into the text "null"; the resulting parse
					// failure is caught below and leaves the screen unchanged.
					uid = JsonDataGetApi.getObject(String.valueOf(result), uid);
					// A result code of "0" marks success; any other code leaves detail and the
					// pager as they were.
					if ("0".equals(uid.getResult())) {
						CommonUserDetail.userdetail = uid;// 静态详情
						detail = uid;

						// The raw JSON is saved under "seriableSpf", and the avatar URL and name
						// go to "loginMsgSettings" for use elsewhere.
						Tool.saveObject(getActivity(),
								result.toString(), "seriableSpf");
						//首页头像
						touxiangUrl = detail.getData()[0].image_url;
						SharedPreferences sp = getActivity().getSharedPreferences(
								"loginMsgSettings", Context.MODE_PRIVATE);
						sp.edit().putString("image_url",
								uid.getData()[0].image_url).commit();
						sp.edit()
								.putString("user_name", uid.getData()[0].name)
								.commit();
						// Shows the profile completion figure, for example a percentage of 80
						// gives "80%".
						wsd.setText(detail.getData()[0].percentage + "%");
						setPagerData();// 传递数据
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if (id == 2) {

				UserConfig userconfig = new UserConfig();

				try {
					userconfig = JsonDataGetApi.getObject(
							String.valueOf(result), userconfig);
					if ("0".equals(userconfig.getResult())) {
						MyApplication.getInstance().setUserconfig(userconfig);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}if (id == 3) {
				MyJoinCommunity jc = new MyJoinCommunity();
				try{
					jc = JsonDataGetApi.getObject(String.valueOf(result), jc);
					// A user counts as a member only when the reply, its data, and a joined value
					// that is neither empty nor "0" are all present. Then pageCount = communities
					// + 1, for example 2 communities give 3 pages.
					if(!Tool.isEmpty(jc) && !Tool.isEmpty(jc.getData()) && !Tool.isEmpty(jc.getData()[0].getJoined())&& !"0".equals(jc.getData()[0].getJoined())){
						pageCount = jc.getData()[0].getCommunities().length +1;
						Communities = jc.getData()[0].getCommunities();
					}else{
						// A non-member, or a reply that fails to parse, gets only the personal
						// card, and the dots are hidden because there is a single page.
						pageCount = 1;
						indicatorView.setVisibility(View.GONE);
					}
				}catch (Exception e) {
					pageCount = 1;
					indicatorView.setVisibility(View.GONE);
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * Linear scan comparing the id with each entry's id. It returns the first match's title, or
	 * "--" when the list or the id is empty or nothing matches.
	 */
	public String findIndustryById(String id) {
		if (!Tool.isEmpty(IndustryData) && !Tool.isEmpty(id)) {
			int size = IndustryData.size();
			for (int i = 0; i < size; i++) {
				if ((id).equals(IndustryData.get(i).getId())) {
					return IndustryData.get(i).getTitle();
				}
			}
		}

		return "--";
	}

	/**
	 * A worker thread only posts message 0, so the QR text and size are worked out on the
	 * handler's thread.
	 */
	private void creatqrpic() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * Created in a field initializer with no Looper argument, so it handles messages on the looper
	 * of the thread that constructs the fragment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String qruserid = qrStr
						+ MyApplication.getInstance().getUser_id();
				// Square size of two thirds of the screen width, using integer division; for
				// example a width of 1080 gives 720.
				int scaleWidth = ActivityUtil.SCREEN_WIDTH * 2 / 3;
				Log.w("生成二维码尺寸scaleWidth:" + scaleWidth);
				createImage(qruserid, scaleWidth, scaleWidth);
				break;
			}
		}
	};

	private void createImage(final String text, final int QR_WIDTH,
			final int QR_HEIGHT) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					QRCodeWriter writer = new QRCodeWriter();
					if (text == null || "".equals(text) || text.length() < 1) {
						Toast.makeText(getActivity(), "无法生成二维码",
								Toast.LENGTH_SHORT).show();
						return;
					}
					writer.encode(text, BarcodeFormat.QR_CODE, QR_WIDTH,
							QR_HEIGHT);
					Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
					// The text is encoded as UTF-8 so that the prefix and user id are byte-encoded
					// predictably.
					hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
					BitMatrix bitMatrix = new QRCodeWriter().encode(text,
							BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
					int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
					for (int y = 0; y < QR_HEIGHT; y++) {
						for (int x = 0; x < QR_WIDTH; x++) {
							if (bitMatrix.get(x, y)) {
								// Row-major index: on a 480-wide code, module (x=3, y=2) goes to
								// index 2*480+3 = 963. Set modules become opaque black and clear
								// ones opaque white.
								pixels[y * QR_WIDTH + x] = 0xff000000;
							} else {
								pixels[y * QR_WIDTH + x] = 0xffffffff;
							}
						}
					}
					// The finished bitmap is stored in qrBitmap on the worker thread; any encoding
					// error is only logged, and qrBitmap is left unchanged.
					qrBitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
							Bitmap.Config.ARGB_8888);
					qrBitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH,
							QR_HEIGHT);
				} catch (Exception e) {
					Log.e(e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * Opens the image viewer on the given URL array, starting at the given index, via the
	 * "image_urls" and "image_index" extras.
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
}
