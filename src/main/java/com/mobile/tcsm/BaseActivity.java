/*
 * Serves as the common base for the app's activities. onCreate loads preferences, creates the
 * speech recognizer, and builds a shared frame with a title bar, a middle content area and a
 * bottom voice bar. It then inflates the subclass layout into the middle area and lets the
 * subclass run init(). Subclasses supply the layout id and the handlers for the two title buttons,
 * the voice button and the Back key. The overridden findViewById and the changeTTF pair both read
 * the "font" preference to enlarge text by 2 px, so sharedPreferences must be loaded before any
 * view lookup. Network requests reach MobileService only when a network is available; otherwise a
 * prompt offers to open the system settings.
 */
package com.mobile.tcsm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.k.app.Log;
import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.dialog.MyAlartDialog;
import com.mobile.tcsm.dialog.ShareDialogFragment;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.MobileService;
import com.mobile.tcsm.ui.businessmess.ImagePagerActivity;
import com.mobile.tcsm.utils.ActivityUtil;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.NetworkTools;
import com.mobile.tcsm.utils.PinyinF;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.view.DrawableImgView;
import com.umeng.analytics.MobclickAgent;
import com.brivaren.samecitybusiness.R;

import java.io.File;

public abstract class BaseActivity extends FragmentActivity {

	protected boolean isShowLoginBtn;
	protected LayoutInflater inflater;
	/**
	 * Middle container (R.id.middle) that receives the subclass layout in initLayout;
	 * changeTTFRoot walks it after init() has run.
	 */
	protected LinearLayout mClientLayout;
	protected Button voice_btn;
	protected RelativeLayout bottom;
	/**
	 * Created in initLayout and made the only child of layoutwave; getViceMoveView exposes it to
	 * subclasses.
	 */
	protected DrawableImgView viceMoveView;
	protected LinearLayout layoutwave;

	abstract protected void LeftTopButtonClick();

	abstract protected void RightTopButtonClick();

	abstract protected void VoiceButtonClick();

	abstract public void init();

	/**
	 * Return -1 to leave the middle area empty; any other value is inflated into mClientLayout by
	 * initLayout.
	 */
	abstract protected int getCurrentLayoutID();

	/**
	 * Called in place of the platform Back handling, because onKeyDown consumes the Back key.
	 */
	abstract protected void onBackKeyDown();

	/**
	 * Ids other than the five listed ones are checked after lookup. A TextView found this way,
	 * Button included since it extends TextView, gains 2 px when "font" is 1. The increase repeats
	 * on every lookup, so a 30 px label fetched twice ends at 34 px. The five listed ids are
	 * returned unchanged. Because initLayout and subclasses use this method, sharedPreferences
	 * must already be set.
	 */
	@Override
	public View findViewById(int id) {
		View v = null;
		switch (id) {
		case R.id.msgEdittxt:
		case R.id.dynamic_company_name:
		case R.id.layout_pinglun:
		case R.id.fabubtn:
		case R.id.paretntid:
			v = super.findViewById(id);
			break;

		default:
			v = super.findViewById(id);

			if (v != null && (v instanceof TextView)) {
				if (sharedPreferences.getInt("font", 0) == 1) {
					((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v).getTextSize() + 2);
				}
			} else {
				if (v != null && (v instanceof Button)) {
					if (sharedPreferences.getInt("font", 0) == 1) {
						((Button) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((Button) v).getTextSize() + 2);
					}
				}
				v = super.findViewById(id);
			}

			break;
		}

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		com.k.app.Log.i(getClass().getName());
		super.onCreate(savedInstanceState);
		// File.mkdir creates only the last directory, so the root from getSdPath must already
		// exist; the result is not checked.
		File imgPath = new File(ActivityUtil.getSdPath() + Constants.imgPathDirName);
		if (!imgPath.exists()) {
			imgPath.mkdir();
		}

		// 初始化识别引擎
		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
		// 设置你申请的应用appid
		SpeechUtility util = SpeechUtility.createUtility(BaseActivity.this, "appid=YOUR_APP_ID");
		// Loaded before initLayout because findViewById reads the "font" key from it; assigning it
		// later would throw a NullPointerException on the first lookup that finds a text view.
		sharedPreferences = getSharedPreferences("tcsm_settings", Activity.MODE_PRIVATE);
		// Holds the recognizer settings that setParam reads.
		mSharedPreferences = getSharedPreferences("com.iflytek.setting", MODE_PRIVATE);

		ActivityUtil.noTitleBar(BaseActivity.this);

		ActivityUtil.initScreenData(BaseActivity.this);

		// Window features must be requested before content is added, so this stays ahead of the
		// setContentView call in initLayout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// initLayout() inflates the subclass layout with this inflater, so it must be set first.
		// Made from the activity itself, so that android:onClick in those layouts finds its handler
		// here.
		inflater = LayoutInflater.from(this);

		// Order matters: initLayout builds the frame and the subclass views, init() then works on
		// them, and changeTTFRoot finally styles whatever the subclass left in the middle area.
		initLayout();
		init();
		changeTTFRoot(mClientLayout);

		PinyinF.init(this);
	}

	protected void onResume() {
		super.onResume();
		// Reports this activity to Umeng analytics, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so while guideResourceId is nonzero each return to the foreground
		// lays another overlay on top.
		addGuideImage();
	}

	// 初始化监听器。
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {

		}
	};

	private SpeechRecognizer mIat; // 语音识别对象
	private SharedPreferences mSharedPreferences;
	/**
	 * Return code of the last mIat.startListening call made by setListener.
	 */
	private int ret = 0; // 函数调用返回值
	/**
	 * Checked by exeRequest to decide between building a new network prompt and reshowing this
	 * one.
	 */
	private AlertDialog dialog;

	/**
	 * Finds base_id in the decor view. Only if its parent is a FrameLayout and a guide resource is
	 * set does it stack a full-screen image, stretched with FIT_XY, over that layout. A tap
	 * removes the image from the same FrameLayout.
	 */
	public void addGuideImage() {
		View baseView = getWindow().getDecorView().findViewById(R.id.base_id);
		if (baseView != null) {
			ViewParent parent = baseView.getParent();
			if (parent instanceof FrameLayout) {
				final FrameLayout frameLayout = (FrameLayout) parent;
				if (guideResourceId != 0) {
					final ImageView guideImage = new ImageView(this);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					guideImage.setLayoutParams(params);
					guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
					guideImage.setImageResource(guideResourceId);
					guideImage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							frameLayout.removeView(guideImage);
						}
					});
					frameLayout.addView(guideImage);
				}
			}
		}
	}

	/**
	 * 0 means no guide. Subclasses set it through setGuideResId, which has to happen before
	 * onStart for the guide to show on that start.
	 */
	private int guideResourceId = 0;

	protected void setGuideResId(int guideResId) {
		this.guideResourceId = guideResId;
	}

	@SuppressLint("SdCardPath")
	public void setParam() {
		// The stored value picks the mode. "en_us" selects English with no accent; anything else
		// selects Chinese with the value itself as accent, so the default "mandarin" yields
		// language zh_cn and accent mandarin.
		String lag = mSharedPreferences.getString("iat_language_preference", "mandarin");
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter("language", "en_us");
		} else {
			// 设置语言
			mIat.setParameter("language", "zh_cn");
			// 设置语言区域
			mIat.setParameter("accent", lag);
		}
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter("vad_bos", mSharedPreferences.getString("iat_vadbos_preference", "4000"));

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		mIat.setParameter("vad_eos", mSharedPreferences.getString("iat_vadeos_preference", "1000"));

		// 设置标点符号,默认：1（有标点）
		mIat.setParameter("asr_ptt", mSharedPreferences.getString("iat_punc_preference", "1"));

		// 设置音频保存路径
		mIat.setParameter("asr_audio_path", "/sdcard/iflytek/wavaudio.pcm");
	}

	public DrawableImgView getViceMoveView() {
		return viceMoveView;
	}

	protected void initLayout() {
		setContentView(R.layout.activity_base);

		mRelativeLayout4 = (RelativeLayout) this.findViewById(R.id.myinfor_rel4);

		mRelativeLayout = (RelativeLayout) this.findViewById(R.id.myinfor_rel);
		mMyinfor_img = (ImageView) this.findViewById(R.id.myinfor_img);

		mRelativeLayouts = (RelativeLayout) this.findViewById(R.id.myinfor_rel1);

		mMyinfor_img1 = (ImageView) this.findViewById(R.id.myinfor_img1);
		mMyinfor_img2 = (ImageView) this.findViewById(R.id.myinfor_img2);
		mRelativeLayout2 = (RelativeLayout) this.findViewById(R.id.myinfor_rel2);
		mRelativeLayout3 = (RelativeLayout) this.findViewById(R.id.myinfor_rel3);
		mMyinfor_img3 = (ImageView) this.findViewById(R.id.myinfor_img3);

		mClientLayout = (LinearLayout) this.findViewById(R.id.middle);

		layoutwave = (LinearLayout) this.findViewById(R.id.layoutwave);
		// Cleared first so layoutwave ends up holding only the new viceMoveView.
		layoutwave.removeAllViews();
		viceMoveView = new DrawableImgView(this);
		viceMoveView.StartMoveNow(false);
		layoutwave.addView(viceMoveView);

		bottom = (RelativeLayout) this.findViewById(R.id.bottom);
		// The button and title lookups go through the overridden findViewById, so with "font" at 1
		// each of these text views is already enlarged by 2 px here.
		btn_left = (Button) this.findViewById(R.id.btn_type);
		btn_right = (Button) this.findViewById(R.id.btn_login);
		tv_title = (TextView) this.findViewById(R.id.title);
		voice_btn = (Button) this.findViewById(R.id.voice_btn);

		// Inflated with a null parent; addView then gives it MATCH_PARENT on both axes.
		if (mClientLayout != null && getCurrentLayoutID() != -1) {
			mClientLayout.addView(inflater.inflate(getCurrentLayoutID(), null), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}

		btn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LeftTopButtonClick();
			}
		});
		// The btngoback drawable is reloaded on each touch, dimmed to alpha 100 on press and
		// restored to 255 on release. This replaces any drawable set by
		// setTopLeftButtonBackGround. Returning false lets the click listener still fire.
		btn_left.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Drawable d = getResources().getDrawable(R.drawable.btngoback);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					d.setAlpha(100);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					btn_left.setCompoundDrawables(d, null, null, null);
					break;
				case MotionEvent.ACTION_UP:
					d.setAlpha(255);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					btn_left.setCompoundDrawables(d, null, null, null);
					break;
				}

				return false;
			}
		});

		btn_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RightTopButtonClick();

			}
		});

		// Press turns the text black at alpha 60, and release sets it to white whatever colour it
		// had before. Returning false keeps the click going to RightTopButtonClick.
		btn_right.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btn_right.setTextColor(Color.argb(60, 0, 0, 0));
					break;
				case MotionEvent.ACTION_UP:

					btn_right.setTextColor(getResources().getColor(R.color.white));
					break;
				}
				return false;
			}
		});

		voice_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				VoiceButtonClick();

			}
		});
	}

	/**
	 * Makes the bottom voice bar visible on every API level.
	 */
	public void setBottomVisable(RecognizerListener listener) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			bottom.setVisibility(View.VISIBLE);
		} else {
			bottom.setVisibility(View.VISIBLE);
		}
	}

	public void hideBottom(RecognizerListener listener) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			bottom.setVisibility(View.GONE);
		} else {
			bottom.setVisibility(View.GONE);
		}
	}

	public void setListener(RecognizerListener listener) {
		this.ret = mIat.startListening(listener);
	}

	public void setTitleString(String title) {
		tv_title.setText(title);
	}

	public void hideTopRightButton() {
		btn_right.setVisibility(View.INVISIBLE);
	}

	public void showTopRightButton() {
		btn_right.setVisibility(View.VISIBLE);
	}

	public void hideTopLeftButton() {
		btn_left.setVisibility(View.INVISIBLE);
	}

	/**
	 * Bounds are set to the drawable's minimum size because setCompoundDrawables draws nothing
	 * without bounds, unlike the WithIntrinsicBounds variant.
	 */
	public void setTopLeftButtonBackGround(int resId) {
		Drawable d = getResources().getDrawable(resId);

		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		btn_left.setCompoundDrawables(d, null, null, null);

	}

	public void setTopRightButtonBackGround(int resId) {

		btn_right.setBackgroundResource(resId);

	}

	/**
	 * R.id.top is looked up on each call; GONE also frees its layout space.
	 */
	public void hideTopBar() {
		View top = this.findViewById(R.id.top);
		top.setVisibility(View.GONE);
	}

	public void setTopBar(int resId) {
		View top = this.findViewById(R.id.top);
		top.setBackgroundResource(resId);
	}

	public void setTopLeftButtonText(String str) {
		btn_left.setText(str);
	}

	public void setTopRightButtonText(String str) {
		btn_right.setText(str);
	}

	public void setTopRightButtonBg(int resId) {
		btn_right.setBackgroundResource(resId);
	}

	public Button getTopRightButton() {
		return btn_right;
	}

	/**
	 * With a network, the request goes to the MobileService singleton and is skipped if that is
	 * null. Without one, any progress dialog is dismissed and the user is prompted. A new settings
	 * dialog is built when Tool.isEmpty reports the dialog field empty; otherwise the stored
	 * dialog is shown again if it is hidden.
	 */
	public void exeRequest(int reqId, Object reqPara, Interactive obj) {
		if (hasInternet()) {
			MobileService service = MobileService.getInstance();
			if (service != null)
				service.exeRequest(reqId, reqPara, obj);
		} else {
			DialogUtils.DismissProgressDialog();

			if (Tool.isEmpty(dialog)) {
				setInternet();
			} else {
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		}
	}

	public void cancelRequest(int reqId) {
		MobileService service = MobileService.getInstance();
		service.ReqestCancel(reqId);
	}

	/**
	 * Returning true consumes Back, so the activity does not finish on its own and onBackKeyDown
	 * decides what happens. Other keys keep their default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackKeyDown();
			return true;
		default:
			return super.onKeyDown(keyCode, event);

		}

	}

	protected boolean hasInternet() {
		boolean flag = NetworkTools.isNetworkAvailable(this);
		return flag;

	}

	protected Button btn_left;
	protected Button btn_right;
	protected TextView tv_title;
	public ImageView mMyinfor_img, mMyinfor_img1, mMyinfor_img2, mMyinfor_img3;
	public RelativeLayout mRelativeLayout, mRelativeLayout2, mRelativeLayout3, mRelativeLayout4, mRelativeLayouts;
	private SharedPreferences sharedPreferences;

	protected void setInternet() {
		MyAlartDialog alar = new MyAlartDialog(this, getString(R.string.dialog_netstate_title), getString(R.string.dialog_netstate_message), getString(R.string.btn_str_cancel), getString(R.string.btn_set_internet), new MyAlartDialog.DialogBtnClickListener() {

			@Override
			public void RightBtnOnClick(View v) {
				// SDK_INT above 10 means Honeycomb or later, which opens the general settings
				// screen; older releases open the wireless settings. Both use request code 1.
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
	private void changeTTFRoot(View v) {
		// Only LinearLayout, RelativeLayout and ScrollView roots are walked; any other root, null
		// included, is left untouched. The root itself is never restyled. Each child goes to
		// changeTTF, which calls back here for nested layouts of the same three kinds.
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
		// With "font" at 1 this adds 2 px on every pass, on top of any increase from findViewById.
		// A 30 px label that init() fetched through findViewById and that is then walked here ends
		// at 34 px.
		if (v instanceof TextView) {
			((TextView) v).setTypeface(Constants.tf);

			if (sharedPreferences.getInt("font", 0) == 1) {
				((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v).getTextSize() + 2);
			}
		} else if (v instanceof Button) {
			((Button) v).setTypeface(Constants.tf);
			if (sharedPreferences.getInt("font", 0) == 1) {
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

	/**
	 * photo is passed as the fragment tag, not as an argument.
	 */
	protected void showShareDialogFragment(String photo) {
		ShareDialogFragment shareFragment = new ShareDialogFragment();
		shareFragment.show(getSupportFragmentManager(), photo);
	}

	/**
	 * Started from the application context, which has no task of its own, so
	 * FLAG_ACTIVITY_NEW_TASK is required. The extras are keyed image_urls and image_index.
	 */
	protected void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);
		// 设置进去URL列表
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);

		getApplicationContext().startActivity(intent);
	}

}
