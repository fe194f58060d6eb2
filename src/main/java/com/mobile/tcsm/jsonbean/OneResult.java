package com.mobile.tcsm.jsonbean;

/**
 * Reply that is read for its result code only ("0" = success): the answer of the plain write
 * requests (.../add, .../edit, .../delete, .../save, .../accept, /api/verifycode/send and
 * /check, /api/user/checkaccount, /api/push/register and /cancel, ...). Some of those paths send
 * more (see TitleId, CreataCommunity); only result is read here.
 */
public class OneResult {

	public String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
