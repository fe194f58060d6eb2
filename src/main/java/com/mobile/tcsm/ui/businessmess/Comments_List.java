/*
 * Shows a paged list of the current user's comments, either all of them or only unread ones
 * according to the "type" extra, and opens the related dynamic when a row is tapped. Each load
 * goes through exeRequest with the interactive callback. doInBackground posts the shared pageNum
 * to the comments endpoint. onPostExecute parses the reply, sorts it newest first with dataSort,
 * and either replaces list on page 1 or appends to it. onResume and onRefresh reset pageNum to 1
 * before requesting, while onMore advances it.
 */
package com.mobile.tcsm.ui.businessmess;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.CommentListAdapter;
import com.mobile.tcsm.jsonbean.CommentList;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.utils.PullDownView;
import com.mobile.tcsm.utils.Tool;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives pull-to-refresh and load-more callbacks from the PullDownView through onRefresh and
 * onMore.
 */
public class Comments_List extends BaseActivity implements PullDownView.OnPullDownListener{
	
	 private PullDownView pullDownView;		//下拉控件
	 
     private ListView commentList;				//	评论列表信息
	 
	 private String type;						//请求类型
	 
	 private CommentListAdapter adapter;
	 
	 /**
	  * Backs the adapter directly, and the click handler and both callback branches read and
	  * change this same list, so its order is the order shown on screen.
	  */
	 private List<CommentList.comment> list = new ArrayList<CommentList.comment>();
	 
	 /**
	  * The 1-based page sent as page_num. doInBackground reads it when the request runs, so it
	  * must be set before exeRequest is called.
	  */
	 private int pageNum = 1;			//请求页数
	 
	 
	@Override
	public void init() {
		setTitleString("评论信息");
		type = getIntent().getStringExtra("type");
		pullDownView = (PullDownView)findViewById(R.id.comments_list);
		pullDownView.setOnPullDownListener(this);
		pullDownView.setHideHeader();
		commentList = pullDownView.getListView();
		commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(Comments_List.this,Dynamic_Detail.class);
				// The tapped position minus one indexes list, so position 1 opens the first
				// comment's dynamic.
				intent.putExtra("dynamic_id", list.get(arg2-1).dynamic_id);
				startActivity(intent);
			}
		});
		commentList.setDivider(null);
		// The first page is asked for by onResume, which follows at once: a second request here
		// would find the unread comments already read.
	}
	
	@Override
	protected void onResume() {
		// Loads page 1 each time the screen comes to the foreground, so the pages loaded before
		// are replaced rather than appended again. Type "1" loads all comments (request_type
		// "1") and type "2" loads unread ones (request_type "2").
		pageNum = 1;
		if(("1").equals(type)){
			exeRequest(0, null, interactive);
		}else if(("2").equals(type)){
			exeRequest(1, null, interactive);
		}
		super.onResume();
	}
	 
	@Override
	protected int getCurrentLayoutID() {
		return R.layout.comments_list;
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
	public void onRefresh() {
		pageNum =1;
		// Any type other than "2", including a missing one, is fetched here as all comments, while
		// onResume requests nothing for such a type.
		exeRequest(("2").equals(type) ? 1 : 0, null, interactive);
	}

	@Override
	public void onMore() {
		// The page is advanced before the request. If the reply fails to parse, onPostExecute
		// steps it back, so the next load-more asks for the same page again.
		pageNum++;
		exeRequest(("2").equals(type) ? 1 : 0, null, interactive);
	}
	
	private Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int id) {
			
		}

		@Override
		public void onPostExecute(Object result, int id) {
			
			// Ids match those passed to exeRequest: 0 for all comments and 1 for unread. The two
			// branches differ only in the toast shown when the first page comes back empty.
			if(id == 0){
				CommentList comment = new CommentList();
				try {
					// If parsing throws, the blank CommentList created above is kept. An empty
					// reply gives null.
					comment = JsonDataGetApi.getObject(String.valueOf(result), comment);
				} catch (Exception e) {
					e.printStackTrace();
					if(pageNum>1){
						pageNum--;
						pullDownView.notifyDidMore();
					}else{
						pullDownView.RefreshComplete();
					}
				}
				if(!Tool.isEmpty(comment)){
					Log.i("myLog", "result:::"+comment.getResult());
					if(("0").equals(comment.getResult())){
						if(comment.getData() == null){
							//没有数据
						}else{
							// Page 1, from onResume or onRefresh, rebuilds the adapter around list
							// and turns auto fetch-more back on. Higher pages from onMore append
							// to list and notify the existing adapter.
							if(pageNum<=1){
								list.clear();
								list.addAll(dataSort(comment.getData()));
								adapter = new CommentListAdapter(getApplicationContext(), list);
								commentList.setAdapter(adapter);
								pullDownView.enableAutoFetchMore(true, 1);
								pullDownView.RefreshComplete();
							}else{
								list.addAll(dataSort(comment.getData()));
								adapter.notifyDataSetChanged();
								pullDownView.notifyDidMore();
							}
							Log.i("myLog","commentsize:::"+comment.getData().size());
							// An empty data list hides the footer on the first page and on later
							// pages alike.
							if((comment.getData().size()==0)&&(pageNum==1)){
								pullDownView.setHideFooter();
							}else if((comment.getData().size()==0)&&(pageNum>1)){
								pullDownView.setHideFooter();
							}
						}
					}else if(("4").equals(comment.getResult())){
						pullDownView.setHideFooter();
					}
				}else{
					//数据加载失败
				}
				
			}else if(id == 1){
				CommentList comment = new CommentList();
				try {
					comment = JsonDataGetApi.getObject(String.valueOf(result), comment);
				} catch (Exception e) {
					e.printStackTrace();
					if(pageNum>1){
						pageNum--;
						pullDownView.notifyDidMore();
					}else{
						pullDownView.RefreshComplete();
					}
				}
				if(!Tool.isEmpty(comment)){
					Log.i("myLog", "result:::"+comment.getResult());
					if(("0").equals(comment.getResult())){
						if(comment.getData() == null){
							//没有数据
						}else{
							if(pageNum<=1){
								list.clear();
								list.addAll(dataSort(comment.getData()));
								adapter = new CommentListAdapter(getApplicationContext(), list);
								commentList.setAdapter(adapter);
								pullDownView.enableAutoFetchMore(true, 1);
								pullDownView.RefreshComplete();
							}else{
								list.addAll(dataSort(comment.getData()));
								adapter.notifyDataSetChanged();
								pullDownView.notifyDidMore();
							}
							Log.i("myLog","commentsize:::"+comment.getData().size());
							if((comment.getData().size()==0)&&(pageNum==1)){
								Toast.makeText(getApplicationContext(), "未检索到数据", Toast.LENGTH_SHORT).show();
								pullDownView.setHideFooter();
							}else if((comment.getData().size()==0)&&(pageNum>1)){
								pullDownView.setHideFooter();
							}
						}
					}else if(("4").equals(comment.getResult())){
						pullDownView.setHideFooter();
					}
				}else{
					//数据加载失败
				}
				
			}
		}

		@Override
		public void onCancelled(int id) {
			
		}

		@Override
		public Object doInBackground(Object arg0, int id) {
			
			String Response=null;
			// Both ids send the same four parameters with page_size fixed at 10 and differ only in
			// request_type: "1" for all and "2" for unread. Any other id returns null.
			if(id == 0){//全部
				
				Map<String,String> Parmars = new HashMap<String, String>();
				Parmars.put("user_id", MyApplication.getInstance().getUser_id());
				Parmars.put("page_size", "10");
				Parmars.put("page_num", String.valueOf(pageNum));
				Parmars.put("request_type", "1");
				Response = RequestDataManager.GetResultByParam("/api/userdynamic/listcomments", Parmars);
				Log.i("myLog", "all:::"+Response);
				
			}else if(id == 1){//未读
				
				Map<String,String> Parmars = new HashMap<String, String>();
				Parmars.put("user_id", MyApplication.getInstance().getUser_id());
				Parmars.put("page_size", "10");
				Parmars.put("page_num", String.valueOf(pageNum));
				Parmars.put("request_type", "2");
				Response = RequestDataManager.GetResultByParam("/api/userdynamic/listcomments", Parmars);
				Log.i("myLog", "new:::"+Response);
			}
			return  Response;
		}
	};
	
	/**
	 * Sorts the given list in place by comment_create_time, largest first, and returns the same
	 * list. Each outer pass whose element i is non-null runs one bubble pass that swaps neighbours
	 * when the earlier time is smaller. Example: times 3, 7, 5 become 7, 3, 5 after j=0 and 7, 5,
	 * 3 after j=1. Times are read with Long.parseLong, so a value that is not a decimal long
	 * throws NumberFormatException out of this method.
	 */
	private List<CommentList.comment> dataSort(List<CommentList.comment> commentlist){
		
		for(int i =0;i<commentlist.size();i++){
			if(null == commentlist.get(i)){
				continue;
			}else{
				for(int j =0;j<commentlist.size()-1;j++){
					if(Long.parseLong(commentlist.get(j).comment_create_time)<Long.parseLong(commentlist.get(j+1).comment_create_time)){
						CommentList.comment one = commentlist.get(j);
						CommentList.comment two = commentlist.get(j+1);
						commentlist.set(j, two);
						commentlist.set(j+1, one);
					}else{
						continue;
					}
				}
			}
		}
		
		return commentlist;
	}
}
