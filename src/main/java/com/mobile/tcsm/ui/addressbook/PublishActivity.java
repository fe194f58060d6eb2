/*
 * Builds a community post from typed or dictated text, pictures from the gallery or camera, and
 * recipients chosen on a member-selection screen, then sends it to the server. Publishing starts
 * in RightTopButtonClick. With no pictures it runs request 0, which posts at once. Otherwise
 * request 1 uploads imgFiles one at a time; each success adds the returned image_id to image_ids
 * and moves UploadSuccessImg on, and after the last file request 0 posts with the collected ids.
 * The activity and the Interactive callbacks share image_ids, UploadSuccessImg, isupload and
 * imgFiles, and this state must be reset before each new upload chain.
 */
package com.mobile.tcsm.ui.addressbook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.mobile.tcsm.dialog.MyAlartDialog;
import com.mobile.tcsm.jsonbean.Image;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.utils.ActivityUtil;
import com.mobile.tcsm.utils.CommonUtils;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.ImgUtil;
import com.mobile.tcsm.utils.JsonParser;
import com.mobile.tcsm.utils.SoftInputMethodUtil;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.view.PopupOperation;
import com.brivaren.samecitybusiness.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PublishActivity extends BaseActivity implements View.OnClickListener,TextWatcher {

	private static String TAG = "IatDemo";
	private EditText content_et;
	private TextView tv_names;
	private TextView num_tv_communityDynamic;
	/**
	 * Read from the launching Intent in init and sent with the post.
	 */
	protected String community_id;
	/**
	 * Comma-separated ids built up as the uploads succeed; left out of the post request when null
	 * or empty.
	 */
	protected String image_ids;
	/**
	 * Set from the member-selection result (request 13) with its first character removed.
	 */
	protected String receiver_ids;
	private Toast  mToast;

	//异步请求实体类,0是发布动态,1为上传图片
	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int what) {
			
		}

		// Runs the network call for the given request code and returns the raw response string. It
		// returns null for request 1 when isupload is false, and for any other code.
		@Override
		public Object doInBackground(Object args, int what) {
			String result = null;
			if (what == 0) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				params.put("community_id", community_id);
				params.put("content", content_et.getText().toString());
				if (image_ids != null && !image_ids.equals("")) {
					params.put("image_ids", image_ids);
				}
				params.put("receiver_ids", receiver_ids);
				params.put("content", content_et.getText().toString());
				params.put("receiver_ids", receiver_ids);
				result = RequestDataManager.GetResultByParam("/api/communitydynamic/add", params);
			} else if(what == 1&&isupload == true){
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", ((MyApplication) getApplicationContext()).getUser_id());
				params.put("type_id", "5");
				// Uploads only the file at index UploadSuccessImg, so the picture uploads run one
				// after another and never in parallel.
				result = RequestDataManager.GetResultByParamPic("/api/image/upload", params, imgFiles.get(UploadSuccessImg));
			} 
			return result;
		}

		// A result field of "0" means success for both requests. Any other value, or a parse
		// exception, shows the failure toast and keeps the screen open so the user can publish
		// again.
		@Override
		public void onPostExecute(Object Result, int what) {
			if (what == 0) {
				DialogUtils.DismissProgressDialog();
				OneResult oneResult = new OneResult();
				try {
					oneResult = JsonDataGetApi.getObject(String.valueOf(Result), oneResult);
					if ("0".equals(oneResult.getResult())) {
						ToastUtil.showImageNoTextToast(PublishActivity.this, 500, R.drawable.fabu_sucsess);
						// The screen closes only after the post itself succeeds.
						finish();
					} else {
						ToastUtil.showToastWaring(PublishActivity.this, getString(R.string.dofile));
					}
				} catch (Exception e) {
					ToastUtil.showToastWaring(PublishActivity.this, getString(R.string.dofile));
					e.printStackTrace();
				}
			}
			if(what ==1){
				DialogUtils.DismissProgressDialog();
				Image image = new Image();
				try {
					image = JsonDataGetApi.getObject(String.valueOf(Result), image);
					Log.d("tag", "上传照片——————————————————————————————"+Result);
					if("0".equals(image.getResult())){
						// Builds the id list in upload order: a first id "a" gives "a", and a
						// second id "b" then gives "a,b".
						if (image_ids == null) {
							image_ids =image.getData()[0].image_id;
						}else{ image_ids+=","+image.getData()[0].image_id;}
						// With 3 files, the success at index 2 gives 2+1 == 3, so the post is
						// sent; at index 0 or 1 the counter is incremented and the next file is
						// uploaded.
						if (UploadSuccessImg+1 == imgFiles.size()) {
							exeRequest(0, null,interactive);
						}else{
							UploadSuccessImg +=1;
							exeRequest(1, null, interactive);	
						}
					}else{
						// Clearing this flag stops this chain; the next publish sets it again.
						isupload = false;
						ToastUtil.showToastWaring(PublishActivity.this, getString(R.string.dofile));
					}
				} catch (Exception e) {
					ToastUtil.showToastWaring(PublishActivity.this, getString(R.string.dofile));
					isupload = false;
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onCancelled(int what) {
			
		}};
		
	@Override
	public void init() {
		setTitleString(getString(R.string.publishcommunity));
		community_id = getIntent().getStringExtra("community_id");
		setTopRightButtonBackGround(R.drawable.rightbg);
		content_et = (EditText) findViewById(R.id.content_et);

		// Caps the text at 500 characters; onTextChanged shows how many remain out of the same
		// 500.
		content_et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });
		content_et.addTextChangedListener(this);
		findViewById(R.id.layout_sendto).setOnClickListener(this);
		tv_names = (TextView) findViewById(R.id.tv_names);
		
		num_tv_communityDynamic = (TextView) findViewById(R.id.num_tv_communityDynamic);

		mToast=Toast.makeText(this,"",Toast.LENGTH_SHORT);
		setBottomVisable(recognizerListener);
		
		iatDialog = new RecognizerDialog(this, mInitListener);
		voice_btn = (Button)findViewById(R.id.voice_btn);
		
		addPicInit();
	}
	/**
	 * Sets the thumbnail size to 70dp in pixels and wires the popup's two buttons. The gallery
	 * button uses request 11 and the camera button uses request 12, and both show a warning
	 * instead when ActivityUtil reports no SD card.
	 */
	private void addPicInit() {
		hasSDCard = ActivityUtil.Has_SDcard();
		PortraitSize = ActivityUtil.dip2px(this, 70);
		btn_addPic = (Button) findViewById(R.id.btn_addPic);
		layout_addPic = (LinearLayout) findViewById(R.id.layout_addPic);
		popupOperation = new PopupOperation(this, 1);
				
		popupOperation.OpenXiangCeBtnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupOperation.dismissPopupWindow();

				if (hasSDCard) {
					// With return-data set, the picked image comes back as the "data" extra, which
					// case 11 of onActivityResult reads.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.setType("image/*");
					intent.putExtra("crop", "false");
					intent.putExtra("outputX", 300);
					intent.putExtra("outputY", 300);

					try {
						intent.putExtra("return-data", true);
						startActivityForResult(intent, 11);
					} catch (android.content.ActivityNotFoundException ex) {
						ToastUtil.showToastWaring(PublishActivity.this, getString(R.string.openXCError));
					}
				} else {
					ToastUtil.showToastWaring(PublishActivity.this, getString(R.string.no_sdcard));
				}
			}
		});

		popupOperation.OpenCameraBtnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupOperation.dismissPopupWindow();

				if (hasSDCard) {
					try {

						// The captured picture is handled in case 12 of onActivityResult.
						Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						i.putExtra(Intent.EXTRA_STREAM, true);
						startActivityForResult(i, 12);
					} catch (android.content.ActivityNotFoundException ex) {
						ToastUtil.showToastWaring(PublishActivity.this, getString(R.string.openCameraError));
					}
				} else {
					ToastUtil.showToastWaring(PublishActivity.this, getString(R.string.no_sdcard));
				}
			}
		});
	}
	
	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_communitypublish;
	}

	@Override
	protected void LeftTopButtonClick() {
		// Asks for confirmation; only the right-hand button closes the screen, and the left one
		// just dismisses the dialog.
		new MyAlartDialog(this, "放弃编辑", "确定放弃编辑这条动态信息吗？", getString(R.string.btn_str_cancel), getString(R.string.btn_str_ok), new MyAlartDialog.DialogBtnClickListener() {

            @Override
            public void RightBtnOnClick(View v) {
            	finish();
            }

            @Override
            public void LeftBtnOnClick(View v) {

            }
        }).show();
	}

	@Override
	protected void RightTopButtonClick() {
		// Checks, in this order, that the text is not blank and that recipients are chosen; only
		// then does it pick the direct post or the upload chain.
		if (Tool.isEmpty(content_et.getText().toString().trim())) {
			ToastUtil.showToastWaring(this, "发布内容不能为空！");
		} else if (Tool.isEmpty(receiver_ids)||Tool.isEmpty(tv_names.getText().toString().trim())) {
			ToastUtil.showToastWaring(this, "请选择发送的好友");
		}
			else if(Tool.isEmpty(imgFiles)){
				// With no pictures, the post is sent directly and image_ids is not included.
				DialogUtils.startProgressDialog(this);
				exeRequest(0, null, interactive);
			}else
			{	
				DialogUtils.startProgressDialog(this);
				// A retry uploads every picture again and sends only the new ids.
				isupload = true;
				image_ids = null;
				UploadSuccessImg = 0;
				exeRequest(1, null, interactive);
			}		
	}

	@Override
	protected void onBackKeyDown() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_sendto:
			Intent intent = new Intent();
			intent.putExtra("groupName", "动态发布");
			intent.putExtra("community_id", community_id);
			intent.setClass(this, SelectGroupMemberActivity.class);
			// The selection screen reports back through onActivityResult with request code 13.
			startActivityForResult(intent, 13);
			break;
			case R.id.btn_addPic:
			popupOperation.showMenuAtLocation(v);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 11:
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// Scales the returned thumbnail bitmap to PortraitSize before previewing and
					// saving it.
					Bitmap bitmap=ImgUtil.scaleImg((Bitmap) extras.getParcelable("data"), PortraitSize);
					addImageView(bitmap);
				}
			}
			break;
		case 12:
			{
				if (resultCode == RESULT_OK) {
					// The camera result is read from the returned Uri, or from the "data" extra
					// when no Uri is returned. A null bitmap is skipped, so no preview and no
					// file are added.
					Uri uri = data.getData();
					Bitmap bm = uri != null ? ImgUtil.setImage(uri) : null;
					if (bm == null && data.getExtras() != null) {
						bm = (Bitmap) data.getExtras().getParcelable("data");
					}
					if (bm != null) {
						addImageView(bm);
					}
				}	
			}break;
		case 13:
			// The selection screen answers with result code 259. Both strings arrive with a
			// leading character that substring(1) drops, so ",12,34" becomes "12,34".
			if (resultCode == 259) {
				receiver_ids = data.getStringExtra("ids");
				if (!receiver_ids.equals("")) {
					receiver_ids = data.getStringExtra("ids").substring(1);
					tv_names.setText(data.getStringExtra("names").substring(1));
				}
			}
			break;
		}
	}

	/**
	 * 新建一个imageview添加到界面
	 */
	private void addImageView(Bitmap bm) {
		// Adds a square preview of PortraitSize with a 34-pixel right margin. The add button is
		// hidden once the container holds 4 children, and the bitmap is then written to a file for
		// upload.
		ImageView iv = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PortraitSize, PortraitSize);
		params.rightMargin = 34;
		iv.setLayoutParams(params);
		iv.setImageBitmap(bm);
		layout_addPic.addView(iv);
		layout_addPic.getChildCount();
		if (layout_addPic.getChildCount() == 4) {
			btn_addPic.setVisibility(View.GONE);
		}
		SavaBitMap(bm);
	}

	// 保存上传照片
	private void SavaBitMap(Bitmap _bm) {
		// The count is read after addView, so each picture added on this screen gets a larger
		// number than the one before it.
		String ImgName = "review_" + layout_addPic.getChildCount() + ".jpg";// 每次保存以layout_addPic.getChildCount()为序号
		try {
			CommonUtils.saveBitmap(_bm, "avatar", ImgName);
			File img = new File(CommonUtils.MOREFUN_PATH+"avatar"+"/"+ImgName);
			// Only a file that exists is queued; if saving fails, the preview stays but that
			// picture is never uploaded.
			if (img != null  && img.exists()) {
				imgFiles.add(img);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Counts remaining characters on the trimmed text, so "  hi " shows 498. Spaces at either
		// end do not count here, even though the length filter still counts them.
		int num = 500-((content_et.getText().toString().trim()).length());
		num_tv_communityDynamic.setText(num+"字");
		
	}
	//按下时隐藏软键盘
	public boolean onTouchEvent(android.view.MotionEvent event) {  
		// A touch that reaches the activity hides the keyboard, and returning true consumes every
		// touch event.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			SoftInputMethodUtil.hideSoftKeyboard(this,content_et);			
			break;
		}
	         return true;  
	}
	//================语音识别=======================================
	// 语音听写对象
	private RecognizerDialog iatDialog;
	
	private int PortraitSize;
	private LinearLayout layout_addPic;
	private Button btn_addPic,voice_btn;
	private boolean hasSDCard;
	private PopupOperation popupOperation;
	/**
	 * The order here is the upload order, and UploadSuccessImg indexes into it.
	 */
	private ArrayList<File> imgFiles = new ArrayList<>();			//待上传图片集合
	/**
	 * Request 1 uploads only while this is true.
	 */
	private boolean isupload = true;
	/**
	 * Index of the file now being uploaded, which is also the number of files already uploaded in
	 * the current chain.
	 */
	private int UploadSuccessImg = 0;

	@Override
	protected void VoiceButtonClick() {
		// The selected button state and the moving view stay on until the dialog listener reports
		// the last result or an error.
		voice_btn.setSelected(true);
		getViceMoveView().StartMoveNow(true);
		iatDialog.setListener(recognizerDialogListener);
		iatDialog.setCanceledOnTouchOutside(false);
		iatDialog.show();
		showTip(getString(R.string.text_begin));
	}

	/**
	 * 听写监听器。
	 */
	private RecognizerListener recognizerListener = new RecognizerListener() {
		
		@Override
		public void onVolumeChanged(int volume) {
		}
		
		@Override
		public void onResult(final RecognizerResult results, boolean isLast) {
			// Appends each partial result and moves the cursor to the end so that further
			// dictation continues after it.
			String text = JsonParser.parseIatResult(results.getResultString());
			
			content_et.append(text);
			content_et.setSelection(content_et.getText().toString().length());
		}
		
		@Override
		public void onError(SpeechError error) {
			Toast.makeText(PublishActivity.this, "开始说话错误!", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onEndOfSpeech() {
			// Tips：
			// 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
			// 此时还没有得到结果
			Toast.makeText(PublishActivity.this, "结束说话!", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onBeginOfSpeech() {
			// Tips：
			// 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
			// 此时还没有得到结果
			Toast.makeText(PublishActivity.this, "开始说话!", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};
	/**
	 * Posts to the UI thread so that speech callbacks can call it, and reuses one Toast so a new
	 * tip replaces the shown text.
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
	
	/**
	 * 语音初始化监听。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
			// Code 0 means the recognizer started; any other code is shown to the user.
			if (code != 0) {
				showTip("初始化失败,错误码：" + code);
			}
		}
	};
	/**
	 * 听写UI监听器
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = JsonParser.parseIatResult(results.getResultString());
			content_et.append(text);
			content_et.setSelection(content_et.getText().toString().length());
			// Only the final result turns off the button state and the animation; earlier partial
			// results just append text.
			if (isLast) {
				voice_btn.setSelected(false);
				getViceMoveView().StartMoveNow(false);
			}
		}

		/**
		 * 识别回调错误.
		 */
		public void onError(SpeechError error) {
			voice_btn.setSelected(false);
			getViceMoveView().StartMoveNow(false);
			showTip(error.getPlainDescription(true));
		}

	};
}
