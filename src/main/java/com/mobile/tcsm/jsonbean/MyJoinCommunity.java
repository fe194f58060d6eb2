package com.mobile.tcsm.jsonbean;

/**
 * Answer of /api/communitymember/check: {result, data:[{joined, communities:[{community_id,
 * community_name, title, image_url, original_image_url}]}]}. The unused CommunityMember bean is
 * a narrower view of the same answer.
 */
public class MyJoinCommunity {

	public String result;
	public Data[] data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public Data[] getData() {
		return data;
	}

	public void setData(Data[] data) {
		this.data = data;
	}

	public class Data {
		public String joined;
		public MyCommunity[] communities;

		public String getJoined() {
			return joined;
		}

		public MyCommunity[] getCommunities() {
			return communities;
		}

		public class MyCommunity {
			public String community_id, community_name, title, image_url, original_image_url;

			public String getcommunity_id() {
				return community_id;
			}

			public String getCommunity_name() {
				return community_name;
			}

			public String getImage_url() {
				return image_url;
			}
		}
	}
}
