/*
 * Shows one feed entry, chosen by the "dynamic_id" intent extra, and lets the current user comment
 * on it, forward it or delete it. init binds the views and sends request 0. The single Interactive
 * instance builds the parameters for request ids 0 to 3 in doInBackground, and onPostExecute
 * handles the reply under the same id. The detail reply fills detail and picks one of four layouts
 * from the entry's type and, for type "2", from whether the forwarded entry carries sharing data.
 * Click handlers read detail, activityId and the comment fields, so avatar and activity clicks
 * depend on request 0 having been handled first.
 */
package com.mobile.tcsm.ui.businessmess;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.container.UtilFragment;
import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.DetailCommentsAdapter;
import com.mobile.tcsm.adapter.MyGridAdapter_Detail;
import com.mobile.tcsm.adapter.MyGridAdapter_Detail_zf;
import com.mobile.tcsm.dialog.EditTextDialog;
import com.mobile.tcsm.dialog.MyAlartDialog;
import com.mobile.tcsm.dialog.MyAlartDialog.DialogBtnClickListener;
import com.mobile.tcsm.jsonbean.DynamicDetail;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.jsonbean.PublishComment;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.addressbook.ProsonInfoActivity;
import com.mobile.tcsm.ui.my.MyHuodongDetaile;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.SoftInputMethodUtil;
import com.mobile.tcsm.utils.StringUtils;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.view.MyListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrario.chat.fragment.FragmentEmojiSender;
import com.elrario.chat.manager.EmojiManager;
import com.brivaren.samecitybusiness.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The lint suppression covers the SimpleDateFormat that getStrTimeHuodong builds without a Locale.
 * The class is also the click listener for the views that init registers with
 * setOnClickListener(this), and onClick tells them apart by view id.
 */
@SuppressLint("SimpleDateFormat") 
public class Dynamic_Detail extends BaseActivity implements OnClickListener {
	private RelativeLayout parent;
	/**
	 * Suffix 1 marks views of the type "1" layout and suffix 3 the type "3" layout. The 2_Dongtai
	 * and 2_Huodong views belong to the two type "2" layouts, and the forwarded entry's sharing
	 * data decides which of those two is used.
	 */
	private TextView userName1, userName2_Dongtai,content2_zhuanfa_tv_Dongtai,content2_zhuanfa_tv_Huodong,userName2_from_Huodong,
			userName2_from_Dongtai, userName2_Huodong, userName3, content1,
			content2_Dongtai, content3, createTime1,createTime2_Huodong, createTime2_Dongtai,
			createTime3, huodongTitle,huodongTitle_zhuanfa,  huodongAddress,huodongAddress_zhuanfa,huodongTime,huodongTime_zhuanfa;
	/**
	 * Comment input panel. Evaluate clicks show it, and a touch on the parent, a touch the
	 * activity receives, or a successful comment hides it. Its tag holds the replied user's name,
	 * which is read when publish is tapped.
	 */
	private RelativeLayout pinglun;
	/**
	 * Each type branch of the detail reply makes one of these four visible and hides the other
	 * three.
	 */
	private LinearLayout layout1, layout2_Huodong,layout2_Dongtai, layout3;
	private LinearLayout transmit1, transmit2_Huodong,transmit2_Dongtai, transmit3, evaluate1,
			evaluate2_Huodong,evaluate2_Dongtai, evaluate3,huodongDetail,huodongDetail_zf;
	private ImageView touxiang1, touxiang2_Huodong,touxiang2_Dongtai, touxiang3, img2_Huodong,detail_dongtai_single_pic,detail_dongtai_single_pic_zf,
			img3;
	private EditText msg;
	private Button fabu,btnEmoji;
	private GridView gridView_Dongtai,gridView_Dongtai_zf;
	private TextView touxiang1_txt,touxiang2_Huodong_txt,touxiang2_Dongtai_txt,touxiang3_txt;
	/**
	 * commList1 belongs to the type "1" layout and commList3 to type "3". commList4 belongs to a
	 * forwarded entry without sharing data and commList2 to one with it. When a posted comment
	 * leaves the list with one item, all four get the same new adapter.
	 */
	private MyListView commList1,commList2,commList3,commList4;
	/** 获取保存的用户信息 **/
	private SharedPreferences sharedPreferences;
	/**
	 * Read once in init and sent as dynamic_id with each of the four requests.
	 */
	private String dynamicId;
	/**
	 * Set from sharing.activity_id in a type "3" reply and sent as the "id" extra when the
	 * activity block is tapped. It stays null if no type "3" reply has arrived.
	 */
	private String activityId;
	/**
	 * The forwarded-activity counterpart: it is set from refer.sharing.activity_id when a type "2"
	 * reply has sharing data, and the detail_huodong_details_zf click uses it.
	 */
	private String activityId_zf = null;
	private String timeStr = "";
	/**
	 * Built in the detail reply from the entry's comment list and the poster's name. It is rebuilt
	 * when a posted comment leaves that list with one item; later comments only refresh it.
	 */
	private DetailCommentsAdapter Dadapter = null;
	/**
	 * Parsed detail reply, with data[0] as the shown entry. It is null until the first reply, so
	 * clicks that read data[0] depend on request 0 having been handled.
	 */
	private DynamicDetail detail;
	private TextView delete1, delete2_Huodong,delete2_Dongtai,delete3;;
	/**
	 * Rebuilt on each getStandardDate call, so it holds only the last formatted text.
	 */
	private StringBuffer timespan;
	/**
	 * Created in initEmojiSender and given msg and btnEmoji. After every reply it is told to hide
	 * its panel, with pinglun passed in.
	 */
	private FragmentEmojiSender emojiSender;
	/** Comment text and reply target captured on the UI thread when publish is tapped. **/
	private volatile String commentContent, commentReplyId, commentReplyName;
	/**
	 * Used for the single-picture views. RGB_565 keeps each pixel in two bytes instead of the four
	 * of ARGB_8888, which halves bitmap memory. With reset turned off, the view keeps its old
	 * picture while a new one loads.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()

	.resetViewBeforeLoading(false).bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	@Override
	public void init() {
		btnEmoji=(Button)findViewById(R.id.biaoqing);
		setTitleString("详细");
		// Saved login settings. This screen reads only "user_name" from them, for the local copy
		// of a posted comment.
		sharedPreferences = getApplicationContext().getSharedPreferences(
				"loginMsgSettings", Context.MODE_PRIVATE);
		// getStringExtra gives null when the extra is absent, and that value then goes into every
		// request's parameters as it is.
		dynamicId = getIntent().getStringExtra("dynamic_id");
		detail_dongtai_single_pic = (ImageView) findViewById(R.id.detail_dongtai_single_pic);
		detail_dongtai_single_pic_zf = (ImageView) findViewById(R.id.detail_dongtai_single_pic_zf);
		gridView_Dongtai = (GridView) findViewById(R.id.detail_img1_gv_dongtai);
		gridView_Dongtai_zf=(GridView) findViewById(R.id.detail_img2_gv_dongtai_zf);
		
		touxiang1 = (ImageView) findViewById(R.id.detail_touxiang1);
		touxiang2_Dongtai = (ImageView) findViewById(R.id.detail_touxiang2_dongtai);
		touxiang2_Huodong = (ImageView) findViewById(R.id.detail_touxiang2_huodong);
		touxiang3 = (ImageView) findViewById(R.id.detail_touxiang3);
		
		touxiang1_txt= (TextView) findViewById(R.id.detail_touxiang1_txt);
		touxiang2_Dongtai_txt = (TextView) findViewById(R.id.detail_touxiang2_dongtai_txt);
		touxiang2_Huodong_txt = (TextView) findViewById(R.id.detail_touxiang2_huodong_txt);
		touxiang3_txt = (TextView) findViewById(R.id.detail_touxiang3_txt);
		
		// Each picture avatar and its text avatar share one click case. Either one opens the
		// poster's profile, whichever of the two the reply made visible.
		touxiang1.setOnClickListener(this);
		touxiang2_Dongtai.setOnClickListener(this);
		touxiang2_Huodong.setOnClickListener(this);
		touxiang3.setOnClickListener(this);
		
		touxiang1_txt.setOnClickListener(this);
		touxiang2_Dongtai_txt.setOnClickListener(this);
		touxiang2_Huodong_txt.setOnClickListener(this);
		touxiang3_txt.setOnClickListener(this);
		
		img2_Huodong = (ImageView) findViewById(R.id.detail_img2_zhuanfa_huodong);
		img3 = (ImageView) findViewById(R.id.detail_img3);
		userName1 = (TextView) findViewById(R.id.detail_title1);
		userName2_Dongtai= (TextView) findViewById(R.id.detail_my_username_dongtai);
		userName2_Huodong= (TextView) findViewById(R.id.detail_my_username_huodong);
		userName2_from_Huodong= (TextView) findViewById(R.id.detail_from_username_huodong);
		userName2_from_Dongtai= (TextView) findViewById(R.id.detail_from_username_dongtai);
		userName3 = (TextView) findViewById(R.id.detail_username3);
		content1 = (TextView) findViewById(R.id.detail_details1);
		content2_Dongtai = (TextView) findViewById(R.id.detail_details2_dongtai);
		content2_zhuanfa_tv_Dongtai = (TextView) findViewById(R.id.detail_zhuanfa_tv2_dongtai);
		content2_zhuanfa_tv_Huodong = (TextView) findViewById(R.id.detail_zhuanfa_tv2_huodong);
		content3 = (TextView) findViewById(R.id.detail_huodong_content);
		createTime1 = (TextView) findViewById(R.id.detail_time1);
		createTime2_Huodong = (TextView) findViewById(R.id.detail_time2_huodong);
		createTime2_Dongtai = (TextView) findViewById(R.id.detail_time2_dongtai);
		createTime3 = (TextView) findViewById(R.id.detail_time3);
		huodongTitle = (TextView) findViewById(R.id.detail_title3);
		huodongTitle_zhuanfa = (TextView) findViewById(R.id.detail_title2_zhuanfa_huodong);
		msg = (EditText) findViewById(R.id.detail_msgEdittxt);

		layout1 = (LinearLayout) findViewById(R.id.detail_layout1);
		layout2_Dongtai= (LinearLayout) findViewById(R.id.detail_layout2_dongtai);
		layout2_Huodong= (LinearLayout) findViewById(R.id.detail_layout2_huodong);
		layout3 = (LinearLayout) findViewById(R.id.detail_layout3);

		evaluate1 = (LinearLayout) findViewById(R.id.detail_evaluate1);
		// Each evaluate block opens the comment panel with no reply target.
		evaluate1.setOnClickListener(this);
		evaluate2_Dongtai= (LinearLayout) findViewById(R.id.detail_evaluate2_dongtai);
		evaluate2_Dongtai.setOnClickListener(this);
		evaluate2_Huodong = (LinearLayout) findViewById(R.id.detail_evaluate2_huodong);
		evaluate2_Huodong.setOnClickListener(this);
		evaluate3 = (LinearLayout) findViewById(R.id.detail_evaluate3);
		evaluate3.setOnClickListener(this);
		/** 评论部分 **/
		pinglun = (RelativeLayout) findViewById(R.id.detail_layout_pinglun);

		transmit1 = (LinearLayout) findViewById(R.id.detail_transmit1);
		transmit2_Dongtai= (LinearLayout) findViewById(R.id.detail_transmit2_dongtai);
		transmit2_Huodong = (LinearLayout) findViewById(R.id.detail_transmit2_huodong);
		transmit3 = (LinearLayout) findViewById(R.id.detail_transmit3);
		// All four forward blocks call zhuanfa, which sends the current dynamicId whatever layout
		// is shown.
		transmit1.setOnClickListener(this);
		transmit2_Dongtai.setOnClickListener(this);
		transmit2_Huodong.setOnClickListener(this);
		transmit3.setOnClickListener(this);
		
		delete1 = (TextView) findViewById(R.id.detail_delete1);
		// The detail reply hides the delete view of the shown layout when the poster is not the
		// current user.
		delete1.setOnClickListener(this);
		delete2_Dongtai= (TextView) findViewById(R.id.detail_delete2_dongtai);
		delete2_Dongtai.setOnClickListener(this);
		delete2_Huodong= (TextView) findViewById(R.id.detail_delete2_huodong);
		delete2_Huodong.setOnClickListener(this);
		delete3 = (TextView) findViewById(R.id.detail_delete3);
		delete3.setOnClickListener(this);

		huodongDetail = (LinearLayout) findViewById(R.id.detail_huodong_details);
		// Opens the activity page with activityId. huodongDetail_zf does the same with
		// activityId_zf.
		huodongDetail.setOnClickListener(this);
		
		huodongDetail_zf= (LinearLayout) findViewById(R.id.detail_huodong_details_zf);
		huodongDetail_zf.setOnClickListener(this);

		commList1 = (MyListView) findViewById(R.id.detail_commentlist1);
		commList2 = (MyListView) findViewById(R.id.detail_huodong_commentlist2);
		commList3= (MyListView) findViewById(R.id.detail_commentlist3);
		commList4= (MyListView) findViewById(R.id.detail_dongtai_commentlist4);

		fabu = (Button) findViewById(R.id.detail_fabu);
		// Publishing copies the typed text and the reply target into fields, then sends request 3.
		fabu.setOnClickListener(this);
		
		parent = (RelativeLayout)findViewById(R.id.detail_parent);
		// A touch on the background closes the comment panel and the keyboard and clears the hint.
		// Returning false lets the touch go on to normal handling.
		parent.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				pinglun.setVisibility(View.GONE);
				SoftInputMethodUtil.hideSoftInputFromWindow(getApplicationContext(), pinglun);
				msg.setHint("");
				return false;
			}
		});
		// The progress dialog opens before the detail request and is closed by its response.
		DialogUtils.startProgressDialog(Dynamic_Detail.this);
		// Id 0 selects the detail request in both halves of interactive. The null argument is not
		// read for that id.
		exeRequest(0, null, interactive);
		// Runs after msg and btnEmoji are bound, because the emoji fragment is handed both.
		initEmojiSender();
	}

	/**
	 * One callback object serves all four requests. The int id given to exeRequest selects the
	 * branch in doInBackground and in onPostExecute: 0 detail, 1 delete, 2 forward, 3 comment.
	 */
	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int id) {
		}

		@Override
		public void onPostExecute(Object result, int id) {
			if (id == 0) {
				detail = new DynamicDetail();
				try {
					detail = JsonDataGetApi.getObject(String.valueOf(result),detail);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If parsing throws, detail stays an empty instance, its result is not "0", and
				// nothing is shown.
				DialogUtils.DismissProgressDialog();
				// A result code of "0" marks success in every branch of this callback. The
				// progress dialog is dismissed above this check, so it closes whatever the result.
				if (!Tool.isEmpty(result) && "0".equals(detail.getResult())) {
					if (!Tool.isEmpty(detail) && !Tool.isEmpty(detail.getData())) {
						// The adapter wraps data[0].comments, which may be null here. It is
						// attached below only to the shown layout's list, and only when the
						// comments are non-null.
						Dadapter = new DetailCommentsAdapter(detail.data[0].comments, Dynamic_Detail.this, detail.data[0].user_name);
						// The type string picks the layout. "1" fills layout1 with text and
						// pictures, "3" fills layout3 with an activity title, and "2" fills one of
						// the two forwarded layouts. Any other type leaves everything as laid out.
						if (detail.data[0].type.equals("1")) {
							/** 动态详细信息 **/
							//判断自己只能删除自己发的动态
							if(!detail.data[0].user_id.equals(MyApplication.getInstance().getUser_id())){
								// The delete control stays only when the entry's user_id equals
								// the logged-in user's id.
								delete1.setVisibility(View.GONE);
							}
							/** 没有图像显示自己的用户名第一个字符 **/
							if (Tool.isEmpty(detail.data[0].user_image_url)) {
								touxiang1.setVisibility(View.GONE);
								touxiang1_txt.setVisibility(View.VISIBLE);
								if (StringUtils.isChinese(detail.data[0].user_name)){
									touxiang1_txt.setText(detail.data[0].user_name.substring(0, 1));
								}else if (detail.data[0].user_name != null) {
									// Without a picture URL, the text avatar shows the first
									// character: "Lee" gives "L", and a one-character name is
									// shown whole. A null name that gets past the isChinese check
									// leaves the text unset.
									if (detail.data[0].user_name.length() > 1) {
										touxiang1_txt.setText(detail.data[0].user_name.substring(0, 1));
									} else {
										touxiang1_txt.setText(detail.data[0].user_name);
									}
								}
							} else {
								touxiang1.setVisibility(View.VISIBLE);
								touxiang1_txt.setVisibility(View.GONE);
								/** 头像非空 **/
								ImageLoader.getInstance().displayImage(detail.data[0].user_image_url, touxiang1);
							}
							userName1.setText(detail.data[0].user_name);
							// Tapping the poster's name opens DynamicMyCompanyActivity for that
							// user_id. The listener is set here rather than in init because it
							// reads the reply.
							userName1.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(Dynamic_Detail.this,DynamicMyCompanyActivity.class);
									intent.putExtra("user_id", detail.data[0].user_id);
									startActivity(intent);
								}
							});
							if (Tool.isEmpty(detail.data[0].content)){
								content1.setVisibility(View.GONE);
							}else {
								// Emoji codes in the text become a spannable for display. The
								// forwarder's own note in the type "2" layouts and the type "3"
								// content are set as plain text.
								content1.setText(EmojiManager.convertNormalStringToSpannableString(Dynamic_Detail.this,detail.data[0].content));
							}
							// create_time arrives as a count of seconds in a string and is shown
							// as a relative time.
							createTime1.setText(getStandardDate(detail.data[0].create_time));
							// The adapter is set before the count check. With no pictures or a
							// null array, the grid keeps its layout visibility and this adapter.
							gridView_Dongtai.setAdapter(new MyGridAdapter_Detail(detail.data[0].images,getApplicationContext()));
							// Two or more pictures use the grid. The clicked position indexes
							// imageStrings, which is built from original_image_url in the same
							// order as images.
							if(detail.data[0].images!=null&&(detail.data[0].images).length>1){
								gridView_Dongtai.setVisibility(View.VISIBLE);
								detail_dongtai_single_pic.setVisibility(View.GONE);
								final String[] imageStrings = new String[detail.data[0].images.length];
								for (int i = 0; i < detail.data[0].images.length; i++) {
									imageStrings[i] = detail.data[0].images[i].original_image_url;
								}
								gridView_Dongtai.setOnItemClickListener(new OnItemClickListener() {
											@Override
											public void onItemClick(AdapterView<?> arg0, View arg1,
													int arg2, long arg3) {
											imageBrower(arg2, imageStrings);}});
							}else if(detail.data[0].images!=null&&((detail.data[0].images).length==1)){
								// With exactly one picture, a single view replaces the grid and
								// loads image_url with options. A tap opens original_image_url in
								// the pager.
								gridView_Dongtai.setVisibility(View.GONE);
								detail_dongtai_single_pic.setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage(detail.data[0].images[0].image_url,detail_dongtai_single_pic, options);
								final String[] single_imageStrings=new String[1];
								single_imageStrings[0]=detail.data[0].images[0].original_image_url;
								detail_dongtai_single_pic.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										imageBrower(0, single_imageStrings);
									}
								});
								
							}
							// With null comments no adapter is attached; the first comment posted
							// later attaches one to every list.
							if (detail.data[0].comments != null) {
							commList1.setAdapter(Dadapter);
							}
							layout1.setVisibility(View.VISIBLE);
							layout3.setVisibility(View.GONE);
							layout2_Dongtai.setVisibility(View.GONE);
							layout2_Huodong.setVisibility(View.GONE);
						} else if (detail.data[0].type.equals("3")) {
							/** 活动详细信息 **/
							//判断自己只能删除自己发的活动
							if(!detail.data[0].user_id.equals(MyApplication.getInstance().getUser_id())){
								// Type "3" follows the same delete rule as type "1", using
								// delete3.
								delete3.setVisibility(View.GONE);
							}
							/** 没有图像显示自己的用户名第一个字符 **/
							if (Tool.isEmpty(detail.data[0].user_image_url)) {
								touxiang3.setVisibility(View.GONE);
								touxiang3_txt.setVisibility(View.VISIBLE);
								if (StringUtils.isChinese(detail.data[0].user_name)){
									touxiang3_txt.setText(detail.data[0].user_name.substring(0, 1));
								}else if (detail.data[0].user_name != null) {
									if (detail.data[0].user_name.length() > 1) {
										touxiang3_txt.setText(detail.data[0].user_name.substring(0, 1));
									} else {
										touxiang3_txt.setText(detail.data[0].user_name);
									}
								}
							} else {
								touxiang3.setVisibility(View.VISIBLE);
								touxiang3_txt.setVisibility(View.GONE);
								/** 头像非空 **/
								ImageLoader.getInstance().displayImage(detail.data[0].user_image_url, touxiang3);
							}
							userName3.setText(detail.data[0].user_name);
							userName3.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(Dynamic_Detail.this,DynamicMyCompanyActivity.class);
									intent.putExtra("user_id", detail.data[0].user_id);
									startActivity(intent);
								}
							});
							createTime3
									.setText(getStandardDate(detail.data[0].create_time));
							// sharing supplies the title here and the activity id below, so a type
							// "3" reply needs a non-null sharing.
							huodongTitle.setText(detail.data[0].sharing.title);
							if (Tool.isEmpty(detail.data[0].content)){
								content3.setVisibility(View.GONE);
							}else {
								content3.setText(detail.data[0].content);
							}
							if (detail.data[0].comments != null) {
							commList3.setAdapter(Dadapter);
							}
							layout1.setVisibility(View.GONE);
							layout3.setVisibility(View.VISIBLE);
							layout2_Dongtai.setVisibility(View.GONE);
							layout2_Huodong.setVisibility(View.GONE);
							activityId = detail.data[0].sharing.activity_id;
						} else if (detail.data[0].type.equals("2")) {
						// When refer has no sharing data, the forwarded entry is shown with its
						// text and pictures. Otherwise the forwarded-activity layout is used.
						if(detail.data[0].refer.sharing==null){
							/** 转发动态详细信息 **/
							//判断自己只能删除自己转发的动态
							if(!detail.data[0].user_id.equals(MyApplication.getInstance().getUser_id())){
								delete2_Dongtai.setVisibility(View.GONE);
							}
							/** 没有图像显示自己的用户名第一个字符 **/
							if (Tool.isEmpty(detail.data[0].user_image_url)) {
								touxiang2_Dongtai.setVisibility(View.GONE);
								touxiang2_Dongtai_txt.setVisibility(View.VISIBLE);
								if (StringUtils.isChinese(detail.data[0].user_name)){
									touxiang2_Dongtai_txt.setText(detail.data[0].user_name.substring(0, 1));
								}else if (detail.data[0].user_name != null) {
									if (detail.data[0].user_name.length() > 1) {
										touxiang2_Dongtai_txt.setText(detail.data[0].user_name.substring(0, 1));
									} else {
										touxiang2_Dongtai_txt.setText(detail.data[0].user_name);
									}
								}
							} else {
								touxiang2_Dongtai.setVisibility(View.VISIBLE);
								touxiang2_Dongtai_txt.setVisibility(View.GONE);
								/** 头像非空 **/
								ImageLoader.getInstance().displayImage(detail.data[0].user_image_url, touxiang2_Dongtai);
							}
							userName2_Dongtai.setText(detail.data[0].user_name);
							userName2_Dongtai.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(Dynamic_Detail.this,DynamicMyCompanyActivity.class);
									intent.putExtra("user_id", detail.data[0].user_id);
									startActivity(intent);
								}
							});
							// The "from" name comes from refer, so a tap opens the original
							// poster's page rather than the forwarder's.
							userName2_from_Dongtai.setText(detail.data[0].refer.user_name);
							userName2_from_Dongtai.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(Dynamic_Detail.this,DynamicMyCompanyActivity.class);
									intent.putExtra("user_id", detail.data[0].refer.user_id);
									startActivity(intent);
								}
							});
							// content holds the forwarder's note, while refer.content is the
							// forwarded text shown below.
							if (Tool.isEmpty(detail.data[0].content)){
								content2_zhuanfa_tv_Dongtai.setVisibility(View.GONE);
							}else {
								content2_zhuanfa_tv_Dongtai.setText(detail.data[0].content);
							}
							content2_Dongtai.setText(EmojiManager.convertNormalStringToSpannableString(Dynamic_Detail.this,detail.data[0].refer.content));
							createTime2_Dongtai.setText(getStandardDate(detail.data[0].create_time));
							gridView_Dongtai_zf.setAdapter(new MyGridAdapter_Detail_zf(detail.data[0].refer.images,getApplicationContext()));
							// The grid is made visible first and hidden again only in the
							// one-picture case. With zero or null pictures it therefore stays
							// visible, with an adapter built from that array.
							gridView_Dongtai_zf.setVisibility(View.VISIBLE);
							if(detail.data[0].refer.images!=null&&(detail.data[0].refer.images).length>1){
								detail_dongtai_single_pic_zf.setVisibility(View.GONE);
								final String[] imageStrings = new String[detail.data[0].refer.images.length];
								for (int i = 0; i < detail.data[0].refer.images.length; i++) {
									imageStrings[i] = detail.data[0].refer.images[i].original_image_url;
								}
								gridView_Dongtai_zf.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
									imageBrower(arg2, imageStrings);}});
							}else if(detail.data[0].refer.images!=null&&(detail.data[0].refer.images).length==1){
								gridView_Dongtai_zf.setVisibility(View.GONE);
								detail_dongtai_single_pic_zf.setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage(detail.data[0].refer.images[0].image_url,detail_dongtai_single_pic_zf, options);
								final String[] single_imageStrings=new String[1];
								single_imageStrings[0]=detail.data[0].refer.images[0].original_image_url;
								detail_dongtai_single_pic_zf.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										imageBrower(0, single_imageStrings);
									}
								});
								
							}
							if (detail.data[0].comments != null) {
							commList4.setAdapter(Dadapter);
							}
							layout1.setVisibility(View.GONE);
							layout2_Dongtai.setVisibility(View.VISIBLE);
							layout2_Huodong.setVisibility(View.GONE);
							layout3.setVisibility(View.GONE);
						}else{
							//判断自己只能删除自己发的动态
							if(!detail.data[0].user_id.equals(MyApplication.getInstance().getUser_id())){
								// The forwarded-activity layout follows the same delete rule,
								// using delete2_Huodong.
								delete2_Huodong.setVisibility(View.GONE);
							}
							if (detail.data[0].comments != null) {
							commList2.setAdapter(Dadapter);
							}
							layout1.setVisibility(View.GONE);
							layout2_Dongtai.setVisibility(View.GONE);
							layout2_Huodong.setVisibility(View.VISIBLE);
							layout3.setVisibility(View.GONE);
							/** 转发活动详细信息 **/
							ImageLoader.getInstance().displayImage(detail.data[0].user_image_url, touxiang2_Huodong);
							userName2_from_Huodong.setText(detail.data[0].refer.user_name);
							userName2_from_Huodong.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(Dynamic_Detail.this,DynamicMyCompanyActivity.class);
									intent.putExtra("user_id", detail.data[0].refer.user_id);
									startActivity(intent);
								}
							});
							userName2_Huodong.setText(detail.data[0].user_name);
							userName2_Huodong.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(Dynamic_Detail.this,DynamicMyCompanyActivity.class);
									intent.putExtra("user_id", detail.data[0].user_id);
									startActivity(intent);
								}
							});
							createTime2_Huodong.setText(getStandardDate(detail.data[0].create_time));
						    if (Tool.isEmpty(detail.data[0].content)){
						    	content2_zhuanfa_tv_Huodong.setVisibility(View.GONE);
							}else {
								content2_zhuanfa_tv_Huodong.setVisibility(View.VISIBLE);
								content2_zhuanfa_tv_Huodong.setText(detail.data[0].content);
							}
							// refer.sharing is non-null here because of the check above. Its
							// activity_id feeds the detail_huodong_details_zf click.
							huodongTitle_zhuanfa.setText(detail.data[0].refer.sharing.title);
						    activityId_zf = detail.data[0].refer.sharing.activity_id;
						}
					}
				}
				}
			} else if (id == 1) {
				// 删除动态
				OneResult res = new OneResult();
				try {
					// For the delete reply, success closes this screen and failure shows a warning
					// toast. A parse exception is only printed.
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					if ("0".equals(res.getResult())) {
						finish();
					} else {
						ToastUtil.showToastWaring(getApplicationContext(),
								"删除失败!");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (id == 2) {
				// 转发动态
				OneResult res = new OneResult();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					// For the forward reply, success shows an image toast and failure a warning
					// toast. A null result code throws into the catch, which prints it.
					if (res.getResult().equals("0")) {
						ToastUtil.showImageNoTextToast(Dynamic_Detail.this, 500,R.drawable.fabu_sucsess);
					} else {
						ToastUtil.showToastWaring(getApplicationContext(),
								"转发失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (id == 3) {
				Log.i("msg","result---------" + result);
				// 评论回复
				PublishComment res = new PublishComment();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					if (res.getResult().equals("0")) {
						// On success the panel and keyboard close and a local copy of the comment
						// is appended, so the list updates without reloading the detail.
						pinglun.setVisibility(View.GONE);
						SoftInputMethodUtil.hideSoftInputFromWindow(Dynamic_Detail.this, pinglun);
						
						DynamicDetail details = new DynamicDetail();
						// comment is an inner class of InfoList, which is itself an inner class of
						// DynamicDetail, so each needs an instance of its outer class. details and
						// comm exist only for that.
						com.mobile.tcsm.jsonbean.DynamicDetail.InfoList comm = details.new InfoList();
						DynamicDetail.InfoList.comment comm2 = comm.new comment();
						
						// The local comment copies the text captured when publish was tapped.
						comm2.comment_content=commentContent;
						// The poster's name comes from the saved login settings, or is null if
						// "user_name" was never saved.
						comm2.comment_user_name=sharedPreferences.getString("user_name", null);
						// The new comment's id is taken from data[0] of the server's reply.
						comm2.comment_id=res.getData()[0].comment_id;
						// replied_user_name is set only when publish found a name in pinglun's
						// tag.
						if(commentReplyName!=null){
							comm2.replied_user_name=commentReplyName;
						}
						// A null list is replaced by a new list holding the comment. Otherwise the
						// comment is added at index size, which is the end.
						if(detail.data[0].comments==null){
							ArrayList<DynamicDetail.InfoList.comment> commentslist = new ArrayList<DynamicDetail.InfoList.comment>();	
						commentslist.add(comm2);
						detail.data[0].comments=commentslist;
						}else{
						detail.data[0].comments.add(detail.data[0].comments.size(), comm2);
						}
						// A size of one means the list may be new, so a fresh adapter over it goes
						// on all four lists, the hidden ones included. Larger lists only notify
						// the existing adapter. For example, the first comment on an entry with
						// null comments builds the adapter, and the second only notifies.
						if(detail.data[0].comments.size()<=1){
						Dadapter = new DetailCommentsAdapter(detail.data[0].comments, Dynamic_Detail.this, detail.data[0].user_name);
						commList1.setAdapter(Dadapter);
						commList2.setAdapter(Dadapter);
						commList3.setAdapter(Dadapter);
						commList4.setAdapter(Dadapter);
						}else{
						Dadapter.notifyDataSetChanged();
						}
						// The typed text is cleared only after success, so a failed post keeps it
						// for another try.
						msg.setText("");
					} else {
						ToastUtil.showToastWaring(getApplicationContext(),
								"评论发表失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs after every reply, whatever its id or outcome.
			emojiSender.setSenderPanGONE(pinglun);
		}

		@Override
		public void onCancelled(int id) {
		}

		@Override
		public Object doInBackground(Object arg0, int id) {
			// An id outside 0 to 3 returns null.
			String s = null;
			if (id == 0) {

				Map<String, String> params = new HashMap<String, String>();
				// Besides the entry id, the detail request sends the current user's id.
				params.put("dynamic_id", dynamicId);
				params.put("user_id", MyApplication.getInstance().getUser_id());
				s = RequestDataManager.GetResultByParam(
						"/api/userdynamic/getdetail", params);
				Log.i("myLog", "------uuuu-----"+s);
			} else if (id == 1) {
				// 删除动态
				Map<String, String> params = new HashMap<String, String>();
				// The delete request sends the user and entry ids to /api/userdynamic/delete.
				params.put("user_id", MyApplication.getInstance().getUser_id());
				params.put("dynamic_id", dynamicId);
				s = RequestDataManager.GetResultByParam(
						"/api/userdynamic/delete", params);
				Log.i("myLog", "------iiiii-----"+s);
			}else if (id == 2) {
				// 转发动态
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				params.put("dynamic_id", dynamicId);
				// arg0 is the dialog text from zhuanfa. String.valueOf turns a null argument into
				// the text "null".
				params.put("content", String.valueOf(arg0));
				s = RequestDataManager.GetResultByParam(
						"/api/userdynamic/forward", params);
			} else if (id == 3) {
				// 评论动态
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				params.put("dynamic_id", dynamicId);
				//有回复对象
				if(commentReplyId!=null){
					// replied_user_id is sent only when publish found an id in msg's tag. Evaluate
					// clicks reset that tag to null.
					params.put("replied_user_id", commentReplyId);
				}
				// The comment text was captured from msg when publish was tapped, and the same
				// value is used when the response is handled.
				params.put("content", commentContent);
				s = RequestDataManager.GetResultByParam(
						"/api/userdynamic/addcomment", params);
			}
			return s;
		}

	};

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.dynamic_detail;
	}

	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	@Override
	protected void RightTopButtonClick() {

	}

	@Override
	protected void VoiceButtonClick() {
	}

	@Override
	protected void onBackKeyDown() {
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches that reach the activity close the comment panel and the keyboard. Returning true
		// marks the event as handled.
		pinglun.setVisibility(View.GONE);
		msg.setHint("");
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 2 is InputMethodManager.HIDE_NOT_ALWAYS, so a keyboard shown with SHOW_FORCED stays up.
		imm.hideSoftInputFromWindow(msg.getWindowToken(), 2);
		return true;
	};

	
	//格式化动态时间戳
	public String getStandardDate(String timeStr) {
		// timeStr is a count of seconds; a null or non-numeric value makes Long.parseLong throw
		// NumberFormatException. Example: 3 h 10 min ago gives time = 11,400,000, hour = 3 and day
		// = 0, so "3小时前". Fifty hours ago gives day = 2, so "2天前".
		timespan = new StringBuffer();
		
		// 先将从服务器获得的时间戳Long之。
		long t = Long.parseLong(timeStr);
		// 计算与当前时间的差值（毫秒）
		long time = System.currentTimeMillis()-(t*1000);
		// Whole units, rounded down. For 90 s ago: time = 90000, mill = 90, minute = 1, hour = 0,
		// day = 0, giving "1分钟前".
		long mill = (long)Math.ceil(time/1000);// 秒前
		// time/60 is integer division before the float division by 1000. Dropping that remainder
		// early cannot change the whole-minute result.
		long minute = (long)Math.floor(time/60/1000.0f);// 分钟前
		long hour = (long)Math.floor(time/60/60/1000.0f);// 小时
		long day = (long)Math.floor(time/24/60/60/1000.0f);// 天前

		// The largest unit that is at least 1 is shown. For 30 s: minute = 0, so it falls
		// through to "30秒前". For 1 s, or a timestamp in the future (negative difference), the
		// result is "刚刚".
		if (day > 0) {
			// Days are not capped, so an entry from a month ago reads "30天前".
			timespan.append(day+"天");
		} else if(hour >0){
			// Here day is 0, so hour stays below 24.
			if(hour>=24){
				timespan.append("1天");
			}else{
				timespan.append(hour+"小时");
			}
		}else if(minute >0){
			// Here hour is 0, so minute stays below 60.
			if(minute==60){
				timespan.append("1小时");
			}else{
				timespan.append(minute+"分钟");
			}
		}else if(mill-1>0){
			if(mill==60){
				timespan.append("1分钟");
			}else{
				timespan.append(mill+"秒");
			}
		}else {
			timespan.append("刚刚");
		}
		// "前" follows every unit result but is not added to "刚刚".
		if(!timespan.toString().equals("刚刚")){
			timespan.append("前");
		}
		return timespan.toString();
	}
	//点击事件
	@Override
	public void onClick(View v) {
		// The avatar cases read detail.data[0], so they work as intended only once the detail
		// reply has filled detail.
		switch (v.getId()) {
		case R.id.detail_touxiang1_txt:
		case R.id.detail_touxiang1:
			/** 动态头像点击 **/
			Intent intent_dt = new Intent(Dynamic_Detail.this,ProsonInfoActivity.class);
			intent_dt.putExtra("friend_id", detail.data[0].user_id);
			startActivity(intent_dt);
			break;
		case R.id.detail_delete1:
			new MyAlartDialog(this, "动态删除", "确定删除这条动态信息吗？",
					getString(R.string.btn_str_cancel),
					getString(R.string.btn_str_ok),
					new DialogBtnClickListener() {
						@Override
						public void RightBtnOnClick(View v) {
							// Confirming sends request 1 and cancelling does nothing. All four
							// delete cases use the same dialog.
							exeRequest(1, null, interactive);
						}

						@Override
						public void LeftBtnOnClick(View v) {
						}
					}).show();
			break;
		case R.id.detail_evaluate1:
			pinglun.setVisibility(View.VISIBLE);
			SoftInputMethodUtil.showSoftInput(getApplicationContext());
			// Clearing both tags drops any reply target left from earlier, so this comment is sent
			// without replied_user_id.
			msg.setHint("");
			/**  显示软件盘  **/
			msg.requestFocus();
			pinglun.setTag(null);
			msg.setTag(null);
			break;
		case R.id.detail_transmit1:
			/** 转发动态 **/
			zhuanfa();
			break;
		case R.id.detail_touxiang3_txt:
		case R.id.detail_touxiang3:
			// 活动头像，点击看发布者详情信息
			Intent intent_hd = new Intent(Dynamic_Detail.this,ProsonInfoActivity.class);
			intent_hd.putExtra("friend_id", detail.data[0].user_id);
			startActivity(intent_hd);
			break;
		case R.id.detail_huodong_details:
			Intent intent1 = new Intent(Dynamic_Detail.this,
					MyHuodongDetaile.class);
			// activityId is null unless a type "3" reply has arrived.
			intent1.putExtra("id", activityId);
			startActivity(intent1);
			break;
		case R.id.detail_delete3:
			new MyAlartDialog(this, "动态删除", "确定删除这条动态信息吗？",
					getString(R.string.btn_str_cancel),
					getString(R.string.btn_str_ok),
					new DialogBtnClickListener() {
						@Override
						public void RightBtnOnClick(View v) {
							exeRequest(1, null, interactive);
						}

						@Override
						public void LeftBtnOnClick(View v) {
						}
					}).show();
			break;
		case R.id.detail_evaluate3:
			/**  显示软件盘  **/
			pinglun.setVisibility(View.VISIBLE);
			msg.setHint("");
			/**  显示软件盘  **/
			SoftInputMethodUtil.showSoftInput(getApplicationContext());
			msg.requestFocus();
			pinglun.setTag(null);
			msg.setTag(null);
			break;
		case R.id.detail_transmit3:
			zhuanfa();
			break;
			//转发活动的
		case R.id.detail_touxiang2_huodong_txt:
		case R.id.detail_touxiang2_huodong:
			// 头像，点击看发布者详情信息
			Intent intent_hd_zf = new Intent(Dynamic_Detail.this,ProsonInfoActivity.class);
			intent_hd_zf.putExtra("friend_id", detail.data[0].user_id);
			startActivity(intent_hd_zf);
			break;
		case R.id.detail_huodong_details_zf:
			Intent intent_huodong_zf = new Intent(Dynamic_Detail.this,
					MyHuodongDetaile.class);
			// activityId_zf is null unless a forwarded-activity reply has arrived.
			intent_huodong_zf.putExtra("id", activityId_zf);
			startActivity(intent_huodong_zf);
			break;
		case R.id.detail_delete2_huodong:
			new MyAlartDialog(this, "动态删除", "确定删除这条动态信息吗？",
				getString(R.string.btn_str_cancel),
				getString(R.string.btn_str_ok),
				new DialogBtnClickListener() {
					@Override
					public void RightBtnOnClick(View v) {
						exeRequest(1, null, interactive);
					}

					@Override
					public void LeftBtnOnClick(View v) {
					}
				}).show();
		break;
		case R.id.detail_evaluate2_huodong:
			/**  显示软件盘  **/
			pinglun.setVisibility(View.VISIBLE);
			msg.setHint("");
			/**  显示软件盘  **/
			SoftInputMethodUtil.showSoftInput(getApplicationContext());
			msg.requestFocus();
			pinglun.setTag(null);
			msg.setTag(null);
			break;
		case R.id.detail_transmit2_huodong:
			zhuanfa();
		break;
			//转发动态的
		case R.id.detail_touxiang2_dongtai_txt:
		case R.id.detail_touxiang2_dongtai:
			// 头像，点击看发布者详情信息
			Intent intent_dt_zf = new Intent(Dynamic_Detail.this,ProsonInfoActivity.class);
			intent_dt_zf.putExtra("friend_id", detail.data[0].user_id);
			startActivity(intent_dt_zf);
			break;
		case R.id.detail_delete2_dongtai:
			new MyAlartDialog(this, "动态删除", "确定删除这条动态信息吗？",
				getString(R.string.btn_str_cancel),
				getString(R.string.btn_str_ok),
				new DialogBtnClickListener() {
					@Override
					public void RightBtnOnClick(View v) {
						exeRequest(1, null, interactive);
					}

					@Override
					public void LeftBtnOnClick(View v) {
					}
				}).show();
		break;
		case R.id.detail_evaluate2_dongtai:
			/**  显示软件盘  **/
			pinglun.setVisibility(View.VISIBLE);
			msg.setHint("");
			/**  显示软件盘  **/
			SoftInputMethodUtil.showSoftInput(getApplicationContext());
			msg.requestFocus();
			pinglun.setTag(null);
			msg.setTag(null);
			/**  显示 输入表情 fragment  对话  **/
			UtilFragment.replaceFragment(R.id.rlContainer_dynamic, emojiSender, Dynamic_Detail.this);
			break;
		case R.id.detail_transmit2_dongtai:
			zhuanfa();
		break;
		case R.id.detail_fabu:
			// 评论此 dynamicid 下的动态
			commentContent = msg.getText().toString();
			// A missing tag becomes null here. That leaves replied_user_id out of the request and
			// replied_user_name off the local copy.
			commentReplyId = msg.getTag()!=null ? msg.getTag().toString() : null;
			commentReplyName = pinglun.getTag()!=null ? pinglun.getTag().toString() : null;
			exeRequest(3, null, interactive);
			break;
		default:
			break;
		}

	}
	
    /**
     * Sets a ListView's height to the sum of its rows' measured heights plus the dividers, so the
     * list takes its full height. A null adapter leaves the height unchanged, and so does an empty
     * one, because the loop never runs.
     */
    public static void setListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // getView is called with a null convertView, so each row is built fresh. measure(0, 0)
        // passes UNSPECIFIED for both sides.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // The height is written on every pass, but only the last pass counts. Three rows of
            // 100 px with a 2 px divider give 300 + 2 × 2 = 304.
            params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            listView.setLayoutParams(params);
        }
    }
    
    /**
     * Formats a count of seconds as yyyy-MM-dd in the device's default time zone, so "86400" gives
     * 1970-01-02 under UTC. "" gives "", a null time throws on time.equals, and a non-number
     * throws NumberFormatException.
     */
    public String getStrTimeHuodong(String time){
		String re_StrTime="";
		if(time.equals("")){
			re_StrTime="";
		}else{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long loc_time = Long.valueOf(time);
		re_StrTime = sdf.format(new Date(loc_time * 1000L));
		}
		return re_StrTime;
	}
    

	/** 图片的展示 **/
	@Override
	protected void imageBrower(int position, String[] urls2) {
		// Hands the pager every URL and the tapped index. FLAG_ACTIVITY_NEW_TASK is needed because
		// the start goes through the application context, which is not an Activity.
		Intent intent = new Intent(getApplicationContext(),
				ImagePagerActivity.class);
		// image_urls即所有图片的url地址数组
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("image_urls", urls2);
		// image_index 即用户点击的图片的位置
		intent.putExtra("image_index", position);
		getApplicationContext().startActivity(intent);
	}


	/** 转发 **/
	public void zhuanfa(){
		 // Opens a text dialog in which only the right-hand button sends, passing the typed text
		 // to request 2 as its argument.
		 new EditTextDialog(Dynamic_Detail.this, "转发到商圈","","说点什么...","取消","发送",
		      new EditTextDialog.CallBackListener(){
	         @Override
	         public void RightBtnOnClick(String result) {
	        	 exeRequest(2, result, interactive);
	         }}).show();
	}
	/**
	 * Sets up the emoji fragment to work with this screen's msg field and btnEmoji, with its
	 * internal sender bar switched off.
	 */
	private void initEmojiSender() {
		emojiSender= new FragmentEmojiSender(this);
		emojiSender.setUseInternalSenderBar(false);
		emojiSender.setEtMessage(msg);
		emojiSender.setBtnEmoji(btnEmoji);
		// The emoji button shows the panel of this fragment, whatever the type of the dynamic.
		UtilFragment.replaceFragment(R.id.rlContainer_dynamic, emojiSender, this);
	}
}
