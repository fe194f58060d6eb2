package com.mobile.tcsm.jsonbean;

/**
 * Not a server answer: one node of the industry or city tree, built by
 * utils.MyXmlSerializer.readXml from the asset XML files (all.xml, newhangye.xml, citys.xml).
 * parent_id "0" marks a top-level node. selected and titlePinying are set by the screens.
 */
public class Industry {

	public String id, title, parent_id, titlePinying;
	public boolean selected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public void setTitlePinying(String titlePinying) {
		this.titlePinying = titlePinying;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
