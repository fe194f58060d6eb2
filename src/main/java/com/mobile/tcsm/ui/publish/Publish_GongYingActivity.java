/*
 * Lets the user pick an industry in four cascading levels for a supply post. Tapping a level's
 * label opens IndustryListActivity with the previous level's ID as parent. The chosen ID and name
 * come back through onActivityResult. Each level can only be opened once the level above has an
 * ID. Every new pick clears all deeper levels, so the four ID fields always describe one
 * consistent path from the top.
 */
package com.mobile.tcsm.ui.publish;

import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.ui.find.IndustryListActivity;
import com.mobile.tcsm.utils.Tool;
import com.brivaren.samecitybusiness.R;

public class Publish_GongYingActivity extends BaseActivity implements View.OnClickListener {

	private TextView industryone_txt;
	private TextView industrytwo_txt;
	private TextView industrythree_txt;
	private TextView industryfour_txt;

	/**
	 * An empty string means the level is not chosen yet; onClick uses this to block opening the
	 * next level.
	 */
	private String industryone_ID = "";
	private String industrytwo_ID = "";
	private String industrythree_ID = "";
	private String industryfour_ID = "";

	private TextView gs_txt_0;
	private TextView gs_txt_1;
	private TextView gs_txt_2;
	private TextView gs_txt_3;
	private TextView gs_txt_4;
	private TextView gs_txt_5;

	@Override
	public void init() {
		setTitleString(getString(R.string.publish_title_gy));
		setTopRightButtonBackGround(R.drawable.rightbg);
		
		industryone_txt = (TextView) findViewById(R.id.industryone_txt);
		industrytwo_txt = (TextView) findViewById(R.id.industrytwo_txt);
		industrythree_txt = (TextView) findViewById(R.id.industrythree_txt);
		industryfour_txt = (TextView) findViewById(R.id.industryfour_txt);

		gs_txt_0 = (TextView) findViewById(R.id.gs_0);
		gs_txt_1 = (TextView) findViewById(R.id.gs_1);
		gs_txt_2 = (TextView) findViewById(R.id.gs_2);
		gs_txt_3 = (TextView) findViewById(R.id.gs_3);
		gs_txt_4 = (TextView) findViewById(R.id.gs_4);
		gs_txt_5 = (TextView) findViewById(R.id.gs_5);

		industryone_txt.setOnClickListener(this);
		industrytwo_txt.setOnClickListener(this);
		industrythree_txt.setOnClickListener(this);
		industryfour_txt.setOnClickListener(this);
		
		gs_txt_0.setOnClickListener(this);
		gs_txt_1.setOnClickListener(this);
		gs_txt_2.setOnClickListener(this);
		gs_txt_3.setOnClickListener(this);
		gs_txt_4.setOnClickListener(this);
		gs_txt_5.setOnClickListener(this);

	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_publish_gy;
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 返回时未带数据（如直接按返回键）则不处理
		if (data == null) {
			return;
		}
		/*
		 * 行业分类一级为0或者1，二级为2，三级为3，四级为4
		 */
		switch (resultCode) {
		// The branch is picked by the resultCode the list screen returns, not by requestCode. Any
		// pick resets every deeper level to its placeholder text, grey colour and empty ID. For
		// example, a new level-2 pick clears levels 3 and 4 even if they were set, so no deeper
		// choice stays under a different parent.
		case 0:
		case 1:
			// If the "id" extra is missing, getStringExtra gives null and the concatenation stores
			// the text "null". That is not empty, so level 2 still unlocks.
			industryone_ID = data.getStringExtra("id") + "";
			industryone_txt.setText(data.getStringExtra("name"));
			// Only the first level switches to 20sp; the other levels keep their layout size and
			// change colour only.
			industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f); // 行业一级字体大小
			industryone_txt.setTextColor(getResources().getColor(R.color.textclo2));

			industrytwo_txt.setText(getString(R.string.twolayer));
			industrythree_txt.setText(getString(R.string.threelayer));
			industryfour_txt.setText(getString(R.string.fourlayer));

			industrytwo_txt.setTextColor(getResources().getColor(R.color.textclo));
			industrythree_txt.setTextColor(getResources().getColor(R.color.textclo));
			industryfour_txt.setTextColor(getResources().getColor(R.color.textclo));

			industrytwo_ID = "";
			industrythree_ID = "";
			industryfour_ID = "";
			break;

		case 2:
			industrytwo_ID = data.getStringExtra("id") + "";
			industrytwo_txt.setText(data.getStringExtra("name"));
			industrytwo_txt.setTextColor(getResources().getColor(R.color.textclo2));

			industrythree_txt.setText(getString(R.string.threelayer));
			industryfour_txt.setText(getString(R.string.fourlayer));

			industrythree_txt.setTextColor(getResources().getColor(R.color.textclo));
			industryfour_txt.setTextColor(getResources().getColor(R.color.textclo));

			industrythree_ID = "";
			industryfour_ID = "";
			break;

		case 3:
			industrythree_txt.setText(data.getStringExtra("name"));
			industrythree_ID = data.getStringExtra("id") + "";
			industrythree_txt.setTextColor(getResources().getColor(R.color.textclo2));

			industryfour_txt.setText(getString(R.string.fourlayer));
			industryfour_txt.setTextColor(getResources().getColor(R.color.textclo));
			industryfour_ID = "";
			break;

		case 4:
			industryfour_txt.setText(data.getStringExtra("name"));
			industryfour_ID = data.getStringExtra("id") + "";
			industryfour_txt.setTextColor(getResources().getColor(R.color.textclo2));
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The top level always lists the children of parent "0", with type and request code both
		// 1.
		case R.id.industryone_txt:
			goToSelectIndustryPage("0", 1, 1);
			break;
		case R.id.industrytwo_txt:
			// Each deeper level needs the ID of the level above; otherwise a toast names the
			// missing level and no screen opens.
			if (Tool.isEmpty(industryone_ID)) {
				Toast.makeText(Publish_GongYingActivity.this, "请先选择一级行业!", Toast.LENGTH_SHORT).show();
				return;
			}
			goToSelectIndustryPage(industryone_ID, 2, 2);
			break;
		case R.id.industrythree_txt:
			if (Tool.isEmpty(industrytwo_ID)) {
				Toast.makeText(Publish_GongYingActivity.this, "请先选择二级行业!", Toast.LENGTH_SHORT).show();
				return;
			}
			goToSelectIndustryPage(industrytwo_ID, 3, 3);
			break;
		case R.id.industryfour_txt:
			if (Tool.isEmpty(industrythree_ID)) {
				Toast.makeText(Publish_GongYingActivity.this, "请先选择三级行业!", Toast.LENGTH_SHORT).show();
				return;
			}
			goToSelectIndustryPage(industrythree_ID, 4, 4);
			break;

		default:
			break;
		}

	}

	/**
	 * Sends the parent ID and level number as "father_id" and "type". Every call here passes the
	 * same number for type and requestCode.
	 */
	private void goToSelectIndustryPage(String father_id, int type, int requestCode) {

		Intent intent1 = new Intent();
		intent1.putExtra("father_id", father_id);
		intent1.putExtra("type", type);
		intent1.setClass(Publish_GongYingActivity.this, IndustryListActivity.class);
		startActivityForResult(intent1, requestCode);
	}

}
