/*
 * Robolectric tests that drive the address-book tab of TabsMainActivity, the member picker
 * SelectMemberActivity and CommonNumberActivity through their views, against the backend that
 * AppHarness starts. setUp seeds four users, links the first to two of them as friends and logs in
 * as the first, so every list shows just 王小明 and 李四. The helpers group, book and community set up
 * or read backend state through the app's own request classes. shown and waitShown turn an
 * expandable list into one string and poll until it matches. Each test clicks, waits, then checks
 * both the screen and the phone book the backend now keeps.
 */
package com.mobile.tcsm.jobs;

import static com.mobile.tcsm.jobs.AddFriendsJobsTest.answerDialog;
import static com.mobile.tcsm.jobs.AddFriendsJobsTest.forgetStarted;
import static com.mobile.tcsm.jobs.AddFriendsJobsTest.started;
import static com.mobile.tcsm.jobs.AddFriendsJobsTest.toastSoon;
import static com.mobile.tcsm.jobs.AddFriendsJobsTest.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivaren.samecitybusiness.R;
import com.mobile.tcsm.AppHarness;
import com.mobile.tcsm.common.CommonUse;
import com.mobile.tcsm.jsonbean.FriendValidation;
import com.mobile.tcsm.jsonbean.GroupId;
import com.mobile.tcsm.jsonbean.PhoneBook;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.TabsMainActivity;
import com.mobile.tcsm.ui.addressbook.CommonNumberActivity;
import com.mobile.tcsm.ui.addressbook.SelectMemberActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the address-book tab (Tabs_AddressBokFragment in TabsMainActivity), run as a person does them. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

	/**
	 * User ids returned by user(), reset by setUp before every test.
	 */
	private String me, wang, li;
	/**
	 * Set only by openTab; tests that build SelectMemberActivity or CommonNumberActivity directly
	 * leave tabs and tab unset.
	 */
	private TabsMainActivity tabs;
	private View tab;

	@Before
	public void setUp() throws Exception {
		// Must come first: user(), befriend and login all talk to the backend it starts.
		AppHarness.start();
		me = user("13800000001", "赵一");
		wang = user("13800000002", "王小明", "company_industry_id", "1");
		li = user("13800000003", "李四", "company_industry_id", "2");
		// Never befriended, so this user must stay out of every list the tests expect.
		user("13800000004", "周五");
		// The two friendships are made in opposite directions (me invites wang, li invites me), so
		// both the sender side and the receiver side of an acceptance end up in my contacts.
		befriend(me, wang);
		befriend(li, me);
		AppHarness.login("13800000001", "secret");
		// Placed after login so later started() checks see only activities the test itself opens.
		forgetStarted();
		CommonUse.myJoinCommunity = null; // a static of the app: an earlier test's communities
	}

	@After
	public void tearDown() {
		AppHarness.stop();
	}

	/** a asks b to be friends, and b accepts (as VerifyActivity does). */
	static void befriend(String a, String b) throws Exception {
		// AppHarness.result yields the answer's result code, "0" on success.
		assertEquals("0", AppHarness.result("/api/friendinvitation/add", "sender_id", a, "receiver_id", b, "message", "你好"));
		// Index 0 is the invitation just sent: in setUp each receiver gets exactly one invitation.
		FriendValidation v = JsonDataGetApi.getObject(RequestDataManager.GetResultByParam(
				"/api/friendinvitation/list", AppHarness.params("user_id", b)), new FriendValidation());
		assertEquals("0", AppHarness.result("/api/friendinvitation/accept", "user_id", b, "sender_id", a,
				"invitation_id", v.getData()[0].invitation_id));
	}

	/** A group of the user's phone book made through the app's request; returns its id. */
	static String group(String user, String name, String... members) throws Exception {
		GroupId g = JsonDataGetApi.getObject(RequestDataManager.GetResultByParam("/api/phonebookgroup/add",
				AppHarness.params("user_id", user, "name", name)), new GroupId());
		String id = g.getData()[0].group_id;
		// With no members only the empty group is made; otherwise ids are sent comma-joined, e.g.
		// "id2,id3".
		if (members.length > 0) {
			assertEquals("0", AppHarness.result("/api/phonebook/addtogroup", "user_id", user, "group_id", id,
					"stored_user_ids", String.join(",", members)));
		}
		return id;
	}

	/** group name: member names, one line a group, as the backend keeps the user's phone book. */
	static String book(String user) throws Exception {
		PhoneBook pb = JsonDataGetApi.getObject(RequestDataManager.GetResultByParam("/api/phonebook/listbygroup",
				AppHarness.params("user_id", user)), new PhoneBook());
		// Format example, traced from the loops: "未分组联系人:王小明,李四,\n同事:\n"; each name carries a
		// trailing comma and an empty group ends right after its colon.
		StringBuilder sb = new StringBuilder();
		for (PhoneBook.GroupData g : pb.getData()) {
			sb.append(g.group_name).append(":");
			for (PhoneBook.GroupData.ChildData u : g.getUsers()) {
				sb.append(u.name).append(",");
			}
			sb.append("\n");
		}
		return sb.toString();
	}

	/** The address-book tab as a person reaches it: the main screen, then the tab. */
	private void openTab() {
		// setup() runs the activity through create, start and resume, so its views exist before
		// the tab is clicked.
		tabs = Robolectric.buildActivity(TabsMainActivity.class, new Intent()).setup().get();
		tabs.findViewById(R.id.tab_addressbook).performClick();
		// Runs the tasks the click posted, so the tab's fragment has its view when it is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		// The tag is the one FragmentPagerAdapter gives page 1 of the pager vPager.
		tab = tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":1").getView();
	}

	/** What an expandable list shows: "group:child,child;" for each group. */
	static String shown(ExpandableListView list) {
		// Unlike book, commas only separate children and each group ends in ";", e.g.
		// "未分组联系人:李四;同事:王小明;"; a missing adapter gives "".
		ExpandableListAdapter a = list.getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int g = 0; a != null && g < a.getGroupCount(); g++) {
			// Rows are built fresh from the adapter with no recycled view, so the text matches the
			// data even for rows off screen.
			sb.append(((TextView) a.getGroupView(g, true, null, list).findViewById(R.id.tv)).getText()).append(":");
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				sb.append(c > 0 ? "," : "").append(
						((TextView) a.getChildView(g, c, false, null, list).findViewById(R.id.name)).getText());
			}
			sb.append(";");
		}
		return sb.toString();
	}

	static String waitShown(final ExpandableListView list, final String expected) {
		try {
			// waitFor returns the first non-null value of the lambda, here the expected text once
			// the list shows it.
			return AppHarness.waitFor(() -> expected.equals(shown(list)) ? expected : null);
		} catch (AssertionError e) {
			return shown(list);
		}
	}

	/** Taps the c-th child of the first group (which the screens keep expanded). */
	static String clickChild(Activity a, ExpandableListView list, int c) {
		list.expandGroup(0);
		// Flat positions count the group header: with group 0 expanded, its child c sits at 1 + c
		// (child 0 is position 1), which is why the group is expanded first.
		list.performItemClick(null, 1 + c, 0);
		return started(a);
	}

	@Test
	public void groupedContactsAreShownAndOpenTheirCard() throws Exception {
		// Only wang goes into 同事, so li is left under 未分组联系人 as child 0 of the first group.
		group(me, "同事", wang);
		openTab();
		ExpandableListView list = (ExpandableListView) tab.findViewById(R.id.expandablelist);
		assertEquals("未分组联系人:李四;同事:王小明;", waitShown(list, "未分组联系人:李四;同事:王小明;"));
		assertEquals("ProsonInfoActivity " + li, clickChild(tabs, list, 0));
	}

	@Test
	public void searchingContactsShowsTheMatches() {
		openTab();
		((EditText) tab.findViewById(R.id.et_search)).setText("小明");
		ListView found = (ListView) tab.findViewById(R.id.search_list);
		// The search runs after the text changes, so the test waits for the result list to become
		// visible.
		assertEquals("王小明", AppHarness.waitFor(() -> found.getVisibility() == View.VISIBLE ? AddFriendsJobsTest.names(found) : null));
		assertEquals(View.GONE, tab.findViewById(R.id.expandablelist).getVisibility());
		assertEquals("ProsonInfoActivity " + wang, AddFriendsJobsTest.clickRow(tabs, found, 0));
		// an emptied box brings the groups back
		((EditText) tab.findViewById(R.id.et_search)).setText("");
		AppHarness.waitFor(() -> tab.findViewById(R.id.expandablelist).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, found.getVisibility());
		// after a search with matches, one answered with no rows
		((EditText) tab.findViewById(R.id.et_search)).setText("小明");
		AppHarness.waitFor(() -> found.getVisibility() == View.VISIBLE);
		// The route is replaced only after the first search is shown, so only the next search gets
		// an empty data array and shows the non view.
		AppHarness.backend.routes.put("/api/phonebook/listbygroup", r -> backend.Backend.ok(new java.util.ArrayList<Object>()));
		((EditText) tab.findViewById(R.id.et_search)).setText("小明明");
		AppHarness.waitFor(() -> tab.findViewById(R.id.non).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, found.getVisibility());
	}

	@Test
	public void allContactsAreListedByIndustry() {
		openTab();
		tab.findViewById(R.id.tab_all).performClick();
		ListView all = (ListView) tab.findViewById(R.id.listall);
		assertEquals("王小明,李四", AddFriendsJobsTest.waitNames(all, "王小明,李四"));
		// Row 1 is li, after wang in row 0; in setUp wang has company_industry_id 1 and li 2.
		assertEquals("ProsonInfoActivity " + li, AddFriendsJobsTest.clickRow(tabs, all, 1));
	}

	@Test
	public void contactsAreListedByHowOftenWeTalk() throws Exception {
		// One message to li and none to wang puts li under 偶尔联系 and wang under 很少联系.
		assertEquals("0", AppHarness.result("/api/chat/add", "sender_id", me, "receiver_id", li, "type", "1", "content", "在吗"));
		openTab();
		tab.findViewById(R.id.tab_all).performClick();
		tab.findViewById(R.id.layouttime).performClick();
		ExpandableListView list = (ExpandableListView) tab.findViewById(R.id.expandablelist_pinlv);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.listall).getVisibility());
		assertEquals("偶尔联系:李四;很少联系:王小明;", waitShown(list, "偶尔联系:李四;很少联系:王小明;"));
		assertEquals("ProsonInfoActivity " + li, clickChild(tabs, list, 0));
	}

	@Test
	public void aNewGroupIsMadeAndItsMembersPicked() throws Exception {
		openTab();
		tab.findViewById(R.id.addGroup).performClick();
		answerDialog("同事");
		// The picker starts only after the group request answers, so the started intent is polled
		// for.
		Intent next = AppHarness.waitFor(() -> shadowOf(tabs).getNextStartedActivity());
		// The regex strips the package, leaving the simple class name.
		assertEquals("SelectMemberActivity 同事", next.getComponent().getShortClassName().replaceAll(".*\\.", "") + " "
				+ next.getStringExtra("groupName"));
		// The new group exists and is empty before any member is picked.
		assertEquals("未分组联系人:王小明,李四,\n同事:\n", book(me));
		PhoneBook pb = JsonDataGetApi.getObject(RequestDataManager.GetResultByParam("/api/phonebook/listbygroup",
				AppHarness.params("user_id", me)), new PhoneBook());
		// Index 1 is the new group, after 未分组联系人; the picker must get its id to add members to it.
		assertEquals(pb.getData()[1].group_id, next.getStringExtra("group_id"));
	}

	@Test
	public void aLongPressedGroupIsDeleted() throws Exception {
		group(me, "同事", wang);
		openTab();
		ExpandableListView list = (ExpandableListView) tab.findViewById(R.id.expandablelist);
		waitShown(list, "未分组联系人:李四;同事:王小明;");
		longPress(list, 2); // the group 同事, after 未分组联系人 and its one contact
		// btn_right confirms the delete dialog that the long press opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		assertEquals("分组删除成功", toastSoon("分组删除成功"));
		assertEquals("未分组联系人:王小明,李四;", waitShown(list, "未分组联系人:王小明,李四;"));
		assertEquals("未分组联系人:王小明,李四,\n", book(me));
	}

	@Test
	public void theToolStripOpensEachTool() {
		openTab();
		LinearLayout strip = (LinearLayout) tab.findViewById(R.id.content);
		// Tiles may arrive asynchronously; the loop below reads four of them.
		AppHarness.waitFor(() -> strip.getChildCount() >= 4);
		String[] expected = { "实用号码 CommonNumberActivity", "社会组织 SocialGroupActivity", "添加好友 AddFriendsActivity",
				"推荐人脉 RecommendFriendsActivity" };
		Intent socialGroups = null;
		for (int i = 0; i < 4; i++) {
			View tile = strip.getChildAt(i);
			tile.performClick();
			Intent next = shadowOf(tabs).getNextStartedActivity();
			// Keeps tile 1's intent so its result can be delivered after the loop.
			socialGroups = i == 1 ? next : socialGroups;
			assertEquals(expected[i], ((TextView) tile.findViewById(R.id.tv)).getText() + " "
					+ next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		}
		// back from the social groups, the main screen shows its bottom guide once
		shadowOf(tabs).receiveResult(socialGroups, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.tabsmain_rel2).getVisibility());
		// The preference defaults to true here, so false shows the app wrote it on return.
		assertEquals(false, tabs.getSharedPreferences("share", 0).getBoolean("isBusiness", true));
	}

	/** A community (圈子) made by user through the app's request; returns its id. */
	static String community(String user, String name) throws Exception {
		String answer = RequestDataManager.GetResultByParam("/api/community/add",
				AppHarness.params("user_id", user, "name", name, "type_id", "18"));
		// Pulls community_id out of the raw JSON answer; if the answer has no such field,
		// replaceAll returns the whole answer unchanged.
		return answer.replaceAll(".*\"community_id\":\"([^\"]+)\".*", "$1");
	}

	@Test
	public void myCommunitiesJoinTheToolStrip() throws Exception {
		community(me, "读书会");
		String club = community(me, "同乡会");
		openTab();
		LinearLayout strip = (LinearLayout) tab.findViewById(R.id.content);
		// Exactly ten children, counting tiles that may be hidden; only visible ones are added to
		// tiles below.
		AppHarness.waitFor(() -> strip.getChildCount() == 10);
		StringBuilder tiles = new StringBuilder();
		View clubTile = null;
		for (int i = 0; i < strip.getChildCount(); i++) {
			View tile = strip.getChildAt(i);
			String name = ((TextView) tile.findViewById(R.id.tv)).getText().toString();
			tiles.append(tile.getVisibility() == View.VISIBLE ? name + "|" : "");
			// Found by name whether or not the tile is visible.
			clubTile = "同乡会".equals(name) ? tile : clubTile;
		}
		assertEquals(true, tiles.toString().startsWith("实用号码|社会组织|添加好友|推荐人脉|"));
		// The bars around each name keep a partial name from matching.
		assertEquals(true, tiles.toString().contains("|读书会|") && tiles.toString().contains("|同乡会|"));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.indicatView).getVisibility());
		clubTile.performClick();
		Intent next = shadowOf(tabs).getNextStartedActivity();
		assertEquals("AboutCommunityActivity " + club, next.getComponent().getShortClassName().replaceAll(".*\\.", "")
				+ " " + next.getStringExtra("community_id"));
	}

	private SelectMemberActivity picker(String... extras) {
		Intent i = new Intent();
		// Extras come as key, value pairs; an odd count throws at extras[k + 1].
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return Robolectric.buildActivity(SelectMemberActivity.class, i).setup().get();
	}

	/** Taps the c-th contact of the first group of the picker's list. */
	static void pick(ExpandableListView list, int c) {
		// The click goes to the child row's own view, not through the list's item-click path.
		list.getExpandableListAdapter().getChildView(0, c, false, null, list).performClick();
	}

	@Test
	public void pickedContactsGoIntoTheGroup() throws Exception {
		String id = group(me, "同事");
		SelectMemberActivity p = picker("groupName", "同事", "group_id", id);
		ExpandableListView list = (ExpandableListView) p.findViewById(R.id.expandablelist);
		// The picker lists the empty target group too, as "同事:".
		assertEquals("未分组联系人:王小明,李四;同事:;", waitShown(list, "未分组联系人:王小明,李四;同事:;"));
		assertEquals("同事", ((TextView) p.findViewById(R.id.title)).getText().toString());
		pick(list, 0);
		// The top-right button sends the picked members.
		p.getTopRightButton().performClick();
		assertEquals("分组添加成功", toastSoon("分组添加成功"));
		assertEquals(true, p.isFinishing());
		assertEquals("未分组联系人:李四,\n同事:王小明,\n", book(me));
	}

	@Test
	public void allContactsAreSelectedThenInverted() throws Exception {
		String id = group(me, "同事");
		SelectMemberActivity p = picker("groupName", "同事", "group_id", id);
		ExpandableListView list = (ExpandableListView) p.findViewById(R.id.expandablelist);
		waitShown(list, "未分组联系人:王小明,李四;同事:;");
		p.findViewById(R.id.selectall).performClick();
		// Select all, then invert, leaves nothing picked, so the pick below leaves li (child 1) as
		// the only one, and only he moves into 同事.
		p.findViewById(R.id.selectback).performClick();
		pick(list, 1);
		p.getTopRightButton().performClick();
		toastSoon("分组添加成功");
		assertEquals("未分组联系人:王小明,\n同事:李四,\n", book(me));
	}

	@Test
	public void contactsAreSearchedAndPickedSurvivingAPause() throws Exception {
		String id = group(me, "同事");
		ActivityController<SelectMemberActivity> c = Robolectric.buildActivity(
				SelectMemberActivity.class, new Intent().putExtra("groupName", "同事").putExtra("group_id", id)).setup();
		SelectMemberActivity p = c.get();
		((EditText) p.findViewById(R.id.et_search)).setText("李");
		ExpandableListView found = (ExpandableListView) p.findViewById(R.id.expandablelist_search);
		assertEquals("未分组联系人:李四;", AppHarness.waitFor(() -> found.getVisibility() == View.VISIBLE ? shown(found) : null));
		pick(found, 0);
		// The pick made before the pause must still be sent after resume.
		c.pause().resume(); // e.g. a look at another app
		p.getTopRightButton().performClick();
		toastSoon("分组添加成功");
		assertEquals("未分组联系人:王小明,\n同事:李四,\n", book(me));
	}

	@Test
	public void pickedContactsAreInvitedToMyCommunity() throws Exception {
		String club = community(me, "读书会");
		// A community_id instead of a group_id puts the picker into invite mode.
		SelectMemberActivity p = picker("groupName", "会员添加", "community_id", club);
		ExpandableListView list = (ExpandableListView) p.findViewById(R.id.expandablelist);
		waitShown(list, "未分组联系人:王小明,李四;");
		pick(list, 0);
		p.getTopRightButton().performClick();
		assertEquals(p.getString(R.string.sendmessageok), AppHarness.waitFor(() -> ((TextView) ShadowDialog
				.getLatestDialog().findViewById(R.id.tv)).getText().toString()));
		assertEquals(true, RequestDataManager.GetResultByParam("/api/communitymessage/list",
				AppHarness.params("user_id", wang)).contains("读书会"));
		// li was not picked, so his message list answers with the bare result object.
		assertEquals("{\"result\":\"4\"}", RequestDataManager.GetResultByParam("/api/communitymessage/list",
				AppHarness.params("user_id", li)));
		// The picker finishes only after the sent dialog, so this is waited for.
		AppHarness.waitFor(() -> p.isFinishing());
	}

	@Test
	public void theAssistantChatOpens() {
		openTab();
		tab.findViewById(R.id.tab_all).performClick();
		tab.findViewById(R.id.npccustomer).performClick();
		Intent next = shadowOf(tabs).getNextStartedActivity();
		// getIntExtra defaults to 0, so the value checked must come from the extra.
		assertEquals("ChitchatActivity 阿樱 23", next.getComponent().getShortClassName().replaceAll(".*\\.", "") + " "
				+ next.getStringExtra("name") + " " + next.getIntExtra("message_type", 0));
	}

	@Test
	public void commonNumbersAreGroupedAndDialled() {
		Activity a = Robolectric.buildActivity(CommonNumberActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.expandablelist);
		ExpandableListAdapter numbers = list.getExpandableListAdapter();
		assertEquals("紧急电话 生活服务 银行客服", String.join(" ", text(numbers.getGroupView(0, false, null, list), R.id.tv),
				text(numbers.getGroupView(1, false, null, list), R.id.tv), text(numbers.getGroupView(2, false, null, list), R.id.tv)));
		list.expandGroup(0);
		// Child 1 of the first group is the fire line with number 119.
		View fire = numbers.getChildView(0, 1, false, null, list);
		assertEquals("火警 119", text(fire, R.id.tv) + " " + text(fire, R.id.num));
		// Flat position 2 is child 1 of the expanded first group, the same row as fire; the row
		// click and its phone icon must both start a CALL.
		list.performItemClick(null, 2, 0);
		assertEquals("android.intent.action.CALL tel:119", called(a));
		fire.findViewById(R.id.iv_tel).performClick();
		assertEquals("android.intent.action.CALL tel:119", called(a));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String called(Activity a) {
		// getNextStartedActivity consumes the intent, so each call checks one start; with none
		// started, next is null and this throws.
		Intent next = shadowOf(a).getNextStartedActivity();
		return next.getAction() + " " + next.getData();
	}

	static void longPress(AdapterView<?> list, int position) {
		// Idling lets the list lay out its rows, so getChildAt has a view to pass.
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts from the first visible row, hence the offset.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// The listener is called directly with the row, the flat position and the row's id, as a
		// real long press would.
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
	}

	@Test
	public void pickerErrorPaths() throws Exception {
		String id = group(me, "同事");
		SelectMemberActivity p = picker("groupName", "同事", "group_id", id);
		ExpandableListView list = (ExpandableListView) p.findViewById(R.id.expandablelist);
		waitShown(list, "未分组联系人:王小明,李四;同事:;");
		// nothing picked
		p.getTopRightButton().performClick();
		// With nothing picked the picker only shows a toast and stays open.
		assertEquals("您没有选择会员", AddFriendsJobsTest.toast());
		// a search without matches
		((EditText) p.findViewById(R.id.et_search)).setText("没有这个人");
		AppHarness.waitFor(() -> p.findViewById(R.id.non_community_member).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, p.findViewById(R.id.list_layout).getVisibility());
		((EditText) p.findViewById(R.id.et_search)).setText("");
		waitShown(list, "未分组联系人:王小明,李四;同事:;");
		// a group that is gone: a failure, and the progress dialog goes away
		assertEquals("0", AppHarness.result("/api/phonebookgroup/delete", "user_id", me, "group_id", id));
		pick(list, 0);
		p.getTopRightButton().performClick();
		assertEquals("分组添加失败", toastSoon("分组添加失败"));
		shadowOf(Looper.getMainLooper()).idle();
		// After idling, the latest dialog is the progress dialog, which must be dismissed on
		// failure.
		assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
		assertEquals(false, p.isFinishing());
		// a community I do not manage
		SelectMemberActivity q = picker("groupName", "会员添加", "community_id", community(wang, "小明商圈"));
		ExpandableListView all = (ExpandableListView) q.findViewById(R.id.expandablelist);
		waitShown(all, "未分组联系人:王小明,李四;");
		pick(all, 1);
		q.getTopRightButton().performClick();
		assertEquals(q.getString(R.string.sendfile), toastSoon(q.getString(R.string.sendfile)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void addressBookErrorPaths() throws Exception {
		// the community check fails: the four plain tools all the same
		AppHarness.backend.routes.remove("/api/communitymember/check");
		openTab();
		LinearLayout strip = (LinearLayout) tab.findViewById(R.id.content);
		AppHarness.waitFor(() -> strip.getChildCount() == 4);
		assertEquals("推荐人脉", ((TextView) strip.getChildAt(3).findViewById(R.id.tv)).getText().toString());
		// group names: empty, and longer than ten characters
		tab.findViewById(R.id.addGroup).performClick();
		answerDialog("");
		assertEquals("请填写分组组名称", AddFriendsJobsTest.toast());
		tab.findViewById(R.id.addGroup).performClick();
		// Eleven characters, one over the limit in the toast.
		answerDialog("一二三四五六七八九十一");
		assertEquals("组名不能超过10个字", AddFriendsJobsTest.toast());
		// a name of blanks only is refused by the backend
		tab.findViewById(R.id.addGroup).performClick();
		// Two blanks pass the empty and length checks, so the request reaches the backend.
		answerDialog("  ");
		String failed = tabs.getString(R.string.addnewgroupError);
		assertEquals(failed, AppHarness.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()) ? failed : null));
		// No activity is started after a refused name.
		assertEquals(null, started(tabs));
		// a search without matches
		((EditText) tab.findViewById(R.id.et_search)).setText("没有这个人");
		AppHarness.waitFor(() -> tab.findViewById(R.id.non).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, tab.findViewById(R.id.search_list).getVisibility());
		((EditText) tab.findViewById(R.id.et_search)).setText("");
		// a group that is gone by the time the delete is confirmed
		String id = group(me, "同事");
		ExpandableListView list = (ExpandableListView) tab.findViewById(R.id.expandablelist);
		// The group was made after the tab loaded; switching tabs away and back, then typing and
		// clearing a search, makes the tab reload its lists.
		tabs.findViewById(R.id.tab_mine).performClick();
		tabs.findViewById(R.id.tab_addressbook).performClick();
		((EditText) tab.findViewById(R.id.et_search)).setText("x");
		((EditText) tab.findViewById(R.id.et_search)).setText("");
		waitShown(list, "未分组联系人:王小明,李四;同事:;");
		AppHarness.settle(); // the reloads that the tab switch and the search box asked for are in
		// Flat position 3 is the header 同事: 0 is 未分组联系人, 1 王小明, 2 李四.
		longPress(list, 3);
		// Deleted between the long press and the confirm, so the confirm's request fails.
		assertEquals("0", AppHarness.result("/api/phonebookgroup/delete", "user_id", me, "group_id", id));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		assertEquals("分组删除失败", toastSoon("分组删除失败"));
		// 未分组联系人 cannot be deleted
		waitShown(list, "未分组联系人:王小明,李四;");
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		longPress(list, 0);
		// A long press on the ungrouped header opens no dialog, so the latest dialog is still the
		// earlier one.
		assertEquals(before, ShadowDialog.getLatestDialog());
	}
}
