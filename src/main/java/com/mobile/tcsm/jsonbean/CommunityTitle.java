/*
 * Title list answer; each Data entry holds an id, a name and a level, all as Strings.
 */
package com.mobile.tcsm.jsonbean;

/**
 * Answer of /api/communitytitle/list and /api/communitytitle/listactive:
 * {result, data:[{title_id, name, level}]}.
 */
public class CommunityTitle {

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
		public String title_id, name, level;

		public String getTitle_id() {
			return title_id;
		}

		public String getName() {
			return name;
		}

		/**
		 * Name and level have setters but title_id does not, so an entry can be renamed or
		 * re-levelled in place while its id stays as received.
		 */
		public void setName(String name) {
			this.name = name;
		}

		public String getLevel() {
			return level;
		}

		public void setLevel(String level) {
			this.level = level;
		}
	}
}
