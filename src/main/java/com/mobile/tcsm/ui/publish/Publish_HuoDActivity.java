/*
 * Lets a user fill in an activity (theme, description, area, map position, date, time, up to eight
 * pictures, visibility, partner sharing and invited members) and submits it to the server. Every
 * edit is written into the static bundle and mirrored into MyApplication, so updateImgData can
 * refill the form when init runs again, for example after the camera returns to a recreated
 * screen. The pictures live in two parallel lists, paths in bitmapList ending with a "-1" slot and
 * files in imgfile, kept at matching indexes. Publishing goes through the single interactive
 * callback: one type 1 upload per picture, then the type 2 save once every upload succeeded, then
 * a type 3 invitation when members were chosen.
 */
package com.mobile.tcsm.ui.publish;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.GridImageAdapter;
import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.dialog.MorePopWindow;
import com.mobile.tcsm.dialog.MyAlartDialog;
import com.mobile.tcsm.jsonbean.Image;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.jsonbean.PublishActivityResult;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.addressbook.SelectActivityMemberActivity;
import com.mobile.tcsm.ui.my.MyProductDistrictActivity;
import com.mobile.tcsm.ui.photo.MainActivity;
import com.mobile.tcsm.utils.ActivityUtil;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.ImgUtil;
import com.mobile.tcsm.utils.JsonParser;
import com.mobile.tcsm.utils.SoftInputMethodUtil;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.view.MyGridView;
import com.mobile.tcsm.view.WiperSwitch;
import com.brivaren.samecitybusiness.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 活动发布界面
 */
public class Publish_HuoDActivity extends BaseActivity implements View.OnClickListener, WiperSwitch.OnChangedListener, AdapterView.OnItemClickListener {
	
	private String title ;//主题
	private String content;//活动信息
	private String city_id;//市
	private String district_id;//区
	private String address;//地址
	private String time;//活动时间
	private String time1;//活动时间
	private String longitude;//经度
	private String latitude;//维度
	private String is_open = "1"; // 1:好友可见  0:所有人可见
	private String is_shared = "1"; // 1:合作伙伴   0:不合作伙伴
	private String activity_id;//获取活动id，以获取发送活动邀请的id
	/**
	 * Comma-separated ids of invited members as returned by the member picker; the number of
	 * pieces is shown as the person count.
	 */
	private String memberid = null;
	private GridImageAdapter adapter;
	/**
	 * Picture paths shown by the grid, kept ending with the "-1" entry that the grid's last cell
	 * stands for, so size() - 1 is the number of pictures and a size of 9 means the limit of eight
	 * is reached.
	 */
	private ArrayList<String> bitmapList = new ArrayList<String>();
	private MyGridView gv = null;
	/**
	 * Files to upload, one per picture, at the same index as their path in bitmapList; upload
	 * requests address this list by index.
	 */
	private ArrayList<File> imgfile = new ArrayList<File>();
	/**
	 * Cleared by a failed upload response so that queued type 1 requests skip the network call;
	 * reset to true on each publish.
	 */
	private boolean isupload = true; // 该标识为true,才能继续上传
	/**
	 * Counts upload responses that succeeded; when it reaches imgfile.size() the save request is
	 * sent.
	 */
	private int UploadSuccessImg = 0; //上传成功图片的数量
	public static final int REQUEST_CODE_IMAGE_LOCAL = 11;
	public static final int REQUEST_CODE_IMAGE_CAMERA  = 12;
	/**
	 * Server ids of uploaded pictures joined with commas in the order the responses arrive; null
	 * means no picture, and then image_ids is left out of the save request.
	 */
	private String image_id = null;
	private MorePopWindow morePopWindow ;
	private boolean hasSDCard ;
	/**
	 * isToday is set by the date picker when today is chosen, isBefore by the time picker when the
	 * chosen time is not later than the moment taken in datepick; together they stop a past moment
	 * being picked in either order.
	 */
	private boolean isBefore ,isToday;
	/**
	 * Moment captured once by datepick during init; it is the limit used by both picker checks and
	 * is not refreshed while the screen stays open.
	 */
	private int currentYear ,currentMonth ,currentDay ,currentHours ,currentMinutes;
	/**
	 * Values the pickers open with, and the last accepted choice; miniuts holds the minute.
	 */
	private int year,month,day,hours ,miniuts;
	private EditText name;
	private EditText position;
	private LinearLayout position_rel;
	private TextView info,city,showdate,showtime,hd_person,bitmapNum,invite;
	private LinearLayout showdate_rel,showtime_rel,shared;
	private ImageView check;
	private ImageView gps_info_right_arrow;
	private RelativeLayout baidumap;
	private boolean isAutoOpen ,isAutoShare = true; // the share box starts on
	private WiperSwitch hd_isopen;
	private Button clean;
	/**
	 * These three statics carry the area picker's answer back: onResume shows the first, copies
	 * the two ids, then clears all three.
	 */
	public static  String selectActivityPosition = null;//返回修改活动地域名
	public static String pubActivitycityId = null;//返回城市id
	public static String pubActivitydistrictId = null;//返回地域id
	/**
	 * Draft of the form, keyed by the names updateImgData reads; each change writes here and then
	 * assigns it to MyApplication's bundle so it can outlive this instance.
	 */
	public static Bundle bundle = null;//保存数据
	/**
	 * Track which of the two text fields holds focus so the voice bar is hidden only when neither
	 * does.
	 */
	private boolean positionForcus = false;
	private boolean nameForcus = false;
	/**
	 * Path the camera is asked to write to; also stored in MyApplication so a recreated screen can
	 * still pick the photo up.
	 */
	private String imgDir = null;
	/**
	 * Replace mode: set when an existing picture cell is tapped, so the next camera or gallery
	 * result overwrites the entry at updatePosition in both lists instead of appending.
	 */
	private boolean isUpdate = false; //true：更新图片
	private int updatePosition = -1; //更新图片的指定position
	private Button voice_btn;
	/**
	 * Guards against adding another TextWatcher on every onResume.
	 */
	private boolean nameWatcherAdded = false;

    // 讯飞语音
    private RecognizerDialog iatDialog;
    private static String TAG = "IatDemo";
    private Toast mToast;
    
    /**
     * Listener handed to the base activity's bottom bar; it drives the voice button's selected
     * state and the view from getViceMoveView.
     */
    private RecognizerListener recognizerListener =new RecognizerListener() {
		
		@Override
		public void onVolumeChanged(int arg0) {
			
		}
		
		@Override
		public void onResult(RecognizerResult arg0, boolean arg1) {
			
			// arg1 marks the final result; only then is the recording state ended.
			if(arg1)
			{
				getViceMoveView().StartMoveNow(false);
				voice_btn.setSelected(false);
			}
		}
		
		@Override
		public void onError(SpeechError arg0) {
			getViceMoveView().StartMoveNow(false);
			Toast.makeText(Publish_HuoDActivity.this, "开始说话错误!", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
			
		}
		
		@Override
		public void onEndOfSpeech() {
			voice_btn.setSelected(false);
			getViceMoveView().StartMoveNow(false);
			Toast.makeText(Publish_HuoDActivity.this, "结束说话!", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onBeginOfSpeech() {
			getViceMoveView().StartMoveNow(true);
			Toast.makeText(Publish_HuoDActivity.this, "开始说话!", Toast.LENGTH_SHORT).show();
		}
	};

    // 初始化监听器。
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            // A nonzero init code is reported to the user as a failure.
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
           
            if (code != 0) {
        		showTip("初始化失败,错误码："+code);
        	}
        }
    };

    /**
     * 听写UI监听器
     */
    private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		public void onResult(RecognizerResult results, boolean isLast) {
			
			// Each result is parsed to plain text and appended at the end of whichever field has
			// focus; if neither has focus the text is dropped.
			String text = JsonParser.parseIatResult(results.getResultString());
			if(name.hasFocus())
			{
				name.append(text);
				name.setSelection(name.getText().toString().length());
			}
			if(position.hasFocus())
			{
				position.append(text);
				position.setSelection(position.getText().toString().length());
			}
			
			// isLast ends the recording state started by VoiceButtonClick.
			if(isLast)
			{
				voice_btn.setSelected(false);
				getViceMoveView().StartMoveNow(false);
			}

		}

		/**
		 * 识别回调错误.
		 */
		public void onError(SpeechError error) {
			voice_btn.setSelected(false);
			getViceMoveView().StartMoveNow(false);
			showTip(error.getPlainDescription(true));

		}

	};
	/**
	 * 按下时隐藏软键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Hides the keyboard for both fields on any touch down that reaches the activity, and
		// returns true so the event counts as handled.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			SoftInputMethodUtil.hideSoftKeyboard(getApplicationContext(), name);
			SoftInputMethodUtil.hideSoftKeyboard(getApplicationContext(), position);
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.hdinfo_rel:
			{
				// Opens the description editor with flag 3 and the current text; the edited text
				// comes back under request code 100.
				Intent in = new Intent(this,ProductDescriptionActivity.class);
				in.putExtra("flag",3);
				in.putExtra("msg",info.getText().toString());
				startActivityForResult(in,100);
			}
			break;
		case R.id.position_rel:
			{
				// The area picker's answer is not handled under 1000 in onActivityResult; onResume
				// picks it up from the static fields.
				Intent intent = new Intent(this,MyProductDistrictActivity.class);
				intent.putExtra("father_city_id","0");
				intent.putExtra("type",0);
				startActivityForResult(intent,1000);
				selectActivityPosition = "huodong_position";
			}
			break;
		case R.id.baidumap://百度地图
			
			// The map needs a chosen area: an empty label, or the "市   区" placeholder, which
			// becomes "市区" once spaces are removed, is rejected.
			if(!Tool.isEmpty(city.getText().toString().trim()) && !city.getText().toString().replace(" ", "").equals("市区"))
			{
				Intent intent = new Intent(this,BaiDuMapActivity.class);
            	intent.putExtra("cityName",city.getText().toString().trim());
            	intent.putExtra("position", position.getText().toString().trim());
            	startActivityForResult(intent,10000);
			}
			else
			{
				Toast.makeText(getApplicationContext(), "请选择地域", 3000).show();
			}
			
			break;
		case R.id.gps_info_right_arrow://右箭头
			// The arrow opens the same map screen without the area check.
			Intent intent = new Intent(this,BaiDuMapActivity.class);
        	intent.putExtra("cityName",city.getText().toString().trim());
        	intent.putExtra("position", position.getText().toString().trim());
        	startActivityForResult(intent,10000);
			
			break;
		case R.id.showdate://日期
			// Pickers open at the last accepted date or time, or at the moment from datepick if
			// none was accepted yet.
			DatePickerDialog dpd = new DatePickerDialog(this,Datelistener,year,month,day);
			dpd.show();
			break;
		case R.id.showtime://时间
			TimePickerDialog tpd = new TimePickerDialog(this,Timelistener,hours,miniuts,true);
			tpd.show();
			break;
		case R.id.hd_ishared://
			// isAutoShare tracks the box: off turns it on with is_shared "1", on turns it off with
			// "0", then the flag flips and the value goes into the draft.
			if (!isAutoShare)
			{  
				check.setImageResource(R.drawable.checkon);
				is_shared = "1";
			} else
			{ 
				check.setImageResource(R.drawable.check);
				is_shared = "0";
			}
			isAutoShare = !isAutoShare;
			bundle.putString("is_shared", is_shared);
			MyApplication.getInstance().bundle = bundle;
			break;
		case R.id.hd_invite://邀请 
			Intent intent1 = new Intent(Publish_HuoDActivity.this, SelectActivityMemberActivity.class);
			intent1.putExtra("groupName", "活动邀请");
			intent1.putExtra("memberid", memberid);
			intent1.putExtra("activity_id", activity_id);
			startActivityForResult(intent1, 1);
			break;
		case R.id.hd_clean://重置 
			// Clearing empties the texts and both picture lists, restores the lone "-1" slot so
			// the grid offers only the add cell, and drops the stored draft.
			name.setText(null);
			info.setText(null);
			position.setText(null);
			showdate.setText(null);
			showtime.setText(null);
			bitmapNum.setText("0/8");
			bitmapList.clear();
			bitmapList.add("-1");
			imgfile.clear();
			adapter.notifyDataSetChanged();
			MyApplication.getInstance().bundle = null;
			bundle.clear();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the member picker, 11 the gallery, 12 the camera, 100 the description
		// editor and 10000 the map.
		switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) 
				{
					memberid = data.getStringExtra("memberid");
					if (memberid != null && !memberid.equals(""))
					{
						// Person count is the number of comma-separated ids, so "3,8,15" shows 3人;
						// an empty or null answer leaves the previous count and draft untouched.
						hd_person.setText(memberid.split(",").length + "人");
						bundle.putString("memberid", memberid);
						MyApplication.getInstance().bundle = bundle;
					}
				}
				break;
			case REQUEST_CODE_IMAGE_LOCAL:
				if (resultCode == RESULT_OK && null != data ) 
				{
					Bundle bundle = data.getExtras();
					if(bundle != null)
					{
						// Each chosen picture is compressed and the returned path used; only the
						// first may replace the tapped picture and the rest are appended, which
						// matches the count OpenXCBtnClick allowed.
						ArrayList<String> picstring = bundle.getStringArrayList("pic_paths");
						if(picstring != null)
						{
							for(int i = 0; i < picstring.size(); i++)
							{
								String path = ImgUtil.compressImage(ImgUtil.GetBitmapfromSD(picstring.get(i)),new File(picstring.get(i)));
								
								// SavaBitMap updates imgfile at the same index that bitmapList
								// gets below, and ignores a null path just as this block does.
								if(i == 0)
								{
									SavaBitMap(path,isUpdate);
								}
								else
								{
									SavaBitMap(path,false);
								}
								if (path != null)
								{
									if(i == 0 && isUpdate)
									{
										bitmapList.remove(updatePosition);
										bitmapList.add(updatePosition, path);
									}
									else
									{
										// Inserting at size() - 1 keeps the "-1" slot last: ["a",
										// "-1"] becomes ["a", "b", "-1"] and the count shows 2/8.
										bitmapList.add(bitmapList.size()-1,path);
									}
									adapter.notifyDataSetChanged();
									
									bitmapNum.setText((bitmapList.size()-1)+"/8");
									MyApplication.getInstance().imgFiles = imgfile;
									MyApplication.getInstance().listBitmap = bitmapList;
						     		// Nine entries mean eight pictures plus the slot, so the
						     		// picture menu is closed.
						     		if(bitmapList.size() == 9 && morePopWindow != null)
						     		{
						     			if(morePopWindow.isShowing()){
											morePopWindow.dismiss();
							     		}
						     		}
								}
							}
						}
					}
				}
				break;

			case REQUEST_CODE_IMAGE_CAMERA:
				Log.i("msg", "imgDir:::"+imgDir);
				// A null imgDir means this instance lost the path; setting isSaveState lets the
				// next init restore the draft and process the path still held in
				// MyApplication.imgDir there.
				if(imgDir == null)
				{
					MyApplication.getInstance().isSaveState = true;
				}
				else
				{
					if(resultCode == RESULT_OK)
			    	{
						MyApplication.getInstance().isSaveState = false;
						String	path = ImgUtil.compressImage(ImgUtil.GetBitmapfromSD(imgDir),new File(imgDir));
						// Clearing the shared path after compressing stops updateImgData from
						// adding the same photo again.
						MyApplication.getInstance().imgDir = null;
						if (path != null)
						{
							SavaBitMap(path,isUpdate);
							if(isUpdate)
							{
								bitmapList.remove(updatePosition);
								bitmapList.add(updatePosition, path);
							}
							else
							{
								bitmapList.add(bitmapList.size()-1,path);
							}
							adapter.notifyDataSetChanged();
							bitmapNum.setText((bitmapList.size()-1)+"/8");
							Log.i("msg", "bitmapList.size==========="+bitmapList.size());
							if(bitmapList.size() == 9 && morePopWindow != null)
				     		{
				     			if(morePopWindow.isShowing()){
									morePopWindow.dismiss();
					     		}
				     		}
							MyApplication.getInstance().imgFiles = imgfile;
							MyApplication.getInstance().listBitmap = bitmapList;
						}
			    	}
				}
				break;
			case 100:
				if(resultCode == RESULT_OK && data != null)
				{
					info.setText(data.getStringExtra("msg"));
					// The edited description is saved into the draft under info.
					bundle.putString("info", data.getStringExtra("msg"));
					MyApplication.getInstance().bundle = bundle;
				}
				break;
			case 10000:
				if (resultCode == RESULT_OK) 
				{
					// Map values are turned into text with + "", so any extra type works; a
					// non-empty address replaces the place text, an empty one clears it.
					longitude = data.getExtras().get("lng") + "";
					latitude = data.getExtras().get("lat") + "";
					address = data.getExtras().get("address") + "";
					bundle.putString("longitude", longitude);
					bundle.putString("latitude", latitude);
					bundle.putString("address", address);
					MyApplication.getInstance().bundle = bundle;
					if(!Tool.isEmpty(address))
					{
						position.setText(address);
					}
					else
					{
						position.setText("");
					}
				}
				break;
		}
	}
	
	 //请求参数
	Interactive interactive = new Interactive() {
		
		@Override
		public Object doInBackground(Object object, int type) {
			String result = null;
			
			// type selects the request: 1 uploads the picture at index object of imgfile, 2 saves
			// the activity, 3 sends the invitations; any other type returns null.
			if (type == 1)
			{
				// After a failed upload, queued uploads return null without calling the server.
				if (isupload)
				{
					Map<String, String> params = new HashMap<String, String>();
					params.put("user_id", ((MyApplication) getApplicationContext()).getUser_id());
					params.put("type_id", "19");
					result = RequestDataManager.GetResultByParamPic("/api/image/upload", params, imgfile.get((Integer)object));
				}
			}
			else if (type == 2)
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", ((MyApplication) getApplicationContext()).getUser_id());
				params.put("title", title);
				params.put("content", content);
				params.put("city_id", city_id);
				params.put("district_id", district_id);
				params.put("address", address);
				// date and time are the label texts written by updateDate and updateTime, with
				// month, day, hour and minute padded to two digits.
				params.put("date", time);
				params.put("time", time1);
				params.put("longitude", longitude);
				params.put("latitude", latitude);
				params.put("is_open", is_open); //是否好友可见
				params.put("is_shared", is_shared); //是否合作伙伴
				if (image_id != null) // 有就是照片的id，无就没有
				{
					params.put("image_ids", image_id);
				}
				result = RequestDataManager.GetResultByParam("/api/activity/save", params); // 请求接口（活动发布）
			}
			else if (type == 3) 
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", ((MyApplication) getApplicationContext()).getUser_id());
				// activity_id comes from the save response, so this request is only sent after a
				// successful save.
				params.put("activity_id", activity_id); // 活动id
				params.put("user_ids", memberid); // 每个邀请人的id
				result = RequestDataManager.GetResultByParam("/api/activityinvitation/add", params);
				Log.i("MyLog", "URL_SNEDACTIVITYINVITATION:::"+result);
			}
			
			return result;
		}
		
		@Override
		public void onPreExecute(int type) {
			// Runs before every request type and reads the labels, so title, content, address,
			// date and time reflect the form as it stands; the city and district ids are set in
			// onResume and updateImgData.
			title = name.getText().toString().trim();
			content = info.getText().toString().trim();
			address = position.getText().toString().trim(); // typed, or the map's address shown there
			time = showdate.getText().toString().trim();
			time1 = showtime.getText().toString().trim();
		}
		
		@Override
		public void onPostExecute(Object result, int type) {
			if (type == 2) // 请求接口（活动发布）
			{
				PublishActivityResult resu = new PublishActivityResult();
				try 
				{
					resu = JsonDataGetApi.getObject(String.valueOf(result), resu);
					// A result field of "0" means success; any other value or a parse exception
					// dismisses the progress dialog and shows the publish failure.
					if ("0".equals(resu.getResult()))
					{
						DialogUtils.DismissProgressDialog();
						if(resu.data != null){
							// Only the first data entry's activity_id is used, for the invitation
							// request.
							activity_id = resu.data[0].activity_id;
							if(!Tool.isEmpty(memberid)){
								// The invitation is started and the screen finishes without
								// waiting for its response.
								exeRequest(3, null, interactive);
								ToastUtil.showImageNoTextToast(Publish_HuoDActivity.this, 500, R.drawable.fabu_sucsess);
								// Clearing the shared picture data and draft keeps the next
								// publish screen from restoring this one.
								MyApplication.getInstance().initImgData();
								MyApplication.getInstance().bundle = null;
								finish();								
					    	}else{
					    		ToastUtil.showImageNoTextToast(Publish_HuoDActivity.this, 500, R.drawable.fabu_sucsess);
					    		MyApplication.getInstance().initImgData();
								MyApplication.getInstance().bundle = null;
								finish();
					    	}
						}else{
							ToastUtil.showImageNoTextToast(Publish_HuoDActivity.this, 500, R.drawable.fabu_sucsess);
							MyApplication.getInstance().initImgData();
							MyApplication.getInstance().bundle = null;
							finish();
						}
					}
					else
					{
						DialogUtils.DismissProgressDialog();
						ToastUtil.showToastWaring(getApplicationContext(),getString(R.string.publish_failed));
					}
				} 
				catch (Exception e) 
				{
					DialogUtils.DismissProgressDialog();
					ToastUtil.showToastWaring(getApplicationContext(),getString(R.string.publish_failed));
					 e.printStackTrace();
				}
			}
			else if (type == 1) // 请求接口（首先上传图片）
			{
				Image image = new Image();
				try 
				{
					image = JsonDataGetApi.getObject(String.valueOf(result), image);
					if ("0".equals(image.getResult()))
					{
						// Ids are joined with commas, so after two uploads image_id reads
						// "id1,id2".
						if (image_id == null)
						{
							image_id = image.getData()[0].image_id;
						}
						else
						{
							image_id = image_id + "," + image.getData()[0].image_id;
						}
						UploadSuccessImg++;
						// Only the upload that brings the count to imgfile.size() triggers the
						// save; with three pictures that is the third success.
						if (UploadSuccessImg == imgfile.size())
						{
							exeRequest(2, null, interactive);
						}
					}
					else
					{
						DialogUtils.DismissProgressDialog();
						ToastUtil.showToastWaring(getApplicationContext(),getString(R.string.publish_failed));
						// Marks the batch as failed so queued uploads skip the server.
						isupload = false;
					}
				}
				catch (Exception e) 
				{
					DialogUtils.DismissProgressDialog();
					ToastUtil.showToastWaring(getApplicationContext(),getString(R.string.publish_failed));
					isupload = false;
					e.printStackTrace();
				}
			}
			else if (type == 3) 
			{
				OneResult res = new OneResult();
				try 
				{
					res = JsonDataGetApi.getObject(String.valueOf(result), res);
					// An invitation failure only shows a warning; the activity is already saved.
					if ("0".equals(res.getResult())) 
					{
						DialogUtils.DismissProgressDialog();
					} 
					else
					{
						DialogUtils.DismissProgressDialog();
						ToastUtil.showToastWaring(Publish_HuoDActivity.this, "好友邀请发送失败");
					}
				} 
				catch (Exception e)
				{
					ToastUtil.showToastWaring(Publish_HuoDActivity.this, "好友邀请发送失败");
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void onCancelled(int type) {
			
		}
	};
	
	@Override
	public void init() {
		Log.i("msg", "=============init============");
		// initNum counts init runs after the first one since the last restore; updateImgData
		// restores when it equals 2 or when isSaveState is set, then resets it to 0.
		if(MyApplication.getInstance().isFirstLoad)
		{
			MyApplication.getInstance().initNum++;
		}
		
		MyApplication.getInstance().isFirstLoad = true;
		// A fresh draft; updateImgData replaces it with MyApplication's draft when restoring.
		bundle = new Bundle();
	    	
		super.setTitleString(getString(R.string.publish_title_hd));
		super.setTopRightButtonText("发布");
		
		hasSDCard = ActivityUtil.Has_SDcard();
		
		hd_person = (TextView) findViewById(R.id.hd_person); //邀请人数
		name = (EditText) findViewById(R.id.hd_name); // 主题
		info = (TextView) findViewById(R.id.hd_info); // 信息
		city = (TextView) findViewById(R.id.hd_city); // 选择地域
		position = (EditText) findViewById(R.id.hd_position); // 定位
		position_rel = (LinearLayout) findViewById(R.id.position_rel);
		showdate = (TextView) findViewById(R.id.hd_date); // 日期
		showdate_rel = (LinearLayout) findViewById(R.id.showdate);
		showtime = (TextView) findViewById(R.id.hd_time); // 时间
		showtime_rel = (LinearLayout) findViewById(R.id.showtime);
		shared = (LinearLayout) findViewById(R.id.hd_ishared);
		check = (ImageView) findViewById(R.id.check);
		// The share box starts checked, matching is_shared "1".
		check.setImageResource(R.drawable.checkon);
		baidumap = (RelativeLayout) findViewById(R.id.baidumap);
		gps_info_right_arrow = (ImageView) findViewById(R.id.gps_info_right_arrow);
		invite= (TextView) findViewById(R.id.hd_invite);
		hd_isopen = (WiperSwitch) findViewById(R.id.hd_isopen);
		clean = (Button) findViewById(R.id.hd_clean);
		voice_btn =(Button) findViewById(R.id.voice_btn);
		// 图片数量选择
		bitmapNum = (TextView) findViewById(R.id.my_activity_txt);
		// The list is still empty here, so this shows 0/8 before the "-1" slot is added.
		bitmapNum.setText((bitmapList.size())+"/8");
		gv = (MyGridView) findViewById(R.id.avtivity_gridview); // 显示上传的图片
		bitmapList.add("-1");
		// Deleting removes the same index from both lists to keep them aligned, leaves replace
		// mode, and stores the lists and mode in MyApplication.
		adapter = new GridImageAdapter(this, bitmapList,new GridImageAdapter.DeleteImgClick(){

			@Override
			public void onDeleteBtnClickListener(View v, int position) {
				// 点击图片删除按钮，删除上传的图片
				isUpdate = false;
				updatePosition = -1;
				imgfile.remove(position);
				bitmapList.remove(position);
				adapter.notifyDataSetChanged(); // 刷新数据
				bitmapNum.setText((bitmapList.size()-1) + "/8");
				MyApplication.getInstance().imgFiles = imgfile;
				MyApplication.getInstance().listBitmap = bitmapList;
				MyApplication.getInstance().isUpdate = false;
				MyApplication.getInstance().updatePosition = -1;
			}
		});
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);
		
		baidumap.setOnClickListener(this);
		gps_info_right_arrow.setOnClickListener(this);
		position_rel.setOnClickListener(this);
		invite.setOnClickListener(this);
		showdate_rel.setOnClickListener(this);
		showtime_rel.setOnClickListener(this);
		shared.setOnClickListener(this);
		clean.setOnClickListener(this);
		name.setOnClickListener(this);
		info.setOnClickListener(this);
		hd_isopen.setOnChangedListener(this);
		// The switch starts on, matching is_open "1"; OnChanged keeps its own flag, so the first
		// change it reports sets "0".
		hd_isopen.setChecked(true); //控制开关
		datepick(); // 获得时间日期
		
		// 初始化识别对象
	    iatDialog = new RecognizerDialog(this, mInitListener);
	    mToast = Toast.makeText(this,"", Toast.LENGTH_SHORT);

		findViewById(R.id.hdinfo_rel).setOnClickListener(this);
		// The voice bar appears while either field has focus; losing focus hides it only if the
		// other field's flag is not set.
		name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				nameForcus = arg1;
				if(arg1)
				{
					setBottomVisable(recognizerListener);
				}
				else
				{
					if(!positionForcus)
					{
						hideBottom(recognizerListener);
					}
				}
			}
		});
		
		position.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				positionForcus = arg1;
				if(arg1)
				{
					setBottomVisable(recognizerListener);
				}
				else
				{
					if(!nameForcus)
					{
						hideBottom(recognizerListener);
					}
				}
			}
		});
		// Restoring runs last so it overwrites the defaults set above with the saved draft and
		// pictures.
		updateImgData();
	}
	
	private void updateImgData()
	{
		// Restores only when a camera return set isSaveState or initNum reached 2; otherwise the
		// form keeps the defaults from init.
		if(MyApplication.getInstance().isSaveState || MyApplication.getInstance().initNum == 2)
		{
			// MyApplication's draft wins when present, so the bundle created in init is discarded.
			if(!Tool.isEmpty(MyApplication.getInstance().bundle))
			{
				bundle = MyApplication.getInstance().bundle;
			}
			
			Log.i("msg", "bundle==========="+bundle);
			
			if(bundle != null)
			{
				name.setText(bundle.getString("theme"));
				info.setText(bundle.getString("info"));
				// An empty saved area shows the "市   区" placeholder that the map button refuses.
				if(Tool.isEmpty(bundle.getString("area_content")))
				{
					city.setText("市   区");
				}
				else
				{
					city.setText(bundle.getString("area_content"));
				}
				pubActivitycityId = bundle.getString("city_id");
				pubActivitydistrictId = bundle.getString("district_id");
				city_id = bundle.getString("city_id");
				district_id = bundle.getString("district_id");
				position.setText(bundle.getString("address"));
				longitude = bundle.getString("longitude");
				latitude = bundle.getString("latitude");
				showdate.setText(bundle.getString("date"));
				showtime.setText(bundle.getString("time"));
				is_shared = bundle.getString("is_shared");
				// A missing is_shared counts as checked, as does "1"; is_open likewise turns the
				// switch on when missing.
				if("1".equals(is_shared) || Tool.isEmpty(is_shared))
					check.setImageResource(R.drawable.checkon);
				else
					check.setImageResource(R.drawable.check);
				
				if("1".equals(bundle.getString("is_open")) || Tool.isEmpty(bundle.getString("is_open")))
				{
					hd_isopen.setChecked(true);
				}
				else
				{
					hd_isopen.setChecked(false);
				}
				
				memberid = bundle.getString("memberid");
				if(Tool.isEmpty(memberid))
				{
					hd_person.setText("0人");
				}
				else
				{
					hd_person.setText(memberid.split(",").length + "人");
				}
			}
			
			// The picture lists are taken from MyApplication as the same list objects, so later
			// edits here change the stored lists too.
			isUpdate = MyApplication.getInstance().isUpdate;
			updatePosition = MyApplication.getInstance().updatePosition;
			imgfile = MyApplication.getInstance().imgFiles;
			imgDir = MyApplication.getInstance().imgDir;
			bitmapList = MyApplication.getInstance().listBitmap;
			// A missing path list is rebuilt with only the "-1" slot.
			if(bitmapList == null)
			{
				bitmapList = new ArrayList<String>();
				bitmapList.add("-1");
			}
			if(imgfile == null)
			{
				imgfile = new ArrayList<File>();
			}
			
			// A new adapter is needed because bitmapList now refers to a different list than the
			// one the first adapter was given.
			adapter = new GridImageAdapter(this, bitmapList,new GridImageAdapter.DeleteImgClick(){

				@Override
				public void onDeleteBtnClickListener(View v, int position) {
					// 点击图片删除按钮，删除上传的图片
					isUpdate = false;
					updatePosition = -1;
					imgfile.remove(position);
					bitmapList.remove(position);
					adapter.notifyDataSetChanged(); // 刷新数据
					bitmapNum.setText((bitmapList.size()-1) + "/8");
				}
			});
			gv.setAdapter(adapter);
			
			// A photo taken before the screen was recreated is handled here as the camera branch
			// of onActivityResult would, and the path is cleared in both places so it is added
			// once.
			if(!Tool.isEmpty(imgDir))
			{
				String path = ImgUtil.compressImage(ImgUtil.GetBitmapfromSD(imgDir),new File(imgDir));
				imgDir = null;
				MyApplication.getInstance().imgDir = null;
				if(path != null)
				{
					SavaBitMap(path,isUpdate);
					if(isUpdate)
					{
						bitmapList.remove(updatePosition);
						bitmapList.add(updatePosition, path);
					}
					else
					{
						bitmapList.add(bitmapList.size()-1,path);
					}
					
					adapter.notifyDataSetChanged();
					bitmapNum.setText((bitmapList.size()-1)+"/8");
					if(bitmapList.size() == 9 && morePopWindow != null)
		     		{
		     			if(morePopWindow.isShowing()){
							morePopWindow.dismiss();
			     		}
		     		}
					MyApplication.getInstance().imgFiles = imgfile;
					MyApplication.getInstance().listBitmap = bitmapList;
				}
			}
			// Resetting the counter, the save flag and replace mode makes the restore a one-time
			// step.
			MyApplication.getInstance().initNum = 0;
			MyApplication.getInstance().isSaveState = false;
			MyApplication.getInstance().isUpdate = false;
			MyApplication.getInstance().updatePosition = -1;
		}
	}
	
	private void showTip(final String str) {
		// Posts to the UI thread and reuses one Toast, so a new tip replaces the text of the
		// previous one.
		runOnUiThread(new Runnable() {
			
			public void run() {
				mToast.setText(str);
				mToast.show();
			}
		});
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_publish_hd;
	}
	
	@Override
	protected void LeftTopButtonClick() {
		// Leaving by the top-left button asks first; confirming clears the shared pictures and
		// draft before finishing.
		final MyAlartDialog dialog = new MyAlartDialog(this, "放弃编辑", "确定放弃编辑这条活动信息吗？", getString(R.string.btn_str_cancel), getString(R.string.btn_str_ok),new MyAlartDialog.DialogBtnClickListener() {
			
			@Override
			public void RightBtnOnClick(View v) {
				MyApplication.getInstance().initImgData();
				MyApplication.getInstance().bundle = null;
				finish();
			}
			
			@Override
			public void LeftBtnOnClick(View v) {
				
			}
		});
		dialog.show();
	}
	
	@Override
	protected void RightTopButtonClick() {
		// Fields are checked in the order theme, description, place, date, time; only the first
		// empty one is reported.
		if (name.getText().toString().trim().equals(""))
		{
			Toast.makeText(this, "请输入活动主题", Toast.LENGTH_SHORT).show();
		}
		else if (info.getText().toString().trim().equals(""))
		{
			Toast.makeText(this, "请输入活动内容", Toast.LENGTH_SHORT).show();
		}
		else if (position.getText().toString().trim().equals(""))
		{
			Toast.makeText(this, "请输入活动地点", Toast.LENGTH_SHORT).show();
		}
		else if (showdate.getText().toString().trim().equals(""))
		{
			Toast.makeText(this, "请选择活动日期", Toast.LENGTH_SHORT).show();
		}
		else if (showtime.getText().toString().trim().equals(""))
		{
			Toast.makeText(this, "请选择活动时间", Toast.LENGTH_SHORT).show();
		}
		else
		{//请求参数
			DialogUtils.startProgressDialog(Publish_HuoDActivity.this);
			isupload = true; // a retry after a failed upload starts over
			UploadSuccessImg = 0;
			image_id = null;
			// With pictures, one upload per index is started and the save waits for all of them;
			// without pictures, the save is sent directly.
			if (imgfile != null && imgfile.size() > 0) // 上传图片到服务器，获得image_id；
			{
				for (int i = 0; i < imgfile.size(); i++)
				{
					exeRequest(1, i, interactive);
				}
			}
			else
			{
				exeRequest(2, null, interactive);
			}
		}
	}
	
	public void BtnRegisterFinishClick(View view) {
		// Dismisses the popup created by onItemClick.
		morePopWindow.dismiss();
	}

	@Override
	protected void onBackKeyDown() {
		// Back finishes without asking, and clears the draft so it is not restored.
		MyApplication.getInstance().initImgData();
		MyApplication.getInstance().bundle = null;
		finish();
	}
	
	@Override
	protected void VoiceButtonClick() {
		// Marks the voice button and starts the indicator; the dialog listener resets both on the
		// last result or an error.
		voice_btn.setSelected(true);
		getViceMoveView().StartMoveNow(true);
		iatDialog.setListener(recognizerDialogListener);
		iatDialog.setCanceledOnTouchOutside(false);
		iatDialog.show();
		showTip(getString(R.string.text_begin));
	}
	
    // 开启相机
	public void OpenCameraBtnClick(View view) {
		if (hasSDCard)
		{
			try 
			{
				Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The photo name is the current time in milliseconds plus .jpg, under the app's
				// picture folder on external storage; the same path is passed to the camera as
				// EXTRA_OUTPUT and read back on return.
				String imgName = System.currentTimeMillis()+".jpg";
				imgDir = ActivityUtil.getSdPath()+Constants.imgPathDirName+imgName;
				MyApplication.getInstance().imgDir = imgDir;
				intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ActivityUtil.getSdPath()+Constants.imgPathDirName,imgName)));
				startActivityForResult(intent2, REQUEST_CODE_IMAGE_CAMERA);
			}
			catch (ActivityNotFoundException e)
			{
				ToastUtil.showToastWaring(this, getString(R.string.openCameraError));
			}
		}
		else
		{
			ToastUtil.showToastWaring(this, getString(R.string.no_sdcard));
		}
	}
	
	// 调用相册
	public void OpenXCBtnClick(View view)
	{
		if (hasSDCard)
		{
			try 
			{
				Intent intent = new Intent(this,MainActivity.class);
				// count is how many more pictures the gallery may return: with 3 pictures it is 8
				// - 3 = 5, or 9 - 3 = 6 in replace mode because the first one replaces a picture,
				// giving 8 either way.
				if(imgfile != null && imgfile.size() > 0)
				{
					if(isUpdate)
					{
						intent.putExtra("count", 9-imgfile.size());
					}
					else
					{
						intent.putExtra("count", 8-imgfile.size());
					}
					
				}
				else
				{
					intent.putExtra("count", 8);
				}
				startActivityForResult(intent, REQUEST_CODE_IMAGE_LOCAL);
			}
			catch (ActivityNotFoundException e) 
			{
				ToastUtil.showToastWaring(this, getString(R.string.openXCError));
			}
		}
		else
		{
			ToastUtil.showToastWaring(this, getString(R.string.no_sdcard));
		}
	}
	// 拿到图片文件，放到imgfile中
	private void SavaBitMap(String path,boolean isUpdate)
	{
		if (path == null) return; // not a picture
		File file = new File(path);
		// The isUpdate parameter, not the field, chooses the mode: in replace mode the file goes
		// to updatePosition, matching the entry the caller replaces in bitmapList; otherwise it is
		// appended.
		if (file != null && file.exists())
		{
			if(isUpdate)
			{
				imgfile.remove(updatePosition);
				imgfile.add(updatePosition, file);
			}
			else
			{
				imgfile.add(file);
			}
		}
	}
	
	private void datepick()
	{
		// Takes the present moment with a Chinese-locale calendar; MONTH is zero-based, as is the
		// DatePicker's month, so the checks compare like with like.
		Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
		Date mydate=new Date();
		mycalendar.setTime(mydate);
		currentYear = mycalendar.get(Calendar.YEAR);
		currentMonth = mycalendar.get(Calendar.MONTH);
		currentDay = mycalendar.get(Calendar.DAY_OF_MONTH);
		currentHours = mycalendar.get(Calendar.HOUR_OF_DAY);
		currentMinutes = mycalendar.get(Calendar.MINUTE);
		year = currentYear;
		month = currentMonth;
		day = currentDay;
		hours = currentHours;
		miniuts = currentMinutes;
	}
	
    private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener()
    {
    	public void onDateSet(DatePicker view, int myyear, int monthOfYear,int dayOfMonth) 
    	{
    		// Rejects a date before today by comparing year, then month, then day.
    		if((myyear < currentYear) || ((myyear == currentYear) && (monthOfYear < currentMonth)) || ((myyear == currentYear) && (monthOfYear == currentMonth) && (dayOfMonth < currentDay)))
    		{
    			ToastUtil.showToastWaring(Publish_HuoDActivity.this, "请选择正确的日期!");
    			isToday = false;
    		}
    		else
    		{
    			// For today, a time already chosen as not later than now (isBefore) makes the date
    			// invalid too; accepting any other date clears isToday so any time becomes
    			// allowed.
    			if ((myyear == currentYear) && (monthOfYear == currentMonth) && (dayOfMonth == currentDay))
    			{
    				isToday = true;
    				if(isBefore)
    				{
    					//选择的是今天，但已选时间早于现在
    					ToastUtil.showToastWaring(Publish_HuoDActivity.this, "请选择正确的日期!");
    				}
    				else
    				{
    					year = myyear;
    					month = monthOfYear;
    					day = dayOfMonth;
    					updateDate();
    				}
    			} 
    			else 
    			{
    				//当前选择的时间不是今天
    				isToday = false;
					year = myyear;
					month = monthOfYear;
					day = dayOfMonth;
					updateDate();
				}
    		}
    	}
    	
    	private void updateDate() {
    		// Month is stored zero-based, so one is added and single digits are padded: month 2
    		// and day 5 give the year followed by -03-05.
    		if(((month + 1) < 10) && (day < 10))
    		{
    			showdate.setText(year + "-" + "0" + (month + 1) + "-" + "0" + day);
    		}
    		else if ((month + 1) < 10)
    		{
    			showdate.setText(year + "-" + "0" + (month + 1) + "-" + day);
    		}
    		else if (day < 10)
    		{
    			showdate.setText(year + "-" + (month + 1) + "-" + "0" + day);
    		}
    		else
    		{
    			showdate.setText(year + "-" + (month + 1) + "-" + day);
    		}
    		bundle.putString("date", showdate.getText().toString());
			MyApplication.getInstance().bundle = bundle;
    	}
    };
    
    private TimePickerDialog.OnTimeSetListener Timelistener = new TimePickerDialog.OnTimeSetListener()
    {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute){
        	// On today's date a time equal to or earlier than the captured minute is rejected:
        	// with now at 14:30, 14:30 fails and 14:31 passes.
        	if ((isToday) && ((hourOfDay < currentHours) || ((hourOfDay == currentHours) && (minute <= currentMinutes))))
        	{
        		ToastUtil.showToastWaring(Publish_HuoDActivity.this, "请选择正确的时间!");
        		isBefore = true;
        	}
        	else
        	{
        		// Remembers whether the time is already past today, so that picking today later is
        		// rejected.
        		isBefore = (hourOfDay < currentHours) || ((hourOfDay == currentHours) && (minute <= currentMinutes));
        		hours = hourOfDay;
        		miniuts = minute;
        		updateTime();
        	}
        }
        
        private void updateTime() {
    		// Pads hours and minutes to two digits: 9 and 5 give 09:05, 14 and 30 give 14:30.
    		if((hours < 10) && (miniuts < 10))
    		{
    			showtime.setText("0" + hours + ":0" + miniuts );
    		}
    		else if(hours < 10)
    		{
    			showtime.setText("0" + hours + ":" + miniuts);
    		}
    		else if(miniuts < 10)
    		{
    			showtime.setText(hours + ":" + "0" + miniuts );
    		}
    		else
    		{
    			showtime.setText(hours + ":" +miniuts);
    		}
    		bundle.putString("time", showtime.getText().toString());
			MyApplication.getInstance().bundle = bundle;
        
		}
    };
	
    // 活动是否公开（好友可见1；所有人可见0）
	@Override
	public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
		switch (wiperSwitch.getId())
		{
		case R.id.hd_isopen:
        	// The checkState argument is not read; the own flag alternates, so reported changes
        	// give "0", "1", "0" and so on, starting from isAutoOpen false.
        	if (isAutoOpen)
        	{ 
				is_open = "1";
			} else
			{ 
				is_open = "0";
			}
			isAutoOpen = !isAutoOpen;
        	bundle.putString("is_open", is_open);
			MyApplication.getInstance().bundle = bundle;
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applies the area picker's answer once: the text and ids are copied, then the statics are
		// cleared so later resumes do not reapply them.
		if(!Tool.isEmpty(selectActivityPosition))
		{
			city.setText(selectActivityPosition);
			city_id = pubActivitycityId;
			district_id = pubActivitydistrictId;
			selectActivityPosition = null;
			pubActivitycityId = null;
			pubActivitydistrictId = null;
		}
		
		// onResume runs on every return, so the watcher is attached only the first time.
		if(!nameWatcherAdded)
		{
		nameWatcherAdded = true;
		name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only non-empty text is written into the draft under theme.
				if(!Tool.isEmpty(s))
				{
					bundle.putString("theme", s.toString()); // 主题名
					MyApplication.getInstance().bundle = bundle;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Every cell but the last is a picture, so tapping it enters replace mode for that index;
		// the last cell is the "-1" slot and means add.
		if (position < bitmapList.size() - 1)
		{
			isUpdate = true;
			updatePosition = position;
			MyApplication.getInstance().isUpdate = isUpdate;
			MyApplication.getInstance().updatePosition = updatePosition;
		}
		else
		{
			isUpdate = false;
			updatePosition = -1;
			MyApplication.getInstance().isUpdate = false;
			MyApplication.getInstance().updatePosition = -1;
		}
		// The popup is kept in morePopWindow so picture results can close it once the limit is
		// reached, and BtnRegisterFinishClick can dismiss it.
		morePopWindow = new MorePopWindow(this);
		morePopWindow.showPopupWindow(view);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("msg", "onDestroy=================");
	}
}
