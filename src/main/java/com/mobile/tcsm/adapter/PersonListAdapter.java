/*
 * Adapts a list of person cards for a list view and lets the user send each listed person a friend
 * invitation. Each row shows the name, personal and company verification icons, chamber and
 * association tags that open AboutCommunityActivity, an industry title looked up from an XML
 * asset, the company, the job, and either a network avatar or the first letter of the name. The
 * add button opens an input dialog and stores the typed text in the shared message field. It then
 * asks the hosting BaseActivity to run request 1 with the row's user_id through the interactive
 * callback. That callback sends the invitation and reports success or failure, so the context
 * passed in must be a BaseActivity and setListData must be called before rows are shown.
 */
package com.mobile.tcsm.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.mobile.tcsm.dialog.EditTextDialog;
import com.mobile.tcsm.dialog.TextAlartDialog;
import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.jsonbean.PersonCard;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.addressbook.AboutCommunityActivity;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.MyXmlSerializer;
import com.mobile.tcsm.utils.StringUtils;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PersonListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;		
	private ArrayList<PersonCard.PerSonInfo> listData;
	private Context mContext;
	/**
	 * Read once in the constructor; getView reads its "font" value when it inflates a row.
	 */
	private SharedPreferences sharedPreferences;

	public PersonListAdapter(Context context){
		super();
		this.mContext = context;
		this.mInflater=LayoutInflater.from(context);
		sharedPreferences = context.getSharedPreferences("tcsm_settings", Context.MODE_PRIVATE);
		try {
			// Parses id/title pairs from the tradesimple.xml asset; any failure is only printed
			// and leaves IndustryData unset.
			IndustryData = MyXmlSerializer.readXml(mContext,mContext.getResources().getAssets().open("tradesimple.xml"));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Industry id/title pairs that findIndustryById searches; filled only by the constructor.
	 */
	private ArrayList<Industry> IndustryData;
	
	/**
	 * Linear scan that returns the title of the first entry whose id equals the given id, else
	 * "--"; e.g. id "3" with an entry (id "3", title T) gives T. It calls id.equals, so id must be
	 * non-null, which getView ensures with its Tool.isEmpty check, and it expects the constructor
	 * to have loaded IndustryData.
	 */
	public String findIndustryById(String id){
		int size = IndustryData.size();
		for (int i = 0; i < size; i++) {
			if(id.equals(IndustryData.get(i).getId())){
				return IndustryData.get(i).getTitle();
			}
		}
		return "--";
	}
	/**
	 * Keeps the caller's list by reference, so later changes to it appear when the list next
	 * redraws.
	 */
	public void setListData(ArrayList<PersonCard.PerSonInfo> listData) {
		this.listData = listData;
	}

	@Override
	public int getCount() {
		// A null or empty list counts as zero rows.
		return Tool.isEmpty(listData)? 0 : listData.size();
	}

	@Override
	public PersonCard.PerSonInfo getItem(int arg0) {
		return listData.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the row id.
		return arg0;
	}

	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up only for a newly inflated row; recycled rows get their holder
		// back from the view tag.
		if (convertView == null) {
			holder =new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_personcard, null);
			holder.company_sx=(TextView) convertView.findViewById(R.id.company_shuxian);
			holder.job_sx=(TextView) convertView.findViewById(R.id.job_shuxian);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.avatar_txt = (TextView) convertView.findViewById(R.id.avatar_txt);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.IVshanghui = (TextView) convertView.findViewById(R.id.IVshanghui);
			holder.IVxiehui = (TextView) convertView.findViewById(R.id.IVxiehui);
			holder.TVdomain = (TextView) convertView.findViewById(R.id.TVdomain);
			holder.TVcompany = (TextView) convertView.findViewById(R.id.TVcompany);
			holder.TVJob = (TextView) convertView.findViewById(R.id.TVJob);
			holder.BtnAdd=(Button)convertView.findViewById(R.id.BtnAdd);
			holder.IVidentif = (ImageView) convertView.findViewById(R.id.IVidentif);
			holder.sign = (ImageView) convertView.findViewById(R.id.sign);
			// Applied only at inflation so a recycled row is not enlarged again; getTextSize
			// returns pixels, so re-setting in COMPLEX_UNIT_PX grows e.g. 14px text to 16px.
			if(sharedPreferences.getInt("font", 0)==1){
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.name.getTextSize()+2.0F);
				holder.IVshanghui.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.IVshanghui.getTextSize()+2.0F);
				holder.TVdomain.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.TVdomain.getTextSize()+2.0F);
				holder.TVcompany.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.TVcompany.getTextSize()+2.0F);
				holder.TVJob.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.TVJob.getTextSize()+2.0F);
				holder.BtnAdd.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.BtnAdd.getTextSize()+2.0F);
			}
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is replaced on every bind so a recycled row invites the person now at this
		// position, not the one it was first inflated for.
		holder.BtnAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// Only the confirm (right) button has a callback; cancelling sends nothing.
				new EditTextDialog(mContext,"添加好友","", "请输入验证消息","取消","确定",new EditTextDialog.CallBackListener() {
					@Override
					public void RightBtnOnClick(String result) {
						// doInBackground reads this field when request 1 runs, so the latest
						// confirmed text is what gets sent.
						message=result;
						// Shows a progress dialog, then casts the context to BaseActivity and runs
						// request 1 with the row's user_id; every onPostExecute path for request 1
						// dismisses this dialog.
						DialogUtils.startProgressDialog(mContext);
						 ((BaseActivity) mContext).exeRequest(1,listData.get(position).user_id, interactive);
						 Log.d(Tag, "tag-----------------"+position);
						
					}
				}).show();
				
			}
		});
		holder.name.setText(getItem(position).name);
		// Only the exact string "1" counts as verified; null or any other value shows the
		// unverified icon.
		if("1".equals(getItem(position).is_person_authenticated)){
			holder.sign.setImageResource(R.drawable.right); // 个人已认证
		}
		else{
			holder.sign.setImageResource(R.drawable.right1); // 个人未认证
		}
		// An empty chamber name hides the tag; otherwise a tap opens AboutCommunityActivity with
		// coc_id as "community_id".
		if(Tool.isEmpty(getItem(position).coc_name)){
			holder.IVshanghui.setVisibility(View.GONE);
		}
		else{
			holder.IVshanghui.setVisibility(View.VISIBLE);
			holder.IVshanghui.setText(getItem(position).coc_name);
			holder.IVshanghui.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intentSH = new Intent(mContext,AboutCommunityActivity.class);
					intentSH.putExtra("community_id",getItem(position).coc_id);
					mContext.startActivity(intentSH);
				}
			});
		}
		// Same as the chamber tag, but passes association_id.
		if(Tool.isEmpty(getItem(position).association_name)){
			holder.IVxiehui.setVisibility(View.GONE);
		}else{
			holder.IVxiehui.setVisibility(View.VISIBLE);
			holder.IVxiehui.setText(getItem(position).association_name);
			holder.IVxiehui.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intentXH = new Intent(mContext,AboutCommunityActivity.class);
					intentXH.putExtra("community_id",getItem(position).association_id);
					mContext.startActivity(intentXH);
				}
			});
		}
		// Unknown ids show "--" from findIndustryById; an empty id hides the field.
		if(!Tool.isEmpty(getItem(position).industry_id)){
			holder.TVdomain.setText(findIndustryById(getItem(position).industry_id));
			holder.TVdomain.setVisibility(View.VISIBLE);
		}else{
			holder.TVdomain.setVisibility(View.GONE);
		}
		// With a company, the divider and company icon are shown and the icon reflects whether
		// is_company_authenticated is "1". Without one, the text is cleared and both are hidden,
		// so a recycled row shows nothing from its previous person.
		if(!Tool.isEmpty(getItem(position).company_name)){
			holder.TVcompany.setText(getItem(position).company_name);
			holder.company_sx.setVisibility(View.VISIBLE);
			holder.IVidentif.setVisibility(View.VISIBLE);
			if("1".equals(getItem(position).is_company_authenticated)){
				holder.IVidentif.setImageResource(R.drawable.mycomicon); // 企业已认证
			}
			else{
				holder.IVidentif.setImageResource(R.drawable.mycomicon1); // 企业未认证
			}
		}else{
			holder.company_sx.setVisibility(View.GONE);
			holder.TVcompany.setText("");
			holder.IVidentif.setVisibility(View.GONE);
		}
		
		// The job text is cleared when empty so a recycled row does not keep a previous job.
		if(!Tool.isEmpty(getItem(position).job)){
			holder.TVJob.setText(getItem(position).job);
			holder.job_sx.setVisibility(View.VISIBLE);
		}else{
			holder.job_sx.setVisibility(View.GONE);
			holder.TVJob.setText("");
		}

		String imgUrl = getItem(position).image_url;
		// With no image URL the avatar is hidden and the first character of the name is shown
		// instead. Both isChinese branches take the first character, e.g. "Zhang" shows "Z", and
		// an empty name leaves it blank.
		if(Tool.isEmpty(imgUrl)){
			holder.avatar.setVisibility(View.GONE);
			holder.avatar_txt.setVisibility(View.VISIBLE);
			// Cleared first so a recycled row with an empty name shows no leftover letter.
			holder.avatar_txt.setText("");
			if(!Tool.isEmpty(getItem(position).name)){
				if(StringUtils.isChinese(getItem(position).name)){
					holder.avatar_txt.setText(getItem(position).name.substring(0, 1));
				}else{
					holder.avatar_txt.setText(getItem(position).name.substring(0, 1));
				}
			}
		}else{
			holder.avatar.setVisibility(View.VISIBLE);
			holder.avatar_txt.setVisibility(View.GONE);
			// Loads the URL into the avatar with ImageLoader's default display options.
			ImageLoader.getInstance().displayImage(imgUrl, holder.avatar);
		}
		return convertView;
		}
	
	/**
	 * Caches the row's child views in the view tag so binding skips findViewById.
	 */
	class ViewHolder {  
		 ImageView avatar;
		 TextView avatar_txt;
		 TextView IVshanghui;
		 TextView IVxiehui;
		 ImageView sign;
		 TextView TVdomain;
		 TextView TVcompany;
		 TextView TVJob;
		 TextView name;
		 TextView company_sx;
		 TextView job_sx;
		 Button BtnAdd;
		 ImageView IVidentif;
	 }


	/**
	 * Invitation text confirmed in the dialog; written by the add-button callback and read by
	 * doInBackground.
	 */
	private String message;
	private String Tag="tag";
	/**
	 * Callback that BaseActivity.exeRequest drives. Request id 1 is the friend invitation; any
	 * other id returns null and shows nothing.
	 */
	Interactive interactive = new Interactive() {
		@Override
		public Object doInBackground(Object arg0, int requestId) {
			String result=null;
			switch (requestId) {
			case 1:
				Map<String, String> params = new HashMap<String, String>();
				// The sender is the logged-in user from MyApplication, and the receiver is the
				// user_id passed to exeRequest, turned into a string.
				params.put("sender_id", MyApplication.getInstance().getUser_id());
				params.put("receiver_id",String.valueOf(arg0));
				Log.i(Tag, "String.valueOf(arg0)"+arg0);
				params.put("message",message);
				// Sends the sender, receiver and message parameters to the invitation path and
				// keeps the response string for onPostExecute.
				result = RequestDataManager.GetResultByParam(
						"/api/friendinvitation/add", params);
				Log.w(Tag, "tag---------------"+result);
				break;
			default:
				break;
			}
			return result;
		}

		@Override
		public void onCancelled(int requestId) {

		}

		@Override
		public void onPostExecute(Object result, int requestId) {
			switch (requestId) {
			case 1:
				OneResult child = new OneResult();
				try {
							
					// Parses the response into OneResult; a result code of "0" means success and
					// shows a confirmation dialog, and any other code shows a warning toast.
					child = JsonDataGetApi.getObject(String.valueOf(result), child);
					if ("0".equals(child
							.getResult())) {
						DialogUtils.DismissProgressDialog();
						new TextAlartDialog(mContext,mContext.getString(R.string.sendmessageok),3000).show();
					}
					else {
						DialogUtils.DismissProgressDialog();
						ToastUtil.showToastWaring(mContext,mContext.getString(R.string.sendfile));
					}
				} catch (Exception e) {
					// Parse errors, including a null response turned into "null" by
					// String.valueOf, get the same warning as a failed result.
					DialogUtils.DismissProgressDialog();
					ToastUtil.showToastWaring(mContext,mContext.getString(R.string.sendfile));
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onPreExecute(int requestId) {

		}
	};
	
}
