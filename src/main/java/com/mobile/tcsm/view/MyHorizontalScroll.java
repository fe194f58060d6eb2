/*
 * Turns a horizontal scroll view into a pager that snaps between groups of five children. After
 * each measure pass, a delayed task records the left edge of every fifth child as a page start. On
 * touch-up, the release point is compared with the drag start, currentPage moves by one when the
 * swipe exceeds 50 pixels, the view smooth-scrolls to that page's start, and the page is reported
 * to the listener. When the child count is not a multiple of five, every touch is consumed and
 * nothing scrolls.
 */
package com.mobile.tcsm.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.k.app.Log;

import java.util.ArrayList;

public class MyHorizontalScroll extends HorizontalScrollView{
	  private ViewGroup layout;  
	  private int childCount;  
	  private boolean startMoving;  
	  private int pageCount;// page count, five children per page
	  /**
	   * Holds the left x of the first child of each page, added only when that child has positive
	   * width, so it can be shorter than pageCount.
	   */
	  private ArrayList<Integer> PageXPositionList  = new ArrayList<Integer>();
	  /**
	   * The x where the current gesture started, captured on its first ACTION_MOVE.
	   */
	  private int downX = 0;
	  private int currentPage=0;// current page
	  
	  /**
	   * It must be set before the first touch-up, because onTouchEvent calls it without a null
	   * check.
	   */
	  IndicatorChangeListener listener;
	  public void setListener(IndicatorChangeListener l)
	  {
		  listener = l;
	  }
	  
	  public MyHorizontalScroll(Context context, AttributeSet attrs) {  
	    super(context, attrs);  
	    init();  
	  }
	  public MyHorizontalScroll (Context context) {  
		    super(context);  
		    init();
	  }
	  private void init() {  
	    setHorizontalScrollBarEnabled(false);  
	    setScrollbarFadingEnabled(false);
	  }  

	  @Override  
	  protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {  
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
	    // Children have no positions until layout runs, so reading them is deferred 500 ms, and
	    // every measure pass posts another such task.
	    new Handler().postDelayed(new Runnable() { 
	      public void run() {  
	    	  layout=(ViewGroup) getChildAt(0);
		        if (null == layout) {
		          return;
		      }
		        childCount = layout.getChildCount(); 
		        // Integer division: 10 children give 2 pages, and 12 children also give 2, though
		        // 12 makes onTouchEvent return early.
		        pageCount = childCount/5;
		        Log.i("hl","MyHorizontalScroll\u7684onMeasure\u65b9\u6cd5\u91cc  childCount = "+childCount+",pageCount="+pageCount);
		        PageXPositionList.clear();
		        for(int i=0;i<pageCount;i++)
		        {
		        	if(layout.getChildAt(i*5).getWidth()>0)PageXPositionList.add(layout.getChildAt(i*5).getLeft());
		        	Log.i("hl","child_"+i*5+"_"+layout.getChildAt(i*5).getLeft());
		        }
	      }
	    },500);  
	  }
	  public interface IndicatorChangeListener
	  {
		  public void IndicatorChange(int page);
	  }
	  
	  public boolean onTouchEvent(MotionEvent x) {  
		  // Zero children counts as a multiple of five and passes this check.
		  if(childCount%5!=0)return true;
		  switch (x.getAction()) {  
	      case MotionEvent.ACTION_UP: 
	      case MotionEvent.ACTION_CANCEL: 
	      // A tap with no move never set downX, so it is taken from the release point; the
	      // distance is then zero and the snap-back branch runs.
	      if(!startMoving)downX=(int) x.getX();
	      startMoving=false;  
	      Log.v("hl","__UPX"+x.getX()+"__downX="+downX+"__"+(x.getX()-downX));
	      // Example: down at 300 and up at 200 gives -100, which passes the 50-pixel threshold and
	      // is negative, so the next page is chosen.
	      if(Math.abs(x.getX()-downX)>50)
	      {
	    	  if(x.getX()-downX>0)// swipe right, back to the previous page
	    	  {
	    		  if(currentPage>0){currentPage--;smoothScrollTo(PageXPositionList.get(currentPage), 0);Log.v("hl",String.valueOf(PageXPositionList.get(currentPage))+"MyHorizontalScroll,\u53f3\u6ed1,currentPage = "+currentPage);}
	    	  }
	    	  else // swipe left, on to the next page
	    	  {
	    		  // Both bounds are checked because the position list may hold fewer entries than
	    		  // pageCount.
	    		  if(currentPage<pageCount-1&&currentPage<PageXPositionList.size()-1){currentPage++;smoothScrollTo(PageXPositionList.get(currentPage), 0);Log.v("hl",String.valueOf(PageXPositionList.get(currentPage))+"MyHorizontalScroll,\u5de6\u6ed1,currentPage = "+currentPage);}
	    	  }
	      }
	      else
	      {
	    	  
	    	  // A short drag snaps back to the current page's start, if that start was recorded.
	    	  if(currentPage<=PageXPositionList.size()-1)
	    		  smoothScrollTo(PageXPositionList.get(currentPage), 0);
	      }
	      
	      // Runs after every up or cancel, even when the page did not change.
	      listener.IndicatorChange(currentPage);
	      return true;
	      case MotionEvent.ACTION_MOVE:  
	        if (!startMoving) {  
	          downX = (int) x.getX();  
	          startMoving=true;  
	        }  
	      }  
	    // Down and move events reach the base view, so the content follows the finger freely
	    // before the snap.
	    return super.onTouchEvent(x);  
	  }  
	}
