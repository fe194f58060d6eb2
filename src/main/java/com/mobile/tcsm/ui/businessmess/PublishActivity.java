/*
 * Builds the screen for composing a personal post with up to 500 characters of text, up to 9
 * images from the gallery or camera, emoji and voice dictation. Picked images are compressed and
 * kept in two index-aligned lists: listFile holds the files to upload, and listBitmap holds their
 * paths plus a trailing "-1" entry for the add tile. Both lists are copied by reference into
 * MyApplication, so updateImgData can rebuild the grid when init runs again. Publishing uploads
 * the files one at a time through interactive's position 1, collecting the returned ids, and then
 * posts the text with those ids through position 0. In init, addPicInit must run before the grid
 * setup, because it sets PortraitSize and the picker popup that the grid uses.
 */
package com.mobile.tcsm.ui.businessmess;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.k.app.Log;
import com.mobile.tcsm.BaseVoiceInputActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.PublishDongTaiAdapter;
import com.mobile.tcsm.adapter.PublishDongTaiAdapter.DeleteImgClick;
import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.dialog.MyAlartDialog;
import com.mobile.tcsm.dialog.MyAlartDialog.DialogBtnClickListener;
import com.mobile.tcsm.jsonbean.Image;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.photo.MainActivity;
import com.mobile.tcsm.utils.ActivityUtil;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.ImgUtil;
import com.mobile.tcsm.utils.JsonParser;
import com.mobile.tcsm.utils.SoftInputMethodUtil;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.view.PopupOperation;
import com.elrario.chat.adapter.FaceAdapter;
import com.elrario.chat.adapter.FacePageAdeapter;
import com.elrario.chat.manager.EmojiManager;
import com.way.view.CirclePageIndicator;
import com.way.view.JazzyViewPager;
import com.brivaren.samecitybusiness.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PublishActivity extends BaseVoiceInputActivity implements
		OnClickListener, OnTouchListener, TextWatcher {

	private DisplayMetrics dm;

	/**
	 * Emoji panel container and pager; initFacePage rebuilds the pager's adapter every time an
	 * emoji set is chosen.
	 */
	private LinearLayout faceLinearLayout;
	private JazzyViewPager faceViewPager;

	/**
	 * Thumbnail grid adapter over listBitmap; updateImgData replaces it when it restores saved
	 * images.
	 */
	private PublishDongTaiAdapter adapter;

	private TextView num_tv_dynamic;
	private EditText etContent; // 动态内容

	private InputMethodManager imm;

	private GridView gridview_imgs;

	private TextView TV_imgNumber;
	/**
	 * Compressed image files in display order; its size is the image count used by publishing and
	 * by the gallery's selection limit.
	 */
	private ArrayList<File> listFile = new ArrayList<File>();
	private PopupOperation popupOperation; // 打开相册或相机的自定义对话框
	/**
	 * Comma-separated image ids returned by uploads; null until the first upload succeeds, and
	 * reset at the start of each publish.
	 */
	protected String image_ids = null;// 图片id

	/**
	 * Cleared by the first failed upload so that a late callback does not continue the upload
	 * chain.
	 */
	private Boolean uploadimg = true;
	/**
	 * Index of the next file to upload, which is also the number already uploaded.
	 */
	private int imgcount = 0;
	/**
	 * Path the camera writes to; kept in MyApplication too so a restore can find the photo.
	 */
	public String imgDir = null;

	/**
	 * Thumbnail paths with a final "-1" entry that the grid treats as the add tile, so the image
	 * count is size minus one.
	 */
	private ArrayList<String> listBitmap = new ArrayList<String>();
	/**
	 * With updatePosition, makes the next picked image replace the thumbnail at that index instead
	 * of being appended.
	 */
	private boolean isUpdate = false; // 是否是修改图片
	private int updatePosition = -1; // 修改图片的位置
	private boolean hasSDCard;// 手机sdcard

	private static String TAG = "IatDemo";
	private RecognizerDialog iatDialog;

	LinearLayout llEmoji;
	private CirclePageIndicator indicator;
	private List<String> keys;
	/**
	 * Emoji cells per page; position NUM is the delete key, and an emoji's index is page * NUM +
	 * position.
	 */
	public static int NUM = 20;
	/**
	 * Page of the default emoji set; mCurrentPage is the page for the typed sets.
	 */
	private int currentPage = 0;
	private int mCurrentPage = 0;

	private Toast mToast;
	ImageButton ibEmojiDefault;
	ImageButton ibEmojiMan;
	ImageButton ibEmojiLady;

	RelativeLayout rlChatBar;
	protected Button btnEmoji;
	/**
	 * Height in pixels of one thumbnail row (70dp), set in addPicInit before the grid is laid out.
	 */
	private int PortraitSize;

	@Override
	public void init() {
		Log.i("msg", "init-------------------------");
		// initNum is raised only when an earlier init already set isFirstLoad; updateImgData
		// treats initNum reaching 2, like isSaveState, as the signal to restore saved images.
		if (MyApplication.getInstance().isFirstLoad) {
			MyApplication.getInstance().initNum++;
		}
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		MyApplication.getInstance().isFirstLoad = true;

		setTitleString(getString(R.string.publish_title_dt_person));
		setTopRightButtonText("发布");
		etContent = (EditText) findViewById(R.id.content_dtet);
		num_tv_dynamic = (TextView) findViewById(R.id.num_tv_dynamic);
		// The 500-character limit matches the 500 used by the remaining-count label in
		// onTextChanged.
		etContent
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						500) });
		etContent.addTextChangedListener(this);
		etContent.setFocusable(true);
		etContent.setFocusableInTouchMode(true);
		etContent.requestFocus();
		// Tapping the text closes the emoji panel so it and the keyboard are not both shown.
		etContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isEmojiVisable = false;
				Log.w("隐藏表情面板");
				llEmoji.setVisibility(View.GONE);
				faceLinearLayout.setVisibility(View.GONE);

			}
		});

		// A single Toast reused by showTip, whose text is set again for each tip.
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		setBottomVisable(recognizerListener);
		// 创建RecognizerDialog对象
		iatDialog = new RecognizerDialog(this, mInitListener);

		// Order matters: addPicInit sets PortraitSize and popupOperation, initGridviewImg uses
		// both, and updateImgData needs the grid and count label that initGridviewImg finds.
		addPicInit();
		initGridviewImg();
		updateImgData();

		llEmoji = (LinearLayout) findViewById(R.id.llEmoji);
		rlChatBar = (RelativeLayout) llEmoji.findViewById(R.id.rlChatBar);
		rlChatBar.setVisibility(View.GONE);
		btnEmoji = (Button) findViewById(R.id.btnEmoji);
		btnEmoji.setOnClickListener(this);
		Set<String> keySet = EmojiManager.getInstance().getDefaultFaceMap()
				.keySet();
		// keySet and values of one unchanged map iterate in the same order, which lets
		// keys.get(count) name the image at values()[count] in the emoji grid.
		keys = new ArrayList<String>();
		keys.addAll(keySet);
		// 初始化表情的viewpager
		faceViewPager = (JazzyViewPager) findViewById(R.id.face_pager);
		faceLinearLayout = (LinearLayout) findViewById(R.id.llFace);
		initFacePage();
		ibEmojiDefault = (ImageButton) findViewById(R.id.ibEmojiDefault);
		// initFacePage(type) hides the panel at its end, so each button has to show it again
		// afterwards.
		ibEmojiDefault.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initFacePage("default");
				faceLinearLayout.setVisibility(View.VISIBLE);
			}
		});

		ibEmojiMan = (ImageButton) findViewById(R.id.ibEmojiMan);
		ibEmojiMan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initFacePage("男士");
				faceLinearLayout.setVisibility(View.VISIBLE);
			}
		});

		ibEmojiLady = (ImageButton) findViewById(R.id.ibEmojiLady);
		ibEmojiLady.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initFacePage("女士");
				faceLinearLayout.setVisibility(View.VISIBLE);
			}
		});
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);

		// Fills dm with the default display's metrics.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

	}

	/*******************************************************************************************
	 * 模块 1： update_Bitmap 描述 ：修改图片
	 ******************************************************************************************/
	private void updateImgData() {// 恢复已保存的图片状态（拍照或其它页面带回的数据）
		// Restores when a camera result arrived without a path (isSaveState) or when initNum
		// reached 2. The fields then take the application's list objects rather than copies, and
		// null lists get fresh defaults, with the add tile included.
		if (MyApplication.getInstance().isSaveState
				|| MyApplication.getInstance().initNum == 2) {
			isUpdate = MyApplication.getInstance().isUpdate;
			MyApplication.getInstance().initNum = 0;
			updatePosition = MyApplication.getInstance().updatePosition;
			listFile = MyApplication.getInstance().imgFiles;
			imgDir = MyApplication.getInstance().imgDir;
			listBitmap = MyApplication.getInstance().listBitmap;
			if (listBitmap == null) {
				listBitmap = new ArrayList<String>();
				listBitmap.add("-1");
			}
			if (listFile == null) {
				listFile = new ArrayList<File>();
			}
			// Unlike the handler in initGridviewImg, this delete handler also writes the lists
			// back to MyApplication and clears its replace state.
			adapter = new PublishDongTaiAdapter(PublishActivity.this,
					listBitmap, new DeleteImgClick() {
						@Override
						public void onDeleteBtnClickListener(View v, int position) {
							isUpdate = false;
							updatePosition = -1;
							listFile.remove(position);
							listBitmap.remove(position);
							adapter.notifyDataSetChanged();
							TV_imgNumber.setText("图片数量: "
									+ (listBitmap.size() - 1) + "/9");
							MyApplication.getInstance().imgFiles = listFile;
							MyApplication.getInstance().listBitmap = listBitmap;
							MyApplication.getInstance().isUpdate = false;
							MyApplication.getInstance().updatePosition = -1;
						}
					});

			LinearLayout.LayoutParams linearParams = (LayoutParams) gridview_imgs
					.getLayoutParams();
			// Rows are chosen from the entry count including the add tile: more than 8 gives 3
			// rows + 40, more than 4 gives 2 rows + 40, otherwise 1 row. For example, 5 images
			// plus the tile make 6 entries, so the grid gets 2 rows.
			linearParams.height = listBitmap.size() > 8 ? (PortraitSize * 3) + 40
					: listBitmap.size() > 4 ? (PortraitSize * 2) + 40 : PortraitSize;
			gridview_imgs.setLayoutParams(linearParams);
			gridview_imgs.setAdapter(adapter);
			// Clears the application's replace and restore flags so a later init does not restore
			// the same state again.
			MyApplication.getInstance().isUpdate = false;
			MyApplication.getInstance().updatePosition = -1;
			MyApplication.getInstance().isSaveState = false;
			// A camera photo whose result came before this restore is compressed and added now,
			// once: the kept path is cleared.
			if (!Tool.isEmpty(imgDir)) {// 拍照路劲不空数据加载到视图上
				String path = ImgUtil.compressImage(ImgUtil
						.GetBitmapfromSD(imgDir), new File(imgDir));
				if (path != null) {
					addImageView(path, isUpdate);
				}

			}
			MyApplication.getInstance().imgDir = null;
		}
	}

	/**
	 * Sets up the grid showing only the add tile at one row's height; updateImgData may replace
	 * the adapter right after.
	 */
	private void initGridviewImg() {
		TV_imgNumber = (TextView) findViewById(R.id.imgNumber);
		// The placeholder is added first, so images later inserted before it keep the add tile
		// last.
		listBitmap.add("-1");
		gridview_imgs = (GridView) findViewById(R.id.gridview_imgs);
		adapter = new PublishDongTaiAdapter(PublishActivity.this, listBitmap,
				new DeleteImgClick() {
					@Override
					public void onDeleteBtnClickListener(View v, int position) {
						// Removing the same position from both lists keeps them index-aligned; the
						// label shows the image count as size minus the tile.
						isUpdate = false;
						updatePosition = -1;
						listFile.remove(position);
						listBitmap.remove(position);
						adapter.notifyDataSetChanged();
						TV_imgNumber.setText("图片数量: "
								+ (listBitmap.size() - 1) + "/9");
					}
				});
		LinearLayout.LayoutParams linearParams = (LayoutParams) gridview_imgs
				.getLayoutParams();
		linearParams.height = PortraitSize;
		gridview_imgs.setLayoutParams(linearParams);
		gridview_imgs.setAdapter(adapter);

		gridview_imgs.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// With 3 images, listBitmap has 4 entries: positions 0–2 arm replace mode, and
				// position 3, the add tile, clears it so the next image is appended.
				if (position < listBitmap.size() - 1) { // 避免对加号进行修改操作
					isUpdate = true;
					updatePosition = position;
					MyApplication.getInstance().isUpdate = isUpdate;
					MyApplication.getInstance().updatePosition = updatePosition;
				} else {
					isUpdate = false;
					updatePosition = -1;
				}
				popupOperation.showMenuAtLocation(v);
			}
		});
	}

	private void addPicInit() {
		hasSDCard = ActivityUtil.Has_SDcard();
		PortraitSize = ActivityUtil.dip2px(PublishActivity.this, 70);
		popupOperation = new PopupOperation(PublishActivity.this, 1);
		popupOperation.OpenXiangCeBtnClick(new OnClickListener() {// 从相册获取
			@Override
			public void onClick(View arg0) {
				popupOperation.dismissPopupWindow();
				if (hasSDCard) {
					try {

						Intent photoIntent = new Intent(PublishActivity.this,
								MainActivity.class);
						// Computes how many images the gallery may return. Replace mode frees one
						// slot, so 4 images give 6 when replacing, 5 when appending, and 9 when
						// the list is empty.
						if (listFile != null && listFile.size() > 0) {
							if (isUpdate) {
								photoIntent.putExtra("count", 10 - listFile// 选择不同需求的相册数
										.size());
							} else {
								photoIntent.putExtra("count", 9 - listFile// 选择不同需求的相册数
										.size());
							}
						} else {
							photoIntent.putExtra("count", 9); // 默认最多选择9张图片
						}
						// Request code 11 is handled by the gallery branch of onActivityResult.
						startActivityForResult(photoIntent, 11);
					} catch (ActivityNotFoundException e) {
						ToastUtil.showToastWaring(PublishActivity.this,
								getString(R.string.openXCError));
					}
				} else {
					ToastUtil.showToastWaring(PublishActivity.this,
							getString(R.string.no_sdcard));
				}
			}
		});

		popupOperation.OpenCameraBtnClick(new OnClickListener() {
			// 拍照获取
			@Override
			public void onClick(View arg0) {
				popupOperation.dismissPopupWindow();
				if (hasSDCard) {
					try {
						// 取当前时间戳作为之前要保存图片的名字
						String nowTimeStamp = System.currentTimeMillis() + "";
						String PhotoName = nowTimeStamp + ".jpg";
						imgDir = (ActivityUtil.getSdPath())
								+ Constants.imgPathDirName + PhotoName;
						Intent cameraIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The path is also stored in MyApplication so updateImgData can still load
						// the photo if this instance has no imgDir when the result arrives.
						MyApplication.getInstance().imgDir = imgDir;
						Log.i("msg", "imgDir==========" + imgDir);
						cameraIntent
								.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(
												ActivityUtil.getSdPath()
														+ Constants.imgPathDirName,
												PhotoName)));
						// Request code 12 is handled by the camera branch of onActivityResult.
						startActivityForResult(cameraIntent, 12);
					} catch (ActivityNotFoundException e) {
						ToastUtil.showToastWaring(PublishActivity.this,
								getString(R.string.openCameraError));
					}
				} else {
					ToastUtil.showToastWaring(PublishActivity.this,
							getString(R.string.no_sdcard));
				}
			}
		});
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_publish;
	}

	@Override
	protected void LeftTopButtonClick() {

		// Asks before discarding the draft; confirming calls initImgData on the application and
		// finishes, as onBackKeyDown also does.
		new MyAlartDialog(this, "放弃编辑", "确定放弃编辑这条动态信息吗？",
				getString(R.string.btn_str_cancel),
				getString(R.string.btn_str_ok), new DialogBtnClickListener() {

					@Override
					public void RightBtnOnClick(View v) {
						MyApplication.getInstance().initImgData();
						finish();
					}

					@Override
					public void LeftBtnOnClick(View v) {

					}
				}).show();

	}

	@Override
	protected void RightTopButtonClick() {
		// Resets the upload chain state on each tap, so an earlier failed attempt does not affect
		// this one.
		image_ids = null;
		imgcount = 0;
		uploadimg = true;
		// A post needs non-blank text or at least one image. With images the chain starts by
		// uploading file 0; otherwise the text is posted straight away.
		if (etContent.getText().toString().trim().equals("")
				&& listFile.size() == 0) {
			ToastUtil.showToastWaring(this, "请输入文字或选择图片");
		} else {
			DialogUtils.startProgressDialog_NoHandler(this);
			if (listFile.size() > 0) {
				// 先上传图片
				exeRequest(1, null, interactive);
			} else {
				// 上传个人动态
				exeRequest(0, null, interactive);
			}
		}
	}

	@Override
	protected void VoiceButtonClick() {
		// Marks the voice button and starts its animation; recognizerDialogListener undoes both on
		// the last result or on an error.
		voice_btn.setSelected(true);
		getViceMoveView().StartMoveNow(true);
		iatDialog.setListener(recognizerDialogListener);
		iatDialog.setCanceledOnTouchOutside(false);
		iatDialog.show();
		showTip(getString(R.string.text_begin));
	}

	private void showTip(final String str) {
		// Posts to the UI thread so the tip can be shown no matter which thread calls showTip.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mToast.setText(str);
				mToast.show();
			}
		});
	}

	/*******************************************************************************************
	 * 模块 1： required Interactive 描述 ：等待数据返回接口
	 ******************************************************************************************/
	Interactive interactive = new Interactive() {
		@Override
		public Object doInBackground(Object result, int position) {

			Object object = null;
			// Position 0 posts the user id, the text and any collected image ids; position 1
			// uploads the single file at imgcount.
			if (position == 0) {
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("user_id", ((MyApplication) getApplicationContext())
						.getUser_id());
				maps.put("content", etContent.getText().toString());
				if (image_ids != null) {
					maps.put("image_ids", image_ids);
				}
				object = RequestDataManager.GetResultByParam(
						"/api/userdynamic/add", maps);
			} else if (position == 1) {
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("user_id", ((MyApplication) getApplicationContext())
						.getUser_id());
				maps.put("type_id", "4");
				maps.put("image_ids", "1");
				object = RequestDataManager.GetResultByParamPic(
						"/api/image/upload", maps,
						listFile.get(imgcount));
			}
			return object;
		}

		@Override
		public void onPreExecute(int position) {

		}

		@Override
		public void onCancelled(int position) {
		}

		// 发布动态是0，上传图片是1
		@Override
		public void onPostExecute(Object object, int position) {
			Log.i("msg", "result================" + object);
			// Position 0 is the final post; position 1 is one image upload, which either starts
			// the next upload or, after the last one, the post.
			if (position == 0) {
				OneResult res = new OneResult();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(object), res);
					if ("0".equals(res.getResult())) {
						ToastUtil.showImageNoTextToast(PublishActivity.this,
								500, R.drawable.fabu_sucsess);
						// A caller that started this screen with isDynamic gets RESULT_OK with
						// isDynamicResult; otherwise DynamicActivity is opened.
						if (getIntent().getBooleanExtra("isDynamic", false)) {
							Intent data = new Intent();
							data.putExtra("isDynamicResult", true);
							setResult(RESULT_OK, data);
						} else {
							Intent birngIntent = new Intent(
									PublishActivity.this, DynamicActivity.class);
							startActivity(birngIntent);
						}
						MyApplication.getInstance().initImgData();
						finish();
					} else {
						DialogUtils.DismissProgressDialog();
						ToastUtil.showToastWaring(PublishActivity.this,
								PublishActivity.this
										.getString(R.string.publish_failed));

					}
				} catch (Exception e) {
					imgcount = 0;
					DialogUtils.DismissProgressDialog();
					ToastUtil.showToastWaring(PublishActivity.this,
							PublishActivity.this
									.getString(R.string.publish_failed));
					e.printStackTrace();
				}
			} else if (position == 1) {
				// After a failure, uploadimg stays false, so any further upload results are
				// ignored until the next publish.
				if (uploadimg) {// 上传失败后不再继续上传剩余图片
					Image img = new Image();
					try {
						img = JsonDataGetApi.getObject(String.valueOf(object),
								img);
						if ("0".equals(img.getResult())) {
							if (image_ids == null) {
								// Takes the first id in the response's data. With 3 files, uploads
								// 0, 1 and 2 build "a,b,c", and imgcount reaching 3 triggers the
								// post.
								image_ids = img.data[0].image_id;
							} else {
								image_ids += "," + img.data[0].image_id;
							}
							imgcount++;// 单独上传图片后，将图片id保存
							if (imgcount == listFile.size()) {
								exeRequest(0, null, interactive);
							} else {
								exeRequest(1, null, interactive);
							}
						} else {
							// A failed result stops the chain and dismisses the progress dialog so
							// the user can retry.
							uploadimg = false;
							DialogUtils.DismissProgressDialog();
							ToastUtil.showToastWaring(PublishActivity.this,
									"个人动态发布失败");
						}
					} catch (Exception e) {
						imgcount = 0;
						DialogUtils.DismissProgressDialog();
						uploadimg = false;
						ToastUtil.showToastWaring(PublishActivity.this,
								"个人动态发布失败");
						e.printStackTrace();
					}
				}
			}

		}
	};

	@Override
	protected void onBackKeyDown() {
		MyApplication.getInstance().initImgData();
		finish();
	}

	@Override
	public void onClick(View v) {

		// btnEmoji toggles the emoji panel and hides the keyboard when it opens; btn_addPic hides
		// the keyboard before showing the picker popup.
		switch (v.getId()) {
		case R.id.btnEmoji:

			if (isEmojiVisable) {
				isEmojiVisable = false;
				Log.e("llEmoji should be invisible");
				llEmoji.setVisibility(View.GONE);
				faceLinearLayout.setVisibility(View.GONE);
			} else {
				isEmojiVisable = true;
				Log.e("llEmoji should be visible");
				imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
				llEmoji.setVisibility(View.VISIBLE);
				faceLinearLayout.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.btn_addPic:

			// 弹出popoupWindow
			SoftInputMethodUtil.hideSoftKeyboard(this, etContent);
			popupOperation.showMenuAtLocation(v);
			break;

		default:
			break;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("msg", "resultCode::" + resultCode + ",data::" + data);
		switch (requestCode) {
		case 11:
			// Each returned path is compressed into a file of the same name in the app's image
			// directory, and images that fail to compress are skipped. In replace mode only the
			// first image replaces; the rest are appended before the add tile.
			if (resultCode == RESULT_OK && data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					ArrayList<String> picstring = extras
							.getStringArrayList("pic_paths");// 拿到图片信息LIST
					if (picstring != null) {
						for (int i = 0; i < picstring.size(); i++) {
							String path = ImgUtil.compressImage(ImgUtil
									.GetBitmapfromSD(picstring.get(i)),
									new File(ActivityUtil.getSdPath() + Constants.imgPathDirName,
											new File(picstring.get(i)).getName()));
							if (path == null) {
								continue;
							}
							if (i == 0 && isUpdate) {// 当判断当前是更改图片，修改其中一张图片
								addImageView(path, isUpdate);
							} else {
								addImageView(path, false);
							}
						}
					}
				}
			}
			break;

		case 12:
			// With no path in this instance, isSaveState makes the next init restore through
			// updateImgData, which reads the photo from MyApplication.imgDir. That is why this
			// branch leaves the stored path in place.
			if (Tool.isEmpty(imgDir)) {// 拍照路径丢失时，标记需要恢复保存的状态
				MyApplication.getInstance().isSaveState = true;
				break;
			}

			// The photo is compressed in place, over the same file, before it is added; a
			// cancelled capture adds nothing.
			if (resultCode == RESULT_OK) {
				String path = ImgUtil.compressImage(ImgUtil
						.GetBitmapfromSD(imgDir), new File(imgDir));
				if (path != null) {
					addImageView(path, isUpdate);
				}

			}
			// The photo is in the lists now; a later restore must not add it again.
			MyApplication.getInstance().imgDir = null;
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * @param isUpdate 是否是修改图片
	 */
	private void addImageView(String path, boolean isUpdate) {
		// Replace mode overwrites index updatePosition in both lists; otherwise the path goes just
		// before the add tile. For example, 2 images ["a","b","-1"] become ["a","b","c","-1"].
		if (isUpdate) {
			listBitmap.remove(updatePosition);
			listBitmap.add(updatePosition, path);
			SavaBitMap(path, isUpdate);
		} else {
			listBitmap.add(listBitmap.size() - 1, path);
			SavaBitMap(path, false);
		}

		// The grid only grows here: 4 images plus the tile make 5 entries and give 2 rows, and 8
		// images plus the tile give 3.
		if (listBitmap.size() > 8) {
			LinearLayout.LayoutParams linearParams = (LayoutParams) gridview_imgs
					.getLayoutParams();
			linearParams.height = (PortraitSize * 3) + 40;
			gridview_imgs.setLayoutParams(linearParams);
		} else if (listBitmap.size() > 4) {
			LinearLayout.LayoutParams linearParams = (LayoutParams) gridview_imgs
					.getLayoutParams();
			linearParams.height = (PortraitSize * 2) + 40;
			gridview_imgs.setLayoutParams(linearParams);
		}
		adapter.notifyDataSetChanged();
		TV_imgNumber.setText("图片数量: " + (listBitmap.size() - 1) + "/9");

	}

	/**
	 * Keeps listFile aligned with listBitmap: appending at the end matches the insert just before
	 * the tile, because images fill indexes 0 to n-1.
	 */
	private void SavaBitMap(String path, boolean isUpdate) {

		File file = new File(path);

		if (isUpdate) {
			listFile.remove(updatePosition);
			listFile.add(updatePosition, file);
		} else {
			listFile.add(file);// 保存压缩后的图片文件
		}

		// The application gets the same list objects, so updateImgData can rebuild the grid from
		// them.
		MyApplication.getInstance().imgFiles = listFile;
		MyApplication.getInstance().listBitmap = listBitmap;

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
		// Remaining characters are counted from the trimmed text, so "ab  " shows 498.
		num_tv_dynamic.setText((500 - etContent.getText().toString().trim()
				.length())
				+ "字"); // 剩余字数提示
	}

	@Override
	protected void onDestroy() {
		// Closes any progress dialog that is still open from a publish.
		DialogUtils.DismissProgressDialog();
		super.onDestroy();
	}

	/**
	 * Builds one page of the default emoji set and hides the panel; page changes update
	 * currentPage, which the default grid uses for its index.
	 */
	private void initFacePage() {
		List<View> lv = new ArrayList<View>();
		for (int i = 0; i < 1; i++) {
			lv.add(getGridView(i));
		}

		FacePageAdeapter adapter = new FacePageAdeapter(lv, faceViewPager);

		faceViewPager.setAdapter(adapter);
		faceViewPager.setCurrentItem(currentPage);
		faceViewPager
				.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(faceViewPager);
		adapter.notifyDataSetChanged();
		faceLinearLayout.setVisibility(View.GONE);
		indicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
						currentPage = arg0;
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
	}

	/**
	 * Builds one page of the named set; getGridView(int, String) also replaces keys with that
	 * set's codes.
	 */
	private void initFacePage(String emojiType) {
		List<View> gridViews = new ArrayList<View>();
		for (int i = 0; i < 1; i++) {
			gridViews.add(getGridView(i, emojiType));
		}

		FacePageAdeapter adapter = new FacePageAdeapter(gridViews, faceViewPager);

		faceViewPager.setAdapter(adapter);
		faceViewPager.setCurrentItem(mCurrentPage);
		faceViewPager
				.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);

		indicator.setViewPager(faceViewPager);
		adapter.notifyDataSetChanged();
		faceLinearLayout.setVisibility(View.GONE);
		indicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
						mCurrentPage = arg0;
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
	}

	/**
	 * A 7-column emoji grid for the default set; cell NUM deletes, and every other cell inserts an
	 * emoji code.
	 */
	private GridView getGridView(final int i) {
		GridView gv = new GridView(this);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(5);
		gv.setVerticalSpacing(15);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		gv.setGravity(Gravity.CENTER);

		gv.setAdapter(new FaceAdapter(this, i, "default"));

		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (position == NUM) {
					// 删除键
					int selection = etContent.getSelectionStart();

					String text = etContent.getText().toString();

					if (selection > 0) {
						String text2 = text.substring(selection - 1, selection);

						if ("]".equals(text2)) {
							// If the character before the cursor is "]", the delete removes back
							// to the nearest "[" at or before the cursor. For "hi[smile]" with the
							// cursor at 9, the "[" is at 2, so 2..9 is deleted and "hi" is left.
							// With no "[", only one character is deleted.
							int start = text.lastIndexOf("[", selection);
							if (start < 0) {
								start = selection - 1;
							}
							int end = selection;
							etContent.getText().delete(start, end);
							return;
						}
						etContent.getText().delete(selection - 1, selection);
					}
					return;
				}
				// 这里不同的界面不同的效果，例如聊天可以是文字和表情混排，自己界面里可以只有单纯的表情。
				// 总之得到当前表情的字符串就好了。
				int count = currentPage * NUM + position;
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						(Integer) EmojiManager.getInstance()
								.getDefaultFaceMap().values().toArray()[count]);
				// When the image decodes, the emoji's code text is appended at the end of the
				// field. Otherwise the code is inserted at the cursor and the cursor moves past
				// it: a cursor at 3 with "[ok]" ends at 7.
				if (null != bitmap) {
					int rawHeigh = bitmap.getHeight();
					int rawWidth = bitmap.getWidth();
					int newHeight = 40;
					int newWidth = 40;
					// 计算缩放因子
					float heightScale = ((float) newHeight) / rawHeigh;
					float widthScale = ((float) newWidth) / rawWidth;
					// 新建立矩阵
					Matrix matrix = new Matrix();
					// Scale factors that take the image toward a 40 by 40 pixel size.
					matrix.postScale(heightScale, widthScale);
					// 对图片进行缩放
					Bitmap newBitMap = Bitmap.createBitmap(bitmap, 0, 0,
							rawWidth, rawHeigh, matrix, true);

					ImageSpan imageSpan = new ImageSpan(PublishActivity.this,
							newBitMap);
					String emojiStr = keys.get(count);
					SpannableString spannableString = new SpannableString(
							emojiStr);
					etContent.append(spannableString);
				} else {
					String ori = etContent.getText().toString();
					int index = etContent.getSelectionStart();
					StringBuilder stringBuilder = new StringBuilder(ori);
					stringBuilder.insert(index, keys.get(count));
					etContent.setText(stringBuilder.toString());
					etContent.setSelection(index + keys.get(count).length());
				}
			}
		});
		return gv;
	}

	/**
	 * Same delete and insert rules as getGridView(int), but the indexes come from the named set's
	 * map and mCurrentPage.
	 */
	private GridView getGridView(int currentPage, String emojiType) {
		// The set's keySet and values() come from the same map object, so keys.get(indexEmoji)
		// names the image at values()[indexEmoji].
		Map faceMap = EmojiManager.getInstance().getWantedFaceType(emojiType);
		Set<String> keySet = faceMap.keySet();
		keys = new ArrayList<String>();
		keys.addAll(keySet);

		GridView gv = new GridView(this);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(5);
		gv.setVerticalSpacing(15);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, currentPage, emojiType));
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("gv.onItemClick");
				System.out.println("syso gv.onItemClick");
				if (position == NUM) {
					int selection = etContent.getSelectionStart();

					String text = etContent.getText().toString();

					if (selection > 0) {
						String text2 = text.substring(selection - 1, selection);

						if ("]".equals(text2)) {
							int start = text.lastIndexOf("[", selection);
							if (start < 0) {
								start = selection - 1;
							}
							int end = selection;
							etContent.getText().delete(start, end);
							return;
						}
						etContent.getText().delete(selection - 1, selection);
					}
					return;
				}
				// 这里不同的界面不同的效果，例如聊天可以是文字和表情混排，自己界面里可以只有单纯的表情。
				// 总之得到当前表情的字符串就好了。
				int indexEmoji = mCurrentPage * NUM + position;

				Bitmap bitmap = BitmapFactory
						.decodeResource(getResources(),
								(Integer) faceMap.values().toArray()[indexEmoji]);
				if (null != bitmap) {
					int rawHeigh = bitmap.getHeight();
					int rawWidth = bitmap.getWidth();
					int newHeight = 40;
					int newWidth = 40;
					// 计算缩放因子
					float heightScale = ((float) newHeight) / rawHeigh;
					float widthScale = ((float) newWidth) / rawWidth;
					// 新建立矩阵
					Matrix matrix = new Matrix();
					matrix.postScale(heightScale, widthScale);
					// 对图片进行缩放
					Bitmap newBitMap = Bitmap.createBitmap(bitmap, 0, 0,
							rawWidth, rawHeigh, matrix, true);

					ImageSpan imageSpan = new ImageSpan(PublishActivity.this,
							newBitMap);
					String emojiStr = keys.get(indexEmoji);
					Log.e("emojiStr clicked:" + emojiStr);
					SpannableString spannableString = new SpannableString(
							emojiStr);
					etContent.append(spannableString);
				} else {
					String ori = etContent.getText().toString();
					int index = etContent.getSelectionStart();
					StringBuilder stringBuilder = new StringBuilder(ori);
					stringBuilder.insert(index, keys.get(indexEmoji));
					etContent.setText(stringBuilder.toString());
					etContent.setSelection(index
							+ keys.get(indexEmoji).length());
				}
			}
		});
		return gv;
	}

	/**
	 * True while the emoji panel is shown; the emoji button toggles it, and text taps, touches and
	 * onPause clear it.
	 */
	boolean isEmojiVisable = false;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on the text field bring up the keyboard and close the emoji panel; returning
		// true consumes every touch this listener receives.
		if (v.getId() == R.id.content_dtet) {
			Log.e("content_dtet touched");
			imm.showSoftInput(etContent, 0);
			faceLinearLayout.setVisibility(View.GONE);
			llEmoji.setVisibility(View.GONE);
			isEmojiVisable = false;
		}
		return true;
	}

	@Override
	protected void onPause() {
		// Hides the keyboard and emoji panel when the screen is paused, so neither is left open.
		imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
		faceLinearLayout.setVisibility(View.GONE);
		llEmoji.setVisibility(View.GONE);
		isEmojiVisable = false;
		super.onPause();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.w("onTouchEvent");
		// Touches that reach the activity itself close the keyboard and the emoji panel.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etContent.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		isEmojiVisable = false;
		Log.w("隐藏表情面板");
		llEmoji.setVisibility(View.GONE);
		faceLinearLayout.setVisibility(View.GONE);
		return true;
	}

	/**
	 * 语音听写监听器。
	 */
	private RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			Toast.makeText(PublishActivity.this, "开始说话!", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onError(SpeechError error) {
			Toast.makeText(PublishActivity.this, "开始说话错误!", Toast.LENGTH_SHORT)
					.show();

		}

		@Override
		public void onEndOfSpeech() {
			Toast.makeText(PublishActivity.this, "结束说话!", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = JsonParser.parseIatResult(results.getResultString());
			etContent.append(text);
			etContent.setSelection(etContent.getText().toString().length());
		}

		@Override
		public void onVolumeChanged(int volume) {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
			// A nonzero init code is reported to the user through showTip.
			if (code != 0) {
				showTip("初始化失败,错误码：" + code);
			}
		}
	};

	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = JsonParser.parseIatResult(results.getResultString());
			etContent.append(text);
			etContent.setSelection(etContent.getText().toString().length());
			// Only the last result resets the voice button and stops its animation; earlier
			// partial results only add text.
			if (isLast) {
				// 最后的结果
				voice_btn.setSelected(false);
				getViceMoveView().StartMoveNow(false);
			}

		}

		@Override
		public void onError(SpeechError error) {
			voice_btn.setSelected(false);
			getViceMoveView().StartMoveNow(false);
			showTip(error.getPlainDescription(true));

		}

	};
}
