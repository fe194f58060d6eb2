/*
 * Shows and hides the soft keyboard through the system InputMethodManager; hiding needs a view
 * only for its window token, and hideSoftKeyboard just passes its EditText on.
 */
package com.mobile.tcsm.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘的显示和隐藏
 */
public class SoftInputMethodUtil {

	public static void hideSoftInputFromWindow(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void hideSoftKeyboard(Context context, EditText editText) {
		hideSoftInputFromWindow(context, editText);
	}

	public static void showSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's current state, so calling this while the keyboard
		// is already up hides it.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

}
