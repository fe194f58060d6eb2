/*
 * Runs the add-friend screen, which offers two ways to find contacts: a live name search against
 * the server, and buttons that open other add-friend screens or share an invitation through
 * ShareSDK. Each edit of the search box sends a state-0 request through the interactive object,
 * whose onPostExecute fills listData and rebuilds the list adapter, or shows the empty-result
 * view. Tapping a result opens that user's profile. Share results come back through the
 * PlatformActionListener callbacks, which pack a status code and action into a Message and route
 * it through UIHandler to handleMessage, which shows the outcome.
 */
package com.mobile.tcsm.ui.addressbook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatHelper;

import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.PersonListAdapter;
import com.mobile.tcsm.common.CommonUse;
import com.mobile.tcsm.dialog.TextAlartDialog;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.jsonbean.PersonCard;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.utils.ActivityUtil;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.SoftInputMethodUtil;
import com.mobile.tcsm.utils.ToastUtil;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as its own click listener for the seven option rows, its own ShareSDK listener for every
 * share started here, and its own Handler.Callback for the messages those listener methods send.
 */
public class AddFriendsActivity extends BaseActivity implements View.OnClickListener,PlatformActionListener, Handler.Callback{
	// 声明的UI组件
	private EditText et_search;
	private LinearLayout et_search_lin;
	private ListView list1;
	private TextView non;
	/**
	 * Holds the rows of the latest search result and is handed to each new adapter; the item-click
	 * handler indexes it by list position, so its order must match the rows shown.
	 */
	protected ArrayList<PersonCard.PerSonInfo> listData = new ArrayList<PersonCard.PerSonInfo>();
	private PersonListAdapter adapter;
	// 声明搜索关键字和提示信息
	private String search_key;
	/**
	 * Sent as the friend-request text in the state-1 branch of interactive.
	 */
	private String message;
	//响应点击的列表项position
	protected int clickPosition;
	//响应点击事件的位置
	protected int itemClickposition;

	private static final int SCANNIN_GREQUEST_CODE = 1;
	/**
	 * 分享功能、授权功能
	 */
	//文件名
	 private static final String FILE_NAME = "/ic_launcher.png";
	 //文本框、图像预览
	 private TextView mTextView;
	 private ImageView mImageView;
	@Override
	public void init() {
		ShareSDK.initSDK(this);
		setTitleString(getString(R.string.addf));
		// 实例化的UI组件
		et_search_lin = (LinearLayout) findViewById(R.id.et_search_lin);
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setHint(R.string.searchhint_inputname);
		non = (TextView) findViewById(R.id.non_addfriend);
		// 实例化listview
		list1 = (ListView) findViewById(R.id.list1);

		// 添加好友各按钮的单击响应
		findViewById(R.id.layout_sm).setOnClickListener(this);
		findViewById(R.id.layout_txl).setOnClickListener(this);
		findViewById(R.id.layout_tx).setOnClickListener(this);
		findViewById(R.id.layout_weixin).setOnClickListener(this);
		findViewById(R.id.layout_code).setOnClickListener(this);
		findViewById(R.id.layout_sina).setOnClickListener(this);
		findViewById(R.id.layout_qq).setOnClickListener(this);
     
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked position indexes listData directly, so the list must have been
				// filled from listData by the latest state-0 result before a click.
				itemClickposition = arg2;
				Intent intent = new Intent();
				Log.i("tag", "itemClickposition:" + itemClickposition);
				Log.i("tag", "listData.get(itemClickposition).getUser_id():" + listData.get(itemClickposition).user_id);
				intent.putExtra("friend_id", listData.get(itemClickposition).user_id);
				intent.setClass(AddFriendsActivity.this, ProsonInfoActivity.class);
				startActivity(intent);
			}
			
		});
		// 添加监听器
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Runs after every edit, so typing two characters sends two searches, and each
				// result replaces the list. Clearing the box sends no request and only switches
				// back to the option rows.
				search_key = et_search.getText().toString();
				if (!search_key.equals("")) {
					exeRequest(0, null, interactive);
					findViewById(R.id.layout_choose).setVisibility(View.INVISIBLE);
					findViewById(R.id.layout_result).setVisibility(View.VISIBLE);
					
				}else{
					findViewById(R.id.layout_choose).setVisibility(View.VISIBLE);
					findViewById(R.id.layout_result).setVisibility(View.INVISIBLE);
				}
				
			}
		});
		et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				// On focus the search row is left-aligned with a 10 dp left padding, converted to
				// pixels. Losing focus re-centres it but leaves that padding in place.
				if (arg1) {
					et_search_lin.setGravity(Gravity.CENTER_VERTICAL);
					et_search_lin.setPadding(ActivityUtil.dip2px(getApplication(),
							10.0F), 0, 0, 0);
				} else {
					et_search_lin.setGravity(Gravity.CENTER);
				}
			}
		});
	}
	
	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_addfriends;
	}

	@Override
	protected void LeftTopButtonClick() {
		this.finish();
	}

	@Override
	protected void RightTopButtonClick() {

	}

	@Override
	protected void VoiceButtonClick() {

	}

	@Override
	protected void onBackKeyDown() {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.layout_sm:
			intent.setClass(AddFriendsActivity.this,
					AddFriendsFromSMActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_txl:
			intent.setClass(AddFriendsActivity.this,
					AddFriendsFromPhonebookActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_tx:
			intent.setClass(AddFriendsActivity.this,
					AddFriendsFromTXActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_code:
			// Resets the shared static scan result to the empty string before the capture screen
			// opens.
			CommonUse.ScanSult = "";
			intent.setClass(AddFriendsActivity.this,
					MipcaActivityCapture.class);
			startActivity(intent);
			break;
		case R.id.layout_weixin:
			// The chooser has two items: index 0 shares to WeChat friends, and any other index
			// shares to WeChat Moments.
			new AlertDialog.Builder(this).setItems(new String[] { "微信好友","微信朋友圈"},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which==0){
								share_WxFriend();
							}
							else{
								share_CircleFriend();
							}
						}
					}).show();

			break;
		case R.id.layout_sina:
			share_SinaWeibo();
			break;
		case R.id.layout_qq:
			share_QQFriend();
			break;
		default:
			break;
		}
	}
	 /**
	  * 微信好友分享
	  */
	 private void share_WxFriend(){
		 Platform circle = ShareSDK.getPlatform(AddFriendsActivity.this, Wechat.NAME);
		// Share type 2 is passed through unchanged to the platform, together with the invitation
		// text; this method sends no image.
		WechatHelper.ShareParams sp = new WechatHelper.ShareParams();
		sp.setShareType(2);
		sp.setText("我现在在使用“同城商脉”，你也一起来吧，下载地址：http://a.app.qq.com/o/simple.jsp?pkgname=com.brivaren.samecitybusiness&g_f=991653");
		circle.setPlatformActionListener(this);
		circle.share(sp);
	 }
	 /**
	  * 微信朋友圈分享
	  */
	 private void share_CircleFriend(){
			// 获取微信朋友圈
		 Platform circle = ShareSDK.getPlatform(AddFriendsActivity.this, WechatMoments.NAME);
			// Unlike the friends share, this one also sends a URL and the launcher icon, decoded
			// from resources as a bitmap.
			Bitmap imageData = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			WechatHelper.ShareParams sp = new WechatHelper.ShareParams();
			sp.setShareType(2);
			sp.setUrl("：http://a.app.qq.com/o/simple.jsp?pkgname=com.brivaren.samecitybusiness&g_f=991653");
			sp.setText("我现在在使用“同城商脉”，你也一起来吧，下载地址：http://a.app.qq.com/o/simple.jsp?pkgname=com.brivaren.samecitybusiness&g_f=991653");
			sp.setImageData(imageData);
			circle.setPlatformActionListener(this);
			circle.share(sp);
	 }
	 
	 /**
	  * 新浪微博分享
	  */
	 private void share_SinaWeibo(){
				// The Weibo share builds its text and icon bitmap in the same ShareParams type
				// used for WeChat and passes it to the Weibo platform.
				Bitmap imageData = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				WechatHelper.ShareParams sp = new WechatHelper.ShareParams();
				sp.setText("我现在在使用“同城商脉”，你也一起来吧，下载地址：http://a.app.qq.com/o/simple.jsp?pkgname=com.brivaren.samecitybusiness&g_f=991653");
				sp.setImageData(imageData);
				Platform weibo = ShareSDK.getPlatform (AddFriendsActivity.this, SinaWeibo.NAME);
				weibo.setPlatformActionListener(this);
				weibo.share(sp);
	 }
	 
	 /**
	  * QQ好友分享
	  */
	 private void share_QQFriend(){
					Bitmap imageData = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
					// The QQ share sets a title and title link as well as the shorter invitation
					// text and the icon.
					WechatHelper.ShareParams qq = new WechatHelper.ShareParams();
					qq.setTitle("同城商脉");
					qq.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.brivaren.samecitybusiness&g_f=991653");
					qq.setText("我现在在使用“同城商脉”，你也一起来吧!");
					qq.setImageData(imageData);
					Platform qqq = ShareSDK.getPlatform (AddFriendsActivity.this, QQ.NAME);
					qqq.setPlatformActionListener(this);
					qqq.share(qq);
		 }
	@Override
	public void onCancel(Platform plat, int action) {
		// Code 3 marks a cancel. arg2 carries the platform's action code, which handleMessage can
		// turn into a name.
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}
	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		// Code 1 marks success. The result map from the platform is not passed on.
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}
	@Override
	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		// Code 2 marks an error. The platform is not set on the message, and handleMessage does
		// not read it.
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		UIHandler.sendMessage(msg, this);
	}
	@Override
	public boolean handleMessage(Message msg) {
		// The action name is only a default: codes 1, 2 and 3, the only ones the three listener
		// methods send, each replace it. A cancel ends with an empty string, which is still passed
		// to showMessage.
		String text = actionToString(msg.arg2);
		switch (msg.arg1) {
			case 1: {
				// 成功
				 text = "分享成功";
			} break;
			case 2: {
				// 失败
				text = "分享失败";
			} break;
			case 3: {
				// 取消
				text = "";
			} break;
		}

		InfoMessage.showMessage(this, text);
		// Returning false reports the message as not handled by this callback.
		return false;
	}
	/**
	 * Maps ShareSDK action codes to readable names. Codes 3 and 4, and any other unlisted value,
	 * give "UNKNOWN".
	 */
	private String actionToString(int action) {
		switch (action) {
			case 1: {
				return "ACTION_AUTHORIZING";
			}
			case 2: {
				return "ACTION_GETTING_FRIEND_LIST";
			}
			case 6: {
				return "ACTION_FOLLOWING_USER";
			}
			case 5: {
				return "ACTION_SENDING_DIRECT_MESSAGE";
			}
			case 7: {
				return "ACTION_TIMELINE";
			}
			case 8: {
				return "ACTION_USER_INFOR";
			}
			case 9: {
				return "ACTION_SHARE";
			}
		}
		return "UNKNOWN";

	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 触摸屏幕时隐藏软键盘
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Hides the keyboard when a touch starts on an area that no child view
					// consumes.
					SoftInputMethodUtil.hideSoftKeyboard(this, et_search);
				}
				// Returning true consumes every touch that reaches the activity itself, not only
				// ACTION_DOWN.
				return true;
	}
	// 接口调用：0 查询用户列表，1 发送好友请求
	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int state) {
		}

		@Override
		public Object doInBackground(Object param, int state) {
			// Returns the raw response text, or null when the state is neither 0 nor 1. The state
			// argument selects which of the two requests is built.
			String result = null;
			if (state == 0) {
				// 查询用户列表
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance()
						.getUser_id());
				// Asks only for the first page of up to 40 users whose data matches the current
				// search_key. There is no paging, so later matches are never shown.
				params.put("request_type", "1");
				params.put("page_size", "40");
				params.put("page_num", "1");
				params.put("search_key", search_key);
				result = RequestDataManager.GetResultByParam(
						"/api/user/list", params);
				Log.i("msg", "URL_USERLIST:::" +result);
			} else if (state == 1) {
				// 发送好友请求
				Map<String, String> params = new HashMap<String, String>();
				params.put("sender_id", MyApplication.getInstance()
						.getUser_id());
				// The request target comes from param; a null param becomes the text "null".
				params.put("receiver_id", String.valueOf(param));
				params.put("message", message);
				result = RequestDataManager.GetResultByParam(
						"/api/friendinvitation/add", params);
			}
			return result;
		}

		@Override
		public void onCancelled(int state) {

		}

		@Override
		public void onPostExecute(final Object result, int state) {

			if (state == 0) {
				// Both branches dismiss the progress dialog first, so it closes whether parsing
				// succeeds or throws.
				DialogUtils.DismissProgressDialog();
				PersonCard res = new PersonCard();
				try {
					// Appending "" turns a null response into the text "null" before it is parsed
					// into a PersonCard.
					res = JsonDataGetApi.getObject(result + "",
							res);
					// A result code of "0" means success. Any other code shows the empty-result
					// text instead of the list, as the catch branch does.
					if ("0".equals(res.getResult())) {
						findViewById(R.id.layout_result).setVisibility(View.VISIBLE);
						findViewById(R.id.layout_choose).setVisibility(View.GONE);
						list1.setVisibility(View.VISIBLE);
						non.setVisibility(View.GONE);
						if (listData != null) {
							// Clears before adding, so only the latest search's rows remain. For
							// example, searching "a" then "ab" leaves just the "ab" matches.
							listData.clear();
						}
						listData.addAll(Arrays.asList(res.getData()));
					// A new adapter is built for each result and given the shared listData, so the
					// list view and the item-click handler both read the same data.
					adapter = new PersonListAdapter(AddFriendsActivity.this);
					adapter.setListData(listData);
					list1.setAdapter(adapter);
					}
					else {
						findViewById(R.id.layout_result).setVisibility(View.VISIBLE);
						findViewById(R.id.layout_choose).setVisibility(View.GONE);
						list1.setVisibility(View.GONE);
						non.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					// On a parse error the "no results" view is shown in place of the list.
					findViewById(R.id.layout_result).setVisibility(View.VISIBLE);
					findViewById(R.id.layout_choose).setVisibility(View.GONE);
					list1.setVisibility(View.GONE);
					non.setVisibility(View.VISIBLE);
					e.printStackTrace();
				}
			} else if (state == 1) {
				DialogUtils.DismissProgressDialog();
				OneResult res = new OneResult();
				try {
					// A "0" result code shows a confirmation dialog timed with the value 3000. Any
					// other code, or a parse error, shows the same warning toast.
					res = JsonDataGetApi.getObject(result + "", res);
					if ("0".equals(res.getResult())){
						new TextAlartDialog(AddFriendsActivity.this, getString(R.string.sendmessageok),3000).show();
					}else{
						ToastUtil.showToastWaring(AddFriendsActivity.this,getString(R.string.sendfile));
					}
				} catch (Exception e) {
					ToastUtil.showToastWaring(AddFriendsActivity.this,getString(R.string.sendfile));
					e.printStackTrace();
				}
			}

		}
	};
}
