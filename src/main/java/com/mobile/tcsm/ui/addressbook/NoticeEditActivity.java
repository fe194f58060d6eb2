/*
 * Lets the user edit a community notice, by typing or by speech recognition, and save it to the
 * server. init loads the current notice from the launching intent into a text box capped at 500
 * characters, and a counter shows how many characters remain. The top-right button sends the
 * trimmed text to "/api/community/edit" through the Interactive callbacks. On a "0" result the
 * activity finishes with result code 260 and the edited text. Voice input uses a RecognizerDialog
 * created in init, whose listener appends recognized text to the same box.
 */
package com.mobile.tcsm.ui.addressbook;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.dialog.MyAlartDialog;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.JsonParser;
import com.mobile.tcsm.utils.SoftInputMethodUtil;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.brivaren.samecitybusiness.R;

import java.util.HashMap;
import java.util.Map;

public class NoticeEditActivity extends BaseActivity implements
		TextWatcher {
	/**
	 * Read once from the launching intent and sent with every save request as the community to
	 * update.
	 */
	private String community_id;
	private EditText edit;
	private TextView num_tv;

	@Override
	public void init() {
		setTitleString(getString(R.string.editnotice));
		setTopRightButtonBackGround(R.drawable.rightbg);
		community_id = getIntent().getStringExtra("community_id");
		edit = (EditText) findViewById(R.id.et);
		// The 500 limit here matches the 500 used by the remaining-characters counter in
		// onTextChanged.
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });
		String notice = getIntent().getStringExtra("notice");
		// The text is set before the watcher is attached, so loading the notice does not call
		// onTextChanged while num_tv is still unassigned.
		edit.setText(notice);
		edit.addTextChangedListener(this);
		num_tv = (TextView) findViewById(R.id.num_tv);
		// One Toast is reused by showTip, so repeated tips replace each other instead of queuing;
		// init must run before any showTip call.
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		setBottomVisable(recognizerListener);
		// 初始化识别对象
		iatDialog = new RecognizerDialog(this, mInitListener);
		voice_btn = (Button) findViewById(R.id.voice_btn);
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_editnotice;
	}

	@Override
	protected void LeftTopButtonClick() {
		// Only the right (OK) button finishes; the left (cancel) button just closes the dialog and
		// keeps the edits.
		new MyAlartDialog(this, "放弃编辑", "确定放弃编辑这条通知吗？",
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
	}

	@Override
	protected void RightTopButtonClick() {
		// Empty text never reaches the server; the user gets a warning toast instead.
		if (Tool.isEmpty(edit.getText().toString())) {
			ToastUtil.showToastWaring(this, getString(R.string.inputempty));
		} else {
			// doInBackground reads neither the task id nor the null parameter; it always builds
			// the edit request.
			exeRequest(0, null, interactive);
		}
	}

	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int taskId) {

		}

		@Override
		public Object doInBackground(Object param, int taskId) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", MyApplication.getInstance().getUser_id());
			params.put("community_id", community_id);
			// The server receives the trimmed notice, while onPostExecute returns the untrimmed
			// box text to the caller.
			params.put("notice", edit.getText().toString().trim());
			String result = RequestDataManager.GetResultByParam(
					"/api/community/edit", params);
			return result;
		}

		@Override
		public void onPostExecute(Object result, int taskId) {
			// A dialog is dismissed whether or not the request worked; a failed save leaves the
			// activity open so the user can retry.
			DialogUtils.DismissProgressDialog();
			OneResult res = new OneResult();
			try {
				res = JsonDataGetApi.getObject(String.valueOf(result), res);
				// "0" is the server's success code; any other value shows the failure toast.
				if ("0".equals(res.getResult())) {
					ToastUtil.showToastSuccess(NoticeEditActivity.this,
							getString(R.string.dosuccess));
					Intent intent = getIntent();
					intent.putExtra("notice", edit.getText().toString());
					// Reusing the launching intent returns its extras plus the new "notice", so
					// the caller can refresh with code 260.
					setResult(260, intent);
					finish();
				} else {
					ToastUtil.showToastWaring(NoticeEditActivity.this,
							getString(R.string.dofile));
				}

			} catch (Exception e) {
				// A parse failure only logs the trace; the user sees no toast and the screen stays
				// open.
				e.printStackTrace();
			}
		}

		@Override
		public void onCancelled(int taskId) {

		}
	};

	@Override
	protected void onBackKeyDown() {
		finish();
	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Counts from the trimmed text, so 10 characters with 2 trailing spaces shows 500 - 8 =
		// 492.
		num_tv.setText((500 - edit.getText().toString().trim().length()) + "字");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			SoftInputMethodUtil.hideSoftKeyboard(this, edit);
		}
		return true;
	}

	// ===========语音转文字======================================================
	private static String TAG = "IatDemo";
	private Toast mToast;
	private RecognizerDialog iatDialog;
	private Button voice_btn;

	@Override
	protected void VoiceButtonClick() {
		// Marks the voice button and starts the moving indicator; recognizerDialogListener turns
		// both off on error or on the last result.
		voice_btn.setSelected(true);
		getViceMoveView().StartMoveNow(true);
		iatDialog.setListener(recognizerDialogListener);
		iatDialog.setCanceledOnTouchOutside(false);
		iatDialog.show();
		showTip(getString(R.string.text_begin));
	}

	/**
	 * Posting to the UI thread lets SDK callbacks such as onInit show tips from any thread.
	 */
	private void showTip(final String str) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mToast.setText(str);
				mToast.show();
			}
		});

	}

	/**
	 * Passed to setBottomVisable; unlike the dialog listener, it appends each partial result and
	 * never resets the voice button.
	 */
	private RecognizerListener recognizerListener = new RecognizerListener() {
		public void onBeginOfSpeech() {
			// 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
			Toast.makeText(NoticeEditActivity.this, "开始说话!", Toast.LENGTH_SHORT)
					.show();
		}

		public void onError(SpeechError error) {
			Toast.makeText(NoticeEditActivity.this, "开始说话错误!",Toast.LENGTH_SHORT).show();
		}

		public void onEndOfSpeech() {
			// 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
			Toast.makeText(NoticeEditActivity.this, "结束说话!", Toast.LENGTH_SHORT)
					.show();
		}

		public void onResult(RecognizerResult results, boolean isLast) {

			String text = JsonParser.parseIatResult(results.getResultString());
			edit.append(text);
			// Keeps the cursor at the end so the next appended fragment follows the last one.
			edit.setSelection(edit.getText().toString().length());
		}

		public void onVolumeChanged(int volume) {

		}

		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
			// A nonzero code means the recognizer failed to initialize; it is logged and shown as
			// a tip with the code.
			if (code != 0) {
				showTip("初始化失败,错误码：" + code);
			}
		}
	};

	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {

		@Override
		public void onError(SpeechError error) {
			voice_btn.setSelected(false);
			getViceMoveView().StartMoveNow(false);

			showTip(error.getPlainDescription(true));
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Each fragment is appended as it arrives, so a multi-part result builds up in order
			// at the end of the text.
			String text = JsonParser.parseIatResult(results.getResultString());
			edit.append(text);
			edit.setSelection(edit.getText().toString().length());

			// Only the final fragment ends the session, so the button and indicator stay active
			// between partial results.
			if (isLast) {
				voice_btn.setSelected(false);
				getViceMoveView().StartMoveNow(false);
			}
		}

	};


}
