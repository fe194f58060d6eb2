/*
 * Shows one multi-line text screen that either edits or only displays a description, with the
 * "flag" intent extra choosing the mode. The screen starts with the text from the "msg" extra. In
 * modes 0, 3, 5 and 6 the text is editable, and voice dictation can append recognized text. Saving
 * returns the text in a "msg" extra with RESULT_OK. In modes 1, 2, 4, 7 and 8 the text is
 * read-only on a white background. init must run first, because only its editable branches create
 * voice_btn, mToast and iatDialog, which the voice and tip paths later use.
 */
package com.mobile.tcsm.ui.publish;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.dialog.MyAlartDialog;
import com.mobile.tcsm.utils.JsonParser;
import com.mobile.tcsm.utils.SoftInputMethodUtil;
import com.mobile.tcsm.utils.Tool;
import com.brivaren.samecitybusiness.R;

public class ProductDescriptionActivity extends BaseActivity {

	private Button voice_btn;


	/**
	 * Mode selector read from the "flag" extra; -1 when the extra is missing, which matches no
	 * branch in init, so no title or voice setup happens and the top-left button finishes without
	 * confirmation.
	 */
	private int flag = 0;
	private EditText et;
	/**
	 * Initial text passed in by the caller; applied only when Tool.isEmpty says it is not empty.
	 */
	private String msg;


	/**
	 * Repainted white in the read-only modes, together with removing the EditText background.
	 */
	private LinearLayout layout = null;
	
	
	
	
	/**
	 * 语音识别部分
	 */
	private static String TAG = "IatDemo";
	// 听写UI
	private RecognizerDialog iatDialog;
	// Toast
	private Toast mToast;

	/**
	 * Handed to the base class through setBottomVisable and hideBottom when the EditText gains or
	 * loses focus; here its callbacks only toast start, end and error.
	 */
	private RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			Toast.makeText(ProductDescriptionActivity.this, "开始说话!",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onEndOfSpeech() {
			Toast.makeText(ProductDescriptionActivity.this, "结束说话!",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onResult(RecognizerResult results, boolean islast) {
			JsonParser.parseIatResult(results.getResultString());
		}

		@Override
		public void onVolumeChanged(int arg0) {

		}

		@Override
		public void onError(SpeechError arg0) {
			Toast.makeText(ProductDescriptionActivity.this, "开始说话错误!",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {

		}
	};
	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
			if (code != 0) {
				showTip("初始化失败,错误码：" + code);
			}
		}
	};

	/**
	 * Posts to the UI thread so it can be called from any listener, and reuses the single mToast
	 * so a new tip replaces the previous text. mToast is only created in init's editable branches,
	 * so this must only run in those modes.
	 */
	private void showTip(final String str) {
		runOnUiThread(new Runnable() {
			public void run() {
				mToast.setText(str);
				mToast.show();
			}
		});
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void init() {
		et = (EditText) findViewById(R.id.description);
		layout = (LinearLayout) findViewById(R.id.layout);
		flag = getIntent().getIntExtra("flag", -1);
		msg = getIntent().getStringExtra("msg");
		if (!Tool.isEmpty(msg))
			et.setText(msg);
		// Editable modes (0, 5, 6 show a "save" text; 3 uses a background image instead) create
		// voice_btn, mToast and iatDialog. Read-only modes disable the field and strip its
		// background.
		if (flag == 0) {
			setTitleString("产品描述编辑");
			setTopRightButtonText("保存");
			et.setEnabled(true);
			et.setHint("请输入产品描述");
			voice_btn = (Button) findViewById(R.id.voice_btn);
			  mToast=Toast.makeText(this,"",Toast.LENGTH_SHORT);
		        // 初始化识别对象
		        iatDialog= new RecognizerDialog(this, mInitListener);
		} else if (flag == 1) {
			setTitleString("产品描述");
			et.setEnabled(false);
			et.setBackgroundResource(0);
			layout.setBackgroundColor(getResources().getColor(R.color.white));
		} else if (flag == 2) {
			setTitleString("社群介绍");
			et.setEnabled(false);
			et.setBackgroundResource(0);
			layout.setBackgroundColor(getResources().getColor(R.color.white));
		}else if (flag == 5) {
			setTitleString("社群介绍编辑");
			setTopRightButtonText("保存");
			et.setEnabled(true);
			et.setHint("请输入社群介绍");
			voice_btn = (Button) findViewById(R.id.voice_btn);
			  mToast=Toast.makeText(this,"",Toast.LENGTH_SHORT);
		        // 初始化识别对象
		        iatDialog= new RecognizerDialog(this, mInitListener);
		}else if (flag == 3) {
			setTitleString("活动内容编辑");
			setTopRightButtonBg(R.drawable.rightbg);
			et.setEnabled(true);
			et.setHint("请输入活动内容");
			voice_btn = (Button) findViewById(R.id.voice_btn);
			  mToast=Toast.makeText(this,"",Toast.LENGTH_SHORT);
		        // 初始化识别对象
		        iatDialog= new RecognizerDialog(this, mInitListener);
		} else if (flag == 4) {
			setTitleString("活动内容");
			et.setEnabled(false);
			et.setBackgroundResource(0);
			layout.setBackgroundColor(getResources().getColor(R.color.white));
		} else if (flag == 6) {
			setTitleString("公司简介编辑");
			setTopRightButtonText("保存");
			et.setEnabled(true);
			et.setHint("请输入公司简介");
			voice_btn = (Button) findViewById(R.id.voice_btn);
			  mToast=Toast.makeText(this,"",Toast.LENGTH_SHORT);
		        // 初始化识别对象
		        iatDialog= new RecognizerDialog(this, mInitListener);
		} else if (flag == 7) {
			setTitleString("公司简介");
			et.setEnabled(false);
			et.setBackgroundResource(0);
			layout.setBackgroundColor(getResources().getColor(R.color.white));
		}
		else if (flag == 8) {//通知内容
			setTitleString("通知内容");
			et.setEnabled(false);
			et.setBackgroundResource(0);
			layout.setBackgroundColor(getResources().getColor(R.color.white));
		}
		// Installed in every mode, so the base class's bottom area follows the field's focus even
		// when the field is disabled.
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean isfocus) {
				if(isfocus){
					ProductDescriptionActivity.this.setBottomVisable(recognizerListener);
				}
				else{
					ProductDescriptionActivity.this.hideBottom(recognizerListener);
				}
			}
		});
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.product_description;
	}

	@Override
	protected void LeftTopButtonClick() {
		// Only the editable modes ask before discarding; the dialog's right button finishes
		// without setting a result and the left button does nothing here.
		if (flag == 0 || flag == 3||flag == 5||flag == 6) {
			new MyAlartDialog(this, "放弃编辑", "确定放弃编辑吗？",
					getString(R.string.btn_str_cancel),
					getString(R.string.btn_str_ok),
					new MyAlartDialog.DialogBtnClickListener() {

						@Override
						public void RightBtnOnClick(View v) {
							finish();
						}

						@Override
						public void LeftBtnOnClick(View v) {
						}
					}).show();
		} else {
			finish();
		}

	}

	@Override
	protected void RightTopButtonClick() {
		// The blank check uses the trimmed text, but the untrimmed text is returned: "  abc " is
		// sent back with its spaces, while "   " only shows a toast and keeps the screen open.
		if (Tool.isEmpty(et.getText().toString().trim())) {
			Toast.makeText(this, "请填写信息!", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("msg", et.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
		}

	}

	@Override
	protected void VoiceButtonClick() {
		// Same mode set as init's editable branches, which guarantees voice_btn and iatDialog are
		// non-null here.
		if (flag == 0||flag == 3||flag ==5||flag == 6) {
			voice_btn.setSelected(true);
			ProductDescriptionActivity.this.getViceMoveView().StartMoveNow(true);
			iatDialog.setListener(recognizerDialogListener);
			iatDialog.setCanceledOnTouchOutside(false);
			iatDialog.show();
			showTip(getString(R.string.text_begin));
		}
	}

	@Override
	protected void onBackKeyDown() {
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the keyboard on any touch that reaches the activity, except in mode 1; returning
		// true marks every touch event as consumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if(flag!=1)
			SoftInputMethodUtil.hideSoftKeyboard(this, et);
		}
		return true;
	}
		/**
	 * 听写UI监听器
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		// Recognized text is appended only while the EditText has focus, and the cursor is moved
		// to the end so the next chunk follows it. On the last chunk the button selection and the
		// StartMoveNow(true) from VoiceButtonClick are reversed.
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = JsonParser.parseIatResult(results.getResultString());
			if(et.hasFocus()){
				    et.append(text);  
                    et.setSelection(et.getText().toString().length());
			}
			if (isLast) {
				voice_btn.setSelected(false);
				getViceMoveView().StartMoveNow(false);
			}
		}

		/**
		 * 识别回调错误.
		 */
		public void onError(SpeechError error) {
			// Undoes the same UI state as a final result, then shows the SDK's plain error
			// description.
			voice_btn.setSelected(false);
			getViceMoveView().StartMoveNow(false);
			showTip(error.getPlainDescription(true));
		}

	};

}
