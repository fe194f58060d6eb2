package com.mobile.tcsm.jsonbean;

/**
 * One recommended app in the answer of /api/software/list (see HuanLiangList): {id, name,
 * image_url, url}. id is the paging ref_id and the key of /api/software/increase; url is the
 * download page.
 */
public class HuanLiangBean {

	public String id, name, image_url, url;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getUrl() {
		return url;
	}
}
