/*
 * Drives the business-message tab of TabsMainActivity through Robolectric as a user would, after
 * seeding server data with AppHarness calls. Each test seeds chats, invitations, dynamics or
 * community posts, builds the tab, waits for rows to show text, then clicks, long-presses or pulls
 * the list. It then checks the started intents, the row types getlatest still reports, and toasts.
 * The static helpers hold the shared steps: finding the list page, scrolling to a row, timing
 * touch events against the main looper, and tapping the last dialog's confirm button. AppHarness
 * is started before and stopped after every test.
 */
package com.mobile.tcsm.jobs;

import static com.mobile.tcsm.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.brivaren.samecitybusiness.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mobile.tcsm.AppHarness;
import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.jsonbean.FriendValidation;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.TabsMainActivity;
import com.mobile.tcsm.ui.businessmess.BusinessInfoActivity;
import com.mobile.tcsm.ui.businessmess.BusinessNewsActivity;
import com.mobile.tcsm.ui.businessmess.ChitchatActivity;
import com.mobile.tcsm.ui.businessmess.CommunityDynamicsList;
import com.mobile.tcsm.ui.businessmess.DynamicActivity;
import com.mobile.tcsm.ui.businessmess.Tabs_BusinessMessFragment;
import com.mobile.tcsm.ui.businessmess.VerifyActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the 商信 tab (Tabs_BusinessMessFragment in TabsMainActivity), run as a person does them. */
@RunWith(RobolectricTestRunner.class)
public class NewsTabJobsTest {

	/**
	 * User ids returned by register; only me is logged in, so the tab shows me's rows.
	 */
	private String me, wang;

	@Before
	public void setUp() throws Exception {
		// Both static flags are reset before each test so a value left by an earlier test cannot
		// change how the tab or chat screen starts.
		ChitchatActivity.flag = false;
		Tabs_BusinessMessFragment.flag = false;
		// The harness must be running before register and login, since both go through it; login
		// comes last so the session belongs to me.
		AppHarness.start();
		me = AppHarness.register("13800000001", "secret1", "赵一");
		wang = AppHarness.register("13800000002", "secret2", "王小明");
		AppHarness.login("13800000001", "secret1");
	}

	@After
	public void tearDown() {
		AppHarness.stop();
	}

	/** wang sends me a friend invitation, I accept it, and wang writes to me. */
	private void chatFromWang(String text) throws Exception {
		// Four server steps in order: wang invites me, me's invitation list is read, the
		// invitation is accepted, and wang sends a type 1 chat; each must answer result "0".
		assertEquals("0", AppHarness.result("/api/friendinvitation/add", "sender_id", wang, "receiver_id", me,
				"message", "我是王小明"));
		// Takes the first invitation in me's list, which is wang's as long as it is the only
		// pending one.
		FriendValidation v = JsonDataGetApi.getObject(RequestDataManager.GetResultByParam("/api/friendinvitation/list",
				AppHarness.params("user_id", me)), new FriendValidation());
		assertEquals("0", AppHarness.result("/api/friendinvitation/accept", "user_id", me, "sender_id", wang,
				"invitation_id", v.getData()[0].invitation_id));
		assertEquals("0", AppHarness.result("/api/chat/add", "sender_id", wang, "receiver_id", me, "type", "1",
				"content", text));
	}

	/**
	 * Sends kv as request parameters and parses the whole answer as a JSON object; an answer that
	 * is not an object throws.
	 */
	static JsonObject json(String path, String... kv) throws Exception {
		return JsonParser.parseString(RequestDataManager.GetResultByParam(path, AppHarness.params(kv)))
				.getAsJsonObject();
	}

	/** The row types /api/notification/getlatest gives user, as "2,6,". */
	static String rowTypes(String user) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Appends each entry's type followed by a comma, so entries of types 2 and 6 give "2,6,",
		// and no entries give an empty string.
		for (JsonElement e : json("/api/notification/getlatest", "user_id", user, "request_type", "0")
				.getAsJsonArray("data")) {
			sb.append(e.getAsJsonObject().get("type").getAsString()).append(",");
		}
		return sb.toString();
	}

	private static ListView list(TabsMainActivity tabs) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
		// position 0 of vPager is the tab's page; its PullDownView wraps the ListView.
		View page = tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":0")
				.getView();
		return ((com.mobile.tcsm.utils.PullDownView) page.findViewById(R.id.businessmessListView)).getListView();
	}

	/** The 商信 tab as the app opens it after login, once its rows show text. */
	private static TabsMainActivity tab(String text) {
		// setup() runs the activity through create, start and resume; waitFor then polls until a
		// row holds text, so later lookups see loaded data.
		TabsMainActivity tabs = Robolectric.buildActivity(TabsMainActivity.class).setup().get();
		waitFor(() -> AppHarness.texts(list(tabs)).contains(text));
		// Drains every intent started so far, so each later getNextStartedActivity sees only what
		// the test's own clicks start.
		while (shadowOf(tabs).getNextStartedActivity() != null) {
			// what the tab host started on its own
		}
		return tabs;
	}

	/** The shown row (child of the list) whose texts contain text, scrolled to as a person does. */
	static View row(ListView list, String text) {
		// Checks the visible children first, then scrolls one position further and idles the
		// looper so new rows are laid out. It stops after position getCount(), so a row absent
		// from the data fails with every shown text in the message.
		for (int p = 0; p <= list.getCount(); p++) {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (AppHarness.texts(list.getChildAt(i)).contains(text)) {
					return list.getChildAt(i);
				}
			}
			list.setSelection(p);
			shadowOf(Looper.getMainLooper()).idle();
		}
		throw new AssertionError("no row " + text + " in " + AppHarness.texts(list));
	}

	static void click(ListView list, String text) {
		View row = row(list, text);
		// Passes the row's adapter position so the item-click listener gets the same position a
		// real tap would; the id is 0.
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	/** Holds a finger on the row past the long-press time, then lifts it. */
	static void longPress(ListView list, String text) {
		waitFor(() -> !list.isLayoutRequested()); // the rows shown are those of the list's data
		View row = row(list, text);
		// Row bounds are relative to the list, so the point lies 5 px inside the row's top-left
		// corner in list coordinates.
		float x = row.getLeft() + 5, y = row.getTop() + 5;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advances the looper clock past the tap timeout plus the long-press timeout (100 ms
		// extra), so the pending long-press runs while the finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout()
				+ ViewConfiguration.getLongPressTimeout() + 100));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a PullDownView's list down from its top. */
	static void pullDown(View v) {
		// DOWN at y 50, four MOVE events 100 px and 10 ms apart up to y 450, then UP at t+50: a
		// 400 px drag that starts at the list's top.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 50 + i * 100, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 450, 0));
	}

	/**
	 * Waits until the requests the screen started so far have been answered and their answers
	 * shown: the app runs its requests one after another, so a request made now answers last.
	 */
	static void settle(com.mobile.tcsm.BaseActivity a) {
		// A one-element array lets the anonymous callback set a flag that the waitFor lambda can
		// read.
		final boolean[] done = { false };
		a.exeRequest(-1, null, new com.mobile.tcsm.services.Interactive() {
			public void onPreExecute(int id) {
			}

			public Object doInBackground(Object param, int id) {
				return null;
			}

			public void onPostExecute(Object result, int id) {
				done[0] = true;
			}

			public void onCancelled(int id) {
			}
		});
		waitFor(() -> done[0]);
	}

	/** Taps the right (confirming) button of the dialog shown last. */
	static void confirm() {
		// If no dialog has been shown, getLatestDialog returns null and this throws a
		// NullPointerException.
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btn_right).performClick();
	}

	static String toast() {
		android.widget.Toast t = ShadowToast.getLatestToast();
		// Reads the text view with id txt inside the toast's own view; null when no toast was
		// shown or its view has no such child.
		View txt = t == null ? null : t.getView().findViewById(R.id.txt);
		return txt == null ? null : ((TextView) txt).getText().toString();
	}

	@Test
	public void overviewShowsChatsRemindersNewsAndCounts() throws Exception {
		// Seeds one of each kind of row: a chat, a pending friend request from a third user, a
		// comment on me's dynamic, and a demand and a supply with the same three industry codes.
		chatFromWang("周五见");
		String wu = AppHarness.register("13800000003", "secret3", "吴三");
		assertEquals("0", AppHarness.result("/api/friendinvitation/add", "sender_id", wu, "receiver_id", me,
				"message", "我是吴三"));
		assertEquals("0", AppHarness.result("/api/userdynamic/add", "user_id", me, "content", "新品上市"));
		String dynamic = json("/api/userdynamic/list", "user_id", me).getAsJsonObject("data")
				.getAsJsonArray("updates").get(0).getAsJsonObject().get("dynamic_id").getAsString();
		assertEquals("0", AppHarness.result("/api/userdynamic/addcomment", "user_id", wang, "dynamic_id", dynamic,
				"content", "恭喜"));

		// Me posts a demand and wang a supply.
		for (String[] post : new String[][] { { "/api/demand/save", me }, { "/api/supply/save", wang } }) {
			assertEquals("0", AppHarness.result(post[0], "user_id", post[1], "industry_level1", "101",
					"industry_level2", "201", "industry_level3", "301"));
		}

		TabsMainActivity tabs = tab("周五见");
		String rows = AppHarness.texts(list(tabs));
		assertTrue(rows, rows.contains("王小明") && rows.contains("商情快报 | ") && rows.contains("纺织面料展销会开幕")
				&& rows.contains("吴三请求添加您为好友") && rows.contains("王小明发布了需求：集成电路"));
		// Exactly one entry is counted on the badge here, and the main tab's tip number must equal
		// the total the server reports.
		assertEquals("1", ((TextView) tabs.findViewById(R.id.sq_notification_count)).getText().toString());
		assertEquals(json("/api/notification/getlatest", "user_id", me, "request_type", "0").get("total")
				.getAsString(), TabsMainActivity.tipsNum.getText().toString());

		ListView list = list(tabs);
		// Each getNextStartedActivity call consumes one intent, so clicks and checks alternate row
		// by row.
		click(list, "周五见");
		Intent chat = shadowOf(tabs).getNextStartedActivity();
		assertEquals(ChitchatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(wang, chat.getStringExtra("user_id"));
		// Type 21 marks a one-to-one chat, and a count of 1 is the one unread message from wang.
		assertEquals(21, chat.getIntExtra("message_type", 0));
		assertEquals(1, chat.getIntExtra("count", 0));
		click(list, "吴三请求添加您为好友");
		Intent verify = shadowOf(tabs).getNextStartedActivity();
		assertEquals(VerifyActivity.class.getName(), verify.getComponent().getClassName());
		// Type 31 is the extra the request row passes to VerifyActivity.
		assertEquals(31, verify.getIntExtra("type", 0));
		click(list, "纺织面料展销会开幕");
		assertEquals(BusinessNewsActivity.class.getName(),
				shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		click(list, "王小明发布了需求");
		assertEquals(BusinessInfoActivity.class.getName(),
				shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		tabs.findViewById(R.id.shangquan).performClick();
		assertEquals(DynamicActivity.class.getName(),
				shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void longPressDeletesTheRowWithoutOpeningIt() throws Exception {
		chatFromWang("周五见");
		TabsMainActivity tabs = tab("周五见");
		ListView list = list(tabs);
		longPress(list, "纺织面料展销会开幕");
		confirm();
		waitFor(() -> !rowTypes(me).contains("6"));
		assertTrue(!AppHarness.texts(list).contains("纺织面料展销会开幕"));
		assertNull(shadowOf(tabs).getNextStartedActivity());

		longPress(list, "周五见");
		confirm();
		waitFor(() -> !rowTypes(me).contains("2"));
		assertTrue(!AppHarness.texts(list).contains("周五见"));
		assertNull(shadowOf(tabs).getNextStartedActivity());
	}

	@Test
	public void rowsGoneOnTheServerLeaveAndFailedDeletesAreTold() throws Exception {
		chatFromWang("周五见");
		// Deleting the news first leaves the chat entry at index 1 of getlatest's data, which the
		// chat_id lookup below depends on.
		assertEquals("0", AppHarness.result("/api/news/delete", "user_id", me));
		TabsMainActivity tabs = tab("周五见");
		ListView list = list(tabs);
		String chatId = json("/api/notification/getlatest", "user_id", me, "request_type", "0")
				.getAsJsonArray("data").get(1).getAsJsonObject().getAsJsonArray("chat").get(0).getAsJsonObject()
				.get("chat_id").getAsString();
		assertEquals("0", AppHarness.result("/api/chat/delete", "user_id", me, "chat_id", chatId)); // on another phone
		// The broadcast, sent with the app's permission, makes the fragment reload, so the row
		// deleted only on the server leaves the list.
		tabs.sendBroadcast(new Intent("Tabs_BusinessMessFragment"), Constants.BROADCAST_PERMISSION); // as a push does
		waitFor(() -> !AppHarness.texts(list).contains("周五见"));

		assertEquals("0", AppHarness.result("/api/chat/add", "sender_id", wang, "receiver_id", me, "type", "1",
				"content", "还在吗"));
		// The PullDownView is the list's parent; dragging it down refreshes and brings in the new
		// chat.
		pullDown((View) list.getParent());
		waitFor(() -> AppHarness.texts(list).contains("还在吗"));
		// With me removed from the backend's users, the next delete request fails and the tab must
		// toast the failure text.
		AppHarness.backend.store.users.remove(me); // the server no longer knows me
		longPress(list, "还在吗");
		confirm();
		waitFor(() -> "删除失败".equals(toast()));
	}

	@Test
	public void communityDynamicsRowOpensAndIsDeleted() throws Exception {
		// Wang makes a community, me applies, wang accepts the application from his message list,
		// then posts a dynamic addressed to me.
		String community = json("/api/community/add", "user_id", wang, "name", "电子商会", "type_id", "22")
				.getAsJsonArray("data").get(0).getAsJsonObject().get("community_id").getAsString();
		assertEquals("0", AppHarness.result("/api/communityapplication/add", "sender_id", me, "community_id",
				community));
		String message = json("/api/communitymessage/list", "user_id", wang).getAsJsonArray("data").get(0)
				.getAsJsonObject().get("message_id").getAsString();
		assertEquals("0", AppHarness.result("/api/communitymessage/accept", "user_id", wang, "message_id", message));
		assertEquals("0", AppHarness.result("/api/communitydynamic/add", "user_id", wang, "community_id", community,
				"content", "周六开会", "receiver_ids", me));
		TabsMainActivity tabs = tab("电子商会的动态");
		ListView list = list(tabs);
		click(list, "电子商会的动态");
		Intent open = shadowOf(tabs).getNextStartedActivity();
		assertEquals(CommunityDynamicsList.class.getName(), open.getComponent().getClassName());
		assertEquals(community, open.getStringExtra("community_id"));
		// Unlike the chat row's int extra, message_type arrives here as the string "51".
		assertEquals("51", open.getStringExtra("message_type"));

		longPress(list, "电子商会的动态");
		confirm();
		// Type 5 is the community dynamic row.
		waitFor(() -> !rowTypes(me).contains("5"));
		assertTrue(!AppHarness.texts(list).contains("电子商会的动态"));

		assertEquals("0", AppHarness.result("/api/communitydynamic/add", "user_id", wang, "community_id", community,
				"content", "改到周日", "receiver_ids", me));
		tabs.sendBroadcast(new Intent("Tabs_BusinessMessFragment"), Constants.BROADCAST_PERMISSION);
		// After the broadcast the new dynamic's text must show, proving the reload picked it up.
		waitFor(() -> AppHarness.texts(list).contains("改到周日"));
		AppHarness.backend.store.users.remove(me); // the server no longer knows me
		longPress(list, "改到周日");
		confirm();
		waitFor(() -> "删除失败".equals(toast()));
	}
}
