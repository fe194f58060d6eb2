/*
 * Feedback screen where the user types up to 500 characters of content and a contact field, and a
 * live label shows how many characters are left. Submitting non-blank content opens a progress
 * dialog and hands the interactive callbacks to exeRequest. doInBackground posts the contact, the
 * content and the application's user id to /api/feedback/add. onPostExecute closes the dialog and
 * shows a success or failure toast based on the parsed result. callBtnnClick places a call to
 * whatever number my400_txt currently shows.
 */
package com.mobile.tcsm.ui.my;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class MyViewActivity extends BaseActivity implements TextWatcher{

	private TextView my400_txt;
	private Button submit_Btn;
	private EditText content_etxt ,phone_etxt;
	private TextView suggest_num;
	@Override
	public void init() 
	{
		setTitleString(getString(R.string.myview));
		my400_txt = (TextView) findViewById(R.id.my400_txt);
		submit_Btn = (Button) findViewById(R.id.submit_Btn);
		content_etxt=(EditText)findViewById(R.id.content_etxt);
		// The 500 here must stay equal to the 500 in onTextChanged, or the remaining-count label
		// stops matching the real limit.
		content_etxt.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});//最多输入500个字符
		// Registering the activity itself as the watcher sends every edit to onTextChanged, which
		// refreshes suggest_num.
		content_etxt.addTextChangedListener(this);
		phone_etxt=(EditText)findViewById(R.id.phone_etxt);
		suggest_num = (TextView) findViewById(R.id.suggest_num_tv);//显示剩余字数
		
		submit_Btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{	
				// Trimming makes whitespace-only content count as empty, so it is never sent. The
				// contact field is not checked at all and may go out blank.
				if(content_etxt.getText().toString().trim().equals("")){//内容为空
					ToastUtil.showToastWaring(MyViewActivity.this, "请填写内容");
				}else{
					DialogUtils.startProgressDialog(MyViewActivity.this);//显示对话框
					// The dialog opened just above is closed only in onPostExecute.
					exeRequest(0, null,interactive);
				}
			}
	   });
		
	}
	
	@Override
	protected int getCurrentLayoutID() 
	{
		return R.layout.activity_myview;
	}

	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	@Override
	protected void RightTopButtonClick() 
	{
		
	}
	
	@Override
	protected void VoiceButtonClick() 
	{
		
	}
	
	@Override
	protected void onBackKeyDown() 
	{
		finish();
	}
	
	public void callBtnnClick(View view) 
	{
		String phonenum = my400_txt.getText().toString();
		// ACTION_CALL places the call directly instead of opening the dialer, and the label text
		// is used unchanged after "tel:".
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phonenum));
		startActivity(intent);
	}
	/**
	 * 意见反馈
	 */
	Interactive interactive = new Interactive() {

		@Override
		public Object doInBackground(Object arg0,int rectype) {
			String result = null;
			Map<String, String> params = new HashMap<String, String>();
			params.put("contact", phone_etxt.getText().toString().trim());
			params.put("content", content_etxt.getText().toString().trim());
			params.put("user_id", MyApplication.getInstance().getUser_id());
			result = RequestDataManager.GetResultByParam("/api/feedback/add",params);
			return result;
		}

		@Override
		public void onPostExecute(Object tesult,int rectype) {
			DialogUtils.DismissProgressDialog();//关闭对话框
			OneResult res = new OneResult();
			try {
				// String.valueOf turns a null response into the text "null" here rather than
				// throwing.
				res = JsonDataGetApi.getObject(String.valueOf(tesult),res);
				// Only a result of "0" counts as success. A parse exception is printed and shown
				// as a failure toast.
				if ("0".equals(res.getResult())) {
					
					ToastUtil.showToastSuccess(MyViewActivity.this,getString(R.string.didsucess));
														
				} else {
					ToastUtil.showToastWaring(MyViewActivity.this,getString(R.string.didfail));
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToastWaring(MyViewActivity.this,getString(R.string.didfail));
			}
		}

		@Override
		public void onPreExecute(int rectype) {
			
		}

		@Override
		public void onCancelled(int rectype) {
			
		}
	};
	
	@Override
	public void afterTextChanged(Editable arg0) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Counts the whole field rather than the changed span. For example, 120 characters shows
		// "380字", and a field full at the 500 cap shows "0字".
		suggest_num.setText((500-content_etxt.getText().toString().length())+"字");		
	}
	

}
