/*
 * Lets the user pick a four-level resource category and save it as a demand through the
 * /api/supply/save request. The three text views open IndustryListActivity for levels one to
 * three, and each level can be opened only once the level above it is set. onActivityResult stores
 * the returned id and name and clears every lower level; after level three it fills the grid with
 * level-four children, from which onItemClick picks one. initData runs from init and prefills the
 * levels by walking parent ids upward from the id extra through the application-wide hierarchy
 * list. The publish button needs only level one; on a "0" result the activity either returns the
 * chosen ids and names with RESULT_OK or, when isPublish is set, opens MyInfoEdit, then finishes.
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

/**
 * The activity is its own listener for the three level views and for the level-four grid.
 */
public class MyInFoXuQiuActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Text views for levels one to three; they show the chosen name or a placeholder string, and a
	 * click on one opens the picker for that level.
	 */
	private TextView industryone_txt;
	private TextView industrytwo_txt;
	private TextView industrythree_txt;

	//GridView
	private GridView gridView;
	//返回给上个页面的值
	private Bundle bundle;
	/**
	 * Ids chosen for levels one to four. An empty string means not chosen, which Tool.isEmpty
	 * tests before a lower level may be opened or the save sent.
	 */
	private String industryone_ID = "";
	private String industrytwo_ID = "";
	private String industrythree_ID = "";
	private String industryfour_ID = "";

	/**
	 * Level-four children of the current level three, shown in gridView through adapter. Both stay
	 * null until a level three is picked or prefilled.
	 */
	private ArrayList<Industry> fourData = null;
	private IndustryGridAdapter adapter = null;

	/**
	 * Hierarchy list read from MyApplication in initData and searched there for the id extra and
	 * its ancestors.
	 */
	private ArrayList<Industry> allData = null;

	/**
	 * From the isPublish extra: when true, a successful save opens MyInfoEdit instead of returning
	 * a result.
	 */
	private boolean isPublish = false;

	// 获取上个页面的传值
	private String currentId;
	/**
	 * Item whose id equals currentId, then its parent, grandparent and great-grandparent with
	 * their ids, as found by initData. How many ancestors are found decides which level currentId
	 * fills.
	 */
	private Industry child;
	private String parent1_id;
	private Industry parent1;
	private String parent2_id;
	private Industry parent2;
	private String parent3_id;
	private Industry parent3;
	/**
	 * Title of the chosen level-four item, returned as level4_name after a save.
	 */
	private String selectedFourName;

	public void init() {
		setTitleString("需求");
		setTopRightButtonText("发布");

		//绑定控件ID
		industryone_txt = (TextView) findViewById(R.id.industryone_txt);
		industrytwo_txt = (TextView) findViewById(R.id.industrytwo_txt);
		industrythree_txt = (TextView) findViewById(R.id.industrythree_txt);
		gridView = (GridView) findViewById(R.id.gridview);

		// Starts empty; only a successful save without isPublish puts level ids and names into it.
		bundle = new Bundle();
		isPublish = getIntent().getBooleanExtra("isPublish", false);
		currentId = getIntent().getStringExtra("id");
		// initData writes into the views and reads currentId, so it must run after both are bound
		// above.
		initData();
		//注册点击事件
		industryone_txt.setOnClickListener(this);
		industrytwo_txt.setOnClickListener(this);
		industrythree_txt.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
	}



	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_myinfo_xugong;
	}

	@Override
	protected void LeftTopButtonClick() {
		// The top-left button and the back key both finish with result code 222 and the bundle,
		// which holds nothing unless the save path has filled it.
		Intent intent = new Intent();
		intent.putExtra("bundle", bundle);
		setResult(222, intent);
		finish();
	}

	@Override
	protected void VoiceButtonClick() {

	}

	@Override
	protected void RightTopButtonClick() {
		// Only level one is required; lower levels still set to "" are sent as empty values.
		if (!Tool.isEmpty(industryone_ID)) {

			exeRequest(0, null, interactive);



		} else {
			ToastUtil.showToastWaring(this, "请选择资源");
		}

	}

	@Override
	protected void onBackKeyDown() {
		Intent intent = new Intent();
		intent.putExtra("bundle", bundle);
		setResult(222, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		// The request code equals the level, 1 to 3, and level one is listed under the father id
		// "0".
		switch (v.getId()) {
		case R.id.industryone_txt:
			goToSelectIndustryPage("0", 1, 1);
			break;
		case R.id.industrytwo_txt:
			if (Tool.isEmpty(industryone_ID)) {
					Toast.makeText(getApplicationContext(), "请先选择一级资源!", Toast.LENGTH_SHORT).show();
			} else {
				goToSelectIndustryPage(industryone_ID, 2, 2);
			}
			break;
		case R.id.industrythree_txt:
			if (Tool.isEmpty(industrytwo_ID)) {
					Toast.makeText(getApplicationContext(), "请先选择二级资源!", Toast.LENGTH_SHORT).show();
			} else {
				goToSelectIndustryPage(industrytwo_ID, 3, 3);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 页面跳转至选择行业列表页面
	 * 
	 * @param father_id
	 * @param type
	 *            资源级别
	 * @param requestCode
	 */
	private void goToSelectIndustryPage(String father_id, int type, int requestCode) {
		// Sends the father id, the level as type, and xq=true to IndustryListActivity; the answer
		// comes back to onActivityResult.
		Intent intent = new Intent();
		intent.putExtra("father_id", father_id);
		intent.putExtra("type", type);
		intent.putExtra("xq", true);
		intent.setClass(getApplicationContext(), IndustryListActivity.class);
		startActivityForResult(intent, requestCode);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode: 1, 2 and 3 name the level that came back, and
		// any other code, such as RESULT_CANCELED, changes nothing. In each branch the next level
		// to pick is drawn at 20sp and the others at 16sp.
		switch (resultCode) {
		case 1:
			industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			industrytwo_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			industrythree_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			// String.valueOf turns a missing id extra into the text "null", which is not the empty
			// string used for unset levels.
			industryone_ID = String.valueOf(data.getStringExtra("id"));
			industryone_txt.setText(data.getStringExtra("name"));
			industryone_txt.setTextColor(getResources().getColor(R.color.textclo2));
			industrytwo_txt.setText(getString(R.string.twolayer));
			industrythree_txt.setText(getString(R.string.threelayer));
			industrytwo_txt.setTextColor(getResources().getColor(R.color.textclo));
			industrythree_txt.setTextColor(getResources().getColor(R.color.textclo));

			// 当一级菜单切换的时候
			// 把二级、三级和四级资源清空
			industrytwo_ID = "";
			industrythree_ID = "";
			industryfour_ID = "";
			// fourData is emptied in place and the adapter redrawn, so the grid shows no
			// level-four items left over from the old level three.
			if (fourData != null) {
				fourData.clear();
			}

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

			break;
		case 2:
			industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			industrytwo_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			industrythree_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			// Choosing level two keeps level one and resets levels three and four in the same way
			// as above.
			industrytwo_ID = String.valueOf(data.getStringExtra("id"));
			industrytwo_txt.setText(data.getStringExtra("name"));
			industrytwo_txt.setTextColor(getResources().getColor(R.color.textclo2));
			industrythree_txt.setText(getString(R.string.threelayer));
			industrythree_txt.setTextColor(getResources().getColor(R.color.textclo));
			industrythree_ID = "";
			industryfour_ID = "";

			if (fourData != null) {
				fourData.clear();
			}

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		case 3:
			industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			industrytwo_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			industrythree_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			industrythree_txt.setText(data.getStringExtra("name"));
			industrythree_ID = String.valueOf(data.getStringExtra("id"));
			industrythree_txt.setTextColor(getResources().getColor(R.color.textclo2));
			industryfour_ID = "";

			// The grid always gets a new adapter, and xuqiuline is shown only when the new level
			// three has children. With none, xuqiuline stays as it was.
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
	 * 根据三级资源查询其第四级资源
	 *
	 * @param father_id
	 * @return
	 */
	private ArrayList<Industry> getFourListData(String father_id) {
		// Scans the whole hierarchy for items whose parent_id equals father_id. An empty list
		// comes back when the data or father_id is empty, and any Throwable ends the scan,
		// returning the items matched so far.
		ArrayList<Industry> fourList = new ArrayList<Industry>();
		try {
			ArrayList<Industry> allData = MyApplication.getInstance().getNewalllevel();

			if (!Tool.isEmpty(allData)) {
				if (!Tool.isEmpty(father_id)) {
					for (int i = 0; i < allData.size(); i++) {
						if (allData.get(i).getParent_id().equals(father_id)){
							fourList.add(allData.get(i));
						}
					}
				}
			}
		}catch (Throwable e){
			e.printStackTrace();
		}

		return fourList;
	}

	/**
	 * Request callbacks handed to exeRequest by RightTopButtonClick; only doInBackground and
	 * onPostExecute do work.
	 */
	Interactive interactive = new Interactive() {
		public void onPreExecute(int requestCode) {

		}

		public Object doInBackground(Object params, int requestCode) {
			// Sends the user id and the four level ids as they stand when the call runs; unset
			// levels go as "".
			Map<String, String> urlParams = new HashMap<>();
			urlParams.put("user_id", MyApplication.getInstance().getUser_id());
			urlParams.put("industry_level1", industryone_ID);
			urlParams.put("industry_level2", industrytwo_ID);
			urlParams.put("industry_level3", industrythree_ID);
			urlParams.put("industry_level4", industryfour_ID);
			String res = RequestDataManager.GetResultByParam("/api/supply/save", urlParams);
			return res;
		}

		public void onPostExecute(Object result, int requestCode) {
			// 转JSON
			if (!Tool.isEmpty(result)) {
				OneResult oneResult = new OneResult();
				try {
					oneResult = JsonDataGetApi.getObject(String.valueOf(result), oneResult);
					if ("0".equals(oneResult.getResult())){
						// The names are read from the text views, so an unset level returns its
						// placeholder text, such as the twolayer or threelayer string.
						if (!isPublish) {
							bundle.putString("level1_id", industryone_ID);
							bundle.putString("level1_name", industryone_txt.getText().toString());
							bundle.putString("level2_id", industrytwo_ID);
							bundle.putString("level2_name", industrytwo_txt.getText().toString());
							bundle.putString("level3_id", industrythree_ID);
							bundle.putString("level3_name", industrythree_txt.getText().toString());
							bundle.putString("level4_id", industryfour_ID);
							// Set by onItemClick or, for a preselected level four, by initData.
							bundle.putString("level4_name", selectedFourName);
							Intent intent = new Intent();
							intent.putExtra("bundle", bundle);
							setResult(RESULT_OK, intent);

							//调用Toast
							ToastUtil.showImageNoTextToast(MyInFoXuQiuActivity.this, 500, R.drawable.fabu_sucsess);

						} else {
							// With isPublish, MyInfoEdit is started and no result is set for the
							// caller.
							Intent in = new Intent(MyInFoXuQiuActivity.this,MyInfoEdit.class);
							//调用Toast
							ToastUtil.showImageNoTextToast(MyInFoXuQiuActivity.this, 500, R.drawable.fabu_sucsess);
							startActivity(in);
						}

						// Reached in both success branches, after the result is set or the new
						// activity started.
						finish();
					}else {
						ToastUtil.showToastWaring(MyInFoXuQiuActivity.this, getString(R.string.didfail));
					}

				} catch (Exception e) {
					ToastUtil.showToastWaring(MyInFoXuQiuActivity.this, getString(R.string.didfail));
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onCancelled(int Requestcode) {

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes fourData, the list the adapter was built from. The loop below leaves
		// exactly the clicked item flagged as selected.
		selectedFourName = fourData.get(position).getTitle();
		industryfour_ID = fourData.get(position).getId();

		for(int i = 0; i < fourData.size(); i++) {
			if(position == i) {
				fourData.get(i).setSelected(true);
			} else {
				fourData.get(i).setSelected(false);
			}
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/*
	需求根据上个页面的id赋值显示，若查询不到四级资源则无，查到则显示出来
	 */
	private void initData(){
		// Any Throwable, for example from a null list or id, is printed and swallowed, leaving the
		// levels as far as they had been set.
		try {
			allData = MyApplication.getInstance().getNewalllevel();
			//先遍历子类，取到子类的父ID
			for (int i = 0; i < allData.size(); i++) {
				if (currentId.equals(allData.get(i).getId())) {
					child = allData.get(i);
					parent1_id = allData.get(i).getParent_id();
					break;
				}
			}

			//根据子类的父ID取得父类
			if (parent1_id != null) {
				for (int i = 0; i < allData.size(); i++) {
					if (parent1_id.equals(allData.get(i).getId())) {
						parent1 = allData.get(i);
						parent2_id = allData.get(i).getParent_id();
						break;
					}
				}
			}

			//根据父父类ID取得父父类
			if (parent2_id != null) {
				for (int i = 0; i < allData.size(); i++) {
					if (parent2_id.equals(allData.get(i).getId())) {
						parent2 = allData.get(i);
						parent3_id = allData.get(i).getParent_id();
						break;
					}
				}
			}
			//根据父父父类ID取得父父父类
			if (parent3_id != null) {
				for (int i = 0; i < allData.size(); i++) {
					if (parent3_id.equals(allData.get(i).getId())) {
						parent3 = allData.get(i);
						break;
					}
				}
			}


			// The number of ancestors found gives currentId's level. Example: with D under C under
			// B under A, and A's parent_id matching no id, parent1=C, parent2=B and parent3=A, so
			// levels one to four become A, B, C and D, and D is flagged in the grid.
			if (parent1 != null && parent2 != null && parent3 != null) {
				industryone_ID = String.valueOf(parent3.getId());
				industryone_txt.setText(parent3.getTitle());
				industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				industryone_txt.setTextColor(getResources().getColor(R.color.textclo2));

				industrytwo_ID = parent2.getId();
				industrytwo_txt.setText(parent2.getTitle());
				industrytwo_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				industrytwo_txt.setTextColor(getResources().getColor(R.color.textclo2));

				industrythree_ID = parent1.getId();
				industrythree_txt.setText(parent1.getTitle());
				industrythree_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				industrythree_txt.setTextColor(getResources().getColor(R.color.textclo2));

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
				industryone_txt.setTextColor(getResources().getColor(R.color.textclo2));

				industrytwo_ID = parent1.getId();
				industrytwo_txt.setText(parent1.getTitle());
				industrytwo_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				industrytwo_txt.setTextColor(getResources().getColor(R.color.textclo2));

				industrythree_ID = child.getId();
				industrythree_txt.setText(child.getTitle());
				industrythree_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				industrythree_txt.setTextColor(getResources().getColor(R.color.textclo2));

				industryfour_ID = "";
				fourData = subData(allData, industrythree_ID, industryfour_ID);
				adapter = new IndustryGridAdapter(this, fourData);
				gridView.setAdapter(adapter);
				return;
			} else if (parent1 != null) {
				industryone_ID = String.valueOf(parent1.getId());
				industryone_txt.setText(parent1.getTitle());
				industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				industryone_txt.setTextColor(getResources().getColor(R.color.textclo2));

				industrytwo_ID = child.getId();
				industrytwo_txt.setText(child.getTitle());
				industrytwo_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				industrytwo_txt.setTextColor(getResources().getColor(R.color.textclo2));

				industrythree_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				industrythree_txt.setText(getString(R.string.threelayer));
				industrythree_txt.setTextColor(getResources().getColor(R.color.textclo));
				industrythree_ID = "";
				industryfour_ID = "";
				return;

			} else if (child != null) {
				industryone_ID = String.valueOf(child.getId());
				industryone_txt.setText(child.getTitle());
				industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				industryone_txt.setTextColor(getResources().getColor(R.color.textclo2));

				industrytwo_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				industrytwo_txt.setText(getString(R.string.twolayer));
				industrytwo_txt.setTextColor(getResources().getColor(R.color.textclo));

				industrythree_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				industrythree_txt.setText(getString(R.string.threelayer));
				industrythree_txt.setTextColor(getResources().getColor(R.color.textclo));

				industrytwo_ID = "";
				industrythree_ID = "";
				industryfour_ID = "";
				return;
			}

			// Reached only when currentId matched nothing, so industryone_ID stays "".
			industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			industryone_txt.setTextColor(getResources().getColor(R.color.textclo2));

			industrytwo_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			industrytwo_txt.setText(getString(R.string.twolayer));
			industrytwo_txt.setTextColor(getResources().getColor(R.color.textclo));

			industrythree_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			industrythree_txt.setText(getString(R.string.threelayer));
			industrythree_txt.setTextColor(getResources().getColor(R.color.textclo));

			industrytwo_ID = "";
			industrythree_ID = "";
			industryfour_ID = "";
		}catch (Throwable e){
			e.printStackTrace();
		}
	}

	//根据父ID取子资源列表，并选中传入的子条目
	private ArrayList<Industry> subData(ArrayList<Industry> allData, String parent_id, String currentId) {
		// Returns the children of parent_id, flagging the one whose id is currentId as selected.
		// An empty currentId flags none, and every other child's flag is cleared. parent_id must
		// be non-null.
		ArrayList<Industry> currentChildList = new ArrayList<>();
		// setSelected writes to the Industry objects held in the passed list, the same objects
		// returned here, so clearing the other children drops any flag set by an earlier call.
		for (int i = 0; i < allData.size(); i++) {
			if (parent_id.equals(allData.get(i).getParent_id())) {
				if (currentId != null && !"".equals(currentId) && currentId.equals(allData.get(i).getId())) {
					allData.get(i).setSelected(true);
				} else {
					allData.get(i).setSelected(false);
				}
				currentChildList.add(allData.get(i));
			}
		}
		return currentChildList;
	}
}
