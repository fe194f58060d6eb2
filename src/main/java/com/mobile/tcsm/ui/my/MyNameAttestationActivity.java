/*
 * Collects a real name, an ID card number and up to two photos, then submits them as a personal
 * authentication. As they change, the name text, card text, picked image files and camera output
 * path are mirrored into the application singleton. On init, updateImgData rebuilds the form from
 * that copy when isSaveState is set or initNum reaches 2. Submitting uploads the photos one at a
 * time with API code 1, each successful reply starting the next upload, and then sends the form
 * with code 0 carrying the comma-joined image ids. Leaving by either back path, or after a
 * successful submit, clears the saved state.
 */
package com.mobile.tcsm.ui.my;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.dialog.MorePopWindow;
import com.mobile.tcsm.jsonbean.Image;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.photo.MainActivity;
import com.mobile.tcsm.utils.ActivityUtil;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.ImgUtil;
import com.mobile.tcsm.utils.SoftInputMethodUtil;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人认证
 */
public class MyNameAttestationActivity extends BaseActivity implements
		View.OnClickListener {
	/** 添加图片按钮 */
	private Button btn_addPic;
	/** 添加图片(按钮)布局 */
	private LinearLayout layout_addPic;
	/** 选择图片窗口 */
	private MorePopWindow morePopWindow;
	/** 真实姓名 */
	private EditText truename_etxt;
	/** 身份证号 */
	private EditText idcard_etxt;
	/** 认证布局 */
	private LinearLayout rz_lin;
	private int imageCount = 0;
	/** 记录上传的图片张数 */
	private int UploadSuccessImg = 0;
	Map<String, File> files = new HashMap<String, File>();
	/** 图片集合 */
	private ArrayList<File> imgfile = new ArrayList<File>();
	/** 上传返回的图片id */
	private String image_id = null;
	/** 打开摄像头所保存图片的路径 */
	private String imgDir = null;
	/** 请求码--相册 */
	public static final int REQUEST_CODE_IMAGE_LOCAL = 11;
	/** 请求码--相机 */
	public static final int REQUEST_CODE_IMAGE_CAMERA = 12;
	public static int currntTime = 90;
	/**
	 * Read once in init. Both picker entry points refuse to open without it.
	 */
	private boolean hasSDCard;
	// 离开页面保存数据
	private Bundle bundle = new Bundle();

	/**
	 * Each init that runs while isFirstLoad is already true bumps initNum. When initNum reaches 2,
	 * updateImgData restores the saved form and resets it to 0.
	 */
	@Override
	public void init() {
		if (MyApplication.getInstance().isFirstLoad) {
			MyApplication.getInstance().initNum++;
		}
		MyApplication.getInstance().isFirstLoad = true;
		hasSDCard = ActivityUtil.Has_SDcard();
		setTitleString("个人认证");
		setTopRightButtonText("提交");
		layout_addPic = (LinearLayout) findViewById(R.id.layout_addPic);
		truename_etxt = (EditText) findViewById(R.id.truename_etxt);
		idcard_etxt = (EditText) findViewById(R.id.idcard_etxt);
		rz_lin = (LinearLayout) findViewById(R.id.rz_lin);
		btn_addPic = (Button) findViewById(R.id.btn_addPic);
		btn_addPic.setOnClickListener(this);
		// 保存姓名
		truename_etxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Empty text is not stored, so clearing the field leaves the last non-empty name
				// in the saved bundle. The local bundle is attached to the singleton only if none
				// is there yet.
				if (!Tool.isEmpty(arg0)) {
					if (MyApplication.getInstance().bundle == null) {
						MyApplication.getInstance().bundle = bundle;
					}
					MyApplication.getInstance().bundle.putString("name",
							arg0.toString());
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
		// 保存身份证
		idcard_etxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Same rule for the card number, stored under the key "card".
				if (!Tool.isEmpty(arg0)) {
					if (MyApplication.getInstance().bundle == null) {
						MyApplication.getInstance().bundle = bundle;
					}
					MyApplication.getInstance().bundle.putString("card",
							arg0.toString());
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
		updateImgData();
	}

	/**
	 * 恢复离开页面前保存的姓名、身份证和图片
	 */
	private void updateImgData() {
		// Both triggers are reset before anything is read, so each trigger restores the form only
		// once.
		if (MyApplication.getInstance().isSaveState
				|| MyApplication.getInstance().initNum == 2) {
			MyApplication.getInstance().isSaveState = false;
			MyApplication.getInstance().initNum = 0;
			if (MyApplication.getInstance().bundle != null) {
				// 显示姓名
				truename_etxt.setText(MyApplication.getInstance().bundle
						.getString("name"));
				// 显示身份证
				idcard_etxt.setText(MyApplication.getInstance().bundle
						.getString("card"));
			}
			// 处理相册
			imgDir = MyApplication.getInstance().imgDir;
			// Each saved file is recompressed with its own File as the target and shown again.
			// addImageView also records it in this instance's imgfile.
			ArrayList<File> files = MyApplication.getInstance().imgFiles;
			if (files != null) {
				for (int i = 0; i < files.size(); i++) {
					// 处理照片
					String path = ImgUtil.compressImage(ImgUtil
							.GetBitmapfromSD(files.get(i).getPath()), files.get(i));
					if (path != null)
						addImageView(path);// 添加显示
				}
			}
			// 处理照相
			if (imgDir != null) {
				// A pending camera path means a capture was started before this init. Clearing it
				// from the singleton keeps the same photo from being added twice.
				MyApplication.getInstance().imgDir = null;
				// 处理照片
				String path = ImgUtil.compressImage(ImgUtil
						.GetBitmapfromSD(imgDir), new File(imgDir));
				if (path != null)
					addImageView(path);// 添加显示
				if (morePopWindow != null && morePopWindow.isShowing())// 选择上传照片窗口
				{
					morePopWindow.dismiss();
				}
			}
		}
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_mynameattestation;
	}

	@Override
	protected void LeftTopButtonClick() {
		// Dropping the saved images and bundle makes the next visit start empty.
		MyApplication.getInstance().initImgData();
		MyApplication.getInstance().bundle = null;
		finish();
	}

	@Override
	protected void RightTopButtonClick() {
		// Both text fields are checked after trimming. Photos are optional.
		if (truename_etxt.getText().toString().trim().equals("")) {
			ToastUtil.showToastWaring(this, "请填写姓名!");
		} else if (idcard_etxt.getText().toString().trim().equals("")) {
			ToastUtil.showToastWaring(this, "请填写身份证号码!");
		} else {
			DialogUtils.startProgressDialog(this);
			// 如果有图片再上传图片
			if (imgfile != null && imgfile.size() > 0) {
				// UploadSuccessImg is both the upload count and the index of the next file to
				// send, and image_id accumulates the ids. Both are reset before the chain starts.
				UploadSuccessImg = 0;
				image_id = null;
				exeRequest(1, null, interactive);
			} else {
				// 直接上传认证信息
				exeRequest(0, null, interactive);
			}
		}
	}

	Interactive interactive = new Interactive() {

		@Override
		public Object doInBackground(Object PostData, int ApiCode) {
			Map<String, String> param = new HashMap<String, String>();
			String Result = null;
			switch (ApiCode) {
			// 认证信息
			case 0:
				param.put("user_id",
						((MyApplication) getApplicationContext()).getUser_id());
				param.put("name", truename_etxt.getText().toString().trim());
				param.put("idcard", idcard_etxt.getText().toString().trim());
				// image_ids is null when no photo was uploaded, otherwise something like "id1,id2"
				// for two photos.
				param.put("image_ids", image_id);
				Log.i("myLog", "image_id-------------" + image_id);
				Result = RequestDataManager.GetResultByParam(
						"/api/personauthentication/add", param);
				break;
			// 上传图片
			case 1:
				param.put("user_id",
						((MyApplication) getApplicationContext()).getUser_id());
				param.put("type_id", "27");
				// Each call uploads exactly one file, the one at index UploadSuccessImg.
				Result = RequestDataManager.GetResultByParamPic(
						"/api/image/upload", param, imgfile
								.get(UploadSuccessImg));
				break;
			default:
				break;
			}
			return Result;
		}

		@Override
		public void onPostExecute(Object result, int ApiCode) {
			// 认证信息
			if (ApiCode == 0) {
				OneResult res = new OneResult();
				try {
					res = JsonDataGetApi.getObject(
							String.valueOf(result), res);
					Log.i("myLog", "result---------------" + res.getResult());
					// Only on result "0" is the saved state cleared and the page closed.
					if ("0".equals(res.getResult())) {
						DialogUtils.DismissProgressDialog();
						ToastUtil.showToastSuccess(MyNameAttestationActivity.this,
								"上传成功");
						// 清除保存的数据后退出
						MyApplication.getInstance().initImgData();
						MyApplication.getInstance().bundle = null;
						finish();
					} else {
						DialogUtils.DismissProgressDialog();
						ToastUtil.showToastWaring(
								MyNameAttestationActivity.this,
								getString(R.string.dofile));
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtils.DismissProgressDialog();
					ToastUtil.showToastWaring(
							MyNameAttestationActivity.this,
							getString(R.string.dofile));
				}
			}
			// 上传图片
			else if (ApiCode == 1) {
				Image image = new Image();
				try {
					image = JsonDataGetApi.getObject(String
							.valueOf(result), image);
					if ("0".equals(image.getResult())) {
						// Only the first element of the returned data is read. Ids are joined with
						// commas in upload order: "id1" after the first reply, "id1,id2" after the
						// second.
						if (image_id == null) {
							image_id = image.getData()[0].image_id;
						} else {
							image_id = image_id + "," + image.getData()[0].image_id;
						}
						// With two files, the first reply sets the count to 1 and uploads index 1.
						// The second reply makes it equal 2, so the form request follows.
						UploadSuccessImg++;
						// 图片上传完成
						if (UploadSuccessImg == imgfile.size()) {
							exeRequest(0, null, interactive);
						} else {// 图片还没有上传完成
							exeRequest(1, null, interactive);
						}
					} else {
						// A rejected upload stops the chain. Collected ids stay until the next
						// submit resets them.
						DialogUtils.DismissProgressDialog();
						ToastUtil.showToastWaring(
								MyNameAttestationActivity.this,
								getString(R.string.dofile));
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtils.DismissProgressDialog();
					ToastUtil.showToastWaring(
							MyNameAttestationActivity.this,
							getString(R.string.dofile));
				}
			}
		}

		@Override
		public void onPreExecute(int ApiCode) {
		}

		@Override
		public void onCancelled(int ApiCode) {
		}

	};

	@Override
	protected void onBackKeyDown() {
		// Same cleanup as the top-left button, so leaving by the back key also discards the draft.
		MyApplication.getInstance().initImgData();
		MyApplication.getInstance().bundle = null;
		finish();
	}

	@Override
	protected void VoiceButtonClick() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 上传照片
		case R.id.btn_addPic:
			/** 选择照片窗口 */
			morePopWindow = new MorePopWindow(MyNameAttestationActivity.this);
			// The popup is anchored to rz_lin, and the keyboard on the card field is hidden.
			morePopWindow.showPopupWindow(rz_lin);
			SoftInputMethodUtil.hideSoftKeyboard(MyNameAttestationActivity.this,
					idcard_etxt);
			break;

		default:
			break;
		}
	}

	/**
	 * 打开照相页面
	 * 
	 * @param view
	 */
	public void OpenCameraBtnClick(View view) {
		if (hasSDCard) {
			try {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The file name is the current time in milliseconds. The full path is also kept in
				// the singleton, so updateImgData can pick up the photo if init runs again before
				// the result arrives.
				String imgName = System.currentTimeMillis() + ".jpg";
				imgDir = ActivityUtil.getSdPath() + Constants.imgPathDirName
						+ imgName;
				MyApplication.getInstance().imgDir = imgDir;
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
						ActivityUtil.getSdPath() + Constants.imgPathDirName,
						imgName)));
				startActivityForResult(intent, REQUEST_CODE_IMAGE_CAMERA);
			} catch (ActivityNotFoundException e) {
				ToastUtil.showToastWaring(this, getString(R.string.openCameraError));
			}
		} else {
			ToastUtil.showToastWaring(this, getString(R.string.no_sdcard));
		}

	}

	/**
	 * 打开相册
	 * 
	 * @param view
	 */
	public void OpenXCBtnClick(View view) {
		if (hasSDCard) {
			try {
				Intent intent_photo = new Intent(
						MyNameAttestationActivity.this, MainActivity.class);
				// Asks the picker for at most 2 minus the files already held, matching the
				// two-image limit in addImageView.
				intent_photo.putExtra("count", 2 - imgfile.size());
				startActivityForResult(intent_photo, REQUEST_CODE_IMAGE_LOCAL);
			} catch (ActivityNotFoundException e) {
				ToastUtil.showToastWaring(this, getString(R.string.openXCError));
			}
		} else {
			ToastUtil.showToastWaring(this, getString(R.string.no_sdcard));
		}

	}

	/**
	 * 添加显示图片
	 * 
	 * @param path
	 */
	private void addImageView(String path) {
		View view = LayoutInflater.from(MyNameAttestationActivity.this).inflate(
				R.layout.grid_item_imageview, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		ImageLoader.getInstance().displayImage("file://" + path, imageView);
		layout_addPic.addView(view);
		// Two children hide the add button, and deleteImg shows it again below two.
		if (layout_addPic.getChildCount() == 2) {
			btn_addPic.setVisibility(View.GONE);
		}
		SavaBitMap(path);// 记录图片文件
		for (int i = 0; i < layout_addPic.getChildCount(); i++) {
			final int n = i;
			view.findViewById(R.id.deleteImg).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							deleteImg(n);

						}
					});
		}

	}

	/**
	 * 将图片文件加入待上传集合
	 * 
	 * @param path
	 */
	private void SavaBitMap(String path) {
		// Paths that do not exist on disk are still shown but are not queued for upload.
		File iconImage = new File(path);
		// 文件存在则加入集合
		if (iconImage != null && iconImage.exists())
			imgfile.add(iconImage);
		// The singleton holds a reference to this same list, so later adds and removals are
		// visible through it too.
		MyApplication.getInstance().imgFiles = imgfile;
	}

	/**
	 * Removes the file and the view at the same index, which relies on imgfile and the layout's
	 * children staying in the same order. Afterwards every remaining delete button is rebound to
	 * its new index.
	 */
	private void deleteImg(int index) {
		imgfile.remove(index);
		layout_addPic.removeViewAt(index);
		if (layout_addPic.getChildCount() < 2) {
			btn_addPic.setVisibility(View.VISIBLE);
		}
		MyApplication.getInstance().imgFiles = imgfile;
		for (int i = 0; i < layout_addPic.getChildCount(); i++) {
			final int n = i;
			layout_addPic.getChildAt(i).findViewById(R.id.deleteImg)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							deleteImg(n);
						}
					});
		}

	}

	/** 关闭选择照片窗口 */
	public void BtnRegisterFinishClick(View view) {
		// morePopWindow is only created by the add-photo click, so this assumes the popup was
		// opened first.
		morePopWindow.dismiss();
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		// Switches on requestCode. A gallery result needs RESULT_OK and a "pic_paths" list, and
		// each path is compressed into the app image folder under its original file name.
		switch (requestCode) {
		// 相册
		case REQUEST_CODE_IMAGE_LOCAL:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					ArrayList<String> picstring = bundle
							.getStringArrayList("pic_paths");
					if (picstring != null) {
						for (int i = 0; i < picstring.size(); i++) {
							// 处理照片
							String path = ImgUtil.compressImage(ImgUtil
									.GetBitmapfromSD(picstring.get(i)), new File(
									ActivityUtil.getSdPath() + Constants.imgPathDirName,
									new File(picstring.get(i)).getName()));
							if (path != null)
								addImageView(path);// 添加显示
							morePopWindow.dismiss();
						}
					}

				}
			}
			break;
		// 照相
		case REQUEST_CODE_IMAGE_CAMERA:
			// A null imgDir means this instance lost the path. isSaveState then makes the next
			// init restore the photo from the singleton's copy instead.
			if (imgDir == null) {
				MyApplication.getInstance().isSaveState = true;
				return;
			}
			if (resultCode == RESULT_OK) {
				// On success, the singleton path and the flag are cleared so updateImgData will
				// not add the same photo again.
				MyApplication.getInstance().isSaveState = false;
				MyApplication.getInstance().imgDir = null;
				// 处理照片
				String path = ImgUtil.compressImage(ImgUtil
						.GetBitmapfromSD(imgDir), new File(imgDir));
				if (path != null)
					addImageView(path);// 添加显示
				if (morePopWindow != null && morePopWindow.isShowing())// 选择上传照片窗口
				{
					morePopWindow.dismiss();
				}
				break;
			}
		}
	}
}
