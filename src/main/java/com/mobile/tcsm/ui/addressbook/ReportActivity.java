/*
 * Builds and sends a report about the user passed in the "reported_user_id" extra. Tapping one of
 * four rows sets type to "1" to "4" and checks only that row's image. Pictures come from the
 * gallery (request 11) or the camera (request 12). Each one is shown, saved to a file and uploaded
 * with command 1, which appends the returned id to image_ids. The top-right button sends command 0
 * with the type, the user and image_ids, but only after a type is chosen; a reply of "0" closes
 * the screen.
 */
package com.mobile.tcsm.ui.addressbook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.jsonbean.Image;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.utils.ActivityUtil;
import com.mobile.tcsm.utils.CommonUtils;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.ImgUtil;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.view.PopupOperation;
import com.brivaren.samecitybusiness.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 举报
 *
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView img_xjqz;
	private ImageView img_sqbl;
	private ImageView img_ffhd;
	private ImageView img_wrdh;
	private Button btn_addPic;
	private LinearLayout layout_addPic;
	//是否有SD卡
	private boolean hasSDCard;
	//处理站像、相册的点击事件
	private PopupOperation popupOperation;
	/**
	 * 70 dp converted to pixels; used as the width and height of each thumbnail and as the target
	 * size when scaling gallery pictures.
	 */
	private int PortraitSize;
	protected String reported_user_id;
	/** 举报类型 */
	protected String type;
	/** 图片ids, comma-joined in the order the pictures were uploaded */
	protected String image_ids;

	@Override
	public void init() {
		setTitleString(getString(R.string.jubaoxuanze));
		
		hasSDCard = ActivityUtil.Has_SDcard();
		PortraitSize = ActivityUtil.dip2px(this, 70.0F);
		setTopRightButtonBackGround(R.drawable.rightbg);
		
		findViewById(R.id.layout_xjqz).setOnClickListener(this);
		findViewById(R.id.layout_sqbl).setOnClickListener(this);
		findViewById(R.id.layout_ffhd).setOnClickListener(this);
		findViewById(R.id.layout_wrdh).setOnClickListener(this);
		img_xjqz = (ImageView) findViewById(R.id.img_xjqz);
		img_sqbl = (ImageView) findViewById(R.id.img_sqbl);
		img_ffhd = (ImageView) findViewById(R.id.img_ffhd);
		img_wrdh = (ImageView) findViewById(R.id.img_wrdh);
		btn_addPic = (Button) findViewById(R.id.btn_addPic);
		btn_addPic.setOnClickListener(this);
		layout_addPic = (LinearLayout) findViewById(R.id.layout_addPic);
		// Saved picture names are numbered from the child count, so starting empty makes the first
		// file report_1.png.
		layout_addPic.removeAllViews();
		
		reported_user_id = getIntent().getStringExtra("reported_user_id");
		
		// 从相册获取
		popupOperation = new PopupOperation(this, 1);
		popupOperation.OpenXiangCeBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupOperation.dismissPopupWindow();
				if (hasSDCard) {
					// The picture is asked for inline ("return-data"); case 11 of onActivityResult
					// reads only the "data" extra, so a picker that returns just a URI adds
					// nothing.
					Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
					photoPickerIntent.setType("image/*");
					photoPickerIntent.putExtra("crop", "false");
					photoPickerIntent.putExtra("outputX", 300);// 输出图片大小
					photoPickerIntent.putExtra("outputY", 300);
					try {
						photoPickerIntent.putExtra("return-data", true);
						startActivityForResult(photoPickerIntent, 11);
					} catch (ActivityNotFoundException e) {
						ToastUtil.showToastWaring(ReportActivity.this, getString(R.string.openXCError));
					}
				} else {
					ToastUtil.showToastWaring(ReportActivity.this, getString(R.string.no_sdcard));
				}
			}
		});
		
		// 拍照获取
		popupOperation.OpenCameraBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupOperation.dismissPopupWindow();
				if (hasSDCard) {
					try {
						// Request code 12. The result is read through data.getData(), or through
						// the "data" extra bitmap when no URI is returned, in onActivityResult.
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(Intent.EXTRA_STREAM, true);
						startActivityForResult(intent, 12);
					} catch (ActivityNotFoundException e) {
						ToastUtil.showToastWaring(ReportActivity.this, getString(R.string.openCameraError));
					}
				} else {
					ToastUtil.showToastWaring(ReportActivity.this, getString(R.string.no_sdcard));
				}
			}
		});
	}
	
	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_report;
	}

	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	@Override
	protected void RightTopButtonClick() {
		// Without a type only a warning is shown; nothing is sent.
		if(Tool.isEmpty(type)){
			ToastUtil.showToastWaring(this, getString(R.string.choisereporttype));
		}else{
			DialogUtils.startProgressDialog(this);
			exeRequest(0, null, interactive);
		}
		
	}

	@Override
	protected void VoiceButtonClick() {

	}

	@Override
	protected void onBackKeyDown() {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		// Each type case sets type and marks its own row, resetting the other three, so exactly
		// one row looks checked.
		switch(v.getId()){
		case R.id.btn_addPic:
			popupOperation.showMenuAtLocation(v);
			break;
		case R.id.layout_xjqz:
			type = "1";
			img_xjqz.setBackgroundResource(R.drawable.checkon);
			img_sqbl.setBackgroundResource(R.drawable.check);
			img_ffhd.setBackgroundResource(R.drawable.check);
			img_wrdh.setBackgroundResource(R.drawable.check);
			break;
		case R.id.layout_sqbl:
			type = "2";
			img_xjqz.setBackgroundResource(R.drawable.check);
			img_sqbl.setBackgroundResource(R.drawable.checkon);
			img_ffhd.setBackgroundResource(R.drawable.check);
			img_wrdh.setBackgroundResource(R.drawable.check);
			break;
		case R.id.layout_ffhd:
			type = "3";
			img_xjqz.setBackgroundResource(R.drawable.check);
			img_sqbl.setBackgroundResource(R.drawable.check);
			img_ffhd.setBackgroundResource(R.drawable.checkon);
			img_wrdh.setBackgroundResource(R.drawable.check);
			break;
		case R.id.layout_wrdh:
			type = "4";
			img_xjqz.setBackgroundResource(R.drawable.check);
			img_sqbl.setBackgroundResource(R.drawable.check);
			img_ffhd.setBackgroundResource(R.drawable.check);
			img_wrdh.setBackgroundResource(R.drawable.checkon);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap photo = null;
		switch (requestCode) {
		// 拍照获取
		case 12:
			if (resultCode == Activity.RESULT_OK) {
				// A returned URI is loaded through ImgUtil.setImage; otherwise the "data" extra
				// bitmap is used. This bitmap is not scaled, but the view that shows it is still
				// PortraitSize square.
				Uri cameraUri = data.getData();
				photo = cameraUri != null ? ImgUtil.setImage(cameraUri)
						: (data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null);
				if (photo != null)
					addImageView(photo);
			}
			break;
		// 从相册获取
		case 11:
			if (resultCode == Activity.RESULT_OK) {
				Bundle data2 = data.getExtras();
				if (data2 != null && data2.getParcelable("data") != null) {
					// 图片缩放
					photo = ImgUtil.scaleImg((Bitmap) data2.getParcelable("data"), PortraitSize);
					// 增加图片
					addImageView(photo);
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void addImageView(Bitmap bm) {
		ImageView iv = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				PortraitSize, PortraitSize);
		// Layout margins are in pixels, so this spacing is 34 px rather than 34 dp.
		params.rightMargin = 34;
		iv.setLayoutParams(params);
		iv.setImageBitmap(bm);
		layout_addPic.addView(iv);
		// Each picture is uploaded as it is added (command 1); the report sends the ids.
		String name = "report_" + layout_addPic.getChildCount() + ".png";
		try {
			CommonUtils.saveBitmap(bm, "report", name);
			exeRequest(1, new File(CommonUtils.MOREFUN_PATH + "report/" + name), interactive);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Command 0 posts the report with the chosen type, the reported user and image_ids. Command 1
	 * uploads one picture and adds its id to image_ids; it does so on the worker thread, so a report
	 * queued after it (requests run one after another) already sends the id.
	 */
	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int comd) {

		}

		@Override
		public Object doInBackground(Object param, int comd) {
			String str = null;
			if (comd == 0) {
				Map<String, String> paras = new HashMap<String, String>();
				paras.put("user_id", MyApplication.getInstance().getUser_id());
				paras.put("reported_user_id", reported_user_id);
				paras.put("type", type);
				// image_ids is still null when no picture uploaded successfully.
				paras.put("image_ids", image_ids);
				str = RequestDataManager.GetResultByParam("/api/report/add", paras);
			} else if (comd == 1) {
				Map<String, String> paras = new HashMap<String, String>();
				paras.put("user_id", MyApplication.getInstance().getUser_id());
				try {
					Image image = JsonDataGetApi.getObject(
							String.valueOf(RequestDataManager.GetResultByParamPic("/api/image/upload", paras, (File) param)), new Image());
					if ("0".equals(image.getResult())) {
						// Ids are comma-joined in upload order; for example null becomes "a", then
						// "a,b".
						image_ids = (image_ids == null ? "" : image_ids + ",") + image.getData()[0].image_id;
						// str is set only on success, so a null result tells onPostExecute the
						// upload failed.
						str = image.getResult();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return str;
		}

		@Override
		public void onPostExecute(Object result, int comd) {
			// A failed upload shows a warning; a successful one shows nothing.
			if (comd == 1 && result == null) {
				ToastUtil.showToastWaring(ReportActivity.this, getString(R.string.dofile));
			}
			if (comd == 0) {
				DialogUtils.DismissProgressDialog();
				OneResult res = new OneResult();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					if ("0".equals(res.getResult())) {
						ToastUtil.showToastWaring(ReportActivity.this,getString(R.string.dosuccess));
						// The screen closes only when the server returns "0"; any other result or
						// a parse error leaves it open with a warning.
						finish();
					}else{
						ToastUtil.showToastWaring(ReportActivity.this, getString(R.string.dofile));
					}
				} catch (Exception e) {
					ToastUtil.showToastWaring(ReportActivity.this, getString(R.string.dofile));
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onCancelled(int comd) {

		}
	};

}
