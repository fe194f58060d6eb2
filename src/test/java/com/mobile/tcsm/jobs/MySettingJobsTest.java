/*
 * Robolectric tests that drive the settings screen and the screens it opens the way a user would,
 * against the backend that AppHarness starts for each test. Each test logs in a freshly registered
 * user in setUp. It then taps views and waits with AppHarness.waitFor for the asynchronous
 * results. Finally it checks both what the app shows (toasts, dialogs, started activities or
 * services) and what the backend Store recorded. The shared `user` record is the link between the
 * two sides: tests write its fields to set what the server reports, and read them to see what the
 * app sent.
 */
package com.mobile.tcsm.jobs;

import static com.mobile.tcsm.jobs.MyProfileJobsTest.open;
import static com.mobile.tcsm.jobs.MyProfileJobsTest.text;
import static com.mobile.tcsm.jobs.MyProfileJobsTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.brivaren.samecitybusiness.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mobile.tcsm.AppHarness;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.services.DownloadService;
import com.mobile.tcsm.ui.addressbook.BlackListActivity;
import com.mobile.tcsm.ui.my.ChangePasswordActivity;
import com.mobile.tcsm.ui.my.MyHuanLiangActivity;
import com.mobile.tcsm.ui.my.MySettingActivity;
import com.mobile.tcsm.ui.my.MyViewActivity;
import com.mobile.tcsm.ui.my.MyheplActivity;
import com.mobile.tcsm.utils.CommonUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** Jobs of the settings screen and the screens it leads to, run as a person does them. */
@RunWith(RobolectricTestRunner.class)
public class MySettingJobsTest {

	/**
	 * The backend's own record of the registered user, not a copy; a test sets its fields before
	 * opening a screen so the server reports them, and reads them afterwards to see what the app
	 * changed.
	 */
	private Store.User user;

	@Before
	public void setUp() throws Exception {
		AppHarness.start();
		user = AppHarness.backend.store.user(AppHarness.register("13800000001", "secret1", "赵一"));
		AppHarness.login("13800000001", "secret1");
		// Without this, the first getNextStartedActivity call in a test would return an activity
		// queued during login rather than one started by the screen under test.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // those of the login
		// Blocks until the login has left a user config in the application, so screens opened
		// later already find it.
		AppHarness.waitFor(() -> MyApplication.getInstance().getUserconfig());
	}

	@After
	public void tearDown() {
		AppHarness.stop();
	}

	/**
	 * Sends a press and a release at point (1,1) through dispatchTouchEvent, so the view's own
	 * touch handling, not a click listener, decides what the tap does.
	 */
	private static void tap(View wiperSwitch) {
		wiperSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		wiperSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void aSwitchChangesOnlyItsOwnServerSetting() {
		// Set to "0" here so that the check below can show the phone switch left this unrelated
		// setting alone.
		user.email_visibility = "0";
		MySettingActivity a = open(MySettingActivity.class, new Intent());
		// Waits until the screen has loaded the server settings and saved phone as true, so the
		// switch is on before it is tapped.
		AppHarness.waitFor(() -> a.getSharedPreferences("tcsm_settings", Context.MODE_PRIVATE).getBoolean("phone", false));
		tap(a.findViewById(R.id.switch_phone)); // on → off
		AppHarness.waitFor(() -> "0".equals(user.mobile_visibility));
		assertEquals("0", user.email_visibility);
		// The three other flags are joined; "111" means each one is still "1" after the tap.
		assertEquals("111", user.friend_verification + user.personal_reminder + user.community_reminder);
	}

	@Test
	public void updateCheckOffersANewerVersion() throws Exception {
		// A live handle into the seed data; editing it later changes what the server answers to
		// the next update check.
		JsonObject v = AppHarness.backend.store.seed.getAsJsonObject("versions").getAsJsonObject("2");
		MySettingActivity a = open(MySettingActivity.class, new Intent());
		a.findViewById(R.id.checkupdate).performClick();
		// With the seed as it is, the first check reports that the app is already current.
		AppHarness.waitFor(() -> "当前已是最新版本！".equals(toast()));
		byte[] apk = { 'P', 'K', 3, 4 };
		// The bytes are stored as an uploaded file so the store can hand out a URL that serves
		// them back.
		String url = AppHarness.backend.store.imageUrl(AppHarness.backend.store.addImage(user.user_id, "0", "tcsm.apk", apk).id);
		// Raising the version to 1.1 and pointing at that URL makes the next check offer an
		// update.
		v.addProperty("version", "1.1");
		v.addProperty("url", url);
		// the system hands the activity the binder of the service it binds
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(a, DownloadService.class),
				Robolectric.buildService(DownloadService.class).create().get().onBind(new Intent()));
		// A second check, now against the raised version.
		a.findViewById(R.id.checkupdate).performClick();
		// The offer arrives asynchronously as a dialog, so the test waits until one is showing.
		AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(text(ShadowDialog.getLatestDialog().findViewById(R.id.content)).contains("V1.1"));
		// Confirming the offer must start DownloadService, which then fetches the URL.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		assertEquals(DownloadService.class.getName(),
				shadowOf(a).getNextStartedService().getComponent().getClassName());
		File saved = new File(CommonUtils.MOREFUN_PATH, "tcsm.apk");
		// Done when the file exists and the application's download flag has been cleared again.
		AppHarness.waitFor(() -> saved.exists() && !MyApplication.getInstance().isDownload());
		// The saved file must equal the served bytes exactly, byte for byte.
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		// With no versions in the seed the server cannot answer the check, and the screen shows
		// its failure toast.
		AppHarness.backend.store.seed.remove("versions");
		a.findViewById(R.id.checkupdate).performClick();
		AppHarness.waitFor(() -> "检查更新失败".equals(toast()));
	}

	/**
	 * Declared in this class, so inside it this method shadows the statically imported text of
	 * MyProfileJobsTest.
	 */
	private static String text(View v) {
		return ((android.widget.TextView) v).getText().toString();
	}

	@Test
	public void clearingTheCacheEmptiesThePictureFolder() throws Exception {
		// A 2048-byte file in a subfolder of the app's folder, so the cache clear has something to
		// delete below the top level.
		File picture = new File(CommonUtils.MOREFUN_PATH + "avatar/old.jpg");
		picture.getParentFile().mkdirs();
		Files.write(picture.toPath(), new byte[2048]);
		MySettingActivity a = open(MySettingActivity.class, new Intent());
		a.findViewById(R.id.dataclean).performClick();
		// Clearing needs the confirm button of the dialog the row opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// The size label is filled in only after the clear, so its first non-empty text marks the
		// end of the work.
		AppHarness.waitFor(() -> text(a.findViewById(R.id.datasize)).length() > 0);
		assertFalse(picture.exists());
		// "0.0 B" is how the screen formats an empty folder.
		assertEquals("0.0 B", text(a.findViewById(R.id.datasize)));
	}

	@Test
	public void settingRowsOpenTheirScreens() {
		MySettingActivity a = open(MySettingActivity.class, new Intent());
		// Parallel arrays: the row at index i must open the screen at index i.
		int[] rows = { R.id.view, R.id.blacklist, R.id.hepling, R.id.changepass };
		Class<?>[] screens = { MyViewActivity.class, BlackListActivity.class, MyheplActivity.class,
				ChangePasswordActivity.class };
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			// getNextStartedActivity takes activities off the queue in order, so each click must
			// start exactly one.
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void feedbackIsSentAndTheHotlineCalled() {
		MyViewActivity a = open(MyViewActivity.class, new Intent());
		((EditText) a.findViewById(R.id.content_etxt)).setText("希望增加夜间模式");
		// The counter shows the characters left: the text is 8 characters long and 500 − 8 = 492.
		assertEquals("492字", text(a.findViewById(R.id.suggest_num_tv)));
		((EditText) a.findViewById(R.id.phone_etxt)).setText("13800000001");
		a.findViewById(R.id.submit_Btn).performClick();
		AppHarness.waitFor(() -> "操作成功".equals(toast()));
		// The feedback list in the store must hold this entry first, with the typed content and
		// contact.
		assertEquals("希望增加夜间模式", AppHarness.backend.store.feedback.get(0).get("content"));
		assertEquals("13800000001", AppHarness.backend.store.feedback.get(0).get("contact"));
		a.findViewById(R.id.my400_txt).performClick(); // the hotline number
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call URI is "tel:" followed by exactly the number the view shows.
		assertEquals("tel:" + text(a.findViewById(R.id.my400_txt)), call.getDataString());
	}

	@Test
	public void emptyFeedbackIsNotSent() {
		MyViewActivity a = open(MyViewActivity.class, new Intent());
		((EditText) a.findViewById(R.id.content_etxt)).setText("   ");
		a.findViewById(R.id.submit_Btn).performClick();
		// Checked without waiting, so the refusal happens at once, before any request.
		assertEquals("请填写内容", toast());
		assertTrue(AppHarness.backend.store.feedback.isEmpty());
	}

	@Test
	public void helpShowsItsPicturesOneTapEach() {
		MyheplActivity a = open(MyheplActivity.class, new Intent());
		ViewGroup overlay = (ViewGroup) a.findViewById(R.id.myinfor_rel4);
		// The picture is the last child of the overlay, drawn above the others.
		View picture = overlay.getChildAt(overlay.getChildCount() - 1);
		// Fourteen taps leave the screen open; the fifteenth closes it.
		for (int i = 0; i < 14; i++) {
			picture.performClick();
		}
		assertFalse(a.isFinishing());
		picture.performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void recommendedAppsLoadPageByPageAndCountTaps() {
		JsonArray apps = AppHarness.backend.store.seed.getAsJsonArray("software");
		// Tops the seed up to 12 apps, numbering new ids from the current size plus one; if 12 or
		// more are already seeded, nothing is added.
		for (int i = apps.size() + 1; i <= 12; i++) {
			JsonObject app = new JsonObject();
			app.addProperty("id", String.valueOf(i));
			app.addProperty("name", "应用" + i);
			app.addProperty("url", "http://127.0.0.1/app" + i);
			apps.add(app);
		}
		MyHuanLiangActivity a = open(MyHuanLiangActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.listview);
		// The first page holds 10 apps.
		AppHarness.waitFor(() -> list.getAdapter().getCount() == 10);
		scrollToEnd(a, list);
		// Scrolling to the end loads the remaining 2, for 12 in all.
		AppHarness.waitFor(() -> list.getAdapter().getCount() == 12);
		scrollToEnd(a, list);
		// A third scroll finds no more and only shows this toast.
		AppHarness.waitFor(() -> "没有更多数据了".equals(toast()));
		// Position 11 is the twelfth app, the one with id "12".
		list.performItemClick(list.getAdapter().getView(11, null, list), 11, 11);
		// That tap must reach the server as one count for app "12".
		AppHarness.waitFor(() -> Integer.valueOf(1).equals(AppHarness.backend.store.softwareCount.get("12")));
	}

	/**
	 * Selects the last row, then measures and lays the list out at 480×800 so its visible
	 * positions are real. Only then does it call the activity's own scroll listener with the idle
	 * state, the point where the screen decides whether to load the next page.
	 */
	private static void scrollToEnd(MyHuanLiangActivity a, ListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
