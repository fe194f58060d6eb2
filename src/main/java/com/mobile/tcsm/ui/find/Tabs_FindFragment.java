/*
 * Shows a browsable feed for one city: demand, supply, product and activity entries plus five
 * community-type lists. The feed can be filtered by district, by a four-level industry choice, by
 * search text, or by the device's coordinates. Every load goes through exeRequest with a request
 * id. The interactive callback builds the request from shared fields (pageNum_leixing, myCityId,
 * district_id, the search text, isFujin) and parses the reply into allDeMand, allProduct,
 * allActivity or allCommunity. Page 1 replaces the list and installs a new FindCommonAdapter, and
 * later pages append to it. Tab clicks, pull gestures, text edits, the area grid, picker results
 * and broadcasts each adjust these fields before reloading. onResume relies on the preferences and
 * views that onMyViewCreated assigns.
 */
package com.mobile.tcsm.ui.find;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.k.app.Log;
import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.BaseFragment;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.FindAreaAdapter;
import com.mobile.tcsm.adapter.FindCommonAdapter;
import com.mobile.tcsm.jsonbean.Activity;
import com.mobile.tcsm.jsonbean.Community;
import com.mobile.tcsm.jsonbean.DeMand;
import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.jsonbean.Product;
import com.mobile.tcsm.jsonbean.UserDetail;
import com.mobile.tcsm.location.MyBaiduLotion;
import com.mobile.tcsm.location.MyLocation;
import com.mobile.tcsm.location.MyLocationActivity;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.addressbook.AboutCommunityActivity;
import com.mobile.tcsm.ui.addressbook.ProsonInfoActivity;
import com.mobile.tcsm.ui.my.MyHuodongDetaile;
import com.mobile.tcsm.utils.ActivityUtil;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.SoftInputMethodUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.view.PullToRefreshforFind;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements both click interfaces itself. onClick dispatches on the clicked view's id, and
 * onItemClick dispatches on the id of the list or grid that was tapped.
 */
public class Tabs_FindFragment extends BaseFragment  implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private LinearLayout maintype_lin,maintype1_lin;
	/**
	 * Sent as the page_size parameter of every list request. It is kept equal to PAGESIZE, which
	 * the footer refresh uses to work out the next page from the number of items already loaded.
	 */
	protected String page_datasize = "10";
    /**
     * Page number of the next list request. Every action that starts a fresh list sets it to 1,
     * and onPostExecute treats any value up to 1 as "replace the list" and anything higher as
     * "append".
     */
    protected int pageNum_leixing = 1 ;
	/**
	 * Set by the header pull and cleared once the header refresh is completed, so
	 * onHeaderRefreshComplete is only called for a pull that actually started one.
	 */
	private boolean refreshByPull;
	/**
	 * Set by the footer pull and cleared wherever the footer refresh is completed: on success, on
	 * the "4" reply via the delayed handler, and on a parse failure.
	 */
	private boolean getmoreByPullUp;
	private PullToRefreshforFind mPullToRefreshforFind;
	/**
	 * allcitylevel is the full city/district table from MyApplication. citylevel is the subset
	 * under one city, plus the synthetic "全部" entry and an optional "附近" entry, and it backs the
	 * area grid.
	 */
	private ArrayList<Industry> citylevel, allcitylevel;
	/**
	 * Ids of the four chosen industry levels. An empty value means that level is not chosen. The
	 * second, third and fourth pickers refuse to open until the level above has an id.
	 */
	private String industryone_ID = "";
	private String industrytwo_ID = "";
	private String industrythree_ID = "";
	private String industryfour_ID = "";
	private TextView txt_cancel;
	private LinearLayout fragment_find_lin;
    private TextView leixing_txt, quyu_txt, search_txt;
    private ListView find_list;
	private TextView demand, supply, product, activity, cofc, company,
			association, publicwelfare, publicquanzi,non_find_frg;
	/**
	 * Id of the list on screen: 0 demand, 1 supply, 2 product, 3 activity, 4 to 8 community types.
	 * doInBackground assigns it, so it follows the last list request rather than the last tab
	 * tapped.
	 */
	protected int typeid = 0;
	private String userdemandlev = "";
	/**
	 * District filter sent with every list request. It holds the id of the grid entry last chosen
	 * and is empty after a tab switch or the area tab click.
	 */
	protected String district_id = "";
	private LinearLayout find_layout, hangye_lin,layoutCity,search_lin;
	public TextView tv_city;
	private RelativeLayout industryfour_rel;
	private TextView industryone_txt, industrytwo_txt, industrythree_txt,
			industryfour_txt;
	/**
	 * Header view holding the industry pickers. It is inflated only while null, so a rebuilt view
	 * reuses the same header and the same picker TextViews.
	 */
	private View addview, view_quyu, view_hangye;
	private ListView hengye_one, hengye_two;
	private String location_cityName;
	/**
	 * Index of the last visible row, updated on every scroll.
	 */
	protected int lastIndex_leixing;
    private FindAreaAdapter areaAdapter;
	private GridView gridview_area;
	/**
	 * Backing list for both demand (0) and supply (1). Those two lists share it, so switching
	 * between them has to replace or clear it first.
	 */
	private ArrayList<DeMand.DataDeMand> allDeMand = new ArrayList<DeMand.DataDeMand>();
	private FindCommonAdapter adapter;
	/**
	 * Page size handed to Tool.getNextPageNum; it matches the "10" in page_datasize.
	 */
	protected int PAGESIZE = 10;
	private String cityName;
	private EditText search_ext;
	private ArrayList<Product.DataProduct> allProduct;
	private ArrayList<Activity.DataActivity> allActivity;
	private ArrayList<Community.DataCommunity> allCommunity;
	/**
	 * Set by each search-text edit. When a reply comes back with result "4", it decides whether
	 * the empty-result view non_find_frg replaces the list. Both the "0" and "4" paths clear it
	 * again.
	 */
	private boolean isSearch = false;
	/**
	 * The three flags record which of demand, supply or product was chosen last. They pick the
	 * wording of the picker hints and toasts, and the extra sent to the industry picker. All three
	 * start true, and each of those tab clicks leaves exactly one true.
	 */
	private boolean demandflag = true;
	private boolean supplyflag = true;
	private boolean productflag = true;
	/**
	 * City id returned by the city result in onActivityResult and used there to build the area
	 * grid. The quyu tab clears it. List requests use myCityId instead.
	 */
	private String cityId;
	/**
	 * Written by LocationTHread from its background thread. They are only sent when both are
	 * non-empty and isFujin is true.
	 */
	private String latitude, longitude;
	private MyBaiduLotion myLotion;
	private String strlocation = "";
	private MyLocation myLocation;
	/**
	 * True only after the "附近" grid entry is chosen. Every tab click, the area tab and a list-item
	 * click set it back to false, so coordinates are dropped from later requests.
	 */
	private boolean isFujin = false;
	/**
	 * Set when the city picker is opened, so the next onResume highlights the demand tab again and
	 * clears the flag.
	 */
	private boolean chooseCity = false;
    /**
     * Root view and saved state are kept so the "changettf" receiver can run onMyViewCreated again
     * with the same arguments.
     */
    public View view;
    private SharedPreferences sharedPreferences;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Selected city id, sent as city_id with every list request. It is read from the "firstcity"
     * preference, and the user profile fills it when that preference is empty or "0".
     */
    public String myCityId;
    public Bundle savedInstanceState;
    private boolean addViewFlag = true;
    private RelativeLayout search_RelativeLayout,tab_RelativeLayout;

    @Override
    protected void onMyViewCreated(View view, Bundle savedInstanceState) {
        fragment_find_lin=(LinearLayout)view.findViewById(R.id.fragment_find_lin);
        this.view = view;
        this.savedInstanceState = savedInstanceState;
        // Only broadcasts sent by holders of Constants.BROADCAST_PERMISSION reach this receiver,
        // because the permission is passed to registerReceiver.
        IntentFilter intentfilter1 = new IntentFilter();
        intentfilter1.addAction("changettf");
        getActivity().registerReceiver(changettfBroadcastReceiver, intentfilter1, Constants.BROADCAST_PERMISSION, null);
		txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		search_ext = (EditText) view.findViewById(R.id.search_ext);
		search_txt = (TextView) view.findViewById(R.id.search_txt);
        search_lin= (LinearLayout)view.findViewById(R.id.search_lin);
        // Tapping the search bar gives up its own focus so that the EditText receives it, then
        // opens the soft keyboard.
        search_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_lin.setFocusable(false);
                search_lin.setFocusableInTouchMode(false);
                search_ext.requestFocus();
                SoftInputMethodUtil.showSoftInput(getActivity());
            }
        });
		// The IME search key only hides the keyboard. The request has already gone out from the
		// text watcher, so returning true here just consumes the action.
		search_ext
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							SoftInputMethodUtil.hideSoftInputFromWindow(
									getActivity(), v);
							handled = true;
						}
						return handled;
					}
				});
        search_RelativeLayout = (RelativeLayout) view
                .findViewById(R.id.search_RelativeLayout);
        tab_RelativeLayout = (RelativeLayout) view
                .findViewById(R.id.tab_RelativeLayout);
        // Every edit, including the empty text set by the cancel button, reloads the current list
        // from page 1 with the new search key.
        search_ext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
                pageNum_leixing = 1 ;
				isSearch = true;
				// Passes typeid, so a search always targets the list currently shown. The hint set
				// by search_txt tells the user which list that is.
				exeRequest(typeid, null, interactive);
			}
		});
		// While editing, the bar content is aligned left with a 10 dp inset; without focus it is
		// centred again.
		search_ext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					search_lin.setGravity(Gravity.CENTER_VERTICAL);
					search_lin.setPadding(ActivityUtil.dip2px(getActivity(), 10),0,0,0);
				} else {
					search_lin.setGravity(Gravity.CENTER);
				}
			}
		});
        txt_cancel.setOnClickListener(this);
		search_txt.setOnClickListener(this);
		// Press feedback only: the text darkens on ACTION_DOWN and returns to white on ACTION_UP.
		txt_cancel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Color.argb(60, 0, 0, 0) is black at alpha 60 out of 255, a faint dark tint
					// over the label.
					txt_cancel.setTextColor(android.graphics.Color.argb(60, 0,
							0, 0));
					break;
				case MotionEvent.ACTION_UP:
					txt_cancel.setTextColor(getResources().getColor(
							R.color.white));
					break;
				default:
					break;
				}

				// Returning false leaves the event unconsumed, so the click listener set above
				// still fires.
				return false;
			}
		});
		search_txt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					search_txt.setTextColor(android.graphics.Color.argb(60, 0,
							0, 0));
					break;
				case MotionEvent.ACTION_UP:
					search_txt.setTextColor(getResources()
							.getColor(R.color.white));
					break;
				default:
					break;
				}

				return false;
			}
		});
        // Tapping the city label opens MyLocationActivity through the onClick case for layoutCity.
        layoutCity = (LinearLayout) view.findViewById(R.id.layoutCity);
		find_layout = (LinearLayout) view.findViewById(R.id.find_layout);
		tv_city = (TextView) view.findViewById(R.id.tv_city);
        layoutCity.setOnClickListener(this);
		view_quyu = view.findViewById(R.id.view_quyu);
		view_hangye = view.findViewById(R.id.view_hangye);
		leixing_txt = (TextView) view.findViewById(R.id.leixing_txt);
		quyu_txt = (TextView) view.findViewById(R.id.quyu_txt);
        maintype_lin=(LinearLayout) view.findViewById(R.id.maintype_lin);
        maintype1_lin=(LinearLayout) view.findViewById(R.id.maintype1_lin);
        leixing_txt.setOnClickListener(this);
		quyu_txt.setOnClickListener(this);

		demand = (TextView) view.findViewById(R.id.demand);
		supply = (TextView) view.findViewById(R.id.supply);
		product = (TextView) view.findViewById(R.id.product);
		activity = (TextView) view.findViewById(R.id.activity);
		cofc = (TextView) view.findViewById(R.id.cofc);
		company = (TextView) view.findViewById(R.id.company);
		association = (TextView) view.findViewById(R.id.association);
		publicwelfare = (TextView) view.findViewById(R.id.publicwelfare);
		publicquanzi = (TextView) view.findViewById(R.id.publicquanzi);
		non_find_frg = (TextView) view.findViewById(R.id.non_find_frg);
		demand.setOnClickListener(this);
		supply.setOnClickListener(this);
		product.setOnClickListener(this);
		activity.setOnClickListener(this);
		cofc.setOnClickListener(this);
		company.setOnClickListener(this);
		association.setOnClickListener(this);
		publicwelfare.setOnClickListener(this);
		publicquanzi.setOnClickListener(this);

		find_list = (ListView) view.findViewById(R.id.find_list);
		find_list.setOnItemClickListener(this);
		find_list.setOnScrollListener(leixing_ScrollListener);

		// Inflated with a null parent, so the layout is created detached and then attached to the
		// list as its header below.
		if (addview == null) {
			addview = LayoutInflater.from(getActivity()).inflate(
					R.layout.view_find_leixing, null);
		}

		// These TextViews belong to the header view, not the fragment root, so they are looked up
		// in addview.
		industryone_txt = (TextView) addview.findViewById(R.id.industryone_txt);
		industrytwo_txt = (TextView) addview.findViewById(R.id.industrytwo_txt);
		industrythree_txt = (TextView) addview
				.findViewById(R.id.industrythree_txt);
		industryfour_txt = (TextView) addview
				.findViewById(R.id.industryfour_txt);
		industryfour_rel = (RelativeLayout) addview
				.findViewById(R.id.industryfour_rel);

		industryone_txt.setOnClickListener(this);
		industrytwo_txt.setOnClickListener(this);
		industrythree_txt.setOnClickListener(this);
		industryfour_txt.setOnClickListener(this);
		hangye_lin = (LinearLayout) addview.findViewById(R.id.hangye_lin);
        // the header view may only be added once, even when the view is rebuilt
        if(addViewFlag) {
            addViewFlag = false;
            find_list.addHeaderView(addview);
        }
		mPullToRefreshforFind = (PullToRefreshforFind) view
				.findViewById(R.id.pull_findlist);

		// Pulling down always restarts at page 1 and shows a progress dialog. Ids 0 to 8 each
		// reload their own list, and any other typeid leaves the pull without a request.
		mPullToRefreshforFind
				.setOnHeaderRefreshListener(new PullToRefreshforFind.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshforFind view) {
						refreshByPull = true;
						DialogUtils.startProgressDialog(getActivity());
                        pageNum_leixing = 1 ;
						// Every branch passes the same value as typeid; the split only limits
						// reloading to the known ids 0 to 8.
						switch (typeid) {
						case 0:
							exeRequest(0, null,interactive);
							break;
						case 1:
							exeRequest(1, null,interactive);
							break;
						case 2:
							exeRequest(2, null,interactive);
							break;
						case 3:
							exeRequest(3, null,interactive);
							break;
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
							exeRequest(typeid, null, interactive);
							break;
						default:
							break;
						}
					}
				});
		// Pulling up computes the next page from how many items the current list already holds.
		// Demand and supply share allDeMand, and ids 4 to 8 share allCommunity.
		mPullToRefreshforFind
				.setOnFooterRefreshListener(new PullToRefreshforFind.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshforFind view) {
						getmoreByPullUp = true;
						switch (typeid) {
						case 0:
                            // For example, 20 loaded items with PAGESIZE 10 are what
                            // getNextPageNum receives, and its result becomes the page_num of the
                            // next request.
                            pageNum_leixing = Tool.getNextPageNum(
                                    allDeMand.size(), PAGESIZE);
							exeRequest(0, null,interactive);
							break;
						case 1:
                            pageNum_leixing = Tool.getNextPageNum(allDeMand.size(), PAGESIZE);
							exeRequest(1, null,interactive);
							break;
						case 2:
                            pageNum_leixing = Tool.getNextPageNum(allProduct
                                    .size(), PAGESIZE);
							exeRequest(2, null,interactive);
							break;
						case 3:
                            pageNum_leixing = Tool.getNextPageNum(
                                    allActivity.size(), PAGESIZE);
							exeRequest(3, null,interactive);
							break;
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
                            pageNum_leixing = Tool.getNextPageNum(allCommunity
                                    .size(),PAGESIZE);
							exeRequest(typeid, null,interactive);
							break;
						default:
							break;
						}

					}
				});

		// Request 10 fetches the user's profile. Its reply supplies the city when the "firstcity"
		// preference is empty and fills userdemandlev.
		exeRequest(10, null, interactive);

		gridview_area = (GridView) view.findViewById(R.id.gridview_area);
		gridview_area.setOnItemClickListener(this);

		// getAllcity is wrapped in a Throwable catch; if it fails, allcitylevel stays empty and
		// the area grid shows only the synthetic entries.
		if (Tool.isEmpty(allcitylevel)) {
			try {
				allcitylevel = MyApplication.getInstance().getAllcity();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		hengye_one = (ListView) view.findViewById(R.id.hengye_one);
		hengye_two = (ListView) view.findViewById(R.id.hengye_two);
		hengye_one.setOnItemClickListener(this);
		hengye_two.setOnItemClickListener(this);
		// Fragment-wide settings store. The font size and "firstcity" are read from it here, and
		// onResume and myFirstCity read it again later.
		sharedPreferences = getActivity().getSharedPreferences("tcsm_settings",
				Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // A missing "font" value reads as 0, which changeTTFRootThis applies as a 2 px shrink. The
        // value last applied is kept in the layout's tag, so a rerun applies only a changed value.
        int sp_font = sharedPreferences.getInt("font", 0);
        if (!Integer.valueOf(sp_font).equals(find_layout.getTag())) {
            changeTTFRootThis(sp_font, find_layout);
            find_layout.setTag(sp_font);
        }
        // Read after the font step and before the list request below, so request 0 already carries
        // the stored city.
        myCityId = sharedPreferences.getString("firstcity", "");
        // The null check keeps ReceiveBroadCast registered once per fragment even when this method
        // reruns. onDestroy unregisters it.
        if (receiveBroadCast == null) {
            receiveBroadCast = new ReceiveBroadCast();
            IntentFilter filter = new IntentFilter();
            filter.addAction("Bustofind");
            filter.addAction("com.android.action.changefindlocation");
            filter.addAction("com.android.action.changetabfind");
            getActivity().registerReceiver(receiveBroadCast, filter, Constants.BROADCAST_PERMISSION, null);
        }

        // Initial list is demand (0). The tab is highlighted by hand here because no onClick runs
        // for it.
        exeRequest(0, null, interactive);
        setAllTextColor(R.id.demand);
        demand.setTextColor(getResources().getColor(R.color.color_spec));
        hangye_lin.setVisibility(View.GONE);
        fragment_find_lin.setVisibility(View.VISIBLE);
        non_find_frg.setVisibility(View.GONE);
    }

	@Override
	public void onResume() {

		cityName = getSupplyName(myCityId);
		location_cityName = sharedPreferences.getString("location", "");
		Log.i("MyLog", "location_cityName::" + location_cityName
				+ "    cityName::" + cityName);
		// The grid is only rebuilt when a location name is stored. An empty "location" preference
		// keeps the previous grid and adapter.
		if (!Tool.isEmpty(location_cityName)) {
			// The "附近" entry is added only when the stored location city matches the selected city
			// and the list is one of 0 to 3. Those are the requests that send coordinates.
			if (location_cityName.equals(cityName)
					&& (typeid == 0 || typeid == 1 || typeid == 2 || typeid == 3)) {
				citylevel = findArea(myCityId, true);
			} else {
				citylevel = findArea(myCityId, false);
			}

			areaAdapter = new FindAreaAdapter(getActivity(), citylevel);
			gridview_area.setAdapter(areaAdapter);
		}

		// Resetting to page 1 makes the reload replace the list instead of appending a repeated
		// page.
		pageNum_leixing = 1;
		exeRequest(typeid, null, interactive);
		Log.i("MyLog", "typeid:::" + "-----------------------------------"
				+ typeid);
		// After a city was picked, the demand tab is re-coloured, matching the state setup leaves
		// behind.
		if (chooseCity) {
			setAllTextColor(R.id.demand);
			demand.setTextColor(getResources().getColor(R.color.color_spec));
			chooseCity = false;
		}
		super.onResume();
	}

    private ReceiveBroadCast receiveBroadCast;

    @Override
    public void onDestroy() {
        try {
            getActivity().unregisterReceiver(receiveBroadCast);
        } catch (Exception e) {
        }
        try {
            getActivity().unregisterReceiver(changettfBroadcastReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The first level needs no parent, so it opens with father_id "0". Choosing it also shows
		// the fourth-level row again in case a prior third-level choice hid it.
		case R.id.industryone_txt:
			goToSelectIndustryPage("0", 1, 1);
			industryfour_rel.setVisibility(View.VISIBLE);
			break;
		case R.id.industrytwo_txt:
			// Each deeper picker needs the id of the level above. The toast wording follows
			// productflag, the same flag that picks the hint strings.
			if (Tool.isEmpty(industryone_ID)) {
				if (productflag) {
					Toast.makeText(getActivity(), "请先选择一级类别!",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "请先选择一级资源!",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// The requestCode equals the level number (2 here), matching the type extra passed
				// to the picker.
				goToSelectIndustryPage(industryone_ID, 2, 2);
			}
			break;
		case R.id.industrythree_txt:
			if (Tool.isEmpty(industrytwo_ID)) {
				if (productflag) {
					Toast.makeText(getActivity(), "请先选择二级类别!",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "请先选择二级资源!",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				goToSelectIndustryPage(industrytwo_ID, 3, 3);
			}
			break;
		case R.id.industryfour_txt:
			if (Tool.isEmpty(industrythree_ID)) {
				if (productflag) {
					Toast.makeText(getActivity(), "请先选择三级类别!",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "请先选择三级资源!",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				goToSelectIndustryPage(industrythree_ID, 4, 4);
			}
			break;
		// Opening the city picker marks chooseCity, so onResume re-highlights the demand tab on
		// return.
		case R.id.layoutCity:
            isFujin=false;
            chooseCity = true;
            Intent intent = new Intent(getActivity(),MyLocationActivity.class);
            startActivity(intent);
			break;
		// Switches the tab bar to the type view without reloading. Both category rows show, and
		// the area and industry panels hide.
		case R.id.leixing_txt:
            isFujin=false;
			leixing_txt.setBackgroundResource(R.drawable.lefttab);
			quyu_txt.setBackgroundResource(R.drawable.righttab);
			leixing_txt.setTextColor(getResources().getColor(
					R.color.color_spec));
			quyu_txt.setTextColor(Color.WHITE);
            maintype_lin.setVisibility(View.VISIBLE);
            maintype1_lin.setVisibility(View.VISIBLE);
			view_quyu.setVisibility(View.GONE);
			view_hangye.setVisibility(View.GONE);
			break;
		// Drops both the city result and the district filter, reloads page 1, then shows the area
		// grid with its first entry ("全部") selected.
		case R.id.quyu_txt:
            isFujin=false;
            cityId="";
			district_id = "";
			pageNum_leixing = 1;
			exeRequest(typeid, null,interactive);
			leixing_txt.setBackgroundResource(R.drawable.lefttab2);
			quyu_txt.setBackgroundResource(R.drawable.righttab2);
			quyu_txt.setTextColor(getResources().getColor(R.color.color_spec));
			leixing_txt.setTextColor(Color.WHITE);
            maintype_lin.setVisibility(View.GONE);
            maintype1_lin.setVisibility(View.GONE);
			view_quyu.setVisibility(View.VISIBLE);
			view_hangye.setVisibility(View.GONE);

            // Same rule as onResume: "附近" is appended only when the stored location city equals
            // the selected city and typeid is 0 to 3.
            if (location_cityName.equals(cityName)
                    && (typeid == 0 || typeid == 1 || typeid == 2 || typeid == 3)) {
                citylevel = findArea(myCityId, true);
            } else {
                citylevel = findArea(myCityId, false);
            }
            areaAdapter = new FindAreaAdapter(getActivity(), citylevel);
            areaAdapter.setSelectedPosition(0);
            gridview_area.setAdapter(areaAdapter);

			break;
		// Swaps the tab bar for the search bar and sets a hint matching typeid. Ids 5 and 6 map to
		// association and company, the same mapping the tab clicks use.
		case R.id.search_txt:

            search_RelativeLayout.setVisibility(View.VISIBLE);
            tab_RelativeLayout.setVisibility(View.GONE);
			if (typeid == 0) {
				search_ext.setHint("搜索需求");
			} else if (typeid == 1) {
				search_ext.setHint("搜索提供");
			} else if (typeid == 2) {
				search_ext.setHint("搜索产品名称");
			} else if (typeid == 3) {
				search_ext.setHint("搜索活动名称");
			} else if (typeid == 4) {
				search_ext.setHint("搜索商会名称");
			} else if (typeid == 6) {
				search_ext.setHint("搜索公司名称");
			} else if (typeid == 5) {
				search_ext.setHint("搜索协会名称");
			} else if (typeid == 7) {
				search_ext.setHint("搜索公益名称");
			} else if (typeid == 8) {
				search_ext.setHint("搜索圈子名称");
			}
			break;
		// Clearing the text fires afterTextChanged, which reloads the current list with an empty
		// search key.
		case R.id.txt_cancel:
            search_RelativeLayout.setVisibility(View.GONE);
            tab_RelativeLayout.setVisibility(View.VISIBLE);
			search_ext.setText("");
			break;

		// Demand tab: page 1, demand becomes the only industry flag set, a fresh allDeMand, a
		// cleared four-level industry choice, then request 0.
		case R.id.demand:
            isFujin=false;
            search_ext.setHint("搜索需求");
            pageNum_leixing = 1 ;
			demandflag = true;
			supplyflag = false;
			productflag = false;
			// A new list object is created rather than cleared, so the current adapter keeps
			// whatever list it was given until request 0 installs a new one.
			allDeMand = new ArrayList<DeMand.DataDeMand>();
			setAllTextColor(R.id.demand);
			demand.setTextColor(getResources().getColor(R.color.color_spec));
			DialogUtils.startProgressDialog(getActivity());

			// Clears every chosen level, so the pickers start again from level one for the new
			// list.
			industryone_ID = "";
			industryone_txt.setText("");
			industrytwo_ID = "";
			industrytwo_txt.setText("");
			industrythree_ID = "";
			industrythree_txt.setText("");
			industryfour_ID = "";
			industryfour_txt.setText("");
			industryone_txt.setHint(getString(R.string.onelayer));
			industrytwo_txt.setHint(getString(R.string.twolayer));
			industrythree_txt.setHint(getString(R.string.threelayer));
			industryfour_txt.setHint(getString(R.string.fourlayer));

			// The 20 sp first level against 16 sp for the rest marks level one as the next to
			// choose. onActivityResult moves the larger size down one level after each pick.
			industryone_txt
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
			industrytwo_txt
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			industrythree_txt
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			industryfour_txt
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);

			exeRequest(0, null, interactive);
			break;
		// Supply tab: same reset as demand but with supplyflag set and request 1. It shares
		// allDeMand with demand.
		case R.id.supply:
            isFujin=false;
            search_ext.setHint("搜索提供");
            pageNum_leixing = 1 ;
			supplyflag = true;
			demandflag = false;
			productflag = false;
			allDeMand = new ArrayList<DeMand.DataDeMand>();
			setAllTextColor(R.id.supply);
			supply.setTextColor(getResources().getColor(R.color.color_spec));
			DialogUtils.startProgressDialog(getActivity());

			industryone_ID = "";
			industryone_txt.setText("");
			industrytwo_ID = "";
			industrytwo_txt.setText("");
			industrythree_ID = "";
			industrythree_txt.setText("");
			industryfour_ID = "";
			industryfour_txt.setText("");

			industryone_txt.setHint(getString(R.string.onelayer));
			industrytwo_txt.setHint(getString(R.string.twolayer));
			industrythree_txt.setHint(getString(R.string.threelayer));
			industryfour_txt.setHint(getString(R.string.fourlayer));

			industryone_txt
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
			industrytwo_txt
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			industrythree_txt
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			industryfour_txt
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			exeRequest(1, null, interactive);
			break;
		// Product tab: productflag set, a new allProduct list, picker hints from the "lb" string
		// set instead of the default one, and request 2.
		case R.id.product:
            isFujin=false;
            search_ext.setHint("搜索产品名称");
            pageNum_leixing = 1 ;
			productflag = true;
			demandflag = false;
			supplyflag = false;
			allProduct = new ArrayList<Product.DataProduct>();
			setAllTextColor(R.id.product);
			product.setTextColor(getResources().getColor(R.color.color_spec));
			DialogUtils.startProgressDialog(getActivity());

			industryone_ID = "";
			industryone_txt.setText("");
			industrytwo_ID = "";
			industrytwo_txt.setText("");
			industrythree_ID = "";
			industrythree_txt.setText("");
			industryfour_ID = "";
			industryfour_txt.setText("");
			// These hint strings differ from the demand and supply ones; the picker toasts switch
			// on productflag the same way.
			industryone_txt.setHint(getString(R.string.onelblayer));
			industrytwo_txt.setHint(getString(R.string.twolblayer));
			industrythree_txt.setHint(getString(R.string.threelblayer));
			industryfour_txt.setHint(getString(R.string.fourlblayer));
			industryone_txt
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
			industrytwo_txt
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			industrythree_txt
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			industryfour_txt
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			exeRequest(2, null, interactive);
			break;
		// Activity tab: clears the district filter and starts a new allActivity list. The industry
		// flags and picker texts keep their earlier values.
		case R.id.activity:
            isFujin=false;
            search_ext.setHint("搜索活动名称");
            pageNum_leixing = 1 ;
            district_id="";
            allActivity = new ArrayList<Activity.DataActivity>();
			setAllTextColor(R.id.activity);
			activity.setTextColor(getResources().getColor(R.color.color_spec));
			DialogUtils.startProgressDialog(getActivity());
			exeRequest(3, null, interactive);
			break;
		// The community tabs (cofc 4, association 5, company 6, publicwelfare 7, publicquanzi 8)
		// share allCommunity and differ only in the request id.
		case R.id.cofc:
            isFujin=false;
            search_ext.setHint("搜索商会名称");
            pageNum_leixing = 1 ;
            district_id="";
            allCommunity = new ArrayList<Community.DataCommunity>();
			setAllTextColor(R.id.cofc);
			cofc.setTextColor(getResources().getColor(R.color.color_spec));
			DialogUtils.startProgressDialog(getActivity());
			exeRequest(4, null, interactive);
			break;
		case R.id.company:
            isFujin=false;
            search_ext.setHint("搜索公司名称");
            pageNum_leixing = 1 ;
            district_id="";
            allCommunity = new ArrayList<Community.DataCommunity>();
			setAllTextColor(R.id.company);
			company.setTextColor(getResources().getColor(R.color.color_spec));
			DialogUtils.startProgressDialog(getActivity());
			exeRequest(6, null, interactive);
			break;
		case R.id.association:
            isFujin=false;
            search_ext.setHint("搜索协会名称");
            pageNum_leixing = 1 ;
            district_id="";
            allCommunity = new ArrayList<Community.DataCommunity>();
			setAllTextColor(R.id.association);
			association.setTextColor(getResources().getColor(R.color.color_spec));
			DialogUtils.startProgressDialog(getActivity());
			exeRequest(5, null, interactive);
			break;
		case R.id.publicwelfare:
            isFujin=false;
            search_ext.setHint("搜索公益名称");
            pageNum_leixing = 1 ;
            district_id="";
            allCommunity = new ArrayList<Community.DataCommunity>();
			setAllTextColor(R.id.publicwelfare);
			publicwelfare.setTextColor(getResources().getColor(
					R.color.color_spec));
			DialogUtils.startProgressDialog(getActivity());
			exeRequest(7, null, interactive);
			break;
		case R.id.publicquanzi:
            isFujin=false;
            search_ext.setHint("搜索圈子名称");
            pageNum_leixing = 1 ;
            district_id="";
            allCommunity = new ArrayList<Community.DataCommunity>();
			setAllTextColor(R.id.publicquanzi);
			publicquanzi.setTextColor(getResources()
					.getColor(R.color.color_spec));
			DialogUtils.startProgressDialog(getActivity());
			exeRequest(8, null, interactive);
			break;
		default:
			break;
		}
	}

    /**
     * Tracks the last visible row of find_list; the scroll state callback is left empty.
     */
    private AbsListView.OnScrollListener leixing_ScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView listView,
                                         int scrollState) {
        }

        @Override
        public void onScroll(AbsListView listView,
                             int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // For example, firstVisibleItem 3 with 5 rows visible gives index 7. Row indices
            // include the header view at position 0.
            Tabs_FindFragment.this.lastIndex_leixing = (firstVisibleItem
                    + visibleItemCount - 1);
        }
    };

	// request ids: 0 demand, 1 supply, 2 product, 3 activity,
	// 4-7 community types, 8 circles, 10 user detail
	Interactive interactive = new Interactive() {

		// Builds the request for each id and returns the raw reply. Ids 0 to 3 send paging, search
		// key, city, district and, when isFujin and both coordinates are set, is_gps with
		// longitude and latitude. Ids 4 to 8 send community_name instead and never coordinates. Id
		// 10 sends only user_id.
		@Override
		public Object doInBackground(Object request, int id) {
			// Every list request sets typeid to its own id; the user detail (10) is no list, so
			// pull-to-refresh, search, item clicks, the area grid and onResume (which may run
			// while 10 is under way) stay on the list shown.
			if (id != 10) typeid = id;
			Object result = null;
			if (id == 0) {
				// Every field is read at the moment the request is built, so changes made just
				// before exeRequest (page, district, search text) are what the server sees.
				Map<String, String> requestParam_demand = new HashMap<String, String>();
				requestParam_demand.put("user_id", MyApplication.getInstance()
						.getUser_id());
				Log.i("tag", "user_id:" + MyApplication.getInstance().getUser_id());
				requestParam_demand.put("page_size", page_datasize);
				Log.i("tag", "page_size:" + page_datasize);
                requestParam_demand.put("page_num", String.valueOf(pageNum_leixing));
				Log.i("page_num", "page_num:" + String.valueOf(pageNum_leixing));
				requestParam_demand.put("search_key", search_ext.getText()
						.toString());
				Log.i("tag", "search_key:" + search_ext.getText().toString());
				requestParam_demand.put("city_id", myCityId);
				Log.i("tag", "city_id:" + myCityId);
				requestParam_demand.put("district_id", district_id);
				Log.i("tag", "district_id:" + district_id);
				// Coordinates are added only when both are non-empty and "附近" was chosen. Without
				// a location fix the request falls back to the city and district filter.
				if (!Tool.isEmpty(latitude) && !Tool.isEmpty(longitude)
						&& isFujin) {
					requestParam_demand.put("is_gps", "1");
					requestParam_demand.put("longitude", longitude);
					Log.i("tag","longitude:"+longitude);
					requestParam_demand.put("latitude", latitude);
					Log.i("tag","latitude:"+latitude);
				}
				// Id 0, the demand tab, requests /api/supply/list, and id 1 below requests
				// /api/demand/list.
				result = RequestDataManager.GetResultByParam(
						"/api/supply/list", requestParam_demand);
				Log.d("tag","需求-----------------------"+result);
			} else if (id == 1) {
				Map<String, String> requestParam_supply = new HashMap<String, String>();
				requestParam_supply.put("user_id", MyApplication.getInstance()
						.getUser_id());
				requestParam_supply.put("page_size", page_datasize);
                requestParam_supply.put("page_num", String.valueOf(pageNum_leixing));
				requestParam_supply.put("search_key", search_ext.getText()
						.toString());
				requestParam_supply.put("city_id", myCityId);
				requestParam_supply.put("district_id", district_id);
				if (!Tool.isEmpty(latitude) && !Tool.isEmpty(longitude)
						&& isFujin) {
					requestParam_supply.put("is_gps", "1");
					requestParam_supply.put("longitude", longitude);
					requestParam_supply.put("latitude", latitude);
				}
				result = RequestDataManager.GetResultByParam("/api/demand/list",
						requestParam_supply);
				Log.d("tag","供应-----------------------"+result);
			} else if (id == 2) {
				Map<String, String> requestParam_DeMand = new HashMap<String, String>();
				requestParam_DeMand.put("user_id", MyApplication.getInstance()
						.getUser_id());
				requestParam_DeMand.put("page_size", page_datasize);
                requestParam_DeMand.put("page_num", String.valueOf(pageNum_leixing));
				requestParam_DeMand.put("search_key", search_ext.getText()
						.toString());
				requestParam_DeMand.put("city_id", myCityId);
				requestParam_DeMand.put("district_id", district_id);
				if (!Tool.isEmpty(latitude) && !Tool.isEmpty(longitude)
						&& isFujin) {
					requestParam_DeMand.put("is_gps", "1");
					requestParam_DeMand.put("longitude", longitude);
					requestParam_DeMand.put("latitude", latitude);
				}
				result = RequestDataManager.GetResultByParam("/api/product/list",
						requestParam_DeMand);
				Log.d("tag","产品-------------------"+result);
			} else if (id == 3) {
				Map<String, String> requestParam_Activity = new HashMap<String, String>();
				requestParam_Activity.put("user_id", MyApplication
						.getInstance().getUser_id());
				requestParam_Activity.put("page_size", page_datasize);
                requestParam_Activity.put("page_num", String.valueOf(pageNum_leixing));
				requestParam_Activity.put("search_key", search_ext.getText()
						.toString());
				// Activity and community lists send request_type "1"; the profile request (10)
				// sends "2".
				requestParam_Activity.put("request_type", "1");
				requestParam_Activity.put("city_id", myCityId);
				requestParam_Activity.put("district_id", district_id);
				if (!Tool.isEmpty(latitude) && !Tool.isEmpty(longitude)
						&& isFujin) {
					requestParam_Activity.put("is_gps", "1");
					requestParam_Activity.put("longitude", longitude);
					requestParam_Activity.put("latitude", latitude);
				}
				result = RequestDataManager.GetResultByParam("/api/activity/list",
						requestParam_Activity);
				Log.d("tag","活动-------------------"+result);
			} else if (id == 4 || id == 5 || id == 6 || id == 7) {
				Map<String, String> requestParam_comunitylist = new HashMap<String, String>();
				// Evaluated left to right, so 17 + id is integer addition before the string
				// concatenation. For example, id 5 gives 22 and the string "22", and ids 4 to 7
				// give "21" to "24".
				requestParam_comunitylist.put("type_id", 17 + id + "");
				Log.i("tag", "type_id:"+(17+id));
				requestParam_comunitylist.put("user_id", MyApplication
						.getInstance().getUser_id());
				Log.i("tag", "user_id:"+MyApplication
						.getInstance().getUser_id());
				requestParam_comunitylist.put("page_size", page_datasize);
				Log.i("tag", "page_size:"+page_datasize);
                requestParam_comunitylist.put("page_num", String.valueOf(pageNum_leixing));
				Log.i("tag", "page_num:"+String.valueOf(pageNum_leixing));
				requestParam_comunitylist.put("city_id", myCityId);
				Log.i("tag", "city_id:"+myCityId);
				requestParam_comunitylist.put("district_id", district_id);
				Log.i("tag", "district_id:"+district_id);
				requestParam_comunitylist.put("community_name", search_ext
						.getText().toString());
				Log.i("tag", "community_name:"+search_ext.getText().toString());
				requestParam_comunitylist.put("request_type", "1");
				Log.i("tag", "request_type:"+1);
				result = RequestDataManager.GetResultByParam("/api/community/list",
						requestParam_comunitylist);
				Log.d("tag","社群-------------------"+result);
			} else if (id == 8) {
				Map<String, String> requestParam_comunitylist = new HashMap<String, String>();
				// The circles list (8) uses type_id "18", outside the 21 to 24 range computed for
				// ids 4 to 7.
				requestParam_comunitylist.put("type_id", "18");
				Log.i("tag", "type_id:"+18);
				requestParam_comunitylist.put("user_id", MyApplication
						.getInstance().getUser_id());
				Log.i("tag", "user_id:"+MyApplication
						.getInstance().getUser_id());
				requestParam_comunitylist.put("page_size", page_datasize);
				Log.i("tag", "page_size:"+page_datasize);
                requestParam_comunitylist.put("page_num", String.valueOf(pageNum_leixing));
				Log.i("tag", "page_num:"+String.valueOf( pageNum_leixing));
				requestParam_comunitylist.put("city_id", myCityId);
				Log.i("tag", "city_id:"+ myCityId);
				requestParam_comunitylist.put("district_id", district_id);
				Log.i("tag", "district_id:"+ district_id);
				requestParam_comunitylist.put("community_name", search_ext
						.getText().toString());
				Log.i("tag", "community_name:"+search_ext
						.getText().toString());
				requestParam_comunitylist.put("request_type", "1");
				Log.i("tag", "request_type:"+1);
				result = RequestDataManager.GetResultByParam("/api/community/list",
						requestParam_comunitylist);
				Log.d("tag","圈子-------------------"+result);
			} else if (id == 10) {
				// Profile request; onPostExecute uses its reply to fill the city and the user's
				// industry level.
				Map<String, String> requestParam = new HashMap<String, String>();
				requestParam.put("user_id", MyApplication.getInstance()
						.getUser_id());
				requestParam.put("request_type", "2");
				result = RequestDataManager.GetResultByParam("/api/user/getdetail",
						requestParam);
			}
			return result;
		}

		// Parses the reply for each id and updates the matching list. Result "0" fills or extends
		// the list and finishes both pull indicators. Result "4" writes the end-of-data footer
		// text "已加载完全部数据" and finishes the pull after 1.5 s. Any exception only finishes the pull
		// indicators. An empty reply rebuilds the adapter over the list already held.
		@Override
		public void onPostExecute(Object result, int id) {
			// Demand and supply replies share one branch and one list. The adapter is built with
			// id so it can tell which of the two it shows.
			if (id == 0 || id == 1) {
				if (!Tool.isEmpty(result)) {
					DeMand mydemand = new DeMand();
					try {
						mydemand = JsonDataGetApi.getObject(String.valueOf(result),
								mydemand);
						// Only "0" and "4" are handled. Any other result code leaves the list, the
						// dialog and the pull state as they are.
						if ("0".equals(mydemand.getResult())) {
                            DialogUtils.DismissProgressDialog();
							isSearch = false;
                            fragment_find_lin.setVisibility(View.VISIBLE);
                            non_find_frg.setVisibility(View.GONE);

							if (!Tool.isEmpty(mydemand) && !Tool.isEmpty(mydemand.getData())) {
                                // Page 1 clears the list and installs a new adapter. For example,
                                // a first page of 10 gives 10 rows, and page 2 appends to 20 and
                                // only notifies the existing adapter.
                                if (pageNum_leixing <= 1) {
									if (allDeMand == null) {
										allDeMand = new ArrayList<DeMand.DataDeMand>();
									}
									allDeMand.clear();
									allDeMand.addAll(Arrays.asList(mydemand
											.getData()));
									adapter = new FindCommonAdapter(
                                            getActivity(), id);
									adapter.setDemandList(allDeMand);
									find_list.setAdapter(adapter);
								} else {
									if (allDeMand == null) {
										allDeMand = new ArrayList<DeMand.DataDeMand>();
									}
									allDeMand.addAll(Arrays.asList(mydemand
											.getData()));
									adapter.notifyDataSetChanged();
								}
							}
							if (refreshByPull) {
                                mPullToRefreshforFind.onHeaderRefreshComplete();
								refreshByPull = false;
							}
							mPullToRefreshforFind.onFooterRefreshComplete();
							getmoreByPullUp = false;

						}
						// When searching, the whole list area is swapped for non_find_frg. A
						// page-1 reply still installs an adapter over the current allDeMand, so an
						// earlier list id does not stay on screen.
						if ("4".equals(mydemand.getResult())) {
                            DialogUtils.DismissProgressDialog();
							if (isSearch) {
                                fragment_find_lin.setVisibility(View.GONE);
                                non_find_frg.setVisibility(View.VISIBLE);
								isSearch = false;
							}
                            if (pageNum_leixing <= 1) {
                                adapter = new FindCommonAdapter(getActivity(), id);
                                adapter.setDemandList(allDeMand);
                                find_list.setAdapter(adapter);
                            }
							mPullToRefreshforFind.mFooterTextView
									.setText("已加载完全部数据");
							mPullToRefreshforFind.mFooterProgressBar.setVisibility(View.GONE);
							// Message 0 on handler finishes both pull indicators after 1500 ms, so
							// the footer text stays readable before the footer closes.
							handler.sendEmptyMessageDelayed(0, 1500);
						}

					} catch (Exception e) {
                        // A parse or UI failure still finishes the pull gestures so the indicators
                        // do not stay open; the list keeps its earlier content.
                        if (refreshByPull) {
                            mPullToRefreshforFind.onHeaderRefreshComplete();
                            refreshByPull = false;
                        }
                        mPullToRefreshforFind.onFooterRefreshComplete();
                        getmoreByPullUp = false;
						e.printStackTrace();
					}

				} else {
					// An empty reply shows the existing allDeMand again under a new adapter for
					// this id.
					adapter = new FindCommonAdapter(getActivity(), id);
					adapter.setDemandList(allDeMand);
					find_list.setAdapter(adapter);
				}

			}
			// Product replies follow the same page-1-replaces, later-pages-append rule as demand,
			// using allProduct.
			if (id == 2) {
				if (!Tool.isEmpty(result)) {
					Product productlist = new Product();
					try {
						productlist = JsonDataGetApi.getObject(
								String.valueOf(result), productlist);
						if ("0".equals(productlist.getResult())) {
                            DialogUtils.DismissProgressDialog();
							isSearch = false;
                            fragment_find_lin.setVisibility(View.VISIBLE);
                            non_find_frg.setVisibility(View.GONE);

							if (!Tool.isEmpty(productlist) && !Tool.isEmpty(productlist.getData())) {
                                if (pageNum_leixing <= 1) {
									// allProduct is created by the product tab click; the clear
									// keeps that list object, which the new adapter then receives.
									allProduct.clear();
									allProduct.addAll(Arrays
											.asList(productlist.getData()));
                                    adapter = new FindCommonAdapter(getActivity(), 2);
                                    adapter.setProductList(allProduct);
                                    find_list.setAdapter(adapter);
								} else {
									allProduct.addAll(Arrays
											.asList(productlist.getData()));
									adapter.notifyDataSetChanged();
								}
							}
							if (refreshByPull) {
             				mPullToRefreshforFind.onHeaderRefreshComplete();
             				refreshByPull = false;
             			}
                            mPullToRefreshforFind.onFooterRefreshComplete();

                            getmoreByPullUp = false;

						}

						if ("4".equals(productlist.getResult())) {
                            DialogUtils.DismissProgressDialog();
							if (isSearch) {
                                fragment_find_lin.setVisibility(View.GONE);
                                non_find_frg.setVisibility(View.VISIBLE);
								isSearch = false;
							}
                            if (pageNum_leixing <= 1) {
                                adapter = new FindCommonAdapter(getActivity(), id);
                                adapter.setProductList(allProduct);
                                find_list.setAdapter(adapter);
                            }
                            mPullToRefreshforFind.mFooterTextView.setText("已加载完全部数据");
							mPullToRefreshforFind.mFooterProgressBar.setVisibility(View.GONE);
                            handler.sendEmptyMessageDelayed(0, 1500);
						}

					} catch (Exception e) {
                        if (refreshByPull) {
                            mPullToRefreshforFind.onHeaderRefreshComplete();
                            refreshByPull = false;
                        }

                        mPullToRefreshforFind.onFooterRefreshComplete();

                        getmoreByPullUp = false;
						e.printStackTrace();
					}

				} else {
                    adapter = new FindCommonAdapter(getActivity(), id);
                    adapter.setProductList(allProduct);
                    find_list.setAdapter(adapter);
				}

			}

			if (id == 3) {
                // The activity branch closes the progress dialog before parsing, so even an empty
                // reply or a failure removes it.
                DialogUtils.DismissProgressDialog();
				if (!Tool.isEmpty(result)) {
					Activity activitylist = new Activity();
					try {
						activitylist = JsonDataGetApi.getObject(
								String.valueOf(result), activitylist);
						if ("0".equals(activitylist.getResult())) {
                            DialogUtils.DismissProgressDialog();
							isSearch = false;
                            fragment_find_lin.setVisibility(View.VISIBLE);
                            non_find_frg.setVisibility(View.GONE);

							if (!Tool.isEmpty(activitylist) && !Tool.isEmpty(activitylist.getData())) {
                                if (pageNum_leixing <= 1) {
									allActivity.clear();
									allActivity.addAll(Arrays
											.asList(activitylist.getData()));
                                    adapter = new FindCommonAdapter(getActivity(), 3);
                                    adapter.setActivityList(allActivity);
                                    find_list.setAdapter(adapter);
								} else {
									allActivity.addAll(Arrays
											.asList(activitylist.getData()));
									adapter.notifyDataSetChanged();
								}
							}
							if (refreshByPull) {
	          		mPullToRefreshforFind.onHeaderRefreshComplete();
	          		refreshByPull = false;
	          	}
							mPullToRefreshforFind.onFooterRefreshComplete();
							getmoreByPullUp = false;

						}
						if ("4".equals(activitylist.getResult())) {
                            DialogUtils.DismissProgressDialog();
							if (isSearch) {
                                fragment_find_lin.setVisibility(View.GONE);
                                non_find_frg.setVisibility(View.VISIBLE);
								isSearch = false;
							}
                            if (pageNum_leixing <= 1) {
                                adapter = new FindCommonAdapter(getActivity(), id);
                                adapter.setActivityList(allActivity);
                                find_list.setAdapter(adapter);
                            }
                            mPullToRefreshforFind.mFooterTextView.setText("已加载完全部数据");
							mPullToRefreshforFind.mFooterProgressBar.setVisibility(View.GONE);
                            handler.sendEmptyMessageDelayed(0, 1500);
						}
					} catch (Exception e) {
                        if (refreshByPull) {
                            mPullToRefreshforFind.onHeaderRefreshComplete();
                            refreshByPull = false;
                        }
                        DialogUtils.DismissProgressDialog();

						mPullToRefreshforFind.onFooterRefreshComplete();
						getmoreByPullUp = false;
						e.printStackTrace();
					}

				} else {
                    adapter = new FindCommonAdapter(getActivity(), id);
                    adapter.setActivityList(allActivity);
                    find_list.setAdapter(adapter);
                }

			}
			// Ids 4 to 7 and id 8 use the same parsing and allCommunity, and the adapter gets the
			// real id to tell the types apart.
			if (id == 4 || id == 5 || id == 6 || id == 7) {
				if (!Tool.isEmpty(result)) {
					Community community = new Community();
					try {
						community = JsonDataGetApi.getObject(
								String.valueOf(result), community);
						if ("0".equals(community.getResult())) {
                            DialogUtils.DismissProgressDialog();
							isSearch = false;
                            fragment_find_lin.setVisibility(View.VISIBLE);
                            non_find_frg.setVisibility(View.GONE);

							if (!Tool.isEmpty(community) && !Tool.isEmpty(community.getData())) {
                                if (pageNum_leixing <= 1) {
									allCommunity.clear();
									allCommunity.addAll(Arrays
											.asList(community.getData()));
                                    adapter = new FindCommonAdapter(getActivity(), id);
                                    adapter.setCommunityList(allCommunity);
                                    find_list.setAdapter(adapter);
								} else {
									allCommunity.addAll(Arrays
											.asList(community.getData()));
									adapter.notifyDataSetChanged();
								}
							}

							if (refreshByPull) {
	          					mPullToRefreshforFind.onHeaderRefreshComplete();
	          					refreshByPull = false;
	          				}
							mPullToRefreshforFind.onFooterRefreshComplete();
							getmoreByPullUp = false;

						}
						// Unlike the other lists, a "4" reply during a search only shows
						// non_find_frg. The footer text and the delayed pull finish come only when
						// not searching.
						if ("4".equals(community.getResult())) {
                            DialogUtils.DismissProgressDialog();
							if (isSearch) {
                                fragment_find_lin.setVisibility(View.GONE);
                                non_find_frg.setVisibility(View.VISIBLE);
								Log.i("tag", "non00000000000000000000000");
								isSearch = false;
							}else {
                                if (pageNum_leixing <= 1) {
                                    adapter = new FindCommonAdapter(getActivity(), id);
                                    adapter.setCommunityList(allCommunity);
                                    find_list.setAdapter(adapter);
                                }
                                mPullToRefreshforFind.mFooterTextView.setText("已加载完全部数据");
								mPullToRefreshforFind.mFooterProgressBar.setVisibility(View.GONE);
                                handler.sendEmptyMessageDelayed(0, 1500);
							}
						}

					} catch (Exception e) {
                        if (refreshByPull) {
                            mPullToRefreshforFind.onHeaderRefreshComplete();
                            refreshByPull = false;
                        }
                        mPullToRefreshforFind.onFooterRefreshComplete();

                        getmoreByPullUp = false;
                        e.printStackTrace();
					}

				} else {
                    adapter = new FindCommonAdapter(getActivity(), id);
                    adapter.setCommunityList(allCommunity);
                    find_list.setAdapter(adapter);
				}

			}
			// Circles (8) keep the common "4" handling: the empty view when searching, then the
			// footer text and the delayed finish in every case.
			if (id == 8) {
				if (!Tool.isEmpty(result)) {
					Community community = new Community();
					try {
						community = JsonDataGetApi.getObject(
								String.valueOf(result), community);
						if ("0".equals(community.getResult())) {
                            DialogUtils.DismissProgressDialog();
							isSearch = false;
                            fragment_find_lin.setVisibility(View.VISIBLE);
                            non_find_frg.setVisibility(View.GONE);

							if (!Tool.isEmpty(community) && !Tool.isEmpty(community.getData())) {
                                if (pageNum_leixing <= 1) {
									allCommunity.clear();
									allCommunity.addAll(Arrays
											.asList(community.getData()));
                                    adapter = new FindCommonAdapter(getActivity(), id);
                                    adapter.setCommunityList(allCommunity);
                                    find_list.setAdapter(adapter);
								} else {
									allCommunity.addAll(Arrays
											.asList(community.getData()));
									adapter.notifyDataSetChanged();
								}
							}
							if (refreshByPull) {
	          					mPullToRefreshforFind.onHeaderRefreshComplete();
	          					refreshByPull = false;
	          				}
							mPullToRefreshforFind.onFooterRefreshComplete();
							getmoreByPullUp = false;

						}
						if ("4".equals(community.getResult())) {
                            DialogUtils.DismissProgressDialog();
							if (isSearch) {
                                fragment_find_lin.setVisibility(View.GONE);
                                non_find_frg.setVisibility(View.VISIBLE);
								isSearch = false;
							}

                            if (pageNum_leixing <= 1) {
                                adapter = new FindCommonAdapter(getActivity(), id);
                                adapter.setCommunityList(allCommunity);
                                find_list.setAdapter(adapter);
                            }
                            mPullToRefreshforFind.mFooterTextView.setText("已加载完全部数据");
							mPullToRefreshforFind.mFooterProgressBar.setVisibility(View.GONE);
                            handler.sendEmptyMessageDelayed(0, 1500);
						}

					} catch (Exception e) {
                        if (refreshByPull) {
                            mPullToRefreshforFind.onHeaderRefreshComplete();
                            refreshByPull = false;
                        }
                        mPullToRefreshforFind.onFooterRefreshComplete();

                        getmoreByPullUp = false;
						e.printStackTrace();
					}

				} else {
                    adapter = new FindCommonAdapter(getActivity(), id);
                    adapter.setCommunityList(allCommunity);
                    find_list.setAdapter(adapter);
				}

			}
			// Profile reply: on "0" it sets myCityId, userdemandlev and the city label, then
			// rebuilds the area grid. There is no branch for a failing reply, and the catch below
			// is empty, so the old city stays.
			if (id == 10) {
				UserDetail uid = new UserDetail();
				try {
					uid = JsonDataGetApi
							.getObject(String.valueOf(result), uid);
					if ("0".equals(uid.getResult())) {
						myCityId = sharedPreferences.getString("firstcity", "");
                        Log.d("!!!!!!" + new Date());
						// The stored first city takes precedence. The profile's city is used only
						// when the stored value is empty or "0". getData()[0] needs at least one
						// element; an empty array throws into the empty catch below and leaves the
						// city label and the grid unchanged.
						if (Tool.isEmpty(myCityId) || myCityId.equals("0")) {
							myCityId = uid.getData()[0].city_id;
						}
						// Kept for getDemandData, which walks up the industry tree from this id
						// when a broadcast arrives.
						userdemandlev = uid.getData()[0].demand_industry_level;
						tv_city.setText(getSupplyName(myCityId));
                        Log.d("5555555555");
						if (Tool.isEmpty(allcitylevel)) {
							try {
								allcitylevel = MyApplication.getInstance()
										.getAllcity();
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
						// The grid is rebuilt with its first entry selected, the same rule
						// onResume uses for when "附近" appears.
						if (!Tool.isEmpty(allcitylevel)) {
							if (location_cityName.equals(cityName)
									&& (typeid == 0 || typeid == 1
											|| typeid == 2 || typeid == 3)) {
								citylevel = findArea(
                                        myCityId,
										true);
							} else {
								citylevel = findArea(
                                        myCityId,
										false);
							}

							areaAdapter = new FindAreaAdapter(getActivity(),
									citylevel);
							areaAdapter.setSelectedPosition(0);
							gridview_area.setAdapter(areaAdapter);
						}

					}

				} catch (Exception e) {
				}
			}
		}

		@Override
		public void onPreExecute(int id) {
		}

		@Override
		public void onCancelled(int id) {
		}
	};

	/**
	 * Target of the delayed message sent after a "4" reply. It finishes the header refresh only if
	 * a pull started it, and always finishes the footer.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (refreshByPull) {
    	    	mPullToRefreshforFind.onHeaderRefreshComplete();
    	    	refreshByPull = false;
    	    }
			mPullToRefreshforFind.onFooterRefreshComplete();

			getmoreByPullUp = false;

			super.handleMessage(msg);
		}
	};

	/**
	 * Receives the message LocationTHread sends once coordinates are known, and reloads the
	 * current list so the request picks up is_gps. Both handlers use the no-argument constructor,
	 * which binds them to the looper of the thread that creates the fragment.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("latlon", "latitude" + latitude + "longitude" + longitude);

			// Paging was reset to 1 when "附近" was tapped, so this reload replaces the list.
			exeRequest(typeid, null, interactive);
		}

	};

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.fragment_find;
	}

    /**
     * On "changettf" the whole view setup runs again on the kept view, which is how a new font
     * preference reaches the screen.
     */
    private BroadcastReceiver changettfBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context soncontext, Intent sonintent) {
            if (sonintent.getAction().equals("changettf")) {
                Log.i("MyLogs", "shangxinBroadcastReceiver");
                // Rebuilding reruns the whole setup. The font receiver is registered again, every
                // listener is reset, a changed font value is applied on top of the current sizes,
                // and requests 10 and 0 are sent again.
                onMyViewCreated(view, savedInstanceState);
            }
        }
    };

	/**
	 * Resets all nine category labels to the normal colour; each caller then colours its own tab.
	 * hangye_lin is hidden whatever id is passed.
	 */
	public void setAllTextColor(int id) {
		int normalclo = getResources().getColor(R.color.color_smalltab);
		demand.setTextColor(normalclo);
		supply.setTextColor(normalclo);
		product.setTextColor(normalclo);
		activity.setTextColor(normalclo);
		cofc.setTextColor(normalclo);
		company.setTextColor(normalclo);
		association.setTextColor(normalclo);
		publicwelfare.setTextColor(normalclo);
		publicquanzi.setTextColor(normalclo);
		// The id only chooses between two branches with the same effect.
		if (id == R.id.demand || id == R.id.supply || id == R.id.product) {
			hangye_lin.setVisibility(View.GONE);
		} else {
			hangye_lin.setVisibility(View.GONE);
		}
	}

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i("msg", "position==================================" + position);
		switch (parent.getId()) {
		case R.id.gridview_area:
            // the last area entry is "nearby" only when it was added; otherwise it is a district
            if (position < citylevel.size() && !"附近".equals(citylevel.get(position).getTitle())) {
                isFujin = false;
                areaAdapter.setSelectedPosition(position);
                areaAdapter.notifyDataSetChanged();
                district_id = citylevel.get(position).getId();
                pageNum_leixing = 1;
                // Each branch clears the list it is about to reload, so the grid tap shows an
                // empty list until page 1 arrives.
                switch (typeid) {
                    case 0:
                        allDeMand.clear();
                        exeRequest(0, null, interactive);
                        break;
                    case 1:
                        allDeMand.clear();
                        exeRequest(1, null, interactive);
                        break;
                    case 2:
                        allProduct.clear();
                        exeRequest(2, null, interactive);
                        break;
                    case 3:
                        allActivity.clear();
                        exeRequest(3, null, interactive);
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        allCommunity.clear();
                        exeRequest(typeid, null, interactive);
                        break;
                }
                break;
            }
            // Reached only for the "附近" entry, which is last whenever it exists. Ids 0 to 3 first
            // start the location client and load once coordinates arrive. Ids 4 to 8 reload
            // immediately, since their requests carry no coordinates.
            if(position == citylevel.size() - 1) {
                isFujin = true;
                areaAdapter.setSelectedPosition(position);
                areaAdapter.notifyDataSetChanged();
                district_id = citylevel.get(position).getId();
                pageNum_leixing = 1;
                // The progress dialog stays open until onPostExecute dismisses it after the
                // location-driven reload.
                switch (typeid) {
                    case 0:
                        allDeMand.clear();
                        DialogUtils.startProgressDialog(getActivity());
                        myLocation();
                        break;
                    case 1:
                        allDeMand.clear();
                        DialogUtils.startProgressDialog(getActivity());
                        myLocation();
                        break;
                    case 2:
                        allProduct.clear();
                        DialogUtils.startProgressDialog(getActivity());
                        myLocation();
                        break;
                    case 3:
                        allActivity.clear();
                        DialogUtils.startProgressDialog(getActivity());
                        myLocation();
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        // Community lists ignore isFujin when building the request, so this reload
                        // is filtered by city and the "附近" entry's id.
                        allCommunity.clear();
                        exeRequest(typeid, null, interactive);
                        break;
                }
            }
            break;
		case R.id.find_list:
			// position 0 is the header view
			if (position > 0) {
				isFujin=false;
				// Which list is read depends on typeid, the id of the last list request, so a tap
				// maps to the list currently shown.
				switch (typeid) {
				case 0:
				case 1:
					Intent perintent = new Intent();
					perintent.setClass(getActivity(), ProsonInfoActivity.class);
					// Row positions include the header, so position 1 maps to index 0 of the list.
					perintent.putExtra("friend_id", allDeMand.get(position - 1).user_id);
					getActivity().startActivity(perintent);
					break;
				case 2:
					Intent intent = new Intent();
					intent.setClass(getActivity(), ProductDetailActivity.class);
					intent.putExtra("product_id",
							allProduct.get(position - 1).product_id);
					// Product details open with request code 5; other detail screens are started
					// without a result.
					startActivityForResult(intent, 5);
					break;
				case 3:
					Intent activityintent = new Intent();
					activityintent.setClass(getActivity(),
							MyHuodongDetaile.class);
					activityintent.putExtra("user_id",
							allActivity.get(position - 1).user_id);
					activityintent.putExtra("id",
							allActivity.get(position - 1).activity_id);
					getActivity().startActivity(activityintent);
					break;
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
					Intent comintent = new Intent();
					comintent.putExtra("community_id",
							allCommunity.get(position - 1).community_id);
					comintent.setClass(getActivity(),
							AboutCommunityActivity.class);
					startActivity(comintent);
					break;
				default:
					break;
				}

			}

			break;
		}
	}

	/**
	 * Builds the area grid entries: every allcitylevel item whose parent id equals id, preceded by
	 * "全部" and optionally followed by "附近". For example, a city with three districts gives five
	 * entries with "附近" at index 4, which is size() - 1 as onItemClick expects. The field
	 * citylevel is replaced as a side effect.
	 */
	private ArrayList<Industry> findArea(String id, boolean near) {
		// With an empty table or id the result is still the synthetic entries only: one item, or
		// two when near is true.
		citylevel = new ArrayList<Industry>();
		if (!Tool.isEmpty(allcitylevel) && !Tool.isEmpty(id)) {
			int size = allcitylevel.size();
			for (int i = 0; i < size; i++) {
				if (allcitylevel.get(i).getParent_id().equals(id)) {
					citylevel.add(allcitylevel.get(i));
				}
			}
		}
		// The "全部" entry is a fresh Industry with only a title, always placed at index 0, which
		// the area tab selects by default.
		Industry quanbu = new Industry();
		quanbu.setTitle("全部");
		citylevel.add(0, quanbu);

		// Appending at citylevel.size() puts "附近" last, after all districts.
		if(near) {
			Industry fujin =new Industry();
			fujin.setTitle("附近");
			citylevel.add(citylevel.size(),fujin);
		}
		return citylevel;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // The onResume that follows this callback reloads typeid from page 1, which is why paging
        // is reset here.
        pageNum_leixing = 1;
		switch (resultCode) {
		case 0:
			// The city branch needs the data intent plus both "name" and "id" extras; otherwise
			// the label and grid stay unchanged.
			if (!Tool.isEmpty(data) && !Tool.isEmpty(data.getStringExtra("name")) && !Tool.isEmpty(data.getStringExtra("id"))) {
				tv_city.setText(data.getStringExtra("name"));
				cityId = String.valueOf(data.getStringExtra("id"));
				if (!Tool.isEmpty(allcitylevel)) {
					if (location_cityName.equals(cityName)
							&& (typeid == 0 || typeid == 1 || typeid == 2 || typeid == 3)) {
						citylevel = findArea(cityId, true);
					} else {
						citylevel = findArea(cityId, false);
					}
					areaAdapter = new FindAreaAdapter(getActivity(),
							citylevel);
					gridview_area.setAdapter(areaAdapter);
				}
			}
			break;
		// A level-one pick stores its id, enlarges the level-two label as the next step, and
		// resets levels two to four to their placeholder text and empty ids, since a new parent
		// invalidates them.
		case 1:
			industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			industrytwo_txt
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
			industrythree_txt
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			industryfour_txt
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			industryone_ID = String.valueOf(data.getStringExtra("id"));
			industryone_txt.setText(data.getStringExtra("name"));
			industryone_txt.setTextColor(getResources().getColor(
					R.color.textclo2));
			// Placeholder text follows productflag, the same choice the product tab made for the
			// hints.
			if (productflag) {
				industrytwo_txt.setText(getString(R.string.twolblayer));
				industrythree_txt.setText(getString(R.string.threelblayer));
				industryfour_txt.setText(getString(R.string.fourlblayer));
			} else {
				industrytwo_txt.setText(getString(R.string.twolayer));
				industrythree_txt.setText(getString(R.string.threelayer));
				industryfour_txt.setText(getString(R.string.fourlayer));
			}
			industrytwo_txt.setTextColor(getResources().getColor(
					R.color.textclo));
			industrythree_txt
					.setTextColor(getResources().getColor(R.color.textclo));
			industryfour_txt.setTextColor(getResources()
					.getColor(R.color.textclo));
			industrytwo_ID = "";
			industrythree_ID = "";
			industryfour_ID = "";
			break;
		// A level-two pick clears levels three and four and moves the large text to level three.
		case 2:
			industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			industrytwo_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			industrythree_txt
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
			industryfour_txt
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			industrytwo_ID = String.valueOf(data.getStringExtra("id"));
			industrytwo_txt.setText(data.getStringExtra("name"));
			industrytwo_txt.setTextColor(getResources().getColor(
					R.color.textclo2));
			if (productflag) {
				industrythree_txt.setText(getString(R.string.threelblayer));
				industryfour_txt.setText(getString(R.string.fourlblayer));
			} else {
				industrythree_txt.setText(getString(R.string.threelayer));
				industryfour_txt.setText(getString(R.string.fourlayer));
			}
			industrythree_txt
					.setTextColor(getResources().getColor(R.color.textclo));
			industryfour_txt.setTextColor(getResources()
					.getColor(R.color.textclo));
			industrythree_ID = "";
			industryfour_ID = "";
			break;
		// A level-three pick clears level four. The level-four row is then shown or hidden
		// depending on whether the chosen id has children.
		case 3:
			industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			industrytwo_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			industrythree_txt
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			industryfour_txt
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
			industrythree_txt.setText(data.getStringExtra("name"));
			industrythree_ID = String.valueOf(data.getStringExtra("id"));
			industrythree_txt.setTextColor(getResources().getColor(
					R.color.textclo2));
			if (productflag) {
				industryfour_txt.setText(getString(R.string.fourlblayer));
			} else {
				industryfour_txt.setText(getString(R.string.fourlayer));
			}
			industryfour_txt
					.setTextColor(getResources().getColor(R.color.textclo));
			industryfour_ID = "";
			// hide the fourth level when the chosen third level has no children
			if (!Tool.isEmpty(industrythree_ID)) {
				boolean flag = getFourListData(industrythree_ID);
				if (flag == false) {
					industryfour_rel.setVisibility(View.GONE);
				} else {
					industryfour_rel.setVisibility(View.VISIBLE);
				}
			}
			break;
		// A level-four pick is the last level, so every label returns to 16 sp.
		case 4:
			industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			industrytwo_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			industrythree_txt
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			industryfour_txt
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			industryfour_txt.setText(data.getStringExtra("name"));
			industryfour_ID = String.valueOf(data.getStringExtra("id"));
			industryfour_txt.setTextColor(getResources().getColor(
					R.color.textclo2));
			break;
		// Runs at most once per stored "isAddressBook" flag: the default true shows the bottom bar
		// with the address book background, and committing false stops it from running again.
		case 5:
            preferences = getActivity().getSharedPreferences("share",
                    0);
            boolean isAddressBook = preferences.getBoolean("isAddressBook",
                    true);
            SharedPreferences.Editor editor = preferences.edit();
            if (isAddressBook) {
                mTabsMainActivity.noHideBottomButton();
                mTabsMainActivity
                        .setBottomBg(R.drawable.addressbook);
                editor.putBoolean("isAddressBook", false).commit();
            }
            break;
		}
	}

	/**
	 * Looks up the title of the city with this id in MyApplication's city table. It returns null
	 * for an empty id or table, for no match, or when the lookup throws; with several matches the
	 * last one wins.
	 */
	private String getSupplyName(String id) {
		String supplyName = null;
		try {
			ArrayList<Industry> allData = MyApplication.getInstance()
					.getAllcity();
			if (!Tool.isEmpty(allData) && !Tool.isEmpty(id)) {
				for (int i = 0; i < allData.size(); i++) {
					if (allData.get(i).getId().equals(id)) {
						supplyName = allData.get(i).getTitle();
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return supplyName;
	}

	/**
	 * Applies the font step to the children of a LinearLayout, RelativeLayout or ScrollView root.
	 * Any other view type passed as the root is left untouched.
	 */
	public void changeTTFRootThis(int value, View view) {
		LinearLayout linearlayout = null;
		RelativeLayout relativeLayout = null;
		ScrollView scroll = null;

		if (view instanceof LinearLayout) {
			linearlayout = (LinearLayout) view;
		} else if (view instanceof RelativeLayout) {
			relativeLayout = (RelativeLayout) view;
		} else if (view instanceof ScrollView) {
			scroll = (ScrollView) view;
		}
		if (linearlayout != null) {
			if (linearlayout.getChildCount() > 0) {
				for (int i = 0; i < linearlayout.getChildCount(); i++) {
					View v = linearlayout.getChildAt(i);
					changeTTFThis(value, v);
				}
			}
		} else if (relativeLayout != null) {
			if (relativeLayout.getChildCount() > 0) {
				for (int i = 0; i < relativeLayout.getChildCount(); i++) {
					View v = relativeLayout.getChildAt(i);
					changeTTFThis(value, v);
				}
			}
		} else if (scroll != null) {
			if (scroll.getChildCount() > 0) {
				for (int i = 0; i < scroll.getChildCount(); i++) {
					View v = scroll.getChildAt(i);
					changeTTFThis(value, v);
				}
			}
		}

	}

	/**
	 * Shifts a TextView's size by 2 px from its current size: value 1 enlarges, anything else
	 * shrinks. Layout children are descended into through changeTTFRootThis. For example, a 30 px
	 * label becomes 32 px for value 1 and 28 px otherwise, and the shift accumulates on each call.
	 */
	private void changeTTFThis(int value, View v) {
		if (v instanceof TextView) {
            if (value == 1) {
                ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        ((TextView) v).getTextSize() + 2);
            } else {
                ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        ((TextView) v).getTextSize() - 2);
            }
        } else if (v instanceof Button) {
            if (value == 1) {
                ((Button) v).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        ((TextView) v).getTextSize() + 2);
            } else {
                ((Button) v).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        ((TextView) v).getTextSize() - 2);
            }
        } else if (v instanceof LinearLayout) {
			LinearLayout linearlayout = (LinearLayout) v;
			if (linearlayout.getChildCount() > 0) {
				changeTTFRootThis(value, linearlayout);
			}
		} else if (v instanceof RelativeLayout) {
			RelativeLayout relativeLayout = (RelativeLayout) v;
			if (relativeLayout.getChildCount() > 0) {
				changeTTFRootThis(value, relativeLayout);
			}
		} else if (v instanceof ScrollView) {
			ScrollView scrollView = (ScrollView) v;
			if (scrollView.getChildCount() > 0) {
				changeTTFRootThis(value, scrollView);
			}
		}
	}

	/**
	 * Opens IndustryListActivity for one level below father_id. type and requestCode are the level
	 * number. The first of demandflag, supplyflag, productflag that is true adds its single extra,
	 * so the picker receives at most one of "xq", "gy", "zy".
	 */
	private void goToSelectIndustryPage(String father_id, int type,
			int requestCode) {
		Intent intent = new Intent();
		intent.putExtra("father_id", father_id);
		intent.putExtra("type", type);
		if (demandflag) {
			intent.putExtra("xq", true);
		} else if (supplyflag) {
			intent.putExtra("gy", true);
		} else if (productflag) {
			intent.putExtra("zy", true);
		}

		intent.setClass(getActivity(), IndustryListActivity.class);
		startActivityForResult(intent, requestCode);

	}

	/**
	 * Pre-fills the industry pickers from userdemandlev by walking up the parent chain in
	 * getNewalllevel, up to three ancestors. The topmost found goes in level one and the user's
	 * own entry lands at the deepest filled level. The demand list then reloads from page 1
	 * whatever the lookup found.
	 */
	public void getDemandData() {

        String currentId = userdemandlev;
        String parent1_id = "";
        String parent2_id = "";
        String parent3_id = "";
        Industry child = null;
        Industry parent1 = null;
        Industry parent2 = null;
        Industry parent3 = null;
        try {
            ArrayList<Industry> allData = MyApplication.getInstance().getNewalllevel();
            // Each scan stops at the first id match. An id that matches nothing leaves its
            // variable null, and its parent id keeps the value it had before the scan.
            for (int i = 0; i < allData.size(); i++) {
                if (currentId.equals(allData.get(i).getId())) {
                    child = allData.get(i);
                    parent1_id = allData.get(i).getParent_id();
                    break;
                }
            }
            // Example: with a chain child, parent1 and parent2 but no match for parent2's parent,
            // parent3 stays null and the second branch below fills three levels.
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
            // With all three ancestors found, the chain fills all four levels from parent3 down to
            // the user's entry.
            if (parent1 != null && parent2 != null && parent3 != null) {
                industryone_ID = String.valueOf(parent3.getId());
                industryone_txt.setText(parent3.getTitle());
                industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                industryone_txt.setTextColor(getResources().getColor(R.color.textclo2));
                industrytwo_ID = parent2.getId();
                industrytwo_txt.setText(parent2.getTitle());
                industrytwo_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                industrytwo_txt.setTextColor(getResources().getColor(R.color.textclo2));
                industrythree_ID = parent1.getId();
                industrythree_txt.setText(parent1.getTitle());
                industrythree_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                industrythree_txt.setTextColor(getResources().getColor(R.color.textclo2));
                industryfour_ID = child.getId();
                industryfour_txt.setText(child.getTitle());
                industryfour_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                industryfour_txt.setTextColor(getResources().getColor(R.color.textclo2));
            } else if (parent1 != null && parent2 != null) {
                industryone_ID = String.valueOf(parent2.getId());
                industryone_txt.setText(parent2.getTitle());
                industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                industryone_txt.setTextColor(getResources().getColor(R.color.textclo2));
                industrytwo_ID = parent1.getId();
                industrytwo_txt.setText(parent1.getTitle());
                industrytwo_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                industrytwo_txt.setTextColor(getResources().getColor(R.color.textclo2));
                industrythree_ID = child.getId();
                industrythree_txt.setText(child.getTitle());
                industrythree_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                industrythree_txt.setTextColor(getResources().getColor(R.color.textclo2));
                industryfour_ID = "";
            } else if (parent1 != null) {
                industryone_ID = String.valueOf(parent1.getId());
                industryone_txt.setText(parent1.getTitle());
                industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                industryone_txt.setTextColor(getResources().getColor(R.color.textclo2));
                industrytwo_ID = child.getId();
                industrytwo_txt.setText(child.getTitle());
                industrytwo_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                industrytwo_txt.setTextColor(getResources().getColor(R.color.textclo2));
                industrythree_txt.setText(getString(R.string.threelayer));
                industrythree_txt.setTextColor(getResources().getColor(R.color.textclo));
                industrythree_ID = "";
                industryfour_ID = "";
            } else {
                industryone_ID = String.valueOf(child.getId());
                industryone_txt.setText(child.getTitle());
                industryone_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                industryone_txt.setTextColor(getResources().getColor(R.color.textclo2));
                industrytwo_txt.setText(getString(R.string.twolayer));
                industrytwo_txt.setTextColor(getResources().getColor(R.color.textclo));
                industrythree_txt.setText(getString(R.string.threelayer));
                industrythree_txt.setTextColor(getResources().getColor(R.color.textclo));
                industrytwo_ID = "";
                industrythree_ID = "";
                industryfour_ID = "";
            }
        }catch(Throwable e){
            e.printStackTrace();
        }
		        // Runs after the try in every case, so a failed lookup still reloads the demand
		        // list.
		        pageNum_leixing = 1 ;
		        allDeMand = new ArrayList<DeMand.DataDeMand>();

				exeRequest(0, null, interactive);
	}

	/**
	 * Polls the location client once a second until it reports completion, then publishes the
	 * coordinates and signals myHandler. It blocks only its own thread.
	 */
	class LocationTHread extends Thread {

		@Override
		public void run() {
			super.run();
			// wait until the location client reports a result
			if (myLotion != null) {
				while (!myLotion.getIsFinish()) {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// Without a coordinate no message is sent, so the list does not reload and the
			// progress dialog started by the grid tap stays open until another reply dismisses it.
			if (myLotion.myBDcoordinate != null) {
				latitude = String.valueOf(myLotion.myBDcoordinate.getLatitude());
				longitude = String
						.valueOf(myLotion.myBDcoordinate.getLongitude());
				// The fields are written before the message is posted, so the reload on myHandler
				// reads the new coordinates.
				myHandler.sendEmptyMessage(1);
			}

		}

	}

	/**
	 * Creates a new location client for each "附近" tap, starts it with opetateClient, and hands the
	 * wait to a new LocationTHread.
	 */
	private void myLocation() {
		myLotion = new MyBaiduLotion(getActivity());

		myLocation = new MyLocation();

		myLotion.opetateClient();

		new LocationTHread().start();
	}

	/**
	 * Reacts to the three actions registered in onMyViewCreated. Every action reloads the city and
	 * the preselected industry, which also requests the demand list. Only the location and tab
	 * actions add their own requests.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs before getDemandData, so the demand request it sends already carries the stored
			// first city.
			myFirstCity();
			getDemandData();
			String action = intent.getAction();
			// A location change fetches the profile again; its reply can replace the city when the
			// stored preference is empty or "0".
			if (action.equals("com.android.action.changefindlocation")) {
					exeRequest(10, null,interactive);
			}else if(action.equals("com.android.action.changetabfind")){
				pageNum_leixing = 1;
				district_id="";
				allCommunity = new ArrayList<Community.DataCommunity>();
				setAllTextColor(R.id.company);
				company.setTextColor(getResources().getColor(R.color.color_spec));
				DialogUtils.startProgressDialog(getActivity());
				exeRequest(6, null, interactive);
			}
		}
	}

	/**
	 * Re-reads "firstcity" into myCityId, refreshes the city label and rebuilds the area grid
	 * under the same "附近" rule as onResume. Unlike the profile path, it leaves the grid selection
	 * at the adapter's default.
	 */
	private void myFirstCity() {
		myCityId = sharedPreferences.getString("firstcity", "");

		tv_city.setText(getSupplyName(myCityId));
		Log.d("aaaaaaaaaaaaa");
		if (Tool.isEmpty(allcitylevel)) {
			try {
				allcitylevel = MyApplication.getInstance().getAllcity();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		// An empty city table after the retry leaves the grid as it was.
		if (!Tool.isEmpty(allcitylevel)) {
			if (location_cityName.equals(cityName)
					&& (typeid == 0 || typeid == 1 || typeid == 2 || typeid == 3)) {
				citylevel = findArea(myCityId, true);
			} else {
				citylevel = findArea(myCityId, false);
			}

			areaAdapter = new FindAreaAdapter(getActivity(), citylevel);
			gridview_area.setAdapter(areaAdapter);
		}
	}

	/**
	 * Reports whether any industry in getNewalllevel has father_id as its parent, returning true
	 * at the first match. An empty id or table, or a failure while reading, gives false, which
	 * hides the level-four row.
	 */
	private boolean getFourListData(String father_id) {
		boolean flag = false;
		try {
			ArrayList<Industry> allData = MyApplication.getInstance()
					.getNewalllevel();
			if (!Tool.isEmpty(allData) && !Tool.isEmpty(father_id)) {
				for (int i = 0; i < allData.size(); i++) {
					if (allData.get(i).getParent_id().equals(father_id)) {
						flag = true;
						return flag;
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return flag;
	}

}
