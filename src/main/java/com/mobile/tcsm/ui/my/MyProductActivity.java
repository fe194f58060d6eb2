/*
 * Edits and publishes the user's single product: name, industry, description, region, price and up
 * to eight pictures, with a location fix and voice input for the name and price fields. Form
 * values are mirrored into MyApplication's shared bundle and image state (display array, pending
 * files, uploaded ids, replace slot, camera path) into MyApplication fields, and updateImgData
 * reads them back when isSaveState is set. On publish each pending file is uploaded through
 * interactive with what 1, and once the success count equals the file count, what 0 saves the form
 * with the comma-joined image ids. What 2 loads an existing product into the form, and leaving,
 * emptying or a successful save clears the shared state.
 */
package com.mobile.tcsm.ui.my;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
import com.mobile.tcsm.adapter.ShowImageGridviewWithDelAdapter;
import com.mobile.tcsm.common.CommonUserDetail;
import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.dialog.MyAlartDialog;
import com.mobile.tcsm.jsonbean.Image;
import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.jsonbean.ProductDetail;
import com.mobile.tcsm.location.MyBaiduLotion;
import com.mobile.tcsm.location.MyLocation;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.find.IndustryListActivity;
import com.mobile.tcsm.ui.photo.MainActivity;
import com.mobile.tcsm.ui.publish.ProductDescriptionActivity;
import com.mobile.tcsm.utils.ActivityUtil;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.ImgUtil;
import com.mobile.tcsm.utils.JsonParser;
import com.mobile.tcsm.utils.SoftInputMethodUtil;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.view.MyGridView;
import com.mobile.tcsm.view.PopupOperation;
import com.brivaren.samecitybusiness.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Several fields are public static, such as id1..id4, name1..name4, productCity, productDistrict
 * and bitmapNum, so other classes can read and write them; onRestart and onResume read the
 * industry and region ones back into the form.
 */
public class MyProductActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	
	private Button emptyButton;
	private PopupOperation popupOperation;//弹出窗口
	private EditText productname;
	private TextView productindustrytwo;
	private TextView productdepict;
	private TextView productmode;
	private TextView product_district_txt;
	private EditText productprice;
	private String product_industrytwo_ID="";
	private String product_industryone_ID="";
	private String product_industrythree_ID;
	private String product_industryfour_ID;
	public static String id1;
	public static String id2;
	public static String id3;
	public static String id4;
	public static String name1;
	public static String name2;
	public static String name3;
	public static String name4;
	public static int currntTime=90;
	private MyGridView gv = null;
	public static TextView bitmapNum;
    private boolean hasSDCard;
    /**
     * Ids of images already on the server, in grid order for loaded images; upload replies append
     * to it, and the save request joins it into image_ids.
     */
    private ArrayList<String> image_id = new ArrayList<String>();//保存图片ID的集合
    /**
     * Counts successful upload replies in the current publish; reaching imgfile.size() triggers
     * the save request.
     */
    private int UploadSuccessImg = 0;//已上传成功的图片数
    public static final int REQUEST_CODE_IMAGE_LOCAL = 11;
    public static final int REQUEST_CODE_IMAGE_CAMERA = 12;
    public static final int REQUEST_CODE_GETMSG = 13;
    public ShowImageGridviewWithDelAdapter showImgGridviewAdapter;
    /**
     * Local files not yet uploaded. SavaBitMap adds each one, and a file is matched to its grid
     * entry by comparing its path with that entry's image_url.
     */
    public ArrayList<File> imgfile = new ArrayList<File>();//保存图片的file
    public static String productCity = null;
    public static String productDistrict = null;
    public static String productCityId=null;
    public static String productDistrictId=null;
	/**
	 * Set to false after a failed upload, so upload requests still queued skip the network call
	 * and return null.
	 */
	private Boolean isupload=true;
	/**
	 * 1 means the next picked or captured image replaces slot updateImgPosition instead of being
	 * appended; onItemClick sets it, and it returns to 0 after one image is applied.
	 */
	private int isreplace=0;//用来判断是否图片更换
	private int updateImgPosition = -1;	   //点击更换图片的位置
	/**
	 * Read by deleteImgId when not in replace mode, as an index into image_id.
	 */
	public int deleteImgPosition = -1;
	private String productId;//产品Id
	/**
	 * Array shown by the grid. Entries with an empty image_id are local files whose image_url is
	 * the file path; the others came from the server's product detail.
	 */
	public ProductDetail.DataActivity.images[] allimg;
	private String city_id;
	private String district_id;
	private String latitude;
	private String longitude;
	private boolean nameForcus;
	private boolean priceForcus;
	String strlocation="";
	private RecognizerDialog iatDialog;
	private Button voice_btn;
    private Toast mToast;
    private static String TAG = "IatDemo";
    /**
     * Becomes true in myHandler once both coordinates are known; RightTopButtonClick will not
     * publish until then.
     */
    private boolean isGps=false;//用来判断网络是否获取到地址
	/**
	 * The location thread starts first, so the fix can arrive while the form is built. The product
	 * id comes from the intent or, failing that, from the first entry of the user detail. The
	 * detail request (what 2) runs only when an id exists and MyApplication.isFirstLoad is false.
	 * updateImgData runs last, so saved state overwrites the views set up above.
	 */
	@Override
	public void init() {
		Log.i("msg", "init================");
		// A fresh static bundle per init; it becomes MyApplication's bundle only at the points
		// below where that bundle is still null.
		bundle = new Bundle();
		myLocation();
		hasSDCard = ActivityUtil.Has_SDcard();
		setTitleString("产品");
		setTopRightButtonText("发布");
		emptyButton = (Button) findViewById(R.id.empty_btn);
		productname=(EditText) findViewById(R.id.produc_tname);
		productname.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;//监听前的文本 
    		private int selectionStart;  
    		private int selectionEnd; 
    		private int num=12;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				temp=s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every change is stored, including an empty name, so the text can be restored
				// after recreation.
				if(MyApplication.getInstance().bundle==null){
					MyApplication.getInstance().bundle=bundle;
				}
				MyApplication.getInstance().bundle.putString("product_name", temp.toString());
				selectionStart = productname.getSelectionStart();
		         selectionEnd = productname.getSelectionEnd();
		         // Past 12 characters, the character just before the cursor is deleted and the
		         // text written back. setText fires this watcher again, and the shorter text then
		         // passes the check.
		         if(temp.length()>num){
		             s.delete(selectionStart-1, selectionEnd);
		             int tempSelection=selectionEnd;
		             productname.setText(s);
		             productname.setSelection(tempSelection);//设置光标在最后
		         }
			}
		});

		productindustrytwo = (TextView) findViewById(R.id.product_industrytwo_txt);
		productdepict = (TextView) findViewById(R.id.product_depict);
		productmode = (TextView) findViewById(R.id.product_mode_txt);
		product_district_txt = (TextView) findViewById(R.id.product_district_txt);
		productprice = (EditText) findViewById(R.id.product_price_txt);
		productprice.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Non-empty text is stored; clearing the price removes the stored value from the
				// shared bundle.
				if(!Tool.isEmpty(arg0)){
					if(MyApplication.getInstance().bundle==null){
						MyApplication.getInstance().bundle=bundle;
					}
					MyApplication.getInstance().bundle.putString("product_price", arg0.toString().trim());
				}else if(MyApplication.getInstance().bundle!=null){
					MyApplication.getInstance().bundle.remove("product_price");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,	int arg3) {}
			
			@Override
			public void afterTextChanged(Editable arg0) {}
		});
		bitmapNum = (TextView) findViewById(R.id.my_product_txt);
		gv= (MyGridView)findViewById(R.id.gridview);
		productId = getIntent().getStringExtra("product_id");
		if(productId==null){
			if(CommonUserDetail.userdetail!=null && CommonUserDetail.userdetail.getData()!=null && CommonUserDetail.userdetail.getData().length>0)
			  productId=CommonUserDetail.userdetail.getData()[0].product_id;
		}
		// The detail reply sets isFirstLoad only when the product had images. After that, later
		// inits skip the fetch and rely on the saved state, so server image ids are not appended
		// to image_id a second time.
		if(productId!=null && !MyApplication.getInstance().isFirstLoad){
			DialogUtils.startProgressDialog(this);
			exeRequest(2,null,interactive);
		}
		productdepict.setOnClickListener(this);
		gv.setOnItemClickListener(this);
		productindustrytwo.setOnClickListener(this);
		productmode.setOnClickListener(this);
		product_district_txt.setOnClickListener(this);
		emptyButton.setOnClickListener(this);
		
		setAdapter();
		//语音相关
		voice_btn=(Button) findViewById(R.id.voice_btn);
		mToast=Toast.makeText(this, "", Toast.LENGTH_SHORT);
		iatDialog = new RecognizerDialog(this, mInitListener);
		initPopupOperation();
		
		// The voice bar shows while either field has focus. On focus loss it is hidden only when
		// the other field's flag is also false; both listeners keep their own flag for this.
		productname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				nameForcus=arg1;
				if(arg1){
					setBottomVisable(recognizerListener);
				}else{
					if(!priceForcus){
						hideBottom( recognizerListener);
					}
				}
			}
		});
		productprice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				priceForcus=arg1;
				if(arg1){
					setBottomVisable(recognizerListener);
				}else{
					if(!nameForcus){
						hideBottom( recognizerListener);
					}
				}
			}
		});
		updateImgData();
	}

	/**
	 * Path chosen for the pending camera capture. It is also kept in MyApplication.imgDir so a new
	 * instance can still find the photo; null here means this instance did not start a capture.
	 */
	private String imgDir=null;
	/**
	 * Runs only when isSaveState is set. It restores the form from the bundle and the image state
	 * from MyApplication, and adds the captured photo if imgDir is pending. It then writes the
	 * state back and clears isSaveState, isUpdate and imgDir, so a second call does nothing.
	 */
	private void updateImgData(){
		if(MyApplication.getInstance().isSaveState){
			if(MyApplication.getInstance().bundle!=null){
				latitude=MyApplication.getInstance().bundle.getString("latitude");
				longitude=MyApplication.getInstance().bundle.getString("longitude");
				
				city_id = MyApplication.getInstance().bundle.getString("mycity_id");
				district_id = MyApplication.getInstance().bundle.getString("mydistrict_id");
				product_district_txt.setText(MyApplication.getInstance().bundle.getString("product_area"));
				productprice.setText(MyApplication.getInstance().bundle.getString("product_price"));
				productdepict.setText(MyApplication.getInstance().bundle.getString("product_des"));
				productname.setText(MyApplication.getInstance().bundle.getString("product_name"));
				id1=MyApplication.getInstance().bundle.getString("id1");
				id2=MyApplication.getInstance().bundle.getString("id2");
				id3=MyApplication.getInstance().bundle.getString("id3");
				id4=MyApplication.getInstance().bundle.getString("id4");
				name1=MyApplication.getInstance().bundle.getString("name1");
				name2=MyApplication.getInstance().bundle.getString("name2");
				name3=MyApplication.getInstance().bundle.getString("name3");
				name4=MyApplication.getInstance().bundle.getString("name4");
			}
			imgDir=MyApplication.getInstance().imgDir;
			allimg=MyApplication.getInstance().allimg;
			updateImgPosition=MyApplication.getInstance().updatePosition;
			// isUpdate carries the replace mode across recreation in place of isreplace.
			if(MyApplication.getInstance().isUpdate){
				isreplace=1;
			}else{
				isreplace=0;
			}
			image_id= MyApplication.getInstance().image_ids;
			imgfile=MyApplication.getInstance().imgFiles;
			if(imgfile==null){
				imgfile= new ArrayList<File>();
			}
			if (!Tool.isEmpty(imgDir)) {
				// The photo is compressed into its own file; a null path means no image is added
				// and the counter stays as it was.
				String bitmap=ImgUtil.compressImage(ImgUtil.GetBitmapfromSD(imgDir),new File(imgDir));
				if (bitmap != null) {
					ProductDetail.DataActivity.images d = SavaBitMap(bitmap);
					allimg=newShowImgs(d,isreplace);
					isreplace = 0;
					bitmapNum.setText(allimg.length+"/8");
					setAdapter();
				}
			}
			MyApplication.getInstance().allimg=allimg;//把显示数组赋值给全局
			MyApplication.getInstance().imgFiles=imgfile;//赋值imgfile文件
			MyApplication.getInstance().isUpdate=false;
			MyApplication.getInstance().isSaveState = false;
			MyApplication.getInstance().imgDir = null;
		}
		
	}

	private void initPopupOperation(){
		popupOperation = new PopupOperation(this, 1);
		// count is the number of pictures the picker may return. With 3 images shown, appending
		// allows 8-3=5, while replacing allows 9-3=6, because the first pick takes the place of an
		// existing slot.
		popupOperation.OpenXiangCeBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupOperation.dismissPopupWindow();
				if (hasSDCard) {//判断sd卡是否有效
					try {
						Intent intent = new Intent(MyProductActivity.this, 
								MainActivity.class);
						if(allimg!=null ){
							if(allimg.length>0){
								if(isreplace==1){
									intent.putExtra("count",9-allimg.length);
								}else{
									intent.putExtra("count",8-allimg.length);
								}
							}else{
								intent.putExtra("count",8);
							}
						}else{
							intent.putExtra("count",8);
						}
						startActivityForResult(intent, REQUEST_CODE_IMAGE_LOCAL);
					} catch (ActivityNotFoundException e) {
						ToastUtil.showToastWaring(MyProductActivity.this, getString(R.string.openXCError));
					}
				} else {
					ToastUtil.showToastWaring(MyProductActivity.this, getString(R.string.no_sdcard));
				}
			}
		});
		
		popupOperation.OpenCameraBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupOperation.dismissPopupWindow();
				if (hasSDCard) {//判断sd卡是否存在
					try {
						Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
						// The file name is the current time in milliseconds. The path is stored
						// before the camera starts, so the camera result can be handled even if
						// this instance loses the field.
						String imgName=System.currentTimeMillis()+".jpg";
						imgDir=ActivityUtil.getSdPath()+Constants.imgPathDirName+imgName;
						MyApplication.getInstance().imgDir=imgDir;
						intent2.putExtra(MediaStore.EXTRA_OUTPUT,  
								Uri.fromFile(new File(ActivityUtil.getSdPath()+Constants.imgPathDirName,imgName)));  
						startActivityForResult(intent2, REQUEST_CODE_IMAGE_CAMERA);
					} catch (ActivityNotFoundException e) {
						ToastUtil.showToastWaring(MyProductActivity.this, getString(R.string.openCameraError));
					}
				} else {
					ToastUtil.showToastWaring(MyProductActivity.this, getString(R.string.no_sdcard));
				}
			}
		});
	}
	
	/**
	 * 请求数据
	 */
	Interactive interactive = new Interactive() {

		// Chooses the request by what: 0 saves the form, 1 uploads imgfile at the Integer index
		// passed as data, 2 fetches the product detail. It returns the raw JSON string, or null
		// when no request was made.
		public Object doInBackground(Object data, int what) {
			String jsonString = null;
			if(what==0){
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				params.put("name", productname.getText().toString().trim());
				params.put("desc", productdepict.getText().toString().trim());
				params.put("industry_level1", id1);
				params.put("industry_level2", id2);
				params.put("industry_level3", id3);
				params.put("industry_level4", id4);
				params.put("model_id", "");
				params.put("city_id", city_id);
				params.put("district_id", district_id);
				// is_gps is always sent as "1", and the coordinates are those set by the location
				// thread, or by updateImgData from the bundle.
				params.put("is_gps", "1");
				params.put("longitude", longitude);
				params.put("latitude", latitude);
				params.put("price", productprice.getText().toString().trim());
				// Joins ids with commas: ["a","b","c"] gives "a,b,c". With no ids the image_ids
				// parameter is left out.
				if(image_id!=null && image_id.size()>0){
					String ids = null;
					for (int i = 0; i < image_id.size(); i++) {
						if (ids == null) {
							ids = image_id.get(i);
						} else {
							ids = new StringBuilder(ids).append(",").append(
									image_id.get(i)).toString();
						}
					}
					params.put("image_ids", ids);
				}
				jsonString = RequestDataManager.GetResultByParam("/api/product/save", params);
			}else if(what==1){//上传图片
				
				if(isupload){
					Map<String, String> params = new HashMap<String, String>();
					params.put("user_id", MyApplication.getInstance().getUser_id());
					params.put("type_id", "19");
					jsonString=RequestDataManager.GetResultByParamPic("/api/image/upload", params,imgfile.get((Integer) data));
					
				}
			}else if(what==2){
				Map<String, String> params = new HashMap<String, String>();
				params.put("product_id", productId);
				jsonString = RequestDataManager.GetResultByParam("/api/product/getdetail", params);
				Log.i("MyLog","URL_GETPRODUCTDETAIL:"+ jsonString);
			}
			return jsonString;
		}

		
		public void onCancelled(int what) {
		}

		
		// A result of "0" counts as success in every branch. Any exception while parsing dismisses
		// the progress dialog and shows a failure toast.
		public void onPostExecute(Object reData, int what) {
			if(what==0){
				OneResult res = new OneResult();
				try {
					res = JsonDataGetApi.getObject(String.valueOf(reData), res);
					if ("0".equals(res.getResult())) {
						DialogUtils.DismissProgressDialog();
						ToastUtil.showImageNoTextToast(MyProductActivity.this, 500, R.drawable.fabu_sucsess);
						// A successful save clears the shared image data and bundle so the next
						// visit starts empty, then returns RESULT_OK to the caller.
						MyApplication.getInstance().initImgData();//清空数据
						MyApplication.getInstance().bundle=null;//清空编辑页面InfoEdit的数据
						setResult(RESULT_OK);
						MyProductActivity.this.finish();
					} else {
						DialogUtils.DismissProgressDialog();
						ToastUtil.showToastWaring(getApplicationContext(), getString(R.string.publish_failed));
					}
				} catch (Exception e) {
					DialogUtils.DismissProgressDialog();
					ToastUtil.showToastWaring(getApplicationContext(), getString(R.string.didfail));
					e.printStackTrace();
				}
			}else if(what==1){
				Image image=new Image();
				try {
					image = JsonDataGetApi.getObject(String.valueOf(reData), image);
					if ("0".equals(image.getResult())) {
						// Ids are appended in the order replies arrive. With 3 pending files, the
						// third successful reply makes UploadSuccessImg 3, equal to
						// imgfile.size(), and starts the save.
						image_id.add(image.getData()[0].image_id);//上传成功后，新上传图片的id加入到image_id中，用于发布时的图片集添加
						MyApplication.getInstance().image_ids=image_id;
						UploadSuccessImg++;
						if (UploadSuccessImg==imgfile.size()) {
							exeRequest(0, null, interactive);
						} 
					}else {
						DialogUtils.DismissProgressDialog();
						ToastUtil.showToastWaring(getApplicationContext(), getString(R.string.publish_failed));
						isupload=false;
					}
				} catch (Exception e) {
					DialogUtils.DismissProgressDialog();
					ToastUtil.showToastWaring(getApplicationContext(), getString(R.string.publish_failed));
					isupload=false;
					e.printStackTrace();
				}
			}else if(what==2){
				//产品详情
				ProductDetail proDetail =new ProductDetail();
				try {
					proDetail=JsonDataGetApi.getObject(String.valueOf(reData), proDetail);
					// Dismissed on any answer: a user without a product gets a refusal here.
					DialogUtils.DismissProgressDialog();
					// The industry label uses level 4 when it is non-empty and not "0", otherwise
					// level 3; levels 1 and 2 are not shown here. The region shows "city district"
					// when both ids are non-"0", or the city alone when only the city is set.
					if ("0".equals(proDetail.getResult())) {
						if(MyApplication.getInstance().bundle==null){
							MyApplication.getInstance().bundle=bundle;
						}
						productname.setText(proDetail.getData()[0].name);
						MyApplication.getInstance().bundle.putString("product_name", proDetail.getData()[0].name);
						if(!Tool.isEmpty(proDetail.getData()[0].industry_level4) && !proDetail.getData()[0].industry_level4.equals("0")){
							productindustrytwo.setText(getSupplyName(proDetail.getData()[0].industry_level4));
							id4 = proDetail.getData()[0].industry_level4;
							MyApplication.getInstance().bundle.putString("id4", id4);
							MyApplication.getInstance().bundle.putString("name4", productindustrytwo.getText().toString());
						}else if(!Tool.isEmpty(proDetail.getData()[0].industry_level3) && !proDetail.getData()[0].industry_level3.equals("0")){
							productindustrytwo.setText(getSupplyName(proDetail.getData()[0].industry_level3));
							id3 = proDetail.getData()[0].industry_level3;
							MyApplication.getInstance().bundle.putString("id3", id3);
							MyApplication.getInstance().bundle.putString("name3", productindustrytwo.getText().toString());
						}
						productindustrytwo.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
						productindustrytwo.setTextColor(getResources().getColor(
								R.color.textclo2));
						
						productdepict.setText(proDetail.getData()[0].desc);
						MyApplication.getInstance().bundle.putString("product_des", proDetail.getData()[0].desc);

						productmode.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
						productmode.setTextColor(getResources().getColor(R.color.textclo2));
						city_id=proDetail.getData()[0].city_id;
						district_id=proDetail.getData()[0].district_id;
						if(!"0".equals(city_id) && !"0".equals(district_id)){
							product_district_txt.setText(getCityName(proDetail.getData()[0].city_id)+
									" "+getCityName(proDetail.getData()[0].district_id));
						}else if(!"0".equals(city_id)){
							product_district_txt.setText(getCityName(proDetail.getData()[0].city_id));
						}
						product_district_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
						product_district_txt.setTextColor(getResources().getColor(R.color.textclo2));
						productprice.setText(proDetail.getData()[0].price);
						MyApplication.getInstance().bundle.putString("product_area", product_district_txt.getText().toString());
						MyApplication.getInstance().bundle.putString("mycity_id", city_id);
						MyApplication.getInstance().bundle.putString("mydistrict_id", district_id);
						MyApplication.getInstance().bundle.putString("product_price", proDetail.getData()[0].price);
						allimg=proDetail.getData()[0].images;
						if(allimg!=null && allimg.length!=0){
							bitmapNum.setText(allimg.length+"/8");
						}else{
							bitmapNum.setText("0/8");
						}
						if(allimg!=null && allimg.length>0){
							//把image_id存起来然后调提及接口
							for(int i=0;i<allimg.length;i++){
								// Server ids are appended to image_id in the same order as allimg,
								// so grid positions and id positions line up for loaded images.
								image_id.add(allimg[i].image_id);
							}
							setAdapter();
							MyApplication.getInstance().isFirstLoad=true;//用来判断是否刚进入页面
							MyApplication.getInstance().allimg=allimg;
							MyApplication.getInstance().image_ids=image_id;
						}
					} 
				} catch (Exception e) {
					DialogUtils.DismissProgressDialog();
					ToastUtil.showToastWaring(getApplicationContext(), getString(R.string.didfail));
					e.printStackTrace();
				}
			}
		}

		
		public void onPreExecute(int what) {
		}

	};
	
	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_myproduct;
	}

	/**
	 * Asks for confirmation first. Only the right button clears the shared state and closes the
	 * screen; the left button just closes the dialog.
	 */
	protected void LeftTopButtonClick() {
		new MyAlartDialog(this, "放弃编辑", "确定放弃编辑这条产品信息吗？", getString(R.string.btn_str_cancel), getString(R.string.btn_str_ok),
				new MyAlartDialog.DialogBtnClickListener() {
                    @Override
					public void RightBtnOnClick(View v) {
                    	MyApplication.getInstance().initImgData();//清空数据
                    	MyApplication.getInstance().bundle=null;//清空编辑页面InfoEdit的数据
						MyProductActivity.this.finish();
					}
                    @Override
					public void LeftBtnOnClick(View v) {
					}
				}).show();
	}

	@Override
	protected void onBackKeyDown() {
		MyApplication.getInstance().initImgData();//清空数据
		MyApplication.getInstance().bundle=null;//清空编辑页面InfoEdit的数据
		this.finish();
	}

	/**
	 * Checks run in order: name, industry label, description, city id, price, and the first empty
	 * one is reported. A valid form still waits for isGps. The sticky share event is posted as
	 * soon as the requests are queued, before any reply has arrived.
	 */
	protected void RightTopButtonClick() {
		if (productname.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请填写产品名称!", Toast.LENGTH_SHORT).show();
		}else if (Tool.isEmpty(productindustrytwo.getText())) {
			Toast.makeText(this, "请选择行业!", Toast.LENGTH_SHORT).show();
		}else if (productdepict.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请输入产品描述!", Toast.LENGTH_SHORT).show();
		}else if (Tool.isEmpty(city_id)) {
			Toast.makeText(this, "请选择区域!", Toast.LENGTH_SHORT).show();
		}else if (productprice.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请输入单价!", Toast.LENGTH_SHORT).show();
		}else{
			if(isGps){
				if (imgfile != null && imgfile.size()>0) {
				DialogUtils.startProgressDialog(this);
				isupload=true;
				// Removes the ids appended by a previous publish attempt from the end of image_id.
				// Example: 2 server ids plus 2 uploads from a failed try gives size 4 and
				// UploadSuccessImg 2; two removals leave the 2 server ids, so reuploading does not
				// duplicate them.
				while (UploadSuccessImg > 0 && image_id != null && image_id.size() > 0) {
					image_id.remove(image_id.size() - 1);
					UploadSuccessImg--;
				}
				UploadSuccessImg=0;
				// One upload is queued per pending file, each given its index in imgfile.
				for (int i = 0; i <imgfile.size(); i++) {
					exeRequest(1, i, interactive);
				}
			}else{
				exeRequest(0, null, interactive);
			}
			EventBus.getDefault().postSticky(MyInfoEdit.EVENTBUS_SHOW_SHARE);
			}else{
				Toast.makeText(getApplicationContext(), "请等待定位完成", 3000).show();
			}
		}
	}

	public void BtnRegisterFinishClick(View view) {
		popupOperation.dismissPopupWindow();
	}

	
	/**
	 * Request 2 is the mode picker, 11 the gallery, 12 the camera and 13 the description editor.
	 * The region (0) and industry (1) pickers fall to default; onResume and onRestart read their
	 * choices from the static fields instead.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2:
			if (data != null) {
				productmode.setText(data.getStringExtra("name"));
				productmode.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
				productmode.setTextColor(getResources().getColor(
						R.color.textclo2));
			}
			break;
		case REQUEST_CODE_IMAGE_LOCAL:// 相册
			if (resultCode == RESULT_OK && data != null) {// 选择本地照片
				Bundle extras = data.getExtras();
				if (extras != null) {
					ArrayList<String> picstring = extras.getStringArrayList("pic_paths");
					if (picstring != null) {
						// Each picked file is compressed into a copy of the same name in the image
						// folder, and the copy's path is used; the picked file stays as it was.
						// Only the first picked image can replace a slot, because isreplace is
						// reset after it; the rest are appended.
						for (int i = 0; i < picstring.size(); i++) {
							// The return value of compressImage replaces the picked path in the
							// list, and a null return skips that image.
							picstring.set(i, ImgUtil.compressImage(ImgUtil.GetBitmapfromSD(picstring.get(i)),new File(ActivityUtil.getSdPath()+Constants.imgPathDirName,new File(picstring.get(i)).getName())));
							if(picstring.get(i)!=null){
					    	 	ProductDetail.DataActivity.images d =SavaBitMap(picstring.get(i)); 
							allimg=newShowImgs(d,isreplace);
							isreplace=0;
							}
							bitmapNum.setText(allimg.length+"/8");
					    	setAdapter();
					    	MyApplication.getInstance().isUpdate=false;
					    	MyApplication.getInstance().allimg=allimg;//把显示数组赋值给全局
					    	MyApplication.getInstance().imgFiles=imgfile;//赋值imgfile文件
					    	MyApplication.getInstance().isUpdate=false;
						}
					}
				}
			}
			break;
		case REQUEST_CODE_IMAGE_CAMERA:// 相机
			Log.i("msg", "imgDir-------------"+imgDir);
			// A null field means this instance did not start the capture, so isSaveState is set
			// and updateImgData processes the photo using the path kept in MyApplication.
			if(imgDir==null){
				MyApplication.getInstance().isSaveState=true;
				updateImgData();
				break;
			}
			// Only a RESULT_OK capture adds the photo, with the same compress, save and append
			// steps as the gallery branch.
			if (resultCode == RESULT_OK) {
				MyApplication.getInstance().isSaveState=false;
				String imgPath=ImgUtil.compressImage(ImgUtil.GetBitmapfromSD(imgDir), new File(imgDir));
				if(imgPath!=null){
					ProductDetail.DataActivity.images d =SavaBitMap(imgPath); 
					allimg=newShowImgs(d,isreplace);	
					isreplace=0;
					bitmapNum.setText(allimg.length+"/8");
					setAdapter();
				}
				MyApplication.getInstance().imgFiles = imgfile;// 赋值imgfile文件
				MyApplication.getInstance().isUpdate = false;
				MyApplication.getInstance().allimg=allimg;//把显示数组赋值给全局
				MyApplication.getInstance().imgDir = null;
			}
			break;
		case REQUEST_CODE_GETMSG:
			if (resultCode == RESULT_OK && data != null) {
				// A blank description from the editor is ignored, and the old text is kept.
				if(Tool.isEmpty(data.getStringExtra("msg").trim()))break;
				productdepict.setText(data.getStringExtra("msg").trim());
				if(MyApplication.getInstance().bundle==null){
					MyApplication.getInstance().bundle=bundle;
				}
				MyApplication.getInstance().bundle.putString("product_des", data.getStringExtra("msg").trim());
			}
			break;
		default:
			break;
		}
	}

	


	/**
	 * Static bundle that backs MyApplication.bundle whenever that is null; it holds the name,
	 * price, description, region, industry ids and names, and coordinates.
	 */
	public static Bundle bundle = null;//用全局数据来记录行业选择的数据
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if (!Tool.isEmpty(id4)) {
			product_industryfour_ID = id4;
			productindustrytwo.setText(name4);
			productindustrytwo.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			productindustrytwo.setTextColor(getResources().getColor(
					R.color.textclo2));
		} else if (!Tool.isEmpty(id3)) {
			product_industrythree_ID = id3;
			productindustrytwo.setText(name3);
			productindustrytwo.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			productindustrytwo.setTextColor(getResources().getColor(
					R.color.textclo2));
		} else if (!Tool.isEmpty(id2)) {
			product_industrytwo_ID = id2;
			productindustrytwo.setText(name2);
			productindustrytwo.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			productindustrytwo.setTextColor(getResources().getColor(
					R.color.textclo2));
		} else if (!Tool.isEmpty(id1)) {
			product_industryone_ID = id1;
			productindustrytwo.setText(name1);
			productindustrytwo.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			productindustrytwo.setTextColor(getResources().getColor(
					R.color.textclo2));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!Tool.isEmpty(productCity)) {
			product_district_txt.setText(productCity + " " + productDistrict);
			product_district_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			product_district_txt.setTextColor(getResources().getColor(R.color.textclo2));
			city_id = productCityId;
			district_id =productDistrictId;
		}
	}

	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.product_industrytwo_txt://所属行业
			id1="";
			id2="";
			id3="";
			id4="";
			name1="";
			name2="";
			name3="";
			name4="";
			goToSelectIndustryPage("0", 3, 1);// 请求行业数据、
			break;
		case R.id.product_depict:
			intent = new Intent(this,ProductDescriptionActivity.class);
			intent.putExtra("flag", 0);
			intent.putExtra("msg", productdepict.getText().toString());
			startActivityForResult(intent, REQUEST_CODE_GETMSG);
			break;
		case R.id.product_mode_txt:
			intent = new Intent(this,IndustryListActivity.class);
			intent.putExtra("father_id", "0");
			intent.putExtra("type", 5);
			startActivityForResult(intent, 2);
			break;
		case R.id.product_district_txt: // 区域选择
			intent = new Intent(this,MyProductDistrictActivity.class);
			intent.putExtra("father_city_id", "0");
			intent.putExtra("type", 0);
			startActivityForResult(intent, 0);
			productDistrict = "fromproductActivity";
			break;
		// Resets every field, the chosen city and all image state, both locally and in
		// MyApplication; the industry label is emptied so its check asks for a new pick.
		case R.id.empty_btn: // 从新编辑
			productname.setText(null);
			productdepict.setText(null);
			productprice.setText(null);
			productindustrytwo.setText(null);
			productindustrytwo.setTextColor(getResources().getColor(R.color.gray_clo1));
			productmode.setText("选择模式");
			productmode.setTextColor(getResources().getColor(R.color.gray_clo1));
			product_district_txt.setText("区域选择");
			product_district_txt.setTextColor(getResources().getColor(R.color.gray_clo1));
			bitmapNum.setText("0/8");
			allimg = new  ProductDetail.DataActivity.images[0];
			setAdapter();
			image_id=new ArrayList<String>();
			city_id=null;
			imgDir=null;
			imgfile=new ArrayList<File>();
			MyApplication.getInstance().bundle=null;
			MyApplication.getInstance().initImgData();
			break;
		default:
			break;
		}
	}
	/**
	 * 跳转到选择行业页面
	 * @param father_id
	 * @param type
	 * @param requestCode
	 */
	private void goToSelectIndustryPage(String father_id, int type, int requestCode) {
		// Request code 1 is not handled in onActivityResult; the chosen levels reach this screen
		// through id1..id4 and name1..name4 in onRestart.
		Intent it1 = new Intent();
		it1.putExtra("father_id", father_id);// 父类型id
		it1.putExtra("type", type);
		it1.putExtra("xq", true);
		it1.putExtra("index","0");
		it1.setClass(this, IndustryListActivity.class);
		startActivityForResult(it1, 1);
	}
    /**
     * 获取行业名称
     * @param Industry_id
     * @return
     */
	private String getSupplyName(String Industry_id){
		// Linear scan of the full industry list; the last matching id wins. Returns null when the
		// list or id is empty, when nothing matches, or when anything is thrown.
		String supplyName=null;
		try {
			ArrayList<Industry> allData = MyApplication.getInstance().getNewalllevel();
			if (Tool.isEmpty(allData) || Tool.isEmpty(Industry_id))return supplyName;
			for (int i = 0; i < allData.size(); i++) {
				if (allData.get(i).getId().equals(Industry_id)) {
					supplyName = allData.get(i).getTitle();
				}
			}	
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return supplyName;
	}
	/**
	 * 获取省市县名称
	 * @param city_id
	 * @return
	 */
	private String getCityName(String city_id){
		// City and district ids are both looked up in the same list from getAllcity, with the same
		// null cases as getSupplyName.
		String myCityName=null;
		try {
			ArrayList<Industry> allData = MyApplication.getInstance().getAllcity();
			if (Tool.isEmpty(allData) || Tool.isEmpty(city_id))return myCityName;
			for (int i = 0; i < allData.size(); i++) {
				if (allData.get(i).getId().equals(city_id)) {
					myCityName = allData.get(i).getTitle();
				}
			}	
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return myCityName;
	}
	/**
	 * 把图片文件加入待上传列表（更换时先移除被替换的文件）
	 * @param paths
	 * @return images对象，图片的路径
	 */
	private ProductDetail.DataActivity.images SavaBitMap(String paths){
		
		// When replacing a slot that holds a local file (empty image_id), that file is removed
		// from imgfile, found by matching its path to the slot's image_url, so it is not uploaded.
		// A replaced server image instead loses its id in deleteImgId. In replace mode, allimg
		// must be non-null and updateImgPosition within its bounds.
		File file = new File(paths);
		if(isreplace==1 && Tool.isEmpty(allimg[updateImgPosition].image_id)){
			for (int i = 0; i <imgfile.size(); i++) {
				if(imgfile.get(i).getPath().equals(allimg[updateImgPosition].image_url)){
					imgfile.remove(i);
					break;
				}
			}
		}
		imgfile.add(file);
		ProductDetail per = new ProductDetail();
		ProductDetail.DataActivity.images img_temp=per.new DataActivity().new images();
		img_temp.image_id="";
		img_temp.image_url=paths;
		return img_temp;
	}
	/**
	 * 语音按钮监听处理
	 */
	@Override
	protected void VoiceButtonClick() {
		// Starts the recognizer dialog; its text goes to recognizerDialogListener, which adds it
		// to the focused field.
		voice_btn.setSelected(true);
		getViceMoveView().StartMoveNow(true);
		iatDialog.setListener(recognizerDialogListener);
		iatDialog.setCanceledOnTouchOutside(false);
		iatDialog.show();
		
		showTip(getString(R.string.text_begin));
	}
	/**
	 * Handed to setBottomVisable and hideBottom when the name or price field gains or loses focus.
	 */
	private RecognizerListener recognizerListener= new RecognizerListener() {

		@Override
		public void onVolumeChanged(int arg0) {
		}

		@Override
		public void onBeginOfSpeech() {
			Toast.makeText(MyProductActivity.this, "开始说话!", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onEndOfSpeech() {
			Toast.makeText(MyProductActivity.this, "结束说话!", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			JsonParser.parseIatResult(results.getResultString());
		}

		@Override
		public void onError(SpeechError arg0) {
			Toast.makeText(MyProductActivity.this, "开始说话错误!", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
		}
	};
	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			// A non-zero init code is shown to the user as a failure with that code.
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
			if (code != 0) {
				showTip("初始化失败,错误码：" + code);
			}
		}
	};
	/**
	 * 听写UI监听器
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		// Text is appended to whichever of the two fields has focus, with the cursor moved to the
		// end. The button and animation reset only on the last result.
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = JsonParser.parseIatResult(results.getResultString());
			if(productname.hasFocus()){
			productname.append(text);
			productname.setSelection(productname.getText().toString().length());//设置光标在最后
			}
			if(productprice.hasFocus()){
			productprice.append(text);
			productprice.setSelection(productprice.getText().toString().length());//设置光标在最后
			}
			if(isLast){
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
		};

	};
	
	/**
	 * 显示Toast
	 * @param str
	 */
	private void showTip(final String str) {
        // One Toast is reused and updated on the UI thread, so recognizer callbacks can call this
        // from any thread.
        runOnUiThread(new Runnable() {
       	 @Override
        	 public void run() {
       		 mToast.setText(str);
       		 mToast.show();
        	 }
		});
		
    }
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch down that no child view handles hides the keyboard opened for the name field;
		// returning true consumes every touch that reaches here.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			SoftInputMethodUtil.hideSoftKeyboard(MyProductActivity.this,productname);
			break;
		}
		return true;
	}

	// 返回实际显示的数组
	private ProductDetail.DataActivity.images[] newShowImgs(ProductDetail.DataActivity.images newOne,int isReplace) {
		// Builds a new array rather than changing allimg. Example: with 3 images, append mode
		// gives 4 entries with newOne at index 3, and replace mode with updateImgPosition 1 gives
		// 3 entries with index 1 swapped. deleteImgId runs before the caller assigns the result,
		// so it still sees the old entry at that slot.
		ProductDetail.DataActivity.images[] newimages;
		if(allimg!=null && allimg.length>0){
			if (isReplace==1) {
				newimages = new ProductDetail.DataActivity.images[allimg.length];
				for (int i = 0; i < allimg.length; i++) {
					if (updateImgPosition == i) {
						newimages[i] = newOne;
					} else {
						newimages[i] = allimg[i];
					}
				}
				deleteImgId(isReplace);
				return newimages;
			} else {
				newimages = new ProductDetail.DataActivity.images[allimg.length + 1];
				for (int i = 0; i < newimages.length; i++) {
					if (i < newimages.length - 1) {
						newimages[i] = allimg[i];
					} else {
						newimages[i] = newOne;
					}
				}
			}
		}else{
			newimages = new ProductDetail.DataActivity.images[1];
			newimages[0]=newOne;
		}
		return newimages;
	}
	/**
	 * Out-of-range positions remove nothing. The shortened array is also stored in
	 * MyApplication.allimg, but allimg itself is left for the caller to replace.
	 */
	public ProductDetail.DataActivity.images[] deleteShowImg(int deletePosition) {
		ArrayList<ProductDetail.DataActivity.images> list = new ArrayList<ProductDetail.DataActivity.images>();
		   for(int i=0;i<allimg.length;i++) {
		           if(i!=deletePosition)
		               list.add(allimg[i]);
		   }
		  MyApplication.getInstance().allimg=list.toArray(new ProductDetail.DataActivity.images[list.size()]);
		 return list.toArray(new ProductDetail.DataActivity.images[list.size()]);
	}
	// 供外部操作的删除方法
	public void deleteFile(int deletePosition) {
		if (imgfile != null && imgfile.size() > 0) {
			for (int i = 0; i < imgfile.size(); i++) {
				if(imgfile.get(i).getPath().equals(allimg[deletePosition].image_url)){
					imgfile.remove(i);
					break;
				}
			}
		} 
		MyApplication.getInstance().imgFiles=imgfile;
	}
	// 执行适配布局
	public void setAdapter() {
		showImgGridviewAdapter = new ShowImageGridviewWithDelAdapter(this,
				allimg);
		gv.setAdapter(showImgGridviewAdapter);
	}
	// 删除图片ID
	public void deleteImgId(int isReplace) {
		// In replace mode, removes the id of the image shown at updateImgPosition; otherwise it
		// removes the id at deleteImgPosition, using the grid position as an index into image_id.
		// Empty entries are never removed.
		if (isReplace == 1 && image_id !=null && allimg !=null && allimg.length>updateImgPosition && !Tool.isEmpty(allimg[updateImgPosition].image_id)) {
			image_id.remove(allimg[updateImgPosition].image_id);
		}else if(isReplace == 0 && image_id !=null && image_id.size()>deleteImgPosition && !Tool.isEmpty(image_id.get(deleteImgPosition))){
			image_id.remove(deleteImgPosition);
		}
		Log.i("msg", "delete   image_id:::" + image_id);
		MyApplication.getInstance().image_ids = image_id;
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if (allimg != null && allimg.length != 0) {
			if(position<allimg.length){
				isreplace = 1;// isreplace 是判断是否是更换
				updateImgPosition = position;
				MyApplication.getInstance().isUpdate=true;
				MyApplication.getInstance().updatePosition=updateImgPosition;
				
			}else{
				isreplace=0;
				MyApplication.getInstance().isUpdate=false;
			}
		} 
		popupOperation.showMenuAtLocation(view);
	}
	
	//百度地图定位开启 
		MyLocation myLocation;
		MyBaiduLotion myLotion; 
		/**
		 * Starts the location client, then a thread that polls it once a second until it reports
		 * finished.
		 */
		private void myLocation() {
			myLotion = new MyBaiduLotion(MyProductActivity.this);
			myLocation = new MyLocation();
			myLotion.opetateClient();
			new LocationTHread().start();
		}
		class LocationTHread extends Thread {
			@Override
			public void run() {
				super.run();
				if (myLotion != null) {
					while (!myLotion.getIsFinish()) {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// With no coordinate, nothing is stored and no message is sent, so isGps stays
				// false and publishing keeps asking to wait.
				if (myLotion.myBDcoordinate!= null) {
					latitude =String.valueOf((myLotion.myBDcoordinate).getLatitude());
					longitude =String.valueOf(myLotion.myBDcoordinate.getLongitude());
					if(MyApplication.getInstance().bundle==null){
						MyApplication.getInstance().bundle=bundle;
					}
					MyApplication.getInstance().bundle.putString("latitude", latitude);
					MyApplication.getInstance().bundle.putString("longitude", longitude);
					myHandler.sendEmptyMessage(1);
				}
			}
		}
		/**
		 * Created during field initialisation with no looper argument, so it uses the looper of
		 * the thread building the activity; isGps becomes true only when both coordinate strings
		 * are non-empty.
		 */
		Handler myHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(!Tool.isEmpty(latitude) && !Tool.isEmpty(longitude)){
					isGps=true;
				}
			}
		};
	
}
