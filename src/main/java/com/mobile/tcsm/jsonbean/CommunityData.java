package com.mobile.tcsm.jsonbean;

/**
 * Answer of /api/community/list: {result, data:[{community_id, name, image_url,
 * is_authenticated, ownership}]}. name and image_url are what the list rows show.
 */
public class CommunityData {

	public String result;
	public CommunityInfo[] data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public CommunityInfo[] getData() {
		return data;
	}

	public void setData(CommunityInfo[] data) {
		this.data = data;
	}

	public class CommunityInfo {
		public String community_id, name, image_url, is_authenticated, ownership;

		public String getcommunity_id() {
			return community_id;
		}
	}
}
