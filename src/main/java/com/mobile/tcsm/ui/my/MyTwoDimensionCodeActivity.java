/*
 * Builds the user's QR code once when the screen starts. The encoded text is converted into a
 * square ARGB bitmap pixel by pixel and placed in the my_qrcode image view. A failed encode leaves
 * the view empty.
 */
package com.mobile.tcsm.ui.my;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.utils.ActivityUtil;
import com.brivaren.samecitybusiness.R;

import java.util.Hashtable;

/**
 * Shows the user's QR code: MyFragment.qrStr followed by the user id, two thirds of the screen
 * width wide. The add-friend scanner reads the user id back from it.
 */
public class MyTwoDimensionCodeActivity extends BaseActivity{
	@Override
	public void init() {
		setTitleString(getString(R.string.twodimensioncode));
		// Integer arithmetic, for example a screen width of 1080 gives 1080 * 2 / 3 = 720 pixels
		// per side.
		int size = ActivityUtil.SCREEN_WIDTH * 2 / 3;
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		try {
			BitMatrix bitMatrix = new QRCodeWriter().encode(MyFragment.qrStr + MyApplication.getInstance().getUser_id(),
					BarcodeFormat.QR_CODE, size, size, hints);
			// Row-major buffer: the pixel at (x, y) sits at y * size + x, so a 720-pixel side
			// needs 518,400 ints.
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					// Set modules become opaque black and all others opaque white.
					pixels[y * size + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap qrBitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
			((ImageView) findViewById(R.id.my_qrcode)).setImageBitmap(qrBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_myqrcode;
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
