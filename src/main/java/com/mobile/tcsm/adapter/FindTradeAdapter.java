/*
 * Lists industry titles, one per row. The row at selectedPosition gets the pressed colour and
 * every other row the default colour. The caller sets the selection with setSelectedPosition and
 * refreshes the list itself, since nothing here calls notifyDataSetChanged. The initial value of
 * -1 highlights no row. The list passed to the constructor is used directly and must not be null.
 */
package com.mobile.tcsm.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mobile.tcsm.jsonbean.Industry;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;

public class FindTradeAdapter extends BaseAdapter {

    private final Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Industry> hdlist;
    private int selectedPosition = -1;// 选中的位置
    private SharedPreferences sharedPreferences;

    public FindTradeAdapter(Context context,ArrayList<Industry> hdlist) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.hdlist = hdlist;
        sharedPreferences = context.getSharedPreferences("tcsm_settings", Context.MODE_PRIVATE);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return hdlist.size();
    }

    @Override
    public Object getItem(int i) {
        return hdlist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.find_industry_item,viewGroup, false);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            // Same "font" setting as FindCommonAdapter. It is applied once at inflation, so reused
            // rows are not enlarged again.
            if (sharedPreferences.getInt("font",0)==1) {
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX,holder.name.getTextSize()+2);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder
                .name.setText(hdlist.get(position).getTitle());
        // Both branches set a colour, so a recycled row does not keep the highlight of its
        // previous position.
        if (selectedPosition == position) {
            holder.name.setTextColor(mContext
                    .getResources().getColor(R.color.layoutpressedclo));
        } else {
            holder.name.setTextColor(mContext
                    .getResources().getColor(R.color.color_400));
        }
        return convertView;
    }

    class ViewHolder{
        TextView name;
    }
}
