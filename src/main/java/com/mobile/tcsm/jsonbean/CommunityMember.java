/*
 * Holds membership data: result plus AboutData entries, each a joined string with a communities
 * array.
 */
package com.mobile.tcsm.jsonbean;

public class CommunityMember {

	public String result;
	public AboutData[] data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public AboutData[] getData() {
		return data;
	}

	public void setData(AboutData[] data) {
		this.data = data;
	}

	public class AboutData {
		public String joined;
		public communities[] communities;

		/**
		 * Each entry names a community by id, name and type_id, all as text.
		 */
		public class communities {
			public String community_id, community_name, type_id;
		}
	}
}
