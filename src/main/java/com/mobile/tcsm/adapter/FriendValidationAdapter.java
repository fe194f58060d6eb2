/*
 * Lists pending friend invitations, each row showing a name, a message, an avatar or an initial,
 * and an accept button. A click hands the row to the hosting BaseActivity through exeRequest, with
 * task id 1 and the interact callbacks. doInBackground posts the row's ids to the accept endpoint
 * and returns the reply together with the row. onPostExecute removes that row and redraws when the
 * reply's result is "0". The context must be a BaseActivity, since the click casts it.
 */
package com.mobile.tcsm.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.jsonbean.FriendValidation;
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
 * @ClassName FriendValidationAdapter
 * @Description 好友邀请
 */
public class FriendValidationAdapter extends BaseAdapter {

	private final Context fContext;
	private LayoutInflater fInflater;
	/**
	 * Held by reference; accepted rows are removed from this same list in onPostExecute.
	 */
	private ArrayList<FriendValidation.friendValidation> flist;
	private String userId;
	private String senderId;
	private String invitationId;
	private FriendValidation frValidation;
	/**
	 * Read only when a row is inflated, for the "font" flag.
	 */
	private SharedPreferences sharedPreferences;

	public FriendValidationAdapter(Context context,
			ArrayList<FriendValidation.friendValidation> flist, String userId,
			String senderId, String invitationId) {
		fContext = context;
		fInflater = LayoutInflater.from(fContext);
		this.flist = flist;
		this.userId = userId;
		this.senderId = senderId;
		this.invitationId = invitationId;
		sharedPreferences = context.getSharedPreferences(
				"tcsm_settings", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {

		return flist.size();
	}

	@Override
	public Object getItem(int position) {

		return flist.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Views are created and the font bump applied only when no recycled view is given, so each
		// row is enlarged once, by 2 pixels, for "font" value 1.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = fInflater.inflate(
					R.layout.businessmess_friends_validation_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.friend_txt);
			holder.signature = (TextView) convertView
					.findViewById(R.id.friends_txt);
			holder.acceptance = (Button) convertView.findViewById(R.id.fr_btn);
			holder.image = (ImageView) convertView.findViewById(R.id.fr_img);
			holder.fr_img_txt=(TextView)convertView.findViewById(R.id.fr_img_txt);
			if (sharedPreferences.getInt("font", 0) == 1) {
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.name.getTextSize() + 2);
				holder.signature.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.signature.getTextSize() + 2);
				holder.acceptance.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.acceptance.getTextSize() + 2);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The listener is replaced on every bind because a recycled row may now show another
		// position. The captured final position and holder tie the click to this binding.
		final ViewHolder clickHolder = holder;
		holder.acceptance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Log.i("msg", "positon--22-------" + position);
				acceptBtn = clickHolder.acceptance;
				// The request carries the clicked row, so a later click does not change the one
				// it accepts or removes.
				((BaseActivity) fContext).exeRequest(1,
						flist.get(position), interact);
				
			}

		});

		holder.name.setText(flist.get(position).name);
		holder.signature.setText(flist.get(position).message);
		
		// A non-empty image_url shows the loaded picture. Otherwise the picture is made INVISIBLE,
		// which keeps its space in the layout, and the text initial takes its place.
		if(!Tool.isEmpty(flist.get(position).image_url)){
			holder.image.setVisibility(View.VISIBLE);
			holder.fr_img_txt.setVisibility(View.INVISIBLE);
			ImageLoader.getInstance().displayImage(flist.get(position).image_url, holder.image);
		}else{
			holder.image.setVisibility(View.INVISIBLE);
			holder.fr_img_txt.setVisibility(View.VISIBLE);
			// A name that StringUtils.isChinese accepts shows its first character. Any other
			// non-null name shows its first character when longer than one, and the whole name
			// otherwise.
			if(StringUtils.isChinese(flist.get(position).name)){
				holder.fr_img_txt.setText(flist.get(position).name.substring(0, 1));
			}else if(flist.get(position).name != null){
				if(flist.get(position).name.length() > 1){
					holder.fr_img_txt.setText(flist.get(position).name.substring(0, 1));
				}else{
					holder.fr_img_txt.setText(flist.get(position).name);
				}
			}
			
			
		}
		

		return convertView;
	}

	private TextView acceptBtn;

	/**
	 * Callbacks passed to exeRequest. doInBackground makes the network call and onPostExecute
	 * handles its reply, while the pre-execute and cancel steps do nothing.
	 */
	Interactive interact = new Interactive() {

		@Override
		public void onPreExecute(int taskId) {
		}

		@Override
		public Object doInBackground(Object param, int taskId) {
			String result = null;
			switch (taskId) {
			case 1: {
				Map<String, String> params = new HashMap<String, String>();
				// The user id comes from the application singleton at request time, not from the
				// userId field.
				params.put("user_id", MyApplication.getInstance()
						.getUser_id());
				// The sender and invitation ids are read from the row the request carries, not
				// from the fields passed to the constructor.
				FriendValidation.friendValidation row = (FriendValidation.friendValidation) param;
				params.put("sender_id", row.sender_id);
				params.put("invitation_id", row.invitation_id);
				result = RequestDataManager.GetResultByParam(
						"/api/friendinvitation/accept", params);
				Log.d("msg", "接受添加好友------------------------------" + result);
				// The raw reply is paired with the row so onPostExecute knows which row to remove.
				// Any other task id falls through and returns null.
				return new Object[] { result, row };
			}
			default:
				break;
			}
			return result;

		}

		@Override
		public void onPostExecute(Object result, int taskId) {
			switch (taskId) {
			case 1: {
				// Expects task 1's two-element array: reply[0] holds the reply text and reply[1]
				// the row.
				Object[] reply = (Object[]) result;
				OneResult res = new OneResult();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(reply[0]), res);
					// A result of "0" means success: the row is removed and the list redrawn. Any
					// other code, or a parse exception, shows a warning toast.
					if ("0".equals(res.getResult())) {
						// 发送成功
						flist.remove(reply[1]);
						notifyDataSetChanged();// 收到返回值以后列表更新
					} else {
						ToastUtil.showToastWaring(fContext, "验证失败");
					}

				} catch (Exception e) {
					// A parse failure prints the stack trace and shows the same warning toast as a
					// non-zero result.
					e.printStackTrace();
					ToastUtil.showToastWaring(fContext, "验证失败");
				}

			}

				break;

			}

		}

		@Override
		public void onCancelled(int taskId) {
		}
	};

	class ViewHolder {
		Button acceptance;
		TextView signature;
		TextView name;
		ImageView image;
		TextView fr_img_txt;
	}
}
