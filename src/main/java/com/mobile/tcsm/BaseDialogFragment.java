package com.mobile.tcsm;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the app's dialog fragments. The dialog exists from onCreate on, so a subclass fills it
 * in onCreateDialog and returns it.
 */
public abstract class BaseDialogFragment extends DialogFragment {

	protected Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Makes the dialog as wide as the screen (a plain white background without the theme's
	 * margins); call after setContentView.
	 */
	protected void setWidthFull() {
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	/**
	 * Places the dialog, e.g. Gravity.BOTTOM.
	 */
	protected void setLocation(int gravity) {
		dialog.getWindow().setGravity(gravity);
	}

}
