/*
 * Lets the user pick up to three hobbies from a list read out of the bundled hobbies.xml asset,
 * and saves the choice to the server. init loads the list, wires the grid's tap handler, re-marks
 * names kept from an earlier visit, and only then attaches the adapter. Each tap flips a Hobby's
 * selected flag and rebuilds two static lists that outlive the activity: selectResult holds names
 * for the next visit, and idList holds ids for the save request. The top-right button runs that
 * request through exeRequest, and a result of "0" closes the screen.
 */
package com.mobile.tcsm.ui.my;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.HobbyAdapter;
import com.mobile.tcsm.jsonbean.Hobby;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.utils.MyXmlSerializer;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.brivaren.samecitybusiness.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyHobbyActivity  extends BaseActivity {

	/**
	 * Static, so the chosen names survive after this activity finishes. init matches them against
	 * hobby names to restore the marks, and only setSelectResult rewrites the list.
	 */
	public static List<String> selectResult = new ArrayList<String>();
	/**
	 * Ids of the selected hobbies in grid order. doInBackground reads them while holding a lock on
	 * this list.
	 */
	public static List<String> idList = new ArrayList<String>();
	private GridView hobby_gridview;
	private ImageView rightbg;
	private HobbyAdapter adapter;
	private List<Hobby> hobbylist = new ArrayList<Hobby>();
	/**
	 * Count of selected hobbies. The tap handler refuses new selections once it reaches 3.
	 */
	private int totalSelectedNum = 0;

	@Override
	public void init() {
		getdata();
		setTitleString(getString(R.string.choosehobby));
		setTopRightButtonBg(R.drawable.rightbg);

		hobby_gridview = (GridView) findViewById(R.id.hobby_gridview);
		hobby_gridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// At most 3 hobbies may be selected; selected ones can always be toggled off
						if (totalSelectedNum < 3 || hobbylist.get(position).isSelect()) {

							rightbg = (ImageView) view
									.findViewById(R.id.hobby_rightbg);
							 // New state for the tapped hobby, the opposite of its current flag.
							 // The tick image, the flag and the counter all follow this one value,
							 // so they stay in step.
							 boolean tag = !hobbylist.get(position).isSelect() ;
									
							 rightbg.setVisibility(tag ? View.VISIBLE : View.INVISIBLE);

							hobbylist.get(position)
									.setSelect(tag);
							
							if (tag)
								totalSelectedNum++;
							else
								totalSelectedNum--;
							// Rebuilds both static lists from all flags rather than patching them,
							// so their order follows the grid.
							setSelectResult();
						}
					}
				});

		// Re-marks hobbies chosen on an earlier visit. totalSelectedNum is counted here, so the
		// three-item limit still holds for the restored items; idList is rebuilt from them, so
		// saving without a tap sends the restored ids.
		for (int i = 0; i < selectResult.size(); i++) {
			String selectName =  selectResult.get(i);
			for (int j = 0; j < hobbylist.size(); j++) {
				// Matching is by name, so each hobby carrying the stored name is marked and
				// counted.
				String name = hobbylist.get(j).getName().toString();
				if (selectName.equals(name) ) {
					totalSelectedNum++;
					hobbylist.get(j).setSelect(true);
				}
			}
		}
		// Runs even when nothing was restored, so stored names that are no longer in the XML drop
		// out of the static lists.
		setSelectResult();
		// The adapter is created after the flags are set, so it receives the list with the
		// restored selections already in place.
		adapter = new HobbyAdapter(this, hobbylist);
		hobby_gridview.setAdapter(adapter);
	}

	/**
	 * Fills hobbylist from assets/hobbies.xml. Any error, parse failures included, is only printed
	 * and leaves the grid empty. It must run before the restore loop in init, which needs the
	 * names.
	 */
	private void getdata() {
		try {
			ArrayList<Hobby> allData = MyXmlSerializer
					.readXmlForHobby(
							this,
							getResources().getAssets().open(
									"hobbies.xml"));
			if (!Tool.isEmpty(allData)) {
				for (int i = 0; i < allData.size(); i++) {
					hobbylist.add(allData.get(i));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_hobby;
	}

	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	@Override
	protected void RightTopButtonClick() {
		// Request code 0 is the only case that doInBackground and onPostExecute handle.
		exeRequest(0, null, interactive);
	}

	@Override
	protected void onBackKeyDown() {
		finish();
	}

	@Override
	protected void VoiceButtonClick() {
		
	}
	
		public void setSelectResult() {
			// Uses the same lock as doInBackground, so the request never joins a half-rebuilt
			// idList.
			synchronized (idList) {
			selectResult.clear();
			idList.clear();
			for (int i = 0; i < hobbylist.size(); i++) {
				boolean tag = hobbylist.get(i).isSelect();
				if (tag) {
					selectResult.add(hobbylist.get(i)
							.getName());
					idList.add(hobbylist.get(i).getId());
				}
			}
			}

		}

		Interactive interactive = new Interactive() {

			@Override
			public void onPreExecute(int what) {
			}

			@Override
			public void onPostExecute(Object obj, int what) {
				if (what == 0) {
					// An empty response does nothing: no toast is shown and the screen stays open.
					if (!Tool.isEmpty(obj)) {
						OneResult response = new OneResult();
						try {
							response = JsonDataGetApi.getObject(
									String.valueOf(obj), response);

							// Only a result of "0" closes the screen. Any other result, or a parse
							// error below, shows the failure toast and keeps the user here.
							if ("0".equals(response.getResult())) {
								finish();
							} else {
								
								ToastUtil.showToastWaring(
										MyHobbyActivity.this,
										getString(R.string.didfail));
							}
							
						} catch (Exception e) {
							ToastUtil.showToastWaring(MyHobbyActivity.this,
									getString(R.string.didfail));
							e.printStackTrace();
						}

					}
				}
			}

			@Override
			public void onCancelled(int what) {
			}

			@Override
			public Object doInBackground(Object obj, int what) {
				String all_hobby = null;
				// Each id is prefixed with a comma, and the first comma is then removed. For
				// example, ids 3 and 7 give ",3,7" and then "3,7".
				StringBuffer ids = new StringBuffer();
				synchronized (idList) {
				for  (int i = 0 ; i <idList.size(); i++) {
					ids.append(",").append(idList.get(i));
				}
				}
				// With no selection the buffer stays empty, and hobby_ids is put into the map as
				// null.
				if (ids.length() > 0) {
					all_hobby = ids.deleteCharAt(0).toString();
				}
				String result = null;
				if (what == 0) {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("user_id", MyApplication.getInstance().getUser_id());
					param.put("hobby_ids", all_hobby);
					result = RequestDataManager.GetResultByParam(
							"/api/userhobby/edit", param);
				}
				return result;
			}

		};

}
