/*
 * Screen with three text fields that checks input and posts a password change to
 * /api/user/modifypassword. OKBtnnClick validates the fields, shows a progress dialog and starts
 * request 0. The interactive's doInBackground then reads et_account again as the current password
 * and et_password as the new one, and onPostExecute closes the screen when the server's result
 * code is "0". sendBtnnClick instead checks et_account as an 11-digit mobile number and starts
 * request 1, for which doInBackground builds no request and returns null, so onPostExecute only
 * dismisses the dialog.
 */
package com.mobile.tcsm.ui.my;

import android.view.View;
import android.widget.EditText;

import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.brivaren.samecitybusiness.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改登录密码
 */
public class ChangePasswordActivity extends BaseActivity {
    /**
     * Read in sendBtnnClick as a phone number, but in OKBtnnClick and doInBackground as the
     * current password sent under the "password" key.
     */
    private EditText et_account;
    private EditText et_password;
    private EditText et_password2;

    /**
     * Set from the fields just before a request starts; doInBackground reads the EditText text
     * directly rather than these fields.
     */
    private String usedAccount;
    private String usedpassword;
    private String usedcodeStr;
    /**
     * Reset to true at the start of each OKBtnnClick and cleared by any failed check there;
     * sendBtnnClick keeps its own local flag instead.
     */
    private boolean canSend = true;




    @Override
    public void init() {
        setTitleString(getString(R.string.ChangePassword));
        et_account = (EditText) findViewById(R.id.et_account);
        et_password = (EditText) findViewById(R.id.et_password);
        et_password2 = (EditText) findViewById(R.id.et_password2);
    }

    @Override
    protected int getCurrentLayoutID() {
        return R.layout.activity_changepassward;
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

    /**
     * 校验手机号后发送请求
     */

    public void sendBtnnClick(View view) {
        Boolean canSend = true;
        String accountStr = et_account.getText().toString();
        //手机号长度不对
        if (accountStr.length() != 11) {
            canSend = false;
            et_account.setError(getString(R.string.error_PhoneNum));
        }  else if (!Tool.isMobileNO(accountStr)) {
            canSend = false;
            et_account.setError(getString(R.string.error_errorPhoneNum));
        }
        // Example: "1380013800" has 10 characters and fails the length check with error_PhoneNum;
        // an 11-character string that Tool.isMobileNO rejects gets error_errorPhoneNum instead.
        // Either way no request starts and only the warning toast appears.
        if (canSend) {
            usedAccount = accountStr;
            DialogUtils.startProgressDialog(this);
            // Request id 1 has no branch in doInBackground, so it returns null and onPostExecute
            // only dismisses the progress dialog.
            exeRequest(1, null, interactive);
        } else ToastUtil.showToastWaring(this, getString(R.string.error_InputTips));

    }

    /**
     * 从新设置密码
     */
    public void OKBtnnClick(View view) {
        // The checks below are separate ifs, not else-ifs, so every failing field gets its own
        // error mark in one pass; for example "abc12" (5 characters) is below the minimum of 6.
        canSend = true;
        String accountStr = et_account.getText().toString();
        String passwordStr = et_password.getText().toString();
        String passwordStr2 = et_password2.getText().toString();
        //密码为空或过短
        if (Tool.isEmpty(accountStr) || accountStr.length() < 6)
        {
            et_account.setError(getString(R.string.error_wrongpw));
            canSend = false;
        }
        //密码为空或过短
        if (Tool.isEmpty(passwordStr) || passwordStr.length() < 6)
        {
            et_password.setError(getString(R.string.error_wrongpw));
            canSend = false;
        }
        //密码为空或过短
        if (Tool.isEmpty(passwordStr2) || passwordStr2.length() < 6)
        {
            et_password2.setError(getString(R.string.error_wrongpw));
            canSend = false;
        }
        // Compares only when both new-password fields are non-empty; a mismatch such as "abcdef"
        // against "abcdeg" marks both fields.
        if (!Tool.isEmpty(passwordStr) && !Tool.isEmpty(passwordStr2) && !passwordStr.equals(passwordStr2)) {
            et_password.setError(getString(R.string.error_matchError));
            et_password2.setError(getString(R.string.error_matchError));
            canSend = false;
        }

        if (canSend) {
            usedAccount = accountStr;
            usedpassword = passwordStr;
            DialogUtils.startProgressDialog(this);
            // Id 0 selects the modify-password branch in doInBackground and the result parsing in
            // onPostExecute.
            exeRequest(0, null, interactive);
        } else ToastUtil.showToastWaring(this, getString(R.string.error_InputTips));
    }

    @Override
    protected void onBackKeyDown() {
        finish();
    }

    Interactive interactive = new Interactive() {

        @Override
        public void onPreExecute(int id) {
        }

        @Override
        public void onPostExecute(Object result, int id) {
            // Both ids dismiss the dialog that the click handlers opened before starting their
            // request.
            if (id == 1) {
                DialogUtils.DismissProgressDialog();
            }
            if (id == 0) {
                DialogUtils.DismissProgressDialog();
                OneResult res = new OneResult();
                try {
                    // Concatenating with "" turns a null result into the text "null" rather than
                    // throwing here; any exception while parsing or reading the result falls into
                    // the catch and shows the same failure toast as a non-"0" code.
                    res = JsonDataGetApi.getObject(result + "", res);
                    String requestResultCode = res.getResult();
                    // Constant-first equals keeps a null result code on the failure branch instead
                    // of throwing.
                    if ("0".equals(requestResultCode)) {
                        ToastUtil.showToastSuccess(ChangePasswordActivity.this, getString(R.string.dosuccess));
                        ChangePasswordActivity.this.finish();
                    } else {
                        ToastUtil.showToastWaring(ChangePasswordActivity.this, getString(R.string.dofile));

                    }
                } catch (Exception e) {
                    ToastUtil.showToastWaring(ChangePasswordActivity.this, getString(R.string.dofile));
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onCancelled(int id) {

        }

        @Override
        public Object doInBackground(Object data, int id) {
            String result = null;
            if (id == 0) {
                //修改密码
                Map<String, String> params = new HashMap<String, String>();
                // The user id comes from the application object, not from any field on this
                // screen.
                params.put("user_id", ((MyApplication)getApplicationContext()).getUser_id());
                // The fields are read again at request time, so any text edited after validation
                // is what gets sent.
                params.put("password", et_account.getText().toString());
                params.put("new_password", et_password.getText().toString());
                result = RequestDataManager.GetResultByParam("/api/user/modifypassword", params);
            }


            return result;
        }

    };
}
