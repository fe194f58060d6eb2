/*
 * Turns one of several server lists into ListView rows. The integer type picks both the list and
 * the row layout: 0 and 1 show demand entries, 2 products, 3 activities, 4 to 8 communities, and
 * 10 and 11 business entries. The caller fills the matching list through its setter. getCount,
 * getItem and getView then all branch on the same type, so the type and the list must agree. Rows
 * reuse views through holder classes stored as view tags. Industry ids become titles through
 * findIndustry, which searches the level table fetched at construction. Demand timestamps become
 * relative phrases through getStandardDate, which writes the shared timespan field that getView
 * then reads.
 */
package com.mobile.tcsm.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.jsonbean.Activity;
import com.mobile.tcsm.jsonbean.BusinessInfo;
import com.mobile.tcsm.jsonbean.Community;
import com.mobile.tcsm.jsonbean.DeMand;
import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.jsonbean.Product;
import com.mobile.tcsm.utils.StringUtils;
import com.mobile.tcsm.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 通用适配器
 */
public class FindCommonAdapter extends BaseAdapter {

    private final Context mContext;
    private LayoutInflater mInflater;
    /**
     * Picks the list and the layout. Type 9 and any value outside 0 to 8, 10 and 11 give zero rows
     * and a null view.
     */
    private int type;
    //保存行业级别数据
    private ArrayList<Industry> data;
    //供需信息
    private ArrayList<DeMand.DataDeMand> demandList;
    /**
     * Read only when a row view is first inflated. A "font" value of 1 enlarges that row's text by
     * 2 px.
     */
    private SharedPreferences sharedPreferences;
    //产品信息
    private ArrayList<Product.DataProduct> productList;
    //最新活动
    private ArrayList<Activity.DataActivity> activityList;
    //社区信息
    private ArrayList<Community.DataCommunity> communityList;
    //商家信息
    public ArrayList<BusinessInfo.BusinessData> businessDatas;
    /**
     * Scratch value reused across getView calls. It holds only the current row's time, so it is
     * read back within the same call that writes it.
     */
    private String timeStr = "";
    /**
     * Set by getStandardDate and by the empty-time branch in getView. Each time it is replaced
     * with a new buffer rather than cleared.
     */
    private StringBuffer timespan;

    /**
     * Loads the industry table once. If that lookup throws, the error is printed and data stays
     * null, so findIndustry returns an empty string for every row until setData supplies a table.
     */
    public FindCommonAdapter(Context context,int type) {

        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.type=type;
        // FindTradeAdapter reads the same "tcsm_settings" file and "font" key, so both adapters
        // enlarge text under one setting.
        sharedPreferences = context.getSharedPreferences("tcsm_settings", Context.MODE_PRIVATE);
        try {
            data = MyApplication.getInstance().getNewalllevel();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
    public LayoutInflater getmInflater() {
        return mInflater;
    }

    public void setmInflater(LayoutInflater mInflater) {
        this.mInflater = mInflater;
    }

    public ArrayList<DeMand.DataDeMand> getDemandList() {
        return demandList;
    }

    /**
     * Replacing a list does not notify the adapter, so the caller refreshes the view afterwards.
     */
    public void setDemandList(ArrayList<DeMand.DataDeMand> demandList) {
        this.demandList = demandList;
    }

    public ArrayList<Product.DataProduct> getProductList() {
        return productList;
    }

    public void setProductList(ArrayList<Product.DataProduct> productList) {
        this.productList = productList;
    }

    public ArrayList<Activity.DataActivity> getActivityList() {
        return activityList;
    }

    public void setActivityList(ArrayList<Activity.DataActivity> activityList) {
        this.activityList = activityList;
    }

    public ArrayList<Community.DataCommunity> getCommunityList() {
        return communityList;
    }

    public void setCommunityList(ArrayList<Community.DataCommunity> communityList) {
        this.communityList = communityList;
    }

    public ArrayList<BusinessInfo.BusinessData> getBusinessDatas() {
        return businessDatas;
    }

    public void setBusinessDatas(ArrayList<BusinessInfo.BusinessData> businessDatas) {
        this.businessDatas = businessDatas;
    }

    public int getType() {
        return type;
    }

    /**
     * Takes effect on the next getCount, getItem and getView calls, which then read another list.
     * That list needs to be set before the change.
     */
    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<Industry> getData() {
        return data;
    }

    public void setData(ArrayList<Industry> data) {
        this.data = data;
    }

    public Context getmContext() {
        return mContext;
    }

    /**
     * Only the demand list is null-checked. For the other types the matching list is dereferenced
     * directly, so it must be set before the adapter is attached.
     */
    @Override
    public int getCount() {
        if (type==0||type==1) {
            if (demandList!=null) {
                return demandList.size();
            }
        }else if (type==2) {
            return productList.size();
        }else if (type==3) {
            return activityList.size();
        }else if (type==4||type==5||type==6||type==7||type==8) {
            return communityList.size();
        }else if (type==10||type==11){
            return businessDatas.size();
        }
        return 0;
    }
    /**
     * Uses the same type mapping as getCount, and unlisted types return null. An out-of-range
     * position surfaces as ArrayList's IndexOutOfBoundsException.
     */
    @Override
    public Object getItem(int position) {
        if (type==0||type==1) {
            return demandList.get(position);
        }else if (type==2) {
            return productList.get(position);
        }else if (type==3){
            return activityList.get(position);
        }else if (type==4||type==5||type==6||type==7||type==8) {
            return communityList.get(position);
        }else if (type==10||type==11){
            return businessDatas.get(position);
        }
        return null;
    }

    /**
     * The position serves as the id, so ids shift whenever the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each type branch inflates its layout only when convertView is null, and otherwise takes the
     * holder from the tag. Because rows are recycled, a branch that shows a view for one item has
     * to hide it for the other case, as the visibility pairs below do.
     */
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (type==0||type==1) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.demanlist_item,viewGroup, false);
                viewHolder.hd_img = (ImageView) convertView.findViewById(R.id.hd_img);
                viewHolder.hd_img_txt = (TextView) convertView.findViewById(R.id.hd_img_txt);
                viewHolder.name_txt = (TextView) convertView.findViewById(R.id.name_txt);
                viewHolder.time = (TextView) convertView.findViewById(R.id.time_txt);
                viewHolder.company = (TextView) convertView.findViewById(R.id.company_txt);
                viewHolder.des = (TextView) convertView.findViewById(R.id.des_txt);
                viewHolder.gx_img = (ImageView) convertView.findViewById(R.id.gx_img);
                viewHolder.distance_xugong = (TextView) convertView.findViewById(R.id.distance_xugong);
                viewHolder.distance_xugong_image = (ImageView) convertView.findViewById(R.id.distance_xugong_image);
                // Applied once, at inflation, so a reused row keeps its enlarged size and never
                // grows twice. A change of the preference reaches only newly inflated rows.
                if (sharedPreferences.getInt("font",0)==1) {
                    viewHolder.hd_img_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHolder.hd_img_txt.getTextSize()+2);
                    viewHolder.name_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHolder.name_txt.getTextSize()+2);
                    viewHolder.time.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHolder.time.getTextSize()+2);
                    viewHolder.company.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHolder.company.getTextSize()+2);
                    viewHolder.des.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHolder.des.getTextSize()+2);
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.name_txt.setText(demandList.get(i).name);

            // 更改时间格式
            timeStr = demandList.get(i).update_time;
            // timespan is rebuilt when update_time holds a value and cleared otherwise.
            // getStandardDate must run before the time text is set further down.
            if (timeStr != null && !timeStr.equals("")&&!timeStr.equals("null")) {
                // update_time is taken as seconds since the epoch. For example, a value 90 seconds
                // in the past gives 90000 ms elapsed: minute is 2 while hour and day are 1, so
                // timespan becomes "2分钟前". A non-numeric value makes Long.parseLong throw, and
                // nothing here catches it.
                getStandardDate(timeStr);
            } else {
                // Leaves this row's time text empty instead of showing the previous row's phrase.
                timespan = new StringBuffer();
            }

            String imageurl = demandList.get(i).image_url;

            // With no image URL, a text badge with the name's first character replaces the
            // picture.
            if (Tool.isEmpty(imageurl)) {
                viewHolder.hd_img.setVisibility(View.GONE);
                viewHolder.hd_img_txt.setVisibility(View.VISIBLE);
                // At most the first character is shown either way. In the second branch a name of
                // length 0 or 1 is used whole, and a null name leaves the badge text as the
                // recycled row had it.
                if (StringUtils.isChinese(demandList.get(i).name)) {
                    viewHolder.hd_img_txt.setText(demandList.get(i).name.substring(0,1));
                }else {
                    if (demandList.get(i).name!=null) {
                        if (demandList.get(i).name.length()>1)
                            viewHolder.hd_img_txt.setText(demandList.get(i).name.substring(0,1));
                        else
                            viewHolder.hd_img_txt.setText(demandList.get(i).name);
                    }
                }
            } else {
                viewHolder.hd_img.setVisibility(View.VISIBLE);
                viewHolder.hd_img_txt.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(imageurl, viewHolder.hd_img);
            }
            // Reads the field filled above rather than a return value, so it depends on the time
            // branch having run for this row.
            viewHolder.time.setText(timespan);
            viewHolder.company.setText(demandList.get(i).company);
            // industry_level4 is matched against ids in the level table. An unknown id gives an
            // empty description.
            viewHolder.des.setText(findIndustry(demandList.get(i).industry_level4));
            // Types 0 and 1 differ only in this marker drawable.
            if (type==0) {
                viewHolder.gx_img.setImageResource(R.drawable.xu);
            }else if (type==1) {
                viewHolder.gx_img.setImageResource(R.drawable.gong);
            }
            // The distance is shown in kilometres, with its icon, only when present. Both views
            // are hidden otherwise.
            if (!Tool.isEmpty(demandList.get(i).distance)) {
                viewHolder.distance_xugong.setVisibility(View.VISIBLE);
                viewHolder.distance_xugong_image.setVisibility(View.VISIBLE);
                viewHolder.distance_xugong.setText(demandList.get(i).distance + "km");
            }else {
                viewHolder.distance_xugong.setVisibility(View.GONE);
                viewHolder.distance_xugong_image.setVisibility(View.GONE);
            }
        }else if (type ==2) {
            ViewHolder_Product holder;
            // convertView为空时创建holder
            if (convertView == null) {
                holder = new ViewHolder_Product();
                convertView = mInflater.inflate(R.layout.productlist_item,viewGroup, false);
                holder.hd_img = (ImageView) convertView.findViewById(R.id.hd_img);
                holder.hd_img_txt = (TextView) convertView.findViewById(R.id.hd_img_txt);
                holder.product_txt = (TextView) convertView.findViewById(R.id.product_txt);
                holder.distance_product = (TextView) convertView.findViewById(R.id.distance_product);
                holder.distance_product_image = (ImageView) convertView.findViewById(R.id.distance_product_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder_Product) convertView.getTag();
            }
            holder.product_txt.setText("名称：" + productList.get(i).name);
            String imgurl_product = productList.get(i).image_url;
            // Without a URL, any pending load on the recycled image view is cancelled first, so a
            // late result cannot replace the default. The drawable is then cleared so the default
            // background shows.
            if (Tool.isEmpty(imgurl_product)) {
                ImageLoader.getInstance().cancelDisplayTask(holder.hd_img);
                holder.hd_img.setImageDrawable(null);
                holder.hd_img.setBackgroundResource(R.drawable.morentu);
            } else {
                holder.hd_img.setVisibility(View.VISIBLE);
                holder.hd_img_txt.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(imgurl_product, holder.hd_img);
            }
            if (!Tool.isEmpty(productList.get(i).distance)) {
                holder.distance_product.setVisibility(View.VISIBLE);
                holder.distance_product_image.setVisibility(View.VISIBLE);
                holder.distance_product.setText(productList.get(i).distance + "km");
            }else {
                holder.distance_product.setVisibility(View.GONE);
                holder.distance_product_image.setVisibility(View.GONE);
            }
        }else if (type ==3) {
            ViewHolder_Activity holder;
            if (convertView == null) {
                holder = new ViewHolder_Activity();
                convertView = mInflater.inflate(R.layout.huodong_find_item,viewGroup, false);
                holder.hd_img = (ImageView) convertView.findViewById(R.id.hd_img);
                holder.hdname_text = (TextView) convertView.findViewById(R.id.hdname_text);
                holder.hdaddress_txt = (TextView) convertView.findViewById(R.id.hdaddress_txt);
                holder.hddate_txt = (TextView) convertView.findViewById(R.id.hddate_txt);
                holder.isover = (ImageView) convertView.findViewById(R.id.isover_text);
                holder.hdtime_txt = (TextView) convertView.findViewById(R.id.hdtime_txt);
                holder.distance_huodong = (TextView) convertView.findViewById(R.id.distance_huodong);
                holder.distance_huodong_image = (ImageView) convertView.findViewById(R.id.distance_huodong_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder_Activity) convertView.getTag();
            }
            holder.hdname_text.setText(activityList.get(i).title);
            holder.hdaddress_txt.setText("地点:" + activityList.get(i).address);
            holder.hddate_txt.setText("日期:" +activityList.get( i).date);
            holder.hdtime_txt.setText("时间:" + activityList.get(i).time);
            //判断是否已经过期，如果过期显示已结束。
            String dt = activityList.get(i).date+" "+activityList.get(i).time;
            // Activity date and time are joined with a space and must match "yyyy-MM-dd HH:mm". A
            // parse failure is logged and hides the ended badge.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                Date today = new Date();
                Date next = df.parse(dt);
                long t1 = today.getTime();
                long t2 = next.getTime();
                // The ended badge appears, at 0.8 alpha, once the current time is past the
                // activity's date and time fields.
                if (t1>t2) {
                    holder. isover.setAlpha(0.8f);
                    holder.isover.setVisibility(View.VISIBLE);
                }else {
                    holder.isover.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.isover.setVisibility(View.GONE);
            }

            String imageurl = activityList.get( i).image_url;
            // Only null counts as missing here, while demand and product rows use Tool.isEmpty.
            // The fallback matches the product branch.
            if (imageurl != null) {
                ImageLoader.getInstance().displayImage(imageurl, holder.hd_img);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.hd_img);
                holder.hd_img.setImageDrawable(null);
                holder.hd_img.setBackgroundResource(R.drawable.morentu);
            }

            if (!Tool.isEmpty(activityList.get(i).distance)) {
                holder.distance_huodong.setVisibility(View.VISIBLE);
                holder.distance_huodong_image.setVisibility(View.VISIBLE);
                holder.distance_huodong.setText(activityList.get(i).distance + "km");
            }else {
                holder.distance_huodong.setVisibility(View.GONE);
                holder.distance_huodong_image.setVisibility(View.GONE);
            }
        }else if (type ==4||type==5||type==6||type==7||type==8) {
            ViewHolder_Community holder;
            if (convertView == null) {
                holder = new ViewHolder_Community();
                convertView = mInflater.inflate(R.layout.community_item,viewGroup, false);
                holder.hd_img = (ImageView) convertView.findViewById(R.id.hd_img);
                holder.shname_text = (TextView) convertView.findViewById(R.id.shname_text);
                holder.hotGroup = (ImageView) convertView.findViewById(R.id.hotGroup);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder_Community) convertView.getTag();
            }
            holder.shname_text.setText(communityList.get(i).name);
            // The hot badge is shown for one fixed name only, compared exactly.
            if ("大连内蒙古商会".equals(communityList.get(i).name)) {
                holder.hotGroup.setVisibility(View.VISIBLE);
            }else {
                holder.hotGroup.setVisibility(View.GONE);
            }

            String imgurl_product = communityList.get(i).image_url;
            if (imgurl_product != null) {
                ImageLoader.getInstance().displayImage(imgurl_product, holder.hd_img);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.hd_img);
                holder.hd_img.setImageDrawable(null);
                holder.hd_img.setBackgroundResource(R.drawable.morentu);
            }
        }else if (type ==10||type==11) {
            // Business rows reuse the demand layout and holder but bind only part of them.
            // hd_img_txt and the distance views are never looked up, so those holder fields stay
            // null and those views keep their layout defaults.
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.demanlist_item,viewGroup, false);
                viewHolder.hd_img = (ImageView) convertView.findViewById(R.id.hd_img);
                viewHolder.name_txt = (TextView) convertView.findViewById(R.id.name_txt);
                viewHolder.time = (TextView) convertView.findViewById(R.id.time_txt);
                viewHolder.company = (TextView) convertView.findViewById(R.id.company_txt);
                viewHolder.des = (TextView) convertView.findViewById(R.id.des_txt);
                viewHolder.gx_img = (ImageView) convertView.findViewById(R.id.gx_img);
                if (sharedPreferences.getInt("font",0)==1) {
                    viewHolder.name_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHolder.name_txt.getTextSize()+2);
                    viewHolder.time.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHolder.time.getTextSize()+2);
                    viewHolder.company.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHolder.company.getTextSize()+2);
                    viewHolder.des.setTextSize(TypedValue.COMPLEX_UNIT_PX,viewHolder.des.getTextSize()+2);
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.name_txt.setText(businessDatas.get(i).name);
            String imgurl_product = businessDatas.get(i).image_url;
            if (imgurl_product != null) {
                ImageLoader.getInstance().displayImage(imgurl_product, viewHolder.hd_img);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.hd_img);
                viewHolder.hd_img.setImageDrawable(null);
                viewHolder.hd_img.setBackgroundResource(R.drawable.morentu);
            }
            // formatted_time is shown as supplied, so getStandardDate is not used for these rows.
            timeStr = businessDatas.get(i).formatted_time;
            viewHolder.time.setText(timeStr);
            viewHolder.company.setText(businessDatas.get(i).company);
            // Business entries look up industry_level rather than industry_level4.
            viewHolder.des.setText(findIndustry(businessDatas.get(i).industry_level));
            if (type==10) {
                viewHolder.gx_img.setImageResource(R.drawable.xu);
            }else if (type==11) {
                viewHolder.gx_img.setImageResource(R.drawable.gong);
            }
        }else {
            // getCount returns 0 for the same types, so a list never asks for a row here.
            return null;
        }
        return convertView;
    }

    /**
     * Shared by types 0/1 and 10/11. The second group leaves hd_img_txt and both distance fields
     * null.
     */
    class ViewHolder{
        ImageView hd_img;
        TextView hd_img_txt;
        TextView name_txt;
        TextView company;
        TextView time;
        TextView des;
        ImageView gx_img;
        ImageView distance_xugong_image;
        TextView distance_xugong;
    }

    /**
     * Holder for product rows (type 2).
     */
    class ViewHolder_Product {
        ImageView hd_img;
        TextView hd_img_txt;
        TextView product_txt;
        TextView distance_product;
        ImageView distance_product_image;
    }

    class ViewHolder_Activity {   //最新活动使用
        //显示活动信息
        ImageView hd_img;
        TextView hdname_text;
        TextView hdaddress_txt;
        TextView hddate_txt;
        TextView hdtime_txt;
        ImageView isover;
        TextView distance_huodong;
        ImageView distance_huodong_image;
    }
    /**
     * Holder for types 4 to 8. All of them share one layout.
     */
    class ViewHolder_Community {//显示社区信息
        ImageView hd_img;
        TextView shname_text;
        ImageView hotGroup;
    }

    /**
     * Linear search of the level table by exact id match, returning the first matching title. A
     * null or empty table, a null or empty key, and no match all give an empty string. For
     * example, with ids "3" and "7" loaded, "7" returns the second entry's title.
     */
    private String findIndustry(String string) {
        if (data!=null) {
            if (data.size()>0) {
                if (string!=null&&!string.equals("")) {
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getId().equals(string)) {
                            return data.get(i).getTitle();
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Turns a seconds timestamp into a relative phrase, stores it in timespan and returns it. time
     * / 60 / 60 and time / 24 / 60 / 60 divide as integers before the float step, so remainders
     * below one unit are dropped before rounding up. For example, 5 hours ago gives 18000000 ms,
     * so hour is 5 and day is ceil(0.208) = 1, and the result is "5小时前".
     */
    public String getStandardDate(String timeStr) {
        timespan = new StringBuffer();
        long t = Long.parseLong(timeStr);
        long time = (System.currentTimeMillis() - (t * 1000));
        long mill = (long) Math.ceil(time / 1000);// 秒前
        long minute = (long) Math.ceil(time / 60 / 1000.0f);// 分钟前
        long hour = (long) Math.ceil(time / 60 / 60 / 1000.0f);// 小时
        long day = (long) Math.ceil(time / 24 / 60 / 60 / 1000.0f);// 天前

        // Each test means at least 2 of that unit, and the largest such unit wins. A rounded value
        // exactly at a boundary (24 hours, 60 minutes, 60 seconds) is written as one of the next
        // unit instead.
        if (day - 1 > 0) {
            timespan.append(day + "天");
        } else if (hour - 1 > 0) {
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
            // Less than 2 seconds elapsed reads as just now. So does a future timestamp, since it
            // gives zero or negative values in every unit.
            timespan.append("刚刚");
        }
        // Every phrase except the just-now one gets the "前" suffix.
        if(!timespan.toString().equals("刚刚")){
            timespan.append("前");
        }
        return timespan.toString();
    }
}
