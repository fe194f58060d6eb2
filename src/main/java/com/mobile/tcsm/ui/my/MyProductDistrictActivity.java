/*
 * Shows a searchable, letter-indexed city list and hands the user's pick back to whichever screen
 * asked for it. init loads the cities, builds two adapters over one shared showList, and wires up
 * the search box, the index bar, the located-address row and the quick city buttons. A pick is
 * passed on through static fields of other activities, the application bundle, the firstcity
 * preference and a Bustofind broadcast, or by starting MyCityActivity for a second level. The
 * interactive callback sends profile edits (types 0 and 1) or a login (type 5); in registration
 * the login runs first, then a type 0 edit.
 */
package com.mobile.tcsm.ui.my;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.k.app.Log;
import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.CityLisyAdapter;
import com.mobile.tcsm.adapter.IndustryAdapter;
import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.jsonbean.UserId;
import com.mobile.tcsm.location.MyBaiduLotion;
import com.mobile.tcsm.location.MyCityActivity;
import com.mobile.tcsm.location.MyLocation;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.TabsMainActivity;
import com.mobile.tcsm.ui.addressbook.ActivityEditActivity;
import com.mobile.tcsm.ui.addressbook.CreateNewCommunityActivity;
import com.mobile.tcsm.ui.publish.Publish_HuoDActivity;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.ListOrderUtil;
import com.mobile.tcsm.utils.MyXmlSerializer;
import com.mobile.tcsm.utils.SoftInputMethodUtil;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.utils.Utility;
import com.mobile.tcsm.view.RapidView;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The onTouch, TextWatcher and onClick callbacks implemented here serve the search layout, the
 * search edit text and the quick city buttons respectively.
 */
public class MyProductDistrictActivity extends BaseActivity implements View.OnTouchListener, TextWatcher, View.OnClickListener{
	/**
	 * data is the full city list; temp holds the children found by the most recent findIndustry
	 * call and is the base for searching; citylevel holds the children of a city tapped during
	 * registration.
	 */
	private ArrayList<Industry> data, temp, citylevel;
	private IndustryAdapter adapter;
	private CityLisyAdapter adapterCity;
	/**
	 * Read from the "type" extra, defaulting to -1; only 0 sets the title and loads the cities.
	 */
	private int code;
	/**
	 * Written by LocationTHread on its background thread and read by myHandler once message 1
	 * arrives.
	 */
	String strlocation="";
	private TextView locationInfoTextView;
	private ListView districtList;
	private SharedPreferences sharedPreferences;
	/**
	 * Parent id whose children form the first list; if it is null or empty, findIndustry returns
	 * an empty list and nothing is shown.
	 */
	private String father_id = "";
	private TextView searchTextView = null;
	private EditText searchEditText = null;
	private FrameLayout searchLayout = null;
	private SharedPreferences.Editor editor;
	private ScrollView mScrollView;
	
	MyBaiduLotion myLotion;
	MyLocation myLocation;
	private RapidView m_rapidView;
	private TextView m_toast;
	/**
	 * Shared by both adapters and refilled in place by onTextChanged, so either adapter sees the
	 * current contents.
	 */
	private ArrayList<Industry> showList;
	/**
	 * Set only by the located-address row; read by doInBackground for request type 0.
	 */
	private String mydistrict_id;
	/**
	 * Set by every pick path before exeRequest, because doInBackground reads it when building the
	 * request.
	 */
	private String mycity_id;
	@Override
	public void init() {
		// This preferences file receives the firstcity value; the editor is kept in a field for
		// the pick handlers.
		sharedPreferences = getSharedPreferences("tcsm_settings", Context.MODE_PRIVATE);
		editor=sharedPreferences.edit();
		father_id = getIntent().getStringExtra("father_city_id");
		code = getIntent().getIntExtra("type",-1);
		switch (code) {
		case 0://城市选择
			setTitleString("城市选择");
			break;
		default:
			break;
		}
		
		// data is normally still null here, so the cities are loaded on the first init.
		if(Tool.isEmpty(data)){
			try {
				if (code == 0) {//城市选择
					// In registration the bundled citys.xml is parsed and the back button is
					// hidden; otherwise the application's city list is used.
					if(getIntent().getBooleanExtra("register", false)){
						data = MyXmlSerializer.readXml(
								MyProductDistrictActivity.this, getResources().getAssets()
										.open("citys.xml"));
						hideTopLeftButton();
					}else {
						data=MyApplication.getInstance().getAllcity();
					}
				}
			} catch(Throwable e) {
				e.printStackTrace();
			}
		}
		
		m_toast = (TextView) findViewById(R.id.text_toast);
		m_rapidView = (RapidView) findViewById(R.id.rapid_img);
		// Index bar: a touch at any height jumps the list to the first city under the matching
		// letter and shows that letter in m_toast.
		m_rapidView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				float y = event.getY();
				int action = event.getAction();
				switch (action) 
				{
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
				}
				// Splits the index bar into 27 equal slots, one per letter entry, and clamps to
				// 0..26. A 540 px bar gives dis = 20, so a touch at y = 130 maps to slot 6.
				float dis = m_rapidView.getHeight() / 27f;
				int pos = (int) (y / dis);
				if (pos <= 0) { 
					pos = 0;
				} else if (pos >= 26) { 
					pos = 26;
				} 
				// getFirstIndex gives -1 when no city starts with that letter, in which case the
				// list is not moved.
				int index = adapterCity.getFirstIndex(pos);
				if (index != -1) {
					districtList.setSelection(index);
				}
				// After ACTION_UP the toast is already hidden, so its letter is only updated while
				// the finger is down or moving.
				if (m_toast.getVisibility() == View.VISIBLE) {
					
					String str = String.valueOf(Utility.getChar(pos));
					m_toast.setText(str);
				}
				// Consuming the event keeps the move and up events coming to this listener.
				return true;
			}
		});
		showList = new ArrayList<Industry>();
		districtList = (ListView) findViewById(R.id.district_list);
		// findIndustry also assigns temp itself, so temp and this list are the same top-level
		// children that searching and clearing the search start from.
		temp = findIndustry(father_id);
		showList.addAll(temp);
		// showList is replaced here by the ordered list, so both adapters are created after this
		// line and share that new object.
		showList=ListOrderUtil.getOrderNewList(showList);
		// IndustryAdapter shows search results; CityLisyAdapter shows the ordered list that the
		// index bar works with.
		adapter =  new IndustryAdapter(
				this,showList);
		adapterCity = new CityLisyAdapter(this, showList);
		districtList.setAdapter(adapterCity);
		// Measured once from adapterCity's rows, so later filtering does not change the list
		// height.
		setListViewHeightBasedOnChildren(districtList);

		searchTextView = (TextView) findViewById(R.id.search_textview);
		searchEditText = (EditText) findViewById(R.id.search_edittext);
		searchLayout = (FrameLayout) findViewById(R.id.searchLayout);
		searchLayout.setOnTouchListener(this);
		searchEditText.addTextChangedListener(this);

		searchEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the search key is handled, by hiding the keyboard; filtering
						// already happens on every text change.
						boolean isOk = false;
						switch (actionId) {
						case EditorInfo.IME_ACTION_SEARCH:
							SoftInputMethodUtil.hideSoftInputFromWindow(MyProductDistrictActivity.this, v);
							isOk = true;
							break;
						}
						return isOk;
					}
				});

		locationInfoTextView = (TextView) findViewById(R.id.loc_info);
		// Starts the locator and its polling thread, which later fills locationInfoTextView.
		myLocation();
		districtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Registration path: every pick stores the city as firstcity and broadcasts it
				// before going on.
				if(getIntent().getBooleanExtra("register", false)){//注册时城市选择
					if (!Tool.isEmpty(data)) {
						// findIndustry overwrites temp, so it is saved and restored to keep the
						// search base on the top-level list; citylevel keeps its previous value
						// when data is empty.
						ArrayList<Industry> shownTemp = temp;
						citylevel=findIndustry(showList.get(position).id);
						temp = shownTemp;
					}
					// A city with children opens MyCityActivity to choose a district, passing the
					// register flag and the credentials, and this screen closes.
					if(!Tool.isEmpty(citylevel)){//进入二级-输入用户真实城市、郡区
						mycity_id=showList.get(position).id;
						Intent intent=new Intent();
						intent.putExtra("firstcity", mycity_id);
						intent.setAction("Bustofind");
						MyProductDistrictActivity.this.sendBroadcast(intent, Constants.BROADCAST_PERMISSION);
						
						editor.putString("firstcity", mycity_id);
						editor.commit();
						
						Intent in = new Intent(MyProductDistrictActivity.this, MyCityActivity.class);
						in.putExtra("city_name", showList.get(position).title);
						in.putExtra("city_id", showList.get(position).id);
						in.putExtra("register", true);
						in.putExtra("currentUsedRegisterPhoneNum", getIntent().getStringExtra("currentUsedRegisterPhoneNum"));
						in.putExtra("currentUsedPassword", getIntent().getStringExtra("currentUsedPassword"));
						startActivityForResult(in, 1000);
						finish();
					}else{
						// A city with no children is final, so the login request (type 5) runs
						// straight from here.
						mycity_id=showList.get(position).id;
						Intent intent=new Intent();
						intent.putExtra("firstcity", mycity_id);
						intent.setAction("Bustofind");
						MyProductDistrictActivity.this.sendBroadcast(intent, Constants.BROADCAST_PERMISSION);
						editor.putString("firstcity", mycity_id);
						editor.commit();
						//登录
						exeRequest(5, null, interactive);
					}
				}else{
					
					// A non-empty selectedHometown marks hometown editing: it is overwritten with
					// the tapped title and type 1 sends the id as hometown_city_id.
					if(!Tool.isEmpty(MyInfoEdit.selectedHometown)){//修改家乡
						MyInfoEdit.selectedHometown = showList.get(position).title;
						mycity_id=showList.get(position).id;
						exeRequest(1, null, interactive);
					}else{
						// In every other case the tapped city opens MyCityActivity for a
						// second-level pick and this screen closes.
						Intent in = new Intent(MyProductDistrictActivity.this, MyCityActivity.class);
						in.putExtra("city_name", showList.get(position).title);
						in.putExtra("city_id", showList.get(position).id);
						startActivityForResult(in, 1000);
						finish();
					}
				}
			}
		});
		
		locationInfoTextView.setOnClickListener(new View.OnClickListener() {
           @Override
			public void onClick(View v) {
        	   // Both names are looked up by title in the application's city list; each id is null
        	   // when no title matches.
        	   mycity_id = getCityId(MyLocation.mycityname);
        	   mydistrict_id = getCityId(MyLocation.mydistrictname);
               String cityName = MyLocation.mycityname;
	           String districtName = MyLocation.mydistrictname;
	           // The static names are cleared once copied locally, so an old location is not
	           // reused later.
	           MyLocation.mycityname=null;
	           MyLocation.mydistrictname=null;
	           // Each block below checks a marker string in a caller's static field; when that
	           // field is null, equals throws a NullPointerException, the catch swallows it and
	           // the block is skipped.
	           try {
					if (CreateNewCommunityActivity.creatCommunitypos.equals("creatCommunityposition")) {
						CreateNewCommunityActivity.creatCommunitypos = cityName + "  " + districtName;
						CreateNewCommunityActivity.creatCommunityCityId = mycity_id;
						CreateNewCommunityActivity.creatCommunityDisId = mydistrict_id;
						// The application bundle is created on first use and then filled; "area"
						// uses a single space, while the static field uses two.
						if(MyApplication.getInstance().bundle==null){
               				Bundle bundle=new Bundle();
               				MyApplication.getInstance().bundle=bundle;
               			}
						MyApplication.getInstance().bundle.putString("area", cityName+" "+districtName);
						MyApplication.getInstance().bundle.putString("mycity_id", mycity_id);
						MyApplication.getInstance().bundle.putString("mydistrict_id", mydistrict_id);
						MyProductDistrictActivity.this.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
              try {
				if (MyCompanyAttestationActivity.creatCompanypos.equals("creatCompanyposition")) {
					MyCompanyAttestationActivity.creatCompanypos = cityName+ "  " + districtName;
					MyCompanyAttestationActivity.creatCompanyCityId = mycity_id;
					MyCompanyAttestationActivity.creatCompanyDisId = mydistrict_id;
					
					if(MyApplication.getInstance().bundle==null){
          				Bundle bundle=new Bundle();
          				MyApplication.getInstance().bundle=bundle;
          			}
					MyApplication.getInstance().bundle.putString("area", cityName+" "+districtName);
					MyApplication.getInstance().bundle.putString("mycity_id", mycity_id);
					MyApplication.getInstance().bundle.putString("mydistrict_id", mydistrict_id);
					MyProductDistrictActivity.this.finish();
				}
			} catch (Exception e) {
			}
              try {
				if (Publish_HuoDActivity.selectActivityPosition.equals("huodong_position")) {
					Publish_HuoDActivity.selectActivityPosition = cityName+ "  " + districtName;
					Publish_HuoDActivity.pubActivitycityId = mycity_id;
					Publish_HuoDActivity.pubActivitydistrictId = mydistrict_id;
					// This block fills Publish_HuoDActivity's own bundle, then installs it as the
					// application bundle instead of creating a new one.
					Publish_HuoDActivity.bundle.putString("area_content", cityName+"  "+districtName);
					Publish_HuoDActivity.bundle.putString("city_id", mycity_id);
					Publish_HuoDActivity.bundle.putString("district_id", mydistrict_id);
					
		            MyApplication.getInstance().bundle=Publish_HuoDActivity.bundle;
					MyProductDistrictActivity.this.finish();
				}
			} catch (Exception e) {
			}
              try {
				if (ActivityEditActivity.selectActivityPosition.equals("huodong_position")) {
					ActivityEditActivity.selectActivityPosition = cityName+ "  " + districtName;
					ActivityEditActivity.pubActivitycityId = mycity_id;
					ActivityEditActivity.pubActivitydistrictId = mydistrict_id;
					
					if(MyApplication.getInstance().bundle==null){
          				Bundle bundle=new Bundle();
          				MyApplication.getInstance().bundle=bundle;
          			}
					MyApplication.getInstance().bundle.putString("area", cityName+" "+districtName);
					MyApplication.getInstance().bundle.putString("mycity_id", mycity_id);
					MyApplication.getInstance().bundle.putString("mydistrict_id", mydistrict_id);
					MyProductDistrictActivity.this.finish();
				}
			} catch (Exception e) {
			}
              try {
            	  // The location_rel marker is replaced with the readable name, and type 0 sends
            	  // both the city and district ids; the screen closes when the server answers "0".
            	  if(MyInfoEdit.selectedCityName.equals("location_rel")){
            		  MyInfoEdit.selectedCityName = cityName + "  " + districtName;
            		  //修改所在地区
            		  exeRequest(0, null, interactive);
            	  }
              } catch (Exception e) {
			}
              try {
            	  // The homecity_rel marker takes only the city name, and type 1 sends the city id
            	  // as the hometown.
            	  if(MyInfoEdit.selectedHometown.equals("homecity_rel")){
            		  MyInfoEdit.selectedHometown =cityName;
            		  exeRequest(1, null, interactive);
            	  }
              } catch (Exception e) {
			}
              try {
            	  // For the product screen the marker sits in productDistrict itself, which is
            	  // then overwritten with the district name.
            	  if (MyProductActivity.productDistrict.equals("fromproductActivity")) {
    					MyProductActivity.productCity = cityName;
      					MyProductActivity.productDistrict = districtName;
    					MyProductActivity.productCityId = mycity_id;
    					MyProductActivity.productDistrictId = mydistrict_id;
    					if(MyApplication.getInstance().bundle==null){
	              				Bundle bundle=new Bundle();
	              				MyApplication.getInstance().bundle=bundle;
	              			}
    					MyApplication.getInstance().bundle.putString("product_area", cityName+" "+districtName);
    					MyApplication.getInstance().bundle.putString("mycity_id", mycity_id);
    					MyApplication.getInstance().bundle.putString("mydistrict_id", mydistrict_id);
    					
    					MyProductDistrictActivity.this.finish();
    				}
			} catch (Exception e) {
			}
              try {
            	  // In registration a located address counts as a manual pick. The progress dialog
            	  // shown here is dismissed when login finishes.
            	  if(getIntent().getBooleanExtra("register", false)){//注册，等于手动选择地址
            		  Intent intent=new Intent();
            		  intent.putExtra("firstcity", mycity_id);
            		  intent.setAction("Bustofind");
            		  MyProductDistrictActivity.this.sendBroadcast(intent, Constants.BROADCAST_PERMISSION);
            		  editor.putString("firstcity", mycity_id);
            		  editor.commit();
            		  DialogUtils.startProgressDialog(MyProductDistrictActivity.this);
            		  exeRequest(5, null, interactive);
            	  }
			} catch (Exception e) {
			}
			}
		});
		
		findViewById(R.id.shanghai).setOnClickListener(this);
		findViewById(R.id.guangzhou).setOnClickListener(this);
		findViewById(R.id.shenzhen).setOnClickListener(this);
		findViewById(R.id.tianjin).setOnClickListener(this);
		findViewById(R.id.beijing).setOnClickListener(this);
		findViewById(R.id.relativ_layout_dalian).setOnClickListener(this);
		mScrollView = (ScrollView) findViewById(R.id.locatonscrollview);
		mScrollView.smoothScrollTo(0, 0);
	}
	
	/**
	 * Stores the first user entry of the login reply in loginMsgSettings; the sharedPreferences
	 * field now points at that file, while the editor field still writes to tcsm_settings.
	 */
	private void saveLoginMsg(UserId user){
		sharedPreferences = getSharedPreferences("loginMsgSettings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("user_id", user.getData()[0].getUser_id());
		editor.putString("user_name", user.getData()[0].getUser_name());
		editor.putString("image_url", user.getData()[0].getImage_url());
		editor.commit();
	}
	/**
	 * Also replaces the temp field, so search filtering and clearing the search work on the list
	 * from the most recent call; the item click restores the previous list. Returns an empty list when
	 * data or id is empty.
	 */
	private ArrayList<Industry> findIndustry(String id) {
		// Children are matched by exact string equality of parent_id with id, in data order; for
		// example id "12" keeps every entry whose parent_id is "12".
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
	 * Request types: 0 edits the user's city and district, 1 edits the hometown, 5 logs in with
	 * the registration credentials.
	 */
	Interactive interactive = new Interactive() {
		 public void onCancelled(int requestType) {}
		 
		 public void onPreExecute(int requestType) {}
		 
		 // Builds and sends the request for the given type through RequestDataManager; any other
		 // type returns null.
		 public Object doInBackground(Object param, int requestType) {
			 String url = null;
			 if (requestType == 0) {
				 //城市
				 Map<String,String> map = new HashMap<String, String>();
				 map.put("user_id", MyApplication.getInstance().getUser_id());
				 map.put("city_id", mycity_id);
				 map.put("district_id", mydistrict_id);
				 url = RequestDataManager.GetResultByParam("/api/user/edit",map);
			 }else if (requestType == 1) {
				 //家乡
				 Map<String,String> map = new HashMap<String, String>();
				 map.put("user_id", MyApplication.getInstance().getUser_id());
				 map.put("hometown_city_id", mycity_id);
				 url = RequestDataManager.GetResultByParam("/api/user/edit",map);
			 }else if (requestType == 5) {
				 //登录
				Map<String,String> map = new HashMap<String, String>();
				// The account and password come from the intent extras passed in by the
				// registration screen.
				map.put("account", getIntent().getStringExtra("currentUsedRegisterPhoneNum"));
				map.put("password", getIntent().getStringExtra("currentUsedPassword"));
				url = RequestDataManager.GetResultByParam("/api/user/login",map);
			 }
			return url;
		 }

		@Override
		public void onPostExecute(Object result, int requestType) {
			 // Types 0 and 1 parse a OneResult: "0" closes the screen, any other value shows a
			 // failure warning, and a parse error is only printed.
			 if (requestType == 0) {
				OneResult r = new OneResult();
				try {
					r = JsonDataGetApi.getObject(String.valueOf(result), r);
					if ("0".equals(r.getResult())) {
						finish();
					} else {
						ToastUtil.showToastWaring(MyProductDistrictActivity.this, getString(R.string.didfail));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			 }else if (requestType == 1) {
				OneResult r = new OneResult();
				try {
					r = JsonDataGetApi.getObject(String.valueOf(result), r);
					if ("0".equals(r.getResult())) {
						finish();
					} else {
						ToastUtil.showToastWaring(MyProductDistrictActivity.this, getString(R.string.didfail));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (requestType == 5) {
				// Login reply: on "0" the dialog is dismissed, the user is saved, the main tabs
				// open, the guide and register screens are told to close, and a type 0 edit sends
				// the chosen address.
				UserId uid = new UserId();
				try {
					Log.i("MyLog", "login result:::"+result);
					uid = JsonDataGetApi.getObject(String.valueOf(result), uid);
					if ("0".equals(uid.getResult())) {
						DialogUtils.DismissProgressDialog();
						saveLoginMsg(uid);
						Intent intent = new Intent();
						intent.setClass(MyProductDistrictActivity.this, TabsMainActivity.class);
						startActivity(intent);//登录成功，进入主界面
						Intent intent3 = new Intent();
						intent3.setAction("com.android.action.finishguidactivity");
						sendBroadcast(intent3, Constants.BROADCAST_PERMISSION);//关闭引导页面
						Intent intent4 = new Intent();
						intent4.setAction("com.android.action.finishregisteractivity");
						sendBroadcast(intent4, Constants.BROADCAST_PERMISSION);
						 //关闭注册页面
                        exeRequest(0, null, interactive);//更新地址信息
                        ToastUtil.showToastSuccess(MyProductDistrictActivity.this, getString(R.string.regSuccess));
					} else {
						// A non-zero result and a parse exception end the same way: the dialog is
						// closed and a login failure toast is shown.
						DialogUtils.DismissProgressDialog();
						ToastUtil.showToastWaring(MyProductDistrictActivity.this, "登录失败");
					}
				} catch (Exception e) {
					DialogUtils.DismissProgressDialog();
					ToastUtil.showToastWaring(MyProductDistrictActivity.this, "登录失败");
					e.printStackTrace();
				}
			}
		}};

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_baidulocation_ctity;
	}

	@Override
	protected void LeftTopButtonClick() {
		// During registration the top-left button does nothing; otherwise all shared selection
		// markers are cleared before closing, so a later caller does not match stale state.
		if (!getIntent().getBooleanExtra("register", false)) {
			cleanpublicmsg();
			finish();
		}
	}

	@Override
	protected void RightTopButtonClick() {

	}

	@Override
	protected void VoiceButtonClick() {

	}

	@Override
	protected void onBackKeyDown() {
		// Same rule as the top-left button: during registration back does nothing.
		if (!getIntent().getBooleanExtra("register", false)) {
			cleanpublicmsg();
			finish();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Swaps the search label for the edit text and focuses it; returning false lets the touch
		// carry on to the layout's other handling.
		searchTextView.setVisibility(View.GONE);
		searchEditText.setVisibility(View.VISIBLE);
		searchEditText.setFocusable(true);
		searchEditText.requestFocus();
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Clearing the text restores the label, the index bar and the ordered temp list on
		// adapterCity; any text hides the index bar and shows substring matches on
		// IndustryAdapter.
		if (s==null||s.length() == 0) {
			searchTextView.setVisibility(View.VISIBLE);
			searchEditText.setVisibility(View.GONE);
			m_rapidView.setVisibility(View.VISIBLE);
			showList.clear();
			showList.addAll(ListOrderUtil.getOrderNewList(temp));
			districtList.setAdapter(adapterCity);
		} else {
			m_rapidView.setVisibility(View.GONE);
			showList.clear();
			showList.addAll(subData(s.toString()));
			districtList.setAdapter(adapter);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Case-sensitive substring match on titles over temp, keeping temp's order; for example "an"
	 * keeps every title that contains "an".
	 */
	private ArrayList<Industry> subData(String searchStr) {
		ArrayList<Industry> subList = new ArrayList<Industry>();
		for (int i = 0; i < temp.size(); i++) {
			if (!Tool.isEmpty(searchStr) && temp.get(i).getTitle().contains(searchStr)) {
				subList.add(temp.get(i));
			}
		}
		return subList;
	}
	
	/**
	 * Checks the locator's finish flag once a second, then, if it has a coordinate, turns the
	 * latitude and longitude strings into an address and posts message 1.
	 */
	class LocationTHread extends Thread{
		@Override
		public void run() {
			super.run();
			if(myLotion!=null){
			while(!myLotion.getIsFinish()){
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			}
			if(myLotion.myBDcoordinate!=null){
			strlocation= myLocation.getAddress(myLotion.getLatValue()+"", myLotion.getLongValue()+"");
			myHandler.sendEmptyMessage(1);
			}
		
		}
	}
	
	/**
	 * The locator must be assigned before the thread starts, because the thread reads myLotion and
	 * myLocation.
	 */
	private void myLocation(){
		myLotion = new MyBaiduLotion(this);
		myLocation = new MyLocation();
		myLotion.opetateClient();
		LocationTHread locationTHread = new LocationTHread();
		locationTHread.start();
	}
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// In hometown mode only the first two whitespace-separated words are kept, joined by
			// two spaces; for example "A B C" becomes "A  B".
			if(!Tool.isEmpty(MyInfoEdit.selectedHometown)){
			String[] tokens = strlocation.split("\\s");
			strlocation=tokens[0]+"  "+tokens[1];
			}
			locationInfoTextView.setText(strlocation);
			
		}
	};
	
	/**
	 * Linear scan of the application's city list by exact title; the last match wins, and null is
	 * returned when the name or list is empty or nothing matches.
	 */
	private String getCityId(String cityName){
		String myCityId=null;
		try {
			ArrayList<Industry> allData = MyApplication.getInstance().getAllcity();
			if (!Tool.isEmpty(allData) && !Tool.isEmpty(cityName)) {
				for (int i = 0; i < allData.size(); i++) {
					if(allData.get(i).getTitle().equals(cityName)){
						myCityId = allData.get(i).getId();
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return myCityId;
	}

	/**
	 * Resets every static marker and id that the located-address row and the callers check, so the
	 * next caller starts with none set.
	 */
	private void cleanpublicmsg() {
		 MyLocation.mycityname=null;
		 MyLocation.mydistrictname=null;
         MyInfoEdit.selectedCityName=null;
         MyInfoEdit.selectedHometown=null;
         Publish_HuoDActivity.pubActivitycityId=null;
         Publish_HuoDActivity.pubActivitydistrictId=null;
         Publish_HuoDActivity.selectActivityPosition=null;
         ActivityEditActivity.pubActivitycityId=null;
         ActivityEditActivity.pubActivitydistrictId=null;
         ActivityEditActivity.selectActivityPosition=null;
         CreateNewCommunityActivity.creatCommunitypos=null;
         CreateNewCommunityActivity.creatCommunityCityId=null;
         CreateNewCommunityActivity.creatCommunityDisId=null;
         MyCompanyAttestationActivity.creatCompanypos=null;
         MyCompanyAttestationActivity.creatCompanyCityId=null;
         MyCompanyAttestationActivity.creatCompanyDisId=null;
         MyProductActivity.productCity = null;
         MyProductActivity.productDistrict =null;
         MyProductActivity.productCityId = null;
         MyProductActivity.productDistrictId=null;
		
	}
	
	
	/**
	 * Sums each row measured with an unspecified size, plus count-1 dividers; for example 10 rows
	 * of 50 px with 1 px dividers give 509 px.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
	    // 获取ListView对应的Adapter
	    ListAdapter listAdapter = listView.getAdapter(); 
	    if (listAdapter == null) {
	        return;
	    }
	    int totalHeight = 0;
	    for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
	        View listItem = listAdapter.getView(i, null, listView);
	        listItem.measure(0, 0); // 计算子项View 的宽高
	        totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
	    }
	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	    // listView.getDividerHeight()获取子项间分隔符占用的高度
	    // params.height最后得到整个ListView完整显示需要的高度
	    listView.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		// Each quick button sets a fixed id and name pair; an unknown view leaves cityName empty
		// and mycity_id unchanged.
		String cityName = "";
		switch(v.getId()){
		case R.id.relativ_layout_dalian:
			mycity_id = "3404";
			cityName = "大连市";
			break;
		case R.id.shanghai:
			mycity_id = "1514";
			cityName = "上海市";
			break;
		case R.id.beijing:
			mycity_id = "1494";
			cityName = "北京市";
			break;
		case R.id.shenzhen:
			mycity_id = "2016";
			cityName = "深圳市";
			break;
		case R.id.guangzhou:
			mycity_id = "1916";
			cityName = "广州市";
			break;
		case R.id.tianjin:
			mycity_id = "1535";
			cityName = "天津市";
			break;
		}
		
		// Hometown editing takes priority; otherwise, outside registration, the city opens
		// MyCityActivity.
		if(!Tool.isEmpty(MyInfoEdit.selectedHometown)){
			MyInfoEdit.selectedHometown = cityName;
			exeRequest(1, null, interactive);
		}else if(!getIntent().getBooleanExtra("register", false)){
			Intent in = new Intent(MyProductDistrictActivity.this, MyCityActivity.class);
			in.putExtra("city_name", cityName);
			in.putExtra("city_id", mycity_id);
			startActivityForResult(in, 1000);
			finish();
		}
		// In registration MyCityActivity is started here instead, with the register extras and
		// credentials.
		if(getIntent().getBooleanExtra("register", false)){
			Intent intent=new Intent();
			intent.putExtra("firstcity", mycity_id);
			intent.setAction("Bustofind");
			MyProductDistrictActivity.this.sendBroadcast(intent, Constants.BROADCAST_PERMISSION);
			editor.putString("firstcity", mycity_id);
			editor.commit();
			//如果是在注册,
			Intent in = new Intent(MyProductDistrictActivity.this, MyCityActivity.class);
			in.putExtra("city_name", cityName);
			in.putExtra("city_id", mycity_id);
			in.putExtra("register", true);
			in.putExtra("currentUsedRegisterPhoneNum", getIntent().getStringExtra("currentUsedRegisterPhoneNum"));
			in.putExtra("currentUsedPassword", getIntent().getStringExtra("currentUsedPassword"));
			startActivityForResult(in, 1000);
			finish();
		}
	}
}
