/*
 * Runs one chat screen (personal, group or NPC, chosen by the "message_type" extra) with a message
 * list, a text box with emoji panels, a picture sender and a hold-to-talk voice recorder. On open
 * it fetches unread messages from the server when the "count" extra is positive; otherwise it
 * pages the newest ten stored rows out of the local MyChat table, and each pull-down loads an
 * older page through the same counters. Server and database work runs through exeRequest with the
 * interactive callbacks, except the first personal local load, which goes through an EventBus
 * async handler that posts its rows back to the main thread. Outgoing text, voice and picture
 * items are appended with an uploading flag. A broadcast on the "ChitchatActivity" action later
 * marks them sent or failed, reports newly arrived messages, or closes the screen.
 */
package com.mobile.tcsm.ui.businessmess;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.k.File.UtilFile;
import com.k.File.UtilPicture;
import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.AdapterCommonSingleStyle;
import com.mobile.tcsm.adapter.ChitchatAdapter;
import com.mobile.tcsm.adapter.ViewHolder;
import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.dbbean.MyChat;
import com.mobile.tcsm.dbbean.MySystem;
import com.mobile.tcsm.jsonbean.ChatData;
import com.mobile.tcsm.jsonbean.Image;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.addressbook.AboutCommunityActivity;
import com.mobile.tcsm.ui.addressbook.ProsonInfoActivity;
import com.mobile.tcsm.utils.ActivityUtil;
import com.mobile.tcsm.utils.ImgUtil;
import com.mobile.tcsm.utils.SoftInputMethodUtil;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.view.PullToRefreshView2;
import com.elrario.chat.activity.SelectPictureActivity;
import com.elrario.chat.adapter.FaceAdapter;
import com.elrario.chat.adapter.FacePageAdeapter;
import com.elrario.chat.bean.BeanSenderType;
import com.elrario.chat.manager.EmojiManager;
import com.way.view.CirclePageIndicator;
import com.way.view.JazzyViewPager;
import com.brivaren.samecitybusiness.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.db.sqlite.DbModel;

/**
 * Implements its own click, touch, list-item, pull-to-refresh, scroll and sensor listeners, so the
 * views wired in init can be pointed straight at the activity.
 */
public class ChitchatActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,AdapterView.OnItemClickListener, PullToRefreshView2.OnHeaderRefreshListener,AbsListView.OnScrollListener,SensorEventListener{
    private Context mContext=this;
	private AnimationDrawable popAnimation;
	private AnimationDrawable loadMoreAnimation;
	private ChitchatAdapter adapter;
	/**
	 * Messages shown by the adapter, oldest first. History pages and fetched unread batches go in
	 * front; sent items and broadcast-triggered arrivals go on the end. The adapter is built over
	 * this same list object, so it is always refilled in place with clear and addAll rather than
	 * replaced.
	 */
	private ArrayList<ChatData.DataActivity.ChatContent> chatContentList=new ArrayList<ChatData.DataActivity.ChatContent>();
	/**
	 * Most recently built outgoing item; each send path overwrites it before appending it to
	 * chatContentList.
	 */
	private ChatData.DataActivity.ChatContent chatContent=null;
	   
    private Button btnEmoji;//按钮表情
	private Button yuyinBtn;// 语音按钮
	private Button fasong;
	private EditText msgEditxt;
	private RelativeLayout popLayout;
	private ImageView popProgress;
	private TextView chat_pop_left;
	private Button yuyinOpen;
	/**
	 * Set by MediaRecorderSettings to a new temporary .aac file on each press; the touch listener
	 * deletes it on cancel, and the send paths attach it to the new voice item.
	 */
	private File myRecAudioFile =null;      //语音文件
	private MediaRecorder mMediaRecorder = null;        //声音记录器
	/**
	 * startTime is taken on ACTION_DOWN and stopTime only after a successful stop, and getFileTime
	 * turns their difference into whole seconds.
	 */
	private long startTime = 0;     //记录器开始时间（毫秒）
	private long stopTime = 0;     //记录器结束时间（毫秒）
	private ListView listView;
	private TextView tv_system;
 	/**
 	 * True while the hold-to-talk button replaces the text box; each click on the voice button
 	 * flips it.
 	 */
 	private boolean isKeyOpen=false;
 	
 	/**
 	 * Set by the new-message broadcast so that the unread request asks for messages after the
 	 * newest one shown and onPostExecute appends them; cleared once that result is handled.
 	 */
 	private boolean isLoadFromReceiver =false;//是否为广播接收的聊天信息
 	/**
 	 * Read from the message_type extra with a default of 1, which matches none of the three
 	 * CHATTYPE cases, so for that value init issues no load and leaves the top-right button as it
 	 * is.
 	 */
 	private int chatType=1;//聊天类型 21：个人，22：社群，23：NPC
 	private String otherId; //个人的id
	private String communityId;//社群id
	/**
	 * Prefers user_id over community_id and is handed to the adapter; it stays null when both
	 * extras are empty.
	 */
	private String receiverId;//接收方id
	/**
	 * Sent as the "count" parameter of unread requests: the intent's value on open, 10 for
	 * pull-down history, and 1 after a new-message broadcast.
	 */
	private int count = 0;
	
	/**
	 * When 1, fetched voice items (type "2") are marked unread before they are saved.
	 */
	private int loadType =2;//1：加载未读消息，2：加载本地记录
	/**
	 * Keys 1 to 5 hold the sound IDs loaded in init. Key 1 plays after every outgoing item, 2 when
	 * recording starts, 4 for a too-short clip, and 5 for a broadcast arrival while the screen is
	 * paused.
	 */
	private HashMap<Integer, Integer> musicId = new HashMap<Integer, Integer>();//声音池的声音ID
	/**
	 * Local paging state. The p-, c- and npc- fields serve the personal, group and NPC loads.
	 * pc/cc/npcc count pages still to load, spc/scc/snpcc count pages already loaded,
	 * pccount/cccount/npcccount hold the matching row total (counted once), pcid/ccid/npccid give
	 * the id bound for later queries, and dbcount is the page size of 10.
	 */
	private 	int pc=0,cc=0,npcc=0,spc=0,scc=0,snpcc=0,pccount=0,cccount=0,npcccount=0,pcid=0,ccid=0,npccid=0,dbcount=10;	
	/**
	 * String event posted to mEventBus in init; onEventAsync compares against it to start the
	 * personal local load on an EventBus background thread.
	 */
	private static final String EVENT_GET_PERSONAL_LOCAL="event_get_personal_local";
	private static final String EVENT_GET_PERSONAL_LOCAL_UPDATEUI="event_get_personal_local_updateui";
	 
	public static final int CHATTYPE_PERSONAL = 21;//	个人
	public static final int CHATTYPE_GROUP=22;		//群
	public static final int CHATTYPE_NPC = 23; 		//NPC
	
	/**
	 * Values of the "flag" extra handled by chatBroadcastReceiver; a flag of 3 closes the screen.
	 */
	public static final int FLAG_BROADCAST_SEND_CONTENT_DONE=1;//广播：发送消息完毕
	public static final int FLAG_BROADCAST_ARRIVE_NEW_MESSAGE=2;//广播：收到新消息
	
	/**
	 * Request IDs passed to exeRequest and echoed back to doInBackground and onPostExecute, which
	 * branch on them. IDs 1 to 3 query the server and 4 to 6 read MyChat. getDataFrom stores the
	 * unread ID as type_id, so the local queries filter on type_id 1, 2 or 3.
	 */
	public static final int INTERACTIVE_ID_GET_PERSONAL_UNREAD=1;
	public static final int INTERACTIVE_ID_GET_GROUP_UNREAD=2;
	public static final int INTERACTIVE_ID_GET_NPC_UNREAD=3;
	public static final int INTERACTIVE_ID_GET_PERSONAL_LOCAL=4;
	public static final int INTERACTIVE_ID_GET_GROUP_LOCAL=5;
	public static final int INTERACTIVE_ID_GET_NPC_LOCAL=6;
	public static final int INTERACTIVE_ID_SEND_PIC=7;
	
	private File mPicFile;
	
	//录音按钮的两种状态：正在录音和取消发送
	private static final byte RECORDER_STATE_RECARDING = 0x00;
	/**
	 * Cancel state, set by ACTION_MOVE once the finger moves more than a quarter of the screen
	 * height; ACTION_UP then deletes the clip instead of sending it.
	 */
	private static final byte RECORDER_STATE_CANALE = 0x03;
	/**
	 * flag is true from onResume until onDestroy or until the info page is opened. isPause is true
	 * between onPause and onResume, and an arrival while paused plays sound 5. Both are static, so
	 * every instance of this activity shares them.
	 */
	public static boolean flag = false;
	public static boolean isPause = false;
	AudioManager audioManager = null;
	SensorManager sensorManager = null;
    Sensor  mProximiny = null;
    float f_proximiny ;
	/**
	 * Its isFinish field is set once no older messages remain; after that, onHeaderRefresh only
	 * completes the header and issues no load.
	 */
	public static PullToRefreshView2 mPullToRefreshView=null;// 下拉刷新View
	/**
	 * Set by TimeCount.onFinish after the 60-second limit has already sent the clip, so the
	 * following ACTION_UP skips stop-and-send and only clears this flag.
	 */
	private boolean isTimeStop=false;
	/**
	 * Updated by the page indicator and multiplied by NUM to turn a cell position into an emoji
	 * index.
	 */
	private int mCurrentPage = 0;
	private InputMethodManager imm;
	/**
	 * Emoji cells per page; the cell at position NUM acts as a backspace key.
	 */
	public static int NUM = 20;
	private DisplayMetrics dm;
    /**
     * At most one of the emoji panel and the send-type grid is open: each path that opens one
     * closes the other, and back presses, outside touches and list taps close whichever one is
     * open.
     */
    private boolean isFaceShow=false;
    private boolean isSendTypeShow=false;
    private LinearLayout faceLinearLayout;
	private JazzyViewPager faceViewPager;
	/**
	 * Emoji codes in the key order of the current panel's map. getGridView replaces this list, and
	 * the emoji click handler indexes it in step with faceMap.values().
	 */
	private List<String> keys;
	/**
	 * Set to 1 in init. While it is above zero, the man and lady emoji sets open without the
	 * llFaceNoUse lock overlay.
	 */
	int shareTimes;
	GridView gvSenderType;
	Button btnSendtype;
	private HorizontalScrollView hsvEmojiType;
	ImageButton ibEmojiDefault;
	 ImageButton ibEmojiMan;
	 ImageButton ibEmojiLady;
	 LinearLayout llFaceNoUse;
	/**
	 * Wires all views, reads the intent extras, loads the sounds and the proximity sensor, and
	 * registers the chat broadcast receiver. It then starts the first load: unread messages from
	 * the server when count > 0, otherwise the newest ten local rows.
	 */
	@Override
	public void init() {
		getWindow().setBackgroundDrawableResource(android.R.color.white);
		   // Registration must come before the EVENT_GET_PERSONAL_LOCAL post further down, or
		   // onEventAsync would not receive it; onDestroy unregisters.
		   mEventBus.register(this);
		   shareTimes=1;   
           llFaceNoUse = (LinearLayout)findViewById(R.id.llFaceNoUse);
           // The overlay covers a locked emoji set and answers any tap with a warning toast
           // instead of letting it reach the grid.
           llFaceNoUse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToastUtil.showToastWaring(ChitchatActivity.this,"分享名片或活动后解锁表情");
			}
		});
            
            ibEmojiDefault = (ImageButton)findViewById(R.id.ibEmojiDefault);
            ibEmojiDefault.setOnClickListener(this);
            ibEmojiMan = (ImageButton)findViewById(R.id.ibEmojiMan);
            ibEmojiMan.setOnClickListener(this);
            ibEmojiLady = (ImageButton)findViewById(R.id.ibEmojiLady);
            ibEmojiLady.setOnClickListener(this);
        
            
		   btnSendtype = (Button)findViewById(R.id.btnSendtype);
           btnSendtype.setOnClickListener(this);
		
		gvSenderType = (GridView)findViewById(R.id.gvSenderType);
		// Four columns with transparent selector and background; each cell's icon and label come
		// from BeanSenderType through the adapter below.
		gvSenderType.setNumColumns(4);
		gvSenderType.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvSenderType.setBackgroundColor(Color.TRANSPARENT);
		gvSenderType.setCacheColorHint(Color.TRANSPARENT);
		gvSenderType.setHorizontalSpacing(25);
		gvSenderType.setVerticalSpacing(0);
		gvSenderType.setGravity(Gravity.CENTER);
		gvSenderType.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 opens the picture picker and position 1 the camera; both results
				// return to onActivityResult under their request codes.
				switch (position) {
				case 0:
					 startActivityForResult(new Intent(ChitchatActivity.this,
                             SelectPictureActivity.class), requestCode_get1BitmapFromMedia);
				break;
				case 1:
	                     // pathNamePic keeps the camera's target path because the camera case in
	                     // onActivityResult reads the picture from this path and ignores the
	                     // result intent.
	                     pathNamePic =UtilPicture.getCameraPic_ForResult(ChitchatActivity.this,
	                             UtilFile.getSdPath() + Constants.imgPathDirName,requestCode_getCameraPic);
				break;
				default:
					break;
				}
			}
		});
		// The list from BeanSenderType().init() is used as given: onDealRawList returns it
		// unchanged, and convert fills each cell's icon and type name.
		gvSenderType.setAdapter(new AdapterCommonSingleStyle<BeanSenderType>(this, new BeanSenderType().init(),  R.layout.item_sendtype) {
			@Override
			protected void convert(ViewHolder vh, BeanSenderType item) {
                ImageView iv = (ImageView) vh.getView(R.id.ivSendTypeIcon);
                iv.setImageResource(item.getIcon());
                TextView tv = (TextView) vh.getView(R.id.tvSendType);
                tv.setText(item.getTypeName());
			}
			@Override
			public List onDealRawList(List list) {
				return list;
			}
		});
		
		
		
		// An NPC chat gets a fixed title; the other types use the "name" extra.
		chatType = getIntent().getIntExtra("message_type", 1);
		if(chatType==CHATTYPE_NPC){
			setTitleString("阿樱");
		}else{
			setTitleString(getIntent().getStringExtra("name"));
		}
		count = getIntent().getIntExtra("count", 0);
		otherId = getIntent().getStringExtra("user_id");
		communityId = getIntent().getStringExtra("community_id");
		// Tool.isEmpty decides which id wins, so a blank user_id falls through to community_id.
		if(!Tool.isEmpty(otherId)){
			receiverId =otherId;
		}else if(!Tool.isEmpty(communityId)){
			receiverId=communityId;
		}
		switch(chatType){
		case CHATTYPE_PERSONAL:
			  setTopRightButtonBackGround(R.drawable.chat_ptop);
			break;
		case CHATTYPE_GROUP:
			  setTopRightButtonBackGround(R.drawable.chat_title_right_icon);
			break;
		case CHATTYPE_NPC: // 阿樱 has no page to open: RightTopButtonClick has no intent for it
			  hideTopRightButton();
			break;
		}      
		  // A pool of up to 10 streams on the system stream; the IDs returned by load are kept in
		  // musicId under keys 1 to 5.
		  soundPool  = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		musicId.put(1, soundPool.load(this, R.raw.sent_message, 1));
		musicId.put(2, soundPool.load(this, R.raw.play_completed, 1));
		musicId.put(3, soundPool.load(this, R.raw.talkroom_begin, 1));
		musicId.put(4, soundPool.load(this, R.raw.short_time, 1));
		musicId.put(5, soundPool.load(this, R.raw.accept_reminder, 1));
		
		audioManager= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        // Registered for updates in onResume and unregistered in onPause, so audio-mode switching
        // only happens while the screen is in front.
        mProximiny = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("ChitchatActivity");
		// Only broadcasts whose senders hold Constants.BROADCAST_PERMISSION reach
		// chatBroadcastReceiver; onDestroy unregisters it.
		registerReceiver(chatBroadcastReceiver, intentfilter, Constants.BROADCAST_PERMISSION, null);
		
		ActivityUtil.initScreenData(this);
		// Passed to the adapter below, so it must be read before the adapter is built.
		screenWidth = ActivityUtil.SCREEN_WIDTH;

		mPullToRefreshView=(PullToRefreshView2) findViewById(R.id.pullToRefreshView);
       
		yuyinBtn = (Button) findViewById(R.id.yuyin);
		fasong=(Button) findViewById(R.id.fasong);
		btnEmoji=(Button) findViewById(R.id.biaoqing);
		btnEmoji.setOnClickListener(this);
		
		msgEditxt = (EditText) findViewById(R.id.msgEditxt);
		msgEditxt.setOnClickListener(this);
		// Swaps the two buttons by text length: any text shows the send button and hides the voice
		// button, and an empty box does the reverse.
		msgEditxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
		
			@Override
			public void afterTextChanged(Editable s) {
				Log.i("afterTextChanged s.length():"+s.length());
				if(s.length()!=0){
					fasong.setVisibility(View.VISIBLE);
					yuyinBtn.setVisibility(View.INVISIBLE);
				}else{
					fasong.setVisibility(View.INVISIBLE);
					yuyinBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		
		popLayout = (RelativeLayout) findViewById(R.id.poplayout);
		popProgress = (ImageView) findViewById(R.id.yuyin_progress);
		chat_pop_left=(TextView) findViewById(R.id.chat_pop_left);
		yuyinOpen = (Button) findViewById(R.id.yuyinOpen);
		hsvEmojiType = (HorizontalScrollView) findViewById(R.id.hsvEmojiType);
		listView = (ListView) findViewById(R.id.listveiw);
		tv_system=(TextView) findViewById(R.id.tv_system);
		
		// The adapter gets the same list object that every load and send path fills, plus the chat
		// type and receiver.
		adapter = new ChitchatAdapter(this, chatContentList,chatType,receiverId,screenWidth);
		listView.setAdapter(adapter);
		
		   // A positive count means unread messages are waiting, so the first load asks the
		   // server; loadType 1 makes fetched voice items unread.
		   if(count>0){
		       Log.w("count:"+count+" exerequest unread");
		       loadType =1;
				switch(chatType){
			case CHATTYPE_PERSONAL:
				exeRequest(INTERACTIVE_ID_GET_PERSONAL_UNREAD, null, interactive);
				break;
			case CHATTYPE_GROUP:
				exeRequest(INTERACTIVE_ID_GET_GROUP_UNREAD, null, interactive);
				break;
			case CHATTYPE_NPC:
				exeRequest(INTERACTIVE_ID_GET_NPC_UNREAD, null, interactive);
				break;
		     }
		}else{
		       Log.w("set count 10,exerequest get local");
		     	// With no unread messages, local history is loaded ten rows at a time, and count
		     	// is set to the same size for any later server request.
		     	count =10;
		     	loadType =2;
				switch(chatType){
				case CHATTYPE_PERSONAL:
			       Log.w("exeRequest INTERACTIVE_ID_GET_PERSONAL_LOCAL");
			        // The personal case goes through mEventBus, which delivers the string to
			        // onEventAsync; group and NPC use the doInBackground branches instead.
			        mEventBus.post(EVENT_GET_PERSONAL_LOCAL);
				break;
			    case CHATTYPE_GROUP:
			       Log.w("exeRequest INTERACTIVE_ID_GET_GROUP_LOCAL");		    	
				   exeRequest(INTERACTIVE_ID_GET_GROUP_LOCAL, null, interactive);
				  break;
				case CHATTYPE_NPC:
				       Log.w("exeRequest INTERACTIVE_ID_GET_NPC_LOCAL");	
					exeRequest(INTERACTIVE_ID_GET_NPC_LOCAL, null, interactive);
			     break;
			   }
		}
		
		yuyinBtn.setOnClickListener(this);
		fasong.setOnClickListener(this);
		// Hold-to-talk is driven by raw touch events rather than clicks, because press, slide and
		// release each change the recording state.
		yuyinOpen.setOnTouchListener(recorderTouchListener);
		
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		
		// Keys of every emoji; initFacePage below replaces this with the keys of the default set.
		Map<String, Integer> map = EmojiManager.getInstance().getEmojiMapsAll();
		Set<String> keySet = map.keySet();
		keys = new ArrayList<String>();
		keys.addAll(keySet);
		
		faceViewPager = (JazzyViewPager) findViewById(R.id.face_pager);
		faceLinearLayout = (LinearLayout) findViewById(R.id.llFace);		
		initFacePage("default");
		
		imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Screen metrics read here supply heightPixels for the slide-to-cancel threshold in
		// ACTION_MOVE.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_chitchat;
	}

	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	/**
	 * Opens the friend's profile or the community page with the matching id extra; flag is cleared
	 * first.
	 */
	@Override
	protected void RightTopButtonClick() {
		flag=false;
		Intent intent = null;
		switch(chatType){
		case CHATTYPE_PERSONAL:
		    intent = new Intent(mContext,ProsonInfoActivity.class);
			intent.putExtra("friend_id", otherId);
			break;
		case CHATTYPE_GROUP:
			intent = new Intent(mContext,AboutCommunityActivity.class);
			intent.putExtra("community_id", communityId);
			break;
		}
		startActivity(intent);
		
	}

	/**
	 * Back closes the send-type grid first, then the emoji panel, and finishes the activity only
	 * when neither is open.
	 */
	@Override
	protected void onBackKeyDown() {
       if(isSendTypeShow){
    	   isSendTypeShow=false;
    	   gvSenderType.setVisibility(View.GONE);
       }else if(isFaceShow){
    		faceLinearLayout.setVisibility(View.GONE);
		isFaceShow=false;
       }else{
		finish();
       }
	}

	@Override
	protected void VoiceButtonClick() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opening hides the soft keyboard, waits 80 ms on the UI thread, shows the panel and
		// closes the send-type grid; a second click only hides the panel.
		case R.id.biaoqing:
			Log.e("biaoqing click:isFaceShow:"+isFaceShow);
			if(!isFaceShow){
				imm.hideSoftInputFromWindow(msgEditxt.getWindowToken(), 0);
				try {
					Thread.sleep(80);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				faceLinearLayout.setVisibility(View.VISIBLE);
				isFaceShow=true;
				isSendTypeShow=false;
				gvSenderType.setVisibility(View.GONE);
			}else{
				faceLinearLayout.setVisibility(View.GONE);
				isFaceShow=false;
			}
			break;

            
		case R.id.btnSendtype:
			   
			// Opening closes the emoji panel and the keyboard before showing the grid, keeping
			// only one bottom panel visible.
			if(isSendTypeShow){
				isSendTypeShow=false;
				gvSenderType.setVisibility(View.GONE);
				
			}else{
		        faceLinearLayout.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(msgEditxt.getWindowToken(), 0);
				isSendTypeShow=true;
				gvSenderType.setVisibility(View.VISIBLE);
				isFaceShow=false;
			  try {
				Thread.sleep(80);
			  } catch (InterruptedException e) {
				e.printStackTrace();
			  }
			}
		 break;
		case R.id.fasong:
			// Text items are type "1"; empty input only shows a toast and adds nothing.
			if (!Tool.isEmpty(msgEditxt.getText().toString())) {
				chatContent=new ChatData().new DataActivity().new ChatContent();
				chatContent.setContent(msgEditxt.getText().toString());
				chatContent.setSender_id(MyApplication.getInstance().getUser_id());
			    chatContent.setType("1");
				// The new item starts a fresh time group when the list is empty or the last item
				// is more than 30 minutes old; otherwise it reuses the last item's group_time. For
				// example, a last create_time of 1000 and a now of 2900 differ by 1900 s, which is
				// 31 minutes, so a new label is made.
				if(chatContentList.size()==0){
					  chatContent.setGroup_time(getCurrentFormatTime());  
				}else if(timeDiffer(chatContentList.get(chatContentList.size()-1).getCreate_time(),getCurrentTimestamp())>30){//大于30分钟 
					  chatContent.setGroup_time(getCurrentFormatTime());  
				}else{
					  chatContent.setGroup_time(chatContentList.get(chatContentList.size()-1).getGroup_time());  
				}
				
		          // create_time is in whole seconds, the unit timeDiffer expects when the next
		          // message compares against this one.
		          chatContent.setCreate_time(getCurrentTimestamp());
				  // The item is shown as uploading. The outcome arrives through the flag-1
				  // broadcast, which finds the item by its list position.
				  chatContent.setUploading(true);
				soundPool.play(musicId.get(1).intValue(), 1, 1, 0, 0, 1);
				chatContentList.add(chatContent);
				adapter.notifyDataSetChanged();
				// ALWAYS_SCROLL makes the list jump to the newly appended item.
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				// Clearing the box fires afterTextChanged with length 0, which swaps the voice
				// button back in.
				msgEditxt.setText(null);
			}else{
				Toast.makeText(this, "请输入要发送的内容", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.yuyin:
			// In voice mode, this click restores the text box, keyboard and emoji button, and
			// closes whichever panel is open; otherwise it switches to the hold-to-talk button and
			// closes both panels.
			if (isKeyOpen) {
				SoftInputMethodUtil.showSoftInput(this);
				isKeyOpen = false;
				yuyinBtn.setBackgroundResource(R.drawable.shuohua);
				msgEditxt.setVisibility(View.VISIBLE);
				msgEditxt.setFocusable(true);
				msgEditxt.requestFocus();
				fasong.setEnabled(true);
				yuyinOpen.setVisibility(View.GONE);
				btnEmoji.setVisibility(View.VISIBLE);  
				
			if(isSendTypeShow){
				isSendTypeShow=false;
				gvSenderType.setVisibility(View.GONE);
				
			}else if(isFaceShow){
				faceLinearLayout.setVisibility(View.GONE);
			    isFaceShow=false;
			  }
				
			} else {

				SoftInputMethodUtil.hideSoftInputFromWindow(this, yuyinBtn);
				isKeyOpen = true;
				yuyinBtn.setBackgroundResource(R.drawable.keyup);
				msgEditxt.setVisibility(View.GONE);
				yuyinOpen.setVisibility(View.VISIBLE);
				// The send button is disabled while the text box is hidden, so voice mode can only
				// send recordings.
				fasong.setEnabled(false);
				 btnEmoji.setVisibility(View.GONE);
				 
				if(isFaceShow){
				  faceLinearLayout.setVisibility(View.GONE);
				  isFaceShow=false;
				}
				if(isSendTypeShow){
					isSendTypeShow=false;
					gvSenderType.setVisibility(View.GONE);
				}
				
			}
			break;
		case R.id.msgEditxt:
			// Tapping the text box brings up the keyboard and closes both bottom panels.
			imm.showSoftInput(msgEditxt, 0);
			faceLinearLayout.setVisibility(View.GONE);
			gvSenderType.setVisibility(View.GONE);
			isFaceShow=false;
			isSendTypeShow=false;
			break;
		case R.id.ibEmojiDefault:
			// Each set button rebuilds the pager for that set. initFacePage hides the panel, so it
			// is made visible again right after.
			initFacePage("default");
		    faceLinearLayout.setVisibility(View.VISIBLE);
		    llFaceNoUse.setVisibility(View.GONE);
		    break;
		case R.id.ibEmojiMan:
			initFacePage("男士");
			faceLinearLayout.setVisibility(View.VISIBLE);
			// The man and lady sets are unlocked while shareTimes is above zero; otherwise the
			// lock overlay covers the grid.
			if(shareTimes>0){
				llFaceNoUse.setVisibility(View.GONE);
			}else{
				llFaceNoUse.setVisibility(View.VISIBLE);
			}
		 break;
		case R.id.ibEmojiLady:
			initFacePage("女士");
			faceLinearLayout.setVisibility(View.VISIBLE);
			if(shareTimes>0){
				llFaceNoUse.setVisibility(View.GONE);
			}else{
				
				llFaceNoUse.setVisibility(View.VISIBLE);
			}
		 break;
		
		default:
			break;
		}
	}
	
	/**
	 * Sets both static flags for the visible state and starts proximity updates at normal rate;
	 * onPause undoes the last two.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		flag=true;
		isPause = false;
		sensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		   mEventBus.unregister(this);
		unregisterReceiver(chatBroadcastReceiver);
		flag=false;
		if (time != null) {
			time.cancel();
			time = null;
		}
		if (mMediaRecorder != null) {
			// stop() can throw when the recorder never reached the started state, so it is wrapped
			// and release still runs.
			try {
				mMediaRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		soundPool.release();
	if(adapter.player!=null){
			adapter.player.release();
			adapter.player=null;
	}
	}

	@Override
	protected void onPause() {
		imm.hideSoftInputFromWindow(msgEditxt.getWindowToken(), 0);
		faceLinearLayout.setVisibility(View.GONE);
	    isFaceShow=false;
		super.onPause();
		isPause = true;	
		if(adapter.player!= null){//如果正在播放，停止播放
			adapter.player.stop();
		}
		sensorManager.unregisterListener(this);
	}

	/**
	 * Called on each hold-to-talk press. It creates a recorder that writes AAC in an MPEG-4
	 * container to a new temp file under TCSM_Audio on external storage, then starts it.
	 * Exceptions are only printed; the caller carries on, and the later stop in ACTION_UP sits in
	 * a try whose finally still releases the recorder.
	 */
	private synchronized void MediaRecorderSettings() {
		try {
			// MediaRecorder requires this order: source, then output format, then encoder, then
			// output file, then prepare and start.
			mMediaRecorder = new MediaRecorder();
			//设置音源为Micphone
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			//设置封装格式
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			//设置编码
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

			File fpath = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/TCSM_Audio/");
			// mkdirs is needed because createTempFile fails when the folder is missing; an
			// existing folder is left as it is.
			fpath.mkdirs();// 创建文件夹
			// 创建临时文件,格式为.aac
			myRecAudioFile = File.createTempFile("Audio", ".aac", fpath);
			// createTempFile adds a unique part between "Audio" and ".aac", so each press gets its
			// own file.
			mMediaRecorder.setOutputFile(myRecAudioFile.getAbsolutePath());

			mMediaRecorder.prepare();
			mMediaRecorder.start();

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * For the list view it hides the keyboard and emoji panel. It returns true for every view, so
	 * the touch is consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
			if(v.getId()==R.id.listveiw){
				imm.hideSoftInputFromWindow(msgEditxt.getWindowToken(), 0);
				faceLinearLayout.setVisibility(View.GONE);
			    isFaceShow=false;
			} 
		return true;
	}
	
	/**
	 * Touches that reach the activity hide the keyboard and close one open panel, the send-type
	 * grid before the emoji panel.
	 */
	@Override  
    public boolean onTouchEvent(MotionEvent event) {  
        Log.w("onTouchEvent");
        InputMethodManager InputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
          InputMethodManager.hideSoftInputFromWindow(msgEditxt.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);  
	    if(isSendTypeShow){
			isSendTypeShow=false;
			gvSenderType.setVisibility(View.GONE);
		}else if(isFaceShow){
			faceLinearLayout.setVisibility(View.GONE);
		    isFaceShow=false;
		  }
        return true;  
    }
 
	/**
	 * Any part of a second rounds up, but anything under one full second gives 0. For example, 800
	 * ms gives 0, 2300 ms gives 3, and exactly 2000 ms gives 2. The (int) cast applies to the
	 * millisecond difference before the division.
	 */
	private int getFileTime(long start,long stop){
		int time=0;
		if ((int)(stop - start)/1000 == 0) {
			time=(int)(stop - start)/1000;
		} else {
			time=(int)(stop - start + 999)/1000;
		}
		return time;
	}
	
	/**
	 * Copies a server ChatContent into a MyChat row for the local table. Voice items (type "2")
	 * are stored unread. For personal loads the sender and receiver pair is oriented by comparing
	 * sender_id with the current user and otherId; a sender matching neither leaves both unset.
	 * NPC rows use "-1" for the NPC side, which is what the NPC local queries match. Other loads
	 * store only sender_id. type_id is the request ID, and a null community id becomes "-1".
	 */
	private MyChat getDataFrom(ChatData.DataActivity.ChatContent chatContent,MyChat chat,int id,String communityId){
		Log.w("接收消息存数据库："+chatContent);

		chat.setChat_id(chatContent.chat_id);
		chat.setContent(chatContent.content);
		chat.setCreate_time(chatContent.create_time);
		chat.setDuration(chatContent.duration);
		chat.setImage_id(chatContent.image_id);
		chat.setImage_url(chatContent.image_url);
		chat.setGroup_time(chatContent.group_time);
		chat.setSender_name(chatContent.sender_name);
		
		if("2".equals(chatContent.type)){
		chat.setUnRead("true");
		}else{
		chat.setUnRead("false");
		}
		
		if(id==INTERACTIVE_ID_GET_PERSONAL_UNREAD){
			if(chatContent.sender_id.equals(MyApplication.getInstance().getUser_id())){
				chat.setSender_id(chatContent.sender_id);
				chat.setReceiver_id(otherId);
			}else if(chatContent.sender_id.equals(otherId)){
				chat.setSender_id(otherId);
				chat.setReceiver_id(MyApplication.getInstance().getUser_id());
			}
		}else if(id==INTERACTIVE_ID_GET_NPC_UNREAD){
			   if(chatContent.sender_id.equals(MyApplication.getInstance().getUser_id())){
				   chat.setSender_id(chatContent.sender_id);
					chat.setReceiver_id("-1");		
			   }else{
					chat.setSender_id("-1");
					chat.setReceiver_id(MyApplication.getInstance().getUser_id());			   
			   }
		}else{
			chat.setSender_id(chatContent.sender_id);
		}
		
		chat.setType(chatContent.type);
		chat.setType_id(id);
		chat.setCommunity_id(communityId==null?"-1":communityId);
		Log.w("chatContent.original_image:"+chatContent.original_image_url);
		if(chatContent.original_image_url!=null){
		chat.setOriginal_image(chatContent.original_image_url);
		}
		return chat;
	}
	
  /**
   * Callbacks for exeRequest. Each request ID picks both the work done in doInBackground and how
   * onPostExecute treats its result.
   */
  Interactive interactive=new Interactive() {
	
	@Override
	public void onPreExecute(int id) {
	
	}

	@Override
	public void onCancelled(int id) {

	}
	
	// Returns the raw server response for IDs 1 to 3, or a DbModel row list (or null) for IDs 4 to
	// 6; onPostExecute casts by the same ID, so the two must stay matched.
	@Override
	public Object doInBackground(Object arg, int id) {
		Log.w("doInBackground id:"+id);
		String result = null;
		if(id==INTERACTIVE_ID_GET_PERSONAL_UNREAD){
			Log.w("INTERACTIVE_ID_GET_PERSONAL_UNREAD");
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id1", MyApplication.getInstance().getUser_id());
			params.put("user_id2", otherId);
			// After a broadcast it asks for messages newer ("down") than the last shown chat_id.
			// Otherwise it asks for older ones ("up") before the first shown chat_id, with no
			// ref_chat_id at all when the list is empty.
			if(isLoadFromReceiver&&chatContentList.size()>0){
				params.put("direction", "down");
				params.put("ref_chat_id", chatContentList.get(chatContentList.size()-1).getChat_id());
			}else{
				params.put("direction", "up");
				if(chatContentList.size()>0){
				  params.put("ref_chat_id", chatContentList.get(0).getChat_id());
				}
			}
			// count is 1 after a broadcast, 10 for history, or the intent's unread count on open.
			params.put("count", count + "");
			result = RequestDataManager.GetResultByParam(
			     	"/api/chat/list", params);
			Log.i("msg", "获取个人对话列表结果:::" + result);
		}else if(id==INTERACTIVE_ID_GET_GROUP_UNREAD){
			Log.w("INTERACTIVE_ID_GET_GROUP_UNREAD");
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", MyApplication.getInstance().getUser_id());
			params.put("community_id", communityId);
			// Same direction rules as the personal request, keyed by community_id instead of the
			// other user.
			if(isLoadFromReceiver&&chatContentList.size()>0){
				params.put("direction", "down");
				params.put("ref_chat_id",chatContentList.get(chatContentList.size()-1).getChat_id());
			}else{
				params.put("direction", "up");
				if(chatContentList.size()>0){
					params.put("ref_chat_id",chatContentList.get(0).getChat_id());
				}
			}
			params.put("count", count + "");
			result = RequestDataManager.GetResultByParam(
					"/api/communitychat/list", params);
			Log.i("msg", "获取的社群对话列表结果::" + result);
		}else if(id==INTERACTIVE_ID_GET_NPC_UNREAD){
			Log.w("INTERACTIVE_ID_GET_NPC_UNREAD");
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", MyApplication.getInstance().getUser_id());
			// NPC requests carry only the current user, so the same direction rules pick the
			// reference message.
			if(isLoadFromReceiver&&chatContentList.size()>0){
				params.put("direction", "down");
				params.put("ref_chat_id", chatContentList.get(chatContentList.size()-1).getChat_id());
			}else{
				params.put("direction", "up");
				if(chatContentList.size()>0){
				  params.put("ref_chat_id", chatContentList.get(0).getChat_id());
				}
			}
			params.put("count", count + "");
			result = RequestDataManager.GetResultByParam(
			     	"/api/npcchat/list", params);
			Log.i("msg", "获取NPC对话列表结果:::" + result);
		}else if(id==INTERACTIVE_ID_GET_PERSONAL_LOCAL){
			   Log.w("id == INTERACTIVE_ID_GET_PERSONAL_LOCAL,没有未读消息，取个人本地10条");
				// Any exception is swallowed and control falls to the final return of result,
				// which is still null here, so onPostExecute takes its empty-result path.
				try{
				
					String con="";
					// Once an id bound is known, later pages only consider rows with a smaller
					// local id.
					if(pcid>0){
						con=" and id<"+pcid;
					}
					DbModel countModel=null;
					// The count and max id are queried only while pccount is 0, so the row total
					// is fixed after the first successful count.
					if(pccount==0){
					   countModel = MyApplication.getInstance().getDb().findDbModelBySQL("select count(*) as mcount,max(id) as maxid from MyChat where "
	     							+ "((sender_id='"+ MyApplication.getInstance().getUser_id()+"' and receiver_id='"+escapeSql(otherId)+"')"
												+ " or (receiver_id='"+ MyApplication.getInstance().getUser_id()+"' and sender_id='"+escapeSql(otherId)+"')) and type_id=1 " + con);
					}
					
					
						if (countModel != null&& !countModel.equals("")&&Integer.parseInt(countModel.getString("mcount")) > 0&&pccount==0) {
							   pccount=Integer.parseInt(countModel.getString("mcount"));
							 pcid= Integer.parseInt(countModel.getString("maxid")) ;
						}
						
						// offset counts from the oldest matching row: total minus (pages loaded +
						// 1) × 10, clamped at 0. For 25 rows on the first call, pc becomes 3 and
						// offset 15, so the ten newest rows are read. When pc has dropped to 1,
						// the remainder is read instead: getcount = total − pages loaded × 10.
						if(pccount>0){
							int offset=0;
							int getcount=dbcount;
							if(pc==0){
								float averagecount=pccount;
								int totalPage =(int) Math.ceil(Float.parseFloat(averagecount+ "") / 10);
								pc=totalPage;	
								offset=pccount-(spc+1)*dbcount;
								if(offset<0){
									offset=0;
								}
							}else{
									if(pc>1){
										offset=pccount-(spc+1)*dbcount;
									}else{
									getcount=pccount-spc*dbcount;
								}
							  }
						  // Rows come back in ascending id order, so each page is oldest first and
						  // can be put in front of the list as it is.
						  List<DbModel> list = MyApplication.getInstance().getDb()
						     								.findDbModelListBySQL("select * from MyChat where "
						     							+ "((sender_id='"+ MyApplication.getInstance().getUser_id()+"' and receiver_id='"+escapeSql(otherId)+"')"
									 							+ " or (receiver_id='"+ MyApplication.getInstance().getUser_id()+"' and sender_id='"+escapeSql(otherId)+"')) and type_id=1"+con+" order by id limit "+getcount+" offset "+offset);
								   return  list;
						}
						// Null means no matching rows and leads onPostExecute to show the stored
						// system notice and lock further refreshes.
						return null;
				}catch(Exception e){
			   }
					
			}else if(id==INTERACTIVE_ID_GET_GROUP_LOCAL){
				// Same paging as the personal branch, with the cc/scc/cccount/ccid counters and
				// rows filtered by type_id 2 and the escaped community id.
				Log.w("INTERACTIVE_ID_GET_GROUP_LOCAL");
				   try{
			       String con="";
			        if(ccid>0){
					con=" and id<"+ccid;
			        }
				   DbModel countModel=null;
					if(cccount==0){
					     	countModel = MyApplication.getInstance().getDb()
						       	.findDbModelBySQL("select count(*) as mcount,max(id) as maxid from MyChat where type_id=2 and community_id='"+escapeSql(communityId)+"'"+con);
					}
					if (countModel != null&& !countModel.equals("")&&Integer.parseInt(countModel.getString("mcount")) > 0&&cccount==0) {
						   cccount=Integer.parseInt(countModel.getString("mcount"));
						   ccid=Integer.parseInt(countModel.getString("maxid"));
					}
					if(cccount>0){
						int offset=0;
						int getcount=dbcount;
						if(cc==0){
							float averagecount=cccount;
							int totalPage =(int) Math.ceil(Float.parseFloat(averagecount+ "") / 10);
							cc=totalPage;	
							offset=cccount-(scc+1)*dbcount;
							if(offset<0){
								offset=0;
							}
						}else{
								if(cc>1){
									offset=cccount-(scc+1)*dbcount;
								}else{
								getcount=cccount-scc*dbcount;
							}
						  }
				     		List<DbModel> list = MyApplication.getInstance().getDb().findDbModelListBySQL("select * from MyChat where type_id=2 and community_id='"+escapeSql(communityId)+"' "+con+" order by id limit "+getcount+" offset "+offset);
				     		return list;
					}
					return null;
				}catch(Exception e){
				}
			}else if(id==INTERACTIVE_ID_GET_NPC_LOCAL){
				// NPC rows are recognised by "-1" on the other side, matching what getDataFrom
				// stores for NPC messages, and use the npc- counters.
				Log.w("INTERACTIVE_ID_GET_NPC_LOCAL");
				try{
				  String con="";
			      if(npccid>0){
						con=" and id<"+npccid;
				  }
					
					DbModel countModel=null;
					if(npcccount==0){
				     	countModel = MyApplication.getInstance()
				     				.getDb().findDbModelBySQL("select  count(*) as mcount,max(id) as maxid from MyChat where (( sender_id='"+ MyApplication.getInstance().getUser_id()+"' and receiver_id='-1' ) "
				     						+ "or ( receiver_id='"+MyApplication.getInstance().getUser_id()+"' and sender_id='-1'))  and type_id=3  "+ con);
					}
					if (countModel != null&& !countModel.equals("")&&Integer.parseInt(countModel.getString("mcount")) > 0&&npcccount==0) {
						npcccount=Integer.parseInt(countModel.getString("mcount"));
						npccid=Integer.parseInt(countModel.getString("maxid"));
					}
						if(npcccount>0){
							int offset=0;
							int getcount=dbcount;
							if(npcc==0){
								float averagecount=npcccount;
								int totalPage =(int) Math.ceil(Float.parseFloat(averagecount+ "") / 10);
								npcc=totalPage;	
								offset=npcccount-(snpcc+1)*dbcount;
								if(offset<0){
									offset=0;
								}
							}else{
								    if(npcc>1){
								    	offset=npcccount-(snpcc+1)*dbcount;
								     }else{
									 getcount=npcccount-snpcc*dbcount;
								}
							  }
				             	List<DbModel> list = MyApplication.getInstance().getDb().findDbModelListBySQL("select * from MyChat where (( sender_id='"+ MyApplication.getInstance().getUser_id()+"' and receiver_id='-1' ) or ( receiver_id= '"+ MyApplication.getInstance().getUser_id()+"' and sender_id='-1')) and type_id=3  "+con+" order by id limit "+getcount+" offset "+offset);
				            	 return list;
						}
					return null;
				}catch (Exception e) {
					e.printStackTrace();
				}
				}else if(id==INTERACTIVE_ID_SEND_PIC){
				Log.w("INTERACTIVE_ID_SEND_PIC");
				Map<String, String> mapParams = new HashMap<String, String>();
				mapParams.put("user_id",((MyApplication) ChitchatActivity.this.getApplicationContext()).getUser_id());
				mapParams.put("type_id", "3");
			 }
			return result;
	}
	// Unread results are parsed, saved to MyChat and merged into the list. Local results become
	// ChatContent objects put in front. A picture result triggers an NPC unread request.
	@Override
	public void onPostExecute(Object result, int id) {
		
	  if(id==INTERACTIVE_ID_GET_PERSONAL_UNREAD||id==INTERACTIVE_ID_GET_GROUP_UNREAD||id==INTERACTIVE_ID_GET_NPC_UNREAD){
		  Log.w("interactive id :unread");
		  ChatData chatData = new ChatData();
		  ArrayList<ChatData.DataActivity.ChatContent> eachList=new ArrayList<ChatData.DataActivity.ChatContent>();
				ArrayList<ChatData.DataActivity> chatlist = new ArrayList<ChatData.DataActivity>();
				try {
					chatData = JsonDataGetApi.getObject(String.valueOf(result), chatData);
					System.out.println(result+"***********");
					// A system notice in the response is shown in tv_system and saved to MySystem
					// under otherId and the current user; the empty local path reads it back from
					// there.
					if(chatData.getSystem()!=null){
					//用于更新MySystem表的数据
					String content = chatData.getSystem().getContent();
					String create_time = chatData.getSystem().getCreate_time();
					tv_system.setVisibility(View.VISIBLE);
					tv_system.setText(chatData.getSystem().getContent());
					MySystem entity = new MySystem();
					entity.setContent(content);
					entity.setCreate_time(create_time);
					entity.setHis_id(otherId);
					entity.setMy_id(MyApplication.getInstance().getUser_id());
					MyApplication.getInstance().getDb().save(entity);
					}else{
					//没有系统通知时隐藏
					tv_system.setVisibility(View.GONE);
					}

					chatData = JsonDataGetApi.getObject(String.valueOf(result), chatData);
					// Result "0" means success; any other result only completes the header, and
					// "4" also locks further pull refreshes.
					if ("0".equals(chatData.getResult())) {
						if(!Tool.isEmpty(chatData)&&!Tool.isEmpty(chatData.getData())){
						chatlist.addAll(Arrays.asList(chatData.getData()));
						// Each DataActivity block carries one formatted_time, copied into every
						// chat inside it as group_time; every chat is saved to MyChat before being
						// collected into eachList.
						for (int i = 0; i < chatlist.size(); i++) {
							if(!Tool.isEmpty(chatlist)&&!Tool.isEmpty(chatlist.get(i).getChat())){
						 	  for(int j=0;j<chatlist.get(i).getChat().length;j++){
						 		 chatlist.get(i).getChat()[j].setGroup_time(chatlist.get(i).getFormatted_time());
						 		 if(loadType== 1&&"2".equals(chatlist.get(i).getChat()[j].getType())){
									 chatlist.get(i).getChat()[j].setUnRead("true");
						 		 }
						 		MyApplication.getInstance().getDb().save(getDataFrom(chatlist.get(i).getChat()[j],new MyChat(),id,communityId));
						 	   }
						 	eachList.addAll(Arrays.asList(chatlist.get(i).getChat()));		 	
							}
						}
						
						  // Broadcast arrivals are appended and scrolled to, with sound 5 played
						  // if the screen is paused.
						  if(isLoadFromReceiver){//新消息广播
							  if (isPause) {
									soundPool.play(musicId.get(5).intValue(), 1, 1, 0, 0, 1);
								}
							   isLoadFromReceiver=false;
							   chatContentList.addAll(eachList);
					           adapter.notifyDataSetChanged();
					           listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						  }else{ 
							  // Older batches go in front: eachList gets the current items after
							  // its own, then the shared list is refilled in place.
							  eachList.addAll(chatContentList);
						      chatContentList.clear();
						      chatContentList.addAll(eachList);
						      //没有更多
							 	if("0".equals(chatData.getHas_more())){
							 		  mPullToRefreshView.isFinish = true;
							 	}
			                  mPullToRefreshView.onHeaderRefreshComplete();
			                  adapter.notifyDataSetChanged();
			          	      // NORMAL mode scrolls only when the last item is already visible, so
			          	      // putting older items in front does not jump to the bottom.
			          	      listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
						    }
			
					    }
					} else{
				           mPullToRefreshView.onHeaderRefreshComplete();
							if("4".equals(chatData.getResult())){//4:没有更多
						  		 mPullToRefreshView.isFinish = true;
			  		        }
						}
				} catch (Exception e) {
					e.printStackTrace();
					// Parse, cast or database failures in this branch end in a load-failure toast.
					Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
					  }
	}else if(id==INTERACTIVE_ID_GET_PERSONAL_LOCAL||id==INTERACTIVE_ID_GET_GROUP_LOCAL||id==INTERACTIVE_ID_GET_NPC_LOCAL){
		Log.w("interactive id local");
		List<DbModel> list=(List<DbModel>) result;
		// A null or empty result skips conversion and goes to the system-notice path below.
		if (result!=null&&list.size()>0) {
			  ArrayList<ChatData.DataActivity.ChatContent> eachList=new ArrayList<ChatData.DataActivity.ChatContent> ();
			  for(int i=0;i<list.size();i++){
				   // Each row's columns are copied by name into a ChatContent, including
				   // original_image into original_image_url.
				   ChatData.DataActivity.ChatContent  chatData= new ChatData().new DataActivity().new ChatContent();;
					chatData.chat_id=list.get(i).getString("chat_id");
					chatData.content=list.get(i).getString("content");
					chatData.create_time=list.get(i).getString("create_time");
					chatData.duration=list.get(i).getString("duration");
					chatData.image_id=list.get(i).getString("image_id");
					chatData.image_url=list.get(i).getString("image_url");
					chatData.sender_id=list.get(i).getString("sender_id");
					chatData.sender_name=list.get(i).getString("sender_name");
				    chatData.type=list.get(i).getString("type");
					chatData.type_id=list.get(i).getInt("type_id");
					chatData.group_time=list.get(i).getString("group_time");
					chatData.unRead=list.get(i).getString("unRead");
					chatData.receiver_id=list.get(i).getString("receiver_id");
					chatData.community_id=list.get(i).getString("community_id");
					chatData.original_image_url=list.get(i).getString("original_image");
					eachList.add(chatData);
			     }

			  if (!Tool.isEmpty(eachList)&&!Tool.isEmpty(eachList)) {
				  	// A loaded page moves one count from remaining to loaded. Following the 25-row
				  	// case, pc goes 3 to 2 and spc 0 to 1, so the next call's offset becomes 25 −
				  	// 2 × 10 = 5.
				  	if(id==INTERACTIVE_ID_GET_PERSONAL_LOCAL){
				  		pc--;
				  		spc++;
				  	}else if(id==INTERACTIVE_ID_GET_GROUP_LOCAL){
				  		cc--;
				  		scc++;
				  	}else if(id==INTERACTIVE_ID_GET_NPC_LOCAL){
				  		npcc--;
				  		snpcc++;
				  	}
				     eachList.addAll(chatContentList);
				     chatContentList.clear();
				     chatContentList.addAll(eachList);
			         // When the remaining-page counter for this chat kind reaches 0, isFinish
			         // stops further pull-down loads.
			         if(id==INTERACTIVE_ID_GET_PERSONAL_LOCAL&&pc==0||id==INTERACTIVE_ID_GET_GROUP_LOCAL&&cc==0||id==INTERACTIVE_ID_GET_NPC_LOCAL&&npcc==0){
			                      mPullToRefreshView.isFinish = true;//加载更多没有更多
			         }
		             mPullToRefreshView.onHeaderRefreshComplete();
		             listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		             adapter.notifyDataSetChanged();

				}
				return;
			}else{
					  try {
						// With no rows, the last saved system notice for this peer is shown; an
						// empty result makes get(0) throw, which is only logged.
						List<DbModel> list_system = MyApplication.getInstance()
								.getDb()
								.findDbModelListBySQL("select * from MySystem where  his_id='"+ escapeSql(otherId)+ "' and my_id='"+ MyApplication.getInstance().getUser_id()+ "'");
						tv_system.setVisibility(View.VISIBLE);
						tv_system.setText(list_system.get(0).getString("content"));
						} catch (Exception e) {
								   Log.e(e.getMessage());
						}
					  
					// An empty local read always locks further pull-down loads.
					mPullToRefreshView.isFinish = true;// 加载更多没有更多
					mPullToRefreshView.onHeaderRefreshComplete();
			}

	}else if(id==INTERACTIVE_ID_SEND_PIC){
		Log.w("INTERACTIVE_ID_SEND_PIC");
			Image image = new Image();
			try {
				// A parsed picture result is followed by an NPC unread request, which fetches and
				// saves the newest NPC messages.
				image = JsonDataGetApi.getObject(String.valueOf(result), image);
				exeRequest(INTERACTIVE_ID_GET_NPC_UNREAD, null, interactive);
			} catch (Exception e) {
			}
			
		}
	}
	};

		/**
		 * Handles three flags on the "ChitchatActivity" action: 2 fetches new messages, 1 applies
		 * a send result, and 3 finishes the screen.
		 */
		private BroadcastReceiver chatBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 聊天页的广播，用来更新聊天列表
				String action = intent.getAction();
				// A missing flag reads as 0 and matches no branch.
				int flag = intent.getIntExtra("flag", 0);
				Log.e("chatBroadcastReceiver action:"+action+"flag:"+flag);
				if (action.equals("ChitchatActivity")&& flag == FLAG_BROADCAST_ARRIVE_NEW_MESSAGE) {
					Log.i("msg", "chatBroadcastReceiver  chatType::"+chatType);
					    // Fetches one message after the newest shown one; isLoadFromReceiver makes
					    // the request use "down" and onPostExecute append.
					    count =1;//获取未读消息,更新列表
		          		loadType=1;
		          		isLoadFromReceiver=true;
		          		  switch(chatType){
		          		 case CHATTYPE_PERSONAL:
		          			 exeRequest(INTERACTIVE_ID_GET_PERSONAL_UNREAD, null, interactive);
		          			 break;
		          		 case CHATTYPE_GROUP:
		          			 exeRequest(INTERACTIVE_ID_GET_GROUP_UNREAD, null, interactive);
		          			  break;
		          		 case CHATTYPE_NPC:
		          			 exeRequest(INTERACTIVE_ID_GET_NPC_UNREAD, null, interactive);
		          			  break;
		                  }

				} else if (action.equals("ChitchatActivity")&& flag==FLAG_BROADCAST_SEND_CONTENT_DONE) { // 成功或失败
					Log.w("收到chitchatadapter的发送结果广播，flag:"+flag);
					boolean isSuccess = intent.getBooleanExtra("isSuccess",false);
					// The sender passes the list position of the uploading item; a missing
					// position reads as -1 and is ignored.
					int position = intent.getIntExtra("position", -1);
					String chatId=intent.getStringExtra("chat_id");
					if(chatContentList.size()==0){
					 Log.e("收到adapter广播时，chatContentList还未初始化");
					}else{
					 if(isSuccess&&position>-1){
						   //发送成功更新chatContent中的content，chat_id字段
						if(position!=chatContentList.size()){
						  chatContentList.get(position).setFailed(false);
						  chatContentList.get(position).setUploading(false);
						  chatContentList.get(position).setChat_id(chatId);
						  // For voice items the content is replaced with the uploaded audio_url
						  // taken from the broadcast.
						  if("2".equals(chatContentList.get(position).getType())){
							  chatContentList.get(position).setContent(intent.getStringExtra("audio_url"));
						  }
						  adapter.notifyDataSetChanged();
						}
					 }else  if(!isSuccess&&position>-1){//发送失败
						 // A failed send keeps the item in the list and marks it failed instead of
						 // uploading.
						 chatContentList.get(position).setFailed(true);
						 chatContentList.get(position).setUploading(false);
						 adapter.notifyDataSetChanged();
					 }
					}
				}else if(flag==3){
				 finish();
				}
				
			}
		};

	// 手指触碰语音按钮的动作监听器
	private int flagyy = 1; // 1状态为开始录音，2状态结束录音
	/**
	 * Hold-to-talk state machine: flagyy 1 is idle and 2 is holding, while state records whether
	 * release sends or cancels. startY is the press height used by the slide test.
	 */
	private View.OnTouchListener recorderTouchListener = new View.OnTouchListener() {
		int startY = 0;// 按下的y坐标
		byte state = RECORDER_STATE_RECARDING;

		@Override
		public boolean onTouch(View v, final MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = (int) event.getY();
				Log.i("msg", "ACTION_DOWN-------------");
				// The flagyy check ignores repeated downs while a press is in progress; flagyy
				// becomes 2 even without an SD card, so the matching ACTION_UP still resets it.
				if (flagyy == 1) {
					yuyinOpen.setBackgroundResource(R.drawable.yuyin_down_bg);
					yuyinOpen.setText("松开  说话");
					yuyinOpen.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
					yuyinOpen.setTextColor(getResources().getColor(R.color.account_txt_gray));
					if (!ActivityUtil.Has_SDcard()) {
						Toast.makeText(mContext, "请插入SD卡", Toast.LENGTH_SHORT).show();
					} else {
						// Recording starts before startTime is taken, so the measured length
						// covers only the time after start() returns.
						MediaRecorderSettings();
						// 窗口显示麦克风
						startTime = System.currentTimeMillis();
						popLayout.setVisibility(View.VISIBLE);
						popProgress.setVisibility(View.VISIBLE);
						chat_pop_left.setText("手指上滑  取消发送");
						setDrawable(chat_pop_left,R.drawable.fbr);
						// 开始话筒动画
						popAnimation = (android.graphics.drawable.AnimationDrawable) popProgress.getDrawable();
						popAnimation.start();
						// 播放开始录音提示音
						soundPool.play(musicId.get(2).intValue(), 1, 1, 0, 0, 1);
						// A 60-second countdown; if it runs out while the finger is still down,
						// TimeCount.onFinish stops and sends the clip.
						time = new TimeCount(60000, 1000);
						time.start();
					}
					flagyy = 2;
				}
				break;
			case MotionEvent.ACTION_UP:
				Log.i("msg", "ACTION_UP-------------");
				if (flagyy == 2) {
					// The countdown is cancelled first so onFinish cannot send a second copy of
					// the clip.
					if (time != null) {
						time.cancel();
						time =null;
					}
					// When the time limit has already sent the clip, release only resets flags.
					if(! isTimeStop){
					yuyinOpen.setBackgroundResource(R.drawable.yuyin_up_bg);
					yuyinOpen.setText("按住  说话");
					yuyinOpen.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
					yuyinOpen.setTextColor(getResources().getColor(R.color.txt_gray1));
					try {
						// finally releases the recorder even when stop() throws, which it does for
						// a recorder that never started; stopTime is then left at its old value.
						if (mMediaRecorder != null) {
							try {
								mMediaRecorder.stop();
								stopTime = System.currentTimeMillis();
							} finally {
								mMediaRecorder.release();
								mMediaRecorder = null;
							}
						}
						// In cancel mode the recording has already been stopped and released
						// above. The clip is deleted, the popup hidden and the state reset for
						// the next press.
						if (state == RECORDER_STATE_CANALE) {
							yuyinOpen.setBackgroundResource(R.drawable.yuyin_up_bg);
							if (myRecAudioFile != null
									&& myRecAudioFile.exists()) {
								myRecAudioFile.delete();
							}
							state = RECORDER_STATE_RECARDING;
							popLayout.setVisibility(View.GONE);
							flagyy = 1;
							return false;
						}

						// A clip under one full second gives 0, plays the short sound and shows a
						// warning for 500 ms instead of sending. For example, 800 ms gives 0,
						// while 1200 ms gives 2 and is sent.
						if (getFileTime(startTime,stopTime) <= 0) {
							soundPool.play(musicId.get(4).intValue(), 1, 1, 0, 0, 1);
							chat_pop_left.setText("时间太短");
							setDrawable(chat_pop_left,R.drawable.warn);
							popProgress.setVisibility(View.GONE);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (popAnimation != null
											&& popAnimation.isRunning()) {
										popAnimation.stop();
									}
									popLayout.setVisibility(View.GONE);
								}
							}, 500);
						} else {
							// A clip that still exists is appended as a voice item by
							// addChatContentYuyin2lvChat, which also hides the popup.
							if (myRecAudioFile != null
									&& myRecAudioFile.exists()) {
								addChatContentYuyin2lvChat();
							}
						}
						Log.i("msg", "时间差：：："+ getFileTime(startTime,stopTime));
					} catch (Exception e) {
						e.printStackTrace();
						if (popAnimation != null && popAnimation.isRunning()) {
							popAnimation.stop();
						}
						popLayout.setVisibility(View.GONE);
					}
					}
					
					 if(isTimeStop ){
					   isTimeStop=false;
					 }
				  flagyy = 1;
				}
				break;
			// Sliding more than a quarter of the screen height from the press point switches to
			// cancel; sliding back within that distance returns to recording. For example, on a
			// 1920-pixel-high screen the threshold is 480 px.
			case MotionEvent.ACTION_MOVE:
				Log.i("msg", "ACTION_MOVE-------------");
				int tempY = (int) event.getY();
				if (Math.abs(startY - tempY) > (dm.heightPixels / 4)) {
					state = RECORDER_STATE_CANALE;
					yuyinOpen.setText("松开手指  取消发送");
					yuyinOpen.setBackgroundResource(R.drawable.yuyin_down_bg);
					yuyinOpen.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
					yuyinOpen.setTextColor(getResources().getColor(R.color.account_txt_gray));

					chat_pop_left.setText(null);
					setDrawable(chat_pop_left,R.drawable.yuyincancel);
					popProgress.setVisibility(View.GONE);
					// 取消动画
					popAnimation.stop();
				} else {
					state = RECORDER_STATE_RECARDING;
					yuyinOpen.setBackgroundResource(R.drawable.yuyin_down_bg);
					yuyinOpen.setText("松开  说话");
					yuyinOpen.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
					yuyinOpen.setTextColor(getResources().getColor(R.color.account_txt_gray));
					chat_pop_left.setText("手指上滑  取消发送");
					setDrawable(chat_pop_left,R.drawable.fbr);
					popProgress.setVisibility(View.VISIBLE);
					popAnimation = (android.graphics.drawable.AnimationDrawable) popProgress.getDrawable();
					popAnimation.start();
				}
				break;
			// A cancelled gesture deletes the clip, stops the countdown and releases the recorder,
			// but only when a recorder and an existing file are both present.
			case MotionEvent.ACTION_CANCEL:
				Log.i("msg", "ACTION_CANCEL---------");
				yuyinOpen.setBackgroundResource(R.drawable.yuyin_up_bg);
				if (myRecAudioFile != null && myRecAudioFile.exists()
						&& mMediaRecorder != null) {
					myRecAudioFile.delete();
					time.cancel();
					try {
						mMediaRecorder.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
					mMediaRecorder.release();
					mMediaRecorder = null;
				}
				if (popAnimation != null && popAnimation.isRunning()) {
					popAnimation.stop();
				}
				popLayout.setVisibility(View.GONE);
				state = RECORDER_STATE_RECARDING;
				flagyy = 1;
				break;
			default:
				break;
			}
			return true;
		}
	};
	private SoundPool soundPool;
	private int screenWidth;
	private TimeCount time;
	  /**
	   * Counts down the recording limit. Each tick only logs, and onFinish ends a recording that
	   * reaches the limit.
	   */
	  class TimeCount extends CountDownTimer {     
	        public TimeCount(long millisInFuture, long countDownInterval) { 
	            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔   
	        }    
	        @Override    
	        public void onFinish() {//计时完毕时触发   
	        	Log.i("msg", "计时完毕---------");
	        	   // Set before anything else so the ACTION_UP that follows skips its own
	        	   // stop-and-send.
	        	   isTimeStop=true;
	        	if (time != null) {
	  				time.cancel();
	  				time =null;
	  			}
					yuyinOpen.setBackgroundResource(R.drawable.yuyin_up_bg);
					try {
						if (mMediaRecorder != null) {
							mMediaRecorder.stop();
							mMediaRecorder.release();
							mMediaRecorder = null;
						}
							if (myRecAudioFile != null&&myRecAudioFile.exists()) {
								chatContent=new ChatData().new DataActivity().new ChatContent();
								chatContent.setSender_id(MyApplication.getInstance().getUser_id());
								chatContent.setType("2");
								chatContent.setFile(myRecAudioFile);
								// The duration is the fixed limit of 60 seconds, since the clip
								// ran the full countdown.
								chatContent.setDuration("60");
								if(chatContentList.size()==0){
									  chatContent.setGroup_time(getCurrentFormatTime());  
								}else if(timeDiffer(chatContentList.get(chatContentList.size()-1).getCreate_time(),getCurrentTimestamp())>30){//大于30分钟 
									  chatContent.setGroup_time(getCurrentFormatTime());  
								}else{
									  chatContent.setGroup_time(chatContentList.get(chatContentList.size()-1).getGroup_time());  
								}
						          chatContent.setCreate_time(getCurrentTimestamp());
								  chatContent.setUploading(true);
								soundPool.play(musicId.get(1).intValue(), 1, 1, 0, 0, 1);
								chatContentList.add(chatContent);
								adapter.notifyDataSetChanged();
								listView.setSelection(adapter.getCount());

								// 结束话筒动画
								if (popAnimation != null && popAnimation.isRunning()) {
									popAnimation.stop();
								}
								popLayout.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (popAnimation != null && popAnimation.isRunning()) {
							popAnimation.stop();
						}
						popLayout.setVisibility(View.GONE);
					}
			
	        }    
	        @Override    
	        public void onTick(long millisUntilFinished) {//计时过程中   
	        	Log.i("msg", "=======millisUntilFinished=======" + millisUntilFinished );
	        }    
	    }

	/**
	 * setCompoundDrawables draws nothing without bounds, so the bounds are set to the drawable's
	 * minimum size first; the icon is placed above the text.
	 */
	private void setDrawable(TextView tv,int drawableId) {
		Drawable drawable = getResources().getDrawable(drawableId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv.setCompoundDrawables(null, drawable, null, null);
	}

	/**
	 * Gives the clock time in HH:mm:ss after a fixed prefix. Only messages created in this session
	 * use it as their group label.
	 */
	private String getCurrentFormatTime() {
		String date = null;
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss");
		date = sDateFormat.format(new Date());
		Log.i("msg", "date::" + date + ",System.currentTimeMillis::"
				+ System.currentTimeMillis() / 1000);
		return "今天 " + date;
	}

	/**
	 * Epoch seconds as a string, the format used for create_time and parsed back by timeDiffer.
	 */
	private String getCurrentTimestamp() {
		return System.currentTimeMillis() / 1000 + "";
	}

	// 转义SQL字符串常量中的单引号
	private static String escapeSql(String value) {
		// Doubling quotes keeps a value inside its SQL string literal, so it's becomes it''s.
		return value == null ? null : value.replace("'", "''");
	}

	private int timeDiffer(String lastTime, String currentTime) {
		// Whole minutes between two epoch-second strings, truncated: 1799 s gives 29 and 1860 s
		// gives 31. The strings are trimmed before parsing.
		int timeDiffer = 0;
		timeDiffer = ((int) (Long.parseLong(currentTime.trim())
				- Long.parseLong(lastTime.trim()))) / 60;
		return timeDiffer;
	}

	/**
	 * A tap on a message hides the keyboard and closes the send-type grid or, if that is shut, the
	 * emoji panel.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		SoftInputMethodUtil.hideSoftInputFromWindow(this,findViewById(R.id.chitchatLayout));
		if(isSendTypeShow){
			isSendTypeShow=false;
			gvSenderType.setVisibility(View.GONE);
		}else if(isFaceShow){
			faceLinearLayout.setVisibility(View.GONE);
		    isFaceShow=false;
		  }
	}

	   /**
	    * Pull-down always reads local history, never the server, using the per-kind counters kept
	    * by the local load branches.
	    */
	   @Override
		public void onHeaderRefresh(PullToRefreshView2 view) {
	    	 // Once isFinish is set, a pull only completes the header.
	    	 if(mPullToRefreshView.isFinish){
			        mPullToRefreshView.onHeaderRefreshComplete();
	    	 }else{
			    	loadType =2;
					count =10;
					switch(chatType){
			      case CHATTYPE_PERSONAL:
			    	   // Without an id bound, the first shown message's local row id becomes the
			    	   // bound, so the next page holds only older rows.
			    	   if(pcid==0&&chatContentList.size()>0){
			    		   pcid=MyApplication.getInstance().getDb().findDbModelBySQL("select id from MyChat where chat_id='"+escapeSql(chatContentList.get(0).getChat_id())+"'").getInt("id");
			    	   }
					exeRequest(INTERACTIVE_ID_GET_PERSONAL_LOCAL, null, interactive);
					break;
			      case CHATTYPE_GROUP:  
			    	   	   if(ccid==0&&chatContentList.size()>0){
					    		   ccid=MyApplication.getInstance().getDb().findDbModelBySQL("select id from MyChat where chat_id='"+escapeSql(chatContentList.get(0).getChat_id())+"'").getInt("id");
			    		   }
		                   // Group and NPC fall back to the first message's chat_id, parsed as a
		                   // number, when no local row id was found.
		                   if(ccid==0&&chatContentList.size()>0){
					    		   ccid=Integer.valueOf(chatContentList.get(0).getChat_id());
					       }
				    	   exeRequest(INTERACTIVE_ID_GET_GROUP_LOCAL, null, interactive);
					    break;
			      case CHATTYPE_NPC:
				    	   if(npccid==0&&chatContentList.size()>0){
					    		   npccid=MyApplication.getInstance().getDb().findDbModelBySQL("select id from MyChat where chat_id='"+escapeSql(chatContentList.get(0).getChat_id())+"'").getInt("id");
					       }
		                   if(npccid==0&&chatContentList.size()>0){
					    		   npccid=Integer.valueOf(chatContentList.get(0).getChat_id());
				    	   }
				           exeRequest(INTERACTIVE_ID_GET_NPC_LOCAL, null, interactive);
		                 break;
					}
	    	}
		}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {//滚动时隐藏软键盘
		SoftInputMethodUtil.hideSoftInputFromWindow(this,findViewById(R.id.chitchatLayout));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		f_proximiny=event.values[0];
		Log.v("tag", "f_proximiny::"+f_proximiny+",,mProximiny.getMaximumRange::"+mProximiny.getMaximumRange());
		if(f_proximiny==mProximiny.getMaximumRange()){
            audioManager.setMode(AudioManager.MODE_NORMAL);
		}else{
            audioManager.setMode(AudioManager.MODE_IN_CALL);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	  /**
	   * Builds one grid page for an emoji set. It replaces keys with that set's keys, so the click
	   * handler's index into keys and into faceMap.values() refers to the same map order.
	   */
	  private GridView getGridView(int i,String emojiType) {
			final Map<String, Integer> faceMap = EmojiManager.getInstance().getWantedFaceType(emojiType);
			Set<String> keySet = faceMap.keySet();
			keys = new ArrayList<String>();
			keys.addAll(keySet);
	          GridView gv = new GridView(this);
	          // Seven columns per page; FaceAdapter fills page i of emojiType.
	          gv.setNumColumns(7);
	          gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
	          gv.setBackgroundColor(Color.TRANSPARENT);
	          gv.setCacheColorHint(Color.TRANSPARENT);
	          gv.setHorizontalSpacing(5);
	          gv.setVerticalSpacing(15);
	          gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
	          gv.setGravity(Gravity.CENTER);
	          gv.setAdapter(new FaceAdapter(this, i,emojiType));
	          gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                  
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2,long arg3) {
					Log.e("gv.onItemClick");
					System.out.println("syso gv.onItemClick");
					// The backspace cell removes a whole bracketed code when the character before
					// the cursor is "]". For example, in "hi[ok]" with the cursor at 6,
					// lastIndexOf finds "[" at 2 and deletes 2 to 6; otherwise it removes one
					// character, and at position 0 nothing happens.
					if (arg2 == NUM) {
						int selection = msgEditxt.getSelectionStart();
			             String text = msgEditxt.getText().toString();   
			             if (selection > 0) {
			                 String text2 = text.substring(selection - 1, selection);   
			                 if ("]".equals(text2)) {
			                     int start = text.lastIndexOf("[", selection - 1);
			                     int end = selection;
			                     if (start >= 0) {
			                         msgEditxt.getText().delete(start, end);
			                         return;
			                     }
			                 }			               
			                 msgEditxt.getText().delete(selection - 1, selection);
			             } 						
					} else {
						// The emoji index counts from the first page, so with NUM 20, cell 3 on
						// page 1 is index 23.
						int indexEmoji = mCurrentPage * NUM + arg2;
					    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),(Integer) faceMap.values().toArray()[indexEmoji]);	
					   if (bitmap != null) {
								int rawHeigh = bitmap.getHeight();
								int rawWidth = bitmap.getWidth();
								// The bitmap is scaled to 40 by 40 pixels; an 80 by 80 image gets
								// a factor of 0.5 on each axis.
								int newHeight = 40;
								int newWidth = 40;
								float heightScale = ((float) newHeight) / rawHeigh;
								float widthScale = ((float) newWidth) / rawWidth;
								Matrix matrix = new Matrix();
								matrix.postScale(heightScale, widthScale);
								 bitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
								ImageSpan imageSpan = new ImageSpan(ChitchatActivity.this, bitmap);
								String emojiStr = keys.get(indexEmoji);
								Log.e("emojiStr clicked:"+emojiStr);
								SpannableString spannableString = new SpannableString(emojiStr);
								// The span covers the whole code, so the box shows the picture
								// while getText() still holds the code text that gets sent.
								spannableString.setSpan(imageSpan, 0, emojiStr.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
								msgEditxt.append(spannableString);
					   } else {
							    // Without a bitmap, the code text is inserted at the cursor and
							    // the cursor is moved past it.
							    String ori = msgEditxt.getText().toString();
								int index = msgEditxt.getSelectionStart();
								StringBuilder stringBuilder = new StringBuilder(ori);
								stringBuilder.insert(index, keys.get(indexEmoji));
								msgEditxt.setText(stringBuilder.toString());
								msgEditxt.setSelection(index+ keys.get(indexEmoji).length());
						}
					}
				  }
	         });
	          return gv;
	   }

	   /** 初始化表情 */
	private void initFacePage(String emojiType) {
	           // Builds a single grid page (the loop runs once), installs a new pager adapter and
	           // indicator, then hides the panel; callers that want it shown set it visible
	           // afterwards.
	           List<View> gridViews = new ArrayList<View>();
	           for (int i = 0; i < 1; i++) {
	        	   gridViews.add(getGridView(i,emojiType));
	           }
	          FacePageAdeapter adapter = new FacePageAdeapter(gridViews,faceViewPager);
	          faceViewPager.setAdapter(adapter);
	          // The pager goes back to mCurrentPage; the indicator's listener keeps that field in
	          // step with the page shown.
	          faceViewPager.setCurrentItem(mCurrentPage);
	          faceViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
	          CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
	          indicator.setViewPager(faceViewPager);
	          adapter.notifyDataSetChanged();	
	          faceLinearLayout.setVisibility(View.GONE); // 默认隐藏表情
	          indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	              @Override
	              public void onPageSelected(int position) {
	                  mCurrentPage = position;
	              }
	              @Override
	              public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
	              }
	              @Override
	              public void onPageScrollStateChanged(int state) {
	              }
	          });
	      }

		/**
		 * Request codes that route picker and camera results in onActivityResult.
		 */
		static final int requestCode_get1BitmapFromMedia = 10;	
		static final int requestCode_getCameraPic = 11;
		String pathNamePic;
		@Override
		protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		  // Both branches compress the chosen image through ImgUtil and append the compressed file
		  // as a picture item; a cancelled result adds nothing.
		  switch (requestCode) {
		    case requestCode_get1BitmapFromMedia:
				if (resultCode == Activity.RESULT_OK) {
		            // The picker returns a list of paths under "intent_selected_picture", and only
		            // the first is used.
		            ArrayList<String> picPaths =(ArrayList<String>)data.getSerializableExtra("intent_selected_picture");
		            String photopathString =picPaths.get(0);
		            Bitmap bitmap = ImgUtil.GetBitmapfromSD(photopathString);
		            String temp=ImgUtil.compressImage(bitmap, new File(photopathString));
		            mPicFile = new File(temp);
		            addChatContentPic2lvChat(mPicFile);
				  }
		     break;
		   case requestCode_getCameraPic:
                  if(resultCode == Activity.RESULT_OK){
				    Bitmap bitmap = ImgUtil.GetBitmapfromSD(pathNamePic);
					  String temp=ImgUtil.compressImage(bitmap, new File(pathNamePic));
		            addChatContentPic2lvChat(new File(temp));
				   }
		   break;
	    }
	 }
		
	/**
	 * Appends a voice item (type "2") whose duration is the measured seconds from getFileTime,
	 * then scrolls to the end and hides the recording popup.
	 */
	public void addChatContentYuyin2lvChat(){		
		chatContent=new ChatData().new DataActivity().new ChatContent();
		chatContent.setSender_id(MyApplication.getInstance().getUser_id());
		chatContent.setType("2");
		chatContent.setFile(myRecAudioFile);
		chatContent.setDuration(getFileTime(startTime,stopTime) + "");
		// Same 30-minute grouping rule as text messages.
		if(chatContentList.size()==0){
			  chatContent.setGroup_time(getCurrentFormatTime());  
		}else if(timeDiffer(chatContentList.get(chatContentList.size()-1).getCreate_time(),getCurrentTimestamp())>30){//大于30分钟 
			  chatContent.setGroup_time(getCurrentFormatTime());  
		}else{
		  chatContent.setGroup_time(chatContentList.get(chatContentList.size()-1).getGroup_time());  
		}
		
          chatContent.setCreate_time(getCurrentTimestamp());
		  chatContent.setUploading(true);
		soundPool.play(musicId.get(1).intValue(), 1, 1, 0, 0, 1);
		chatContentList.add(chatContent);
		adapter.notifyDataSetChanged();
		// Selecting position getCount() moves the list to its end.
		listView.setSelection(adapter.getCount());

		// 结束话筒动画
		if (popAnimation != null && popAnimation.isRunning()) {
			popAnimation.stop();
		}
		popLayout.setVisibility(View.GONE);
	}
		
	   /**
	    * Appends a picture item (type "3") with empty content and the image file attached, showing
	    * it as uploading until the flag-1 broadcast arrives.
	    */
	   public void addChatContentPic2lvChat(File  mPicFile){
			 chatContent=new ChatData().new DataActivity().new ChatContent();
			 chatContent.setSender_id(MyApplication.getInstance().getUser_id());
			 chatContent.setType("3");
			 chatContent.setContent("");
			 chatContent.setFile(mPicFile);
			 if(chatContentList.size()==0){
				  chatContent.setGroup_time(getCurrentFormatTime());  
			 }else if(timeDiffer(chatContentList.get(chatContentList.size()-1).getCreate_time(),getCurrentTimestamp())>30){//大于30分钟 
				  chatContent.setGroup_time(getCurrentFormatTime());  
			 }else{
				  chatContent.setGroup_time(chatContentList.get(chatContentList.size()-1).getGroup_time());  
			 }
			
	          chatContent.setCreate_time(getCurrentTimestamp());
			  chatContent.setUploading(true);
			soundPool.play(musicId.get(1).intValue(), 1, 1, 0, 0, 1);
			chatContentList.add(chatContent);
			adapter.notifyDataSetChanged();
			listView.setSelection(adapter.getCount());

			// 结束话筒动画
			if (popAnimation != null && popAnimation.isRunning()) {
				popAnimation.stop();
			}
			popLayout.setVisibility(View.GONE);
		}
	   
	    /**
	     * Carries the request ID and rows from onEventAsync back to onEventMainThread.
	     */
	    class MessageEventGetChatLocal{
	    	int id;
	    	List<DbModel> list;
	    }
	   
	    /**
	     * A private bus rather than the shared default, so only posts made on this instance reach
	     * this activity's handlers.
	     */
	    EventBus mEventBus=new EventBus();
	    
	    //事件接收
	   public void onEventAsync(String event){
            // Runs on an EventBus background thread. Its rows go back to the UI through a
            // MessageEventGetChatLocal post. When no rows match (or MyChat has no table yet), an
            // empty list is posted.
            if(event.equals(EVENT_GET_PERSONAL_LOCAL)){
       	   Log.w("id == INTERACTIVE_ID_GET_PERSONAL_LOCAL,没有未读消息，取个人本地10条");
			  MessageEventGetChatLocal chatLocal=new MessageEventGetChatLocal();
			  chatLocal.id=INTERACTIVE_ID_GET_PERSONAL_LOCAL;
			  chatLocal.list=new ArrayList<DbModel>();
			try{
			
				String con="";
				if(pcid>0){
					con=" and id<"+pcid;
				}
				DbModel countModel=null;
				// Shares pccount, pcid, pc and spc with the personal local branch of
				// doInBackground, which pull-down uses for later pages, so both continue the same
				// paging.
				if(pccount==0){
				   countModel = MyApplication.getInstance().getDb().findDbModelBySQL("select count(*) as mcount,max(id) as maxid from MyChat where "
     							+ "((sender_id='"+ MyApplication.getInstance().getUser_id()+"' and receiver_id='"+escapeSql(otherId)+"')"
											+ " or (receiver_id='"+ MyApplication.getInstance().getUser_id()+"' and sender_id='"+escapeSql(otherId)+"')) and type_id=1 " + con);
				}
				
				
					if (countModel != null&& !countModel.equals("")&&Integer.parseInt(countModel.getString("mcount")) > 0&&pccount==0) {
						   pccount=Integer.parseInt(countModel.getString("mcount"));
						 pcid= Integer.parseInt(countModel.getString("maxid")) ;
					}
					
					if(pccount>0){
						int offset=0;
						int getcount=dbcount;
						if(pc==0){
							float averagecount=pccount;
							int totalPage =(int) Math.ceil(Float.parseFloat(averagecount+ "") / 10);
							pc=totalPage;	
							offset=pccount-(spc+1)*dbcount;
							if(offset<0){
								offset=0;
							}
						}else{
								if(pc>1){
									offset=pccount-(spc+1)*dbcount;
								}else{
								getcount=pccount-spc*dbcount;
							}
						  }
					  chatLocal.list = MyApplication.getInstance().getDb()
					     								.findDbModelListBySQL("select * from MyChat where "
					     							+ "((sender_id='"+ MyApplication.getInstance().getUser_id()+"' and receiver_id='"+escapeSql(otherId)+"')"
								 							+ " or (receiver_id='"+ MyApplication.getInstance().getUser_id()+"' and sender_id='"+escapeSql(otherId)+"')) and type_id=1"+con+" order by id limit "+getcount+" offset "+offset);
					}
			   }catch(Exception e){
           }
			  // Posted whatever happened above; greenrobot EventBus delivers it to
			  // onEventMainThread on the main thread.
			  mEventBus.post(chatLocal);
				
		 }
	   }
	   
	    /**
	     * Main-thread half of the first personal local load. It converts the rows, updates the
	     * page counters and puts them in front of the list, or shows the saved system notice and
	     * locks refresh when there are none.
	     */
	    public void onEventMainThread(MessageEventGetChatLocal chatLocal){
	    	List<DbModel> result=chatLocal.list;
	    	int id=chatLocal.id;
	    	Log.e("onEventMainThread:List<DbModel>:"+result.size());
	    	Log.w("interactive id local");
			List<DbModel> list=(List<DbModel>) result;
			if (result!=null&&list.size()>0) {
				  ArrayList<ChatData.DataActivity.ChatContent> eachList=new ArrayList<ChatData.DataActivity.ChatContent> ();
				  for(int i=0;i<list.size();i++){
					   ChatData.DataActivity.ChatContent  chatData= new ChatData().new DataActivity().new ChatContent();;
						chatData.chat_id=list.get(i).getString("chat_id");
						chatData.content=list.get(i).getString("content");
						chatData.create_time=list.get(i).getString("create_time");
						chatData.duration=list.get(i).getString("duration");
						chatData.image_id=list.get(i).getString("image_id");
						chatData.image_url=list.get(i).getString("image_url");
						chatData.sender_id=list.get(i).getString("sender_id");
						chatData.sender_name=list.get(i).getString("sender_name");
					    chatData.type=list.get(i).getString("type");
						chatData.type_id=list.get(i).getInt("type_id");
						chatData.group_time=list.get(i).getString("group_time");
						chatData.unRead=list.get(i).getString("unRead");
						chatData.receiver_id=list.get(i).getString("receiver_id");
						chatData.community_id=list.get(i).getString("community_id");
						chatData.original_image_url=list.get(i).getString("original_image");
						eachList.add(chatData);
				     }

				  if (!Tool.isEmpty(eachList)&&!Tool.isEmpty(eachList)) {
					  	// Only the personal ID arrives here from onEventAsync, but the counters
					  	// follow the same rules as in onPostExecute.
					  	if(id==INTERACTIVE_ID_GET_PERSONAL_LOCAL){
					  		pc--;
					  		spc++;
					  	}else if(id==INTERACTIVE_ID_GET_GROUP_LOCAL){
					  		cc--;
					  		scc++;
					  	}else if(id==INTERACTIVE_ID_GET_NPC_LOCAL){
					  		npcc--;
					  		snpcc++;
					  	}
					     eachList.addAll(chatContentList);
					     chatContentList.clear();
					     chatContentList.addAll(eachList);
				         // When no personal pages remain, later pull-downs only complete the
				         // header.
				         if(id==INTERACTIVE_ID_GET_PERSONAL_LOCAL&&pc==0||id==INTERACTIVE_ID_GET_GROUP_LOCAL&&cc==0||id==INTERACTIVE_ID_GET_NPC_LOCAL&&npcc==0){
				                      mPullToRefreshView.isFinish = true;//加载更多没有更多
				         }
			             mPullToRefreshView.onHeaderRefreshComplete();
			             listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			             adapter.notifyDataSetChanged();

					}
					return;
				}else{
						  try {
							// An empty result falls back to the last stored system notice for this
							// peer; a missing row throws and is only logged.
							List<DbModel> list_system = MyApplication.getInstance()
									.getDb()
									.findDbModelListBySQL("select * from MySystem where  his_id='"+ escapeSql(otherId)+ "' and my_id='"+ MyApplication.getInstance().getUser_id()+ "'");
							tv_system.setVisibility(View.VISIBLE);
							tv_system.setText(list_system.get(0).getString("content"));
							} catch (Exception e) {
									   Log.e(e.getMessage());
							}
						  
						mPullToRefreshView.isFinish = true;// 加载更多没有更多
						mPullToRefreshView.onHeaderRefreshComplete();
				}
	    	
	    }
}
