/*
 * Plain stand-in written for this project for ShareSDK (not served by any package registry): the
 * platform's name, as passed to ShareSDK.getPlatform and OnekeyShare.setPlatform.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {

	public static final String NAME = "WechatMoments";
}
