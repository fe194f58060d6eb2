/*
 * Shows the user's phone book groups and either adds stored contacts to a chosen group or creates
 * a new group. Every request goes through one Interactive whose taskId selects the work. Task 1
 * loads the group list into a PBgroupAdapter; it runs on open and again after a group is created.
 * Task 2 creates a group from the name typed into an EditTextDialog. Task 0, started by the
 * top-right button, sends stored_user_ids with the current group_id to "/api/phonebook/addtogroup"
 * and finishes on success.
 */
package com.mobile.tcsm.ui.addressbook;

import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.PBgroupAdapter;
import com.mobile.tcsm.dialog.EditTextDialog;
import com.mobile.tcsm.jsonbean.GroupId;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.jsonbean.PhoneBook;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.brivaren.samecitybusiness.R;

import java.util.HashMap;
import java.util.Map;

public class PhoneBookGroupActivity extends BaseActivity {
	private ListView list;
	/**
	 * Taken unchanged from the launching intent and sent as one parameter with task 0; its format
	 * is whatever the caller put there.
	 */
	private String stored_user_ids;
	private PBgroupAdapter adapter;

	/**
	 * Starts at "0" until setGroup_id changes it, and is read when task 0 builds its request.
	 */
	protected String group_id = "0";

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	@Override
	public void init() {
		setTitleString(getString(R.string.group));
		setTopRightButtonBackGround(R.drawable.rightbg);
		stored_user_ids = getIntent().getStringExtra("stored_user_ids");
		list = (ListView) findViewById(R.id.list);
		// No progress dialog is started before this first load, though task 1 still dismisses one
		// when it finishes.
		exeRequest(1, null, interactive);
		findViewById(R.id.layoutaddnew).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						new EditTextDialog(PhoneBookGroupActivity.this, "创建分组",
								"分组名称", "请输入组名称", "取消", "确定",
								new EditTextDialog.CallBackListener() {

									@Override
									public void RightBtnOnClick(String result) {
										DialogUtils
												.startProgressDialog(PhoneBookGroupActivity.this);
										newGroupName = result;
										// The typed name is passed as the task parameter and
										// reaches doInBackground as param for task 2.
										exeRequest(2, result, interactive);
									}
								}).show();
					}
				});
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_pbgroup;
	}

	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	@Override
	protected void RightTopButtonClick() {
		// The dialog started here is dismissed in the task 0 branch of onPostExecute, whatever the
		// outcome.
		DialogUtils.startProgressDialog(this);
		exeRequest(0, null, interactive);
	}

	@Override
	protected void VoiceButtonClick() {

	}

	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int taskId) {

		}

		@Override
		public Object doInBackground(Object param, int taskId) {
			String result = null;
			Map<String, String> params = new HashMap<String, String>();
			// Each task id maps to one endpoint; any other id sends nothing and returns null,
			// which no branch of onPostExecute handles.
			if (taskId == 0) {
				params.put("user_id", MyApplication.getInstance().getUser_id());
				params.put("group_id", group_id);
				params.put("stored_user_ids", stored_user_ids);
				result = RequestDataManager.GetResultByParam(
						"/api/phonebook/addtogroup", params);

			} else if (taskId == 1) {
				params.put("user_id", MyApplication.getInstance().getUser_id());
				result = RequestDataManager.GetResultByParam(
						"/api/phonebook/listbygroup", params);

			} else if (taskId == 2) {
				params.put("user_id", MyApplication.getInstance().getUser_id());
				// String.valueOf turns a null param into the text "null" rather than failing.
				params.put("name", String.valueOf(param));
				result = RequestDataManager.GetResultByParam(
						"/api/phonebookgroup/add", params);

			}
			return result;
		}

		@Override
		public void onPostExecute(Object result, int taskId) {
			if (taskId == 2) {
				DialogUtils.DismissProgressDialog();
				GroupId withgroupId = new GroupId();
				try {
					withgroupId = JsonDataGetApi.getObject(
							String.valueOf(result), withgroupId);
					// Creation counts as successful only with result "0" and non-empty data; then
					// task 1 reloads the list so the new group appears.
					if ("0".equals(withgroupId.getResult())
							&& !Tool.isEmpty(withgroupId)
							&& !Tool.isEmpty(withgroupId.getData())) {
						exeRequest(1, null, interactive);
					} else {
						Toast.makeText(PhoneBookGroupActivity.this,
								R.string.addnewgroupError, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					// A parse failure shows the same error toast as a rejected request.
					Toast.makeText(PhoneBookGroupActivity.this,
							R.string.addnewgroupError, Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}

			} else if (taskId == 1) {
				DialogUtils.DismissProgressDialog();
				PhoneBook pb = new PhoneBook();
				try {
					pb = JsonDataGetApi.getObject(String.valueOf(result), pb);
					// On a non-"0" result nothing changes, so the list keeps its earlier adapter,
					// or none on first load.
					if ("0".equals(pb.getResult())) {
						// Empty data still installs an adapter backed by an empty PhoneBook, so
						// the list is cleared instead of left stale.
						if (Tool.isEmpty(pb) || Tool.isEmpty(pb.getData())) {
							adapter = new PBgroupAdapter(
									PhoneBookGroupActivity.this, new PhoneBook());
						} else {
							adapter = new PBgroupAdapter(
									PhoneBookGroupActivity.this, pb);
						}
						list.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (taskId == 0) {
				DialogUtils.DismissProgressDialog();
				OneResult res = new OneResult();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					// Success closes the screen; failure keeps it open for another try.
					if ("0".equals(res.getResult())) {
						ToastUtil.showToastWaring(PhoneBookGroupActivity.this,
								getString(R.string.dosuccess));
						finish();
					} else {
						ToastUtil.showToastWaring(PhoneBookGroupActivity.this,
								getString(R.string.dofile));
					}

				} catch (Exception e) {
					// Unlike task 1, a parse failure here still tells the user the
					// operation failed.
					ToastUtil.showToastWaring(PhoneBookGroupActivity.this,
							getString(R.string.dofile));
					e.printStackTrace();
				}
			}

		}

		@Override
		public void onCancelled(int taskId) {

		}
	};
	/**
	 * Set by the create-group dialog just before task 2 starts.
	 */
	private String newGroupName;

	@Override
	protected void onBackKeyDown() {
		finish();
	}

}
