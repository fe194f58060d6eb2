/*
 * Drives the product form MyProductActivity end to end under Robolectric, against the in-process
 * backend that AppHarness starts for each test. Every test begins as a registered, logged-in user,
 * fills the form through the same pickers and editors a person taps, and then reads the product
 * back from the server or its Store. Screens started with startActivity go through leave(), next()
 * and back(), which pause and resume the one form controller held in shown. Screens started for a
 * result are opened directly, and their result is handed back with receiveResult. setUp clears the
 * static fields that hold picked values and the sticky events, so no test sees another's choices.
 */
package com.mobile.tcsm.jobs;

import static com.mobile.tcsm.jobs.MyProfileJobsTest.clickRow;
import static com.mobile.tcsm.jobs.MyProfileJobsTest.image;
import static com.mobile.tcsm.jobs.MyProfileJobsTest.open;
import static com.mobile.tcsm.jobs.MyProfileJobsTest.text;
import static com.mobile.tcsm.jobs.MyProfileJobsTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.brivaren.samecitybusiness.R;
import com.mobile.tcsm.AppHarness;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.jsonbean.Image;
import com.mobile.tcsm.jsonbean.ProductDetail;
import com.mobile.tcsm.location.MyCityActivity;
import com.mobile.tcsm.location.MyLocation;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.my.MyInfoEdit;
import com.mobile.tcsm.ui.my.MyProductActivity;
import com.mobile.tcsm.ui.my.MyProductDistrictActivity;
import com.mobile.tcsm.ui.publish.ProductDescriptionActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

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
import de.greenrobot.event.EventBus;

/** Jobs of the product form (MyProductActivity) and its pickers, run as a person does them. */
@RunWith(RobolectricTestRunner.class)
public class MyProductJobsTest {

	/**
	 * User id returned by registration, sent as user_id in the direct backend calls.
	 */
	private String me;
	/**
	 * The backend's own record of this user, read directly by assertions such as the empty
	 * product_id after a refused publish.
	 */
	private Store.User user;
	/**
	 * Controller of the form under test, set by form() or directly; leave() and back() act on it,
	 * so it must belong to the form a picker was opened from.
	 */
	private ActivityController<MyProductActivity> shown;

	@Before
	public void setUp() throws Exception {
		// The harness must be running before register and login, which go through its backend.
		AppHarness.start();
		me = AppHarness.register("13800000001", "secret1", "赵一");
		user = AppHarness.backend.store.user(me);
		AppHarness.login("13800000001", "secret1");
		// Without this, the first getNextStartedActivity in a test could return a screen started
		// during login rather than one the form started.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // those of the login
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// These statics hold the industry and region picks between screens; leftovers from an
		// earlier test would make the form look filled.
		MyProductActivity.id1 = MyProductActivity.id2 = MyProductActivity.id3 = MyProductActivity.id4 = null;
		MyProductActivity.name1 = MyProductActivity.name2 = MyProductActivity.name3 = MyProductActivity.name4 = null;
		MyProductActivity.productCity = MyProductActivity.productDistrict = null;
		MyProductActivity.productCityId = MyProductActivity.productDistrictId = null;
		MyInfoEdit.selectedCityName = MyInfoEdit.selectedHometown = null;
		MyLocation.mycityname = MyLocation.mydistrictname = null;
		// Lets the final assertion of newProductIsPublishedWithItsPicture see only the sticky
		// event that this publish posted.
		EventBus.getDefault().removeAllStickyEvents();
		// Coordinates for the location code; formChecksItsFieldsInOrder clears the latitude to
		// keep the fix from ever arriving.
		System.setProperty("tcsm.location.lat", "39.99");
		System.setProperty("tcsm.location.lng", "116.31");
	}

	@After
	public void tearDown() {
		// Cleared so the next test starts without coordinates or a spoken text that this one set.
		System.clearProperty("tcsm.location.lat");
		System.clearProperty("tcsm.location.lng");
		System.clearProperty("tcsm.speech.text");
		AppHarness.stop();
	}

	/** The product form, once its location fix has come in (publishing waits for it). */
	private MyProductActivity form(Intent intent) {
		// setup() takes the form through create, start and resume.
		shown = Robolectric.buildActivity(MyProductActivity.class, intent).setup();
		// Publishing is refused with "请等待定位完成" until the application bundle holds a latitude, so
		// every test that publishes must wait here.
		AppHarness.waitFor(() -> MyApplication.getInstance().bundle != null
				&& MyApplication.getInstance().bundle.getString("latitude") != null);
		// Runs any UI work queued on the main looper after the fix, so the returned form is
		// settled.
		shadowOf(Looper.getMainLooper()).idle();
		return shown.get();
	}

	private void leave() {
		// Matches the form being covered by a picker; back() relies on the form being stopped
		// first.
		shown.pause().stop();
	}

	private void back() {
		// Restart, start and resume make the form show the picks the picker left behind, as the
		// assertions after pickIndustry and pickRegion check.
		shown.restart().start().resume();
	}

	/**
	 * Consumes the next intent that from started and builds the activity it names; a missing
	 * intent fails with a NullPointerException.
	 */
	private static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** Drills down the industry list to the leaf and saves it. */
	private void pickIndustry(MyProductActivity a, String... path) throws Exception {
		// Opens the first level of the industry list; the form goes to the back before that level
		// is built.
		a.findViewById(R.id.product_industrytwo_txt).performClick();
		leave();
		Activity level = next(a);
		for (String title : path) {
			// A tap either starts a deeper level or, at the leaf, only selects the row on the
			// current screen.
			clickRow((ListView) level.findViewById(R.id.industrylist), title);
			// peek leaves the intent queued, so next() can still take it when a deeper level was
			// started.
			Intent deeper = shadowOf(level).peekNextStartedActivity();
			if (deeper != null) {
				level = next(level);
			}
		}
		// Saving happens on the last level reached, not on the form.
		level.findViewById(R.id.btn_login).performClick(); // 保存
		// A finished level shows that the save was accepted.
		assertTrue(level.isFinishing());
		back();
	}

	private static void describe(MyProductActivity a, String description) throws Exception {
		// The description editor is started for a result, so the form is not paused here and no
		// back() follows.
		a.findViewById(R.id.product_depict).performClick();
		IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		Activity editor = open(ProductDescriptionActivity.class, asked.intent);
		((EditText) editor.findViewById(R.id.description)).setText(description);
		editor.findViewById(R.id.btn_login).performClick();
		// Hands the editor's own result code and intent to the form, as the system would on
		// return.
		shadowOf(a).receiveResult(asked.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	private void pickRegion(MyProductActivity a, String city, String district) throws Exception {
		a.findViewById(R.id.product_district_txt).performClick();
		leave();
		// The city list comes first, then the city's district list; tapping a district closes the
		// picker.
		Activity cities = next(a);
		clickRow((ListView) cities.findViewById(R.id.district_list), city);
		Activity districts = next(cities);
		clickRow((ListView) districts.findViewById(R.id.district_list), district);
		assertTrue(districts.isFinishing());
		back();
	}

	private static void addPicture(MyProductActivity a, File picture) {
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		// The last cell of the grid is the add cell; with an adapter count of 3 the tap goes to
		// position 2.
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
		// The add cell opens a pop-up; BtnFromXC chooses the album.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.BtnFromXC).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(picture.getPath());
		// Answers the album request as a picker would: RESULT_OK with the one path in the
		// "pic_paths" list.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pic_paths", paths));
	}

	private static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/** My product as the server keeps it. */
	private ProductDetail.DataActivity product() throws Exception {
		// Asks the server's getdetail endpoint for user.product_id and returns the first entry;
		// product_id is only set once a product has been saved.
		return JsonDataGetApi.getObject(RequestDataManager.GetResultByParam("/api/product/getdetail",
				AppHarness.params("product_id", user.product_id)), new ProductDetail()).getData()[0];
	}

	@Test
	public void newProductIsPublishedWithItsPicture() throws Exception {
		// An intent without extras opens the form for a new product.
		MyProductActivity a = form(new Intent());
		// I have no product yet: the form's loading dialog goes away on the refusal
		AppHarness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		type(a, R.id.produc_tname, "智能插座");
		pickIndustry(a, "电子电工", "电工电气", "开关插座", "墙壁开关");
		assertEquals("墙壁开关", text(a, R.id.product_industrytwo_txt));
		describe(a, "手机远程控制的插座");
		pickRegion(a, "北京市", "海淀区");
		assertEquals("北京市 海淀区", text(a, R.id.product_district_txt));
		type(a, R.id.product_price_txt, "99");
		File picture = image("plug");
		// Read before adding, so the later comparison shows the form left the gallery file
		// unchanged.
		byte[] picked = Files.readAllBytes(picture.toPath());
		addPicture(a, picture);
		// The counter reads pictures held out of eight.
		assertEquals("1/8", text(a, R.id.my_product_txt));
		assertArrayEquals(picked, Files.readAllBytes(picture.toPath())); // the gallery keeps its picture
		a.findViewById(R.id.btn_login).performClick();
		// The publish completes asynchronously; the form finishes only once it succeeds.
		AppHarness.waitFor(a::isFinishing);
		ProductDetail.DataActivity saved = product();
		// Joining the fields checks all three in a single assertion.
		assertEquals("智能插座 手机远程控制的插座 99", saved.name + " " + saved.desc + " " + saved.price);
		assertEquals("101 202 304 407", saved.industry_level1 + " " + saved.industry_level2 + " "
				+ saved.industry_level3 + " " + saved.industry_level4);
		assertEquals("1494 110108", saved.city_id + " " + saved.district_id);
		assertEquals(1, saved.images.length);
		assertEquals(picture.getName(), AppHarness.backend.store.images.get(saved.images[0].image_id).name);
		// Product pictures are stored with type "19", the same type savedProduct uploads with.
		assertEquals("19", AppHarness.backend.store.images.get(saved.images[0].image_id).type_id);
		// A successful publish leaves EVENTBUS_SHOW_SHARE as the sticky String event.
		assertEquals(MyInfoEdit.EVENTBUS_SHOW_SHARE, EventBus.getDefault().getStickyEvent(String.class));
	}

	/** A product of mine saved on the server with two pictures; returns the picture ids. */
	private String[] savedProduct() throws Exception {
		// Uploads two pictures with type "19", then saves a full product naming both ids
		// comma-joined, and asserts the result code is "0".
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++) {
			ids[i] = JsonDataGetApi.getObject(RequestDataManager.GetResultByParamPic("/api/image/upload",
					AppHarness.params("user_id", me, "type_id", "19"), image("p" + i)), new Image()).getData()[0].image_id;
		}
		assertEquals("0", AppHarness.result("/api/product/save", "user_id", me, "name", "智能插座", "desc", "远程控制",
				"industry_level1", "101", "industry_level2", "202", "industry_level3", "304", "industry_level4", "407",
				"city_id", "1494", "district_id", "110108", "price", "99", "image_ids", ids[0] + "," + ids[1]));
		return ids;
	}

	/** The product form as the profile's product row opens it. */
	private MyProductActivity formFromProfile() throws Exception {
		MyInfoEdit info = open(MyInfoEdit.class, new Intent());
		// The profile row shows the product name only once the profile has loaded it.
		AppHarness.waitFor(() -> text(info, R.id.product_desc).equals(user.product_name));
		info.findViewById(R.id.Product).performClick();
		// Opens the form with the intent the product row started, so it carries whatever the row
		// passes.
		MyProductActivity a = form(shadowOf(info).getNextStartedActivity());
		// A filled name field shows that the form has loaded the saved product.
		AppHarness.waitFor(() -> text(a, R.id.produc_tname).length() > 0);
		return a;
	}

	@Test
	public void myProductIsLoadedIntoTheForm() throws Exception {
		savedProduct();
		MyProductActivity a = formFromProfile();
		assertEquals("智能插座", text(a, R.id.produc_tname));
		assertEquals("墙壁开关", text(a, R.id.product_industrytwo_txt));
		assertEquals("远程控制", text(a, R.id.product_depict));
		assertEquals("北京市 海淀区", text(a, R.id.product_district_txt));
		assertEquals("99", text(a, R.id.product_price_txt));
		// Both pictures from savedProduct are counted.
		assertEquals("2/8", text(a, R.id.my_product_txt));
	}

	@Test
	public void aDeletedPictureIsLeftOutOfThePublish() throws Exception {
		String[] ids = savedProduct();
		MyProductActivity a = formFromProfile();
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		// a tap on a picture offers to replace it; the person cancels
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.BtnCancel).performClick();
		// Deletes the second picture through its own delete icon; the count drops from 2/8 to 1/8.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.deleteImg).performClick();
		assertEquals("1/8", text(a, R.id.my_product_txt));
		a.findViewById(R.id.btn_login).performClick();
		AppHarness.waitFor(a::isFinishing);
		assertEquals(1, product().images.length);
		assertEquals(ids[0], product().images[0].image_id);
	}

	@Test
	public void resetFormIsPublishedAfresh() throws Exception {
		savedProduct();
		MyProductActivity a = formFromProfile();
		// Clears every field and picture of the loaded product.
		a.findViewById(R.id.empty_btn).performClick();
		assertEquals("0/8", text(a, R.id.my_product_txt));
		a.findViewById(R.id.btn_login).performClick();
		// Each publish attempt stops at the first empty field and names it in a toast.
		assertEquals("请填写产品名称!", toast());
		type(a, R.id.produc_tname, "智能开关");
		a.findViewById(R.id.btn_login).performClick();
		assertEquals("请选择行业!", toast());
		pickIndustry(a, "电子电工", "电工电气", "电线电缆", "通信电缆");
		describe(a, "手机控制的开关");
		a.findViewById(R.id.btn_login).performClick();
		assertEquals("请选择区域!", toast());
		pickRegion(a, "上海市", "徐汇区");
		type(a, R.id.product_price_txt, "59");
		File picture = image("switch");
		addPicture(a, picture);
		a.findViewById(R.id.btn_login).performClick();
		AppHarness.waitFor(a::isFinishing);
		ProductDetail.DataActivity saved = product();
		// The new leaf and region replace the ones saved by savedProduct.
		assertEquals("智能开关 406 1514 310104", saved.name + " " + saved.industry_level4 + " " + saved.city_id + " "
				+ saved.district_id);
		assertEquals(picture.getName(), AppHarness.backend.store.images.get(saved.images[0].image_id).name);
	}

	@Test
	public void formChecksItsFieldsInOrder() throws Exception {
		// Without a latitude, form() would wait forever, so the form is built directly below.
		System.clearProperty("tcsm.location.lat"); // no location fix yet
		shown = Robolectric.buildActivity(MyProductActivity.class, new Intent()).setup();
		MyProductActivity a = shown.get();
		// One message per check, in the order the form makes them; each pass fills the field just
		// named, so the next click reaches the next check.
		String[] expected = { "请填写产品名称!", "请选择行业!", "请输入产品描述!", "请选择区域!", "请输入单价!", "请等待定位完成" };
		for (int i = 0; i < expected.length; i++) {
			a.findViewById(R.id.btn_login).performClick();
			assertEquals(expected[i], toast());
			// After the fifth pass every field is filled, and only the missing fix remains to
			// refuse the sixth click.
			if (i == 0) {
				type(a, R.id.produc_tname, "智能插座");
			} else if (i == 1) {
				pickIndustry(a, "电子电工", "电工电气", "开关插座", "墙壁开关");
			} else if (i == 2) {
				describe(a, "远程控制");
			} else if (i == 3) {
				pickRegion(a, "北京市", "海淀区");
			} else if (i == 4) {
				type(a, R.id.product_price_txt, "99");
			}
		}
		// An empty product_id shows that no attempt reached the server.
		assertEquals("", user.product_id);
	}

	@Test
	public void discardingAsksFirst() {
		MyProductActivity a = form(new Intent());
		type(a, R.id.produc_tname, "智能插座");
		// Discarding a filled form asks for confirmation in a dialog.
		a.findViewById(R.id.btn_type).performClick();
		// The left button keeps the form open.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		assertTrue(!a.isFinishing());
		a.findViewById(R.id.btn_type).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		assertTrue(a.isFinishing());
		// Confirming finishes the form and clears the application bundle that held the location
		// fix.
		assertEquals(null, MyApplication.getInstance().bundle);
	}

	@Test
	public void spokenNameGoesIntoTheNameField() {
		System.setProperty("tcsm.speech.text", "智能插座");
		MyProductActivity a = form(new Intent());
		// The spoken text goes into the focused field, so the name field takes focus first.
		a.findViewById(R.id.produc_tname).requestFocus();
		a.findViewById(R.id.voice_btn).performClick();
		AppHarness.waitFor(() -> text(a, R.id.produc_tname).equals("智能插座"));
	}

	@Test
	public void currentLocationFillsTheRegion() throws Exception {
		MyProductActivity a = form(new Intent());
		a.findViewById(R.id.product_district_txt).performClick();
		leave();
		Activity cities = next(a);
		// The city list shows the current location once it has resolved it from the coordinates.
		AppHarness.waitFor(() -> text(cities, R.id.loc_info).contains("北京市"));
		cities.findViewById(R.id.loc_info).performClick();
		assertTrue(cities.isFinishing());
		back();
		// Tapping the location row picks both city and district and fills the form's static ids.
		assertEquals("北京市 东城区", text(a, R.id.product_district_txt));
		assertEquals("1494", MyProductActivity.productCityId);
		assertEquals("110101", MyProductActivity.productDistrictId);
	}

	@Test
	public void registrationCityFromTheListOpensItsDistricts() throws Exception {
		// Opens the region list in registration mode, with the phone and password carried along.
		Intent intent = new Intent().putExtra("father_city_id", "0").putExtra("type", 0).putExtra("register", true)
				.putExtra("currentUsedRegisterPhoneNum", "13800000002").putExtra("currentUsedPassword", "secret2");
		MyProductDistrictActivity a = open(MyProductDistrictActivity.class, intent);
		clickRow((ListView) a.findViewById(R.id.district_list), "天津市");
		Intent tianjin = shadowOf(a).getNextStartedActivity();
		assertEquals(MyCityActivity.class.getName(), tianjin.getComponent().getClassName());
		// The district screen receives the chosen city's id and the password passed through.
		assertEquals("1535", tianjin.getStringExtra("city_id"));
		assertEquals("secret2", tianjin.getStringExtra("currentUsedPassword"));
		// The first city chosen is also kept in the tcsm_settings preferences.
		assertEquals("1535", a.getSharedPreferences("tcsm_settings", 0).getString("firstcity", ""));
		// Exactly one screen is started for the tap.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}
}
