/*
 * Lists, renames, re-levels and deletes the member level titles of one community. init sends
 * request 0 for the list, and onPostExecute then builds the adapter. The adapter's row callbacks
 * store the chosen row's title_id, name and level in fields and then call exeRequest. The shared
 * Interactive reads those fields in doInBackground and picks an endpoint by request id: 0 list, 1
 * add, 2 delete, 3 edit. After a successful edit the list is loaded again.
 */
package com.mobile.tcsm.ui.addressbook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.LevelManageAdapter;
import com.mobile.tcsm.adapter.LevelManageAdapter.LevelItemClick;
import com.mobile.tcsm.dialog.EditTextDialog;
import com.mobile.tcsm.dialog.EditTextDialog.CallBackListener;
import com.mobile.tcsm.jsonbean.CommunityTitle;
import com.mobile.tcsm.jsonbean.CommunityTitle.Data;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.jsonbean.TitleId;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.utils.ToastUtil;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LevelManageActivity extends BaseActivity {

	private LevelManageAdapter adapter;
	private ListView list;
	/**
	 * Hold the values of the row being acted on. Handlers must set them before exeRequest, because
	 * doInBackground reads these fields rather than taking parameters.
	 */
	protected String title_id, level, community_id, name;
	/**
	 * Index of the row whose level the single-choice dialog changes; the row click sets it before
	 * the dialog opens.
	 */
	private Integer mPosition;
	private ArrayList<Data> listadata=new ArrayList<Data>();
	/**
	 * Each successful list load appends the level of every loaded row here.
	 */
	private ArrayList<String> strArray = new ArrayList<String>();
	private Integer intLevel =1;
	/**
	 * Index i of this array stands for level i+1. For example, picking the third label (which=2)
	 * sends level "3".
	 */
	private String[] mLevel={"等级1","等级2","等级3","等级4","等级5","等级6","等级7","等级8","等级9","等级10","等级11","等级12",};
	
	@Override
	public void init() {
		Log.i("init()");
		setTitleString(getString(R.string.levelmanage));
		list = (ListView) findViewById(R.id.memberlevellist);
		community_id=getIntent().getStringExtra("community_id");
		exeRequest(0, null, interactive);
	}

	/**
	 * Builds a new adapter wired to the three row callbacks and attaches it to the list; it runs
	 * after every list load.
	 */
	public void initadapter() {
		adapter = new LevelManageAdapter(this, new LevelItemClick() {
			/*点击事件 有弹出框*/
			@Override
			public void onLevelClickListener(View v, int position) {
				title_id = listadata.get(position).getTitle_id();
				name = listadata.get(position).getName();
				mPosition=position;
				simpleDialog();
			}
			/*点击删除的删除*/
			@Override
			public void onDeleteBtnClickListener(View v, int position) {
				// The delete request is sent and the row is removed locally at once, without
				// waiting for the reply.
				title_id = listadata.get(position).getTitle_id();
				exeRequest(2, null, interactive);
				listadata.remove(position);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onEditNameClickListener(View v, final int position) {
				title_id = listadata.get(position).getTitle_id();
				// The row's current level is kept, so the rename request leaves the level
				// unchanged.
				level = listadata.get(position).getLevel();
				new EditTextDialog(LevelManageActivity.this, "修改称谓", "等级称谓",
						"请输入新的称谓", "取消", "确定", new CallBackListener() {

							@Override
							public void RightBtnOnClick(String result) {
								name = result;
								// Up to 10 characters are accepted: a 10-character name has length
								// 10 < 11, while an 11-character name gets the warning toast. The
								// row shows the new name before the server replies.
								if (name.length()<11) {
									listadata.get(position).setName(name);
									adapter.notifyDataSetChanged();
									exeRequest(3, null, interactive);
								}else{
									Toast.makeText(getApplicationContext(), "称谓不能超过10个字", Toast.LENGTH_SHORT).show();
								}
							}
						}).show();
			}
		});
		list.setAdapter(adapter);
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_memberlevel;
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

	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int id) {
			
		}

		@Override
		public Object doInBackground(Object params, int id) {
			String result = null;
			if (id == 0) {

				Map<String, String> par = new HashMap<String, String>();
				par.put("user_id", ((MyApplication) getApplicationContext())
						.getUser_id());
				par.put("community_id", community_id);

				result = RequestDataManager.GetResultByParam(
						"/api/communitytitle/list", par);
			} else if (id == 1) {
				Map<String, String> par = new HashMap<String, String>();
				par.put("user_id", ((MyApplication) getApplicationContext())
						.getUser_id());
				par.put("name", name);
				par.put("level", level);
				par.put("community_id", community_id);

				result = RequestDataManager.GetResultByParam(
						"/api/communitytitle/add", par);
			} else if (id == 2) {
				Map<String, String> par = new HashMap<String, String>();
				par.put("user_id", ((MyApplication) getApplicationContext())
						.getUser_id());
				par.put("title_id", title_id);
				par.put("community_id", community_id);
				result = RequestDataManager.GetResultByParam(
						"/api/communitytitle/delete", par);
			} else if (id == 3) {
				Map<String, String> par = new HashMap<String, String>();
				par.put("user_id", ((MyApplication) getApplicationContext())
						.getUser_id());
				par.put("title_id", title_id);
				par.put("name", name);
				par.put("level", level);
				par.put("community_id", community_id);
				result = RequestDataManager.GetResultByParam(
						"/api/communitytitle/edit", par);
			}
			return result;
		}

		@Override
		public void onCancelled(int id) {

		}

		@Override
		public void onPostExecute(Object result, int id) {
			if (id == 0) {
				CommunityTitle ct = new CommunityTitle();
				try {
					// A null result becomes the string "null". Any parse failure shows a warning
					// toast, and the list keeps its old contents.
					ct = JsonDataGetApi.getObject(String.valueOf(result), ct);
					String requestResultCode = ct.getResult();
					// A result code of "0" means success; any other code leaves an empty list.
					if ("0".equals(requestResultCode)) {
						listadata.clear();
						List<Data> listCT = Arrays.asList(ct.getData());
						listadata.addAll(listCT);
						for (int i=0;i<listadata.size();i++){
							strArray.add(listadata.get(i).getLevel());
							
						}
						 
					} else {
						listadata = new ArrayList<Data>();
					}
					// The adapter is rebuilt even when the list is empty, so the view always
					// matches listadata.
					initadapter();
					adapter.setListadata(listadata);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					ToastUtil.showToastWaring(LevelManageActivity.this,
							LevelManageActivity.this
									.getString(R.string.dofile));
					e.printStackTrace();
				}
			} else if (id == 1) {
				TitleId tid = new TitleId();
				try {
					tid = JsonDataGetApi.getObject(String.valueOf(result), tid);
					String requestResultCode = tid.getResult();
					if ("0".equals(requestResultCode)) {

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (id == 2) {
				// The delete reply only shows a toast; a failure does not restore the row already
				// removed.
				OneResult uid = new OneResult();

				try {
					uid = JsonDataGetApi
							.getObject(String.valueOf(result), uid);

					String requestResultCode = uid.getResult();
					if ("0".equals(requestResultCode)) {
						ToastUtil.showToastSuccess(
								LevelManageActivity.this,
								LevelManageActivity.this
										.getString(R.string.dosuccess));
					} else {
						ToastUtil.showToastWaring(LevelManageActivity.this,
								LevelManageActivity.this
										.getString(R.string.dofile));
					}

				} catch (Exception e) {
					ToastUtil.showToastWaring(LevelManageActivity.this,
							LevelManageActivity.this
									.getString(R.string.dofile));
					e.printStackTrace();
				}
			} else if (id == 3) {
				OneResult uid = new OneResult();

				try {
					uid = JsonDataGetApi
							.getObject(String.valueOf(result), uid);

					String requestResultCode = uid.getResult();
					if ("0".equals(requestResultCode)) {
						// After a successful edit, request 0 reloads the whole list, so the rows
						// show the server's data.
						exeRequest(0, null, interactive);
						ToastUtil.showToastSuccess(
								LevelManageActivity.this,
								LevelManageActivity.this
										.getString(R.string.dosuccess));
					} else {
						ToastUtil.showToastWaring(LevelManageActivity.this,
								LevelManageActivity.this
										.getString(R.string.dofile));
					}

				} catch (Exception e) {
					ToastUtil.showToastWaring(LevelManageActivity.this,
							LevelManageActivity.this
									.getString(R.string.dofile));
					e.printStackTrace();
				}
			}
		}
	};
	

	/**
	 * Opens a single-choice list of the twelve level labels with the first one checked. Picking
	 * label `which` sets level to which+1 and writes it into row mPosition. It then sends an edit
	 * request that uses the title_id and name stored by the row click.
	 */
	private void simpleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LevelManageActivity.this,R.style.alertdialog);  
      builder.setTitle("修改称谓等级");  
     builder.setSingleChoiceItems(mLevel, 0, new DialogInterface.OnClickListener() {  
         public void onClick(DialogInterface dialog, int which) {  
        	intLevel=which+1;
         	level = String
						.valueOf(intLevel);
         	listadata.get(mPosition).setLevel(level);
         	// The row is redrawn with the new level before the edit request is sent.
         	adapter.notifyDataSetChanged();
				exeRequest(3, null, interactive);
           dialog.dismiss();  
         }  
     });  
     builder.create().show();  
     }  
}
