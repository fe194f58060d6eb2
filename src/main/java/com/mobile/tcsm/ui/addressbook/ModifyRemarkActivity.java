/*
 * Lets the user set a remark name for another user, whose id arrives as the "user_id" intent
 * extra. The top-right button checks that the trimmed text is non-empty, shows a progress dialog
 * and starts request 0. The background step then posts the current user, memo_user_id and the
 * trimmed text. The reply closes the dialog, and a result of "0" also closes the screen.
 */
package com.mobile.tcsm.ui.addressbook;

import android.text.InputFilter;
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
import com.mobile.tcsm.utils.Tool;
import com.brivaren.samecitybusiness.R;

import java.util.HashMap;
import java.util.Map;

/**
 * @Title: ModifyRemarkActivity
 * @Description: 修改备注
 */
public class ModifyRemarkActivity extends BaseActivity {
	private EditText et;
	/**
	 * Id of the user the remark is for, read from the intent in init.
	 */
	protected String memo_user_id;

	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int id) {

		}

		@Override
		public Object doInBackground(Object input, int id) {
			// The request id is ignored because this screen sends only one kind of request.
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", MyApplication.getInstance().getUser_id());
			params.put("memo_user_id", memo_user_id);
			params.put("name", et.getText().toString().trim());
			Log.v("hl", "ModifyRemarkActivity,memo_user_id=" + memo_user_id);
			String ress = RequestDataManager.GetResultByParam("/api/user/addmemoname", params);
			return ress;
		}

		@Override
		public void onPostExecute(Object result, int id) {
			// Dismissing first closes the dialog on the success, failure and parse-error paths
			// alike.
			DialogUtils.DismissProgressDialog();
			OneResult res = new OneResult();
			try {
				res = JsonDataGetApi.getObject(String.valueOf(result), res);
				if ("0".equals(res.getResult())) {
					ToastUtil.showToastWaring(ModifyRemarkActivity.this, getString(R.string.addsuccess));
					finish();
				} else {
					ToastUtil.showToastWaring(ModifyRemarkActivity.this, getString(R.string.addfaile));
				}

			} catch (Exception e) {
				// A reply that cannot be parsed shows the same failure toast as a non-"0" result.
				ToastUtil.showToastWaring(ModifyRemarkActivity.this, getString(R.string.addfaile));
				e.printStackTrace();
			}
		}

		@Override
		public void onCancelled(int id) {

		}
	};

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_modifyremark;
	}

	@Override
	public void init() {
		setTitleString(getString(R.string.remark));
		setTopLeftButtonBackGround(R.drawable.ic_cancelbg);
		setTopRightButtonBackGround(R.drawable.rightbg);
		et = (EditText) findViewById(R.id.et);
		memo_user_id = getIntent().getStringExtra("user_id");
		// Input is capped at 20 characters.
		et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
	}

	@Override
	protected void RightTopButtonClick() {
		// Text of only spaces counts as empty after trim, so an error is set on the field and no
		// request is sent.
		if (Tool.isEmpty(et.getText().toString().trim())) {
			et.setError(getString(R.string.emptyremark));
		} else {
			DialogUtils.startProgressDialog(ModifyRemarkActivity.this);
			exeRequest(0, null, interactive);
		}
	}

	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	@Override
	protected void VoiceButtonClick() {
	}

	@Override
	protected void onBackKeyDown() {
		finish();
	}
}
