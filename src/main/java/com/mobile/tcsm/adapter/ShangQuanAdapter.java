/*
 * Binds a list of feed entries into rows of a list shown in DynamicActivity, and handles posting a
 * comment on one of those entries. getView reuses row views through a ViewHolder and picks which
 * parts to show from each entry's type ("1", "2" or "3"). The constructor takes the activity's
 * shared input bar (send button, text box, emoji button, pinglun panel). Tapping a row's comment
 * button stores that row's index in pos and its id in dynamicId, and the send button later runs
 * the interactive callback with that id. On a successful response, the callback appends a locally
 * built comment to the entry at pos, or at comment_pos when is_comment_reply is set, and then
 * rebinds the list.
 */
package com.mobile.tcsm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.container.UtilFragment;
import com.k.app.Log;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.dialog.ChatPopWindow;
import com.mobile.tcsm.jsonbean.PublishComment;
import com.mobile.tcsm.jsonbean.UserBusinessInfoList;
import com.mobile.tcsm.jsonbean.UserBusinessInfoList.InfoList;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.businessmess.DynamicActivity;
import com.mobile.tcsm.ui.businessmess.DynamicMyCompanyActivity;
import com.mobile.tcsm.ui.businessmess.ImagePagerActivity;
import com.mobile.tcsm.utils.SoftInputMethodUtil;
import com.mobile.tcsm.utils.StringUtils;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.view.MyListView;
import com.mobile.tcsm.view.NoScrollGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrario.chat.fragment.FragmentEmojiSender;
import com.elrario.chat.manager.EmojiManager;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShangQuanAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private DynamicActivity context;
	private ArrayList<UserBusinessInfoList.InfoList.update> list;
	private SharedPreferences sharedPreferences1;
	private FragmentEmojiSender emojiSender;
	private Button btnFabu;
	/**
	 * The activity's single text box, shared by every row. doInBackground sends its text and
	 * onPostExecute copies it into the new comment, so it must not be cleared between the request
	 * and its response. A non-null tag is sent as replied_user_id.
	 */
	private EditText msg;
	Button btnEmoji;
	/**
	 * The activity's own name label; onPostExecute uses its text as the author name of the locally
	 * added comment.
	 */
	private TextView username;
	/**
	 * The activity's input panel. Its tag, when set, becomes replied_user_name on the local
	 * comment. It is cleared when a row's comment button is tapped and again after a successful
	 * post.
	 */
	private RelativeLayout pinglun;
	/**
	 * Index of the row whose comment button was tapped last. onPostExecute adds the new comment to
	 * this row unless is_comment_reply is true.
	 */
	private int pos = 0;
	/**
	 * Public static, so code outside this class can set it; this class only reads it. It is the
	 * row index used in place of pos for a reply.
	 */
	public static int comment_pos;
	/**
	 * Holds the comment adapter of whichever row was bound last. onPostExecute rebinds every row,
	 * so the row commented on shows the new comment whichever row was bound last.
	 */
	private CommentsAdapter cAdapter;
	/**
	 * Set outside this class. It is cleared here only after a reply is appended to a row that
	 * already had comments.
	 */
	public static boolean is_comment_reply;
	/**
	 * Set by a row's comment button and passed to exeRequest with interactive. doInBackground
	 * sends its Object argument as dynamic_id.
	 */
	public static String dynamicId;

	/**
	 * The views below are looked up in the activity's content view, so the adapter must be built
	 * after that view holds these ids. btnFabu is used at once, so a missing fabubtn throws a
	 * NullPointerException here.
	 */
	public ShangQuanAdapter(final DynamicActivity context, ArrayList<UserBusinessInfoList.InfoList.update> list) {
		super();
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
		sharedPreferences1 = context.getSharedPreferences("loginMsgSettings",
				Activity.MODE_PRIVATE);
		btnFabu = (Button) context.findViewById(R.id.fabubtn);
		btnEmoji = (Button) context.findViewById(R.id.btnEmoji);
		msg = (EditText) context.findViewById(R.id.msgEdittxt);
		username = (TextView) context.findViewById(R.id.dynamic_company_name);
		pinglun = (RelativeLayout) context.findViewById(R.id.layout_pinglun);
		btnFabu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Text that is blank after trimming sends nothing. The request uses tag 1, which
				// is the only tag the interactive handles; the untrimmed text is what gets sent.
				if (!Tool.isEmpty(msg.getText().toString().trim())) {
					context.exeRequest(1, dynamicId, interactive);
				}

			}
		});
		
		initEmojiSender();
	}
	
	/**
	 * Turns off the sender's own input bar and points it at the activity's text box and emoji
	 * button. The sender is only put on screen when a row's comment button places it in
	 * rlContainer_dynamic.
	 */
	private void initEmojiSender() {
		emojiSender = new FragmentEmojiSender(context);
		emojiSender.setUseInternalSenderBar(false);
		emojiSender.setEtMessage(msg);
		emojiSender.setBtnEmoji(btnEmoji);
	}

	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of throwing.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		// No bounds check; an index outside the list throws.
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.shangquan_adapter_layout,
					null);
			holder = new ViewHolder();
			holder.photo = (ImageView) convertView.findViewById(R.id.photo);
			holder.username = (TextView) convertView
					.findViewById(R.id.username);
			holder.otherName = (TextView) convertView
					.findViewById(R.id.otherName);
			holder.articleContent = (TextView) convertView
					.findViewById(R.id.articleContent);
			holder.commentContent = (TextView) convertView
					.findViewById(R.id.commentContent);
			holder.extend = (TextView) convertView.findViewById(R.id.extend);
			holder.desOne = (TextView) convertView.findViewById(R.id.desOne);
			holder.hasBackLayout = (LinearLayout) convertView
					.findViewById(R.id.hasBackLayout);
			holder.huodongLayout = (LinearLayout) convertView
					.findViewById(R.id.huodongLayout);
			holder.myGridview = (NoScrollGridView) convertView
					.findViewById(R.id.myGridview);
			holder.myListView = (MyListView) convertView
					.findViewById(R.id.commentlist);
			holder.pinlun = (TextView) convertView.findViewById(R.id.pinglun);
			holder.zhuanfa = (TextView) convertView.findViewById(R.id.zhuanfa);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.delete = (TextView) convertView.findViewById(R.id.delete);
			holder.theme = (TextView) convertView.findViewById(R.id.theme);
			holder.photo_txt = (TextView) convertView.findViewById(R.id.photo_txt);	
			
			SharedPreferences pre = context
					.getSharedPreferences("tcsm_settings", Context.MODE_PRIVATE);
			// With the "font" setting at 1, ten labels each grow by 2 pixels (30 px becomes 32
			// px). This runs only when a view is inflated, so a reused row is not enlarged a
			// second time.
			if (pre.getInt("font", 0) == 1) {
				holder.username.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						holder.username.getTextSize() + 2);
				holder.desOne.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						holder.desOne.getTextSize() + 2);
				holder.otherName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						holder.otherName.getTextSize() + 2);
				holder.articleContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						holder.articleContent.getTextSize() + 2);
				holder.commentContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						holder.commentContent.getTextSize() + 2);
				holder.theme.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						holder.theme.getTextSize() + 2);
				holder.time.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						holder.time.getTextSize() + 2);
				holder.delete.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						holder.delete.getTextSize() + 2);
				holder.pinlun.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						holder.pinlun.getTextSize() + 2);
				holder.zhuanfa.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						holder.zhuanfa.getTextSize() + 2);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// With no image URL, the avatar becomes a text badge holding the first character of the
		// name. For example, "Li" shows "L", and a one-character name shows as it is.
		if(Tool.isEmpty(list.get(position).user_image_url)){
			holder.photo.setVisibility(View.GONE);
			holder.photo_txt.setVisibility(View.VISIBLE);
			if(StringUtils.isChinese(list.get(position).user_name)){
				holder.photo_txt.setText(list.get(position).user_name.substring(0, 1));
			}else{
				if(list.get(position).user_name!=null){
					if(list.get(position).user_name.length()>1){
						holder.photo_txt.setText(list.get(position).user_name.substring(0, 1));
					}else{
						holder.photo_txt.setText(list.get(position).user_name);
					}
				}
			}
		}else{
			holder.photo.setVisibility(View.VISIBLE);
			holder.photo_txt.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(list.get(position).user_image_url, holder.photo);
		}
		
		if(!Tool.isEmpty(list.get(position).user_name)){
			holder.username.setText(list.get(position).user_name);
		}
		
		if(!Tool.isEmpty(list.get(position).create_time)){
			// create_time is handed over as a string of epoch seconds and turned into a relative
			// age by getStandardDate.
			holder.time.setText(getStandardDate(list.get(position).create_time));
		}
		
		if (!Tool.isEmpty(list.get(position).comments)&& list.get(position).comments.size()>0) {
			holder.myListView.setVisibility(View.VISIBLE);
			// A fresh CommentsAdapter is made on each bind and also kept in cAdapter, so that
			// field always points to the row bound most recently.
			cAdapter = new CommentsAdapter(list.get(position).comments, context,
					list.get(position).dynamic_id,position);
			holder.myListView.setAdapter(cAdapter);
		} else {
			holder.myListView.setVisibility(View.GONE);
		}

		// The delete label shows only when the entry's user_id matches the signed-in user's id.
		if (!Tool.isEmpty(list.get(position).user_id)
				&& list.get(position).user_id.equals(MyApplication.getInstance()
						.getUser_id())) {
			holder.delete.setVisibility(View.VISIBLE);
		} else {
			holder.delete.setVisibility(View.GONE);
		}
		
		
		// Lifts any 6-line cap left by an earlier row. The type branches below put the cap back
		// only when the text runs longer than 6 lines.
		holder.commentContent.setMaxLines(1000);
		// A long press opens a popup with a single option, built from the label's current text.
		holder.commentContent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				List<String> list=new ArrayList<String>();
				list.add("复制");
				ChatPromptAdapter la=new ChatPromptAdapter(context,holder.commentContent.getText().toString());
				la.setList(list);		
				ChatPopWindow mWindow=new ChatPopWindow(context, la);
				mWindow.showPopupWindow(v);
				return true;
			}
		});
		
		// Resets the label to the collapsed form. Each bind also installs a new toggle listener
		// that starts in the collapsed state, so the two stay in step.
		holder.extend.setText("展开");
		
	
		// Type "1" shows the entry's own text (with emoji conversion) in commentContent and its
		// images in the grid, with no grey backing.
		if ("1".equals(list.get(position).type)) {
			holder.desOne.setVisibility(View.GONE);
			holder.otherName.setVisibility(View.GONE);
			holder.articleContent.setVisibility(View.GONE);
			holder.huodongLayout.setVisibility(View.GONE);
			holder.commentContent.setVisibility(View.VISIBLE);
			holder.commentContent.setText(EmojiManager.convertNormalStringToSpannableString(context, list.get(position).content));
			holder.hasBackLayout.setBackgroundResource(0);
			if (!Tool.isEmpty(list.get(position).images)
					&& list.get(position).images.length > 0) {
				if (!Tool.isEmpty(list.get(position).images)
						&& list.get(position).images.length > 0) {
					holder.myGridview.setVisibility(View.VISIBLE);
					holder.myGridview.setAdapter(new MyGridAdapter(
							list.get(position).images, context));
					holder.articleContent.setVisibility(View.GONE);
					if(Tool.isEmpty(list.get(position).content)){
						holder.commentContent.setVisibility(View.GONE);
						holder.extend.setVisibility(View.GONE);
					}else{
						holder.commentContent.setVisibility(View.VISIBLE);
						holder.commentContent.setText(EmojiManager.convertNormalStringToSpannableString(context, list.get(position).content));
						final ViewHolder hl=holder;
						// getLineCount() returns 0 until the text has been laid out. In that case
						// the check runs again after 300 ms; a 10-line text is then capped at 6
						// lines with an ellipsis, and the expand label is shown.
						if(holder.commentContent.getLineCount()==0){
							holder.commentContent.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									if(hl.commentContent.getLineCount()>6){
										hl.commentContent.setMaxLines(6);
										hl.commentContent.setEllipsize(TruncateAt.END);
										hl.extend.post(new Runnable() {
											@Override
											public void run() {
												hl.extend.setVisibility(View.VISIBLE);
											}
										});
									}else{
										hl.extend.setVisibility(View.GONE);
									}
								}
							}, 300);
						}else{
							if(hl.commentContent.getLineCount()>6){
								hl.extend.setVisibility(View.VISIBLE);
								hl.commentContent.setMaxLines(6);
								hl.commentContent.setEllipsize(TruncateAt.END);
							}else{
								holder.extend.setVisibility(View.GONE);
							}
						}
					}
				}
			} else {
				// With no images, the grid is hidden. If the content is empty, the immediate else
				// branch checks whatever line count the label already has.
				holder.myGridview.setVisibility(View.GONE);
				final ViewHolder hl=holder;
				if(!Tool.isEmpty(list.get(position).content) && holder.commentContent.getLineCount()==0){
					holder.commentContent.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(hl.commentContent.getLineCount()>6){
								hl.commentContent.setMaxLines(6);
								hl.commentContent.setEllipsize(TruncateAt.END);
								hl.extend.post(new Runnable() {
									@Override
									public void run() {
										hl.extend.setVisibility(View.VISIBLE);
									}
								});
							}else{
								hl.extend.setVisibility(View.GONE);
							}
						}
					}, 300);
				}else{
					if(hl.commentContent.getLineCount()>6){
						hl.extend.setVisibility(View.VISIBLE);
						hl.commentContent.setMaxLines(6);
						hl.commentContent.setEllipsize(TruncateAt.END);
					}else{
						hl.extend.setVisibility(View.GONE);
					}
				}
			}
		} else if ("2".equals(list.get(position).type)) {  //转发
			// Type "2" shows the entry's own text as plain text in articleContent, and the
			// referred entry's text or activity inside a block that is grey when refer or sharing
			// is set.
			holder.desOne.setVisibility(View.VISIBLE);
			holder.desOne.setText("转发自");
			if (Tool.isEmpty(list.get(position).refer)
					&& Tool.isEmpty(list.get(position).sharing)) {
				holder.hasBackLayout.setBackgroundResource(0);
			} else {
				holder.hasBackLayout.setBackgroundColor(context.getResources()
						.getColor(R.color.lightgray_bg_zf));
			}

			// The name of the referred entry's author; it is clickable (see the listener below).
			if (!Tool.isEmpty(list.get(position).refer)) {// 不能为空
				holder.otherName.setVisibility(View.VISIBLE);
				holder.otherName.setText(list.get(position).refer.user_name);
			} else {
				holder.otherName.setVisibility(View.GONE);
			}
			if (!Tool.isEmpty(list.get(position).content)) {
				holder.articleContent.setVisibility(View.VISIBLE);
				holder.articleContent.setText(list.get(position).content);
			} else {
				holder.articleContent.setVisibility(View.GONE);
			}

			// When refer carries a sharing object, only its title is shown; the grid and the text
			// area stay hidden.
			if (!Tool.isEmpty(list.get(position).refer)
					&& !Tool.isEmpty(list.get(position).refer.sharing)) {// 转发活动
				holder.huodongLayout.setVisibility(View.VISIBLE);
				holder.commentContent.setVisibility(View.GONE); // 评论
				holder.extend.setVisibility(View.GONE); // 扩展评论
				holder.myGridview.setVisibility(View.GONE);
				if(!Tool.isEmpty(list.get(position).refer.sharing.title)){
					holder.theme.setVisibility(View.VISIBLE);
					holder.theme.setText(list.get(position).refer.sharing.title);
				}else{
					holder.theme.setVisibility(View.GONE);
				}
			} else {// 不是转发活动
				holder.huodongLayout.setVisibility(View.GONE);
				// The referred entry's text goes into commentContent with emoji conversion, and
				// gets the same 6-line cap and delayed measuring as type "1".
				if (!Tool.isEmpty(list.get(position).refer)
						&& !Tool.isEmpty(list.get(position).refer.content)) {
					holder.commentContent.setVisibility(View.VISIBLE); // 评论
					holder.commentContent.setText(EmojiManager.convertNormalStringToSpannableString(context, list.get(position).refer.content));
					final ViewHolder hl=holder;
					if(holder.commentContent.getLineCount()==0){
						holder.commentContent.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								if(hl.commentContent.getLineCount()>6){
									hl.commentContent.setMaxLines(6);
									hl.commentContent.setEllipsize(TruncateAt.END);
									hl.extend.post(new Runnable() {
										@Override
										public void run() {
											hl.extend.setVisibility(View.VISIBLE);
										}
									});
								}else{
									hl.extend.setVisibility(View.GONE);
								}
							}
						}, 300);
					}else{
						if(hl.commentContent.getLineCount()>6){
							hl.extend.setVisibility(View.VISIBLE);
							hl.commentContent.setMaxLines(6);
							hl.commentContent.setEllipsize(TruncateAt.END);
						}else{
							hl.extend.setVisibility(View.GONE);
						}
					}
					
				} else {
					holder.commentContent.setVisibility(View.GONE); // 评论
					holder.extend.setVisibility(View.GONE); // 扩展评论
				}
				// Referred images use MyGridAdapter2, while type "1" images use MyGridAdapter.
				if (!Tool.isEmpty(list.get(position).refer)
						&& !Tool.isEmpty(list.get(position).refer.images)
						&& list.get(position).refer.images.length > 0) {
					holder.myGridview.setVisibility(View.VISIBLE);
					holder.myGridview.setAdapter(new MyGridAdapter2(list.get(
							position).refer.images, context));
				} else {
					holder.myGridview.setVisibility(View.GONE);
				}
			}
		} else if ("3".equals(list.get(position).type)) {
			// Type "3" shows only the title of the entry's own sharing object, on grey backing;
			// the text areas, the grid and otherName are hidden.
			holder.desOne.setVisibility(View.VISIBLE);
			holder.desOne.setText("发布一个活动");
			holder.articleContent.setVisibility(View.GONE);
			holder.commentContent.setVisibility(View.GONE); // 评论
			holder.extend.setVisibility(View.GONE); // 扩展评论
			holder.myGridview.setVisibility(View.GONE);
			holder.otherName.setVisibility(View.GONE);
			holder.hasBackLayout.setBackgroundColor(context.getResources()
					.getColor(R.color.lightgray_bg_zf));
			holder.huodongLayout.setVisibility(View.VISIBLE);
			if(!Tool.isEmpty(list.get(position).sharing) && !Tool.isEmpty(list.get(position).sharing.title)){
				holder.theme.setVisibility(View.VISIBLE);
				holder.theme.setText(list.get(position).sharing.title);
			}else{
				holder.theme.setVisibility(View.GONE);
			}
		}
		
		final ViewHolder hl=holder;
		holder.extend.setOnClickListener(new View.OnClickListener() {
			// The flag belongs to this listener instance, so each row's state lasts only until the
			// row is bound again.
			Boolean flag = true; 
			@Override
			public void onClick(View v) {
				
				if(flag){
					flag = false;
					hl.commentContent.setEllipsize(null);
					// setSingleLine(false) lifts the line limit, so together with removing the
					// ellipsis it shows the full text. The other branch restores the 6-line cap.
					hl.commentContent.setSingleLine(flag);
					hl.extend.setText("收缩");
				}else{
					flag = true;
					hl.commentContent.setMaxLines(6);
					hl.commentContent.setEllipsize(TruncateAt.END);
					hl.extend.setText("展开");
				}
			}
		});

		holder.photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(context, DynamicMyCompanyActivity.class);
				// The avatar sends only user_id; the name label below also sends user_name.
				in.putExtra("user_id", list.get(position).user_id);
				context.startActivity(in);
			}
		});
		holder.username.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent in = new Intent(context, DynamicMyCompanyActivity.class);
				in.putExtra("user_id", list.get(position).user_id);
				in.putExtra("user_name", list.get(position).user_name);
				context.startActivity(in);
			}
		});

		holder.otherName.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent in = new Intent(context, DynamicMyCompanyActivity.class);
				// Reads refer without a null check. otherName is visible only when refer is set,
				// and the other branches hide it.
				in.putExtra("user_id", list.get(position).refer.user_id);
				in.putExtra("user_name", list.get(position).refer.user_name);
				context.startActivity(in);
			}
		});

		holder.pinlun.setOnClickListener(new View.OnClickListener() { // 评论

			public void onClick(View v) {
				// Prepares a plain comment on this row. It stores pos and dynamicId and clears the
				// text box's tag and hint and the panel's tag, so no replied_user_id or
				// replied_user_name carries over from a reply. Then it shows the panel and the
				// emoji sender.
				SoftInputMethodUtil.showSoftInput(context);
				pos = position;
				msg.setTag(null);
				msg.setHint(null);
				msg.requestFocus();
				pinglun.setTag(null);
				pinglun.setVisibility(View.VISIBLE);
				dynamicId = list.get(position).dynamic_id;
				UtilFragment.replaceFragment(R.id.rlContainer_dynamic, emojiSender, context);
			}
		});

		holder.zhuanfa.setOnClickListener(new View.OnClickListener() { // 转发
					public void onClick(View v) {
						// Forwarding and deleting are handled by the activity; delete also
						// receives the row index.
						context.zhuanfa(list.get(position).dynamic_id);
					}
				});

		holder.delete.setOnClickListener(new View.OnClickListener() { // 删除
					public void onClick(View v) {
						context.delete(list.get(position).dynamic_id, position);
					}
				});

		holder.myGridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> adapterView,
							View view, int mposition, long id) {
						// Builds an array of full-size image URLs that matches the grid's order,
						// so mposition picks the tapped image. The entry's own images are used for
						// type "1", and the referred entry's images for type "2" without sharing.
						// In any other case the array stays null.
						String[] imageStrings = null;
						if ("1".equals(list.get(position).type)) {
							imageStrings = new String[list.get(position).images.length];
							for (int i = 0; i < list.get(position).images.length; i++) {
								imageStrings[i] = list.get(position).images[i].original_image_url;
							}

						} else if ("2".equals(list.get(position).type)
								&& Tool.isEmpty(list.get(position).sharing)) {
							if (!Tool.isEmpty(list.get(position).refer)) {
								imageStrings = new String[list.get(position).refer.images.length];
								for (int i = 0; i < list.get(position).refer.images.length; i++) {
									imageStrings[i] = list.get(position).refer.images[i].original_image_url;
								}
							}
						}
						imageBrower(mposition, imageStrings);
					}
				});
		return convertView;
	}

	/**
	 * Starts the image pager with the URL array and the starting index. FLAG_ACTIVITY_NEW_TASK is
	 * added to the intent.
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	/**
	 * Caches the row's child views so that reused rows skip the findViewById lookups; it is stored
	 * as the row view's tag.
	 */
	private class ViewHolder {
		ImageView photo;
		TextView username;
		TextView otherName;
		TextView articleContent;
		TextView commentContent;
		TextView extend;
		LinearLayout hasBackLayout;
		LinearLayout huodongLayout;
		NoScrollGridView myGridview;
		MyListView myListView;
		TextView pinlun;
		TextView zhuanfa;
		TextView time;
		TextView theme;
		TextView delete;
		TextView desOne;
		TextView photo_txt;
	}
	
	
	/**
	 * 评论的接口
	 */
	public Interactive interactive = new Interactive() {
		
		@Override
		public void onPreExecute(int tag) {
			
		}
		
		// Runs the HTTP call for tag 1 and returns the raw response string for onPostExecute; any
		// other tag returns null.
		@Override
		public Object doInBackground(Object o, int tag) {
			if (tag != 1) {
				return null;
			}
			
			String result = null;
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", MyApplication.getInstance().getUser_id());
			params.put("dynamic_id", String.valueOf(o));
			// The tag is cleared when a row's comment button is tapped, so a replied_user_id is
			// sent only if other code has set the tag since.
			if(msg.getTag()!=null){
				params.put("replied_user_id", msg.getTag().toString());
			}
			params.put("content", msg.getText().toString());
			result = RequestDataManager.GetResultByParam("/api/userdynamic/addcomment", params);
			Log.i("msg", "商圈中的评论或回复评论  result:::" + result);
			return result;
		}
		
		// Parses the response. On success it adds the comment to the list locally instead of
		// fetching the list again.
		@Override
		public void onPostExecute(Object o, int tag) {
			if (tag != 1) {
				return;
			}
			
			PublishComment res = new PublishComment();
			try {
				res = JsonDataGetApi.getObject(String.valueOf(o), res);
				// A result of "0" counts as success. The new comment's id is read from the first
				// element of data.
				if (res.getResult().equals("0")) {

					String comment_id = res.getData()[0].comment_id;

					// The comment type is a nested inner class, so each enclosing instance has to
					// be created in turn before a comment object can be made.
					UserBusinessInfoList obj = new UserBusinessInfoList();
					InfoList obj4 = obj.new InfoList();
					InfoList.update obj3 = obj4.new update();
					InfoList.update.comment obj2 = obj3.new comment();
					obj2.comment_content = msg.getText().toString();
					obj2.comment_user_name = username.getText().toString();
					obj2.comment_id = comment_id;
					if(pinglun.getTag() != null){
						obj2.replied_user_name = pinglun.getTag().toString();
					}
					// If the row at pos has no comments yet, it gets a new one-item list, even
					// when is_comment_reply is set; in that case the flag stays true.
					if (Tool.isEmpty(list.get(pos).comments)) {// 没有评论就增加评论
						ArrayList<InfoList.update.comment> alist = new ArrayList<InfoList.update.comment>();
						alist.add(obj2);
						list.get(pos).comments = alist;

					} else {

						if (is_comment_reply){																	// 回复
							// Adding at index size() appends the reply to the end of that row's
							// comments.
							list.get(comment_pos).comments
								.add(list.get(comment_pos).comments.size(), obj2);
							Log.i("MyLog", "comment_pos----------" + comment_pos);
							is_comment_reply =false;
						} else {                               				                       // 评论

							list.get(pos).comments
									.add(list.get(pos).comments.size(), obj2);
							Log.i("MyLog", "pos----------" + pos);
						}
					}
					// Rebinds all rows so the new comment appears, then clears the reply name and
					// hides the input panel through the emoji sender.
					notifyDataSetChanged();
					pinglun.setTag(null);
					emojiSender.setSenderPanGONE(pinglun);

				} else {
					ToastUtil.showToastWaring(context, "评论发表失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToastWaring(context, "评论发表失败");
			}
			
		}

		@Override
		public void onCancelled(int tag) {
			
		}
	};
	
	
	/**
	 * 得到相应的时间
	 */
	public String getStandardDate(String timeStr) {

		// timeStr is in epoch seconds, hence the *1000 below. Whole units, rounded down. Example
		// for 90 s ago: mill=90, minute=1, hour=0, day=0, giving "1分钟前". Long.parseLong throws
		// NumberFormatException on non-numeric text; the caller only screens out empty values.
		StringBuffer sb = new StringBuffer();
		long t = Long.parseLong(timeStr);
		long time = System.currentTimeMillis() - (t * 1000);
		// time / 1000 is long division, so mill is already whole seconds and the ceil has no
		// effect; 2500 ms gives 2.
		long mill = (long) Math.ceil(time / 1000);// 秒前
		long minute = (long) Math.floor(time / 60 / 1000.0f);// 分钟前
		long hour = (long) Math.floor(time / 60 / 60 / 1000.0f);// 小时
		long day = (long) Math.floor(time / 24 / 60 / 60 / 1000.0f);// 天前

		// The largest unit that is at least 1 is used: 30 h gives day=1, shown as "1天前".
		if (day > 0) {
			sb.append(day + "天");
		} else if (hour > 0) {
			if (hour >= 24) {
				sb.append("1天");
			} else {
				sb.append(hour + "小时");
			}
		} else if (minute > 0) {
			if (minute == 60) {
				sb.append("1小时");
			} else {
				sb.append(minute + "分钟");
			}
		} else if (mill - 1 > 0) {
			if (mill == 60) {
				sb.append("1分钟");
			} else {
				sb.append(mill + "秒");
			}
		} else {
			sb.append("刚刚");
		}
		// Every unit text gets the "前" suffix; only "刚刚" is returned without it.
		if (!sb.toString().equals("刚刚")) {
			sb.append("前");
		}
		return sb.toString();
	}
}
