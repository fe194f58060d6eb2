/*
 * Binds a list of activity application rows to a layout with a name, a message, an avatar or a
 * one-letter placeholder, and an accept button. Pressing the button hands the row to the hosting
 * BaseActivity's exeRequest with operation 0 and the interact callback. Its doInBackground sends
 * that row's user_id and message_id to the accept endpoint. onPostExecute parses the reply and, on
 * result "0", drops the row from the list and calls notifyDataSetChanged; any other result shows a
 * warning toast. The list is the caller's own ArrayList, so removals are seen by whoever passed it
 * in.
 */
package com.mobile.tcsm.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.jsonbean.ActivityLication;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.utils.StringUtils;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 活动申请的适配器
 */
public class ActivityLicationAdapter extends BaseAdapter {

    private LayoutInflater aInflater;
    private ArrayList<ActivityLication.ActivityDetail> alist;
    private String userId;
    private String messageId;
    /**
     * Shared by every getView call and overwritten on each one, so it only ever holds the holder
     * of the row being bound at that moment.
     */
    private ViewHolder holder;
    /**
     * Read for the "font" setting, where 1 asks for enlarged text.
     */
    private SharedPreferences sp;
    /**
     * Must be a BaseActivity, because the button handler casts it to one to run the request.
     */
    private final Context aContext;

    /**
     * The list is kept by reference, not copied, so a row removed after an accept also leaves the
     * caller's list.
     */
    public ActivityLicationAdapter(Context context,
                                   ArrayList<ActivityLication.ActivityDetail> allist,
                                   String userId, String messageId) {
        aContext = context;
        aInflater = LayoutInflater.from(context);
        alist = allist;
        this.userId = userId;
        this.messageId = messageId;
        sp = context.getSharedPreferences("tcsm_settings", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return alist.size();
    }

    @Override
    public Object getItem(int position) {
        return alist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its views cached in a holder stored as the view's tag; a
        // recycled row just reads its holder back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = aInflater.inflate(
                    R.layout.businessmess_friends_validation_item, parent,
                    false);
            holder.name = (TextView) convertView.findViewById(R.id.friend_txt);
            holder.signature = (TextView) convertView
                    .findViewById(R.id.friends_txt);
            holder.acceptance = (Button) convertView.findViewById(R.id.fr_btn);
            holder.image = (ImageView) convertView.findViewById(R.id.fr_img);
            holder.fr_img_txt = (TextView) convertView.findViewById(R.id.fr_img_txt);
            // Text grows by 2 px only here, on first inflation, so a recycled view keeps its size
            // instead of growing each time it is reused; for example a 28 px name becomes 30 px
            // once.
            if (sp.getInt("font", 0) == 1) {
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.name.getTextSize()+2);
                holder.signature.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.signature.getTextSize()+2);
                holder.acceptance.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.acceptance.getTextSize()+2);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener is replaced on every bind so it captures the position now shown, not the
        // one the recycled view showed before.
        holder.acceptance.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request carries the pressed row, and onPostExecute removes that row.
                ((BaseActivity) aContext).exeRequest(0, alist.get(position), interact);
            }
        });

        holder.name.setText(alist.get(position).name);
        holder.signature.setText(alist.get(position).message);
        // A non-empty URL shows the loaded image and hides the letter; otherwise the letter takes
        // the image's place.
        if (!Tool.isEmpty(alist.get(position).image_url)) {
            holder.image.setVisibility(View.VISIBLE);
            holder.fr_img_txt.setVisibility(View.INVISIBLE);
            ImageLoader.getInstance().displayImage(
                    alist.get(position).image_url, holder.image);
        } else {
            holder.image.setVisibility(View.INVISIBLE);
            holder.fr_img_txt.setVisibility(View.VISIBLE);
            // The placeholder is the first character of the name: a Chinese name or a longer one
            // is cut to one character, for example "Lee" gives "L", while a one-character or empty
            // name is shown whole. A null name not judged Chinese leaves the text as it was.
            if (StringUtils.isChinese(alist.get(position).name)) {
                holder.fr_img_txt.setText(alist.get(position).name.substring(0,1));
            } else if (alist.get(position).name != null) {
                if (alist.get(position).name.length() > 1) {
                    holder.fr_img_txt.setText(alist.get(position).name.substring(0,1));
                } else {
                    holder.fr_img_txt.setText(alist.get(position).name);
                }
            }
        }

        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView signature;
        Button acceptance;
        ImageView image;
        TextView fr_img_txt;
    }

    /**
     * Callback run through BaseActivity.exeRequest; only operation 0 does any work in it.
     */
    Interactive interact = new Interactive() {

        @Override
        public Object doInBackground(Object params, int operateId) {
            String resultjson = null;
            if (operateId == 0) {// 接受单个请求
                Map<String, String> map = new HashMap<String, String>();

				/*
                 * 用户编号；message_id消息编号
				 */
                ActivityLication.ActivityDetail row = (ActivityLication.ActivityDetail) params;
                map.put("user_id", row.user_id);
                Log.i("msg", "userId:" + row.user_id);
                map.put("message_id", row.message_id);
                Log.i("msg", "messageId:" + row.message_id);
                // The ids are those of the row whose button was pressed, carried by the request.
                resultjson = RequestDataManager.GetResultByParam("/api/activitymessage/accept", map);
                Log.d("msg", "接受添加活动------------------------------" + resultjson);
                // The row travels with the reply so onPostExecute removes exactly the accepted
                // row, even if positions shifted while the request ran.
                return new Object[] { resultjson, row };
            }
            // Any other operation id returns null, and onPostExecute ignores it.
            return resultjson;
        }

        @Override
        public void onPreExecute(int operateId) {
        }

        @Override
        public void onPostExecute(Object result, int operateId) {
            if (operateId == 0) {// 接受单个请求
                Object[] reply = (Object[]) result;
                OneResult res = new OneResult();
                try {
                    res = JsonDataGetApi.getObject(String.valueOf(reply[0]), res);
                    // "0" counts as success; any other value, including null, shows the failure
                    // toast.
                    if ("0".equals(res.getResult())) {
                        // remove(Object) drops the first entry equal to the row; if it is already
                        // gone the list is left unchanged.
                        alist.remove(reply[1]);
                        notifyDataSetChanged();
                    } else {
                        ToastUtil.showToastWaring(aContext, "验证失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onCancelled(int operateId) {
        }
    };

}
