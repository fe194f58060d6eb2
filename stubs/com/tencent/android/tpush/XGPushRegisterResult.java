/*
 * Plain stand-in written for this project for the Tencent XG push SDK (not served by any package
 * registry); see XGPushBaseReceiver. The app reads nothing from it.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
