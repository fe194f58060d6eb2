/*
 * Shows one product's detail page, loaded from the server by the "product_id" intent extra. init
 * binds the views and click handlers, then starts request 0 through the Interactive callback.
 * doInBackground posts the user id and product id to /api/product/getdetail. onPostExecute parses
 * the reply into res and fills the image pager, texts, industry and area names, contact card and
 * chamber/association links from the first data element. Whether the viewer owns the product then
 * decides, in surfaceChange, between an edit layout that hides the contact section and a read-only
 * layout that shows it.
 */
package com.mobile.tcsm.ui.find;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils.TruncateAt;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.jsonbean.ProductDetail;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.addressbook.AboutCommunityActivity;
import com.mobile.tcsm.ui.addressbook.ProsonInfoActivity;
import com.mobile.tcsm.ui.businessmess.ImagePagerActivity;
import com.mobile.tcsm.ui.my.MyProductActivity;
import com.mobile.tcsm.ui.publish.ProductDescriptionActivity;
import com.mobile.tcsm.utils.ActivityUtil;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.MyXmlSerializer;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.utils.UtilApp;
import com.mobile.tcsm.view.MyScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the description text, its arrow and the arrow layout; the
 * long-click handler returns false, so long presses are not consumed.
 */
public class ProductDetailActivity extends BaseActivity implements
		OnItemLongClickListener, OnClickListener {
	private final String SERVER_ADDRESS = "http://www.baidu.com/getimage.txt";
	private TextView title, productIndustry, productDes, productMode,
			productArea, productPrice, contact_name, contact_company,
			contact_industry, contact_avatar_txt, contact_job;
	private boolean loopPlayState = false;
	/**
	 * Image entries of the loaded product; null until a successful response, and both the adapter
	 * and loopPlay index it directly.
	 */
	private ProductDetail.DataActivity.images[] mData = null;
	/**
	 * mImageViewList and mViewList are filled together by loadData, so page i and indicator dot i
	 * always belong to the same image; the adapter's page count comes from this list.
	 */
	private List<ImageView> mImageViewList = null;
	private List<View> mViewList = null;
	private ViewPager mViewPager = null;
	private MyPagerAdapter adapter = null;
	private LinearLayout mCustomSpace = null;
	private Handler mHandler = null;
	/**
	 * Starts as an empty bean and is replaced by the parsed response; the click listeners read
	 * res.getData()[0] at tap time, so they see the latest response.
	 */
	private ProductDetail res = new ProductDetail();
	private ImageView personrz_img, companrz_img, contactimg, rightArrow;
	private TextView product_company_shuxian, product_job_shuxian;
	private MyScrollView mMyScrollView;
	private LinearLayout lxrLayout;
	private RelativeLayout lxr;
	private TextView IVshanghui;// 商会
	private TextView IVxiehui;// 协会
	private ArrayList<Industry> IndustryData;

	private SharedPreferences sharedPreferences;

	/******************** 头像相关 ************************/
	private String touxiang_img_url;// 头像图片
	private int PortraitSize;
	private boolean hasSDCard;

	/**
	 * With an avatar URL it shows the loaded image; otherwise it shows the first character of
	 * user_name as text, e.g. "Zhang" gives "Z", while a one-character name is shown whole and a
	 * null name leaves the text unchanged.
	 */
	private void showpic() {
		hasSDCard = ActivityUtil.Has_SDcard();
		PortraitSize = ActivityUtil.dip2px(this, 90);
		// touxiang_img_url is assigned in onPostExecute just before surfaceChange, which is the
		// only caller of this method.
		if (touxiang_img_url != null) {
			contactimg.setVisibility(View.VISIBLE);
			contact_avatar_txt.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(touxiang_img_url, contactimg);
		} else {
			contactimg.setVisibility(View.GONE);
			contact_avatar_txt.setVisibility(View.VISIBLE);
			if (res.getData()[0].user_name != null) {
				if (res.getData()[0].user_name.length() > 1) {
					contact_avatar_txt.setText(res.getData()[0].user_name
							.substring(0, 1));
				} else {
					contact_avatar_txt.setText(res.getData()[0].user_name);
				}
			}
		}

	}

	@Override
	public void init() {
		mMyScrollView = (MyScrollView) findViewById(R.id.myScrollView);
		title = (TextView) findViewById(R.id.productTitle);
		productIndustry = (TextView) findViewById(R.id.productIndustry);
		productDes = (TextView) findViewById(R.id.productDes);
		productMode = (TextView) findViewById(R.id.productMode);
		productArea = (TextView) findViewById(R.id.productArea);
		productPrice = (TextView) findViewById(R.id.productPrice);
		contact_name = (TextView) findViewById(R.id.contact_name);
		contact_industry = (TextView) findViewById(R.id.contact_industry);
		contact_company = (TextView) findViewById(R.id.contact_company);
		contact_job = (TextView) findViewById(R.id.contact_job);
		personrz_img = (ImageView) findViewById(R.id.personrz_img);
		companrz_img = (ImageView) findViewById(R.id.companrz_img);
		product_company_shuxian = (TextView) findViewById(R.id.product_company_shuxian);
		product_job_shuxian = (TextView) findViewById(R.id.product_job_shuxian);
		IVshanghui = (TextView) findViewById(R.id.IVshanghui);
		IVxiehui = (TextView) findViewById(R.id.IVxiehui);
		lxrLayout = (LinearLayout) findViewById(R.id.layout_product);
		lxr = (RelativeLayout) findViewById(R.id.center);
		lxr.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProductDetailActivity.this,
						ProsonInfoActivity.class);
				// Opens the poster's profile, passing the poster's user id, with whitespace
				// trimmed, as "friend_id".
				intent.putExtra("friend_id", res.getData()[0].user_id.trim());
				startActivity(intent);

			}
		});

		contactimg = (ImageView) findViewById(R.id.contact_avater);
		contact_avatar_txt = (TextView) findViewById(R.id.contact_avatar_txt);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// The placeholder background stays visible behind the pager until images are added.
		mViewPager.setBackgroundResource(R.drawable.morentu);
		mCustomSpace = (LinearLayout) findViewById(R.id.custom_space);
		rightArrow = (ImageView) findViewById(R.id.rightArrow);

		mHandler = new Handler();
		mImageViewList = new ArrayList<ImageView>();
		mViewList = new ArrayList<View>();
		adapter = new MyPagerAdapter();
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());

		// Without a "product_id" extra no request is made and no progress dialog appears, so the
		// views keep their layout defaults.
		if (getIntent().getStringExtra("product_id") != null) {
			Log.i("MyLog",
					"product_id:::::"
							+ getIntent().getStringExtra("product_id"));
			DialogUtils.startProgressDialog(this);
			// Id 0 selects the detail request in both doInBackground and onPostExecute; the dialog
			// started here is dismissed in onPostExecute.
			exeRequest(0, null, interactive);
		}
		rightArrow.setOnClickListener(this);
		productDes.setOnClickListener(this);
		sharedPreferences = this.getSharedPreferences("share",
				Context.MODE_PRIVATE);
		// The "isProduct" flag in the "share" preferences defaults to true, so the guide overlay
		// is shown only on the first visit; the flag is then written as false with commit.
		boolean isProduct = sharedPreferences.getBoolean("isProduct", true);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (isProduct) {
			// The empty message makes nhandler scroll the page to its bottom once the main queue
			// reaches it.
			Message msg = new Message();
			nhandler.sendMessage(msg);
			UtilApp.loadIndicatorImg(this,
					"drawable://2130837864", mMyinfor_img2);
			mRelativeLayout2.setVisibility(View.VISIBLE);
			editor.putBoolean("isProduct", false);
			editor.commit();
		}
		mRelativeLayout2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mRelativeLayout2.setVisibility(View.GONE);
			}
		});
		// tradesimple.xml is parsed into IndustryData for findIndustryById; on failure only the
		// stack trace is printed, IndustryData stays null and lookups return "--".
		try {
			IndustryData = MyXmlSerializer
					.readXml(this, getResources()
							.getAssets().open("tradesimple.xml"));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ignores the message content; any message scrolls the scroll view to the bottom.
	 */
	Handler nhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mMyScrollView.fullScroll(ScrollView.FOCUS_DOWN);
		}
	};

	@Override
	protected void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(getApplicationContext(),
				ImagePagerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		getApplicationContext().startActivity(intent);
	}

	/**
	 * For each image it adds a FIT_XY page loaded asynchronously by ImageLoader and a 17x17 px dot
	 * with 10 px side margins. For example, 3 images give 3 pages and 3 dots. Each call appends to
	 * the lists, and nothing happens when mData is null or empty.
	 */
	private void loadData() {
		if (mData != null && mData.length > 0) {
			for (int i = 0; i < mData.length; ++i) {
				// Viewpager
				ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ScaleType.FIT_XY);
				mImageViewList.add(imageView);
				ImageLoader.getInstance().displayImage(mData[i].image_url,
						imageView);

				// custom space
				View view = new View(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						17, 17);
				params.setMargins(10, 0, 10, 0);
				view.setLayoutParams(params);
				view.setBackgroundResource(R.drawable.dot_normal);
				mCustomSpace.addView(view);
				mViewList.add(view);
			}
			// Makes the pager read getCount again now that the lists hold the pages.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_productdetail;
	}

	@Override
	protected void LeftTopButtonClick() {
		// Result code 5 is returned to the caller here and on the back key.
		setResult(5);
		this.finish();
	}

	@Override
	protected void RightTopButtonClick() {
		// Marks the page as owned before opening the user's own product list.
		isOwn = true;
		Intent intent = new Intent(this, MyProductActivity.class);
		startActivity(intent);
	}

	/**
	 * Set in onPostExecute by comparing the current user's id with the poster's id.
	 */
	private boolean isOwn = false;

	/**
	 * The owner gets an "编辑" (edit) button, no contact section and enabled fields; anyone else
	 * sees the contact section with avatar and disabled fields.
	 */
	private void surfaceChange() {
		if (isOwn) {
			setTopRightButtonText("编辑");
			lxrLayout.setVisibility(View.GONE);
			title.setEnabled(true);
			productDes.setEnabled(true);
			productIndustry.setEnabled(true);
			productArea.setEnabled(true);
			productPrice.setEnabled(true);
		} else {
			lxrLayout.setVisibility(View.VISIBLE);// 供求详情下面的详情
			showpic();// 显示联系人头像
			title.setEnabled(false);
			productDes.setEnabled(false);
			productIndustry.setEnabled(false);
			productArea.setEnabled(false);
			productPrice.setEnabled(false);
		}
	}

	@Override
	protected void onBackKeyDown() {
		setResult(5);
		this.finish();
	}

	@Override
	protected void VoiceButtonClick() {
	}

	/**
	 * Logs under the tag "JRSEN"; the cast means only String messages can be passed without a
	 * ClassCastException.
	 */
	private static final class P {
		public static void error(Object message) {
			Log.e("JRSEN", (String) message);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}

	/**
	 * Pages are the prebuilt ImageViews, and each view is also its own key object, which is why
	 * isViewFromObject compares identity.
	 */
	private final class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageViewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			((ViewPager) container).removeView(mImageViewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			Log.i("msg", "instantiateItem  position:::" + position
					+ ",mData.length:::" + mData.length);
			ImageView temp = mImageViewList.get(position);
			// A page whose image_url is null is returned without being added to the container.
			if (mData[position].image_url != null) {
				((ViewPager) container).addView(temp);
				// Collects every image's original URL so that tapping page i opens the full-size
				// viewer at index i with all images available.
				final String[] allBitmaps_sz = new String[res.getData()[0].images.length];
				for (int i = 0; i < res.getData()[0].images.length; i++) {
					allBitmaps_sz[i] = res.getData()[0].images[i].original_image_url;
				}
				temp.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						imageBrower(position, allBitmaps_sz);

					}
				});
				return temp;
			}
			return temp;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Moves the focus highlight between dots. For example, a swipe from page 0 to page 1 resets
	 * dot 0 to normal and marks dot 1 focused; historyPosition starts at 0 to match the first
	 * page.
	 */
	private class MyPageChangeListener implements OnPageChangeListener {
		private int historyPosition = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			mViewList.get(historyPosition).setBackgroundResource(
					R.drawable.dot_normal);
			mViewList.get(position).setBackgroundResource(
					R.drawable.dot_focused);
			historyPosition = position;
		}

	}

	/**
	 * Advances one page every 3000 ms and wraps from the last index to 0, e.g. with 3 images
	 * 0→1→2→0; it reposts itself, so it repeats until removed from mHandler.
	 */
	Runnable loopPlay = new Runnable() {
		@Override
		public void run() {
			int msg = mViewPager.getCurrentItem();
			if (msg == mData.length - 1) {
				msg = 0;
				mViewPager.setCurrentItem(msg);
			} else {
				mViewPager.setCurrentItem(++msg);
			}
			P.error("msg" + msg + "mData" + mData.length);
			mHandler.postDelayed(loopPlay, 3000);
		}
	};

	Interactive interactive = new Interactive() {

		@Override
		public Object doInBackground(Object param, int id) {
			// Ids other than 0 return null.
			String result = null;
			if (id == 0) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_id", MyApplication.getInstance().getUser_id());
				map.put("product_id", getIntent()
						.getStringExtra("product_id"));
				result = RequestDataManager
						.GetResultByParam("/api/product/getdetail", map);
				Log.i("MyLog", "productdetail:::" + result);
			}
			return result;
		}

		@Override
		public void onPostExecute(Object result, int id) {
			DialogUtils.DismissProgressDialog();
			try {
				if (id == 0) {
					// String.valueOf turns a null result into "null"; parse failures and any other
					// exception are caught below and printed, leaving the screen unfilled.
					res = JsonDataGetApi.getObject(
							String.valueOf(result), res);

					if (!Tool.isEmpty(res)) {
						// Only the result code "0" fills the page; any other code leaves the views
						// unchanged.
						if ("0".equals(res.getResult())) {
							// 初始化头信息
							mData = res.getData()[0].images;
							loadData();
							title.setText(res.getData()[0].name);
							setTitleString(res.getData()[0].name.toString());
							// 设置行业
							if (!Tool.isEmpty(res.getData()[0].industry_level4)
									&& !res.getData()[0].industry_level4
											.equals("0")) {
								productIndustry
										.setText(getSupplyName_new(res
												.getData()[0].industry_level4));
							} else if (!Tool
									.isEmpty(res.getData()[0].industry_level3)
									&& !res.getData()[0].industry_level3
											.equals("0")) {
								productIndustry
										.setText(getSupplyName_new(res
												.getData()[0].industry_level3));
							}

							if (!Tool.isEmpty(res.getData()[0].desc)) {
								productDes.setText(res.getData()[0].desc);
								// 加载多时底部显示箭头

								if (productDes.getLineCount() > 3) {
									productDes.setMaxLines(3);
									productDes.setEllipsize(TruncateAt.END);
									rightArrow.setVisibility(View.VISIBLE);
									findViewById(R.id.detail_arrow_layout)
											.setOnClickListener(
													ProductDetailActivity.this);
								} else {
									rightArrow.setVisibility(View.GONE);
								}
							}

							// The area is shown as "city district", with missing names replaced by
							// empty strings, e.g. a known city and a null district give the city
							// name followed by a space.
							String cityName = getAreaName(res.getData()[0].city_id);
							String districtName = getAreaName(res
									.getData()[0].district_id);
							productArea.setText((cityName == null ? "" : cityName) + " "
									+ (districtName == null ? "" : districtName));
							productPrice.setText(res.getData()[0].price);
							contact_name.setText(res.getData()[0].user_name);
							// 个人认证标识
							if ("1".equals(res.getData()[0].is_person_authenticated)) {
								personrz_img.setImageResource(R.drawable.right);
							} else {
								personrz_img
										.setImageResource(R.drawable.right1);
							}
							// The contact industry is resolved from the asset data, so an unknown
							// id shows "--".
							if (!Tool.isEmpty(res.getData()[0].industry_id)) {
								contact_industry.setText(findIndustryById(res
										.getData()[0].industry_id));// 联系人在供求下面的行业
							} else {
								contact_industry.setVisibility(View.GONE);
							}
							if (!Tool.isEmpty(res.getData()[0].company)) {
								contact_company.setText(res.getData()[0].company);
								product_company_shuxian
										.setVisibility(View.VISIBLE);
								// 公司认证标识
								if ("1".equals(res.getData()[0].is_company_authenticated)) {
									companrz_img
											.setImageResource(R.drawable.mycomicon);
								} else {
									companrz_img
											.setImageResource(R.drawable.mycomicon1);
								}
							} else {
								// Without a company, both the separator and the company badge are
								// hidden.
								product_company_shuxian.setVisibility(View.GONE);
								companrz_img.setVisibility(View.GONE);
								contact_company.setText("");
							}
							if (!Tool.isEmpty(res.getData()[0].job)) {
								contact_job.setText(res.getData()[0].job);
								product_job_shuxian.setVisibility(View.VISIBLE);
							} else {
								product_job_shuxian.setVisibility(View.GONE);
								contact_job.setText("");
							}
							String Coc_name = res.getData()[0].coc_name;
							if (Tool.isEmpty(Coc_name)) {
								IVshanghui.setVisibility(View.GONE);
							} else {
								IVshanghui.setVisibility(View.VISIBLE);
								IVshanghui.setText(Coc_name);
								// The listener reads coc_id from res at tap time rather than
								// capturing it now.
								IVshanghui.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										// 跳到商会详情
										Intent intentSH = new Intent(
												ProductDetailActivity.this,
												AboutCommunityActivity.class);
										intentSH.putExtra("community_id",
												res.getData()[0].coc_id);
										startActivity(intentSH);
									}
								});
							}
							String ass_name = res.getData()[0].association_name;
							if (Tool.isEmpty(ass_name)) {
								IVxiehui.setVisibility(View.GONE);
							} else {
								IVxiehui.setVisibility(View.VISIBLE);
								IVxiehui.setText(ass_name);
								IVxiehui.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										// 跳到协会详情
										Intent intentXH = new Intent(
												ProductDetailActivity.this,
												AboutCommunityActivity.class);
										intentXH.putExtra(
												"community_id",
												res.getData()[0].association_id);
										startActivity(intentXH);
									}
								});
							}
							touxiang_img_url = res.getData()[0].image_url;

							// This must follow the touxiang_img_url assignment, because
							// surfaceChange calls showpic, which reads it.
							if (MyApplication.getInstance().getUser_id()
									.equals(res.getData()[0].user_id)) {
								isOwn = true;
							} else {
								isOwn = false;
							}
							surfaceChange();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPreExecute(int id) {

		}

		@Override
		public void onCancelled(int id) {

		}
	};

	/**
	 * 获取行业名
	 * 
	 * @param Industry_id
	 * @return
	 */
	private String getSupplyName_new(String Industry_id) {
		ArrayList<Industry> data3;
		String name = null;
		try {
			data3 = MyApplication.getInstance().getNewalllevel();
			if (Tool.isEmpty(data3) || Tool.isEmpty(Industry_id)) {
			} else
				for (int i = 0; i < data3.size(); i++) {
					if (data3.get(i).getId().equals(Industry_id)) {
						name = data3.get(i).getTitle();
					}
				}
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
		return name;
	}

	/**
	 * 获取行业名
	 * 
	 * @param Industry_id
	 * @return
	 */
	private String getSupplyName_old(String Industry_id) {
		ArrayList<Industry> data3;
		String name = null;
		try {
			data3 = MyApplication.getInstance().getAlllevel();
			if (Tool.isEmpty(data3) || Tool.isEmpty(Industry_id)) {
			} else
				for (int i = 0; i < data3.size(); i++) {
					if (data3.get(i).getId().equals(Industry_id)) {
						name = data3.get(i).getTitle();
					}
				}
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
		return name;
	}

	/**
	 * 获取区域名
	 * 
	 * @param Industry_id
	 * @return
	 */
	private String getAreaName(String Industry_id) {
		ArrayList<Industry> data3;
		String name = null;
		try {
			data3 = MyApplication.getInstance().getAllcity();
			if (Tool.isEmpty(data3) || Tool.isEmpty(Industry_id)) {
			} else
				for (int i = 0; i < data3.size(); i++) {
					if (data3.get(i).getId().equals(Industry_id)) {
						name = data3.get(i).getTitle();
					}
				}
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
		return name;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rightArrow: // the arrow and the text take their own taps: they open it too
		case R.id.productDes:
		case R.id.detail_arrow_layout:
			Intent intent = new Intent(this, ProductDescriptionActivity.class);
			intent.putExtra("flag", 1);
			intent.putExtra("msg", productDes.getText().toString());
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 解析行业ID，对应显示行业名称。
	 * 
	 * @param id
	 * @return
	 */
	public String findIndustryById(String id) {
		if (!Tool.isEmpty(IndustryData) && !Tool.isEmpty(id)) {
			int count = IndustryData.size();
			for (int i = 0; i < count; ++i) {
				if (id.equals(IndustryData.get(i).getId()))
					return IndustryData.get(i).getTitle();
			}
		}

		return "--";
	}

}
