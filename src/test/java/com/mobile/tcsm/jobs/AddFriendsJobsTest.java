/*
 * Drives the add-friends screens under Robolectric against the server that AppHarness runs, acting
 * through views the way a user would: typing in the search box, tapping rows and buttons, dragging
 * lists and answering dialogs. setUp registers four users whose city, district and industry
 * differ, logs in as the first, and drains the intents the login started, so each test reads only
 * the screens its own taps open. The static helpers open activities, read the names a list shows,
 * poll with AppHarness.waitFor until an asynchronous request has updated a view, build touch drags
 * for pulling and paging, and read pending invitations from the server through the app's request
 * layer. tearDown clears the camera-picture property that the scanning tests set, then stops the
 * harness.
 */
package com.mobile.tcsm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivaren.samecitybusiness.R;
import com.mobile.tcsm.AppHarness;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.common.CommonUse;
import com.mobile.tcsm.jsonbean.FriendValidation;
import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.addressbook.AddFriendsActivity;
import com.mobile.tcsm.ui.addressbook.AddFriendsFromPhonebookActivity;
import com.mobile.tcsm.ui.addressbook.AddFriendsFromSMActivity;
import com.mobile.tcsm.ui.addressbook.AddFriendsFromTXActivity;
import com.mobile.tcsm.ui.addressbook.MipcaActivityCapture;
import com.mobile.tcsm.ui.addressbook.ProsonInfoActivity;
import com.mobile.tcsm.ui.addressbook.RecommendFriendsActivity;
import com.mobile.tcsm.ui.my.MyFragment;
import com.mobile.tcsm.view.PullToRefreshView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the add-friends screens of the address-book tab, run as a person does them. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendsJobsTest {

	/**
	 * Ids the server returned at registration, compared later with the friend_id extra of the
	 * screens that open.
	 */
	private String me, wang, li;

	@Before
	public void setUp() throws Exception {
		// The harness has to be running before user() sends its register and edit requests to it.
		AppHarness.start();
		me = user("13800000001", "赵一");
		// wang and li share a city but differ in district and industry, and the fourth user lives
		// in another city with wang's industry, so each filter in the nearby and industry tests
		// leaves a different set of users.
		wang = user("13800000002", "王小明", "city_id", city("北京市"), "district_id", city("东城区"), "company_industry_id", "1");
		li = user("13800000003", "李四", "city_id", city("北京市"), "district_id", city("西城区"), "company_industry_id", "2");
		// Not kept in a field, because this user only has to exist: the nearby lists for the first
		// city leave it out, and its industry matches wang's.
		user("13800000004", "周五", "city_id", city("上海市"), "company_industry_id", "1");
		// Every screen in the tests is seen by this logged-in user, which is why the lists never
		// include me.
		AppHarness.login("13800000001", "secret");
		// Without this, started() would first return the screens the login opened.
		forgetStarted();
	}

	/** Drops the screens started so far (the login's), so that started() reads the job's own. */
	static void forgetStarted() {
		// getNextStartedActivity removes the oldest queued intent and returns it, so calling it
		// until it gives null empties the queue and the loop needs no body.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	@After
	public void tearDown() {
		// Otherwise a capture screen in the next test would still find the last QR picture.
		System.clearProperty("tcsm.camera.picture");
		AppHarness.stop();
	}

	/** A registered user whose profile then has the given fields (as the profile editor sends them). */
	static String user(String phone, String name, String... fields) throws Exception {
		// register returns the new user's id, which the edit below needs.
		String id = AppHarness.register(phone, "secret", name);
		// The name/value pairs are extended by two slots for user_id and the id, so the edit
		// always names the user; for example, ("city_id", X) becomes ("city_id", X, "user_id",
		// id), and an empty list becomes just the user_id pair.
		String[] kv = Arrays.copyOf(fields, fields.length + 2);
		kv[fields.length] = "user_id";
		kv[fields.length + 1] = id;
		// The edit has to answer "0", otherwise setUp fails before any test runs.
		assertEquals("0", AppHarness.result("/api/user/edit", kv));
		return id;
	}

	/** The id of a city or district of citys.xml. */
	static String city(String title) {
		// Searches the app's loaded list of cities and districts by its exact title.
		for (Industry c : MyApplication.getInstance().getAllcity()) {
			if (title.equals(c.getTitle())) {
				return c.getId();
			}
		}
		// An unknown title fails at once, instead of sending null as an id to the server.
		throw new AssertionError(title);
	}

	/**
	 * setup() takes the activity through create, start and resume, so its first requests are
	 * already under way when this returns.
	 */
	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, new Intent()).setup().get();
	}

	/**
	 * Takes the next started intent off the queue and returns null when none is left.
	 */
	static String started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		// The regex cuts off everything up to the last dot of the short class name, and a
		// friend_id extra, when there is one, is added after a space; an intent for
		// ProsonInfoActivity carrying friend_id 7 reads "ProsonInfoActivity 7".
		return next == null ? null : next.getComponent().getShortClassName().replaceAll(".*\\.", "")
				+ (next.hasExtra("friend_id") ? " " + next.getStringExtra("friend_id") : "");
	}

	/**
	 * Gets the row from the adapter rather than from the list's children, so it works before the
	 * list has been laid out; the position also serves as the row id.
	 */
	static String clickRow(Activity a, AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return started(a);
	}

	/** The names the list's rows show. */
	static String names(final ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			sb.append(sb.length() > 0 ? "," : "")
					.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText());
		}
		return sb.toString();
	}

	/**
	 * Polls until the list shows exactly the expected names.
	 */
	static String waitNames(final ListView list, final String expected) {
		try {
			return AppHarness.waitFor(() -> expected.equals(names(list)) ? expected : null);
		} catch (AssertionError e) {
			// On timeout it returns the names actually shown, so the caller's assertEquals reports
			// the list's real content rather than a bare timeout.
			return names(list);
		}
	}

	/**
	 * Sends DOWN at fromY, four MOVEs at quarter steps 10 ms apart, then UP at toY, all at x 50;
	 * with integer division, 400 to 50 passes through 313, 225, 138 and 50.
	 */
	static void drag(View view, int fromY, int toY) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 50,
					fromY + (toY - fromY) * i / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 50, toY, 0));
		// Runs the work the gesture posted before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls the list to its end and pulls the footer up. */
	static void pullUp(Activity a, ListView list) {
		// Selecting the last row puts the list at its end, and idling lets that layout happen
		// before the drag, so the upward drag on the pull view is read as a pull on the footer.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(a.findViewById(R.id.pull_refresh_view), 400, 50);
	}

	/** Scrolls the list by hand to its end and lets it come to rest there. */
	static void scrollToEnd(ListView list) {
		// Drags up to ten times by 360 px until the last row is visible; the cap keeps the loop
		// finite if the list never gets there.
		for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; i++) {
			drag(list, 400, 40);
		}
		// Two seconds of looper time let the scrolling come to rest and its delayed callbacks run,
		// which is when the list asks for its next page.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
	}

	/** Fills the latest dialog's text field and presses its right button. */
	static void answerDialog(String text) {
		// The dialog most recently shown has to contain a textEditText and a btn_right.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.textEditText)).setText(text);
		d.findViewById(R.id.btn_right).performClick();
	}

	/** The messages of the invitations pending for user, as VerifyActivity lists them. */
	static String invitations(String user) throws Exception {
		// Asks the server for the user's pending invitations, bypassing the screens.
		FriendValidation v = JsonDataGetApi.getObject(RequestDataManager.GetResultByParam("/api/friendinvitation/list",
				AppHarness.params("user_id", user)), new FriendValidation());
		StringBuilder sb = new StringBuilder();
		// Only a "0" result is read, so a failed request and an empty list both give ""; a single
		// invitation from me reading "hi" gives "<me>:hi;".
		for (int i = 0; "0".equals(v.getResult()) && i < v.getData().length; i++) {
			sb.append(v.getData()[i].sender_id).append(":").append(v.getData()[i].message).append(";");
		}
		return sb.toString();
	}

	/** The text of the latest toast, also of the app's own toast layout. */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// The app's own toast layout holds its text in R.id.txt; when the latest toast's view has
		// one, that text is read, otherwise the shadow's plain toast text.
		View own = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.txt);
		return own != null ? ((TextView) own).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	static String toastSoon(String text) {
		// Polls until the latest toast shows exactly this text.
		return AppHarness.waitFor(() -> text.equals(toast()) ? text : null);
	}

	static File qrPicture(String text) throws Exception {
		// Encodes the text as a 300 by 300 QR matrix and paints its set modules black and the rest
		// white.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
			}
		}
		File f = File.createTempFile("code", ".png");
		// The PNG is a temporary file that the JVM deletes when it exits.
		f.deleteOnExit();
		ImageIO.write(img, "png", f);
		return f;
	}

	@Test
	public void searchByNameListsTheMatchingUsersAndOpensTheirCard() {
		AddFriendsActivity a = open(AddFriendsActivity.class);
		((EditText) a.findViewById(R.id.et_search)).setText("小明");
		ListView list = (ListView) a.findViewById(R.id.list1);
		// Of the registered names, only wang's contains the typed text.
		assertEquals("王小明", waitNames(list, "王小明"));
		assertEquals("ProsonInfoActivity " + wang, clickRow(a, list, 0));
	}

	@Test
	public void theOtherWaysToAddOpenTheirScreens() {
		AddFriendsActivity a = open(AddFriendsActivity.class);
		a.findViewById(R.id.layout_sm).performClick();
		assertEquals("AddFriendsFromSMActivity", started(a));
		a.findViewById(R.id.layout_txl).performClick();
		assertEquals("AddFriendsFromPhonebookActivity", started(a));
		a.findViewById(R.id.layout_tx).performClick();
		assertEquals("AddFriendsFromTXActivity", started(a));
		// A stale value shows that tapping the code entry resets the last scan result to "" before
		// the capture screen opens.
		CommonUse.ScanSult = "old";
		a.findViewById(R.id.layout_code).performClick();
		assertEquals("MipcaActivityCapture", started(a));
		assertEquals("", CommonUse.ScanSult);
	}

	@Test
	public void invitingBySharingReportsTheShare() {
		AddFriendsActivity a = open(AddFriendsActivity.class);
		a.findViewById(R.id.layout_sina).performClick();
		assertEquals("分享成功", toastSoon("分享成功"));
		// Clears the first share's toast, so the second wait has to see a new one.
		ShadowToast.reset();
		a.findViewById(R.id.layout_weixin).performClick();
		// The share entry offers a list of choices, and item 1 is picked.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("分享成功", toastSoon("分享成功"));
	}

	@Test
	public void theAddButtonOfARowSendsAFriendRequest() throws Exception {
		AddFriendsActivity a = open(AddFriendsActivity.class);
		((EditText) a.findViewById(R.id.et_search)).setText("李四");
		ListView list = (ListView) a.findViewById(R.id.list1);
		waitNames(list, "李四");
		// A freshly built row view for position 0; its add button opens the dialog where the
		// message is typed.
		list.getAdapter().getView(0, null, list).findViewById(R.id.BtnAdd).performClick();
		answerDialog("我是赵一");
		// Waits until the invitation reaches the server, since the request runs asynchronously.
		AppHarness.waitFor(() -> invitations(li).length() > 0);
		assertEquals(me + ":我是赵一;", invitations(li));
		// After the send, the app shows a dialog whose tv field carries the sendmessageok string.
		assertEquals(a.getString(R.string.sendmessageok), AppHarness.waitFor(() -> ((TextView) ShadowDialog
				.getLatestDialog().findViewById(R.id.tv)).getText().toString()));
	}

	@Test
	public void nearbyUsersAreListedByDistrict() {
		// The nearby screen takes its city from firstcity, and wang and li both live in the city
		// set here.
		RuntimeEnvironment.getApplication().getSharedPreferences("tcsm_settings", 0).edit().putString("firstcity", city("北京市")).commit();
		AddFriendsFromSMActivity a = open(AddFriendsFromSMActivity.class);
		ListView list = (ListView) a.findViewById(R.id.list);
		assertEquals("王小明,李四", waitNames(list, "王小明,李四"));
		GridView grid = (GridView) a.findViewById(R.id.gridview_area);
		int dongcheng = 0;
		// Finds the district's cell by its title rather than by a fixed position.
		while (!"东城区".equals(((Industry) grid.getAdapter().getItem(dongcheng)).getTitle())) {
			dongcheng++;
		}
		grid.performItemClick(grid.getAdapter().getView(dongcheng, null, grid), dongcheng, dongcheng);
		assertEquals("王小明", waitNames(list, "王小明"));
		// the last cell pads the grid's row of six: a tap on it changes nothing
		int blank = grid.getAdapter().getCount() - 1;
		// The padding cell shows no text at all.
		assertEquals("", AppHarness.texts(grid.getAdapter().getView(blank, null, grid)));
		grid.performItemClick(grid.getAdapter().getView(blank, null, grid), blank, blank);
		// Lets any request the tap started finish, so the unchanged list below is not just a slow
		// one.
		AppHarness.settle();
		assertEquals("王小明", names(list));
		assertEquals("ProsonInfoActivity " + wang, clickRow(a, list, 0));
	}

	@Test
	public void nearbyUsersAreListedByIndustry() {
		RuntimeEnvironment.getApplication().getSharedPreferences("tcsm_settings", 0).edit().putString("firstcity", city("北京市")).commit();
		AddFriendsFromSMActivity a = open(AddFriendsFromSMActivity.class);
		ListView list = (ListView) a.findViewById(R.id.list);
		waitNames(list, "王小明,李四");
		// Switches to the industry tab, whose rows the industry list shows.
		a.findViewById(R.id.tab_hangye).performClick();
		ListView industries = (ListView) a.findViewById(R.id.hengye_one);
		// Lays out the industry list, so that getChildAt(1) exists.
		shadowOf(Looper.getMainLooper()).idle();
		industries.performItemClick(industries.getChildAt(1), 1, 1);
		// After picking the second industry row, li is the only nearby user left.
		assertEquals("李四", waitNames(list, "李四"));
		assertEquals("ProsonInfoActivity " + li, clickRow(a, list, 0));
	}

	@Test
	public void nearbyUsersComePageByPage() throws Exception {
		// Adds ten users in the city, which makes twelve nearby users together with wang and li.
		for (int i = 10; i < 20; i++) {
			user("139000000" + i, "用户" + i, "city_id", city("北京市"));
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("tcsm_settings", 0).edit().putString("firstcity", city("北京市")).commit();
		AddFriendsFromSMActivity a = open(AddFriendsFromSMActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.list);
		// The first page holds ten rows, the first pull up loads the other two, and the second
		// finds none and shows the end-of-data footer text.
		AppHarness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		pullUp(a, list);
		AppHarness.waitFor(() -> list.getAdapter().getCount() == 12);
		pullUp(a, list);
		PullToRefreshView pull = (PullToRefreshView) a.findViewById(R.id.pull_refresh_view);
		assertEquals("已加载完全部数据", AppHarness.waitFor(() -> "已加载完全部数据".equals(pull.mFooterTextView.getText().toString())
				? "已加载完全部数据" : null));
		assertEquals(12, list.getAdapter().getCount());
	}

	@Test
	public void usersOfMyIndustryComePageByPage() throws Exception {
		// Ten users share industry 1 with me: wang, the fourth user and the twenty added below,
		// which makes twenty-two in all.
		assertEquals("0", AppHarness.result("/api/user/edit", "user_id", me, "company_industry_id", "1"));
		for (int i = 10; i < 30; i++) {
			user("139000000" + i, "用户" + i, "company_industry_id", "1");
		}
		AddFriendsFromTXActivity a = open(AddFriendsFromTXActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.list);
		AppHarness.waitFor(() -> list.getAdapter().getCount() == 20);
		// Rows come in registration order, so wang and the fourth user come before the users added
		// here.
		assertTrue(names(list).startsWith("王小明,周五,用户10"));
		// Scrolling to the end, rather than pulling, is what loads this screen's second page.
		scrollToEnd(list);
		AppHarness.waitFor(() -> list.getAdapter().getCount() == 22);
		assertEquals("ProsonInfoActivity " + wang, clickRow(a, list, 0));
	}

	@Test
	public void recommendedUsersAreCountedAndPaged() throws Exception {
		// Eighteen users without fields, plus wang, li and the fourth user, make twenty-one
		// recommendations.
		for (int i = 10; i < 28; i++) {
			user("139000000" + i, "用户" + i);
		}
		RecommendFriendsActivity a = open(RecommendFriendsActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.list);
		TextView count = (TextView) a.findViewById(R.id.TvResCount);
		AppHarness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
		assertEquals(View.VISIBLE, count.getVisibility());
		// The counter follows the rows loaded so far: it shows 20 after the first page and 21
		// after the next.
		assertEquals("20位推荐好友可添加", count.getText().toString());
		scrollToEnd(list);
		AppHarness.waitFor(() -> list.getAdapter().getCount() == 21);
		assertEquals("21位推荐好友可添加", count.getText().toString());
		assertEquals("ProsonInfoActivity " + wang, clickRow(a, list, 0));
	}

	@Test
	public void phoneBookContactsWhoUseTheAppAreListed() {
		RoboCursor contacts = new RoboCursor();
		contacts.setColumnNames(Arrays.asList(ContactsContract.CommonDataKinds.Phone.NUMBER));
		// wang's number appears twice, once with country code and separators and once plain, next
		// to the fourth user's and a number no user has; two distinct users are expected.
		contacts.setResults(new Object[][] { { "+86 138-0000-0002" }, { "010-66668888" }, { "13800000004" }, { "13800000002" } });
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contacts);
		AddFriendsFromPhonebookActivity a = open(AddFriendsFromPhonebookActivity.class);
		ListView list = (ListView) a.findViewById(R.id.list);
		assertEquals("王小明,周五", waitNames(list, "王小明,周五"));
		assertEquals("通讯录中有2位好友在使用同城商脉", ((TextView) a.findViewById(R.id.TvResCount_phonebook)).getText().toString());
		assertEquals("ProsonInfoActivity " + wang, clickRow(a, list, 0));
	}

	@Test
	public void scanningAUsersCodeOpensTheirCard() throws Exception {
		// The capture screen decodes the picture named by this property, here a code made of
		// MyFragment.qrStr followed by wang's id.
		System.setProperty("tcsm.camera.picture", qrPicture(MyFragment.qrStr + wang).getPath());
		MipcaActivityCapture a = open(MipcaActivityCapture.class);
		assertEquals("ProsonInfoActivity " + wang, started(a));
		assertEquals(MyFragment.qrStr + wang, CommonUse.ScanSult);
		// After a successful scan the capture screen finishes itself.
		assertTrue(a.isFinishing());
	}

	@Test
	public void addFriendsErrorPaths() throws Exception {
		// a name nobody has: the "no results" view instead of the list
		AddFriendsActivity a = open(AddFriendsActivity.class);
		((EditText) a.findViewById(R.id.et_search)).setText("没有这个人");
		View none = a.findViewById(R.id.non_addfriend);
		AppHarness.waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.list1).getVisibility());
		// an emptied box shows the ways to add again
		((EditText) a.findViewById(R.id.et_search)).setText("");
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_choose).getVisibility());
		// a refused request (the receiver blacklisted me)
		assertEquals("0", AppHarness.result("/api/blacklist/add", "user_id", li, "blacklisted_user_id", me));
		((EditText) a.findViewById(R.id.et_search)).setText("李四");
		ListView list = (ListView) a.findViewById(R.id.list1);
		waitNames(list, "李四");
		list.getAdapter().getView(0, null, list).findViewById(R.id.BtnAdd).performClick();
		answerDialog("你好");
		assertEquals(a.getString(R.string.sendfile), toastSoon(a.getString(R.string.sendfile)));
		// The refused request leaves no invitation on the server.
		assertEquals("", invitations(li));
	}

	@Test
	public void browsingErrorPaths() throws Exception {
		// no recommendations: a count of none
		assertEquals("0", AppHarness.result("/api/user/edit", "user_id", me, "city_id", city("广州市")));
		RecommendFriendsActivity r = open(RecommendFriendsActivity.class);
		TextView count = (TextView) r.findViewById(R.id.TvResCount);
		assertEquals("0位推荐好友可添加", AppHarness.waitFor(() -> count.getText().length() > 0 ? count.getText().toString() : null));
		// a pull down that finds none still lets the next pull down find the new one
		PullToRefreshView pull = (PullToRefreshView) r.findViewById(R.id.pull_refresh_view);
		// Drags 400 px downward from the top, which is the refresh gesture.
		drag(pull, 50, 450);
		// The header's bottom at or above zero means the refresh has ended and the header is
		// hidden again.
		AppHarness.waitFor(() -> pull.getChildAt(0).getBottom() <= 0);
		// The new user shares my city, so only the second pull finds them.
		user("13900000010", "新用户", "city_id", city("广州市"));
		drag(pull, 50, 450);
		assertEquals("1位推荐好友可添加", AppHarness.waitFor(() -> count.getText().toString().startsWith("1") ? count.getText().toString() : null));
		// the same for the users of my industry (none while I have none)
		AddFriendsFromTXActivity tx = open(AddFriendsFromTXActivity.class);
		ListView list = (ListView) tx.findViewById(R.id.list);
		PullToRefreshView txPull = (PullToRefreshView) tx.findViewById(R.id.pull_refresh_view);
		drag(txPull, 50, 450);
		AppHarness.waitFor(() -> txPull.getChildAt(0).getBottom() <= 0);
		// li is the only other user with industry 2.
		assertEquals("0", AppHarness.result("/api/user/edit", "user_id", me, "company_industry_id", "2"));
		drag(txPull, 50, 450);
		assertEquals("李四", waitNames(list, "李四"));
		// no more users of my industry: a warning on pulling up
		pullUp(tx, list);
		assertEquals(tx.getString(R.string.cannoutgetmoredata), toastSoon(tx.getString(R.string.cannoutgetmoredata)));
		// no phone-book contact uses the app
		AddFriendsFromPhonebookActivity p = open(AddFriendsFromPhonebookActivity.class);
		TextView found = (TextView) p.findViewById(R.id.TvResCount_phonebook);
		assertEquals("通讯录中有0位好友在使用同城商脉", AppHarness.waitFor(() -> found.getText().length() > 0 ? found.getText().toString() : null));
		// no picture, and a code of something else
		MipcaActivityCapture m = open(MipcaActivityCapture.class);
		// The picture property is cleared in tearDown and not set yet here, so there is no picture
		// to read.
		assertEquals("未扫描到二维码", toast());
		assertNull(started(m));
		// A valid QR code whose text lacks the app's prefix.
		System.setProperty("tcsm.camera.picture", qrPicture("http://example.com/").getPath());
		m = open(MipcaActivityCapture.class);
		assertEquals("不是同城商脉的二维码", toast());
		assertNull(started(m));
	}
}
