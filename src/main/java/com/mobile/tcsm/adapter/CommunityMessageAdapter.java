/*
 * Lists pending community join messages, each with a name, a message, an avatar or its first
 * letter, and an accept button. Accepting hands the row object itself to the activity's exeRequest
 * with action 1. The interact callbacks post it to the accept endpoint and, on success, take that
 * same row out of the list and refresh. Rows of type "2" ask for confirmation in a dialog first,
 * while others are sent at once.
 */
package com.mobile.tcsm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.dialog.MyAlartDialog;
import com.mobile.tcsm.jsonbean.CommunityMessage;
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
 * 社群
 * 
 */
public class CommunityMessageAdapter extends BaseAdapter {

	private final Context fContext;
	/**
	 * Backing list shared with the caller; each successful accept removes a row from it.
	 */
	private ArrayList<CommunityMessage.communityMessage> clist;

	private CommunityMessage coMessage;

	 private String userId,messageId;
	private TextView acceptBtn = null;

	private LayoutInflater fInflater;

	/**
	 * userId and messageId are the first row's; each accept request carries its own row.
	 */
	public CommunityMessageAdapter(final Context context,
			ArrayList<CommunityMessage.communityMessage> list, String userId,String messageId) {
		this.fContext = context;
		this.fInflater = LayoutInflater.from(fContext);
		this.clist = list;
		this.userId = userId;
		this.messageId = messageId;
	}

	@Override
	public int getCount() {
		return clist.size();
	}

	@Override
	public Object getItem(int position) {
		return clist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = this.fInflater.inflate(R.layout.businessmess_friends_validation_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.friend_txt);
			holder.signature = (TextView) convertView.findViewById(R.id.friends_txt);
			holder.acceptance = (Button) convertView.findViewById(R.id.fr_btn);
			holder.image = (ImageView) convertView.findViewById(R.id.fr_img);
			holder.fr_img_txt = (TextView) convertView.findViewById(R.id.fr_img_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is set on every bind so it captures this row's position, even when the view
		// is recycled from another row.
		holder.acceptance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				 
				Log.i("msg", "positon--22-------" + position);
				// The item is taken before the dialog opens, so the request carries this object
				// however the list changes before the user confirms.
				final CommunityMessage.communityMessage item = clist.get(position);
				if ("2".equals(clist.get(position).type)) {
					new MyAlartDialog(fContext, "验证信息", "是否同意" + clist.get(position).name + "加入社群？", fContext.getString(R.string.btn_str_cancel),
							fContext.getString(R.string.btn_str_ok), new MyAlartDialog.DialogBtnClickListener() {

								@Override
								public void RightBtnOnClick(View v) {
									((BaseActivity) fContext).exeRequest(1, item, interact);
									// The request carries this row, and onPostExecute removes
									// that row when the result arrives.
								}

								@Override
								public void LeftBtnOnClick(View v) {
								}
							}).show();

				} else {
					((BaseActivity) fContext).exeRequest(1, item, interact);
				}
			}
		});

		holder.name.setText(clist.get(position).name);
		holder.signature.setText(clist.get(position).message);
		// Without an image URL the picture is hidden and the first character of the name is shown
		// as text instead; outside the isChinese branch, a name of length 0 or 1 is shown whole.
		if (!Tool.isEmpty(clist.get(position).image_url)) {
			holder.image.setVisibility(View.VISIBLE);
			holder.fr_img_txt.setVisibility(View.INVISIBLE);
			ImageLoader.getInstance().displayImage(clist.get(position).image_url, holder.image);
		} else {
			holder.image.setVisibility(View.INVISIBLE);
			holder.fr_img_txt.setVisibility(View.VISIBLE);
			if (StringUtils.isChinese(clist.get(position).name))
				holder.fr_img_txt.setText(clist.get(position).name.substring(0, 1));
			else {
				if (null != clist.get(position).name) {
					if (clist.get(position).name.length() > 1)
						holder.fr_img_txt.setText(clist.get(position).name.substring(0, 1));
					else
						holder.fr_img_txt.setText(clist.get(position).name);
				}
			}
		}

		return convertView;
	}

	/**
	 * Caches the row's views so a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView name;
		TextView signature;
		Button acceptance;
		TextView fr_img_txt;
		ImageView image;
	}

	Interactive interact = new Interactive() {

		@Override
		public void onPreExecute(int actionid) {

		}

		@Override
		public Object doInBackground(Object param, int actionid) {

			switch (actionid) {
			case 1:
				// The row object travels with the response in a two-element array so onPostExecute
				// knows which row the answer belongs to.
				CommunityMessage.communityMessage item = (CommunityMessage.communityMessage) param;
				Map<String, String> params1 = new HashMap<String, String>();
				params1.put("user_id", item.user_id);
				params1.put("message_id", item.message_id);
				String resultAccept = RequestDataManager.GetResultByParam("/api/communitymessage/accept", params1);
				Log.d("msg", "接受社群"+"------------------------------" + resultAccept);
				return new Object[] { resultAccept, item };
			}

			return null;
		}

		@Override
		public void onPostExecute(Object result, int actionid) {
			switch (actionid) {
			case 1:
				OneResult re = new OneResult();
				try {
					Object[] pair = (Object[]) result;
					re = JsonDataGetApi.getObject(String.valueOf(pair[0]), re);
					if ("0".equals(re.getResult())) {
						// List.remove(Object) drops this row by equality instead of by index, so
						// rows added or removed since the tap do not change which one goes.
						clist.remove(pair[1]);
						notifyDataSetChanged();
					}
					// Codes 17, 18 and 22 each show their own warning; any other non-zero code, a
					// parse failure or a null result leaves the list as it is with no message.
					if ("17".equals(re.getResult())) {
						ToastUtil.showToastWaring(fContext, "只能加入一个商会群");
					}
					if ("18".equals(re.getResult())) {
						ToastUtil.showToastWaring(fContext, "只能加入一个公司群");
					}
					if ("22".equals(re.getResult())) {
						ToastUtil.showToastWaring(fContext, "已经加入该社群");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}

		}

		@Override
		public void onCancelled(int actionid) {

		}
	};

}
