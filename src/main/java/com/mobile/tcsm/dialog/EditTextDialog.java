/*
 * Builds the input box lazily: the constructor only stores the texts and the listener, and
 * onCreate, which runs when the dialog is first shown, fills the layout and wires both buttons.
 * Every text may be null; a null or empty label removes its row.
 */
package com.mobile.tcsm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivaren.samecitybusiness.R;

/**
 * 输入对话框: a title, an optional label, one text field and two buttons. The left button only
 * closes it; the right one closes it and hands the text typed to the listener.
 */
public class EditTextDialog extends Dialog {

	private String title, label, hint, leftText, rightText;
	/**
	 * Called only by the right button and never null-checked, so it must be non-null if that
	 * button can be pressed.
	 */
	private CallBackListener listener;

	public interface CallBackListener {
		void RightBtnOnClick(String result);
	}

	public EditTextDialog(Context context, String title, String label, String hint, String leftText,
			String rightText, CallBackListener listener) {
		super(context, R.style.alertdialog);
		this.title = title;
		this.label = label;
		this.hint = hint;
		this.leftText = leftText;
		this.rightText = rightText;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_edittext);
		((TextView) findViewById(R.id.title)).setText(title);
		TextView labelView = (TextView) findViewById(R.id.textView1);
		labelView.setText(label);
		// The null test comes first, so length() is never called on a null label; GONE, not
		// INVISIBLE, so the hidden label takes no space.
		labelView.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
		// Final so the right button's anonymous listener can read the field's text when it is
		// clicked.
		final EditText edit = (EditText) findViewById(R.id.textEditText);
		edit.setHint(hint);
		Button left = (Button) findViewById(R.id.btn_left);
		left.setText(leftText);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button right = (Button) findViewById(R.id.btn_right);
		right.setText(rightText);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the callback, and the text is read after dismiss; the
				// EditText still holds what was typed, so the listener gets it even though the
				// window is gone.
				dismiss();
				listener.RightBtnOnClick(edit.getText().toString());
			}
		});
	}

}
