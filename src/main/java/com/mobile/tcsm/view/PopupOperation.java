/*
 * Wraps a PopupWindow whose content layout is chosen by a type code and shown at the bottom of a
 * view's window. The constructor stores the type and inflates the matching layout. Callers then
 * attach click listeners to that layout's buttons through the per-button methods and call
 * showMenuAtLocation. Tapping the content view or the cancel button dismisses the popup. Each
 * button method looks up its id in the inflated view, so it only works with layouts that contain
 * that id.
 */
package com.mobile.tcsm.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.brivaren.samecitybusiness.R;

public class PopupOperation {
	private  Context context;
	private PopupWindow pop;
	private View pop_view;
	public MyListView poplevlist;
	/**
	 * typeto picks the layout from the four TYPEID constants; no other value sets layoutid.
	 */
	public PopupOperation(Context context,int typeto)
	{   
		this.context = context;
		// type must be assigned before initMenuPopupWindow runs, because that method reads it to
		// decide whether to look up the level list.
		type = typeto;
		int layoutid=0;
		switch(type)
		{
		case TYPEID_CHOISEPICTURE:
			layoutid = R.layout.pop_menu;
			break;
		case TYPEID_MENUINFO:
			layoutid = R.layout.pop_view_info;
			break;
		case TYPEID_LEVEL:
			layoutid = R.layout.pop_view_level;
			break;
		case TYPEID_NEWLEVEL:
			layoutid = R.layout.pop_view_changelevel;
			break;
		}
		
		initMenuPopupWindow(layoutid);
	}
	
	public static final int TYPEID_CHOISEPICTURE = 1;
	public static final int TYPEID_MENUINFO = 2;
	public static final int TYPEID_LEVEL = 3;
	public static final int TYPEID_NEWLEVEL = 4;
	/**
	 * Field initializers run before the constructor body, so this default is always replaced by
	 * typeto.
	 */
	public int type=TYPEID_CHOISEPICTURE;

	private void initMenuPopupWindow(int layoutid) {
		// With a null parent, the inflated root's layout params are not applied; the size comes
		// from the PopupWindow constructor instead, which gives full width and content height.
		pop_view = LayoutInflater.from(context).inflate(layoutid, null);
		pop = new PopupWindow(pop_view,LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		pop.setAnimationStyle(R.style.PopupAnimation);
		// Only the TYPEID_NEWLEVEL layout's list is looked up, so for other types poplevlist and
		// getListView stay null.
		if(type == TYPEID_NEWLEVEL)poplevlist = (MyListView)pop_view.findViewById(R.id.poplevlist);
		pop.setOutsideTouchable(true);
		pop_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PopupOperation.this.dismissPopupWindow();
			}
		});
		pop.setFocusable(true);
		// a background is needed so touches outside and the back key dismiss the popup
		pop.setBackgroundDrawable(new BitmapDrawable());
		// Every layout used here must contain a BtnCancel view, since its listener is set without
		// a null check.
		pop_view.findViewById(R.id.BtnCancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						PopupOperation.this.dismissPopupWindow();
					}
				});

	}
	
	/**
	 * setOnClickListener keeps a single listener, so calling this again replaces the earlier one
	 * on that button.
	 */
	public void OpenXiangCeBtnClick(OnClickListener listener){
		pop_view.findViewById(R.id.BtnFromXC).setOnClickListener(listener);
	}
	public void OpenCameraBtnClick(OnClickListener listener){
		pop_view.findViewById(R.id.BtnCamera).setOnClickListener(listener);
	}
	
	public void RemarkBtnClick(OnClickListener listener){
		pop_view.findViewById(R.id.Btnremark).setOnClickListener(listener);
	}
	
	public void FenzuBtnClick(OnClickListener listener){
		pop_view.findViewById(R.id.Btnfenzu).setOnClickListener(listener);
	}
	
	public void JubaoBtnClick(OnClickListener listener){
		pop_view.findViewById(R.id.Btnjubao).setOnClickListener(listener);
	}
	
	public void BlacklistBtnClick(OnClickListener listener){
		pop_view.findViewById(R.id.Btnblacklist).setOnClickListener(listener);
	}
	
	public void DeleteBtnClick(OnClickListener listener){
		pop_view.findViewById(R.id.Btndelete).setOnClickListener(listener);
	}
	public void ZhuanrangBtnClick(OnClickListener listener){
		pop_view.findViewById(R.id.Btnzhaunrang).setOnClickListener(listener);
	}
	public void RemoveBtnClick(OnClickListener listener){
		pop_view.findViewById(R.id.Btnremove).setOnClickListener(listener);
	}

	/**
	 * Dismisses the popup if it is showing.
	 */
	public void dismissPopupWindow() {
		// Checking isShowing means repeated calls do nothing, for example a cancel click after the
		// popup has already closed.
		if (pop != null && pop.isShowing()){
			pop.dismiss();
		}
	}

	/**
	 * Shows the popup at the bottom of the window.
	 */
	public void showMenuAtLocation(View v) {
		// Gravity.BOTTOM with zero offsets places the popup flush with the bottom of the window
		// that holds v; v supplies only that window.
		pop.showAtLocation(v, Gravity.BOTTOM, 0,0);
	}
	
	public MyListView getListView()
	{
		return poplevlist;
	}
	
	/**
	 * remove and show toggle the same two buttons, so they apply only to layouts that contain both
	 * ids.
	 */
	public void remove(){
		pop_view.findViewById(R.id.Btnzhaunrang).setVisibility(View.GONE);
		pop_view.findViewById(R.id.Btnremove).setVisibility(View.GONE);
	}
	public void show(){
		pop_view.findViewById(R.id.Btnzhaunrang).setVisibility(View.VISIBLE);
		pop_view.findViewById(R.id.Btnremove).setVisibility(View.VISIBLE);
	}
}
