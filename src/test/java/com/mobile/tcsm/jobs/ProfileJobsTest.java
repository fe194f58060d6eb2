/*
 * Robolectric tests of a user's card, ProsonInfoActivity, and of the screens its more-menu opens
 * (delete, blacklist, group, remark, report), plus the blacklist screen on its own. setUp
 * registers three users, gives wang a full profile, befriends me and wang, logs in me and forgets
 * started intents. Each test seeds data through AppHarness calls, opens a card with card(), and
 * acts through clicks, the popup menu and dialog buttons. follow() builds the next screen from the
 * intent the previous one started. Results are checked in view texts, toasts, the phonebook dump
 * that book(me) returns and the backend's store.
 */
package com.mobile.tcsm.jobs;

import static com.mobile.tcsm.jobs.AddFriendsJobsTest.answerDialog;
import static com.mobile.tcsm.jobs.AddFriendsJobsTest.city;
import static com.mobile.tcsm.jobs.AddFriendsJobsTest.forgetStarted;
import static com.mobile.tcsm.jobs.AddFriendsJobsTest.invitations;
import static com.mobile.tcsm.jobs.AddFriendsJobsTest.toast;
import static com.mobile.tcsm.jobs.AddFriendsJobsTest.toastSoon;
import static com.mobile.tcsm.jobs.AddFriendsJobsTest.user;
import static com.mobile.tcsm.jobs.AddFriendsJobsTest.waitNames;
import static com.mobile.tcsm.jobs.ContactsJobsTest.befriend;
import static com.mobile.tcsm.jobs.ContactsJobsTest.book;
import static com.mobile.tcsm.jobs.ContactsJobsTest.group;
import static com.mobile.tcsm.jobs.ContactsJobsTest.longPress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivaren.samecitybusiness.R;
import com.mobile.tcsm.AppHarness;
import com.mobile.tcsm.ui.addressbook.BlackListActivity;
import com.mobile.tcsm.ui.addressbook.ModifyRemarkActivity;
import com.mobile.tcsm.ui.addressbook.PhoneBookGroupActivity;
import com.mobile.tcsm.ui.addressbook.ProsonInfoActivity;
import com.mobile.tcsm.ui.addressbook.ReportActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs of a user's card (ProsonInfoActivity) and of the screens its menu opens, run as a person does them. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/**
	 * User ids: wang is me's friend, li is a stranger.
	 */
	private String me, wang, li;

	@Before
	public void setUp() throws Exception {
		AppHarness.start();
		me = user("13800000001", "赵一");
		// Wang's profile holds values for every field the card shows; city, district and hometown
		// are stored as ids looked up by name.
		wang = user("13800000002", "王小明", "gender", "男", "sign", "诚信为本", "birthday", "1980-05-01", "email",
				"wang@example.com", "job", "经理", "company_name", "小明贸易", "company_industry_id", "1", "city_id",
				city("北京市"), "district_id", city("东城区"), "hometown_city_id", city("上海市"));
		li = user("13800000003", "李四");
		// The friendship is made before login, and forgetStarted drops intents started during
		// setup so each test starts from none.
		befriend(me, wang);
		AppHarness.login("13800000001", "secret");
		forgetStarted();
	}

	@After
	public void tearDown() {
		AppHarness.stop();
	}

	/** The screen opened with the intent the previous one started. */
	static <T extends Activity> T follow(Activity from, Class<T> screen) {
		// Takes the next started intent, checks its target class, and builds that screen with the
		// same intent so its extras arrive; with no intent started this throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	static ProsonInfoActivity card(String friend) {
		// Waits until the name field is filled, meaning the profile answer has been shown.
		Intent i = new Intent().putExtra("friend_id", friend);
		final ProsonInfoActivity a = Robolectric.buildActivity(ProsonInfoActivity.class, i).setup().get();
		AppHarness.waitFor(() -> text(a, R.id.name_text).length() > 0);
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the card's 更多 menu and presses one of its buttons. */
	static void menu(ProsonInfoActivity a, int button) {
		// The top-right button gets its text only once the card has loaded, so the menu is opened
		// after that; the menu is the application's latest popup window.
		AppHarness.waitFor(() -> a.getTopRightButton().getText().length() > 0);
		a.getTopRightButton().performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	@Test
	public void aUsersCardShowsTheirProfile() throws Exception {
		assertEquals("0", AppHarness.result("/api/userhobby/edit", "user_id", wang, "hobby_ids", "1,3"));
		// the app posts supply (供) to the demand path and demand (需) to the supply path (MyInFoGongYingActivity)
		assertEquals("0", AppHarness.result("/api/demand/save", "user_id", wang, "industry_level1", "101"));
		assertEquals("0", AppHarness.result("/api/supply/save", "user_id", wang, "industry_level1", "102"));
		ProsonInfoActivity a = card(wang);
		AppHarness.waitFor(() -> text(a, R.id.hobby).length() > 0);
		// Eleven fields joined with "|" in this order: name, gender, birthday, signature, phone,
		// email, hobbies, city with district, hometown, job, company.
		assertEquals("王小明|男|1980-05-01|诚信为本|13800000002|wang@example.com|阅读,音乐|北京市 东城区|上海市|经理|小明贸易",
				String.join("|", text(a, R.id.name_text), text(a, R.id.genter_text), text(a, R.id.birthday_text),
						text(a, R.id.qianming_text), text(a, R.id.phone), text(a, R.id.email), text(a, R.id.hobby),
						text(a, R.id.location), text(a, R.id.homecity), text(a, R.id.job_text), text(a, R.id.company_text)));
		// Builds the supply and demand labels into one string so both are checked in a single
		// assert.
		assertEquals("供 电子电工, 需 服装纺织", "供 " + text(a, R.id.tv_gong) + ", 需 " + text(a, R.id.tv_xu));
		assertEquals("王小明", text(a, R.id.title));
	}

	@Test
	public void aUsersCommunitiesAreShownAsPages() throws Exception {
		String club = ContactsJobsTest.community(wang, "小明商圈");
		ProsonInfoActivity a = card(wang);
		ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
		// With one community the pager has two pages: the avatar page and one page for the
		// community.
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		View page = null;
		// Pager children need not be in position order, so the loop keeps the child that holds
		// community_layout (the last such child if several do).
		for (int i = 0; i < pager.getChildCount(); i++) {
			page = pager.getChildAt(i).findViewById(R.id.community_layout) != null ? pager.getChildAt(i) : page;
		}
		assertEquals("小明商圈", ((TextView) page.findViewById(R.id.myname_txt)).getText().toString());
		page.findViewById(R.id.community_layout).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		// The greedy pattern ".*\\." strips everything up to the last dot, leaving the bare class
		// name.
		assertEquals("AboutCommunityActivity " + club, next.getComponent().getShortClassName().replaceAll(".*\\.", "")
				+ " " + next.getStringExtra("community_id"));
	}

	@Test
	public void aCardLeadsToTheProductAndThePicture() throws Exception {
		assertEquals("0", AppHarness.result("/api/product/save", "user_id", wang, "name", "龙井茶"));
		ProsonInfoActivity a = card(wang);
		assertEquals("龙井茶", text(a, R.id.product_desc));
		a.findViewById(R.id.Product).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("ProductDetailActivity", next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		// The product id passed on must be the one stored in the backend for wang.
		assertEquals(AppHarness.backend.store.user(wang).product_id, next.getStringExtra("product_id"));
		ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
		pager.getChildAt(0).findViewById(R.id.avatar_img).performClick();
		assertEquals("ImagePagerActivity", shadowOf(a).getNextStartedActivity().getComponent().getShortClassName()
				.replaceAll(".*\\.", ""));
		// my own product opens its editor
		assertEquals("0", AppHarness.result("/api/product/save", "user_id", me, "name", "绿茶"));
		// On me's own card the same product view opens the editor rather than the detail screen.
		ProsonInfoActivity mine = card(me);
		mine.findViewById(R.id.Product).performClick();
		assertEquals("MyProductActivity", shadowOf(mine).getNextStartedActivity().getComponent().getShortClassName()
				.replaceAll(".*\\.", ""));
	}

	@Test
	public void aFriendsCardOffersChatAndTheMenu() {
		ProsonInfoActivity a = card(wang);
		// waitFor returns the supplier's value once it is not null, so this waits for the button
		// text and compares it.
		assertEquals(a.getString(R.string.btn_more), AppHarness.waitFor(() -> a.getTopRightButton().getText().length() > 0
				? a.getTopRightButton().getText().toString() : null));
		assertEquals(a.getString(R.string.btn_more), a.getTopRightButton().getText().toString());
		// A friend's card hides the add-friend button and shows the personal section.
		assertEquals(View.GONE, a.findViewById(R.id.addfriend).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.person_info_personal).getVisibility());
		a.findViewById(R.id.btnchat).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		// Class name, user id, name and message type are joined so one assert checks them all; 21
		// is the one-to-one chat type.
		assertEquals("ChitchatActivity " + wang + " 王小明 21", chat.getComponent().getShortClassName().replaceAll(".*\\.", "")
				+ " " + chat.getStringExtra("user_id") + " " + chat.getStringExtra("name") + " " + chat.getIntExtra("message_type", 0));
	}

	@Test
	public void aStrangersCardSendsAFriendRequest() throws Exception {
		ProsonInfoActivity a = card(li);
		// For a stranger the add-friend button shows only after loading, and the chat button stays
		// hidden.
		AppHarness.waitFor(() -> a.findViewById(R.id.addfriend).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.person_info_personal).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.btnchat).getVisibility());
		a.findViewById(R.id.addfriend).performClick();
		answerDialog("我是赵一");
		AppHarness.waitFor(() -> invitations(li).length() > 0);
		// invitations(li) lists each pending invitation as "sender:message;".
		assertEquals(me + ":我是赵一;", invitations(li));
	}

	@Test
	public void aFriendIsDeletedFromTheMenu() throws Exception {
		ProsonInfoActivity a = card(wang);
		menu(a, R.id.Btndelete);
		// The dialog's right button confirms the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		assertEquals(a.getString(R.string.dosuccess), toastSoon(a.getString(R.string.dosuccess)));
		assertTrue(a.isFinishing());
		// Only the ungrouped heading remains, with no names after it.
		assertEquals("未分组联系人:\n", book(me));
	}

	@Test
	public void aFriendIsBlacklistedFromTheMenu() throws Exception {
		ProsonInfoActivity a = card(wang);
		menu(a, R.id.Btnblacklist);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		// After confirming, the card finishes and has started BlackListActivity, which follow
		// builds to check wang is listed.
		assertTrue(a.isFinishing());
		BlackListActivity b = follow(a, BlackListActivity.class);
		assertEquals(a.getString(R.string.dosuccess), toastSoon(a.getString(R.string.dosuccess)));
		assertEquals("王小明", waitNames((ListView) b.findViewById(R.id.list), "王小明"));
	}

	@Test
	public void aFriendIsPutInAGroupFromTheMenu() throws Exception {
		// One group exists beforehand, so with the ungrouped entry and the new group the list
		// reaches three rows.
		group(me, "客户");
		ProsonInfoActivity a = card(wang);
		menu(a, R.id.Btnfenzu);
		PhoneBookGroupActivity g = follow(a, PhoneBookGroupActivity.class);
		ListView list = (ListView) g.findViewById(R.id.list);
		// a new group made on the spot joins the list
		g.findViewById(R.id.layoutaddnew).performClick();
		answerDialog("同事");
		AppHarness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// The new group is at index 2; its row is built straight from the adapter, and clicking
		// PBlayout selects it before the top-right button saves.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("同事", ((TextView) row.findViewById(R.id.groupname)).getText().toString());
		row.findViewById(R.id.PBlayout).performClick();
		g.getTopRightButton().performClick();
		assertEquals(g.getString(R.string.dosuccess), toastSoon(g.getString(R.string.dosuccess)));
		assertTrue(g.isFinishing());
		assertEquals("未分组联系人:\n客户:\n同事:王小明,\n", book(me));
	}

	@Test
	public void aFriendIsGivenARemarkFromTheMenu() throws Exception {
		ProsonInfoActivity a = card(wang);
		menu(a, R.id.Btnremark);
		ModifyRemarkActivity r = follow(a, ModifyRemarkActivity.class);
		((EditText) r.findViewById(R.id.et)).setText(" 小王 ");
		r.getTopRightButton().performClick();
		assertEquals(r.getString(R.string.addsuccess), toastSoon(r.getString(R.string.addsuccess)));
		assertTrue(r.isFinishing());
		assertEquals("未分组联系人:小王,\n", book(me));
	}

	@Test
	public void aUserIsReportedWithPictures() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with an SD card
		ProsonInfoActivity a = card(wang);
		menu(a, R.id.Btnjubao);
		ReportActivity r = follow(a, ReportActivity.class);
		r.findViewById(R.id.layout_sqbl).performClick();
		// Each pass opens the picture popup, picks the album button, takes the gallery intent and
		// returns a 40x40 bitmap in the "data" extra as the result.
		for (int i = 0; i < 2; i++) {
			r.findViewById(R.id.btn_addPic).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.BtnFromXC).performClick();
			Intent gallery = shadowOf(r).getNextStartedActivity();
			Intent picked = new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
			shadowOf(r).receiveResult(gallery, Activity.RESULT_OK, picked);
		}
		// Two returned pictures give two children in the picture row.
		assertEquals(2, ((ViewGroup) r.findViewById(R.id.layout_addPic)).getChildCount());
		r.getTopRightButton().performClick();
		assertEquals(r.getString(R.string.dosuccess), toastSoon(r.getString(R.string.dosuccess)));
		assertTrue(r.isFinishing());
		Map<String, String> report = AppHarness.backend.store.reports.get(0);
		// Clicking layout_sqbl chose report type 2, which the stored report must carry with both
		// user ids.
		assertEquals(me + " " + wang + " 2", report.get("user_id") + " " + report.get("reported_user_id") + " " + report.get("type"));
		// The report's image ids must resolve to the two uploaded pictures.
		assertEquals(2, AppHarness.backend.store.images(report.get("image_ids")).size());
	}

	@Test
	public void theBlacklistListsAndRemoves() throws Exception {
		assertEquals("0", AppHarness.result("/api/blacklist/add", "user_id", me, "blacklisted_user_id", li));
		BlackListActivity b = Robolectric.buildActivity(BlackListActivity.class, new Intent()).setup().get();
		ListView list = (ListView) b.findViewById(R.id.list);
		assertEquals("李四", waitNames(list, "李四"));
		// Long-presses list position 0 through the contacts test helper.
		longPress(list, 0);
		assertEquals("是否将李四从黑名单中删除？", text(ShadowDialog.getLatestDialog(), R.id.content));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		assertEquals(b.getString(R.string.dosuccess), toastSoon(b.getString(R.string.dosuccess)));
		// Once li is removed, the list shows no names at all.
		assertEquals("", waitNames(list, ""));
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void profileErrorPaths() throws Exception {
		// a hidden phone number hides its row
		assertEquals("0", AppHarness.result("/api/userconfig/edit", "user_id", wang, "mobile_visibility", "0"));
		ProsonInfoActivity a = card(wang);
		assertEquals(View.GONE, a.findViewById(R.id.phone_rel).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.email_rel).getVisibility());
		// no such user: a warning, and the card closes
		Intent i = new Intent().putExtra("friend_id", "999");
		// An unknown user id gives the errorcode_4 toast; the text is read only once the card is
		// finishing.
		ProsonInfoActivity none = Robolectric.buildActivity(ProsonInfoActivity.class, i).setup().get();
		assertEquals(none.getString(R.string.errorcode_4), AppHarness.waitFor(() -> none.isFinishing()
				? ShadowToast.getTextOfLatestToast() : null));
		// a refused friend request (li blacklisted me)
		assertEquals("0", AppHarness.result("/api/blacklist/add", "user_id", li, "blacklisted_user_id", me));
		ProsonInfoActivity c = card(li);
		AppHarness.waitFor(() -> c.findViewById(R.id.addfriend).getVisibility() == View.VISIBLE);
		c.findViewById(R.id.addfriend).performClick();
		answerDialog("你好");
		assertEquals(c.getString(R.string.sendfile), toastSoon(c.getString(R.string.sendfile)));
		// deleting a friend who is gone already
		assertEquals("0", AppHarness.result("/api/phonebook/delete", "user_id", wang, "friend_id", me));
		menu(a, R.id.Btndelete);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		assertEquals(a.getString(R.string.dofile), toastSoon(a.getString(R.string.dofile)));
	}

	@Test
	public void menuScreensErrorPaths() throws Exception {
		// remark: blank
		ModifyRemarkActivity r = Robolectric.buildActivity(ModifyRemarkActivity.class,
				new Intent().putExtra("user_id", wang)).setup().get();
		((EditText) r.findViewById(R.id.et)).setText("  ");
		// A remark of only blanks sets the emptyremark error on the field.
		r.getTopRightButton().performClick();
		assertEquals(r.getString(R.string.emptyremark), String.valueOf(((EditText) r.findViewById(R.id.et)).getError()));
		// remark: a user that is gone
		r = Robolectric.buildActivity(ModifyRemarkActivity.class, new Intent().putExtra("user_id", "999")).setup().get();
		((EditText) r.findViewById(R.id.et)).setText("某人");
		// A remark for an unknown user fails with the addfaile toast.
		r.getTopRightButton().performClick();
		assertEquals(r.getString(R.string.addfaile), toastSoon(r.getString(R.string.addfaile)));
		// report: no type chosen, then a reported user that is gone
		ReportActivity rep = Robolectric.buildActivity(ReportActivity.class,
				new Intent().putExtra("reported_user_id", "999")).setup().get();
		// Saving with no type chosen toasts choisereporttype at once, so toast() is read without
		// waiting.
		rep.getTopRightButton().performClick();
		assertEquals(rep.getString(R.string.choisereporttype), toast());
		rep.findViewById(R.id.layout_xjqz).performClick();
		rep.getTopRightButton().performClick();
		assertEquals(rep.getString(R.string.dofile), toastSoon(rep.getString(R.string.dofile)));
		// The failed report for the unknown user leaves the backend's report list empty.
		assertEquals(0, AppHarness.backend.store.reports.size());
		// blacklist: myself, and removing one who is gone from it
		BlackListActivity b = Robolectric.buildActivity(BlackListActivity.class,
				new Intent().putExtra("blacklisted_user_id", me)).setup().get();
		// Opening the blacklist with me as the user to add fails at once with dofile.
		assertEquals(b.getString(R.string.dofile), toastSoon(b.getString(R.string.dofile)));
		assertEquals("0", AppHarness.result("/api/blacklist/add", "user_id", me, "blacklisted_user_id", li));
		b = Robolectric.buildActivity(BlackListActivity.class, new Intent()).setup().get();
		ListView list = (ListView) b.findViewById(R.id.list);
		waitNames(list, "李四");
		// Li is removed on the server after the list loaded, so the removal from the screen fails.
		assertEquals("0", AppHarness.result("/api/blacklist/delete", "user_id", me, "blacklisted_user_id", li));
		longPress(list, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		assertEquals(b.getString(R.string.dofile), toastSoon(b.getString(R.string.dofile)));
		// group: a name of blanks, and a contact who is no friend
		PhoneBookGroupActivity g = Robolectric.buildActivity(PhoneBookGroupActivity.class,
				new Intent().putExtra("stored_user_ids", li)).setup().get();
		g.findViewById(R.id.layoutaddnew).performClick();
		// A group name of one blank is refused with the addnewgroupError toast.
		answerDialog(" ");
		String failed = g.getString(R.string.addnewgroupError);
		assertEquals(failed, AppHarness.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()) ? failed : null));
		g.getTopRightButton().performClick();
		assertEquals(g.getString(R.string.dofile), toastSoon(g.getString(R.string.dofile)));
		// The failed save leaves the phonebook as it was, with wang still ungrouped.
		assertEquals("未分组联系人:王小明,\n", book(me));
	}
}
