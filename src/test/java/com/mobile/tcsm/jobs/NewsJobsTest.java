/*
 * Robolectric tests of the screens that the 商信 rows open: opportunities, business news, requests
 * to accept and community dynamics. setUp registers three users and logs in the first. Tests seed
 * data with direct API calls, where AppHarness.result returns the result code and json the whole
 * answer. They then build the screen, page or pull it with helpers shared from sibling test
 * classes, and compare the rows, started activities and backend lists with what was seeded. Some
 * tests stop the harness midway to check that loading indicators close even when no answer comes.
 */
package com.mobile.tcsm.jobs;

import static com.mobile.tcsm.AppHarness.waitFor;
import static com.mobile.tcsm.jobs.DynamicDetailJobsTest.spinning;
import static com.mobile.tcsm.jobs.DynamicJobsTest.count;
import static com.mobile.tcsm.jobs.DynamicJobsTest.more;
import static com.mobile.tcsm.jobs.DynamicJobsTest.pullUp;
import static com.mobile.tcsm.jobs.DynamicJobsTest.rows;
import static com.mobile.tcsm.jobs.NewsTabJobsTest.click;
import static com.mobile.tcsm.jobs.NewsTabJobsTest.confirm;
import static com.mobile.tcsm.jobs.NewsTabJobsTest.json;
import static com.mobile.tcsm.jobs.NewsTabJobsTest.pullDown;
import static com.mobile.tcsm.jobs.NewsTabJobsTest.row;
import static com.mobile.tcsm.jobs.NewsTabJobsTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivaren.samecitybusiness.R;
import com.google.gson.JsonElement;
import com.mobile.tcsm.AppHarness;
import com.mobile.tcsm.ui.addressbook.ProsonInfoActivity;
import com.mobile.tcsm.ui.businessmess.BusinessInfoActivity;
import com.mobile.tcsm.ui.businessmess.BusinessNewsActivity;
import com.mobile.tcsm.ui.businessmess.BusinessNewsDetailActivity;
import com.mobile.tcsm.ui.businessmess.CommunityDynamicsList;
import com.mobile.tcsm.ui.businessmess.VerifyActivity;
import com.mobile.tcsm.utils.PullDownView;
import com.mobile.tcsm.view.PullToRefreshView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs of the screens the 商信 rows open: opportunities, business news, requests to accept and a
 * community's dynamics, run as a person does them.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

	/**
	 * Ids of the three registered users; me is the one logged in.
	 */
	private String me, wang, wu;

	@Before
	public void setUp() throws Exception {
		AppHarness.start();
		me = AppHarness.register("13800000001", "secret1", "赵一");
		wang = AppHarness.register("13800000002", "secret2", "王小明");
		wu = AppHarness.register("13800000003", "secret3", "吴三");
		AppHarness.login("13800000001", "secret1");
	}

	@After
	public void tearDown() {
		AppHarness.stop();
	}

	/** user's supply or demand post (path /api/supply/save or /api/demand/save) in 集成电路. */
	private static void save(String path, String user) throws Exception {
		// Result code "0" means the server accepted the post.
		assertEquals("0", AppHarness.result(path, "user_id", user, "industry_level1", "101", "industry_level2", "201",
				"industry_level3", "301"));
	}

	@Test
	public void opportunitiesInTwoTabsPagedAndTheirPosters() throws Exception {
		save("/api/demand/save", me); // what I supply
		save("/api/supply/save", me); // what I need
		save("/api/demand/save", wang);
		// Eleven more supply posts, each by a new user; i = 1 gives the number "13900000101" and
		// the name "需方1".
		for (int i = 1; i <= 11; i++) {
			save("/api/supply/save", AppHarness.register(String.format("139000001%02d", i), "secret", "需方" + i));
		}
		BusinessInfoActivity a = Robolectric.buildActivity(BusinessInfoActivity.class).setup().get();
		PullDownView pd = (PullDownView) a.findViewById(R.id.business_info_listView);
		ListView list = pd.getListView();
		// The first page holds 10 posts.
		waitFor(() -> count(list) == 10);
		// The newest post, by 需方11, comes first.
		assertTrue(rows(list), rows(list).startsWith("需方11 | ") && rows(list).contains("集成电路"));
		more(pd);
		// Asking for more brings in the eleventh post.
		waitFor(() -> count(list) == 11);
		waitFor(() -> !pd.mFooterLoadingView.isShown()); // "more" can be asked again
		more(pd); // nothing more
		// Lets pending work finish, so the count below shows that the second "more" added nothing.
		settle(a);
		assertEquals(11, count(list));

		// In the other tab only wang's demand shows, not the logged-in user's own demand post.
		a.findViewById(R.id.businessinfo_xuqiu).performClick();
		waitFor(() -> count(list) == 1 && rows(list).startsWith("王小明"));
		click(list, "王小明");
		Intent person = shadowOf(a).getNextStartedActivity();
		assertEquals(ProsonInfoActivity.class.getName(), person.getComponent().getClassName());
		// The person screen is opened for the poster, by id.
		assertEquals(wang, person.getStringExtra("friend_id"));
	}

	@Test
	public void businessNewsOnePerPullAndItsDetail() throws Exception {
		BusinessNewsActivity a = Robolectric.buildActivity(BusinessNewsActivity.class).setup().get();
		PullDownView pd = (PullDownView) a.findViewById(R.id.business_news_listView);
		ListView list = pd.getListView();
		// The news list starts with a single item.
		waitFor(() -> count(list) == 1);
		assertTrue(rows(list), rows(list).startsWith("03月15日 09:00 | 纺织面料展销会开幕"));
		pullDown(pd);
		// One pull adds exactly one older item.
		waitFor(() -> count(list) == 2); // the earlier news above, as in a chat
		assertTrue(rows(list), rows(list).startsWith("03月08日 09:00 | 电子元器件价格本周小幅回落"));

		View item = row(list, "纺织面料展销会开幕").findViewById(R.id.title);
		// Climbs from the title to the direct child of business_news_list2, and the test clicks
		// that view.
		while (((View) item.getParent()).getId() != R.id.business_news_list2) {
			item = (View) item.getParent();
		}
		item.performClick(); // the news item
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(BusinessNewsDetailActivity.class.getName(), open.getComponent().getClassName());
		BusinessNewsDetailActivity d = Robolectric.buildActivity(BusinessNewsDetailActivity.class, open).setup()
				.get();
		waitFor(() -> "纺织面料展销会开幕".equals(((TextView) d.findViewById(R.id.news_detail_title)).getText()
				.toString()));
		assertEquals("03月15日 09:00", ((TextView) d.findViewById(R.id.news_detail_time)).getText().toString());
		// The body goes into the WebView through loadDataWithBaseURL, so the check reads what was
		// last passed there.
		assertTrue(shadowOf((WebView) d.findViewById(R.id.news_detail_content)).getLastLoadDataWithBaseURL().data
				.contains("展销会为期三天"));
		// The loading dialog is gone once the detail has loaded.
		assertFalse(spinning());

		// A news id the server does not know.
		Robolectric.buildActivity(BusinessNewsDetailActivity.class, new Intent().putExtra("news_id", "99")).setup();
		waitFor(() -> !spinning()); // no such news: the loading dialog closes all the same
	}

	/** The rows an accept list of VerifyActivity shows, by name. */
	private static void accept(ListView list, String name) {
		// Taps the accept button inside the row that shows this name.
		row(list, name).findViewById(R.id.fr_btn).performClick();
	}

	/**
	 * Builds a string of the pending senders' ids, each followed by ";", using sender_id when an
	 * entry has one and user_id otherwise. For example, with only wang pending it gives wang +
	 * ";". With no "data" in the answer it gives "".
	 */
	private static String pending(String path, String user) throws Exception {
		StringBuilder sb = new StringBuilder();
		com.google.gson.JsonObject o = json(path, "user_id", user);
		// The loop condition checks has("data") first, so an answer without data ends the loop
		// before any access.
		for (int i = 0; o.has("data") && i < o.getAsJsonArray("data").size(); i++) {
			JsonElement e = o.getAsJsonArray("data").get(i);
			sb.append(e.getAsJsonObject().has("sender_id") ? e.getAsJsonObject().get("sender_id").getAsString()
					: e.getAsJsonObject().get("user_id").getAsString()).append(";");
		}
		return sb.toString();
	}

	@Test
	public void requestsAreAcceptedEachByItsOwnRow() throws Exception {
		// Both other users ask to become friends with me.
		for (String u : new String[] { wang, wu }) {
			assertEquals("0", AppHarness.result("/api/friendinvitation/add", "sender_id", u, "receiver_id", me,
					"message", "加个好友"));
		}
		String activity = DynamicJobsTest.sharedActivity(me, "新品发布会");
		// A community owned by me, taking its id from the first data entry.
		String community = json("/api/community/add", "user_id", me, "name", "电子商会", "type_id", "22")
				.getAsJsonArray("data").get(0).getAsJsonObject().get("community_id").getAsString();
		for (String u : new String[] { wang, wu }) {
			assertEquals("0", AppHarness.result("/api/activityapplication/add", "sender_id", u, "activity_id",
					activity));
			assertEquals("0", AppHarness.result("/api/communityapplication/add", "sender_id", u, "community_id",
					community));
		}

		VerifyActivity v = Robolectric.buildActivity(VerifyActivity.class, new Intent().putExtra("type", 31))
				.setup().get();
		ListView friends = (ListView) v.findViewById(R.id.validate_info_list_friend);
		waitFor(() -> count(friends) == 2);
		accept(friends, "吴三");
		// Accepting 吴三 must leave only wang pending on the server and one row on screen.
		waitFor(() -> pending("/api/friendinvitation/list", me).equals(wang + ";") && count(friends) == 1);
		click(friends, "王小明");
		// Tapping the remaining row opens wang's profile.
		assertEquals(wang, shadowOf(v).getNextStartedActivity().getStringExtra("friend_id"));

		// Switching tabs shows the activity requests list.
		v.findViewById(R.id.huodong_tv).performClick();
		ListView activities = (ListView) v.findViewById(R.id.validate_info_list_activity);
		waitFor(() -> activities.isShown() && count(activities) == 2);
		accept(activities, "吴三");
		waitFor(() -> pending("/api/activitymessage/list", me).equals(wang + ";") && count(activities) == 1);
		click(activities, "王小明");
		assertEquals(wang, shadowOf(v).getNextStartedActivity().getStringExtra("friend_id"));

		v.findViewById(R.id.shequn_tv).performClick();
		ListView communities = (ListView) v.findViewById(R.id.validate_info_list_community);
		waitFor(() -> communities.isShown() && count(communities) == 2);
		accept(communities, "吴三");
		confirm(); // 是否同意吴三加入社群？
		// The confirmed acceptance removes 吴三 from the server list and from the screen.
		waitFor(() -> pending("/api/communitymessage/list", me).equals(wang + ";") && count(communities) == 1);

		AppHarness.stop(); // no network: the list gets no answer
		v.findViewById(R.id.haoyou_tv).performClick();
		// Switching back asks for the list again; with no answer the loading indicator must still
		// close.
		waitFor(() -> !spinning());
	}

	@Test
	public void twoRequestsAcceptedOneRightAfterTheOtherBothGo() throws Exception {
		String activity = DynamicJobsTest.sharedActivity(me, "新品发布会");
		for (String u : new String[] { wang, wu }) {
			assertEquals("0", AppHarness.result("/api/friendinvitation/add", "sender_id", u, "receiver_id", me,
					"message", "加个好友"));
			assertEquals("0", AppHarness.result("/api/activityapplication/add", "sender_id", u, "activity_id",
					activity));
		}
		VerifyActivity v = Robolectric.buildActivity(VerifyActivity.class, new Intent().putExtra("type", 31))
				.setup().get();
		ListView friends = (ListView) v.findViewById(R.id.validate_info_list_friend);
		waitFor(() -> count(friends) == 2);
		accept(friends, "王小明");
		accept(friends, "吴三"); // before the first answer has come
		// Both acceptances must reach the server, leaving nothing pending and no rows.
		waitFor(() -> pending("/api/friendinvitation/list", me).isEmpty() && count(friends) == 0);

		v.findViewById(R.id.huodong_tv).performClick();
		ListView activities = (ListView) v.findViewById(R.id.validate_info_list_activity);
		waitFor(() -> activities.isShown() && count(activities) == 2);
		accept(activities, "王小明");
		accept(activities, "吴三");
		// The same rule holds for activity requests tapped back to back.
		waitFor(() -> pending("/api/activitymessage/list", me).isEmpty() && count(activities) == 0);
	}

	@Test
	public void communityDynamicsPagedAndPublishedTo() throws Exception {
		// A community owned by wang, which me then applies to join.
		String community = json("/api/community/add", "user_id", wang, "name", "电子商会", "type_id", "22")
				.getAsJsonArray("data").get(0).getAsJsonObject().get("community_id").getAsString();
		assertEquals("0", AppHarness.result("/api/communityapplication/add", "sender_id", me, "community_id",
				community));
		// wang accepts the first message in his community list, which is me's application.
		String message = json("/api/communitymessage/list", "user_id", wang).getAsJsonArray("data").get(0)
				.getAsJsonObject().get("message_id").getAsString();
		assertEquals("0", AppHarness.result("/api/communitymessage/accept", "user_id", wang, "message_id", message));
		// Twelve dynamics from wang addressed to me, numbered 1 to 12.
		for (int i = 1; i <= 12; i++) {
			assertEquals("0", AppHarness.result("/api/communitydynamic/add", "user_id", wang, "community_id",
					community, "content", "商会通知" + i, "receiver_ids", me));
		}
		CommunityDynamicsList a = Robolectric.buildActivity(CommunityDynamicsList.class,
				new Intent().putExtra("community_id", community).putExtra("message_type", "51")).setup().get();
		ListView list = (ListView) a.findViewById(R.id.communitydynamic_list);
		// The first page holds 10 dynamics and includes the latest, 商会通知12.
		waitFor(() -> count(list) == 10);
		assertTrue(rows(list), rows(list).contains("商会通知12"));
		// With message_type "51" the publish button stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.publish_communitydynamic).getVisibility());
		PullToRefreshView pull = (PullToRefreshView) a.findViewById(R.id.pull_refresh_view_communitydynamic);
		pullUp(pull, list);
		// Pulling up loads the remaining 2.
		waitFor(() -> count(list) == 12);
		assertEquals(View.GONE, pull.mFooterProgressBar.getVisibility()); // the footer closed again

		CommunityDynamicsList manager = Robolectric.buildActivity(CommunityDynamicsList.class,
				new Intent().putExtra("community_id", community).putExtra("message_type", "52")).setup().get();
		// With message_type "52" the publish button is clickable and opens PublishActivity with
		// the same community id.
		manager.findViewById(R.id.publish_communitydynamic).performClick();
		Intent publish = shadowOf(manager).getNextStartedActivity();
		assertEquals(com.mobile.tcsm.ui.addressbook.PublishActivity.class.getName(),
				publish.getComponent().getClassName());
		assertEquals(community, publish.getStringExtra("community_id"));

		AppHarness.stop(); // no network: the list gets no answer
		// Clears earlier toasts so that only a new one can satisfy the wait below.
		ShadowToast.reset();
		Robolectric.buildActivity(CommunityDynamicsList.class, new Intent().putExtra("community_id", community))
				.setup();
		waitFor(() -> "操作失败".equals(NewsTabJobsTest.toast()));
		// The failure must close the loading dialog too.
		assertFalse(spinning());
	}
}
