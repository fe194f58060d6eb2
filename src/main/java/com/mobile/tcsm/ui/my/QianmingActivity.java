/*
 * Edits the user's signature. The screen opens with the text passed in extra "qianming", and the
 * left top button posts the trimmed text with the current user id to "/api/user/edit". The
 * Interactive callbacks carry the request: doInBackground builds and sends the parameters, and
 * onPostExecute closes the progress dialog and reads the result code. Only result "0" counts as
 * saved. Any other code, or an exception while parsing the reply, shows the failure toast and
 * keeps the screen open.
 */
package com.mobile.tcsm.ui.my;

import android.content.Intent;
import android.text.InputFilter;
import android.widget.EditText;

import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.ToastUtil;
import com.brivaren.samecitybusiness.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 个性签名编辑页面
 */
public class QianmingActivity extends BaseActivity {
    /**
     * Edits the signature. On success it returns result code 6000 with extra "qianming1".
     */
    private EditText qianming_edit;
    @Override
    public void init() {
        setTitleString(getString(R.string.qianming));
        qianming_edit = (EditText) findViewById(R.id.qianming_edit);
        // A missing extra leaves the box empty.
        qianming_edit.setText(getIntent().getStringExtra("qianming"));
        // Caps typed input at 30 characters.
        qianming_edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
    }

    @Override
    protected int getCurrentLayoutID() {
        return R.layout.activity_qianming;
    }

    @Override
    protected void LeftTopButtonClick() {
        // The left top button is the save action here; only the back key leaves without sending a
        // request.
        exeRequest(0, null, interactive);
    }

    @Override
    protected void RightTopButtonClick() {

    }

    @Override
    protected void onBackKeyDown() {
        finish();
    }

    @Override
    protected void VoiceButtonClick() {

    }
    Interactive interactive = new Interactive() {


        @Override
        public void onPreExecute(int id) {

        }

        @Override
        public void onPostExecute(Object result, int id) {
            DialogUtils.DismissProgressDialog();
            OneResult res = new OneResult();
            try {
                // result + "" turns a null result into the text "null" before parsing, and any
                // exception from parsing lands in the catch below with the same failure toast.
                res = JsonDataGetApi.getObject(result + "", res);
                String requestResultCode = res.getResult();
                if("0".equals(requestResultCode)) {
                    // The launching intent is reused, so the result still carries the original
                    // "qianming" extra beside the new text.
                    Intent intent = getIntent();
                    intent.putExtra("qianming1",qianming_edit.getText().toString().trim());
                    setResult(6000,intent);
                    finish();
                }
                else {
                    ToastUtil.showToastWaring(QianmingActivity.this, getString(R.string.didfail));
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToastWaring(QianmingActivity.this, getString(R.string.didfail));
            }

        }

        @Override
        public void onCancelled(int id) {

        }

        @Override
        public Object doInBackground(Object data, int id) {
            Map<String, String> params = new HashMap<String, String>();
            // Trimmed the same way as the text returned in "qianming1" on success.
            params.put("sign",qianming_edit.getText().toString().trim());
            params.put("user_id", MyApplication.getInstance().getUser_id());
            String result = RequestDataManager.GetResultByParam("/api/user/edit", params);
            return  result;
        }
    };
}
