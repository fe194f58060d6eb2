/*
 * A pull-down-only variant of PullToRefreshView: the constructors turn off pulling up, and a
 * header refresh is reported to this class's own listener type, which receives a
 * PullToRefreshView2.
 */
package com.mobile.tcsm.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 聊天页只下拉的刷新容器（下拉加载更早的聊天记录）；行为在 PullToRefreshView 里，没有上拉。
 */
public class PullToRefreshView2 extends PullToRefreshView {
	/** 调用者在没有更早的记录时置为 true，之后下拉只收起头部 */
	public boolean isFinish = false;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;

	public PullToRefreshView2(Context context) {
		super(context);
		// Set after super, whose constructor has already added header and footer; with this false
		// startPull never begins an upward pull.
		mEnablePullUp = false;
	}

	public PullToRefreshView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		mEnablePullUp = false;
	}

	/**
	 * Overloads rather than overrides the parent's setter, since the listener type differs;
	 * notifyHeaderRefresh below reads only this field.
	 */
	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	@Override
	protected void notifyHeaderRefresh() {
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView2 view);
	}
}
