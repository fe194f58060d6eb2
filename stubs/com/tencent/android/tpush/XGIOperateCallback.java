/*
 * Plain stand-in written for this project for the Tencent XG push SDK (not served by any package
 * registry); see XGPushManager.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {

	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
