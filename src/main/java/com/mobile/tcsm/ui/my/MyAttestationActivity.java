/*
 * Shows the user's real-name and company verification status and opens the matching verification
 * screen when that status allows it. Each request 0 posts the user id to
 * /api/user/checkauthenticated. onPostExecute reads the first data entry and, for each of the two
 * statuses, either attaches this activity as click listener or greys the entry and swaps its icon
 * or shows its condition text. The request runs from init and again on every onResume, so the
 * status is refreshed when the user comes back from the name verification screen.
 */
package com.mobile.tcsm.ui.my;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.jsonbean.CheckAuthenticated;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.brivaren.samecitybusiness.R;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 认证界面
 */
public class MyAttestationActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout shimingatt;//实名认证布局
    private RelativeLayout companyatt;//公司认证布局
    /**
     * Status text from the server; only "0", "1" and "2" change the screen, and any other value
     * leaves that section as it was.
     */
    private String is_company_authenticated;//公司认证状态值
    private String is_person_authenticated;//个人认证状态值
    private ImageView iconname_img;//实名认证实名认证图标
    private ImageView iconcom_img;//公司认证公司认证图标
    private TextView iconname_txt;//文字公司认证文字，个人认证文字
    private TextView iconcom_txt;
    private TextView tvCondition_name;//提示信息
    private TextView tvCondition_company;


    @Override
    public void init() {
        setTitleString("认证");
        shimingatt = (RelativeLayout) findViewById(R.id.shimingatt);
        companyatt = (RelativeLayout) findViewById(R.id.companyatt);
        iconname_img = (ImageView) findViewById(R.id.iconname_img);
        iconcom_img = (ImageView) findViewById(R.id.iconcom_img);
        iconname_txt = (TextView) findViewById(R.id.iconname_txt);
        iconcom_txt = (TextView) findViewById(R.id.iconcom_txt);
        tvCondition_name = (TextView) findViewById(R.id.tvCondition_name);
        tvCondition_company = (TextView) findViewById(R.id.tvCondition_company);

        // No click listeners are set before this response arrives, so taps do nothing until a "0"
        // status attaches them.
        exeRequest(0,null,interactive );//进入页面获取认证状态信息

    }

    @Override
    protected void onResume() {
        exeRequest(0,null,interactive );//页面返回刷新状态信息
        super.onResume();
    }

    @Override
    protected int getCurrentLayoutID() {
        return R.layout.activity_myattestation;
    }

    @Override
    protected void LeftTopButtonClick() {
        finish();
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

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //实名认证页面
            case R.id.shimingatt:
            // The row, its icon and its label fall through to one case, so a tap on any of them
            // opens the same screen.
            case R.id.iconname_img:
            case R.id.iconname_txt:{
                Intent intent = new Intent();
                intent.setClass(this, MyNameAttestationActivity.class);
                startActivity(intent);
                break;
            }
            //公司认证页面
            case R.id.companyatt:
            case R.id.iconcom_img:
            case R.id.iconcom_txt:{
                Intent intent = new Intent();
                intent.setClass(this, MyCompanyAttestationActivity.class);
                startActivity(intent);
                // This screen finishes after opening company verification, so unlike the name flow
                // it is not refreshed on return.
                finish();
                break;
            }

        }
    }
    Interactive interactive = new Interactive() {

        @Override
        public void onPreExecute(int id) {

        }

        @Override
        public void onPostExecute(Object result, int id) {
            if (id == 0) {
                CheckAuthenticated per = new CheckAuthenticated();
                try {
                    per = JsonDataGetApi.getObject(result + "", per);
                    String requestResultCode = per.getResult();
                    // A non-"0" result code changes nothing on screen.
                    if ("0".equals(requestResultCode)) {
                        // Only the first data entry is read; an empty array throws and lands in
                        // the catch, leaving the screen unchanged.
                        is_company_authenticated=per.getData()[0].is_company_authenticated;//公司认证状态
                        is_person_authenticated=per.getData()[0].is_person_authenticated;//个人认证状态
                        // The name section's listeners are removed again when a later refresh
                        // returns "1" or "2". The company section's listeners are only ever added
                        // here, never removed.
                        if("0".equals(is_person_authenticated)){
                            shimingatt.setOnClickListener(MyAttestationActivity.this);
                            iconname_img.setOnClickListener(MyAttestationActivity.this);
                            iconname_txt.setOnClickListener(MyAttestationActivity.this);
                        }
                        else if("2".equals(is_person_authenticated)){
                            shimingatt.setOnClickListener(null);
                            iconname_img.setOnClickListener(null);
                            iconname_txt.setOnClickListener(null);
                            iconname_txt.setTextColor(getResources().getColor(R.color.gray_clo1));
                            tvCondition_name.setTextColor(getResources().getColor(R.color.gray_clo1));
                            tvCondition_name.setVisibility(View.VISIBLE);
                        }
                        else if("1".equals(is_person_authenticated)){
                            shimingatt.setOnClickListener(null);
                            iconname_img.setOnClickListener(null);
                            iconname_txt.setOnClickListener(null);
                            iconname_img.setImageResource(R.drawable.right);
                            iconname_txt.setTextColor(getResources().getColor(R.color.gray_clo1));
                        }
                        // Handled apart from the personal status, so for example "0" for the
                        // person and "1" for the company leaves the name row clickable while the
                        // company row shows the mycomicon icon in grey.
                        if("0".equals(is_company_authenticated)){
                            companyatt.setOnClickListener(MyAttestationActivity.this);
                            iconcom_img.setOnClickListener(MyAttestationActivity.this);
                            iconcom_txt.setOnClickListener(MyAttestationActivity.this);
                        }
                        else if("2".equals(is_company_authenticated)){
                            iconcom_txt.setTextColor(getResources().getColor(R.color.gray_clo1));
                            tvCondition_company.setTextColor(getResources().getColor(R.color.gray_clo1));
                            tvCondition_company.setVisibility(View.VISIBLE);
                        }
                        else if("1".equals(is_company_authenticated)){
                            iconcom_img.setImageResource(R.drawable.mycomicon);
                            iconcom_txt.setTextColor(getResources().getColor(R.color.gray_clo1));
                        }

                    }
                } catch (Exception e) {
                    // A parse failure is only logged; no toast is shown and the previous state
                    // stays.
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", MyApplication.getInstance().getUser_id());
                result = RequestDataManager.GetResultByParam("/api/user/checkauthenticated", params);
                Log.i("MyLog","URL_CHECKAUTHENTICATED:::"+result);
            }
            return result;
        }
    };

}
