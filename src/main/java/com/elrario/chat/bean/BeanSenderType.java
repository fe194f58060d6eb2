/*
 * Describes one sender option as an icon resource id plus a label; the setters return this so that
 * init can build each entry in a single chain.
 */
package com.elrario.chat.bean;

import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;

public class BeanSenderType {
	int icon;
	String typeName;

	public int getIcon() {
		return icon;
	}

	public BeanSenderType setIcon(int icon) {
		this.icon = icon;
		return this;
	}

	public String getTypeName() {
		return typeName;
	}

	public BeanSenderType setTypeName(String typeName) {
		this.typeName = typeName;
		return this;
	}

	BeanSenderType bean;
	ArrayList listBean;

	/**
	 * Builds a new list with exactly two entries, a picture option and a take-photo option. The
	 * bean and listBean fields are overwritten on each call.
	 */
	public ArrayList<BeanSenderType> init() {
		listBean = new ArrayList<BeanSenderType>();
		bean = new BeanSenderType().setIcon(R.drawable.sendtype_pic).setTypeName("图片");
		listBean.add(bean);

		bean = new BeanSenderType().setIcon(R.drawable.sendtype_takephoto).setTypeName("拍照");
		listBean.add(bean);
		return listBean;
	}
}
