/*
 * Turns a vertical LinearLayout into a pull container: a header laid out above the content and a
 * footer below it, with every movement done by changing the header's top margin. Touch handling
 * first decides, once past the touch slop, whether the found list or scroll view is at its top or
 * bottom, then moves the margin by half the finger travel. Release either snaps back or enters the
 * refreshing state and calls a notify hook. Only one pull runs at a time, and a refresh blocks new
 * pulls until its matching complete method resets the state.
 */
package com.mobile.tcsm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivaren.samecitybusiness.R;

/**
 * 下拉刷新 / 上拉加载更多的容器：包住布局里的一个 ListView、GridView 或 ScrollView。
 * 列表在顶部时下拉超过头部（refresh_header）松开，调用 OnHeaderRefreshListener；列表在底部时
 * 上拉超过底部（refresh_footer）松开，调用 OnFooterRefreshListener。头部、底部一直显示到调用者
 * onHeaderRefreshComplete / onFooterRefreshComplete 为止。
 * PullToRefreshView2、PullToRefreshforFind、PullToRefreshforFind2 都用这一份实现。
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * States shared by header and footer: showing the pull hint, showing the release hint, and
	 * refreshing until the matching complete call.
	 */
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	/**
	 * Direction of the current gesture, reset on every ACTION_DOWN and after release; PULL_NONE
	 * means no pull has started yet.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private View mHeaderView;
	private View mFooterView;
	/**
	 * Natural heights measured once in the constructor; every margin threshold below uses them, so
	 * the header and footer layouts must keep these heights.
	 */
	private int mHeaderViewHeight;
	private int mFooterViewHeight;
	private ImageView mHeaderImageView;
	private ImageView mFooterImageView;
	private TextView mHeaderTextView;
	private TextView mHeaderUpdateTextView;
	private ProgressBar mHeaderProgressBar;
	/** 底部文字，调用者在没有更多数据时直接改写 */
	public TextView mFooterTextView;
	public ProgressBar mFooterProgressBar;

	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	private int mPullState = PULL_NONE;
	/**
	 * Raw screen Y: the down point until a pull starts, then the previous move point, so each move
	 * adds only its own step.
	 */
	private int mLastMotionY;
	private int mTouchSlop;
	private boolean mEnablePullDown = true;
	/**
	 * Protected so subclasses can turn pulling up off.
	 */
	protected boolean mEnablePullUp = true;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);

		// Inflated with this as parent only to get fitting layout params; it is added by hand
		// below with an explicit height.
		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderViewHeight = measureHeight(mHeaderView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		// A negative margin equal to the height hides the header above the view. This margin is
		// the single value all pulling changes: with header 100, -100 is hidden and 0 is fully
		// shown.
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, params);

		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		mFooterImageView = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterViewHeight = measureHeight(mFooterView);
		// Appended last; the addView override lets it through unchanged because the child is the
		// footer itself.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
	}

	private static int measureHeight(View view) {
		// UNSPECIFIED in both directions gives the view's natural height before any layout pass
		// has happened.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredHeight();
	}

	/** 布局里的子控件放在头部和底部之间 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Inflated children arrive with index -1 and are moved in front of the footer; with header
		// and footer present the content goes to index 1. In the constructor mFooterView is still
		// null, so the header is added as asked.
		if (mFooterView != null && child != mFooterView
				&& (index < 0 || index >= getChildCount())) {
			index = getChildCount() - 1;
		}
		super.addView(child, index, params);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Only watches the gesture; it takes the events once startPull sees a pull, measured from
		// the down point because mLastMotionY is not moved here.
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			return startPull(y - mLastMotionY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mPullState = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			// Before a pull starts the events are swallowed and mLastMotionY stays at the down
			// point, so small moves add up until they pass the slop.
			if (mPullState == PULL_NONE && !startPull(deltaY)) {
				return true;
			}
			// From here the deltas are per-move steps; the first step after starting includes the
			// whole distance since the down point.
			mLastMotionY = y;
			if (mPullState == PULL_DOWN) {
				headerPrepareToRefresh(deltaY);
			} else {
				footerPrepareToRefresh(deltaY);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The margin shows how far the pull went: at 0 or more the header is fully out, and
			// for a pull up the footer is fully shown once the margin reaches -(header + footer).
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN) {
				if (topMargin >= 0) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			} else if (mPullState == PULL_UP) {
				// With header 100 and footer 80, a release at margin -180 or lower starts loading,
				// while one at -150 jumps straight back to -100.
				if (-topMargin >= mHeaderViewHeight + mFooterViewHeight) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			// ACTION_CANCEL is handled like a release, so a cancelled pull past the threshold
			// still refreshes.
			mPullState = PULL_NONE;
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** 手指下移且内容在顶部时开始下拉，上移且内容在底部时开始上拉 */
	private boolean startPull(int deltaY) {
		// No pull can start while either end is refreshing, and moves within the touch slop are
		// ignored.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING
				|| Math.abs(deltaY) <= mTouchSlop) {
			return false;
		}
		// Looked up on each call rather than kept; with no list or scroll view inside, the
		// container never pulls.
		View content = findContent(this);
		if (content == null) {
			return false;
		}
		if (deltaY > 0 && mEnablePullDown && isAtTop(content)) {
			mPullState = PULL_DOWN;
			return true;
		}
		if (deltaY < 0 && mEnablePullUp && isAtBottom(content)) {
			mPullState = PULL_UP;
			return true;
		}
		return false;
	}

	/**
	 * Depth-first search for the first AdapterView or ScrollView, skipping header and footer;
	 * nested groups are searched in child order.
	 */
	private View findContent(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child == mHeaderView || child == mFooterView) {
				continue;
			}
			if (child instanceof AdapterView || child instanceof ScrollView) {
				return child;
			}
			if (child instanceof ViewGroup) {
				View found = findContent((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean isAtTop(View content) {
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			View first = list.getChildAt(0);
			// An empty list counts as at top; otherwise the first row must be position 0 and not
			// scrolled above the top padding. Other content is checked by its own scroll offset.
			return first == null || (list.getFirstVisiblePosition() == 0
					&& first.getTop() >= list.getPaddingTop());
		}
		return content.getScrollY() == 0;
	}

	private static boolean isAtBottom(View content) {
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			View last = list.getChildAt(list.getChildCount() - 1);
			// An empty list counts as at bottom too, so it allows both pulls; otherwise the last
			// item must be visible and end inside the bottom padding.
			return last == null || (list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight() - list.getPaddingBottom());
		}
		// The cast holds because findContent only returns AdapterViews and ScrollViews.
		ScrollView scroll = (ScrollView) content;
		View child = scroll.getChildAt(0);
		// With a child 1500 tall in a scroll view 800 tall, this is true once scrollY reaches 700.
		return child == null || child.getHeight() <= scroll.getScrollY() + scroll.getHeight();
	}

	private void headerPrepareToRefresh(int deltaY) {
		// Half the finger travel, truncated, so the header follows at half speed; the floor keeps
		// it from going above its hidden position. With header 100, 200 px of drag brings it to 0.
		int topMargin = Math.max(getHeaderTopMargin() + deltaY / 2, -mHeaderViewHeight);
		setHeaderTopMargin(topMargin);
		// Text and arrow change only when the threshold is crossed, not on every move.
		if (topMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderTextView.setText(R.string.pull_to_refresh_release_label);
			mHeaderImageView.setRotation(180);
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (topMargin < 0 && mHeaderState != PULL_TO_REFRESH) {
			mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
			mHeaderImageView.setRotation(0);
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	private void footerPrepareToRefresh(int deltaY) {
		// The cap at -mHeaderViewHeight lets an upward pull only lift the content, never bring the
		// header into view.
		int topMargin = Math.min(getHeaderTopMargin() + deltaY / 2, -mHeaderViewHeight);
		setHeaderTopMargin(topMargin);
		// With header 100 and footer 80 this needs margin -180, i.e. 160 px of finger travel from
		// rest.
		boolean release = -topMargin >= mHeaderViewHeight + mFooterViewHeight;
		if (release && mFooterState != RELEASE_TO_REFRESH) {
			mFooterTextView.setText(R.string.pull_to_refresh_footer_release_label);
			mFooterImageView.setRotation(180);
			mFooterState = RELEASE_TO_REFRESH;
		} else if (!release && mFooterState != PULL_TO_REFRESH) {
			mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
			mFooterImageView.setRotation(0);
			mFooterState = PULL_TO_REFRESH;
		}
	}

	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		// Holds the header fully open while the refresh runs.
		setHeaderTopMargin(0);
		mHeaderImageView.setVisibility(View.GONE);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
		notifyHeaderRefresh();
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// Holds the margin where the footer is fully visible while loading.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterImageView.setVisibility(View.GONE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		notifyFooterRefresh();
	}

	/** 子类用自己的监听器类型时覆盖 */
	protected void notifyHeaderRefresh() {
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	protected void notifyFooterRefresh() {
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	/**
	 * setLayoutParams makes the parent lay out again, which is what actually moves header, content
	 * and footer.
	 */
	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}

	/** 下拉刷新结束，收起头部 */
	public void onHeaderRefreshComplete() {
		// Can be called in any state; it puts the margin back to hidden and leaves REFRESHING, so
		// pulls can start again.
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderImageView.setRotation(0);
		mHeaderImageView.setVisibility(View.VISIBLE);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
		mHeaderState = PULL_TO_REFRESH;
	}

	/** 下拉刷新结束，头部显示更新时间 */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		mHeaderUpdateTextView.setText(lastUpdated);
		mHeaderUpdateTextView.setVisibility(View.VISIBLE);
		onHeaderRefreshComplete();
	}

	/** 加载更多结束，收起底部 */
	public void onFooterRefreshComplete() {
		// Returns to the resting margin and restores the footer's idle look without checking that
		// a load was in progress.
		setHeaderTopMargin(-mHeaderViewHeight);
		mFooterImageView.setRotation(0);
		mFooterImageView.setVisibility(View.VISIBLE);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
		mFooterState = PULL_TO_REFRESH;
	}

	public void setEnablePullDown(boolean enable) {
		mEnablePullDown = enable;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
