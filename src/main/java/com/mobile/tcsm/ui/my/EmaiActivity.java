/*
 * Edits the user's e-mail address and saves it through /api/user/edit. LeftTopButtonClick sends an
 * empty field as is, so the address can be cleared, sends text that matches a simple address
 * pattern, and otherwise only shows a warning. On a "0" result the edited text is returned to the
 * caller as "email1" with result code 8000 and the screen closes; any other outcome shows a
 * failure toast.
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
 * 更改email页面
 */
public class EmaiActivity extends BaseActivity{
    private EditText email_edit;
    @Override
    public void init() {
        setTitleString("E-mail");
        email_edit = (EditText) findViewById(R.id.email_edit);
        email_edit.setText(getIntent().getStringExtra("email"));
        // Limits input to 80 characters.
        email_edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});
    }

    @Override
    protected int getCurrentLayoutID() {
        return R.layout.activity_email;
    }

    @Override
    protected void LeftTopButtonClick() {
        String msg = email_edit.getText().toString();
        if(msg.isEmpty()){//空字符串，赋值为空
            exeRequest(0, null, interactive);
        }else{
            if(msg.matches("[\\w.-]+@[\\w-]+(\\.[\\w-]+)+")){//正则表达式验证
                exeRequest(0, null, interactive);
            }else{
                ToastUtil.showToastWaring(this, getString(R.string.xxemail));
            }
        }

    }

    @Override
    protected void RightTopButtonClick() {

    }

    @Override
    protected void VoiceButtonClick() {

    }

    @Override
    protected void onBackKeyDown() {
        // The back key closes without saving.
        finish();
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
                res = JsonDataGetApi.getObject(result + "", res);
                String requestResultCode = res.getResult();
                if("0".equals(requestResultCode)) {
                    Intent intent = getIntent();
                    // This is the untrimmed text, but any value that reaches a request is either
                    // empty or pattern-checked and so contains no spaces, matching the trimmed
                    // value that was sent.
                    intent.putExtra("email1",email_edit.getText().toString());
                    // Result code 8000 identifies this screen's result to the caller.
                    setResult(8000,intent);
                    finish();
                }
                else {
                    ToastUtil.showToastWaring(EmaiActivity.this, getString(R.string.didfail));
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToastWaring(EmaiActivity.this, getString(R.string.didfail));
            }

        }

        @Override
        public void onCancelled(int id) {

        }

        @Override
        public Object doInBackground(Object data, int id) {
            Map<String, String> params = new HashMap<String, String>();
            // Trimming changes nothing for values that passed LeftTopButtonClick, since those are
            // empty or contain no whitespace.
            params.put("email", email_edit.getText().toString().trim());
            params.put("user_id",MyApplication.getInstance().getUser_id());
            String result = RequestDataManager.GetResultByParam("/api/user/edit", params);
            return  result;
        }
    };
}
