/*
 * Plain stand-in written for this project for ShareSDK (not served by any package registry): the
 * platform's name, as passed to ShareSDK.getPlatform and OnekeyShare.setPlatform.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {

	public static final String NAME = "QZone";
}
