/*
 * Feeds a list with the comments under one post and turns a tap on a row into either deleting the
 * user's own comment or opening a reply to someone else's. Besides the row views, it drives a
 * reply bar, its text field and a close area that the constructor looks up in the host activity.
 * It passes the chosen post and outer position to ShangQuanAdapter through that class's static
 * fields. Deletion goes through the activity's exeRequest with action 0, which the interactive
 * callbacks at the end answer.
 */
package com.mobile.tcsm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.dialog.MyAlartDialog;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.jsonbean.UserBusinessInfoList;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.businessmess.DynamicMyCompanyActivity;
import com.mobile.tcsm.utils.SoftInputMethodUtil;
import com.mobile.tcsm.utils.StringUtils;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.elrario.chat.manager.EmojiManager;
import com.brivaren.samecitybusiness.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Activity mContext;
	/**
	 * Backing list; a confirmed delete removes rows from this same list object, so the caller's
	 * list changes too.
	 */
	private List<UserBusinessInfoList.InfoList.update.comment> comments;
	private SharedPreferences.Editor editor;
	private SharedPreferences sharedPreferences;
	private SharedPreferences sharedPreferences1;
	private String dynamicId;

	/**
	 * Position of this post in the outer list, passed on as ShangQuanAdapter.comment_pos when a
	 * reply is started.
	 */
	int position1 = 0;

	private TextView username;
	private RelativeLayout pinglun;
	private EditText msg;
	private Button fabu;
	private RelativeLayout parentid;

	public CommentsAdapter(List<UserBusinessInfoList.InfoList.update.comment> comments, Activity context, String dynamic_id, int position) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;

		this.comments = comments;
		this.position1 = position;
		sharedPreferences = context.getSharedPreferences("tcsm_settings", Context.MODE_PRIVATE);
		sharedPreferences1 = context.getSharedPreferences("loginMsgSettings", Context.MODE_PRIVATE);

		// These views belong to the activity's own layout, not to the rows; if an id is missing,
		// findViewById returns null and the listener set below or a later tap throws a
		// NullPointerException.
		username = (TextView) ((Activity) mContext).findViewById(R.id.dynamic_company_name);
		pinglun = (RelativeLayout) ((Activity) mContext).findViewById(R.id.layout_pinglun);
		parentid = (RelativeLayout) ((Activity) mContext).findViewById(R.id.paretntid);
		msg = (EditText) ((Activity) mContext).findViewById(R.id.msgEdittxt);
		fabu = (Button) ((Activity) mContext).findViewById(R.id.fabubtn);
		this.dynamicId = dynamic_id;

		// Tapping the close area hides the reply bar and the soft keyboard again.
		parentid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pinglun.setVisibility(View.GONE);
				SoftInputMethodUtil.hideSoftInputFromWindow(mContext, pinglun);
			}
		});

	}

	/**
	 * Caches the row's views so a recycled row skips findViewById.
	 */
	class viewHolder {
		TextView detail_username1_comment;
		TextView detail_content1;
		TextView reply;
		TextView re_username;
		RelativeLayout comm_list;

	}



	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHolder holder = null;
		if (convertView == null) {
			holder = new viewHolder();

			convertView = mInflater.inflate(R.layout.comments_list_adapter, parent, false);
			holder.detail_username1_comment = (TextView) convertView.findViewById(R.id.detail_username1_comment);
			holder.detail_content1 = (TextView) convertView.findViewById(R.id.detail_content1);
			holder.reply = (TextView) convertView.findViewById(R.id.reply);
			holder.re_username = (TextView) convertView.findViewById(R.id.re_username);
			holder.comm_list =(RelativeLayout) convertView.findViewById(R.id.comm_list);

			// The font bump happens only when a row is inflated; recycled rows already carry the
			// larger sizes, so adding 2 px again on reuse would grow them on every scroll.
			int font = sharedPreferences.getInt("font", 0);
			if (font == 1) {
				holder.detail_username1_comment.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.detail_username1_comment.getTextSize() + 2);
				holder.detail_content1.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.detail_content1.getTextSize() + 2);
				holder.reply.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.reply.getTextSize() + 2);
				holder.re_username.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.re_username.getTextSize() + 2);
			}
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		// d is a run of blanks put before the content so it starts past the names shown ahead of
		// it: two spaces for each unit StringUtils.length reports in a name, plus fixed extras.
		// For a commenter name of length 2 and no reply, d is 4 + 1 = 5 spaces; with a replied
		// name of length 2 as well, it is (4 + 1) + (4 + 9) = 18, and one more space is added when
		// the text is set.
		String d = "";
		if (comments.get(position).replied_user_name != null) { // 回复他人的评论
			holder.re_username.setVisibility(View.VISIBLE);
			holder.reply.setVisibility(View.VISIBLE);
			holder.re_username.setText(comments.get(position).replied_user_name + ":");
			for (int i = 0; i < StringUtils.length(comments.get(position).replied_user_name); i++) {
				d += "  ";
			}
			d += " ";
		} else {
			holder.re_username.setVisibility(View.GONE);
			holder.reply.setVisibility(View.GONE);
		}

		// With a reply the colon goes after the replied name, so the commenter name is shown bare
		// and gets the larger fixed padding.
		if (comments.get(position).replied_user_name != null) {
			holder.detail_username1_comment.setText(comments.get(position).comment_user_name);
			for (int i = 0; i < StringUtils.length(comments.get(position).comment_user_name); i++) {
				d += "  ";
			}
			d += "         ";
		} else {
			holder.detail_username1_comment.setText(comments.get(position).comment_user_name + ":");
			for (int i = 0; i < StringUtils.length(comments.get(position).comment_user_name); i++) {
				d += "  ";
			}
			d += " ";
		}

		// The padded text goes through EmojiManager, which returns what the content view displays.
		holder.detail_content1.setText(EmojiManager.convertNormalStringToSpannableStringOption2(mContext, d  +" "+ comments.get(position).comment_content));

		// Each name opens DynamicMyCompanyActivity for that user, with the id and name as extras;
		// the listeners are set on every bind so they use this row's position.
		holder.detail_username1_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DynamicMyCompanyActivity.class);
				intent.putExtra("user_id", comments.get(position).comment_user_id);
				intent.putExtra("user_name", comments.get(position).comment_user_name);
				mContext.startActivity(intent);
			}
		});

		holder.re_username.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DynamicMyCompanyActivity.class);
				intent.putExtra("user_id", comments.get(position).replied_user_id);
				intent.putExtra("user_name", comments.get(position).replied_user_name);
				mContext.startActivity(intent);
			}
		});
		
		// A tap on the row compares the trimmed commenter name with the user_name saved at login:
		// a match offers deletion, and anything else opens the reply bar addressed to the
		// commenter.
		holder.comm_list.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					if (!Tool.isEmpty(comments.get(position).comment_user_name)
							&& comments.get(position).comment_user_name.trim().equals(sharedPreferences1.getString("user_name", null))) {
						new MyAlartDialog(mContext, "删除评论", "确定删除本条评论吗？", "取消", "确定", new MyAlartDialog.DialogBtnClickListener() {

							@Override
							public void RightBtnOnClick(View v) {
								((BaseActivity) mContext).exeRequest(0, comments.get(position).comment_id, interactive);
								// The row leaves the list as soon as the request is issued,
								// without waiting for the server; a failed delete only shows a
								// toast.
								comments.remove(position);
								CommentsAdapter.this.notifyDataSetChanged();
							}

							@Override
							public void LeftBtnOnClick(View v) {

							}
						}).show();
						ShangQuanAdapter.is_comment_reply = false;
					} else {
						// The static fields tell ShangQuanAdapter which post and position the
						// reply belongs to; the reply bar's tag holds the commenter name and the
						// text field's tag the commenter id.
						ShangQuanAdapter.dynamicId = dynamicId;
						ShangQuanAdapter.comment_pos = position1;
						ShangQuanAdapter.is_comment_reply = true;
						Log.i("MyLog", "position1:" + position1);
						Log.i("MyLog", "ShangQuanAdapter.comment_pos:" + ShangQuanAdapter.comment_pos);
						pinglun.setVisibility(View.VISIBLE);
						pinglun.setTag(comments.get(position).comment_user_name);
						SoftInputMethodUtil.showSoftInput(mContext);
						msg.setTag(comments.get(position).comment_user_id);
						msg.setHint("回复:" + comments.get(position).comment_user_name);
						msg.requestFocus();
	
					}
				}
		});
		return convertView;
	}

	//删除评论
	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int actionid) {
		}

		@Override
		public Object doInBackground(Object param, int actionid) {
			// Action 0 posts the logged-in user id and the comment id to the delete endpoint and
			// returns the raw response; any other id returns null.
			switch (actionid) {
			case 0: //删除评论
				Map<String, String> paramsMe = new HashMap<String, String>();
				paramsMe.put("user_id", MyApplication.getInstance().getUser_id());
				paramsMe.put("comment_id", String.valueOf(param));
				String resultMer = RequestDataManager.GetResultByParam("/api/userdynamic/deletecomment", paramsMe);
				return resultMer;
			}
			return null;
		}

		@Override
		public void onPostExecute(Object result, int actionid) {
			OneResult re = new OneResult();
			try {
				re = JsonDataGetApi.getObject(String.valueOf(result), re);
				// Only result "0" counts as success. Any parse failure, including a null result
				// turned into "null", is printed and reported the same way.
				if (re.getResult().equals("0")) {
				} else {
					ToastUtil.showToastWaring(mContext, "删除失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToastWaring(mContext, "删除失败");
			}

		}

		@Override
		public void onCancelled(int actionid) {

		}

	};

}
