/*
 * Lets the user change or clear the account's phone number. init fills the field from the caller
 * and limits it to 11 characters; the top-left button checks the text and starts the request. The
 * background step posts the text and user_id to /api/user/edit, and onPostExecute either returns
 * the new number to the caller or shows a failure toast.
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
import com.mobile.tcsm.utils.Tool;
import com.brivaren.samecitybusiness.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 更改手机号页面
 */
public class PhoneNumActivity extends BaseActivity{
    /**
     * Edits the phone number. On success it returns result code 7000 with the text in extra
     * "phone1".
     */
    private EditText phone_edit;
    @Override
    public void init() {
        setTitleString(getString(R.string.phoneNum));
        phone_edit = (EditText) findViewById(R.id.phonenum);
        // MyInfoEdit puts the TextView's CharSequence, so it is read back as one.
        phone_edit.setText(getIntent().getCharSequenceExtra("phone"));
        // The filter is set after setText, so the incoming number is shown uncut; only later
        // typing or pasting is limited to 11 characters.
        phone_edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
    }

    @Override
    protected int getCurrentLayoutID() {
        return R.layout.activity_phone;
    }

    @Override
    protected void LeftTopButtonClick() {
        // The top-left button acts as save here; leaving without saving goes through
        // onBackKeyDown.
        String msg = phone_edit.getText().toString();
        // Empty text sends "", clearing the phone number.
        if(msg.isEmpty() || Tool.isMobileNO(msg)){
            // Any text that is neither empty nor accepted by Tool.isMobileNO never reaches the
            // server and only shows the warning.
            exeRequest(0, null, interactive);
        }else{
            ToastUtil.showToastWaring(this, getString(R.string.xxphone));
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
                // result + "" turns a null reply into the text "null"; a parse failure lands in
                // the catch below and shows the same failure toast.
                res = JsonDataGetApi.getObject(result + "", res);
                String requestResultCode = res.getResult();
                if("0".equals(requestResultCode)) {
                    // Reusing the launching intent sends its original extras back alongside
                    // phone1.
                    Intent intent = getIntent();
                    intent.putExtra("phone1",phone_edit.getText().toString());
                    // The caller is expected to match this 7000 result code before reading phone1.
                    setResult(7000,intent);
                    finish();
                }
                else {
                    ToastUtil.showToastWaring(PhoneNumActivity.this, getString(R.string.didfail));
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToastWaring(PhoneNumActivity.this, getString(R.string.didfail));
            }

        }

        @Override
        public void onCancelled(int id) {

        }

        @Override
        public Object doInBackground(Object data, int id) {
            Map<String, String> params = new HashMap<String, String>();
            // The text is read again when the request is sent, so the value posted is whatever the
            // field holds at that moment.
            params.put("phone", phone_edit.getText().toString());
            params.put("user_id",MyApplication.getInstance().getUser_id());
            String result = RequestDataManager.GetResultByParam("/api/user/edit", params);
            return  result;
        }
    };
}
