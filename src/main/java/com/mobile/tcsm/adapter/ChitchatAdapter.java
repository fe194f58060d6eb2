/*
 * Renders a chat conversation as a list of bubbles and sends the messages the user posts in it.
 * Rows whose sender id matches MyApplication's user id go on the right and all other rows go on
 * the left, each drawn by message type: "1" is text, "2" is voice and "3" is an image. A row
 * flagged as uploading starts a request through the host BaseActivity's exeRequest with
 * mInteractive. mInteractive posts the row in the background, then writes the server's answer back
 * into the row, saves a MyChat to the database and broadcasts the outcome. One static MediaPlayer
 * plays voice messages, and the last* fields remember which row is playing so a tap on another row
 * stops it first. chatType (21 personal, 22 community, 23 NPC) picks the endpoint, the stored
 * type_id, the name labels and the NPC avatar.
 */
package com.mobile.tcsm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.common.CommonUserDetail;
import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.dbbean.MyChat;
import com.mobile.tcsm.dialog.ChatPopWindow;
import com.mobile.tcsm.jsonbean.ChatData.DataActivity.ChatContent;
import com.mobile.tcsm.jsonbean.CommunityChat;
import com.mobile.tcsm.jsonbean.NPCChat;
import com.mobile.tcsm.jsonbean.PersonalChat;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.addressbook.ProsonInfoActivity;
import com.mobile.tcsm.ui.businessmess.ChitchatActivity;
import com.mobile.tcsm.utils.ActivityUtil;
import com.mobile.tcsm.utils.LinkMovementClickMethod;
import com.mobile.tcsm.utils.NoLineClickSpan;
import com.mobile.tcsm.utils.StringUtils;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.utils.UtilApp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrario.chat.manager.EmojiManager;
import com.brivaren.samecitybusiness.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalBitmap;

/**
 * The Activity passed in must be a BaseActivity, because sending casts mContext to it. Only a
 * reference to the list is stored, so edits made here, such as new content or chat_id after an
 * upload, are seen by whoever else holds that list.
 */
public class ChitchatAdapter extends BaseAdapter {

	// 21:个人对话 22：社群对话 23:NPC对话
	private int chatType = 0;
	private Activity mContext;
	/**
	 * Static, so all adapters share one field, and each constructor call replaces it with a fresh
	 * player; code that reaches ChitchatAdapter.player gets the most recently built one.
	 */
	public static MediaPlayer player;
	private SharedPreferences sharedPreferences;
	private LayoutInflater mInflater;
	private ArrayList<ChatContent> chatContentlist;
	/**
	 * Row index of the voice message that was last started; -1 until the first playback.
	 */
	private int lastAudioPosition = -1;
	/**
	 * These three hold the animation and icons of the row that started playback, so a tap on
	 * another row can stop that row's animation and restore its icon even though its views are not
	 * at hand.
	 */
	private AnimationDrawable lastAnimation = null;
	private ImageView lastBackGround = null;
	private ImageView lastOpenAnimation = null;
	/**
	 * Width in pixels; bubbles are capped at 4/7 of it.
	 */
	private int screenWidth = 0;
	private FinalBitmap finalBitmap = null;
	AQuery aq;

	private String receiverId;

	/**
	 * receiverId is the friend id in personal chat and the community id in community chat. It is
	 * sent as receiver_id or community_id and is stored as community_id in every saved MyChat,
	 * with "-1" stored when it is null.
	 */
	public ChitchatAdapter(Activity context, ArrayList<ChatContent> list,
			int type, String receiverId, int screenWidth) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.chatContentlist = list;
		this.chatType = type;
		this.receiverId = receiverId;
		this.screenWidth = screenWidth;
		// Holds the "font" setting that initConvertView reads when a row view is first built.
		this.sharedPreferences = context.getSharedPreferences("tcsm_settings",
				Context.MODE_PRIVATE);
		player = new MediaPlayer();
		finalBitmap = FinalBitmap.create(mContext); 
		aq = new AQuery(context);
	}

	public int getCount() {
		// A null list reports zero rows, so the ListView asks for no views.
		return chatContentlist != null ? chatContentlist.size() : 0;
	}


	public Object getItem(int position) {
		// No bounds check is made, so a position past the list's end throws from ArrayList.get.
		return chatContentlist != null ? chatContentlist.get(position) : null;
	}

	public long getItemId(int position) {
		// The id is the position itself, so ids are not stable when rows are inserted before
		// others.
		return position;
	}



	/**
	 * Binding runs in a fixed order: pre-cache voice, get a holder, show the name labels, the time
	 * header and the send state, pick the side, then attach all listeners. Listeners are
	 * reattached on every bind because a reused view still carries closures over the old position.
	 */
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		//如果文件存在则不必操作。
		if (chatContentlist.get(position).getType().equals("2")&&
				(aq.getCachedFile(chatContentlist.get(position).getContent()) == null||!aq.getCachedFile(chatContentlist.get(position).getContent()).exists())) {
			//两天过期
			aq.cache(chatContentlist.get(position).getContent(), 172800000);
		}
		ViewHolder holder;
		// findViewById runs only when a view is inflated, and initConvertView's font enlargement
		// runs with it. A reused view keeps its enlarged sizes and does not grow again on each
		// bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.chitchatadapter, parent,
					false);
			initConvertView(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}



		// 社群名称
		if (this.chatType == 22) {
			// Other chat types never touch these labels, so they keep whatever visibility the
			// layout gives them.
			setGroupChatView(position, holder);
		}


		// 群时间显示
		setChatTimeView(position, holder);

		// 上传状态显示
		if(chatContentlist.get(position).isUploading()){
			holder.bar.setVisibility(View.VISIBLE);
			holder.warn.setVisibility(View.GONE);
			chatContentlist.get(position).setUploading(false);
			Log.i("msg", "---------------upload-------------");
			sendMsg(chatType,position);
		}else if(chatContentlist.get(position).isFailed()){
			holder.bar.setVisibility(View.GONE);
			holder.warn.setVisibility(View.VISIBLE);
		}else{
			holder.bar.setVisibility(View.GONE);
			holder.warn.setVisibility(View.GONE);
		}

		// 判断是对全数据的显示问题
		if (!MyApplication.getInstance().getUser_id().equals(
				chatContentlist.get(position).getSender_id())) {// 判断是否为自己的
			setChatToView(position, holder);
		} else {
			setChatSelfView(position, holder);
		}

		// 长按事件的监控
		setOnLongClickEvent(position, holder);

		// 重发按钮的事件监听
		final ViewHolder holder1 = holder;
		// A resend hides the warning and shows the progress bar at once, then sends the same row
		// position again through sendMsg.
		holder.warn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				holder1.warn.setVisibility(View.GONE);
				holder1.bar.setVisibility(View.VISIBLE);
				sendMsg(chatType,position);
			}
		});

		// 添加个人对话头像事件监听
		setAvatarClickListener(position, holder);

		// 单击事件于播放语音
		final AnimationDrawable leftAnimation = (AnimationDrawable) holder.leftAudio2
				.getDrawable();
		setLeftContentClickListener(position, holder, leftAnimation);

		final AnimationDrawable rightAnimation = (AnimationDrawable) holder.rightAudio2
				.getDrawable();
		setRightContentClickListener(position, holder, rightAnimation);

		return convertView;
	}



	/**
	 * The code given to exeRequest equals chatType, and mInteractive branches on that same code as
	 * id to pick the endpoint and the response type. Any type other than 21, 22 or 23 sends
	 * nothing.
	 */
	private void sendMsg(int type, int pos){
		switch (type) {
		case 21:{
			((BaseActivity)mContext).exeRequest(21, pos, mInteractive);
			break;}
		case 22:
			((BaseActivity)mContext).exeRequest(22, pos, mInteractive);
			break;
		case 23:
			((BaseActivity)mContext).exeRequest(23, pos, mInteractive);
			break;
		}
	}


	/**
	 * Builds the MyChat used to update a stored row when a voice message is marked heard. It
	 * copies the row's fields but not its local id, and the caller's where clause matches on
	 * chat_id.
	 */
	private MyChat updateData(ChatContent chatContent, MyChat chat) {
		Log.i("msg", "updateData  id::"+chatContent.getId()
				+",chat_id::"+chatContent.getChat_id()
				+",Content::"+chatContent.getContent()
				+",Create_time::"+chatContent.getCreate_time()
				+",Duration::"+chatContent.getDuration()
				+",Image_id::"+chatContent.getImage_id()
				+",Image_url::"+chatContent.getImage_url()
				+",Sender_id::"+chatContent.getSender_id()
				+",Sender_name::"+chatContent.getSender_name()
				+",getType::"+chatContent.getType()
				+",getType_id::"+chatContent.getType_id()
				+",Community_id::"+chatContent.getCommunity_id()
				+",Group_time::"+chatContent.getGroup_time()
				+",Receiver_id::"+chatContent.getReceiver_id());

		chat.setChat_id(chatContent.getChat_id());
		chat.setContent(chatContent.getContent());
		chat.setCreate_time(chatContent.getCreate_time());
		chat.setDuration(chatContent.getDuration());
		chat.setImage_id(chatContent.getImage_id());
		chat.setImage_url(chatContent.getImage_url());
		chat.setSender_id(chatContent.getSender_id());
		chat.setSender_name(chatContent.getSender_name());
		chat.setType(chatContent.getType());
		// A type_id of zero or less counts as missing and is derived from chatType: 21 gives 1, 22
		// gives 2, 23 gives 3. For example, a community row with type_id 0 is stored with 2.
		if (chatContent.getType_id() <= 0) {
			if (chatType == 21) {
				chat.setType_id(1);
			} else if (chatType == 22) {
				chat.setType_id(2);
			} else if (chatType == 23) {
				chat.setType_id(3);
			}
		} else {
			chat.setType_id(chatContent.getType_id());
		}
		chat.setCommunity_id(chatContent.getCommunity_id());
		chat.setGroup_time(chatContent.getGroup_time());
		// Always "false", because the only caller is the tap that marks a voice message as heard.
		chat.setUnRead("false");
		chat.setReceiver_id(chatContent.getReceiver_id());

		return chat;
	}

	/**
	 * Builds the stored copy of an NPC message the user has just sent, from the first element of
	 * the server's data array, which therefore must be non-empty. The avatar fields come from
	 * CommonUserDetail.userdetail, the sender is the logged-in user, and receiver_id is fixed at
	 * "-1".
	 */
	private MyChat getDataFrom(NPCChat chatContent, MyChat myChat, int typeId,
			String communityId, ChatContent content) {
		myChat.setChat_id(chatContent.getData()[0].getChat_id());
		myChat.setContent(chatContent.getData()[0].getContent());
		myChat.setCreate_time(chatContent.getData()[0].getCreate_time());
		// Duration is copied only when the server returns one, so other rows keep MyChat's own
		// value.
		if (chatContent.getData()[0].getDuration() != null) {
			myChat.setDuration(chatContent.getData()[0].getDuration());
		}
		// The image fields are the logged-in user's profile picture, not the message image; the
		// message content carries that.
		myChat.setImage_id(CommonUserDetail.userdetail.getData()[0].image_id);
		myChat.setImage_url(CommonUserDetail.userdetail.getData()[0].image_url);
		myChat.setType(chatContent.getData()[0].getType());
		myChat.setType_id(typeId);
		myChat.setCommunity_id(communityId == null ? "-1" : communityId);
		myChat.setGroup_time(content.getGroup_time());
		myChat.setSender_id(MyApplication.getInstance().getUser_id());
		myChat.setReceiver_id("-1");
		myChat.setUnRead("false");
		// The original image address is kept only when the server sends one, for use by the image
		// browser.
		if(chatContent.getData()[0].getOriginal_image()!=null)
			myChat.setOriginal_image(chatContent.getData()[0].getOriginal_image());
		return myChat;
	}

	/**
	 * Builds the stored copy of a community message the user has just sent. Unlike the NPC form,
	 * sender_id comes from the server's first data element, and receiver_id and sender_name are
	 * left unset.
	 */
	private MyChat getDataFrom(CommunityChat chatContent, MyChat myChat,
			int typeId, String communityId, ChatContent content) {
		Log.w("进入存社群对话：" + chatContent);
		myChat.setChat_id(chatContent.getData()[0].getChat_id());
		myChat.setContent(chatContent.getData()[0].getContent());
		myChat.setCreate_time(chatContent.getData()[0].getCreate_time());
		if (chatContent.getData()[0].getDuration() != null) {
			myChat.setDuration(chatContent.getData()[0].getDuration());
		}
		myChat.setImage_id(CommonUserDetail.userdetail.getData()[0].image_id);
		myChat.setImage_url(CommonUserDetail.userdetail.getData()[0].image_url);
		myChat.setSender_id(chatContent.getData()[0].getSender_id());
		myChat.setType(chatContent.getData()[0].getType());
		myChat.setType_id(typeId);
		myChat.setCommunity_id(communityId == null ? "-1" : communityId);
		myChat.setGroup_time(content.getGroup_time());
		myChat.setUnRead("false");
		if(chatContent.getData()[0].getOriginal_image()!=null)
			myChat.setOriginal_image(chatContent.getData()[0].getOriginal_image());
		return myChat;
	}

	// 个人对话
	private MyChat getDataFrom(PersonalChat chatContent, MyChat myChat,
			int typeId, String communityId, ChatContent content) {
		Log.w("进入存个人对话：" + chatContent);
		myChat.setChat_id(chatContent.getData()[0].getChat_id());
		myChat.setContent(chatContent.getData()[0].getContent());
		myChat.setCreate_time(chatContent.getData()[0].getCreate_time());
		if (chatContent.getData()[0].getDuration() != null) {
			myChat.setDuration(chatContent.getData()[0].getDuration());
		}
		myChat.setImage_id(CommonUserDetail.userdetail.getData()[0].image_id);
		myChat.setImage_url(CommonUserDetail.userdetail.getData()[0].image_url);
		myChat.setSender_id(chatContent.getData()[0].getSender_id());
		myChat.setSender_name(content.getSender_name());
		myChat.setReceiver_id(chatContent.getData()[0].getReceiver_id());
		myChat.setType(chatContent.getData()[0].getType());
		myChat.setType_id(typeId);
		myChat.setCommunity_id(communityId == null ? "-1" : communityId);
		myChat.setGroup_time(content.getGroup_time());
		myChat.setUnRead("false");
		if(chatContent.getData()[0].getOriginal_image()!=null)
			myChat.setOriginal_image(chatContent.getData()[0].getOriginal_image());
		return myChat;
	}

	// 播放语音控制时间和信息
	private void controlMediaPlayer(final MediaPlayer player,
			final String dataSource, boolean isStart,
			final AnimationDrawable animation, final ImageView background,
			final ImageView openAnimation) {
		if (isStart) {
			try {
				background.setVisibility(View.GONE);
				openAnimation.setVisibility(View.VISIBLE);
				animation.start();
				// reset returns the player to its idle state. setDataSource is only allowed from
				// that state, and the player may still be prepared or stopped from an earlier
				// message.
				player.reset();
				// A cached file that exists is played from its absolute path.
				if (aq.getCachedFile(dataSource) != null&&aq.getCachedFile(dataSource).exists()){
					Log.i("本地语音文件存在");
					player.setDataSource(aq.getCachedFile(dataSource).getAbsolutePath());
				} else{
					Log.i("本地语音文件no exits");
					//一天过期
					aq.cache(dataSource, 1000*60*60*24);
					player.setDataSource(dataSource);
				}
				// prepareAsync() readies the source off the UI thread, including fetching it when
				// the source is a URL, and playback starts once it is prepared.
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
				player.prepareAsync();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				animation.stop();
				background.setVisibility(View.VISIBLE);
				openAnimation.setVisibility(View.GONE);
			} catch (IOException e) {
				e.printStackTrace();
				animation.stop();
				background.setVisibility(View.VISIBLE);
				openAnimation.setVisibility(View.GONE);
			}
		} else {
			// Both checks allow for a player that is not playing, as when the stop targets a row
			// whose message has already finished.
			if (animation != null && animation.isRunning()) {
				animation.stop();
			}
			if (player != null && player.isPlaying()) {
				player.stop();
			}
			background.setVisibility(View.VISIBLE);
			openAnimation.setVisibility(View.GONE);
		}
		// When playback ends on its own, the player is stopped and the row returns to its static
		// icon; isPlaying then reports false, so the next tap on any row starts fresh.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (player != null) {
					player.stop();
				}
				if (animation != null && animation.isRunning()) {
					animation.stop();
				}
				background.setVisibility(View.VISIBLE);
				openAnimation.setVisibility(View.GONE);
			}
		});
		// On error the player is reset rather than stopped, which puts it back in the idle state
		// the next setDataSource needs, and a toast tells the user playback failed.
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(mContext, "播放时发生错误", Toast.LENGTH_SHORT).show();
				if (player != null) {
					player.reset();
				}
				if (animation != null && animation.isRunning()) {
					animation.stop();
				}
				background.setVisibility(View.VISIBLE);
				openAnimation.setVisibility(View.GONE);
				// Returning true marks the error as handled, so OnCompletionListener is not
				// called as well.
				return true;
			}
		});
	}

	/**
	 * Voice bubbles grow with length at 15 px per second plus 50 dp, capped at 4/7 of the screen.
	 * For example, on a 1080 px screen the cap is 4320 / 7 = 617; with 50 dp equal to 150 px, 10
	 * seconds gives 300 px and 40 seconds gives 750, which is cut to 617. A duration must be null,
	 * "null" or numeric text, since parseInt throws on anything else.
	 */
	private void setAudioDip(String duration, LinearLayout audioLayout,
			TextView contentTv) {
		android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) audioLayout
				.getLayoutParams();
		if (duration != null && !duration.equals("null")&& Integer.parseInt(duration) > 0) {
			// The multiplication is done before the division, so integer division drops only the
			// final remainder.
			if (Integer.parseInt(duration) * 15 + ActivityUtil.dip2px(mContext, 50.0f) >= screenWidth * 4 / 7) {
				params.width = screenWidth * 4 / 7;
			} else {
				params.width = Integer.parseInt(duration) * 15
						+ ActivityUtil.dip2px(mContext, 50.0f);
			}
		} else {
			// Rows with no positive duration wrap their content, and the text view's max width
			// takes over as the cap.
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			contentTv.setMaxWidth(screenWidth * 4 / 7);
		}
		audioLayout.setLayoutParams(params);
	}

	/**
	 * ChitchatActivity.flag is a static shared with that activity and is cleared before the
	 * profile screen opens. The sender id travels as the "friend_id" extra.
	 */
	private void sendToPersonalInfoActivity(String friendId) {
		ChitchatActivity.flag = false;
		Intent intent = new Intent(mContext, ProsonInfoActivity.class);
		intent.putExtra("friend_id", friendId);
		mContext.startActivity(intent);
	}

	/**
	 * Marks every address-like run in the content with a NoLineClickSpan. A match needs at least
	 * three characters before its last dot and two or more letters after it, so a two-letter name
	 * before the dot is not linked. The trailing [#-~]* takes printable ASCII from '#' to '~', so
	 * a space, '!' or '"' ends the link. The scheme is optional and case is ignored.
	 */
	public static SpannableString convertString2Link(Activity activity,
			String content) {
		Pattern pattern = Pattern
				.compile(
						"(http://|https://){0,1}[A-Za-z0-9][A-Za-z0-9\\-\\.]+[A-Za-z0-9]\\.[A-Za-z]{2,}[#-~]*",
						Pattern.CASE_INSENSITIVE);// 解析网址正则表达式
		Matcher m = pattern.matcher(content);
		// The spans are set on a SpannableString built over the content, so the caller gets text
		// with links attached and the String is left as it was.
		SpannableString sps = new SpannableString(content);
		int start_point = 0;// 这个是每次截取匹配的网址起点
		int end_point = -1;
		// The pattern is not anchored, so a URL anywhere in the content matches. After a hit,
		// searching resumes from its end, so one span is added per URL.
		while (m.find(start_point)) {
			// end minus the hit's length equals the match start, so the span covers exactly the
			// matched characters.
			end_point = m.end();// 匹配到的网址的最后一个字的位置
			String hit = m.group();
			ClickableSpan click_span = new NoLineClickSpan(activity, hit);
			sps.setSpan(click_span, end_point - hit.length(), end_point,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Every match is at least five characters long, so moving the start to the match end
			// always advances and the loop ends.
			start_point = end_point;
		}
		return sps;
	}

	// 我自己的数据
	public void setChatSelfView(final int position, ViewHolder holder) {
		holder.left.setVisibility(View.GONE);
		holder.right.setVisibility(View.VISIBLE);

		if (!Tool.isEmpty(mContext.getSharedPreferences("loginMsgSettings",
				Context.MODE_PRIVATE).getString("image_url", null))) {
			holder.rightPhoto.setVisibility(View.VISIBLE);
			holder.rightPhoto_txt.setVisibility(View.INVISIBLE);
			ImageLoader.getInstance().displayImage(
					mContext.getSharedPreferences("loginMsgSettings",
							Context.MODE_PRIVATE).getString("image_url", null),
					holder.rightPhoto);
		} else {
			holder.rightPhoto.setVisibility(View.INVISIBLE);
			holder.rightPhoto_txt.setVisibility(View.VISIBLE);

			if (mContext.getSharedPreferences("loginMsgSettings",
					Context.MODE_PRIVATE).getString("user_name",null)!= null){
				if (StringUtils.isChinese(mContext.getSharedPreferences(
						"loginMsgSettings", Context.MODE_PRIVATE).getString(
								"user_name", null)))
					holder.rightPhoto_txt.setText(mContext.getSharedPreferences(
							"loginMsgSettings", Context.MODE_PRIVATE)
							.getString("user_name", null).substring(0, 1));
				else
					holder.rightPhoto_txt.setText(mContext.getSharedPreferences(
							"loginMsgSettings", Context.MODE_PRIVATE)
							.getString("user_name", null).substring(0, 1));
			}
		}

		// Content wrapped in square brackets is treated as a lone emoji and drawn with no bubble.
		// Otherwise the text goes through link detection and then two EmojiManager conversions,
		// each given the previous SpannableString.
		if ("1".equals(chatContentlist.get(position).getType())) {// 判断是否为文本类型
			holder.rightAudio.setVisibility(View.GONE);
			holder.OneselfDetails.setVisibility(View.VISIBLE);
			holder.iv_chitchatadapter_pic_right.setVisibility(View.GONE);
			// 判断要显示的内容是不是表情，如果是表情就不要绘制背景了
			String right_chat_content = chatContentlist.get(position)
					.getContent();
			if (right_chat_content.startsWith("[")
					&& right_chat_content.endsWith("]")) {
				// A colour of 0 is fully transparent, which removes any bubble left on a reused
				// view.
				holder.right_content_layout.setBackgroundColor(0);
			} else {
				holder.right_content_layout
				.setBackgroundResource(R.drawable.chat_right);
			}

			SpannableString spStringWithLink = convertString2Link(mContext,
					right_chat_content);
			SpannableString spStringWithEmoji = EmojiManager
					.convertNormalStringToSpannableString(mContext,
							spStringWithLink);

			SpannableString spStringWithPic = EmojiManager
					.convertString2PicString(mContext, spStringWithEmoji);

			holder.OneselfDetails.setText(spStringWithPic, BufferType.SPANNABLE);
			// A movement method is what lets the ClickableSpan links react to taps in a TextView.
			holder.OneselfDetails.setMovementMethod(LinkMovementClickMethod
					.getInstance_2());
			// Clearing the duration keeps a reused view from showing a previous voice message's
			// length beside the text.
			holder.right_duration.setText(null);
			holder.rightAudio.setVisibility(View.GONE);
			holder.rightAudio2.setVisibility(View.GONE);
		} else if ("2".equals(chatContentlist.get(position).getType())) {// 判断为音频类型
			holder.rightAudio.setVisibility(View.VISIBLE);
			holder.OneselfDetails.setVisibility(View.GONE);
			holder.iv_chitchatadapter_pic_right.setVisibility(View.GONE);
			// The length is shown followed by two single quotes, for example "12''".
			holder.right_duration.setText(chatContentlist.get(position)
					.getDuration()
					+ "''");
			holder.right_content_layout
			.setBackgroundResource(R.drawable.chat_right);
			// A rebind keeps the animated icon on the row that is playing right now, so scrolling
			// it away and back does not make it look idle; every other row shows the static icon.
			if (lastAudioPosition == position && player.isPlaying()) {
				holder.rightAudio.setVisibility(View.GONE);
				holder.rightAudio2.setVisibility(View.VISIBLE);
			} else {
				holder.rightAudio.setVisibility(View.VISIBLE);
				holder.rightAudio2.setVisibility(View.GONE);
			}
		} else if ("3".equals(chatContentlist.get(position).getType())) {// 如果是图片
			holder.right_content_layout.setBackgroundColor(0);
			holder.rightAudio.setVisibility(View.GONE);
			holder.rightAudio2.setVisibility(View.GONE);
			holder.OneselfDetails.setVisibility(View.GONE);
			holder.iv_chitchatadapter_pic_right.setVisibility(View.VISIBLE);
			holder.right_duration.setText(null);
			if(chatContentlist.get(position).getFile()!=null){
				String pathFile = "file://"+ 
						chatContentlist.get(position).getFile().getAbsolutePath();
				Log.e("position:"+position+" load pathFile:"+pathFile);
				UtilApp.loadImg(mContext, pathFile,holder.iv_chitchatadapter_pic_right,ScaleType.FIT_END);
			}else{

				UtilApp.loadImg(mContext, chatContentlist.get(position).getContent(),holder.iv_chitchatadapter_pic_right,ScaleType.FIT_END);
			}

		}
		// This runs for every type; a row without a positive duration gets a wrap-content bubble
		// with its text capped at 4/7 of the screen width.
		setAudioDip(chatContentlist.get(position).getDuration(),
				holder.right_content_layout, holder.OneselfDetails);
	}

	// 社群其他的数据
	public void setChatToView(final int position, ViewHolder holder) {
		holder.left.setVisibility(View.VISIBLE);
		holder.right.setVisibility(View.GONE);

		// The string "null" counts as no address, as well as an empty value.
		if (!Tool.isEmpty(chatContentlist.get(position).getImage_url())
				&& !"null".equals(chatContentlist.get(position).getImage_url())) {
			Log.i("msg", "imageUrl"
					+ chatContentlist.get(position).getImage_url());
				holder.leftPhoto.setVisibility(View.VISIBLE);
			holder.leftPhoto_txt.setVisibility(View.INVISIBLE);

			// In NPC chat the avatar is always the bundled npc drawable, whether or not the row
			// has an address.
			if (chatType == 23)
				holder.leftPhoto.setImageBitmap(BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.npc));
			else
				ImageLoader.getInstance().displayImage(
						chatContentlist.get(position).getImage_url(),
						holder.leftPhoto);
		} else {
			if (chatType == 23) {
					holder.leftPhoto.setVisibility(View.VISIBLE);

				holder.leftPhoto_txt.setVisibility(View.INVISIBLE);

				holder.leftPhoto.setImageBitmap(BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.npc));
			} else {
				holder.leftPhoto.setVisibility(View.INVISIBLE);

				holder.leftPhoto_txt.setVisibility(View.VISIBLE);
				// A non-null sender_name must not be empty, because substring(0, 1) is taken for
				// the text avatar.
				if (chatContentlist.get(position).sender_name != null) {
					Log.i("msg", "chatContentlist.get(position).sender_name::"
							+ chatContentlist.get(position).sender_name);
					if (StringUtils.isChinese(chatContentlist.get(position).sender_name))
						holder.leftPhoto_txt.setText(chatContentlist
								.get(position).sender_name.substring(0, 1));
					else
						holder.leftPhoto_txt.setText(chatContentlist
								.get(position).sender_name.substring(0, 1));
				}
			}
		}

		if ("1".equals(chatContentlist.get(position).getType())) {// 判断是否为文本的数据类型
			holder.OpponentDetails.setVisibility(View.VISIBLE);
			holder.leftAudio.setVisibility(View.GONE);
			holder.iv_chitchatadapter_pic_left.setVisibility(View.GONE);
			String left_chat_content = chatContentlist.get(position)
					.getContent();
			// The same square-bracket check as the right side decides whether the bubble is
			// dropped for a lone emoji.
			if (left_chat_content.startsWith("[")
					&& left_chat_content.endsWith("]")) {
				holder.left_content_layout.setBackgroundColor(0);
			} else {
				holder.left_content_layout
				.setBackgroundResource(R.drawable.chat_left);
			}
			SpannableString spStringWithLink = convertString2Link(mContext,
					left_chat_content);
			SpannableString spStringWithEmoji = EmojiManager
					.convertNormalStringToSpannableString(mContext,
							spStringWithLink);

			SpannableString spStringWithPic = EmojiManager
					.convertString2PicString(mContext, spStringWithEmoji);

			holder.OpponentDetails.setText(spStringWithPic,
					BufferType.SPANNABLE);
			holder.OpponentDetails.setMovementMethod(LinkMovementClickMethod
					.getInstance_2());
			// Text rows never show the unread dot, which clears it on a view reused from an
			// unheard voice row.
			holder.unreadFlag.setVisibility(View.GONE);
			holder.left_duration.setText(null);
			holder.leftAudio.setVisibility(View.GONE);
			holder.leftAudio2.setVisibility(View.GONE);
		} else if ("2".equals(chatContentlist.get(position).getType())) {// 判断是否为文音频的数据类型
			holder.OpponentDetails.setVisibility(View.GONE);
			holder.leftAudio.setVisibility(View.VISIBLE);
			holder.iv_chitchatadapter_pic_left.setVisibility(View.GONE);
			holder.left_duration.setText(chatContentlist.get(position)
					.getDuration()
					+ "''");
			holder.left_content_layout.setBackgroundResource(R.drawable.chat_left);
			if (lastAudioPosition == position && player.isPlaying()) {
				holder.leftAudio.setVisibility(View.GONE);
				holder.leftAudio2.setVisibility(View.VISIBLE);
			} else {
				holder.leftAudio.setVisibility(View.VISIBLE);
				holder.leftAudio2.setVisibility(View.GONE);
			}
			// Only voice rows show the unread dot, and only while unRead is the string "true"; the
			// left click listener clears it.
			if ("true".equals(chatContentlist.get(position).unRead)) {
				holder.unreadFlag.setVisibility(View.VISIBLE);
			} else {
				holder.unreadFlag.setVisibility(View.GONE);
			}

		} else if ("3".equals(chatContentlist.get(position).getType())) {// 如果接收图片
			holder.left_content_layout.setBackgroundColor(0);
			holder.leftAudio.setVisibility(View.GONE);
			holder.unreadFlag.setVisibility(View.GONE);
			holder.OpponentDetails.setVisibility(View.GONE);
			holder.iv_chitchatadapter_pic_left.setVisibility(View.VISIBLE);
			holder.left_duration.setText(null);
			// For received images the content is the image address; no local file is consulted.
			UtilApp.loadImg(mContext, chatContentlist.get(position).getContent(),holder.iv_chitchatadapter_pic_left,null);
		}
		setAudioDip(chatContentlist.get(position).getDuration(),
				holder.left_content_layout, holder.OpponentDetails);
	}

	/**
	 * In NPC chat the left avatar gets no listener and so opens no profile. Both chatType and the
	 * adapter are fixed, so reused views never carry a listener from another chat type. The right
	 * avatar opens the profile of the row's sender, which on that side is the logged-in user.
	 */
	public void setAvatarClickListener(final int position, ViewHolder holder) {
		if (chatType != 23) {
			holder.leftPhoto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sendToPersonalInfoActivity(chatContentlist.get(position)
							.getSender_id());
				}
			});
			
			holder.leftPhoto_txt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sendToPersonalInfoActivity(chatContentlist.get(position)
							.getSender_id());
				}
			});
			
		}

		holder.rightPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToPersonalInfoActivity(chatContentlist.get(position)
						.getSender_id());
			}
		});

	}

	/**
	 * On a voice row the tap first marks the message heard in memory and in the database, then
	 * plays or stops audio. On an image row with content it opens the image browser at index 0
	 * with the original image.
	 */
	public void setLeftContentClickListener(final int position,
			final ViewHolder holder, final AnimationDrawable leftAnimation) {
		holder.left_content_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("2".equals(chatContentlist.get(position).getType())
						&& !Tool.isEmpty(chatContentlist.get(position)
								.getContent())) {
					// The stored row is updated where chat_id matches, through updateData, which
					// writes unRead as "false".
					if ("true".equals(chatContentlist.get(position).unRead)) {
						chatContentlist.get(position).setUnRead("false");
						holder.unreadFlag.setVisibility(View.GONE);
						// 单引号转义，避免条件语句被篡改
						MyApplication
						.getInstance()
						.getDb()
						.update(updateData(
								chatContentlist.get(position),
								new MyChat()),
								"chat_id='"
										+ String.valueOf(chatContentlist.get(position)
										.getChat_id()).replace("'", "''") + "'");
					}
					// Nothing is playing, so this row starts and is recorded as the current one.
					// This also covers a message that has finished, since completion stops the
					// player.
					if (!player.isPlaying()) {
						controlMediaPlayer(player, chatContentlist.get(
								position).getContent(), true, leftAnimation,
								holder.leftAudio, holder.leftAudio2);
						lastAudioPosition = position;
						lastAnimation = leftAnimation;
						lastBackGround = holder.leftAudio;
						lastOpenAnimation = holder.leftAudio2;
					} else if (player.isPlaying()
							&& lastAudioPosition == position) {
						controlMediaPlayer(player, chatContentlist.get(
								position).getContent(), false, leftAnimation,
								holder.leftAudio, holder.leftAudio2);
					} else if (player.isPlaying()
							&& lastAudioPosition != position) {
						controlMediaPlayer(player, chatContentlist.get(
								lastAudioPosition).getContent(), false,
								lastAnimation, lastBackGround,
								lastOpenAnimation);
						controlMediaPlayer(player, chatContentlist.get(
								position).getContent(), true, leftAnimation,
								holder.leftAudio, holder.leftAudio2);
						lastAudioPosition = position;
						lastAnimation = leftAnimation;
						lastBackGround = holder.leftAudio;
						lastOpenAnimation = holder.leftAudio2;
					}
				} else if ("3".equals(chatContentlist.get(position).getType())
						&& !Tool.isEmpty(chatContentlist.get(position)
								.getContent())) {// 点击图片
					Log.w(chatContentlist.get(position).toString());
					String[] imgs = { chatContentlist.get(position)
							.getOriginal_image() };
					Log.w("做部分提示：" + imgs[0]);
					UtilApp.jumpToImageBrower(mContext, 0, imgs);
				}
			}
		});
	}

	/**
	 * Handles the same play and stop logic and image browsing for the user's own bubbles, without
	 * the unread handling, because that dot only appears on received rows.
	 */
	public void setRightContentClickListener(final int position,
			final ViewHolder holder, final AnimationDrawable rightAnimation) {
		holder.right_content_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Log.i("ChatContent:" + chatContentlist.get(position).toString());
				if ("2".equals(chatContentlist.get(position).getType())
						&& !Tool.isEmpty(chatContentlist.get(position)
								.getContent())) {
					if (!player.isPlaying()) {
						controlMediaPlayer(player, chatContentlist.get(
								position).getContent(), true, rightAnimation,
								holder.rightAudio, holder.rightAudio2);
						lastAudioPosition = position;
						lastAnimation = rightAnimation;
						lastBackGround = holder.rightAudio;
						lastOpenAnimation = holder.rightAudio2;
					} else if (player.isPlaying()
							&& lastAudioPosition == position) {
						controlMediaPlayer(player, chatContentlist.get(
								position).getContent(), false, rightAnimation,
								holder.rightAudio, holder.rightAudio2);
					} else if (player.isPlaying()
							&& lastAudioPosition != position) {
						controlMediaPlayer(player, chatContentlist.get(
								lastAudioPosition).getContent(), false,
								lastAnimation, lastBackGround,
								lastOpenAnimation);
						controlMediaPlayer(player, chatContentlist.get(
								position).getContent(), true, rightAnimation,
								holder.rightAudio, holder.rightAudio2);
						lastAudioPosition = position;
						lastAnimation = rightAnimation;
						lastBackGround = holder.rightAudio;
						lastOpenAnimation = holder.rightAudio2;
					}
				} else if ("3".equals(chatContentlist.get(position).getType())
						&& !Tool.isEmpty(chatContentlist.get(position)
								.getContent())) {// 点击图片
					String[] imgs = { chatContentlist.get(position)
							.getOriginal_image() };
					UtilApp.jumpToImageBrower(mContext, 0, imgs);
				}
			}
		});
	}

	/**
	 * A long press on either text view is forwarded to its bubble, so a single handler shows the
	 * copy popup. The touch listeners swap in a pressed background on ACTION_DOWN and restore it
	 * on ACTION_UP or ACTION_CANCEL, except for lone emoji. They return false so the TextView
	 * still gets the event for link taps and long presses.
	 */
	public void setOnLongClickEvent(final int position, final ViewHolder holder) {
		holder.OneselfDetails.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return holder.right_content_layout.performLongClick();
			}
		});

		holder.OneselfDetails.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				String text = holder.OneselfDetails.getText().toString();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The check is built with OR, so any text that is not wrapped in square
					// brackets at both ends gets the pressed look.
					if (!text.startsWith("[") || !text.endsWith("]")) {
						holder.right_content_layout
						.setBackgroundResource(R.drawable.p7_pressed);
					}

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!text.startsWith("[") || !text.endsWith("]")) {
						holder.right_content_layout
						.setBackgroundResource(R.drawable.p7);
					}

				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (!text.startsWith("[") || !text.endsWith("]")) {
						holder.right_content_layout
						.setBackgroundResource(R.drawable.p7);
					}

				}
				return false;
			}
		});

		holder.OpponentDetails.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return holder.left_content_layout.performLongClick();
			}
		});

		holder.OpponentDetails.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				String text = holder.OpponentDetails.getText().toString();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!text.startsWith("[") || !text.endsWith("]")) {
						holder.left_content_layout
						.setBackgroundResource(R.drawable.ov_pressed);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!text.startsWith("[") || !text.endsWith("]")) {
						holder.left_content_layout
						.setBackgroundResource(R.drawable.ov);
					}
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (!text.startsWith("[") || !text.endsWith("]")) {
						holder.left_content_layout
						.setBackgroundResource(R.drawable.ov);
					}
				}
				return false;
			}
		});
		// A long press on a text bubble shows a popup with one copy entry, and ChatPromptAdapter
		// is given the displayed text. Any other type gets a toast saying the content cannot be
		// copied. Returning true consumes the press, so the bubble's click listener is not fired
		// afterwards.
		holder.left_content_layout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if ("1".equals(chatContentlist.get(position).getType())) {
					List<String> list = new ArrayList<String>();
					list.add("复制");
					ChatPromptAdapter adapter = new ChatPromptAdapter(mContext,
							holder.OpponentDetails.getText().toString());
					adapter.setList(list);
					ChatPopWindow chatPopWindow = new ChatPopWindow(mContext,
							adapter);
					chatPopWindow.showPopupWindow(v);
				} else
					Toast.makeText(mContext, "该内容暂不支持复制",
							Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		// This does the same as the left handler but reads the user's own text view.
		holder.right_content_layout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if ("1".equals(chatContentlist.get(position).getType())) {
					List<String> list = new ArrayList<String>();
					list.add("复制");
					ChatPromptAdapter adapter = new ChatPromptAdapter(mContext,
							holder.OneselfDetails.getText().toString());
					adapter.setList(list);
					ChatPopWindow chatPopWindow = new ChatPopWindow(mContext,
							adapter);
					chatPopWindow.showPopupWindow(v);
				} else
					Toast.makeText(mContext, "该内容暂不支持复制",
							Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}

	/**
	 * Holds the views of one inflated row so rebinding avoids findViewById. Each left field has a
	 * right twin, and the side in use is picked per row by sender.
	 */
	class ViewHolder {
		LinearLayout left_content_layout, right_content_layout;
		TextView OpponentDetails, OneselfDetails;
		RelativeLayout left, right;
		TextView groupTime, left_duration, right_duration;
		ProgressBar bar;
		ImageView warn, unreadFlag;
		ImageView leftAudio, rightAudio;
		ImageView leftAudio2, rightAudio2;// 打开动画
		TextView leftPhoto_txt, rightPhoto_txt, right_community_txt, left_community_txt;
		ImageView leftPhoto, rightPhoto;
		ImageView iv_chitchatadapter_pic_left, iv_chitchatadapter_pic_right;
	}

	/**
	 * Looks up every view once per inflation. With font setting 1 it enlarges the text by 2 px;
	 * getTextSize returns pixels, so a 30 px label becomes 32 px. Because this runs only at
	 * inflation, reused views never enlarge twice.
	 */
	private void initConvertView(View convertView, ViewHolder holder) {
		holder.right_community_txt = (TextView)convertView.findViewById(R.id.right_community_txt);
		holder.left_community_txt = (TextView)convertView.findViewById(R.id.left_community_txt);
		holder.OpponentDetails = (TextView) convertView
				.findViewById(R.id.opponent);
		holder.OneselfDetails = (TextView) convertView
				.findViewById(R.id.oneself);
		holder.left = (RelativeLayout) convertView.findViewById(R.id.left);
		holder.right = (RelativeLayout) convertView.findViewById(R.id.right);
		holder.groupTime = (TextView) convertView.findViewById(R.id.time);
		holder.bar = (ProgressBar) convertView.findViewById(R.id.uploadBar);
		holder.warn = (ImageView) convertView.findViewById(R.id.warn);
		holder.leftAudio = (ImageView) convertView.findViewById(R.id.left_audio);
		holder.leftAudio2 = (ImageView) convertView.findViewById(R.id.left_audio2);
		holder.rightAudio = (ImageView) convertView
				.findViewById(R.id.right_audio);
		holder.rightAudio2 = (ImageView) convertView
				.findViewById(R.id.right_audio2);
		holder.left_content_layout = (LinearLayout) convertView
				.findViewById(R.id.left_content_layout);
		holder.right_content_layout = (LinearLayout) convertView
				.findViewById(R.id.right_content_layout);
		holder.left_duration = (TextView) convertView
				.findViewById(R.id.left_duration);
		holder.right_duration = (TextView) convertView
				.findViewById(R.id.right_duration);
		holder.leftPhoto = (ImageView) convertView
				.findViewById(R.id.other_icon);
		holder.leftPhoto_txt = (TextView) convertView.findViewById(R.id.other_icon_txt);
		holder.rightPhoto = (ImageView) convertView
				.findViewById(R.id.myicon);
		holder.rightPhoto_txt = (TextView) convertView.findViewById(R.id.myicon_txt);
		holder.unreadFlag = (ImageView) convertView
				.findViewById(R.id.unreadFlag);
		holder.iv_chitchatadapter_pic_left = (ImageView) convertView
				.findViewById(R.id.iv_chitchatadapter_pic_left);
		holder.iv_chitchatadapter_pic_right = (ImageView) convertView
				.findViewById(R.id.iv_chitchatadapter_pic_right) ;
		
		// 根据字体来进行修改
		if (sharedPreferences.getInt("font", 0) == 1) {
			holder.OpponentDetails.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
					holder.OpponentDetails.getTextSize() + 2);
			holder.OneselfDetails.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
					holder.OneselfDetails.getTextSize() + 2);
			holder.groupTime.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
					holder.groupTime.getTextSize() + 2);
			holder.left_duration.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
					holder.left_duration.getTextSize() + 2);
			holder.right_duration.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
					holder.right_duration.getTextSize() + 2);
			holder.right_community_txt.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
					holder.right_community_txt.getTextSize() + 2);
			holder.left_community_txt.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
					holder.left_community_txt.getTextSize() + 2);
		}
	}
	
	/**
	 * Both labels are filled on every bind, and only the side whose layout is visible shows on
	 * screen: the user's own name on the right, the row's sender name on the left.
	 */
	private void setGroupChatView(int position, ViewHolder holder){
		holder.right_community_txt.setVisibility(View.VISIBLE);
		holder.left_community_txt.setVisibility(View.VISIBLE);
		holder.right_community_txt.setText(MyApplication.getInstance().getUserName());
		holder.left_community_txt.setText(chatContentlist.get(position).getSender_name());
	}
	
	/**
	 * The header appears only when a row's group_time differs from the previous row's. For
	 * example, times "10:00", "10:00", "10:05" show a header at rows 0 and 2. The current row's
	 * group_time must not be null, because equals is called on it.
	 */
	private void setChatTimeView(int position, ViewHolder holder){
		if (position > 0
				&& chatContentlist
						.get(position)
						.getGroup_time()
						.equals(chatContentlist.get(position - 1)
								.getGroup_time())) {
			holder.groupTime.setVisibility(View.GONE);
		} else {
			holder.groupTime.setVisibility(View.VISIBLE);
			holder.groupTime.setText(chatContentlist.get(position)
					.getGroup_time());
		}
	}
	
	/**
	 * Carries each request from doInBackground to onPostExecute: doInBackground returns the answer
	 * with the row index it was given, and onPostExecute updates that row and fills the broadcast,
	 * so requests in flight together each keep their own row.
	 */
	Interactive mInteractive = new Interactive() {
		// Nothing is shown before a send starts; the row's progress bar was already made visible
		// when the send began.
		@Override
		public void onPreExecute(int id) {
		}
		// On a "0" result the row's content is replaced by the server's address for voice and
		// image rows. A sent voice file is deleted, chat_id and create_time are taken from the
		// server, and a MyChat is saved. Any parse failure, missing data or other result code sets
		// isSuccess to false. The broadcast is sent in every case.
		@Override
		public void onPostExecute(Object result, int id) {
			// The pair packed by doInBackground is opened here: element 1 is the row index and
			// element 0 the raw response, which then replaces result.
			int position = (Integer) ((Object[]) result)[1];
			result = ((Object[]) result)[0];
			// The broadcast's action string is "ChitchatActivity", and its extras tell that screen
			// which row finished and whether it worked.
			Intent intent = new Intent("ChitchatActivity");
			if (id == 21) {
				PersonalChat mPersonalChat = new PersonalChat();

				try {
					mPersonalChat = JsonDataGetApi.getObject(
							String.valueOf(result), mPersonalChat);

					if ("0".equals(mPersonalChat.getResult())) {
						intent.putExtra("isSuccess", true);
						intent.putExtra("chat_id",
								mPersonalChat.getData()[0].getChat_id());

						if ("2".equals(chatContentlist.get(position).getType())) {
							chatContentlist.get(position).setContent(
									mPersonalChat.getData()[0].getContent()
											.trim());
							intent.putExtra("audio_url", mPersonalChat
									.getData()[0].getContent().trim());
							// A voice row must still have its file here, because getFile() is
							// dereferenced before exists is checked.
							if (chatContentlist.get(position).getFile()
									.exists()) {
								chatContentlist.get(position).getFile().delete();
							}
						} else if ("3".equals(chatContentlist.get(position)
								.getType())) {
							chatContentlist.get(position).setContent(
									mPersonalChat.getData()[0].getContent()
											.trim());
							chatContentlist
									.get(position)
									.setOriginal_image(
											mPersonalChat.getData()[0]
													.getOriginal_image());
							// Redraws the list so the bubble reloads the image from the server
							// address now held in its content.
							notifyDataSetChanged();
						}
						chatContentlist.get(position).setChat_id(
								mPersonalChat.getData()[0].getChat_id());
						chatContentlist.get(position).setCreate_time(
								mPersonalChat.getData()[0].getCreate_time());
						MyApplication
								.getInstance()
								.getDb()
								.save(getDataFrom(
										mPersonalChat,
										new MyChat(),
										1,
										receiverId,
										chatContentlist
												.get(position)));
					} else if ("26".equals(mPersonalChat.getResult())) {
						ToastUtil.showToastWaring(mContext, "该会员不是您的好友,添加好友后才能开始聊天!");
					} else {
						intent.putExtra("isSuccess", false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					intent.putExtra("isSuccess", false);
				}
			} else if (id == 22) {
				CommunityChat mCommunityChat = new CommunityChat();
				try {
					mCommunityChat = JsonDataGetApi.getObject(
							String.valueOf(result), mCommunityChat);

					if ("0".equals(mCommunityChat.getResult())) {
						intent.putExtra("isSuccess", true);
						intent.putExtra("chat_id",
								mCommunityChat.getData()[0].getChat_id());

						if ("2".equals(chatContentlist.get(position).getType())) {
							chatContentlist.get(position).setContent(
									mCommunityChat.getData()[0].getContent()
											.trim());
							intent.putExtra("audio_url", mCommunityChat
									.getData()[0].getContent().trim());
							if (chatContentlist.get(position).getFile()
									.exists()) {
								chatContentlist.get(position).getFile().delete();
							}
						} else if ("3".equals(chatContentlist.get(position)
								.getType())) {
							chatContentlist.get(position).setContent(
									mCommunityChat.getData()[0].getContent()
											.trim());
							chatContentlist
									.get(position)
									.setOriginal_image(
											mCommunityChat.getData()[0]
													.getOriginal_image());
						}
						chatContentlist.get(position).setChat_id(
								mCommunityChat.getData()[0].getChat_id());
						chatContentlist.get(position).setCreate_time(
								mCommunityChat.getData()[0].getCreate_time());

						MyApplication
								.getInstance()
								.getDb()
								.save(getDataFrom(
										mCommunityChat,
										new MyChat(),
										2,
										receiverId,
										chatContentlist
												.get(position)));
					} else {
						intent.putExtra("isSuccess", false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					intent.putExtra("isSuccess", false);
				}
			} else if (id == 23) {
				NPCChat mNPCChat = new NPCChat();
				try {
					mNPCChat = JsonDataGetApi.getObject(String.valueOf(result),
							mNPCChat);

					if ("0".equals(mNPCChat.getResult())) {
						intent.putExtra("isSuccess", true);
						intent.putExtra("chat_id",
								mNPCChat.getData()[0].getChat_id());

						if ("2".equals(chatContentlist.get(position).getType())) {
							chatContentlist.get(position).setContent(
									mNPCChat.getData()[0].getContent().trim());
							intent.putExtra("audio_url", mNPCChat.getData()[0]
									.getContent().trim());
							if (chatContentlist.get(position).getFile()
									.exists()) {
								chatContentlist.get(position).getFile().delete();
							}
						} else if ("3".equals(chatContentlist.get(position)
								.getType())) {
							chatContentlist.get(position).setContent(
									mNPCChat.getData()[0].getContent().trim());
							chatContentlist
									.get(position)
									.setOriginal_image(
											mNPCChat.getData()[0]
													.getOriginal_image());
						}
						chatContentlist.get(position).setChat_id(
								mNPCChat.getData()[0].getChat_id());
						chatContentlist.get(position).setCreate_time(
								mNPCChat.getData()[0].getCreate_time());
						MyApplication
								.getInstance()
								.getDb()
								.save(getDataFrom(
										mNPCChat,
										new MyChat(),
										3,
										receiverId,
										chatContentlist
												.get(position)));
					} else {
						intent.putExtra("isSuccess", false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					intent.putExtra("isSuccess", false);
				}
			}
			// 通知聊天结果
			intent.putExtra("position", position);
			intent.putExtra("flag", 1);
			mContext.sendBroadcast(intent, Constants.BROADCAST_PERMISSION);
		}
		// A cancelled send changes nothing here, so the row keeps the progress bar it was showing.
		@Override
		public void onCancelled(int id) {
		}
		// Builds form parameters from the row and posts them. Text goes through GetResultByParam;
		// voice adds duration and attaches the row's file through GetResultByParamPic; any other
		// type, images included, attaches the file as well. Personal chat sends receiver_id,
		// community chat sends community_id, and NPC chat sends neither. An id other than 21, 22
		// or 23 posts nothing and returns a null response.
		@Override
		public Object doInBackground(Object pos, int id) {
			int position = (Integer) pos;
			String result = null;
			if (id == 21) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("sender_id", chatContentlist.get(position)
						.getSender_id());
				params.put("receiver_id", receiverId);
				params.put("content", chatContentlist.get(position).getContent());
				params.put("type", chatContentlist.get(position).getType());
				if ("1".equals(chatContentlist.get(position).getType())) {
					result = RequestDataManager.GetResultByParam(
							"/api/chat/add", params);
				} else if ("2".equals(chatContentlist.get(position).getType())) {
					params.put("duration", chatContentlist.get(position)
							.getDuration());
					result = RequestDataManager.GetResultByParamPic(
							"/api/chat/add", params, chatContentlist
							.get(position).getFile());
				} else {
					result = RequestDataManager.GetResultByParamPic(
							"/api/chat/add", params, chatContentlist
							.get(position).getFile());
				}
				Log.i("msg", "上传内容到个人对话列表结果:::" + result);
			} else if (id == 22) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("sender_id", chatContentlist.get(position)
						.getSender_id());
				params.put("community_id", receiverId);
				params.put("content", chatContentlist.get(position).getContent());
				params.put("type", chatContentlist.get(position).getType());
				if ("1".equals(chatContentlist.get(position).getType())) {
					result = RequestDataManager.GetResultByParam(
							"/api/communitychat/add", params);
				} else if ("2".equals(chatContentlist.get(position).getType())) {
					params.put("duration", chatContentlist.get(position)
							.getDuration());
					result = RequestDataManager.GetResultByParamPic(
							"/api/communitychat/add", params, chatContentlist
							.get(position).getFile());
				} else {
					result = RequestDataManager.GetResultByParamPic(
							"/api/communitychat/add", params, chatContentlist
							.get(position).getFile());
				}
				Log.i("msg", "添加内容到社群结果::" + result);
			} else if (id == 23) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("sender_id", chatContentlist.get(position)
						.getSender_id());
				params.put("content", chatContentlist.get(position).getContent());
				params.put("type", chatContentlist.get(position).getType());
				if ("1".equals(chatContentlist.get(position).getType())) {
					result = RequestDataManager.GetResultByParam(
							"/api/npcchat/add", params);
				} else if ("2".equals(chatContentlist.get(position).getType())) {
					params.put("duration", chatContentlist.get(position)
							.getDuration());
					result = RequestDataManager.GetResultByParamPic(
							"/api/npcchat/add", params, chatContentlist.get(
									position).getFile());
				} else {
					result = RequestDataManager.GetResultByParamPic(
							"/api/npcchat/add", params, chatContentlist.get(
									position).getFile());
				}
				Log.i("msg", "添加内容到NPC结果::" + result);
			}
			// The row index rides along with the response, so onPostExecute updates the row this
			// request was sent for.
			return new Object[] { result, position };
		}
	};
}
