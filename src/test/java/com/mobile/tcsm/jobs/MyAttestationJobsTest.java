/*
 * Drives the verification screens of the "我的" tab end to end under Robolectric, clicking views and
 * typing text as a person would. Each test starts the harness with one registered, logged-in user
 * and opens a screen. The helpers picked, addPicture and chooseLogo answer for the picture picker,
 * album and crop screens by handing results back through receiveResult. Outcomes are checked in
 * the views, toasts, started intents, shared preferences and the backend store. setUp clears
 * static fields of the company, info edit and product screens so values left by an earlier test do
 * not reach the next one.
 */
package com.mobile.tcsm.jobs;

import static com.mobile.tcsm.jobs.MyProfileJobsTest.clickRow;
import static com.mobile.tcsm.jobs.MyProfileJobsTest.image;
import static com.mobile.tcsm.jobs.MyProfileJobsTest.open;
import static com.mobile.tcsm.jobs.MyProfileJobsTest.text;
import static com.mobile.tcsm.jobs.MyProfileJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivaren.samecitybusiness.R;
import com.mobile.tcsm.AppHarness;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.ui.addressbook.CreateCommunityReviewActivity;
import com.mobile.tcsm.ui.my.MyAttestationActivity;
import com.mobile.tcsm.ui.my.MyCompanyAttestationActivity;
import com.mobile.tcsm.ui.my.MyInfoEdit;
import com.mobile.tcsm.ui.my.MyNameAttestationActivity;
import com.mobile.tcsm.ui.my.MyProductActivity;
import com.mobile.tcsm.utils.CommonUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import backend.Store;

/** Jobs of the verification screens of the "我的" tab, run as a person does them. */
@RunWith(RobolectricTestRunner.class)
public class MyAttestationJobsTest {

	/**
	 * Id returned by register, used once to look up the user's record in the backend store.
	 */
	private String me;
	/**
	 * The store's record for the logged-in user: tests write its verification fields to set what
	 * the server reports, and read them after a submit.
	 */
	private Store.User user;

	/**
	 * The order matters: the harness must be started before register, and login needs the
	 * registered phone and password; clearing the started activities afterwards means
	 * getNextStartedActivity in a test only sees what that test started.
	 */
	@Before
	public void setUp() throws Exception {
		AppHarness.start();
		me = AppHarness.register("13800000001", "secret1", "赵一");
		user = AppHarness.backend.store.user(me);
		AppHarness.login("13800000001", "secret1");
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // those of the login
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The chained assignment sets both creatCompanypos and creatCompanyCityId to null.
		MyCompanyAttestationActivity.creatCompanypos = MyCompanyAttestationActivity.creatCompanyCityId = null;
		MyCompanyAttestationActivity.creatCompanyDisId = null;
		MyInfoEdit.selectedCityName = MyInfoEdit.selectedHometown = null;
		MyProductActivity.productDistrict = null;
	}

	/**
	 * Stopping the harness after every test lets the next setUp start it from scratch.
	 */
	@After
	public void tearDown() {
		AppHarness.stop();
	}

	/**
	 * Sets the text directly, without key events; a view of another type fails the cast with
	 * ClassCastException.
	 */
	private static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/** The picture picker (ui.photo.MainActivity) answers with the chosen files. */
	private static Intent picked(File... files) {
		// Paths go under "pic_paths" in the order given, so uploadedNames can compare names in
		// that order; with no files the list is empty.
		ArrayList<String> paths = new ArrayList<String>();
		for (File f : files) {
			paths.add(f.getPath());
		}
		return new Intent().putStringArrayListExtra("pic_paths", paths);
	}

	/**
	 * Person status "2" and company status "1" are written to the store before the page loads
	 * them.
	 */
	@Test
	public void verificationStatesAreShown() {
		user.is_person_authenticated = "2";
		user.is_company_authenticated = "1";
		MyAttestationActivity a = open(MyAttestationActivity.class, new Intent());
		// The labels only change once the loaded status has been applied, so waiting for the name
		// label means the company checks below see the loaded state.
		AppHarness.waitFor(() -> a.findViewById(R.id.tvCondition_name).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.tvCondition_company).getVisibility());
		assertEquals(R.drawable.mycomicon,
				shadowOf(((android.widget.ImageView) a.findViewById(R.id.iconcom_img)).getDrawable()).getCreatedFromResId());
		assertFalse(a.findViewById(R.id.shimingatt).hasOnClickListeners()); // under review: nothing to open
	}

	/**
	 * With the new user's default statuses both sections are clickable.
	 */
	@Test
	public void unverifiedSectionsOpenTheirForms() {
		MyAttestationActivity a = open(MyAttestationActivity.class, new Intent());
		// Click listeners appear only after the status has loaded, so the test waits for one
		// before clicking.
		AppHarness.waitFor(() -> a.findViewById(R.id.shimingatt).hasOnClickListeners());
		a.findViewById(R.id.shimingatt).performClick();
		assertEquals(MyNameAttestationActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The name form opens on top of the page, while the company form below finishes it.
		assertFalse(a.isFinishing());
		a.findViewById(R.id.companyatt).performClick();
		assertEquals(MyCompanyAttestationActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/** Adds the picture through the pop-up's album button and the picker's answer. */
	private static void addPicture(MyNameAttestationActivity a, File picture) {
		// The pop-up's album handler OpenXCBtnClick is called directly rather than through the
		// pop-up's button.
		a.findViewById(R.id.btn_addPic).performClick();
		a.OpenXCBtnClick(null);
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		// The picker is asked for the free slots: 2 minus the thumbnails already shown, so 2 on
		// the first call and 1 on the second.
		assertEquals(2 - ((LinearLayout) a.findViewById(R.id.layout_addPic)).getChildCount(),
				pick.intent.getIntExtra("count", 0));
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked(picture));
	}

	/**
	 * Splits the comma-separated "image_ids" of a sent application, checks each image was stored
	 * with type_id "27", and returns the file names in id order; a missing "image_ids" would throw
	 * NullPointerException.
	 */
	private List<String> uploadedNames(Map<String, String> application) {
		List<String> names = new ArrayList<String>();
		for (String id : application.get("image_ids").split(",")) {
			assertEquals("27", AppHarness.backend.store.images.get(id).type_id);
			names.add(AppHarness.backend.store.images.get(id).name);
		}
		return names;
	}

	/**
	 * Two pictures are added and the first removed, so only the back photo may be uploaded with
	 * the form.
	 */
	@Test
	public void nameVerificationIsSentWithTheIdPhotosKept() throws Exception {
		MyNameAttestationActivity a = open(MyNameAttestationActivity.class, new Intent());
		type(a, R.id.truename_etxt, "赵一");
		type(a, R.id.idcard_etxt, "110101199001010011");
		addPicture(a, image("front"));
		File photo = image("back");
		addPicture(a, photo);
		LinearLayout thumbnails = (LinearLayout) a.findViewById(R.id.layout_addPic);
		assertEquals(View.GONE, a.findViewById(R.id.btn_addPic).getVisibility()); // two at most
		// Removing the front thumbnail frees a slot, which brings the add button back.
		thumbnails.getChildAt(0).findViewById(R.id.deleteImg).performClick();
		assertEquals(1, thumbnails.getChildCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_addPic).getVisibility());
		a.findViewById(R.id.btn_login).performClick();
		// The form only finishes after a successful submit, so this waits for the server's answer.
		AppHarness.waitFor(a::isFinishing);
		assertEquals("上传成功", toast());
		assertEquals("2", user.is_person_authenticated);
		Map<String, String> sent = AppHarness.backend.store.personAuthentications.get(0);
		assertEquals("110101199001010011", sent.get("idcard"));
		assertEquals(Arrays.asList(photo.getName()), uploadedNames(sent));
	}

	/**
	 * Fields are checked in order, name then id card, one toast per click; the third click reaches
	 * the server.
	 */
	@Test
	public void nameVerificationChecksItsFieldsAndTheAnswer() {
		MyNameAttestationActivity a = open(MyNameAttestationActivity.class, new Intent());
		a.findViewById(R.id.btn_login).performClick();
		assertEquals("请填写姓名!", toast());
		type(a, R.id.truename_etxt, "赵一");
		a.findViewById(R.id.btn_login).performClick();
		assertEquals("请填写身份证号码!", toast());
		user.is_person_authenticated = "2"; // already sent once: the server refuses
		type(a, R.id.idcard_etxt, "110101199001010011");
		a.findViewById(R.id.btn_login).performClick();
		AppHarness.waitFor(() -> "操作失败".equals(toast()));
		// After the refusal the latest dialog is closed and the form stays open for another try.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.isFinishing());
	}

	@Test
	public void nameVerificationFormComesBackAfterTheCameraRecreatedIt() throws Exception {
		// Built through a controller so the activity can be recreated the way the system does it.
		ActivityController<MyNameAttestationActivity> c = Robolectric
				.buildActivity(MyNameAttestationActivity.class, new Intent()).setup();
		type(c.get(), R.id.truename_etxt, "赵一");
		type(c.get(), R.id.idcard_etxt, "110101199001010011");
		File fromAlbum = image("album");
		addPicture(c.get(), fromAlbum);
		// The camera is expected to write to MyApplication's imgDir, so the test puts the shot
		// there itself; the parent directory is created first because Files.copy fails without it.
		c.get().OpenCameraBtnClick(null);
		File shot = new File(MyApplication.getInstance().imgDir);
		shot.getParentFile().mkdirs();
		Files.copy(image("shot").toPath(), shot.toPath());
		// the system drops the form while the camera is in front, and again later
		c.recreate();
		// The result reaches the recreated instance with no data, so the picture must be read from
		// imgDir.
		shadowOf(c.get()).callOnActivityResult(MyNameAttestationActivity.REQUEST_CODE_IMAGE_CAMERA,
				Activity.RESULT_OK, null);
		// A second recreate after the result checks that the added shot survives as well as the
		// typed fields.
		c.recreate();
		MyNameAttestationActivity a = c.get();
		assertEquals("赵一", text(a, R.id.truename_etxt));
		// Two thumbnails: the album picture and the camera shot.
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.layout_addPic)).getChildCount());
		a.findViewById(R.id.btn_login).performClick();
		AppHarness.waitFor(a::isFinishing);
		assertEquals(Arrays.asList(fromAlbum.getName(), shot.getName()),
				uploadedNames(AppHarness.backend.store.personAuthentications.get(0)));
	}

	/** Chooses a logo from the album and lets the crop screen answer with the cropped picture. */
	private static void chooseLogo(Activity a) throws Exception {
		// Creates the "avatar" folder under MOREFUN_PATH before the crop answer arrives; the
		// review test later checks that the logo file exists.
		new File(CommonUtils.MOREFUN_PATH + "avatar").mkdirs();
		a.findViewById(R.id.img_logo_company).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.BtnFromXC).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		// The album answers with a file Uri, after which the form starts a crop request, answered
		// here with a 132 by 132 bitmap under "data".
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("logo"))));
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(132, 132, Bitmap.Config.ARGB_8888)));
	}

	/**
	 * Fills every field of the company form through the screens it opens and checks what it hands
	 * to the review page.
	 */
	@Test
	public void companyFormLeadsToTheReviewPage() throws Exception {
		ActivityController<MyCompanyAttestationActivity> c = Robolectric
				.buildActivity(MyCompanyAttestationActivity.class, new Intent()).setup();
		MyCompanyAttestationActivity a = c.get();
		type(a, R.id.et_name_company, "同城科技");

		a.findViewById(R.id.company_industryone_txt).performClick();
		// Each chooser is opened with the form's own request intent, used as a person would, and
		// its result code and intent are relayed back to the form.
		IntentForResult industry = shadowOf(a).getNextStartedActivityForResult();
		Activity industries = open(com.mobile.tcsm.ui.find.IndustryList_New_Activity.class, industry.intent);
		clickRow((ListView) industries.findViewById(R.id.industrylist), "信息技术服务");
		shadowOf(a).receiveResult(industry.intent, shadowOf(industries).getResultCode(),
				shadowOf(industries).getResultIntent());

		a.findViewById(R.id.et_introduction_company).performClick();
		IntentForResult intro = shadowOf(a).getNextStartedActivityForResult();
		Activity editor = open(com.mobile.tcsm.ui.publish.ProductDescriptionActivity.class, intro.intent);
		type(editor, R.id.description, "做本地商务社交");
		editor.findViewById(R.id.btn_login).performClick();
		shadowOf(a).receiveResult(intro.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

		chooseLogo(a);

		// The place comes back without an activity result: the form is paused and stopped while
		// the city and district lists run, and shows the choice only after it is restarted and
		// resumed.
		a.findViewById(R.id.layout_position_company).performClick();
		c.pause().stop();
		IntentForResult position = shadowOf(a).getNextStartedActivityForResult();
		Activity cities = open(com.mobile.tcsm.ui.my.MyProductDistrictActivity.class, position.intent);
		clickRow((ListView) cities.findViewById(R.id.district_list), "北京市");
		// Choosing a city starts the district list, which is opened with that started intent.
		Activity districts = open(com.mobile.tcsm.location.MyCityActivity.class, shadowOf(cities).getNextStartedActivity());
		clickRow((ListView) districts.findViewById(R.id.district_list), "东城区");
		c.restart().start().resume();
		assertEquals("北京市  东城区", text(a, R.id.tv_position_company));

		GridView grid = (GridView) a.findViewById(R.id.gridview_imgs_company);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0); // the add cell
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.BtnFromXC).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		// With no showcase pictures yet all 8 slots are free, and after one picture the label
		// reads 1 of 8.
		assertEquals(8, pick.intent.getIntExtra("count", 0));
		File showcase = image("show");
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked(showcase));
		assertEquals("图片数量: 1/8", text(a, R.id.imgNumber_company));

		// Submitting only starts the review page; the assertions below read everything the form
		// passes on as extras.
		a.findViewById(R.id.btn_login).performClick();
		Intent review = shadowOf(a).getNextStartedActivity();
		assertEquals(CreateCommunityReviewActivity.class.getName(), review.getComponent().getClassName());
		assertEquals("同城科技", review.getStringExtra("et_name"));
		assertEquals("做本地商务社交", review.getStringExtra("et_introduction"));
		assertEquals("1", review.getStringExtra("company_industryone_ID"));
		assertEquals("1494", review.getStringExtra("city_id"));
		assertEquals("110101", review.getStringExtra("district_id"));
		assertEquals(showcase.getPath(), review.getStringExtra("groupImgAdress"));
		assertTrue(new File(review.getStringExtra("logoAdress")).exists());
		assertTrue(review.getBooleanExtra("isCompany", false));
	}

	/**
	 * Checks run in order name, introduction, logo, place: three show an error on the field, the
	 * logo a toast.
	 */
	@Test
	public void companyFormChecksItsFields() throws Exception {
		MyCompanyAttestationActivity a = open(MyCompanyAttestationActivity.class, new Intent());
		a.findViewById(R.id.btn_login).performClick();
		assertEquals("请填写名称", ((TextView) a.findViewById(R.id.et_name_company)).getError().toString());
		type(a, R.id.et_name_company, "同城科技");
		a.findViewById(R.id.btn_login).performClick();
		assertEquals("请填写简介", ((TextView) a.findViewById(R.id.et_introduction_company)).getError().toString());
		((TextView) a.findViewById(R.id.et_introduction_company)).setText("做本地商务社交");
		a.findViewById(R.id.btn_login).performClick();
		assertEquals("请上传logo图片", toast());
		chooseLogo(a);
		// Clears what chooseLogo started so the null check below proves no review page was opened.
		shadowOf(a).clearNextStartedActivities();
		a.findViewById(R.id.btn_login).performClick();
		assertEquals("请选择地点", ((TextView) a.findViewById(R.id.tv_position_company)).getError().toString());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	/**
	 * Another user's company of the same name is added through the API first, with result "0".
	 */
	@Test
	public void aVerifiedCompanyNameSendsTheUserToFind() throws Exception {
		String other = AppHarness.register("13800000002", "secret2", "钱二");
		assertEquals("0", AppHarness.result("/api/companyauthentication/add", "user_id", other, "name", "同城科技"));
		MyCompanyAttestationActivity a = open(MyCompanyAttestationActivity.class, new Intent());
		type(a, R.id.et_name_company, "同城科技");
		// Typing the taken name brings up a dialog while the form stays open.
		AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		assertTrue(a.isFinishing());
		// The right button finishes the form, stores isCompany false under "myCompany" and sends
		// the change-tab-to-find broadcast as the last one.
		assertFalse(a.getSharedPreferences("myCompany", Context.MODE_PRIVATE).getBoolean("isCompany", true));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.android.action.changetabfind", sent.get(sent.size() - 1).getAction());
	}
}
