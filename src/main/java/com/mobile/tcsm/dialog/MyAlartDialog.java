/*
 * A two-button confirm box; the dialog is itself the click listener of both buttons, so a single
 * onClick serves both and tells them apart by view id. The texts are stored by the constructor and
 * put into the layout in onCreate.
 */
package com.mobile.tcsm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivaren.samecitybusiness.R;

/**
 * 确认对话框: a title, a message and two buttons. Either button closes the dialog and then tells
 * the listener.
 */
public class MyAlartDialog extends Dialog implements View.OnClickListener {

	private String title, message, leftText, rightText;
	/**
	 * Both branches of onClick call it without a null check, so it must be set for either button.
	 */
	private DialogBtnClickListener listener;

	public interface DialogBtnClickListener {
		void LeftBtnOnClick(View v);

		void RightBtnOnClick(View v);
	}

	public MyAlartDialog(Context context, String title, String message, String leftText, String rightText,
			DialogBtnClickListener listener) {
		super(context, R.style.alertdialog);
		this.title = title;
		this.message = message;
		this.leftText = leftText;
		this.rightText = rightText;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alart);
		((TextView) findViewById(R.id.title)).setText(title);
		((TextView) findViewById(R.id.content)).setText(message);
		Button left = (Button) findViewById(R.id.btn_left);
		left.setText(leftText);
		left.setOnClickListener(this);
		Button right = (Button) findViewById(R.id.btn_right);
		right.setText(rightText);
		right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog closes first, so the listener runs with it already dismissed.
		dismiss();
		// Only the two buttons are registered, so any id other than btn_left means the right
		// button.
		if (v.getId() == R.id.btn_left) {
			listener.LeftBtnOnClick(v);
		} else {
			listener.RightBtnOnClick(v);
		}
	}

}
