/*
 * Shows and edits the signed-in user's profile: init wires every row to onClick, starts profile
 * request 0 and registers for sticky EventBus events, and onPostExecute fills the views from the
 * first UserDetail record. Row clicks open editor screens with request codes that onActivityResult
 * maps back onto single views, while location, hometown and hobby choices come back through static
 * fields that initData reads on resume. An avatar change runs the gallery or camera, then a 1:1
 * crop of 132 by 132 (request 4), saves the bitmap to a file, uploads it (request 2) and sets it
 * as the photo (request 3). A back press after any row click offers sharing first.
 */
package com.mobile.tcsm.ui.my;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.k.DataStructure.UtilString;
import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.dialog.MorePopWindow;
import com.mobile.tcsm.dialog.MyAlartDialog;
import com.mobile.tcsm.jsonbean.Hobby;
import com.mobile.tcsm.jsonbean.Image;
import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.jsonbean.UserDetail;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.addressbook.AboutCommunityActivity;
import com.mobile.tcsm.ui.find.IndustryListActivity;
import com.mobile.tcsm.ui.find.IndustryList_New_Activity;
import com.mobile.tcsm.utils.ActivityUtil;
import com.mobile.tcsm.utils.CommonUtils;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.ImgUtil;
import com.mobile.tcsm.utils.MyXmlSerializer;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.utils.UtilApp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MyInfoEdit extends BaseActivity implements View.OnClickListener {

	private RelativeLayout qianming_rel,name_rel,phone_rel,hobby_rel,email_rel,homecity_rel,location_rel
	           ,gender_rel,touxiang_rel,gongying,xuqiu,company_rel,Department,birthday_rel,industry_rel,product;
	private TextView gender_text,qianming_text,phone,email,hobby,location,homecity,name_text,company_text,birthday_text,
			product_desc,industry_txt,job_text,gongying_tv,xuqiu_tv;
	/**
	 * Image id parsed from the upload response of request 2 and sent by request 3 as image_id;
	 * starts empty.
	 */
	private String image_ids = "";
	/**
	 * Cropped avatar file that request 2 uploads; SavaBitMap sets it before that request is
	 * issued.
	 */
	private File imgfile;
	private ImageView touxiang_imv,person_authenticated,product_img;
	private String is_company_authenticated,is_person_authenticated;
	/**
	 * Replaced in initData by the shared MyHobbyActivity.selectResult list, so after the first
	 * resume both names refer to the same list object.
	 */
	private List<String> hobbylist=new ArrayList<String>();
	public static int currntTime = 90;
	/**
	 * Static handoff for the location row: onClick puts a marker string here before opening the
	 * district picker, and initData shows any non-empty value on the next resume and then nulls
	 * it, so each value is applied once.
	 */
	public static String selectedCityName=null;
	/**
	 * Same one-shot handoff as selectedCityName, for the hometown row.
	 */
	public static String selectedHometown=null;
	/**
	 * Avatar and product image URLs from the profile; a null URL makes showpic fall back to the
	 * default drawable.
	 */
	private String touxiang_img_url,product_img_url;
	/**
	 * Request codes for gallery and camera; onActivityResult matches them with the literals 11 and
	 * 12.
	 */
	public final static int REQUEST_CODE_IMAGE_LOCAL = 11;
	public final static int REQUEST_CODE_IMAGE_CAMERA = 12;
	/**
	 * Avatar picker popup; created anew on each tap of the avatar row and dismissed after a crop
	 * or by BtnRegisterFinishClick.
	 */
	private MorePopWindow morePopWindow;
	private SharedPreferences sharedPreferences2;
	/**
	 * Refreshed only in showpic, which runs after a successful profile load; until then the camera
	 * and gallery buttons report no SD card.
	 */
	private boolean hasSDCard = false;
	/**
	 * Industry ids for the two rows; filled from the profile and overwritten by results 111 and
	 * 222.
	 */
	private String gongyingId;
	private String xuqiuId;
	/**
	 * Cropped files keyed by file name, filled by SavaBitMap.
	 */
	private Map<String, File> files = new HashMap<String, File>();
	private boolean init = true; // 判断是否刚创建的activity
	/**
	 * Set after a crop so onResume skips the profile refetch that would replace the locally shown
	 * avatar; cleared by result 5.
	 */
	private boolean changephoto = false;
	private int guideResourceId = 0;
	private boolean isOnece = false;
	private String imgDir = null; //保存拍摄照片的地址，防止相机返回时Activity被回收后丢失

	/**
	 * Profile parsed by request 0; replaced by an empty UserDetail before each parse, so its data
	 * stays null until a successful response, which the Product click checks.
	 */
	private UserDetail ud;
	/**
	 * Binds views, makes this activity the click listener of every row, shows the first-run guide
	 * overlays, resumes cropping after a camera state restore, starts the profile load under a
	 * progress dialog and registers for sticky events. Because the profile request is issued here,
	 * onResume skips it on the first pass.
	 */
	@Override
	public void init() {
		industry_txt=(TextView)findViewById(R.id.Industry_txt);
		product=(RelativeLayout)findViewById(R.id.Product);
		touxiang_imv=(ImageView) findViewById(R.id.touxiang_imv);
		touxiang_imv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		product_img=(ImageView) findViewById(R.id.product_img);
		xuqiu_tv=(TextView) findViewById(R.id.xuqiu_tv);
		gongying_tv=(TextView) findViewById(R.id.gongying_tv);
		product_desc=(TextView) findViewById(R.id.product_desc);
		industry_rel=(RelativeLayout) findViewById(R.id.Industry);
		name_text=(TextView) findViewById(R.id.name_text);
		person_authenticated=(ImageView) findViewById(R.id.person_authenticated);
		gender_text=(TextView) findViewById(R.id.genter_text);
		qianming_text=(TextView) findViewById(R.id.qianming_text);
		birthday_text=(TextView) findViewById(R.id.birthday_text);
		company_text=(TextView) findViewById(R.id.company_text);
		phone=(TextView) findViewById(R.id.phone);
		email=(TextView) findViewById(R.id.email);
		hobby=(TextView) findViewById(R.id.hobby);
		homecity=(TextView) findViewById(R.id.homecity);
		location=(TextView) findViewById(R.id.location);
		job_text=(TextView) findViewById(R.id.job_text);
		email_rel=(RelativeLayout) findViewById(R.id.email_rel);
		phone_rel=(RelativeLayout) findViewById(R.id.phone_rel);
		hobby_rel=(RelativeLayout) findViewById(R.id.hobby_rel);
		homecity_rel=(RelativeLayout) findViewById(R.id.homecity_rel);
		location_rel=(RelativeLayout) findViewById(R.id.location_rel);
		name_rel=(RelativeLayout) findViewById(R.id.name_rel);
		gender_rel=(RelativeLayout) findViewById(R.id.sex_rel);
		qianming_rel=(RelativeLayout) findViewById(R.id.qianming_rel);
		birthday_rel=(RelativeLayout) findViewById(R.id.birthday_rel);
		touxiang_rel=(RelativeLayout) findViewById(R.id.touxiang_rel);
		gongying=(RelativeLayout) findViewById(R.id.gongying);
		xuqiu=(RelativeLayout) findViewById(R.id.xuqiu);
		company_rel=(RelativeLayout) findViewById(R.id.company_rel);
		Department=(RelativeLayout) findViewById(R.id.Department);
		industry_rel.setOnClickListener(this);
		product.setOnClickListener(this);
		email_rel.setOnClickListener(this);
		phone_rel.setOnClickListener(this);
		hobby_rel.setOnClickListener(this);
		homecity_rel.setOnClickListener(this);
		location_rel.setOnClickListener(this);
		name_rel.setOnClickListener(this);
		gender_rel.setOnClickListener(this);
		birthday_rel.setOnClickListener(this);
		qianming_rel.setOnClickListener(this);
		touxiang_rel.setOnClickListener(this);
		gongying.setOnClickListener(this);
		xuqiu.setOnClickListener(this);
		company_rel.setOnClickListener(this);
		Department.setOnClickListener(this);

		setTopRightButtonText("分享");

		// Preferences file "share" holds the two one-shot guide flags isMyInfo2 and isMyInfo3; a
		// missing key reads as true, so each guide step shows only until its flag is written.
		sharedPreferences2 = getSharedPreferences("share", MODE_PRIVATE);
		// Tapping the first guide overlay, only while isMyInfo3 is still true, swaps it for the
		// second overlay and stores false so the swap happens once.
		mRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				/** 是否第一次使用封装在boolean中 **/
				boolean isMys = sharedPreferences2.getBoolean("isMyInfo3",
						true);

				SharedPreferences.Editor editors = sharedPreferences2.edit();

				if (isMys) {
					mRelativeLayout.setVisibility(View.GONE);
					UtilApp.loadIndicatorImg(MyInfoEdit.this, "drawable://2130837828",
							mMyinfor_img1);
					mRelativeLayouts.setVisibility(View.VISIBLE);
					editors.putBoolean("isMyInfo3", false);
					editors.commit();
				}
			}
		});
		mRelativeLayouts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRelativeLayouts.setVisibility(View.GONE);
			}
		});

		// On first open the first overlay is shown and the second hidden; the flag is written at
		// once, so later opens skip the guide even if it was never tapped.
		boolean isMy = sharedPreferences2.getBoolean("isMyInfo2", true);
		SharedPreferences.Editor editor = sharedPreferences2.edit();
		if (isMy) {
			UtilApp.loadIndicatorImg(MyInfoEdit.this, "drawable://2130837827",
					mMyinfor_img);
			mRelativeLayout.setVisibility(View.VISIBLE);
			mRelativeLayouts.setVisibility(View.GONE);
			editor.putBoolean("isMyInfo2", false);
			editor.commit();
		}

		// 拍照回来
		if(MyApplication.getInstance().isSaveState){
			// The app object keeps the camera path across activity recreation; its fields are read
			// and then cleared so this restore runs once, and cropping restarts with request code
			// 4 using the same settings as the other crop paths.
			imgDir = MyApplication.getInstance().imgDir;
			MyApplication.getInstance().cameraImgFile=null;
			MyApplication.getInstance().isSaveState=false;
			MyApplication.getInstance().imgDir=null;

			if (imgDir != null) {
				File file = new File(imgDir);
				Uri uri = Uri.fromFile(file);
				// return-data true asks the crop activity to put the bitmap in the result extras
				// under "data", which case 4 reads.
				Intent intent_phone = new Intent("com.android.camera.action.CROP");
				intent_phone.setDataAndType(uri, "image/*");
				intent_phone.putExtra("crop", "true");
				intent_phone.putExtra("aspectX", 1);
				intent_phone.putExtra("aspectY", 1);
				intent_phone.putExtra("outputX", 132);
				intent_phone.putExtra("outputY", 132);
				intent_phone.putExtra("return-data", true);
				startActivityForResult(intent_phone, 4);
			}
		}

		// The progress dialog is dismissed in onPostExecute for request 0 or 3.
		DialogUtils.startProgressDialog(this);
		exeRequest(0, null, interactive);

		ShareSDK.initSDK(this);
		// Sticky registration hands an already posted EVENTBUS_SHOW_SHARE string to onEvent right
		// away.
		EventBus.getDefault().registerSticky(this);

	}

	/**
	 * Loads the avatar and product images through ImageLoader, or sets the default drawable as
	 * background when a URL is null; also re-reads SD card presence for the photo buttons.
	 */
	private void showpic(){
		hasSDCard = ActivityUtil.Has_SDcard();
		if (touxiang_img_url != null) {
			ImageLoader.getInstance().displayImage(touxiang_img_url, touxiang_imv);
		}else{
			touxiang_imv.setBackgroundResource(R.drawable.morentu);
		}
		if (product_img_url != null) {
			ImageLoader.getInstance().displayImage(product_img_url, product_img);
		}else{
			product_img.setBackgroundResource(R.drawable.morentu);
		}
	}

	/**
	 * Refetches the profile on every resume except the first, where init already did, and except
	 * right after a crop; then applies shared selections through initData.
	 */
	@Override
	protected void onResume() {
		// 首次创建或更换头像后不重新请求个人资料
		if (!init && !changephoto) {
			exeRequest(0, null, interactive);
		}
		// Cleared before initData so every later resume counts as a return from another screen.
		init = false;
		initData();
		super.onResume();
	}

	/**
	 * Shows the shared hobby list joined by commas and applies one-shot city and hometown
	 * selections.
	 */
	protected void initData() {
		hobbylist = MyHobbyActivity.selectResult;
		if (!hobbylist.isEmpty()) {
			StringBuffer hobbyBuffer = new StringBuffer();
			for (int i = 0; i < hobbylist.size(); i++) {
				// Each name gets a leading comma, then the first comma is deleted: ["a","b"]
				// builds ",a,b" and becomes "a,b". The isEmpty check guarantees there is a comma
				// to delete.
				hobbyBuffer.append(",").append(hobbylist.get(i));
			}
			String string =  hobbyBuffer.deleteCharAt(0).toString();
			hobby.setText(string);
		}else{
			// An empty shared list clears the hobby text.
			hobby.setText(null);
		}
		if (!Tool.isEmpty(selectedCityName)) {
			location.setText(selectedCityName);
			selectedCityName = null;
		}
		if (!Tool.isEmpty(selectedHometown)) {
			homecity.setText(selectedHometown);
			selectedHometown = null;
		}
	}


	@Override
	protected int getCurrentLayoutID() {

		return R.layout.activity_myinfo;
	}

	@Override
	protected void LeftTopButtonClick() {
		// Result code 0 is returned to the caller on the top-left button, with no share prompt.
		setResult(0);
		finish();
	}

	@Override
	protected void RightTopButtonClick() {
		showShareDialogFragment();

	}

	@Override
	protected void onBackKeyDown() {
		// The flag is set by any row click or by the sticky event; in that case the sticky event
		// is removed and the user is asked to share before leaving. Confirm opens the share dialog
		// and keeps the screen open, cancel finishes it.
		if (flagIsNeedShowShareDialog){
			EventBus.getDefault().removeStickyEvent(EVENTBUS_SHOW_SHARE);
			dialog = new MyAlartDialog(this, "分享",
					"是否分享给您的朋友让他助您增加排名为盟主？", "取消", "确认",
					new MyAlartDialog.DialogBtnClickListener() {

						@Override
						public void RightBtnOnClick(View v) {
							showShareDialogFragment();
							dialog.dismiss();
							setResult(0);
						}

						@Override
						public void LeftBtnOnClick(View v) {
							dialog.dismiss();
							setResult(0);
							finish();
						}
					});
			dialog.show();
		}else {
			setResult(0);
			finish();
		}

	}
	/**
	 * Starts the camera writing to a timestamped .jpg in the SD card image folder; the full path
	 * goes into imgDir and MyApplication.imgDir so case 12 or init can find it if this activity is
	 * recreated meanwhile.
	 */
	public void OpenCameraBtnClick(View view) {
		// 有SD卡产生一个Action
		if (hasSDCard) {
			try {
				// 图形捕获的 intent
				Intent intent2 = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);

				// The millisecond time gives each capture a new file name.
				String imgName = System.currentTimeMillis() + ".jpg";
				imgDir = ActivityUtil.getSdPath() + Constants.imgPathDirName + imgName;
				MyApplication.getInstance().imgDir=imgDir;
				intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ActivityUtil.getSdPath() + Constants.imgPathDirName, imgName)));
				// 设置请求Activity的标识：REQUEST_CODE_IMAGE_CAMERA
				startActivityForResult(intent2, REQUEST_CODE_IMAGE_CAMERA);

			} catch (ActivityNotFoundException e) {
				// 程序找不到一个相机activty抛出一个异常
				ToastUtil.showToastWaring(this, getString(R.string.openCameraError));
			}
		} else {
			ToastUtil.showToastWaring(this, getString(R.string.no_sdcard));
		}
	}

	public void BottomPopuwindowClick(View view) {

	}

	/**
	 * Opens a picker for any image type; the chosen URI comes back under request 11 and is passed
	 * on to cropping.
	 */
	public void OpenXCBtnClick(View view){
		if (hasSDCard) {
			try {
				// 图形获取的 intent
				Intent intent = new Intent(Intent.ACTION_PICK,
						null);
				// 设置数据源
				intent.setType("image/*");
				// 设置请求Activity的标识：REQUEST_CODE_IMAGE_LOCAL
				startActivityForResult(intent, REQUEST_CODE_IMAGE_LOCAL);
			} catch (ActivityNotFoundException e) {
				// 程序找不到一个本地图形activty抛出一个异常
				ToastUtil.showToastWaring(this, getString(R.string.openXCError));
			}
		} else {
			ToastUtil.showToastWaring(this, getString(R.string.no_sdcard));
		}
	}
	public void BtnRegisterFinishClick(View view) {
		morePopWindow.dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches each child result by request code; editor codes 1001 to 1007 are accepted
		// only with their paired result code (1001/4000, 1002/5000, 1003/6000, 1004/8000,
		// 1005/7000, 1006/2000, 1007/3000), and any other result code leaves the view unchanged.
		switch (requestCode) {
			// Industry picker result: the deepest level with a non-empty name wins, checked from
			// level4 down to level1. A bundle with level3_name set and level4_name empty shows the
			// level3 name and stores level3_id; with no names set nothing changes.
			case 111:
				if (data!=null && resultCode==RESULT_OK) {
					Bundle bundle=data.getBundleExtra("bundle");
					if (bundle!=null) {
						if (!Tool.isEmpty(bundle.getString("level4_name"))) {
							gongying_tv.setText(bundle.getString("level4_name"));
							gongyingId=bundle.getString("level4_id");
						}else if (!Tool.isEmpty(bundle.getString("level3_name"))) {
							gongying_tv.setText(bundle.getString("level3_name"));
							gongyingId=bundle.getString("level3_id");
						}else if (!Tool.isEmpty(bundle.getString("level2_name"))) {
							gongying_tv.setText(bundle.getString("level2_name"));
							gongyingId=bundle.getString("level2_id");
						}else if (!Tool.isEmpty(bundle.getString("level1_name"))) {
							gongying_tv.setText(bundle.getString("level1_name"));
							gongyingId=bundle.getString("level1_id");
						}
					}
				}
				break;
			// Same level selection as case 111, written to the xuqiu row and xuqiuId.
			case 222:
				if (data!=null && resultCode==RESULT_OK) {
					Bundle bundle=data.getBundleExtra("bundle");
					if (bundle!=null) {
						if (!Tool.isEmpty(bundle.getString("level4_name"))) {
							xuqiu_tv.setText(bundle.getString("level4_name"));
							xuqiuId=bundle.getString("level4_id");
						}else if (!Tool.isEmpty(bundle.getString("level3_name"))) {
							xuqiu_tv.setText(bundle.getString("level3_name"));
							xuqiuId=bundle.getString("level3_id");
						}else if (!Tool.isEmpty(bundle.getString("level2_name"))) {
							xuqiu_tv.setText(bundle.getString("level2_name"));
							xuqiuId=bundle.getString("level2_id");
						}else if (!Tool.isEmpty(bundle.getString("level1_name"))) {
							xuqiu_tv.setText(bundle.getString("level1_name"));
							xuqiuId=bundle.getString("level1_id");
						}
					}
				}
				break;
			case 1001:
				if (resultCode==4000)
					name_text.setText(data.getStringExtra("name1"));
				break;
			case 1002:
				if (resultCode==5000)
					gender_text.setText(data.getStringExtra("gender1"));
				break;
			case 1003:
				if (resultCode==6000)
					qianming_text.setText(data.getStringExtra("qianming1"));
				break;
			case 1004:
				if (resultCode==8000)
					email.setText(data.getStringExtra("email1"));
				break;
			case 1005:
				if (resultCode==7000)
					phone.setText(data.getStringExtra("phone1"));
				break;
			case 5://从产品页返回，恢复刷新个人资料
				changephoto = false;
				// 不break，继续按1006处理
			case 1006:
				// The company text is made visible only for a non-empty name, because
				// onPostExecute hides it when the profile has no company; an empty name is still
				// written.
				if (resultCode==2000){
					if(!"".equals(data.getStringExtra("company1")))
					{company_text.setVisibility(View.VISIBLE);}
					company_text.setText(data.getStringExtra("company1"));}
				break;
			case 1007:
				if (resultCode==3000)
					job_text.setText(data.getStringExtra("job1"));
				break;

			// Result of goIndustryPage: accepted with any result code as long as data is present,
			// and restyled to 15sp in textclo2.
			case 110:
				if (data != null) {
					industry_txt.setText(data.getStringExtra("name"));
					industry_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
					industry_txt.setTextColor(getResources().getColor(R.color.textclo2));
				}
				break;
			case 11:  //相册
				if (resultCode==RESULT_OK&&data!=null)
				{
					// Crops the picked image to 1:1 at 132 by 132, with the bitmap coming back in
					// extras under request 4.
					Intent intent_phone = new Intent(
							"com.android.camera.action.CROP");
					intent_phone.setDataAndType(data.getData(), "image/*");
					intent_phone.putExtra("crop", "true");
					intent_phone.putExtra("aspectX", 1);
					intent_phone.putExtra("aspectY", 1);
					intent_phone.putExtra("outputX", 132);
					intent_phone.putExtra("outputY", 132);
					intent_phone.putExtra("return-data", true);
					startActivityForResult(intent_phone, 4);
				}
				break;
			case 4://裁剪图片
				//data返回的不是原图
				if (resultCode == RESULT_OK) {
					// Set first so the onResume that follows this result skips the profile
					// refetch.
					changephoto = true;
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap photo = extras.getParcelable("data");
						// A random UUID names each crop, so a repeated crop never overwrites an
						// earlier file; a createNewFile failure is only logged and saveBitmapFile
						// still runs.
						String path = CommonUtils.MOREFUN_PATH + "avatar" + "/"
								+ UUID.randomUUID() + ".jpg";
						File file = new File(path);
						if (!file.exists()) {
							try {
								file.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						ImgUtil.saveBitmapFile(photo, file);
						// SavaBitMap must run before exeRequest(2) because request 2 uploads
						// imgfile, which it sets.
						SavaBitMap(path);
						// The local file is shown at once, ahead of the upload result.
						ImageLoader.getInstance().displayImage("file://" + path, touxiang_imv);
						exeRequest(2, null, interactive); // 上传上一步生成的头像
						if(morePopWindow!=null){ //头像
							morePopWindow.dismiss();
						}
					}
				}
				break;
			case 12:
				if (resultCode == RESULT_OK) {

					Log.i("msg", "个人资料 onActivityResult imgDir::" + imgDir);
					if(imgDir==null){
						// A null imgDir means the field was lost while the camera ran, so the
						// path kept in MyApplication.imgDir is used instead.
						imgDir = MyApplication.getInstance().imgDir;
					}
					if(imgDir!=null){
						// Camera result: the full-size photo saved at imgDir goes through the same
						// crop step as gallery picks.
						File file = new File(imgDir);
						Uri uri = Uri.fromFile(file);
						Intent intent_phone = new Intent("com.android.camera.action.CROP");
						intent_phone.setDataAndType(uri, "image/*");
						intent_phone.putExtra("crop", "true");
						intent_phone.putExtra("aspectX", 1);
						intent_phone.putExtra("aspectY", 1);
						intent_phone.putExtra("outputX", 132);
						intent_phone.putExtra("outputY", 132);
						intent_phone.putExtra("return-data", true);
						startActivityForResult(intent_phone, 4);
					}

				}
				break;
			default:
				break;
		}

	}

	/**
	 * 记录裁剪后保存到本地的头像文件，用于上传
	 * @param path 图片的路径
	 */
	private void SavaBitMap(String path) {

		// The file is recorded as imgfile and in MyApplication.cameraImgFile even if it does not
		// exist; only existing files enter the files map, keyed by name, so a repeated name
		// replaces the earlier entry.
		File file = new File(path);
		imgfile = file;
		if (file != null && file.exists()) {
			files.put(file.getName(), file);
		}
		MyApplication.getInstance().cameraImgFile=imgfile;
	}
	private void goToSelectIndustryPage(String father_id, int type,int code) {
		// Opens IndustryListActivity at the top level (father_id "0") with the xq flag and index
		// "0"; type 1 is passed for the xuqiu row and 2 for gongying, and the result arrives under
		// the given request code.
		Intent intent1 = new Intent();
		intent1.putExtra("father_id", father_id);
		intent1.putExtra("type", type);
		intent1.putExtra("xq", true);
		intent1.putExtra("index", "0");
		intent1.setClass(this, IndustryListActivity.class);
		startActivityForResult(intent1, code);
	}
	 // 行业分类
	private void goIndustryPage(String father_id, int type, int RequestCode, boolean showProduct) {
		// Opens IndustryList_New_Activity at the top level with the hy flag; showProduct is sent
		// as selectedIndustryone, and the Industry row uses request code 110.
		Intent intent1 = new Intent();
		intent1.putExtra("father_id", father_id);
		intent1.putExtra("type", type);
		intent1.putExtra("selectedIndustryone",showProduct);
		intent1.putExtra("hy", true);
		intent1.setClass(MyInfoEdit.this, IndustryList_New_Activity.class);
		startActivityForResult(intent1, RequestCode);
	}
	/**
	 * Callbacks for exeRequest: doInBackground makes the HTTP call chosen by id and returns the
	 * raw JSON string, and onPostExecute parses it under the same id. Ids: 0 loads the profile, 1
	 * saves the birthday, 2 uploads the avatar image, 3 sets the uploaded image as the photo; 2
	 * chains into 3.
	 */
	Interactive interactive = new Interactive() {
		@Override
		public void onPreExecute(int id) {

		}
		@Override
		public Object doInBackground(Object parma, int id) {
			String jsonResult = null;
			switch (id) {
				case 0://获取个人资料
					Map<String, String> map = new HashMap<String, String>();
					map.put("user_id", MyApplication.getInstance().getUser_id());
					// request_type "2" is sent with the user id to fetch the detail record.
					map.put("request_type", "2");

					jsonResult = RequestDataManager.GetResultByParam(
							"/api/user/getdetail", map);

					Log.i("URL_USERDETAIL:::" + jsonResult);
					break;

				case 1://修改生日
					Map<String, String> map1 = new HashMap<String, String>();
					// Reads the birthday from the view, so updateDate must set the text before
					// issuing request 1.
					map1.put("birthday", birthday_text.getText().toString().trim());

					map1.put("user_id",MyApplication.getInstance().getUser_id());
					jsonResult = RequestDataManager.GetResultByParam("/api/user/edit",map1);
					break;
				case 2:
					Map<String, String> map2 = new HashMap<String, String>();
					map2.put("user_id", ((MyApplication)getApplicationContext()).getUser_id());
					// type_id "3" is sent together with the upload of imgfile, the crop saved by
					// SavaBitMap.
					map2.put("type_id", "3");
					jsonResult = RequestDataManager.GetResultByParamPic(
							"/api/image/upload", map2, imgfile);
					break;
				case 3:
					Map<String, String> map3 = new HashMap<String, String>();
					map3.put("user_id", ((MyApplication)getApplicationContext()).getUser_id());
					// image_ids holds the id parsed from the upload response in onPostExecute case
					// 2.
					map3.put("image_id", image_ids);
					jsonResult = RequestDataManager.GetResultByParam("/api/user/setphoto",map3);
					break;
				default:
					break;
			}
			return jsonResult;
		}

		@Override
		public void onPostExecute(Object result, int id) {
			String requestResultCode;
			switch (id) {
				case 0:
					// Profile load: the progress dialog is dismissed first, then a result code "0"
					// with at least one data record fills every row from record 0; any exception
					// while parsing or filling is only logged, leaving the remaining views as they
					// were.
					DialogUtils.DismissProgressDialog();
					ud = new UserDetail();
					if (!Tool.isEmpty(result)) {
						try {
							ud = JsonDataGetApi.getObject(String.valueOf(result),ud);

							requestResultCode = ud.getResult();
							if ("0".equals(requestResultCode)) {

								if (!Tool.isEmpty(ud) && !Tool.isEmpty(ud.getData())) {
									setTitleString(ud.getData()[0].name);

									if (!Tool.isEmpty(ud.getData()[0].company)) {//公司名称
										company_text.setText(ud.getData()[0].company);
										// The company gets the mycomicon badge, switched to
										// mycomicon1 when is_company_authenticated is "0"; with no
										// company the text is hidden.
										Drawable rightDrawable= getResources().getDrawable(R.drawable.mycomicon);
										rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
												rightDrawable.getMinimumHeight());
										company_text.setCompoundDrawables(null, null, rightDrawable, null);
										//0未认证,1认证
										if ("0".equals(ud.getData()[0].is_company_authenticated)) {
											Drawable rightDrawable1 = getResources().getDrawable(R.drawable.mycomicon1);
											rightDrawable1.setBounds(0, 0,
													rightDrawable1.getMinimumWidth(),
													rightDrawable1.getMinimumHeight());
											company_text.setCompoundDrawables(null, null,
													rightDrawable1, null);
										}

									} else {
										company_text.setVisibility(View.GONE);
									}
									if (!Tool.isEmpty(ud.getData()[0].name)) {//姓名
										name_text.setText(ud.getData()[0].name);
										// The person badge is visible whenever a name exists and
										// uses right1 when is_person_authenticated is "0".
										person_authenticated.setVisibility(View.VISIBLE);
										//未认证显示
										if ("0".equals(ud.getData()[0].is_person_authenticated)) {
											person_authenticated.setImageResource(R.drawable.right1);
										}
									}else {
										person_authenticated.setVisibility(View.GONE);
									}

									gender_text.setText(ud.getData()[0].gender);//性别
									birthday_text.setText(ud.getData()[0].birthday);//出生年月
									qianming_text.setText(ud.getData()[0].sign);//签名
									phone.setText(ud.getData()[0].phone);//手机号
									email.setText(ud.getData()[0].email);//电子邮箱
									// The gongying row and gongyingId take demand_industry_level,
									// the xuqiu row and xuqiuId take supply_industry_level; names
									// come from the table read by getSupplyName_gx.
									gongying_tv.setText(getSupplyName_gx(ud.getData()[0].demand_industry_level));
									xuqiu_tv.setText(getSupplyName_gx(ud.getData()[0].supply_industry_level));
									xuqiuId = ud.getData()[0].supply_industry_level;
									gongyingId =ud.getData()[0].demand_industry_level ;
									industry_txt.setText(getSupplyName(ud.getData()[0].company_industry_id));
									// getHobbyName also refills MyHobbyActivity.selectResult,
									// which initData reads on the next resume.
									hobby.setText(getHobbyName(ud.getData()[0].hobbies));
									job_text.setText(ud.getData()[0].job);
									String loc;
									// When city_id and district_id both differ from "0" the row
									// shows the city name and district name joined by a space; if
									// either is "0" only the city lookup is used, so district_id
									// "0" shows the city name alone.
									if(!"0".equals(ud.getData()[0].city_id) && !"0".equals(ud.getData()[0].district_id))
									{loc= getCityName(ud.getData()[0].city_id)+" "+ getCityName(ud.getData()[0].district_id);}
									else
									{loc= getCityName(ud.getData()[0].city_id);}

									location.setText(loc);
									homecity.setText(getCityName(ud.getData()[0].hometown_city_id));
									product_desc.setText(ud.getData()[0].product_name);
									touxiang_img_url = ud.getData()[0].image_url;
									product_img_url = ud.getData()[0].product_image_url;
									// showpic runs after both URLs are stored, and it is the only
									// place hasSDCard is set.
									showpic();
									// These two flags gate the company and name row clicks; before
									// a successful load they stay null and those clicks do
									// nothing.
									is_company_authenticated = ud.getData()[0].is_company_authenticated;
									is_person_authenticated = ud.getData()[0].is_person_authenticated;
								}

							} else if ("4".equals(requestResultCode)) {
								// 结果码4时不做处理
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case 1:
					break;
				case 2://个人从相册获取图片 图片上传，返回图片名
					Image image = new Image();
					try {
						image = JsonDataGetApi.getObject(String.valueOf(result), image);
						// The first image id is kept and request 3 sets it as the avatar; a
						// response that fails to parse throws here and shows the dofile warning
						// instead, so request 3 is not sent.
						image_ids = image.getData()[0].image_id;
						exeRequest(3, null, interactive);
					}catch (Exception e){
						ToastUtil.showToastWaring(MyInfoEdit.this, getString(R.string.dofile));
						e.printStackTrace();
					}
					break;
				case 3://保存头像

					DialogUtils.DismissProgressDialog();
					UserDetail chid = new UserDetail();
					try {
						chid = JsonDataGetApi.getObject(String.valueOf(result),chid);
						// Any result code other than "0" is turned into a message through
						// CommonUtils.getErrorCodeResID.
						requestResultCode = chid.getResult();
						if (!"0".equals(requestResultCode)) {
							ToastUtil.showToastWaring(MyInfoEdit.this,getString(CommonUtils.getErrorCodeResID(requestResultCode)));
						}
					} catch (Exception e) {
						ToastUtil.showToastWaring(MyInfoEdit.this, getString(R.string.dofile));
						e.printStackTrace();
					}
					break;
			}
		}

		@Override
		public void onCancelled(int id) {

		}
	};

	@Override
	public void onClick(View v) {
		// Every click, handled or not, arms the share prompt on back. Rows open either an editor
		// whose result comes back by request code or a picker whose choice comes back through
		// static fields.
		flagIsNeedShowShareDialog=true;
		switch (v.getId()) {
			case R.id.touxiang_rel:
				morePopWindow = new MorePopWindow(this);
				morePopWindow.showPopupWindow(v);
				break;
			case R.id.xuqiu://需求
				// Both industry rows need non-empty location text, then open the picker with
				// request code 1 and close this screen.
				if (!Tool.isEmpty(location.getText().toString().trim())) {
					goToSelectIndustryPage("0",
							1, 1);
					finish();
				} else {
					ToastUtil.showToastWaring(this, "您需先完善位置信息");
				}
				break;

			case R.id.gongying://供应
				if (!Tool.isEmpty(location.getText().toString().trim())) {
					goToSelectIndustryPage("0",
							2, 1);
					finish();
				} else {
					ToastUtil.showToastWaring(this, "您需先完善位置信息");
				}
				break;

			case R.id.company_rel:
				// An unauthenticated ("0") company opens the editor; an authenticated ("1") one
				// with a company_id other than "0" opens the community page for community_id. ud
				// is loaded here, because is_company_authenticated is only set from it.
				if ("0".equals(is_company_authenticated)) {
					Intent intent = new Intent(this, CompanyEditActivity.class);
					intent.putExtra("companyname", company_text.getText());
					startActivityForResult(intent, 1006);
				}else if("1".equals(is_company_authenticated)&&!"0".equals(ud.getData()[0].company_id)){//0未认证1,代表已认证
					//跳转到社区介绍页面
					Intent intent = new Intent(this, AboutCommunityActivity.class);
					intent.putExtra("community_id", ud.getData()[0].community_id);
					startActivity(intent);
				}
				break;
			case R.id.Industry:

				goIndustryPage("0", 1, 110, true);
				break;

			case R.id.Product:
				if (ud != null && !Tool.isEmpty(ud.getData())) {
					Intent product = new Intent(this, MyProductActivity.class);
					product.putExtra("product_id",ud.getData()[0].product_id);
					startActivityForResult(product, 5);
				}
				break;

			case R.id.Department://职务
				Intent intent = new Intent(this, JobActivity.class);
				intent.putExtra("jobname", job_text.getText());
				startActivityForResult(intent, 1007);
				break;
			case R.id.name_rel://编辑个人名片信息
				// Only an unauthenticated name is editable; any other loaded value shows the
				// my_person_rz warning.
				if ("0".equals(is_person_authenticated)) {

					Intent intent1 = new Intent(this, NameCardActivity.class);
					intent1.putExtra("name", name_text.getText());
					startActivityForResult(intent1, 1001);
				}else if (is_person_authenticated != null){
					ToastUtil.showToastWaring(this, getString(R.string.my_person_rz));
				}
				break;

			case R.id.sex_rel:
				Intent sex_rel = new Intent(this, GenderChooseActivity.class);
				sex_rel.putExtra("gender", gender_text.getText().toString());
				startActivityForResult(sex_rel, 1002);
				break;

			case R.id.birthday_rel:
				// Opens the date picker at year, month and day, initially 1990 with month and day
				// at 0; Datelistener handles the chosen date.
				DatePickerDialog dpd = new DatePickerDialog(this, Datelistener,
						year, month, day);
				dpd.show();
				break;
			case R.id.qianming_rel:
				Intent qianming_rel = new Intent(this, QianmingActivity.class);
				qianming_rel.putExtra("qianming", qianming_text.getText().toString().trim());
				startActivityForResult(qianming_rel, 1003);
				break;

			case R.id.location_rel:
				Intent cityIntent = new Intent(this, MyProductDistrictActivity.class);
				cityIntent.putExtra("father_city_id", "0");
				cityIntent.putExtra("type", 0); //0代表用作返回时判断
				startActivity(cityIntent);
				// Any non-empty value left in this field is shown in the location row by initData
				// when this screen resumes.
				selectedCityName="location_rel";
				break;
			case R.id.homecity_rel:
				Intent homecityintent = new Intent(this, MyProductDistrictActivity.class);
				homecityintent.putExtra("father_city_id", "0");
				homecityintent.putExtra("type", 0); //0代表用作返回时判断
				startActivity(homecityintent);
				selectedHometown="homecity_rel";
				break;
			case R.id.hobby_rel:
				// Started without a request code: the picker's choices arrive through
				// MyHobbyActivity.selectResult and are shown by initData.
				Intent hobby = new Intent(this, MyHobbyActivity.class);
				startActivity(hobby);
				break;

			case R.id.phone_rel:
				Intent phone_rel = new Intent(this, PhoneNumActivity.class);
				phone_rel.putExtra("phone",phone.getText());
				startActivityForResult(phone_rel, 1005);
				break;

			case R.id.email_rel://邮箱
				Intent email_rel = new Intent(this, EmaiActivity.class);
				email_rel.putExtra("email",email.getText());
				startActivityForResult(email_rel, 1004);
				break;



			default:
				break;
		}
	}

	/**
	 * 设置生日
	 */
	private int year = 1990;
	/**
	 * month is zero-based as DatePicker delivers it; updateDate adds 1 for display.
	 */
	private int month;
	private int day;

	/** 更新日期显示 */
	private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {

		/**
		 * params：view：该事件关联的组件 params：myear:当前选择的年 params：monthOfYear:当前选择的月
		 * params：dayOfMonth:当前选择的日
		 */
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
							  int dayOfMonth) {

			// Stores the picked date, then shows and saves it.
			year = myyear;
			month = monthOfYear;
			day = dayOfMonth;
			// 更新日期
			updateDate();
		}

		// 当DatePickerDialog关闭时，更新日期显示
		private void updateDate() {
			// 在TextView上显示日期
			birthday_text.setText(year + "-" + (month + 1) + "-" + day);
			// The text is already set, so request 1 sends the new date; for example 1990,
			// monthOfYear 4, day 9 shows and saves "1990-5-9" with no zero padding.
			exeRequest(1, null, interactive);
		}
	};

	@Override
	protected void VoiceButtonClick() {

	}
	
	/**
	 * 行业ID换成名称
	 * @param Industry_id 行业ID
	 */
	private String getSupplyName(String Industry_id) {
		// Linear scan of the company industry table; the loop has no break, so with duplicate ids
		// the last title wins, and no match, empty input or any thrown error returns null.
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
	 * 供应 需求 行业ID换成名称
	 * @param Industry_id 行业ID
	 */
	private String getSupplyName_gx(String Industry_id) {
		// Same lookup as getSupplyName over the table from getNewalllevel, used for the supply and
		// demand rows.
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
	 * 城市ID换成名称
	 * @param city_id 城市ID
	 */
	private String getCityName(String city_id) {
		// Same lookup over the city table; a null result leaves the row empty when it is passed to
		// setText.
		String myCityName = null;
		try {
			ArrayList<Industry> allData = MyApplication.getInstance().getAllcity();
			if (!Tool.isEmpty(allData) && !Tool.isEmpty(city_id)) {
				for (int i = 0; i < allData.size(); i++) {
					if (allData.get(i).getId().equals(city_id)) {
						myCityName = allData.get(i).getTitle();
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return myCityName;
	}


	/**
	 * 爱好ID换成名称，并记录到已选爱好中
	 * @param hobbiesList 爱好列表
	 */
	private String getHobbyName(UserDetail.Data.hobbies[] hobbiesList) {
		// selectResult is cleared first so it ends up holding only the matched names. Matching
		// walks hobbies.xml in the outer loop, so names come out in file order, not profile order:
		// profile ids for the file's third and then first entries yield "first,third".
		MyHobbyActivity.selectResult.clear();
		String hobbies=null;
		StringBuffer hobbyBuffer=new StringBuffer();
		try {
			ArrayList<Hobby> allData = MyXmlSerializer.readXmlForHobby(this,getResources().getAssets().open("hobbies.xml"));
			if (!Tool.isEmpty(allData) && hobbiesList.length>0) {
				for (int i = 0; i < allData.size(); i++) {
					for (int j = 0; j < hobbiesList.length; j++) {
						if (allData.get(i).getId().equals(hobbiesList[j].hobby_id)) {
							hobbyBuffer.append(",").append(allData.get(i).getName());
							MyHobbyActivity.selectResult.add(allData.get(i).getName());
						}
					}
				}
				// If the profile lists hobbies but none match, the buffer is empty, deleteCharAt
				// throws and the catch leaves the result null; a null array is caught the same
				// way.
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
	 * Share prompt dialog, kept as a field so its button callbacks can dismiss it.
	 */
	MyAlartDialog dialog = null;

	/**
	 * Sticky event string that arms the share prompt.
	 */
	public static String EVENTBUS_SHOW_SHARE="eventbus_show_share";

	public boolean flagIsNeedShowShareDialog=false;

	/**
	 * EventBus callback for String events; only EVENTBUS_SHOW_SHARE sets the flag, and any other
	 * string is just logged.
	 */
	public void onEvent(String event) {
		Log.e("eventbus onEvent:" + event);
		if (event.equals(EVENTBUS_SHOW_SHARE)) {
			flagIsNeedShowShareDialog = true;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the subscription made by registerSticky in init.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	protected void showShareDialogFragment() {
		// Shares only when both the company and job texts are non-empty, building the share link
		// from the current user id; otherwise asks the user to fill them in.
		if (!UtilString.isEmpty(company_text.getText().toString()) && !UtilString.isEmpty(job_text.getText().toString())) {
			showShareDialogFragment("http://share.example/personal.php?user_id=" + MyApplication.getInstance().getUser_id());
		}else {
			ActivityUtil.ShowToastMessage(this, "请先补全公司、职务信息");
		}
	}
}
