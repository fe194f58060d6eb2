/*
 * Robolectric tests for the 发布 tab and the screens it leads to. They cover the industry drill-down
 * that publishes a demand or supply, the level pickers returning their choice to a caller, the
 * company industry picker, and the description editor. setUp registers and logs in a user, then
 * wraps the supply and demand save routes so every save first records its industry levels and
 * latitude in `sent` and is then handled by the real route. Positions and dictation come from
 * system properties, which tearDown clears. The helpers open tabs and screens the way the system
 * would, tap list rows by title, and check for running locating threads.
 */
package com.mobile.tcsm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivaren.samecitybusiness.R;
import com.mobile.tcsm.AppHarness;
import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.ui.TabsMainActivity;
import com.mobile.tcsm.ui.businessmess.PublishActivity;
import com.mobile.tcsm.ui.find.IndustryListActivity;
import com.mobile.tcsm.ui.find.IndustryList_New_Activity;
import com.mobile.tcsm.ui.my.MyInfoEdit;
import com.mobile.tcsm.ui.my.MyProductActivity;
import com.mobile.tcsm.ui.publish.ProductDescriptionActivity;
import com.mobile.tcsm.ui.publish.Publish_GongYingActivity;
import com.mobile.tcsm.ui.publish.Publish_HuoDActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

/**
 * The 发布 tab (Tabs_PublishFragment in TabsMainActivity) publishing a demand or supply industry
 * through the industry drill-down (IndustryListActivity), the level pickers answering their callers
 * (IndustryListActivity, IndustryList_New_Activity, Publish_GongYingActivity) and the text editor
 * (ProductDescriptionActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTabJobsTest {

	private String me;
	/**
	 * This user's backend record; tests read its level fields after publishing to see which save
	 * handled the post.
	 */
	private Store.User user;
	/** The industry levels the app sent with its last save of a supply or demand post. */
	private final Map<String, String> sent = new HashMap<String, String>();

	@Before
	public void setUp() throws Exception {
		AppHarness.start();
		me = AppHarness.register("13800000124", "secret1", "我");
		user = AppHarness.backend.store.user(me);
		AppHarness.login("13800000124", "secret1");
		for (String path : new String[] { "/api/supply/save", "/api/demand/save" }) {
			// The real handler is captured before it is replaced, so the wrapper can delegate to
			// it and the save still happens on the backend.
			final Backend.Route real = AppHarness.backend.routes.get(path);
			AppHarness.backend.routes.put(path, r -> {
				for (String k : new String[] { "industry_level1", "industry_level2", "industry_level3",
						"industry_level4", "latitude" }) {
					// Each save overwrites the earlier values, so `sent` holds only the last save.
					sent.put(k, r.param(k));
				}
				return real.handle(r);
			});
		}
	}

	@After
	public void tearDown() {
		// System properties outlive a test, so every one the tests set is cleared here.
		System.clearProperty("tcsm.location.lat");
		System.clearProperty("tcsm.location.lng");
		System.clearProperty("tcsm.speech.text");
		AppHarness.stop();
	}

	private static void locatedAt(String lat, String lng) {
		// The app's position lookup reads these properties; without them it finds no position, as
		// one test shows.
		System.setProperty("tcsm.location.lat", lat);
		System.setProperty("tcsm.location.lng", lng);
	}

	/** Taps the 发布 tab and then the button; the screen it starts for a result. */
	private static IntentForResult publishButton(int button) {
		// Each call builds a new tabs activity, so the returned screen belongs to this tap alone.
		TabsMainActivity tabs = Robolectric.buildActivity(TabsMainActivity.class).setup().get();
		tabs.findViewById(R.id.tab_publish).performClick();
		// The tag is the one a FragmentPagerAdapter gives page 2 of the pager; the test polls
		// until that page has a view.
		View page = AppHarness.waitFor(() -> tabs.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vPager + ":2").getView());
		// Activities started while the tabs were being set up are dropped first, so the next one
		// read is the button's.
		shadowOf(tabs).clearNextStartedActivities();
		page.findViewById(button).performClick();
		return shadowOf(tabs).getNextStartedActivityForResult();
	}

	/** Opens the screen that from started for a result, as the host does. */
	private static <T extends Activity> T next(Activity from, Class<T> c) {
		IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(c.getName(), r.intent.getComponent().getClassName());
		// The screen is built with the exact intent the caller started, as the host would launch
		// it.
		return Robolectric.buildActivity(c, r.intent).setup().get();
	}

	private static void tapRow(Activity a, String title) {
		ListView l = (ListView) a.findViewById(R.id.industrylist);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			if (title.equals(((Industry) l.getAdapter().getItem(i)).getTitle())) {
				// A fresh row view is made for the click. The cast assumes the adapter holds
				// Industry items.
				l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
				return;
			}
		}
		// If no row has the title, the test fails and lists the rows it found.
		fail(title + " not in " + AppHarness.texts(l));
	}

	/** Taps the titles level by level, each opening the next level; returns the level of the last. */
	private static IndustryListActivity drill(IndustryListActivity level, String... titles) {
		// Every title except the last opens the next level. For example, drill(first, "服装纺织",
		// "服装") taps in first, opens the second level, taps "服装" there and returns that second
		// level.
		for (int i = 0; i < titles.length; i++) {
			tapRow(level, titles[i]);
			if (i < titles.length - 1) {
				level = next(level, IndustryListActivity.class);
			}
		}
		return level;
	}

	/** The locating threads of the industry list still running. */
	private static boolean locating() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// The thread class name is matched exactly as the app spells it.
			if (t.isAlive() && t.getClass().getName().endsWith("IndustryListActivity$LocationTHread")) {
				return true;
			}
		}
		return false;
	}

	private static String toast() {
		android.widget.Toast t = ShadowToast.getLatestToast();
		// Prefers the text in the toast's own layout, whose text view id is txt, and falls back to
		// the plain toast text.
		View txt = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.txt);
		return txt != null ? ((TextView) txt).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void publishButtonsOpenTheirScreens() {
		IntentForResult xq = publishButton(R.id.publish_btn_xq);
		assertEquals(IndustryListActivity.class.getName(), xq.intent.getComponent().getClassName());
		// The 需求 button asks the list for type 1 and the 供应 button for type 2.
		assertEquals(1, xq.intent.getIntExtra("type", 0));
		assertEquals(2, publishButton(R.id.publish_btn_gy).intent.getIntExtra("type", 0));
		assertEquals(MyProductActivity.class.getName(),
				publishButton(R.id.publish_btn_cp).intent.getComponent().getClassName());
		assertEquals(Publish_HuoDActivity.class.getName(),
				publishButton(R.id.publish_btn_hd).intent.getComponent().getClassName());
		Intent dt = publishButton(R.id.publish_btn_dt).intent;
		assertEquals(PublishActivity.class.getName(), dt.getComponent().getClassName());
		assertFalse(dt.hasExtra("isDynamic"));
	}

	@Test
	public void demandIsPublishedWithTheIndustryPathTappedAndMyPosition() throws Exception {
		IntentForResult xq = publishButton(R.id.publish_btn_xq);
		IndustryListActivity first = Robolectric.buildActivity(IndustryListActivity.class, xq.intent).setup().get();
		tapRow(first, "电子电工");
		// The next level started by this tap is discarded, as if the user looked and came back.
		shadowOf(first).getNextStartedActivityForResult(); // a look, and back
		IndustryListActivity second = drill(first, "服装纺织", "服装");
		shadowOf(second).getNextStartedActivityForResult(); // back again
		// These taps are made on the second level itself, so the path becomes 服装纺织, 纺织面料, 棉布, 纯棉布.
		IndustryListActivity last = drill(second, "纺织面料", "棉布", "纯棉布");
		TextView publish = (TextView) last.findViewById(R.id.btn_login);
		assertEquals(View.VISIBLE, publish.getVisibility());
		assertEquals("发布", publish.getText().toString());
		locatedAt("39.92", "116.44");
		publish.performClick();
		AppHarness.waitFor(() -> "413".equals(user.supply_industry_level)); // 需求 goes to /api/supply/save
		// A TreeMap sorts the keys so the string comparison is stable; the ids are the ones
		// tapped, level by level.
		assertEquals("{industry_level1=102, industry_level2=204, industry_level3=307, industry_level4=413, "
				+ "latitude=39.92}", new java.util.TreeMap<String, String>(sent).toString());
		// Publishing finishes all three open levels, and the last one then opens MyInfoEdit.
		AppHarness.waitFor(() -> first.isFinishing() && second.isFinishing() && last.isFinishing());
		assertEquals(MyInfoEdit.class.getName(), shadowOf(last).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void supplyIsPublishedToTheDemandPath() {
		IntentForResult gy = publishButton(R.id.publish_btn_gy);
		IndustryListActivity last = drill(Robolectric.buildActivity(IndustryListActivity.class, gy.intent).setup().get(),
				"电子电工", "电工电气", "开关插座", "墙壁开关");
		locatedAt("39.92", "116.44");
		last.findViewById(R.id.btn_login).performClick();
		AppHarness.waitFor(() -> "407".equals(user.demand_industry_level));
		// The supply post sets only the demand level; the supply level keeps its empty value.
		assertEquals("", user.supply_industry_level);
	}

	@Test
	public void publishingWithoutAFixOrRefusedSavesNothing() {
		IndustryListActivity last = drill(Robolectric.buildActivity(IndustryListActivity.class,
				publishButton(R.id.publish_btn_xq).intent).setup().get(), "电子电工", "电工电气", "开关插座", "墙壁开关");
		// no position: the wait for it ends and nothing is sent
		last.findViewById(R.id.btn_login).performClick();
		// The click starts a locating thread. With no position properties set, that thread ends
		// without a save and the screen stays open.
		assertTrue(locating());
		AppHarness.waitFor(() -> !locating());
		assertTrue(sent.isEmpty());
		assertFalse(last.isFinishing());
		// the server refuses (an account it does not know)
		RuntimeEnvironment.getApplication().getSharedPreferences("loginMsgSettings", 0).edit()
				.putString("user_id", "nobody").commit();
		locatedAt("39.92", "116.44");
		last.findViewById(R.id.btn_login).performClick();
		AppHarness.waitFor(() -> last.getString(R.string.didfail).equals(toast()));
		assertFalse(last.isFinishing());
	}

	@Test
	public void productIndustryPathGoesIntoMyProduct() {
		MyProductActivity product = Robolectric.buildActivity(MyProductActivity.class).setup().get();
		product.findViewById(R.id.product_industrytwo_txt).performClick();
		IndustryListActivity first = next(product, IndustryListActivity.class);
		IndustryListActivity last = drill(first, "电子电工", "电子元器件", "集成电路", "处理器芯片");
		// Opened from the product screen, the last level's button reads 保存 instead of 发布.
		assertEquals("保存", ((TextView) last.findViewById(R.id.btn_login)).getText().toString());
		last.findViewById(R.id.btn_login).performClick();
		// The chosen path is written to static fields of MyProductActivity, read here right after
		// the click.
		assertEquals("101 201 301 402 处理器芯片", MyProductActivity.id1 + " " + MyProductActivity.id2 + " "
				+ MyProductActivity.id3 + " " + MyProductActivity.id4 + " " + MyProductActivity.name4);
		AppHarness.waitFor(() -> first.isFinishing() && last.isFinishing());
		// the product's mode is one pick of the common list, answered to the product
		product.findViewById(R.id.product_mode_txt).performClick();
		IntentForResult mode = shadowOf(product).getNextStartedActivityForResult();
		IndustryListActivity modes = Robolectric.buildActivity(IndustryListActivity.class, mode.intent).setup().get();
		tapRow(modes, "批发");
		// The test hands the picker's result back to the product screen itself, since no host does
		// it here.
		shadowOf(product).receiveResult(mode.intent, shadowOf(modes).getResultCode(), shadowOf(modes).getResultIntent());
		assertEquals("批发", ((TextView) product.findViewById(R.id.product_mode_txt)).getText().toString());
	}

	@Test
	public void aLevelPickedComesBackToTheCaller() {
		Publish_GongYingActivity gy = Robolectric.buildActivity(Publish_GongYingActivity.class).setup().get();
		gy.findViewById(R.id.industryone_txt).performClick();
		IntentForResult asked = shadowOf(gy).getNextStartedActivityForResult();
		IndustryListActivity picker = Robolectric.buildActivity(IndustryListActivity.class, asked.intent).setup().get();
		tapRow(picker, "电子电工");
		// A picker opened from Publish_GongYingActivity finishes as soon as a row is tapped, with
		// the pick as its result.
		assertTrue(picker.isFinishing());
		shadowOf(gy).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("电子电工", ((TextView) gy.findViewById(R.id.industryone_txt)).getText().toString());
		gy.findViewById(R.id.industrytwo_txt).performClick();
		asked = shadowOf(gy).getNextStartedActivityForResult();
		picker = Robolectric.buildActivity(IndustryListActivity.class, asked.intent).setup().get();
		// The second-level list holds the children of 电子电工; joining the row texts without
		// separators gives them in order.
		assertEquals("电子元器件电工电气", AppHarness.texts(picker.findViewById(R.id.industrylist)).replace(" | ", ""));
		tapRow(picker, "电工电气");
		shadowOf(gy).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("电工电气", ((TextView) gy.findViewById(R.id.industrytwo_txt)).getText().toString());
		gy.findViewById(R.id.industrythree_txt).performClick();
		// The third-level picker is asked for the children of 电工电气, whose id is 202.
		assertEquals("202", shadowOf(gy).getNextStartedActivityForResult().intent.getStringExtra("father_id"));
	}

	@Test
	public void levelsAreAskedForInOrder() {
		Publish_GongYingActivity gy = Robolectric.buildActivity(Publish_GongYingActivity.class).setup().get();
		// Screens started while setting up are dropped, so the null at the end proves none of the
		// three taps started a screen.
		shadowOf(gy).clearNextStartedActivities();
		gy.findViewById(R.id.industrytwo_txt).performClick();
		assertEquals("请先选择一级行业!", ShadowToast.getTextOfLatestToast());
		gy.findViewById(R.id.industrythree_txt).performClick();
		assertEquals("请先选择二级行业!", ShadowToast.getTextOfLatestToast());
		gy.findViewById(R.id.industryfour_txt).performClick();
		assertEquals("请先选择三级行业!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(gy).getNextStartedActivityForResult());
	}

	// ---- IndustryList_New_Activity -------------------------------------------------------------

	private static IndustryList_New_Activity newPicker(boolean save) {
		// father_id "0" asks for the top level. selectedIndustryone chooses between saving the
		// pick to the backend (true) and returning it (false).
		return Robolectric.buildActivity(IndustryList_New_Activity.class, new Intent().putExtra("father_id", "0")
				.putExtra("type", 1).putExtra("hy", true).putExtra("selectedIndustryone", save)).setup().get();
	}

	@Test
	public void companyIndustryPickedIsReturnedOrSaved() {
		IndustryList_New_Activity pick = newPicker(false);
		tapRow(pick, "批发零售贸易");
		assertTrue(pick.isFinishing());
		// The picker answers with result code 1, not RESULT_OK.
		assertEquals(1, shadowOf(pick).getResultCode());
		assertEquals("3 批发零售贸易", shadowOf(pick).getResultIntent().getStringExtra("id") + " "
				+ shadowOf(pick).getResultIntent().getStringExtra("name"));
		IndustryList_New_Activity save = newPicker(true);
		tapRow(save, "批发零售贸易");
		// The save runs against the backend, so the test polls until the picker finishes.
		AppHarness.waitFor(save::isFinishing);
		assertEquals("3", user.company_industry_id);
		// refused: the picker stays with a warning
		RuntimeEnvironment.getApplication().getSharedPreferences("loginMsgSettings", 0).edit()
				.putString("user_id", "nobody").commit();
		IndustryList_New_Activity refused = newPicker(true);
		tapRow(refused, "信息技术服务");
		AppHarness.waitFor(() -> refused.getString(R.string.dofile).equals(toast()));
		assertFalse(refused.isFinishing());
	}

	// ---- ProductDescriptionActivity ------------------------------------------------------------

	private static ProductDescriptionActivity text(int flag, String msg) {
		// Flag 0 opens the text for editing and flag 1 shows it read-only; the existing text
		// arrives in "msg".
		return Robolectric.buildActivity(ProductDescriptionActivity.class,
				new Intent().putExtra("flag", flag).putExtra("msg", msg)).setup().get();
	}

	@Test
	public void descriptionEditedIsReturnedAndABlankOneIsNot() {
		ProductDescriptionActivity a = text(0, "旧描述");
		EditText et = (EditText) a.findViewById(R.id.description);
		assertEquals("旧描述", et.getText().toString());
		et.setText("   ");
		a.findViewById(R.id.btn_login).performClick();
		// Text of spaces only is refused with a toast, and the screen stays open.
		assertEquals("请填写信息!", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		et.setText("纯棉衬衫，透气舒适");
		a.findViewById(R.id.btn_login).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("纯棉衬衫，透气舒适", shadowOf(a).getResultIntent().getStringExtra("msg"));
	}

	@Test
	public void descriptionIsShownReadOnly() {
		ProductDescriptionActivity a = text(1, "纯棉衬衫");
		assertTrue(AppHarness.texts(a).contains("产品描述 | "));
		assertEquals("纯棉衬衫", ((TextView) a.findViewById(R.id.description)).getText().toString());
		assertFalse(a.findViewById(R.id.description).isEnabled());
	}

	@Test
	public void dictationIsAppendedToTheText() {
		ProductDescriptionActivity a = text(0, "纯棉");
		EditText et = (EditText) a.findViewById(R.id.description);
		et.requestFocus();
		System.setProperty("tcsm.speech.text", "衬衫");
		a.findViewById(R.id.voice_btn).performClick();
		// The dictated text is appended to the existing "纯棉", not put in its place.
		AppHarness.waitFor(() -> "纯棉衬衫".equals(et.getText().toString()));
	}
}
