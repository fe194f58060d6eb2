/*
 * Shows two gender options and saves a tap immediately through /api/user/edit. init marks the
 * option named by the "gender" extra and records it in chosen. onClick moves the check mark, sets
 * genderChoice and starts request 0, whose doInBackground sends genderChoice with the user id. On
 * a "0" result the choice is returned as "gender1" with result code 5000 and the screen closes; if
 * handling the response throws, the marks and genderChoice return to the opening value.
 */
package com.mobile.tcsm.ui.my;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
 * 性别选择页面
 */
public class GenderChooseActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout layout_male;
    private  LinearLayout layout_female;
    /**
     * The localized male or female string, sent to the server as is and returned to the caller.
     */
    private String genderChoice;
    private ImageView img_male;
    private ImageView img_female;
    /**
     * 2 when the screen opened on male, 3 when it opened on female, 0 only before init runs; taps
     * never change it, so it always holds the opening value.
     */
    private int chosen = 0;
    @Override
    public void init() {
        setTitleString(getString(R.string.gender));
        img_male = (ImageView) findViewById(R.id.img_male);//男
        img_female = (ImageView) findViewById(R.id.img_female);//女
        layout_male = (LinearLayout) findViewById(R.id.layout_male);
        layout_female = (LinearLayout) findViewById(R.id.layout_female);

        layout_male.setOnClickListener(this);
        layout_female.setOnClickListener(this);


        Log.i("sex", getIntent().getStringExtra("gender"));
        // Any extra other than the male string opens with female selected.
        if (getIntent().getStringExtra("gender").equals(getString(R.string.male))){
            img_male.setImageResource(R.drawable.checkon);
            img_female.setImageResource(R.drawable.check);
            genderChoice = getString(R.string.male);
            chosen=2;
        }
        else{
            img_female.setImageResource(R.drawable.checkon);
            img_male.setImageResource(R.drawable.check);
            genderChoice = getString(R.string.female);
            chosen=3;
        }
    }

    @Override
    protected int getCurrentLayoutID() {
        return R.layout.activity_genderchoose;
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_male: {
                img_male.setImageResource(R.drawable.checkon);
                img_female.setImageResource(R.drawable.check);
                genderChoice = getString(R.string.male);
                // A tap starts a save at once, even when that option is already selected.
                exeRequest(0, null, interactive);
            }
            break;

            case R.id.layout_female: {
                img_female.setImageResource(R.drawable.checkon);
                img_male.setImageResource(R.drawable.check);
                genderChoice = getString(R.string.female);
                exeRequest(0, null, interactive);
            }
            break;

        }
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
                    intent.putExtra("gender1",genderChoice);
                    setResult(5000,intent);
                    finish();
                }
                else {
                    ToastUtil.showToastWaring(GenderChooseActivity.this, getString(R.string.didfail));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Restores the opening state: with chosen 2 the male icon is checked again and
                // genderChoice is male; with 3 the female side is restored.
                img_male.setImageResource(chosen == 2 ? R.drawable.checkon : R.drawable.check);
                img_female.setImageResource(chosen == 2 ? R.drawable.check : R.drawable.checkon);
                genderChoice = getString(chosen == 2 ? R.string.male : R.string.female);
                ToastUtil.showToastWaring(GenderChooseActivity.this, getString(R.string.didfail));
            }

        }

        @Override
        public void onCancelled(int id) {

        }

        @Override
        public Object doInBackground(Object data, int id) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", MyApplication.getInstance().getUser_id());
            // genderChoice is read at request time, so it holds whichever option was tapped last.
            params.put("gender", genderChoice);
            String result = RequestDataManager.GetResultByParam("/api/user/edit", params);
            return  result;
        }
    };
}
