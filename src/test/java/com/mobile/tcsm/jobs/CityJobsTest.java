/*
 * Drives the district picker under Robolectric against the harness backend and checks where a
 * picked district ends up: in static fields of the screen that asked for it, in the logged-in
 * user's stored profile, or as the last step of a registration that logs in and opens the main
 * tabs. setUp starts the harness, registers one user and clears every asking screen's static
 * marker. Each test then chooses a destination by setting one marker, or the register extra,
 * before it opens the picker. It taps a row by its title, and where a backend call is involved it
 * waits for the picker to finish or for a toast, because those answers arrive asynchronously.
 */
package com.mobile.tcsm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivaren.samecitybusiness.R;
import com.mobile.tcsm.AppHarness;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.location.MyCityActivity;
import com.mobile.tcsm.ui.TabsMainActivity;
import com.mobile.tcsm.ui.addressbook.ActivityEditActivity;
import com.mobile.tcsm.ui.addressbook.CreateNewCommunityActivity;
import com.mobile.tcsm.ui.my.MyCompanyAttestationActivity;
import com.mobile.tcsm.ui.my.MyInfoEdit;
import com.mobile.tcsm.ui.my.MyProductActivity;
import com.mobile.tcsm.ui.publish.Publish_HuoDActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/**
 * The district picker (location.MyCityActivity) that MyProductDistrictActivity opens for a city:
 * the pick goes into the screen that asked, into my profile, or ends a registration.
 */
@RunWith(RobolectricTestRunner.class)
public class CityJobsTest {

	/**
	 * Store record of the user registered in setUp; the tests read its city_id and district_id to
	 * see what actually reached the backend.
	 */
	private Store.User user;

	@Before
	public void setUp() throws Exception {
		// start comes first so that the backend exists when register and backend.store are used on
		// the next line.
		AppHarness.start();
		// register hands back the new user's id, and store.user turns that id into the record kept
		// in the field.
		user = AppHarness.backend.store.user(AppHarness.register("13800000224", "secret1", "我"));
		// the markers are statics of the asking screens: they outlive other tests
		CreateNewCommunityActivity.creatCommunitypos = null;
		MyCompanyAttestationActivity.creatCompanypos = null;
		Publish_HuoDActivity.selectActivityPosition = null;
		ActivityEditActivity.selectActivityPosition = null;
		// This field is both marker and result: a test sets it to location_rel before the pick and
		// later reads the picked city and district back from it.
		MyInfoEdit.selectedCityName = null;
		MyProductActivity.productDistrict = null;
	}

	@After
	public void tearDown() {
		AppHarness.stop();
	}

	/**
	 * Opens the picker for one city the way the city list does, with its display name and id as
	 * extras; without the register extra the pick is routed by whichever static marker the test
	 * has set.
	 */
	private static MyCityActivity districts(String cityName, String cityId) {
		return open(new Intent().putExtra("city_name", cityName).putExtra("city_id", cityId));
	}

	/** The districts of 北京市 as the city list opens them at the end of a registration. */
	private static MyCityActivity registering(String password) {
		// The register flag makes the pick finish a sign-up, and the picker logs in with this
		// phone and password; any password other than secret1 therefore makes that login fail.
		return open(new Intent().putExtra("city_name", "北京市").putExtra("city_id", "1494").putExtra("register", true)
				.putExtra("currentUsedRegisterPhoneNum", "13800000224").putExtra("currentUsedPassword", password));
	}

	private static MyCityActivity open(Intent i) {
		// setup runs the whole start of the lifecycle through resume, so the district list is
		// already filled and its rows can be tapped at once.
		return Robolectric.buildActivity(MyCityActivity.class, i).setup().get();
	}

	private static void tap(Activity a, String title) {
		// Finds the row showing title in district_list and clicks it, using the row helper shared
		// with MyProfileJobsTest.
		MyProfileJobsTest.clickRow((ListView) a.findViewById(R.id.district_list), title);
	}

	private static String toast() {
		android.widget.Toast t = ShadowToast.getLatestToast();
		// The toast uses a custom layout, so its text is read from R.id.txt; a missing toast or
		// missing view gives null, which lets callers poll this inside waitFor.
		View txt = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.txt);
		return txt == null ? null : ((TextView) txt).getText().toString();
	}

	@Test
	public void theDistrictPickedGoesToTheScreenThatAsked() {
		// With this marker set, the picker writes its result into Publish_HuoDActivity's static
		// fields instead of the profile.
		Publish_HuoDActivity.selectActivityPosition = "huodong_position";
		MyCityActivity a = districts("北京市", "1494");
		// The rows are the four districts the store holds for city 1494, in the store's order.
		assertEquals("东城区 | 西城区 | 朝阳区 | 海淀区", AppHarness.texts(a.findViewById(R.id.district_list)));
		tap(a, "朝阳区");
		assertTrue(a.isFinishing());
		// The stored position is the city and district names joined by two spaces; it is followed
		// here by the city id and 110105, the district id of 朝阳区.
		assertEquals("北京市  朝阳区 1494 110105", Publish_HuoDActivity.selectActivityPosition + " "
				+ Publish_HuoDActivity.pubActivitycityId + " " + Publish_HuoDActivity.pubActivitydistrictId);
		// a city without districts is taken at once, alone
		MyApplication.getInstance().getAllcity().removeIf(city -> "3404".equals(city.getParent_id()));
		CreateNewCommunityActivity.creatCommunitypos = "creatCommunityposition";
		// isFinishing is already true right after setup: with no district rows left for 3404, the
		// picker takes the city at once and the marker holds the name only.
		assertTrue(districts("大连市", "3404").isFinishing());
		assertEquals("大连市 3404", CreateNewCommunityActivity.creatCommunitypos + " "
				+ CreateNewCommunityActivity.creatCommunityCityId);
	}

	@Test
	public void myLocationPickedIsSavedToMyProfile() {
		// Saving to the profile needs a logged-in user, which the marker case above does not.
		AppHarness.login("13800000224", "secret1");
		MyInfoEdit.selectedCityName = "location_rel";
		MyCityActivity a = districts("上海市", "1514");
		tap(a, "徐汇区");
		// The profile save reaches the backend asynchronously, and the picker finishes only once
		// it has succeeded, hence the wait.
		AppHarness.waitFor(a::isFinishing);
		assertEquals("1514 310104", user.city_id + " " + user.district_id);
		assertEquals("上海市  徐汇区", MyInfoEdit.selectedCityName);
	}

	@Test
	public void aRegistrationEndsWithTheDistrictPicked() {
		MyCityActivity a = registering("secret1");
		// While registering, the leave button is hidden, so a pick is the only way out of this
		// screen.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_type).getVisibility());
		tap(a, "海淀区");
		AppHarness.waitFor(a::isFinishing);
		assertEquals("1494 110108", user.city_id + " " + user.district_id);
		// The login that ends the registration stores the user's id in the loginMsgSettings
		// preferences.
		assertEquals(user.user_id, RuntimeEnvironment.getApplication().getSharedPreferences("loginMsgSettings", 0)
				.getString("user_id", ""));
		// After that login the picker starts the main tabs and shows the regSuccess toast.
		assertEquals(TabsMainActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(a.getString(R.string.regSuccess), toast());
	}

	@Test
	public void refusedAnswersAndBackLeaveNoTrace() {
		// the login of a registration fails: a warning, and the wait ends
		MyCityActivity reg = registering("wrong");
		reg.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertFalse(reg.isFinishing()); // back is blocked while registering
		tap(reg, "海淀区");
		// With the wrong password the login fails. Once its toast is up, the loading dialog must
		// be down and the picker still open, so another pick can be tried.
		AppHarness.waitFor(() -> "登录失败".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(reg.isFinishing());
		// saving my location is refused (an account the server does not know)
		RuntimeEnvironment.getApplication().getSharedPreferences("loginMsgSettings", 0).edit()
				.putString("user_id", "nobody").commit();
		MyInfoEdit.selectedCityName = "location_rel";
		MyCityActivity edit = districts("北京市", "1494");
		tap(edit, "东城区");
		// dofile is the toast shown when the save is refused; the picker stays open rather than
		// finishing.
		AppHarness.waitFor(() -> edit.getString(R.string.dofile).equals(toast()));
		assertFalse(edit.isFinishing());
		// leaving without a pick clears what the asking screens wait for
		MyProductActivity.productDistrict = "fromproductActivity";
		MyCityActivity left = districts("北京市", "1494");
		// btn_type leaves without a pick. Afterwards both markers read null, including the profile
		// marker that this test set earlier and that the refused save left in place.
		left.findViewById(R.id.btn_type).performClick();
		assertTrue(left.isFinishing());
		assertNull(MyProductActivity.productDistrict);
		assertNull(MyInfoEdit.selectedCityName);
	}
}
