/*
 * A MyGridView under another name, so it likewise measures to show every row without scrolling
 * itself.
 */
package com.mobile.tcsm.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 列表项里不滚动的图片网格，同 MyGridView。
 */
public class NoScrollGridView extends MyGridView {

	public NoScrollGridView(Context context) {
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
