/*
 * Lets the user edit a company name and save it with a post to /api/user/edit. LeftTopButtonClick
 * starts request 0 whatever the text is, so an empty or blank name is sent as an empty string.
 * doInBackground sends the trimmed text with the user id; on a "0" result onPostExecute puts the
 * trimmed name in the launching intent as "company1", returns it with result code 2000 and
 * finishes. Any other outcome shows a failure toast and the screen stays open.
 */
package com.mobile.tcsm.ui.my;

import android.content.Intent;
import android.widget.EditText;

import com.k.app.Log;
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
 * 公司编辑页面
 */
public class CompanyEditActivity extends BaseActivity{
    private EditText companyedit;
    @Override
    public void init() {
        Log.i("init");
        setTitleString("公司名称");
        companyedit = (EditText) findViewById(R.id.companyedit);
        // Prefills the field with the "companyname" extra passed in by the caller.
        companyedit.setText(getIntent().getStringExtra("companyname"));
    }

    @Override
    protected int getCurrentLayoutID() {
        return R.layout.activity_companyedit;
    }

    @Override
    protected void LeftTopButtonClick() {
        // Both branches start the same request; the trimmed text is what is sent, so "   " goes up
        // as "".
        if(companyedit.getText().toString().trim().equals("")){
            exeRequest(0, null, interactive);//为空，上传为“”；
        }
        else
            exeRequest(0, null, interactive);//不为空，上传为公司名
    }

    @Override
    protected void RightTopButtonClick() {

    }

    @Override
    protected void VoiceButtonClick() {

    }

    /**
     * The back key leaves without saving; only LeftTopButtonClick sends the name.
     */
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
            Log.i(result.toString());
            DialogUtils.DismissProgressDialog();
            OneResult res = new OneResult();
            try {
                res = JsonDataGetApi.getObject(result + "", res);
                String requestResultCode = res.getResult();
                if("0".equals(requestResultCode)) {
                    // Reusing the launching intent means its original extras, such as
                    // "companyname", go back to the caller alongside the new value.
                    Intent intent = getIntent();
                    // This extra carries the trimmed text, the same value the request sent.
                    // For example, " ab " is saved as "ab" and handed back as "ab".
                    intent.putExtra("company1",companyedit.getText().toString().trim());
                    // The caller can tell this screen's result apart by code 2000.
                    setResult(2000,intent);
                    finish();
                }
                else {
                    ToastUtil.showToastWaring(CompanyEditActivity.this, getString(R.string.didfail));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Parsing or access failures keep the screen open with the same failure toast as a
                // non-"0" code.
                ToastUtil.showToastWaring(CompanyEditActivity.this, getString(R.string.didfail));
            }

        }

        @Override
        public void onCancelled(int id) {

        }

        @Override
        public Object doInBackground(Object data, int id) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("company_name",companyedit.getText().toString().trim());//也可以为“”
            params.put("user_id", MyApplication.getInstance().getUser_id());
            String result = RequestDataManager.GetResultByParam("/api/user/edit", params);
            return  result;
        }
    };
}
