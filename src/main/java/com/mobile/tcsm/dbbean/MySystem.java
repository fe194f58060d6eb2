package com.mobile.tcsm.dbbean;

/**
 * A system notice of a chat, table MySystem of the FinalDb "tcsm.db": my_id is the
 * current user, his_id the other side.
 */
public class MySystem {

	private int id;
	private String my_id, his_id, content, create_time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMy_id() {
		return my_id;
	}

	public void setMy_id(String my_id) {
		this.my_id = my_id;
	}

	public String getHis_id() {
		return his_id;
	}

	public void setHis_id(String his_id) {
		this.his_id = his_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
