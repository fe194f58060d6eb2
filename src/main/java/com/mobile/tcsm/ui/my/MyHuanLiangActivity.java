/*
 * Shows a paged list of recommended free software and lets the user open an item's download. Each
 * page comes from the shared Interactive callback: action 0 fetches a page after a given item id,
 * and action 1 reports a click on an item. The list, the hasMore flag and the loading flag are
 * shared between the scroll handler and that callback. The scroll handler only asks for the next
 * page when the user stops at the last row. A click loads the item's URL in an off-screen WebView,
 * and any download it starts is handed to an ACTION_VIEW intent.
 */
package com.mobile.tcsm.ui.my;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.adapter.HuanLiangAdapter;
import com.mobile.tcsm.jsonbean.HuanLiangBean;
import com.mobile.tcsm.jsonbean.HuanLiangList;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 免费软件推荐界面
 */
public class MyHuanLiangActivity extends BaseActivity implements AbsListView.OnScrollListener,AdapterView.OnItemClickListener{

	private ListView listview;
	/**
	 * Cleared once the server answers a page request with a result other than "0", which stops
	 * further paging.
	 */
	private boolean hasMore = true;
	/**
	 * Keeps a second page request from starting while one is pending; cleared by both the finished
	 * and the cancelled action 0 callbacks.
	 */
	private boolean loading = false;
	private WebView downloadWebView;
	/**
	 * The adapter is given this same list in init, so appending here and calling
	 * notifyDataSetChanged is enough to show new rows.
	 */
	private List<HuanLiangBean> list = new ArrayList<HuanLiangBean>();
	private HuanLiangAdapter adapter = new HuanLiangAdapter();
	
	Interactive interactive = new Interactive() {
		
		@Override
		public void onPreExecute(int whichAction) {
			
		}
		
		@Override
		public void onPostExecute(Object result, int whichAction) {
			// Only page replies are parsed; replies to click reports (action 1) are ignored.
			if( whichAction == 0){
				loading = false;
				HuanLiangList hll = new HuanLiangList();
				try {
					hll = JsonDataGetApi.getObject(result+"", hll);
					System.out.println(result+"");
					// Any result other than "0" counts as the end of the data, not as a retryable
					// error.
					if("0".equals(hll.getResult()))
					{
						List<HuanLiangBean> data = hll.getData();
						for (int i = 0; i < data.size(); i++) {
							list.add(data.get(i));
						}
						adapter.notifyDataSetChanged();
					}else{
						Toast.makeText(MyHuanLiangActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
						hasMore = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void onCancelled(int whichAction) {
			if (whichAction == 0) {
				loading = false;
			}
		}
		
		@Override
		public Object doInBackground(Object param, int whichAction){
			// For a page request the param is the id of the last loaded item, or 0 for the first
			// page, sent as ref_id.
			if(whichAction == 0)
			{
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("request_type","2");
				paramsMap.put("ref_id",param.toString());
				return RequestDataManager.GetResultByParam("/api/software/list", paramsMap);
			}
			else
			{
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("request_type","2");
				paramsMap.put("id",param.toString());
				return RequestDataManager.GetResultByParam("/api/software/increase", paramsMap);
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With 20 rows the request fires only when idle and the last visible position is 19.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& listview.getLastVisiblePosition() == adapter.getCount() - 1 && hasMore && !loading) {
			// Without a network exeRequest sends nothing, and no reply would clear the flag.
			loading = hasInternet();
			exeRequest(0, list.get(adapter.getCount() - 1).getId(), interactive);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { 
		
	}

	@Override
	public void init() {
		setTitleString("免费应用推荐");
		listview = (ListView) findViewById(R.id.listview);
		
		// The first page is requested before the adapter is attached; its reply fills the same
		// list the adapter is given below.
		exeRequest(0, 0, interactive);
		
		adapter.setList(list);
		listview.setAdapter(adapter);
		listview.setOnScrollListener(this);
		listview.setOnItemClickListener(this);
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_huanliang;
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
	protected void onDestroy() {
		if (downloadWebView != null) {
			downloadWebView.destroy();
			downloadWebView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//上报点击
		exeRequest(1, list.get(position).getId()+"", interactive);
		
		// Only one hidden WebView is kept, so the previous one is destroyed before it is replaced.
		if (downloadWebView != null) {
			downloadWebView.destroy();
		}
		// Never added to the layout; it only loads the URL so its download listener can catch the
		// file.
		WebView wv=new WebView(this);
		downloadWebView = wv;
		wv.setDownloadListener(new MyWebViewDownLoadListener());
		wv.loadUrl(list.get(position).getUrl());
	}
	
	class  MyWebViewDownLoadListener  implements DownloadListener
	{
	    @Override
	      public void onDownloadStart(String url, String userAgent,
	                                  String contentDisposition, String mimetype,
	                                  long contentLength) {
	          // The download is not fetched here; its URL is passed to whichever activity the
	          // system picks for ACTION_VIEW.
	          Uri uri = Uri.parse(url);
	          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	          startActivity(intent);
	     }
	}
}
