/*
 * Collects three certification photos for a new community or company entry, then submits it
 * through a chain of uploads. The name, intro, logo path, comma-separated group image paths and
 * location ids arrive as intent extras. Photos come from a gallery picker or the camera, are
 * compressed and shown in layout_addPic, and are mirrored into MyApplication so updateImgData can
 * rebuild them after the activity is recreated. Submitting uploads the group images (request 1),
 * then the logo (2), then the certification photos (3), and finally calls the company or community
 * endpoint (0 or -1). The counters and collected image ids are shared fields, so the chain runs
 * one request at a time.
 */
package com.mobile.tcsm.ui.addressbook;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.jsonbean.Image;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.photo.MainActivity;
import com.mobile.tcsm.utils.ActivityUtil;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.ImgUtil;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.view.PopupOperation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: CreateCommunityReviewActivity
 * @Description: 圈子详细设置
 * 
 */
public class CreateCommunityReviewActivity extends BaseActivity implements
		OnClickListener {
	private TextView top_tv, bottom_tv;
	private PopupOperation popupOperation;
	/**
	 * Read once in init; when false, both the gallery and the camera options only show a warning
	 * toast.
	 */
	private boolean hasSDCard;
	private Button btn_addPic;// 拍+图按钮
	private LinearLayout layout_addPic;// 拍照布局
	/**
	 * Compressed certification photos, kept in the same order as the views in layout_addPic;
	 * deleteImg removes from both at one index, and request 3 uploads them by UploadSuccessImg_rz.
	 */
	private ArrayList<File> imgFiles = new ArrayList<File>();
	private int PortraitSize;// 缩略图大小
	private TextView imgNumber;// 图片数量

	// 创建圈子参数
	private String et_name, et_introduction, logoAdress, city_id, district_id,
			groupImgAdress;
	/**
	 * Sent as type_id to the community endpoint; init finishes the activity when it is empty.
	 */
	private String type_id;

	// 圈子图片地址
	private String[] groupImgAdressArray = null;

	/**
	 * Sent as industry_id to both the company and the community endpoints.
	 */
	private String company_industryone_ID;

	@Override
	public void init() {
		Log.i("msg", "init-----------------------");
		// 统计启动的数据
		if (MyApplication.getInstance().isFirstLoad) {
			// initNum is bumped only when isFirstLoad was already set, so the first init after
			// isFirstLoad is cleared does not count; updateImgData restores photos once initNum
			// reaches 2.
			MyApplication.getInstance().initNum++;
		}
		MyApplication.getInstance().isFirstLoad = true;

		setTitleString(getString(R.string.creatCommunity));
		setTopRightButtonText("提交");
		hasSDCard = ActivityUtil.Has_SDcard();
		// 到本Activity的图片大小
		PortraitSize = ActivityUtil.dip2px(this, 70f);

		Intent intent = getIntent();
		et_name = intent.getStringExtra("et_name");
		et_introduction = intent.getStringExtra("et_introduction");
		logoAdress = intent.getStringExtra("logoAdress");
		type_id = intent.getStringExtra("type_id");
		city_id = intent.getStringExtra("city_id");
		district_id = intent.getStringExtra("district_id");
		groupImgAdress = intent.getStringExtra("groupImgAdress");
		company_industryone_ID = intent.getStringExtra("company_industryone_ID");
		Log.i("msg", "et_name::" + et_name + ",et_introduction::"
				+ et_introduction + ",logoAdress::" + logoAdress
				+ ",type_id::" + type_id + ",groupImgAdress::" + groupImgAdress
				+ ",city_id::" + city_id + ",district_id::" + district_id);
		// district_id, groupImgAdress and company_industryone_ID may be empty; the other five are
		// required, and without them initImgData is called and the activity finishes.
		if (Tool.isEmpty(et_name) || Tool.isEmpty(et_introduction)
				|| Tool.isEmpty(logoAdress) || Tool.isEmpty(type_id)
				|| Tool.isEmpty(city_id)) {
			MyApplication.getInstance().initImgData();
			finish();
		}

		top_tv = (TextView) findViewById(R.id.top_tv_company);
		bottom_tv = (TextView) findViewById(R.id.bottom_tv_company);
		// For a company this only changes the two hint texts; the same flag later picks the
		// company endpoint over the community one.
		if (getIntent().getBooleanExtra("isCompany", false)) {
			top_tv.setText("上传公司营业执照扫描件进行审核");
			bottom_tv.setText("请上传《企业法人营业执照》副本照片，以能够看清证件号码为标准。");
		}
		imgNumber = (TextView) findViewById(R.id.imgNumber);
		btn_addPic = (Button) findViewById(R.id.btn_addPic);
		btn_addPic.setOnClickListener(this);
		layout_addPic = (LinearLayout) findViewById(R.id.layout_addPic);
		// The popup's two buttons are the two ways of adding a photo: gallery (request 11) and
		// camera (request 12).
		popupOperation = new PopupOperation(this, 1);
		// 打开相册
		popupOperation.OpenXiangCeBtnClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupOperation.dismissPopupWindow();
				if (hasSDCard) {
					Intent intent = new Intent(CreateCommunityReviewActivity.this,
							MainActivity.class);
					// The picker is told how many of the three slots are left, e.g. with one photo
					// already added it gets count 2.
					if (imgFiles != null && imgFiles.size() > 0) {
						intent.putExtra("count", 3 - imgFiles.size());
					} else {
						intent.putExtra("count", 3);
					}
					startActivityForResult(intent, 11);
				} else {
					ToastUtil.showToastWaring(CreateCommunityReviewActivity.this,
							getString(R.string.no_sdcard));
				}
			}
		});
		// 打开照相
		popupOperation.OpenCameraBtnClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupOperation.dismissPopupWindow();
				if (hasSDCard) {
					try {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// A millisecond timestamp names each capture, so successive photos get
						// distinct files in the image directory.
						String str = System.currentTimeMillis() + ".jpg";
						imgDir = ActivityUtil.getSdPath() + Constants.imgPathDirName
								+ str;
						// The path is also stored in MyApplication so updateImgData can still find
						// the capture if this activity is recreated while the camera is open.
						MyApplication.getInstance().imgDir = imgDir;
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
								.fromFile(new File(ActivityUtil.getSdPath()
										+ Constants.imgPathDirName, str)));
						startActivityForResult(intent, 12);
					} catch (ActivityNotFoundException e) {
						ToastUtil
								.showToastWaring(
										CreateCommunityReviewActivity.this,
										getString(R.string.openCameraError));
					}

				} else {
					ToastUtil.showToastWaring(CreateCommunityReviewActivity.this,
							getString(R.string.no_sdcard));
				}
			}
		});

		// 设置图片数据
		updateImgData();
	}

	// 程序被回收时调用
	private void updateImgData() {
		// Rebuilds the photo views from MyApplication after recreation, signalled by isSaveState
		// or by initNum reaching 2; both markers are reset first so a later call does not add the
		// same photos again.
		if (MyApplication.getInstance().isSaveState
				|| MyApplication.getInstance().initNum == 2) {
			// 统计启动的数据
			MyApplication.getInstance().isSaveState = false;
			MyApplication.getInstance().initNum = 0;
			ArrayList<File> files = null;
			files = MyApplication.getInstance().imgFiles;
			if (files == null) {
				files = new ArrayList<File>();
			}
			// Each stored file is read, recompressed over itself and re-added through
			// addImageView, which appends it to this activity's imgFiles.
			for (int i = 0; i < files.size(); i++) {
				String path = ImgUtil
						.compressImage(ImgUtil
								.GetBitmapfromSD(files.get(i).getPath()),
								new File(files.get(i).getPath()));
				if (path != null) {
					addImageView(path);
				}
			}
			// A capture left pending in MyApplication is added last; the stored path is cleared so
			// it is added only once.
			imgDir = MyApplication.getInstance().imgDir;
			if (imgDir != null) {
				MyApplication.getInstance().imgDir = null;
				String path = ImgUtil.compressImage(
						ImgUtil.GetBitmapfromSD(imgDir), new File(imgDir));
				if (path != null) {
					addImageView(path);
				}
			}
		}

	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_communityreview;
	}

	@Override
	protected void VoiceButtonClick() {

	}

	/**
	 * Both this button and the back key call initImgData before finishing, the same call made
	 * after a successful submit.
	 */
	@Override
	protected void LeftTopButtonClick() {
		MyApplication.getInstance().initImgData();
		finish();
	}

	@Override
	protected void RightTopButtonClick() {
		// The upload state is cleared before each submit, so a retry uploads every file again
		// from the first one and sends only the new ids.
		image_id_rz = null;
		UploadSuccessImg_rz = 0;
		isupload = true;
		image_id = null;
		UploadSuccessImg = 0;
		// Submission needs exactly three photos; with fewer, the toast shows and nothing is
		// uploaded.
		if (layout_addPic.getChildCount() != 3) {
			ToastUtil.showToastWaring(this, "要求的三张认证图片必须全部添加！");
		}else{
			DialogUtils.startProgressDialog_NoHandler(this);
			if (groupImgAdress != null && !groupImgAdress.equals("")) {

				// split drops trailing empty strings, so a value made only of commas, such as ",",
				// yields a length-0 array and the chain starts at the logo upload.
				groupImgAdressArray = groupImgAdress.split(",");
				if (groupImgAdressArray != null && groupImgAdressArray.length > 0) {
					exeRequest(1, null, interactive);
				} else {
					exeRequest(2, null, interactive);
				}
			} else {
					exeRequest(2, null, interactive);
			}
		}
	}

	@Override
	protected void onBackKeyDown() {
		MyApplication.getInstance().initImgData();
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_addPic:
			// 打开拍照或相册
			popupOperation.showMenuAtLocation(v);
			break;
		}
	}

	/**
	 * Dismissed here so a progress dialog started by a pending upload does not outlive the
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		DialogUtils.DismissProgressDialog();
		super.onDestroy();
	}


	/*************************************** 添加图片处理 *************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes match those used in init: 11 from the gallery picker, 12 from the camera.
		switch (requestCode) {
		case 11:
			// Results without data or extras are ignored.
			if (resultCode == RESULT_OK && data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					ArrayList<String> picstring = extras
							.getStringArrayList("pic_paths");
					if (picstring != null) {
						for (int i = 0; i < picstring.size(); i++) {
							// Each picked image is compressed into a file with the same name under
							// the app image directory; a null path from compressImage skips that
							// image.
							String path = ImgUtil.compressImage(ImgUtil
									.GetBitmapfromSD(picstring.get(i)), new File(
									ActivityUtil.getSdPath() + Constants.imgPathDirName,
									new File(picstring.get(i)).getName()));
							if (path != null) {
								addImageView(path);
							}
						}
					}
				}
			}
			break;
		case 12:
			// If imgDir is null, the field was lost while the camera was open. The flag makes
			// updateImgData rebuild the images from the application-level copies, now when a photo
			// was taken, otherwise on the next start.
			if (imgDir == null) {
				MyApplication.getInstance().isSaveState = true;// 保持了图片地址
				if (resultCode == RESULT_OK) {
					updateImgData();
				}
				return;
			}
			// On success both markers are cleared before adding, so a later updateImgData does not
			// add this capture again; on cancel nothing is added.
			if (resultCode == RESULT_OK) {
				MyApplication.getInstance().isSaveState = false;
				MyApplication.getInstance().imgDir = null;
				// 图片压缩
				String path = ImgUtil
						.compressImage(ImgUtil.GetBitmapfromSD(imgDir),
								new File(imgDir));
				if (path != null) {
					addImageView(path);
				}
			}

			break;
		default:
			break;
		}
	}

	// 添加图片到布局
	private void addImageView(String path) {
		// Each photo gets its own inflated item view; the child count is the photo count that is
		// shown here and checked by submit.
		View view = LayoutInflater.from(this).inflate(
				R.layout.grid_item_imageview, null);
		ImageView imageview = (ImageView) view.findViewById(R.id.imageview);
		// 显示显示图片
		ImageLoader.getInstance().displayImage("file://" + path, imageview);
		layout_addPic.addView(view);
		int imgCount = layout_addPic.getChildCount();
		imgNumber.setText("图片数量: " + imgCount + "/3");
		// The add button hides at three photos; deleteImg shows it again below three.
		if (layout_addPic.getChildCount() == 3) {
			btn_addPic.setVisibility(View.GONE);
		}

		// 本界面持有图片数据
		SavaBitMap(path);
		// Every pass sets the listener on the same new view, so the last one wins and it deletes
		// index childCount - 1, e.g. the second photo added gets deleteImg(1).
		for (int i = 0; i < layout_addPic.getChildCount(); i++) {
			final int n = i;
			view.findViewById(R.id.deleteImg).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteImg(n);
						}
					});
		}
	}

	/**
	 * Adds the file only if it exists on disk, then points MyApplication.imgFiles at this
	 * activity's list, so both refer to the same list object.
	 */
	private void SavaBitMap(String path) {
		File file = new File(path);
		// 保存在File集合
		if (file != null && file.exists()) {
			imgFiles.add(file);
		}
		MyApplication.getInstance().imgFiles = imgFiles;
	}

	// 删除图片
	private void deleteImg(int index) {
		// The list and the layout are cut at the same index to keep them aligned, e.g. deleting
		// index 0 of three shifts the others to 0 and 1.
		imgFiles.remove(index);
		layout_addPic.removeViewAt(index);
		if (layout_addPic.getChildCount() < 3) {
			btn_addPic.setVisibility(View.VISIBLE);
		}
		int imgCount = layout_addPic.getChildCount();
		imgNumber.setText("图片数量: " + imgCount + "/3");
		MyApplication.getInstance().imgFiles = imgFiles;
		// Indexes captured by earlier listeners are stale after a removal, so every remaining
		// delete button is rebound to its current position.
		for (int i = 0; i < layout_addPic.getChildCount(); i++) {
			final int n = i;
			layout_addPic.getChildAt(i).findViewById(R.id.deleteImg)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteImg(n);

						}
					});
		}
	}

	private String URL_CREATEGROUP = "/api/community/add";
	private String URL_COMAPNY_ADD = "/api/companyauthentication/add";
	private String URL_UPLOADIMG = "/api/image/upload";
	/**
	 * Runs each request id of the upload chain: doInBackground builds the parameters and calls the
	 * server, and onPostExecute parses the reply and starts the next id.
	 */
	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int id) {

		}

		@Override
		public Object doInBackground(Object arg, int id) {
			// Stays null when isupload is false, so a skipped upload hands null to onPostExecute.
			String json = null;

			// 创建圈子
			if (id == -1) {
				// 设置参数
				Map<String, String> map = new HashMap<String, String>();
				// Final request for a community: logo_id and the accumulated image_id and
				// image_id_rz go with the form fields, and the id lists are added only when
				// non-empty.
				map.put("user_id", MyApplication.getInstance().getUser_id());
				map.put("name", et_name);
				map.put("intro", et_introduction);
				map.put("city_id", city_id);
				if (getIntent().getBooleanExtra("isCompany", false)) {
					map.put("type_id", "23");
				}
				map.put("type_id", type_id);
				map.put("district_id", district_id);
				map.put("industry_id", company_industryone_ID);
				map.put("logo_id", logo_id);
				if (image_id != null && !image_id.equals("")) {
					map.put("image_ids", image_id);
				}
				if (image_id_rz != null && !image_id_rz.equals("")) {
					map.put("authentication_image_ids", image_id_rz);
				}
				json = RequestDataManager.GetResultByParam(URL_CREATEGROUP,
						map);
			} else if (id == 0) {
				// 公司申请，请求公司认证接口
				// 设置参数
				Map<String, String> map = new HashMap<String, String>();
				// A company request sends the same fields to the company endpoint, without
				// type_id.
				map.put("user_id", MyApplication.getInstance().getUser_id());
				map.put("name", et_name);
				map.put("intro", et_introduction);
				map.put("city_id", city_id);
				map.put("district_id", district_id);
				map.put("industry_id", company_industryone_ID);
				map.put("logo_id", logo_id);
				if (image_id != null && !image_id.equals("")) {
					map.put("image_ids", image_id);
				}
				if (image_id_rz != null && !image_id_rz.equals("")) {
					map.put("authentication_image_ids", image_id_rz);
				}
				json = RequestDataManager.GetResultByParam(URL_COMAPNY_ADD,
						map);
			} else if (id == 1) {
				// 圈子图片上传
				if (isupload) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("user_id", ((MyApplication) getApplicationContext())
							.getUser_id());
					params.put("type_id", "26");// 上传圈子图片路径必须为：26
					// UploadSuccessImg picks which of the comma-separated group image paths is
					// uploaded this round, with type 26.
					json = RequestDataManager.GetResultByParamPic(
							URL_UPLOADIMG, params, new File(
									groupImgAdressArray[UploadSuccessImg]));
					Log.i("myLog", "URL_UPLOADIMG,type:26::::" + json);
				}
			} else if (id == 2) {
				// 上传圈子标识图片
				if (isupload) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("user_id", ((MyApplication) getApplicationContext())
							.getUser_id());
					params.put("type_id", "25");
					// The logo is uploaded in a single round, with image type 25.
					json = RequestDataManager.GetResultByParamPic(
							URL_UPLOADIMG, params, new File(logoAdress));
					Log.i("myLog", "URL_UPLOADIMG,type:25::::" + json);
				}

			} else if (id == 3) {
				// 工商认证图片上传
				if (isupload) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("user_id", ((MyApplication) getApplicationContext())
							.getUser_id());
					params.put("type_id", "29");// 工商认证图片类型为：29
					// Certification photos go one per round from imgFiles with type 29, indexed by
					// UploadSuccessImg_rz.
					json = RequestDataManager.GetResultByParamPic(
							URL_UPLOADIMG, params, imgFiles.get(UploadSuccessImg_rz));
					Log.i("myLog", "URL_UPLOADIMG,type:29::::" + json);
				}

			}

			return json;
		}

		@Override
		public void onPostExecute(Object obj, int id) {
			Log.i("msg", "result============" + obj);
			Image image;
			// Final responses: result "0" means success; 17, 18 and 25 get specific messages;
			// anything else, or a parse error, shows the generic failure text.
			if (id == 0 || id == -1) {
				DialogUtils.DismissProgressDialog();
				OneResult res = new OneResult();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(obj), res);
					if ("0".equals(res.getResult())) {
						ToastUtil.showToastWaring(CreateCommunityReviewActivity.this,
								"上传成功");
						Intent intent = new Intent();
						// Asks receivers of close_CreateNewCommunityActivity that hold
						// Constants.BROADCAST_PERMISSION to close before this activity finishes.
						intent.setAction("close_CreateNewCommunityActivity");
						sendBroadcast(intent, Constants.BROADCAST_PERMISSION);
						MyApplication.getInstance().initImgData();
						finish();
					} else if ("17".equals(res.getResult())) {
						DialogUtils.DismissProgressDialog();
						ToastUtil.showToastWaring(CreateCommunityReviewActivity.this,
								"只能加入一个商会群");
					} else if ("18".equals(res.getResult())) {
						DialogUtils.DismissProgressDialog();
						ToastUtil.showToastWaring(CreateCommunityReviewActivity.this,
								"只能创建一个公司及商会");
					} else if ("25".equals(res.getResult())) {
						ToastUtil.showToastWaring(CreateCommunityReviewActivity.this,
								"名称已被占用");
					} else {
						DialogUtils.DismissProgressDialog();
						ToastUtil.showToastWaring(CreateCommunityReviewActivity.this,getString(R.string.dofile));
					}
				} catch (Exception e) {
					DialogUtils.DismissProgressDialog();
					ToastUtil.showToastWaring(CreateCommunityReviewActivity.this,getString(R.string.dofile));
					e.printStackTrace();
				}

			}
			// 圈子图片上传
			else if (id == 1) {
				// Each successful reply carries one id in getData()[0]; ids are joined with
				// commas, e.g. "a" then "a,b".
				image = new Image();
				try {
					image = JsonDataGetApi
							.getObject(String.valueOf(obj), image);
					if ("0".equals(image.getResult())) {
						if (image_id == null) {
							image_id = image.getData()[0].image_id;
						} else {
							image_id = image_id + ","
									+ image.getData()[0].image_id;
						}
						// One path is uploaded per round until the index reaches the last entry,
						// e.g. with three paths the rounds use 0, 1 and 2, and then the logo
						// upload starts.
						if (UploadSuccessImg + 1 == groupImgAdressArray.length) {
							exeRequest(2, null, interactive);
						} else {
							UploadSuccessImg++;
							exeRequest(1, null, interactive);
						}
					} else {
						DialogUtils.DismissProgressDialog();
						// A failed upload stops the chain and sets isupload false until the next
						// submit resets it.
						isupload = false;
						ToastUtil.showToastWaring(CreateCommunityReviewActivity.this,
								getString(R.string.dofile));
					}
				} catch (Exception e) {
					DialogUtils.DismissProgressDialog();
					ToastUtil.showToastWaring(CreateCommunityReviewActivity.this,
							getString(R.string.dofile));
					isupload = false;
					e.printStackTrace();
				}

			}
			// 标识图片上传
			else if (id == 2) {
				image = new Image();
				try {
					image = JsonDataGetApi
							.getObject(String.valueOf(obj), image);
					if ("0".equals(image.getResult())) {
						// logo_id holds a single id that is replaced rather than appended; the
						// certification uploads follow, starting at the index reset by submit.
						logo_id = image.getData()[0].image_id;
						exeRequest(3, null, interactive);
					} else {
						DialogUtils.DismissProgressDialog();
						ToastUtil.showToastWaring(CreateCommunityReviewActivity.this,
								getString(R.string.dofile));
					}
				} catch (Exception e) {
					DialogUtils.DismissProgressDialog();
					ToastUtil.showToastWaring(CreateCommunityReviewActivity.this,
							getString(R.string.dofile));
					e.printStackTrace();
				}

			}
			// 工商认证图片上传
			else if (id == 3) {
				image = new Image();
				try {
					image = JsonDataGetApi
							.getObject(String.valueOf(obj), image);
					if ("0".equals(image.getResult())) {
						if (image_id_rz == null) {
							image_id_rz = image.getData()[0].image_id;
						} else {
							image_id_rz = image_id_rz + ","
									+ image.getData()[0].image_id;
						}
						// With three photos, the rounds run for indexes 0, 1 and 2; after the
						// third, the isCompany extra chooses request 0 (company) or -1
						// (community).
						if (UploadSuccessImg_rz + 1 == imgFiles.size()) {
							if (getIntent().getBooleanExtra("isCompany", false)) {
								exeRequest(0, null, interactive);
							} else {
								exeRequest(-1, null, interactive);
							}
						} else {
							UploadSuccessImg_rz++;
							exeRequest(3, null, interactive);
						}
					} else {
						DialogUtils.DismissProgressDialog();
						isupload = false;
						ToastUtil.showToastWaring(CreateCommunityReviewActivity.this,
								getString(R.string.dofile));
					}
				} catch (Exception e) {
					DialogUtils.DismissProgressDialog();
					ToastUtil.showToastWaring(CreateCommunityReviewActivity.this,
							getString(R.string.dofile));
					isupload = false;
					e.printStackTrace();
				}

			}
		}

		@Override
		public void onCancelled(int id) {

		}
	};

	/**
	 * Cleared on an upload failure and set again by each submit; while it is false, doInBackground
	 * skips requests 1 to 3.
	 */
	private boolean isupload = true;

	/**
	 * Comma-joined ids of the uploaded group images, null until the first upload succeeds.
	 */
	private String image_id = null;

	/**
	 * Index into groupImgAdressArray of the group image being uploaded.
	 */
	private int UploadSuccessImg = 0;

	/**
	 * Server id of the uploaded logo, sent as logo_id.
	 */
	private String logo_id = null;

	/**
	 * Comma-joined ids of the uploaded certification photos, sent as authentication_image_ids.
	 */
	private String image_id_rz = null;

	/**
	 * Index into imgFiles of the certification photo being uploaded.
	 */
	private int UploadSuccessImg_rz = 0;

	/**
	 * Path of the camera capture in progress, mirrored in MyApplication.imgDir, from which
	 * updateImgData also reloads it.
	 */
	private String imgDir = null;

}
