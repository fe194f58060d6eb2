/*
 * Robolectric tests that drive the app's activity screens the way a user would: publishing,
 * editing, choosing friends to invite, paging through one's own activities, viewing a detail and
 * listing participants. Each test starts from the state setUp builds, with three users registered
 * through AppHarness and the first one logged in. The test then clicks views, feeds dialog picks
 * and screen results back by hand, and waits for the app's background calls. Every outcome is
 * checked twice: on screen, and by asking the harness backend over the app's own
 * RequestDataManager through the json-based helpers at the end. Those helpers also seed data
 * directly, for example activity() saves an activity without going through any screen.
 */
package com.mobile.tcsm.jobs;

import static com.mobile.tcsm.AppHarness.texts;
import static com.mobile.tcsm.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivaren.samecitybusiness.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mobile.tcsm.AppHarness;
import com.mobile.tcsm.jsonbean.Industry;
import com.mobile.tcsm.location.MyCityActivity;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.addressbook.ActivityEditActivity;
import com.mobile.tcsm.ui.addressbook.ManageMemberActivity;
import com.mobile.tcsm.ui.addressbook.ProsonInfoActivity;
import com.mobile.tcsm.ui.addressbook.SelectActivityMemberActivity;
import com.mobile.tcsm.ui.my.MyHuoDongActivity;
import com.mobile.tcsm.ui.my.MyHuodongDetaile;
import com.mobile.tcsm.ui.my.MyInfoEdit;
import com.mobile.tcsm.ui.my.MyProductDistrictActivity;
import com.mobile.tcsm.ui.photo.MainActivity;
import com.mobile.tcsm.ui.publish.BaiDuMapActivity;
import com.mobile.tcsm.ui.publish.ProductDescriptionActivity;
import com.mobile.tcsm.ui.publish.Publish_HuoDActivity;
import com.mobile.tcsm.utils.DialogUtils;
import com.mobile.tcsm.utils.PullDownView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the activity (活动) screens: publish, edit, invite, my activities, detail, participants. */
@RunWith(RobolectricTestRunner.class)
public class ActivityJobsTest {

	/**
	 * User ids the backend hands back from register; they are set again before each test, so no
	 * test sees another test's users.
	 */
	static String me, wang, li;
	/**
	 * Next year as text, so every date the tests pick or seed lies in the future, which the
	 * publish screen insists on.
	 */
	static final String NEXT_YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);

	@Before
	public void setUp() throws Exception {
		// The harness must be started before anything registers or logs in, and it is stopped
		// again in tearDown.
		AppHarness.start();
		// External storage is marked as mounted before any screen is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Publish_HuoDActivity.selectActivityPosition = ActivityEditActivity.selectActivityPosition = null;
		EventBus.getDefault().removeAllStickyEvents(); // statics of the app outlive a test
		// The app reads its location from these properties, and the expected longitude 116.46 and
		// latitude 39.92 in the saved activities come from here.
		System.setProperty("tcsm.location.lat", "39.92");
		System.setProperty("tcsm.location.lng", "116.46");
		me = AppHarness.register("13900000001", "secret1", "赵一");
		wang = AppHarness.register("13900000002", "secret2", "王二");
		li = AppHarness.register("13900000003", "secret3", "李三");
		// Logged in as the first user, so every screen opened below acts as me.
		AppHarness.login("13900000001", "secret1");
	}

	@After
	public void tearDown() {
		// Cleared so the fake location does not leak into other test classes running in the same
		// JVM.
		System.clearProperty("tcsm.location.lat");
		System.clearProperty("tcsm.location.lng");
		AppHarness.stop();
	}

	// ---------------------------------------------------------------- Publish_HuoDActivity

	@Test
	public void publishAnActivityWithAreaMapPicturesAndInvitations() throws Exception {
		// Two friends, so the invitation list's first group later holds exactly the 2 children
		// that the wait below counts.
		friends(me, wang);
		friends(me, li);
		ActivityController<Publish_HuoDActivity> c = Robolectric.buildActivity(Publish_HuoDActivity.class).setup();
		Publish_HuoDActivity a = c.get();
		type(a, R.id.hd_name, "周末徒步");
		a.findViewById(R.id.hdinfo_rel).performClick();
		Intent intro = next(a);
		// Flag 3 is what the publish screen passes when it opens the description screen for the
		// activity's content.
		assertEquals(3, intro.getIntExtra("flag", 0));
		ProductDescriptionActivity d = open(ProductDescriptionActivity.class, intro);
		type(d, R.id.description, "香山一日游");
		d.findViewById(R.id.btn_login).performClick();
		// Robolectric does not route results between screens by itself, so the description
		// screen's result is handed back to the publish screen here.
		shadowOf(a).receiveResult(intro, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		// the area: a city, then its district
		a.findViewById(R.id.position_rel).performClick();
		MyProductDistrictActivity cities = open(MyProductDistrictActivity.class, next(a));
		clickRow((ListView) cities.findViewById(R.id.district_list), row(cities, "北京市"));
		MyCityActivity districts = open(MyCityActivity.class, next(cities));
		clickRow((ListView) districts.findViewById(R.id.district_list), row(districts, "朝阳区"));
		// No result is handed back from the district list; pausing and resuming lets the publish
		// screen pick up the chosen area, which the map intent below then carries.
		c.pause().resume();
		// the spot on the map
		type(a, R.id.hd_position, "香山公园");
		a.findViewById(R.id.baidumap).performClick();
		Intent map = next(a);
		// The map gets city and district joined by two spaces, together with the place typed into
		// the position field.
		assertEquals("北京市  朝阳区|香山公园", map.getStringExtra("cityName") + "|" + map.getStringExtra("position"));
		BaiDuMapActivity m = open(BaiDuMapActivity.class, map);
		type(m, R.id.ext_address, "香山公园东门");
		m.findViewById(R.id.btn_login).performClick();
		shadowOf(a).receiveResult(map, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		// The address confirmed on the map replaces the typed place.
		assertEquals("香山公园东门", text(a, R.id.hd_position));
		// The month passed is counted from 0, so 5 here becomes 06 in the saved date; likewise
		// hour 9 and minute 5 become 09:05.
		date(a, R.id.showdate, Integer.parseInt(NEXT_YEAR), 5, 20);
		time(a, R.id.showtime, 9, 5);
		// two pictures from the multi-picker
		GridView grid = (GridView) a.findViewById(R.id.avtivity_gridview);
		// With no pictures yet, cell 0 is the add cell.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		popupButton("从相册选择").performClick();
		Intent pictures = next(a);
		assertEquals(MainActivity.class.getName(), pictures.getComponent().getClassName());
		// The picker is told the limit of 8 pictures, which is also the denominator of the counter
		// shown below.
		assertEquals(8, pictures.getIntExtra("count", 0));
		shadowOf(a).receiveResult(pictures, Activity.RESULT_OK, pics(picture("pic1"), picture("pic2")));
		assertEquals("2/8", text(a, R.id.my_activity_txt));
		// visible to all, not shared as a dynamic
		touch(a.findViewById(R.id.hd_isopen));
		a.findViewById(R.id.hd_ishared).performClick();
		// invite both friends
		a.findViewById(R.id.hd_invite).performClick();
		Intent invite = next(a);
		SelectActivityMemberActivity s = open(SelectActivityMemberActivity.class, invite);
		ExpandableListView list = (ExpandableListView) s.findViewById(R.id.expandablelist);
		// Friends load in the background, so the wait lasts until both rows are in before anyone
		// can be selected.
		waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getChildrenCount(0) == 2);
		s.findViewById(R.id.selectall).performClick();
		s.findViewById(R.id.btn_login).performClick();
		shadowOf(a).receiveResult(invite, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		// The picker's result turns into a head count of 2.
		assertEquals("2人", text(a, R.id.hd_person));

		a.findViewById(R.id.btn_login).performClick();
		// A successful publish finishes the screen; a failed one leaves it open, as the upload
		// test shows.
		waitFor(() -> a.isFinishing());
		// Only one activity exists, so the first of my list is the one just published.
		JsonObject made = detail(me, mine(me).get(0).getAsJsonObject().get("activity_id").getAsString());
		// Expected fields in order: title, content, city id from the app's city table, district
		// id, map address, date, time, the two coordinates from setUp, and both flags at 0.
		assertEquals("周末徒步|香山一日游|" + cityId("北京市") + "|110105|香山公园东门|" + NEXT_YEAR + "-06-20|09:05|116.46|39.92|0|0",
				fields(made, "title", "content", "city_id", "district_id", "address", "date", "time", "longitude",
						"latitude", "is_open", "is_shared"));
		assertEquals(2, made.getAsJsonArray("images").size());
		// Sharing was turned off, so no dynamic is written, unlike the next test.
		assertEquals(0, dynamics(me));
		// Invitations are sent after the publish, so this waits until each friend holds one.
		waitFor(() -> invitations(wang) == 1 && invitations(li) == 1);
	}

	@Test
	public void aTypedPlaceIsPublishedAndResetDropsThePictures() throws Exception {
		Publish_HuoDActivity a = open(Publish_HuoDActivity.class, new Intent());
		addPictures(a, picture("pic1"));
		assertEquals("1/8", text(a, R.id.my_activity_txt));
		// The reset button empties the picture list along with the other fields.
		a.findViewById(R.id.hd_clean).performClick();
		assertEquals("0/8", text(a, R.id.my_activity_txt));
		// Here the place is only typed, with no map round trip, and still ends up as the address.
		fill(a, "读书会", "每月一本书", "朝阳公园南门");
		// Month 0 and day 5 give January 5th, saved as 01-05.
		date(a, R.id.showdate, Integer.parseInt(NEXT_YEAR), 0, 5);
		time(a, R.id.showtime, 19, 30);
		a.findViewById(R.id.btn_login).performClick();
		waitFor(() -> a.isFinishing());
		JsonObject made = detail(me, mine(me).get(0).getAsJsonObject().get("activity_id").getAsString());
		// Both flags keep their default 1 when nothing is toggled.
		assertEquals("读书会|朝阳公园南门|" + NEXT_YEAR + "-01-05|19:30|1|1",
				fields(made, "title", "address", "date", "time", "is_open", "is_shared"));
		assertEquals(0, made.getAsJsonArray("images").size());
		assertEquals(1, dynamics(me)); // shared with the partners as a dynamic
	}

	@Test
	public void publishChecksItsFieldsDatesAndPictures() throws Exception {
		Publish_HuoDActivity a = open(Publish_HuoDActivity.class, new Intent());
		View publish = a.findViewById(R.id.btn_login);
		// The checks come one at a time in this order: theme, content, place, date, time; each
		// press shows only the first missing one.
		assertEquals("请输入活动主题", toastOf(publish::performClick));
		type(a, R.id.hd_name, "读书会");
		assertEquals("请输入活动内容", toastOf(publish::performClick));
		((TextView) a.findViewById(R.id.hd_info)).setText("每月一本书");
		assertEquals("请输入活动地点", toastOf(publish::performClick));
		// The map button refuses to open while no area has been picked.
		assertEquals("请选择地域", toastOf(() -> a.findViewById(R.id.baidumap).performClick()));
		type(a, R.id.hd_position, "朝阳公园");
		assertEquals("请选择活动日期", toastOf(publish::performClick));
		Calendar now = Calendar.getInstance();
		int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH), d = now.get(Calendar.DAY_OF_MONTH);
		// A date in the past is refused as soon as it is picked.
		assertEquals("请选择正确的日期!", toastOf(() -> date(a, R.id.showdate, y - 1, m, d)));
		// a past time picked first, then today
		time(a, R.id.showtime, 0, 0);
		assertEquals("请选择正确的日期!", toastOf(() -> date(a, R.id.showdate, y, m, d)));
		assertEquals("", text(a, R.id.hd_date));
		// today first, then a past time
		Publish_HuoDActivity b = open(Publish_HuoDActivity.class, new Intent());
		fill(b, "读书会", "每月一本书", "朝阳公园");
		date(b, R.id.showdate, y, m, d);
		assertEquals("请选择活动时间", toastOf(() -> b.findViewById(R.id.btn_login).performClick()));
		// The reverse order: today first, then a time that has passed, is refused at the time
		// dialog.
		assertEquals("请选择正确的时间!", toastOf(() -> time(b, R.id.showtime, 0, 0)));
		assertEquals("", text(b, R.id.hd_time));
		// a picked path that can't be made a picture is left out
		File junk = java.nio.file.Files.createTempDirectory("junk").toFile();
		addPictures(b, junk.getPath(), picture("pic1"));
		assertEquals("1/8", text(b, R.id.my_activity_txt));
		// No publish went through anywhere in this test.
		assertEquals(0, mine(me).size());
	}

	@Test
	public void aFailedUploadIsReportedAndThePublishCanBeRetried() throws Exception {
		Publish_HuoDActivity a = open(Publish_HuoDActivity.class, new Intent());
		fill(a, "读书会", "每月一本书", "朝阳公园");
		date(a, R.id.showdate, Integer.parseInt(NEXT_YEAR), 0, 5);
		time(a, R.id.showtime, 19, 30);
		String path = picture("pic1");
		addPictures(a, path);
		// The path stays in the picture list, so the upload fails on publish.
		new File(path).delete(); // gone before the upload
		assertEquals("发布失败", toastOf(() -> a.findViewById(R.id.btn_login).performClick()));
		// After the failure the loading dialog is gone and the screen stays open, so the user can
		// press again.
		assertFalse(spinning());
		assertFalse(a.isFinishing());
		// Moves a fresh picture to the same path, so the same list entry now uploads.
		new File(picture("pic2")).renameTo(new File(path));
		a.findViewById(R.id.btn_login).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals(1, detail(me, mine(me).get(0).getAsJsonObject().get("activity_id").getAsString())
				.getAsJsonArray("images").size());
	}

	// ---------------------------------------------------------------- ActivityEditActivity

	@Test
	public void theOrganiserEditsFromTheDetailAndInvitesAFriend() throws Exception {
		friends(me, wang);
		// An image uploaded up front, so the seeded activity starts with one picture.
		String old = upload(me);
		// Seeded as shared, so the single click on the editor's share switch later leaves it at 0.
		String id = activity(me, "周末徒步", "is_shared", "1", "image_ids", old);
		MyHuodongDetaile d = open(MyHuodongDetaile.class, new Intent().putExtra("id", id));
		// The organiser sees an edit button where a visitor sees share.
		waitFor(() -> "编辑".equals(text(d, R.id.btn_login)));
		d.findViewById(R.id.btn_login).performClick();
		Intent edit = next(d);
		assertEquals(id, edit.getStringExtra("activity_id"));
		ActivityEditActivity e = open(ActivityEditActivity.class, edit);
		waitFor(() -> "周末徒步".equals(text(e, R.id.hd_name_edit)));
		// The editor fills in the seeded place, date, time and picture count.
		assertEquals("香山公园|" + NEXT_YEAR + "-06-20|09:05|1/8", text(e, R.id.hd_position_edit) + "|"
				+ text(e, R.id.hd_date_edit) + "|" + text(e, R.id.hd_time_edit) + "|" + text(e, R.id.my_activity_txt_edit));
		type(e, R.id.hd_name_edit, "周末登山");
		e.findViewById(R.id.hd_ishared_edit).performClick(); // no more sharing
		// the old picture out, a new one in
		GridView grid = (GridView) e.findViewById(R.id.avtivity_gridview_edit);
		// Deleting cell 0 drops the old picture, after which cell 0 is the add cell again.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.deleteImg).performClick();
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		popupButton("从相册选择").performClick();
		Intent pictures = next(e);
		assertEquals(8, pictures.getIntExtra("count", 0));
		shadowOf(e).receiveResult(pictures, Activity.RESULT_OK, pics(picture("pic1")));
		assertEquals("1/8", text(e, R.id.my_activity_txt_edit));
		// invite wang
		e.findViewById(R.id.hd_invite_edit).performClick();
		Intent invite = next(e);
		SelectActivityMemberActivity s = open(SelectActivityMemberActivity.class, invite);
		// Only wang is tapped, so the head count is 1.
		tapMember(s, "王二");
		s.findViewById(R.id.btn_login).performClick();
		shadowOf(e).receiveResult(invite, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertEquals("1人", text(e, R.id.hd_person_edit));

		e.findViewById(R.id.btn_login).performClick();
		// Saving both finishes the editor and sends wang the invitation.
		waitFor(() -> e.isFinishing() && invitations(wang) == 1);
		JsonObject made = detail(me, id);
		assertEquals("周末登山|0|116.46", fields(made, "title", "is_shared", "longitude"));
		assertEquals(1, made.getAsJsonArray("images").size());
		// The image list now holds the newly uploaded picture, not the seeded one.
		assertNotEquals(old, made.getAsJsonArray("images").get(0).getAsJsonObject().get("image_id").getAsString());
		// back on the detail, leaving asks whether to share
		back(d);
		assertEquals("是否分享该活动？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
	}

	@Test
	public void theEditorChecksItsFieldsReloadsAfterBackAndReportsFailedSaves() throws Exception {
		String id = activity(me, "周末徒步");
		ActivityEditActivity e = open(ActivityEditActivity.class, new Intent().putExtra("activity_id", id));
		waitFor(() -> "周末徒步".equals(text(e, R.id.hd_name_edit)));
		// A theme of only a space counts as missing.
		type(e, R.id.hd_name_edit, " ");
		assertEquals("请输入活动主题", toastOf(() -> e.findViewById(R.id.btn_login).performClick()));
		type(e, R.id.hd_name_edit, "周末登山");
		type(e, R.id.hd_position_edit, "");
		assertEquals("请输入活动地点", toastOf(() -> e.findViewById(R.id.btn_login).performClick()));
		// The editor's map button needs an area and an address; the address was just cleared.
		assertEquals("请先选择行政区并填写活动地址", toastOf(() -> e.findViewById(R.id.baidumap_edit).performClick()));
		back(e);
		// Back finishes the editor without saving.
		assertTrue(e.isFinishing());
		// opened again, it loads the activity again
		ActivityEditActivity f = open(ActivityEditActivity.class, new Intent().putExtra("activity_id", id));
		waitFor(() -> "周末徒步".equals(text(f, R.id.hd_name_edit)));
		// a picture gone before its upload fails the save; put back, the save goes through
		GridView grid = (GridView) f.findViewById(R.id.avtivity_gridview_edit);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		popupButton("从相册选择").performClick();
		String path = picture("pic1");
		// The picker is answered with a path whose file is deleted before the save.
		shadowOf(f).receiveResult(next(f), Activity.RESULT_OK, pics(path));
		new File(path).delete();
		assertEquals("活动修改失败", toastOf(() -> f.findViewById(R.id.btn_login).performClick()));
		assertFalse(spinning());
		// With the file back at the same path, the same list entry uploads and the save goes
		// through.
		new File(picture("pic2")).renameTo(new File(path));
		f.findViewById(R.id.btn_login).performClick();
		waitFor(() -> f.isFinishing());
		assertEquals(1, detail(me, id).getAsJsonArray("images").size());
		// the activity deleted meanwhile: the save fails
		ActivityEditActivity g = open(ActivityEditActivity.class, new Intent().putExtra("activity_id", id));
		waitFor(() -> "周末徒步".equals(text(g, R.id.hd_name_edit)));
		// The backend deletes the activity behind the open editor; result 0 means success, as in
		// the other calls.
		assertEquals("0", AppHarness.result("/api/activity/delete", "user_id", me, "activity_id", id));
		assertEquals("活动修改失败", toastOf(() -> g.findViewById(R.id.btn_login).performClick()));
		assertFalse(spinning());
		// A failed save leaves the editor open.
		assertFalse(g.isFinishing());
		back(g);
		// Opening an editor for the deleted activity must still end its loading dialog, which the
		// wait below checks.
		open(ActivityEditActivity.class, new Intent().putExtra("activity_id", id)); // now gone
		waitFor(() -> !spinning());
	}

	// ---------------------------------------------------------------- SelectActivityMemberActivity

	@Test
	public void pickFriendsToInviteBySearchAndInversion() throws Exception {
		friends(me, wang);
		friends(me, li);
		// The memberid extra marks wang as already chosen, and the group name shows as the
		// screen's title.
		SelectActivityMemberActivity s = open(SelectActivityMemberActivity.class,
				new Intent().putExtra("groupName", "活动邀请").putExtra("memberid", wang));
		waitFor(() -> texts(s).contains("王二") && texts(s).contains("李三"));
		assertTrue(texts(s).contains("活动邀请"));
		// A search switches to a second list holding only the matches; a search with no match
		// shows the no-member view; an empty search brings the full list back.
		type(s, R.id.et_search, "李");
		waitFor(() -> s.findViewById(R.id.expandablelist_search).getVisibility() == View.VISIBLE);
		assertFalse(texts(s).contains("王二"));
		type(s, R.id.et_search, "没有这个人");
		waitFor(() -> s.findViewById(R.id.non_community_member).getVisibility() == View.VISIBLE);
		type(s, R.id.et_search, "");
		waitFor(() -> s.findViewById(R.id.expandablelist).getVisibility() == View.VISIBLE);
		// Inverting the choice clears wang and picks li, so the result carries li alone.
		s.findViewById(R.id.selectback).performClick(); // wang was chosen before: now li alone
		s.findViewById(R.id.btn_login).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		assertEquals(li, shadowOf(s).getResultIntent().getStringExtra("memberid"));

		SelectActivityMemberActivity t = open(SelectActivityMemberActivity.class, new Intent());
		// With nobody chosen, confirming shows a toast and the screen stays open.
		assertEquals("您没有选择会员", toastOf(() -> t.findViewById(R.id.btn_login).performClick()));
		assertFalse(t.isFinishing());
	}

	// ---------------------------------------------------------------- MyHuoDongActivity

	@Test
	public void myActivitiesPageOpenTheDetailAndDeleteOnLongPress() throws Exception {
		// Eleven activities, one more than the first page of 10 that the list shows before the
		// pull-up.
		for (int i = 1; i <= 11; i++) {
			activity(me, "活动" + i);
		}
		ActivityController<MyHuoDongActivity> c = Robolectric.buildActivity(MyHuoDongActivity.class).setup();
		MyHuoDongActivity a = c.get();
		ListView list = ((PullDownView) a.findViewById(R.id.activityListView)).getListView();
		waitFor(() -> rows(list) >= 10);
		// Each row shows the title and then the place.
		assertTrue(texts(a).contains("活动11 | 地点:香山公园"));
		// Pulling up the footer loads the second page with the eleventh activity.
		pullUp(a.findViewById(R.id.activityListView), list);
		waitFor(() -> rows(list) == 11);
		// Row 1 is the first activity because the pull-down list's header takes position 0; it is
		// my newest, as mine(me).get(0) is.
		clickRow(list, 1);
		Intent open = next(a);
		assertEquals(MyHuodongDetaile.class.getName(), open.getComponent().getClassName());
		assertEquals(mine(me).get(0).getAsJsonObject().get("activity_id").getAsString(), open.getStringExtra("id"));
		activity(me, "活动12"); // published meanwhile
		// Resuming reloads the first page, so the activity seeded in between shows up.
		c.pause().resume(); // back from the detail: the first page again
		waitFor(() -> texts(a).contains("活动12"));

		PullDownView pull = (PullDownView) a.findViewById(R.id.activityListView);
		String fetching = a.getString(R.string.pull_to_refresh_footer_refreshing_label);
		// A pending page load could refill the list under the long press, so this waits until the
		// footer no longer shows its fetching label.
		waitFor(() -> !fetching.equals(pull.mFooterTextView.getText().toString())); // no "more" under way
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // what the app had scheduled runs now
		// Drains every started intent so the check after the long press sees only what the long
		// press started.
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
		longPress(list, 1);
		// A long press opens no detail; it asks for confirmation instead.
		assertNull(shadowOf(a).getNextStartedActivity());
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定删除本活动吗？"));
		confirm.findViewById(R.id.btn_right).performClick();
		waitFor(() -> "删除成功！".equals(toast()));
		// The confirmed delete removes activity 12, leaving 11.
		assertEquals(11, mine(me).size());
		assertFalse(texts(a).contains("活动12"));
	}

	// ---------------------------------------------------------------- MyHuodongDetaile, ManageMemberActivity

	@Test
	public void aVisitorSeesTheActivityOpensMapAndOrganiserAndAppliesToJoin() throws Exception {
		// The activity belongs to wang, so me visits as someone other than its organiser.
		String id = activity(wang, "周末徒步");
		EventBus.getDefault().postSticky(MyInfoEdit.EVENTBUS_SHOW_SHARE); // as a product publish posts it
		MyHuodongDetaile d = open(MyHuodongDetaile.class, new Intent().putExtra("id", id));
		// A visitor sees share where the organiser sees edit.
		waitFor(() -> "分享".equals(text(d, R.id.btn_login)));
		// The texts are passed as the message so a failure shows what the screen held.
		assertTrue(texts(d), texts(d).contains("周末徒步 | 周末徒步内容"));
		assertTrue(texts(d), texts(d).contains("香山公园"));
		assertTrue(texts(d), texts(d).contains("王二"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.layout_bottombar_huodong).getVisibility());
		d.findViewById(R.id.baidumap_huodong).performClick();
		Intent map = next(d);
		// The detail opens the map for viewing only: hide is true, and the stored coordinates go
		// along.
		assertEquals("北京市|香山公园|116.46|true", map.getStringExtra("cityName") + "|" + map.getStringExtra("position")
				+ "|" + map.getStringExtra("longitude") + "|" + map.getBooleanExtra("hide", false));
		d.findViewById(R.id.lxr_rel).performClick();
		// The organiser row opens wang's profile.
		assertEquals(wang, next(d).getStringExtra("friend_id"));
		d.findViewById(R.id.btn_login).performClick();
		// The share fragment is added through the fragment manager, which only commits once the
		// main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		// The fragment is found by a tag built from the activity id.
		assertNotNull(d.getSupportFragmentManager().findFragmentByTag("http://share.example/activity.php?activity_id=" + id));

		d.findViewById(R.id.btn_joinhuodong).performClick();
		// The reply dialog comes after the join request returns, so this waits until its text view
		// exists.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv) != null);
		assertEquals("请求已发送，请等待对方验证", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv)).getText().toString());
		// The request reaches the organiser as an activity message.
		assertEquals(1, invitations(wang));
		// Applying a second time fails.
		assertEquals("发送失败", toastOf(() -> d.findViewById(R.id.btn_joinhuodong).performClick())); // already applied
		back(d); // leaves without asking to share
		assertTrue(d.isFinishing());
	}

	@Test
	public void theParticipantsOpenFromTheMemberTiles() throws Exception {
		String id = activity(wang, "周末徒步");
		// li applies and wang accepts that first message, which makes li a participant, so the
		// detail counts 1 person.
		assertEquals("0", AppHarness.result("/api/activityapplication/add", "sender_id", li, "activity_id", id));
		String message = json("/api/activitymessage/list", "user_id", wang).getAsJsonArray("data").get(0)
				.getAsJsonObject().get("message_id").getAsString();
		assertEquals("0", AppHarness.result("/api/activitymessage/accept", "user_id", wang, "message_id", message));
		MyHuodongDetaile d = open(MyHuodongDetaile.class, new Intent().putExtra("id", id));
		waitFor(() -> "1人".equals(text(d, R.id.tv_membercount_huodong)));
		((ViewGroup) d.findViewById(R.id.member_user_huodong)).getChildAt(0).performClick();
		Intent members = next(d);
		assertEquals(id + "|huodong", members.getStringExtra("activity_id") + "|" + members.getStringExtra("hd_type"));
		ManageMemberActivity m = open(ManageMemberActivity.class, members);
		ListView list = (ListView) m.findViewById(R.id.manageMemberlist);
		// The list loads in the background and holds only li.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertTrue(texts(m).contains("李三"));
		clickRow(list, 0);
		Intent profile = next(m);
		assertEquals(ProsonInfoActivity.class.getName() + "|" + li, profile.getComponent().getClassName() + "|"
				+ profile.getStringExtra("friend_id"));
	}

	@Test
	public void theDetailOfAMissingOrEndedActivity() throws Exception {
		// An id the backend does not know; all that is checked is that the loading dialog ends.
		MyHuodongDetaile gone = open(MyHuodongDetaile.class, new Intent().putExtra("id", "999"));
		waitFor(() -> !spinning());
		// A date in the past marks the activity as over, which shows the ended view and hides the
		// bottom bar.
		String id = activity(wang, "去年的年会", "date", "2000-01-01");
		MyHuodongDetaile d = open(MyHuodongDetaile.class, new Intent().putExtra("id", id));
		waitFor(() -> d.findViewById(R.id.layout_isover).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, d.findViewById(R.id.layout_bottombar_huodong).getVisibility());
		// Without an address the detail's map button refuses, as the editor's does.
		String none = activity(wang, "待定", "address", "");
		MyHuodongDetaile e = open(MyHuodongDetaile.class, new Intent().putExtra("id", none));
		waitFor(() -> "分享".equals(text(e, R.id.btn_login)));
		assertEquals("请先选择行政区并填写活动地址", toastOf(() -> e.findViewById(R.id.baidumap_huodong).performClick()));
	}

	// ---------------------------------------------------------------- helpers

	/** Types the theme and the place, and sets the content as the description screen answers it. */
	static void fill(Publish_HuoDActivity a, String name, String content, String place) {
		// The theme and the place are typed into their fields.
		type(a, R.id.hd_name, name);
		a.findViewById(R.id.hdinfo_rel).performClick();
		// The description screen is not built; its answer is faked with the msg extra it returns.
		shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, new Intent().putExtra("msg", content));
		type(a, R.id.hd_position, place);
	}

	/** Adds pictures through the add cell and the multi-picker. */
	static void addPictures(Publish_HuoDActivity a, String... paths) {
		GridView grid = (GridView) a.findViewById(R.id.avtivity_gridview);
		// The add cell is taken to be the last cell, so with one picture already in the count is 2
		// and position 1 is clicked.
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
		// The add cell opens the photo-source popup, and its album button starts the multi-picker,
		// whose intent next() takes.
		popupButton("从相册选择").performClick();
		shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, pics(paths));
	}

	/** Taps the contact that shows name in the picker's list. */
	static void tapMember(SelectActivityMemberActivity s, String name) {
		ExpandableListView list = (ExpandableListView) s.findViewById(R.id.expandablelist);
		// Contacts load in the background, so this waits until at least one group exists.
		waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
		// Only the first group's children are searched.
		for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(0); i++) {
			View row = list.getExpandableListAdapter().getChildView(0, i, false, null, list);
			if (texts(row).contains(name)) {
				row.performClick();
				return;
			}
		}
		// Fails the test when no row shows the name.
		throw new AssertionError(name);
	}

	static void back(Activity a) {
		// Sent through onKeyDown rather than onBackPressed, because the screens handle back there,
		// for example to ask about sharing.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The rows of a pull-down list, without its header and footer. */
	static int rows(ListView list) {
		// For example 11 activities with one header and one footer give an adapter count of 13 and
		// 11 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Scrolls the list to its end and pulls the footer up. */
	static void pullUp(View view, ListView list) {
		// The list is scrolled to its last item first, so the pull-up starts at the bottom.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long down = SystemClock.uptimeMillis();
		// The finger goes down at y 400 and moves up in four steps: 400 minus 350·i/4 in integer
		// math gives 313, 225, 138 and 50, and it is lifted at 50, 350 pixels in all.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 400, 0));
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 50, 400 - 350 * i / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		// Runs the load the pull-up posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Holds a finger on the list's row at position until it counts as a long press. */
	static void longPress(ListView list, int position) {
		// Scrolls back to the top and lays out, so the row's child view exists and sits where
		// expected.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Child views are indexed from the first visible row, so the position is turned into a
		// child index.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, y, 0));
		// Advances the clock 200 ms past the platform's long-press timeout, so the press counts as
		// long before the finger is lifted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The id that the app's city table gives the city. */
	static String cityId(String title) {
		// Looked up in the application's city list, so the expected city id matches whatever the
		// app loaded.
		for (Industry c : com.mobile.tcsm.MyApplication.getInstance().getAllcity()) {
			if (title.equals(c.getTitle())) {
				return c.getId();
			}
		}
		// Fails the test when no city has the title.
		throw new AssertionError(title);
	}

	/** A picture uploaded as the publish screens upload them; its image id. */
	static String upload(String user) throws Exception {
		// Uploads a fresh JPEG through the same multipart call the screens use.
		JsonObject o = JsonParser.parseString(RequestDataManager.GetResultByParamPic("/api/image/upload",
				AppHarness.params("user_id", user, "type_id", "19"), new File(picture("old1")))).getAsJsonObject();
		// The response's first data entry holds the new image id.
		return o.getAsJsonArray("data").get(0).getAsJsonObject().get("image_id").getAsString();
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup creates, starts and resumes the screen before it is returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Intent next(Activity a) {
		// Each call takes one intent off the screen's queue of started activities, and the assert
		// fails when none is there.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull(i);
		return i;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void clickRow(ListView list, int position) {
		// The position is passed as the row id as well.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The row of a city list that shows title. */
	static int row(Activity a, String title) {
		ListView list = (ListView) a.findViewById(R.id.district_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The list's items are Industry entries, matched on their title.
			if (title.equals(((Industry) list.getAdapter().getItem(i)).getTitle())) {
				return i;
			}
		}
		throw new AssertionError(title);
	}

	/** Picks a date in the date dialog that the row opens (month from 0). */
	static void date(Activity a, int row, int year, int month, int day) {
		// The row opens the date dialog, which is then taken as the latest dialog shown.
		a.findViewById(row).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		// Pressing the positive button is what hands the date to the screen's listener.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the button on through its handler
	}

	static void time(Activity a, int row, int hour, int minute) {
		a.findViewById(row).performClick();
		// Same steps as date: the row opens the time dialog and the positive button delivers the
		// pick.
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The button of the photo-source popup that shows text. */
	static View popupButton(String text) {
		// The popup's content is the latest popup window shown in the application; each child is
		// expected to be a TextView.
		ViewGroup sheet = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < sheet.getChildCount(); i++) {
			if (text.equals(((TextView) sheet.getChildAt(i)).getText().toString())) {
				return sheet.getChildAt(i);
			}
		}
		// Fails the test when no button shows the text.
		throw new AssertionError(text);
	}

	static Intent pics(String... paths) {
		// The pickers return their choice as a string list under pic_paths, which is mimicked
		// here.
		return new Intent().putStringArrayListExtra("pic_paths", new ArrayList<String>(Arrays.asList(paths)));
	}

	/** A real picture file, as the gallery hands its path on. */
	static String picture(String name) throws Exception {
		// A solid 64×48 bitmap written as a quality-90 JPEG in a temp file, so the screens can
		// decode and upload it.
		File f = File.createTempFile(name, ".jpg");
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f.getPath();
	}

	static void touch(View v) {
		// A down and an up at (1,1), 10 ms apart, on the given view.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The text of the latest toast: ToastUtil's view text or a plain toast's. */
	static String toast() {
		// Null when no toast has been shown since the last reset.
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		// Toasts with a custom view carry their text in the txt view; plain toasts fall back to
		// their own text.
		TextView tv = t.getView() == null ? null : (TextView) t.getView().findViewById(R.id.txt);
		return tv != null ? tv.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	static String toastOf(Runnable action) {
		// Cleared first so a toast from an earlier step cannot be read as the answer to this
		// action.
		ShadowToast.reset();
		action.run();
		// The toast text is handed to AppHarness.waitFor, and whatever it gives back is returned.
		return waitFor(ActivityJobsTest::toast);
	}

	/** Whether the app's loading dialog is up. */
	static boolean spinning() throws Exception {
		// The loading dialog lives in a private static field of DialogUtils, so it is read by
		// reflection; get(null) works because the field is static.
		Field f = DialogUtils.class.getDeclaredField("mProgressDialog");
		f.setAccessible(true);
		Dialog d = (Dialog) f.get(null);
		// False when no dialog was ever made or it has been dismissed.
		return d != null && d.isShowing();
	}

	static JsonObject json(String path, String... kv) throws Exception {
		// Calls the backend through the app's request manager and parses the reply as a JSON
		// object.
		return JsonParser.parseString(RequestDataManager.GetResultByParam(path, AppHarness.params(kv))).getAsJsonObject();
	}

	static String fields(JsonObject o, String... names) {
		StringBuilder sb = new StringBuilder();
		for (String n : names) {
			// Values are joined with a bar between them, in the order the names are given.
			sb.append(sb.length() == 0 ? "" : "|").append(o.get(n).getAsString());
		}
		return sb.toString();
	}

	/** a and b become friends (b takes friends without asking). */
	static void friends(String a, String b) throws Exception {
		// Set on the backend's store, so the invitation below becomes a friendship at once.
		AppHarness.backend.store.user(b).friend_verification = "0";
		assertEquals("0", AppHarness.result("/api/friendinvitation/add", "sender_id", a, "receiver_id", b));
	}

	/** An activity saved as the publish screen saves it; its id. */
	static String activity(String user, String title, String... more) throws Exception {
		// Defaults match what the publish test enters: same place, a date in the next year, time
		// 09:05, the setUp location, both flags 0.
		String[] kv = { "user_id", user, "title", title, "content", title + "内容", "city_id", cityId("北京市"), "district_id",
				"110105", "address", "香山公园", "date", NEXT_YEAR + "-06-20", "time", "09:05", "longitude", "116.46",
				"latitude", "39.92", "is_open", "0", "is_shared", "0" };
		ArrayList<String> all = new ArrayList<String>(Arrays.asList(kv));
		// Extra pairs go after the defaults; the tests use them for date, address, is_shared and
		// image_ids.
		all.addAll(Arrays.asList(more));
		JsonObject o = json("/api/activity/save", all.toArray(new String[0]));
		// The saved activity's id comes back as the first data entry.
		return o.getAsJsonArray("data").get(0).getAsJsonObject().get("activity_id").getAsString();
	}

	static JsonObject detail(String user, String id) throws Exception {
		JsonObject o = json("/api/activity/getdetail", "user_id", user, "activity_id", id);
		// Null when the reply has no data, as for a deleted or unknown id.
		return o.has("data") ? o.getAsJsonArray("data").get(0).getAsJsonObject() : null;
	}

	static JsonArray mine(String user) throws Exception {
		// The first page of up to 20 of the user's activities; an empty array when the reply holds
		// no data.
		JsonObject o = json("/api/activity/list", "user_id", user, "page_size", "20", "page_num", "1", "request_type", "2");
		return o.has("data") ? o.getAsJsonArray("data") : new JsonArray();
	}

	static int dynamics(String user) throws Exception {
		JsonObject o = json("/api/userdynamic/list", "user_id", user, "page_size", "10", "page_num", "1");
		// Counts the updates on the first page of up to 10 dynamics.
		return o.getAsJsonObject("data").getAsJsonArray("updates").size();
	}

	/** The activity messages waiting for user. */
	static int invitations(String user) throws Exception {
		JsonObject o = json("/api/activitymessage/list", "user_id", user);
		// Zero when the reply holds no data.
		return o.has("data") ? o.getAsJsonArray("data").size() : 0;
	}
}
