/*
 * Exercises the find tab inside TabsMainActivity, which lists demand, supply and products by city,
 * district, keyword and position. It also covers the city list screen and the product detail
 * screen. Tests add users and posts straight into the backend store and routes, set
 * "tcsm_settings" preferences and location system properties, then call openFind. openFind fills
 * the tabs, page and list fields that footer, rows, city and pull read, so it must come first.
 * Requests run one at a time on AsyncTask's serial executor, which settle relies on to know when
 * all answers so far have arrived.
 */
package com.mobile.tcsm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivaren.samecitybusiness.R;
import com.mobile.tcsm.AppHarness;
import com.mobile.tcsm.location.MyLocationActivity;
import com.mobile.tcsm.ui.TabsMainActivity;
import com.mobile.tcsm.ui.addressbook.ProsonInfoActivity;
import com.mobile.tcsm.ui.find.ProductDetailActivity;
import com.mobile.tcsm.ui.my.MyProductActivity;
import com.mobile.tcsm.ui.publish.ProductDescriptionActivity;
import com.mobile.tcsm.view.PullToRefreshView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import backend.Store;

/**
 * The 发现 tab (Tabs_FindFragment in TabsMainActivity) browsing supply, demand and products by city,
 * district, keyword and position; the city from the location stand-in; the product detail.
 */
@RunWith(RobolectricTestRunner.class)
public class FindJobsTest {

	/**
	 * City ids used both in the "firstcity" setting and on users and posts; the screen shows them
	 * as the city names asserted below.
	 */
	private static final String BEIJING = "1494", SHANGHAI = "1514";
	private String me;
	/**
	 * Set by openFind; tabs is the host, page the find fragment's view, and list its ListView.
	 */
	private TabsMainActivity tabs;
	private View page;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		AppHarness.start();
		me = AppHarness.register("13800000024", "secret1", "我");
		AppHarness.login("13800000024", "secret1");
	}

	@After
	public void tearDown() {
		// Clears the location properties so a later test does not start with a fix left over from
		// this one.
		System.clearProperty("tcsm.location.lat");
		System.clearProperty("tcsm.location.lng");
		AppHarness.stop();
	}

	/** A user of city/district with a post on path (/api/supply/save is the 需求 list), optionally at lat,lng. */
	private String poster(String name, String city, String district, String path, String... latLng) throws Exception {
		// The phone number is made unique from the current user count; for example, with 3 users
		// it is 139 followed by 10000003.
		Store.User u = AppHarness.backend.store.addUser("139" + (10000000 + AppHarness.backend.store.users.size()),
				"pw", name);
		u.city_id = city;
		u.district_id = district;
		// The position fields are sent only when a latitude and longitude pair is given; otherwise
		// the post has no position.
		String[] gps = latLng.length == 0 ? new String[0]
				: new String[] { "is_gps", "1", "latitude", latLng[0], "longitude", latLng[1] };
		String[] p = { "user_id", u.user_id, "industry_level1", "101", "industry_level2", "201", "industry_level3",
				"301", "industry_level4", "401" };
		// Joins the fixed fields and the optional position fields into one key/value array for the
		// route.
		String[] all = new String[p.length + gps.length];
		System.arraycopy(p, 0, all, 0, p.length);
		System.arraycopy(gps, 0, all, p.length, gps.length);
		assertEquals("0", AppHarness.result(path, all));
		return u.user_id;
	}

	private static void setting(String key, String value) {
		// commit() writes synchronously, so the setting is in place before the tab host is built
		// and reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("tcsm_settings", 0).edit().putString(key, value)
				.commit();
	}

	/** Opens the tab host after login and taps 发现, as a person does; waits for the first list answer. */
	private void openFind() {
		tabs = Robolectric.buildActivity(TabsMainActivity.class).setup().get();
		tabs.findViewById(R.id.tab_find).performClick();
		// "android:switcher:<pager id>:3" is the tag FragmentPagerAdapter gives the fragment at
		// position 3. waitFor keeps polling while the fragment or its view is still null.
		page = AppHarness.waitFor(() -> tabs.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vPager + ":3").getView());
		list = (ListView) page.findViewById(R.id.find_list);
		// More than 1 item because the list carries a header. An empty result is recognised
		// instead by the footer's "all loaded" text.
		AppHarness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1
				|| footer().equals("已加载完全部数据"));
		settle(); // the tab asks for its first page twice: on creation and on resume
		// Drops screens started while opening, so tests see only the starts their own taps cause.
		shadowOf(tabs).clearNextStartedActivities();
	}

	/** Waits until the requests asked so far (one at a time) are answered and their answers shown. */
	private static void settle() {
		// A task queued on the serial executor runs only after every task queued before it. Its
		// countdown therefore marks that all earlier requests are done, and idling the main looper
		// then delivers their results to the screen.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		AppHarness.waitFor(() -> done.getCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String footer() {
		return ((PullToRefreshView) page.findViewById(R.id.pull_findlist)).mFooterTextView.getText().toString();
	}

	/** The texts of the list's rows, one line a row. */
	private String rows() {
		StringBuilder sb = new StringBuilder();
		// The adapter is checked on each pass, and rows start after the header, so a list with no
		// adapter yields an empty string.
		for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			sb.append(AppHarness.texts(list.getAdapter().getView(i, null, list))).append('\n');
		}
		return sb.toString();
	}

	private String rowsSoon(String wanted) {
		// Returning null keeps waitFor polling; once the wanted text appears, that snapshot of the
		// rows is returned.
		return AppHarness.waitFor(() -> rows().contains(wanted) ? rows() : null);
	}

	private String city() {
		return ((TextView) page.findViewById(R.id.tv_city)).getText().toString();
	}

	private static void tap(AdapterView<?> v, int position) {
		v.performItemClick(v.getAdapter().getView(position, null, v), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls the list to its end (or top) and pulls, after the last pull's message has had its 1.5 s. */
	private void pull(boolean up) {
		// Advancing the clock by 2 s lets the previous pull's 1.5 s message finish before the next
		// drag. Up starts at the last row, down at the first.
		list.setSelection(up ? list.getAdapter().getCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		drag(page.findViewById(R.id.pull_findlist), up ? 250 : 50, up ? 20 : 280);
	}

	private static void drag(View view, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		// Four moves at quarter steps with integer division; for example, 250 to 20 passes y =
		// 193, 135, 78 and 20.
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50,
					fromY + (toY - fromY) * i / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the grid's first six cells. */
	private static String cells(AdapterView<?> grid) {
		StringBuilder sb = new StringBuilder();
		// Reads positions 0 to 5, so the grid must have six cells. In a city where the user was
		// not located, the sixth cell's name is empty.
		for (int i = 0; i < 6; i++) {
			sb.append(i > 0 ? " | " : "").append(((TextView) grid.getAdapter().getView(i, null, grid)
					.findViewById(R.id.name)).getText());
		}
		return sb.toString();
	}

	/** The location threads of the find tab still running. */
	private static Set<Thread> locating() {
		Set<Thread> s = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// A thread is matched by its class name ending in Tabs_FindFragment$LocationTHread,
			// spelled as the class is.
			if (t.isAlive() && t.getClass().getName().endsWith("Tabs_FindFragment$LocationTHread")) {
				s.add(t);
			}
		}
		return s;
	}

	@Test
	public void demandSupplyAndProductsOfTheChosenCityAreListed() throws Exception {
		setting("firstcity", BEIJING);
		poster("王五", BEIJING, "110105", "/api/supply/save");
		poster("赵六", SHANGHAI, "310104", "/api/supply/save");
		// The demand route fills the other list. The product below belongs to the same user and
		// city, and appears only on the product tab.
		String li = poster("李四", BEIJING, "110101", "/api/demand/save");
		assertEquals("0", AppHarness.result("/api/product/save", "user_id", li, "name", "纯棉衬衫", "city_id", BEIJING,
				"district_id", "110101", "price", "99"));
		openFind();
		assertEquals("北京市", city());
		String demand = rowsSoon("王五");
		// The default tab shows only this city's posts from the supply route, with their industry
		// text.
		assertTrue(demand, demand.contains("存储芯片") && !demand.contains("赵六") && !demand.contains("李四"));
		page.findViewById(R.id.supply).performClick();
		String supply = rowsSoon("李四");
		assertFalse(supply, supply.contains("王五"));
		page.findViewById(R.id.product).performClick();
		assertTrue(rowsSoon("名称：纯棉衬衫").contains("名称：纯棉衬衫"));
	}

	@Test
	public void pullUpLoadsTheNextPageAndPullDownTheFirstAgain() throws Exception {
		setting("firstcity", BEIJING);
		for (int i = 0; i < 11; i++) {
			poster("用户" + i, BEIJING, "110101", "/api/supply/save");
		}
		openFind();
		// 11 items: the header plus a first page of 10.
		assertEquals(11, list.getAdapter().getCount()); // header + page 1
		pull(true);
		// The second page adds the eleventh post, so the adapter holds the header plus 11.
		AppHarness.waitFor(() -> list.getAdapter().getCount() == 12);
		assertTrue(rows().contains("用户0")); // the oldest post comes last
		// With no more posts, a further pull only changes the footer to the "all loaded" text.
		pull(true);
		AppHarness.waitFor(() -> footer().equals("已加载完全部数据"));
		// Pulling down reloads page 1 alone, back to the header plus 10.
		pull(false);
		AppHarness.waitFor(() -> list.getAdapter().getCount() == 11);
	}

	@Test
	public void searchKeepsMatchingPostsAndNoMatchShowsTheEmptyView() throws Exception {
		setting("firstcity", BEIJING);
		poster("王五", BEIJING, "110105", "/api/supply/save");
		poster("李四", BEIJING, "110101", "/api/supply/save");
		openFind();
		rowsSoon("李四");
		page.findViewById(R.id.search_txt).performClick();
		EditText key = (EditText) page.findViewById(R.id.search_ext);
		// The hint names the tab in view, here the default demand tab.
		assertEquals("搜索需求", key.getHint().toString());
		// Setting the text is enough to refilter; no search button is pressed.
		key.setText("王");
		AppHarness.waitFor(() -> !rows().contains("李四") && rows().contains("王五"));
		key.setText("无此人");
		// A keyword with no match shows the empty view and hides the list layout; cancel brings
		// the unfiltered list back.
		AppHarness.waitFor(() -> page.findViewById(R.id.non_find_frg).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, page.findViewById(R.id.fragment_find_lin).getVisibility());
		page.findViewById(R.id.txt_cancel).performClick();
		AppHarness.waitFor(() -> page.findViewById(R.id.fragment_find_lin).getVisibility() == View.VISIBLE);
		assertTrue(rowsSoon("李四").contains("王五"));
	}

	@Test
	public void aDistrictOfTheGridFiltersTheListTheLastOneToo() throws Exception {
		setting("firstcity", BEIJING);
		poster("王五", BEIJING, "110105", "/api/supply/save");
		poster("孙七", BEIJING, "110108", "/api/supply/save");
		openFind();
		rowsSoon("孙七");
		page.findViewById(R.id.quyu_txt).performClick();
		AdapterView<?> grid = (AdapterView<?>) page.findViewById(R.id.gridview_area);
		assertEquals("全部 | 东城区 | 西城区 | 朝阳区 | 海淀区 | ", cells(grid));
		tap(grid, 4); // 海淀区, the last cell: no "附近" in a city where I was not located
		AppHarness.waitFor(() -> rows().contains("孙七") && !rows().contains("王五"));
		// Picking a district starts no location thread.
		assertTrue(locating().isEmpty());
		tap(grid, 3);
		AppHarness.waitFor(() -> rows().contains("王五") && !rows().contains("孙七"));
	}

	@Test
	public void nearbyListsTheNearestFirstAndAFailedFixEndsTheWait() throws Exception {
		setting("firstcity", BEIJING);
		setting("location", "北京市"); // where TabsMainActivity located me
		poster("远处", BEIJING, "110108", "/api/supply/save", "39.99", "116.30");
		poster("近处", BEIJING, "110105", "/api/supply/save", "39.92", "116.44");
		openFind();
		rowsSoon("近处");
		page.findViewById(R.id.quyu_txt).performClick();
		AdapterView<?> grid = (AdapterView<?>) page.findViewById(R.id.gridview_area);
		assertEquals("全部 | 东城区 | 西城区 | 朝阳区 | 海淀区 | 附近", cells(grid));
		// Index 5 is the sixth cell, present only because the user was located in this city.
		int near = 5;
		System.setProperty("tcsm.location.lat", "39.93");
		System.setProperty("tcsm.location.lng", "116.45");
		tap(grid, near);
		// Nearby rows show a distance in km; the post nearer the fix must come first.
		String rows = AppHarness.waitFor(() -> rows().contains("km") ? rows() : null);
		assertTrue(rows, rows.indexOf("近处") < rows.indexOf("远处"));
		// no fix: the location thread ends instead of polling forever
		System.clearProperty("tcsm.location.lat");
		// After the latitude is removed, a tap starts a new location thread, which the first
		// assertion sees. Waiting until none outside the earlier set remains shows the thread ends
		// without a fix.
		Set<Thread> before = locating();
		grid.performItemClick(grid.getAdapter().getView(near, null, grid), near, near); // the fix is still to come
		assertFalse(before.containsAll(locating()));
		AppHarness.waitFor(() -> before.containsAll(locating()));
	}

	@Test
	public void aCityPickedInTheCityListShowsItsPosts() throws Exception {
		setting("firstcity", BEIJING);
		poster("赵六", SHANGHAI, "310104", "/api/supply/save");
		openFind();
		page.findViewById(R.id.layoutCity).performClick();
		Intent next = shadowOf(tabs).getNextStartedActivity();
		assertEquals(MyLocationActivity.class.getName(), next.getComponent().getClassName());
		Activity cities = Robolectric.buildActivity(MyLocationActivity.class, next).setup().get();
		ListView l = (ListView) cities.findViewById(R.id.citylist);
		int i = 0;
		// Scans the city list until a row reads exactly the wanted city; the loop overruns if the
		// city is missing.
		while (!AppHarness.texts(l.getAdapter().getView(i, null, l)).equals("上海市")) {
			i++;
		}
		tap(l, i);
		// Picking a city finishes the list screen, and the tab then shows that city and its posts.
		assertTrue(cities.isFinishing());
		AppHarness.waitFor(() -> city().equals("上海市"));
		rowsSoon("赵六");
	}

	@Test
	public void withoutAChosenCityMyProfileCityIsUsed() throws Exception {
		// With no "firstcity" setting, the city comes from the user's profile.
		AppHarness.backend.store.user(me).city_id = SHANGHAI;
		poster("赵六", SHANGHAI, "310104", "/api/supply/save");
		poster("王五", BEIJING, "110105", "/api/supply/save");
		openFind();
		AppHarness.waitFor(() -> city().equals("上海市"));
		page.findViewById(R.id.demand).performClick();
		AppHarness.waitFor(() -> rows().contains("赵六") && !rows().contains("王五"));
	}

	@Test
	public void theLocatedCityBecomesTheFindCity() throws Exception {
		setting("firstcity", BEIJING);
		poster("赵六", SHANGHAI, "310104", "/api/supply/save");
		System.setProperty("tcsm.location.lat", "31.23");
		System.setProperty("tcsm.location.lng", "121.47");
		openFind();
		// TabsMainActivity located me through the geocoder in 上海市 and asks to switch
		Dialog ask = AppHarness.waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.findViewById(R.id.content) != null) {
					return d;
				}
			}
			return null;
		});
		assertEquals("系统检测到您的位置发生变化，是否定位当前所在位置？", AppHarness.texts(ask.findViewById(R.id.content)));
		// Accepting switches the find city and stores the located city under "location".
		ask.findViewById(R.id.btn_right).performClick();
		AppHarness.waitFor(() -> city().equals("上海市"));
		rowsSoon("赵六");
		assertEquals("上海市", RuntimeEnvironment.getApplication().getSharedPreferences("tcsm_settings", 0)
				.getString("location", ""));
	}

	@Test
	public void rowsOpenThePosterAndTheProduct() throws Exception {
		setting("firstcity", BEIJING);
		String wang = poster("王五", BEIJING, "110105", "/api/supply/save");
		assertEquals("0", AppHarness.result("/api/product/save", "user_id", wang, "name", "纯棉衬衫", "city_id", BEIJING));
		openFind();
		rowsSoon("王五");
		// Position 1 is the first row after the header; a supply row opens its poster.
		tap(list, 1);
		Intent person = shadowOf(tabs).getNextStartedActivity();
		assertEquals(ProsonInfoActivity.class.getName(), person.getComponent().getClassName());
		assertEquals(wang, person.getStringExtra("friend_id"));
		page.findViewById(R.id.product).performClick();
		rowsSoon("纯棉衬衫");
		tap(list, 1);
		// A product row opens its detail for a result; the id expected is the one the store
		// recorded for the owner.
		IntentForResult product = shadowOf(tabs).getNextStartedActivityForResult();
		assertEquals(AppHarness.backend.store.user(wang).product_id, product.intent.getStringExtra("product_id"));
		// back from the product: the address-book guide shows once
		shadowOf(tabs).receiveResult(product.intent, 5, null);
		assertFalse(tabs.getSharedPreferences("share", 0).getBoolean("isAddressBook", true));
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.tabsmain_rel2).getVisibility());
	}

	// ---- ProductDetailActivity ----------------------------------------------------------------

	private ProductDetailActivity product(String owner, String... fields) throws Exception {
		// Prepends the owner's user_id to the given key/value fields.
		String[] p = new String[fields.length + 2];
		p[0] = "user_id";
		p[1] = owner;
		System.arraycopy(fields, 0, p, 2, fields.length);
		assertEquals("0", AppHarness.result("/api/product/save", p));
		Intent i = new Intent().putExtra("product_id", AppHarness.backend.store.user(owner).product_id);
		ProductDetailActivity a = Robolectric.buildActivity(ProductDetailActivity.class, i).setup().get();
		// The detail loads asynchronously; a non-empty title means its answer has been shown.
		AppHarness.waitFor(() -> ((TextView) a.findViewById(R.id.productTitle)).getText().length() > 0);
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void productDetailShowsTheProductAndContactsItsOwner() throws Exception {
		String wang = poster("王五", BEIJING, "110105", "/api/supply/save");
		Store.User u = AppHarness.backend.store.user(wang);
		u.company = "同城纺织";
		u.job = "经理";
		u.company_industry_id = "3";
		u.coc_id = "c9";
		u.coc_name = "北京纺织商会";
		StringBuilder desc = new StringBuilder();
		// Thirty lines make the description long enough to be cut off, which shows the arrow that
		// opens it in full.
		for (int i = 0; i < 30; i++) {
			desc.append("优质纯棉面料，透气舒适。\n");
		}
		ProductDetailActivity a = product(wang, "name", "纯棉衬衫", "desc", desc.toString(), "industry_level1", "101",
				"industry_level4", "401", "city_id", BEIJING, "district_id", "110105", "price", "99");
		assertEquals("纯棉衬衫 | 存储芯片 | 北京市 朝阳区 | 99", text(a, R.id.productTitle) + " | "
				+ text(a, R.id.productIndustry) + " | " + text(a, R.id.productArea) + " | " + text(a, R.id.productPrice));
		String card = AppHarness.texts(a);
		assertTrue(card, card.contains("王五") && card.contains("同城纺织") && card.contains("经理")
				&& card.contains("商贸") && card.contains("北京纺织商会"));
		a.findViewById(R.id.center).performClick();
		assertEquals(wang, shadowOf(a).getNextStartedActivity().getStringExtra("friend_id"));
		a.findViewById(R.id.IVshanghui).performClick();
		assertEquals("c9", shadowOf(a).getNextStartedActivity().getStringExtra("community_id"));
		// the long description ends in an arrow that opens it in full
		assertEquals(View.VISIBLE, a.findViewById(R.id.rightArrow).getVisibility());
		a.findViewById(R.id.rightArrow).performClick();
		Intent full = shadowOf(a).getNextStartedActivity();
		assertEquals(ProductDescriptionActivity.class.getName(), full.getComponent().getClassName());
		assertEquals(1, full.getIntExtra("flag", -1));
		// The full text is passed trimmed, so the final newline of the built string is not part of
		// it.
		assertEquals(desc.toString().trim(), full.getStringExtra("msg"));
		a.findViewById(R.id.btn_type).performClick();
		assertEquals(5, shadowOf(a).getResultCode());
	}

	@Test
	public void myOwnProductOpensForEditing() throws Exception {
		ProductDetailActivity a = product(me, "name", "我的产品", "city_id", BEIJING);
		// On one's own product the contact section is hidden and the button offers editing.
		assertEquals(View.GONE, a.findViewById(R.id.layout_product).getVisibility());
		assertEquals("编辑", text(a, R.id.btn_login));
		a.findViewById(R.id.btn_login).performClick();
		assertEquals(MyProductActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anUnknownProductLeavesTheDetailEmpty() throws Exception {
		ProductDetailActivity unknown = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent().putExtra("product_id", "nope")).setup().get();
		// Requests are answered in order, so once this product has loaded, the unknown product's
		// answer has already come and left the title and price empty.
		product(me, "name", "我的产品"); // answered after the unknown one (one request at a time)
		assertEquals("", text(unknown, R.id.productTitle));
		assertEquals("", text(unknown, R.id.productPrice));
	}
}
