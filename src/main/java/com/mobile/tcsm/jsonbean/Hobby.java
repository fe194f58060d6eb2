package com.mobile.tcsm.jsonbean;

/**
 * Not a server answer: one hobby, built by utils.MyXmlSerializer.readXmlForHobby from the asset
 * hobbies.xml. select is the check state on the hobby screen.
 */
public class Hobby {

	public String id, name;
	public boolean select;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
