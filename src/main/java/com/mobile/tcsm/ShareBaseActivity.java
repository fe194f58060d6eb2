/*
 * Base activity that shares an app invitation to WeChat friends, WeChat Moments, Sina Weibo and QQ
 * through ShareSDK. init must run before any share method. Each share method builds its
 * parameters, registers this activity as the listener and calls share. The SDK callbacks pack the
 * result into a Message, with arg1 as 1 for success, 2 for error or 3 for cancel, and arg2 as the
 * action. UIHandler then delivers it to handleMessage, which shows a short notice.
 */
package com.mobile.tcsm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatHelper;

import com.mobile.tcsm.ui.addressbook.InfoMessage;
import com.brivaren.samecitybusiness.R;

import java.util.HashMap;

public abstract class ShareBaseActivity extends BaseActivity implements PlatformActionListener, Handler.Callback{

	@Override
	public void init() {
		// 在使用SDK各个功能之前都需要调用，如果不初始化，会导致各个功能均不可用
		ShareSDK.initSDK(this);
	}
	/**
	 * 分享给微信好友消息
	 */
	private void share_WxFriend(){
		Platform circle = ShareSDK.getPlatform(this, Wechat.NAME);
		WechatHelper.ShareParams sp = new WechatHelper.ShareParams();
		sp.setShareType(2);//设置分享类型
		sp.setText("我现在在使用“同城商脉”，你也一起来吧，下载地址：http://a.app.qq.com/o/simple.jsp?pkgname=com.brivaren.samecitybusiness&g_f=991653");//分享内容
		circle.setPlatformActionListener(this); 
		circle.share(sp);
	}
	/**
	 * 分享分到朋友圈
	 */
	private void share_CircleFriend(){
		Platform circle = ShareSDK.getPlatform(this, WechatMoments.NAME);
		WechatHelper.ShareParams sp = new WechatHelper.ShareParams();
		sp.setShareType(2); 
		sp.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.brivaren.samecitybusiness&g_f=991653");  
		sp.setText("我现在在使用“同城商脉”，你也一起来吧，下载地址：http://a.app.qq.com/o/simple.jsp?pkgname=com.brivaren.samecitybusiness&g_f=991653");
		// The launcher icon is decoded from resources and attached as the shared image; the QQ and
		// Weibo methods do the same.
		Bitmap imageData = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher); 
		sp.setImageData(imageData);
		circle.setPlatformActionListener(this); 
		circle.share(sp);
	}
	/**
	 * 分享给新浪微博
	 */
	private void share_SinaWeibo(){
		WechatHelper.ShareParams sp = new WechatHelper.ShareParams(); 
		sp.setText("我现在在使用“同城商脉”，你也一起来吧，下载地址：http://a.app.qq.com/o/simple.jsp?pkgname=com.brivaren.samecitybusiness&g_f=991653");//分享内容
		Bitmap imageData = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		sp.setImageData(imageData);
		Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		weibo.setPlatformActionListener(this);
		weibo.share(sp);
	}
	/**
	 * 分享给QQ
	 */
	private void share_QQFriend(){
		WechatHelper.ShareParams qq = new WechatHelper.ShareParams();
		qq.setTitle("同城商脉");
		qq.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.brivaren.samecitybusiness&g_f=991653"); 
		qq.setText("我现在在使用“同城商脉”，你也一起来吧!");  
		Bitmap imageData = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher); 
		qq.setImageData(imageData); 
		Platform qqq = ShareSDK.getPlatform(this, QQ.NAME);
		qqq.setPlatformActionListener(this);
		qqq.share(qq);
	}
	/**
	 * Cancel sends code 3 together with the platform and the action.
	 */
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * Error sends code 2 and the action but no platform; the cause is only printed to the log.
	 */
	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		UIHandler.sendMessage(msg, this);
	}

	public boolean handleMessage(Message msg) {
		// The action name is only a starting value. Every message sent by the three callbacks
		// carries 1, 2 or 3, so the switch always replaces it: 1 gives "分享成功", 2 gives "分享失败", and
		// 3 gives an empty string.
		String text = actionToString(msg.arg2);
        switch (msg.arg1) {
            case 1: {
                // 成功
                text = "分享成功";
            } break;
            case 2: {
                text = "分享失败";
            } break;
            case 3: {
                text = "";
            } break;
        }
        InfoMessage.showMessage(this,text);
		// Returning false reports the message as not fully handled by this callback.
		return false;
	}
	/**
	 * Maps SDK action codes to names, for example 9 gives "ACTION_SHARE". Codes 3, 4 and any other
	 * unlisted value give "UNKNOWN".
	 */
	private String actionToString(int action) {
		switch (action) {
			case 1: {
				return "ACTION_AUTHORIZING";
			}
			case 2: {
				return "ACTION_GETTING_FRIEND_LIST";
			}
			case 5: {
				return "ACTION_SENDING_DIRECT_MESSAGE";
			}
			case 6: {
				return "ACTION_FOLLOWING_USER";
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
	
}
