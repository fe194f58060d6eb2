/*
 * String constants for a sharing library: app keys, ids and secrets, plus on/off flags, grouped by
 * sharing platform. The values are fixed at compile time, and nothing in this class reads or
 * checks them.
 */
package com.mobile.tcsm.ui.addressbook;

public class ShareConfig {
    public final static String APPKEY = "YOUR_SHARESDK_APP_KEY";
    public final static String APPKEY_QQFRIEND = "YOUR_QQ_APP_KEY";
    /**
     * The flags are kept as the text "true" rather than as booleans, so any code that reads them
     * has to compare or parse strings.
     */
    public final static String ENABLE_QQFRIEND = "true";
    public final static String APPID_QQFRIEND = "YOUR_QQ_APP_ID";
    public final static String APPSECRET_CIRCLE_FRIEND = "YOUR_WECHAT_APP_SECRET";

    public final static String BYPASSAPPROVAL_CIRCLE_FRIEND = "true";
    public final static String ENABLE_CIRCLE_FRIEND = "true";
    public final static String APPID_CIRCLE_FRIEND = "YOUR_WECHAT_APP_ID";
    public final static String APPSECRET_WXFRIEND = "YOUR_WECHAT_APP_SECRET";
    public final static String BYPASSAPPROVAL_WXFRIEND = "true";
    public final static String ENABLE_WXFRIEND = "true";
    public final static String APPID_WXFRIEND = "YOUR_WECHAT_APP_ID";

    public final static String REDIRECTURL_SINA_WEIBO = "http://www.sharesdk.cn";
    public final static String APPSECRET_SINA_WEIBO = "YOUR_SINA_WEIBO_APP_SECRET";
    public final static String SHAREBYAPPCLIENT_SINA_WEIBO = "true";
    public final static String ENABLE_SINA_WEIBO = "true";
    public final static String APPKEY_SINA_WEIBO = "YOUR_SINA_WEIBO_APP_KEY";
}
