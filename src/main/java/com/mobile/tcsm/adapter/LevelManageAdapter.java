/*
 * Binds community title levels (CommunityTitle.Data) to list rows that show a name and "等级"
 * followed by the level string. Three kinds of tap (name, level, delete) go to a LevelItemClick
 * callback supplied at construction. The data list is supplied later through setListadata, and
 * getCount reports zero rows while Tool.isEmpty considers it empty. Each getView call attaches
 * fresh listeners that carry the current position, so recycled rows report the row they now
 * display. Name editing is not offered for the level equal to "12".
 */
package com.mobile.tcsm.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.k.app.Log;
import com.mobile.tcsm.jsonbean.CommunityTitle;
import com.mobile.tcsm.utils.Tool;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;

public class LevelManageAdapter extends BaseAdapter {

	private ArrayList<CommunityTitle.Data> listadata;
	private Context mContext;
	private LayoutInflater mInflater;
	private ViewHolder holder;

	private LevelItemClick listener;

	private SharedPreferences sharedPreferences;

	public LevelManageAdapter(Context context,LevelItemClick listener) {
		mContext = context;
		this.listener = listener;
		mInflater = LayoutInflater.from(context);

		sharedPreferences = mContext.getSharedPreferences("tcsm_settings",
				Context.MODE_PRIVATE);
	}

	public ArrayList<CommunityTitle.Data> getListadata() {
		return listadata;
	}

	/**
	 * Only swaps the reference and triggers no refresh; the list redraws after
	 * notifyDataSetChanged is called.
	 */
	public void setListadata(ArrayList<CommunityTitle.Data> listadata) {
		this.listadata = listadata;
	}

	@Override
	public int getCount() {
		return Tool.isEmpty(listadata) ? 0 : listadata.size();
	}

	@Override
	public Object getItem(int position) {
		// Unguarded, so only positions below getCount are valid here.
		return listadata.get(position);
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
			convertView = mInflater.inflate(R.layout.item_level, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.levelname);
			holder.levelname_layout = (LinearLayout) convertView.findViewById(R.id.levelname_layout);
			holder.level = (TextView) convertView.findViewById(R.id.levellevel);
			holder.layoutlevel = (LinearLayout) convertView.findViewById(R.id.layoutlevel);
			holder.delete = (ImageButton) convertView.findViewById(R.id.delete);
			// The font enlargement happens only at inflation, so a recycled row keeps its adjusted
			// sizes instead of growing by another 2 px on each bind.
			if (sharedPreferences.getInt("font", 0) == 1) {
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						holder.name.getTextSize() + 2);
				holder.level.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						holder.level.getTextSize() + 2);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The comparison is on the string, so a level of "12" gets no edit-name listener while
		// every other level, including null, gets one.
		if (!"12".equals(listadata.get(position).getLevel())) {
			holder.levelname_layout.setOnClickListener(new EditNameClickListener(holder.levelname_layout, position));
		} else {
			// a recycled row may still carry the listener of an editable level
			holder.levelname_layout.setOnClickListener(null);
		}

		holder.layoutlevel.setOnClickListener(new LevelClickListener(holder.layoutlevel, position));
		holder.delete.setOnClickListener(new DeleteBtnClickListener(holder.delete, position));
		holder.name.setText(listadata.get(position).getName());
		holder.level.setText("等级" + listadata.get(position).getLevel());

		return convertView;
	}

	/**
	 * Reports the levelname_layout captured at bind time, not the view passed to onClick, together
	 * with the row position.
	 */
	public class EditNameClickListener implements View.OnClickListener {
		private View v;
		private int currentPosition;

		public EditNameClickListener(View v, int position) {
			this.v = v;
			this.currentPosition = position;
		}

		@Override
		public void onClick(View view) {
			Log.w("currentPosition:" + currentPosition);
			listener.onEditNameClickListener(v, currentPosition);
		}
	}

	/**
	 * The onClick parameter shadows the field, so the callback receives the clicked view itself
	 * along with the position fixed at bind.
	 */
	public class LevelClickListener implements View.OnClickListener {
		private View v;
		private int currentPosition;

		public LevelClickListener(View v, int position) {
			this.v = v;
			this.currentPosition = position;
		}

		@Override
		public void onClick(View v) {
			listener.onLevelClickListener(v, currentPosition);
		}
	}

	/**
	 * Like LevelClickListener, this passes the clicked delete button and the position fixed when
	 * the row was bound.
	 */
	public class DeleteBtnClickListener implements View.OnClickListener {

		private View v;
		private int currentPosition;

		public DeleteBtnClickListener(View v, int position) {
			this.v = v;
			this.currentPosition = position;
		}

		@Override
		public void onClick(View v) {
			listener.onDeleteBtnClickListener(v, currentPosition);
		}
	}

	/**
	 * Implemented by the host screen; position indexes listadata as it was when the row was last
	 * bound.
	 */
	public interface LevelItemClick {
		void onEditNameClickListener(View v, int position);
		void onLevelClickListener(View v, int position);
		void onDeleteBtnClickListener(View v, int position);
	}

	class ViewHolder {
		TextView name;
		LinearLayout levelname_layout;
		TextView level;
		LinearLayout layoutlevel;
		ImageButton delete;
	}

}
