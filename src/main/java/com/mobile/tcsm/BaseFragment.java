/*
 * Base for fragments hosted by TabsMainActivity: the subclass supplies a layout id, and the view
 * is inflated without attaching, then styled and handed to onMyViewCreated. Styling sets the
 * shared typeface and, with the "font" preference at 1, enlarges text by 2 px once, tracked in
 * enlargedViews. onViewCreated, onResume and refulashView all rerun the styling. Network requests
 * reach MobileService only when a network is available. Otherwise a settings prompt appears once
 * per process, because its guard is static.
 */
package com.mobile.tcsm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.k.app.Log;
import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.dialog.MyAlartDialog;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.MobileService;
import com.mobile.tcsm.ui.TabsMainActivity;
import com.mobile.tcsm.utils.ActivityUtil;
import com.mobile.tcsm.utils.NetworkTools;
import com.umeng.analytics.MobclickAgent;
import com.brivaren.samecitybusiness.R;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class BaseFragment extends Fragment {

	private AlertDialog dialog;

	private SharedPreferences sharedPreferences;

	/**
	 * Membership marks views already enlarged: add returns false for a view already present, so
	 * changeTTF grows each view only once. Weak keys let discarded views drop out without explicit
	 * removal.
	 */
	private final Set<View> enlargedViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.k.app.Log.w(getActivity().getClass().getName());
		com.k.app.Log.w(getClass().getName());
		sharedPreferences = getActivity().getSharedPreferences("tcsm_settings", Activity.MODE_PRIVATE);
		// The cast throws ClassCastException for any other host activity, so these fragments can
		// only be attached to TabsMainActivity.
		mTabsMainActivity = (TabsMainActivity) getActivity();

		// mkdir creates only the last directory, so the SD root must already exist.
		File imgPath = new File(ActivityUtil.getSdPath() + Constants.imgPathDirName);
		if (!imgPath.exists()) {
			imgPath.mkdir();
		}

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();

		// With "font" at 1, each text view is enlarged by 2 px only once. A 30 px text becomes
		// 32 px and stays there on later passes, which only reapply the typeface.
		changeTTFRoot(rootView);

		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	protected abstract int getCurrentLayoutID();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View v = inflater.inflate(getCurrentLayoutID(), container, false);

		return v;
	}

	private View rootView;
	public TabsMainActivity mTabsMainActivity;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Styling runs before onMyViewCreated so subclasses see the final typeface and size;
		// rootView is kept for the later passes.
		changeTTFRoot(view);
		rootView = view;
		onMyViewCreated(view, savedInstanceState);
	}

	/**
	 * Call after adding or replacing views, so new text views get the typeface and their single
	 * enlargement.
	 */
	public void refulashView() {
		changeTTFRoot(rootView);
		com.k.app.Log.d("refulashView");
	}

	/**
	 * 视图创建并设置字体后的回调
	 * 
	 * @param rootView
	 * @param savedInstanceState
	 */
	protected abstract void onMyViewCreated(View rootView, Bundle savedInstanceState);

	/**
	 * Offline, the prompt appears only while the static flag is true. After the first prompt,
	 * offline requests from every fragment are dropped without notice for the rest of the process.
	 */
	public void exeRequest(int reqId, Object reqPara, Interactive obj) {
		if (hasInternet()) {
			MobileService service = MobileService.getInstance();
			if (service != null)
				service.exeRequest(reqId, reqPara, obj);
		} else {
			if (flag) {
				setInternet();
				flag = false;
			}
		}
	}

	public void cancelRequest(int reqId) {
		MobileService service = MobileService.getInstance();
		service.ReqestCancel(reqId);
	}

	protected boolean hasInternet() {
		// This local flag is separate from the static field of the same name.
		boolean flag = NetworkTools.isNetworkAvailable(getActivity());
		return flag;
	}

	/**
	 * Static, so all BaseFragment instances share it, and nothing here sets it back to true.
	 */
	private static boolean flag = true;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	protected void setInternet() {

		MyAlartDialog alar = new MyAlartDialog(getActivity(), getString(R.string.dialog_netstate_title), getString(R.string.dialog_netstate_message), getString(R.string.btn_str_cancel), getString(R.string.btn_set_internet), new MyAlartDialog.DialogBtnClickListener() {

			@Override
			public void RightBtnOnClick(View v) {
				// SDK_INT above 10 opens the general settings screen and older releases the
				// wireless settings. The result returns to this fragment's onActivityResult with
				// request code 1.
				if (Build.VERSION.SDK_INT > 10) {
					startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 1);
				} else {
					startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 1);
				}
			}

			@Override
			public void LeftBtnOnClick(View v) {
			}
		});

		alar.show();

	}

	/**
	 * 将父视图中的字体修改为自定义字体
	 * 
	 * @param v
	 */
	public void changeTTFRoot(View v) {
		// Public so subclasses can restyle a subtree. Only LinearLayout, RelativeLayout and
		// ScrollView roots are walked, a null or other root is ignored, and the root itself is
		// never restyled.
		LinearLayout linearlayout = null;
		RelativeLayout relativeLayout = null;
		ScrollView scroll = null;
		if (v instanceof LinearLayout) {
			linearlayout = (LinearLayout) v;
		} else if (v instanceof RelativeLayout) {
			relativeLayout = (RelativeLayout) v;
		} else if (v instanceof ScrollView) {
			scroll = (ScrollView) v;
		}
		if (linearlayout != null) {
			if (linearlayout.getChildCount() > 0) {
				for (int i = 0; i < linearlayout.getChildCount(); i++) {
					v = linearlayout.getChildAt(i);
					changeTTF(v);
				}
			}
		} else if (relativeLayout != null) {
			if (relativeLayout.getChildCount() > 0) {
				for (int i = 0; i < relativeLayout.getChildCount(); i++) {
					v = relativeLayout.getChildAt(i);
					changeTTF(v);
				}
			}
		} else if (scroll != null) {
			if (scroll.getChildCount() > 0) {
				for (int i = 0; i < scroll.getChildCount(); i++) {
					v = scroll.getChildAt(i);
					changeTTF(v);
				}
			}

		}

	}

	/**
	 * 将VIEW中的字体修改为自定义字体
	 * 
	 * @param v
	 */
	private void changeTTF(View v) {
		// The typeface is set on every pass, while the size grows only when the view is first
		// added to enlargedViews.
		if (v instanceof TextView) {
			((TextView) v).setTypeface(Constants.tf);
			if (sharedPreferences.getInt("font", 0) == 1 && enlargedViews.add(v)) {
				((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v).getTextSize() + 2);
			}
		} else if (v instanceof Button) {
			((Button) v).setTypeface(Constants.tf);
			if (sharedPreferences.getInt("font", 0) == 1 && enlargedViews.add(v)) {
				((Button) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v).getTextSize() + 2);
			}
		} else if (v instanceof LinearLayout) {
			LinearLayout linearlayout = (LinearLayout) v;
			if (linearlayout.getChildCount() > 0) {

				changeTTFRoot(linearlayout);

			}
		} else if (v instanceof RelativeLayout) {
			RelativeLayout relativeLayout = (RelativeLayout) v;
			if (relativeLayout.getChildCount() > 0) {
				changeTTFRoot(relativeLayout);
			}
		} else if (v instanceof ScrollView) {
			ScrollView scrollView = (ScrollView) v;
			if (scrollView.getChildCount() > 0) {
				changeTTFRoot(scrollView);
			}
		}
	}

}
