/*
 * Runs the password reset screen. Two button handlers check the form, copy the accepted values
 * into fields, show a progress dialog and call exeRequest with a tag. The shared interactive
 * callbacks use that tag to pick the request and to handle its reply: tag 1 asks the server to
 * send a verification code to the account, and tag 0 sends the account, new password and code to
 * the reset endpoint. A reply whose result is "0" gives a success toast, and a successful reset
 * also closes the screen.
 */
package com.mobile.tcsm.ui;

import android.view.View;
import android.widget.EditText;

import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.jsonbean.UserId;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.brivaren.samecitybusiness.R;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordActivity extends BaseActivity {

	private EditText et_account, et_code, et_password, et_password2;
	/**
	 * These hold the last input that passed the checks. The click handlers write them just before
	 * exeRequest, so doInBackground reads checked values and not the live EditText contents.
	 */
	private String usedAccount, usedpassword, usedcodeStr;
	private boolean canSend = true;
	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int tag) {

		}

		@Override
		public Object doInBackground(Object obj, int tag) {
			String result = null;

			// Tag 0 comes from OKBtnnClick and tag 1 from sendBtnnClick; any other tag returns
			// null.
			if (0 == tag) {
				Map<String, String> param = new HashMap<String, String>();
				param.put("account", usedAccount);
				param.put("password", usedpassword);
				param.put("verify_code", usedcodeStr);
				result = RequestDataManager.GetResultByParam(
						"/api/user/resetpassword", param);
				Log.i("MyLog", "URL_CZPASS:::::" + result);
			} else if (1 == tag) {// 发送验证码
				Map<String, String> param = new HashMap<String, String>();
				param.put("account", usedAccount);
				param.put("type_id", "2");
				result = RequestDataManager.GetResultByParam(
						"/api/verifycode/send", param);
			}

			return result;
		}

		@Override
		public void onPostExecute(Object result, int tag) {
			// Each branch closes the progress dialog that its click handler opened before the
			// request.
			if (0 == tag) {
				DialogUtils.DismissProgressDialog();
				UserId usid = new UserId();
				try {
					// String.valueOf turns a null result into the text "null". Any exception while
					// parsing goes to the catch, which shows the same failure toast as a result
					// other than "0".
					usid = JsonDataGetApi.getObject(String.valueOf(result),
							usid);
					String dosuccess = usid.getResult();
					if ("0".equals(dosuccess)) {
						ToastUtil.showToastSuccess(ForgetPasswordActivity.this,
								getString(R.string.dosuccess));
						// Only a result of "0" closes the screen; otherwise it stays open with its
						// input, so the user can correct it and retry.
						finish();
					} else {
						ToastUtil.showToastWaring(ForgetPasswordActivity.this,
								getString(R.string.dofile));
					}
				} catch (Exception e) {
					ToastUtil.showToastWaring(ForgetPasswordActivity.this,
							getString(R.string.dofile));
					e.printStackTrace();
				}
			} else if (1 == tag) {
				DialogUtils.DismissProgressDialog();
				OneResult oneResult = new OneResult();
				try {
					oneResult = JsonDataGetApi.getObject(String.valueOf(result),
							oneResult);
					String dosuccess = oneResult.getResult();
					if ("0".equals(dosuccess)) {
						ToastUtil.showToastWaring(ForgetPasswordActivity.this,
								getString(R.string.sendOK));
					} else {
						ToastUtil.showToastWaring(ForgetPasswordActivity.this,
								getString(R.string.sendfile));
					}

				} catch (Exception e) {
					ToastUtil.showToastWaring(ForgetPasswordActivity.this,
							getString(R.string.sendfile));
					e.printStackTrace();
				}

			}
		}

		@Override
		public void onCancelled(int tag) {

		}

	};

	@Override
	public void init() {
		setTitleString(getString(R.string.login_forgetPassword));
		et_account = (EditText) findViewById(R.id.et_account);
		et_code = (EditText) findViewById(R.id.et_code);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password2 = (EditText) findViewById(R.id.et_password2);

	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_forgetpassward;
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

	/**
	 * 按下发送验证码按钮
	 * 
	 * @param view
	 */
	public void sendBtnnClick(View view) {

		Boolean canSend = true;
		String accountStr = et_account.getText().toString();
		// The account must be an 11-digit mobile number; either error blocks the request.
		if (accountStr.length() != 11) {
			canSend = false;
			et_account.setError(getString(R.string.error_PhoneNum));
		} else if (!Tool.isMobileNO(accountStr)) {
			canSend = false;
			et_account.setError(getString(R.string.error_errorPhoneNum));
		}

		if (canSend) {
			usedAccount = accountStr;
			DialogUtils.startProgressDialog(ForgetPasswordActivity.this);
			exeRequest(1, null, interactive);
		} else {
			ToastUtil.showToastWaring(ForgetPasswordActivity.this,
					getString(R.string.error_InputTips));
		}
	}

	/**
	 * 按下确认按钮，重置密码
	 * 
	 * @param view
	 */
	public void OKBtnnClick(View view) {
		// None of the checks below returns early, so every invalid field gets its error marker in
		// one pass, and any failure clears the flag.
		canSend = true;
		String accountStr = et_account.getText().toString();
		String codeStr = et_code.getText().toString();
		String passwordStr = et_password.getText().toString();
		String password2Str = et_password2.getText().toString();

		// Example: a 10-character account fails the length test and shows error_PhoneNum; an
		// 11-character one that Tool.isMobileNO rejects shows error_errorPhoneNum instead.
		if (accountStr.length() != 11) {
			canSend = false;
			et_account.setError(getString(R.string.error_PhoneNum));
		} else if (!Tool.isMobileNO(accountStr)) {
			canSend = false;
			et_account.setError(getString(R.string.error_errorPhoneNum));
		}
		if (Tool.isEmpty(codeStr)) {
			et_code.setError(getString(R.string.error_emptycode));
			canSend = false;
		} else if (codeStr.length() != 4) {
			et_code.setError(getString(R.string.error_wrongcode));
			canSend = false;
		}

		// A password needs at least 6 characters, so "abc12" is rejected.
		if (Tool.isEmpty(passwordStr) || passwordStr.length() < 6) {
			et_password.setError(getString(R.string.error_wrongpw));
			canSend = false;
		}
		if (Tool.isEmpty(password2Str) || password2Str.length() < 6) {
			et_password2.setError(getString(R.string.error_wrongpw));
			canSend = false;
		}
		// This runs only when both fields are non-empty. For "abcdef" against "abcdeg" it marks
		// both fields, and its message replaces any length error already set on the same field.
		if ((!Tool.isEmpty(passwordStr) && !Tool.isEmpty(password2Str))
				&& !passwordStr.equals(password2Str)) {
			et_password.setError(getString(R.string.error_matchError));
			et_password2.setError(getString(R.string.error_matchError));
			canSend = false;
		}

		if (canSend) {
			usedAccount = accountStr;
			usedpassword = passwordStr;
			usedcodeStr = codeStr;
			DialogUtils.startProgressDialog(ForgetPasswordActivity.this);
			exeRequest(0, null, interactive);

		} else {
			ToastUtil.showToastWaring(ForgetPasswordActivity.this,
					getString(R.string.error_InputTips));
		}
	}

}
