/*
 * Robolectric tests that drive the personal-dynamic publishing screen end to end against the
 * harness backend. setUp starts the harness, registers and logs in one user, and reports storage
 * as mounted; every test depends on that state, and tearDown stops the harness. The tests fill in
 * text, pictures, emoji and dictated speech through view clicks, then publish. They check the
 * result through the user's dynamic list on the backend and through the activity's finish, result
 * and next started screen. The private helpers handle the grid, popup and album round trip, build
 * album answers from test pictures, and search the emoji panel for its face grid.
 */
package com.mobile.tcsm.jobs;

import static com.mobile.tcsm.AppHarness.waitFor;
import static com.mobile.tcsm.jobs.DynamicDetailJobsTest.picture;
import static com.mobile.tcsm.jobs.NewsTabJobsTest.confirm;
import static com.mobile.tcsm.jobs.NewsTabJobsTest.json;
import static com.mobile.tcsm.jobs.NewsTabJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.brivaren.samecitybusiness.R;
import com.google.gson.JsonObject;
import com.mobile.tcsm.AppHarness;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.ui.businessmess.DynamicActivity;
import com.mobile.tcsm.ui.businessmess.PublishActivity;
import com.mobile.tcsm.ui.photo.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the screen that publishes a personal dynamic (businessmess.PublishActivity). */
@RunWith(RobolectricTestRunner.class)
public class PublishJobsTest {

	/**
	 * User id returned by register; newest() lists this user's dynamics with it, and the error
	 * test deletes it from the backend store.
	 */
	private String me;

	@Before
	public void setUp() throws Exception {
		AppHarness.start();
		me = AppHarness.register("13800000001", "secret1", "赵一");
		AppHarness.login("13800000001", "secret1");
		// Set once per test, before any screen is opened, so the screen sees external storage as
		// mounted from its first check.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		AppHarness.stop();
	}

	private static ActivityController<PublishActivity> open(Intent i) {
		// setup() takes the activity through create, start and resume. The controller is returned
		// rather than the activity, so the camera test can recreate it.
		return Robolectric.buildActivity(PublishActivity.class, i).setup();
	}

	private static EditText text(Activity a) {
		return (EditText) a.findViewById(R.id.content_dtet);
	}

	private static String count(Activity a) {
		return ((TextView) a.findViewById(R.id.imgNumber)).getText().toString();
	}

	/** Taps the grid cell at position (an image, or the add cell after them) and picks from the album. */
	private static Intent album(Activity a, int position) {
		// The cell is tapped with its position as both position and id. The popup that opens is
		// read from the application shadow, and its album button starts the picker for a result.
		GridView grid = (GridView) a.findViewById(R.id.gridview_imgs);
		grid.performItemClick(grid.getChildAt(position), position, position);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.BtnFromXC).performClick();
		// Taking the next started-for-result intent consumes it, so each call returns the picker
		// started by its own tap.
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/** The album's answer: the picked pictures' paths. */
	private static Intent picked(String... names) throws Exception {
		ArrayList<String> paths = new ArrayList<String>();
		for (String n : names) {
			// Each name becomes a test picture file, for example "pa" gives "picpa", and only its
			// path goes into the answer under "pic_paths".
			paths.add(picture("pic" + n).getPath());
		}
		return new Intent().putStringArrayListExtra("pic_paths", paths);
	}

	/** My newest dynamic as the backend keeps it. */
	private JsonObject newest() throws Exception {
		// Takes entry 0 of "updates" as the newest, so it throws when the user has posted nothing
		// yet.
		return json("/api/userdynamic/list", "user_id", me).getAsJsonObject("data").getAsJsonArray("updates").get(0)
				.getAsJsonObject();
	}

	/** The face grid of the emoji panel. */
	private static GridView faces(View v) {
		if (v instanceof GridView) {
			return (GridView) v;
		}
		// This is a depth-first search: the loop condition re-checks that v is a ViewGroup, so a
		// leaf that is not a GridView skips the loop and yields null. The first GridView found
		// wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			GridView g = faces(((ViewGroup) v).getChildAt(i));
			if (g != null) {
				return g;
			}
		}
		return null;
	}

	@Test
	public void publishTextEmojiVoiceAndPictures() throws Exception {
		PublishActivity a = open(new Intent()).get();
		text(a).setText("春季新品");
		// The counter shows the characters left: four typed characters leave 496.
		assertEquals("496字", ((TextView) a.findViewById(R.id.num_tv_dynamic)).getText().toString());

		Intent pick = album(a, 0);
		assertEquals(MainActivity.class.getName(), pick.getComponent().getClassName());
		// With no pictures yet, the picker is allowed all 9.
		assertEquals(9, pick.getIntExtra("count", 0));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked("pa", "pb"));
		assertEquals("图片数量: 2/9", count(a));
		// Lets the grid lay out its new cells, so child 0 is a picture when it is tapped next.
		shadowOf(Looper.getMainLooper()).idle();
		Intent replace = album(a, 0); // tap the first picture: it is replaced
		// Replacing one of two pictures allows 9 - 2 + 1 = 8 picks. The count afterwards stays 2/9
		// because the picture is swapped, not added.
		assertEquals(8, replace.getIntExtra("count", 0));
		shadowOf(a).receiveResult(replace, Activity.RESULT_OK, picked("pc"));
		assertEquals("图片数量: 2/9", count(a));

		a.findViewById(R.id.btnEmoji).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.llFace).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		GridView faces = faces(a.findViewById(R.id.face_pager));
		// The test relies on cell 0 of the face grid inserting the first key of the default face
		// map.
		String face = (String) com.elrario.chat.manager.EmojiManager.getInstance().getDefaultFaceMap().keySet()
				.toArray()[0];
		faces.performItemClick(null, 0, 0);
		assertEquals("春季新品" + face, text(a).getText().toString());
		// The cursor is placed right after the face, so the delete cell (position NUM) removes the
		// whole face tag, not one character.
		text(a).setSelection(4 + face.length()); // delete the face: back to the text
		faces.performItemClick(null, PublishActivity.NUM, 0);
		assertEquals("春季新品", text(a).getText().toString());

		// The dictation result is taken from this system property; the finally block clears it so
		// no later test hears it.
		System.setProperty("tcsm.speech.text", "欢迎选购");
		try {
			a.findViewById(R.id.voice_btn).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.clearProperty("tcsm.speech.text");
		}
		assertEquals("春季新品欢迎选购", text(a).getText().toString());

		a.findViewById(R.id.btn_login).performClick(); // 发布
		// Publishing completes off the click, so the test polls until the screen finishes before
		// reading the backend.
		waitFor(() -> a.isFinishing());
		JsonObject posted = newest();
		assertEquals("春季新品欢迎选购", posted.get("content").getAsString());
		assertEquals(2, posted.getAsJsonArray("images").size());
		// Opened without "isDynamic", the screen goes on to DynamicActivity after publishing.
		assertEquals(DynamicActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent()
				.getClassName());
	}

	@Test
	public void emojiDeleteKeyTakesTheFaceBeforeTheCursor() throws Exception {
		PublishActivity a = open(new Intent()).get();
		a.findViewById(R.id.btnEmoji).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView faces = faces(a.findViewById(R.id.face_pager));
		String face = (String) com.elrario.chat.manager.EmojiManager.getInstance().getDefaultFaceMap().keySet()
				.toArray()[1];
		// A face between two plain characters, followed by a bracketed text that is not used as a
		// face here.
		text(a).setText("好" + face + "好[注]");
		text(a).setSelection(1 + face.length());
		faces.performItemClick(null, PublishActivity.NUM, 0);
		// With the cursor just after the face, one delete removes the whole face.
		assertEquals("好好[注]", text(a).getText().toString());
		text(a).setSelection(2);
		faces.performItemClick(null, PublishActivity.NUM, 0);
		// With the cursor at 2 in "好好[注]", one delete removes only the plain character before it.
		assertEquals("好[注]", text(a).getText().toString());
	}

	@Test
	public void cameraPhotoPublishedFromTheFeedAndNotAddedAgain() throws Exception {
		// Opened with "isDynamic", as when the screen is started from the feed; this test expects
		// it to answer with a result.
		PublishActivity a = open(new Intent().putExtra("isDynamic", true)).get();
		GridView grid = (GridView) a.findViewById(R.id.gridview_imgs);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.BtnCamera).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The screen names the output file in EXTRA_OUTPUT. The test creates that file itself, as
		// a camera would, before answering with a null data intent.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		Files.copy(picture("shot").toPath(), shot.toPath()); // what the camera wrote
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals("图片数量: 1/9", count(a));
		a.findViewById(R.id.btn_login).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals(1, newest().getAsJsonArray("images").size());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The caller learns from this result extra that a dynamic was published.
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isDynamicResult", false));

		ActivityController<PublishActivity> next = open(new Intent()); // the next dynamic, phone turned twice
		next.recreate();
		next.recreate();
		// A fresh screen, recreated twice, starts with no pictures, so the earlier camera shot is
		// not carried over.
		assertEquals("图片数量: 0/9", count(next.get()));
	}

	@Test
	public void publishErrorPaths() throws Exception {
		ActivityController<PublishActivity> c = open(new Intent());
		PublishActivity a = c.get();
		// Text of spaces only counts as empty, so with no pictures publishing is refused at once.
		text(a).setText("   ");
		a.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入文字或选择图片", toast());

		ShadowToast.reset();
		text(a).setText("无人接收");
		// The backend no longer knows this user, so the text-only publish fails with "发布失败".
		AppHarness.backend.store.users.remove(me); // the server no longer knows me
		a.findViewById(R.id.btn_login).performClick();
		waitFor(() -> "发布失败".equals(toast()));
		shadowOf(a).receiveResult(album(a, 0), Activity.RESULT_OK, picked("pd"));
		ShadowToast.reset();
		// Stopping the harness leaves the upload of the picked picture unanswered, which gives the
		// picture failure toast.
		AppHarness.stop(); // no network: the upload gets no answer
		a.findViewById(R.id.btn_login).performClick();
		waitFor(() -> "个人动态发布失败".equals(toast()));

		a.findViewById(R.id.btn_type).performClick(); // 返回: give up
		assertTrue(((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.content))
				.getText().toString().contains("确定放弃编辑这条动态信息吗"));
		confirm();
		assertTrue(a.isFinishing());
		// Giving up through the confirm dialog finishes the screen and clears the shared picture
		// list on the application.
		assertNull(MyApplication.getInstance().listBitmap);
	}
}
