/*
 * Maps bracketed chat tokens such as "[酷]" to drawable resource ids, then rebuilds message text as
 * a SpannableString in which each known token is covered by an ImageSpan of its bitmap. A lazily
 * created singleton holds three category maps (default, man, lady), each filled on first access,
 * plus a combined map that merges them and serves every lookup. The static converters scan text
 * with the emoji pattern, look each match up in the combined map, decode the drawable and attach
 * the span over the match range. A separate converter handles a message that is exactly "[图片
 * path]" by handing the path to UtilPicture for a bitmap.
 */
package com.elrario.chat.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.SparseArray;

import com.k.File.UtilPicture;
import com.k.app.Log;
import com.brivaren.samecitybusiness.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiManager {
	
	/**
	 * The lazy quantifier stops at the first closing bracket, so "[酷][怒]" yields two matches,
	 * "[酷]" and "[怒]". A token containing whitespace, such as "[a b]", never matches.
	 */
	public static final Pattern PATTENR_EMOJI = Pattern
			.compile("\\[(\\S+?)\\]");//表情正则
	/**
	 * Anchored at both ends, so it matches only when the whole input is "[图片", one whitespace
	 * character, a run of non-whitespace, and "]". That allows at most one match per input.
	 */
	public static final Pattern PATTENR_PIC = Pattern
			.compile("^\\[图片\\s(\\S+?)\\]$");//图片正则
	
	/**
	 * Set only by getInstance.
	 */
	public static EmojiManager emojiManager; 
	/**
	 * Filled once by getEmojiMapsAll in insertion order: default, then man, then lady.
	 */
	private Map<String, Integer> mFaceMapAll = new LinkedHashMap<String, Integer>();//全部表情
	private Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();//默认表情
	private Map<String, Integer> mManFaceMap = new LinkedHashMap<String, Integer>();//男士表情
	private Map<String, Integer> mLadyFaceMap = new LinkedHashMap<String, Integer>();//女士表情
	
	public static final int NUM_PAGE = 1;//设置表情页数
	public static final String EMOJI_TYPE_DEFAULT= "default";
	public static final String EMOJI_TYPE_Lady= "女士";
	public static final String EMOJI_TYPE_MAN= "男士";
	/**
	 * Holds index 0, 1 and 2 mapped to the type names. It is assigned only through getInstance, so
	 * getWantedFaceType needs getInstance to have run first.
	 */
	static SparseArray<String> emojiTypes;

	/**
	 * Synchronized so concurrent first calls create a single instance and a single type table.
	 */
	public static synchronized EmojiManager getInstance(){
		if(emojiManager == null){
			emojiManager = new EmojiManager();
		}
		if(emojiTypes == null){
			initEmojiTypes();
		}
		return emojiManager;
	}
	
	/**
	 * Fills only while empty. The three category key sets carry distinct prefixes and do not
	 * overlap, so the result holds 20 + 16 + 16 = 52 entries.
	 */
	public Map<String, Integer> getEmojiMapsAll(){
		if(mFaceMapAll.size()==0){
			mFaceMapAll.putAll(getDefaultFaceMap());
			mFaceMapAll.putAll(getManFaceMap());
			mFaceMapAll.putAll(getLadyFaceMap());
		}
		return mFaceMapAll;
	}
	
	/**
	 * 根据表情类型返回不同的表情
	 */
	public Map getWantedFaceType(String faceType) {
		Log.e("getWantedFaceType:"+faceType);
		Map map = null;
		// SparseArray.indexOfValue compares values with ==, so pass one of the EMOJI_TYPE
		// constants. Keys were appended as 0, 1, 2, so the index equals the key. A value that is
		// not found gives -1, no case matches, and null is returned.
		int type = emojiTypes.indexOfValue(faceType);
		Log.e("type:"+type);
		switch (type) {
		case 0:
			map = getDefaultFaceMap();
			break;
		case 1:
			map = getManFaceMap();
			break;
		case 2:
			map = getLadyFaceMap();
			break;

		}

		return map;
	}

	public EmojiManager() {
		
	}
	
	static SparseArray<String> initEmojiTypes() {
		emojiTypes = new SparseArray<String>();
		emojiTypes.append(0, EMOJI_TYPE_DEFAULT);
		emojiTypes.append(1, EMOJI_TYPE_MAN);
		emojiTypes.append(2, EMOJI_TYPE_Lady);

		return emojiTypes;
	}
	
	/**
	 * initDefaultFaceMap fills mFaceMap in place and returns that same object, so the reassignment
	 * keeps the field identity. Later calls return it as soon as it is non-empty.
	 */
	public Map<String, Integer> getDefaultFaceMap() {
		if (mFaceMap.size() > 0)
			return mFaceMap;

		mFaceMap = initDefaultFaceMap();
		return mFaceMap;
	}

	public Map<String, Integer> getManFaceMap() {
		if (mManFaceMap.size() > 0)
			return mManFaceMap;

		mManFaceMap = initManFaceMap();
		return mManFaceMap;
	}
	
	public Map<String, Integer> getLadyFaceMap() {
		if (mLadyFaceMap.size() > 0)
			return mLadyFaceMap;

		mLadyFaceMap = initLadyFaceMap();
		return mLadyFaceMap;
	}

	/**
	 * Each put overwrites by key, so calling this again leaves the map the same size. It returns
	 * the field it filled.
	 */
	public Map initDefaultFaceMap(){
		mFaceMap.put("[闭嘴]", R.drawable.emoji_bizui);
		mFaceMap.put("[再见]", R.drawable.emoji_byebye);
		mFaceMap.put("[大笑]", R.drawable.emoji_daxiao);
		mFaceMap.put("[诡异]", R.drawable.emoji_guiyi);
		mFaceMap.put("[你好]", R.drawable.emoji_hi);
		mFaceMap.put("[惊呆]", R.drawable.emoji_jingdai);
		mFaceMap.put("[惊吓]", R.drawable.emoji_jingxia);
		mFaceMap.put("[噘嘴]", R.drawable.emoji_juezui);
		mFaceMap.put("[酷]", R.drawable.emoji_ku);
		mFaceMap.put("[困]", R.drawable.emoji_kun);
		mFaceMap.put("[流泪]", R.drawable.emoji_liulei);
		mFaceMap.put("[怒]", R.drawable.emoji_nu);
		mFaceMap.put("[撇嘴]", R.drawable.emoji_piezui);
		mFaceMap.put("[瞧不起]", R.drawable.emoji_qiaobuqi);
		mFaceMap.put("[失望]", R.drawable.emoji_shiwang);
		mFaceMap.put("[吐]", R.drawable.emoji_tu);
		mFaceMap.put("[委屈]", R.drawable.emoji_weiqu);				
		mFaceMap.put("[疑问]", R.drawable.emoji_yiwen);
		mFaceMap.put("[晕]", R.drawable.emoji_yun);
		mFaceMap.put("[晕乎]", R.drawable.emoji_yunhu);		
		return mFaceMap;
	}
	
	public Map initManFaceMap(){
		mManFaceMap.put("[男士_微笑]", R.drawable.emoji_man_weixiao);
		mManFaceMap.put("[男士_盛怒]", R.drawable.emoji_man_shengnu);
		mManFaceMap.put("[男士_自信]", R.drawable.emoji_man_zixin);
		mManFaceMap.put("[男士_委屈]", R.drawable.emoji_man_weiqu);
		mManFaceMap.put("[男士_惊讶]", R.drawable.emoji_man_jingya);
		mManFaceMap.put("[男士_无所谓]", R.drawable.emoji_man_wusuowei);
		mManFaceMap.put("[男士_酷]", R.drawable.emoji_man_ku);
		mManFaceMap.put("[男士_抠鼻]", R.drawable.emoji_man_koubi);
		mManFaceMap.put("[男士_流汗]", R.drawable.emoji_man_liuhan);
		mManFaceMap.put("[男士_坏笑]", R.drawable.emoji_man_huaixiao);
		mManFaceMap.put("[男士_色]", R.drawable.emoji_man_se);
		mManFaceMap.put("[男士_疑惑]", R.drawable.emoji_man_yihuo);
		mManFaceMap.put("[男士_卖萌]", R.drawable.emoji_man_maimeng);
		mManFaceMap.put("[男士_生气]", R.drawable.emoji_man_shengqi);
		mManFaceMap.put("[男士_困]", R.drawable.emoji_man_kun);
		mManFaceMap.put("[男士_亲]", R.drawable.emoji_man_qin);			
		return mManFaceMap;
	}
	
	public Map initLadyFaceMap(){
		mLadyFaceMap.put("[女士_微笑]", R.drawable.emoji_lady_weixiao);
		mLadyFaceMap.put("[女士_脸红]", R.drawable.emoji_lady_lianhong);
		mLadyFaceMap.put("[女士_疑惑]", R.drawable.emoji_lady_yihuo);
		mLadyFaceMap.put("[女士_流汗]", R.drawable.emoji_lady_liuhan);
		mLadyFaceMap.put("[女士_阴险]", R.drawable.emoji_lady_yinxian);
		mLadyFaceMap.put("[女士_鬼脸]", R.drawable.emoji_lady_guilian);
		mLadyFaceMap.put("[女士_恶魔]", R.drawable.emoji_lady_emo);
		mLadyFaceMap.put("[女士_流泪]", R.drawable.emoji_lady_liulei);
		mLadyFaceMap.put("[女士_疲惫]", R.drawable.emoji_lady_pibei);
		mLadyFaceMap.put("[女士_委屈]", R.drawable.emoji_lady_weiqu);
		mLadyFaceMap.put("[女士_撇嘴]", R.drawable.emoji_lady_piezui);
		mLadyFaceMap.put("[女士_飞吻]", R.drawable.emoji_lady_feiwen);
		mLadyFaceMap.put("[女士_霸气]", R.drawable.emoji_lady_baqi);
		mLadyFaceMap.put("[女士_晕]", R.drawable.emoji_lady_yun);
		mLadyFaceMap.put("[女士_面膜]", R.drawable.emoji_lady_mianmo);		
		mLadyFaceMap.put("[女士_咒骂]", R.drawable.emoji_lady_zhouma);
		return mLadyFaceMap;
	}
	
	/**
	 * 将普通文本换成Spanned
	 *
	 */
	public static CharSequence convertNormalStringToSpannableString(Activity activity,	String message) {
		// message must be non-null. When the whole message is bracketed, a space is appended, e.g.
		// "[酷]" becomes "[酷] ", so any span ends before the last character.
		String hackTxt;
		if (message.startsWith("[") && message.endsWith("]")) {
			hackTxt = message + " ";
		} else {
			hackTxt = message;
		}
		SpannableString value = SpannableString.valueOf(hackTxt);
		Matcher localMatcher = PATTENR_EMOJI.matcher(value);
		// Matches not in the combined map stay as plain text. Each iteration re-enters the
		// synchronized getInstance.
		while (localMatcher.find()) {
			String str2 =localMatcher.group(0);
			int k = localMatcher.start();
			int m = localMatcher.end();
			if (getInstance().getEmojiMapsAll().containsKey(str2)) {
				int face = (Integer) getInstance().getEmojiMapsAll().get(str2);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 1 decodes at full resolution.
				options.inSampleSize = 1;
				Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), face, options);
				if(bitmap!=null){
					ImageSpan span = new ImageSpan(activity, bitmap,ImageSpan.ALIGN_BASELINE);  
					// The span covers the match range [k, m). For "hi[酷]", k = 2 and m = 5.
					value.setSpan(span, k, m, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return value;
	}
	
	/**
	 * 将普通文本换成Spanned，表情图片缩小一半
	 *
	 */
	public static CharSequence convertNormalStringToSpannableStringOption2(Activity activity,	String message) {
		String hackTxt;
		if (message.startsWith("[") && message.endsWith("]")) {
			hackTxt = message + " ";
		} else {
			hackTxt = message;
		}
		SpannableString value = SpannableString.valueOf(hackTxt);
		Matcher localMatcher = PATTENR_EMOJI.matcher(value);
		while (localMatcher.find()) {
			String str2 =localMatcher.group(0);
			int k = localMatcher.start();
			int m = localMatcher.end();
			if (getInstance().getEmojiMapsAll().containsKey(str2)) {
				int face = (Integer) getInstance().getEmojiMapsAll().get(str2);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 2 roughly halves width and height, e.g. 64x64 decodes as about
				// 32x32.
				options.inSampleSize = 2;
				Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), face, options);
				if(bitmap!=null){
					ImageSpan span = new ImageSpan(activity, bitmap,ImageSpan.ALIGN_BASELINE);  
					value.setSpan(span, k, m, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return value;
	}

	/**
	 * Mutates and returns the same SpannableString it is given. It decodes with default options,
	 * so images come out full size.
	 */
	public static SpannableString convertNormalStringToSpannableString(
			Activity activity, SpannableString spannable) {
		// 解析表情
		SpannableString value = spannable;
		Matcher localMatcher = PATTENR_EMOJI.matcher(value);
		while (localMatcher.find()) {
			String str2 = localMatcher.group(0);
			int k = localMatcher.start();
			int m = localMatcher.end();
			if (getInstance().getEmojiMapsAll().containsKey(str2)) {
				int face = (Integer) getInstance().getEmojiMapsAll().get(str2);
				Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), face);
				if(bitmap!=null){
					ImageSpan span = new ImageSpan(activity, bitmap,ImageSpan.ALIGN_BASELINE);  
					value.setSpan(span, k, m, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return value;
	}
	
	public static SpannableString convertString2PicString(Activity activity, SpannableString spannable){
		SpannableString value = spannable;
		
		
		Matcher localMatcher = PATTENR_PIC.matcher(value);
		while (localMatcher.find()) {
			String str2 = localMatcher.group(0);
			int k = localMatcher.start();
			int m = localMatcher.end();
			// The pattern already requires this prefix, so every match enters here.
			if (str2.contains("[图片 ")) {
				try {
					 
					// For "[图片 /a/b.jpg]", splitting on a space gives "[图片" and "/a/b.jpg]".
					// Dropping the last character leaves "/a/b.jpg". If the separator is a tab,
					// the split yields one element, and the index error lands in the catch below.
					String num= str2.split(" ")[1];
					String pathMsg=num.substring(0, num.length()-1);
					Log.e(pathMsg+" to decode");
					// The path is passed with target dimensions of 150 and 120.
					Bitmap bitmap = UtilPicture.decodeSampledBitmapFromResource(pathMsg, 150, 120);
					
					if(bitmap!=null){
						ImageSpan span = new ImageSpan(activity, bitmap,ImageSpan.ALIGN_BASELINE);  
						value.setSpan(span, k, m, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} catch (Exception e) {
					 Log.e(e.getMessage());
					 
				}
			}
		}
		return value;
	}
}
