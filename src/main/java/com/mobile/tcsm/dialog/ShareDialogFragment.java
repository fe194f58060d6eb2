/*
 * Shows a full-width dialog at the bottom of the screen that lists five share targets, then sends
 * the share link to the chosen platform through ShareSDK. onCreateDialog takes the link from the
 * fragment tag, fills the list from getData and registers onItemClick. onItemClick picks one share
 * method by row position and then dismisses the dialog. Every share path registers this fragment
 * for result callbacks. Each callback packs an outcome code into arg1 and the action code into
 * arg2, then routes the message to handleMessage. On success, handleMessage increments a share
 * counter in shared preferences and reports the share to the server. Every outcome is logged.
 */
package com.mobile.tcsm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatHelper;

import com.k.File.UtilFile;
import com.k.File.UtilSharedPreferences;
import com.k.app.Log;
import com.mobile.tcsm.BaseDialogFragment;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.AdapterCommonSingleStyle;
import com.mobile.tcsm.adapter.ViewHolder;
import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.jsonbean.BeanShareType;
import com.mobile.tcsm.utils.UtilHttp;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.brivaren.samecitybusiness.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareDialogFragment extends BaseDialogFragment implements PlatformActionListener, Handler.Callback, AdapterView.OnItemClickListener {

    /**
     * 应用程序context
     */
    android.content.Context context = MyApplication.getInstance().getApplicationContext();

    ListView lv_share_type;
    AdapterCommonSingleStyle<BeanShareType> adapter;

    /**
     * Every share method reads this link, so the caller must pass the URL as the tag when showing
     * the fragment. With no tag it stays null.
     */
    String url_share_content;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        url_share_content = getTag();
        Log.w("getTag():" + url_share_content);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_share_dialog, null);
        lv_share_type = (ListView) view.findViewById(R.id.lv_share_type);
        lv_share_type.setOnItemClickListener(this);
        dialog.setContentView(view);
        setWidthFull();
        setLocation(Gravity.BOTTOM);

        // Each row shows the bean's icon and label. onDealRawList returns the list unchanged, so
        // rows appear in getData order.
        adapter = new AdapterCommonSingleStyle<BeanShareType>(getActivity(), getData(), R.layout.item_share_dialog_fragment) {
            @Override
            protected void convert(ViewHolder vh, BeanShareType item) {
                ImageView iv = (ImageView) vh.getView(R.id.ivShareIcon);
                iv.setImageResource(item.getIcon());
                TextView tv = (TextView) vh.getView(R.id.tvShareType);
                tv.setText(item.getShareType());
            }

            @Override
            public List onDealRawList(List rawData) {
                return rawData;
            }
        };
        lv_share_type.setAdapter(adapter);
        return dialog;
    }

    /**
     * 返回分享类型的泛型数组
     */
    private ArrayList<BeanShareType> getData() {
        // onItemClick maps positions 0–4 to this order, so reordering or inserting entries here
        // must be matched in its switch.
        ArrayList<BeanShareType> list = new ArrayList<BeanShareType>();
        BeanShareType beanShareType1 = new BeanShareType(R.drawable.umeng_socialize_qzone_on, "分享到QQ空间");
        BeanShareType beanShareType2 = new BeanShareType(R.drawable.umeng_socialize_qq_on, "分享给QQ好友");
        BeanShareType beanShareType3 = new BeanShareType(R.drawable.umeng_socialize_wechat, "分享到微信朋友圈");
        // Both WeChat entries use the same icon, so only the label tells them apart.
        BeanShareType beanShareType4 = new BeanShareType(R.drawable.umeng_socialize_wechat, "分享给微信好友");
        BeanShareType beanShareType5 = new BeanShareType(R.drawable.umeng_socialize_sina_on, "分享到新浪微博");
        list.add(beanShareType1);
        list.add(beanShareType2);
        list.add(beanShareType3);
        list.add(beanShareType4);
        list.add(beanShareType5);
        return list;
    }

    /**
     * 分享到微信好友
     */
    private void share_WxFriend() {
        Platform circle = ShareSDK.getPlatform(getActivity(), Wechat.NAME);
        WechatHelper.ShareParams sp = new WechatHelper.ShareParams();
        // 网页分享
        sp.setShareType(4);
        sp.setTitle("同城商脉，让商务社交更简单");
        sp.setUrl(url_share_content);
        sp.setText("我现在在使用“同城商脉”，你也一起来吧");
        circle.setPlatformActionListener(this); // 设置分享事件回调
        // 执行图文分享
        circle.share(sp);
    }

    /**
     * 分享到微信朋友圈
     */
    private void share_CircleFriend() {
        // Unlike the WeChat friend share, the Moments share also attaches the decoded launcher
        // icon as image data.
        Platform circle = ShareSDK.getPlatform(getActivity(), WechatMoments.NAME);
        WechatHelper.ShareParams sp = new WechatHelper.ShareParams();
        // 网页分享
        sp.setShareType(4);
        sp.setTitle("同城商脉，让商务社交更简单");
        sp.setUrl(url_share_content);
        sp.setText("我现在在使用“同城商脉”，你也一起来吧");
        Bitmap imageData = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        sp.setImageData(imageData);
        circle.setPlatformActionListener(this); // 设置分享事件回调
        // 执行图文分享
        circle.share(sp);
    }

    /**
     * 分享到新浪微博
     */
    private void share_SinaWeibo() {

        // The Weibo share sets no title or url field, so the link reaches the post only inside the
        // text.
        WechatHelper.ShareParams sp = new WechatHelper.ShareParams();
        sp.setText("我现在在使用“同城商脉”，你也一起来吧，下载地址：" + url_share_content);

        Bitmap imageData = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        sp.setImageData(imageData);
        Platform weibo = ShareSDK.getPlatform(getActivity(), SinaWeibo.NAME);
        weibo.setPlatformActionListener(this); // 设置分享事件回调
        // 执行图文分享
        weibo.share(sp);
    }

    /**
     * qq好友 分享
     */
    private void share_QQFriend() {
        /**
         * 设置在qq上分享的内容
         */
        WechatHelper.ShareParams qq = new WechatHelper.ShareParams();
        qq.setTitle("同城商脉");
        // For QQ the link goes in the title URL, not in setUrl as in the WeChat shares.
        qq.setTitleUrl(url_share_content);
        qq.setText("我现在在使用“同城商脉”，你也一起来吧!");
        Bitmap imageData = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        qq.setImageData(imageData);

        Platform qqq = ShareSDK.getPlatform(getActivity(), QQ.NAME);
        qqq.setPlatformActionListener(this);
        qqq.share(qq);

    }

    /**
     * 分享到qq空间
     */
    private void share_QZone() {
        // QZone goes through OnekeyShare in silent mode with no capture view, so its image comes
        // from the local file path set in showShare.
        showShare(true, QZone.NAME, null);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // 取消分享
        Message msg = new Message();
        // handleMessage reads arg1 as the outcome (1 success, 2 failure, 3 cancel) and arg2 as the
        // platform action code.
        msg.arg1 = 3;
        msg.arg2 = i;
        msg.obj = platform;
        // UIHandler routes the message to this class's handleMessage instead of handling it inside
        // the ShareSDK callback.
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // 分享成功
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = i;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // 分享失败
        throwable.printStackTrace();
        Message msg = new Message();
        // The failure message carries no platform in obj; handleMessage reads only arg1 and arg2.
        msg.arg1 = 2;
        msg.arg2 = i;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every case below overwrites this action name. Since the callbacks only send codes 1–3,
        // the name is never what gets logged.
        String text = actionToString(msg.arg2);
        switch (msg.arg1) {
            case 1: {
                // 成功
                text = "分享成功";

                //将分享次数累加保存到SharedPreferences
                int temp = Integer.parseInt((String) (UtilSharedPreferences.getParam(MyApplication.getInstance().getApplicationContext(),
                        "SP_SHARE_TIMES", "0")));
                // The count is stored as a string and defaults to "0". For example, a stored "4"
                // becomes "5", and the first success stores "1". A non-numeric stored value makes
                // parseInt throw.
                UtilSharedPreferences.setParam(MyApplication.getInstance().getApplicationContext(), "SP_SHARE_TIMES", temp + 1 + "");

                // 向服务器上报分享次数
                HashMap<String ,String > map = new HashMap<>();
                map.put("user_id", MyApplication.getInstance().getUser_id());

                // The report is fire-and-forget: a failure is ignored and a response body is only
                // logged. Neither result affects the local count.
                UtilHttp.enqueue("/api/user/setsharecount", map, new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {

                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        Log.i("分享上报结果:" + response.body().string());
                    }
                });

            }
            break;
            case 2: {
                // 失败
                text = "分享失败";
            }
            break;
            case 3: {
                // 取消
                text = "取消分享";
            }
            break;
        }
        Log.e(text);
        // Returning false tells the Handler that the message was not consumed here.
        return false;
    }

    /**
     * 将回调的action码转换为名称
     */
    private String actionToString(int action) {
        // Codes 3, 4 and any other unlisted value fall through to UNKNOWN.
        switch (action) {
            case 1:
                return "ACTION_AUTHORIZING";
            case 2:
                return "ACTION_GETTING_FRIEND_LIST";
            case 6:
                return "ACTION_FOLLOWING_USER";
            case 5:
                return "ACTION_SENDING_DIRECT_MESSAGE";
            case 7:
                return "ACTION_TIMELINE";
            case 8:
                return "ACTION_USER_INFOR";
            case 9:
                return "ACTION_SHARE";
            default: {
                return "UNKNOWN";
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /**
         * 5个item根据position区分
         */
        switch (position) {
            case 0:// 分享到QQ空间
                share_QZone();
                break;
            case 1:// 分享给QQ好友
                share_QQFriend();
                break;
            case 2:// 分享到微信朋友圈
                share_CircleFriend();
                break;
            case 3:// 分享给微信好友
                share_WxFriend();
                break;
            case 4:// 分享到新浪微博
                share_SinaWeibo();
                break;
        }
        // The dialog closes after the share call has been started, whichever row was tapped.
        dialog.dismiss();

    }


    /**
     * silent chooses a direct share without a platform picker. platform, when not null, fixes the
     * target. captureView, when not null, shares a snapshot of that view instead of the image
     * file.
     */
    private void showShare(boolean silent, String platform, View captureView) {
        final OnekeyShare oks = new OnekeyShare();
        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间
        // 使用
        oks.setTitle("同城商脉");
        // titleUrl是标题的网络链接
        oks.setTitleUrl(url_share_content);
        // text是分享文本，所有平台都需要这个字段

        String customText = "我现在在使用“同城商脉”，你也一起来吧!" + url_share_content;
        oks.setText(customText);
        // imagePath是图片的本地路径，Linked-In以外的平台都支持此参数

        if (captureView != null) {
            oks.setViewToShare(captureView);
        } else {

            // Unlike the other share methods, which decode a resource, this path reads the
            // launcher image from a file under the SD card directory.
            oks.setImagePath(UtilFile.getSdPath() + Constants.imgPathDirName + "ic_launcher.png");
        }
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl("http://www.share-site.example/");
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment("comment");
        // site是分享此内容的网站名称
        oks.setSite("同城商脉");
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl("http://www.share-site.example/");
        // 分享foursquare时的地方名
        oks.setVenueName("foursquare分享时的地方名 ");
        // 分享foursquare时的地方描述
        oks.setVenueDescription("foursquare分享时的地方描述");

        // 是否直接分享（true则直接分享）
        oks.setSilent(silent);
        // A null platform leaves the choice of platform to OnekeyShare.
        if (platform != null) {
            oks.setPlatform(platform);
        }
        // 设置分享事件回调
        oks.setCallback(this);

        oks.setDialogMode();
        // 在自动授权时禁用SSO方式
        oks.disableSSOWhenAuthorize();

        // OnekeyShare is shown with the application context held in the field, not with the
        // activity.
        oks.show(context);
    }

}
