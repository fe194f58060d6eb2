/*
 * Shows one news item: its title, its time, its HTML content in a WebView and its images stacked
 * below. init sets up the WebView and sends request code 0. doInBackground asks
 * /api/news/getdetail for the news_id given in the starting intent, and onPostExecute fills the
 * views from the first entry of the returned data. Each image gets an ImageView as wide as the
 * screen less side margins, with its height kept in the image's own ratio, and is loaded through
 * ImageLoader.
 */
package com.mobile.tcsm.ui.businessmess;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.k.app.Log;
import com.mobile.tcsm.BaseActivity;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.jsonbean.BusinessNewsDetail;
import com.mobile.tcsm.services.Interactive;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.utils.ActivityUtil;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.Tool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivaren.samecitybusiness.R;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: BusinessNewsDetailActivity
 * @Description: 商情快报详情页面
 */
public class BusinessNewsDetailActivity extends BaseActivity {

	private WebView content;
	private BusinessNewsDetail detail;

	private TextView time;
	private TextView title;
	private WebSettings webSettings;
	private LinearLayout images;
	/**
	 * Images are cached in memory and on disk and decoded as RGB_565, two bytes per pixel. Each
	 * view is cleared before its image loads.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
			.build();

	@Override
	public void init() {
		setTitleString("商情快报");
		title = (TextView) findViewById(R.id.news_detail_title);
		content = (WebView) findViewById(R.id.news_detail_content);
		webSettings = content.getSettings();
		// SINGLE_COLUMN fits the content into one column the width of the view, and pages that
		// declare no charset are read as UTF-8.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setDefaultTextEncodingName("utf-8");
		time = (TextView) findViewById(R.id.news_detail_time);
		images = (LinearLayout) findViewById(R.id.images);
		DialogUtils.startProgressDialog(this);
		exeRequest(0, null, interactive);
	}

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.business_news_detail;
	}

	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	@Override
	protected void RightTopButtonClick() {

	}

	@Override
	protected void VoiceButtonClick() {

	}

	@Override
	protected void onBackKeyDown() {
		finish();
	}

	Interactive interactive = new Interactive() {
		@Override
		public void onPreExecute(int what) {
		}

		@Override
		public Object doInBackground(Object obj, int what) {
			String results = null;
			switch (what) {
			case 0:
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", MyApplication.getInstance().getUser_id());
				// The news_id extra is read from the starting intent on the background thread.
				params.put("news_id",
						getIntent().getStringExtra("news_id"));
				results = RequestDataManager.GetResultByParam(
						"/api/news/getdetail", params);
				Log.i("MyLog", "获取商情快报列表   URL_NEWSDETAIL:::" + results);
				break;

			default:
				break;
			}
			return results;
		}

		@Override
		public void onPostExecute(Object obj, int what) {
			if (what == 0) {
				detail = new BusinessNewsDetail();
				try {
					// Any answer, or none, closes the dialog.
					DialogUtils.DismissProgressDialog();
					if (!Tool.isEmpty(obj)) {
						detail = JsonDataGetApi.getObject(
								String.valueOf(obj), detail);
						if ("0".equals(detail.getResult())) {
							// Only the first entry of data is used; its title and formatted_time
							// go straight into the views.
							title.setText(detail.getData()[0].title);
							time.setText(detail.getData()[0].formatted_time);
							
							// The content is plain HTML text, loaded as UTF-8 with no base URL.
							content.loadDataWithBaseURL(null,
									detail.getData()[0].content,
									"text/html", "utf-8", null);

							// Views are added to the images layout in the order of the images
							// array, below any added earlier.
							for (int i = 0; i < detail.getData()[0].images.length; i++) {
								ImageView iv = new ImageView(
										BusinessNewsDetailActivity.this);
								// 10dp of padding above and below separates the images.
								iv.setPadding(0, ActivityUtil.dip2px(
										BusinessNewsDetailActivity.this, 10),
										0, ActivityUtil.dip2px(
												BusinessNewsDetailActivity.this,
												10));
								iv.setScaleType(ImageView.ScaleType.FIT_XY);
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								// The width is the screen width less 20dp twice. For example, with
								// SCREEN_WIDTH 1080 and 20dp as 60px, the width is 960.
								lp.width = ActivityUtil.SCREEN_WIDTH- ActivityUtil.dip2px(BusinessNewsDetailActivity.this, 20)*2;
								// The height keeps the image's ratio by multiplying before
								// dividing. An 800 by 600 image at width 960 gets 960 * 600 / 800
								// = 720.
								lp.height = (int) (lp.width
										* detail.getData()[0].images[i].height / detail
										.getData()[0].images[i].width);

								lp.gravity = Gravity.CENTER;
								iv.setLayoutParams(lp);
								ImageLoader
										.getInstance()
										.displayImage(
												detail.getData()[0].images[i].image_url,
												iv, options);
								images.addView(iv);
							}

						} 
					}
				} catch (Exception e) {
					// An exception stops the remaining steps, including any images not yet added,
					// and is printed; the dialog was already closed.
					e.printStackTrace();
				}
			}

		}

		@Override
		public void onCancelled(int what) {

		}
	};
}
