/*
 * Drives the chat screen and the handling of pushed messages under Robolectric against
 * AppHarness's server, acting as a user would: typing and sending, holding the voice button,
 * picking faces and pictures, pulling for older messages. setUp resets the static flags of
 * ChitchatActivity and Tabs_BusinessMessFragment, registers two users and logs in as the first,
 * and most tests then make the two friends through befriendWang. Each outcome is checked in up to
 * three places: the rows the message list's adapter builds, the conversation the server returns
 * through the app's request layer, and the MyChat rows the app keeps in its local database. The
 * chat field keeps the controller of the chat opened last, so a test can move it through its
 * lifecycle.
 */
package com.mobile.tcsm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivaren.samecitybusiness.R;
import com.elrario.chat.activity.SelectPictureActivity;
import com.mobile.tcsm.AppHarness;
import com.mobile.tcsm.MyApplication;
import com.mobile.tcsm.dbbean.MySystem;
import com.mobile.tcsm.jsonbean.ChatData;
import com.mobile.tcsm.jsonbean.FriendValidation;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.TabsMainActivity;
import com.mobile.tcsm.ui.addressbook.AboutCommunityActivity;
import com.mobile.tcsm.ui.addressbook.ProsonInfoActivity;
import com.mobile.tcsm.ui.businessmess.ChitchatActivity;
import com.mobile.tcsm.ui.businessmess.Tabs_BusinessMessFragment;
import com.google.gson.JsonParser;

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

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import net.tsz.afinal.db.sqlite.DbModel;

/** Jobs of the chat screen (personal, community, assistant) and of pushed messages, run as a person does them. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	/**
	 * chat is replaced on every open() and always refers to the screen opened last.
	 */
	private String me, wang;
	private ActivityController<ChitchatActivity> chat;

	@Before
	public void setUp() throws Exception {
		// Static fields outlive a test in the same JVM, so both flags are reset before the app
		// starts.
		ChitchatActivity.flag = false;
		Tabs_BusinessMessFragment.flag = false;
		AppHarness.start();
		me = AppHarness.register("13800000001", "secret1", "赵一");
		wang = AppHarness.register("13800000002", "secret2", "王小明");
		AppHarness.login("13800000001", "secret1");
	}

	@After
	public void tearDown() {
		AppHarness.stop();
	}

	/** I invite wang, and wang accepts, through the app's request layer. */
	private void befriendWang() throws Exception {
		assertEquals("0", AppHarness.result("/api/friendinvitation/add", "sender_id", me, "receiver_id", wang,
				"message", "我是赵一"));
		FriendValidation v = JsonDataGetApi.getObject(RequestDataManager.GetResultByParam("/api/friendinvitation/list",
				AppHarness.params("user_id", wang)), new FriendValidation());
		// Takes data[0] to be the invitation just sent, which holds as long as wang has no other
		// pending invitation.
		assertEquals("0", AppHarness.result("/api/friendinvitation/accept", "user_id", wang, "sender_id", me,
				"invitation_id", v.getData()[0].invitation_id));
	}

	/**
	 * Each call builds a new chat screen without destroying the earlier ones; count is how many
	 * unread messages the screen asks for, and the unread test expects twelve rows for a count of
	 * twelve.
	 */
	private ChitchatActivity open(int type, String userId, String communityId, String name, int count) {
		Intent i = new Intent().putExtra("message_type", type).putExtra("user_id", userId)
				.putExtra("community_id", communityId).putExtra("name", name).putExtra("count", count);
		chat = Robolectric.buildActivity(ChitchatActivity.class, i).setup();
		return chat.get();
	}

	/** The texts of the rows the message list shows. */
	private static String rows(ChitchatActivity a) {
		// Rows are built afresh from the adapter, one line of texts each; expectations such as "王
		// | 第1条" show how AppHarness.texts joins a row's texts.
		ListView list = (ListView) a.findViewById(R.id.listveiw);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(AppHarness.texts(list.getAdapter().getView(i, null, list))).append("\n");
		}
		return sb.toString();
	}

	private static int count(ChitchatActivity a) {
		return ((ListView) a.findViewById(R.id.listveiw)).getAdapter().getCount();
	}

	/** Drags the message list down from its top, as a person pulls for older messages. */
	private static void pullDown(ChitchatActivity a) {
		// Moves down 100 px per step, from y 50 to 450; unlike drag in the add-friends tests it
		// does not idle the looper, so callers wait with AppHarness.waitFor.
		View v = a.findViewById(R.id.pullToRefreshView);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 50 + i * 100, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 450, 0));
	}

	/** The push service hands a pass-through message to the app. */
	private static void push(String content) {
		// A broadcast with the push service's action and a content extra, as that service delivers
		// a pass-through message.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").putExtra("content", content));
		// Runs the receivers before returning, so their effects can be checked right away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** user sends me a message, and the push service tells my device. */
	private void say(String user, String text) throws Exception {
		assertEquals("0", AppHarness.result("/api/chat/add", "sender_id", user, "receiver_id", me, "type", "1",
				"content", text));
		// The message text has the sender's display name in front of it, and the notification test
		// expects that text unchanged.
		push("{\"user_id\":\"" + user + "\",\"message\":\"王小明：" + text + "\"}");
	}

	/** The contents of the chat rows the app keeps in its database, oldest first. */
	private static List<String> stored(String where) {
		List<String> out = new ArrayList<String>();
		// Callers pass raw SQL for the where clause; ordering by id keeps the order in which rows
		// were saved.
		for (DbModel m : MyApplication.getInstance().getDb().findDbModelListBySQL(
				"select content from MyChat where " + where + " order by id")) {
			out.add(m.getString("content"));
		}
		return out;
	}

	/** The text of the latest toast, a plain one or one with a view of its own (ToastUtil). */
	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		String text = ShadowToast.getTextOfLatestToast();
		// A toast with a view of its own has no plain text, so the texts of its view are read
		// instead; with no toast shown, the result is null.
		return t == null || text != null ? text : AppHarness.texts(t.getView());
	}

	private static void touch(ChitchatActivity a, int action, int y) {
		long t = SystemClock.uptimeMillis();
		// Every touch goes to the hold-to-talk button at x 50.
		a.findViewById(R.id.yuyinOpen).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50, y, 0));
	}

	/** Puts the finger on 按住 说话; returns the clip the recorder writes to. */
	private static File press(ChitchatActivity a) {
		File dir = new File(Environment.getExternalStorageDirectory(), "TCSM_Audio");
		// Records the clip names present before the press, so the file that appears afterwards
		// must be the recorder's new one; a missing folder counts as empty.
		Set<String> before = new HashSet<String>(Arrays.asList(dir.exists() ? dir.list() : new String[0]));
		touch(a, MotionEvent.ACTION_DOWN, 100);
		for (File f : dir.listFiles()) {
			if (!before.contains(f.getName())) {
				return f;
			}
		}
		// Fails when the press created no new file.
		throw new AssertionError("no clip");
	}

	private static void send(ChitchatActivity a, String text) {
		((EditText) a.findViewById(R.id.msgEditxt)).setText(text);
		a.findViewById(R.id.fasong).performClick();
	}

	/** The contents of the personal conversation as the peer's list request gives them. */
	private static String conversation(String user1, String user2) throws Exception {
		ChatData d = JsonDataGetApi.getObject(RequestDataManager.GetResultByParam("/api/chat/list",
				AppHarness.params("user_id1", user1, "user_id2", user2, "direction", "up", "count", "50")),
				new ChatData());
		StringBuilder sb = new StringBuilder();
		// Each message reads "type:content", then "(Ns)" when it has a duration, then ";", so a
		// type-1 text "hi" gives "1:hi;"; a null answer or null data gives "".
		for (int i = 0; d != null && d.getData() != null && i < d.getData().length; i++) {
			for (ChatData.DataActivity.ChatContent c : d.getData()[i].getChat()) {
				sb.append(c.getType()).append(":").append(c.getContent());
				sb.append(c.getDuration() == null ? "" : "(" + c.getDuration() + "s)").append(";");
			}
		}
		return sb.toString();
	}

	@Test
	public void personalTextReachesTheFriendAndIsKept() throws Exception {
		befriendWang();
		ChitchatActivity a = open(21, wang, null, "王小明", 0);
		assertTrue(AppHarness.texts(a).contains("王小明"));
		send(a, "你好，周五见");
		// The send is asynchronous, so this waits until the server holds the message.
		AppHarness.waitFor(() -> conversation(wang, me).equals("1:你好，周五见;"));
		ListView list = (ListView) a.findViewById(R.id.listveiw);
		// The first row's right-hand bubble exists only once the row for my own message has been
		// built.
		View bubble = AppHarness.waitFor(() -> list.getChildAt(0).findViewById(R.id.right_content_layout));
		// A long click opens a popup menu whose first item copies the text.
		bubble.performLongClick(); // 复制
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_middle);
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		assertEquals("内容已经复制到剪切板", toast());
		assertEquals("你好，周五见", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText());
		// The local copy is written only after the server has answered, so this waits as well.
		AppHarness.waitFor(() -> stored("sender_id='" + me + "'").contains("你好，周五见")); // kept once its answer is in
		ChitchatActivity again = open(21, wang, null, "王小明", 0);
		// A new screen for the same chat shows the kept message.
		AppHarness.waitFor(() -> rows(again).contains("你好，周五见"));
		// The title-bar button opens the peer's card with their id.
		again.findViewById(R.id.btn_login).performClick();
		Intent page = shadowOf(again).getNextStartedActivity();
		assertEquals(ProsonInfoActivity.class.getName() + " " + wang,
				page.getComponent().getClassName() + " " + page.getStringExtra("friend_id"));
	}

	@Test
	public void twoMessagesInFlightTogetherEachKeepTheirRow() throws Exception {
		befriendWang();
		ChitchatActivity a = open(21, wang, null, "王小明", 0);
		AppHarness.settle();
		send(a, "甲");
		send(a, "乙");
		ListView list = (ListView) a.findViewById(R.id.listveiw);
		// Building the two rows' views is what starts their uploads.
		list.getAdapter().getView(count(a) - 2, null, list); // both rows start their upload
		list.getAdapter().getView(count(a) - 1, null, list);
		long end = System.currentTimeMillis() + 30000; // both at the server before either answer is handled
		// Polls for up to 30 s until both messages are on the server; a timeout only shows up in
		// the checks that follow.
		while (!conversation(wang, me).equals("1:甲;1:乙;") && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		AppHarness.waitFor(() -> stored("sender_id='" + me + "'").size() == 2);
		// Each adapter row has to carry the chat id saved for its own content, which would not
		// hold if the two answers reached the wrong rows.
		for (int i = count(a) - 2; i < count(a); i++) { // each row has the chat id of its own message
			ChatData.DataActivity.ChatContent row = (ChatData.DataActivity.ChatContent) list.getAdapter().getItem(i);
			assertEquals(row.getContent(), MyApplication.getInstance().getDb().findDbModelBySQL(
					"select chat_id from MyChat where content='" + row.getContent() + "'").getString("chat_id"), row.getChat_id());
		}
	}

	@Test
	public void unreadMessagesThenLocalHistoryPagedByPullDown() throws Exception {
		befriendWang();
		// Twelve messages from wang, all unread when the chat opens.
		for (int i = 1; i <= 12; i++) {
			assertEquals("0", AppHarness.result("/api/chat/add", "sender_id", wang, "receiver_id", me, "type", "1",
					"content", "第" + i + "条"));
		}
		ChitchatActivity unread = open(21, wang, null, "王小明", 12);
		AppHarness.waitFor(() -> count(unread) == 12);
		// With a count of 12, all twelve messages are shown in order, oldest first.
		assertTrue(rows(unread), rows(unread).contains("王 | 第1条\n王 | 第2条") && rows(unread).endsWith("第12条\n"));

		// The first screen kept the twelve locally; a count of 0 shows only the latest ten of
		// them, the third to the twelfth.
		ChitchatActivity local = open(21, wang, null, "王小明", 0);
		AppHarness.waitFor(() -> count(local) == 10);
		assertTrue(rows(local), rows(local).contains("第3条") && !rows(local).contains("第2条"));
		pullDown(local);
		// Pulling down loads the remaining two from the local history.
		AppHarness.waitFor(() -> count(local) == 12);
		assertTrue(rows(local).contains("第1条"));
	}

	@Test
	public void voiceClipIsSentWithItsLength() throws Exception {
		befriendWang();
		// The recorder needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ChitchatActivity a = open(21, wang, null, "王小明", 0);
		// Switches the input to the hold-to-talk button.
		a.findViewById(R.id.yuyin).performClick();
		File clip = press(a);
		Files.write(clip.toPath(), "AAC".getBytes()); // what the microphone gave
		Thread.sleep(1500); // the finger stays on the button
		// Held for 1.5 s and released in place, the clip is sent, and the server reports its
		// length as 2 s.
		touch(a, MotionEvent.ACTION_UP, 100);
		AppHarness.waitFor(() -> conversation(wang, me).startsWith("2:"));
		assertTrue(conversation(wang, me), conversation(wang, me).endsWith("(2s);"));
		// Once sent, the local clip is deleted and the row shows its length.
		AppHarness.waitFor(() -> !clip.exists() && rows(a).contains("2''"));
	}

	@Test
	public void voiceErrorPaths() throws Exception {
		befriendWang();
		ChitchatActivity a = open(21, wang, null, "王小明", 0);
		a.findViewById(R.id.yuyin).performClick();
		// Without mounted storage, pressing only warns that there is no card.
		touch(a, MotionEvent.ACTION_DOWN, 100);
		assertEquals("请插入SD卡", toast());
		touch(a, MotionEvent.ACTION_UP, 100);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		press(a);
		// A release right after the press is too short, and the popup says so.
		touch(a, MotionEvent.ACTION_UP, 100); // released at once
		assertEquals("时间太短", ((TextView) a.findViewById(R.id.chat_pop_left)).getText().toString());

		File clip = press(a);
		Thread.sleep(1200);
		// Moving the finger down by half the screen height while holding switches the button to
		// its cancel prompt, and a release then deletes the clip.
		touch(a, MotionEvent.ACTION_MOVE, 100 + a.getResources().getDisplayMetrics().heightPixels / 2);
		assertEquals("松开手指  取消发送", ((TextView) a.findViewById(R.id.yuyinOpen)).getText().toString());
		touch(a, MotionEvent.ACTION_UP, 100);
		assertTrue(!clip.exists());

		File next = press(a); // held still after a cancel: sent
		Files.write(next.toPath(), "AAC".getBytes());
		Thread.sleep(1200);
		touch(a, MotionEvent.ACTION_UP, 100);
		AppHarness.waitFor(() -> conversation(wang, me).startsWith("2:"));
		// Only the last clip reached the server, so the cancelled one was never sent.
		assertEquals(1, conversation(wang, me).split(";").length);
	}

	@Test
	public void emojiFromThePanelIsSent() throws Exception {
		befriendWang();
		ChitchatActivity a = open(21, wang, null, "王小明", 0);
		a.findViewById(R.id.biaoqing).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.llFace).getVisibility());
		a.findViewById(R.id.ibEmojiMan).performClick();
		// The man-faces tab hides its locked overlay.
		assertEquals(View.GONE, a.findViewById(R.id.llFaceNoUse).getVisibility()); // unlocked here
		// Lets the face pager lay out its first grid before a face is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		GridView faces = (GridView) ((ViewGroup) a.findViewById(R.id.face_pager)).getChildAt(0);
		// Tapping the first face puts its bracketed code into the text box, and that code is what
		// gets sent.
		faces.performItemClick(faces.getChildAt(0), 0, 0);
		String emoji = ((EditText) a.findViewById(R.id.msgEditxt)).getText().toString();
		assertTrue(emoji, emoji.startsWith("[男士_") && emoji.endsWith("]"));
		a.findViewById(R.id.fasong).performClick();
		AppHarness.waitFor(() -> conversation(wang, me).equals("1:" + emoji + ";"));
	}

	@Test
	public void pictureFromTheAlbumIsSent() throws Exception {
		befriendWang();
		ChitchatActivity a = open(21, wang, null, "王小明", 0);
		a.findViewById(R.id.btnSendtype).performClick();
		GridView types = (GridView) a.findViewById(R.id.gvSenderType);
		assertEquals(View.VISIBLE, types.getVisibility());
		// The first send-type item opens the album picker.
		types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectPictureActivity.class.getName(), pick.getComponent().getClassName());
		File photo = File.createTempFile("photo", ".png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
		// The picker answers with the paths of the chosen pictures in intent_selected_picture.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("intent_selected_picture",
				new ArrayList<String>(Arrays.asList(photo.getPath()))));
		// The server stores the picture as an http address.
		AppHarness.waitFor(() -> conversation(wang, me).startsWith("3:http"));
		AppHarness.waitFor(() -> stored("type='3'").size() == 1);

		// The second item starts the camera with an output address, where the test writes the shot
		// before returning RESULT_OK with no data.
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1); // 拍照
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(48, 64, BufferedImage.TYPE_INT_RGB), "jpg", new File(shot.getPath()));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		AppHarness.waitFor(() -> stored("type='3'").size() == 2);
		// Two picture messages, one from the album and one from the camera.
		assertTrue(conversation(wang, me), conversation(wang, me).matches("3:http[^;]*;3:http[^;]*;"));
	}

	@Test
	public void pushedMessageReachesTheHubTheOpenChatOrANotification() throws Exception {
		befriendWang();
		ActivityController<TabsMainActivity> tabs = Robolectric.buildActivity(TabsMainActivity.class).setup();
		// While the tabs are shown, the message appears in the hub, and a broadcast with wang's
		// user_id goes to Tabs_BusinessMessFragment.
		say(wang, "在吗"); // the 商信 tab is shown: it lists the new message
		AppHarness.waitFor(() -> AppHarness.texts(tabs.get()).contains("在吗"));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(
				i -> "Tabs_BusinessMessFragment".equals(i.getAction()) && wang.equals(i.getStringExtra("user_id"))));

		// With the tabs paused and the chat open, the open chat fetches the pushed message, shows
		// it and keeps it.
		tabs.pause();
		ChitchatActivity a = open(21, wang, null, "王小明", 1);
		AppHarness.waitFor(() -> rows(a).contains("王 | 在吗"));
		say(wang, "周五有空吗"); // the chat is open: it fetches the message and keeps it
		AppHarness.waitFor(() -> rows(a).contains("王 | 周五有空吗"));
		assertEquals(Arrays.asList("在吗", "周五有空吗"), stored("sender_id='" + wang + "' and receiver_id='" + me + "'"));

		// With no chat and no tabs on screen, the push becomes exactly one notification.
		chat.pause().stop().destroy(); // neither is shown: a notification
		say(wang, "明天见");
		List<Notification> shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("消息提醒", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("王小明：明天见", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
		// Empty and non-JSON pushes are dropped: the notification count stays at one.
		push(""); // empty and unreadable pushes are dropped
		push("not json");
		assertEquals(1, shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
	}

	@Test
	public void assistantChatSendsAndShowsThePushedAnswer() throws Exception {
		// Starts and pauses the main tabs first, then opens the chat on top of them.
		Robolectric.buildActivity(TabsMainActivity.class).setup().pause(); // the app's start, then the chat on top
		ChitchatActivity a = open(23, null, null, "阿樱", 0);
		assertTrue(AppHarness.texts(a).contains("阿樱"));
		// The assistant chat has no page to open, so its title-bar button is hidden.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_login).getVisibility()); // no page to open
		send(a, "营业执照怎么办");
		AppHarness.waitFor(() -> stored("type_id=3").size() == 1);
		// Runs the broadcast the adapter sends once the message is out.
		shadowOf(Looper.getMainLooper()).idle(); // the adapter's "sent" broadcast
		// A push with user_id -1, carrying the assistant's answer.
		push("{\"user_id\":\"-1\",\"message\":\"阿樱：您好\"}");
		// The answer shown comes from the server and quotes the question; both question and answer
		// are kept locally.
		AppHarness.waitFor(() -> rows(a).contains("您问的是“营业执照怎么办”"));
		AppHarness.waitFor(() -> stored("type_id=3").size() == 2);
	}

	@Test
	public void personalChatErrorPaths() throws Exception {
		// A saved system notice for this pair; with no history, the chat shows it.
		MySystem notice = new MySystem(); // a system notice an earlier list answer brought
		notice.setMy_id(me);
		notice.setHis_id(wang);
		notice.setContent("对方已开启好友验证");
		MyApplication.getInstance().getDb().save(notice);
		ChitchatActivity a = open(21, wang, null, "王小明", 0);
		AppHarness.waitFor(() -> AppHarness.texts(a).contains("对方已开启好友验证")); // no history: the notice

		// Sending before the two are friends is refused with a toast, and the row shows its
		// warning mark.
		send(a, "你好"); // not friends yet: refused
		AppHarness.waitFor(() -> "该会员不是您的好友,添加好友后才能开始聊天!".equals(toast()));
		ListView list = (ListView) a.findViewById(R.id.listveiw);
		AppHarness.waitFor(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.warn)
				.getVisibility() == View.VISIBLE);

		// Unread messages are asked for but there are none, so the pull view is marked as
		// finished.
		open(21, wang, null, "王小明", 2); // unread asked for, none there ("4"): no more to pull
		AppHarness.waitFor(() -> ChitchatActivity.mPullToRefreshView.isFinish);

		// With the harness stopped, nothing answers, and loading fails with a toast.
		AppHarness.stop(); // no answer
		open(21, wang, null, "王小明", 2);
		AppHarness.waitFor(() -> "加载失败".equals(toast()));
	}

	@Test
	public void communityChatShowsMembersMessagesAndSends() throws Exception {
		// Creates a community and reads its id from the first data entry of the answer.
		String cid = JsonParser.parseString(RequestDataManager.GetResultByParam("/api/community/add", AppHarness.params(
				"user_id", me, "name", "同城商友圈", "type_id", "18", "intro", "周末聚会"))).getAsJsonObject()
				.getAsJsonArray("data").get(0).getAsJsonObject().get("community_id").getAsString();
		assertEquals("0", AppHarness.result("/api/communitymember/add", "user_id", me, "community_id", cid,
				"member_user_ids", wang));
		// wang's first community message is the membership invitation, and he accepts it.
		String invitation = JsonParser.parseString(RequestDataManager.GetResultByParam("/api/communitymessage/list",
				AppHarness.params("user_id", wang))).getAsJsonObject().getAsJsonArray("data").get(0)
				.getAsJsonObject().get("message_id").getAsString();
		assertEquals("0", AppHarness.result("/api/communitymessage/accept", "user_id", wang, "message_id", invitation));
		assertEquals("0", AppHarness.result("/api/communitychat/add", "sender_id", wang, "community_id", cid,
				"type", "1", "content", "大家好"));

		ChitchatActivity a = open(22, null, cid, "同城商友圈", 1);
		// The community row also shows the sender's name.
		AppHarness.waitFor(() -> rows(a).contains("王 | 王小明 | 大家好"));
		send(a, "欢迎王总");
		// wang's message and my own are both kept locally.
		AppHarness.waitFor(() -> stored("type_id=2").size() == 2);
		String list = RequestDataManager.GetResultByParam("/api/communitychat/list",
				AppHarness.params("user_id", wang, "community_id", cid, "direction", "up", "count", "10"));
		// Read back as wang, the server's community list contains my message with my sender id.
		assertTrue(list, list.contains("\"sender_id\":\"" + me + "\"") && list.contains("欢迎王总"));
		// The title-bar button opens the community's page with its id.
		a.findViewById(R.id.btn_login).performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(AboutCommunityActivity.class.getName() + " " + cid,
				page.getComponent().getClassName() + " " + page.getStringExtra("community_id"));
	}
}
