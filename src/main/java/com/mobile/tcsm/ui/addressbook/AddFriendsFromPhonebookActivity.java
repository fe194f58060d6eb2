/*
 * Finds which phone contacts are registered users. init reads every contact number, normalises it
 * and keeps only valid mobile numbers in phones, then starts one background task. That task
 * searches the user list once per number, one number after another, merges the hits without
 * duplicates or the current user, and onPostExecute replaces listData and refreshes the adapter
 * and the count line. A tap on a row opens that person's card by user_id.
 */
package com.mobile.tcsm.ui.addressbook;

import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.PersonListAdapter;
import com.mobile.tcsm.jsonbean.PersonCard;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.Tool;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * 通讯录添加：手机通讯录里的手机号逐个用用户搜索（/api/user/list，request_type 1，search_key 为号码）
 * 查找已注册的用户，列出找到的人；点行看名片，行内按钮加好友（PersonListAdapter）。
 */
public class AddFriendsFromPhonebookActivity extends BaseActivity {

	private ListView list;
	private TextView TvResCount;
	private PersonListAdapter adapter;
	/**
	 * Shared with the adapter by reference, so clearing and refilling it in onPostExecute followed
	 * by notifyDataSetChanged is how the rows change.
	 */
	protected ArrayList<PersonCard.PerSonInfo> listData = new ArrayList<PersonCard.PerSonInfo>();
	/**
	 * A LinkedHashSet keeps contact order but drops repeats, so a number stored under two contacts
	 * is searched only once.
	 */
	private final LinkedHashSet<String> phones = new LinkedHashSet<String>();

	@Override
	public void init() {
		setTitleString(getString(R.string.title_txladd));
		TvResCount = (TextView) findViewById(R.id.TvResCount_phonebook);
		list = (ListView) findViewById(R.id.list);
		adapter = new PersonListAdapter(this);
		adapter.setListData(listData);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("friend_id", listData.get(position).user_id);
				intent.setClass(AddFriendsFromPhonebookActivity.this, ProsonInfoActivity.class);
				startActivity(intent);
			}
		});

		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// "+86 138-0000-0000" becomes "13800000000".
				String number = String.valueOf(cursor.getString(0)).replaceAll("\\D", "").replaceFirst("^86(?=\\d{11}$)", "");
				if (Tool.isMobileNO(number)) {
					phones.add(number);
				}
			}
			cursor.close();
		}
		// The progress dialog stays up until onPostExecute dismisses it after every number has
		// been searched.
		DialogUtils.startProgressDialog(this);
		exeRequest(0, null, interactive);
	}

	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int id) {

		}

		@Override
		public Object doInBackground(Object data, int id) {
			ArrayList<PersonCard.PerSonInfo> found = new ArrayList<PersonCard.PerSonInfo>();
			ArrayList<String> userIds = new ArrayList<String>();
			String me = MyApplication.getInstance().getUser_id();
			// One request per number, in sequence, so a book with 200 mobile numbers makes 200
			// calls before anything is shown.
			for (String phone : phones) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", me);
				params.put("request_type", "1");
				params.put("page_size", "10");
				params.put("page_num", "1");
				params.put("search_key", phone);
				try {
					// A null reply becomes the text "null"; any exception from the request or the
					// parse is caught below, and only that number is skipped.
					PersonCard res = JsonDataGetApi.getObject(
							String.valueOf(RequestDataManager.GetResultByParam("/api/user/list", params)), new PersonCard());
					if ("0".equals(res.getResult()) && res.getData() != null) {
						for (PersonCard.PerSonInfo info : Arrays.asList(res.getData())) {
							// userIds spans all searches, so a user found by two numbers is listed
							// once, and the signed-in user is never listed.
							if (!userIds.contains(info.user_id) && !info.user_id.equals(me)) {
								userIds.add(info.user_id);
								found.add(info);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return found;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onPostExecute(Object result, int id) {
			DialogUtils.DismissProgressDialog();
			listData.clear();
			// doInBackground always returns the found list, which may be empty but is never null,
			// so this cast holds.
			listData.addAll((ArrayList<PersonCard.PerSonInfo>) result);
			adapter.notifyDataSetChanged();
			// The count is the merged, de-duplicated list size, not the number of contacts read.
			TvResCount.setText("通讯录中有" + listData.size() + "位好友在使用同城商脉");
		}

		@Override
		public void onCancelled(int id) {

		}
	};

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_addfromphonebook;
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
}
