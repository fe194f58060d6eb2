/*
 * Name-editing screen whose field starts with the "name" extra. The top-left button saves by
 * posting the trimmed name and the application's user id to /api/user/edit. On a "0" result the
 * typed name goes back into the launching intent as "name1" and is returned with result code 4000.
 * Any other result or parse failure shows the failure toast and keeps the screen open.
 */
package com.mobile.tcsm.ui.my;

import android.content.Intent;
import android.widget.EditText;

import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.StringUtils;
import com.mobile.tcsm.utils.ToastUtil;
import com.brivaren.samecitybusiness.R;

import java.util.HashMap;
import java.util.Map;

public class NameCardActivity extends BaseActivity {
	private EditText  editname;
	@Override
	public void init() {
		setTitleString(getString(R.string.edname));
		editname = (EditText)findViewById(R.id.namecard);
		editname.setText(getIntent().getStringExtra("name"));
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_namecard;
	}

	@Override
	protected void LeftTopButtonClick() {
		// A blank name skips the length check and is sent as an empty string. The first and last
		// branches make the same request.
		if(editname.getText().toString().trim().equals("")){
			
			exeRequest(0, null, interactive);
			
		}else if(StringUtils.length(editname.getText().toString().trim())>10){
			
			// Names whose StringUtils.length exceeds 10 stay on screen with this warning, and no
			// request is made.
			ToastUtil.showToastWaring(this,"中文名字限5个字，英文名字限10个字");
		}else
		{
			exeRequest(0, null, interactive);
		}
	}

	@Override
	protected void RightTopButtonClick() {
		
	}

	@Override
	protected void onBackKeyDown() {
		// Back finishes without setResult, so nothing is sent to the server and the caller gets
		// RESULT_CANCELED.
		finish();
	}

	@Override
	protected void VoiceButtonClick() {
		
	}

	Interactive interactive = new Interactive() {

		@Override
		public Object doInBackground(Object arg0,int rectype) {
			String result = null;

			Map<String, String> params = new HashMap<String, String>();
			params.put("name", editname.getText().toString().trim());
			params.put("user_id",  MyApplication.getInstance().getUser_id());
			result = RequestDataManager.GetResultByParam("/api/user/edit",
					params);
			return result;
		}

		@Override
		public void onPostExecute(Object tesult,int rectype) {
			DialogUtils.DismissProgressDialog();
			OneResult res = new OneResult();
			try {
				res = JsonDataGetApi.getObject(String.valueOf(tesult),res);
				if ("0".equals(res.getResult())) {
					Intent intent = getIntent();
					// The returned name is the untrimmed field text, while the server received the
					// trimmed one.
					intent.putExtra("name1",editname.getText().toString());
					// 4000 is a custom result code rather than RESULT_OK, so the caller has to
					// check for this exact value.
					setResult(4000,intent);	
					finish();
				} else {
					ToastUtil.showToastWaring(NameCardActivity.this,getString(R.string.didfail));
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToastWaring(NameCardActivity.this,getString(R.string.didfail));
			}
		}

		@Override
		public void onPreExecute(int rectype) {
			
		}

		@Override
		public void onCancelled(int rectype) {
			
		}
	};
}
