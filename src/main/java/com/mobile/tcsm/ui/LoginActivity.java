/*
 * Drives the login screen: it checks the typed account and password, sends them to /api/user/login
 * through exeRequest with the interactive callbacks, and on a result of "0" stores the returned
 * user, asks for the user's details and configuration, saves the account and auto-login choice,
 * starts WelcomeActivity and finishes. The RequestId given to exeRequest picks the branch both in
 * doInBackground, which builds the parameter map and calls the endpoint, and in onPostExecute,
 * which parses the JSON reply. str_accout and str_pwd are filled on the login click and read later
 * by request 0. The share count is fetched separately over OkHttp and kept in shared preferences.
 */
package com.mobile.tcsm.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.ui.RecognizerDialog;
import com.k.File.UtilSharedPreferences;
import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.common.CommonUserDetail;
import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.jsonbean.BeanGetShareTimes;
import com.mobile.tcsm.jsonbean.UserConfig;
import com.mobile.tcsm.jsonbean.UserDetail;
import com.mobile.tcsm.jsonbean.UserId;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.utils.CommonMethod;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.SoftInputMethodUtil;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.utils.UtilHttp;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.brivaren.samecitybusiness.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

//登录界面
public class LoginActivity extends BaseActivity {

    /**
     * Read at click time into str_accout; prefilled from the "saveAccountSp" file when an earlier
     * successful login saved an account.
     */
    private EditText et_account;// 账号
    private EditText et_password;// 密码
    private ImageView check_autoLogin;// 是否自动登录
    /**
     * Loaded in autoLoginSet, flipped by each tap on check_autoLogin, and written by
     * saveSPAutoLogin only when login succeeds, so a toggle followed by a failed login is not
     * stored.
     */
    private boolean isAutoLogin;

    private Button voice_btn;

    /**
     * Copied from the edit boxes on each login click and read by doInBackground for request 0,
     * which starts only after the click has set them.
     */
    protected String str_accout;//用户名
    protected String str_pwd;//密码

    /**
     * 语音转换为文字
     */
    private static String TAG = "IatDemo";

    private Toast mToast;

    private RecognizerDialog iatDialog;// 语音识别Dialog

    /**
     * Hides the keyboard from both fields on a touch down that reaches the activity, and returns
     * true for every event, so each one counts as consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
		/*
		 * 判断是否为由屏幕点击而引发的触屏画状，若是则自动隐藏软件盘
		 */

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            SoftInputMethodUtil.hideSoftKeyboard(this, et_account);
            SoftInputMethodUtil.hideSoftKeyboard(this, et_password);
        }
        return true;
    }

    @Override
    public void init() {
        com.k.app.Log.i("登陆页面");
        setTitleString(getString(R.string.login_title));
        // autoLoginSet and setForgetpassword run before the edit boxes are looked up; each touches
        // only its own view.
        autoLoginSet();
        setForgetpassword();
        et_account = (EditText) findViewById(R.id.et_account);
        et_password = (EditText) findViewById(R.id.et_password);

        //获取本地保存的账号
        if (getSharedPreferences("saveAccountSp", MODE_PRIVATE).getString("account", null) != null) {
            // When no account was saved, the field stays empty and focus is left as the layout
            // sets it.
            et_account.setText(getSharedPreferences("saveAccountSp", MODE_PRIVATE).getString("account", null));
            //设置焦点到password编辑框
            et_password.setFocusable(true);
            // Focus moves to the password box because the account is already filled in.
            et_password.requestFocus();
        }

        findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                str_accout = et_account.getText().toString();
                str_pwd = et_password.getText().toString();

                // Checks run in order and stop at the first failure, marking only that field; e.g.
                // a 10-digit account shows errorAccountNum even when the password is empty. Only
                // when all four checks pass does the progress dialog appear and request 0 start.
                if (Tool.isEmpty(str_accout)) {
                    et_account.setError(getString(R.string.login_emptyAccount));
                } else if (str_accout.length() != 11) {
                    et_account.setError(getString(R.string.login_errorAccountNum));
                } else if (Tool.isEmpty(str_pwd)) {
                    et_password.setError(getString(R.string.login_emptyPW));
                } else if (str_pwd.length() < 6) {
                    et_password.setError(getString(R.string.login_errorPWNum));
                } else {
                    // Every request-0 branch of onPostExecute dismisses this dialog: success, a
                    // non-"0" result, and a caught exception.
                    DialogUtils.startProgressDialog(LoginActivity.this);

                    // Id 0 is the account-and-password branch in both doInBackground and
                    // onPostExecute.
                    exeRequest(0, null, interactive);
                }
            }
        });
    }

    private void setForgetpassword() {
        TextView tv_forgetPW = (TextView) findViewById(R.id.tv_forgetPW);
        // setFlags replaces all paint flags with the underline flag rather than adding it to them.
        tv_forgetPW.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_forgetPW.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });
    }


    /*
     * 自动登录
     */
    private void autoLoginSet() {
        check_autoLogin = (ImageView) findViewById(R.id.check_autologin);
        // The saved flag picks the starting image; checkon means auto-login is on.
        isAutoLogin = CommonMethod.getIsAutoLoginSavedData(this);
        if (isAutoLogin) {
            check_autoLogin.setBackgroundResource(R.drawable.checkon);
        } else {
            check_autoLogin.setBackgroundResource(R.drawable.check);
        }
        check_autoLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAutoLogin) {
                    check_autoLogin.setBackgroundResource(R.drawable.check);
                } else {
                    check_autoLogin.setBackgroundResource(R.drawable.checkon);
                }
                // The image is swapped from the old value just before the flag flips, so the image
                // shown matches the new value.
                isAutoLogin = !isAutoLogin;
            }
        });
    }

    /**
     * Writes the current choice under "autologin" in "tcsm_settings"; commit writes synchronously.
     */
    protected void saveSPAutoLogin() {
        SharedPreferences sp = getSharedPreferences("tcsm_settings", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("autologin", isAutoLogin);
        edit.commit();
    }

    /**
     * Stores only the first element of the returned data array; an empty array throws, which
     * onPostExecute catches and reports as login_fail.
     */
    private void saveLoginMsg(UserId user) {
        // 获取SharedPreferences对象
        SharedPreferences sp = getSharedPreferences("loginMsgSettings", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("user_id", user.getData()[0].getUser_id());
        edit.putString("user_name", user.getData()[0].getUser_name());
        edit.putString("image_url", user.getData()[0].getImage_url());
        // 提交数据，edit.commit()会返回boolean类型
        edit.commit();
    }


    /**
     * The parameter hides the field of the same name; the caller passes the current text of
     * et_account.
     */
    private void saveAccount(String str_accout) {
        getSharedPreferences("saveAccountSp", MODE_PRIVATE).edit().putString("account", str_accout).commit();

    }

    @Override
    protected int getCurrentLayoutID() {
        return R.layout.activity_login;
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

    /**
     * 语音输入点击事件
     */
    @Override
    protected void VoiceButtonClick() {

    }


    /**
     * One callback object serves all three requests: RequestId 0 logs in, 1 fetches the user
     * detail with request_type "2", 2 fetches the user configuration.
     */
    Interactive interactive = new Interactive() {

        @Override
        public void onPreExecute(int RequestId) {

        }

        @Override
        public Object doInBackground(Object Param, int RequestId) {
            String s = null;
            // Each branch builds a fresh parameter map; an id other than 0, 1 or 2 returns null.
            if (RequestId == 0) {//账号密码登陆
                Map<String, String> map = new HashMap<String, String>();
                map.put("account", str_accout);
                map.put("password", str_pwd);

                s = RequestDataManager.GetResultByParam("/api/user/login", map);
            } else if (RequestId == 1) {//获取个人信息
                Map<String, String> map = new HashMap<String, String>();
                // Requests 1 and 2 take user_id from MyApplication, not from the
                // "loginMsgSettings" file written by saveLoginMsg.
                map.put("user_id", ((MyApplication) getApplicationContext()).getUser_id());
                map.put("request_type", "2");
                s = RequestDataManager.GetResultByParam("/api/user/getdetail", map);
            } else if (RequestId == 2) {//获取用户配置
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_id", ((MyApplication) getApplicationContext()).getUser_id());
                s = RequestDataManager.GetResultByParam("/api/userconfig/get", map);
            }

            return s;
        }

        @Override
        public void onPostExecute(Object Result, int RequestId) {
            if (RequestId == 0) {//账号密码验证    0
                UserId user = new UserId();
                try {
                    com.k.app.Log.i("msg", "login  result:::" + Result);
                    // String.valueOf turns a null result into the text "null" rather than throwing
                    // here; any exception from parsing lands in the catch below.
                    user = JsonDataGetApi.getObject(String.valueOf(Result), user);
                    // Only "0" counts as success; any other code shows the generic errorBoth toast
                    // without saying which field is wrong.
                    if ("0".equals(user.getResult())) {

                        //dialog停止刷新
                        DialogUtils.DismissProgressDialog();

                        // 保存用户信息到sp文件中: requests 1 and 2 read the new user_id from it
                        saveLoginMsg(user);

                        //获取个人信息(详情) 1
                        exeRequest(1, null, interactive);

                        //获取用户配置 2
                        exeRequest(2, null, interactive);
                        //保存用户名账号
                        saveAccount(et_account.getText().toString());

                        // 是否自动登录
                        saveSPAutoLogin();

                        //获取当前用户的分享次数，并保存至SP
                        getShareTimes2SP();

                        // 跳转到主界面
                        Intent intent = new Intent();
                        // isLogin=true is passed as an extra, and the finishguidactivity broadcast
                        // goes only to receivers holding Constants.BROADCAST_PERMISSION before
                        // this screen finishes.
                        intent.setClass(LoginActivity.this, WelcomeActivity.class);
                        intent.putExtra("isLogin", true);
                        startActivity(intent);
                        Intent intent3 = new Intent();
                        intent3.setAction("com.android.action.finishguidactivity");
                        sendBroadcast(intent3, Constants.BROADCAST_PERMISSION);
                        finish();
                    } else {
                        //dialog停止刷新
                        DialogUtils.DismissProgressDialog();
                        //通用提示
                        ToastUtil.showToastWaring(LoginActivity.this, getString(R.string.login_errorBoth));
                    }
                } catch (Exception e) {
                    //dialog停止刷新
                    DialogUtils.DismissProgressDialog();
                    //通用提示
                    ToastUtil.showToastWaring(LoginActivity.this, getString(R.string.login_fail));

                    e.printStackTrace();
                }
            } else if (RequestId == 1) {//1 获取个人信息
                UserDetail uid = new UserDetail();

                try {
                    uid = JsonDataGetApi.getObject(String.valueOf(Result), uid);
                    if ("0".equals(uid.getResult())) {
                        // On success the parsed detail becomes the shared
                        // CommonUserDetail.userdetail and the raw JSON is saved through
                        // Tool.saveObject under "seriableSpf"; a failing result or parse error
                        // leaves both unchanged.
                        CommonUserDetail.userdetail = uid;
                        Tool.saveObject(LoginActivity.this, Result.toString(), "seriableSpf");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (RequestId == 2) {//2 获取用户配置
                UserConfig userconfig = new UserConfig();
                try {
                    userconfig = JsonDataGetApi.getObject(String.valueOf(Result), userconfig);
                    // Only a "0" result replaces the application's user config; otherwise the
                    // earlier value stays.
                    if ("0".equals(userconfig.getResult())) {
                        ((MyApplication) getApplicationContext()).setUserconfig(userconfig);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        @Override
        public void onCancelled(int RequestId) {

        }
    };

    /**
     * 获取当前用户的分享次数
     * 存放至 SP_SHARE_TIMES 内
     */
    public void getShareTimes2SP() {
        // Capacity 1 because only user_id is sent; the id comes from MyApplication, as in requests
        // 1 and 2.
        HashMap<String, String> map = new HashMap<>(1);
        map.put("user_id", MyApplication.getInstance().getUser_id());
        UtilHttp.enqueue("/api/user/getsharecount", map, new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                // An OkHttp body can be read only once, so the string is kept and used for both
                // logging and parsing.
                String temp = response.body().string();
                com.k.app.Log.i(temp);
                BeanGetShareTimes beanGetShareTimes = new BeanGetShareTimes();
                try {
                    beanGetShareTimes = JsonDataGetApi.getObject(temp, beanGetShareTimes);
                    // Any exception from parsing or from a missing data object is caught and
                    // printed, leaving SP_SHARE_TIMES unchanged.
                    UtilSharedPreferences.setParam(getApplicationContext(), "SP_SHARE_TIMES", beanGetShareTimes.data.getShare_count());

                    com.k.app.Log.i("分享次数：" + beanGetShareTimes.data.getShare_count());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Network failures are ignored and nothing is written.
            @Override
            public void onFailure(Request request, IOException e) {

            }
        });
    }

}
