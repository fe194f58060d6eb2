package com.mobile.tcsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brivaren.samecitybusiness.R;
import com.k.File.UtilFile;
import com.mobile.tcsm.common.Constants;
import com.mobile.tcsm.ui.GuideActivity;
import com.mobile.tcsm.ui.GuidePageActivity;
import com.mobile.tcsm.ui.LoginActivity;
import com.mobile.tcsm.ui.TabsMainActivity;
import com.mobile.tcsm.ui.WelcomeActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the launcher (WelcomeActivity) as the host starts it, on a first run through the
 * guide to the login/register chooser, and after a login with auto-login to the five tabs, each
 * loading its first data from the backend stand-in. Prints each screen reached with its texts
 * (the README's "Run the app" command runs this class).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.start();
	}

	@After
	public void tearDown() {
		AppHarness.stop();
	}

	@Test
	public void firstRunLeadsThroughTheGuideToTheChooser() {
		// MyApplication.onCreate: database, image loader, service (AppHarness.start), font, icon.
		MyApplication app = MyApplication.getInstance();
		assertSame(RuntimeEnvironment.getApplication(), app);
		assertTrue(app.getDb() != null && ImageLoader.getInstance().isInited());
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Constants.tf != null
						&& new File(UtilFile.getSdPath() + Constants.imgPathDirName, "ic_launcher.png").isFile();
			}
		});

		Activity welcome = launch();
		Activity guide = next(welcome);
		assertTrue(guide instanceof GuideActivity);
		Activity pages = next(guide);
		assertTrue(pages instanceof GuidePageActivity);
		// A person swipes to the last guide page and taps "立即体验" (the host's frame drawing
		// ends the page scroll: computeScroll).
		ViewPager pager = (ViewPager) pages.findViewById(R.id.contentPager);
		pager.setCurrentItem(5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll();
		assertTrue(show(pages).contains("立即体验"));
		pages.findViewById(R.id.center_button).performClick();
		Activity chooser = next(pages);
		assertTrue(chooser instanceof GuideActivity);
		assertTrue(AppHarness.texts(chooser).contains("登录 | 注册"));
		chooser.findViewById(R.id.login).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginWithAutoLoginLeadsToTheTabs() throws Exception {
		AppHarness.register("13800000009", "secret1", "张三");
		// The person ticks auto-login on the login screen (kept from a former login here); the
		// login saves it.
		RuntimeEnvironment.getApplication().getSharedPreferences("tcsm_settings", 0).edit()
				.putBoolean("autologin", true).commit();
		AppHarness.login("13800000009", "secret1");
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("tcsm_settings", 0)
				.getBoolean("autologin", false));

		Activity welcome = launch();
		assertTrue(AppHarness.texts(welcome).contains("同城商务"));
		assertNull(shadowOf(welcome).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(welcome.isFinishing());
		final TabsMainActivity tabs = (TabsMainActivity) next(welcome);

		int[] tabIds = { R.id.tab_shangxin, R.id.tab_addressbook, R.id.tab_publish, R.id.tab_find, R.id.tab_mine };
		// What each tab shows from its first answer: the news row of /api/notification/getlatest,
		// the group of /api/phonebook/listbygroup, (publish: its buttons; the profile it loads is
		// kept, not shown), the end of the empty /api/supply/list, the name and completeness of
		// /api/user/getdetail.
		final String[] shown = { "纺织面料展销会开幕", "未分组联系人", "需求 | 提供 | 产品 | 活动 | 动态", "已加载完全部数据", "张三" };
		final ViewPager pager = (ViewPager) tabs.findViewById(R.id.vPager);
		for (int i = 0; i < tabIds.length; i++) {
			tabs.findViewById(tabIds[i]).performClick();
			final int index = i;
			String texts = AppHarness.waitFor(new Callable<String>() {
				public String call() {
					String t = AppHarness.texts(tabPage(tabs, index));
					return pager.getCurrentItem() == index && t.contains(shown[index]) ? t : null;
				}
			});
			System.out.println("TabsMainActivity, tab " + i + ": " + texts);
		}
	}

	private static Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity a = Robolectric.buildActivity(WelcomeActivity.class, main).setup().get();
		show(a);
		return a;
	}

	/** Creates the activity that the given one started (waiting for it), as the host does. */
	private static Activity next(final Activity from) {
		Intent next = AppHarness.waitFor(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(from).getNextStartedActivity();
			}
		});
		try {
			Activity a = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			show(a);
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static String show(Activity a) {
		String texts = AppHarness.texts(a);
		System.out.println(a.getClass().getSimpleName() + ": " + texts);
		return texts;
	}

	private static View tabPage(TabsMainActivity tabs, int index) {
		return tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":" + index)
				.getView();
	}
}
