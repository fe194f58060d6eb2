/*
 * A PullToRefreshView whose refresh callbacks carry a PullToRefreshforFind; all touch handling and
 * header and footer movement stay in the parent, which calls the two overridden notify methods
 * when a pull is released past its threshold.
 */
package com.mobile.tcsm.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 发现页用的下拉刷新 / 上拉加载更多容器；行为全在 PullToRefreshView 里，这里只换监听器的参数类型。
 */
public class PullToRefreshforFind extends PullToRefreshView {
	/**
	 * Separate from the parent's private listeners: the setters here overload the parent's by
	 * parameter type, and the overridden notify methods read only these fields.
	 */
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshforFind(Context context) {
		super(context);
	}

	public PullToRefreshforFind(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	/**
	 * Called by the parent after it has switched the header to its refreshing look; without a
	 * listener the header stays open until onHeaderRefreshComplete.
	 */
	@Override
	protected void notifyHeaderRefresh() {
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	@Override
	protected void notifyFooterRefresh() {
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshforFind view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshforFind view);
	}
}
