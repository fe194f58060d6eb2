/*
 * Collects the fields for a new community (name, introduction, type, location, a logo and up to
 * eight display images), then passes them to CreateCommunityReviewActivity. Images come from a
 * popup menu offering the album or the camera. A logo is cropped first and then recorded. A
 * display image is compressed and inserted into listBitmap just before its trailing "-1"
 * add-button entry. Nearly every change is copied into fields of the MyApplication singleton, so
 * that when init runs again, updateImgData can restore the form and finish a camera capture whose
 * result arrived after the activity was rebuilt. Cancelling, the back key and the close broadcast
 * all clear that global state before finishing.
 */
package com.mobile.tcsm.ui.addressbook;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.GridImageAdapter;
import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.dialog.MyAlartDialog;
import com.mobile.tcsm.jsonbean.CreataCommunity;
import com.mobile.tcsm.jsonbean.Image;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.my.MyProductDistrictActivity;
import com.mobile.tcsm.ui.photo.MainActivity;
import com.mobile.tcsm.ui.publish.ProductDescriptionActivity;
import com.mobile.tcsm.utils.ActivityUtil;
import com.mobile.tcsm.utils.CommonUtils;
import com.mobile.tcsm.utils.ImgUtil;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.view.PopupOperation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 创建社群
 */
public class CreateNewCommunityActivity extends BaseActivity {

	/**
	 * Shared across instances and read in onResume. creatCommunitypos is shown in tv_position
	 * whenever it is non-empty and not the "creatCommunityposition" marker.
	 */
	public static String creatCommunitypos = null;
	/**
	 * Copied into city_id on every onResume, even when null, so a city restored from the global
	 * bundle is overwritten by whatever this holds.
	 */
	public static String creatCommunityCityId = null;
	public static String creatCommunityDisId = null;

	/**
	 * Replaced with a new instance in updateImgData, because restoring swaps listBitmap for the
	 * global list and the first adapter still points at the old list.
	 */
	private GridImageAdapter adapter;
	private GridView gridview_imgs;

	private TextView TV_imgNumber;
	private EditText et_name;
	private TextView et_introduction;
	private RelativeLayout layout_position;
	private TextView tv_position;
	private TextView tv_type;
	// 展示图片路径集合，最后一项"-1"为添加按钮
	private ArrayList<String> listBitmap;
	// logo图片path、groupImgAdress为展示图片路径的逗号分隔集合
	public String logoAdress, groupImgAdress;

	/**
	 * Both type codes are also stored in MyApplication.currentType, so that a rebuilt activity
	 * knows whether a pending capture was a logo or a display image.
	 */
	private final int TYPE_LOGO = 1;// 上传logo
	private final int TYPE_SHOWGROUPIMG = 2;// 上传展示图片

	// 当前是哪种类型 logo,展示图片
	private int currentType;

	/**
	 * Read once in init and checked before any album or camera intent is started.
	 */
	private boolean hasSDCard;// 是否有SD卡
	private int PortraitSize;// 头像大小

	private PopupOperation popupOperation;// 选择图片的弹出菜单

	/**
	 * Parallel to listBitmap without the sentinel: index i here is the file for index i there, so
	 * deletes and replacements touch both lists at the same position.
	 */
	private ArrayList<File> imgFiles = new ArrayList<File>();// 所上传图片集合
	private ArrayList<String> imgIdList = new ArrayList<String>();// 图片id集合
	protected String city_id, district_id, type_id;
	protected String image_ids, logo_id;

	/**
	 * Target path of the current camera capture, also kept in MyApplication.imgDir so it survives
	 * the activity being recreated while the camera is open.
	 */
	private String imgDir = null;// 照片路径
	private boolean isUpdate = false;// 是否要更新图片
	/**
	 * Index in listBitmap and imgFiles to overwrite when isUpdate is true; -1 when a new image is
	 * to be appended.
	 */
	private int updatePosition = -1;// 更新图片索引

	/**
	 * Becomes MyApplication.bundle whenever the global one is null; it collects "name", "type_id"
	 * and "des", while updateImgData also reads "area", "mycity_id" and "mydistrict_id" from the
	 * global bundle.
	 */
	private Bundle bundle = null;// 传递数据参数
	public static final int REQUEST_CODE_GETMSG = 13;// 社群简介

	private final int REQUEST_CODE = 2;
	private ImageView img_logo;
	private File logofile;

	/**
	 * On the close action it clears the global image data and bundle before finishing, the same
	 * cleanup the cancel dialog and the back key perform.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("close_CreateNewCommunityActivity")) {
				MyApplication.getInstance().initImgData();
				MyApplication.getInstance().bundle = null;
				finish();
			}
		}
	};

	@Override
	public void init() {
		Log.i("msg", "init-------------");
		// Once isFirstLoad is already true, each further init adds one to initNum; updateImgData
		// restores state when the count reaches 2 and then resets it to 0.
		if (MyApplication.getInstance().isFirstLoad)
			MyApplication.getInstance().initNum++;
		MyApplication.getInstance().isFirstLoad = true;
		bundle = new Bundle();
		setTitleString(getString(R.string.creatCommunity));
		setTopRightButtonText(getString(R.string.btn_next));
		// 注册广播
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("close_CreateNewCommunityActivity");
		// Only senders holding Constants.BROADCAST_PERMISSION can reach the receiver; onDestroy
		// unregisters it.
		registerReceiver(mBroadcastReceiver, intentfilter, Constants.BROADCAST_PERMISSION, null);

		// 图片需要使用的参数
		hasSDCard = ActivityUtil.Has_SDcard();
		// 70 dp converted to pixels; used as the height of one grid row and as the base of the
		// two-row height.
		PortraitSize = ActivityUtil.dip2px(this, 70);

		layout_position = (RelativeLayout) findViewById(R.id.layout_position);
		tv_position = (TextView) findViewById(R.id.tv_position);
		layout_position.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent poIntent = new Intent(CreateNewCommunityActivity.this,
						MyProductDistrictActivity.class);
				poIntent.putExtra("father_city_id", "0");
				poIntent.putExtra("type", 0);
				// Request 1000 has no case in onActivityResult; the picked place is read back from
				// the static fields in onResume instead.
				startActivityForResult(poIntent, 1000);
				// Marker value that onResume skips, so tv_position keeps its text until the
				// location screen stores a real name in creatCommunitypos.
				creatCommunitypos = "creatCommunityposition";
			}
		});

		TV_imgNumber = (TextView) findViewById(R.id.imgNumber);
		tv_type = (TextView) findViewById(R.id.tv_type);

		findViewById(R.id.layout_type).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.putExtra("currentTypeID", type_id);
						intent.setClass(CreateNewCommunityActivity.this,
								CommunitySelectActivity.class);
						// The result arrives under request code 2 and is only used when the result
						// code is 1.
						startActivityForResult(intent, 2);
					}
				});
		// Default type, which is also the fallback when the restored bundle has none, so the type
		// always has a value.
		type_id = "21";

		img_logo = (ImageView) findViewById(R.id.img_logo);
		img_logo.setScaleType(ImageView.ScaleType.FIT_XY);
		img_logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentType = TYPE_LOGO;// 当前是上传logo图片
				MyApplication.getInstance().currentType = currentType;
				popupOperation.showMenuAtLocation(v);

			}
		});
		et_name = (EditText) findViewById(R.id.et_name);
		et_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Only non-empty text is saved, so clearing the field leaves the last non-empty
				// name in the global bundle.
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
		et_introduction = (TextView) findViewById(R.id.et_introduction);
		et_introduction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreateNewCommunityActivity.this,
						ProductDescriptionActivity.class);
				intent.putExtra("flag", 5);
				intent.putExtra("msg", et_introduction.getText().toString());
				startActivityForResult(intent, REQUEST_CODE_GETMSG);
			}
		});

		listBitmap = new ArrayList<String>();
		// "-1" is the add-button entry and always stays last; the image count shown is size minus
		// one.
		listBitmap.add("-1");
		gridview_imgs = (GridView) findViewById(R.id.gridview_imgs);
		adapter = new GridImageAdapter(
				CreateNewCommunityActivity.this,
				listBitmap, new GridImageAdapter.DeleteImgClick() {

					@Override
					public void onDeleteBtnClickListener(View v, int position) {
						isUpdate = false;
						updatePosition = -1;
						// Position refers to the same index in both lists, because imgFiles
						// mirrors listBitmap without the sentinel.
						imgFiles.remove(position);
						listBitmap.remove(position);
						adapter.notifyDataSetChanged();
						// For example, two images plus the sentinel give "图片数量: 2/8".
						TV_imgNumber.setText("图片数量: "
								+ (listBitmap.size() - 1) + "/" + 8);

						MyApplication.getInstance().isUpdate = isUpdate;
						MyApplication.getInstance().updatePosition = updatePosition;
						MyApplication.getInstance().imgFiles = imgFiles;
						MyApplication.getInstance().listBitmap = listBitmap;
					}
				});

		// 调整Gridview高度
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gridview_imgs
				.getLayoutParams();
		// Starts as a single row; it grows only once more than four entries exist.
		linearParams.height = PortraitSize;
		gridview_imgs.setLayoutParams(linearParams);
		gridview_imgs.setAdapter(adapter);

		gridview_imgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 点击事件

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
				// Tapping an existing image marks it for replacement and tapping the last cell
				// adds a new one. With ["a","b","-1"], position 1 sets updatePosition 1, while
				// position 2 appends.
				if (arg2 < listBitmap.size() - 1) {
					isUpdate = true;
					updatePosition = arg2;
				} else {
					isUpdate = false;
					updatePosition = -1;
				}
				currentType = TYPE_SHOWGROUPIMG;// 展示图片类型

				MyApplication.getInstance().currentType = currentType;
				MyApplication.getInstance().isUpdate = isUpdate;
				MyApplication.getInstance().updatePosition = updatePosition;
				popupOperation.showMenuAtLocation(v);
			}
		});

		// The popup must exist before any click can show it. Restoring runs last because it
		// rebinds the grid and may start the crop screen.
		initPopupMenu();
		// 还原上传图片数据
		updateImgData();
	}

	/**
	 * 还原上传图片数据
	 */
	private void updateImgData() {
		// Runs when onActivityResult flagged lost camera state (isSaveState) or on the second
		// counted re-init; both flags are reset so a restore happens once per trigger.
		if (MyApplication.getInstance().isSaveState
				|| MyApplication.getInstance().initNum == 2) {
			MyApplication.getInstance().isSaveState = false;
			MyApplication.getInstance().initNum = 0;
			if (MyApplication.getInstance().bundle != null) {
				et_name.setText(MyApplication.getInstance().bundle
						.getString("name"));
				tv_position.setText(MyApplication.getInstance().bundle
						.getString("area"));
				city_id = MyApplication.getInstance().bundle
						.getString("mycity_id");
				district_id = MyApplication.getInstance().bundle
						.getString("mydistrict_id");
				type_id = MyApplication.getInstance().bundle
						.getString("type_id");
				// A bundle without "type_id" falls back to the default type, so the label below is
				// always set for known ids.
				if (type_id == null) {
					type_id = "21";
				}
				if (!Tool.isEmpty(type_id)) {
					if ("21".equals(type_id)) {
						tv_type.setText("商会");
					} else if ("22".equals(type_id)) {
						tv_type.setText("协会");
					} else if ("18".equals(type_id)) {
						tv_type.setText("圈子");
					} else if ("24".equals(type_id)) {
						tv_type.setText("公益");
					}
				}
				et_introduction.setText(MyApplication.getInstance().bundle
						.getString("des"));
			}

			// The picker mode, replace target and lists come back from the globals; a missing list
			// becomes a new empty one, and a new listBitmap gets its "-1" entry.
			currentType = MyApplication.getInstance().currentType;
			isUpdate = MyApplication.getInstance().isUpdate;
			updatePosition = MyApplication.getInstance().updatePosition;
			imgFiles = MyApplication.getInstance().imgFiles;
			if (imgFiles == null) {
				imgFiles = new ArrayList<File>();
			}
			listBitmap = MyApplication.getInstance().listBitmap;
			if (listBitmap == null) {
				listBitmap = new ArrayList<String>();
				listBitmap.add("-1");
			}

			logofile = MyApplication.getInstance().cameraImgFile;
			logoAdress = MyApplication.getInstance().logoPath;
			ImageLoader.getInstance().displayImage("file://" + logoAdress,
					img_logo);

			// The restored listBitmap is a different list object, so a fresh adapter is bound to
			// it; its delete callback writes the same globals as the one in init.
			adapter = new GridImageAdapter(
					CreateNewCommunityActivity.this,
					listBitmap, new GridImageAdapter.DeleteImgClick() {

						@Override
						public void onDeleteBtnClickListener(View v,
								int position) {
							isUpdate = false;
							updatePosition = -1;
							imgFiles.remove(position);
							listBitmap.remove(position);
							adapter.notifyDataSetChanged();
							TV_imgNumber.setText("图片数量: "
									+ (listBitmap.size() - 1) + "/" + 8);

							MyApplication.getInstance().isUpdate = isUpdate;
							MyApplication.getInstance().updatePosition = updatePosition;
							MyApplication.getInstance().imgFiles = imgFiles;
							MyApplication.getInstance().listBitmap = listBitmap;
						}
					});
			// 调整Gridview高度
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gridview_imgs
					.getLayoutParams();
			// Over four entries, including the sentinel, two rows are used plus 40 px spacing. For
			// example, with PortraitSize 140 the height is 140*2+40 = 320.
			linearParams.height = listBitmap.size() > 4 ? PortraitSize * 2 + 40 : PortraitSize;
			gridview_imgs.setLayoutParams(linearParams);
			gridview_imgs.setAdapter(adapter);

			// 直接从照相机返回来
			imgDir = MyApplication.getInstance().imgDir;
			if (!Tool.isEmpty(imgDir)) {
				MyApplication.getInstance().imgDir = null;
				File file = new File(imgDir);
				// A logo capture goes to the crop screen (request 4) with a 1:1 aspect and 132x132
				// output, returned as a bitmap in the result extras.
				if (currentType == TYPE_LOGO && file.exists()) {
					Uri uri = Uri.fromFile(file);
					Intent intent_phone = new Intent("com.android.camera.action.CROP");
					intent_phone.setDataAndType(uri, "image/*");

					intent_phone.putExtra("crop", "true");
					intent_phone.putExtra("aspectX", 1);
					intent_phone.putExtra("aspectY", 1);
					intent_phone.putExtra("outputX", 132);
					intent_phone.putExtra("outputY", 132);
					intent_phone.putExtra("return-data", true);// 返回数据
					startActivityForResult(intent_phone, 4);
				} else {
					// A display-image capture is compressed with the capture file as the target; a
					// null path means nothing is added.
					String path = ImgUtil.compressImage(
							ImgUtil.GetBitmapfromSD(imgDir), new File(imgDir));
					if (path != null) {
						addImageView(currentType, path, isUpdate);
					}
				}
			}
		}
	}

	// 初始化选择图片的弹出菜单
	private void initPopupMenu() {
		popupOperation = new PopupOperation(this, 1);
		// 点击相册按钮
		popupOperation.OpenXiangCeBtnClick(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupOperation.dismissPopupWindow();
				if (hasSDCard) {
					Intent intent = null;
					// A logo uses the system picker; display images use MainActivity limited by
					// "count". With 3 files, adding allows 8-3 = 5 and replacing allows 9-3 = 6,
					// because the first picked image overwrites the selected slot.
					if (currentType == TYPE_LOGO) {
						intent = new Intent(Intent.ACTION_PICK, null);
						intent.setType("image/*");
					} else {
						intent = new Intent(CreateNewCommunityActivity.this,
								MainActivity.class);
						if (imgFiles != null && imgFiles.size() > 0) {
							if (isUpdate) {
								intent.putExtra("count",
										9 - imgFiles.size());
							} else {
								intent.putExtra("count",
										8 - imgFiles.size());
							}
						} else {
							intent.putExtra("count", 8);
						}
					}
					// Both picker kinds return under request 11; currentType decides how the
					// result is read.
					startActivityForResult(intent, 11);
				} else {
					ToastUtil.showToastWaring(
							CreateNewCommunityActivity.this,
							getString(R.string.no_sdcard));
				}
			}
		});
		// 点击拍照按钮
		popupOperation.OpenCameraBtnClick(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupOperation.dismissPopupWindow();
				if (hasSDCard) {
					try {
						Intent intent2 = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The file name comes from the current time in milliseconds, so each
						// capture gets its own file in the app image folder.
						String imgName = System.currentTimeMillis() + ".jpg";
						// 保存成全局变量，方便退出界面再进入时使用
						imgDir = ActivityUtil.getSdPath()
								+ Constants.imgPathDirName + imgName;
						MyApplication.getInstance().imgDir = imgDir;
						// 指定调用相机拍照后照片的储存路径
						intent2.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(ActivityUtil.getSdPath()
										+ Constants.imgPathDirName, imgName)));
						// The result comes back under request 12, where imgDir locates the photo
						// because the camera writes to EXTRA_OUTPUT.
						startActivityForResult(intent2, 12);
					} catch (ActivityNotFoundException e) {
						ToastUtil.showToastWaring(
								CreateNewCommunityActivity.this,
								getString(R.string.openCameraError));
					}
				} else {
					ToastUtil.showToastWaring(
							CreateNewCommunityActivity.this,
							getString(R.string.no_sdcard));
				}
			}
		});
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_createcommunity;
	}

	@Override
	protected void LeftTopButtonClick() {
		// Only the right (OK) button discards the form by clearing the global image data and
		// bundle; the left button just closes the dialog.
		new MyAlartDialog(this, "放弃创建", "确定放弃创建该社群吗？",
				getString(R.string.btn_str_cancel),
				getString(R.string.btn_str_ok),
				new MyAlartDialog.DialogBtnClickListener() {

					@Override
					public void RightBtnOnClick(View v) {
						MyApplication.getInstance().initImgData();
						MyApplication.getInstance().bundle = null;
						finish();
					}

					@Override
					public void LeftBtnOnClick(View v) {
					}
				}).show();
	}

	@Override
	protected void RightTopButtonClick() {
		// Checks run in order and stop at the first missing field; a null logofile means no logo
		// has been recorded yet.
		if (Tool.isEmpty(et_name.getText().toString())) {
			et_name.setError("请填写名称");
		} else if (Tool.isEmpty(et_introduction.getText().toString())) {
			et_introduction.setError("请填写简介");
		} else if (logofile == null) {
			ToastUtil.showToastWaring(this, "请上传logo图片");
		} else if (Tool.isEmpty(tv_type.getText().toString())) {
			tv_type.setError("请选择社群性质");
		} else if (Tool.isEmpty(tv_position.getText().toString())) {
			tv_position.setError("请选择地点");
		} else {
			Intent intent = new Intent(this,
					CreateCommunityReviewActivity.class);
			intent.putExtra("et_name", et_name.getText().toString());
			intent.putExtra("et_introduction", et_introduction.getText()
					.toString());
			intent.putExtra("logoAdress", logoAdress);
			intent.putExtra("type_id", type_id);
			intent.putExtra("city_id", city_id);
			intent.putExtra("district_id", district_id);
			// Reset before joining every entry except the sentinel. ["a","b","-1"] gives "a,b",
			// and with no images the extra is null.
			groupImgAdress = null;
			for (int i = 0; i < listBitmap.size() - 1; i++) {
				// 分割存储
				if (groupImgAdress == null) {
					groupImgAdress = listBitmap.get(i);
				} else {
					groupImgAdress += "," + listBitmap.get(i);
				}
			}
			intent.putExtra("groupImgAdress", groupImgAdress);
			startActivity(intent);
		}
	}

	@Override
	protected void onBackKeyDown() {
		// Same cleanup as the cancel dialog, without asking for confirmation.
		MyApplication.getInstance().initImgData();
		MyApplication.getInstance().bundle = null;
		finish();
	}

	@Override
	protected void VoiceButtonClick() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2: // 获取社群分类
			if (resultCode == 1) {
				// With result code 1 the code reads data without a null check, so the type screen
				// must return an intent.
				String typeId = data.getStringExtra("communityTypeId");
				if (!Tool.isEmpty(typeId)) {
					if ("21".equals(typeId)) {
						tv_type.setText("商会");
					} else if ("22".equals(typeId)) {
						tv_type.setText("协会");
					} else if ("18".equals(typeId)) {
						tv_type.setText("圈子");
					} else if ("24".equals(typeId)) {
						tv_type.setText("公益");
					}

					type_id = typeId;
					if (MyApplication.getInstance().bundle == null) {
							MyApplication.getInstance().bundle = bundle;
					}
					MyApplication.getInstance().bundle.putString("type_id",
							type_id);
				}
			}
			break;
		case REQUEST_CODE_GETMSG: // 获取描述
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// The text is trimmed, so a description made only of whitespace is ignored and
					// the previous text is kept.
					if (!Tool.isEmpty(data.getStringExtra("msg").trim())) {
						et_introduction.setText(data.getStringExtra("msg")
								.trim());
						if (MyApplication.getInstance().bundle == null) {
							MyApplication.getInstance().bundle = bundle;
						}
						MyApplication.getInstance().bundle.putString("des",
								data.getStringExtra("msg").trim());
					}
				}
			}
			break;
		case 11:
			// 从相册返回来时，处理数据

			if (resultCode == RESULT_OK) {

				if (data != null) {
					// The picked image's URI goes straight to the crop screen with the same
					// settings as a camera logo.
					if (currentType == TYPE_LOGO) {
						Intent intent_phone = new Intent("com.android.camera.action.CROP");
						intent_phone.setDataAndType(data.getData(), "image/*");
						intent_phone.putExtra("crop", "true");
						intent_phone.putExtra("aspectX", 1);
						intent_phone.putExtra("aspectY", 1);
						intent_phone.putExtra("outputX", 132);
						intent_phone.putExtra("outputY", 132);
						intent_phone.putExtra("return-data", true);// 返回数据
						startActivityForResult(intent_phone, 4);
					} else {
						Bundle extras = data.getExtras(); // 获得回调数据
						if (extras != null) {
							ArrayList<String> picstring = extras
									.getStringArrayList("pic_paths");
							if (picstring != null) {
								for (int i = 0; i < picstring.size(); i++) {
									// Each picked file is compressed into the app image folder
									// under its own file name; entries whose compression returns
									// null are skipped.
									String path = ImgUtil.compressImage(
											ImgUtil.GetBitmapfromSD(picstring
													.get(i)), new File(
													ActivityUtil.getSdPath() + Constants.imgPathDirName,
													new File(picstring.get(i)).getName()));
									if (path == null) {
										continue;
									}
									// Only the first picture can replace the selected slot; the
									// rest are appended before the sentinel. If the first one
									// fails, none replaces it.
									if (i == 0 && isUpdate) {
										addImageView(currentType, path, true);
									} else
										addImageView(currentType, path, false);
								}
							}
						}
					}
				}
			}

			break;
		case 12:
			// 用相机返回时的处理
			Log.i("msg", "imgDir---------" + imgDir);
			// A null imgDir means this instance did not start the capture, so isSaveState is set
			// and the next restore processes the path still held in MyApplication.imgDir.
			if (imgDir != null) {
				if (resultCode == RESULT_OK) {
					// The capture is handled here, so the global flag and path are cleared to stop
					// updateImgData from processing it a second time.
					MyApplication.getInstance().isSaveState = false;
					MyApplication.getInstance().imgDir = null;
					File file = new File(imgDir);
					if (currentType == TYPE_LOGO && file.exists()) {
						Uri uri = Uri.fromFile(file);
						Intent intent_phone = new Intent("com.android.camera.action.CROP");
						intent_phone.setDataAndType(uri, "image/*");

						intent_phone.putExtra("crop", "true");
						intent_phone.putExtra("aspectX", 1);
						intent_phone.putExtra("aspectY", 1);
						intent_phone.putExtra("outputX", 132);
						intent_phone.putExtra("outputY", 132);
						intent_phone.putExtra("return-data", true);// 返回数据
						startActivityForResult(intent_phone, 4);
					} else {
						String path = ImgUtil.compressImage(
								ImgUtil.GetBitmapfromSD(imgDir), new File(
										imgDir));
						if (path != null) {
							addImageView(currentType, path, isUpdate);
						}
					}
				}
			} else {
				MyApplication.getInstance().isSaveState = true;
			}
			break;
		case 4: // 裁剪后的logo图片
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						// The crop screen returns the bitmap under "data" because "return-data"
						// was requested; it is written to a file with a random UUID name in the
						// avatar folder.
						Bitmap photo = extras.getParcelable("data");
						// 获取存放的文件夹
						String path = CommonUtils.MOREFUN_PATH + "avatar"
								+ "/" + UUID.randomUUID() + ".jpg";
						File file = new File(path);
						if (!file.exists()) {
							try {
								file.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						ImgUtil.saveBitmapFile(photo, file);
						// Only the logo path reaches the crop screen, so currentType is the logo
						// type here and the file becomes the logo.
						addImageView(currentType, path, false);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 添加图片
	 */
	private void addImageView(int currentType, String path, boolean update) {
		// A logo is shown and recorded at once. A display image either overwrites updatePosition
		// or is inserted just before the sentinel, for example ["a","-1"] plus "b" gives
		// ["a","b","-1"].
		if (currentType == TYPE_LOGO) {
			ImageLoader.getInstance().displayImage("file://" + path, img_logo);
			SavaBitMap(path, currentType, false);
		} else if (currentType == TYPE_SHOWGROUPIMG) {
			if (update) {
				listBitmap.remove(updatePosition);
				// 图片地址
				listBitmap.add(updatePosition, path);
			} else {
				// 在 最后一个"+"号之前加图片
				listBitmap.add(listBitmap.size() - 1, path);
			}
			SavaBitMap(path, currentType, update);
			// The grid only grows here; it returns to one row only when updateImgData rebinds with
			// four or fewer entries.
			if (listBitmap.size() > 4) {
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gridview_imgs
						.getLayoutParams();
				linearParams.height = PortraitSize * 2 + 40;
				gridview_imgs.setLayoutParams(linearParams);
			}

			adapter.notifyDataSetChanged();
			TV_imgNumber.setText("图片数量: " + (listBitmap.size() - 1) + "/" + 8);
			// Only the global flag is reset, so a restored activity defaults to appending.
			MyApplication.getInstance().isUpdate = false;
			MyApplication.getInstance().listBitmap = listBitmap;
		}
	}

	/**
	 * Records the chosen file only if it exists: the logo goes into logofile and logoAdress, and a
	 * display image goes into imgFiles at the same index that addImageView used in listBitmap.
	 */
	private void SavaBitMap(String path, int currentType, boolean update) {
		File file = new File(path);
		if (file != null && file.exists()) {
			if (currentType == TYPE_LOGO) {
				logofile = file;
				logoAdress = path;
				MyApplication.getInstance().cameraImgFile = logofile;
				MyApplication.getInstance().logoPath = logoAdress;
			} else if (currentType == TYPE_SHOWGROUPIMG) {
				if (update) {
					imgFiles.remove(updatePosition);
					imgFiles.add(updatePosition, file);
				} else {
					imgFiles.add(file);
				}

				MyApplication.getInstance().imgFiles = imgFiles;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in init.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Blank text and the marker set when the location screen opened are both skipped, so
		// tv_position keeps its earlier text until a real name arrives.
		if (!Tool.isEmpty(creatCommunitypos)
				&& !"creatCommunityposition".equals(creatCommunitypos)) {
			tv_position.setText(creatCommunitypos);
		}
		// Both ids are taken from the static fields every time, overwriting values restored from
		// the bundle.
		city_id = creatCommunityCityId;
		district_id = creatCommunityDisId;
		Log.i("MyLog", "city_id:::" + city_id + ",district_id::" + district_id);
	}

	/**
	 * Request callbacks keyed by id. Id 0 posts the form fields, logo_id and image_ids to
	 * "/api/community/add"; id 1 uploads logofile with type "25" to "/api/image/upload".
	 */
	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int id) {
		}

		@Override
		public Object doInBackground(Object arg0, int id) {
			String s = null;
			if (id == 0) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				params.put("name", et_name.getText().toString());
				params.put("intro", et_introduction.getText().toString());
				params.put("city_id", city_id);
				params.put("district_id", district_id);
				params.put("type_id", type_id);
				params.put("logo_id", logo_id);
				params.put("image_ids", image_ids);
				s = RequestDataManager.GetResultByParam("/api/community/add",
						params);
				Log.i("myLog", "URL_COMPANYRZ::::" + s);
			} else if (id == 1) { // 上传logo图片
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", ((MyApplication) getApplicationContext())
						.getUser_id());
				params.put("type_id", "25");
				s = RequestDataManager.GetResultByParamPic(
						"/api/image/upload", params, logofile);
			}
			return s;
		}

		@Override
		public void onPostExecute(Object result, int id) {
			if (id == 0) {
				CreataCommunity res = new CreataCommunity();
				try {
					res = JsonDataGetApi.getObject(
							String.valueOf(result), res);
					// A result of "0" counts as success, but a missing data array or community_id
					// still shows the failure toast after the success toast.
					if ("0".equals(res.getResult())) {
						ToastUtil.showToastWaring(
								CreateNewCommunityActivity.this,
								getString(R.string.dosuccess));
						if (Tool.isEmpty(res.getData())
								|| Tool.isEmpty(res.getData()[0]
										.getcommunity_id())) {
							ToastUtil.showToastWaring(
									CreateNewCommunityActivity.this,
									getString(R.string.dofile));
						}
					} else {
						ToastUtil.showToastWaring(
								CreateNewCommunityActivity.this,
								getString(R.string.dofile));
					}
				} catch (Exception e) {
					ToastUtil.showToastWaring(CreateNewCommunityActivity.this,
							getString(R.string.dofile));
					e.printStackTrace();
				}
			} else if (id == 1) {
				Image image = new Image();
				try {
					image = JsonDataGetApi.getObject(
							String.valueOf(result), image);
					// The logo upload counts only when the first data entry has a non-empty
					// image_id, which is kept in logo_id for the later add request; parse errors
					// show the same failure toast.
					if (!Tool.isEmpty(image.getData())
							&& !Tool.isEmpty(image.getData()[0].image_id)) {
						logo_id = image.getData()[0].image_id;
					} else {
						ToastUtil.showToastWaring(
								CreateNewCommunityActivity.this, "logo 上传失败！");
					}
				} catch (Exception e) {
					ToastUtil.showToastWaring(CreateNewCommunityActivity.this,
							"logo 上传失败！");
				}
			}
		}

		@Override
		public void onCancelled(int id) {
		}
	};
}
