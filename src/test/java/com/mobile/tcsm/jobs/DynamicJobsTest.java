/*
 * Tests the feed screen (DynamicActivity), the comment lists (Comments_List) and one user's
 * dynamics (DynamicMyCompanyActivity), acting as the first of two registered users. Tests seed the
 * backend through its routes and build the screen. They wait for expected text, then tap or drag
 * views and compare backend JSON and started intents. The static helpers post, dynamics, contents,
 * count, rows, pullUp, drag and sharedActivity are shared with DynamicDetailJobsTest, so changing
 * their output format affects both classes. Each helper reads the live harness backend, so it only
 * works between setUp and tearDown.
 */
package com.mobile.tcsm.jobs;

import static com.mobile.tcsm.AppHarness.waitFor;
import static com.mobile.tcsm.jobs.NewsTabJobsTest.click;
import static com.mobile.tcsm.jobs.NewsTabJobsTest.confirm;
import static com.mobile.tcsm.jobs.NewsTabJobsTest.json;
import static com.mobile.tcsm.jobs.NewsTabJobsTest.row;
import static com.mobile.tcsm.jobs.NewsTabJobsTest.settle;
import static com.mobile.tcsm.jobs.NewsTabJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivaren.samecitybusiness.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.mobile.tcsm.AppHarness;
import com.mobile.tcsm.ui.addressbook.ProsonInfoActivity;
import com.mobile.tcsm.ui.businessmess.Comments_List;
import com.mobile.tcsm.ui.businessmess.Dynamic_Detail;
import com.mobile.tcsm.ui.businessmess.DynamicActivity;
import com.mobile.tcsm.ui.businessmess.DynamicMyCompanyActivity;
import com.mobile.tcsm.ui.businessmess.PublishActivity;
import com.mobile.tcsm.ui.my.MyHuodongDetaile;
import com.mobile.tcsm.utils.PullDownView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the 商圈 feed (DynamicActivity) and of one user's dynamics, run as a person does them. */
@RunWith(RobolectricTestRunner.class)
public class DynamicJobsTest {

	/**
	 * Package-private, unlike the detail test's fields; they hold the ids returned by register.
	 */
	String me, wang;

	@Before
	public void setUp() throws Exception {
		AppHarness.start();
		me = AppHarness.register("13800000001", "secret1", "赵一");
		wang = AppHarness.register("13800000002", "secret2", "王小明");
		AppHarness.login("13800000001", "secret1");
	}

	@After
	public void tearDown() {
		AppHarness.stop();
	}

	/** user posts a dynamic through the backend's route; its id. */
	static String post(String user, String content) throws Exception {
		// A result of "0" is the route's success code. The id is read back as entry 0, which holds
		// only because the list is newest first and nothing else posts for this user meanwhile.
		assertEquals("0", AppHarness.result("/api/userdynamic/add", "user_id", user, "content", content));
		return dynamics(user).get(0).getAsJsonObject().get("dynamic_id").getAsString();
	}

	/** user's dynamics, newest first. */
	static JsonArray dynamics(String user) throws Exception {
		// Asks for up to 50 entries, so a user with more dynamics would have the oldest left out
		// of dynamics and contents.
		return json("/api/userdynamic/list", "user_id", user, "page_size", "50").getAsJsonObject("data")
				.getAsJsonArray("updates");
	}

	/** The contents of user's dynamics, as "type:content;". */
	static String contents(String user) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Each entry becomes "type:content;". For example, a user whose only dynamic is a forward
		// with text X gives "2:X;", and a user with none gives "".
		for (JsonElement e : dynamics(user)) {
			sb.append(e.getAsJsonObject().get("type").getAsString()).append(":")
					.append(e.getAsJsonObject().get("content").getAsString()).append(";");
		}
		return sb.toString();
	}

	static ListView feedList(Activity a) {
		return (ListView) a.findViewById(R.id.dyanmic_list);
	}

	/** The rows the list holds (header left out). */
	static int count(ListView list) {
		// A missing adapter counts as 0. Otherwise the wrapping adapter's header and footer rows
		// are subtracted; for example, 12 adapter items with one header and one footer give 10.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount();
	}

	private ActivityController<DynamicActivity> feed(String shown) {
		ActivityController<DynamicActivity> c = Robolectric.buildActivity(DynamicActivity.class).setup();
		// The feed loads asynchronously, so this waits until the expected text is in the list
		// before handing back the controller.
		waitFor(() -> AppHarness.texts(feedList(c.get())).contains(shown));
		return c;
	}

	/** Drags the content of a pull view upwards from its end, as a person pulls for more. */
	static void pullUp(View pullView, ListView list) {
		// Selecting the last row puts the list at its end, which the pull view needs before a drag
		// up counts as loading more. idle() lets that layout pass run.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(pullView, -150);
	}

	/**
	 * Presses at y = 300 and moves six times by step, 10 ms apart, then lifts at y + 6 × step. A
	 * step of −150 ends at −600 (a pull up) and a step of 150 ends at 1200 (a pull down).
	 */
	static void drag(View v, int step) {
		long t = SystemClock.uptimeMillis();
		int y = 300;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 6; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y + i * step, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y + 6 * step, 0));
		// Runs whatever the gesture posted to the main thread, such as starting the page request.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void feedPagesAndReloadsOnceAfterPublishing() throws Exception {
		// Twelve posts make more than one page: the first answer shows 10, and paging later brings
		// the rest.
		for (int i = 1; i <= 12; i++) {
			post(wang, "王的动态" + i);
		}
		ActivityController<DynamicActivity> c = feed("王的动态12");
		DynamicActivity a = c.get();
		ListView list = feedList(a);
		assertEquals("赵一", ((TextView) a.findViewById(R.id.dynamic_company_name)).getText().toString());
		assertEquals("赵", ((TextView) a.findViewById(R.id.dynamic_company_txt)).getText().toString());
		// One page holds 10 rows.
		assertEquals(10, count(list));

		a.findViewById(R.id.btn_login).performClick(); // 发动态
		Intent publish = shadowOf(a).getNextStartedActivity();
		assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
		assertTrue(publish.getBooleanExtra("isDynamic", false));
		// The publish screen itself is not run, so its request is made here before returning a
		// result.
		post(me, "我的新动态"); // what the publish screen sent
		// Pausing, delivering the result and resuming follows the lifecycle of coming back from
		// the publish screen. The isDynamicResult flag is what makes the feed reload page 1.
		c.pause();
		shadowOf(a).receiveResult(publish, Activity.RESULT_OK, new Intent().putExtra("isDynamicResult", true));
		c.resume();
		waitFor(() -> AppHarness.texts(list).contains("我的新动态"));

		pullUp(a.findViewById(R.id.mess_list), list);
		// After the reload there are 13 dynamics (12 plus the new one); pulling up loads the 3
		// beyond the first 10.
		waitFor(() -> count(list) == 13);
		c.pause().resume(); // back from elsewhere: the pages stay
		settle(a);
		assertEquals(13, count(list));

		post(wang, "刚发的");
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// At the top, a downward drag reloads page 1 only, so the count falls back to 10 and the
		// newest post appears.
		drag(a.findViewById(R.id.mess_list), 150); // pull down: page 1 again
		waitFor(() -> AppHarness.texts(list).contains("刚发的"));
		assertEquals(10, count(list));
	}

	@Test
	public void newCommentsBannerOpensTheUnreadComments() throws Exception {
		String mine = post(me, "新品上市");
		// The other user comments on the acting user's dynamic, which makes the feed show a banner
		// of new comments.
		assertEquals("0", AppHarness.result("/api/userdynamic/addcomment", "user_id", wang, "dynamic_id", mine,
				"content", "恭喜"));
		DynamicActivity a = feed("新品上市").get();
		waitFor(() -> a.findViewById(R.id.sq_new_comments_list).getVisibility() == View.VISIBLE);
		// The banner shows the unread count and the first character of the commenter's name.
		assertEquals("1", ((TextView) a.findViewById(R.id.sq_new_comments_count)).getText().toString());
		assertEquals("王", ((TextView) a.findViewById(R.id.sq_new_comments_txt)).getText().toString());
		a.findViewById(R.id.sq_new_comments_list).performClick();
		Intent comments = shadowOf(a).getNextStartedActivity();
		assertEquals(Comments_List.class.getName(), comments.getComponent().getClassName());
		// The banner opens the list of type "2", the unread comments (see
		// commentsOnMyDynamicsAllAndUnreadPaged), and hides itself.
		assertEquals("2", comments.getStringExtra("type"));
		assertEquals(View.GONE, a.findViewById(R.id.sq_new_comments_list).getVisibility());

		// Tapping the acting user's own avatar opens that user's dynamics.
		a.findViewById(R.id.dynamic_company_txt).performClick();
		Intent mineList = shadowOf(a).getNextStartedActivity();
		assertEquals(DynamicMyCompanyActivity.class.getName(), mineList.getComponent().getClassName());
		assertEquals(me, mineList.getStringExtra("user_id"));
	}

	@Test
	public void commentForwardAndDeleteFromTheFeed() throws Exception {
		String shop = post(wang, "新店开业");
		post(me, "旧消息");
		DynamicActivity a = feed("新店开业").get();
		ListView list = feedList(a);

		// row finds the visible row whose texts contain the given string. Its comment button opens
		// the input bar on the feed itself.
		row(list, "新店开业").findViewById(R.id.pinglun).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_pinglun).getVisibility());
		((EditText) a.findViewById(R.id.msgEdittxt)).setText("祝生意兴隆");
		a.findViewById(R.id.fabubtn).performClick();
		waitFor(() -> json("/api/userdynamic/getdetail", "user_id", me, "dynamic_id", shop).toString()
				.contains("祝生意兴隆"));
		waitFor(() -> AppHarness.texts(row(list, "新店开业")).contains("赵一:"));
		assertTrue(AppHarness.texts(row(list, "新店开业")).contains("祝生意兴隆"));

		row(list, "新店开业").findViewById(R.id.zhuanfa).performClick();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.textEditText)).setText("推荐一下");
		d.findViewById(R.id.btn_right).performClick();
		// startsWith because the acting user's older dynamic follows the new forward in the
		// newest-first contents.
		waitFor(() -> contents(me).startsWith("2:推荐一下;"));
		waitFor(() -> AppHarness.texts(list).contains("推荐一下"));
		// A forwarded row is marked with "转发自" alongside the original.
		assertTrue(AppHarness.texts(row(list, "推荐一下")).contains("转发自"));

		row(list, "旧消息").findViewById(R.id.delete).performClick();
		confirm();
		waitFor(() -> !contents(me).contains("旧消息"));
		waitFor(() -> !AppHarness.texts(list).contains("旧消息"));
	}

	/** user saves an activity shared to 商圈; its id. */
	static String sharedActivity(String user, String title) throws Exception {
		// With is_shared set, saving the activity also adds a dynamic to the owner's list. The
		// method returns the activity id from the first entry of data.
		return json("/api/activity/save", "user_id", user, "title", title, "content", "详情", "address", "会展中心",
				"date", "2030-05-01", "time", "09:00", "is_open", "1", "is_shared", "1").getAsJsonArray("data").get(0)
				.getAsJsonObject().get("activity_id").getAsString();
	}

	@Test
	public void activityRowsOpenTheActivity() throws Exception {
		String activity = sharedActivity(wang, "春季展会");
		assertEquals("0", AppHarness.result("/api/userdynamic/forward", "user_id", me, "dynamic_id",
				dynamics(wang).get(0).getAsJsonObject().get("dynamic_id").getAsString(), "content", "一起去"));
		DynamicActivity a = feed("一起去").get();
		ListView list = feedList(a);
		// The shared activity's row shows this text. Tapping it, or tapping the forward of it,
		// opens the activity by its id.
		click(list, "发布一个活动");
		Intent shared = shadowOf(a).getNextStartedActivity();
		assertEquals(MyHuodongDetaile.class.getName(), shared.getComponent().getClassName());
		assertEquals(activity, shared.getStringExtra("id"));
		click(list, "一起去");
		assertEquals(activity, shadowOf(a).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void feedErrorPaths() throws Exception {
		String gone = post(wang, "马上删除");
		DynamicActivity a = feed("马上删除").get();
		ListView list = feedList(a);
		// The dynamic is deleted on the server after the feed shows it, so the later forward must
		// fail.
		assertEquals("0", AppHarness.result("/api/userdynamic/delete", "user_id", wang, "dynamic_id", gone));
		ShadowToast.reset();
		row(list, "马上删除").findViewById(R.id.zhuanfa).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		waitFor(() -> "转发失败".equals(toast()));

		String mine = post(me, "删两次");
		DynamicActivity b = feed("删两次").get();
		// The same applies to deleting: the second delete, from the feed, must report failure.
		assertEquals("0", AppHarness.result("/api/userdynamic/delete", "user_id", me, "dynamic_id", mine));
		row(feedList(b), "删两次").findViewById(R.id.delete).performClick();
		confirm();
		waitFor(() -> "删除失败!".equals(toast()));

		// Without the acting user in the store, the feed request gets an error answer and the list
		// stays empty.
		AppHarness.backend.store.users.remove(me); // the server answers the feed with an error
		DynamicActivity c = Robolectric.buildActivity(DynamicActivity.class).setup().get();
		settle(c);
		assertEquals(0, count(feedList(c)));
	}

	/** The texts of the rows of a list's adapter, one a line (headers and footers left out). */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		// The loop starts after the headers and covers exactly count rows, so footers are skipped.
		for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + count(list); i++) {
			sb.append(AppHarness.texts(list.getAdapter().getView(i, null, list))).append("\n");
		}
		return sb.toString();
	}

	/** Taps "more" at the end of a PullDownView's list. */
	static void more(PullDownView v) {
		((View) v.mFooterTextView.getParent()).performClick();
	}

	private ActivityController<Comments_List> comments(String type) {
		return Robolectric.buildActivity(Comments_List.class, new Intent().putExtra("type", type)).setup();
	}

	@Test
	public void commentsOnMyDynamicsAllAndUnreadPaged() throws Exception {
		String mine = post(me, "新品上市");
		for (int i = 1; i <= 3; i++) {
			assertEquals("0", AppHarness.result("/api/userdynamic/addcomment", "user_id", wang, "dynamic_id", mine,
					"content", "旧评论" + i));
		}
		// Listing all comments marks these first three as seen, so only the 12 added next count as
		// unread: 10 on page 1 and 2 after more.
		json("/api/userdynamic/listcomments", "user_id", me, "page_num", "1", "request_type", "1"); // seen before
		for (int i = 1; i <= 12; i++) {
			assertEquals("0", AppHarness.result("/api/userdynamic/addcomment", "user_id", wang, "dynamic_id", mine,
					"content", "新评论" + i));
		}
		Comments_List unread = comments("2").get();
		ListView list = ((PullDownView) unread.findViewById(R.id.comments_list)).getListView();
		waitFor(() -> count(list) == 10);
		more((PullDownView) unread.findViewById(R.id.comments_list));
		waitFor(() -> count(list) == 12);
		assertTrue(rows(list), rows(list).contains("新评论1") && !rows(list).contains("旧评论"));
		click(list, "新评论12");
		Intent detail = shadowOf(unread).getNextStartedActivity();
		assertEquals(Dynamic_Detail.class.getName(), detail.getComponent().getClassName());
		assertEquals(mine, detail.getStringExtra("dynamic_id"));

		// Type "1" lists all 15 comments: 10, then 5 after more.
		ActivityController<Comments_List> c = comments("1");
		ListView all = ((PullDownView) c.get().findViewById(R.id.comments_list)).getListView();
		waitFor(() -> count(all) == 10);
		more((PullDownView) c.get().findViewById(R.id.comments_list));
		waitFor(() -> count(all) == 15);
		// Unlike the feed, this screen reloads page 1 on resume, so the count drops back to 10.
		c.pause().resume(); // back from a detail
		waitFor(() -> count(all) == 10);
		assertTrue(rows(all), rows(all).startsWith("王 | 王小明 | "));

		// no unread comments, answered with an empty first page
		AppHarness.backend.routes.put("/api/userdynamic/listcomments", r -> backend.Backend.ok(new java.util.ArrayList<Object>()));
		// With the route replaced by an empty first page, the unread list reports that nothing was
		// found.
		comments("2");
		waitFor(() -> "未检索到数据".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void oneUsersDynamicsPagedWithProfileAndComments() throws Exception {
		// Twelve dynamics of the other user plus one of the acting user. The list is filtered by
		// user_id, so the acting user's dynamic must not appear.
		for (int i = 1; i <= 12; i++) {
			post(wang, "王的动态" + i);
		}
		post(me, "我的动态");
		ActivityController<DynamicMyCompanyActivity> c = Robolectric.buildActivity(DynamicMyCompanyActivity.class,
				new Intent().putExtra("user_id", wang)).setup();
		DynamicMyCompanyActivity a = c.get();
		ListView list = feedList(a);
		waitFor(() -> count(list) == 10);
		settle(a); // the screen asks for page 1 twice: on creation and on resume
		assertTrue(AppHarness.texts(a).contains("王小明"));
		assertTrue(!rows(list).contains("我的动态"));
		pullUp(a.findViewById(R.id.mess_list), list);
		waitFor(() -> count(list) == 12);
		// Like the comment list, resuming reloads page 1, so 12 rows fall back to 10.
		c.pause().resume();
		waitFor(() -> count(list) == 10);

		click(list, "王的动态12");
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(Dynamic_Detail.class.getName(), detail.getComponent().getClassName());
		// Entry 0 of the user's newest-first dynamics is the twelfth post, the row just tapped.
		assertEquals(dynamics(wang).get(0).getAsJsonObject().get("dynamic_id").getAsString(),
				detail.getStringExtra("dynamic_id"));
		a.findViewById(R.id.dynamic_company_txt).performClick(); // 王, the avatar of one without a photo
		Intent person = shadowOf(a).getNextStartedActivity();
		assertEquals(ProsonInfoActivity.class.getName(), person.getComponent().getClassName());
		assertEquals(wang, person.getStringExtra("friend_id"));
		a.findViewById(R.id.btn_login).performClick(); // 列表
		Intent all = shadowOf(a).getNextStartedActivity();
		assertEquals(Comments_List.class.getName(), all.getComponent().getClassName());
		assertEquals("1", all.getStringExtra("type"));
	}

	@Test
	public void listsWithoutAnAnswerStayEmpty() throws Exception {
		// Stopping the harness before the screen is built leaves every request without an answer.
		// The list must then stay empty rather than fail.
		AppHarness.stop(); // no network: every request answers nothing
		Comments_List c = comments("1").get();
		settle(c);
		assertEquals(0, count(((PullDownView) c.findViewById(R.id.comments_list)).getListView()));
	}
}
