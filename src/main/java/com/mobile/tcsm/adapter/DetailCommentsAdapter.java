/*
 * Fills a list of comments under a dynamic post, inflating a fresh row per comment with the
 * commenter name, an optional replied-to name and the content indented behind those names. Tapping
 * a name opens DynamicMyCompanyActivity for that user. Tapping a row offers to delete the comment
 * when its author matches the name stored in the login preferences; otherwise it opens the host
 * screen's reply bar aimed at that author. Deletion removes the comment from the shared list at
 * once and sends request 0 through the host's exeRequest, which runs the interactive callback's
 * doInBackground and then its onPostExecute.
 */
package com.mobile.tcsm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.dialog.MyAlartDialog;
import com.mobile.tcsm.jsonbean.DynamicDetail;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.businessmess.DynamicMyCompanyActivity;
import com.mobile.tcsm.ui.businessmess.Dynamic_Detail;
import com.mobile.tcsm.utils.SoftInputMethodUtil;
import com.mobile.tcsm.utils.ToastUtil;
import com.elrario.chat.manager.EmojiManager;
import com.brivaren.samecitybusiness.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailCommentsAdapter extends BaseAdapter {
    /**
     * The list is shared with the caller and is changed here when a comment is deleted.
     */
    private List<DynamicDetail.InfoList.comment> comments;
    private LayoutInflater mInflater;
    private Activity mContext;

    RelativeLayout pinglun;
    EditText msg;
    Button fabu;
    String username;
    private SharedPreferences sharedPreferences;
    int pos=0;

    /**
     * Callback for host requests; only id 0, the comment deletion, does anything, and other ids
     * return null.
     */
    Interactive interactive = new Interactive() {
        @Override
        public void onPreExecute(int id) {

        }
        @Override
        public void onPostExecute(Object result, int id) {
            // The server reports success with result "0" and the list is refreshed; any other
            // result shows a warning toast, and parse errors are only printed.
            if (id == 0) {
                OneResult oneResult = new OneResult();
                try {
                    oneResult=JsonDataGetApi.getObject(String.valueOf(result), oneResult);
                    if (oneResult.getResult().equals("0")){
                        notifyDataSetChanged();
                    }else{
                        ToastUtil.showToastWaring(mContext, "删除失败");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onCancelled(int id) {

        }

        @Override
        public Object doInBackground(Object param, int id) {
            Object object = null;
            if (id == 0) {
                // The param is the comment_id passed to exeRequest, sent together with the
                // logged-in user's id.
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_id", MyApplication.getInstance().getUser_id());
                map.put("comment_id", String.valueOf(param));
                object = RequestDataManager.GetResultByParam("/api/userdynamic/deletecomment", map);

            }
            return object;
        }
    };

    /**
     * The context must be a Dynamic_Detail, because the reply bar, message field and send button
     * are looked up from it through a cast.
     */
    public DetailCommentsAdapter(List<DynamicDetail.InfoList.comment> comments, Activity context, String username) {
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.comments = comments;

        pinglun = (RelativeLayout) ((Dynamic_Detail) mContext).findViewById(R.id.detail_layout_pinglun);
        msg = (EditText) ((Dynamic_Detail) mContext).findViewById(R.id.detail_msgEdittxt);
        fabu = (Button) ((Dynamic_Detail) mContext).findViewById(R.id.detail_fabu);
        this.username = username;
        // The "user_name" entry of this preferences file is compared with each comment author to
        // choose between deleting and replying.
        sharedPreferences = context.getSharedPreferences("loginMsgSettings", Context.MODE_PRIVATE);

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
        pos = position;

        String s1 = "";
        viewHolder holder = new viewHolder();
        // A new row is inflated on every call without reusing convertView, so no view state
        // carries over from one comment to another.
        convertView = mInflater.inflate(R.layout.comments_list_adapter, parent, false);
        holder.detail_username1_comment = (TextView) convertView.findViewById(R.id.detail_username1_comment);
        holder.detail_content1 = (TextView) convertView.findViewById(R.id.detail_content1);
        holder.reply = (TextView) convertView.findViewById(R.id.reply);
        holder.re_username = (TextView) convertView.findViewById(R.id.re_username);
        holder.comm_list = (RelativeLayout) convertView.findViewById(R.id.comm_list);

        // pad the content with spaces so it starts after the user names shown in front of it
        if (comments.get(position).replied_user_name == null) {
            holder.re_username.setVisibility(View.GONE);
            holder.reply.setVisibility(View.GONE);
        } else {
            holder.re_username.setVisibility(View.VISIBLE);
            holder.reply.setVisibility(View.VISIBLE);
            holder.re_username.setText(comments.get(position).replied_user_name + ":");
            try {
                // Each GBK byte of the replied name adds two spaces, and a single space follows
                // the loop. Chinese characters take two GBK bytes and ASCII characters one, so a
                // two-character Chinese name adds eight spaces.
                for (int j = 0; j < comments.get(position).replied_user_name.getBytes("GBK").length; j++) {
                    s1 = s1 +"  ";
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            s1 = s1 +" "  ;
        }

        // With a reply target the author name gets no colon, and nine extra spaces cover the reply
        // view between the names. Without one, the colon follows the name and one space is added.
        // Example: author "ab" with no reply gives four plus one spaces, and the space added
        // before the content makes six.
        if (comments.get(position).replied_user_name != null){
            holder.detail_username1_comment.setText(comments.get(position).comment_user_name);
            try {
                for (int j = 0; j < comments.get(position).comment_user_name.getBytes("GBK").length; j++) {
                    s1 = s1 +"  ";
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            s1 = s1 +"         "  ;
        }else{
            holder.detail_username1_comment.setText(comments.get(position).comment_user_name + ":");
            try {
                for (int j = 0; j < comments.get(position).comment_user_name.getBytes("GBK").length; j++) {
                    s1 = s1 +"  ";
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            s1 = s1 +" "  ;
        }

        // Emoji codes in the padded text are turned into a spannable string.
        holder.detail_content1.setText(EmojiManager.convertNormalStringToSpannableString(mContext,  s1 + " " + comments.get(position).comment_content));

        holder.detail_username1_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DynamicMyCompanyActivity.class);
                intent.putExtra("user_id",comments.get(position).comment_user_id);
                intent.putExtra("user_name",comments.get(position).comment_user_name);
                mContext.startActivity(intent);
            }
        });
        holder.re_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DynamicMyCompanyActivity.class);
                intent.putExtra("user_id",comments.get(position).replied_user_id);
                intent.putExtra("user_name",comments.get(position).replied_user_name);
                mContext.startActivity(intent);
            }
        });

        //自己的评论可以删除
        holder.comm_list.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The stored login name is compared with the trimmed author name, and a match
                // means the comment is the user's own.
                if (sharedPreferences.getString("user_name", null).equals(comments.get(position).comment_user_name.trim())){
                    new MyAlartDialog(mContext, "删除评论", "确定删除本条评论吗？", "取消", "确定", new MyAlartDialog.DialogBtnClickListener() {
                        @Override
                        public void RightBtnOnClick(View v) {
                            ((BaseActivity) mContext).exeRequest(0, comments.get(position).comment_id, interactive);
                            comments.remove(position);
                            notifyDataSetChanged();
                        }
                        @Override
                        public void LeftBtnOnClick(View v) {
                        }
                    }).show();

                }else {
                    // For someone else's comment, the reply bar is shown and the keyboard opened.
                    // The target's name is set as the bar's tag, the target's id as the message
                    // field's tag, and the hint names the target.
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

    /**
     * Holds one row's views; it is built fresh for each row and never stored as a tag.
     */
    class viewHolder {
        TextView detail_username1_comment;
        TextView detail_content1;
        TextView reply;
        TextView re_username;
        RelativeLayout comm_list;

    }

}
