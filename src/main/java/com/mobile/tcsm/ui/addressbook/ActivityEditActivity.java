/*
 * Edits an existing activity: it loads the activity's detail from the server, lets the user change
 * theme, description, district, address, date, time, the open and auto-share flags, invitees and
 * up to eight images, then saves. Every form change is also written into the Bundle held by
 * MyApplication, and image state goes into MyApplication fields, so a recreated screen can restore
 * itself in updateImgData. All network work runs through the one `interactive` callback, keyed by
 * request id: 0 loads the detail, 1 uploads one image file, 2 submits the edit and 3 sends
 * invitations. Saving uploads each queued file, counts the successes, and sends the edit only
 * after the last upload succeeds. allimg is what the grid shows, image_id holds server image ids,
 * and imgfile holds local files still to upload.
 */
package com.mobile.tcsm.ui.addressbook;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.GridImagessAdapter;
import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.dialog.MorePopWindow;
import com.mobile.tcsm.dialog.MyAlartDialog;
import com.mobile.tcsm.jsonbean.ActivitDetail;
import com.mobile.tcsm.jsonbean.Image;
import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.my.MyHuodongDetaile;
import com.mobile.tcsm.ui.my.MyProductDistrictActivity;
import com.mobile.tcsm.ui.photo.MainActivity;
import com.mobile.tcsm.ui.publish.BaiDuMapActivity;
import com.mobile.tcsm.ui.publish.ProductDescriptionActivity;
import com.mobile.tcsm.utils.ActivityUtil;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.ImgUtil;
import com.mobile.tcsm.utils.JsonParser;
import com.mobile.tcsm.utils.SoftInputMethodUtil;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.view.MyGridView;
import com.mobile.tcsm.view.WiperSwitch;
import com.brivaren.samecitybusiness.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/***
 * 
 * 活动编辑页面
 */

public class ActivityEditActivity extends BaseActivity implements
		View.OnClickListener,WiperSwitch.OnChangedListener {

	private TextView showdate, showtime, info, city, invite_person_no,invite;
	private EditText name, position;
	private LinearLayout position_rel, showdate_rel, showtime_rel, shared;
	private ImageView check, baidumap;
	/**
	 * longitude and latitude are set only by the map result. city_id and district_id come from the
	 * loaded detail, a restore, or onResume. is_open holds "1" or "0".
	 */
	private String longitude, latitude, address, city_id, district_id,
			memberid, is_open;
	/**
	 * Filled in onPreExecute from the views, so that doInBackground builds the edit request from
	 * these fields rather than from the widgets.
	 */
	private String time, time1, title, content, is_shared;
	private int year, month, day;
	private int currentYear, currentMonth, currentDay;
	private int hours, miniuts;
	private int currentHours, currentMinutes;
	/**
	 * isToday is set by the date listener when today's date is picked. isBefore is set by the time
	 * listener when a time at or before the start minute is picked on today. Each listener reads
	 * the other's flag to reject a past moment.
	 */
	private boolean isToday, isBefore;
	private boolean isAutoShare;
	private WiperSwitch hd_isopen;
	private Button clean, voice_btn;
	/**
	 * Local image files waiting for upload. An upload request is addressed by its index in this
	 * list, so the list must not change while a save is running.
	 */
	private ArrayList<File> imgfile = new ArrayList<File>();
	/**
	 * Server image ids that are sent as image_ids on save. It is filled from the loaded detail in
	 * allimg order and extended by each successful upload.
	 */
	private ArrayList<String> image_id = new ArrayList<String>();
	/**
	 * Ids added to image_id by the uploads of the current save attempt, so that a retry can take
	 * them out again before uploading anew.
	 */
	private ArrayList<String> uploadedImgIds = new ArrayList<String>();
	 
	
	private Toast mToast;
	private RecognizerDialog iatDialog;// 语音识别
	/**
	 * Set to false by the first failed upload, so that upload requests still queued in that
	 * attempt skip the network call.
	 */
	private boolean isupload = true;
	private GridImagessAdapter adapter;// 图片控件
	private ArrayList<String> bitmapList;// 图片控件
	/**
	 * Successful uploads in the current attempt. When it equals imgfile.size(), the edit request
	 * is sent.
	 */
	private int UploadSuccessImg = 0;
	private ActivitDetail res = new ActivitDetail();
	/**
	 * Images shown in the grid; the index matches the grid position. Server images carry an
	 * image_id, while newly added ones have an empty id and their local path as image_url.
	 */
	public ActivitDetail.DataActivity.img[] allimg;
	/**
	 * Static marker set when the district picker opens. onResume copies the static district ids
	 * back whenever the marker is non-empty.
	 */
	public static String selectActivityPosition = null;
	private MyGridView gv = null;
	public TextView bitmapNum;
	public final static int REQUEST_CODE_IMAGE_LOCAL = 11;
	public final static int REQUEST_CODE_IMAGE_CAMERA = 12;
	/**
	 * Grid index of the image being replaced. It is set when an existing image cell is tapped and
	 * is used by SavaBitMap, newShowImgs and deleteImgId.
	 */
	private int new_imgid = -1;
	/**
	 * Index whose id deleteImgId removes outside replace mode; it starts at -1.
	 */
	public int deleteImgPosition = -1;
	public static String pubActivitycityId = null;
	public static String pubActivitydistrictId = null;
	private boolean hasSDCard;
	private MorePopWindow morePopWindow;
	/**
	 * 1 while the next picked image should replace allimg[new_imgid], 0 while it should be
	 * appended. It is reset to 0 after each image is applied.
	 */
	private int isreplace = 0;
	/**
	 * Focus flags for both text fields, so that the bottom voice bar is hidden only when neither
	 * field has focus.
	 */
	private boolean positionForcus = false;
	private boolean nameForcus = false;
	/**
	 * Set from the intent extra after a successful edit and sent with the invitation request (id
	 * 3).
	 */
	private String activity_id;// 活动id
	/**
	 * Path of the photo the camera is asked to write. It is mirrored in MyApplication so the path
	 * survives if this instance is recreated before the result arrives.
	 */
	private String imgDir = null;
	/**
	 * Fallback Bundle. Every writer installs it as MyApplication's bundle when that is null, then
	 * puts its key into it.
	 */
	private Bundle bundle = null;

	@Override
	public void init() {
		Log.i("msg", "init-----------------");
		// initNum counts init calls once the first load has happened; updateImgData restores saved
		// state when it reaches 2 and then resets it.
		if(MyApplication.getInstance().isFirstLoad){
			MyApplication.getInstance().initNum++;
		}
		
		bundle = new Bundle();
		setTopRightButtonBackGround(R.drawable.rightbg);
		hasSDCard = ActivityUtil.Has_SDcard();// 判断SD卡是否存在

		bitmapList = new ArrayList<String>();
		bitmapList.add("-1");

		invite_person_no = (TextView) findViewById(R.id.hd_person_edit);// 已选多少人
		name = (EditText) findViewById(R.id.hd_name_edit);// 主题
		info = (TextView) findViewById(R.id.hd_info_edit);// 详细介绍
		city = (TextView) findViewById(R.id.hd_city_edit);// 行政区
		position = (EditText) findViewById(R.id.hd_position_edit);// 活动地址
		position_rel = (LinearLayout) findViewById(R.id.position_rel_edit);
		showdate = (TextView) findViewById(R.id.hd_date_edit);// 日期
		showdate_rel = (LinearLayout) findViewById(R.id.showdate_edit);
		showtime = (TextView) findViewById(R.id.hd_time_edit);// 时间
		showtime_rel = (LinearLayout) findViewById(R.id.showtime_edit);
		shared = (LinearLayout) findViewById(R.id.hd_ishared_edit);// 点击效果
		check = (ImageView) findViewById(R.id.check_edit);// 对号
		baidumap = (ImageView) findViewById(R.id.baidumap_edit);// 地图按钮
		invite = (TextView) findViewById(R.id.hd_invite_edit);// 邀请好友
		hd_isopen = (WiperSwitch) findViewById(R.id.hd_isopen_edit);
		clean = (Button) findViewById(R.id.hd_clean_edit);
		voice_btn = (Button) findViewById(R.id.voice_btn);
		bitmapNum = (TextView) findViewById(R.id.my_activity_txt_edit);
		gv = (MyGridView) findViewById(R.id.avtivity_gridview_edit);

		// Called before any data exists, so the grid starts with a null image array. It is rebuilt
		// each time allimg changes.
		setAdapter();
		// Each non-empty change to the theme is copied into the shared bundle under "theme".
		// Clearing the field writes nothing, so the last non-empty theme stays stored.
		name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				if (!Tool.isEmpty(arg0)) {
					if(MyApplication.getInstance().bundle==null){
						MyApplication.getInstance().bundle=bundle;
					}
					MyApplication.getInstance().bundle.putString("theme",arg0.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		// Tapping an index below allimg.length selects replace mode for that index; tapping a
		// later cell selects append mode. With no images loaded, the mode is left as it was. The
		// popup is then shown at the tapped cell.
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
				// Example: with 3 images, a tap at position 1 gives new_imgid 1 and isreplace 1,
				// while a tap at position 3 gives isreplace 0.
				if (allimg != null && allimg.length != 0) {
					if (arg2 < allimg.length) {
						new_imgid = arg2;
						isreplace = 1;
						MyApplication.getInstance().isUpdate = true;
						MyApplication.getInstance().updatePosition = arg2;
					} else {
						isreplace = 0;
						MyApplication.getInstance().isUpdate = false;
					}
				}
				morePopWindow.showPopupWindow(v);
			}
		});
		baidumap.setOnClickListener(this);
		position_rel.setOnClickListener(this);
		invite.setOnClickListener(this);
		showdate_rel.setOnClickListener(this);
		showtime_rel.setOnClickListener(this);
		shared.setOnClickListener(this);
		clean.setOnClickListener(this);
		name.setOnClickListener(this);
		info.setOnClickListener(this);
		hd_isopen.setOnChangedListener(this);

		// Seeds both the lower bound for date and time checks and the pickers' initial values with
		// the current moment.
		datepick();
		// 语音识别
		iatDialog = new RecognizerDialog(this, mInitListener);

		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		
		
		morePopWindow = new MorePopWindow(this);
		findViewById(R.id.hdinfo_rel_edit).setOnClickListener(this);

		// The detail is downloaded only while isFirstLoad is false. The first successful load sets
		// it to true, so later inits rely on restored shared state instead of the server.
		if (!MyApplication.getInstance().isFirstLoad) {
			// 下载活动数据
			DialogUtils.startProgressDialog(this);
			exeRequest(0, null, interactive);
		}

		// Both text fields share the voice bar: gaining focus shows it, and losing focus hides it
		// only if the other field isn't focused.
		name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				nameForcus = arg1;
				if (arg1) {
					setBottomVisable(recognizerListener);
				} else {
					if (!positionForcus) {
						hideBottom(recognizerListener);
					}
				}
			}
		});

		position.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				positionForcus = arg1;
				if (arg1) {
					setBottomVisable(recognizerListener);
				} else {
					if (!nameForcus) {
						hideBottom(recognizerListener);
					}
				}
			}
		});
		// Runs last, so restored values overwrite the views set up above.
		updateImgData();
	}

	/**
	 * 更新图片数据
	 */
	private void updateImgData() {
		// Restores only when isSaveState is set or initNum has reached 2. Both are reset first, so
		// a restore happens once per trigger. Form fields come from the shared bundle and image
		// state from MyApplication; a pending camera path is then applied as an image.
		if(MyApplication.getInstance().isSaveState||MyApplication.getInstance().initNum==2){
			MyApplication.getInstance().isSaveState = false;
			MyApplication.getInstance().initNum=0;
			if(MyApplication.getInstance().bundle!=null){
				memberid = MyApplication.getInstance().bundle.getString("memberid");
				invite_person_no.setText(MyApplication.getInstance().bundle.getString("totalNum"));
				name.setText(MyApplication.getInstance().bundle.getString("theme"));
				info.setText(MyApplication.getInstance().bundle.getString("info"));
				city.setText(MyApplication.getInstance().bundle.getString("area"));
				position.setText(MyApplication.getInstance().bundle.getString("address"));
				city_id = MyApplication.getInstance().bundle.getString("mycity_id");
				district_id = MyApplication.getInstance().bundle.getString("mydistrict_id");
				showdate.setText(MyApplication.getInstance().bundle.getString("date"));
				showtime.setText(MyApplication.getInstance().bundle.getString("time"));
				is_open = MyApplication.getInstance().bundle.getString("is_open");
				if (is_open != null && is_open.equals("1")) {
					hd_isopen.setChecked(true);
				}else{
					hd_isopen.setChecked(false);
				}
				is_shared = MyApplication.getInstance().bundle.getString("is_shared");
				if (is_shared != null && is_shared.equals("1")) {
					check.setImageResource(R.drawable.checkon);
				}else{
					check.setImageResource(R.drawable.check);
				}
			}
			
			// Replace mode is derived again from the isUpdate flag that the grid tap stored in
			// MyApplication.
			if(MyApplication.getInstance().isUpdate){
				isreplace  = 1;
			}else{
				isreplace = 0;
			}
			if(MyApplication.getInstance().image_ids!=null){
				image_id = MyApplication.getInstance().image_ids;
			}
			// A null shared file list becomes an empty list, so later size() and add() calls work.
			imgfile = MyApplication.getInstance().imgFiles;// 图片文件url集合
			if(imgfile==null){
				imgfile = new ArrayList<File>();
			}
			new_imgid = MyApplication.getInstance().updatePosition;
			allimg = MyApplication.getInstance().huodongEditImgs;// 服务器返回的图片集合
			imgDir = MyApplication.getInstance().imgDir;
			// Same steps as the camera result in onActivityResult: compress, queue, apply as a
			// replacement or an append, then publish the state and clear the pending path so it
			// isn't applied twice.
			if (imgDir != null) {
				String bitmap = ImgUtil.compressImage(
						ImgUtil.GetBitmapfromSD(imgDir), new File(imgDir));
				if (bitmap != null) {
					ActivitDetail.DataActivity.img d = SavaBitMap(bitmap);
					allimg = newShowImgs(d,isreplace);
					isreplace = 0;
					bitmapNum.setText(allimg.length + "/8");
					setAdapter();
				}
				MyApplication.getInstance().isUpdate = false;
				MyApplication.getInstance().imgFiles = imgfile;
				MyApplication.getInstance().huodongEditImgs = allimg;
				MyApplication.getInstance().imgDir = null;
				imgDir = null;
			}
		}
	}
	
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch-down that reaches the activity hides the keyboard for both text fields. The
		// event is always reported as consumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 隐藏键盘
			SoftInputMethodUtil.hideSoftKeyboard(this, this.name);
			SoftInputMethodUtil.hideSoftKeyboard(this, this.position);

		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 选择行政区后回填
		if (!Tool.isEmpty(selectActivityPosition)) {
			city.setText(selectActivityPosition);
			city_id = pubActivitycityId;
			district_id = pubActivitydistrictId;
		}
	}
	
	
	/**
	 * 语音识别
	 */
	private RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			getViceMoveView().StartMoveNow(true);
			Toast.makeText(ActivityEditActivity.this, "开始说话!", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onError(SpeechError error) {
			getViceMoveView().StartMoveNow(false);
			Toast.makeText(ActivityEditActivity.this, "开始说话错误!",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onEndOfSpeech() {
			voice_btn.setSelected(false);
			getViceMoveView().StartMoveNow(false);
			Toast.makeText(ActivityEditActivity.this, "结束说话!", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			JsonParser.parseIatResult(results.getResultString());
			// Only the last partial result stops the animation and deselects the voice button.
			if (isLast) {
				getViceMoveView().StartMoveNow(false);
				voice_btn.setSelected(false);
			}
		}

		@Override
		public void onVolumeChanged(int volume) {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	/**
	 * Reuses the one Toast and posts to the UI thread, so it can be called from SDK callbacks on
	 * any thread, and a new tip replaces the old one instead of stacking.
	 */
	private void showTip(final String str) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mToast.setText(str);
				mToast.show();
			}
		});
	}

	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d("dd", "SpeechRecognizer init() code = " + code);
			// A non-zero init code is treated as failure and shown together with the code.
			if (code != 0) {
				showTip("初始化失败,错误码：" + code);
			}
		}
	};

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_edit_hd;
	}

	@Override
	protected void LeftTopButtonClick() {
		// Asks before discarding. On confirm, the shared image data and bundle are reset, as the
		// back key does, and the screen closes; cancel does nothing.
		MyAlartDialog dialog = new MyAlartDialog(ActivityEditActivity.this,
				"放弃编辑", "确定放弃修改这条活动信息吗？",
				getString(R.string.btn_str_cancel),
				getString(R.string.btn_str_ok),
				new MyAlartDialog.DialogBtnClickListener() {

					@Override
					public void RightBtnOnClick(View v) {
						MyApplication.getInstance().initImgData();
						MyApplication.getInstance().bundle = null;
						ActivityEditActivity.this.finish();
					}

					@Override
					public void LeftBtnOnClick(View v) {

					}
				});
		dialog.show();
	}

	// 点击保存按钮发送请求
	@Override
	protected void RightTopButtonClick() {
		// Checks run in order (theme, address, date, time); the first empty one shows its toast
		// and nothing is sent.
		if (name.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请输入活动主题", Toast.LENGTH_SHORT).show();

		} else if (position.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请输入活动地点", Toast.LENGTH_SHORT).show();

		} else if (showdate.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请选择活动日期", Toast.LENGTH_SHORT).show();

		} else if (showtime.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请选择活动时间", Toast.LENGTH_SHORT).show();

		} else {

			DialogUtils.startProgressDialog(this);
			isupload = true; // a retry after a failed upload starts over
			UploadSuccessImg = 0;
			// Takes out the ids a previous failed attempt added. Example: in the last try 2 of 3
			// uploads succeeded, so their 2 ids leave image_id and all 3 files are uploaded again
			// without duplicate ids.
			image_id.removeAll(uploadedImgIds);
			uploadedImgIds.clear();

			// Each queued file gets its own upload request with its index as the parameter. The
			// edit (id 2) is then sent from onPostExecute once every upload has succeeded; with no
			// files, the edit is sent at once.
			if (imgfile != null && imgfile.size() > 0) {
				for (int i = 0; i < imgfile.size(); i++) {
					exeRequest(1, i, interactive);
				}
			}else {
				exeRequest(2, null, interactive);
			}
			// The share event is posted as soon as the save starts, before any server reply.
			EventBus.getDefault().postSticky(MyHuodongDetaile.EVENTBUS_SHOW_SHARE);
		}
	}
	
	// 关闭弹出窗口

		public void BtnRegisterFinishClick(View view) {
			morePopWindow.dismiss();
		}

	/**
	 * 语音按钮
	 */
	@Override
	protected void VoiceButtonClick() {
		// Opens the recognition dialog; its text goes to whichever field is focused, through
		// recognizerDialogListener.
		voice_btn.setSelected(true);
		getViceMoveView().StartMoveNow(true);
		iatDialog.setListener(recognizerDialogListener);
		iatDialog.setCanceledOnTouchOutside(false);
		iatDialog.show();
		showTip(getString(R.string.text_begin));
	}

	@Override
	protected void onBackKeyDown() {
		// Posts the same sticky share event as saving, then resets shared state and closes.
		EventBus.getDefault().postSticky(MyHuodongDetaile.EVENTBUS_SHOW_SHARE);
		MyApplication.getInstance().initImgData(); // the next edit screen loads its activity again
		MyApplication.getInstance().bundle = null;
		this.finish();
	}

	public void OpenCameraBtnClick(View view) {
		if (hasSDCard) {
			try {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// A timestamp file name under the app's image directory. The full path is kept in
				// the field and in MyApplication, so either this instance or a recreated one can
				// find the photo.
				String imgName = System.currentTimeMillis() + ".jpg";
				imgDir = ActivityUtil.getSdPath()
						+ Constants.imgPathDirName
						+ imgName;
				MyApplication.getInstance().imgDir = imgDir;
				// EXTRA_OUTPUT asks the camera app to write the full image to that file instead of
				// returning a thumbnail.
				intent.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(ActivityUtil
								.getSdPath()
								+ Constants.imgPathDirName,imgName)));
				startActivityForResult(intent, REQUEST_CODE_IMAGE_CAMERA);
			} catch (ActivityNotFoundException e) {
				ToastUtil.showToastWaring(this,
						getString(R.string.openCameraError));
			}
		} else {
			ToastUtil.showToastWaring(this, getString(R.string.no_sdcard));
		}
	}

	public void OpenXCBtnClick(View view) {
		if (hasSDCard) {
			try {
				Intent intent = new Intent(this, MainActivity.class);
				// count is the number of images the album picker may return under the limit of
				// eight. In replace mode the replaced image leaves, so one more slot is free.
				// Example: with 5 shown, replace gives 9-5=4 and append gives 8-5=3.
				if (allimg != null && allimg.length > 0) {
					if (isreplace == 1) {
						intent.putExtra("count", 9 - allimg.length);
					} else {
						intent.putExtra("count", 8 - allimg.length);
					}
				}else{
					intent.putExtra("count", 8 );
				}
				startActivityForResult(intent, REQUEST_CODE_IMAGE_LOCAL);
			} catch (ActivityNotFoundException e) {
				ToastUtil.showToastWaring(this,
						getString(R.string.openXCError));
			}
		} else {
			ToastUtil.showToastWaring(this, getString(R.string.no_sdcard));
		}

	}

	/**
	 * 记录待上传的图片文件并生成显示用的图片对象
	 * 
	 * @param path
	 * 
	 * @return 新的图片对象
	 */
	private ActivitDetail.DataActivity.img SavaBitMap(String path) {
		// Queues the file for upload and returns a display image with an empty id and the path as
		// its url. When it replaces an image that is itself local (empty id), that image's file is
		// first removed from the queue so it isn't uploaded. Example: replacing a new photo at
		// index 2 drops that photo's file and adds the new one.
		File file = new File(path);
		if(isreplace==1&&Tool.isEmpty(allimg[new_imgid].image_id)){
			for(int i=0;i<imgfile.size();i++){
				if(imgfile.get(i).getPath().equals(allimg[new_imgid].image_url)){
					imgfile.remove(i);
					break;
				}
			}
		}
		imgfile.add(file);
		ActivitDetail res = new ActivitDetail();
		ActivitDetail.DataActivity dataAct = res.new DataActivity();
		ActivitDetail.DataActivity.img img_temp = dataAct.new img();
		img_temp.image_id = "";
		img_temp.image_url = path;
		return img_temp;
	}
	
	
	/**
	 * 更新替换时删除原来的imgid
	 * @param isReplace
	 */
	public void deleteImgId(int isReplace){
		// In replace mode this blanks the id at new_imgid. Otherwise it removes the id at
		// deleteImgPosition, but only while the field isreplace is 0. Each removal requires that
		// index to exist and hold a non-empty id, so a null list or an out-of-range index is
		// skipped.
		if(isReplace == 1){
			if(image_id!=null&&image_id.size()>new_imgid&&!Tool.isEmpty(image_id.get(new_imgid))){
				image_id.set(new_imgid, "");
			}
		}else{
			if(isreplace == 0){
				if(image_id!=null&&image_id.size()>deleteImgPosition&&!Tool.isEmpty(image_id.get(deleteImgPosition))){
					image_id.remove(deleteImgPosition);
				}	
			}
		}
		// The updated id list is published so a recreated screen restores it.
		MyApplication.getInstance().image_ids = image_id;
	}
		
	

	// 网络请求回调
	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int id) {
			title = name.getText().toString().trim();
			content = info.getText().toString().trim();
			address = position.getText().toString().trim();
			time = showdate.getText().toString().trim();
			time1 = showtime.getText().toString().trim();
		}

		@Override
		public Object doInBackground(Object paramObject, int id) {

			String result = null;
			if (id == 0) {
				// 下载活动详情
				Map<String, String> params = new HashMap<String, String>();
				// The activity being edited is named by the "activity_id" extra of the launching
				// intent.
				params.put("activity_id", getIntent().getStringExtra("activity_id"));
				params.put("user_id", MyApplication.getInstance().getUser_id());
				 Log.i("MyLog","activityid_edit"+ getIntent().getStringExtra("activity_id"));
				result = RequestDataManager.GetResultByParam(
						"/api/activity/getdetail", params);
				 Log.i("MyLog", "ACTIVITYDETAIL:::" + result);
			} else if (id == 1) {
				// 上传图片
				if (isupload) {
					Map<String, String> params = new HashMap<String, String>();
					params.put(
							"user_id",
							((MyApplication) ActivityEditActivity.this.getApplicationContext())
									.getUser_id());
					params.put("type_id", "19");
					result = RequestDataManager.GetResultByParamPic(
							"/api/image/upload", params,
							imgfile.get((Integer) paramObject));
					 Log.i("URL_UPLOADIMG:::" + result);
				}
			} else if (id == 3) {
				// 邀请活动
				Map<String, String> params = new HashMap<String, String>();
				params.put(
						"user_id",
						((MyApplication) ActivityEditActivity.this.getApplicationContext())
								.getUser_id());
				params.put("activity_id", activity_id);
				// memberid is the comma-separated selection returned by the member picker.
				params.put("user_ids", memberid);
				result = RequestDataManager.GetResultByParam(
						"/api/activityinvitation/add", params);
				 Log.i("MyLog", "URL_SNEDACTIVITYINVITATION:::" + result);
			} else if (id == 2) {
				// 编辑活动
				Map<String, String> params = new HashMap<String, String>();
				params.put(
						"user_id",
						((MyApplication) ActivityEditActivity.this.getApplicationContext())
								.getUser_id());
				params.put("activity_id", getIntent().getStringExtra("activity_id"));
				params.put("title", title);
				params.put("content", content);
				params.put("city_id", city_id);
				params.put("district_id", district_id);
				params.put("address", address);
				params.put("date", time);
				params.put("time", time1);
				// longitude and latitude stay null unless the map screen returned a point in this
				// session.
				params.put("longitude", longitude);// 经度
				params.put("latitude", latitude);// 纬度
				params.put("is_open", is_open);// 是否开放
				params.put("is_shared", is_shared);// 是否自动分享

				if (image_id != null && image_id.size() > 0) {
					// The ids are joined with commas, so ["a","b"] becomes "a,b". image_ids is
					// left out when no non-empty id remains.
					String ids = null;
					for (int i = 0; i < image_id.size(); i++) {
						if (Tool.isEmpty(image_id.get(i))) {
							continue;
						}
						if (ids == null) {
							ids = image_id.get(i);
						} else {
							ids = ids + "," + image_id.get(i);
						}
					}
					if (ids != null) {
						params.put("image_ids", ids);
					}
				}
				result = RequestDataManager.GetResultByParam(
						"/api/activity/edit", params);
				 Log.i("MyLog", "ACTIVITYEDIT:::" + result);
			}
			return result;
		}

		@Override
		public void onPostExecute(Object result, int id) {
			// A reply counts as success when its result is "0"; otherwise the views stay empty.
			// Parsing and view errors are caught and printed.
			if (id == 0) {
				try {
					DialogUtils.DismissProgressDialog();
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					if ("0".equals(res.getResult())) {
						setTitleString(res.getData()[0].title);
						name.setText(res.getData()[0].title);
						// Content longer than 15 characters shows the arrow that leads to the full
						// description.
						if(!Tool.isEmpty(res.getData()[0].content)&&res.getData()[0].content.length()>15){
							info.setText(res.getData()[0].content.toString());
							findViewById(R.id.des_info_right_arrow_edit).setVisibility(View.VISIBLE);
						}else{
							findViewById(R.id.des_info_right_arrow_edit).setVisibility(View.GONE);
							info.setText(res.getData()[0].content);
						}
						// The label is built from two name lookups joined by a space, and the raw
						// ids are kept for the edit request.
						city.setText(getAreaName(res.getData()[0].city_id) + " "
								+ getAreaName(res.getData()[0].district_id));
						city_id = res.getData()[0].city_id;
						district_id = res.getData()[0].district_id;

						position.setText(res.getData()[0].address);
						showdate.setText(res.getData()[0].date);
						showtime.setText(res.getData()[0].time);
						is_open = res.getData()[0].is_open;
						if (is_open != null && is_open.equals("1")) {
							hd_isopen.setChecked(true);
						}
						is_shared = res.getData()[0].is_shared;
						isAutoShare = "1".equals(is_shared); // the next tap turns a loaded "1" off
						if (is_shared != null && is_shared.equals("1")) {
							check.setImageResource(R.drawable.checkon);
						}
						// Server images fill the grid, and their ids are appended to image_id in
						// the same order, so for loaded images the indexes of image_id and allimg
						// match.
						allimg = res.getData()[0].images;
						if (allimg != null && allimg.length != 0) {
							bitmapNum.setText(allimg.length + "/8");
						} else {
							bitmapNum.setText("0/8");
						}

						if (allimg != null && allimg.length > 0) {
							for (int i = 0; i < allimg.length; i++) {
								image_id.add(allimg[i].image_id);
							}
							setAdapter();
						}
						// 首次请求是加载图片信息
						if(!MyApplication.getInstance().isFirstLoad){
							MyApplication.getInstance().isFirstLoad = true;
							MyApplication.getInstance().huodongEditImgs = allimg;
							MyApplication.getInstance().image_ids = image_id;
						}
						
						// A full snapshot of the loaded form goes into the shared bundle, so a
						// restore after recreation shows the same values.
						if(MyApplication.getInstance().bundle==null){
							MyApplication.getInstance().bundle = bundle;
						}
						MyApplication.getInstance().bundle.putString("theme",res.getData()[0].title);
						MyApplication.getInstance().bundle.putString("info",info.getText().toString());
						MyApplication.getInstance().bundle.putString("area",city.getText().toString());
						MyApplication.getInstance().bundle.putString("mycity_id",city_id);
						MyApplication.getInstance().bundle.putString("mydistrict_id",district_id);
						MyApplication.getInstance().bundle.putString("address",res.getData()[0].address);
						MyApplication.getInstance().bundle.putString("date",res.getData()[0].date);
						MyApplication.getInstance().bundle.putString("time",res.getData()[0].time);
						MyApplication.getInstance().bundle.putString("is_open",res.getData()[0].is_open);
						MyApplication.getInstance().bundle.putString("is_shared",res.getData()[0].is_shared);
						MyApplication.getInstance().bundle.putString("totalNum",invite_person_no.getText().toString());
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (id == 2) {
				OneResult res = new OneResult();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					// On success, the progress dialog closes and shared state is reset before the
					// screen finishes.
					if ("0".equals(res.getResult())) {
						DialogUtils.DismissProgressDialog();
						activity_id = getIntent().getStringExtra("activity_id");
						Log.i("MyLog", "activity_id:" + activity_id);
						// With invitees chosen, the invite request (id 3) is sent as the screen
						// closes. Either way shared state is cleared.
						if (!Tool.isEmpty(memberid)) {
							Log.i("MyLog", "好友邀请");
							exeRequest(3, null, interactive);// 邀请好友
							ToastUtil.showToastSuccess(getApplicationContext(), "活动修改成功");
							MyApplication.getInstance().initImgData();
							MyApplication.getInstance().bundle = null;
							finish();
						} else {
							ToastUtil.showImageNoTextToast(ActivityEditActivity.this,
									500, R.drawable.fabu_sucsess);
							MyApplication.getInstance().initImgData();
							MyApplication.getInstance().bundle = null;
							finish();
						}
					} else {
						res = JsonDataGetApi.getObject(String.valueOf(result),
								res);
						if ("0".equals(res.getResult())) {
							activity_id = getIntent().getStringExtra("activity_id");
							Log.i("MyLog", "activity_id:" + activity_id);
							if (!Tool.isEmpty(memberid)) {
								Log.i("MyLog", "好友邀请");
								exeRequest(3, null, interactive);// 邀请好友
								ToastUtil.showToastSuccess(getApplicationContext(), "活动修改成功");
								MyApplication.getInstance().initImgData();
								MyApplication.getInstance().bundle = null;
								finish();
							} else {
								ToastUtil.showImageNoTextToast(ActivityEditActivity.this,
										500, R.drawable.fabu_sucsess);
								MyApplication.getInstance().initImgData();
								MyApplication.getInstance().bundle = null;
								finish();
							}

						} else {
							// On failure, the progress dialog closes and a warning is shown; the
							// screen stays open for another save.
							DialogUtils.DismissProgressDialog();
							ToastUtil.showToastWaring(ActivityEditActivity.this,
									"活动修改失败");
						}
					}
				} catch (Exception e) {
					DialogUtils.DismissProgressDialog();
					ToastUtil.showToastWaring(ActivityEditActivity.this, "活动修改失败");
					e.printStackTrace();
				}
			} else if (id == 1) {
				Image res = new Image();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					if ("0".equals(res.getResult())) {
						// The new server id is recorded in both lists; the second lets the next
						// attempt remove it again.
						image_id.add(res.getData()[0].image_id);
						uploadedImgIds.add(res.getData()[0].image_id);
						UploadSuccessImg++;
						// The edit is sent only when the count of successes equals the number of
						// queued files. Example: with 3 files, the third success sends request 2,
						// whatever order the replies arrive in.
						if (UploadSuccessImg == imgfile.size()) {
							// 上传完成了
							exeRequest(2, null, interactive);
						}
					} else {
						// A failed upload stops the remaining ones through isupload; the count
						// then never reaches the size, so no edit is sent until the user saves
						// again.
						DialogUtils.DismissProgressDialog();
						ToastUtil.showToastWaring(ActivityEditActivity.this, "活动修改失败");
						isupload = false;
					}
				} catch (Exception e) {
					DialogUtils.DismissProgressDialog();
					ToastUtil.showToastWaring(ActivityEditActivity.this, "活动修改失败");
					isupload = false;
					e.printStackTrace();
				}
			} else if (id == 3) {
				// Reports the invitation result. The screen finished when the request was sent, so
				// only the progress dialog and a warning are affected.
				OneResult res = new OneResult();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					if ("0".equals(res.getResult())) {
						DialogUtils.DismissProgressDialog();
					} else {
						DialogUtils.DismissProgressDialog();
						ToastUtil.showToastWaring(ActivityEditActivity.this, "好友邀请发送失败");
					}
				} catch (Exception e) {
					ToastUtil.showToastWaring(ActivityEditActivity.this, "好友邀请发送失败");
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onCancelled(int id) {

		}
	};

	private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {

			// Compares the picked date with the date captured by datepick. Month indexes are
			// 0-based, as the picker reports them. A past date is rejected and the shown date is
			// kept.
			if (myyear < currentYear
					|| (myyear == currentYear && monthOfYear < currentMonth)
					|| (myyear == currentYear && monthOfYear == currentMonth && dayOfMonth < currentDay)) {

				ToastUtil.showToastWaring(ActivityEditActivity.this, "请选择正确的日期!");
				isToday = false;

			} else if (myyear == currentYear && monthOfYear == currentMonth
					&& dayOfMonth == currentDay) {

				// Today is accepted only if the last picked time wasn't rejected as past
				// (isBefore).
				isToday = true;
				if (isBefore) {
					ToastUtil.showToastWaring(ActivityEditActivity.this, "请选择正确的日期!");
				} else {
					year = myyear;
					month = monthOfYear;
					day = dayOfMonth;
					updateDate();
				}
			} else {

				isToday = false;
				year = myyear;
				month = monthOfYear;
				day = dayOfMonth;
				updateDate();
			}

		}

		private void updateDate() {

			// Month is stored 0-based, so 1 is added, and month and day are zero-padded. Example:
			// monthOfYear 2 and day 5 give year-03-05.
			if (month + 1 < 10 && day < 10) {
				showdate.setText(year + "-" + "0" + (month + 1) + "-" + "0"
						+ day);
			} else if (month + 1 < 10) {
				showdate.setText(year + "-" + "0" + (month + 1) + "-" + day);
			} else if (day < 10) {
				showdate.setText(year + "-" + (month + 1) + "-" + "0" + day);
			} else {
				showdate.setText(year + "-" + (month + 1) + "-" + day);
			}
			if(MyApplication.getInstance().bundle==null){
				MyApplication.getInstance().bundle = bundle;
			}
			MyApplication.getInstance().bundle.putString("date",showdate.getText().toString());
		}
	};
	private TimePickerDialog.OnTimeSetListener Timelistener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// On today, the time must be strictly later than the minute captured at start.
			// Example: if the start was 14:30, 14:30 is rejected and 14:31 is accepted. A
			// rejection sets isBefore, which blocks picking today's date later.
			if (isToday) {

				if (hourOfDay < currentHours
						|| (hourOfDay == currentHours && minute <= currentMinutes)) {

					ToastUtil.showToastWaring(ActivityEditActivity.this, "请选择正确的时间!");
					isBefore = true;

				} else {

					isBefore = false;
					hours = hourOfDay;
					miniuts = minute;
					updateTime();
				}
			} else {

				hours = hourOfDay;
				miniuts = minute;
				updateTime();
			}
		}

		private void updateTime() {

			// Zero-pads hours and minutes in 24-hour form. Example: 9 and 5 give "09:05".
			if (hours < 10 && miniuts < 10) {
				showtime.setText("0" + hours + ":0" + miniuts);
			} else if (hours < 10) {
				showtime.setText("0" + hours + ":" + miniuts);
			} else if (miniuts < 10) {
				showtime.setText(hours + ":" + "0" + miniuts);
			} else {
				showtime.setText(hours + ":" + miniuts);
			}
			
			if(MyApplication.getInstance().bundle==null){
				MyApplication.getInstance().bundle = bundle;
			}
			MyApplication.getInstance().bundle.putString("time",showtime.getText().toString());
		}
	};

	private void datepick() {

		// Captured once in init, so "now" stays the moment the screen started and doesn't move
		// while it stays open.
		final Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
		Date mydate = new Date();
		mycalendar.setTime(mydate);
		currentYear = mycalendar.get(Calendar.YEAR);
		currentMonth = mycalendar.get(Calendar.MONTH);
		currentDay = mycalendar.get(Calendar.DAY_OF_MONTH);
		currentHours = mycalendar.get(Calendar.HOUR_OF_DAY);
		currentMinutes = mycalendar.get(Calendar.MINUTE);

		year = currentYear;
		month = currentMonth;
		day = currentDay;
		hours = currentHours;
		miniuts = currentMinutes;
	}
	
	//获取城市名称
		private String getAreaName(String city_id) {
			// Linear search of MyApplication's city list by id; a later match overwrites an
			// earlier one. Returns null for an empty list or id, for no match, or when anything is
			// thrown.
			String cityName = null;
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
	 * 语音识别
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Recognized text is appended to whichever of the two fields has focus, and the cursor
			// moves to the end of that field.
			String text = JsonParser.parseIatResult(results.getResultString());
			if (name.hasFocus()) {
				name.append(text);
				name.setSelection(name.getText().toString().length());
			}
			if (position.hasFocus()) {
				position.append(text);
				position.setSelection(position.getText().toString().length());
			}
			if (isLast) {
				voice_btn.setSelected(false);
				getViceMoveView().StartMoveNow(false);
			}
		}

		@Override
		public void onError(SpeechError error) {
			voice_btn.setSelected(false);
			getViceMoveView().StartMoveNow(false);
			// An error resets the button and animation and shows the SDK's plain description.
			showTip(error.getPlainDescription(true));
		}

	};

	@Override
	public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
		// Only the open switch is handled; its state maps to "1" or "0" and is mirrored into the
		// shared bundle.
		switch (wiperSwitch.getId()) {
		case R.id.hd_isopen_edit:
			if (checkState) {

				is_open = "1";

			} else {

				is_open = "0";

			}					
			if(MyApplication.getInstance().bundle==null){
				MyApplication.getInstance().bundle = bundle;
			}
			MyApplication.getInstance().bundle.putString("is_open",is_open);
			break;

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hdinfo_rel_edit:
			// Opens the description editor with the current text. Its reply is handled under
			// request code 100.
			Intent in = new Intent(this, ProductDescriptionActivity.class);
			in.putExtra("flag", 3);
			in.putExtra("msg", info.getText().toString());
			startActivityForResult(in, 100);
			break;
		case R.id.position_rel_edit:
			// Opens the district picker. Its choice is read in onResume from the static fields,
			// and the marker set below turns that copy on.
			Intent cityIntent = new Intent(this, MyProductDistrictActivity.class);
			cityIntent.putExtra("father_city_id", "0");
			cityIntent.putExtra("type", 0);
			startActivityForResult(cityIntent,1000);
			selectActivityPosition = "huodong_position";
			break;
		case R.id.baidumap_edit:
			// The map needs both the district text and an address. Its reply, under request code
			// 3, fills the coordinates and address.
			if (!Tool.isEmpty(city.getText())&&!Tool.isEmpty(position.getText())) {
				Intent intent = new Intent(this, BaiDuMapActivity.class);
				intent.putExtra("cityName", city.getText().toString().trim());
				intent.putExtra("position", position.getText().toString().trim());
				startActivityForResult(intent, 3);
			}else{
				Toast.makeText(this, R.string.publish_map,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.showdate_edit:
			// The pickers open at the last accepted values or the start moment; the time picker
			// uses 24-hour mode.
			DatePickerDialog dpd = new DatePickerDialog(this, Datelistener,
					year, month, day);
			dpd.show();
			break;
		case R.id.showtime_edit:
			TimePickerDialog tpd = new TimePickerDialog(this, Timelistener,
					hours, miniuts, true);
			tpd.show();
			break;
		case R.id.hd_ishared_edit:

			// isAutoShare follows the loaded is_shared, so a tap flips what is shown.
			if (!isAutoShare) {

				check.setImageResource(R.drawable.checkon);
				is_shared = "1";

			} else {

				check.setImageResource(R.drawable.check);
				is_shared = "0";
			}

			isAutoShare = !isAutoShare;

			if(MyApplication.getInstance().bundle==null){
				MyApplication.getInstance().bundle = bundle;
			}
			MyApplication.getInstance().bundle.putString("is_shared",is_shared);
			break;
		case R.id.hd_invite_edit:// 发布时把数据传过去
			// Passes the current selection and activity id to the member picker; its reply is
			// handled under request code 1.
			Intent intent = new Intent(this, SelectActivityMemberActivity.class);
			intent.putExtra("groupName", "活动邀请");
			intent.putExtra("memberid", memberid);
			intent.putExtra("activity_id", activity_id);
			startActivityForResult(intent, 1);
			break;
		case R.id.hd_clean_edit:
			
			// Clearing also empties image_id.
			name.setText(null);
			info.setText(null);
			city.setText(null);
			position.setText(null);
			showdate.setText(null);
			showtime.setText(null);
			bitmapNum.setText("0/8");
			// From here on image_id is empty until the detail is loaded again.
			image_id = new ArrayList<String>();
			imgfile.clear();
			allimg = new ActivitDetail.DataActivity.img[0];
			memberid = null;
			setAdapter();
			// Resetting the shared bundle and image state keeps a recreated screen from restoring
			// values that were just cleared.
			MyApplication.getInstance().bundle = null;
			MyApplication.getInstance().initImgData();			
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// memberid is a comma-separated id list, and its part count is shown. Example:
				// "a,b,c" shows "3人". An empty result keeps the old count text but still stores
				// the empty memberid.
				memberid = intent.getStringExtra("memberid");
				if (memberid != null && !memberid.equals("")) {
					invite_person_no.setText(memberid.split(",").length + "人");
				}
				
				if(MyApplication.getInstance().bundle==null){
					MyApplication.getInstance().bundle = bundle;
				}
				MyApplication.getInstance().bundle.putString("totalNum",invite_person_no.getText().toString());
				MyApplication.getInstance().bundle.putString("memberid",memberid);
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {

				// The extras are read as Objects and turned into strings by concatenation; the
				// address also replaces the address field.
				longitude = intent.getExtras().get("lng") + "";
				latitude = intent.getExtras().get("lat") + "";
				address = intent.getExtras().get("address") + "";
				position.setText(address);
				if(MyApplication.getInstance().bundle==null){
					MyApplication.getInstance().bundle = bundle;
				}
				MyApplication.getInstance().bundle.putString("longitude",longitude);
				MyApplication.getInstance().bundle.putString("latitude",latitude);
				MyApplication.getInstance().bundle.putString("address",address);
				
			}
			break;
		case REQUEST_CODE_IMAGE_LOCAL:// 图库选择图片返回
			if (resultCode == RESULT_OK) {
				if (intent != null) {
					Bundle extras = intent.getExtras();
					if (extras != null) {
						ArrayList<String> picstring = extras
								.getStringArrayList("pic_paths");
						if (picstring != null) {
							// Each picked path is compressed, queued and shown in turn. Only the
							// first one can replace an image, because isreplace returns to 0 after
							// each one is applied.
							for (int i = 0; i < picstring.size(); i++) {
								ImgUtil.compressImage(
										ImgUtil.GetBitmapfromSD(picstring
												.get(i)), new File(picstring
												.get(i)));
								ActivitDetail.DataActivity.img d = SavaBitMap(picstring
										.get(i));
								allimg = newShowImgs(d,isreplace);
								isreplace = 0;
								bitmapNum.setText(allimg.length + "/8");
								setAdapter();
							}
						}
						// The new image state is published so a recreated screen shows the added
						// images.
						MyApplication.getInstance().isUpdate = false;
						MyApplication.getInstance().imgFiles = imgfile;
						MyApplication.getInstance().huodongEditImgs = allimg;
					}

				}

			}

			break;
		case REQUEST_CODE_IMAGE_CAMERA:// 摄像头拍完返回

			// A null imgDir means this instance holds no pending photo path, so isSaveState is set
			// and updateImgData restores from MyApplication, including its stored imgDir, on its
			// next run.
			if (imgDir==null) {
				MyApplication.getInstance().isSaveState = true;
			}else{
				if (resultCode == RESULT_OK) {
					// Same handling as the pending path in updateImgData: compress, queue, apply,
					// then clear the shared path so it isn't applied again.
					MyApplication.getInstance().isSaveState = false;
					String bitmap = ImgUtil.compressImage(
							ImgUtil.GetBitmapfromSD(imgDir), new File(imgDir));
					if (bitmap != null) {
						ActivitDetail.DataActivity.img d = SavaBitMap(bitmap);
						allimg = newShowImgs(d,isreplace);
						isreplace = 0;
						bitmapNum.setText(allimg.length + "/8");
						setAdapter();
					}
					MyApplication.getInstance().isUpdate = false;
					MyApplication.getInstance().imgFiles = imgfile;
					MyApplication.getInstance().huodongEditImgs = allimg;
					MyApplication.getInstance().imgDir = null;
				}
			}
			
			break;
		case 100:// 详细介绍
			if (resultCode == RESULT_OK && intent != null) {
				info.setText(intent.getStringExtra("msg"));
				if(MyApplication.getInstance().bundle==null){
					MyApplication.getInstance().bundle = bundle;
				}
				MyApplication.getInstance().bundle.putString("info",intent.getStringExtra("msg"));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 新增一个显示图片
	 */
	private ActivitDetail.DataActivity.img[] newShowImgs(ActivitDetail.DataActivity.img newOne,int isReplace) {
		// Returns a new array and leaves allimg unchanged. Replace keeps the length, puts newOne
		// at new_imgid and blanks that slot's server id through deleteImgId. Append copies the
		// array and adds newOne at the end, and an empty or null array gives a single element.
		// Example: 3 images give length 3 on replace and length 4 on append.
		ActivitDetail.DataActivity.img[] newimages;
		if (allimg != null && allimg.length > 0) {
			if (isReplace == 1) {
				newimages = new ActivitDetail.DataActivity.img[allimg.length];
				for (int i = 0; i < allimg.length; i++) {
					if (new_imgid == i) {
						newimages[i] = newOne;
					} else {
						newimages[i] = allimg[i];
					}
				}
				deleteImgId(isReplace);
			} else {
				newimages = new ActivitDetail.DataActivity.img[allimg.length + 1];
				for (int i = 0; i < newimages.length; i++) {
					if (i < newimages.length - 1) {
						newimages[i] = allimg[i];
					} else {
						newimages[i] = newOne;
					}
				}
			}

		} else {
			newimages = new ActivitDetail.DataActivity.img[] { newOne };
		}
		return newimages;
	}

	/**
	 * 删除一个显示图片
	 * 
	 * @return 删除后的图片集合
	 */
	public ActivitDetail.DataActivity.img[] deleteShowImg(int deletePosition) {
		// Copies every image except deletePosition; an index outside the array removes nothing.
		// The result is published to MyApplication, and a separate array with the same contents is
		// returned.
		ArrayList<ActivitDetail.DataActivity.img> list = new ArrayList<ActivitDetail.DataActivity.img>();
		for (int i = 0; i < allimg.length; i++) {
			if (i != deletePosition) {
				list.add(allimg[i]);
			}
		}
		MyApplication.getInstance().huodongEditImgs = list
				.toArray(new ActivitDetail.DataActivity.img[list.size()]);
		return list.toArray(new ActivitDetail.DataActivity.img[list.size()]);
	}

	/**
	 * 删除一个上传图片文件
	 */
	public void deleteFile(int deletePosition) {
		// Removes the first queued file whose path equals the url of the image at deletePosition.
		// Only local images match, since their url is their file path.
		if (imgfile != null && imgfile.size() > 0) {
			for (int i = 0; i < imgfile.size(); i++) {
				if (imgfile.get(i).getPath().equals(allimg[deletePosition].image_url)) {
					imgfile.remove(i);
					break;
				}
			}
		}
		MyApplication.getInstance().imgFiles = imgfile;
	}

	public void setAdapter() {
		// Builds a new adapter over the current allimg and clears the shared isUpdate flag, so
		// replace mode recorded by a tap ends whenever the grid is rebuilt.
		adapter = new GridImagessAdapter(this,allimg);
		gv.setAdapter(adapter);
		MyApplication.getInstance().isUpdate = false;
	}

}
