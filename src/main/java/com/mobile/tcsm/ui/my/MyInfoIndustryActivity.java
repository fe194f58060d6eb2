/*
 * Lets the user pick a four-level industry hierarchy and submit it to the server as a profile
 * edit. Each level's label opens IndustryListActivity with the parent level's id. The returned id
 * and name fill that level and reset all deeper levels, so a deeper level can only be opened once
 * its parent has an id. The four id strings are the state shared with the background request. The
 * top-right button sends them only when a first-level id is set, and the reply's result field
 * picks the toast.
 */
package com.mobile.tcsm.ui.my;

import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.find.IndustryListActivity;
import com.mobile.tcsm.utils.Tool;
import com.brivaren.samecitybusiness.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 行业选择
 */
public class MyInfoIndustryActivity extends BaseActivity implements
		View.OnClickListener {
	/** 一级行业 */
	private TextView industryone_txt;
	/** 二级行业 */
	private TextView industrytwo_txt;
	/** 三级行业 */
	private TextView industrythree_txt;
	/** 四级行业 */
	private TextView industryfour_txt;
	/** 行业id */
	private String industryone_ID = "", industrytwo_ID = "",
			industrythree_ID = "", industryfour_ID = "";

	/**
	 * Wires the four level labels to onClick. Because all ids start empty, only level one can be
	 * opened at first.
	 */
	@Override
	public void init() {
		setTitleString("行业");
		setTopRightButtonBg(R.drawable.rightbg);
		industryone_txt = (TextView) findViewById(R.id.industryone_txt);
		industrytwo_txt = (TextView) findViewById(R.id.industrytwo_txt);
		industrythree_txt = (TextView) findViewById(R.id.industrythree_txt);
		industryfour_txt = (TextView) findViewById(R.id.industryfour_txt);
		industryone_txt.setOnClickListener(this);
		industrytwo_txt.setOnClickListener(this);
		industrythree_txt.setOnClickListener(this);
		industryfour_txt.setOnClickListener(this);
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_myinfo_xugong;
	}

	private GridView gridview_area;

	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	@Override
	protected void RightTopButtonClick() {
		// Only the first level is required. Deeper ids that were never picked are sent as empty
		// strings.
		if (!Tool.isEmpty(industryone_ID)) {
			exeRequest(0, null, interactive);
		} else {
			Toast.makeText(getApplicationContext(), "请选择行业", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Code 0 is the only code this handler builds a request for. Any other code makes
	 * doInBackground return null.
	 */
	Interactive interactive = new Interactive() {

		@Override
		public Object doInBackground(Object PostData, int ApiCode) {
			Map<String, String> param = new HashMap<String, String>();
			switch (ApiCode) {
			case 0:
				// All four ids are always sent together, so after a new first level the cleared
				// deeper levels go out empty.
				param.put("user_id", MyApplication.getInstance().getUser_id());
				param.put("industry_level1", industryone_ID);
				param.put("industry_level2", industrytwo_ID);
				param.put("industry_level3", industrythree_ID);
				param.put("industry_level4", industryfour_ID);
				return RequestDataManager.GetResultByParam("/api/user/edit", param);

			default:
				break;
			}
			return null;
		}

		@Override
		public void onPostExecute(Object result, int ApiCode) {
			if (ApiCode == 0) {
				// An empty result shows no toast. A parse failure is printed and shows the failure
				// toast.
				if (!Tool.isEmpty(result)) {
					OneResult oneResult = new OneResult();
					try {
						oneResult = JsonDataGetApi.getObject(
								String.valueOf(result), oneResult);
						// Only a result field of "0" counts as success. Any other value, including
						// null, shows the failure toast.
						if ("0".equals(oneResult.getResult())) {
							Toast.makeText(getApplicationContext(), "提交成功",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), "提交失败",
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "提交失败",
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		}

		@Override
		public void onPreExecute(int ApiCode) {
		}

		@Override
		public void onCancelled(int ApiCode) {
		}

	};

	@Override
	protected void onBackKeyDown() {
		finish();
	}

	@Override
	protected void VoiceButtonClick() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 一级行业 */
		case R.id.industryone_txt:
			// Level one has no parent, so "0" is passed as father_id. Type and request code both
			// equal the level number.
			goToSelectIndustryPage("0", 1, 1);
			break;
		/** 二级行业 */
		case R.id.industrytwo_txt:
			if (!Tool.isEmpty(industryone_ID)) {
				goToSelectIndustryPage(industryone_ID, 2, 2);
			} else {
				Toast.makeText(getApplicationContext(), "请先选择一级行业!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		/** 三级行业 */
		case R.id.industrythree_txt:
			if (!Tool.isEmpty(industrytwo_ID)) {
				goToSelectIndustryPage(industrytwo_ID, 3, 3);
			} else {
				Toast.makeText(getApplicationContext(), "请先选择二级行业!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		/** 四级行业 */
		case R.id.industryfour_txt:
			if (!Tool.isEmpty(industrythree_ID)) {
				goToSelectIndustryPage(industrythree_ID, 4, 4);
			} else {
				Toast.makeText(getApplicationContext(), "请先选择三级行业!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * 选择行业
	 * 
	 * @param father_id
	 * @param type
	 * @param requestCode
	 */
	private void goToSelectIndustryPage(String father_id, int type,
			int requestCode) {
		// The picker gets the parent id and the level as "type", and its reply comes back through
		// onActivityResult.
		Intent intent1 = new Intent();
		intent1.putExtra("father_id", father_id);
		intent1.putExtra("type", type);
		intent1.setClass(getApplicationContext(), IndustryListActivity.class);
		startActivityForResult(intent1, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode, so the picker's result code must equal the
		// level it filled (1 to 4). RESULT_OK (-1), RESULT_CANCELED (0) and any other code change
		// nothing.
		switch (resultCode) {
		case 1:
			// String.valueOf turns a missing id extra into the four-character string "null" rather
			// than a null reference.
			industryone_ID = String.valueOf(data.getStringExtra("id"));
			industryone_txt.setText(data.getStringExtra("name"));
			industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			industryone_txt.setTextColor(getResources()
					.getColor(R.color.textclo2));
			// A new first level invalidates the rest. Levels two to four go back to their
			// placeholder text and colour, and their ids are cleared so they must be picked again
			// in order.
			industrytwo_txt.setText(getString(R.string.twolayer));
			industrythree_txt.setText(getString(R.string.threelayer));
			industryfour_txt.setText(getString(R.string.fourlayer));
			industrytwo_txt.setTextColor(getResources()
					.getColor(R.color.textclo));
			industrythree_txt.setTextColor(getResources().getColor(
					R.color.textclo));
			industryfour_txt
					.setTextColor(getResources().getColor(R.color.textclo));
			industrytwo_ID = "";
			industrythree_ID = "";
			industryfour_ID = "";
			break;
		case 2:
			// Same cascade one level down: levels three and four are reset and level one is kept.
			industrytwo_ID = String.valueOf(data.getStringExtra("id"));
			industrytwo_txt.setText(data.getStringExtra("name"));
			industrytwo_txt.setTextColor(getResources()
					.getColor(R.color.textclo2));
			industrythree_txt.setText(getString(R.string.threelayer));
			industryfour_txt.setText(getString(R.string.fourlayer));
			industrythree_txt.setTextColor(getResources().getColor(
					R.color.textclo));
			industryfour_txt
					.setTextColor(getResources().getColor(R.color.textclo));
			industrythree_ID = "";
			industryfour_ID = "";
			break;
		case 3:
			industrythree_txt.setText(data.getStringExtra("name"));
			industrythree_ID = String.valueOf(data.getStringExtra("id"));
			industrythree_txt.setTextColor(getResources().getColor(
					R.color.textclo2));
			industryfour_txt.setText(getString(R.string.fourlayer));
			industryfour_txt
					.setTextColor(getResources().getColor(R.color.textclo));
			industryfour_ID = "";
			break;
		case 4:
			// Level four is the last, so nothing below it is reset.
			industryfour_txt.setText(data.getStringExtra("name"));
			industryfour_ID = String.valueOf(data.getStringExtra("id"));
			industryfour_txt.setTextColor(getResources().getColor(
					R.color.textclo2));
			break;
		}
	}

}
