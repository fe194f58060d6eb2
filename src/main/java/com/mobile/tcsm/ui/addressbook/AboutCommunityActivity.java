/*
 * Shows one community's details, fetched by the "community_id" intent extra, and adapts the screen
 * to the viewer's membership. init wires the views, starts a progress dialog and fires request
 * flag 0; the shared Interactive then runs flag 0 (fetch detail), 1 (join application) or 4
 * (quit), building parameters in doInBackground and handling each reply in onPostExecute. A
 * successful fetch stores aboutData and membership, which setPageData, the pager adapter and the
 * click handlers read afterwards. RightTopButtonClick and onClick dispatch on membership and view
 * id to open other screens or send the follow-up requests. A receiver registered in init closes
 * the screen when a community management broadcast arrives and is unregistered in onDestroy.
 */
package com.mobile.tcsm.ui.addressbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.k.app.Log;
import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.dialog.MyAlartDialog;
import com.mobile.tcsm.dialog.TextAlartDialog;
import com.mobile.tcsm.jsonbean.AboutCommunity;
import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.businessmess.ChitchatActivity;
import com.mobile.tcsm.ui.businessmess.ImagePagerActivity;
import com.mobile.tcsm.ui.publish.ProductDescriptionActivity;
import com.mobile.tcsm.utils.ActivityUtil;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.view.IndicatorView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AboutCommunityActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_mc,tv_notice,tv_js,tv_type,tv_address,tv_membercount,tv_manager;
	private ImageView img_avatar;
    private TextView img_avatar_txt;
	private Button btn_chat, btn_publish;
	private LinearLayout item_member, member_user, layout_bottombar,layout_hangye;
	/**
	 * membership holds the code from the detail reply: "2" gets the manager layout, "1" the member
	 * layout, "0" the non-member layout. It stays null until the first fetch succeeds, so
	 * RightTopButtonClick matches no branch before then.
	 */
	protected String community_id,membership;
	private ViewPager viewPager;
	private IndicatorView indicatorView;
	/**
	 * Created empty in initViewpager and cleared on each successful detail fetch.
	 */
	private ArrayList<Bitmap> allBitmaps;
	private RelativeLayout layout_notice;
	private TextView notice;
	private View midline;
	Button btnExitGroup;

	RelativeLayout rlShare;
	View vLine_Share;

    private RelativeLayout show_member;
    /**
     * Set only after a successful fetch, before setPageData runs; onClick and
     * ViewPagerAdapter.instantiateItem read it.
     */
    private AboutCommunity.AboutData aboutData;//用于传值到公告、介绍界面

	@Override
	public void init() {
		setTitleString(getString(R.string.aboutshequn));
		tv_mc=(TextView) findViewById(R.id.tv_mc);
		tv_notice=(TextView) findViewById(R.id.tv_notice);
		notice=(TextView) findViewById(R.id.notice);
		layout_notice=(RelativeLayout) findViewById(R.id.layout_notice);
		layout_notice.setMinimumHeight(0);//消除RelativeLayout中的空白
		notice.setVisibility(View.GONE);
        findViewById(R.id.lineNotice).setVisibility(View.GONE);
		tv_js=(TextView) findViewById(R.id.tv_js);
		tv_type=(TextView) findViewById(R.id.tv_type_about);
		tv_address=(TextView) findViewById(R.id.tv_address);
		tv_membercount=(TextView) findViewById(R.id.tv_membercount);
		tv_manager=(TextView) findViewById(R.id.tv_manager);
		img_avatar=(ImageView) findViewById(R.id.img_avatar);
        img_avatar_txt=(TextView)findViewById(R.id.img_avatar_txt);
		item_member=(LinearLayout) findViewById(R.id.item_member);
		member_user=(LinearLayout) findViewById(R.id.member_user);
		layout_hangye=(LinearLayout) findViewById(R.id.layout_hangye);
		tv_hangye_about=(TextView) findViewById(R.id.tv_hangye_about);
        show_member=(RelativeLayout) findViewById(R.id.RL_show_member);

		rlShare=(RelativeLayout) findViewById(R.id.rlShare);
		rlShare.setOnClickListener(this);

		vLine_Share=findViewById(R.id.vLine_Share);

		btnExitGroup=(Button) findViewById(R.id.btnExitGroup);

		layout_bottombar=(LinearLayout) findViewById(R.id.layout_bottombar);
		btn_chat=(Button) findViewById(R.id.btn_chat);
		btn_chat.setOnClickListener(this);
		midline=(View) findViewById(R.id.line);
		btn_publish=(Button) findViewById(R.id.btn_publish);
		btn_publish.setOnClickListener(this);
		// The same id goes into the flag 0 and flag 4 requests, the join application and the share
		// link.
		community_id = getIntent().getStringExtra("community_id");
		// The dialog is dismissed in every path of the flag 0 handler: success, empty data,
		// non-"0" result and parse exception.
		DialogUtils.startProgressDialog(this);
		exeRequest(0, null, interactive);
		// setSamePartData uses indicatorView and viewPager, so they must be assigned here before
		// the fetch result is handled.
		initViewpager();
		findViewById(R.id.layout_manager).setOnClickListener(this);
		//注册广播
		IntentFilter intentfilter=new IntentFilter();
		// Only senders holding Constants.BROADCAST_PERMISSION can deliver this action, and it is
		// unregistered in onDestroy.
		intentfilter.addAction("com.android.action.CommunityManagement");
		registerReceiver(mBroadcastReceiver, intentfilter, Constants.BROADCAST_PERMISSION, null);
	}

	//注册的广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.android.action.CommunityManagement")){
				// A management action elsewhere finishes this screen, so stale details are not
				// left on the back stack.
				finish();
			}

		}
	};

    private void initViewpager() {
        allBitmaps = new ArrayList<Bitmap>();
        indicatorView = (IndicatorView) findViewById(R.id.indicatView);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        if(allBitmaps.size() == 0) {
            viewPager.setBackgroundResource(R.drawable.morentu);
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            // Keeps the indicator dot in step with the swiped page; the dot count is set in
            // setSamePartData from images.length.
            public void onPageSelected(int arg0) {
                indicatorView.setSelectedPosition(arg0);
            }
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    protected void imageBrower(int position, String[] urls) {
        Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        getApplicationContext().startActivity(intent);
    }

    @Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_aboutnonmember;
	}

	/**
	 * Fills the shared fields, then shows or hides sections by membership. "2" shows the bottom
	 * bar with chat and publish, the manage button, members, notice, share row and member count.
	 * "1" shows the same but hides publish and its divider, adds the exit button and a share
	 * button. "0" hides members, bottom bar and exit. Any other value gets only the shared part.
	 */
	protected void setPageData(AboutCommunity.AboutData aboutData) {
		setSamePartData(aboutData);
		if ("2".equals(membership)) {
			layout_bottombar.setVisibility(View.VISIBLE);
			setTopRightButtonText(getString(R.string.guanli));
			item_member.setVisibility(View.VISIBLE);
            show_member.setVisibility(View.VISIBLE);
			layout_notice.setVisibility(View.VISIBLE);
			notice.setVisibility(View.VISIBLE);
            findViewById(R.id.lineNotice).setVisibility(View.VISIBLE);
			// Restores the 50dp notice height that init set to 0 while the notice was hidden.
			layout_notice.setMinimumHeight(ActivityUtil.dip2px(this, 50));
			// The count is the length of member_images; for example 6 entries format
			// R.string.personnum with 6.
			tv_membercount.setText(getString(R.string.personnum,aboutData.member_images.length));

			vLine_Share.setVisibility(View.VISIBLE);
			rlShare.setVisibility(View.VISIBLE);
		}else if ("1".equals(membership)) {
			item_member.setVisibility(View.VISIBLE);
            show_member.setVisibility(View.VISIBLE);
			layout_notice.setVisibility(View.VISIBLE);
			notice.setVisibility(View.VISIBLE);
            findViewById(R.id.lineNotice).setVisibility(View.VISIBLE);
			layout_notice.setMinimumHeight(ActivityUtil.dip2px(this, 50));
			layout_bottombar.setVisibility(View.VISIBLE);
			btn_publish.setVisibility(View.GONE);
			midline.setVisibility(View.GONE);
			tv_membercount.setText(getString(R.string.personnum,aboutData.member_images.length));

			vLine_Share.setVisibility(View.VISIBLE);
			btnExitGroup.setVisibility(View.VISIBLE);
			btnExitGroup.setOnClickListener(this);
			setTopRightButtonText("分享");

		}else if ("0".equals(membership)) {
			// Only an open community ("1") offers the join button; otherwise the top right text is
			// cleared, and RightTopButtonClick for "0" still sends the application if tapped.
			if ("1".equals(aboutData.is_open)) {
				setTopRightButtonText(getString(R.string.addin));
			}else {
				setTopRightButtonText("");
			}
			item_member.setVisibility(View.GONE);
			layout_bottombar.setVisibility(View.GONE);
			btnExitGroup.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills fields that every membership level sees: name, type label, notice, intro, location,
	 * manager, avatar, image pager and member avatars.
	 */
	private void setSamePartData(AboutCommunity.AboutData aboutData) {
		tv_mc.setText(aboutData.name);
		// Unlisted type ids leave tv_type with whatever text the layout gives it.
		if("21".equals(aboutData.type_id)){
			tv_type.setText("商会");
		}else if("22".equals(aboutData.type_id)){
			tv_type.setText("协会");
		}else if("23".equals(aboutData.type_id)){
			tv_type.setText("公司");
		}else if("24".equals(aboutData.type_id)){
			tv_type.setText("公益");
		}else if("18".equals(aboutData.type_id)){
			tv_type.setText("圈子");
		}
		if (!Tool.isEmpty(aboutData.notice)) {
			tv_notice.setText(aboutData.notice);

			//在这获取一下textView中的文字行数，如果超过3行则就用省略号截取，否则就不截取
            Log.i("msg", "tv_notice.getLineCount:::" + tv_notice.getLineCount());
			if (tv_notice.getLineCount() > 3) {
				tv_notice.setEllipsize(TextUtils.TruncateAt.END);
				tv_notice.setMaxLines(3);
				findViewById(R.id.notice_right_arrow).setVisibility(View.VISIBLE);
				// layout_notice gets a click listener only in this branch, so a notice of three
				// lines or fewer does not open the full-text screen.
				layout_notice.setOnClickListener(this);
			}else{
				findViewById(R.id.notice_right_arrow).setVisibility(View.GONE);
			}
		}

		if (!Tool.isEmpty(aboutData.intro)) {
			tv_js.setText(aboutData.intro);

			if (tv_js.getLineCount() > 3) {
				tv_js.setEllipsize(TextUtils.TruncateAt.END);
				tv_js.setMaxLines(3);
				findViewById(R.id.des_right_arrow).setVisibility(View.VISIBLE);
				// As with the notice, the intro row is clickable only when the text was cut to
				// three lines.
				findViewById(R.id.layout_js).setOnClickListener(this);
			}else{
				findViewById(R.id.des_right_arrow).setVisibility(View.GONE);
			}
		}
		// Location text is the city title, plus a space and the district title when a district id
		// is given.
		tv_address.setText(getSupplyName(aboutData.city_id,aboutData.district_id));
		tv_manager.setText(aboutData.manager_name);
        // Without an avatar URL the image view is made INVISIBLE, so it keeps its space, and the
        // first character of the manager name shows instead; for example "张三" shows "张". A null
        // name leaves the text empty.
        if (Tool.isEmpty(aboutData.image_url)){
            img_avatar.setVisibility(View.INVISIBLE);
            img_avatar_txt.setVisibility(View.VISIBLE);
            if (aboutData.manager_name != null){
                if (aboutData.manager_name.length() > 1){
                    img_avatar_txt.setText(aboutData.manager_name.substring(0, 1));
                }else{
                    img_avatar_txt.setText(aboutData.manager_name);
                }
            }
        }else{
            img_avatar.setVisibility(View.VISIBLE);
            img_avatar_txt.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(aboutData.image_url, img_avatar);
        }
		// The pager gets an adapter only when there are images; otherwise the default background
		// from initViewpager stays.
		if (aboutData.images != null && aboutData.images.length > 0){
            indicatorView.setPointCount(this, aboutData.images.length);
            ViewPagerAdapter adapter = new ViewPagerAdapter(aboutData);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(0);
        }
        //本地群成员头像
		if(aboutData.member_images != null && aboutData.member_images.length > 0){
			for(int i = 0; i < aboutData.member_images.length ; i ++) {
                // Only a null image_url selects the text avatar; an empty string still goes to the
                // image loader.
                if (aboutData.member_images[i].image_url != null){
                    addImageView(aboutData.member_images[i].image_url);
                }else{
                    addTextView(aboutData.member_images[i].name);
                }

			}
		}
	}
    /**
     * 给member_user添加ImageView
     */
    private void addImageView(String path) {
        // Avatars are 45dp squares, but rightMargin 10 is in raw pixels.
        ImageView iv = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ActivityUtil.dip2px(this, 45), ActivityUtil.dip2px(this, 45));
        params.rightMargin = 10;
        iv.setLayoutParams(params);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.getInstance().displayImage(path, iv);
        member_user.addView(iv);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("community_id", community_id);
                intent.putExtra("usertype","user");
                intent.setClass(AboutCommunityActivity.this, ManageMemberGroupActivity.class);
                // Request code 13 opens the member list as an ordinary user; onActivityResult has
                // an empty body, so no result is handled.
                startActivityForResult(intent, 13);
            }
        });
    }

    /**
     * Text counterpart of addImageView for members without an image, showing the first character
     * of the name with the same size and click target.
     */
    private void addTextView(String name) {
        TextView tv = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ActivityUtil.dip2px(this, 45), ActivityUtil.dip2px(this, 45));
        params.rightMargin = 10;
        tv.setLayoutParams(params);
        tv.setTextSize(15);
        tv.setTextColor(getResources().getColor(R.color.txt_gray1));
        tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_iew));
        tv.setGravity(Gravity.CENTER);
        if (name != null){
            if (name.length() > 1){
                tv.setText(name.substring(0,1));
            }else{
                tv.setText(name);
            }
        }
        member_user.addView(tv);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("community_id", community_id);
                intent.putExtra("usertype","user");
                intent.setClass(AboutCommunityActivity.this, ManageMemberGroupActivity.class);
                startActivityForResult(intent, 13);
            }
        });
    }

	/**
	 * One ImageView per entry of images. getCount reads the stored data while instantiateItem
	 * reads the activity's aboutData field; both hold res.getData()[0] when built from the fetch
	 * handler.
	 */
	class ViewPagerAdapter extends PagerAdapter {
        public AboutCommunity.AboutData data;
        public ViewPagerAdapter(AboutCommunity.AboutData aboutData) {
            data = aboutData;
        }
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView view = new ImageView(AboutCommunityActivity.this);
            ImageLoader.getInstance().displayImage(aboutData.images[position].image_url, view);
            container.addView(view);
            // Built on every instantiateItem from original_image_url, so the full-size browser
            // receives the originals rather than the pager's image_url thumbnails.
            final String[] allBitmaps_sz = new String[aboutData.images.length];
            for (int i = 0; i < aboutData.images.length; i++) {
                allBitmaps_sz[i] = aboutData.images[i].original_image_url;
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageBrower(position, allBitmaps_sz);
                }
            });
            return view;
        }
        public int getCount() {
            return data.images.length;
        }

        public boolean isViewFromObject(View view, Object object) {
            // Each page's view serves as its own key object, so identity comparison is enough.
            return view == object;
        }
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

    }

	/**
	 * Scans the cached city list: an entry matching City_id sets the name and an entry matching
	 * district_id appends a space and its title. With city title "A" then district title "B" in
	 * list order, the result is "A B". Returns null when the list or City_id is empty; any
	 * exception is printed and the value found so far is returned.
	 */
	private String getSupplyName(String City_id,String district_id) {
		String supplyName = null;
		try {
			ArrayList<Industry> allData = MyApplication.getInstance()
					.getAllcity();
			if (!Tool.isEmpty(allData) && !Tool.isEmpty(City_id)) {
				for (int i = 0; i < allData.size(); i++) {
					if (allData.get(i).getId().equals(City_id)) {
						supplyName = allData.get(i).getTitle();
					}
					if (!Tool.isEmpty(district_id) && allData.get(i).getId().equals(district_id)) {
						supplyName = supplyName + " "+allData.get(i).getTitle();
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return supplyName;
	}

	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	@Override
	protected void RightTopButtonClick() {
		// "2" opens the management screen as manager, "0" sends a join application (flag 1) with
		// community_id as the parameter, and "1" opens the share dialog.
		if ("2".equals(membership)) {
			Intent intent = new Intent();
			intent.putExtra("community_id", community_id);
			intent.putExtra("usertype","manager");
			intent.setClass(AboutCommunityActivity.this, CommunityManageActivity.class);
			startActivity(intent);
		}else if ("0".equals(membership)) {
			DialogUtils.startProgressDialog(this);
			exeRequest(1, community_id, interactive);
		}else if ("1".equals(membership)) {
			showShareDialogFragment("http://share.example/business.php?community_id="+community_id);
		}
	}

	@Override
	protected void onBackKeyDown() {
		finish();
	}

	@Override
	protected void VoiceButtonClick() {
	}

	/**
	 * One callback object serves all three requests; flag selects both the request built in
	 * doInBackground and the reply handling in onPostExecute.
	 */
	Interactive interactive = new Interactive() {
		@Override
		public void onPreExecute(int flag) {

		}

		@Override
		public Object doInBackground(Object param, int flag) {
			Map<String, String> parmMap = null;
			String result = null;
			// Flags 0 and 4 read the community_id field, while flag 1 takes its id from param
			// through String.valueOf. Any other flag returns null.
			if (flag == 0) {
				parmMap = new HashMap<String, String>();
				parmMap.put("user_id", MyApplication.getInstance().getUser_id());
				parmMap.put("community_id", community_id);
				result = RequestDataManager.GetResultByParam("/api/community/getdetail", parmMap);
				Log.i("msg", "communityResult::::::"+result);
			} else if (flag == 1) {
				parmMap = new HashMap<String, String>();
				parmMap.put("sender_id", MyApplication.getInstance().getUser_id());
				parmMap.put("community_id", String.valueOf(param));
				result = RequestDataManager.GetResultByParam("/api/communityapplication/add",parmMap);
			}else if (flag == 4) {
				parmMap = new HashMap<String, String>();
				parmMap.put("user_id", MyApplication.getInstance().getUser_id());
				parmMap.put("community_id", community_id);
				result = RequestDataManager.GetResultByParam("/api/communitymember/quit",
						parmMap);
			}
			return result;
		}

		@Override
		public void onPostExecute(Object result, int flag) {
			if (flag == 0) {
				AboutCommunity res = new AboutCommunity();
				try {
					Log.i("msg", "公司"+result.toString());
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
				// "0" is the success code; any other result closes the screen.
				if ("0".equals(res.getResult())) {
					DialogUtils.DismissProgressDialog();
					// An empty data array returns after the dialog is dismissed, leaving the page
					// unfilled.
					if (Tool.isEmpty(res.getData()) || Tool.isEmpty(res.getData()[0])) {
						return;
					}
					if (allBitmaps != null) {
						allBitmaps.clear();
					}
					// Stored before setPageData because the pager adapter and click handlers read
					// these fields rather than the reply.
					aboutData = res.getData()[0];
					membership = res.getData()[0].membership;
					// The industry row is shown only for type "23" with an industry id; type "23"
					// without one leaves the row as the layout sets it.
					if ("23".equals(res.getData()[0].type_id)) {
						if (!Tool.isEmpty(res.getData()[0].industry_id)) {
							layout_hangye.setVisibility(View.VISIBLE);
							tv_hangye_about.setText(getSupplyName_new(res.getData()[0].industry_id));
						}
					}else {
						layout_hangye.setVisibility(View.GONE);
					}
					setPageData(res.getData()[0]);
				} else {
					DialogUtils.DismissProgressDialog();
					finish();
				}
				} catch (Exception e) {
					DialogUtils.DismissProgressDialog();
					e.printStackTrace();
				}
			} else if (flag == 1) {
				DialogUtils.DismissProgressDialog();
				OneResult res = new OneResult();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					// "0" confirms the application was sent and "21" has its own warning; any
					// other code or a parse error shows the generic failure warning.
					if ("0".equals(res.getResult())) {
						new TextAlartDialog(AboutCommunityActivity.this,getString(R.string.sendmessageok),3000).show();
					} else if ("21".equals(res.getResult())) {
						ToastUtil.showToastWaring(AboutCommunityActivity.this, getString(R.string.sendfile1));
					} else {
						ToastUtil.showToastWaring(AboutCommunityActivity.this, getString(R.string.sendfile));
					}
				} catch (Exception e) {
					ToastUtil.showToastWaring(AboutCommunityActivity.this, getString(R.string.sendfile));
					e.printStackTrace();
				}
			} else if (flag == 4) {
				// No progress dialog is started for the quit request, so none is dismissed here.
				OneResult res = new OneResult();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					if ("0".equals(res.getResult())) {
						Intent in = new Intent();
						// On a successful quit this broadcast, sent under the same permission,
						// carries flag 3 to receivers of the "ChitchatActivity" action, then the
						// screen closes.
						in.setAction("ChitchatActivity");
						in.putExtra("flag", 3);
						sendBroadcast(in, Constants.BROADCAST_PERMISSION);
						finish();
					} else {
						ToastUtil.showToastWaring(AboutCommunityActivity.this, "操作失败，请重新操作");
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToastWaring(AboutCommunityActivity.this, "操作失败，请重新操作");
				}
			}
		}

		@Override
		public void onCancelled(int flag) {

		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.layout_notice:
			Intent notice = new Intent(AboutCommunityActivity.this,ProductDescriptionActivity.class);
			notice.putExtra("msg", aboutData.notice);
			notice.putExtra("flag", 8);
			startActivity(notice);
			break;
		case R.id.layout_js:
			Intent in = new Intent(AboutCommunityActivity.this,ProductDescriptionActivity.class);
			in.putExtra("msg", aboutData.intro);
			in.putExtra("flag", 2);
			startActivity(in);
			break;
		case R.id.layout_manager:
		    Intent i = new Intent(this, ProsonInfoActivity.class);
            i.putExtra("friend_id", aboutData.manager_id);
		    startActivity(i);
			break;
		case R.id.rlShare:
			showShareDialogFragment("http://share.example/business.php?community_id="+community_id);
			break;
		case R.id.btnExitGroup:
			new MyAlartDialog(AboutCommunityActivity.this, "退出操作", "确定退出该群吗？",getString(R.string.btn_str_cancel),getString(R.string.btn_str_ok), new MyAlartDialog.DialogBtnClickListener() {

						@Override
						public void LeftBtnOnClick(View v) {


						}
						@Override
						public void RightBtnOnClick(View v) {
							// The quit request runs only on the confirming right button; the left
							// button just closes the dialog.
							exeRequest(4, null, interactive);
						}
					}).show();
			break;
		case R.id.btn_chat://群聊
			Intent intent = new Intent();
			intent.putExtra("community_id", community_id);
			intent.putExtra("name", tv_mc.getText().toString());
			// Message type 22 is passed with the community id and displayed name when opening the
			// group chat.
			intent.putExtra("message_type", 22);
			intent.setClass(AboutCommunityActivity.this, ChitchatActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_publish:
			Intent intent2 = new Intent();
			intent2.putExtra("community_id",community_id);
			intent2.setClass(AboutCommunityActivity.this, PublishActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	};
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in init.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	/**
	 * Looks up the industry title in the cached level list; when several entries share the id the
	 * last one wins, and null is returned when none match or the id is empty.
	 */
	private String getSupplyName_new(String Industry_id) {
		String supplyName = null;
		ArrayList<Industry> allData;
		try {
			allData = MyApplication.getInstance().getAlllevel();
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
     * Assigned in init and filled by the flag 0 handler for type "23" communities.
     */
    private TextView tv_hangye_about;


}
