/*
 * Lets the user pick a district of a given city and hands the choice back to the screen that asked
 * for it. init reads the city id and name from the intent and filters the app's full city list to
 * that city's children to fill the list. When the city has no children, init selects the city
 * itself at once. A requesting screen marks itself by putting a marker string into one of its
 * public static fields; a matching marker is overwritten with the chosen place and ids, and the
 * activity finishes. The profile and registration flows go through the server via interactive, and
 * cleanPublicmsg clears all these static fields when the user backs out.
 */
package com.mobile.tcsm.location;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.k.app.Log;
import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.FindAreaAdapter;
import com.mobile.tcsm.adapter.IndustryAdapter;
import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.jsonbean.UserId;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.TabsMainActivity;
import com.mobile.tcsm.ui.addressbook.ActivityEditActivity;
import com.mobile.tcsm.ui.addressbook.CreateNewCommunityActivity;
import com.mobile.tcsm.ui.my.MyCompanyAttestationActivity;
import com.mobile.tcsm.ui.my.MyInfoEdit;
import com.mobile.tcsm.ui.my.MyProductActivity;
import com.mobile.tcsm.ui.publish.Publish_HuoDActivity;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyCityActivity extends BaseActivity {
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private ListView district_list;
	private TextView tv;
	private ArrayList<Industry> data;
	private String father_id = "";
	private Intent intent;
	/**
	 * Id of the chosen district. It stays empty when the city has no districts, so the auto-select
	 * path hands back and sends an empty district.
	 */
	private String district_id = "";
	private String cityId;
	private TextView choosecity;
	private String cityName;
	private IndustryAdapter adapter;
	private ArrayList<Industry> citylevel;
	private ArrayList<Industry> allcitylevel;
	private GridView gridview_area;
	private ArrayList<Industry> temp;
	private FindAreaAdapter areaAdapter;
	/**
	 * Intent extra "type", which defaults to 1; only 0 loads the full city list into data.
	 */
	private int code;
	/**
	 * Display text for the profile flow, held until the edit request succeeds. It stays null when
	 * the city itself was auto-selected.
	 */
	private String pendingCityName;


	@Override
	public void init() {

		sharedPreferences = getSharedPreferences("tcsm_settings", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		
		intent = getIntent();
		father_id = intent.getStringExtra("father_id");
		code = intent.getIntExtra("type", 1);
		cityId = intent.getStringExtra("city_id");
		cityName = intent.getStringExtra("city_name");
		setTitleString("区域选择");
		
		// During registration the top-left button is hidden and the back key is ignored (see
		// onBackKeyDown), so the user has to pick a place.
		if (getIntent().getBooleanExtra("register", false)) {
			hideTopLeftButton();
		}
		
		if (Tool.isEmpty(data)) {
			try {
				if (code == 0) {
					data = MyApplication.getInstance().getAllcity();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		district_list = (ListView) findViewById(R.id.district_list);

		// Each block below tests one screen's static marker. A null marker throws inside its try
		// and is swallowed, so that block is skipped. finish() does not leave the method, so every
		// later block is still tested in the same click.
		district_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 定位的城市和区域
				district_id = citylevel.get(position).id;
				
				//创建社团定位
				try {
					if (CreateNewCommunityActivity.creatCommunitypos.equals("creatCommunityposition")) {
						// The text is the city name, two spaces, then the district title: city "A"
						// with district "B" gives "A  B".
						CreateNewCommunityActivity.creatCommunitypos = cityName + "  " +citylevel.get(position).title;
						CreateNewCommunityActivity.creatCommunityCityId = cityId;
						CreateNewCommunityActivity.creatCommunityDisId = district_id;
						finish();
					}
				} catch (Exception e) {
				}
				
				//创建公司 定位交互处理
				try {
					if (MyCompanyAttestationActivity.creatCompanypos.equals("creatCompanyposition")) {
						MyCompanyAttestationActivity.creatCompanypos = cityName + "  " +citylevel.get(position).title;
						MyCompanyAttestationActivity.creatCompanyCityId = cityId;
						MyCompanyAttestationActivity.creatCompanyDisId = district_id;
						finish();
					}
				} catch (Exception e) {
				}

				//发布活动 定位交互处理
				try {
					if (Publish_HuoDActivity.selectActivityPosition.equals("huodong_position")) {
						 Publish_HuoDActivity.selectActivityPosition = cityName + "  " +citylevel.get(position).title;
						 Publish_HuoDActivity.pubActivitycityId = cityId;
						 Publish_HuoDActivity.pubActivitydistrictId = district_id;
						 finish();
					}
				} catch (Exception e) {
				}
				
				//编辑活动 定位交互处理
				try {
					if (ActivityEditActivity.selectActivityPosition.equals("huodong_position")) {
						 ActivityEditActivity.selectActivityPosition = cityName + "  " +citylevel.get(position).title;
						 ActivityEditActivity.pubActivitycityId = cityId;
						 ActivityEditActivity.pubActivitydistrictId = district_id;
						 finish();
					}
				} catch (Exception e) {
				}
				
				//个人信息所在地定位交互处理
				try {
					// Unlike the other branches this one does not finish here. It saves city and
					// district to the server, and only when the reply result is "0" it fills the
					// field and finishes.
					if (MyInfoEdit.selectedCityName.equals("location_rel")) {
						 pendingCityName = cityName + "  " +citylevel.get(position).title;
						 // Tag 0 sends cityId and the district_id set just above; onPostExecute
						 // copies pendingCityName into the field only after a "0" reply.
						 exeRequest(0, null, interactive);
					}
				} catch (Exception e) {
				}
				
				//我的产品定位交织处理
				try {
					if (MyProductActivity.productDistrict.equals("fromproductActivity")) {
						MyProductActivity.productCity = cityName;
						MyProductActivity.productDistrict = citylevel.get(position).title;
						MyProductActivity.productCityId = cityId;
						MyProductActivity.productDistrictId = district_id;
						Log.i("mylog", "cityName"+cityName+"productDistrict:"+citylevel.get(position).title+"productCityId:"+cityId+"productDistrictId"+district_id);
						finish();
					}
						
				} catch (Exception e) {
				}

				//注册地址定位
				try {
					// The registration flow shows a progress dialog and logs in with tag 5. The
					// city and district are saved only after the login reply (see onPostExecute).
					if (getIntent().getBooleanExtra("register", false)) {
						DialogUtils.startProgressDialog(MyCityActivity.this);
						exeRequest(5, null, interactive);
					}
				} catch (Exception e) {
				}
			}
		});
		

		// The full list is fetched once. If the fetch fails, the list stays empty, and neither the
		// district list nor the auto-select below runs.
		if (Tool.isEmpty(allcitylevel))
		{
			try {
				allcitylevel = MyApplication.getInstance().getAllcity(); 
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		//市级别

		if (!Tool.isEmpty(allcitylevel)) {
			// findArea also stores its result in the citylevel field.
			citylevel = findArea(cityId);
			// A city with no child districts is chosen as a whole. Each matching marker gets the
			// bare city name, and district_id is still the empty initial value.
			if(Tool.isEmpty(citylevel)){
				//等于空 自动选中所选市
				//创建社团车行市内(自己所在的市)
				try {
					if (CreateNewCommunityActivity.creatCommunitypos.equals("creatCommunityposition")) {
						CreateNewCommunityActivity.creatCommunitypos = cityName;
						CreateNewCommunityActivity.creatCommunityCityId = cityId;
						CreateNewCommunityActivity.creatCommunityDisId = district_id;
						finish();
					}
				} catch (Exception e) {
				}
				
				//发布活动 市内
				try {
					if (Publish_HuoDActivity.selectActivityPosition.equals("huodong_position")) {
						 Publish_HuoDActivity.selectActivityPosition = cityName;
						 Publish_HuoDActivity.pubActivitycityId = cityId;
						 Publish_HuoDActivity.pubActivitydistrictId = district_id;
						 finish();
					}
				} catch (Exception e) {
				}
				
				//编辑活动 定位交互处理
				try {
					if (ActivityEditActivity.selectActivityPosition.equals("huodong_position")) {
						 ActivityEditActivity.selectActivityPosition = cityName;
						 ActivityEditActivity.pubActivitycityId = cityId;
						 ActivityEditActivity.pubActivitydistrictId = district_id;
						 finish();
					}
				} catch (Exception e) {
				}
				
				//市内定位
				try {
					if (MyInfoEdit.selectedCityName.equals("location_rel")) {
						 // Here the name is written before the request and pendingCityName stays
						 // null, so a successful reply leaves this value in place.
						 MyInfoEdit.selectedCityName = cityName;
						 exeRequest(0, null, interactive);
					}
				} catch (Exception e) {
				}
				
				//我的产品定位
				try {
					//我的产品定位交织处理
					if (MyProductActivity.productDistrict.equals("fromproductActivity")) {
						MyProductActivity.productCity = cityName;
						// The product screen gets an empty district name here, while a district
						// click gives it the district title.
						MyProductActivity.productDistrict = "";
						MyProductActivity.productCityId = cityId;
						MyProductActivity.productDistrictId = district_id;
						finish();
					}
						
				} catch (Exception e) {
				}
				
				//创建公司 定位交互处理
				try {
					if (MyCompanyAttestationActivity.creatCompanypos.equals("creatCompanyposition")) {
						MyCompanyAttestationActivity.creatCompanypos = cityName;
						MyCompanyAttestationActivity.creatCompanyCityId = cityId;
						MyCompanyAttestationActivity.creatCompanyDisId = district_id;
						finish();
					}
				} catch (Exception e) {
				}
				
				//注册地址定位
				try {
					if (getIntent().getBooleanExtra("register", false)) {
						DialogUtils.startProgressDialog(MyCityActivity.this);
						exeRequest(5, null, interactive);
					}
				} catch (Exception e) {
				}
			} else {
				// Only this path fills the list, so a click always indexes a non-empty citylevel.
				adapter = new IndustryAdapter(this, citylevel);
				district_list.setAdapter(adapter);
			}
		}

	}

	/**
	 * Callbacks for exeRequest. doInBackground does the network work for the tag, and
	 * onPostExecute handles the reply. Tag 0 saves city and district to the user's profile; tag 5
	 * logs in with the phone number and password that the registration screen put in the intent.
	 */
	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int tag) {
		}

		@Override
		public Object doInBackground(Object param, int tag) {
			String result = null;
			// Tags other than 0 and 5 send nothing and return null.
			if (tag == 0) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				// Sends the fields as they are when this runs, so district_id must be set before
				// exeRequest(0). On the auto-select path it is empty.
				params.put("city_id", cityId);
				params.put("district_id", district_id);
				result = RequestDataManager.GetResultByParam("/api/user/edit",params);
			}else if (tag == 5) {
				Map<String,String> params=new HashMap<String, String>();
				params.put("account", getIntent().getStringExtra("currentUsedRegisterPhoneNum"));
				params.put("password", getIntent().getStringExtra("currentUsedPassword"));
				result=RequestDataManager.GetResultByParam("/api/user/login", params);
				Log.i("MyLog", "URL_LOGIN:::"+result);
			}
			return result;
		}

		@Override
		public void onPostExecute(Object result, int tag) {
			// Only a result of "0" counts as success. A parse exception is handled like a refusal:
			// it shows the warning and does not finish.
			if (tag == 0) {

				OneResult res = new OneResult();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					if ("0".equals(res.getResult())) {
						// Set only by the district click. On the auto-select path the field
						// already holds the city name.
						if (pendingCityName != null) {
							MyInfoEdit.selectedCityName = pendingCityName;
						}
						finish();
						Log.i("MyLog", "finish location");
					} else {
						ToastUtil.showToastWaring(MyCityActivity.this, getString(R.string.dofile));
					}
				} catch (Exception e) {
					ToastUtil.showToastWaring(MyCityActivity.this, getString(R.string.dofile));
					e.printStackTrace();
				}
				
			}else if (tag == 5) {
				UserId uid = new UserId();
				// The login answer ends the wait, a failed one too.
				DialogUtils.DismissProgressDialog();
				try {
					Log.i("MyLog", "login result:::"+result);
					uid = JsonDataGetApi.getObject(String.valueOf(result), uid);
					// On success the login is stored, the main tabs are opened and the guide and
					// register screens are asked to close by broadcast. Then the city is saved
					// through tag 0, which finishes this screen when the server accepts it.
					if ("0".equals(uid.getResult())) {
						//发送自定义action，关闭guidactivity
						saveLoginMsg(uid);
						Intent gotoUI=new Intent();
						gotoUI.setClass(MyCityActivity.this,TabsMainActivity.class);
						startActivity(gotoUI);
						Intent closeGuideUI=new Intent();
						closeGuideUI.setAction("com.android.action.finishguidactivity");
						sendBroadcast(closeGuideUI, Constants.BROADCAST_PERMISSION);
						Intent closeRegister=new Intent();
						closeRegister.setAction("com.android.action.finishregisteractivity");
						sendBroadcast(closeRegister, Constants.BROADCAST_PERMISSION);
						exeRequest(0, null, interactive);
						ToastUtil.showToastSuccess(MyCityActivity.this, getString(R.string.regSuccess));
					}else {
						ToastUtil.showToastWaring(MyCityActivity.this, "登录失败");
					}
						
				} catch (Exception e) {
					ToastUtil.showToastWaring(MyCityActivity.this, "登录失败");
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onCancelled(int tag) {

		}
	};
	
	/**
	 * Returns the entries of allcitylevel whose parent id equals cityId, in list order, and also
	 * stores them in citylevel. For example, with cityId "10" and entries whose parents are "10",
	 * "20", "10", the first and third come back. An empty list or an empty cityId gives an empty
	 * list, and duplicates are kept.
	 */
	private ArrayList<Industry> findArea(String cityId) {
		citylevel = new ArrayList<Industry>();
		if (!Tool.isEmpty(allcitylevel) && !Tool.isEmpty(cityId)) {
			int count = allcitylevel.size();
			for (int i = 0; i < count; i++) {
				if (allcitylevel.get(i).getParent_id().equals(cityId)) {
					citylevel.add(allcitylevel.get(i));
				}
			}
		}
		return citylevel;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only result code 0, and only when the returned intent has a non-empty name and a
		// non-empty id. It then replaces the city id and filters the districts again for it.
		switch (resultCode) {
		case 0:
			// 传过来的值，给赋值一下
			if (!Tool.isEmpty(data) && !Tool.isEmpty(data.getStringExtra("name")) &&
					!Tool.isEmpty(data.getStringExtra("id"))) {
				choosecity.setText(data.getStringExtra("name"));
				cityId = String.valueOf(data.getStringExtra("id"));
				// 根据新的id重新找。
				if (!Tool.isEmpty(allcitylevel)) {
					citylevel = findArea(cityId);
					areaAdapter = new FindAreaAdapter(this, citylevel);
					gridview_area.setAdapter(areaAdapter);
				}
			}
			break;
		}
	}
	
	/**
	 * Saves the user id, name and image URL from the first data entry to the loginMsgSettings file
	 * with a blocking commit. It also points the sharedPreferences field at that file.
	 */
	private void saveLoginMsg(UserId userId) {
		sharedPreferences = getSharedPreferences("loginMsgSettings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();		
        editor.putString("user_id", userId.getData()[0].getUser_id());
        editor.putString("user_name", userId.getData()[0].getUser_name());
        editor.putString("image_url", userId.getData()[0].getImage_url());
        editor.commit();
		}
	
	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_district;
	}

	@Override
	protected void LeftTopButtonClick() {
		cleanPublicmsg();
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
		// During registration the back key does nothing, so the user cannot leave without
		// choosing.
		if (!getIntent().getBooleanExtra("register", false)) {
			cleanPublicmsg();
			finish();
		}
	}
	
	/**
	 * Nulls every static hand-off field, the markers included. The requesting screens then see no
	 * selection, and a later visit here matches no leftover marker.
	 */
	private void cleanPublicmsg(){
		MyLocation.mycityname = null;
		MyLocation.mydistrictname = null;
		MyInfoEdit.selectedCityName = null;
		MyInfoEdit.selectedCityName = null;
		MyInfoEdit.selectedHometown = null;
		Publish_HuoDActivity.pubActivitycityId = null;
		Publish_HuoDActivity.pubActivitydistrictId = null;
		Publish_HuoDActivity.selectActivityPosition = null;
		ActivityEditActivity.pubActivitycityId = null;
		ActivityEditActivity.pubActivitydistrictId = null;
		ActivityEditActivity.selectActivityPosition = null;
		CreateNewCommunityActivity.creatCommunitypos = null;
		CreateNewCommunityActivity.creatCommunityCityId = null;
		CreateNewCommunityActivity.creatCommunityDisId = null;
		MyCompanyAttestationActivity.creatCompanypos = null;
		MyCompanyAttestationActivity.creatCompanyCityId = null;
		MyCompanyAttestationActivity.creatCompanyDisId = null;
		MyProductActivity.productCity = null;
		MyProductActivity.productDistrict = null;
		MyProductActivity.productCityId = null;
		MyProductActivity.productDistrictId = null;
	}

}
