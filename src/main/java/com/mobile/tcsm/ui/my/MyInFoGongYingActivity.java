/*
 * Lets the user pick a category from a four-level hierarchy held in MyApplication.getNewalllevel()
 * and saves the chosen ids to "/api/demand/save". Rows one to three each open IndustryListActivity
 * for the next level down, and level four appears as a selectable grid. The rows must be filled in
 * order: row two needs a level-one id and row three needs a level-two id. init() calls initData(),
 * which pre-fills the rows from the intent's "id" by walking parent ids upward. After a successful
 * save, the page either returns a Bundle of ids and names or opens MyInfoEdit, depending on
 * isPublish.
 */
package com.mobile.tcsm.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.IndustryGridAdapter;
import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.find.IndustryListActivity;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyInFoGongYingActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Rows showing the chosen level names. A text size of 20 marks the row the user should pick
	 * next; filled rows are set to 16.
	 */
	private TextView industryone_txt, industrytwo_txt, industrythree_txt;

	/**
	 * Chosen id per level. An empty string means nothing is chosen, and the Tool.isEmpty checks in
	 * onClick and RightTopButtonClick rely on that.
	 */
	private String industryone_ID = "", industrytwo_ID = "",
			industrythree_ID = "", industryfour_ID = "";

	private GridView gridView = null;

	/**
	 * Children of the level-three item, shown in the grid. They are the same Industry objects as
	 * in the application list, so setting their selected flag changes the shared data.
	 */
	private ArrayList<Industry> fourData = null;

	private IndustryGridAdapter adapter = null;

	private Bundle bundle;

	/**
	 * Only initData uses this field; getFourListData reads the application list into its own local
	 * variable.
	 */
	private ArrayList<Industry> allData = null;

	/**
	 * child is the entry whose id came in the intent. parent1, parent2 and parent3 are its parent,
	 * grandparent and great-grandparent, filled only as far as the chain goes.
	 */
	private Industry child, parent1, parent2, parent3;

	private String currentId, parent1_id, parent2_id, parent3_id;

	/**
	 * Set from the intent. It decides whether a successful save returns a result or opens
	 * MyInfoEdit.
	 */
	private boolean isPublish = false;

	private String selectedFourName;

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_myinfo_xugong;
	}

	@Override
	public void init() {
		setTitleString("供应");
		setTopRightButtonText("发布");
		industryone_txt = (TextView) findViewById(R.id.industryone_txt);
		industrytwo_txt = (TextView) findViewById(R.id.industrytwo_txt);
		industrythree_txt = (TextView) findViewById(R.id.industrythree_txt);
		gridView = (GridView) findViewById(R.id.gridview);
		// Starts empty and is filled only on a successful save when isPublish is false, so the
		// back paths return an empty bundle.
		bundle = new Bundle();
		isPublish = getIntent().getBooleanExtra("isPublish", false);
		currentId = getIntent().getStringExtra("id");
		// Runs before the listeners are attached, so pre-filling the rows cannot trigger a click.
		initData();
		industryone_txt.setOnClickListener(this);
		industrytwo_txt.setOnClickListener(this);
		industrythree_txt.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
	}

	/**
	 * Same as onBackKeyDown: result code 111 with whatever the bundle holds, then the page closes.
	 */
	@Override
	protected void LeftTopButtonClick() {
		Intent intent = new Intent();
		intent.putExtra("bundle", bundle);
		setResult(111, intent);
		finish();
	}

	/**
	 * Only level one is required; lower levels that are still unchosen go to the server as empty
	 * strings.
	 */
	@Override
	protected void RightTopButtonClick() {
		// 提交发布
		if (!Tool.isEmpty(industryone_ID)) {
			// Request id 0 is the only id the interactive callbacks act on.
			exeRequest(0, null, interactive);
		} else {
			ToastUtil.showToastWaring(this, "请选择资源");
		}
	}

	@Override
	protected void VoiceButtonClick() {
	}

	@Override
	protected void onBackKeyDown() {
		Intent intent = new Intent();
		intent.putExtra("bundle", bundle);
		setResult(111, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.industryone_txt:
			// "0" is the father id for the top level. The type and request code both equal the
			// level being chosen.
			goToSelectIndustryPage("0", 1, 1);
			break;
		case R.id.industrytwo_txt:
			if (Tool.isEmpty(industryone_ID)) {
				Toast.makeText(getApplicationContext(), "请先选择一级资源!",
						Toast.LENGTH_SHORT).show();
			} else {
				goToSelectIndustryPage(industryone_ID, 2, 2);
			}

			break;
		case R.id.industrythree_txt:
			if (Tool.isEmpty(industrytwo_ID)) {
				Toast.makeText(getApplicationContext(), "请先选择二级资源!",
						Toast.LENGTH_SHORT).show();
			} else {
				goToSelectIndustryPage(industrytwo_ID, 3, 3);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Opens the list page for children of father_id. The "gy" extra is always true here.
	 */
	private void goToSelectIndustryPage(String father_id, int type,
			int requestCode) {
		Intent intent = new Intent();
		intent.putExtra("father_id", father_id);
		intent.putExtra("type", type);
		intent.putExtra("gy", true);
		intent.setClass(getApplicationContext(), IndustryListActivity.class);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * The switch reads resultCode, not requestCode, so the level being set is decided by the code
	 * the list page returns. Any other code, including RESULT_OK (-1) or RESULT_CANCELED (0), is
	 * ignored, and data is read without a null check.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// Choosing level one clears levels two to four and empties the grid, then enlarges row two
		// as the next step.
		case 1:
			industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			industrytwo_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			industrythree_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			industryone_ID = String.valueOf(data.getStringExtra("id"));
			industryone_txt.setText(data.getStringExtra("name"));
			industryone_txt.setTextColor(getResources().getColor(
					R.color.textclo2));
			industrytwo_txt.setText(getString(R.string.twolayer));
			industrythree_txt.setText(getString(R.string.threelayer));
			industrytwo_txt.setTextColor(getResources()
					.getColor(R.color.textclo));
			industrythree_txt.setTextColor(getResources().getColor(
					R.color.textclo));
			industrytwo_ID = "";
			industrythree_ID = "";
			industryfour_ID = "";
			if (fourData != null) {
				// Cleared in place because the current adapter holds this same list;
				// notifyDataSetChanged then shows an empty grid.
				fourData.clear();
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		// Choosing level two keeps level one, clears levels three and four, and enlarges row
		// three.
		case 2:
			industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			industrytwo_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			industrythree_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			industrytwo_ID = String.valueOf(data.getStringExtra("id"));
			industrytwo_txt.setText(data.getStringExtra("name"));
			industrytwo_txt.setTextColor(getResources().getColor(
					R.color.textclo2));
			industrythree_txt.setText(getString(R.string.threelayer));
			industrythree_txt.setTextColor(getResources().getColor(
					R.color.textclo));
			industrythree_ID = "";
			industryfour_ID = "";
			if (fourData != null) {
				fourData.clear();
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		// Choosing level three sets all rows back to size 16 and rebuilds the grid from the new
		// level's children, with no level-four item chosen.
		case 3:
			industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			industrytwo_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			industrythree_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			industrythree_txt.setText(data.getStringExtra("name"));
			industrythree_ID = String.valueOf(data.getStringExtra("id"));
			industrythree_txt.setTextColor(getResources().getColor(
					R.color.textclo2));
			industryfour_ID = "";
			// getFourListData never returns null, so a failed lookup yields an empty list. The
			// grid is always replaced; its divider is only shown when there is at least one child.
			fourData = getFourListData(industrythree_ID);
			adapter = new IndustryGridAdapter(this, fourData);
			gridView.setAdapter(adapter);
			if (!Tool.isEmpty(fourData)) {
				findViewById(R.id.xuqiuline).setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Scans the whole application list and keeps each item whose parent id equals father_id, in
	 * list order. If an item has a null parent id, equals throws, and the catch returns only what
	 * was collected before that item. Selection flags are left as they are.
	 */
	private ArrayList<Industry> getFourListData(String father_id) {
		ArrayList<Industry> fourList = new ArrayList<Industry>();
		try {
			ArrayList<Industry> allData = MyApplication.getInstance()
					.getNewalllevel();
			if (!Tool.isEmpty(allData) && !Tool.isEmpty(father_id)) {
				for (int i = 0; i < allData.size(); i++) {
					if (allData.get(i).getParent_id().equals(father_id)) {
						fourList.add(allData.get(i));
					}
				}

			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return fourList;
	}

	/**
	 * Finds the intent's item, then follows parent ids up to three steps. How many ancestors are
	 * found decides which rows the item and its ancestors fill. Example: with the chain A←B←C←D
	 * and D as the intent id, A goes to row one, B to row two, C to row three, and D is marked in
	 * the grid.
	 */
	private void initData() {
		try {
			allData = MyApplication.getInstance().getNewalllevel();
			// A null list or null currentId throws here. The catch prints the trace and skips the
			// rest, so the rows keep the styling from the layout.
			for (int i = 0; i < allData.size(); i++) {
				if (currentId.equals(allData.get(i).getId())) {
					child = allData.get(i);
					parent1_id = allData.get(i).getParent_id();
					break;
				}
			}
			// Each upward step runs only if the previous step produced a parent id. A parent id
			// that matches no item leaves that ancestor null and stops the chain.
			if (parent1_id != null) {
				for (int i = 0; i < allData.size(); i++) {
					if (parent1_id.equals(allData.get(i).getId())) {
						parent1 = allData.get(i);
						parent2_id = allData.get(i).getParent_id();
						break;
					}
				}
			}
			if (parent2_id != null) {
				for (int i = 0; i < allData.size(); i++) {
					if (parent2_id.equals(allData.get(i).getId())) {
						parent2 = allData.get(i);
						parent3_id = allData.get(i).getParent_id();
						break;
					}
				}
			}
			if (parent3_id != null) {
				for (int i = 0; i < allData.size(); i++) {
					if (parent3_id.equals(allData.get(i).getId())) {
						parent3 = allData.get(i);
						break;
					}
				}
			}
			// Four levels: the intent's item is level four, so its title is kept in
			// selectedFourName and subData marks it in the grid.
			if (parent1 != null && parent2 != null && parent3 != null) {
				industryone_ID = String.valueOf(parent3.getId());
				industryone_txt.setText(parent3.getTitle());
				industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				industryone_txt.setTextColor(getResources().getColor(
						R.color.textclo2));
				industrytwo_ID = parent2.getId();
				industrytwo_txt.setText(parent2.getTitle());
				industrytwo_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				industrytwo_txt.setTextColor(getResources().getColor(
						R.color.textclo2));
				industrythree_ID = parent1.getId();
				industrythree_txt.setText(parent1.getTitle());
				industrythree_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				industrythree_txt.setTextColor(getResources().getColor(
						R.color.textclo2));
				industryfour_ID = child.getId();
				selectedFourName = child.getTitle();
				fourData = subData(allData, industrythree_ID, industryfour_ID);
				adapter = new IndustryGridAdapter(this, fourData);
				gridView.setAdapter(adapter);
				return;
			} else if (parent1 != null && parent2 != null) {
				industryone_ID = String.valueOf(parent2.getId());
				industryone_txt.setText(parent2.getTitle());
				industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				industryone_txt.setTextColor(getResources().getColor(
						R.color.textclo2));
				industrytwo_ID = parent1.getId();
				industrytwo_txt.setText(parent1.getTitle());
				industrytwo_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				industrytwo_txt.setTextColor(getResources().getColor(
						R.color.textclo2));
				industrythree_ID = child.getId();
				industrythree_txt.setText(child.getTitle());
				industrythree_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				industrythree_txt.setTextColor(getResources().getColor(
						R.color.textclo2));
				industryfour_ID = "";
				fourData = subData(allData, industrythree_ID, industryfour_ID);
				adapter = new IndustryGridAdapter(this, fourData);
				gridView.setAdapter(adapter);
				return;
			} else if (parent1 != null) {
				industryone_ID = String.valueOf(parent1.getId());
				industryone_txt.setText(parent1.getTitle());
				industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				industryone_txt.setTextColor(getResources().getColor(
						R.color.textclo2));
				industrytwo_ID = child.getId();
				industrytwo_txt.setText(child.getTitle());
				industrytwo_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				industrytwo_txt.setTextColor(getResources().getColor(
						R.color.textclo2));
				industrythree_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				industrythree_txt.setText(getString(R.string.threelayer));
				industrythree_txt.setTextColor(getResources().getColor(
						R.color.textclo));
				industrythree_ID = "";
				industryfour_ID = "";
				return;
			} else if (child != null) {
				industryone_ID = String.valueOf(child.getId());
				industryone_txt.setText(child.getTitle());
				industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				industryone_txt.setTextColor(getResources().getColor(
						R.color.textclo2));
				industrytwo_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				industrytwo_txt.setText(getString(R.string.twolayer));
				industrytwo_txt.setTextColor(getResources().getColor(
						R.color.textclo));
				industrythree_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				industrythree_txt.setText(getString(R.string.threelayer));
				industrythree_txt.setTextColor(getResources().getColor(
						R.color.textclo));
				industrytwo_ID = "";
				industrythree_ID = "";
				industryfour_ID = "";
				return;
			}
			// No item matched currentId. Row one is enlarged as the first pick and the lower rows
			// show their placeholder strings.
			industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			industryone_txt.setTextColor(getResources().getColor(
					R.color.textclo2));
			industrytwo_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			industrytwo_txt.setText(getString(R.string.twolayer));
			industrytwo_txt
					.setTextColor(getResources().getColor(R.color.textclo));
			industrythree_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			industrythree_txt.setText(getString(R.string.threelayer));
			industrythree_txt.setTextColor(getResources().getColor(
					R.color.textclo));
			industrytwo_ID = "";
			industrythree_ID = "";
			industryfour_ID = "";
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Keeps every item whose parent is parent_id and marks the one whose id is child_id. Every
	 * other kept item is cleared. The flag is set on the Industry objects from getNewalllevel(),
	 * not on copies.
	 */
	private ArrayList<Industry> subData(ArrayList<Industry> allData,
			String parent_id, String child_id) {
		ArrayList<Industry> subList = new ArrayList<Industry>();
		for (int i = 0; i < allData.size(); i++) {
			if (parent_id.equals(allData.get(i).getParent_id())) {
				if (child_id != null && !"".equals(child_id)
						&& child_id.equals(allData.get(i).getId())) {
					allData.get(i).setSelected(true);
				} else {
					allData.get(i).setSelected(false);
				}
				subList.add(allData.get(i));
			}
		}
		return subList;
	}

	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int id) {
		}

		@Override
		public void onPostExecute(Object result, int id) {
			if (id == 0) {
				// An empty response is ignored without a toast, and the page stays open.
				if (!Tool.isEmpty(result)) {
					OneResult oneResult = new OneResult();
					try {
						oneResult = JsonDataGetApi.getObject(
								String.valueOf(result), oneResult);
						// A result of "0" counts as success; any other value shows the failure
						// toast and keeps the page open.
						if ("0".equals(oneResult.getResult())) {
							if (!isPublish) {
								// Names are read from the row text views, so a level left unchosen
								// returns its placeholder text. level4_name is null unless a grid
								// item was tapped or initData pre-selected one.
								bundle.putString("level1_id", industryone_ID);
								bundle.putString("level1_name", industryone_txt
										.getText().toString());
								bundle.putString("level2_id", industrytwo_ID);
								bundle.putString("level2_name", industrytwo_txt
										.getText().toString());
								bundle.putString("level3_id", industrythree_ID);
								bundle.putString("level3_name",
										industrythree_txt.getText().toString());
								bundle.putString("level4_id", industryfour_ID);
								bundle.putString("level4_name", selectedFourName);
								Intent intent = new Intent();
								intent.putExtra("bundle", bundle);
								setResult(RESULT_OK, intent);
								ToastUtil
										.showImageNoTextToast(
												MyInFoGongYingActivity.this,
												500, R.drawable.fabu_sucsess);
							} else {
								// When isPublish is true, no result is set and MyInfoEdit is
								// started instead.
								Intent in = new Intent(
										MyInFoGongYingActivity.this,
										MyInfoEdit.class);
								ToastUtil
										.showImageNoTextToast(
												MyInFoGongYingActivity.this,
												500, R.drawable.fabu_sucsess);
								startActivity(in);
							}
							// Runs for both success branches, after the toast and, when isPublish
							// is true, after MyInfoEdit is started.
							finish();
						} else {
							ToastUtil.showToastWaring(
									MyInFoGongYingActivity.this,
									getString(R.string.didfail));
						}
					} catch (Exception e) {
						ToastUtil.showToastWaring(MyInFoGongYingActivity.this,
								getString(R.string.didfail));
						e.printStackTrace();
					}
				}
			}

		}

		@Override
		public Object doInBackground(Object arg, int id) {
			// Runs off the UI thread and reads the id fields as they are when the request runs.
			// All four levels are always sent, with empty strings for unchosen levels.
			if (id == 0) {
				String str = null;
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				params.put("industry_level1", industryone_ID);
				params.put("industry_level2", industrytwo_ID);
				params.put("industry_level3", industrythree_ID);
				params.put("industry_level4", industryfour_ID);
				str = RequestDataManager
						.GetResultByParam("/api/demand/save", params);
				return str;
			}
			return null;
		}

		@Override
		public void onCancelled(int id) {
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Single selection: the tapped item is marked and every other item in fourData is cleared.
		// selectedFourName is set here, or by initData for a level four preset from the intent.
		selectedFourName = fourData.get(position).getTitle();
		industryfour_ID = fourData.get(position).getId();
		// position indexes fourData directly because the adapter was built over this same list in
		// onActivityResult or initData.
		for (int i = 0; i < fourData.size(); i++) {
			if (position == i) {
				fourData.get(i).setSelected(true);
			} else {
				fourData.get(i).setSelected(false);
			}
		}

		// The adapter is null only if no level-three item has been chosen; in that case there are
		// no grid items to tap.
		if (adapter != null) {

			adapter.notifyDataSetChanged();
		}
	}
}
