/*
 * Robolectric tests drive the account screens through their own views: they type into fields, tap
 * buttons found by their text, and then check field errors, toasts, started intents, shared
 * preferences and the records in AppHarness's backend store. Each test begins with setUp, which
 * starts the harness, clears the static profile and mounts external storage. Every screen opened
 * through open is kept in the opened list. tearDown first drains the AsyncTask queue while those
 * screens are still alive, then destroys them in order, and only then stops the harness.
 * Asynchronous results are polled with waitFor; helpers that return null or false keep it polling.
 */
package com.mobile.tcsm.jobs;

import static com.mobile.tcsm.AppHarness.backend;
import static com.mobile.tcsm.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.brivaren.samecitybusiness.R;
import com.mobile.tcsm.AppHarness;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.common.CommonUserDetail;
import com.mobile.tcsm.location.MyCityActivity;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.ForecastPhoneNum;
import com.mobile.tcsm.ui.ForgetPasswordActivity;
import com.mobile.tcsm.ui.GuideActivity;
import com.mobile.tcsm.ui.GuidePageActivity;
import com.mobile.tcsm.ui.LoginActivity;
import com.mobile.tcsm.ui.RegisterActivity;
import com.mobile.tcsm.ui.TabsMainActivity;
import com.mobile.tcsm.ui.WelcomeActivity;
import com.mobile.tcsm.ui.my.ChangePasswordActivity;
import com.mobile.tcsm.ui.my.MyProductDistrictActivity;
import com.mobile.tcsm.ui.my.MySettingActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store.User;

/**
 * Jobs of the account screens, run as a person does them: register, log in, auto-login, reset and
 * change the password, log out, and the push registration and version check of the tabs after a
 * login.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * The account that nearly every test registers or logs in with. Its last digit, 1, decides the
	 * phone-number meanings the register screen shows. Tests that need an existing second user
	 * register 13800000009 instead.
	 */
	private static final String PHONE = "13800000001";

	@Before
	public void setUp() throws Exception {
		AppHarness.start();
		// The static profile outlives a test within one JVM. Clearing it here means a later
		// waitFor on userdetail != null can only be satisfied by this test's own login.
		CommonUserDetail.userdetail = null;
		// Screens that read Environment's storage state will see it as mounted from the start of
		// each test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		// The screens' requests still queued (the tabs' fragments load their lists) finish here,
		// while their screens are alive.
		for (int i = 0; i < 3; i++) {
			// A latch queued on the serial executor only counts down after every task queued
			// before it has run. Waiting for it therefore drains the queue, and the three rounds
			// also catch tasks that those tasks queue in turn.
			final CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			waitFor(() -> done.getCount() == 0);
		}
		// Screens are torn down in the order they were opened. A controller whose activity has
		// already gone throws, and that exception is passed over.
		for (ActivityController<?> c : opened) {
			try {
				c.pause().stop().destroy(); // ends RegisterActivity's countdown, unregisters receivers
			} catch (RuntimeException e) {
				// already finished
			}
		}
		// The harness stops only after every screen is destroyed, so no screen is left talking to
		// a stopped backend.
		AppHarness.stop();
	}

	@Test
	public void registerGoesFromPhoneToAvatarAndTheCityAndEndsOnTheTabs() throws Exception {
		// open keeps the controller, so tearDown can destroy this screen and end its countdown.
		final RegisterActivity a = open(RegisterActivity.class, new Intent());
		final ViewFlipper flipper = (ViewFlipper) a.findViewById(R.id.viewfliper);
		type(a, R.id.et_phoneNumInput, PHONE);
		tap(a, a.getString(R.string.btn_next));
		// The first next asks the backend to send a code. The flipper moves to page 1 only when
		// the answer arrives, so the test has to wait for it.
		waitFor(() -> flipper.getDisplayedChild() == 1);
		assertEquals(a.getString(R.string.sendtophone, PHONE), text(a, R.id.tv_tip));
		// PHONE ends in 1, so the second page shows ForecastPhoneNum's two meanings for the digit
		// 1.
		assertEquals(ForecastPhoneNum.init_num_means(1), text(a, R.id.tv_number_means2));
		assertEquals(ForecastPhoneNum.init_num_means2(1), text(a, R.id.tv_number_means3));

		// The backend store holds the code it sent to PHONE. Typing that code lets the second next
		// reach the name page.
		type(a, R.id.et_codeInput, backend.store.code(PHONE, "1"));
		tap(a, a.getString(R.string.btn_next));
		waitFor(() -> flipper.getDisplayedChild() == 2);
		type(a, R.id.et_name, "张三");
		type(a, R.id.et_password, "secret1");
		tap(a, a.getString(R.string.btn_next));
		// The step from the name page to the avatar page happens without a request, so it is
		// asserted at once.
		assertEquals(3, flipper.getDisplayedChild());
		assertEquals("张三", text(a, R.id.resname));

		// The avatar: picked in the gallery, then cropped.
		tap(a, "从相册选择");
		// Tapping the gallery button starts a pick intent. Answering it with a content URI makes
		// the screen start the crop intent.
		Intent pick = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop answer carries a 132 by 132 bitmap in the "data" extra, which the screen takes
		// as the avatar.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(132, 132, Bitmap.Config.ARGB_8888)));

		tap(a, "完成注册");
		// Finishing the registration opens the district picker. The intent carries the register
		// flag, the phone and the password.
		Intent next = started(MyProductDistrictActivity.class);
		assertTrue(next.getBooleanExtra("register", false));
		assertEquals(PHONE, next.getStringExtra("currentUsedRegisterPhoneNum"));
		assertEquals("secret1", next.getStringExtra("currentUsedPassword"));
		User u = backend.store.userByPhone(PHONE);
		assertEquals("张三", u.name);
		assertEquals("secret1", u.password);
		// The uploaded avatar is stored in the backend under the user's image_id.
		assertTrue(backend.store.images.containsKey(u.image_id));
		assertTrue(prefs("tcsm_settings").getBoolean("autologin", false));
		assertEquals(PHONE, prefs("saveAccountSp").getString("account", null));

		// The city by its shortcut, then a district: the new user is logged in on the tabs.
		open(MyProductDistrictActivity.class, next).findViewById(R.id.relativ_layout_dalian).performClick();
		// next waits until MyCityActivity is started and then opens it with the intent it was
		// started with.
		MyCityActivity districts = next(MyCityActivity.class);
		MyProfileJobsTest.clickRow((ListView) districts.findViewById(R.id.district_list), "沙河口区");
		started(TabsMainActivity.class);
		waitFor(districts::isFinishing); // the area is saved after the tabs open
		// The two ids are joined into one string, so a failure shows both values at once.
		assertEquals("3404 210204", u.city_id + " " + u.district_id);
		// The id saved under loginMsgSettings is the new user's id, which shows the user ends
		// logged in.
		assertEquals(u.user_id, prefs("loginMsgSettings").getString("user_id", null));
	}

	@Test
	public void registerRefusesBadInputAUsedPhoneAWrongCodeAndAFailedRegistration() throws Exception {
		// With this phone already registered, typing it on the first page must be refused with
		// accountExist.
		AppHarness.register("13800000009", "secret9", "李四");
		final RegisterActivity a = open(RegisterActivity.class, new Intent());
		final ViewFlipper flipper = (ViewFlipper) a.findViewById(R.id.viewfliper);
		// Seven digits is too short for a phone number, so the field shows error_PhoneNum and no
		// request is sent.
		type(a, R.id.et_phoneNumInput, "1380000");
		tap(a, a.getString(R.string.btn_next));
		assertEquals(a.getString(R.string.error_PhoneNum), error(a, R.id.et_phoneNumInput));
		type(a, R.id.et_phoneNumInput, "13800000009");
		assertEquals(a.getString(R.string.accountExist), toastOf(() -> tap(a, a.getString(R.string.btn_next))));
		// After the refusal the flipper stays on the phone page.
		assertEquals(0, flipper.getDisplayedChild());

		type(a, R.id.et_phoneNumInput, PHONE);
		tap(a, a.getString(R.string.btn_next));
		waitFor(() -> flipper.getDisplayedChild() == 1);
		tap(a, a.getString(R.string.btn_next));
		// An empty code is refused on the field itself, before any request is made.
		assertEquals(a.getString(R.string.error_emptycode), error(a, R.id.et_codeInput));
		type(a, R.id.et_codeInput, "12");
		tap(a, a.getString(R.string.btn_next));
		assertEquals(a.getString(R.string.error_wrongcode), error(a, R.id.et_codeInput));
		String code = backend.store.code(PHONE, "1");
		// This picks a code that cannot match the one sent. If the sent code is "1234", the test
		// types "4321"; otherwise it types "1234".
		type(a, R.id.et_codeInput, code.equals("1234") ? "4321" : "1234");
		// The wrong code goes to the backend, and the refusal shows the checkfile toast.
		assertEquals(a.getString(R.string.checkfile), toastOf(() -> tap(a, a.getString(R.string.btn_next))));
		// The send button is usable again: a resend sends a new code and stays on this page.
		Button send = (Button) a.findViewById(R.id.BtnSend);
		// After a refused code the send button works again.
		assertTrue(send.isEnabled());
		send.performClick();
		waitFor(() -> !send.isEnabled());
		long sent = System.currentTimeMillis();
		assertEquals(1, flipper.getDisplayedChild());
		// The label reaches the count of 88 only after more than 1.5 seconds. That shows a single
		// countdown ticking about once a second after the resend.
		waitFor(() -> send.getText().toString().equals(a.getString(R.string.send_xliff, 88)));
		assertTrue("one countdown, a second a tick", System.currentTimeMillis() - sent > 1500);
		type(a, R.id.et_codeInput, backend.store.code(PHONE, "1"));
		tap(a, a.getString(R.string.btn_next));
		waitFor(() -> flipper.getDisplayedChild() == 2);

		tap(a, a.getString(R.string.btn_next));
		// An empty name is refused with error_noUserName.
		assertEquals(a.getString(R.string.error_noUserName), error(a, R.id.et_name));
		type(a, R.id.et_name, "张三");
		// A password of only spaces is refused as empty.
		type(a, R.id.et_password, "  ");
		tap(a, a.getString(R.string.btn_next));
		assertEquals("密码不可为空！", error(a, R.id.et_password));
		// Five characters is too short for a password and is refused with error_wrongpw.
		type(a, R.id.et_password, "12345");
		tap(a, a.getString(R.string.btn_next));
		assertEquals(a.getString(R.string.error_wrongpw), error(a, R.id.et_password));
		// Eight Chinese characters exceed the five-character limit for Chinese names.
		type(a, R.id.et_name, "张三李四王五赵六");
		type(a, R.id.et_password, "secret1");
		tap(a, a.getString(R.string.btn_next));
		assertEquals("中文名字限5个字，英文名字限10个字", error(a, R.id.et_name));
		assertEquals(2, flipper.getDisplayedChild());

		// Someone else registers this phone meanwhile: the registration is refused.
		type(a, R.id.et_name, "张三");
		// With valid input, next moves to the avatar page. The phone is then registered by someone
		// else before the screen's final request.
		tap(a, a.getString(R.string.btn_next));
		AppHarness.register(PHONE, "other1", "王五");
		assertEquals("注册失败", toastOf(() -> tap(a, "完成注册")));
		// The progress dialog is closed after the refusal, and no screen is started.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void forecastShowsTheMeaningsOfTheLastDigitAndAnyOfTheFortunes() {
		Set<String> fortunes = new HashSet<String>();
		// Each of the 2000 draws must return the two fixed meanings for 7 first, followed by a
		// randomly chosen fortune pair.
		for (int i = 0; i < 2000; i++) {
			java.util.List<String> l = ForecastPhoneNum.getData(7);
			assertEquals(Arrays.asList(ForecastPhoneNum.init_num_means(7), ForecastPhoneNum.init_num_means2(7)),
					l.subList(0, 2));
			fortunes.add(l.get(2) + l.get(3));
		}
		assertTrue(fortunes.contains(ForecastPhoneNum.init_owner_fortune(31) + ForecastPhoneNum.init_owner_fortune2(31)));
		// If each of 32 pairs were drawn evenly, 2000 draws would miss any one of them with a
		// chance of about (31/32)^2000. The size check shows there are exactly 32 distinct pairs.
		assertEquals(32, fortunes.size());
	}

	@Test
	public void loginFromTheChooserSavesTheUserAndLoadsTheProfile() throws Exception {
		// The previous user's id is saved as the last user, so the login must replace it with the
		// new id.
		String previous = AppHarness.register("13800000009", "secret9", "李四");
		String id = AppHarness.register(PHONE, "secret1", "张三");
		// The backend's share count of 3 has to show up in the app's share-times preference after
		// the login.
		backend.store.user(id).shareCount = 3;
		prefs("loginMsgSettings").edit().putString("user_id", previous).commit(); // the last user here
		GuideActivity guide = chooser();
		guide.findViewById(R.id.login).performClick();
		final LoginActivity a = next(LoginActivity.class);
		type(a, R.id.et_account, PHONE);
		type(a, R.id.et_password, "secret1");
		// Ticking auto-login makes the login save it in tcsm_settings.
		a.findViewById(R.id.check_autologin).performClick();
		a.findViewById(R.id.loginBtn).performClick();
		// The profile, the user config and the share count arrive through separate requests, so
		// the test waits for all three.
		waitFor(() -> CommonUserDetail.userdetail != null && MyApplication.getInstance().getUserconfig() != null
				&& "3".equals(shareTimes()));

		assertEquals("张三", CommonUserDetail.userdetail.getData()[0].name);
		assertEquals(id, prefs("loginMsgSettings").getString("user_id", null));
		assertEquals("张三", prefs("loginMsgSettings").getString("user_name", null));
		assertEquals(PHONE, prefs("saveAccountSp").getString("account", null));
		assertTrue(prefs("tcsm_settings").getBoolean("autologin", false));
		assertEquals("1", MyApplication.getInstance().getUserconfig().getData().mobile_visibility);
		// After a login, WelcomeActivity is started with isLogin set, and both the login screen
		// and the chooser finish.
		Intent welcome = started(WelcomeActivity.class);
		assertTrue(welcome.getBooleanExtra("isLogin", false));
		assertTrue(a.isFinishing());
		assertTrue(guide.isFinishing());
		// The next login screen has the account filled in.
		assertEquals(PHONE, text(open(LoginActivity.class, new Intent()), R.id.et_account));
	}

	@Test
	public void loginRefusesBadInputAWrongPasswordAndNoAnswer() throws Exception {
		AppHarness.register(PHONE, "secret1", "张三");
		final GuideActivity guide = chooser();
		// Tapping BtnSelect unchecks the agreement. With it unchecked, login shows the login_tips
		// toast and register starts nothing.
		guide.findViewById(R.id.BtnSelect).performClick(); // the agreement unchecked
		assertEquals(guide.getString(R.string.login_tips), toastOf(() -> guide.findViewById(R.id.login).performClick()));
		guide.findViewById(R.id.reg).performClick();
		assertNull(shadowOf(guide).getNextStartedActivity());

		LoginActivity a = open(LoginActivity.class, new Intent());
		final View login = a.findViewById(R.id.loginBtn);
		// The checks run in order, and each tap reports only the first failing field: empty
		// account, short account, empty password, then short password.
		login.performClick();
		assertEquals(a.getString(R.string.login_emptyAccount), error(a, R.id.et_account));
		type(a, R.id.et_account, "1380000");
		login.performClick();
		assertEquals(a.getString(R.string.login_errorAccountNum), error(a, R.id.et_account));
		type(a, R.id.et_account, PHONE);
		login.performClick();
		assertEquals(a.getString(R.string.login_emptyPW), error(a, R.id.et_password));
		type(a, R.id.et_password, "12345");
		login.performClick();
		assertEquals(a.getString(R.string.login_errorPWNum), error(a, R.id.et_password));
		type(a, R.id.et_password, "secret2");
		// A password of valid length but wrong for the account reaches the backend and comes back
		// as the login_errorBoth toast.
		assertEquals(a.getString(R.string.login_errorBoth), toastOf(login::performClick));
		// Port 1 on the loopback address normally refuses connections, so the request fails
		// without any answer. The app shows login_fail and saves no user id.
		RequestDataManager.pathUrl = "http://127.0.0.1:1"; // no server answers
		type(a, R.id.et_password, "secret1");
		assertEquals(a.getString(R.string.login_fail), toastOf(login::performClick));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(prefs("loginMsgSettings").getString("user_id", null));
	}

	@Test
	public void autoLoginOpensTheTabsWithTheSavedProfile() throws Exception {
		AppHarness.register(PHONE, "secret1", "张三");
		LoginActivity a = open(LoginActivity.class, new Intent());
		type(a, R.id.et_account, PHONE);
		type(a, R.id.et_password, "secret1");
		a.findViewById(R.id.check_autologin).performClick();
		a.findViewById(R.id.loginBtn).performClick();
		// The login has finished once the profile is set.
		waitFor(() -> CommonUserDetail.userdetail != null);
		CommonUserDetail.userdetail = null; // the app starts again
		// Marking the first run as done makes GuideActivity act as the chooser rather than show
		// the guide pages.
		prefs("share").edit().putBoolean("isFirstRun", false).commit();

		// getNextStartedActivity removes each intent it returns, so this loop empties the queue.
		// The later started call can then see only what GuideActivity starts.
		while (shadowOf(a).getNextStartedActivity() != null) {
			// the screens that the login opened
		}
		// With auto-login saved, opening the chooser goes straight to the tabs and loads the saved
		// user's profile again.
		open(GuideActivity.class, new Intent());
		started(TabsMainActivity.class);
		assertEquals("张三", CommonUserDetail.userdetail.getData()[0].name);
	}

	@Test
	public void guidePagesLeadToTheChooserOnTheFirstRunOnly() {
		// On the first run GuideActivity finishes at once, starts the guide pages and clears
		// isFirstRun.
		assertTrue(open(GuideActivity.class, new Intent()).isFinishing());
		final GuidePageActivity pages = next(GuidePageActivity.class);
		assertFalse(prefs("share").getBoolean("isFirstRun", true));
		ViewPager pager = (ViewPager) pages.findViewById(R.id.contentPager);
		assertEquals(6, pager.getAdapter().getCount());
		final View center = pages.findViewById(R.id.center_button);
		// The canvas matches the pager's size, so every frame can be drawn into it.
		Canvas screen = new Canvas(Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888));
		for (int page = 1; page < 6; page++) {
			// Each swipe is drawn in 30 frames of 20 ms, 600 ms in all. Drawing the decor view
			// runs the pager's scroll step, which ends each page change.
			pager.setCurrentItem(page, true); // a swipe to the next page, drawn frame by frame
			for (int frame = 0; frame < 30; frame++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				pages.getWindow().getDecorView().draw(screen);
			}
		}
		// The center button is visible only once the last of the six pages is reached.
		assertEquals(View.VISIBLE, center.getVisibility());
		center.performClick();
		Intent chooser = started(GuideActivity.class);
		assertTrue(pages.isFinishing());
		// Opened with the intent the pages started, the chooser shows its register text and starts
		// nothing.
		GuideActivity again = open(GuideActivity.class, chooser);
		assertTrue(AppHarness.texts(again), AppHarness.texts(again).contains("注册"));
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		AppHarness.register(PHONE, "secret1", "张三");
		LoginActivity login = open(LoginActivity.class, new Intent());
		// The forget-password link on the login screen starts ForgetPasswordActivity.
		login.findViewById(R.id.tv_forgetPW).performClick();
		final ForgetPasswordActivity a = next(ForgetPasswordActivity.class);
		type(a, R.id.et_account, PHONE);
		assertEquals(a.getString(R.string.sendOK), toastOf(() -> tap(a, a.getString(R.string.btn_getcode))));
		// The code the backend sent for the reset is read from its store.
		type(a, R.id.et_code, backend.store.code(PHONE, "2"));
		type(a, R.id.et_password, "newpass1");
		type(a, R.id.et_password2, "newpass1");
		tap(a, a.getString(R.string.btn_str_ok));
		waitFor(a::isFinishing);
		// The success toast appears once the screen has finished.
		assertEquals(a.getString(R.string.dosuccess), toast());
		assertEquals("newpass1", backend.store.userByPhone(PHONE).password);
	}

	@Test
	public void resetRefusesBadInputAnUnknownPhoneAndAWrongCode() throws Exception {
		AppHarness.register(PHONE, "secret1", "张三");
		final ForgetPasswordActivity a = open(ForgetPasswordActivity.class, new Intent());
		String tips = a.getString(R.string.error_InputTips);
		// A seven-digit account gives both the general error_InputTips toast and a field error.
		type(a, R.id.et_account, "1380000");
		assertEquals(tips, toastOf(() -> tap(a, a.getString(R.string.btn_getcode))));
		assertEquals(a.getString(R.string.error_PhoneNum), error(a, R.id.et_account));
		// Eleven digits starting with 12 have the right length but are still refused as an invalid
		// number.
		type(a, R.id.et_account, "12345678901");
		assertEquals(tips, toastOf(() -> tap(a, a.getString(R.string.btn_getcode))));
		assertEquals(a.getString(R.string.error_errorPhoneNum), error(a, R.id.et_account));
		// A valid number with no account gets a request, and the refusal is shown as sendfile.
		type(a, R.id.et_account, "13900000000");
		assertEquals(a.getString(R.string.sendfile), toastOf(() -> tap(a, a.getString(R.string.btn_getcode))));

		type(a, R.id.et_account, PHONE);
		// An empty code and two passwords that differ are both reported in one tap, each on its
		// own field.
		type(a, R.id.et_password, "12345");
		type(a, R.id.et_password2, "123456");
		assertEquals(tips, toastOf(() -> tap(a, a.getString(R.string.btn_str_ok))));
		assertEquals(a.getString(R.string.error_emptycode), error(a, R.id.et_code));
		assertEquals(a.getString(R.string.error_matchError), error(a, R.id.et_password2));
		// A three-digit code and a five-character password are each refused on their fields
		// without any request.
		type(a, R.id.et_code, "123");
		type(a, R.id.et_password, "12345");
		type(a, R.id.et_password2, "12345");
		tap(a, a.getString(R.string.btn_str_ok));
		assertEquals(a.getString(R.string.error_wrongcode), error(a, R.id.et_code));
		assertEquals(a.getString(R.string.error_wrongpw), error(a, R.id.et_password));

		assertEquals(a.getString(R.string.sendOK), toastOf(() -> tap(a, a.getString(R.string.btn_getcode))));
		String code = backend.store.code(PHONE, "2");
		// As in the register test, this types a code that cannot match the one sent.
		type(a, R.id.et_code, code.equals("1234") ? "4321" : "1234");
		type(a, R.id.et_password, "newpass1");
		type(a, R.id.et_password2, "newpass1");
		// The backend refuses the code. The screen stays open and the old password remains.
		assertEquals(a.getString(R.string.dofile), toastOf(() -> tap(a, a.getString(R.string.btn_str_ok))));
		assertFalse(a.isFinishing());
		assertEquals("secret1", backend.store.userByPhone(PHONE).password);
	}

	@Test
	public void passwordIsChangedFromTheSettings() throws Exception {
		AppHarness.register(PHONE, "secret1", "张三");
		AppHarness.login(PHONE, "secret1");
		MySettingActivity settings = open(MySettingActivity.class, new Intent());
		settings.findViewById(R.id.changepass).performClick();
		ChangePasswordActivity a = next(ChangePasswordActivity.class);
		// On this screen et_account holds the old password.
		type(a, R.id.et_account, "secret1");
		type(a, R.id.et_password, "newpass1");
		type(a, R.id.et_password2, "newpass1");
		tap(a, a.getString(R.string.btn_str_ok));
		waitFor(a::isFinishing);
		assertEquals(a.getString(R.string.dosuccess), toast());
		assertEquals("newpass1", backend.store.userByPhone(PHONE).password);
	}

	@Test
	public void changeRefusesShortOrDifferentPasswordsAndAWrongOldOne() throws Exception {
		AppHarness.register(PHONE, "secret1", "张三");
		AppHarness.login(PHONE, "secret1");
		final ChangePasswordActivity a = open(ChangePasswordActivity.class, new Intent());
		// A five-character old password and two differing new passwords are reported together,
		// alongside the error_InputTips toast.
		type(a, R.id.et_account, "12345");
		type(a, R.id.et_password, "newpass1");
		type(a, R.id.et_password2, "newpass2");
		assertEquals(a.getString(R.string.error_InputTips), toastOf(() -> tap(a, a.getString(R.string.btn_str_ok))));
		assertEquals(a.getString(R.string.error_wrongpw), error(a, R.id.et_account));
		assertEquals(a.getString(R.string.error_matchError), error(a, R.id.et_password));
		// An old password of valid length that the backend rejects gives the dofile toast and
		// leaves the password unchanged.
		type(a, R.id.et_account, "secret2");
		type(a, R.id.et_password2, "newpass1");
		assertEquals(a.getString(R.string.dofile), toastOf(() -> tap(a, a.getString(R.string.btn_str_ok))));
		assertFalse(a.isFinishing());
		assertEquals("secret1", backend.store.userByPhone(PHONE).password);
	}

	@Test
	public void tabsRegisterThePushTokenAfterALogin() throws Exception {
		final String id = AppHarness.register(PHONE, "secret1", "张三");
		AppHarness.login(PHONE, "secret1");
		open(TabsMainActivity.class, new Intent());
		// waitFor returns the token once the backend has stored one for the user. The same token
		// must be saved in tokenSpf.
		String token = waitFor(() -> backend.store.user(id).token);
		assertEquals(token, prefs("tokenSpf").getString("token", null));
	}

	@Test
	public void tabsTryARefusedPushRegistrationAgainAfterAPause() throws Exception {
		final String id = AppHarness.register(PHONE, "secret1", "张三");
		AppHarness.login(PHONE, "secret1");
		// The original route is kept, so every try after the first can be passed on to it.
		final Backend.Route register = backend.routes.get("/api/push/register");
		final List<String> tries = java.util.Collections.synchronizedList(new ArrayList<String>());
		// Each try records its token. The first try is answered with result "1", which refuses it.
		backend.routes.put("/api/push/register", r -> {
			tries.add(r.param("token"));
			return tries.size() == 1 ? Backend.result("1") : register.handle(r);
		});
		open(TabsMainActivity.class, new Intent());
		waitFor(() -> !tries.isEmpty());
		// For half a second of real time the main looper is idled, and still no second try may be
		// made.
		for (int i = 0; i < 5; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, tries.size()); // not asked again at once
		// Moving the main looper's clock on by 30 seconds lets the delayed retry run. Its token
		// matches the first try.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(tries.get(0), waitFor(() -> backend.store.user(id).token));
	}

	@Test
	public void exitClosesTheTabsEvenWhenThePushTokenIsNotCancelled() throws Exception {
		final String id = AppHarness.register(PHONE, "secret1", "张三");
		AppHarness.login(PHONE, "secret1");
		// Auto-login is turned off before the tabs open.
		prefs("tcsm_settings").edit().putBoolean("autologin", false).commit();
		TabsMainActivity tabs = open(TabsMainActivity.class, new Intent());
		waitFor(() -> backend.store.user(id).token);
		// With the push cancel refused, confirming the exit dialog must still finish the tabs.
		backend.routes.put("/api/push/cancel", r -> Backend.result("1"));
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		waitFor(() -> tabs.isFinishing());
	}

	@Test
	public void tabsOfferANewerForcedVersion() throws Exception {
		AppHarness.register(PHONE, "secret1", "张三");
		AppHarness.login(PHONE, "secret1");
		// A forced version 1.1 is seeded into the backend's versions, with a download URL on a
		// port that does not answer.
		backend.store.seed.add("versions", com.google.gson.JsonParser.parseString(
				"{\"2\": {\"version\": \"1.1\", \"is_forced\": \"1\", \"url\": \"http://127.0.0.1:1/a.apk\"}}"));
		open(TabsMainActivity.class, new Intent());
		// The version check runs after the tabs open, so the test polls until the update dialog is
		// showing.
		Dialog d = waitFor(() -> versionDialog());
		assertTrue(AppHarness.texts(d.getWindow().getDecorView()).contains("最新版本为V1.1"));
	}

	@Test
	public void tabsTellAFailedVersionCheck() throws Exception {
		AppHarness.register(PHONE, "secret1", "张三");
		AppHarness.login(PHONE, "secret1");
		// Answering the version check with result "1" makes the tabs show a check-failed toast.
		backend.routes.put("/api/currentversion/check", r -> Backend.result("1"));
		open(TabsMainActivity.class, new Intent());
		awaitToast("检查更新失败");
	}

	@Test
	public void logOutCancelsThePushTokenAndReturnsToTheChooser() throws Exception {
		final String id = AppHarness.register(PHONE, "secret1", "张三");
		AppHarness.login(PHONE, "secret1");
		TabsMainActivity tabs = open(TabsMainActivity.class, new Intent());
		waitFor(() -> backend.store.user(id).token);
		final MySettingActivity a = open(MySettingActivity.class, new Intent());
		// The original cancel route is kept so it can be put back after the refused try.
		final Backend.Route cancel = backend.routes.get("/api/push/cancel");
		backend.routes.put("/api/push/cancel", r -> Backend.result("1"));
		a.findViewById(R.id.logoutBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		awaitToast(a.getString(R.string.didfail)); // refused: still logged in, and it can be tried again
		assertFalse(a.isFinishing());
		// With the real route back, a second logout goes through to the chooser.
		backend.routes.put("/api/push/cancel", cancel);
		a.findViewById(R.id.logoutBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		started(GuideActivity.class);
		// A successful logout clears the backend token, empties the saved user id, turns off
		// auto-login and resets the share count to "0". It also finishes both the settings screen
		// and the tabs.
		assertNull(backend.store.user(id).token);
		assertEquals("", prefs("loginMsgSettings").getString("user_id", null));
		assertFalse(prefs("tcsm_settings").getBoolean("autologin", true));
		assertEquals("0", shareTimes());
		assertTrue(a.isFinishing());
		assertTrue(tabs.isFinishing());
	}

	// ---------------------------------------------------------------------------------------------

	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/**
	 * setup runs the screen through its creation and resume. The controller is kept so tearDown
	 * can destroy the screen.
	 */
	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		opened.add(c);
		return c.get();
	}

	/** The login/register chooser, as it opens after the first run. */
	private GuideActivity chooser() {
		// Marking the first run as done before opening makes GuideActivity show the chooser
		// instead of the guide pages.
		prefs("share").edit().putBoolean("isFirstRun", false).commit();
		return open(GuideActivity.class, new Intent());
	}

	/** Waits until the screen is started (passing over others started before) and gives its intent. */
	private static Intent started(final Class<? extends Activity> screen) {
		// Intents are taken from the application's queue, and any for other screens are dropped
		// along the way. Returning null keeps waitFor polling until the wanted screen is started.
		return waitFor(() -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (screen.getName().equals(i.getComponent().getClassName())) {
					return i;
				}
			}
			return null;
		});
	}

	/** The screen, opened as it was started. */
	private <T extends Activity> T next(Class<T> screen) {
		// The screen is opened with the exact intent it was started with, extras included.
		return open(screen, started(screen));
	}

	/** Taps the button with this text that the screen's middle area shows. */
	private static void tap(Activity a, String text) {
		// The search covers only the screen's R.id.middle area, and the button text is used as the
		// failure message. performClick returns true only when a click listener is set.
		View button = find(a.findViewById(R.id.middle), text);
		assertNotNull(text, button);
		assertTrue(button.performClick());
	}

	/**
	 * This is a depth-first search in child order that stops at the first match. Subtrees that are
	 * not visible are skipped, so a flipper's hidden pages, which carry the same next button text,
	 * are passed over.
	 */
	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * This returns null when the field shows no error.
	 */
	private static String error(Activity a, int id) {
		CharSequence e = ((EditText) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	/** The text of the latest toast (ToastUtil shows it in R.id.txt), null when none. */
	private static String toast() {
		// The toast's text is read from the R.id.txt view in its custom layout.
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.txt)).getText().toString();
	}

	/** The text of the first toast shown after the action. */
	private static String toastOf(Runnable action) {
		// Clearing earlier toasts first ensures the toast returned belongs to this action.
		ShadowToast.reset();
		action.run();
		return waitFor(AccountJobsTest::toast);
	}

	/** Waits until a toast with this text has been shown. */
	private static void awaitToast(final String text) {
		// Toasts are not cleared here, so a match can be any toast shown since the last reset.
		waitFor(() -> {
			for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
				if (text.equals(((TextView) t.getView().findViewById(R.id.txt)).getText().toString())) {
					return true;
				}
			}
			return false;
		});
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static String shareTimes() {
		// SP_SHARE_TIMES holds the share count the app copies from the profile. It is null until
		// one is saved.
		return prefs("util_shared_preferences").getString("SP_SHARE_TIMES", null);
	}

	private static Dialog versionDialog() {
		// This returns the first update dialog that is still showing. Returning null keeps waitFor
		// polling.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && AppHarness.texts(d.getWindow().getDecorView()).contains("版本更新")) {
				return d;
			}
		}
		return null;
	}
}
