/*
 * Shows a community's dynamics in pages of ten, with pull-down refresh and pull-up load-more from
 * a PullToRefreshView. A publish button opens PublishActivity for the same community_id. init
 * shows a progress dialog and requests the first page. Each request goes through exeRequest with
 * the interactive callback: doInBackground reads the shared pageNum and community_id, and
 * onPostExecute stops the spinners, parses the reply, and either replaces list on page 1 or
 * appends to it.
 */
package com.mobile.tcsm.ui.businessmess;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.CommunityDynamicsAdapter;
import com.mobile.tcsm.jsonbean.CommunityDynamicList;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.addressbook.PublishActivity;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.view.PullToRefreshView;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CommunityDynamicsList extends BaseActivity {
    private ListView listView;
    private PullToRefreshView pullToRefreshView;
    private TextView publishDynamic;
    private CommunityDynamicList dynamicsList;
    private String community_id;
    private CommunityDynamicsAdapter adapter;
    /**
     * Both flags are set true when a header or footer pull starts a request and cleared after each
     * id 0 response.
     */
    protected boolean refreshByPull = false;
    protected boolean getmoreByPullUp = false;
    /**
     * The page sent as page_num. A header pull sets it to 1, and a footer pull derives it from
     * list.size() with a page size of 10.
     */
    private int pageNum = 1;
    /**
     * Shared with the adapter, so changes here appear on screen once notifyDataSetChanged is
     * called or a new adapter is set.
     */
    private ArrayList<CommunityDynamicList.DataList> list = new ArrayList<CommunityDynamicList.DataList>();
    private String type;

    @Override
    public void init() {
        setTitleString("群动态");
        publishDynamic = (TextView) findViewById(R.id.publish_communitydynamic);
        type = getIntent().getStringExtra("message_type");
        // Type "51" hides the publish button and "52" shows it. Any other or missing type keeps
        // the visibility set by the layout.
        if (!Tool.isEmpty(type) && "51".equals(type)) {
            publishDynamic.setVisibility(View.GONE);
        } else if (!Tool.isEmpty(type) && "52".equals(type)) {// 发表我的观点
            publishDynamic.setVisibility(View.VISIBLE);
        }
        community_id = getIntent().getStringExtra("community_id");
        publishDynamic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("community_id", community_id);
                intent.setClass(CommunityDynamicsList.this, PublishActivity.class);
                startActivity(intent);
            }
        });
        listView = (ListView) findViewById(R.id.communitydynamic_list);
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view_communitydynamic);
        pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                refreshByPull = true;
                pageNum = 1;
                // Clearing and notifying before the request empties the screen at once, so the old
                // rows are not shown while page 1 loads.
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                exeRequest(0, null, interactive);
            }
        });
        pullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                getmoreByPullUp = true;
                // The next page comes from how many items are already loaded and a page size of
                // 10, the same size doInBackground sends.
                pageNum = Tool.getNextPageNum(list.size(), 10);
                exeRequest(0, null, interactive);
            }
        });
        // The dialog is dismissed when the response arrives.
        DialogUtils.startProgressDialog(CommunityDynamicsList.this);
        exeRequest(0, null, interactive);
    }

    @Override
    protected int getCurrentLayoutID() {
        return R.layout.activity_communitydynamics_list;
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

    /**
     * Only id 0 is requested in this class, and onPostExecute does nothing for other ids.
     */
    Interactive interactive = new Interactive() {
        @Override
        public void onPreExecute(int id) {
        }

        @Override
        public void onPostExecute(Object result, int id) {
            if (id == 0) {
                // Runs before parsing, so the header and footer spinners and the dialog stop even
                // when the response is empty or invalid.
                pullToRefreshView.onHeaderRefreshComplete();
                pullToRefreshView.onFooterRefreshComplete();
                DialogUtils.DismissProgressDialog();
                dynamicsList = new CommunityDynamicList();
                try {
                    // An empty result shows a warning toast. A reply whose result is not "0", or
                    // whose data is empty, leaves list unchanged. Any exception while parsing is
                    // printed and also leaves list as it was.
                    if (!Tool.isEmpty(result)) {
                        dynamicsList = JsonDataGetApi.getObject(String.valueOf(result), dynamicsList);
                        if ("0".equals(dynamicsList.getResult())) {
                            if (!Tool.isEmpty(dynamicsList) && !Tool.isEmpty(dynamicsList.getData())) {
                                // Page 1 replaces list and attaches a new adapter, while later
                                // pages append to list and notify the existing adapter.
                                if (pageNum <= 1) {
                                    list.clear();
                                    list.addAll(Arrays.asList(dynamicsList.getData()));
                                    adapter = new CommunityDynamicsAdapter(CommunityDynamicsList.this, list);
                                    listView.setAdapter(adapter);
                                } else {
                                    list.addAll(Arrays.asList(dynamicsList.getData()));
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } else {
                        ToastUtil.showToastWaring(CommunityDynamicsList.this, getString(R.string.dofile));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                refreshByPull = false;
                getmoreByPullUp = false;
            }
        }

        @Override
        public void onCancelled(int id) {
        }

        @Override
        public Object doInBackground(Object arg0, int id) {
            String Response = null;
            if (id == 0) {
                // Sends user_id, community_id, page_size 10 and the current pageNum. Any id other
                // than 0 returns null.
                Map<String, String> Parmars = new HashMap<String, String>();
                Parmars.put("user_id", MyApplication.getInstance().getUser_id());
                Parmars.put("community_id", community_id);
                Parmars.put("page_size", "10");
                Parmars.put("page_num", String.valueOf(pageNum));
                Log.i("MyLog", "pageNum:::" + pageNum);
                Response = RequestDataManager.GetResultByParam(
                        "/api/communitydynamic/list", Parmars);
                Log.i("MyLog", "URL_COMMUNITYDYNAMICSLIST:::" + Response);
            }
            return Response;
        }
    };
}
