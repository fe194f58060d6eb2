/*
 * Handles pushes from the Tencent XG push SDK, and acts only on text messages because the other
 * callbacks do nothing. A text message's content is parsed as JSON into a PushMsg and then routed
 * by two static flags. If the chat screen flag is set, the chat screen gets a broadcast.
 * Otherwise, if the business-message tab flag is set, that tab gets a broadcast carrying the
 * sender's user_id. If neither flag is set, a local notification is posted that opens
 * TabsMainActivity.
 */
package com.mobile.tcsm.receiver;

import android.content.Context;
import android.content.Intent;

import com.k.app.Log;
import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.jsonbean.PushMsg;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.ui.businessmess.ChitchatActivity;
import com.mobile.tcsm.ui.businessmess.Tabs_BusinessMessFragment;
import com.mobile.tcsm.utils.Tool;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class XGMessageReceiver extends XGPushBaseReceiver {

	// 注册结果回调
	@Override
	public void onRegisterResult(Context mContext, int code,
			XGPushRegisterResult message) {

	}

	// 反注册结果回调
	@Override
	public void onUnregisterResult(Context mContext, int code) {

	}

	// 设置标签结果回调
	@Override
	public void onSetTagResult(Context mContext, int code, String tagName) {

	}

	// 删除标签结果回调
	@Override
	public void onDeleteTagResult(Context mContext, int code, String tagName) {

	}

	// 通知栏点击结果回调
	@Override
	public void onNotifactionClickedResult(Context mContext,
			XGPushClickedResult message) {

	}

	@Override
	public void onTextMessage(Context mContext, XGPushTextMessage message) {
		Log.i("msg", "广播接收器接收到的内容::" + message.getContent()
				+ ",是否在聊天页面::"+ChitchatActivity.flag+",是否在商信页面::"+Tabs_BusinessMessFragment.flag);
		System.out.println(message.getContent());
		// Nothing is parsed, broadcast or notified when Tool.isEmpty finds the message or its
		// content empty.
		if(Tool.isEmpty(message)||Tool.isEmpty(message.getContent()))
			return;
		PushMsg msg = new PushMsg();
		try {
			// The passed PushMsg only supplies the class for Gson, and the parsed object replaces
			// it; malformed JSON throws into the catch below, so no broadcast or notification
			// happens.
			msg = JsonDataGetApi.getObject(String.valueOf(message.getContent()), msg);
			if(ChitchatActivity.flag||Tabs_BusinessMessFragment.flag){
				// The chat flag is checked first, so when both flags are set only the chat screen
				// is notified, and without the user_id.
				if(ChitchatActivity.flag){//在聊天界面
					Log.i("msg", "在聊天页面---------222------");
					Intent intent = new Intent("ChitchatActivity");
					intent.putExtra("flag", 2);
					// Only receivers holding Constants.BROADCAST_PERMISSION get this broadcast.
					mContext.sendBroadcast(intent, Constants.BROADCAST_PERMISSION);
				}else if(Tabs_BusinessMessFragment.flag){//在商信界面
					Log.i("msg", "在商信页面-------3333333---------");
					Intent intent = new Intent("Tabs_BusinessMessFragment");
					intent.putExtra("user_id", msg.getUser_id());
					mContext.sendBroadcast(intent, Constants.BROADCAST_PERMISSION);
				}
			}else{
				Log.i("msg", "不在聊天页面,也不在商信页面，构造本地通知告诉有新消息-----11------");
				XGLocalMessage xg = new XGLocalMessage();
				xg.setTitle("消息提醒");
				xg.setContent(msg.getMessage());
				xg.setAction_type(1);
				xg.setActivity("com.mobile.tcsm.ui.TabsMainActivity");
				XGPushManager.addLocalNotification(mContext, xg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 通知栏显示结果回调
	@Override
	public void onNotifactionShowedResult(Context mContext,
			XGPushShowedResult notifiShowedRlt) {
	}

}
