package com.mobile.tcsm.utils;

import android.app.Activity;
import android.content.Context;

import com.mobile.tcsm.dialog.progressBar;

/**
 * The one loading dialog of the app. A new start closes the one shown before.
 */
public class DialogUtils {

	private static progressBar mProgressDialog;

	/**
	 * Back closes this dialog.
	 */
	public static void startProgressDialog(Context context) {
		final progressBar dialog = show(context);
		dialog.setDialogBackListener(new progressBar.DialogBackListener() {
			@Override
			public void DialogBack() {
				dialog.dismiss();
			}
		});
	}

	/**
	 * For work that must not be left half done (uploads): Back does not close this dialog; the
	 * caller dismisses it.
	 */
	public static void startProgressDialog_NoHandler(Activity activity) {
		show(activity);
	}

	/**
	 * May be called from any thread; Dialog.dismiss posts to the dialog's own thread.
	 */
	public static void DismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private static progressBar show(Context context) {
		DismissProgressDialog();
		mProgressDialog = new progressBar(context);
		mProgressDialog.show();
		return mProgressDialog;
	}

}
