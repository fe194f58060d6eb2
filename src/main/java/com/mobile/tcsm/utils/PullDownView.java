/*
 * Wraps its own ListView and watches every touch in dispatchTouchEvent before passing it on.
 * Pulling the list down from the top drags the header out by changing its top padding. The
 * header's natural height, measured once in the constructor, is the offset that hides it. mState
 * steps from DONE through PULL and RELEASE to REFRESHING as the drag grows and the finger lifts.
 * Loading more goes through fetchMore, guarded by mIsFetchMoreing, and the caller's completion
 * calls go through mUIHandler, which clears those states on the main thread.
 */
package com.mobile.tcsm.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivaren.samecitybusiness.R;

/**
 * 带下拉刷新和加载更多的列表：自己建一个 ListView（getListView()），头部 pull_down_head 是列表的
 * 第一个 header（隐藏时高度为 0，位置仍占 0 号），底部 pulldown_footer 是列表的 footer。
 * 开始时头部显示“正在刷新”直到 RefreshComplete()，setHideHeader() 直接收起。
 * 列表在顶部时下拉松开调用 onRefresh()；滑到底部停下（enableAutoFetchMore 打开时）或点底部调用
 * onMore()。RefreshComplete() 和 notifyDidMore() 可以在任意线程调用。
 */
public class PullDownView extends LinearLayout implements AbsListView.OnScrollListener {
	/**
	 * DONE: header hidden; PULL: dragged, but not far enough; RELEASE: lifting now starts a
	 * refresh; REFRESHING: header shown with the spinner, and drags are ignored.
	 */
	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;

	private ListView mListView;
	private View mHeaderView;
	private ImageView mArrowImageView;
	private ProgressBar mHeaderProgressBar;
	private TextView mTipsTextView;
	private int mHeaderHeight;
	private View mFooterView;
	/** 底部文字和转圈，调用者在没有更多数据时直接改 */
	public TextView mFooterTextView;
	public View mFooterLoadingView;

	/**
	 * Starts as REFRESHING to match showRefreshing in the constructor, so pulls and fetchMore do
	 * nothing until RefreshComplete or setHideHeader.
	 */
	private int mState = STATE_REFRESHING;
	/**
	 * Whether the current gesture is tracked as a pull; it is set only while the list is at its
	 * top.
	 */
	private boolean mRecording;
	private float mStartY;
	/**
	 * Keeps adds and removes of the footer paired, so these methods attach it at most once.
	 */
	private boolean mFooterShown = true;
	private boolean mEnableAutoFetchMore;
	private int mIndex;
	/**
	 * Set by fetchMore and cleared only by WHAT_DID_MORE, so onMore is not called again until the
	 * caller reports notifyDidMore.
	 */
	private boolean mIsFetchMoreing;
	private OnPullDownListener mOnPullDownListener;

	/**
	 * Bound to the main looper, so the completion calls may come from a worker thread while the
	 * views still change on the UI thread.
	 */
	private Handler mUIHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WHAT_DID_REFRESH) {
				setHideHeader();
			} else if (msg.what == WHAT_DID_MORE) {
				mIsFetchMoreing = false;
				mFooterLoadingView.setVisibility(View.GONE);
				mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
			}
		}
	};

	public PullDownView(Context context) {
		this(context, null);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mListView = new ListView(context);
		mListView.setOnScrollListener(this);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.pull_down_head, mListView, false);
		mArrowImageView = (ImageView) mHeaderView.findViewById(R.id.head_arrowImageView);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) mHeaderView.findViewById(R.id.head_tipsTextView);
		// An unspecified measure gives the header's natural height before any layout has run; that
		// height is the padding offset used to hide it.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeaderView.measure(spec, spec);
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		// Header and footer are added as not selectable, so taps on them are not list item clicks;
		// the footer has its own click listener below.
		mListView.addHeaderView(mHeaderView, null, false);
		showRefreshing();

		mFooterView = inflater.inflate(R.layout.pulldown_footer, mListView, false);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
		mFooterLoadingView = mFooterView.findViewById(R.id.pulldown_footer_loading);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchMore();
			}
		});
		mListView.addFooterView(mFooterView, null, false);
	}

	public ListView getListView() {
		return mListView;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

	/** 刷新结束，收起头部 */
	public void RefreshComplete() {
		mUIHandler.sendEmptyMessage(WHAT_DID_REFRESH);
	}

	/** 加载更多结束，底部恢复 */
	public void notifyDidMore() {
		mUIHandler.sendEmptyMessage(WHAT_DID_MORE);
	}

	/** enable 时列表滑到底部停下就加载更多；列表里至少要有 index 条数据 */
	public void enableAutoFetchMore(boolean enable, int index) {
		mEnableAutoFetchMore = enable;
		mIndex = index;
	}

	public void setHideHeader() {
		// A negative top padding equal to the height moves the header fully out of view, e.g. -80
		// for an 80 px header.
		mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
		mArrowImageView.setRotation(0);
		mArrowImageView.setVisibility(View.VISIBLE);
		mHeaderProgressBar.setVisibility(View.GONE);
		mTipsTextView.setText(R.string.pull_to_refresh);
		mState = STATE_DONE;
	}

	public void setHideFooter() {
		if (mFooterShown) {
			mListView.removeFooterView(mFooterView);
			mFooterShown = false;
		}
	}

	public void setShowFooter() {
		if (!mFooterShown) {
			mListView.addFooterView(mFooterView, null, false);
			mFooterShown = true;
		}
	}

	private void showRefreshing() {
		// Zero padding shows the whole header.
		mHeaderView.setPadding(0, 0, 0, 0);
		mArrowImageView.setVisibility(View.GONE);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mTipsTextView.setText(R.string.refreshing);
		mState = STATE_REFRESHING;
	}

	private boolean isAtTop() {
		View first = mListView.getChildAt(0);
		// A list with no child views counts as at the top.
		return first == null || (mListView.getFirstVisiblePosition() == 0 && first.getTop() >= 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mRecording = isAtTop();
			mStartY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// While refreshing, drags scroll the list as usual and the header stays put.
			if (mState == STATE_REFRESHING) {
				break;
			}
			// A gesture that began mid-list starts tracking when it reaches the top, with the
			// start point reset there so the header does not jump.
			if (!mRecording && isAtTop()) {
				mRecording = true;
				mStartY = y;
			}
			if (mRecording) {
				// Half the finger's travel, less the header height: with an 80 px header, 100 px
				// down gives -30 (PULL), and 160 px gives 0 (RELEASE).
				int top = (int) ((y - mStartY) / 2) - mHeaderHeight;
				if (top > -mHeaderHeight) {
					mHeaderView.setPadding(0, top, 0, 0);
					int state = top >= 0 ? STATE_RELEASE : STATE_PULL;
					// Text and arrow change only when the state changes, not on every move.
					if (state != mState) {
						mState = state;
						mTipsTextView.setText(state == STATE_RELEASE ? R.string.release_to_refresh
								: R.string.pull_to_refresh);
						mArrowImageView.setRotation(state == STATE_RELEASE ? 180 : 0);
					}
				} else if (mState != STATE_DONE) {
					// Back at or above the start point, the header is hidden again.
					setHideHeader();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture is treated like a lift, so a cancel in the RELEASE state also
			// starts a refresh.
			if (mState == STATE_RELEASE) {
				showRefreshing();
				if (mOnPullDownListener != null) {
					mOnPullDownListener.onRefresh();
				}
			} else if (mState == STATE_PULL) {
				setHideHeader();
			}
			mRecording = false;
			break;
		}
		// The event is always passed on, so the list still scrolls and handles clicks during a
		// pull.
		return super.dispatchTouchEvent(ev);
	}

	private void fetchMore() {
		// Nothing happens during a refresh or after the footer has been removed.
		if (mIsFetchMoreing || mState == STATE_REFRESHING || !mFooterShown) {
			return;
		}
		mIsFetchMoreing = true;
		mFooterLoadingView.setVisibility(View.VISIBLE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (mOnPullDownListener != null) {
			mOnPullDownListener.onMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Data rows only: 10 rows plus header and footer give getCount 12 and rows 10.
		int rows = mListView.getCount() - mListView.getHeaderViewsCount()
				- mListView.getFooterViewsCount();
		// The last visible position equals getCount - 1 only when the final view, the footer while
		// it is attached, is on screen.
		if (scrollState == SCROLL_STATE_IDLE && mEnableAutoFetchMore && rows >= mIndex
				&& mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
			fetchMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	/**
	 * The caller must answer onRefresh with RefreshComplete and onMore with notifyDidMore;
	 * otherwise the header keeps spinning or further loads stay blocked.
	 */
	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}
}
