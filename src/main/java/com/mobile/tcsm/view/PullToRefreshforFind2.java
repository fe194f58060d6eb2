/*
 * A PullToRefreshView whose refresh callbacks carry a PullToRefreshforFind2; touch handling and
 * margin movement stay in the parent, which calls the overridden notify methods once a pull is
 * released past its threshold.
 */
package com.mobile.tcsm.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 商圈动态页用的下拉刷新 / 上拉加载更多容器；行为全在 PullToRefreshView 里，这里只换监听器的参数类型。
 */
public class PullToRefreshforFind2 extends PullToRefreshView {
	/**
	 * Kept apart from the parent's private listeners: the setters below overload the parent's by
	 * parameter type, and only these fields are read when notifying.
	 */
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshforFind2(Context context) {
		super(context);
	}

	public PullToRefreshforFind2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	@Override
	protected void notifyHeaderRefresh() {
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	/**
	 * Called by the parent after it has switched the footer to its loading look; without a
	 * listener the footer stays shown until onFooterRefreshComplete.
	 */
	@Override
	protected void notifyFooterRefresh() {
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshforFind2 view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshforFind2 view);
	}
}
