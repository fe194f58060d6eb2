/*
 * Robolectric tests that drive the community manager's screens against the in-process backend
 * started by AppHarness, then check both what the screens show and what the backend stored. setUp
 * registers three users and logs in the first. It creates a community with a notice and two
 * pictures, and has the other two users join it, so every test starts with three members. Each
 * test opens an activity, clicks its views, and hands the intents it starts back through
 * receiveResult, since Robolectric starts nothing on its own. failOnce and record wrap a route in
 * AppHarness.backend.routes, one to inject a single failure and one to capture request parameters.
 */
package com.mobile.tcsm.jobs;

import static com.mobile.tcsm.AppHarness.texts;
import static com.mobile.tcsm.AppHarness.waitFor;
import static com.mobile.tcsm.jobs.CommunityJobsTest.community;
import static com.mobile.tcsm.jobs.CommunityJobsTest.detail;
import static com.mobile.tcsm.jobs.CommunityJobsTest.drained;
import static com.mobile.tcsm.jobs.CommunityJobsTest.join;
import static com.mobile.tcsm.jobs.CommunityJobsTest.json;
import static com.mobile.tcsm.jobs.CommunityJobsTest.next;
import static com.mobile.tcsm.jobs.CommunityJobsTest.open;
import static com.mobile.tcsm.jobs.CommunityJobsTest.picture;
import static com.mobile.tcsm.jobs.CommunityJobsTest.pics;
import static com.mobile.tcsm.jobs.CommunityJobsTest.popupButton;
import static com.mobile.tcsm.jobs.CommunityJobsTest.spinning;
import static com.mobile.tcsm.jobs.CommunityJobsTest.text;
import static com.mobile.tcsm.jobs.CommunityJobsTest.toastOf;
import static com.mobile.tcsm.jobs.CommunityJobsTest.touch;
import static com.mobile.tcsm.jobs.CommunityJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivaren.samecitybusiness.R;
import com.mobile.tcsm.AppHarness;
import com.mobile.tcsm.jsonbean.AboutCommunity;
import com.mobile.tcsm.ui.addressbook.CommunityManageActivity;
import com.mobile.tcsm.ui.addressbook.LevelManageActivity;
import com.mobile.tcsm.ui.addressbook.ManageMemberGroupActivity;
import com.mobile.tcsm.ui.addressbook.NoticeEditActivity;
import com.mobile.tcsm.ui.addressbook.ProsonInfoActivity;
import com.mobile.tcsm.ui.addressbook.PublishActivity;
import com.mobile.tcsm.ui.addressbook.SelectGroupMemberActivity;
import com.mobile.tcsm.ui.addressbook.SelectMemberActivity;
import com.mobile.tcsm.ui.photo.MainActivity;
import com.mobile.tcsm.ui.publish.ProductDescriptionActivity;
import com.mobile.tcsm.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs of the screens that run a community (manage, members, titles, notice, member picker,
 * announcement), run as its manager does them.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityManageJobsTest {

	/**
	 * User ids returned by register and the community id, set afresh in every setUp.
	 */
	private String me, wang, li, id;

	@Before
	public void setUp() throws Exception {
		// The harness must be started before register, login or any request, because they all go
		// to its backend.
		AppHarness.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its SD card
		new File(CommonUtils.MOREFUN_PATH + "avatar").mkdirs(); // and the app's picture folder on it
		// The same id is also stored in the static CommunityJobsTest.me, a field shared with that
		// class.
		me = CommunityJobsTest.me = AppHarness.register("13900000001", "secret1", "赵一");
		wang = AppHarness.register("13900000002", "secret2", "王二");
		li = AppHarness.register("13900000003", "secret3", "李三");
		// Logged in as the user who created the community below, so the screens act as its
		// manager.
		AppHarness.login("13900000001", "secret1");
		id = community(me, "同城商会", "21", true);
		// Two uploaded pictures joined by a comma into image_ids; the manage screen later counts
		// them as "2/8".
		String images = CommunityJobsTest.upload(picture("hall")) + "," + CommunityJobsTest.upload(picture("meeting"));
		// A result of "0" is the success value every direct backend call here is checked against,
		// while failOnce answers "9".
		assertEquals("0", AppHarness.result("/api/community/edit", "user_id", me, "community_id", id, "notice", "周五开会",
				"image_ids", images));
		// After both joins the community has three members: the "3人" and the three member views
		// checked in manageLoadsTheCommunity.
		join(wang, id, me);
		join(li, id, me);
	}

	@After
	public void tearDown() {
		// Stopping the harness lets the next test's setUp start it from scratch.
		AppHarness.stop();
	}

	// ---------------------------------------------------------------- CommunityManageActivity

	@Test
	public void manageLoadsTheCommunity() throws Exception {
		CommunityManageActivity a = manage();
		// texts joins the screen's strings with " | ", so one contains check covers the name,
		// intro, notice and member count in display order.
		assertTrue(texts(a), texts(a).contains("同城商会 | 简介 | 同城商会简介 | 公告 | 周五开会 | 成员 | 3人"));
		assertTrue(texts(a).contains("管理员 | 赵一"));
		// Picture count over the cap of eight: two pictures from setUp give "2/8".
		assertEquals("2/8", text(a, R.id.imgNumber));
		// The member strip has one child per member: the manager plus the two who joined.
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.layout_member)).getChildCount());
	}

	@Test
	public void editNameIntroAndOpenFlagAndSave() throws Exception {
		CommunityManageActivity a = manage();
		type(a, R.id.tv_mc, "老城商会");
		a.findViewById(R.id.layout_intro).performClick();
		// next returns the intent the screen just started, here the intro editor.
		Intent intro = next(a);
		assertEquals(5, intro.getIntExtra("flag", 0));
		ProductDescriptionActivity d = Robolectric.buildActivity(ProductDescriptionActivity.class, intro).setup().get();
		type(d, R.id.description, "老城区的商会");
		d.findViewById(R.id.btn_login).performClick();
		// The editor's result is passed back by hand, as the real system would do when it
		// finishes.
		shadowOf(a).receiveResult(intro, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		touch(a.findViewById(R.id.sq_isopen)); // open → closed
		assertEquals(a.getString(R.string.publish_sucess), toastOf(() -> a.findViewById(R.id.btn_login).performClick()));
		assertTrue(a.isFinishing());
		AboutCommunity.AboutData c = detail(me, id);
		// The is_open flag reads "0" after the single toggle, while the notice and the two
		// pictures from setUp stay as they were.
		assertEquals("老城商会|老城区的商会|0|周五开会|2", c.name + "|" + c.intro + "|" + c.is_open + "|" + c.notice + "|"
				+ c.images.length);
	}

	@Test
	public void newLogoAndPicturesAreUploadedOnceAndSaved() throws Exception {
		// Index 1 is kept because the test deletes the picture at index 0.
		String kept = detail(me, id).images[1].image_id;
		CommunityManageActivity a = manage();
		// the logo: gallery, then crop
		a.findViewById(R.id.img_logo).performClick();
		popupButton(R.id.BtnFromXC).performClick();
		// The gallery answers with a content URI, and the screen follows it with a crop request.
		shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = next(a);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries a 132x132 bitmap under "data", which becomes the new logo.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(132, 132, Bitmap.Config.ARGB_8888)));
		// one picture deleted, one added at the add cell
		GridView grid = (GridView) a.findViewById(R.id.gridview_imgs);
		// Deleting cell 0 drops the count from two to one: "2/8" becomes "1/8".
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.deleteImg).performClick();
		assertEquals("1/8", text(a, R.id.imgNumber));
		// With one picture left, cell 1 is the add cell.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		popupButton(R.id.BtnFromXC).performClick();
		Intent pick = next(a);
		assertEquals(MainActivity.class.getName(), pick.getComponent().getClassName());
		// The picker may return at most 7 pictures: the cap of 8 minus the 1 picture left.
		assertEquals(7, pick.getIntExtra("count", 0));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, pics(picture("new")));
		assertEquals("2/8", text(a, R.id.imgNumber));

		// Installed before saving, so the list holds only the edit requests this save sends.
		List<String> edits = record("/api/community/edit", "image_ids");
		assertEquals(a.getString(R.string.publish_sucess), toastOf(() -> a.findViewById(R.id.btn_login).performClick()));
		waitFor(() -> a.isFinishing());
		assertEquals(1, edits.size()); // the logo is uploaded once, the edit sent once
		// uploads counts backend images by type_id. Exactly one image of type "25" means the logo
		// went up once.
		assertEquals(1, uploads("25"));
		AboutCommunity.AboutData c = detail(me, id);
		// The surviving picture keeps its old id, so it was not uploaded again. The new picture
		// makes the total two.
		assertEquals(kept, c.images[1].image_id);
		assertEquals(2, c.images.length);
		// The stored image_url must be the URL the backend derives from the new logo_id.
		assertEquals(AppHarness.backend.store.imageUrl(c.logo_id), c.image_url);
		assertFalse(c.image_url.isEmpty());
	}

	@Test
	public void deleteTheCommunityAfterConfirming() throws Exception {
		CommunityManageActivity a = manage();
		a.findViewById(R.id.btn_delete).performClick();
		// The confirm dialog's right button sends the delete, and toastOf captures the toast shown
		// while it runs.
		assertEquals(a.getString(R.string.dosuccess), toastOf(() -> ShadowDialog.getLatestDialog()
				.findViewById(R.id.btn_right).performClick()));
		assertTrue(a.isFinishing());
		// detail yields null once the community no longer exists.
		assertNull(detail(me, id));
	}

	@Test
	public void manageLeadsToMembersTitlesAndTheNotice() throws Exception {
		CommunityManageActivity a = manage();
		a.findViewById(R.id.layout_addnewperson).performClick();
		Intent add = next(a);
		// The add-member screen is opened with group name "会员添加" and the community id.
		assertEquals(SelectMemberActivity.class.getName() + " 会员添加 " + id, add.getComponent().getClassName() + " "
				+ add.getStringExtra("groupName") + " " + add.getStringExtra("community_id"));
		a.findViewById(R.id.layout_level).performClick();
		assertEquals(LevelManageActivity.class.getName() + " " + id, started(next(a)));
		((ViewGroup) a.findViewById(R.id.layout_member)).getChildAt(0).performClick();
		Intent members = next(a);
		assertEquals(ManageMemberGroupActivity.class.getName() + " " + id, started(members));
		ManageMemberGroupActivity m = Robolectric.buildActivity(ManageMemberGroupActivity.class, members).setup().get();
		final ExpandableListView list = (ExpandableListView) m.findViewById(R.id.expandablelist);
		// Two title groups load: 会长 for the manager and 会员 for the two who joined.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		// Group 1, child 0 is 王二, whose row shows the manage button to the manager.
		assertEquals(View.VISIBLE, childView(list, 1, 0).findViewById(R.id.BtnManage).getVisibility());
	}

	@Test
	public void manageFailuresSayThemAndCloseTheSpinner() throws Exception {
		// The other user takes the name "老城商会", so renaming this community to it later is refused
		// as a name already in use.
		community(wang, "老城商会", "22", true);
		CommunityManageActivity a = manage();
		GridView grid = (GridView) a.findViewById(R.id.gridview_imgs);
		// Cell 2 is the add cell, because both setUp pictures fill cells 0 and 1.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		popupButton(R.id.BtnFromXC).performClick();
		shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, pics(picture("new")));
		// Only the first upload fails, so the save fails, and the retry below goes through with a
		// real upload.
		failOnce("/api/image/upload");
		assertEquals(a.getString(R.string.publish_failed), toastOf(() -> a.findViewById(R.id.btn_login).performClick()));
		assertFalse(spinning());
		// saved again: the picture goes up this time, but the name is taken
		type(a, R.id.tv_mc, "老城商会");
		List<String> edits = record("/api/community/edit", "image_ids");
		assertEquals(a.getString(R.string.publish_failed), toastOf(() -> a.findViewById(R.id.btn_login).performClick()));
		assertEquals(1, edits.size());
		// Three ids are sent: the two kept pictures plus the new one, uploaded on the retry.
		assertEquals(3, edits.get(0).split(",").length);
		assertFalse(spinning());
		assertFalse(a.isFinishing());
		// a delete the server refuses (no longer the manager) says so
		assertEquals("0", AppHarness.result("/api/community/changemanager", "user_id", me, "community_id", id,
				"new_manager_id", wang));
		a.findViewById(R.id.btn_delete).performClick();
		assertEquals(a.getString(R.string.dofile), toastOf(() -> ShadowDialog.getLatestDialog()
				.findViewById(R.id.btn_right).performClick()));
		// The refused delete leaves the community in place under its old name.
		assertEquals("同城商会", detail(me, id).name);
		// a community that is gone closes the screen
		CommunityManageActivity gone = drained(Robolectric.buildActivity(CommunityManageActivity.class,
				new Intent().putExtra("community_id", "999")).setup().get());
		waitFor(() -> gone.isFinishing());
	}

	// ---------------------------------------------------------------- ManageMemberGroupActivity

	@Test
	public void membersAreListedByTitleAndOpenTheirProfiles() throws Exception {
		ManageMemberGroupActivity m = members();
		ExpandableListView list = (ExpandableListView) m.findViewById(R.id.expandablelist);
		assertTrue(texts(m), texts(m).contains("会长 | 1/1 | 赵 | 赵一"));
		assertTrue(texts(m).contains("会员 | 2/2 | 王 | 王二"));
		assertTrue(texts(m).contains("李 | 李三"));
		// The flat list position comes from the packed position of group 1, child 1, which is 李三.
		list.performItemClick(childView(list, 1, 1), list.getFlatListPosition(
				ExpandableListView.getPackedPositionForChild(1, 1)), 0);
		Intent profile = next(m);
		assertEquals(ProsonInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(li, profile.getStringExtra("friend_id"));
		// the row button's popup offers the titles
		childView(list, 1, 0).findViewById(R.id.BtnManage).performClick();
		// The popup lists four titles, the same four that LevelManageActivity shows.
		assertEquals(4, popupList().getAdapter().getCount());
	}

	@Test
	public void aMemberGetsATitle() throws Exception {
		ManageMemberGroupActivity m = members();
		ExpandableListView list = (ExpandableListView) m.findViewById(R.id.expandablelist);
		childView(list, 1, 0).findViewById(R.id.BtnManage).performClick(); // 王二
		ListView titles = popupList();
		// Item 1 is 副会长. 王二 moves into that group, and the 会员 group drops from 2/2 to 1/1.
		titles.performItemClick(titles.getAdapter().getView(1, null, titles), 1, 1); // 副会长
		waitFor(() -> texts(m).contains("副会长 | 1/1 | 王 | 王二"));
		assertTrue(texts(m).contains("会员 | 1/1 | 李 | 李三"));
	}

	@Test
	public void aMemberIsRemovedAfterConfirmingButNotOneself() throws Exception {
		ManageMemberGroupActivity m = members();
		ExpandableListView list = (ExpandableListView) m.findViewById(R.id.expandablelist);
		// Group 0, child 0 is the manager himself, for whom remove and transfer are hidden.
		childView(list, 0, 0).findViewById(R.id.BtnManage).performClick(); // oneself
		assertEquals(View.GONE, popupButton(R.id.Btnremove).getVisibility());
		assertEquals(View.GONE, popupButton(R.id.Btnzhaunrang).getVisibility());
		childView(list, 1, 1).findViewById(R.id.BtnManage).performClick(); // 李三
		popupButton(R.id.Btnremove).performClick();
		assertEquals(m.getString(R.string.didsucess), toastOf(() -> ShadowDialog.getLatestDialog()
				.findViewById(R.id.btn_right).performClick()));
		assertFalse(texts(m).contains("李三"));
		// After removal the backend reports membership "0" for 李三.
		assertEquals("0", detail(li, id).membership);
	}

	@Test
	public void transferringTheCommunityClosesItsManagement() throws Exception {
		// The manage screen is opened first, so it is alive to receive the broadcast the transfer
		// sends.
		CommunityManageActivity a = manage();
		ManageMemberGroupActivity m = members();
		ExpandableListView list = (ExpandableListView) m.findViewById(R.id.expandablelist);
		childView(list, 1, 0).findViewById(R.id.BtnManage).performClick(); // 王二
		popupButton(R.id.Btnzhaunrang).performClick();
		assertEquals("社群转让成功", toastOf(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick()));
		assertTrue(m.isFinishing());
		assertTrue(a.isFinishing()); // the management screen closes on the broadcast
		// After the transfer the backend names 王二 as manager.
		assertEquals(wang, detail(me, id).manager_id);
	}

	@Test
	public void memberActionsTheServerRefusesSayTheyFailed() throws Exception {
		ManageMemberGroupActivity m = members();
		ExpandableListView list = (ExpandableListView) m.findViewById(R.id.expandablelist);
		// 王二 quits on the backend, so both the title change and the transfer aimed at him are
		// refused.
		assertEquals("0", AppHarness.result("/api/communitymember/quit", "user_id", wang, "community_id", id));
		childView(list, 1, 0).findViewById(R.id.BtnManage).performClick(); // 王二, who has left meanwhile
		ListView titles = popupList();
		assertEquals(m.getString(R.string.didfail), toastOf(() -> titles.performItemClick(
				titles.getAdapter().getView(1, null, titles), 1, 1)));
		popupButton(R.id.Btnzhaunrang).performClick();
		assertEquals(m.getString(R.string.didfail), toastOf(() -> ShadowDialog.getLatestDialog()
				.findViewById(R.id.btn_right).performClick()));
		assertFalse(m.isFinishing());
		// a list that cannot be loaded does not leave the spinner up
		ManageMemberGroupActivity gone = open(ManageMemberGroupActivity.class, "community_id", "999");
		waitFor(() -> !spinning());
		assertEquals(0, ((ExpandableListView) gone.findViewById(R.id.expandablelist)).getExpandableListAdapter()
				.getGroupCount());
	}

	// ---------------------------------------------------------------- LevelManageActivity

	@Test
	public void titlesAreListedAndTheirLevelChanged() throws Exception {
		LevelManageActivity l = open(LevelManageActivity.class, "community_id", id);
		final ListView list = (ListView) l.findViewById(R.id.memberlevellist);
		// CommunityJobsTest.count gives the rows the list holds; four titles exist in a new
		// community.
		waitFor(() -> CommunityJobsTest.count(list) == 4);
		assertTrue(texts(l), texts(l).contains("等级1 | 会长 | 等级2 | 副会长 | 等级3 | 理事 | 等级4 | 会员"));
		list.getAdapter().getView(2, null, list).findViewById(R.id.layoutlevel).performClick(); // 理事
		// Toasts are cleared so the later toast() read sees only the level change's toast.
		ShadowToast.reset();
		// Dialog item 4 is 等级5. 理事 takes that level and the list re-sorts to put it after 会员.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4); // 等级5
		waitFor(() -> texts(l).contains("等级4 | 会员 | 等级5 | 理事"));
		assertEquals(l.getString(R.string.dosuccess), CommunityJobsTest.toast());
	}

	@Test
	public void aTitleIsRenamed() throws Exception {
		LevelManageActivity l = open(LevelManageActivity.class, "community_id", id);
		final ListView list = (ListView) l.findViewById(R.id.memberlevellist);
		waitFor(() -> CommunityJobsTest.count(list) == 4);
		// Row 2 is 理事; its name area opens the rename dialog.
		list.getAdapter().getView(2, null, list).findViewById(R.id.levelname_layout).performClick();
		// Answers the open rename dialog with the new name.
		CommunityJobsTest.answerDialog("常务理事");
		waitFor(() -> texts(l).contains("等级3 | 常务理事"));
		// The rename is checked against the backend's title list, not just the screen.
		assertTrue(json("/api/communitytitle/list", "user_id", me, "community_id", id).toString().contains("常务理事"));
	}

	@Test
	public void aTitleIsDeletedByItsRowsButton() throws Exception {
		LevelManageActivity l = open(LevelManageActivity.class, "community_id", id);
		final ListView list = (ListView) l.findViewById(R.id.memberlevellist);
		waitFor(() -> CommunityJobsTest.count(list) == 4);
		// The delete button of row 2 (理事) removes the title without a confirm step.
		list.getAdapter().getView(2, null, list).findViewById(R.id.delete).performClick(); // 理事
		waitFor(() -> l.getString(R.string.dosuccess).equals(CommunityJobsTest.toast()));
		assertTrue(texts(l), texts(l).contains("等级2 | 副会长 | 等级4 | 会员"));
		String titles = json("/api/communitytitle/list", "user_id", me, "community_id", id).toString();
		assertFalse(titles, titles.contains("理事"));
		assertTrue(titles, titles.contains("副会长") && titles.contains("会员"));
	}

	@Test
	public void aTooLongOrRefusedTitleIsNotTaken() throws Exception {
		LevelManageActivity l = open(LevelManageActivity.class, "community_id", id);
		final ListView list = (ListView) l.findViewById(R.id.memberlevellist);
		waitFor(() -> CommunityJobsTest.count(list) == 4);
		list.getAdapter().getView(2, null, list).findViewById(R.id.levelname_layout).performClick();
		ShadowToast.reset();
		// Eleven characters, one over the ten allowed, so the name is rejected before any request.
		CommunityJobsTest.answerDialog("一二三四五六七八九十一");
		assertEquals("称谓不能超过10个字", ShadowToast.getTextOfLatestToast());
		assertEquals("理事", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.levelname)).getText()
				.toString());
		// Once 王二 is manager, the same rename is refused by the backend.
		assertEquals("0", AppHarness.result("/api/community/changemanager", "user_id", me, "community_id", id,
				"new_manager_id", wang));
		list.getAdapter().getView(2, null, list).findViewById(R.id.levelname_layout).performClick();
		assertEquals(l.getString(R.string.dofile), toastOf(() -> CommunityJobsTest.answerDialog("常务理事")));
	}

	// ---------------------------------------------------------------- NoticeEditActivity

	@Test
	public void theNoticeIsEditedByHandAndByVoiceAndGoesBack() throws Exception {
		CommunityManageActivity a = manage();
		a.findViewById(R.id.layout_Managenotice).performClick();
		Intent edit = next(a);
		// The editor is opened with the current notice in its "notice" extra.
		assertEquals("周五开会", edit.getStringExtra("notice"));
		NoticeEditActivity n = Robolectric.buildActivity(NoticeEditActivity.class, edit).setup().get();
		type(n, R.id.et, "周六开会");
		// The counter shows characters left out of 500: "周六开会" is 4 characters, so 496 remain.
		assertEquals("496字", text(n, R.id.num_tv));
		// Dictated text is appended to what was typed, not put in its place.
		dictate(n, "，九点到");
		assertEquals("周六开会，九点到", text(n, R.id.et));
		// Eight characters are now used, so 500 − 8 = 492.
		assertEquals("492字", text(n, R.id.num_tv));
		assertEquals(n.getString(R.string.dosuccess), toastOf(() -> n.findViewById(R.id.btn_login).performClick()));
		// The editor finishes with result code 260, which the manage screen needs to take the new
		// notice.
		assertEquals(260, shadowOf(n).getResultCode());
		shadowOf(a).receiveResult(edit, 260, shadowOf(n).getResultIntent());
		assertEquals("周六开会，九点到", text(a, R.id.managenotice));
		assertEquals("周六开会，九点到", detail(me, id).notice);
	}

	@Test
	public void anEmptyOrRefusedNoticeIsNotSaved() throws Exception {
		NoticeEditActivity n = open(NoticeEditActivity.class, "community_id", id, "notice", "周五开会");
		type(n, R.id.et, "");
		assertEquals(n.getString(R.string.inputempty), toastOf(() -> n.findViewById(R.id.btn_login).performClick()));
		type(n, R.id.et, "周六开会");
		assertEquals("0", AppHarness.result("/api/community/changemanager", "user_id", me, "community_id", id,
				"new_manager_id", wang));
		assertEquals(n.getString(R.string.dofile), toastOf(() -> n.findViewById(R.id.btn_login).performClick()));
		assertFalse(n.isFinishing());
		assertEquals("周五开会", detail(me, id).notice);
	}

	// ------------------------------------------------ PublishActivity, SelectGroupMemberActivity

	@Test
	public void anAnnouncementWithAPictureReachesTheChosenMembers() throws Exception {
		PublishActivity p = open(PublishActivity.class, "community_id", id);
		type(p, R.id.content_et, "周五开会");
		dictate(p, "，请准时");
		assertEquals("周五开会，请准时", text(p, R.id.content_et));
		// "周五开会，请准时" is 8 characters, so 492 of 500 remain.
		assertEquals("492字", text(p, R.id.num_tv_communityDynamic));
		chooseAll(p);
		// The picker leaves out the manager, so choosing all gives the two members, joined by a
		// comma.
		assertEquals("王二,李三", text(p, R.id.tv_names));
		addPicture(p);

		// The one picture added shows as one child of the picture row.
		assertEquals(1, ((ViewGroup) p.findViewById(R.id.layout_addPic)).getChildCount());
		p.findViewById(R.id.btn_login).performClick();
		waitFor(() -> p.isFinishing());
		// One image of type "5" on the backend means the announcement's picture was uploaded once.
		assertEquals(1, uploads("5"));
		String list = json("/api/communitydynamic/list", "user_id", wang, "community_id", id).toString();
		// The backend lists the receivers joined by "、", taken from the names the picker returned.
		assertTrue(list, list.contains("\"receivers\":\"王二、李三\",\"content\":\"周五开会，请准时\""));
	}

	@Test
	public void theMemberPickerKeepsItsChoiceThroughAPauseAndInvertsIt() throws Exception {
		ActivityController<SelectGroupMemberActivity> c = Robolectric.buildActivity(SelectGroupMemberActivity.class,
				new Intent().putExtra("groupName", "动态发布").putExtra("community_id", id)).setup();
		SelectGroupMemberActivity s = c.get();
		final ExpandableListView list = (ExpandableListView) s.findViewById(R.id.expandablelist);
		// The manager is left out, so one title group holds the two other members.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1); // the manager is left out
		// Two children remain: 王二 and 李三, the manager being left out.
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
		childView(list, 0, 0).performClick(); // 王二
		// The invert button flips each choice, so choosing 王二 first leaves only 李三 chosen.
		s.findViewById(R.id.selectback).performClick(); // now 李三 only
		// Pausing and resuming must not lose the choice made before.
		c.pause().resume();
		s.findViewById(R.id.btn_login).performClick();
		// The picker finishes with result code 259.
		assertEquals(259, shadowOf(s).getResultCode());
		// Ids and names each start with a comma, one entry per chosen member: ",<id of 李三>" and
		// ",李三".
		assertEquals("," + li + "|,李三", shadowOf(s).getResultIntent().getStringExtra("ids") + "|"
				+ shadowOf(s).getResultIntent().getStringExtra("names"));
	}

	@Test
	public void publishChecksItsFieldsAndRetriesAfterAFailure() throws Exception {
		PublishActivity p = open(PublishActivity.class, "community_id", id);
		// Content is checked first, and receivers only once content is present.
		assertEquals("发布内容不能为空！", toastOf(() -> p.findViewById(R.id.btn_login).performClick()));
		type(p, R.id.content_et, "周五开会");
		assertEquals("请选择发送的好友", toastOf(() -> p.findViewById(R.id.btn_login).performClick()));
		// nothing chosen in the picker: no receivers
		p.findViewById(R.id.layout_sendto).performClick();
		Intent pick = next(p);
		SelectGroupMemberActivity s = Robolectric.buildActivity(SelectGroupMemberActivity.class, pick).setup().get();
		ShadowToast.reset();
		s.findViewById(R.id.btn_login).performClick();
		// An empty choice shows a toast, but the picker still finishes and returns its result.
		assertEquals("您没有选择成员", ShadowToast.getTextOfLatestToast());
		assertTrue(s.isFinishing());
		shadowOf(p).receiveResult(pick, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		// Nothing chosen in the picker still leaves the announcement without receivers.
		assertEquals("请选择发送的好友", toastOf(() -> p.findViewById(R.id.btn_login).performClick()));

		chooseAll(p);
		addPicture(p);
		// Only this first upload fails; the publish shows the failure toast and stays open.
		failOnce("/api/image/upload");
		assertEquals(p.getString(R.string.dofile), toastOf(() -> p.findViewById(R.id.btn_login).performClick()));
		assertFalse(spinning());
		// Installed after the failed try, so the list holds only the retry's add request.
		List<String> sent = record("/api/communitydynamic/add", "image_ids");
		p.findViewById(R.id.btn_login).performClick();
		waitFor(() -> p.isFinishing());
		assertEquals(1, sent.size());
		// The retry sends one image id, so the picture was uploaded once for the publish that went
		// through.
		assertEquals(1, sent.get(0).split(",").length);
	}

	@Test
	public void anAnnouncementTheServerRefusesSaysSo() throws Exception {
		PublishActivity p = open(PublishActivity.class, "community_id", id);
		type(p, R.id.content_et, "周五开会");
		chooseAll(p);
		// The community is deleted on the backend while the screen is open, so the publish is
		// refused.
		assertEquals("0", AppHarness.result("/api/community/delete", "user_id", me, "community_id", id));
		assertEquals(p.getString(R.string.dofile), toastOf(() -> p.findViewById(R.id.btn_login).performClick()));
		assertFalse(spinning());
		assertFalse(p.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	/** The manage screen of the community, loaded. */
	private CommunityManageActivity manage() {
		// Opened with just the community id; the wait ends once the loaded name is shown.
		CommunityManageActivity a = open(CommunityManageActivity.class, "community_id", id);
		waitFor(() -> "同城商会".equals(text(a, R.id.tv_mc)));
		return a;
	}

	/** The member list as the manage screen opens it, loaded. */
	private ManageMemberGroupActivity members() {
		// Opened with the same extras the manage screen passes, including hd_type "shequn"; ready
		// once both title groups have loaded.
		ManageMemberGroupActivity m = open(ManageMemberGroupActivity.class, "community_id", id, "hd_type", "shequn");
		final ExpandableListView list = (ExpandableListView) m.findViewById(R.id.expandablelist);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		return m;
	}

	/** Says text to the screen's voice button (the speech stand-in hears tcsm.speech.text). */
	private static void dictate(Activity a, String text) {
		// The speech handling reads the text to hear from this system property.
		System.setProperty("tcsm.speech.text", text);
		try {
			a.findViewById(R.id.voice_btn).performClick();
			// Running the main looper's queued work delivers the recognized text to the screen
			// before the check.
			shadowOf(android.os.Looper.getMainLooper()).idle();
		} finally {
			// Cleared in finally so a failed click cannot leak the text into later tests.
			System.clearProperty("tcsm.speech.text");
		}
	}

	/**
	 * Joins the started class name and its community_id extra into one string for a single equals
	 * check.
	 */
	private static String started(Intent i) {
		return i.getComponent().getClassName() + " " + i.getStringExtra("community_id");
	}

	private static View childView(ExpandableListView list, int group, int child) {
		// Builds a fresh child view from the adapter with no view to reuse. Clicks on it reach the
		// same listeners as the row on screen.
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}

	private static ListView popupList() {
		// The list of titles inside the open popup, found the same way as a popup button.
		return (ListView) popupButton(R.id.poplevlist);
	}

	/** Chooses every member in the picker the announcement opens. */
	private static void chooseAll(PublishActivity p) {
		// Opens the picker from the announcement screen and checks it is asked for the "动态发布"
		// group.
		p.findViewById(R.id.layout_sendto).performClick();
		Intent pick = next(p);
		assertEquals("动态发布", pick.getStringExtra("groupName"));
		SelectGroupMemberActivity s = Robolectric.buildActivity(SelectGroupMemberActivity.class, pick).setup().get();
		final ExpandableListView list = (ExpandableListView) s.findViewById(R.id.expandablelist);
		// Select all is clicked only after the member group has loaded, or it would select
		// nothing.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		s.findViewById(R.id.selectall).performClick();
		s.findViewById(R.id.btn_login).performClick();
		// The picker's result is passed back to the announcement screen as the system would.
		shadowOf(p).receiveResult(pick, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
	}

	/** A picture from the gallery. */
	private static void addPicture(PublishActivity p) {
		// Goes to the gallery through the popup, which sends an ACTION_GET_CONTENT intent.
		p.findViewById(R.id.btn_addPic).performClick();
		popupButton(R.id.BtnFromXC).performClick();
		Intent gallery = next(p);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The gallery result carries a 300x200 bitmap under "data".
		shadowOf(p).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
	}

	/** How many pictures of this type the backend holds. */
	private static int uploads(String type) {
		// Loops over every stored image and counts those whose type_id equals type.
		int n = 0;
		for (backend.Store.Image i : AppHarness.backend.store.images.values()) {
			n += type.equals(i.type_id) ? 1 : 0;
		}
		return n;
	}

	/** The next request to path fails (result "9"). */
	private static void failOnce(final String path) {
		// The original route is kept so the replacement can put it back.
		final Backend.Route route = AppHarness.backend.routes.get(path);
		AppHarness.backend.routes.put(path, req -> {
			// Restored on the first request, so only that one request gets "9" and later ones
			// reach the real handler.
			AppHarness.backend.routes.put(path, route);
			return Backend.result("9");
		});
	}

	/** The values of param key that requests to path send from now on. */
	private static List<String> record(String path, final String key) {
		// A live list that keeps filling as requests arrive, read by the test after acting.
		final List<String> seen = new ArrayList<String>();
		final Backend.Route route = AppHarness.backend.routes.get(path);
		AppHarness.backend.routes.put(path, req -> {
			// String.valueOf turns an absent parameter into "null" instead of failing. The request
			// is then passed to the original route, so the backend still acts on it.
			seen.add(String.valueOf(req.param(key)));
			return route.handle(req);
		});
		return seen;
	}
}
