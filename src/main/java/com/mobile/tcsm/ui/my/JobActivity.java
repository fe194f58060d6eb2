/*
 * Edits the user's job title and saves it through /api/user/edit. LeftTopButtonClick starts
 * request 0 in both branches, so an empty title is saved as an empty string. doInBackground sends
 * the trimmed text with the user id. On a "0" result the text is returned as "job1" with result
 * code 3000 and the screen closes; otherwise a failure toast keeps it open.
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
 * 职业编辑页面
 */
public class JobActivity extends BaseActivity {
    private EditText jobedit;
    @Override
    public void init() {
        setTitleString(getString(R.string.edjob));
        jobedit = (EditText) findViewById(R.id.job_edit);
        jobedit.setText(getIntent().getStringExtra("jobname"));
        // Limits further input to 10 characters.
        jobedit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
    }

    @Override
    protected int getCurrentLayoutID() {
        return R.layout.activity_job;
    }

    @Override
    protected void LeftTopButtonClick() {
        // Both branches start the same request; a blank title is sent as "" after trimming.
        if(jobedit.getText().toString().trim().equals("")) {//空
            exeRequest(0, null, interactive);
        }
        else{
            exeRequest(0, null, interactive);
        }
    }

    @Override
    protected void RightTopButtonClick() {

    }

    @Override
    protected void onBackKeyDown() {
        // The back key closes without saving.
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
                res = JsonDataGetApi.getObject(result + "", res);
                String requestResultCode = res.getResult();
                if("0".equals(requestResultCode)) {
                    Intent intent = getIntent();
                    // The returned extra is the raw text while the request sent the trimmed text,
                    // so " dev " is saved as "dev" but handed back as " dev ".
                    intent.putExtra("job1",jobedit.getText().toString());
                    // Result code 3000 identifies this screen's result to the caller.
                    setResult(3000,intent);
                    finish();
                }
                else {
                    ToastUtil.showToastWaring(JobActivity.this, getString(R.string.didfail));
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToastWaring(JobActivity.this, getString(R.string.didfail));
            }

        }

        @Override
        public void onCancelled(int id) {

        }

        @Override
        public Object doInBackground(Object data, int id) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("job",jobedit.getText().toString().trim());
            params.put("user_id", MyApplication.getInstance().getUser_id());
            String result = RequestDataManager.GetResultByParam("/api/user/edit", params);
            return  result;
        }
    };
}
