package com.mobile.tcsm.jsonbean;

/**
 * Not a server answer: one row of the useful-numbers list, built by
 * utils.MyXmlSerializer.readXmlForCommonPhoneNo from the asset phoneno.xml.
 */
public class CommonPhoneNo {

	public String level1, level2, number, id, fatherid;

	public void setLevel1(String level1) {
		this.level1 = level1;
	}

	public String getLevel2() {
		return level2;
	}

	public void setLevel2(String level2) {
		this.level2 = level2;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFatherid() {
		return fatherid;
	}

	public void setFatherid(String fatherid) {
		this.fatherid = fatherid;
	}
}
