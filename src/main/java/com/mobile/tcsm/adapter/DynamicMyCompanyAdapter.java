/*
 * Shows a user's feed of updates in a list, choosing for each row one of four sections of a single
 * recycled layout by the update's type string. The sections are a plain post with its first image,
 * a forwarded post, a forwarded shared item, and a shared item. Each row's view references live in
 * a holder stored as the view's tag, and a font preference read at inflation enlarges their text.
 * Timestamps arrive as strings of seconds: getStrTime formats them as month and day,
 * getStrTimeHuodong as a full date, and getStandardDate as an elapsed-time phrase.
 */
package com.mobile.tcsm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.tcsm.jsonbean.DynamicCompanyInfo;
import com.mobile.tcsm.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrario.chat.manager.EmojiManager;
import com.brivaren.samecitybusiness.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DynamicMyCompanyAdapter extends BaseAdapter {

    private List<DynamicCompanyInfo.userInfoList.update> list;
    private Activity context;
    /**
     * Type strings from each update: "1" is a plain post, "2" (held in TYPE_3) is a forward, and
     * "3" (held in TYPE_2) is a shared item.
     */
    final String TYPE_1 = "1";
    final String TYPE_2 = "3";
    final String TYPE_3 = "2";
    /**
     * Scratch buffer that is replaced on every getStandardDate call.
     */
    private StringBuffer timespan;
    private LayoutInflater inflater;
    private SharedPreferences sharedPreferences;

    public DynamicMyCompanyAdapter(Activity context, List<DynamicCompanyInfo.userInfoList.update> list) {
        this.context = context;
        this.list = list;
        // "font" set to 1 in tcsm_settings selects larger text.
        sharedPreferences = context.getSharedPreferences("tcsm_settings", Context.MODE_PRIVATE);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String type = list.get(position).type;
        viewHolder holder;
        // Inflation and view lookup happen only for a new row; a recycled row gets its holder back
        // from the tag.
        if (convertView == null) {
            holder = new viewHolder();
            convertView = inflater.inflate(R.layout.dynamic_mycompany_adapter, parent, false);
            holder.time1 = (TextView) convertView.findViewById(R.id.my_date1);
            holder.imgview1 = (ImageView) convertView.findViewById(R.id.my_img1);
            holder.details1 = (TextView) convertView.findViewById(R.id.my_details1);

            holder.time2 = (TextView) convertView.findViewById(R.id.my_date2);
            holder.imgview2 = (ImageView) convertView.findViewById(R.id.my_img2);
            holder.title2 = (TextView) convertView.findViewById(R.id.my_title2);

            holder.time3_Dongtai = (TextView) convertView
                    .findViewById(R.id.my_date3_dongtai);
            holder.details3_Dongtai = (TextView) convertView
                    .findViewById(R.id.my_details3_dongtai);
            holder.imgview3_Dongtai = (ImageView) convertView
                    .findViewById(R.id.my_img3_dongtai);
            holder.zhuanfa_details3_tv3_Dongtai = (TextView) convertView
                    .findViewById(R.id.my_zhuanfa_tv3_dongtai);

            holder.time3_Huodong = (TextView) convertView.findViewById(R.id.my_date3_huodong);
            holder.zhuanfa_details3_tv3_Huodong = (TextView) convertView.findViewById(R.id.my_zhuanfa_tv3_huodong);
            holder.imgview2_Huodong = (ImageView) convertView.findViewById(R.id.my_img2_zhuanfa_huodong);
            holder.title2_Huodong = (TextView) convertView.findViewById(R.id.my_title2_zhuanfa_huodong);

            holder.layout1 = (LinearLayout) convertView
                    .findViewById(R.id.my_layout1);
            holder.layout2 = (LinearLayout) convertView
                    .findViewById(R.id.my_layout2);
            holder.layout3_Dongtai = (LinearLayout) convertView
                    .findViewById(R.id.my_layout3_dongtai);
            holder.layout3_Huodong = (LinearLayout) convertView
                    .findViewById(R.id.my_layout3_huodong);
            // Text grows by 2 px only here, at inflation, so a recycled row is not enlarged again
            // each time it is shown.
            if (sharedPreferences.getInt("font", 0) == 1) {
                holder.time1.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.time1.getTextSize() + 2);
                holder.details1.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.details1.getTextSize() + 2);
                holder.time2.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.time2.getTextSize() + 2);
                holder.title2.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.title2.getTextSize() + 2);
                holder.time3_Dongtai.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.time3_Dongtai.getTextSize() + 2);
                holder.details3_Dongtai.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.details3_Dongtai.getTextSize() + 2);
                holder.zhuanfa_details3_tv3_Dongtai.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.zhuanfa_details3_tv3_Dongtai.getTextSize() + 2);
                holder.time3_Huodong.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.time3_Huodong.getTextSize() + 2);
                holder.zhuanfa_details3_tv3_Huodong.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.zhuanfa_details3_tv3_Huodong.getTextSize() + 2);
                holder.title2_Huodong.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.title2_Huodong.getTextSize() + 2);
            }
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        // Each branch shows its own section and hides the other three, because a recycled row may
        // still be showing another type's section.
        if (type.equals(TYPE_1)) {
            holder.layout1.setVisibility(View.VISIBLE);
            holder.layout2.setVisibility(View.GONE);
            holder.layout3_Dongtai.setVisibility(View.GONE);
            holder.layout3_Huodong.setVisibility(View.GONE);
            holder.time1.setText(getStrTime(list.get(position).create_time));
            // Only the first image's square thumbnail is shown, and an update with no images hides
            // the image view.
            if (Tool.isEmpty(list.get(position).images)) {
                holder.imgview1.setVisibility(View.GONE);
            } else {
                holder.imgview1.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(list.get(position).images[0].square_image_url, holder.imgview1);
            }

            holder.details1.setText(EmojiManager.convertNormalStringToSpannableString(context, list.get(position).content));
        } else if (type.equals(TYPE_3)) {
            // A forward whose refer has no sharing uses the forwarded-post section, and one whose
            // refer has sharing uses the forwarded shared-item section.
            if (list.get(position).refer == null || list.get(position).refer.sharing == null) {
                if (list.get(position).refer != null) {
                    holder.layout1.setVisibility(View.GONE);
                    holder.layout2.setVisibility(View.GONE);
                    holder.layout3_Dongtai.setVisibility(View.VISIBLE);
                    holder.layout3_Huodong.setVisibility(View.GONE);
                    holder.time3_Dongtai.setText(getStrTime(list.get(position).create_time));
                    holder.details3_Dongtai.setText(EmojiManager.convertNormalStringToSpannableString(context, list.get(position).refer.content));
                    if (Tool.isEmpty(list.get(position).refer.images)) {
                        holder.imgview3_Dongtai.setVisibility(View.GONE);
                    } else {
                        holder.imgview3_Dongtai.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(list.get(position).refer.images[0].square_image_url, holder.imgview3_Dongtai);
                    }
                    // The forwarder's own remark appears above the forwarded content only when it
                    // is not empty.
                    if (Tool.isEmpty(list.get(position).content)) {
                        holder.zhuanfa_details3_tv3_Dongtai.setVisibility(View.GONE);
                    } else {
                        holder.zhuanfa_details3_tv3_Dongtai.setVisibility(View.VISIBLE);
                        holder.zhuanfa_details3_tv3_Dongtai.setText(list.get(position).content);
                    }
                }
            } else {
                holder.layout1.setVisibility(View.GONE);
                holder.layout2.setVisibility(View.GONE);
                holder.layout3_Dongtai.setVisibility(View.GONE);
                holder.layout3_Huodong.setVisibility(View.VISIBLE);
                holder.time3_Huodong.setText(getStrTime(list.get(position).create_time));
                // A forwarded share shows only the shared item's title, plus the forwarder's
                // remark if there is one.
                holder.title2_Huodong.setText(list.get(position).refer.sharing.title);
                if (Tool.isEmpty(list.get(position).content)) {
                    holder.zhuanfa_details3_tv3_Huodong.setVisibility(View.GONE);
                } else {
                    holder.zhuanfa_details3_tv3_Huodong.setVisibility(View.VISIBLE);
                    holder.zhuanfa_details3_tv3_Huodong.setText(list.get(position).content);
                }
            }
        } else if (type.equals(TYPE_2)) {
            // A shared-item row is filled only when sharing is present.
            if (list.get(position).sharing != null) {
                holder.layout1.setVisibility(View.GONE);
                holder.layout2.setVisibility(View.VISIBLE);
                holder.layout3_Dongtai.setVisibility(View.GONE);
                holder.layout3_Huodong.setVisibility(View.GONE);
                holder.time2.setText(getStrTime(list.get(position).create_time));
                holder.title2.setText(list.get(position).sharing.title);
            }
        }
        return convertView;
    }

    /**
     * Holds the views of all four sections, looked up once per inflated row.
     */
    class viewHolder {
        LinearLayout layout1;
        LinearLayout layout2;
        LinearLayout layout3_Dongtai;
        LinearLayout layout3_Huodong;

        ImageView imgview1;
        ImageView imgview2;
        ImageView imgview2_Huodong;
        ImageView imgview3_Dongtai;

        TextView time1;
        TextView details1;

        TextView time2;
        TextView title2;
        TextView htime2;
        TextView details2;

        TextView title2_Huodong;
        TextView htime2_Huodong;
        TextView details2_Huodong;

        TextView time3_Dongtai;
        TextView details3_Dongtai;
        TextView zhuanfa_details3_tv3_Dongtai;

        TextView time3_Huodong;
        TextView zhuanfa_details3_tv3_Huodong;
    }

    /**
     * Takes seconds since the epoch as a string, multiplies by 1000 to get Date's milliseconds,
     * and formats the result as month and day with Chinese unit characters. An empty string gives
     * an empty result, and a non-numeric one makes Long.valueOf throw NumberFormatException.
     */
    public String getStrTime(String time) {
        String re_StrTime;
        if (time.equals("")) {
            re_StrTime = "";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
            long loc_time = Long.valueOf(time);
            re_StrTime = sdf.format(new Date(loc_time * 1000l));
        }
        return re_StrTime;

    }

    /**
     * Does the same conversion as getStrTime but formats as year-month-day.
     */
    public String getStrTimeHuodong(String time) {
        String re_StrTime;
        if (time.equals("")) {
            re_StrTime = "";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            long loc_time = Long.valueOf(time);
            re_StrTime = sdf.format(new Date(loc_time * 1000l));
        }
        return re_StrTime;

    }

    /**
     * Turns a seconds timestamp into an elapsed-time phrase using the largest unit whose
     * rounded-up count exceeds 1: days, hours, minutes or seconds. Each is followed by the "前"
     * suffix; otherwise the result is the "刚刚" phrase.
     */
    public String getStandardDate(String timeStr) {

        timespan = new StringBuffer();

        long t = Long.parseLong(timeStr);

        // Elapsed milliseconds; a timestamp in the future gives a negative value, which falls
        // through every test to "刚刚".
        long time = System.currentTimeMillis() - (t * 1000);

        // Seconds come from integer division, while minutes, hours and days divide in float and
        // round up. Example: 90 seconds ago gives mill 90, minute ceil(1.5)=2, and hour and day 1
        // each, so the result is 2分钟 followed by 前.
        long mill = (long) Math.ceil(time / 1000);

        long minute = (long) Math.ceil(time / 60 / 1000.0f);

        long hour = (long) Math.ceil(time / 60 / 60 / 1000.0f);

        long day = (long) Math.ceil(time / 24 / 60 / 60 / 1000.0f);

        // Example: 30 seconds ago gives minute ceil(0.5)=1, so the count falls to seconds and
        // reads 30秒前. One second ago gives mill 1 and reads 刚刚.
        if (day - 1 > 0) {
            timespan.append(day + "天");
        } else if (hour - 1 > 0) {
            // Exactly 24 hours, 60 minutes or 60 seconds is written as one of the next larger
            // unit.
            if (hour >= 24) {
                timespan.append("1天");
            } else {
                timespan.append(hour + "小时");
            }
        } else if (minute - 1 > 0) {
            if (minute == 60) {
                timespan.append("1小时");
            } else {
                timespan.append(minute + "分钟");
            }
        } else if (mill - 1 > 0) {
            if (mill == 60) {
                timespan.append("1分钟");
            } else {
                timespan.append(mill + "秒");
            }
        } else {
            timespan.append("刚刚");
        }

        // Only the "刚刚" phrase takes no suffix.
        if (!timespan.toString().equals("刚刚")) {
            timespan.append("前");
        }
        return timespan.toString();
    }
}
