/*
 * Fills a grid of industry titles laid out six per row, padding the count to whole rows with blank
 * cells. The divider after each row's last cell is hidden, and the cell at selectedPosition, set
 * through setSelectedPosition, gets the highlight color.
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

import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.utils.Tool;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;

public class FindAreaAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<Industry> arealist;
	private SharedPreferences sharedPreferences;
	/**
	 * Starts at 0, so the first cell is highlighted until a caller sets another position.
	 */
	private int selectedPosition = 0;// 选中的位置

	public FindAreaAdapter(Context context, ArrayList<Industry> hdlist) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		arealist = hdlist;
		sharedPreferences = context.getSharedPreferences("tcsm_settings", Context.MODE_PRIVATE);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		// round up to whole rows of 6 cells
		if(Tool.isEmpty(arealist)){
			return 0;
		}else {
			// Example: 7 industries give 7/6+1 = 2 rows, so 12 cells with the last five blank. A
			// list that Tool.isEmpty reports as empty gives 0.
			if (arealist.size() % 6 == 0) {
				return arealist.size();
			} else {
				int size = arealist.size() / 6 + 1;
				return size * 6;
			}
		}
	}

	@Override
	public Object getItem(int position) {
		return arealist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_findarea, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.line = (ImageView) convertView.findViewById(R.id.line);
			// The title grows by 2 px only at inflation, so a recycled cell is not enlarged twice.
			if (sharedPreferences.getInt("font", 0) == 1) {
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.name.getTextSize() + 2);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		int row;
		// row is the 1-based row of the cell. Position 5 gives row 1, position 7 gives 8/6+1 = 2,
		// and position 11 gives 12/6 = 2, which matches 2*6-1 and hides its line.
		if (position > 5) {
			if ((position + 1) % 6 == 0) {
				row = (position + 1) / 6;
			} else {
				row =(position + 1) / 6+1;
			}
		} else {
			row = 1;
		}
		// the last cell of a row has no divider line
		if (position == row * 6 - 1) {
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}

		// Padding cells past the end of the list get empty text and no lookup in the list.
		if (position >= arealist.size()) {
			holder.name.setText("");
		} else {
			holder.name.setText(arealist.get(position).getTitle());
			// The selected cell uses color_spec and every other real cell color_smalltab, so a
			// recycled view never keeps the previous color.
			if (selectedPosition == position) {// 被选中的位置
				holder.name.setTextColor(mContext.getResources().getColor(
						R.color.color_spec));
			} else {
				holder.name.setTextColor(mContext.getResources().getColor(
						R.color.color_smalltab));
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView name;
		ImageView line;
	}
}
