/*
 * A support-library Fragment that shows an emoji panel and inserts the chosen emojis into a
 * message EditText. That EditText is either one passed in through setEtMessage or the one inside
 * the fragment's own layout. onCreateView inflates the layout and wires three category buttons
 * that rebuild the pager through initFacePage. It also reads a stored share count, which decides
 * whether a lock overlay covers the two non-default categories. Each grid tap either deletes
 * backward or inserts the emoji's key text, shown as an image span when its drawable decodes.
 * setEtMessage and setUseInternalSenderBar take effect only if they are called before
 * onCreateView.
 */
package com.elrario.chat.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.k.File.UtilSharedPreferences;
import com.k.app.Log;
import com.mobile.tcsm.utils.ToastUtil;
import com.elrario.chat.adapter.FaceAdapter;
import com.elrario.chat.adapter.FacePageAdeapter;
import com.elrario.chat.manager.EmojiManager;
import com.way.view.CirclePageIndicator;
import com.way.view.JazzyViewPager;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FragmentEmojiSender extends Fragment {
	// 每页表情个数，点击该位置为删除按钮
	public static int NUM = 20;
	/**
	 * The last page index reported as selected. Tapped grid positions are offset by it to index
	 * into the category's keys. Because only one page is built, it stays 0.
	 */
	private int mCurrentPage = 0;
	/**
	 * Tracks whether the panel was last shown through setFaceLayoutVisualization or the built-in
	 * box, so that mode -1 knows which way to flip. The category buttons show the panel without
	 * updating this flag.
	 */
	private boolean isFaceShow = false;
	/**
	 * The emoji keys in the category map's iteration order. getGridView replaces this list for
	 * each category it builds, and the tap handler indexes it in parallel with that map's values.
	 */
	private List<String> keys;
	/**
	 * Read only in onCreateView, so it must be set before the view is created.
	 */
	private boolean isUseInternalSenderBar = false;

	ImageButton ibEmojiMan, ibEmojiDefault, ibEmojiLady;
	Activity activity;
	/**
	 * Set by the Activity constructor or by onAttach. With the no-argument constructor it stays
	 * null until the fragment is attached.
	 */
	private InputMethodManager imm;

	public FragmentEmojiSender(Activity activity) {
		super();
		this.activity = activity;
		imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public FragmentEmojiSender() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Runs on every attach and refreshes activity and imm. This covers the no-argument
		// constructor that Android uses when it recreates a fragment.
		this.activity = activity;
		imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	// 主要用于编辑或者ui控件
	private EditText msgEditxt;
	private JazzyViewPager faceViewPager;
	private CirclePageIndicator indicator;
	private RelativeLayout rlChatBar;
	private LinearLayout faceLinearLayout;
	private HorizontalScrollView hsvEmojiType;
	LinearLayout llFaceNoUse;

	/**
	 * Adopts an external message box, and tapping that box hides the panel (mode 0). If this is
	 * called before onCreateView, the fragment does not fall back to its own box.
	 */
	public void setEtMessage(EditText msgEditxt) {
		this.msgEditxt = msgEditxt;
		this.msgEditxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setFaceLayoutVisualization(0);
			}
		});
	}

	/**
	 * Makes the given button toggle the panel (mode -1).
	 */
	public void setBtnEmoji(Button btnEmoji) {
		btnEmoji.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setFaceLayoutVisualization(-1);
			}
		});
	}

	/**
	 * 内部是否使用编辑栏
	 * 
	 * @param b
	 */
	public void setUseInternalSenderBar(boolean b) {
		isUseInternalSenderBar = b;
	}

	/**
	 * 隐藏发送栏和表情面板，并清空编辑框
	 */
	public void setSenderPanGONE(View senderBar) {
		// Requires both msgEditxt and imm to be set. The keyboard is hidden through the box's
		// window token before the bar is hidden and the text cleared.
		imm.hideSoftInputFromWindow(msgEditxt.getWindowToken(), 0);
		// 关闭本竖条
		senderBar.setVisibility(View.GONE);
		if (faceLinearLayout != null) {
			faceLinearLayout.setVisibility(View.GONE);
		}
		// 隐藏的同时清通edittext
		msgEditxt.setText("");
	}

	/**
	 * 3种模式(显示1,隐藏0,其他值切换显示状态)
	 */
	public void setFaceLayoutVisualization(int visable) {
		// Mode 1 and the toggle branch use faceLinearLayout without a null check, so they need
		// onCreateView to have run first; only mode 0 tolerates a missing view. For example, -1
		// with isFaceShow false hides the keyboard and shows the panel.
		if (visable == 1) {
			isFaceShow = true;
			// 打开表情的时候收起键盘
			imm.hideSoftInputFromWindow(msgEditxt.getWindowToken(), 0);
			faceLinearLayout.setVisibility(View.VISIBLE);
		} else if (visable == 0) {
			isFaceShow = false;
			if (faceLinearLayout != null) {
				faceLinearLayout.setVisibility(View.GONE);
			}
		} else {
			if (isFaceShow) {
				isFaceShow = false;
				faceLinearLayout.setVisibility(View.GONE);
			} else {
				isFaceShow = true;
				// 打开表情的时候收起键盘
				imm.hideSoftInputFromWindow(msgEditxt.getWindowToken(), 0);
				faceLinearLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Seeds keys with every emoji key. The initFacePage call below then replaces this list
		// with the default category's keys.
		Set<String> keySet = EmojiManager.getInstance().getEmojiMapsAll()
				.keySet();
		keys = new ArrayList<String>();
		keys.addAll(keySet);

		View v = inflater.inflate(R.layout.fragment_chat_sender, null);

		rlChatBar = (RelativeLayout) v.findViewById(R.id.rlChatBar);
		faceViewPager = (JazzyViewPager) v.findViewById(R.id.face_pager);
		indicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
		faceLinearLayout = (LinearLayout) v.findViewById(R.id.llFace);
		ibEmojiDefault = (ImageButton) v.findViewById(R.id.ibEmojiDefault);
		ibEmojiDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The default category never shows the lock overlay, whatever the share count.
				initFacePage("default");
				faceLinearLayout.setVisibility(View.VISIBLE);
				llFaceNoUse.setVisibility(View.GONE);
			}
		});
		ibEmojiMan = (ImageButton) v.findViewById(R.id.ibEmojiMan);
		ibEmojiMan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initFacePage("男士");
				faceLinearLayout.setVisibility(View.VISIBLE);
				// The gendered categories stay covered by the overlay until the stored share count
				// is above zero.
				if (shareTimes > 0) {
					llFaceNoUse.setVisibility(View.GONE);
				} else {
					llFaceNoUse.setVisibility(View.VISIBLE);
				}
			}
		});
		ibEmojiLady = (ImageButton) v.findViewById(R.id.ibEmojiLady);
		ibEmojiLady.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initFacePage("女士");
				faceLinearLayout.setVisibility(View.VISIBLE);
				if (shareTimes > 0) {
					llFaceNoUse.setVisibility(View.GONE);
				} else {
					llFaceNoUse.setVisibility(View.VISIBLE);
				}
			}
		});

		// 判断是否有传进来的编辑组件
		if (msgEditxt == null) {
			Log.i("未传进来编辑消息的edittext，使用自带msgEditxt");
			// Falls back to the layout's own box. Tapping it shows the keyboard, hides the panel
			// and resets isFaceShow.
			msgEditxt = (EditText) v.findViewById(R.id.msgEditxt);
			msgEditxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imm.showSoftInput(msgEditxt, 0);
					faceLinearLayout.setVisibility(View.GONE);
					isFaceShow = false;
				}
			});
			msgEditxt.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					Log.i("afterTextChanged s.length():" + s.length());
				}
			});
		}

		// 判断调用者是否使用内部的编辑栏
		if (isUseInternalSenderBar) {
			rlChatBar.setVisibility(View.VISIBLE);
		} else {
			rlChatBar.setVisibility(View.GONE);

		}
		// The category listeners reference this view before it is looked up here. That works
		// because those listeners run only on a later click.
		llFaceNoUse = (LinearLayout) v.findViewById(R.id.llFaceNoUse);
		llFaceNoUse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 提示 分享名片或者活动后解锁表情
				ToastUtil.showToastWaring(activity, "分享名片或活动后解锁表情");
			}
		});
		// Builds the default grid, and as part of that hides the panel until something asks for
		// it.
		initFacePage("default");

		// The count is stored as a string and parsed here, after the grids are built; the category
		// buttons read it only when clicked. A non-numeric stored value would make parseInt throw.
		shareTimes = Integer.parseInt((String) UtilSharedPreferences.getParam(
				activity, "SP_SHARE_TIMES", "0"));

		return v;
	}

	int shareTimes;

	/**
	 * Rebuilds the pager from scratch for one category: a new adapter, the saved page index, the
	 * indicator rebound, and the panel hidden.
	 */
	private void initFacePage(String emojiType) {

		List<View> gridViews = new ArrayList<View>();
		// Fixed at one page, so each category gets a single grid.
		int facePage = 1;
		for (int i = 0; i < facePage; i++) {
			gridViews.add(getGridView(i, emojiType));
		}

		FacePageAdeapter adapter = new FacePageAdeapter(gridViews,
				faceViewPager);
		faceViewPager.setAdapter(adapter);
		faceViewPager.setCurrentItem(mCurrentPage);
		faceViewPager
				.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		indicator.setViewPager(faceViewPager);
		adapter.notifyDataSetChanged();

		// Switching categories hides the panel here. The button handlers show it again right after
		// this call returns.
		faceLinearLayout.setVisibility(View.GONE);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Page selections reported through the indicator keep the tap index offset in step
				// with the shown page.
				mCurrentPage = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Builds one seven-column grid for a category. As a side effect it replaces keys with that
	 * category's keys, in the same order as faceMap's values, so that one index pairs a key with
	 * its drawable.
	 */
	private GridView getGridView(int i, String emojiType) {
		Map faceMap = EmojiManager.getInstance()
				.getWantedFaceType(emojiType);

		Set<String> keySet = faceMap.keySet();
		keys = new ArrayList<String>();
		keys.addAll(keySet);

		GridView gv = new GridView(activity);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(5);
		gv.setVerticalSpacing(15);
		android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		gv.setLayoutParams(layoutParams);
		gv.setGravity(Gravity.CENTER);
		FaceAdapter faceAdapter = new FaceAdapter(activity, i, emojiType);
		gv.setAdapter(faceAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Log.e("gv.onItemClick");
				System.out.println("syso gv.onItemClick");
				// Handles backspace. For example, with "hi[smile]" and the cursor at 9, the
				// character before the cursor is "]" and the last "[" is at 2, so characters 2 to
				// 9 are removed. If the character before the cursor is a plain letter, only that
				// one character goes. With the cursor at 0, nothing happens.
				if (arg2 == NUM) {// 如果点击了最后一个回退删除按钮,则调用删除键事件
					int selection = msgEditxt.getSelectionStart();
					String text = msgEditxt.getText().toString();
					if (selection > 0) {
						String text2 = text.substring(selection - 1, selection);
						int start = text.lastIndexOf("[", selection - 1);
						if ("]".equals(text2) && start >= 0) {
							int end = selection;
							msgEditxt.getText().delete(start, end);
						} else {
							msgEditxt.getText().delete(selection - 1, selection);
						}
					}
				} else {
					// Adds earlier pages' cells to the tapped position. For example, page 0 and
					// cell 3 give index 3; cells 0 to 19 map to emojis, while cell 20 is the
					// delete cell.
					int indexEmoji = mCurrentPage * NUM + arg2;
					// The drawable resource id is taken at the same index from the map's values.
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(),
							(Integer) faceMap.values().toArray()[indexEmoji]);
					if (bitmap != null) {
						int rawHeigh = bitmap.getHeight();
						int rawWidth = bitmap.getWidth();
						int newHeight = 40;
						int newWidth = 40;
						// 计算缩放率，新尺寸除原始尺寸
						float heightScale = ((float) newHeight) / rawHeigh;
						float widthScale = ((float) newWidth) / rawWidth;
						// 创建操作图片用的matrix对象
						Matrix matrix = new Matrix();
						// 缩放图片动作
						matrix.postScale(heightScale, widthScale);
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
								rawWidth, rawHeigh, matrix, true);
						// The span draws the bitmap over the key text, so getText() still returns
						// the key string.
						ImageSpan imageSpan = new ImageSpan(activity,
								newBitmap);
						String emojiStr = keys.get(indexEmoji);
						Log.e("emojiStr clicked:" + emojiStr);
						SpannableString spannableString = new SpannableString(
								emojiStr);
						spannableString.setSpan(imageSpan, 0, emojiStr.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						// Inserts at the cursor, which leaves the text around it and its existing
						// spans in place.
						int cursor = msgEditxt.getSelectionStart();
						msgEditxt.getText().insert(cursor, spannableString);
					} else {
						// When the drawable does not decode, the key is inserted as plain text.
						// setText replaces the whole content, so the cursor is then placed just
						// after the inserted key.
						String ori = msgEditxt.getText().toString();
						int index = msgEditxt.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder.insert(index, keys.get(indexEmoji));
						msgEditxt.setText(stringBuilder.toString());
						msgEditxt.setSelection(index
								+ keys.get(indexEmoji).length());
					}
				}
			}
		});
		return gv;
	}

}
