/*
 * Binds a list of ShangXinModel message entries to list rows, reusing row views through a
 * ViewHolder stored as the view tag. getView picks the avatar, title and message text from each
 * entry's type and message_type codes. It then shows the formatted time and the count only when
 * they hold a value. The "font" value in the tcsm_settings preferences is read once per inflated
 * row, and a value of 1 enlarges the row's text by 2 pixels. The list passed to the constructor is
 * kept by reference, so callers change it and then call notifyDataSetChanged to redraw.
 */
package com.mobile.tcsm.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.tcsm.jsonbean.ShangXinModel;
import com.mobile.tcsm.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class FragmentOneAdapter extends BaseAdapter {

	private final Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Held by reference, not copied: getCount and getView read it directly, so a caller's changes
	 * show after notifyDataSetChanged.
	 */
	private ArrayList<ShangXinModel> list;
	/**
	 * Opened once in the constructor; getView reads only its "font" int from it.
	 */
	private SharedPreferences sharedPreferences;

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public FragmentOneAdapter(Context context, ArrayList<ShangXinModel> list) {
		mContext = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
		sharedPreferences = mContext.getSharedPreferences(
				"tcsm_settings", Context.MODE_PRIVATE);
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
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and the font bump run only for a fresh view. A recycled view keeps its holder
		// and its already enlarged sizes, so bumping again would grow the text on each reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.businessmess_item, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView
					.findViewById(R.id.sx_notification_time);
			holder.msg = (TextView) convertView
					.findViewById(R.id.sx_notification_msg);
			holder.showCount = (TextView) convertView
					.findViewById(R.id.sx_notification_count);
			holder.title = (TextView) convertView
					.findViewById(R.id.sx_notification_title);
			holder.img = (ImageView) convertView
					.findViewById(R.id.sx_notification_touxiang);
			holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.img_txt=(TextView)convertView.findViewById(R.id.sx_notification_touxiang_txt);
			// A value of 1 adds 2 pixels to each of the four text sizes, so a 28px title becomes
			// 30px. Any other value, or a missing key (default 0), keeps the layout sizes, and
			// img_txt is never enlarged.
			if (sharedPreferences.getInt("font", 0) == 1) {
				holder.time.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.time.getTextSize() + 2);
				holder.msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.msg.getTextSize() + 2);
				holder.showCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.showCount.getTextSize() + 2);
				holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.title.getTextSize() + 2);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			
		}

		// Reset before the branches because a recycled row may still carry the hidden image and
		// visible initial from the entry it showed before. Only the type "2" / message_type "21"
		// branch with no image_url changes them again.
		holder.img_txt.setVisibility(View.GONE);	
		holder.img.setVisibility(View.VISIBLE);

		// Tested first, so this pair wins over the type checks below. The message becomes the
		// "[语音]" label when it starts with the fixed server prefix, and is shown as is otherwise.
		if("23".equals(list.get(position).getMessage_type()) && "2".equals(list.get(position).getType())){
			holder.img.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.npc));
			holder.title.setText("阿缨");
			if(list.get(position).getMessage().startsWith("http://203.0.113.1:8080")){
				holder.msg.setText("[语音]");
			}else{
				holder.msg.setText(list.get(position).getMessage());	
			}
			
		}else if ("4".equals(list.get(position).getType())) {
			// Types "4" and "6" each get a fixed title and icon, with the message shown unchanged.
			holder.title.setText("商业信息");
			holder.msg.setText(list.get(position).getMessage());
			holder.img.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.shangyexinxi));
		}else if("6".equals(list.get(position).getType())){
			holder.title.setText("商情快报");
			holder.msg.setText(list.get(position).getMessage());
			holder.img.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.news_icon));
		}else{
		
			// 发布
				if("2".equals(list.get(position).getType())
					 && "21".equals(list.get(position).getMessage_type())){
				// In this branch the avatar starts as the tab_fb icon, and the test below may then
				// replace it. Every entry reaching the outer else takes its title from the model
				// at the end.
				holder.img.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),
								R.drawable.tab_fb));
				
				// With no image_url the image is hidden and the title's first character is shown
				// in its place, so the title "Coffee" shows "C". A one-character or null title is
				// passed through whole.
				if(Tool.isEmpty(list.get(position).getImage_url())){
					holder.img.setVisibility(View.GONE);	
				holder.img_txt.setVisibility(View.VISIBLE);
				
				if(list.get(position).getTitle() != null && list.get(position).getTitle().length() >1){
					holder.img_txt.setText(list.get(position).getTitle().substring(0, 1));
				}else{
					holder.img_txt.setText(list.get(position).getTitle());
					}
				}else{
					holder.img.setVisibility(View.VISIBLE);
					holder.img_txt.setVisibility(View.GONE);	
					// Loaded by the universal image loader into the same ImageView. The visibility
					// is set again here, although it was already reset above.
					ImageLoader.getInstance().displayImage(list.get(position).getImage_url(), holder.img);
				}
					
			} else if("2".equals(list.get(position).getType()) && "22".equals(list.get(position).getMessage_type()) ){
				// 订阅
				 if(!Tool.isEmpty(list.get(position).getLogo_url())){
                     // A subscription entry shows its logo_url when one is present, and the
                     // bundled morentu drawable otherwise.
                     ImageLoader.getInstance().displayImage(list.get(position).getLogo_url(), holder.img);
                     
                 }else{
                     holder.img.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),
                                     R.drawable.morentu));
                 }
			}else if("3".equals(list.get(position).getType())){
				// 商家认证信息
				holder.img.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.yanzheng));
			}else if("5".equals(list.get(position).getType())){
				// 好友
				if(!Tool.isEmpty(list.get(position).getImage_url())){
                    // Type "5" uses image_url in the same way, falling back to morentu.
                    ImageLoader.getInstance().displayImage(list.get(position).getImage_url(), holder.img);
                    
                }else{
                    holder.img.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),
                                    R.drawable.morentu));
                }
			}
				// 内容信息
				if(("21".equals(list.get(position).getMessage_type()) || "22".equals(list.get(position).getMessage_type())) && 
				 list.get(position).getMessage() != null && list.get(position).getMessage().startsWith("http://203.0.113.1:8080/api/image")){
					
					// The image-API prefix is tested before the shorter server prefix it begins
					// with. Swapping the two tests would label image messages "[语音]". Both tests
					// apply only to message_type "21" or "22" and skip a null message.
					holder.msg.setText("[图片]");
				}else if(("21".equals(list.get(position).getMessage_type()) || "22".equals(list.get(position).getMessage_type())) && 
						list.get(position).getMessage() != null && list.get(position).getMessage().startsWith("http://203.0.113.1:8080")){
						
					holder.msg.setText("[语音]");
				}else{
					
					if("5".equals(list.get(position).getType())){
                        holder.msg.setText(list.get(position).getMessage());
                    }else{
                        holder.msg.setText(list.get(position).getMessage());
					}
				}
				
				// Set after the avatar and message, so every entry in this branch, whatever its
				// type, shows the model's title. A null title clears the view.
				holder.title.setText(list.get(position).getTitle());
	}

		// TextUtils.isEmpty is true for null as well as "", so a missing time hides the view.
		if (TextUtils.isEmpty(list.get(position).getFormatted_time())) {
			holder.time.setVisibility(View.GONE);
		} else {
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(list.get(position).getFormatted_time());
		}
		
		// Hidden for a null, empty or "0" count. Any other string, such as "3", is shown as is,
		// with no parsing.
		if (TextUtils.isEmpty(list.get(position).getCount()) || "0".equals(list.get(position).getCount())) {
			holder.showCount.setVisibility(View.GONE);			
		} else {
			holder.showCount.setVisibility(View.VISIBLE);
			holder.showCount.setText(list.get(position).getCount());
		}		
		return convertView;
	}

	/**
	 * Filled once per inflated view, so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		TextView time;
		TextView msg;
		TextView showCount;
		TextView title;
		ImageView img;
		TextView img_txt;
	}
}
