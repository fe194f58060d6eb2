/*
 * Runs a company-certification form with name, introduction, industry, location, a cropped logo
 * and up to eight extra photos; the top-right button checks the form and passes it to the review
 * page. Form values and image lists are copied into MyApplication (its bundle and image fields) as
 * they change, so that init can restore them through updateImgData when the activity is created
 * again. Picking an image goes from the popup menu to the gallery, the multi-picker or the camera,
 * then through onActivityResult (and crop request 4 for logos) into addImageView and SavaBitMap.
 * The interactive callbacks build server requests by type code and react to their replies.
 */
package com.mobile.tcsm.ui.my;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.adapter.GridImageAdapter;
import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.dialog.MyAlartDialog;
import com.mobile.tcsm.jsonbean.CreataCommunity;
import com.mobile.tcsm.jsonbean.Image;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.addressbook.CreateCommunityReviewActivity;
import com.mobile.tcsm.ui.find.IndustryList_New_Activity;
import com.mobile.tcsm.ui.photo.MainActivity;
import com.mobile.tcsm.ui.publish.ProductDescriptionActivity;
import com.mobile.tcsm.utils.ActivityUtil;
import com.mobile.tcsm.utils.CommonUtils;
import com.mobile.tcsm.utils.ImgUtil;
import com.mobile.tcsm.utils.ToastUtil;
import com.mobile.tcsm.utils.Tool;
import com.mobile.tcsm.view.PopupOperation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MyCompanyAttestationActivity extends BaseActivity {
	private ImageView img_logo;
	private EditText et_name;
	private TextView et_introduction;
	private RelativeLayout layout_position;
	private TextView tv_position;
	private GridView gridview_imgs;
	/**
	 * Rebuilt on each submit as the comma-joined paths of the grid images, without the trailing
	 * marker.
	 */
	public String groupImgAdress;
	public String logoAdress;
	
	private TextView textView;
	/**
	 * Static so the location page and onResume can share them; onResume copies all three into the
	 * label and the city and district ids each time this page comes back.
	 */
	public static String creatCompanypos=null;
	public static String creatCompanyCityId = null;
	public static String creatCompanyDisId = null;
	
	/**
	 * Request code for the introduction editor. The other request codes are literals: 1 for
	 * industry, 4 for crop, 11 for gallery, 12 for camera and 1000 for location.
	 */
	public static final int REQUEST_CODE_GETMSG = 13;
	
	/**
	 * Image paths in grid order, followed by a "-1" marker for the add cell, so the real image
	 * count is size()-1.
	 */
	private ArrayList<String> listBitmap;
	private GridImageAdapter adapter;
	
	private boolean hasSDCard;
	private PopupOperation popupOperation;
	
	private final int TYPE_LOGO = 1;	
	private final int TYPE_SHOWGROUPIMG = 2;
	
	/**
	 * Decides whether the next picked image becomes the logo or goes into the grid. It is mirrored
	 * into MyApplication so a recreated instance knows where a pending camera result belongs.
	 */
	private int currentType;//1：logo ;2:talkPic;
	
	/**
	 * Grid image files kept at the same indices as listBitmap, which has the extra marker at its
	 * end.
	 */
	private ArrayList<File> imgFiles=new ArrayList<File>();	
	private ArrayList<String> imgIdList=new ArrayList<String>();


	private int PortraitSize;// 头像大小
	/**
	 * Output path of the current camera capture. MyApplication keeps a copy that updateImgData
	 * reads and clears.
	 */
	private String imgDir=null;// 调用系统照相机的存储路径
	/**
	 * True when a tapped grid image is to be replaced, at index updatePosition. False with -1
	 * means the new image is appended before the marker.
	 */
	private boolean isUpdate =false;
	private int updatePosition=-1;
	
	private TextView TV_imgNumber;

	 /**
	  * Installed as MyApplication.bundle only when that is null, so later writes go into whichever
	  * bundle the application already holds.
	  */
	 private Bundle bundle = new Bundle();
	@Override
	public void init() {
		Log.i("msg", "init---------------------");
		// Each init after isFirstLoad has been set adds one to initNum. updateImgData treats a
		// count of 2 as a cue to restore the cached form.
		if (MyApplication.getInstance().isFirstLoad == true) {
			MyApplication.getInstance().initNum = MyApplication.getInstance().initNum + 1;
		}
		MyApplication.getInstance().isFirstLoad = true;

		setTitleString(getString(R.string.creatCommunity));
		setTopRightButtonText(getString(R.string.btn_next));

		//注册广播
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("close_CreateNewCommunityActivity");
		// Registered with Constants.BROADCAST_PERMISSION, so only senders holding that permission
		// can close this page. onDestroy unregisters it.
		registerReceiver(mBroadcastReceiver, intentfilter, Constants.BROADCAST_PERMISSION, null);
		
		this.hasSDCard = ActivityUtil.Has_SDcard();
		this.PortraitSize = ActivityUtil.dip2px(this, 70);
		
		this.layout_position = (RelativeLayout) findViewById(R.id.layout_position_company);
		this.tv_position = (TextView) findViewById(R.id.tv_position_company);

		// Overrides the 70 dp value set above, so grid rows are 80 dp tall in pixels.
		this.PortraitSize = ActivityUtil.dip2px(this, 80);
		textView=(TextView) findViewById(R.id.company_industryone_txt);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 brings the chosen industry back to case 1 of onActivityResult.
				goIndustryPage("0", 1, 1);
			}
		});
		this.layout_position.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent poIntent = new Intent(MyCompanyAttestationActivity.this, MyProductDistrictActivity.class);
				poIntent.putExtra("father_city_id", "0");
				poIntent.putExtra("type", 0);
				startActivityForResult(poIntent, 1000);
				// Set to a marker string before the location page opens. onResume shows whatever
				// the static field holds when this page returns.
				creatCompanypos="creatCompanyposition";
			}
		});
		
		TV_imgNumber=(TextView) findViewById(R.id.imgNumber_company);
		
		// Fixed type sent to the review page as type_id.
		type_id = "21";//公司
		

		img_logo = (ImageView) findViewById(R.id.img_logo_company);
		img_logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Tapping the logo routes the next picked or captured image to the logo path.
				currentType = TYPE_LOGO;
				MyApplication.getInstance().currentType=currentType;
				popupOperation.showMenuAtLocation(v);				
			}
		});
		
		this.et_name = (EditText) findViewById(R.id.et_name_company);
		this.et_name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only non-empty text is cached, so clearing the field leaves the previous name in
				// the bundle.
				if (!  Tool.isEmpty(s) ){
				if (MyApplication.getInstance().bundle==null)
					MyApplication.getInstance().bundle=bundle;
				MyApplication.getInstance().bundle.putString("name", s.toString());
				}
			}
			
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each edit sends a name check as request type 2. A reply with result "28" shows
				// the already-certified dialog in onPostExecute.
				exeRequest(2, null, interactive);
				
			}
		});

		this.et_introduction = (TextView) findViewById(R.id.et_introduction_company);
		this.et_introduction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyCompanyAttestationActivity.this, ProductDescriptionActivity.class);
				// Flag 6 and the current text are passed to the editor; the edited text returns
				// under REQUEST_CODE_GETMSG.
				intent.putExtra("flag", 6);
				intent.putExtra("msg", et_introduction.getText().toString());
				startActivityForResult(intent, REQUEST_CODE_GETMSG);
			}
		});
		

		//群聊图片
		listBitmap = new ArrayList<String>();
		// The marker entry backs the grid's add cell and keeps the image count at size()-1.
		listBitmap.add("-1");// 最后一个添加标记
		
		gridview_imgs = (GridView) findViewById(R.id.gridview_imgs_company);
			
			
		// Removes the same index from both parallel lists. Example: [a,b,c,-1] with position 1
		// deleted becomes [a,c,-1], and the label reads 2/8.
		adapter = new GridImageAdapter(this,listBitmap, new GridImageAdapter.DeleteImgClick() {
			@Override
			public void onDeleteBtnClickListener(View v,
					int position) {
				isUpdate =false;
				updatePosition=-1;
				
				imgFiles.remove(position);
				listBitmap.remove(position);				
				adapter.notifyDataSetChanged();
				TV_imgNumber.setText("图片数量: "+(listBitmap.size()-1)+"/8");
				
				//保存
				

				MyApplication.getInstance().isUpdate = isUpdate;
				MyApplication.getInstance().imgFiles=imgFiles;
				MyApplication.getInstance().listBitmap=listBitmap;

			}
		});
		
		//设置界面高度
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) gridview_imgs.getLayoutParams();
		// Starts at one row; addImageView and updateImgData switch to two rows once there are more
		// than four entries.
		linearParams.height = PortraitSize;
		gridview_imgs.setLayoutParams(linearParams);

		
		gridview_imgs.setAdapter(adapter);
		
		gridview_imgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
				// Any cell before the marker puts the page in replace mode at that index. Example:
				// with [a,b,-1], tapping 1 replaces b, and tapping 2 adds a new image.
				if (arg2 < listBitmap.size() - 1) {
					isUpdate = true;
					updatePosition=arg2;
				} else {
					isUpdate = false;
					updatePosition=-1;
				}
				
				currentType = TYPE_SHOWGROUPIMG;
				
				MyApplication.getInstance().isUpdate = isUpdate;
				MyApplication.getInstance().updatePosition = updatePosition;
				MyApplication.getInstance().currentType=currentType;
				popupOperation.showMenuAtLocation(v);

			}
		});
	
		

		initPopupMenu();
		// Runs last because it needs the views found above, and it may replace the adapter set
		// just before.
		updateImgData();
	}
	
	
	 private void updateImgData(){
		 // Restores the cached form when the camera result asked for it (isSaveState) or when
		 // initNum reaches 2; both flags are reset first so the restore happens once.
		 if (MyApplication.getInstance().isSaveState==true||MyApplication.getInstance().initNum ==2){
			 MyApplication.getInstance().isSaveState=false;
			 MyApplication.getInstance().initNum =0;
			 if (MyApplication.getInstance().bundle!=null){
				 // Copies cached values back into the views and ids. Keys that are missing yield
				 // null.
				 et_name.setText(MyApplication.getInstance().bundle.getString("name"));
				 tv_position.setText(MyApplication.getInstance().bundle.getString("area"));
				 city_id=MyApplication.getInstance().bundle.getString("mycity_id");
				 district_id=MyApplication.getInstance().bundle.getString("mydistrict_id");
				 company_industryone_ID=MyApplication.getInstance().bundle.getString("company_industryone_ID");
				 textView.setText(MyApplication.getInstance().bundle.getString("company_industryone_name"));
				 et_introduction.setText(MyApplication.getInstance().bundle.getString("msg"));
			 }
			 	currentType=MyApplication.getInstance().currentType;
				isUpdate=MyApplication.getInstance().isUpdate;
				updatePosition=MyApplication.getInstance().updatePosition;
				
				// Takes the application's list objects themselves, so later edits here also change
				// the cached copies. Null falls back to empty lists, with the marker re-added to
				// the path list.
				imgFiles=MyApplication.getInstance().imgFiles;

				if (imgFiles==null)
					imgFiles = new ArrayList<File>();
				
				listBitmap=MyApplication.getInstance().listBitmap;

				if (listBitmap==null){
					listBitmap = new ArrayList<String>();
					listBitmap.add("-1");// 最后一个添加标记
				}
					
				logofile=MyApplication.getInstance().cameraImgFile;
				logoAdress=MyApplication.getInstance().logoPath;
				
				if (logoAdress!=null) ImageLoader.getInstance().displayImage("file://"+logoAdress, img_logo);
					
				// A new adapter is needed because listBitmap now refers to a different list than
				// the one the adapter from init was given.
				adapter = new GridImageAdapter(this,listBitmap, new GridImageAdapter.DeleteImgClick() {
					@Override
					public void onDeleteBtnClickListener(View v,
							int position) {
						isUpdate =false;
						updatePosition=-1;
						
						imgFiles.remove(position);
						listBitmap.remove(position);				
						adapter.notifyDataSetChanged();
						TV_imgNumber.setText("图片数量: "+(listBitmap.size()-1)+"/8");
						
						//保存
						

						MyApplication.getInstance().isUpdate = isUpdate;
						MyApplication.getInstance().updatePosition = updatePosition;
						MyApplication.getInstance().imgFiles=imgFiles;
						MyApplication.getInstance().listBitmap=listBitmap;

					}
				});
				
				//设置界面高度
				LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) gridview_imgs.getLayoutParams();
				// Example: three images plus the marker make 4 entries and one row; a fifth entry
				// gives 2*PortraitSize+40 px.
				linearParams.height = listBitmap.size() > 4 ? 2 * PortraitSize + 40 : PortraitSize;
				gridview_imgs.setLayoutParams(linearParams);

				
				gridview_imgs.setAdapter(adapter);
																		
				imgDir=MyApplication.getInstance().imgDir;
				if (!Tool.isEmpty(imgDir)){
					// Clears the cached capture path so a pending camera result is handled only
					// once.
					MyApplication.getInstance().imgDir=null;
					File file = new File(imgDir);
					// A captured logo goes to the system crop activity and returns as request 4.
					// Grid photos are compressed in place and added straight away.
					if (currentType == TYPE_LOGO && file.exists()) {
						Uri uri = Uri.fromFile(file);
						Intent intent_phone = new Intent("com.android.camera.action.CROP");
						intent_phone.setDataAndType(uri, "image/*");
						intent_phone.putExtra("crop", "true");
						intent_phone.putExtra("aspectX", 1);// 裁剪框比例
						intent_phone.putExtra("aspectY", 1);
						intent_phone.putExtra("outputX", 132);// 输出图片大小
						intent_phone.putExtra("outputY", 132);
						intent_phone.putExtra("return-data", true);						
						startActivityForResult(intent_phone, 4);
					} else {
						String path=ImgUtil.compressImage(
								ImgUtil.GetBitmapfromSD(imgDir),
								new File(imgDir));

						if (path!=null){
							addImageView(path,currentType,isUpdate);
							
						SavaBitMap(path,currentType,isUpdate);
						}
					}
				}
							
		 }
	  }
	
	
	 private void initPopupMenu(){
		 
		 // Gallery and camera buttons both dismiss the popup first and need the SD card checked in
		 // init.
		 popupOperation =new PopupOperation(this,1);
		 popupOperation.OpenXiangCeBtnClick(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {					
					popupOperation.dismissPopupWindow();
					if (hasSDCard) {
						try {
							Intent intent = null;
							// The logo uses a single ACTION_PICK; grid images use the
							// multi-picker, limited to the free slots. Example: with 3 files,
							// count is 5.
							if (currentType == TYPE_LOGO) {
								intent = new Intent(Intent.ACTION_PICK, null);
								intent.setType("image/*");
							} else {

								intent = new Intent(
										MyCompanyAttestationActivity.this,
										MainActivity.class);
								if ( imgFiles!=null &&imgFiles.size() > 0){
									intent.putExtra("count",
											8-imgFiles.size());
								}else
									intent.putExtra("count",8);
								
							}
							// Both choices return as request 11, and case 11 branches on
							// currentType again.
							startActivityForResult(intent, 11);
						} catch (ActivityNotFoundException e) {
							ToastUtil.showToastWaring(
									MyCompanyAttestationActivity.this,getString(R.string.openXCError));						}
					} else {

						ToastUtil.showToastWaring(MyCompanyAttestationActivity.this,getString(R.string.no_sdcard));						}
				}
					});

			popupOperation.OpenCameraBtnClick(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					popupOperation.dismissPopupWindow();
					if (hasSDCard) {
						
						try{
						   Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						   // A millisecond timestamp names the capture. The path is stored in
						   // MyApplication before launch so a recreated instance can still find
						   // the file.
						   String imgName=System.currentTimeMillis()+".jpg";
						   imgDir=ActivityUtil.getSdPath()+Constants.imgPathDirName+imgName;
						
						   MyApplication.getInstance().imgDir=imgDir;
						   // EXTRA_OUTPUT makes the camera write the full image to that file
						   // instead of returning a thumbnail.
						   intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
						     new File(ActivityUtil.getSdPath()
						       + Constants.imgPathDirName, imgName)));
						   startActivityForResult(intent2, 12);
						  } catch (ActivityNotFoundException e) {
							  ToastUtil.showToastWaring(MyCompanyAttestationActivity.this,getString(R.string.openCameraError));
						 }						
					} else {

						ToastUtil.showToastWaring(MyCompanyAttestationActivity.this,getString(R.string.no_sdcard));						}
				
				}
			});

	 }
	 
	 
		@Override
		protected int getCurrentLayoutID() {
			return R.layout.activity_mycompanyattestation;
		}

		@Override
		protected void LeftTopButtonClick() {
			// 清空数据，关闭社群创建界面，清楚缓存数据。
			MyApplication.getInstance().initImgData();
			MyApplication.getInstance().bundle=null;
			finish();
		}

		@Override
		protected void RightTopButtonClick() {
			// 先进行表格的检验，然后进行跳转到回显
			if (Tool.isEmpty(et_name.getText().toString()))
				et_name.setError("请填写名称");
			else if (Tool.isEmpty(et_introduction.getText().toString()))
				et_introduction.setError("请填写简介");
			else if (logofile==null)
				ToastUtil.showToastWaring(this, "请上传logo图片");
			else
			if (!Tool.isEmpty(tv_position.getText().toString())) {
				Intent intent = new Intent();
				intent.putExtra("et_name", et_name.getText().toString());
				intent.putExtra("et_introduction", et_introduction.getText().toString());
				intent.putExtra("logoAdress", logoAdress);
				intent.putExtra("type_id", type_id);
				intent.putExtra("city_id", city_id);
				intent.putExtra("district_id", district_id);
				intent.putExtra("isCompany", true);
				intent.putExtra("company_industryone_ID", company_industryone_ID);
				intent.setClass(this, CreateCommunityReviewActivity.class);
				 groupImgAdress=null;
				 // Skips the marker. Example: [a.jpg,b.jpg,-1] gives "a.jpg,b.jpg"; with no images
				 // the value stays null.
				 for ( int i=0; i<listBitmap.size()-1;i++){
					 
					 if (groupImgAdress==null)
						groupImgAdress=listBitmap.get(i); 
				 else
				 	groupImgAdress=groupImgAdress+","+ listBitmap.get(i); 
				 }
					 
				
				intent.putExtra("groupImgAdress", groupImgAdress);
				startActivity(intent);
			} else {
				tv_position.setError("请选择地点");
			}
		}

		@Override
		protected void onBackKeyDown() {
			// 清空数据，关闭社群创建界面，清楚缓存数据。
			MyApplication.getInstance().initImgData();
			MyApplication.getInstance().bundle=null;
			finish();
		}

		@Override
		protected void VoiceButtonClick() {
		}
		
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			switch (requestCode) {
				case 1:
					if (data != null) {
						// String.valueOf turns a missing id into the text "null".
						company_industryone_ID = String.valueOf(data.getStringExtra("id"));
						textView.setText(data.getStringExtra("name"));
						// Unit 2 is TypedValue.COMPLEX_UNIT_SP, so this is 16 sp.
						textView.setTextSize(2, 16);
						textView.setTextColor(this.getResources().getColor(R.color.textclo2));
						
						if (MyApplication.getInstance().bundle==null)
							MyApplication.getInstance().bundle=bundle;
						MyApplication.getInstance().bundle.putString("company_industryone_ID", company_industryone_ID);
						MyApplication.getInstance().bundle.putString("company_industryone_name", textView.getText().toString());
					}

					break;
	
				
				// The crop request sets return-data, so the cropped bitmap arrives in the extras
				// under "data". It is written to a new UUID-named file under the avatar folder,
				// then shown and recorded.
				case 4://裁剪头像
					 if ( resultCode == RESULT_OK){
						  if (data != null) {
					      Bundle extras = data.getExtras();  
					      if (extras != null) {  
					          Bitmap photo = extras.getParcelable("data");  

					          String path = CommonUtils.MOREFUN_PATH + "avatar" + "/"  
					                  + UUID.randomUUID() + ".jpg";
					          
					          File file = new File(path);    
					          if (!file.exists()) {    
					              try {    
					                  file.createNewFile();    
					              } catch (IOException e) {    
					                  e.printStackTrace();    
					              }    
					          }    
					              
					          ImgUtil.saveBitmapFile(photo, file);
					          
					          addImageView(path,currentType,false);
								 
							  SavaBitMap(path,currentType,false);
					          }
							  
					         }
					 }
					 break;
					 case 11:// 多选相册
						 if (resultCode == RESULT_OK) {
								
								if (data != null) {
									 // A logo picked from the gallery is cropped first. Grid picks
									 // arrive as a "pic_paths" list from the multi-picker.
									 if (currentType == TYPE_LOGO) {
							  			 Intent intent_phone = new Intent("com.android.camera.action.CROP");  
							             intent_phone.setDataAndType(data.getData(), "image/*");  
							             intent_phone.putExtra("crop", "true");  
							             intent_phone.putExtra("aspectX", 1);// 裁剪框比例  
							             intent_phone.putExtra("aspectY", 1);  
							             intent_phone.putExtra("outputX", 132);// 输出图片大小  
							             intent_phone.putExtra("outputY", 132);  
							             intent_phone.putExtra("return-data", true);  							             
							            startActivityForResult(intent_phone, 4);
							          } else{
								 
									Bundle b = data.getExtras();
									if (b != null) {
										ArrayList<String> picstring = b.getStringArrayList("pic_paths");

										if (picstring != null) {

											for (int i = 0; i < picstring.size(); i++) {
												ImgUtil.compressImage(
														ImgUtil.GetBitmapfromSD(picstring
																.get(i)), new File(picstring
																.get(i)));
												// Only the first picked image can replace the tapped
												// one; the rest are appended. Example: tapping index
												// 1 and picking [x,y] puts x at index 1 and y before
												// the marker.
												if (i==0 && isUpdate ){
													addImageView(picstring.get(i),currentType,isUpdate);
											 				
												 SavaBitMap(picstring.get(i),currentType,isUpdate);
												}
												else{
													addImageView(picstring.get(i),currentType,false);
													SavaBitMap(picstring.get(i),currentType,false);
												}
											}
										}
									}
							}
						}
						}
							break;
					 
						case 12: // 当选择拍照时调用系统照相机
							Log.i("msg","imgDir--------"+imgDir);
						 // imgDir is null when this instance did not start the capture itself.
						 // Setting isSaveState lets the next updateImgData process the path cached
						 // in MyApplication.
						 if (imgDir == null){
							 MyApplication.getInstance().isSaveState = true;
							 break;
						 }
					
							if (resultCode == RESULT_OK) {
								MyApplication.getInstance().isSaveState = false;
								File file = new File(imgDir);
								// Same branch as in updateImgData: a logo goes to crop, and a grid
								// photo is compressed and added with the current replace mode.
								if (currentType == TYPE_LOGO && file.exists()) {
									 Uri uri = Uri.fromFile(file);
									 Intent intent_phone = new Intent("com.android.camera.action.CROP");  
									 intent_phone.setDataAndType(uri, "image/*");  
									 intent_phone.putExtra("crop", "true");  
									 intent_phone.putExtra("aspectX", 1);// 裁剪框比例  
									 intent_phone.putExtra("aspectY", 1);  
									 intent_phone.putExtra("outputX", 132);// 输出图片大小  
									 intent_phone.putExtra("outputY", 132);  
									 intent_phone.putExtra("return-data", true);  							             
							         startActivityForResult(intent_phone, 4);
								} else {
									String path=ImgUtil.compressImage(
											ImgUtil.GetBitmapfromSD(imgDir),
											new File(imgDir));
									if (path!=null){
										addImageView(path,currentType,isUpdate);
										
									SavaBitMap(path,currentType,isUpdate);
									}
								}
							}
						break;
					case REQUEST_CODE_GETMSG://从编辑页面返回信息
						if (resultCode==RESULT_OK){
							// Blank text is ignored, so the previous introduction stays.
							if ( data!=null && !Tool.isEmpty(data.getStringExtra("msg").trim())){
								et_introduction.setText(data.getStringExtra("msg").trim());
								if (MyApplication.getInstance().bundle==null)
									MyApplication.getInstance().bundle=bundle;
								MyApplication.getInstance().bundle.putString("msg", et_introduction.getText().toString());
							}
						}
						break;
				}
		}
		
		 /**
		  * Updates only what is shown: the logo view, or the grid list and its count. SavaBitMap
		  * records the matching file.
		  */
		 private void addImageView(String path,int currentType,boolean isUpdate ){
			 
			 if (currentType == TYPE_LOGO) {
					ImageLoader.getInstance().displayImage("file://"+path, img_logo);
				}else if (currentType ==TYPE_SHOWGROUPIMG ){
					//群聊图片
					if (isUpdate){
						// Replace mode overwrites the entry at updatePosition; otherwise the path
						// goes just before the marker.
						listBitmap.remove(updatePosition);
						listBitmap.add(updatePosition,path);
					}else
					 listBitmap.add(listBitmap.size()-1, path);
					// The grid only grows here; deleting images does not shrink it back to one
					// row.
					if (listBitmap.size() > 4) {
						LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) gridview_imgs.getLayoutParams();
						linearParams.height = 2 * PortraitSize + 40;
						gridview_imgs.setLayoutParams(linearParams);

					}
					adapter.notifyDataSetChanged();	
					TV_imgNumber.setText("图片数量: "+(listBitmap.size()-1)+"/8");
					MyApplication.getInstance().listBitmap=listBitmap;
					// Resets only the application's copy of isUpdate; the local field keeps its
					// value until the next tap or delete.
					MyApplication.getInstance().isUpdate =false;
				}	
		 }
		 
		 /**
		  * Records the file behind a shown image. It does nothing when the file is missing, and
		  * logo files replace the previous logo.
		  */
		 private void SavaBitMap(String path,int currentType,boolean isUpdate ){
			 File file = new File(path);
			if (file!=null && file.exists()){
				 if (currentType == TYPE_LOGO) {
					 logofile=file;
					 logoAdress=path;
					 MyApplication.getInstance().cameraImgFile=logofile;
					 MyApplication.getInstance().logoPath =logoAdress;
					}else if (currentType ==TYPE_SHOWGROUPIMG ){
						if (isUpdate ){
							imgFiles.remove(updatePosition);
							imgFiles.add(updatePosition,file);
						}
						else
							imgFiles.add(file);
						
						MyApplication.getInstance().imgFiles=imgFiles;
					}
			}
		 }
		 
		 @Override
		protected void onDestroy() {
			// Undoes the registration made in init.
			unregisterReceiver(mBroadcastReceiver);

			super.onDestroy();
		}
		 
		/**
		 * Each callback branches on the type code: 0 submits the certification, 1 uploads the logo
		 * file and 2 checks the name.
		 */
		Interactive interactive = new Interactive() {

			@Override
			public void onPreExecute(int type) {
			}

			@Override
			public Object doInBackground(Object params, int type) {				
				String param;
				if (type==0){
					 Map<String,String> map = new HashMap<String,String>();
					 // Sends logo_id and image_ids as they stand, so the type 1 upload must have
					 // stored logo_id first.
					 map.put("user_id",MyApplication.getInstance().getUser_id());
					 map.put("name",  et_name.getText().toString());
					 map.put("intro", et_introduction.getText().toString());
					 map.put("city_id", city_id);
					 map.put("district_id",district_id);
					 map.put("industry_id", company_industryone_ID);	
					 map.put("logo_id", logo_id);
					 map.put("image_ids", image_ids);
					 param = RequestDataManager.GetResultByParam("/api/companyauthentication/add", map);	
					 return param;
				}else if(type==1){//logo上传
					Map<String,String> map = new HashMap<String,String>();  
					map.put("user_id", ((MyApplication)getApplicationContext()).getUser_id());
					// Upload category 25 with logofile as the attached picture.
					map.put("type_id", "25");	
					param = RequestDataManager.GetResultByParamPic("/api/image/upload", map, logofile);	
					 return param;
				}else  if(type==2){
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", et_name.getText().toString().trim());
					param = RequestDataManager.GetResultByParam("/api/companyauthentication/checkname", map);	
					Log.w("tag", "tag-------------" + param);
					 return param;
				}
				return null;
			}
		
			@Override
			public void onPostExecute(Object param, int type) {
				// Result "0" means accepted, yet missing community ids in data still show the
				// failure toast. "25" means the name is taken, and any other result or a parse
				// error shows the generic failure text.
				if (type == 0) {
					CreataCommunity res = new CreataCommunity();
					try {
						res = JsonDataGetApi.getObject(String.valueOf(param), res);
						if ("0".equals(res.getResult())) {
							ToastUtil.showToastWaring(MyCompanyAttestationActivity.this, "上传成功");
							if (Tool.isEmpty(res.getData()) || Tool.isEmpty(res.getData()[0].getcommunity_id()))
								ToastUtil.showToastWaring(MyCompanyAttestationActivity.this, getString(R.string.dofile));

						}else if ("25".equals(res.getResult())){
							ToastUtil.showToastWaring(MyCompanyAttestationActivity.this, "社群名称已被占用");
						} else
							ToastUtil.showToastWaring(MyCompanyAttestationActivity.this, getString(R.string.dofile));

					} catch (Exception e) {
						ToastUtil.showToastWaring(MyCompanyAttestationActivity.this, getString(R.string.dofile));
						e.printStackTrace();
					}
				} else if (type == 1){
					Image image = new Image();
					try {
						image = JsonDataGetApi.getObject(String.valueOf(param), image);
						// Keeps the first image_id returned; an empty data array counts as a
						// failed upload.
						if (!Tool.isEmpty(image.getData()) && !Tool.isEmpty(image.getData()[0].image_id))
							logo_id = image.getData()[0].image_id;
						else
							ToastUtil.showToastWaring(MyCompanyAttestationActivity.this, "logo 上传失败！");

					} catch (Exception e) {
						ToastUtil.showToastWaring(MyCompanyAttestationActivity.this,  "logo 上传失败！");
					}

				}  else if (type == 2){
					OneResult res = new OneResult();
					try {
						res = JsonDataGetApi.getObject(String.valueOf(param), res);
						// Result "28" means the company is already certified. Other results and
						// parse failures are ignored.
						if ("28".equals(res.getResult())) {
							new MyAlartDialog(MyCompanyAttestationActivity.this, "公司认证提示", "该公司已认证请到发现中查找加入对应公司", "取消", "确定",
									new MyAlartDialog.DialogBtnClickListener() {
										@Override
										public void RightBtnOnClick(View v) {
											// Confirming clears both company flags, sends the
											// broadcast that switches to the find tab, clears
											// cached form data and closes the page.
											SharedPreferences preferences = MyCompanyAttestationActivity.this.getSharedPreferences("myCompany", MODE_PRIVATE);
											SharedPreferences.Editor editor = preferences.edit();
											editor.putBoolean("isCompany", false);
											editor.putBoolean("isCompanys", false);
											editor.commit();
											Intent intent = new Intent();
											intent.setAction("com.android.action.changetabfind");  
											MyCompanyAttestationActivity.this.sendBroadcast(intent, Constants.BROADCAST_PERMISSION);
											MyApplication.getInstance().initImgData();
											MyApplication.getInstance().bundle=null;
								
											finish();
										}

										@Override
										public void LeftBtnOnClick(View v) {
									
										}
									}).show();

						} 
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onCancelled(int type) {

			}
		};
		
		
		 private String company_industryone_ID ;
		 
		 private File logofile;
		 
		 protected String city_id;
		 protected String district_id;
		 protected String type_id;
		 protected String logo_id;
		 protected String image_ids;
	 // 关闭界面
		private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ((intent.getAction()).equals("close_CreateNewCommunityActivity")) {
					// 清空数据，关闭社群创建界面，清楚缓存数据。
					MyApplication.getInstance().initImgData();
					 MyApplication.getInstance().bundle=null;
					finish();
				}
			}
		};
		
		@Override
		protected void onResume() {
			super.onResume();
			// Runs after init and after every return, so the static location fields overwrite any
			// area text restored from the bundle.
			tv_position.setText(creatCompanypos);
			city_id = creatCompanyCityId;
			district_id = creatCompanyDisId;
			Log.i("MyLog", "city_id::" + city_id + ",district_id::"
					+ district_id);
		}
		
		/**
		 * Opens the industry list at the given parent id; the selection returns under requestCode.
		 */
		private void goIndustryPage(String father_id, int type, int requestCode) {
			Intent intent1 = new Intent();
			intent1.putExtra("father_id", father_id);
			intent1.putExtra("type", type);
			intent1.setClass(MyCompanyAttestationActivity.this, IndustryList_New_Activity.class);
			startActivityForResult(intent1, requestCode);
		}

}
