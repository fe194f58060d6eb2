/*
 * Edits one community: it loads the community's details, shows name, manager, members, notice,
 * intro, the open switch, a logo and a grid of up to 8 images, and sends the edited values back.
 * Network work goes through exeRequest with a tag, and that tag selects the branch in both
 * doInBackground and onPostExecute of interactive: 0 loads details, 1 deletes the community, 5
 * uploads one image file, 6 uploads the logo and 4 sends the edit. Grid, pending-file and logo
 * state is copied into MyApplication fields after each change, and updateImgData reads it back
 * when isSaveState is set or initNum reaches 2. Saving uploads every pending image first, then the
 * logo, then sends the edit with the gathered image ids. Leaving by back, top-left, delete, a
 * failed load or the broadcast always calls initImgData and clears the shared bundle before
 * finish.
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
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.mobile.tcsm.jsonbean.AboutCommunity;
import com.mobile.tcsm.jsonbean.Image;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.photo.MainActivity;
import com.mobile.tcsm.ui.publish.ProductDescriptionActivity;
import com.mobile.tcsm.utils.ActivityUtil;
import com.mobile.tcsm.utils.CommonUtils;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.ImgUtil;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.view.PopupOperation;
import com.mobile.tcsm.view.WiperSwitch;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CommunityManageActivity extends BaseActivity implements View.OnClickListener, WiperSwitch.OnChangedListener {

	/**
	 * Built over listBitmap, so changes to that list show after notifyDataSetChanged.
	 */
	private GridImageAdapter adapter;
	private GridView gridview_imgs;
	/**
	 * Read once in init; every album or camera action checks it before starting a picker.
	 */
	private boolean hasSDCard;
	/**
	 * Grid height in pixels, first from 80dp; setData raises it to 90dp, which only takes effect
	 * the next time initGridImages runs.
	 */
	private int PortraitSize;
	private LinearLayout layout_member;
	private RelativeLayout layout_addnewperson;
	private ImageView img_avatar;
	private String community_id;
	private Button btn_delete;
	private TextView tv_mc, tv_manager,tv_membercount, tv_notice,tv_intro;
	private ImageView img_logo;
	/**
	 * Parsed detail response; the copy kept in MyApplication's bundle under "object" is re-read
	 * and written back whenever notice, intro or is_open changes.
	 */
	private AboutCommunity res;
	/**
	 * Cleared when an upload result fails, after which the tag 5 and 6 branches skip the request
	 * and return null; RightTopButtonClick sets it again.
	 */
	private boolean isupload = true;
	/**
	 * Local image files still to be uploaded, matched to grid entries by comparing each file path
	 * with an image's image_url.
	 */
	private ArrayList<File> imgfile = new ArrayList<File>();
	/**
	 * Ids returned by image uploads during a save; these come before the ids of already stored
	 * images in the edit request.
	 */
	private ArrayList<String> image_id = new ArrayList<String>();
	/**
	 * Paths shown in the grid, always ending in a "-1" entry; new paths are inserted at size() - 1
	 * so that entry stays last.
	 */
	private ArrayList<String> listBitmap;
	/**
	 * Counts successful tag 5 results in one save; the next step starts when it equals
	 * imgfile.size().
	 */
	private int UploadSuccessImg = 0;
	/**
	 * 1 when the next picked image replaces the grid cell at updateImgPosition instead of being
	 * appended.
	 */
	private int isreplace = 0;
	private File logofile = null;
	private String logo_id;
	/**
	 * 1 while the popup was opened from the logo, so a picked or shot picture becomes the logo
	 * instead of a grid image.
	 */
	private int changelogo = 0;
	private int updateImgPosition = -1;
	/**
	 * Path the camera is asked to write to; also kept in MyApplication so a restore can still find
	 * it.
	 */
	private String imgDir = null;
	private TextView TV_imgNumber;
	/**
	 * Records matching listBitmap minus its trailing entry; an empty image_id marks a local file
	 * not yet uploaded.
	 */
	private AboutCommunity.AboutData.ShowImgs[] allimg; // 所有图片的数据
	private PopupOperation popupOperation;
	private Bundle bundle = null;
	private WiperSwitch sq_isopen;
	/**
	 * "1" for an open community, otherwise the value from the response or "0"; sent as is_open in
	 * the edit.
	 */
	private String is_open;
	private AboutCommunity.AboutData aboutData;
	@Override
	public void init() {
		Log.i("msg", "init------------------");
		// initNum counts each init after the first successful load; updateImgData restores and
		// resets it to 0 once it reaches 2.
		if(MyApplication.getInstance().isFirstLoad) {
			MyApplication.getInstance().initNum ++;
		}
		bundle = new Bundle();
		setTopRightButtonText("保存");
		hasSDCard = ActivityUtil.Has_SDcard();
		PortraitSize = ActivityUtil.dip2px(this, 80);
		community_id = getIntent().getStringExtra("community_id");
		listBitmap = new ArrayList<String>();
		// Trailing entry of the grid list; see listBitmap.
		listBitmap.add("-1");
		img_logo = (ImageView) findViewById(R.id.img_logo);
		img_logo.setOnClickListener(this);
		tv_mc = (TextView) findViewById(R.id.tv_mc);
		tv_intro = (TextView)findViewById(R.id.tv_intro);
		tv_notice = (TextView)findViewById(R.id.managenotice);
		tv_membercount = (TextView)findViewById(R.id.tv_membercount);
		tv_manager = (TextView) findViewById(R.id.tv_manager);
		img_avatar = (ImageView) findViewById(R.id.img_avatar);
		layout_member = (LinearLayout) findViewById(R.id.layout_member);
		findViewById(R.id.layout_level).setOnClickListener(this);
		findViewById(R.id.layout_Managenotice).setOnClickListener(this);
		layout_addnewperson = (RelativeLayout) findViewById(R.id.layout_addnewperson);
		layout_addnewperson.setOnClickListener(this);
		btn_delete = (Button)findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(this);
		sq_isopen = (WiperSwitch) findViewById(R.id.sq_isopen);
		sq_isopen.setOnChangedListener(this);
		initGridImages();
		initPopupMenu();
		// The detail request runs only before the first successful load; later inits rely on the
		// state restored by updateImgData.
		if(!MyApplication.getInstance().isFirstLoad) {
			DialogUtils.startProgressDialog(this);
			exeRequest(0, null, interactive);
		}
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.android.action.CommunityManagement");
		// Only broadcasts from senders holding Constants.BROADCAST_PERMISSION are delivered; the
		// receiver is removed in onDestroy.
		registerReceiver(mBroadcastReceiver, intentfilter, Constants.BROADCAST_PERMISSION, null);
		// Runs after the grid and popup exist, because the restore rebuilds the adapter and may
		// insert a pending camera picture.
		updateImgData();
	}
	private void updateImgData() {
		// Runs only when a save was requested or initNum hit 2; both flags are reset first so the
		// restore happens once.
		if(MyApplication.getInstance().isSaveState || MyApplication.getInstance().initNum == 2) {
			MyApplication.getInstance().isSaveState = false;
			MyApplication.getInstance().initNum = 0;
			if(MyApplication.getInstance().bundle != null) {
				res = (AboutCommunity) MyApplication.getInstance().bundle.getSerializable("object");
				if(res != null && !Tool.isEmpty(res.getData()) && !Tool.isEmpty(res.getData()[0])) {
					logo_id = res.getData()[0].logo_id;
					// A logo_id of "0" is turned into null for the edit request.
					if(logo_id.equals("0")) {
						logo_id = null;
					}
					aboutData = res.getData()[0];
					if( aboutData != null && aboutData.intro != null) {
						tv_intro.setText(aboutData.intro);
					}
					setData(res);
				}
			}
			image_id = MyApplication.getInstance().image_ids;
			logofile = MyApplication.getInstance().cameraImgFile;
			if(logofile != null) {
				ImageLoader.getInstance().displayImage(logofile.getPath(), img_logo);
			}
			imgfile = MyApplication.getInstance().imgFiles;
			if(imgfile == null) {
				imgfile = new ArrayList<File>();
			}
			listBitmap = MyApplication.getInstance().listBitmap;
			if(listBitmap == null) {
				listBitmap = new ArrayList<String>();
				listBitmap.add("-1");
			}
			changelogo = MyApplication.getInstance().currentType;
			if(MyApplication.getInstance().isUpdate) {
				isreplace = 1;
			} else {
				isreplace = 0;
			}
			updateImgPosition = MyApplication.getInstance().updatePosition;
			allimg = MyApplication.getInstance().editCommunityImgs;
			
			// The adapter is rebuilt because listBitmap now refers to the list held in
			// MyApplication.
			initGridImages();
			imgDir = MyApplication.getInstance().imgDir;
			// A non-null imgDir means a camera shot was requested but not yet placed; it is
			// compressed in place and placed the way onActivityResult case 12 does.
			if(imgDir != null) {
				String path = ImgUtil.compressImage(
						ImgUtil.GetBitmapfromSD(imgDir), new File(imgDir));
				if (path != null) {
					MyApplication.getInstance().imgDir = null;
	
					if (changelogo == 1) {
						ImageLoader.getInstance().displayImage("file://" + path, img_logo);
						SavaLogoBitMap(path);
						changelogo = 0;
	
					} else {
						AboutCommunity.AboutData.ShowImgs newOne = SavaBitMap(imgDir);
						if (isreplace == 1) {
							listBitmap.remove(updateImgPosition);
							listBitmap.add(updateImgPosition, imgDir);
						} else {
							listBitmap.add(listBitmap.size() - 1, imgDir);
						}
	
						adapter.notifyDataSetChanged();
						allimg = newShowImgs(newOne, isreplace);
						isreplace = 0;
						TV_imgNumber.setText(allimg.length + "/8");
					}
				}
			}
			// Writes the restored and possibly extended state back so the next restore sees the
			// same lists.
			MyApplication.getInstance().editCommunityImgs = allimg;
			MyApplication.getInstance().listBitmap = listBitmap;
			MyApplication.getInstance().imgFiles = imgfile;
			MyApplication.getInstance().isUpdate = false;
			MyApplication.getInstance().currentType = 0;
		}
	}
	private void initGridImages() {
		TV_imgNumber = (TextView) findViewById(R.id.imgNumber);
		gridview_imgs = (GridView) findViewById(R.id.gridview_imgs);
		// The delete callback removes the entry from imgfile, allimg, listBitmap and image_id,
		// then mirrors the lists into MyApplication.
		adapter = new GridImageAdapter(this, listBitmap,
				new GridImageAdapter.DeleteImgClick() {
					@Override
					public void onDeleteBtnClickListener(View v, int position) {
						// Must run before deleteShowImg, since it finds the pending file through
						// allimg[position].image_url, which that call removes.
						deleteFile(position);
						allimg = deleteShowImg(position);
						TV_imgNumber.setText(allimg.length + "/8");
						listBitmap.remove(position);
						deleteImgId(position);
						adapter.notifyDataSetChanged();
						MyApplication.getInstance().imgFiles = imgfile;
						MyApplication.getInstance().editCommunityImgs = allimg;
						MyApplication.getInstance().listBitmap = listBitmap;
					}
				});
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gridview_imgs.getLayoutParams();
		linearParams.height = PortraitSize;
		gridview_imgs.setLayoutParams(linearParams);
		gridview_imgs.setAdapter(adapter);
		// A tap on a cell below allimg.length marks that image for replacement; a tap on any later
		// cell, such as the trailing entry, appends.
		gridview_imgs
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long rowId) {
						changelogo = 0;
						if (allimg != null && position < allimg.length) {
							isreplace = 1;
							updateImgPosition = position;
							MyApplication.getInstance().isUpdate = true;
							MyApplication.getInstance().updatePosition = position;
						} else {
							isreplace = 0;
							MyApplication.getInstance().isUpdate = false;
						}
						MyApplication.getInstance().currentType = 0;
						popupOperation.showMenuAtLocation(v);
					}
				});
	}
	private void setData(AboutCommunity res) {
		if (res != null && res.getData() != null && res.getData().length > 0) {
			setTitleString(res.getData()[0].name);
			tv_mc.setText(res.getData()[0].name);
			findViewById(R.id.layout_intro).setOnClickListener(this);
			tv_manager.setText(res.getData()[0].manager_name);
			// Only "1" turns the switch on; is_open keeps the server value either way.
			if("1".equals(res.getData()[0].is_open)) {
				is_open = res.getData()[0].is_open;
				sq_isopen.setChecked(true);
			} else {
				sq_isopen.setChecked(false);
				is_open = res.getData()[0].is_open;
			}
			if(Tool.isEmpty(res.getData()[0].member_images)) {
				tv_membercount.setText("0人");
			} else {
				tv_membercount.setText(res.getData()[0].member_images.length + "人");
			}
			tv_notice.setText(res.getData()[0].notice);
			// Affects only later initGridImages calls, not the current grid height.
			PortraitSize = ActivityUtil.dip2px(this, 90);
			if(!Tool.isEmpty(res.getData()[0].image_url)) {
				ImageLoader.getInstance().displayImage(res.getData()[0].image_url, img_avatar);
			}
			// Once isFirstLoad is true, the logo and grid images are not taken from the response,
			// so the grid shows only the restored listBitmap.
			if(!MyApplication.getInstance().isFirstLoad && !Tool.isEmpty(res.getData()[0].logo_url)) {
				ImageLoader.getInstance().displayImage(res.getData()[0].logo_url, img_logo);
			}
			if(!Tool.isEmpty(res.getData()[0].member_images)) {
				// Members with an image_url get an avatar; the others get a text tile with the
				// first character of their name.
				for (int i = 0; i < res.getData()[0].member_images.length; i++) {
					if(res.getData()[0].member_images[i].image_url != null) {
						addUserImageView(res.getData()[0].member_images[i].image_url);
					} else {
						addUserTextView(res.getData()[0].member_images[i].name);
					}
				}
			}
			if(!MyApplication.getInstance().isFirstLoad && !Tool.isEmpty(res.getData()[0].images)) {
				for (int i = 0; i < res.getData()[0].images.length; i++) {
					addImageView(res.getData()[0].images[i].image_url);
				}
			}
			
		}
	}
	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_communitymanage;
	}

	private void initPopupMenu() {
		popupOperation = new PopupOperation(this,1);
		popupOperation.OpenXiangCeBtnClick(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				popupOperation.dismissPopupWindow();
				if (hasSDCard) {
					try {
						Intent intent;
						if (changelogo == 1) {
							intent = new Intent(Intent.ACTION_PICK, null);
							intent.setType("image/*");
						} else {
							intent = new Intent(CommunityManageActivity.this, MainActivity.class);
							// Slots left out of 8, plus one when replacing because the replaced
							// slot is freed: with 5 images, replace gives 9 - 5 = 4 and append
							// gives 8 - 5 = 3.
							if(allimg != null && allimg.length > 0) {
								if(isreplace == 1) {
									intent.putExtra("count", 9 - allimg.length);
								} else {
									intent.putExtra("count", 8 - allimg.length);
								}
							} else {
								intent.putExtra("count", 8);
							}
						}
						startActivityForResult(intent, 11);
					} catch (ActivityNotFoundException e) {
						ToastUtil.showToastWaring(CommunityManageActivity.this, getString(R.string.openXCError));
					}
				} else {
					ToastUtil.showToastWaring(CommunityManageActivity.this, getString(R.string.no_sdcard));
				}
			}
		});
		// Camera choice: the picture is written to a time-named jpg in the image folder and
		// handled under request code 12.
		popupOperation.OpenCameraBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupOperation.dismissPopupWindow();
				if (hasSDCard) {
					try {
						Intent intent2 = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						String imgName = System.currentTimeMillis() + ".jpg";
						imgDir = ActivityUtil.getSdPath() +Constants.imgPathDirName + imgName;
						// Stored in MyApplication as well as the field, so case 12 and
						// updateImgData can still find the path if the field is null.
						MyApplication.getInstance().imgDir = imgDir;
						intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri
								.fromFile(new File(ActivityUtil.getSdPath() +
										Constants.imgPathDirName, imgName)));
						startActivityForResult(intent2, 12);
					} catch (ActivityNotFoundException e) {
						ToastUtil.showToastWaring(CommunityManageActivity.this, getString(R.string.openCameraError));
					}
				} else {
					ToastUtil.showToastWaring(CommunityManageActivity.this, getString(R.string.no_sdcard));
				}
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 11:
			if (resultCode == RESULT_OK && data != null) {
				// A logo pick goes to a square 132 by 132 crop that returns the bitmap in its
				// data; its result comes back under request code 4.
				if (changelogo == 1) {
					Intent intent_phone = new Intent("com.android.camera.action.CROP");
					intent_phone.setDataAndType(data.getData(), "image/*");
					intent_phone.putExtra("crop", "true");
					intent_phone.putExtra("aspectX", 1);
					intent_phone.putExtra("aspectY", 1);
					intent_phone.putExtra("outputX", 132);
					intent_phone.putExtra("outputY", 132);
					intent_phone.putExtra("return-data", true);
					startActivityForResult(intent_phone, 4);
					changelogo = 0;
					
					MyApplication.getInstance().currentType = 0;
				} else {
					Bundle extras = data.getExtras();
					if (extras != null) {
						ArrayList<String> picstring = extras
								.getStringArrayList("pic_paths");

						// Each picked file is compressed into a copy of the same name in the image
						// folder, queued for upload and put in the grid. isreplace is cleared after
						// the first file, so any further picks append.
						for (int i = 0; i < picstring.size(); i++) {

							String path = ImgUtil.compressImage(
									ImgUtil.GetBitmapfromSD(picstring.get(i)),
									new File(ActivityUtil.getSdPath() + Constants.imgPathDirName,
											new File(picstring.get(i)).getName()));
							// If compression returns null, the original picked path is used.
							if (path != null)
								picstring.set(i, path);
							AboutCommunity.AboutData.ShowImgs newOne = SavaBitMap(picstring
									.get(i));
							if (isreplace == 1) {
								listBitmap.remove(updateImgPosition);
								listBitmap.add(updateImgPosition,
										picstring.get(i));
							} else {
								listBitmap.add(listBitmap.size() - 1,
										picstring.get(i));
							}

							adapter.notifyDataSetChanged();
							allimg = newShowImgs(newOne, isreplace);
							isreplace = 0;
							TV_imgNumber.setText(allimg.length + "/8");
						}
					}
					// Mirrors the updated lists into MyApplication and clears the replace flag
					// there.
					MyApplication.getInstance().editCommunityImgs = allimg;
					MyApplication.getInstance().listBitmap = listBitmap;
					MyApplication.getInstance().imgFiles = imgfile;
					MyApplication.getInstance().isUpdate = false;
				}
			}
			break;

		case 12:
			// A null field means the camera path is lost here; the request is marked as a save and
			// updateImgData places the shot from MyApplication's imgDir.
			if (imgDir == null) {
				MyApplication.getInstance().isSaveState = true;
				updateImgData();
				break;
			}
			if (resultCode == RESULT_OK) {
				MyApplication.getInstance().isSaveState = false;
				// The picture is compressed over its own file; nothing is added when this returns
				// null.
				String path = ImgUtil.compressImage(
						ImgUtil.GetBitmapfromSD(imgDir),
						new File(imgDir));
				if (path != null) {
					MyApplication.getInstance().imgDir = null;

					if (changelogo == 1) {
						ImageLoader.getInstance().displayImage("file://" + path, img_logo);
						SavaLogoBitMap(path);
						changelogo = 0;
						MyApplication.getInstance().currentType = 0;
					} else {
						// Must run before isreplace is cleared below, since SavaBitMap reads that
						// field to drop a replaced pending file.
						AboutCommunity.AboutData.ShowImgs newOne = SavaBitMap(imgDir);
						if (isreplace == 1) {
							listBitmap.remove(updateImgPosition);
							listBitmap.add(updateImgPosition, imgDir);
						} else {
							listBitmap.add(listBitmap.size() - 1, imgDir);
						}
						adapter.notifyDataSetChanged();
						allimg = newShowImgs(newOne, isreplace);
						isreplace = 0;
						TV_imgNumber.setText(allimg.length + "/8");
						MyApplication.getInstance().editCommunityImgs = allimg;
						MyApplication.getInstance().listBitmap = listBitmap;
						MyApplication.getInstance().imgFiles = imgfile;
						MyApplication.getInstance().isUpdate = false;
					}
				}
			}
			break;

		case 4: // 获取logo
			if (resultCode == RESULT_OK && data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The cropped bitmap from the "data" extra is written under a random UUID file
					// name in the avatar folder and becomes the pending logo.
					Bitmap photo = extras.getParcelable("data");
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
					SavaLogoBitMap(path);
					ImageLoader.getInstance().displayImage("file://" + path, img_logo);
				}
			}
			break;
		case 20:
			// The notice editor reports success with result code 260; the new notice also goes
			// into the cached detail object.
			if (resultCode == 260 && data != null) {
				tv_notice.setText(data.getStringExtra("notice"));
				res = (AboutCommunity) MyApplication.getInstance().bundle.getSerializable("object");
				res.getData()[0].notice = data.getStringExtra("notice");
				MyApplication.getInstance().bundle.putSerializable("object", res);
			}
			break;
		case 100:
			// The intro editor returns the new text in "msg"; it is shown and stored in the cached
			// detail object.
			if (resultCode == RESULT_OK && data != null) {
				tv_intro.setText(data.getStringExtra("msg"));
				res = (AboutCommunity) MyApplication.getInstance().bundle.getSerializable("object");
				res.getData()[0].intro = data.getStringExtra("msg");
				MyApplication.getInstance().bundle.putSerializable("object", res);
			}
			break;
		}
	}

	/**
	 * 增加一张图片，图片显示
	 */
	private AboutCommunity.AboutData.ShowImgs[] newShowImgs(
			AboutCommunity.AboutData.ShowImgs newOne, int isReplace) {
		// Returns a new array and leaves allimg unchanged; the caller assigns it. With 3 images,
		// append gives length 4 with newOne at index 3, replace gives length 3 with index
		// updateImgPosition swapped.
		AboutCommunity.AboutData.ShowImgs[] newimages;
		if (allimg != null && allimg.length > 0) {
			if (isReplace == 1) {
				newimages = new AboutCommunity.AboutData.ShowImgs[allimg.length];
				for (int i = 0; i < allimg.length; i++) {
					if (updateImgPosition == i) {
						newimages[i] = newOne;
					} else {
						newimages[i] = allimg[i];
					}
				}
				
				// Replacing also drops the upload id at the same index, if image_id has a
				// non-empty one there.
				deleteImgId(updateImgPosition);
				return newimages;
			} else {
				newimages = new AboutCommunity.AboutData.ShowImgs[allimg.length + 1];
				for (int i = 0; i < newimages.length; i++) {
					if (i < newimages.length - 1) {
						newimages[i] = allimg[i];
					} else {
						newimages[i] = newOne;
					}
				}
			}
		} else {
			// With no current images, both replace and append give a single-element array.
			newimages = new AboutCommunity.AboutData.ShowImgs[] { newOne };
		}
		return newimages;
	}

	/**
	 * 保存图片
	 */
	private AboutCommunity.AboutData.ShowImgs SavaBitMap(String path) {
		// Reads the isreplace field, not a parameter, so it has to be called before that flag is
		// reset.
		File file = new File(path);
		// Replacing an image that was never uploaded also removes its pending file, so only the
		// new picture is uploaded.
		if (isreplace == 1 && Tool.isEmpty(allimg[updateImgPosition].image_id)) {
			for (int i = 0; i < imgfile.size(); i++) {
				if (imgfile.get(i).getPath().equals(allimg[updateImgPosition].image_url)) {
					imgfile.remove(i);
					break;
				}
			}
		}
		imgfile.add(file);
		AboutCommunity.AboutData.ShowImgs img_temp = (new AboutCommunity()).new AboutData().new ShowImgs();
		// An empty image_id marks the record as a local file, so the edit request skips it and its
		// id comes from the upload.
		img_temp.image_id = "";
		img_temp.image_url = path;
		return img_temp;
	}

	/**
	 * 保存logo
	 */
	private void SavaLogoBitMap(String path) {
		File file = new File(path);
		// A missing file leaves the previous logofile, but the current value is mirrored to
		// MyApplication either way.
		if (file != null && file.exists()) {
			logofile = file;
		}
		MyApplication.getInstance().cameraImgFile = logofile;
	}

	private void addUserImageView(String path) {
		ImageView iv = new ImageView(this);
		// Member tiles are 45dp squares; a tap opens member group management with request code 13.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ActivityUtil.dip2px(this, 45),
				ActivityUtil.dip2px(this, 45));
		params.rightMargin = 10;
		iv.setLayoutParams(params);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage(path, iv);
		layout_member.addView(iv);
		iv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("community_id", community_id);
				intent.putExtra("hd_type", "shequn");
				intent.setClass(CommunityManageActivity.this, ManageMemberGroupActivity.class);
				startActivityForResult(intent, 13);
			}
		});
	}
	private void addUserTextView(String name) {
		TextView tv = new TextView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ActivityUtil.dip2px(this, 45),
				ActivityUtil.dip2px(this, 45));
		params.rightMargin = 10;
		tv.setLayoutParams(params);
		tv.setTextSize(15);
		tv.setTextColor(getResources().getColor(R.color.txt_gray1));
		tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_iew));
		tv.setGravity(Gravity.CENTER);
		if (name != null) {
			// Shows only the first character of names longer than one character; a null name
			// leaves the tile empty.
			if (name.length() > 1) {
				tv.setText(name.substring(0, 1));
			} else {
				tv.setText(name);
			}
		}
		layout_member.addView(tv);
		tv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("community_id", community_id);
				intent.putExtra("hd_type", "shequn");
				intent.setClass(CommunityManageActivity.this, ManageMemberGroupActivity.class);
				startActivityForResult(intent, 13);
			}
		});
	}
	private void addImageView(String path) {
		// Inserted before the trailing "-1" entry.
		listBitmap.add(listBitmap.size() - 1,path);
		// Above 4 entries, for example 4 images plus the trailing entry, the fixed-height grid
		// switches to wrap content so further rows show.
		if (listBitmap.size() > 4) {
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gridview_imgs.getLayoutParams();
			linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			gridview_imgs.setLayoutParams(linearParams);
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void LeftTopButtonClick() {
		// Clears the shared image state and cached bundle so the next opening starts from a fresh
		// load.
		MyApplication.getInstance().initImgData();
		MyApplication.getInstance().bundle = null;
		finish();
	}

	Interactive interactive = new Interactive() {
		@Override
		public void onPreExecute(int tag) {
		}

		@Override
		public Object doInBackground(Object param, int tag) {
			Object obj = null;
			// Tag 0 loads the details for community_id and the current user.
			if (tag == 0) {
            	DialogUtils.DismissProgressDialog();
				Map<String, String> paramspublish = new HashMap<String, String>();
				paramspublish.put("user_id", MyApplication.getInstance().getUser_id());
				paramspublish.put("community_id", community_id);
				obj = RequestDataManager.GetResultByParam("/api/community/getdetail", paramspublish);
				Log.i("MyLog", "URL_COMMUNITYGETDETAIL::" + obj);
			} else if(tag == 1) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				params.put("community_id", community_id);
				obj = RequestDataManager.GetResultByParam("/api/community/delete", params);
			} else if(tag == 4) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				params.put("name", tv_mc.getText().toString());
				params.put("intro", tv_intro.getText().toString());
				params.put("is_open", is_open);
				Log.i("MyLog","修改is_open群资料"+is_open);
				params.put("community_id", community_id);
				params.put("logo_id", logo_id);
				params.put("notice", tv_notice.getText().toString());
				// Ids are joined by commas: uploaded ids first, then each stored image with an id,
				// so image_id [a] with stored x and y gives "a,x,y". image_ids is left out when no
				// id exists.
				String ids = null;
				if(image_id != null && image_id.size() > 0) {
					for (int i = 0; i < image_id.size(); i++) {
						if (ids == null) {
							ids = image_id.get(i);
						} else {
							ids = ids + "," + image_id.get(i);
						}
					}
				}
				
				if (allimg != null && allimg.length > 0) {
					for(int i = 0; i < allimg.length; i++){
						if(!Tool.isEmpty(allimg[i].image_id)) {
							if (ids == null) {
								ids = allimg[i].image_id;
							} else {
								ids = ids + "," + allimg[i].image_id;
							}
						}
					}
				} 
				if(ids != null) {
					params.put("image_ids", ids);
				}
				obj = RequestDataManager.GetResultByParam("/api/community/edit", params);
				Log.i("MyLog","修改社群资料::"+obj);
			} else if(tag == 5) {
				// param is the index into imgfile passed by RightTopButtonClick; type_id 26 is
				// used for grid images and 25 for the logo.
				if(isupload){
					Map<String, String> params = new HashMap<String, String>();
					params.put("user_id", MyApplication.getInstance().getUser_id());
					params.put("type_id", "26");
					obj = RequestDataManager.GetResultByParamPic("/api/image/upload",
							params, imgfile.get((Integer) param));
					Log.i("MyLog", "上传图片:" + obj);
				}
				
			} else if(tag == 6) {
				if(isupload){
					Map<String, String> params = new HashMap<String, String>();
					params.put("user_id", MyApplication.getInstance().getUser_id());
					params.put("type_id", "25");
					obj = RequestDataManager.GetResultByParamPic("/api/image/upload",
							params, logofile);
				}
				
			}
			return obj;
		}
		@Override
		public void onPostExecute(Object obj, int tag) {
			if(tag == 0) {
				res = new AboutCommunity();
				try {
					res = JsonDataGetApi.getObject(
							String.valueOf(obj), res);
					// A result of "0" counts as success; any other result or a parse error resets
					// the shared state and closes the screen.
					if ("0".equals(res.getResult())) {
						DialogUtils.DismissProgressDialog();
						// The activity's own Bundle becomes the shared one only if none exists, so
						// a cached object from a restore is replaced by the fresh response.
						if(MyApplication.getInstance().bundle == null) {
							MyApplication.getInstance().bundle = bundle;
						}
						MyApplication.getInstance().bundle.putSerializable("object", res);
						
						// An empty data array also ends the screen, after the response was already
						// cached.
						if(Tool.isEmpty(res.getData()) || Tool.isEmpty(res.getData()[0])) {
							MyApplication.getInstance().initImgData();
							MyApplication.getInstance().bundle = null;
							finish();
							return;
						}
						logo_id = res.getData()[0].logo_id;
						if(logo_id.equals("0")) {
							logo_id = null;
						}
						aboutData = res.getData()[0];
						if( aboutData != null && aboutData.intro != null) {
							tv_intro.setText(aboutData.intro);
						}
						setData(res);
						allimg = res.getData()[0].images;
						if(allimg == null || allimg.length == 0) {
							TV_imgNumber.setText("0/8");
						} else {
							TV_imgNumber.setText(allimg.length + "/8");
						}
						// On the first successful load the flag is set and the server images are
						// mirrored, so later inits skip the request.
						if(!MyApplication.getInstance().isFirstLoad) {
							MyApplication.getInstance().isFirstLoad = true;
							MyApplication.getInstance().editCommunityImgs = allimg;
						}
					} else {
						MyApplication.getInstance().initImgData();
						MyApplication.getInstance().bundle = null;
						finish();
					}
				} catch (Exception e) {
					ToastUtil.showToastWaring(CommunityManageActivity.this, getString(R.string.dofile));
					MyApplication.getInstance().initImgData();
					MyApplication.getInstance().bundle = null;
					finish();
					e.printStackTrace();
				}
			} else if(tag == 1) {
				OneResult res = new OneResult();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(obj), res);
					// The screen closes after the delete request whether it succeeded or not; only
					// a parse error keeps it open.
					if ("0".equals(res.getResult())) {
						DialogUtils.DismissProgressDialog();
						ToastUtil.showToastWaring(CommunityManageActivity.this, getString(R.string.dosuccess));
						MyApplication.getInstance().initImgData();
						MyApplication.getInstance().bundle = null;
						finish();
					} else {
						ToastUtil.showToastWaring(CommunityManageActivity.this, getString(R.string.dofile));
						MyApplication.getInstance().initImgData();
						MyApplication.getInstance().bundle = null;
						finish();
					}
				} catch (Exception e) {
					ToastUtil.showToastWaring(CommunityManageActivity.this, getString(R.string.dofile));
					e.printStackTrace();
				}
			}  
			else if (tag == 4) {
				DialogUtils.DismissProgressDialog();
				OneResult res = new OneResult();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(obj), res);
					// The screen closes only on a successful edit; on failure it stays open so the
					// save can be tried again.
					if ("0".equals(res.getResult())) {
						ToastUtil.showToastSuccess(getApplicationContext(), getString(R.string.publish_sucess));
						MyApplication.getInstance().initImgData();
						MyApplication.getInstance().bundle = null;
						finish();
					} else {
						ToastUtil.showToastWaring(getApplicationContext(), getString(R.string.publish_failed));
					}
				} catch (Exception e) {
					ToastUtil.showToastWaring(getApplicationContext(), getString(R.string.publish_failed));
					e.printStackTrace();
				}

			} else if (tag == 5) {
				DialogUtils.DismissProgressDialog();
				Image image = new Image();
				try {
					image = JsonDataGetApi.getObject(String.valueOf(obj),
							image);
					if ("0".equals(image.getResult())) {
						image_id.add(image.getData()[0].image_id);
						MyApplication.getInstance().image_ids = image_id;
						UploadSuccessImg++;
						// Once every pending file has an id, the logo upload runs if there is a
						// logo, otherwise the edit is sent. With 3 files, the third success starts
						// the next step.
						if(UploadSuccessImg == imgfile.size()) {
							if(logofile != null) {
								exeRequest(6, null, interactive);
							} else {
								exeRequest(4, null, interactive);
							}
						}
					} else {
						// A failed upload stops the remaining upload requests through isupload.
						ToastUtil.showToastWaring(getApplicationContext(), getString(R.string.publish_failed));
						isupload = false;
					}
				} catch (Exception e) {
					ToastUtil.showToastWaring(getApplicationContext(), getString(R.string.publish_failed));
					isupload = false;
					e.printStackTrace();
				}
			} else if(tag == 6) {
				DialogUtils.DismissProgressDialog();
				Image image = new Image();
				try {
					image = JsonDataGetApi.getObject(String.valueOf(obj), image);
					if ("0".equals(image.getResult())) {
						// The new logo id goes into the cached detail object and is sent with the
						// edit that follows.
						logo_id = image.getData()[0].image_id;
						res = (AboutCommunity) MyApplication.getInstance().bundle.getSerializable("object");
						res.getData()[0].logo_id = logo_id;
						MyApplication.getInstance().bundle.putSerializable("object", res);
						exeRequest(4, null, interactive);
					} else {
						ToastUtil.showToastWaring(CommunityManageActivity.this, getString(R.string.dofile));
					}
				} catch (Exception e) {
					ToastUtil.showToastWaring(CommunityManageActivity.this, getString(R.string.dofile));
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onCancelled(int tag) {
		}
	};

	/**
	 * 保存编辑的资料
	 */
	@Override
	protected void RightTopButtonClick() {
		DialogUtils.startProgressDialog(this);
		// With nothing to upload, the edit is saved straight away. Otherwise uploads start here
		// (the logo here only when there are no images; else after the last image) and the edit
		// is sent from their result handlers.
		if(imgfile.size() <= 0 && logofile == null) {
			exeRequest(4, null, interactive);
		} else {
			// A retry after a failed upload uploads every file again and sends only the new ids.
			isupload = true;
			UploadSuccessImg = 0;
			image_id = new ArrayList<String>();
			if(imgfile != null && imgfile.size() > 0) {
				for (int i = 0; i < imgfile.size(); i++) {
					// Every upload is started at once with its file index; completion is tracked
					// by UploadSuccessImg.
					exeRequest(5, i, interactive);
				}
			} else if(logofile != null) {
				exeRequest(6, null, interactive);
			}
		}
	}

	@Override
	protected void VoiceButtonClick() {

	}

	@Override
	protected void onBackKeyDown() {
		// Same reset as the top-left button.
		MyApplication.getInstance().initImgData();
		MyApplication.getInstance().bundle = null;
		finish();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.img_logo:
			popupOperation.showMenuAtLocation(v);
			// Set after the menu is shown, before any choice is made, so the chosen picture
			// becomes the logo; currentType 1 lets a restore keep this choice.
			changelogo = 1;
			isreplace = 0;
			MyApplication.getInstance().isUpdate = false;
			MyApplication.getInstance().currentType = 1;
			break;
		case R.id.layout_addnewperson:
			intent = new Intent();
			intent.putExtra("groupName", "会员添加");
			intent.putExtra("community_id", community_id);
			intent.setClass(this, SelectMemberActivity.class);
			startActivityForResult(intent, 13);
			break;
		case R.id.layout_level:
			intent = new Intent();
			intent.putExtra("community_id", community_id);
			intent.setClass(this, LevelManageActivity.class);
			startActivity(intent);
			break;
		
		case R.id.layout_intro://简介编辑
			Intent in = new Intent(this, ProductDescriptionActivity.class);
			in.putExtra("msg", tv_intro.getText().toString());
			// Request 100 brings back the edited intro.
			in.putExtra("flag", 5);
			startActivityForResult(in, 100);
			break;
		case R.id.layout_Managenotice:
			intent = new Intent();
			intent.setClass(this, NoticeEditActivity.class);
			intent.putExtra("community_id", community_id);
			intent.putExtra("notice", tv_notice.getText().toString());
			// Request 20 brings back the edited notice.
			startActivityForResult(intent, 20);
			break;
		case R.id.btn_delete:
			// Deletion runs only after confirmation; the cancel button does nothing.
			new MyAlartDialog(this, "删除群组", "确定删除该群组？", 
					getString(R.string.btn_str_cancel),
					getString(R.string.btn_str_ok),
					new MyAlartDialog.DialogBtnClickListener() {
				@Override
				public void RightBtnOnClick(View v) {
					DialogUtils.startProgressDialog(CommunityManageActivity.this);
					exeRequest(1, null, interactive);
				}
				@Override
				public void LeftBtnOnClick(View v) {
				}
			}).show();
			break;
		default:
			break;
		}
	}
	public AboutCommunity.AboutData.ShowImgs[] deleteShowImg(int deletePosition) {
		// Copies every record except the one at deletePosition into a new array; allimg itself is
		// not changed here.
		ArrayList<AboutCommunity.AboutData.ShowImgs> list = new ArrayList<AboutCommunity.AboutData.ShowImgs>();
		for (int i = 0; i < allimg.length; i++) {
			if (i != deletePosition) {
				list.add(allimg[i]);
			}
		}
		return list.toArray(new AboutCommunity.AboutData.ShowImgs[list.size()]);
	}

	// 删除图片对应的待上传文件
	private void deleteFile(int deletePosition) {

		// Removes the first pending file whose path matches the image's image_url; uploaded images
		// have no pending file, so nothing changes.
		if(imgfile != null && imgfile.size() > 0) {
			for (int i = 0; i < imgfile.size(); i++) {
				if (imgfile.get(i).getPath()
						.equals(allimg[deletePosition].image_url)) {
					
					imgfile.remove(i);
					return;
				}
			}
		}
	}
	public void deleteImgId(int pos){
		// Removes only when pos is in range and that id is non-empty, then mirrors the list into
		// MyApplication.
		if(image_id != null && image_id.size() > pos && !Tool.isEmpty(image_id.get(pos))) {
			image_id.remove(pos);
			MyApplication.getInstance().image_ids = image_id;
		}
	}
	@Override
	public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
		switch (wiperSwitch.getId()) {
		case R.id.sq_isopen://是否公开
			// The switch writes "1" or "0" into is_open and into the cached detail object, so a
			// restore and the edit request both see it.
			if(checkState){
				is_open = "1";
			}else{
				is_open = "0";
			}
			res = (AboutCommunity)MyApplication.getInstance().bundle.getSerializable("object");
			res.getData()[0].is_open = is_open;
			MyApplication.getInstance().bundle.putSerializable("object", res);
			Log.i("MyLog", "checkState"+checkState+"     is_open"+is_open);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in init.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The management broadcast resets the shared state and closes this screen.
			if (action.equals("com.android.action.CommunityManagement")) {
				MyApplication.getInstance().initImgData();
				MyApplication.getInstance().bundle = null;
				finish();
			}
		}
	};

}
