package com.mobile.tcsm.jsonbean;

import java.util.List;

/**
 * Answer of /api/software/list: {result, data:[{id, name, image_url, url}]} (HuanLiangBean
 * items). /api/software/increase is answered with a bare {result} that is not read.
 */
public class HuanLiangList {

	public String result;
	public List<HuanLiangBean> data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public List<HuanLiangBean> getData() {
		return data;
	}

	public void setData(List<HuanLiangBean> data) {
		this.data = data;
	}
}
