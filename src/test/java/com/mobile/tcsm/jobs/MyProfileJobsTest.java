/*
 * Drives the profile editor MyInfoEdit and each of its field editors under Robolectric, against
 * the in-process backend that AppHarness starts. Tests seed the backend's user record directly,
 * open the profile with profile(), work a row as a person would, and then check both the stored
 * record and the text shown. Editors started for a result are opened by row(), which keeps the
 * request in asked; returnTo() hands their result back. Screens started plainly go through next(),
 * which stops the profile, and back(), which brings it to the front again. The static helpers
 * open, text, toast, clickRow and image are shared with MyProductJobsTest.
 */
package com.mobile.tcsm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivaren.samecitybusiness.R;
import com.mobile.tcsm.AppHarness;
import com.mobile.tcsm.dialog.ShareDialogFragment;
import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.ui.find.IndustryListActivity;
import com.mobile.tcsm.ui.my.MyHobbyActivity;
import com.mobile.tcsm.ui.my.MyInfoEdit;
import com.mobile.tcsm.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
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
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Jobs of the profile editor (MyInfoEdit) and its field editors, run as a person does them. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileJobsTest {

	/**
	 * User id from registration, used to look the user up and to compare ids.
	 */
	private String me;
	/**
	 * The backend's record of this user; tests write to it before opening the profile and read it
	 * after each edit.
	 */
	private Store.User user;
	/**
	 * The latest request made through row(); returnTo answers it, so no other row() call may come
	 * in between.
	 */
	private IntentForResult asked;
	/**
	 * Controller of the latest profile(); next() and back() pause and resume it.
	 */
	private ActivityController<MyInfoEdit> shown;

	@Before
	public void setUp() throws Exception {
		AppHarness.start();
		me = AppHarness.register("13800000001", "secret1", "赵一");
		user = AppHarness.backend.store.user(me);
		AppHarness.login("13800000001", "secret1");
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // those of the login
		// The hobby picker keeps its selection in static lists, which would otherwise carry over
		// between tests.
		MyHobbyActivity.selectResult.clear();
		MyHobbyActivity.idList.clear();
		MyInfoEdit.selectedCityName = MyInfoEdit.selectedHometown = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		AppHarness.stop();
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// No controller is kept, so a screen opened this way cannot later be paused or resumed.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** MyInfoEdit as MyFragment opens it, once the profile has been loaded. */
	private MyInfoEdit profile() {
		shown = Robolectric.buildActivity(MyInfoEdit.class, new Intent()).setup();
		MyInfoEdit a = shown.get();
		// The name row matches the stored name only once the profile has loaded from the server.
		AppHarness.waitFor(() -> text(a, R.id.name_text).equals(user.name));
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the latest toast, plain or of the app's toast layout. */
	static String toast() {
		// The app's own toast layout keeps its text in R.id.txt; when there is no such view, the
		// plain Robolectric toast text is returned.
		Toast t = ShadowToast.getLatestToast();
		TextView custom = t == null || t.getView() == null ? null : (TextView) t.getView().findViewById(R.id.txt);
		return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** Taps the row and opens the screen it starts for a result. */
	private Activity row(Activity from, int row) throws Exception {
		// The row must start a screen for a result; otherwise asked.intent fails with a
		// NullPointerException.
		from.findViewById(row).performClick();
		asked = shadowOf(from).getNextStartedActivityForResult();
		return open(Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class),
				asked.intent);
	}

	/** Waits until the field editor has closed and hands its result to the profile. */
	private void returnTo(Activity from, Activity editor) {
		// The editor finishes only after its save has gone through, which can happen off the main
		// thread.
		AppHarness.waitFor(editor::isFinishing);
		shadowOf(from).receiveResult(asked.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	/** Types into the field of the editor that the row opens and saves with the top-left button. */
	private Activity edit(MyInfoEdit info, int row, int field, String value) throws Exception {
		// The top-left button saves; the editor is returned open so tests can retype after a
		// refusal.
		Activity editor = row(info, row);
		((EditText) editor.findViewById(field)).setText(value);
		editor.findViewById(R.id.btn_type).performClick();
		return editor;
	}

	private void editAndReturn(MyInfoEdit info, int row, int field, String value) throws Exception {
		returnTo(info, edit(info, row, field, value));
	}

	static void clickRow(ListView list, String title) {
		// Only rows that are Industry items are matched, by title, and the first match is clicked;
		// the industry and district lists both hold such items.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Industry && title.equals(((Industry) item).getTitle())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		// A missing title fails the test rather than silently tapping nothing.
		throw new AssertionError("no row " + title);
	}

	static File image(String name) throws Exception {
		// Each call makes a new temp file, removed when the JVM exits.
		File f = File.createTempFile("pic" + name, ".jpg");
		f.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Writes a real 40 by 40 JPEG at quality 90, so code that decodes the picture gets a
			// valid image.
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	@Test
	public void profileShowsWhatTheServerHolds() {
		// Fields are set on the stored record before the profile opens, so the load brings them
		// in.
		user.gender = "女";
		user.birthday = "1990-5-20";
		user.sign = "天天向上";
		user.email = "zhao@example.com";
		user.company = "同城科技";
		user.job = "经理";
		user.company_industry_id = "2";
		user.city_id = "1494";
		user.district_id = "110105";
		user.hometown_city_id = "1514";
		user.supply_industry_level = "401";
		user.demand_industry_level = "302";
		user.hobbies.add(hobby("1"));
		user.hobbies.add(hobby("3"));
		MyInfoEdit a = profile();
		// The index pairs each expected text with the view id at the same position; the phone
		// comes from registration.
		String[] expected = { "女", "1990-5-20", "天天向上", "13800000001", "zhao@example.com", "同城科技", "经理",
				"金融保险服务", "北京市 朝阳区", "上海市", "阅读,音乐", "电阻电容", "存储芯片" };
		int[] ids = { R.id.genter_text, R.id.birthday_text, R.id.qianming_text, R.id.phone, R.id.email,
				R.id.company_text, R.id.job_text, R.id.Industry_txt, R.id.location, R.id.homecity, R.id.hobby,
				R.id.gongying_tv, R.id.xuqiu_tv };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(expected[i], text(a, ids[i]));
		}
	}

	private static Map<String, String> hobby(String id) {
		// A hobby entry in the same map shape the record holds.
		Map<String, String> m = new HashMap<String, String>();
		m.put("hobby_id", id);
		return m;
	}

	@Test
	public void nameEditorSavesTheName() throws Exception {
		MyInfoEdit info = profile();
		editAndReturn(info, R.id.name_rel, R.id.namecard, "赵二");
		assertEquals("赵二", user.name);
		assertEquals("赵二", text(info, R.id.name_text));
	}

	@Test
	public void genderIsSavedWithOneTap() throws Exception {
		MyInfoEdit info = profile();
		Activity chooser = row(info, R.id.sex_rel);
		// Choosing a gender saves and closes the chooser without a separate save button.
		chooser.findViewById(R.id.layout_male).performClick();
		returnTo(info, chooser);
		assertEquals("男", user.gender);
		assertEquals("男", text(info, R.id.genter_text));
	}

	@Test
	public void signatureEditorSavesTheSignature() throws Exception {
		MyInfoEdit info = profile();
		editAndReturn(info, R.id.qianming_rel, R.id.qianming_edit, "天天向上");
		assertEquals("天天向上", user.sign);
		assertEquals("天天向上", text(info, R.id.qianming_text));
	}

	@Test
	public void emailEditorSavesTheEmail() throws Exception {
		MyInfoEdit info = profile();
		editAndReturn(info, R.id.email_rel, R.id.email_edit, "zhao@example.com");
		assertEquals("zhao@example.com", user.email);
		assertEquals("zhao@example.com", text(info, R.id.email));
	}

	@Test
	public void phoneEditorChangesTheAccountPhone() throws Exception {
		MyInfoEdit info = profile();
		editAndReturn(info, R.id.phone_rel, R.id.phonenum, "13900000009");
		assertEquals("13900000009", text(info, R.id.phone));
		// The stored account now answers to the new phone, not just the profile text.
		assertEquals(me, AppHarness.backend.store.userByPhone("13900000009").user_id);
	}

	@Test
	public void companyEditorSavesTheCompany() throws Exception {
		MyInfoEdit info = profile();
		editAndReturn(info, R.id.company_rel, R.id.companyedit, "同城科技");
		assertEquals("同城科技", user.company);
		assertEquals("同城科技", text(info, R.id.company_text));
	}

	@Test
	public void jobEditorSavesTheJob() throws Exception {
		MyInfoEdit info = profile();
		editAndReturn(info, R.id.Department, R.id.job_edit, "经理");
		assertEquals("经理", user.job);
		assertEquals("经理", text(info, R.id.job_text));
	}

	@Test
	public void editorsRefuseBadInput() throws Exception {
		// A second account owns this phone, so changing to it later is refused by the server.
		AppHarness.register("13800000002", "secret2", "钱二");
		MyInfoEdit info = profile();
		// Eleven letters are over the limit of ten.
		Activity name = edit(info, R.id.name_rel, R.id.namecard, "abcdefghijk");
		assertEquals("中文名字限5个字，英文名字限10个字", toast());
		((EditText) name.findViewById(R.id.namecard)).setText("");
		name.findViewById(R.id.btn_type).performClick();
		AppHarness.waitFor(() -> "操作失败".equals(toast()));
		assertEquals("赵一", user.name);

		Activity email = edit(info, R.id.email_rel, R.id.email_edit, "zhao.example.com");
		assertEquals("邮箱格式不正确", toast());
		Activity phone = edit(info, R.id.phone_rel, R.id.phonenum, "1234");
		assertEquals("手机号码格式不正确", toast());
		// The name edit already left "操作失败" as the latest toast; resetting makes the wait below
		// see only the phone refusal.
		ShadowToast.reset();
		((EditText) phone.findViewById(R.id.phonenum)).setText("13800000002");
		phone.findViewById(R.id.btn_type).performClick();
		AppHarness.waitFor(() -> "操作失败".equals(toast()));
		// Every refused editor stays open.
		assertTrue(!email.isFinishing() && !phone.isFinishing() && !name.isFinishing());
		assertEquals("13800000001", user.phone);

		// With the person marked as verified, the name row refuses with a toast instead of opening
		// the editor.
		user.is_person_authenticated = "1";
		MyInfoEdit verified = profile();
		verified.findViewById(R.id.name_rel).performClick();
		assertEquals("您已通过实名认证，姓名不能修改", toast());
	}

	@Test
	public void birthdayPickedIsSaved() {
		MyInfoEdit info = profile();
		info.findViewById(R.id.birthday_rel).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 4 is shown and saved as 5: "1988-5-20".
		picker.updateDate(1988, 4, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the date handler queued by the button click.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("1988-5-20", text(info, R.id.birthday_text));
		// The save reaches the server after the text changes, so it is awaited separately.
		AppHarness.waitFor(() -> "1988-5-20".equals(user.birthday));
	}

	@Test
	public void avatarFromTheAlbumIsCroppedUploadedAndSet() throws Exception {
		// The avatar folder under MOREFUN_PATH must exist before the cropped picture is written
		// there.
		new File(CommonUtils.MOREFUN_PATH + "avatar").mkdirs();
		MyInfoEdit info = profile();
		info.findViewById(R.id.touxiang_rel).performClick();
		// Calls the album handler of the pop-up directly rather than through its button.
		info.OpenXCBtnClick(null); // the album button of the pop-up
		IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The picked picture comes back as a file Uri, and the profile then asks for a crop.
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("a"))));
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop result carries the bitmap in the "data" extra, which is then uploaded as the
		// avatar.
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(132, 132, Bitmap.Config.ARGB_8888)));
		AppHarness.waitFor(() -> user.image_id.length() > 0);
		// Avatars are stored with type "3".
		assertEquals("3", AppHarness.backend.store.images.get(user.image_id).type_id);
	}

	@Test
	public void industryPickedIsSavedAndShown() throws Exception {
		MyInfoEdit info = profile();
		Activity picker = row(info, R.id.Industry);
		// A top-level row is enough; the picker saves and closes on it.
		clickRow((ListView) picker.findViewById(R.id.industrylist), "批发零售贸易");
		returnTo(info, picker);
		assertEquals("3", user.company_industry_id);
		assertEquals("批发零售贸易", text(info, R.id.Industry_txt));
	}

	/** Opens the screen the profile started with startActivity, the profile going to the back. */
	private Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Only the profile has a controller to pause; other screens are left as they are.
		if (from == shown.get()) {
			shown.pause().stop();
		}
		// The screen is opened with the intent that was started, so it gets the extras the profile
		// passed.
		return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** The profile comes back to the front. */
	private void back() {
		shown.restart().start().resume();
	}

	@Test
	public void locationPickedIsSavedAndShown() throws Exception {
		MyInfoEdit info = profile();
		info.findViewById(R.id.location_rel).performClick();
		Activity cities = next(info);
		clickRow((ListView) cities.findViewById(R.id.district_list), "北京市");
		Activity districts = next(cities);
		clickRow((ListView) districts.findViewById(R.id.district_list), "朝阳区");
		AppHarness.waitFor(districts::isFinishing);
		assertEquals("1494", user.city_id);
		assertEquals("110105", user.district_id);
		back();
		// The location row separates city and district with two spaces.
		assertEquals("北京市  朝阳区", text(info, R.id.location));
	}

	@Test
	public void hometownPickedIsSavedAndShown() throws Exception {
		MyInfoEdit info = profile();
		info.findViewById(R.id.homecity_rel).performClick();
		Activity cities = next(info);
		clickRow((ListView) cities.findViewById(R.id.district_list), "上海市");
		// The hometown picker saves on the city alone, without a district list.
		AppHarness.waitFor(cities::isFinishing);
		assertEquals("1514", user.hometown_city_id);
		back();
		assertEquals("上海市", text(info, R.id.homecity));
	}

	@Test
	public void hotCityPickedForTheLocationListsItsDistricts() throws Exception {
		MyInfoEdit info = profile();
		info.findViewById(R.id.location_rel).performClick();
		Activity cities = next(info);
		// The hot-city button leads to the city's district list just as a list row does.
		cities.findViewById(R.id.shanghai).performClick();
		Activity districts = next(cities);
		clickRow((ListView) districts.findViewById(R.id.district_list), "徐汇区");
		AppHarness.waitFor(() -> "310104".equals(user.district_id));
		assertEquals("1514", user.city_id);
	}

	private void tapHobby(GridView grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	@Test
	public void hobbiesChosenAreSavedAndShown() throws Exception {
		MyInfoEdit info = profile();
		info.findViewById(R.id.hobby_rel).performClick();
		Activity hobbies = next(info);
		GridView grid = (GridView) hobbies.findViewById(R.id.hobby_gridview);
		// Only the first three taps are kept.
		for (int i = 0; i < 4; i++) {
			tapHobby(grid, i); // a fourth one is not taken
		}
		hobbies.findViewById(R.id.btn_login).performClick();
		AppHarness.waitFor(hobbies::isFinishing);
		assertEquals(3, user.hobbies.size());
		back();
		// Names are joined with commas, in the order they are shown.
		assertEquals("阅读,旅游,音乐", text(info, R.id.hobby));
	}

	@Test
	public void hobbiesSavedUntouchedStayAsTheyWere() throws Exception {
		user.hobbies.add(hobby("2"));
		user.hobbies.add(hobby("5"));
		MyInfoEdit info = profile();
		info.findViewById(R.id.hobby_rel).performClick();
		Activity hobbies = next(info);
		// Saving without any taps keeps the hobbies loaded from the server.
		hobbies.findViewById(R.id.btn_login).performClick();
		AppHarness.waitFor(hobbies::isFinishing);
		assertEquals("[{hobby_id=2}, {hobby_id=5}]", user.hobbies.toString());
	}

	@Test
	public void supplyAndDemandAskForTheLocationFirst() {
		MyInfoEdit info = profile();
		info.findViewById(R.id.gongying).performClick();
		// Supply and demand are refused while the user has no city.
		assertEquals("您需先完善位置信息", toast());
		user.city_id = "1494";
		MyInfoEdit located = profile();
		located.findViewById(R.id.gongying).performClick();
		Intent picker = shadowOf(located).getNextStartedActivity();
		assertEquals(IndustryListActivity.class.getName(), picker.getComponent().getClassName());
		// The picker is opened with type 2 and the profile finishes.
		assertEquals(2, picker.getIntExtra("type", 0));
		assertTrue(located.isFinishing());
	}

	@Test
	public void myCardIsSharedAndTheShareCounted() {
		user.company = "同城科技";
		MyInfoEdit info = profile();
		// Sharing the card needs both company and job; with only the company set it is refused.
		info.findViewById(R.id.btn_login).performClick();
		assertEquals("请先补全公司、职务信息", toast());
		user.job = "经理";
		MyInfoEdit complete = profile();
		complete.findViewById(R.id.btn_login).performClick();
		// Runs the queued fragment transaction so the share dialog exists.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ShareDialogFragment share = (ShareDialogFragment) complete.getSupportFragmentManager()
				.findFragmentByTag("http://share.example/personal.php?user_id=" + me);
		ListView targets = (ListView) share.getDialog().findViewById(R.id.lv_share_type);
		targets.performItemClick(targets.getAdapter().getView(3, null, targets), 3, 3); // 分享给微信好友
		// Choosing a target sends one share count to the server and records one share in the
		// SP_SHARE_TIMES preference.
		AppHarness.waitFor(() -> user.shareCount == 1);
		assertEquals("1", com.k.File.UtilSharedPreferences.getParam(complete, "SP_SHARE_TIMES", "0"));
	}

	@Test
	public void guidePagesShowOnceEach() {
		MyInfoEdit info = profile();
		View first = info.findViewById(R.id.myinfor_rel), second = info.findViewById(R.id.myinfor_rel1);
		assertEquals(View.VISIBLE, first.getVisibility());
		first.performClick();
		// Each guide page hides on a tap and shows the next one.
		assertEquals(View.GONE, first.getVisibility());
		assertEquals(View.VISIBLE, second.getVisibility());
		second.performClick();
		assertEquals(View.GONE, second.getVisibility());
		// Once seen, the first guide page stays hidden in a newly opened profile.
		assertEquals(View.GONE, profile().findViewById(R.id.myinfor_rel).getVisibility());
	}

	@Test
	public void backAfterAnEditOffersToShare() throws Exception {
		MyInfoEdit info = profile();
		editAndReturn(info, R.id.Department, R.id.job_edit, "经理");
		// After an edit, the back key offers to share instead of closing at once.
		info.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertTrue(text(ShadowDialog.getLatestDialog().findViewById(R.id.content)).startsWith("是否分享给您的朋友"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick(); // 取消
		assertTrue(info.isFinishing());
		// Declining closes the profile with result code 0, which is RESULT_CANCELED.
		assertEquals(0, shadowOf(info).getResultCode());
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void verifiedCompanyOpensItsCommunityPage() {
		user.company = "同城科技";
		user.is_company_authenticated = "1";
		// A verified company with a community id makes the company row open the community page
		// instead of the editor.
		user.company_id = user.community_id = "7";
		MyInfoEdit info = profile();
		info.findViewById(R.id.company_rel).performClick();
		Intent page = shadowOf(info).getNextStartedActivity();
		assertEquals(com.mobile.tcsm.ui.addressbook.AboutCommunityActivity.class.getName(),
				page.getComponent().getClassName());
		assertEquals("7", page.getStringExtra("community_id"));
	}
}
