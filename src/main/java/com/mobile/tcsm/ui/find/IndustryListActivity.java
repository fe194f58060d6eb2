/*
 * Shows one level of a tree of industries or cities. The tree is a flat list in which each node
 * names its parent, and this screen lists the children of the "father_id" extra. The "type" extra
 * chooses the data source, the title and what the top-right button does. Tapping a row with
 * children opens another instance of this activity one level deeper, passing along copies of the
 * ancestor ids and names; tapping a leaf shows the button. The button either writes the path into
 * MyProductActivity's static fields and the app bundle, or gets a location and saves the path as a
 * supply or demand record. On success a "close" string is posted over EventBus, which finishes
 * every level still registered.
 */
package com.mobile.tcsm.ui.find;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.CityLisyAdapter;
import com.mobile.tcsm.adapter.IndustryAdapter;
import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.location.MyBaiduLotion;
import com.mobile.tcsm.location.MyLocation;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.my.MyInfoEdit;
import com.mobile.tcsm.ui.my.MyProductActivity;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.ListOrderUtil;
import com.mobile.tcsm.utils.MyXmlSerializer;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.utils.Utility;
import com.mobile.tcsm.view.RapidView;
import com.brivaren.samecitybusiness.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 行业列表界面
 */
@SuppressLint("ResourceAsColor")
public class IndustryListActivity extends BaseActivity {
	private ListView industrylist;

	/**
	 * Every node for the chosen type, in no particular order. A node's children are the entries
	 * whose parent id equals its id. It stays null when loading throws.
	 */
	private ArrayList<Industry> data;
	private IndustryAdapter adapter;
	private CityLisyAdapter adapterCity;
	/**
	 * Children of father_id, in the order the adapter shows them. The position passed to an item
	 * click indexes into this list.
	 */
	private ArrayList<Industry> temp;
	private String father_id = "";
	private String IndustryId4 = "";
	private String IndustryId4Name = "";
	private String IndustryId = "";
	private String IndustryName = "";
	/**
	 * Read from the "actiuvityIndex" extra on each tap and passed on as the request code and the
	 * child's "index". A child level gets "index" but no "actiuvityIndex", so below the first
	 * level this is 0.
	 */
	private int actiuvityIndex = 0;
	/**
	 * Taken from the "type" extra, default 1. 0 is cities, 1 and 2 publish a record, 3 stores a
	 * product category, 4 is a subscription and 5 reads common industries from an asset.
	 */
	private int code;
	/**
	 * Set by any tap, leaf or not. Type 3 only saves when this is set and a leaf id is held.
	 */
	private boolean selectflag = false;
	/**
	 * Ids of the rows tapped to reach this level, root first; tempdatatxt holds their names at the
	 * same positions.
	 */
	private List<String> tempdata;
	private List<String> tempdatatxt;
	MyLocation myLocation;
	String strlocation = "";

	private TextView m_toast;
	private View m_rapidView;
	// 百度
	MyBaiduLotion myLotion;
	/**
	 * Filled by LocationTHread, then read by myHandler and the request built after it.
	 */
	private String latitude;
	private String longitude;

	@Override
	public void init() {
		hideTopRightButton();
		// Registration lets onEventMainThread receive "close"; onDestroy undoes it.
		EventBus.getDefault().register(this);
		father_id = getIntent().getStringExtra("father_id");
		code = getIntent().getIntExtra("type", 1);
		if (code == 1 || code == 2) {
			setTopRightButtonText("发布");
		} else {
			setTopRightButtonText("保存");
		}
		tempdata = new ArrayList<String>();
		tempdatatxt = new ArrayList<String>();
		// A caller's path replaces the empty lists, so this level continues the path it was sent.
		if (getIntent().getSerializableExtra("tempdata") != null) {
			tempdata = (ArrayList<String>) getIntent().getSerializableExtra(
					"tempdata");
		}
		if (getIntent().getSerializableExtra("tempdatatxt") != null) {
			tempdatatxt = (ArrayList<String>) getIntent().getSerializableExtra(
					"tempdatatxt");
		}
		findViewById(R.id.choosecity).setVisibility(View.GONE);
		m_toast = (TextView) findViewById(R.id.text_toast);
		m_rapidView = (RapidView) findViewById(R.id.rapid_img);

		m_rapidView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float y = event.getY();
				hideTopRightButton();
				int which = event.getAction();
				switch (which) {
				case MotionEvent.ACTION_DOWN:
					((RapidView) v).setTouch(true);
					((RapidView) v).setYposStart(y);
					m_toast.setVisibility(View.VISIBLE);
					break;

				case MotionEvent.ACTION_UP:
					((RapidView) v).setTouch(false);
					m_toast.setVisibility(View.GONE);
					break;

				case MotionEvent.ACTION_MOVE:
					((RapidView) v).setYposStart(y);
					m_toast.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
				// The strip is split into 27 equal bands. For example, height 540 gives 20 per
				// band, and a touch at y=105 gives band 5.
				float dis = m_rapidView.getHeight() / 27f;
				int pos = (int) (y / dis);
				// A finger dragged above or below the strip still maps to the first or last band,
				// 0 or 26.
				if (pos <= 0) {
					pos = 0;
				} else if (pos >= 26) {
					pos = 26;
				}

				int index = adapterCity == null ? -1 : adapterCity.getFirstIndex(pos); // 获得首字母为pos字符的第一个索引值
				// Stays -1 when there is no city adapter, so the industry modes never scroll from
				// this strip.
				if (index != -1) {
					industrylist.setSelection(index);
				}

				// 显示toast
				if (m_toast.getVisibility() == View.VISIBLE) {
					String str = String.valueOf(Utility.getChar(pos));
					m_toast.setText(str);
				}
				return true;

			}
		});
		// Each mode loads its own list. Any exception only prints, which leaves data empty, so
		// findIndustry returns nothing and no adapter is set.
		if (Tool.isEmpty(data)) {
			try {
				if (code == 0) { //全国
					data = MyApplication.getInstance().getAllcity();
				} else if (code == 5) { //常用行业
					data = MyXmlSerializer.readXml(this, getResources()
							.getAssets().open("dictionaryModel.xml"));
				} else {
					if (!(code == 0 || code == 5)) {
						data = MyApplication.getInstance().getNewalllevel();
					}
				}

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		industrylist = (ListView) findViewById(R.id.industrylist);
		temp = findIndustry(father_id);
		// With no children the list keeps no adapter and shows nothing.
		if (!Tool.isEmpty(temp)) {
			if (code == 0) { //全国
				// The sort happens before the adapter is built, so the positions from
				// getFirstIndex match the rows shown.
				temp = ListOrderUtil.getOrderNewList(temp);

				adapterCity = new CityLisyAdapter(this, temp);
				industrylist.setAdapter(adapterCity);
			} else {
				m_rapidView.setVisibility(View.GONE);
				adapter = new IndustryAdapter(this, temp);
				industrylist.setAdapter(adapter);
			}

		}
		switch (code) {
		case 0: // 采购|供应——区域选择
			setTitleString(getString(R.string.city_titile1));
			break;
		case 1: // 采购的城市
			setTitleString(getString(R.string.city_titile2_xq));
			break;
		case 2: // 供应的城市
			setTitleString(getString(R.string.city_titile2_gy));
			break;
		case 3: // 添加或编辑产品
			setTitleString("");
			break;
		case 4: // 订阅
			// The title comes from the first flag that is true. Deeper levels are always started
			// with "xq" true, so they get the first title.
			Boolean xqflag = getIntent().getBooleanExtra("xq", false), gyflag = getIntent()
					.getBooleanExtra("gy", false), hyflag = getIntent()
					.getBooleanExtra("hy", false), zyflag = getIntent()
					.getBooleanExtra("zy", false);
			if (xqflag) {
				setTitleString(getString(R.string.city_titile2_xq));
			} else if (gyflag) {
				setTitleString(getString(R.string.city_titile2_gy));
			} else if (hyflag) {
				setTitleString(getString(R.string.city_titile2_hy));
			} else if (zyflag) {
				setTitleString(getString(R.string.city_titile2_cplb));
			}
			break;
		case 5:
			setTitleString(getString(R.string.city_titile6));
			break;
		}
		industrylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unused")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				selectflag = true;
				actiuvityIndex = getIntent().getIntExtra("actiuvityIndex", 0);
				// temp.get(arg2) relies on temp being the list the adapter shows.
				IndustryId = String.valueOf(temp.get(arg2).id);
				IndustryName = String.valueOf(temp.get(arg2).title);
				Log.i("idddd", IndustryName);
				// A level picker (a caller that sends no "index") gets the tapped row back as the
				// result of its level, with code = type, as IndustryList_New_Activity answers.
				if (!getIntent().hasExtra("index")) {
					setResult(code, new Intent().putExtra("id", IndustryId).putExtra("name", IndustryName));
					finish();
				} else if (checkIndustry(temp.get(arg2).getId()) == 0) {
					showTopRightButton();
					IndustryId4 = IndustryId;
					IndustryId4Name = IndustryName;

				} else {
					tempdata.add(IndustryId);
					tempdatatxt.add(IndustryName);
					goToSelectIndustryPage(IndustryId, code, 1,
							actiuvityIndex);
					// The child has its own copy of the path; this level's path stays as it came, so
					// a branch tapped after coming back is not added behind the first one.
					tempdata.remove(tempdata.size() - 1);
					tempdatatxt.remove(tempdatatxt.size() - 1);
				}
				Log.i("idddd", String.valueOf(tempdata.size()));

			}
		});
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(String event) {
		if (event.equals("close")) {
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The "index" extra is always set, so the child works as another level of this picker rather
	 * than returning one row. The same value is used as the request code.
	 */
	private void goToSelectIndustryPage(String father_id, int type,
			int requestCode, int index) {
		Intent intent1 = new Intent();
		intent1.putExtra("father_id", father_id);
		intent1.putExtra("type", type);
		intent1.putExtra("xq", true);
		intent1.putExtra("index", index);
		// The lists are copied, so removing the last entry in the parent afterwards does not
		// change what the child received.
		intent1.putExtra("tempdata", new ArrayList<String>(tempdata));
		intent1.putExtra("tempdatatxt", new ArrayList<String>(tempdatatxt));
		intent1.setClass(getApplicationContext(), IndustryListActivity.class);
		startActivityForResult(intent1, index);
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_industrylist;
	}

	/**
	 * Stores the chosen path for the product screen, then closes all levels. tempdata needs at
	 * least two entries, or get(1) throws.
	 */
	public void returndata() {
		if (code == 3) {
			// Only the last three ancestors are kept. For example, path [a, b, c, d] becomes [b,
			// c, d], giving id1 = b, id2 = c, id3 = d and id4 = the leaf.
			if (tempdata.size() == 4 && tempdatatxt.size() == 4) {
				tempdata.remove(0);
				tempdatatxt.remove(0);
			}
			MyProductActivity.id1 = tempdata.get(0);
			MyProductActivity.name1 = tempdatatxt.get(0);
			MyProductActivity.id2 = tempdata.get(1);
			MyProductActivity.name2 = tempdatatxt.get(1);
			// For example, with path [a, b] and leaf z, the result is id1 = a, id2 = b, id3 = z,
			// while id4 and name4 keep their previous static values.
			if (tempdata.size() == 2 && tempdatatxt.size() == 2) {
				MyProductActivity.id3 = IndustryId4;
				MyProductActivity.name3 = IndustryId4Name;
			} else if (tempdata.size() == 3 && tempdatatxt.size() == 3) {
				MyProductActivity.id3 = tempdata.get(2);
				MyProductActivity.name3 = tempdatatxt.get(2);
				MyProductActivity.id4 = IndustryId4;
				MyProductActivity.name4 = IndustryId4Name;
			}

			// The app-wide bundle is created on first use, then all eight keys are written, null
			// values included.
			if (MyApplication.getInstance().bundle == null) {
				Bundle bundle = new Bundle();
				MyApplication.getInstance().bundle = bundle;
			}
			MyApplication.getInstance().bundle.putString("id1",
					MyProductActivity.id1);
			MyApplication.getInstance().bundle.putString("name1",
					MyProductActivity.name1);
			MyApplication.getInstance().bundle.putString("id2",
					MyProductActivity.id2);
			MyApplication.getInstance().bundle.putString("name2",
					MyProductActivity.name2);
			MyApplication.getInstance().bundle.putString("id3",
					MyProductActivity.id3);
			MyApplication.getInstance().bundle.putString("name3",
					MyProductActivity.name3);
			MyApplication.getInstance().bundle.putString("id4",
					MyProductActivity.id4);
			MyApplication.getInstance().bundle.putString("name4",
					MyProductActivity.name4);
			// Every registered level, this one included, finishes on this event.
			EventBus.getDefault().post("close");
		}
	}

	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	@Override
	protected void RightTopButtonClick() {
		if (this.code == 3) {
			// A tap on a row that has children also sets selectflag, so the leaf id is checked as
			// well.
			if (!Tool.isEmpty(IndustryId4) && selectflag) {
				returndata();
			}
		} else if (code == 1 || code == 2) {
			// The progress dialog stays up until the location poll and the save request finish.
			// myHandler or onPostExecute dismisses it.
			DialogUtils.startProgressDialog(this);

			myLocation();
			EventBus.getDefault().postSticky(MyInfoEdit.EVENTBUS_SHOW_SHARE);

		}
	}

	@Override
	protected void onBackKeyDown() {
		finish();
	}

	/**
	 * Returns the nodes whose parent id equals id, in data order. It also assigns the result to
	 * the temp field. The list is empty when data or id is empty.
	 */
	private ArrayList<Industry> findIndustry(String id) {
		temp = new ArrayList<Industry>();
		if (!Tool.isEmpty(data) && !Tool.isEmpty(id)) {
			int size = data.size();
			for (int i = 0; i < size; i++) {
				if (data.get(i).getParent_id().equals(id)) {
					temp.add(data.get(i));
				}
			}
		}
		return temp;
	}

	/**
	 * Counts the children of id in the same way as findIndustry, but leaves the temp field
	 * unchanged.
	 */
	private int checkIndustry(String id) {
		List<Industry> temp = new ArrayList<Industry>();
		if (!Tool.isEmpty(data) && !Tool.isEmpty(id)) {
			int size = data.size();
			for (int i = 0; i < size; i++) {
				if (data.get(i).getParent_id().equals(id)) {
					temp.add(data.get(i));
				}
			}
		}
		return temp.size();
	}

	@Override
	protected void VoiceButtonClick() {

	}

	/***************************************************** 发布产品或服务 *********************************************************/

	Interactive interactive = new Interactive() {

		// Request 0 saves a supply record and request 1 a demand record. Both build the same
		// parameters from the path plus the leaf held in IndustryId4.
		@Override
		public Object doInBackground(Object arg0, int id) {
			String str = null;
			if (id == 0) {
				Map<String, String> map = new HashMap<String, String>();
				// As in returndata, a four-entry path drops its root; this removes it from
				// tempdata itself. For example, path [a, b] with leaf z sends level1 = a, level2 =
				// b and level3 = z.
				if (tempdata.size() == 4) {
					tempdata.remove(0);
				}
				map.put("user_id", MyApplication.getInstance().getUser_id());
				map.put("industry_level1", tempdata.get(0));
				map.put("industry_level2", tempdata.get(1));
				map.put("is_gps", "1");
				map.put("longitude", longitude);
				map.put("latitude", latitude);
				if (tempdata.size() == 2) {
					map.put("industry_level3", IndustryId4);
				} else if (tempdata.size() == 3) {
					map.put("industry_level3", tempdata.get(2));
					map.put("industry_level4", IndustryId4);
				}
				str = RequestDataManager.GetResultByParam(
						"/api/supply/save", map);
			} else if (id == 1) {
				Map<String, String> map = new HashMap<String, String>();
				if (tempdata.size() == 4) {
					tempdata.remove(0);
				}
				map.put("user_id", MyApplication.getInstance().getUser_id());
				map.put("industry_level1", tempdata.get(0));
				map.put("industry_level2", tempdata.get(1));
				map.put("is_gps", "1");
				map.put("longitude", longitude);
				map.put("latitude", latitude);
				if (tempdata.size() == 2) {
					map.put("industry_level3", IndustryId4);
				} else if (tempdata.size() == 3) {
					map.put("industry_level3", tempdata.get(2));
					map.put("industry_level4", IndustryId4);
				}
				str = RequestDataManager.GetResultByParam(
						"/api/demand/save", map);
			}

			return str;
		}

		@Override
		public void onPreExecute(int id) {

		}

		@Override
		public void onPostExecute(Object result, int id) {
			// An empty result only shows the warning here. The checks below skip it for both ids.
			if (Tool.isEmpty(result)) {
				DialogUtils.DismissProgressDialog();
				ToastUtil.showToastWaring(IndustryListActivity.this,
						getString(R.string.didfail));
			}
			if (id == 0) {
				if (!Tool.isEmpty(result)) {
					OneResult oneResult = new OneResult();
					try {
						oneResult = JsonDataGetApi.getObject(
								String.valueOf(result), oneResult);
						// A result of "0" counts as success; any other value, or a parse error,
						// shows the failure toast.
						if ("0".equals(oneResult.getResult())) {
							DialogUtils.DismissProgressDialog();
							// Closes the other levels of the picker before this one finishes and
							// the profile screen is opened.
							EventBus.getDefault().post("close");
							finish();
							Intent in = new Intent(
									IndustryListActivity.this,
									MyInfoEdit.class);
							ToastUtil
									.showImageNoTextToast(
											IndustryListActivity.this, 500,
											R.drawable.fabu_sucsess);
							startActivity(in);
						} else {
							DialogUtils.DismissProgressDialog();
							ToastUtil
									.showToastWaring(
											IndustryListActivity.this,
											getString(R.string.didfail));
						}
					} catch (Exception e1) {
						DialogUtils.DismissProgressDialog();
						ToastUtil.showToastWaring(IndustryListActivity.this,
								getString(R.string.didfail));
						e1.printStackTrace();
					}
				}

			} else if (id == 1) {
				if (!Tool.isEmpty(result)) {
					OneResult oneResult = new OneResult();
					try {
						oneResult = JsonDataGetApi.getObject(
								String.valueOf(result), oneResult);
						if ("0".equals(oneResult.getResult())) {
							DialogUtils.DismissProgressDialog();
							EventBus.getDefault().post("close");
							finish();
							Intent in = new Intent(IndustryListActivity.this,
									MyInfoEdit.class);
							ToastUtil.showImageNoTextToast(
									IndustryListActivity.this, 500, R.drawable.fabu_sucsess);
							startActivity(in);
						} else {
							DialogUtils.DismissProgressDialog();
							ToastUtil.showToastWaring(IndustryListActivity.this,
									getString(R.string.didfail));
						}
					} catch (Exception e) {
						DialogUtils.DismissProgressDialog();
						ToastUtil.showToastWaring(IndustryListActivity.this,
								getString(R.string.didfail));
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onCancelled(int id) {
		}

	};

	/******************************************* 百度定位 *****************************************/

	private void myLocation() {
		// A new client and poll thread are created on each button press.
		myLotion = new MyBaiduLotion(this);
		myLocation = new MyLocation();
		myLotion.opetateClient();
		new LocationTHread().start();
	}

	/**
	 * Built with no looper argument, so it runs on the thread that created the activity. That lets
	 * it touch dialogs and toasts posted from LocationTHread.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Type 1 sends request 0 (supply) and type 2 sends request 1 (demand). A missing
			// coordinate ends the attempt with the failure toast.
			if (msg.what == 1 && !Tool.isEmpty(latitude) && !Tool.isEmpty(longitude)) {
				if (code == 1) {
					exeRequest(0, null, interactive);
				} else if (code == 2) {
					exeRequest(1, null, interactive);
				}

			} else {
				DialogUtils.DismissProgressDialog();
				ToastUtil.showToastWaring(IndustryListActivity.this,
						getString(R.string.didfail));
			}

		}
	};

	/**
	 * Polls once a second until the location client reports it has finished. The handler is
	 * messaged with 1 when a coordinate was obtained and with 0 otherwise. Without one, no
	 * request is sent.
	 */
	class LocationTHread extends Thread {
		@Override
		public void run() {
			super.run();
			if (myLotion != null) {
				while (!myLotion.getIsFinish()) {
					try {
						sleep(1000);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			if (myLotion.myBDcoordinate != null) {
				// Both coordinates are written before the message is sent, so the handler always
				// sees them set when it gets 1.
				latitude = String.valueOf(myLotion.myBDcoordinate
						.getLatitude());
				longitude = String.valueOf(myLotion.myBDcoordinate
						.getLongitude());
				myHandler.sendEmptyMessage(1);
			} else {
				myHandler.sendEmptyMessage(0);
			}

		}
	}

}
