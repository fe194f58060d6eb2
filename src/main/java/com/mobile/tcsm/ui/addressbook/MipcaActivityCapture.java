/*
 * 扫一扫加好友。The camera is a device and is not driven here: a plain stand-in hands the screen
 * one picture, the image file named by the system property tcsm.camera.picture, in place of a
 * preview frame. zxing decodes the QR code in it.
 */
package com.mobile.tcsm.ui.addressbook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.common.CommonUse;
import com.mobile.tcsm.ui.my.MyFragment;
import com.mobile.tcsm.utils.ToastUtil;
import com.brivaren.samecitybusiness.R;

/**
 * Puts the decoded text into CommonUse.ScanSult. A code made by MyTwoDimensionCodeActivity
 * (MyFragment.qrStr followed by a user id) opens that user's card, where the friend request is
 * sent. The screen then finishes.
 */
public class MipcaActivityCapture extends BaseActivity {

	@Override
	public void init() {
		setTitleString(getString(R.string.scancode));
		String text = decode(takePicture());
		if (text == null) {
			ToastUtil.showToastWaring(this, "未扫描到二维码");
		} else {
			CommonUse.ScanSult = text;
			if (text.startsWith(MyFragment.qrStr)) {
				Intent intent = new Intent(this, ProsonInfoActivity.class);
				intent.putExtra("friend_id", text.substring(MyFragment.qrStr.length()));
				startActivity(intent);
			} else {
				ToastUtil.showToastWaring(this, "不是同城商脉的二维码");
			}
		}
		finish();
	}

	/** Camera stand-in: the picture at tcsm.camera.picture, or null. */
	private Bitmap takePicture() {
		String path = System.getProperty("tcsm.camera.picture");
		return path == null ? null : BitmapFactory.decodeFile(path);
	}

	private String decode(Bitmap picture) {
		if (picture == null) {
			return null;
		}
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(picture)))).getText();
		} catch (Exception e) {
			return null;
		}
	}

	/** Grey levels of an ARGB bitmap, one byte a pixel. */
	static class BitmapLuminanceSource extends LuminanceSource {
		private final byte[] luminances;

		BitmapLuminanceSource(Bitmap bitmap) {
			super(bitmap.getWidth(), bitmap.getHeight());
			int[] pixels = new int[getWidth() * getHeight()];
			bitmap.getPixels(pixels, 0, getWidth(), 0, 0, getWidth(), getHeight());
			luminances = new byte[pixels.length];
			for (int i = 0; i < pixels.length; i++) {
				int r = (pixels[i] >> 16) & 0xff;
				int g = (pixels[i] >> 8) & 0xff;
				int b = pixels[i] & 0xff;
				luminances[i] = (byte) ((r + 2 * g + b) / 4);
			}
		}

		@Override
		public byte[] getRow(int y, byte[] row) {
			if (row == null || row.length < getWidth()) {
				row = new byte[getWidth()];
			}
			System.arraycopy(luminances, y * getWidth(), row, 0, getWidth());
			return row;
		}

		@Override
		public byte[] getMatrix() {
			return luminances;
		}
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity__qrcodecapture;
	}

	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	@Override
	protected void RightTopButtonClick() {

	}

	@Override
	protected void VoiceButtonClick() {

	}

	@Override
	protected void onBackKeyDown() {
		finish();
	}
}
