package com.mobile.tcsm.utils;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Opens a link in the text on a short tap only. A long press (which opens the copy menu of a chat
 * bubble) does not also open the link, and touches outside links are left to the view.
 */
public class LinkMovementClickMethod extends LinkMovementMethod {

	private static LinkMovementClickMethod sInstance;
	private long downTime;

	public static MovementMethod getInstance_2() {
		if (sInstance == null) {
			sInstance = new LinkMovementClickMethod();
		}
		return sInstance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
			return false;
		}
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		Layout layout = widget.getLayout();
		int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
		ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
		if (links.length == 0) {
			return false;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = event.getEventTime();
		} else if (event.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout()) {
			links[0].onClick(widget);
		}
		return true;
	}

}
