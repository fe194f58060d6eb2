/*
 * Abstract base that keeps the Activity given at construction in a package-visible field.
 */
package com.elrario.chat.controller;

import android.app.Activity;

public abstract class ControllerChat {
	Activity mActivity;

	public ControllerChat(Activity activity) {
		mActivity = activity;
	}
}
