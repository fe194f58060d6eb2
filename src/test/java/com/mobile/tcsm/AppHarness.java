package com.mobile.tcsm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.tcsm.common.CommonUserDetail;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.jsonbean.UserId;
import com.mobile.tcsm.services.JsonDataGetApi;
import com.mobile.tcsm.services.MobileService;
import com.mobile.tcsm.services.RequestDataManager;
import com.mobile.tcsm.ui.LoginActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

/**
 * Test support for the job tests: the backend stand-in in-process with the app pointed at it, the
 * app's MobileService created as the host would create it, users registered through the app's
 * request layer, the login screen driven as a person does, and waiting for the app's background
 * work.
 */
public final class AppHarness {

	public static Backend backend;

	private AppHarness() {
	}

	/** Starts the backend stand-in on a free port, points the app at it and creates MobileService. */
	public static Backend start() throws Exception {
		backend = Backend.start(0);
		RequestDataManager.pathUrl = backend.url();
		startMobileService();
		return backend;
	}

	/**
	 * Lets the requests still queued by the screens (the tabs' fragments load their lists) finish
	 * while the backend runs, so that their answers don't reach the next test; then stops it.
	 */
	public static void stop() {
		for (int i = 0; i < 3; i++) {
			settle();
		}
		if (backend != null) {
			backend.stop();
			backend = null;
		}
	}

	/** Waits until the requests asked so far (the app runs them one at a time) are answered and their answers shown. */
	public static void settle() {
		final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done.getCount() == 0;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * MyApplication asks for MobileService with startService (on a thread of its own); Robolectric
	 * records that request but creates no service, so this does what the system would do.
	 */
	public static void startMobileService() {
		final Application app = RuntimeEnvironment.getApplication();
		Intent asked = waitFor(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(app).getNextStartedService();
			}
		});
		Robolectric.buildService(MobileService.class, asked).create().startCommand(0, 1);
	}

	/** Registers a user as RegisterActivity's requests do (account check, SMS code, register); returns the user id. */
	public static String register(String phone, String password, String name) throws Exception {
		assertEquals("0", result("/api/user/checkaccount", "account", phone));
		assertEquals("0", result("/api/verifycode/send", "account", phone, "type_id", "1"));
		String code = backend.store.code(phone, "1");
		assertEquals("0", result("/api/verifycode/check", "account", phone, "type_id", "1", "code", code));
		UserId user = JsonDataGetApi.getObject(RequestDataManager.GetResultByParam("/api/user/register",
				params("account", phone, "password", password, "name", name)), new UserId());
		assertEquals("0", user.getResult());
		return user.getData()[0].user_id;
	}

	/** Logs in through LoginActivity as a person does; waits until the profile has been loaded. */
	public static void login(String phone, String password) {
		CommonUserDetail.userdetail = null; // a static of the app: it outlives an earlier test
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity a = c.get();
		((EditText) a.findViewById(com.brivaren.samecitybusiness.R.id.et_account)).setText(phone);
		((EditText) a.findViewById(com.brivaren.samecitybusiness.R.id.et_password)).setText(password);
		a.findViewById(com.brivaren.samecitybusiness.R.id.loginBtn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CommonUserDetail.userdetail != null;
			}
		});
	}

	/** The "result" of a request, read with the app's OneResult bean. */
	public static String result(String path, String... keyValues) throws Exception {
		return JsonDataGetApi.getObject(RequestDataManager.GetResultByParam(path, params(keyValues)), new OneResult())
				.getResult();
	}

	public static Map<String, String> params(String... keyValues) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			m.put(keyValues[i], keyValues[i + 1]);
		}
		return m;
	}

	/**
	 * Runs the main looper and lets background work go on until the condition gives a value that is
	 * neither null nor false (30 s at most: the machine may be busy).
	 */
	public static <T> T waitFor(Callable<T> condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				T v = condition.call();
				if (v != null && !Boolean.FALSE.equals(v)) {
					return v;
				}
			} catch (Exception e) {
				// not yet
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The texts that the activity's visible TextViews show, in layout order. */
	public static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The texts that the visible TextViews in this view show, in layout order. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				sb.append(sb.length() > 0 ? " | " : "").append(t);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
