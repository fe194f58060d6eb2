/*
 * Renders a feed of `update` items in a ListView. Each row inflates one layout that holds four
 * alternative sub-layouts, and getView shows exactly one of them based on the item's type and on
 * whether it references a shared activity. Tapping a row's comment button records that row's index
 * in `pos` and opens a comment panel that lives in the activity, not in the row. The `interactive`
 * callbacks post the panel's text to the add-comment endpoint. On success they append the new
 * comment to the item at `pos` and refresh the list, so `pos` must be set by a comment click
 * before a request with code 1 finishes.
 */
package com.mobile.tcsm.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.k.app.Log;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.jsonbean.PublishComment;
import com.mobile.tcsm.jsonbean.UserBusinessInfoList;
import com.mobile.tcsm.jsonbean.UserBusinessInfoList.InfoList.update;
import com.mobile.tcsm.jsonbean.UserBusinessInfoList.InfoList.update.comment;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.businessmess.DynamicActivity;
import com.mobile.tcsm.ui.businessmess.DynamicMyCompanyActivity;
import com.mobile.tcsm.ui.businessmess.ImagePagerActivity;
import com.mobile.tcsm.utils.SoftInputMethodUtil;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.view.MyListView;
import com.mobile.tcsm.view.NoScrollGridView;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商圈动态界面的适配器
 * 
 */
public class DynamicAdapter extends BaseAdapter {

	/**
	 * Values of update.type that getView compares against. "1" selects layout1. "2" selects
	 * layout2, or layout4 when refer.sharing is set. "3" selects layout3.
	 */
	final String TYPE_1 = "1";
	final String TYPE_2 = "2";
	final String TYPE_3 = "3";
	/**
	 * Caches the child views of one inflated dynamic_adapter row and is stored as the row's tag,
	 * so a recycled row skips findViewById. Fields ending in 1 to 4 belong to layout1 to layout4.
	 */
	public static class viewHolder {
		ImageView touxiang1;
		TextView name1;
		TextView details1;
		TextView time1;
		TextView address;
		TextView dt;
		LinearLayout evaluate1;
		LinearLayout transmit1;

		ImageView touxiang2;
		TextView name2;
		TextView details2;
		TextView time2;
		LinearLayout evaluate2;
		LinearLayout transmit2;
		ImageView touxiang3;
		TextView name3;
		TextView title3;
		TextView details3;
		ImageView img;
		TextView time3;
		LinearLayout evaluate3;
		LinearLayout transmit3;
		ImageView touxiang4;
		TextView name4;
		TextView title4;
		TextView details4;
		ImageView img4;
		TextView time4;
		LinearLayout evaluate4;
		LinearLayout transmit4;

		TextView huodongcontent;
		LinearLayout layout1;
		LinearLayout layout2;
		LinearLayout layout3;
		LinearLayout layout4;
		NoScrollGridView gridView;
		NoScrollGridView gridView2;
		TextView from,hdfrom;// 第一个代表商圈动态,第二个代表活动
		TextView details2_content;
		MyListView list1;
		MyListView list2;
		MyListView list3;
		MyListView list4;
		RelativeLayout parent;
		EditText msg;
		ImageView dongtai_single_pic;//只有一张图片时 商圈动态
		ImageView dongtai_single_pic_zf;//只有一张图片时 商圈动态转发

		static RelativeLayout pinglun;
	};
	
	/**
	 * The hosting activity, used to start activities, show toasts and call zhuanfa for reposts.
	 */
	private DynamicActivity mContext;
	/**
	 * 包含所有动态信息的ArrayList集合
	 */
	private ArrayList<update> list;
	private LayoutInflater mInflater;
	/**
	 * These views come from the activity's layout, not from a row. They form a single comment
	 * panel shared by every row.
	 */
	private TextView username;
	RelativeLayout parentid;
	RelativeLayout pinglun;
	EditText msg;
	Button fabu;
	ListView listView;
	CommentsAdapter cAdapter;
	/**
	 * Rebuilt as a new buffer on every getStandardDate call.
	 */
	StringBuffer timespan;
	/**
	 * Index into list of the item whose comment panel was opened last. Each evaluate click
	 * overwrites it, and onPostExecute adds the new comment to that item.
	 */
	int pos=0;
	String timeStr = "";
	/**
	 * 系统字体设置
	 */
	private SharedPreferences sharedPreferences;
	
	/**
	 * The list is kept by reference, so later changes to it show up after notifyDataSetChanged.
	 * Font preferences are read from the private "tcsm_settings" file.
	 */
	public DynamicAdapter(final DynamicActivity context,ArrayList<update> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
		sharedPreferences = context.getSharedPreferences(
				"tcsm_settings", Context.MODE_PRIVATE);
		// These lookups need the activity's content view to already contain these ids. Otherwise
		// findViewById returns null and the setOnClickListener call below throws.
		username=(TextView) context.findViewById(R.id.dynamic_company_name);
		pinglun=(RelativeLayout) context.findViewById(R.id.layout_pinglun);
		msg=(EditText) context.findViewById(R.id.msgEdittxt);
		fabu=(Button) context.findViewById(R.id.fabubtn);
		
		fabu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
	}
	/**
	 * 发表评论请求的回调方法
	 */
	public Interactive interactive =new Interactive() {
		
		@Override
		public void onPreExecute(int requestCode) {
		}
		
		// Handles only request code 1, the comment post, and ignores any other code.
		@Override
		public void onPostExecute(Object result, int requestCode) {	
			if(requestCode==1){
				PublishComment res=new PublishComment();
				try {
					// Parses the raw response text into a PublishComment. Any parse or field error
					// falls through to the catch below and shows the failure toast.
					res=JsonDataGetApi.getObject(String.valueOf(result),res);
					// A result of "0" means the server accepted the comment. The new id is taken
					// from the first element of the returned data array.
					if (res.getResult().equals("0")) {
						String comment_id=res.getData()[0].comment_id;
						// Builds the comment locally through the chain of inner classes instead of
						// reloading the feed. Content and author name are read from msg and
						// username now, so the panel must still hold the submitted text when this
						// runs.
						comment c =new UserBusinessInfoList().new InfoList().new update().new comment();
						c.comment_content=msg.getText().toString();
						c.comment_user_name=username.getText().toString();
						c.comment_id=comment_id;
						// The panel's tag, when set, carries the name of the user being replied
						// to. Every evaluate click in getView clears it.
						if(pinglun.getTag()!=null){
							c.replied_user_name=pinglun.getTag().toString();
						}
						// Creates the item's comment list on first use. Otherwise appends at index
						// size(), which is the end of the list.
						if(list.get(pos).comments==null){
							ArrayList<comment> commentslist =new ArrayList<comment>();
							commentslist.add(c);
							list.get(pos).comments=commentslist;
						}else{
							list.get(pos).comments.add(list.get(pos).comments.size(), c);
						}
						
						// Refreshes the rows first, then resets the panel. The reply tag is
						// cleared, the panel is hidden, the keyboard is dismissed and the input is
						// emptied, so the next comment starts blank.
						notifyDataSetChanged();
						pinglun.setTag(null);
						pinglun.setVisibility(View.GONE);
						SoftInputMethodUtil.hideSoftInputFromWindow(mContext,pinglun);
						
						msg.setText("");
						ToastUtil.showToastSuccess(mContext, "评论发表成功");
					} else {
						ToastUtil.showToastWaring(mContext, "评论发表失败");
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToastWaring(mContext, "评论发表失败");
				}
			}
		}

		
		@Override
		public void onCancelled(int requestCode) {
		}
		
		@Override
		public Object doInBackground(Object param, int requestCode) {
			// Returns null for any request code other than 1.
			Object result = null;
			if (requestCode == 1) {
				HashMap<String, String> params = new HashMap<String, String>();
					// The form carries user_id from the application singleton, dynamic_id from the
					// param passed in, optional replied_user_id taken from msg's tag, and content
					// taken from msg's current text.
					params.put("user_id", MyApplication.getInstance()
							.getUser_id());
					params.put("dynamic_id", String.valueOf(param));
					if(msg.getTag()!=null){
					params.put("replied_user_id", msg.getTag().toString());
					}
					params.put("content", msg.getText().toString());
					// Posts the form to the add-comment endpoint and returns the raw response.
					// onPostExecute later parses it.
					result = RequestDataManager.GetResultByParam(
							"/api/userdynamic/addcomment", params);
					Log.i("msg", "商圈中的评论  result:::" + result);
					
			}
			return result;
		}
	};

		
	@Override
	public int getCount() {
		// One row per update, so the count follows the shared list's current size.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position itself as the id.
		return position;
	}
	/**
	 * Reuses the row's view holder when possible, hides all four sub-layouts, then shows and fills
	 * the one matching the item at this position. Click listeners are set again on every call
	 * because a recycled row may have held another item; each listener captures this call's
	 * position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHolder holder;
		
		// Only freshly inflated rows reach this branch, so the font adjustment below runs once per
		// view and is not compounded by recycling.
		if (convertView == null) {
			holder = new viewHolder();
			convertView = mInflater.inflate(R.layout.dynamic_adapter, parent,
					false);
			
			holder.touxiang1=(ImageView)convertView.findViewById(R.id.touxiang1);
			holder.name1=(TextView)convertView.findViewById(R.id.title1);
			holder.details1=(TextView)convertView.findViewById(R.id.details1);
			holder.time1=(TextView)convertView.findViewById(R.id.time1);
			holder.evaluate1=(LinearLayout)convertView.findViewById(R.id.evaluate1);
			holder.transmit1=(LinearLayout)convertView.findViewById(R.id.transmit1);
			
			holder.touxiang2=(ImageView)convertView.findViewById(R.id.touxiang2);
			holder.name2=(TextView)convertView.findViewById(R.id.title2);
			holder.details2=(TextView)convertView.findViewById(R.id.details2);
			holder.time2=(TextView)convertView.findViewById(R.id.time2);
			holder.evaluate2=(LinearLayout)convertView.findViewById(R.id.evaluate2);
			holder.transmit2=(LinearLayout)convertView.findViewById(R.id.transmit2);
			
			holder.touxiang3=(ImageView)convertView.findViewById(R.id.touxiang3);
			holder.name3=(TextView)convertView.findViewById(R.id.name3);
			holder.title3=(TextView)convertView.findViewById(R.id.title3);
			holder.img=(ImageView)convertView.findViewById(R.id.huodong_img3);
			holder.time3=(TextView)convertView.findViewById(R.id.time3);
			holder.evaluate3=(LinearLayout)convertView.findViewById(R.id.evaluate3);
			holder.transmit3=(LinearLayout)convertView.findViewById(R.id.transmit3);
			
			holder.touxiang4=(ImageView)convertView.findViewById(R.id.touxiang4);
			holder.name4=(TextView)convertView.findViewById(R.id.name4);
			holder.title4=(TextView)convertView.findViewById(R.id.title4);
			holder.img4=(ImageView)convertView.findViewById(R.id.huodong_img4);
			holder.time4=(TextView)convertView.findViewById(R.id.time4);
			holder.evaluate4=(LinearLayout)convertView.findViewById(R.id.evaluate4);
			holder.transmit4=(LinearLayout)convertView.findViewById(R.id.transmit4);
			
			holder.huodongcontent=(TextView)convertView.findViewById(R.id.huodongcontent);
			
			holder.layout1=(LinearLayout)convertView.findViewById(R.id.layout1);
			holder.layout2=(LinearLayout)convertView.findViewById(R.id.layout2);
			holder.layout3=(LinearLayout)convertView.findViewById(R.id.layout3);
			holder.layout4=(LinearLayout)convertView.findViewById(R.id.layout4);
			holder.gridView=(NoScrollGridView)convertView.findViewById(R.id.gridView);
			holder.gridView2=(NoScrollGridView)convertView.findViewById(R.id.gridView2);
			holder.from=(TextView)convertView.findViewById(R.id.from);
			holder.details2_content=(TextView)convertView.findViewById(R.id.details2_content);
			holder.hdfrom=(TextView)convertView.findViewById(R.id.hdfrom);
			
			
			holder.list1 = (MyListView) convertView.findViewById(R.id.commentlist1);
			holder.list2 = (MyListView) convertView.findViewById(R.id.commentlist2);
			holder.list3 = (MyListView) convertView.findViewById(R.id.commentlist3);
			holder.list4 = (MyListView) convertView.findViewById(R.id.commentlist4);
			holder.msg=(EditText) convertView.findViewById(R.id.msgEdittxt);
			holder.dongtai_single_pic=(ImageView) convertView.findViewById(R.id.dongtai_single_pic);
			holder.dongtai_single_pic_zf=(ImageView) convertView.findViewById(R.id.dongtai_single_pic_zf);
			
			/**
			 * 判断是否需要设置字体
			 */
			if (sharedPreferences.getInt("font", 0) == 1) {
				
				// When the "font" preference equals 1, each listed text view grows by 2 pixels
				// over its inflated size. For example, 14px becomes 16px.
				holder.name1.setTextSize(TypedValue.COMPLEX_UNIT_PX,holder.name1.getTextSize() + 2);
				holder.details1.setTextSize(TypedValue.COMPLEX_UNIT_PX,holder.details1.getTextSize() + 2);
				holder.time1.setTextSize(TypedValue.COMPLEX_UNIT_PX,holder.time1.getTextSize() + 2);
				holder.name2.setTextSize(TypedValue.COMPLEX_UNIT_PX,holder.name2.getTextSize() + 2);
				holder.details2.setTextSize(TypedValue.COMPLEX_UNIT_PX,holder.details2.getTextSize() + 2);
				holder.time2.setTextSize(TypedValue.COMPLEX_UNIT_PX,holder.time2.getTextSize() + 2);
				holder.name3.setTextSize(TypedValue.COMPLEX_UNIT_PX,holder.name3.getTextSize() + 2);
				holder.title3.setTextSize(TypedValue.COMPLEX_UNIT_PX,holder.title3.getTextSize() + 2);
				holder.name4.setTextSize(TypedValue.COMPLEX_UNIT_PX,holder.name4.getTextSize() + 2);
				holder.title4.setTextSize(TypedValue.COMPLEX_UNIT_PX,holder.title4.getTextSize() + 2);
				holder.time4.setTextSize(TypedValue.COMPLEX_UNIT_PX,holder.time4.getTextSize() + 2);
				holder.huodongcontent.setTextSize(TypedValue.COMPLEX_UNIT_PX,holder.huodongcontent.getTextSize() + 2);
				holder.from.setTextSize(TypedValue.COMPLEX_UNIT_PX,holder.from.getTextSize() + 2);
				holder.details2_content.setTextSize(TypedValue.COMPLEX_UNIT_PX,holder.details2_content.getTextSize() + 2);
				holder.hdfrom.setTextSize(TypedValue.COMPLEX_UNIT_PX,holder.hdfrom.getTextSize() + 2);
				
			}
			// Storing the holder lets a later call with this convertView take the else branch.
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		// A recycled row may have shown a different type before, so all four sub-layouts start
		// hidden. An item matching no branch below is left as an empty row.
		holder.layout1.setVisibility(View.GONE);
		holder.layout2.setVisibility(View.GONE);
		holder.layout3.setVisibility(View.GONE);
		holder.layout4.setVisibility(View.GONE);

			// type is dereferenced directly here, so it must be non-null. The later checks call
			// equals on the constants and accept null.
			if (list.get(position).type.equals(TYPE_1)) {
				
					holder.layout1.setVisibility(View.VISIBLE);
					holder.layout2.setVisibility(View.GONE);
					holder.layout3.setVisibility(View.GONE);
					holder.layout4.setVisibility(View.GONE);
					
					holder.list2.setVisibility(View.GONE);
					holder.list3.setVisibility(View.GONE);
					holder.list4.setVisibility(View.GONE);
					// The comment list is shown only when the item has at least one comment. The
					// other three comment lists were hidden just above.
					if (!Tool.isEmpty(list.get(position).comments) && list.get(position).comments.size()>0) {
							holder.list1.setVisibility(View.VISIBLE);
							holder.list1.setAdapter(cAdapter);
					}else{
							holder.list1.setVisibility(View.GONE);
					}
					String[] imageStrings;
					// More than one image uses the grid, exactly one uses the single ImageView,
					// and none hides both.
					if(list.get(position).images!=null&&list.get(position).images.length>1){
						holder.dongtai_single_pic.setVisibility(View.GONE);
						holder.gridView.setVisibility(View.VISIBLE);
						holder.gridView.setAdapter(new MyGridAdapter(list.get(position).images,
								mContext));
						// Collects every image URL so the viewer can page through all of them.
						imageStrings=new String[list.get(position).images.length];
					for(int i=0;i<list.get(position).images.length;i++){
						imageStrings[i]=list.get(position).images[i].image_url;
					}
					holder.gridView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// This position is the tapped grid cell, which shadows the row
							// position. The viewer opens at that image.
							imageBrower(position, imageStrings);
						}
					});
				
					
			
					}else if(list.get(position).images!=null&&list.get(position).images.length==1){
						holder.gridView.setVisibility(View.GONE);
						holder.dongtai_single_pic.setVisibility(View.VISIBLE);
						final String[] single_imageStrings=new String[1];
						single_imageStrings[0]=list.get(position).images[0].image_url;
						holder.dongtai_single_pic.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// A single image always opens the viewer at index 0 of a
								// one-element array.
								imageBrower(0, single_imageStrings);
							}
						});
					}else{
						holder.gridView.setVisibility(View.GONE);
						holder.dongtai_single_pic.setVisibility(View.GONE);
					}
					holder.time1.setText(getStandardDate(list.get(position).create_time));
					holder.details1.setText(list.get(position).content);
					holder.name1.setText(list.get(position).user_name);
					
					// Opens the shared comment panel for this row. It records pos and clears both
					// tags, so the comment is posted as a plain comment, not a reply.
					holder.evaluate1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							pinglun.setVisibility(View.VISIBLE);
							//弹出软键盘
							SoftInputMethodUtil.showSoftInput(mContext);
							pos=position;
							pinglun.setTag(null);
							msg.setTag(null);
							msg.setHint("");
						
							msg.requestFocus();
							
						}
					});
					
					holder.transmit1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// Reposting is handed to the activity with this item's dynamic_id.
							mContext.zhuanfa(list.get(position).dynamic_id);
						}
					});
					// Tapping the avatar opens the poster's company page with only user_id.
					// Tapping the name below also passes user_name.
					holder.touxiang1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent=new Intent();
							intent.setClass(mContext, DynamicMyCompanyActivity.class);
							intent.putExtra("user_id", list.get(position).user_id);
							mContext.startActivity(intent);
						}
					});
					holder.name1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
						
							Intent intent=new Intent();
							intent.setClass(mContext, DynamicMyCompanyActivity.class);
							intent.putExtra("user_id", list.get(position).user_id);
							intent.putExtra("user_name",list.get(position).user_name);
							mContext.startActivity(intent);
							
						}
					});
				} else if (TYPE_2.equals(list.get(position).type)) {
					// Type 2 is a repost. refer must be non-null here. Without refer.sharing it
					// reposts a plain post (layout2); with refer.sharing it reposts an activity
					// (layout4).
					if(list.get(position).refer.sharing==null){
					holder.layout1.setVisibility(View.GONE);
					holder.layout2.setVisibility(View.VISIBLE);
					holder.layout3.setVisibility(View.GONE);
					holder.layout4.setVisibility(View.GONE);
					
					holder.list1.setVisibility(View.GONE);
					holder.list3.setVisibility(View.GONE);
					holder.list4.setVisibility(View.GONE);
					if (!Tool.isEmpty(list.get(position).comments) && list.get(position).comments.size()>0) {
							holder.list2.setVisibility(View.VISIBLE);
							holder.list2.setAdapter(cAdapter);
					}else{
							holder.list2.setVisibility(View.GONE);
					}
					String[] imageStrings;
							// Same image selection as type 1, but using the referenced post's
							// images, MyGridAdapter2 and the repost single-image view.
							if(list.get(position).refer.images!=null&&list.get(position).refer.images.length>1){
							holder.dongtai_single_pic_zf.setVisibility(View.GONE);
							imageStrings=new String[list.get(position).refer.images.length];
							holder.gridView2.setVisibility(View.VISIBLE);
							holder.gridView2.setAdapter(new MyGridAdapter2(list.get(position).refer.images,
									mContext));
							for(int i=0;i<list.get(position).refer.images.length;i++){
								imageStrings[i]=list.get(position).refer.images[i].image_url;
							}
					holder.gridView2.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							imageBrower(position, imageStrings);
						}
					});
			
					}else if(list.get(position).refer.images!=null&&list.get(position).refer.images.length==1){
						holder.dongtai_single_pic_zf.setVisibility(View.VISIBLE);
						holder.gridView2.setVisibility(View.GONE);
						final String[] single_imageStrings=new String[1];
						single_imageStrings[0]=list.get(position).refer.images[0].image_url;
						holder.dongtai_single_pic_zf.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								imageBrower(0, single_imageStrings);
							}
						});
			}else{
						holder.dongtai_single_pic_zf.setVisibility(View.GONE);
						holder.gridView2.setVisibility(View.GONE);
			}
					
					// The reposter's own text is shown only when it is not exactly the empty
					// string.
					if(!"".equals(list.get(position).content)){
						holder.details2_content.setText(list.get(position).content);
						holder.details2_content.setVisibility(View.VISIBLE);
					}else{
						holder.details2_content.setVisibility(View.GONE);
					}
					holder.time2.setText(getStandardDate(list.get(position).create_time));
					// details2 shows the referenced post's text and from shows its original
					// author. name2 shows the reposting user.
					holder.details2.setText(list.get(position).refer.content);
					holder.name2.setText(list.get(position).user_name);
					holder.from.setText(list.get(position).refer.user_name);
					holder.evaluate2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							msg.setHint("");
							msg.setTag(null);
							pinglun.setTag(null);
							pinglun.setVisibility(View.VISIBLE);
							SoftInputMethodUtil.showSoftInput(mContext);
							pos=position;
							msg.requestFocus();
						}
					});
					holder.transmit2.setOnClickListener(new OnClickListener() {//商圈的转发
						
						@Override
						public void onClick(View arg0) {
							mContext.zhuanfa(list.get(position).dynamic_id);
						}
					});
					holder.touxiang2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent=new Intent();
							intent.setClass(mContext, DynamicMyCompanyActivity.class);
							intent.putExtra("user_id", list.get(position).user_id);
							mContext.startActivity(intent);
						}
					});
					holder.name2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent();
							intent.setClass(mContext, DynamicMyCompanyActivity.class);
							intent.putExtra("user_id", list.get(position).user_id);
							intent.putExtra("user_name",list.get(position).user_name);
							mContext.startActivity(intent);
						}
					});
					}else{
						// Reposted-activity layout. It shows the shared activity's title and has
						// no image handling.
						holder.layout1.setVisibility(View.GONE);
						holder.layout2.setVisibility(View.GONE);
						holder.layout3.setVisibility(View.GONE);
						holder.layout4.setVisibility(View.VISIBLE);
						
						holder.list1.setVisibility(View.GONE);
						holder.list2.setVisibility(View.GONE);
						holder.list3.setVisibility(View.GONE);
						if (!Tool.isEmpty(list.get(position).comments) && list.get(position).comments.size()>0) {
								holder.list4.setVisibility(View.VISIBLE);
								holder.list4.setAdapter(cAdapter);
						}else{
								holder.list4.setVisibility(View.GONE);
						}
						
						holder.time4.setText(getStandardDate(list.get(position).create_time));
						holder.title4.setText(list.get(position).refer.sharing.title);
						holder.name4.setText(list.get(position).user_name);
						// hdfrom shows the author of the referenced activity.
						holder.hdfrom.setText(list.get(position).refer.user_name);
						if(!"".equals(list.get(position).content)){
							holder.huodongcontent.setText(list.get(position).content);
							holder.huodongcontent.setVisibility(View.VISIBLE);
						}else{
							holder.huodongcontent.setVisibility(View.GONE);
						}
						holder.evaluate4.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								msg.setHint("");
								msg.setTag(null);
								pinglun.setTag(null);
								pinglun.setVisibility(View.VISIBLE);
								SoftInputMethodUtil.showSoftInput(mContext);
								pos=position;
								msg.requestFocus();
							}
						});
						holder.transmit4.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								Log.i("ppp", "pp"+position);
								mContext.zhuanfa(list.get(position).dynamic_id);
							}
						});
						holder.touxiang4.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								Intent intent=new Intent();
								intent.setClass(mContext, DynamicMyCompanyActivity.class);
								intent.putExtra("user_id", list.get(position).user_id);
								mContext.startActivity(intent);
							}
						});
						holder.name4.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent=new Intent();
								intent.setClass(mContext, DynamicMyCompanyActivity.class);
								intent.putExtra("user_id", list.get(position).user_id);
								intent.putExtra("user_name",list.get(position).user_name);
								mContext.startActivity(intent);
							}
						});
					}
				} else if (TYPE_3.equals(list.get(position).type)) {
				// With a null sharing, no layout is made visible, so the row stays blank because
				// of the reset above.
				if(list.get(position).sharing!=null){//防止出现null的活动
					holder.layout1.setVisibility(View.GONE);
					holder.layout2.setVisibility(View.GONE);
					holder.layout3.setVisibility(View.VISIBLE);
					holder.layout4.setVisibility(View.GONE);
					
					holder.list1.setVisibility(View.GONE);
					holder.list2.setVisibility(View.GONE);
					holder.list4.setVisibility(View.GONE);
					if (!Tool.isEmpty(list.get(position).comments) && list.get(position).comments.size()>0) {
							holder.list3.setVisibility(View.VISIBLE);
							holder.list3.setAdapter(cAdapter);
					}else{
							holder.list3.setVisibility(View.GONE);
					}
					
					holder.time3.setText(getStandardDate(list.get(position).create_time));
					// The title comes from the item's own sharing, unlike type 2, which reads
					// refer.sharing.
					holder.title3.setText(list.get(position).sharing.title);
					holder.name3.setText(list.get(position).user_name);
					holder.evaluate3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							msg.setHint("");
							msg.setTag(null);
							pinglun.setTag(null);
							pinglun.setVisibility(View.VISIBLE);
							SoftInputMethodUtil.showSoftInput(mContext);
							pos=position;
							msg.requestFocus();
						}
					});
					holder.transmit3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Log.i("ppp", "pp"+position);
							mContext.zhuanfa(list.get(position).dynamic_id);
						}
					});
					holder.touxiang3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent=new Intent();
							intent.setClass(mContext, DynamicMyCompanyActivity.class);
							intent.putExtra("user_id", list.get(position).user_id);
							mContext.startActivity(intent);
						}
					});
					holder.name3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent();
							intent.setClass(mContext, DynamicMyCompanyActivity.class);
							intent.putExtra("user_id", list.get(position).user_id);
							intent.putExtra("user_name",list.get(position).user_name);
							mContext.startActivity(intent);
						}
					});
				}
				}
		
		// The returned row is either the recycled convertView or the one inflated above.
		return convertView;
	}
	/****************************************************************
	 * 方法名：imageBrower()
	 * 功能描述：打开图片查看器
	 * 输入参数：position:图片的位置,urls:图片地址
	 * 返回值：无
	 ****************************************************************/
	private void imageBrower(int position, String[] urls) {
		
		// Passes the full URL array and the start index as the "image_urls" and "image_index"
		// extras.
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		// NEW_TASK allows starting from any Context, including a non-activity one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}
	
	/**
	 * 动态时间的转换
	 * @param timeStr
	 * @return
	 */
	public String getStandardDate(String timeStr) {
		// Turns a creation time in seconds into a relative label. For example, an item created
		// 90.5 s ago gives minute = 2, hour = 1, day = 1, so the result is "2分钟前".
		timespan =new StringBuffer();
		// timeStr must parse as a long. A null or non-numeric value throws NumberFormatException
		// out of getView.
		long t=Long.parseLong(timeStr);  
		long time =System.currentTimeMillis()-(t*1000);  
		// time/1000 is already integer division, so ceil has no effect here. 90500 ms gives 90.
		long mill = (long)Math.ceil(time/1000);//秒前  
		// time/60 truncates before dividing by 1000.0f, and ceil rounds up. 90500/60 = 1508, and
		// 1.508 rounds up to 2.
		long minute = (long)Math.ceil(time/60/1000.0f);// 分钟前
		long hour = (long)Math.ceil(time/60/60/1000.0f);// 小时
		long day = (long)Math.ceil(time/24/60/60/1000.0f);// 天前
		// Tests the largest unit first. Each unit needs a rounded-up value above 1, so a value of
		// exactly 1 falls through to the next smaller unit.
		if(day-1>0){
			timespan.append(day+"天");
		}else if(hour-1>0){
			// Between 23 and 24 hours, hour rounds up to 24 while day is still 1, so this prints
			// "1天" instead of "24小时".
			if(hour>=24){
				timespan.append("1天");  
			}else
			timespan.append(hour+"小时");
		}else if(minute-1>0){
			// minute equals 60 only between 59 and 60 minutes, where hour is still 1. That case is
			// shown as "1小时".
			if(minute==60){
				timespan.append("1小时");
			}else
			timespan.append(minute+"分钟");
		}else if(mill-1>0){
			// Likewise, a mill of 60 is shown as "1分钟".
			if(mill==60){
				timespan.append("1分钟");
			}else
			timespan.append(mill+"秒");
		}else{
			// Times of one second or less, including future times where the difference is
			// negative, read "刚刚".
			timespan.append("刚刚");
		}
		// Every label except "刚刚" gets the "前" suffix appended.
		if(!timespan.toString().equals("刚刚")){
			timespan.append("前");
		}
		return timespan.toString();
	}
}
