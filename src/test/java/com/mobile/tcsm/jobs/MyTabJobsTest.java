/*
 * Robolectric tests of the "我的" tab inside TabsMainActivity, driven as a user would drive it.
 * setUp registers and logs in one user. Each test then sets that user's backend record or adds
 * data through the app's own request classes, opens the tab with myTab and waits for the card to
 * appear. It checks the shown profile, the community pages, the cached settings, font scaling, the
 * QR code and where each row leads. AppHarness.stop in tearDown ends the backend after each test.
 */
package com.mobile.tcsm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brivaren.samecitybusiness.R;
import com.mobile.tcsm.AppHarness;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.jsonbean.CreataCommunity;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.TabsMainActivity;
import com.mobile.tcsm.ui.addressbook.AboutCommunityActivity;
import com.mobile.tcsm.ui.addressbook.SocialGroupActivity;
import com.mobile.tcsm.ui.my.MyAttestationActivity;
import com.mobile.tcsm.ui.my.MyHuoDongActivity;
import com.mobile.tcsm.ui.my.MyInfoEdit;
import com.mobile.tcsm.ui.my.MySettingActivity;
import com.mobile.tcsm.ui.my.MyTwoDimensionCodeActivity;
import com.mobile.tcsm.utils.ActivityUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

/** Jobs of the "我的" tab itself (MyFragment in TabsMainActivity), run as a person does them. */
@RunWith(RobolectricTestRunner.class)
public class MyTabJobsTest {

	/**
	 * Id of the registered user, passed as user_id when a test calls the API directly.
	 */
	private String me;
	private Store.User user;

	@Before
	public void setUp() throws Exception {
		AppHarness.start();
		me = AppHarness.register("13800000001", "secret1", "赵一");
		// Live backend record of the user; fields set here before myTab are what the server
		// reports.
		user = AppHarness.backend.store.user(me);
		AppHarness.login("13800000001", "secret1");
	}

	@After
	public void tearDown() {
		AppHarness.stop();
	}

	/** The tab host as the app opens it after login, once the card has been built from the profile. */
	private TabsMainActivity myTab() {
		// setup runs the activity through create, start and resume, as the system would.
		TabsMainActivity tabs = Robolectric.buildActivity(TabsMainActivity.class).setup().get();
		// The card is filled in asynchronously from the profile, so the tab counts as ready only
		// once the user's name is on screen.
		AppHarness.waitFor(() -> AppHarness.texts(tabs).contains("赵一"));
		return tabs;
	}

	@Test
	public void myTabShowsMyCardAndCompleteness() {
		user.gender = "男";
		user.company = "同城科技";
		user.job = "经理";
		user.company_industry_id = "3";
		TabsMainActivity tabs = myTab();
		// name, gender, company, job and industry are 5 of the 12 parts of a profile
		assertEquals("41%", ((TextView) tabs.findViewById(R.id.wsd_txt)).getText().toString());
		String card = AppHarness.texts(tabs);
		// Industry id "3" from the record must appear on the card as "商贸".
		assertTrue(card, card.contains("同城科技") && card.contains("经理") && card.contains("商贸"));
		// The gender icon shows once a gender is set.
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.mysex_img).getVisibility());
	}

	@Test
	public void joinedCommunitiesBecomePagesAfterTheCard() throws Exception {
		// Creates the community through the app's own request and JSON parsing, not the UI, and
		// keeps the community_id of the first data entry.
		String id = JsonDataGetApi.getObject(RequestDataManager.GetResultByParam("/api/community/add",
				AppHarness.params("user_id", me, "name", "同城读书会", "type_id", "22")), new CreataCommunity())
				.getData()[0].getcommunity_id();
		TabsMainActivity tabs = myTab();
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.view_pager);
		// Two pages: the card first, then the one joined community.
		AppHarness.waitFor(() -> pager.getAdapter().getCount() == 2);
		pager.setCurrentItem(1);
		AppHarness.waitFor(() -> AppHarness.texts(pager).contains("同城读书会"));
		// The community's page is now current, and clicking its layout opens the community.
		pager.findViewById(R.id.community_layout).performClick();
		Intent next = shadowOf(tabs).getNextStartedActivity();
		assertEquals(AboutCommunityActivity.class.getName(), next.getComponent().getClassName());
		// The new screen gets the id of the community that was created.
		assertEquals(id, next.getStringExtra("community_id"));
	}

	@Test
	public void myTabCachesMySettingsFromTheServer() {
		user.email_visibility = "0";
		myTab();
		// The tab fetches the settings and stores them in the application, where this value must
		// arrive.
		AppHarness.waitFor(() -> "0".equals(MyApplication.getInstance().getUserconfig().getData().email_visibility));
	}

	@Test
	public void fontSwitchEnlargesTheTabAndTellsTheOthers() {
		TabsMainActivity tabs = myTab();
		TextView label = (TextView) tabs.findViewById(R.id.wsd_txt);
		float before = label.getTextSize();
		((SeekBar) tabs.findViewById(R.id.playerSeekbar)).setProgress(1);
		assertEquals(before + 2, label.getTextSize(), 0.01);
		// The chosen step is saved under "font" so it outlasts the activity.
		assertEquals(1, tabs.getSharedPreferences("tcsm_settings", Context.MODE_PRIVATE).getInt("font", 0));
		// The last broadcast the app sent is "changettf", which other screens can listen for.
		assertEquals("changettf", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
				.get(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1).getAction());
	}

	@Test
	public void myQrCodeOpensWithTheCodeOfMyId() {
		TabsMainActivity tabs = myTab();
		tabs.findViewById(R.id.ewm_rel).performClick();
		Intent next = shadowOf(tabs).getNextStartedActivity();
		assertEquals(MyTwoDimensionCodeActivity.class.getName(), next.getComponent().getClassName());
		// The QR screen is built with the very intent the tab sent, so it sees the same extras.
		Activity qr = Robolectric.buildActivity(MyTwoDimensionCodeActivity.class, next).setup().get();
		BitmapDrawable code = (BitmapDrawable) ((ImageView) qr.findViewById(R.id.my_qrcode)).getDrawable();
		assertNotNull(code);
		// The code bitmap is two thirds of the screen width with integer division; for a width of
		// 480 that is 320.
		assertEquals(ActivityUtil.SCREEN_WIDTH * 2 / 3, code.getBitmap().getWidth());
	}

	@Test
	public void rowsOpenTheirScreensAndTheFirstReturnShowsTheBottomBar() {
		TabsMainActivity tabs = myTab();
		int[] rows = { R.id.attestation, R.id.setting, R.id.fabu, R.id.huodong, R.id.visiting_btn };
		Class<?>[] screens = { MyAttestationActivity.class, MySettingActivity.class, SocialGroupActivity.class,
				MyHuoDongActivity.class, MyInfoEdit.class };
		// Empties the queue so that each click below pairs with exactly one started activity.
		shadowOf(tabs).clearNextStartedActivities();
		for (int i = 0; i < rows.length; i++) {
			tabs.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		}
		// MyInfoEdit answers 0 without data when left
		shadowOf(tabs).receiveResult(new Intent(tabs, MyInfoEdit.class), 0, null);
		// The flag defaults to true when absent, so a false reading means the return really wrote
		// it.
		assertTrue(!tabs.getSharedPreferences("share", Context.MODE_PRIVATE).getBoolean("isMyFind", true));
	}
}
