/*
 * Shows Industry entries as single text rows, each bound to the entry's title. Row views are
 * recycled through a ViewHolder tag. The "font" preference value 1 enlarges the text by 2 pixels
 * once, when a row is inflated.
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

public class IndustryAdapter extends BaseAdapter {

    private final Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference; getCount and getView read it directly.
     */
    private ArrayList<Industry> hdlist;
    private SharedPreferences sharedPreferences;

    public IndustryAdapter(Context context, ArrayList<Industry> hdlist) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.hdlist = hdlist;
        sharedPreferences = context.getSharedPreferences("tcsm_settings",
				Context.MODE_PRIVATE);

    }

    @Override
    public int getCount() {
        return hdlist.size();
    }

    @Override
    public Object getItem(int position) {
        return hdlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        if(convertView == null){
        	holder = new ViewHolder();
            // Passing parent with attachToRoot false lets the row's layout parameters resolve
            // against the list without adding the row to it.
            convertView = mInflater.inflate(R.layout.industry_item, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.name);
    		// Applied only on fresh inflation, so recycled rows are not enlarged twice.
    		if (sharedPreferences.getInt("font", 0) == 1) {
    			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.name.getTextSize() + 2);
    		}
            convertView.setTag(holder);
        }else{
        	holder = (ViewHolder) convertView.getTag();
        }
        
        // The title is rebound on every call, since a recycled row may show another position.
        holder.name.setText(hdlist.get(position).getTitle());
        return convertView;
    }
    
    class ViewHolder{
    	TextView name;
    }
}
