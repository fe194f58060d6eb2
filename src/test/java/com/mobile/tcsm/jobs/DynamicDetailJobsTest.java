/*
 * Drives the dynamic detail screen (Dynamic_Detail) under Robolectric against the harness backend.
 * Each test registers two users and logs in as the first. It seeds dynamics, pictures and comments
 * straight through backend routes, then opens the screen with a dynamic_id extra and taps its
 * views. It checks both what the server now holds (through the json and contents helpers of the
 * sibling tests) and which screens were started. The helpers upload, open, spinning and next need
 * AppHarness.start to have run first, and every request they make goes to the backend that
 * tearDown stops.
 */
package com.mobile.tcsm.jobs;

import static com.mobile.tcsm.AppHarness.waitFor;
import static com.mobile.tcsm.jobs.DynamicJobsTest.contents;
import static com.mobile.tcsm.jobs.DynamicJobsTest.post;
import static com.mobile.tcsm.jobs.NewsTabJobsTest.confirm;
import static com.mobile.tcsm.jobs.NewsTabJobsTest.json;
import static com.mobile.tcsm.jobs.NewsTabJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivaren.samecitybusiness.R;
import com.mobile.tcsm.AppHarness;
import com.mobile.tcsm.jsonbean.Image;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.addressbook.ProsonInfoActivity;
import com.mobile.tcsm.ui.businessmess.DynamicMyCompanyActivity;
import com.mobile.tcsm.ui.businessmess.Dynamic_Detail;
import com.mobile.tcsm.ui.businessmess.ImagePagerActivity;
import com.mobile.tcsm.ui.my.MyHuodongDetaile;
import com.mobile.tcsm.utils.DialogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the dynamic's detail screen (Dynamic_Detail), run as a person does them. */
@RunWith(RobolectricTestRunner.class)
public class DynamicDetailJobsTest {

	/**
	 * User ids returned by register; login is as the first, so me is the acting user and wang is
	 * the other poster and commenter.
	 */
	private String me, wang;

	@Before
	public void setUp() throws Exception {
		// The harness must be running before register, because registering is a request to its
		// backend.
		AppHarness.start();
		me = AppHarness.register("13800000001", "secret1", "赵一");
		wang = AppHarness.register("13800000002", "secret2", "王小明");
		AppHarness.login("13800000001", "secret1");
	}

	@After
	public void tearDown() {
		AppHarness.stop();
	}

	/** A real picture file, as the gallery hands its path on. */
	static File picture(String name) throws Exception {
		File f = File.createTempFile(name, ".jpg");
		// A solid 64×48 bitmap compressed as JPEG at quality 90, so the upload route receives a
		// file that really decodes as a picture.
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/** A picture of user uploaded as the publish screen does; its id. */
	static String upload(String user) throws Exception {
		// Posts the file through the multipart request path, parses the answer into an Image and
		// takes the first entry's id. An answer with no entries makes the index fail, which fails
		// the test.
		Image img = JsonDataGetApi.getObject(RequestDataManager.GetResultByParamPic("/api/image/upload",
				AppHarness.params("user_id", user, "type_id", "4", "image_ids", "1"), picture("dyn")), new Image());
		return img.data[0].image_id;
	}

	private static Dynamic_Detail open(String dynamicId, String shown) {
		// setup() runs create, start and resume, but the detail arrives asynchronously, so the
		// method then polls until the expected text is on screen.
		Dynamic_Detail d = Robolectric.buildActivity(Dynamic_Detail.class,
				new Intent().putExtra("dynamic_id", dynamicId)).setup().get();
		waitFor(() -> AppHarness.texts(d).contains(shown));
		return d;
	}

	static boolean spinning() throws Exception {
		// Reads DialogUtils' private static progress dialog by reflection. A null field counts as
		// not spinning, the same as a dialog that is hidden.
		Field f = DialogUtils.class.getDeclaredField("mProgressDialog");
		f.setAccessible(true);
		Dialog d = (Dialog) f.get(null);
		return d != null && d.isShowing();
	}

	private static Intent next(Activity a) {
		// Some taps start screens through the application context rather than the activity, so the
		// application's queue is the fallback. Each call consumes the intent it returns, so
		// successive calls yield successive starts.
		Intent i = shadowOf(a).getNextStartedActivity();
		return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void showsTheDynamicWithItsPicturesAndPeople() throws Exception {
		// Two uploads joined by a comma become the dynamic's two pictures, which is why the grid
		// below holds exactly 2 cells.
		assertEquals("0", AppHarness.result("/api/userdynamic/add", "user_id", wang, "content", "新品到货",
				"image_ids", upload(wang) + "," + upload(wang)));
		// The list is newest first, so entry 0 is the dynamic just added.
		String id = json("/api/userdynamic/list", "user_id", wang).getAsJsonObject("data").getAsJsonArray("updates")
				.get(0).getAsJsonObject().get("dynamic_id").getAsString();
		assertEquals("0", AppHarness.result("/api/userdynamic/addcomment", "user_id", me, "dynamic_id", id,
				"content", "看看"));
		Dynamic_Detail d = open(id, "新品到货");
		// By the time the text shows, the loading dialog must already be dismissed.
		assertFalse(spinning());
		String shown = AppHarness.texts(d);
		// texts joins view texts with " | ". The leading single character is the avatar text of a
		// user without a photo, followed by the full name.
		assertTrue(shown, shown.contains("王 | 王小明 | ") && shown.contains("赵一:") && shown.contains("看看"));
		assertEquals(View.GONE, d.findViewById(R.id.detail_delete1).getVisibility()); // not mine

		GridView grid = (GridView) d.findViewById(R.id.detail_img1_gv_dongtai);
		assertEquals(2, grid.getAdapter().getCount());
		// Tapping position 1 of 2 opens the pager on the second picture, so its indicator reads
		// the 1-based position over the count, "2/2".
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent pager = next(d);
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(2, pager.getStringArrayExtra("image_urls").length);
		ImagePagerActivity p = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get();
		assertEquals("2/2", ((TextView) p.findViewById(R.id.indicator)).getText().toString());

		d.findViewById(R.id.detail_touxiang1_txt).performClick(); // 王, the avatar of one without a photo
		Intent person = next(d);
		assertEquals(ProsonInfoActivity.class.getName(), person.getComponent().getClassName());
		assertEquals(wang, person.getStringExtra("friend_id"));
		d.findViewById(R.id.detail_title1).performClick();
		Intent company = next(d);
		assertEquals(DynamicMyCompanyActivity.class.getName(), company.getComponent().getClassName());
		assertEquals(wang, company.getStringExtra("user_id"));
	}

	@Test
	public void commentsRepliesAndEmoji() throws Exception {
		String id = post(wang, "周末团购");
		assertEquals("0", AppHarness.result("/api/userdynamic/addcomment", "user_id", wang, "dynamic_id", id,
				"content", "欢迎参加"));
		Dynamic_Detail d = open(id, "周末团购");
		// The comment button reveals the input bar. The emoji tap below only checks that the panel
		// opens without breaking the later send.
		d.findViewById(R.id.detail_evaluate1).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.detail_layout_pinglun).getVisibility());
		d.findViewById(R.id.biaoqing).performClick(); // the emoji panel
		EditText msg = (EditText) d.findViewById(R.id.detail_msgEdittxt);
		msg.setText("我报名");
		d.findViewById(R.id.detail_fabu).performClick();
		waitFor(() -> json("/api/userdynamic/getdetail", "user_id", me, "dynamic_id", id).toString()
				.contains("我报名"));
		ListView comments = (ListView) d.findViewById(R.id.detail_commentlist1);
		// Two rows: the poster's own earlier comment and the one just sent.
		waitFor(() -> comments.getAdapter().getCount() == 2);
		assertTrue(AppHarness.texts(comments.getAdapter().getView(1, null, comments)).contains("我报名"));

		// Tapping an existing comment makes its author the reply target, which the hint shows and
		// the next send carries as replied_user_id.
		comments.getAdapter().getView(0, null, comments).findViewById(R.id.comm_list).performClick(); // 王's
		assertEquals("回复:王小明", msg.getHint().toString());
		msg.setText("几点开始");
		d.findViewById(R.id.detail_fabu).performClick();
		waitFor(() -> comments.getAdapter().getCount() == 3);
		// Comments come back in creation order, so index 2 is the reply just sent.
		String reply = json("/api/userdynamic/getdetail", "user_id", me, "dynamic_id", id).getAsJsonArray("data")
				.get(0).getAsJsonObject().getAsJsonArray("comments").get(2).getAsJsonObject().toString();
		assertTrue(reply, reply.contains("几点开始") && reply.contains("\"replied_user_id\":\"" + wang + "\""));
		assertTrue(AppHarness.texts(comments.getAdapter().getView(2, null, comments)).contains("王小明:"));
	}

	@Test
	public void forwardAndDeleteMine() throws Exception {
		String his = post(wang, "招聘销售");
		Dynamic_Detail d = open(his, "招聘销售");
		d.findViewById(R.id.detail_transmit1).performClick();
		// The forward button opens a dialog with a text box. Its right button sends the forward
		// with that text.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.textEditText)).setText("帮转");
		dialog.findViewById(R.id.btn_right).performClick();
		// The acting user had no dynamics before, so the whole contents string is the single
		// forward, whose type is 2.
		waitFor(() -> contents(me).equals("2:帮转;"));

		String forward = DynamicJobsTest.dynamics(me).get(0).getAsJsonObject().get("dynamic_id").getAsString();
		Dynamic_Detail f = open(forward, "帮转");
		String shown = AppHarness.texts(f);
		assertTrue(shown, shown.contains("赵一") && shown.contains("王小明") && shown.contains("招聘销售"));
		// The forwarded layout has its own delete button. confirm() accepts the question, and the
		// screen finishes once the server has deleted it.
		f.findViewById(R.id.detail_delete2_dongtai).performClick();
		confirm();
		waitFor(() -> contents(me).isEmpty());
		waitFor(f::isFinishing);
	}

	@Test
	public void sharedAndForwardedActivities() throws Exception {
		// Saving an activity with is_shared set also creates a dynamic for its owner, which is
		// entry 0 of that owner's list.
		String activity = DynamicJobsTest.sharedActivity(wang, "春季展会");
		String shared = DynamicJobsTest.dynamics(wang).get(0).getAsJsonObject().get("dynamic_id").getAsString();
		Dynamic_Detail d = open(shared, "春季展会");
		d.findViewById(R.id.detail_huodong_details).performClick();
		Intent open = next(d);
		assertEquals(MyHuodongDetaile.class.getName(), open.getComponent().getClassName());
		assertEquals(activity, open.getStringExtra("id"));

		// The forward is made through the route rather than the dialog, so only the forwarded
		// layout's own activity link is under test.
		assertEquals("0", AppHarness.result("/api/userdynamic/forward", "user_id", me, "dynamic_id", shared,
				"content", "一起去"));
		Dynamic_Detail f = open(DynamicJobsTest.dynamics(me).get(0).getAsJsonObject().get("dynamic_id")
				.getAsString(), "一起去");
		assertTrue(AppHarness.texts(f).contains("春季展会"));
		f.findViewById(R.id.detail_huodong_details_zf).performClick();
		assertEquals(activity, next(f).getStringExtra("id"));
	}

	@Test
	public void detailErrorPaths() throws Exception {
		String id = post(me, "即将删除");
		Dynamic_Detail d = open(id, "即将删除");
		// The dynamic is deleted on the server after the screen has shown it. Delete, forward and
		// comment then each fail and show their own toast.
		assertEquals("0", AppHarness.result("/api/userdynamic/delete", "user_id", me, "dynamic_id", id));
		// Clears earlier toasts so that toast() can only return one caused by the steps below.
		ShadowToast.reset();
		d.findViewById(R.id.detail_delete1).performClick();
		confirm();
		waitFor(() -> "删除失败!".equals(toast()));
		// A failed delete leaves the screen open, unlike the successful one in
		// forwardAndDeleteMine.
		assertFalse(d.isFinishing());
		d.findViewById(R.id.detail_transmit1).performClick();
		// Sends the forward with the dialog's text left empty.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		waitFor(() -> "转发失败".equals(toast()));
		d.findViewById(R.id.detail_evaluate1).performClick();
		((EditText) d.findViewById(R.id.detail_msgEdittxt)).setText("还在吗");
		d.findViewById(R.id.detail_fabu).performClick();
		waitFor(() -> "评论发表失败".equals(toast()));

		// A fresh screen for the deleted id: its answer carries no dynamic, yet it must still
		// dismiss the loading dialog.
		Dynamic_Detail gone = Robolectric.buildActivity(Dynamic_Detail.class,
				new Intent().putExtra("dynamic_id", id)).setup().get();
		waitFor(() -> !spinning()); // the answer "no such dynamic" closes the loading dialog
		assertFalse(AppHarness.texts(gone).contains("即将删除"));

		// getStandardDate takes epoch seconds as a string and reports the largest whole unit. For
		// example, 90 s gives 1 minute, 61 minutes gives 1 hour, 25 hours gives 1 day, and 30 s
		// stays in seconds.
		long now = System.currentTimeMillis() / 1000;
		assertEquals("1分钟前", gone.getStandardDate(String.valueOf(now - 90)));
		assertEquals("1小时前", gone.getStandardDate(String.valueOf(now - 61 * 60)));
		assertEquals("1天前", gone.getStandardDate(String.valueOf(now - 25 * 3600)));
		assertEquals("30秒前", gone.getStandardDate(String.valueOf(now - 30)));
	}
}
