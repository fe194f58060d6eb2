/*
 * Drives a four-screen phone registration inside one ViewFlipper: phone number, SMS code, name and
 * password, then avatar. Button handlers check input and call exeRequest with a numeric id; the
 * Interactive callback builds the request for that id and then parses the reply, and each success
 * either advances the flipper or fires the next id (6 then 1 when sending the code; 0, 3, 4 when
 * finishing). Phone, password, name and the camera file path are also kept in MyApplication, so
 * that init can rebuild the avatar step after the camera app returns to a recreated activity. A
 * background thread counts down currntTime and posts to myTimerSendHandler to re-enable the Send
 * button.
 */
package com.mobile.tcsm.ui;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.jsonbean.Image;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.jsonbean.UserId;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.my.MyProductDistrictActivity;
import com.mobile.tcsm.utils.ActivityUtil;
import com.mobile.tcsm.utils.CommonUtils;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.ImgUtil;
import com.mobile.tcsm.utils.SoftInputMethodUtil;
import com.mobile.tcsm.utils.StringUtils;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.view.RoundImageView;
import com.brivaren.samecitybusiness.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * 注册的界面
 */
public class RegisterActivity extends BaseActivity {
	/**
	 * Filled by ForecastPhoneNum.getData from the phone number's last digit; entries 0 to 3 go
	 * into the four TextViews below, so the list must hold at least four entries.
	 */
	private List<String> list_about_phone_num;
	private TextView tv_number_means2;
	private TextView tv_number_means3;
	private TextView tv_owner2;
	private TextView tv_owner3;
	/**
	 * star4 and star5 are made visible according to a random count of 0, 1 or 2 chosen in
	 * BtnClickGotoStep1.
	 */
	private ImageView star4;
	private ImageView star5;
	// 可用变量
	private int currentStep = 0;
	/**
	 * True while the password is shown as plain text; WatchPasswordChecked flips it after each
	 * change.
	 */
	private boolean isChecked = false;

	// 与UI相关的：
	private ViewFlipper flipper;
	private EditText et_phoneNumInput;
	private EditText et_codeInput;
	private Button btnSend;
	private TextView tv_tip;
	private EditText et_name;
	private EditText et_password;
	private Button BtnOK;
	private RoundImageView img_avatar;
	private TextView tvName;
	private File imgfile;
	private String image_name = "";
	/**
	 * Saved avatar files keyed by file name, filled only in SavaBitMap and only when the file
	 * exists.
	 */
	private Map<String, File> files = new HashMap<String, File>();
	/**
	 * Private and only ever set to true, by the Send button; while it is false, a successful send
	 * (id 1) also advances the flipper from the phone screen to the code screen.
	 */
	private boolean sendFlg = false;

	// 点击头像事件
	public static final int REQUEST_CODE_IMAGE_LOCAL = 11; // 本地图片
	public static final int REQUEST_CODE_IMAGE_CAMERA = 12; // 照相

	private boolean hasSDCard; // 是否有内存卡

	private int PortraitSize;// 头像默认的长宽

	/**
	 * Values copied from the inputs as each step passes; the requests in doInBackground read them.
	 */
	private String currentUsedRegisterPhoneNum;
	private String currentCode;
	private String currentUsedPassword;
	private String currentUsedName;

	// 注册请求返回的user_id
	private String user_id;
    private String avatarId;  //头像id
    
	/**
	 * Static and shared by every instance; it is reset to 90 before each countdown, and the
	 * countdown thread decrements it once per tick.
	 */
	public static int currntTime = 90;

	/**
	 * Absolute path the camera writes to, mirrored in MyApplication.imgDir so it survives the
	 * activity being recreated.
	 */
	private String imgDir = null;
	/**
	 * Collects "phone", "password" and "username"; once step 3 passes it is handed to
	 * MyApplication, where init reads it back on restore.
	 */
	private Bundle bundle = null;
	/**
	 * Builds the views, registers the finish receiver, and on a restore jumps to the avatar step
	 * and reopens cropping for the camera image.
	 */
	@Override
	public void init() {
		Log.i("msg", "init------------------");
		// Increments initNum only when isFirstLoad was already set by an earlier init; if initNum
		// reaches 2, the restore branch below runs.
		if(MyApplication.getInstance().isFirstLoad)MyApplication.getInstance().initNum++;
		MyApplication.getInstance().isFirstLoad = true;
		IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.android.action.finishguidactivity");
        // The receiver only accepts senders holding Constants.BROADCAST_PERMISSION; onDestroy
        // unregisters it.
        registerReceiver(mBroadcastReceiver, intentfilter, Constants.BROADCAST_PERMISSION, null);
        bundle = new Bundle();
		hasSDCard = ActivityUtil.Has_SDcard();
		// Converts 100 dp to pixels for this display.
		PortraitSize = ActivityUtil.dip2px(this, 100);
		setTitleString(getString(R.string.login_register));

		flipper = (ViewFlipper) findViewById(R.id.viewfliper);
		et_phoneNumInput = (EditText) findViewById(R.id.et_phoneNumInput);
		et_codeInput = (EditText) findViewById(R.id.et_codeInput);
		btnSend = (Button) findViewById(R.id.BtnSend);
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Marks this as a resend, so a successful id 1 leaves the flipper on the code
				// screen.
				sendFlg=true;
				exeRequest(1, null, interactive);
			}
		});
		tv_tip = (TextView) findViewById(R.id.tv_tip);

		et_name = (EditText) findViewById(R.id.et_name);
		et_password = (EditText) findViewById(R.id.et_password);

		img_avatar = (RoundImageView) findViewById(R.id.img_resavatar);
		tvName = (TextView) findViewById(R.id.resname);
         
		// 拍照后界面被回收重建时，恢复到设置头像的一步并继续裁剪
		if(MyApplication.getInstance().isSaveState||MyApplication.getInstance().initNum==2){
			MyApplication.getInstance().initNum=0;
			MyApplication.getInstance().isSaveState = false;
			// Three calls from child 0 land on child 3, the avatar screen.
			this.flipper.showNext();
			this.flipper.showNext();
			this.flipper.showNext();
			// The shared copies are read into fields and then cleared, so a later init does not
			// take this branch again for the same photo.
			imgDir= MyApplication.getInstance().imgDir;
			bundle =MyApplication.getInstance().bundle;
			if(bundle!=null){
				currentUsedRegisterPhoneNum = bundle.getString("phone");
				currentUsedPassword= bundle.getString("password");
				currentUsedName= bundle.getString("username");
			}
			MyApplication.getInstance().cameraImgFile = null;
			MyApplication.getInstance().imgDir = null;
			if(imgDir!=null){
				File file =new File(imgDir);
				Uri uri = Uri.fromFile(file);
				Intent intent_phone = new Intent(
						"com.android.camera.action.CROP");//裁剪
				intent_phone.setDataAndType(uri, "image/*");// 设置要裁剪的图片
				intent_phone.putExtra("crop", "true");// crop=true 有这句才能出来最后的裁剪页面.
				intent_phone.putExtra("aspectX", 1);// 这两项为裁剪框的比例.
				intent_phone.putExtra("aspectY", 1);// x:y=1:1
				intent_phone.putExtra("outputX", 132);// 输出图片大小
				intent_phone.putExtra("outputY", 132);
				intent_phone.putExtra("return-data", true);
				// Request code 4 routes the cropped result into the crop case of onActivityResult.
				startActivityForResult(intent_phone, 4);
			}
			
		}
		
		tv_number_means2 = (TextView) findViewById(R.id.tv_number_means2);
		tv_number_means3 = (TextView) findViewById(R.id.tv_number_means3);
		tv_owner2 = (TextView) findViewById(R.id.tv_owner2);
		tv_owner3 = (TextView) findViewById(R.id.tv_owner3);
		star4 = (ImageView) findViewById(R.id.star4);
		star5 = (ImageView) findViewById(R.id.star5);

	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_register;
	}

	/**
	 * Handles the phone screen: validates the number, fills the forecast texts and stars, then
	 * checks whether the account already exists.
	 */
	public void BtnClickGotoStep1(View view) {
		String phoneNum = et_phoneNumInput.getText().toString();
		// Checks only that the length is exactly 11, e.g. "1380013800" with 10 characters is
		// rejected.
		if (phoneNum.length()!=11){
			et_phoneNumInput.setError(getString(R.string.error_PhoneNum));
		}else {
			Random random = new Random();
			// nextInt(3) yields 0, 1 or 2: 0 adds no star, 1 shows star4, 2 shows star4 and star5.
			int star_count = random.nextInt(3);
			currentUsedRegisterPhoneNum = phoneNum;
			// Only the final character is parsed, e.g. "13800138005" calls getData(5).
			list_about_phone_num = ForecastPhoneNum.getData(Integer
					.parseInt(phoneNum.substring(phoneNum.length() - 1)));
			tv_number_means2.setText(list_about_phone_num.get(0));
			tv_number_means3.setText(list_about_phone_num.get(1));
			tv_owner2.setText(list_about_phone_num.get(2));
			tv_owner3.setText(list_about_phone_num.get(3));
			if (star_count == 0) {
			} else if (star_count == 1) {
				star4.setVisibility(View.VISIBLE);
			} else {
				star4.setVisibility(View.VISIBLE);
				star5.setVisibility(View.VISIBLE);
			}
			bundle.putString("phone", phoneNum);
			// The code is not sent here; id 6 sends it (id 1) only if the check reports "0".
			exeRequest(6, null, interactive);
		}
	}

	/**
	 * Accepts only a non-empty code of exactly 4 characters before asking the server to verify it.
	 */
	public void BtnClickGotoStep2(View view) {
		String code = et_codeInput.getText().toString();
		if (Tool.isEmpty(code)) {
			et_codeInput.setError(getString(R.string.error_emptycode));
		} else if (code.length() !=4){
			et_codeInput.setError(getString(R.string.error_wrongcode));
		}else {
			currentCode = code;
			DialogUtils.startProgressDialog(RegisterActivity.this);
			// The progress dialog is dismissed at the start of the id 2 result handling.
			exeRequest(2, null, interactive);
		}

	}

	/**
	 * Checks in order and reports only the first failure: empty name, empty password, trimmed
	 * password under 6 characters, then a name whose StringUtils.length exceeds 10.
	 */
	public void BtnClickGotoStep3(View view) {
		String nameStr = et_name.getText().toString();
		String passwordStr = et_password.getText().toString();
		if (Tool.isEmpty(nameStr.trim())) {
			et_name.setError(getString(R.string.error_noUserName));
		}else if(Tool.isEmpty(passwordStr.trim())){
			et_password.setError("密码不可为空！");
		} else if (passwordStr.trim().length() < 6) {
			et_password.setError(getString(R.string.error_wrongpw));
		}
		else if(StringUtils.length(nameStr.trim()) > 10){
			et_name.setError("中文名字限5个字，英文名字限10个字");
		}
		 else {
			// The untrimmed strings are stored and sent, e.g. " abc123 " passes (trimmed length 6)
			// and is registered with its spaces.
			currentUsedPassword = passwordStr;
			currentUsedName = nameStr;
			
			bundle.putString("password", passwordStr);
			bundle.putString("username", nameStr);
			// Handing the bundle to MyApplication lets init restore these values if the activity
			// is rebuilt after the camera returns.
			MyApplication.getInstance().bundle = bundle;
			
			currentStep = 3;
			SoftInputMethodUtil.hideSoftKeyboard(RegisterActivity.this,et_name);
			SoftInputMethodUtil.hideSoftKeyboard(RegisterActivity.this, et_password);
			tvName.setText(nameStr);
			// Moves from child 2 to child 3, the avatar screen.
			this.flipper.showNext();
		}
	}

	/**
	 * Launches the camera to write a JPEG named after the current time in milliseconds under the
	 * SD card image folder; the result comes back as REQUEST_CODE_IMAGE_CAMERA.
	 */
	public void OpenCameraBtnClick(View view) {
		if (hasSDCard) {
			try {
				Intent intent2 = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				String imgName = System.currentTimeMillis()+".jpg";
				imgDir = ActivityUtil.getSdPath()+Constants.imgPathDirName+imgName;
				// Kept outside the activity because the camera may cause this activity to be
				// recreated, which loses the field.
				MyApplication.getInstance().imgDir = imgDir;
				intent2.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(ActivityUtil.getSdPath()+Constants.imgPathDirName, imgName)));
				startActivityForResult(intent2,
						REQUEST_CODE_IMAGE_CAMERA);

			} catch (ActivityNotFoundException e) {
				ToastUtil.showToastWaring(RegisterActivity.this,
						getString(R.string.openCameraError));
			}
		} else {
			ToastUtil.showToastWaring(RegisterActivity.this,
					getString(R.string.no_sdcard));
		}
	}

	/**
	 * Opens an image picker; the picked URI returns as REQUEST_CODE_IMAGE_LOCAL and is sent on to
	 * cropping.
	 */
	public void OpenXCBtnClick(View view) {
		if (hasSDCard) {
			try {
				Intent intent = new Intent(
						Intent.ACTION_PICK, null);
				intent.setType("image/*");
				startActivityForResult(intent,
						REQUEST_CODE_IMAGE_LOCAL);
			} catch (ActivityNotFoundException e) {
				ToastUtil.showToastWaring(RegisterActivity.this,
						getString(R.string.openXCError));
			}
		} else {
			ToastUtil.showToastWaring(RegisterActivity.this,
					getString(R.string.no_sdcard));
		}
	}

	/**
	 * Starts the chain register (0) then upload avatar (3) then set photo (4); the progress dialog
	 * stays open until that chain ends.
	 */
	public void BtnRegisterFinishClick(View view) {
		DialogUtils.startProgressDialog(RegisterActivity.this);
		exeRequest(0, null, interactive);

	}

	@Override
	protected void LeftTopButtonClick() {
		pageGoback();
	}

	@Override
	protected void RightTopButtonClick() {
		
	}

	@Override
	protected void VoiceButtonClick() {

	}

	@Override
	protected void onBackKeyDown() {
		pageGoback();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in init and stops any running countdown before the
		// activity is torn down.
		unregisterReceiver(mBroadcastReceiver);
		closeThread();
		super.onDestroy();
	}

	// 用户点击明文暗文切换按钮
	public void WatchPasswordChecked(View view) {
		if (!isChecked) {
			et_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			findViewById(R.id.check_see).setBackgroundResource(R.drawable.checkon);
		} else {
			et_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
			findViewById(R.id.check_see).setBackgroundResource(R.drawable.check);
		}
		isChecked = !isChecked;
		// Moves the cursor to the end of the text after the input type change.
		et_password
				.setSelection(et_password.getText().toString().length());
	}

	/**
	 * Calls initImgData and drops the shared bundle so a later init does not restore values from
	 * this attempt, then finishes.
	 */
	private void pageGoback() {
		MyApplication.getInstance().initImgData();
		MyApplication.getInstance().bundle=null;
		finish();
	}

	/**
	 * Closes the registration screen through pageGoback when the finish-guide broadcast arrives.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "com.android.action.finishguidactivity")) {
                pageGoback();
            }
        }
    };

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_IMAGE_LOCAL:
			// A cancelled or empty pick is ignored and the screen stays as it was.
			if (resultCode != RESULT_OK || null == data) {
				return;
			}
			Intent intent_phone = new Intent(
					"com.android.camera.action.CROP");//裁剪
			intent_phone.setDataAndType(data.getData(), "image/*");// 设置要裁剪的图片
			intent_phone.putExtra("crop", "true");// crop=true 有这句才能出来最后的裁剪页面.
			intent_phone.putExtra("aspectX", 1);// 这两项为裁剪框的比例.
			intent_phone.putExtra("aspectY", 1);// x:y=1:1
			intent_phone.putExtra("outputX", 132);// 输出图片大小
			intent_phone.putExtra("outputY", 132);
			intent_phone.putExtra("return-data", true);
			startActivityForResult(intent_phone, 4);
			break;
		case REQUEST_CODE_IMAGE_CAMERA:
			if (resultCode == RESULT_OK) {
				Log.i("msg", "注册  onActivityResult   imgDir::"+imgDir);
				// A null path means the field was lost with a recreated activity; setting
				// isSaveState makes the next init take the restore branch and reopen cropping.
				if(imgDir==null) {
					MyApplication.getInstance().isSaveState = true;
					break;
				}
				File file = new File(imgDir);
				Uri uri = Uri.fromFile(file);
				Intent intent_phone2 = new Intent(
						"com.android.camera.action.CROP");//裁剪
				intent_phone2.setDataAndType(uri, "image/*");// 设置要裁剪的图片
				intent_phone2.putExtra("crop", "true");// crop=true 有这句才能出来最后的裁剪页面.
				intent_phone2.putExtra("aspectX", 1);// 这两项为裁剪框的比例.
				intent_phone2.putExtra("aspectY", 1);// x:y=1:1
				intent_phone2.putExtra("outputX", 132);// 输出图片大小
				intent_phone2.putExtra("outputY", 132);
				intent_phone2.putExtra("return-data", true);
				startActivityForResult(intent_phone2, 4);
			}
			break;
		case 4: // 裁剪结果
			if (resultCode == RESULT_OK) {
				// With return-data set, the cropped 132x132 bitmap arrives in the "data" extra.
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");

					// A random UUID file name keeps each crop from overwriting an earlier avatar.
					String path = CommonUtils.MOREFUN_PATH + "avatar" + "/"
							+ UUID.randomUUID() + ".jpg";
					File file = new File(path);
					file.getParentFile().mkdirs(); // nothing else makes the avatar folder before a first image
					if (!file.exists()) {
						try {
							file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// The bitmap is written first so SavaBitMap finds the file on disk and records
					// it.
					ImgUtil.saveBitmapFile(photo, file);
					SavaBitMap(path);
					img_avatar.setImageBitmap(photo);
				}
			}
			break;
		}
	}

	// 记录保存好的头像文件
	private void SavaBitMap(String img) {
		// Records the file as the upload source for request 3 and shares it through
		// MyApplication.cameraImgFile.
		File file = new File(img);
		this.imgfile = file ;

		if (imgfile != null && imgfile.exists()) {
			files.put(imgfile.getName(), imgfile);
		}
		MyApplication.getInstance().cameraImgFile = imgfile;
	}
	
	private SharedPreferences sharedPreferences;
	/**
	 * Stores the account under "account" in the "saveAccountSp" preferences; commit writes it
	 * before returning.
	 */
	private void saveAccount(String account) {//保存账号
		getSharedPreferences("saveAccountSp", MODE_PRIVATE).edit()
				.putString("account", account).commit();
	}
	private Thread thread1;
	/**
	 * Stops the countdown thread; if none was started, thread1 is null and the exception is caught
	 * and printed.
	 */
	public synchronized void closeThread() {
        // 停止线程
        try {
			thread1.interrupt();
			thread1.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Runs each tick posted by the countdown thread: it shows the remaining seconds, and at 0
	 * restores the "get code" label and re-enables the button.
	 */
	Handler myTimerSendHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (currntTime > 0) {
				btnSend.setText(getString(R.string.send_xliff,currntTime));
			} else {
				btnSend.setText(getString(R.string.btn_getcode));
				btnSend.setEnabled(true);
			}
		}
	};
	
	/**
	 * Maps each request id to an endpoint: 0 register, 1 send code, 2 check code, 3 upload avatar,
	 * 4 set photo, 6 check account; in every reply a result of "0" means success.
	 */
	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int id) {

		}

		@Override
		public Object doInBackground(Object param, int id) {
			// Any other id skips every branch and returns null.
			Object json = null;
			if (id == 0) {
				// 注册
				Map<String, String> params = new HashMap<String, String>();
				params.put("account", currentUsedRegisterPhoneNum);
				params.put("password", currentUsedPassword);
				params.put("name", currentUsedName);
				json = (String) RequestDataManager.GetResultByParam("/api/user/register", params);
				Log.i("MyLog", "account::"+currentUsedRegisterPhoneNum+",name::"+currentUsedName);
				
				Log.i("MyLog", "URL_REGISTER:::" + json);
			} else if (id == 1) {
				// 发送验证码
				Map<String, String> params = new HashMap<String, String>();
				params.put("account", currentUsedRegisterPhoneNum);
				params.put("type_id", "1");
				json = (String) RequestDataManager.GetResultByParam("/api/verifycode/send", params);
				Log.i("MyLog", "发送验证码:::" + json);

			} else if (id == 2) {
				// 校验验证码
				Map<String, String> params = new HashMap<String, String>();
				params.put("account", currentUsedRegisterPhoneNum);
				params.put("type_id", "1");
				params.put("code", currentCode);
				json = (String) RequestDataManager.GetResultByParam("/api/verifycode/check", params);
				Log.i("MyLog", "校验验证码:::" + json);

			} else if (id == 6) {
				//检查用户是否已注册
				Map<String, String> params = new HashMap<String, String>();
				params.put("account", currentUsedRegisterPhoneNum);
				json = (String) RequestDataManager.GetResultByParam("/api/user/checkaccount", params);
				Log.i("MyLog", "检查用户是否已注册::"+json);
			}else if (id == 3) {
				// 上传头像
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", user_id);
				params.put("type_id", "3");
				// Sends imgfile, the file saved by SavaBitMap, together with the new user_id.
				json =(String) RequestDataManager.GetResultByParamPic("/api/image/upload", params, imgfile);
				Log.i("MyLog", "上传头像:::" + json);
			}
			else if (id == 4) {
				// 更换头像
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", user_id);
				params.put("image_id", avatarId);
				json =(String) RequestDataManager.GetResultByParam("/api/user/setphoto", params);
				Log.i("MyLog", "更换头像:::" + json);
			}
			return json;
		}

		@Override
		public void onPostExecute(Object result, int id) {
			// 返回的一条信息
			if (id == 0) {//注册-----------
				UserId  uid = new UserId();
				try {
					// A reply that cannot be parsed throws into the catch, which treats it like a
					// failed registration.
					uid = JsonDataGetApi.getObject(String.valueOf(result), uid);
				
				    if ("0".equals(uid.getResult())) {
					   // The id comes from the first element of the data array and is needed by
					   // requests 3 and 4.
					   user_id = uid.getData()[0].user_id;
					   Log.i("MyLog", "user_id---------" + user_id);
					   //上传头像
				       exeRequest(3, null, interactive);
			        }else{
			        	DialogUtils.DismissProgressDialog();
			        	ToastUtil.showToastWaring(RegisterActivity.this, "注册失败");
			        }
				} catch (Exception e) {
					   DialogUtils.DismissProgressDialog();
					   ToastUtil.showToastWaring(RegisterActivity.this, "注册失败");
					   e.printStackTrace();
				}
			} else if (id == 1) {///发送验证码-------------
				OneResult res = new OneResult();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					if ("0".equals(res.getResult())) {
						currentStep = 1;
						btnSend.setEnabled(false);
						// Advances to the code screen only for the first send started from the
						// phone screen.
						if(!sendFlg)flipper.showNext();
						currntTime = 90;
						tv_tip.setText(getString(R.string.sendtophone,currentUsedRegisterPhoneNum));
						// The thread ticks once a second, so 90 reaches 0 after about 90 seconds.
						// At 0 the handler shows btn_getcode again and enables the button. A
						// resend stops the earlier countdown first, so only one counts down.
						if (thread1 != null) thread1.interrupt();
						// Each tick sleeps one second, decrements the shared counter and posts to
						// myTimerSendHandler.
						thread1 = new Thread(new Runnable() {

							@Override
							public void run() {
								while (currntTime > 0) {
									try {
										Thread.sleep(1000);
										currntTime--;
										myTimerSendHandler.sendEmptyMessage(0);
									} catch (InterruptedException e) {
										return; // closeThread or a resend stopped this countdown
									}
								}
							}
						});
						thread1.start();
					} else {
						ToastUtil.showToastWaring(RegisterActivity.this, getString(R.string.sendfile));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToastWaring(RegisterActivity.this, getString(R.string.sendfile));
				}
			} else if (id == 2) {//////校验验证码------
				// Dismisses the dialog opened in BtnClickGotoStep2 before the result is examined.
				DialogUtils.DismissProgressDialog();
				OneResult res = new OneResult();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					if ("0".equals(res.getResult())) {
						currentStep = 2;
						flipper.showNext();
					} else {
						ToastUtil.showToastWaring(RegisterActivity.this, getString(R.string.checkfile));
						// On a rejected code the Send button is relabelled and enabled so a new
						// code can be requested.
						btnSend.setText(getString(R.string.btn_getcode));
						btnSend.setEnabled(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (id == 3) {////上传头像-------------
					Image image = new Image();
					try {
								image =JsonDataGetApi.getObject(String.valueOf(result), image);
								Log.i("MyLog", "image.getResult()"+image.getResult());
								if ("0".equals(image.getResult())) {
									avatarId = image.getData()[0].image_id;
									Log.i("MyLog", "avatarId---------" + avatarId);
									// Continues the chain: the image id from the first data
									// element is attached to the user by request 4.
									exeRequest(4, null, interactive);
								}else {
									DialogUtils.DismissProgressDialog();
									// An upload that fails or cannot be parsed still finishes the
									// registration, only without an avatar.
									doLocation();
								}
					} catch (Exception e) {
						DialogUtils.DismissProgressDialog();
						doLocation();
					}
					
			}
			else if (id == 4) {//更换头像--------------
				OneResult res = new OneResult();
				try {
							res = JsonDataGetApi.getObject(String.valueOf(result), res);
							Log.i("MyLog", "res.getResult()replacephoto::"+res.getResult());
							// Success and failure both continue to doLocation; failure only adds a
							// warning.
							if ("0".equals(res.getResult())) {
								//更换头像成功
								DialogUtils.DismissProgressDialog();
								doLocation();
							}else {
								DialogUtils.DismissProgressDialog();
								ToastUtil.showToastWaring(RegisterActivity.this, "更换头像失败");
								doLocation();
							}
				} catch (Exception e) {
							DialogUtils.DismissProgressDialog();
							ToastUtil.showToastWaring(RegisterActivity.this, "更换头像失败");
					        e.printStackTrace();
					        doLocation();
				}
			}else if (id == 6) {//检查用户是否已注册-------------
				OneResult  res = new OneResult();
		   	    try {
						res = JsonDataGetApi.getObject(String.valueOf(result), res);
						Log.i("MyLog", "res.getResult()"+res.getResult());
						if ("0".equals(res.getResult())) {

							// Result "0" means the account is free, so the code is sent; any other
							// result shows accountExist.
							exeRequest(1, null, interactive);

						}else{							
							ToastUtil.showToastWaring(
									RegisterActivity.this, getString(R.string.accountExist));
						}
					} catch (Exception e) {
						ToastUtil.showToastWaring(RegisterActivity.this, getString(R.string.dofile));
						e.printStackTrace();
					}
			}
			
		}

		@Override
		public void onCancelled(int id) {

		}
	};
	
	/**
	 * Saves the account and sets "autologin" to true in "tcsm_settings", then opens
	 * MyProductDistrictActivity to choose a location; it does not finish this activity itself.
	 */
	private void doLocation(){
		//注册成功之后保存用户登录的状态
		saveAccount(currentUsedRegisterPhoneNum);
		sharedPreferences = getSharedPreferences("tcsm_settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();		        		      
	    editor.putBoolean("autologin", true);
	    editor.commit();

		//跳转到选择所在地的界面
        Intent intent = new Intent(RegisterActivity.this, MyProductDistrictActivity.class);
        // The flag "register", the root parent id "0" and type 0 tell the district screen this is
        // a new registration; phone and password are passed on as well.
        intent.putExtra("register", true);
        intent.putExtra("father_city_id", "0");
        intent.putExtra("type", 0);
        intent.putExtra("currentUsedRegisterPhoneNum", currentUsedRegisterPhoneNum);
        intent.putExtra("currentUsedPassword", currentUsedPassword);
        startActivity(intent);
	}	

}
