/*
 * Calls the account requests directly through RequestDataManager against a Backend started fresh
 * for each test, and parses each answer with the same bean classes the screens use. The register
 * helper runs the four-step chain, taking the verification code straight from the backend store.
 * The tests cover registering, uploading an avatar, logging in and loading the profile, and check
 * that a used phone, a wrong code and a wrong password are refused.
 */
package com.mobile.tcsm.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.mobile.tcsm.jsonbean.Image;
import com.mobile.tcsm.jsonbean.OneResult;
import com.mobile.tcsm.jsonbean.UserDetail;
import com.mobile.tcsm.jsonbean.UserId;
import com.mobile.tcsm.utils.CommonUtils;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Backend;

/**
 * The account requests of RegisterActivity and LoginActivity, sent through RequestDataManager to
 * the backend stand-in and read with the beans the screens parse.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountRequestTest {

	private static final String PHONE = "13800000001";

	private Backend backend;

	@Before
	public void startBackend() throws Exception {
		// Port 0 lets the system choose a free port. pathUrl is static, so every test points it at
		// its own backend before any request.
		backend = Backend.start(0);
		RequestDataManager.pathUrl = backend.url();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	@Test
	public void registerThenLoginLoadsTheProfile() throws Exception {
		String userId = register(PHONE, "secret1", "张三");
		// RegisterActivity then uploads the avatar (type 3) and sets it as the photo.
		File avatar = File.createTempFile("avatar", ".jpg");
		avatar.deleteOnExit();
		// Four known bytes, so the image served back at the profile's image_url can be compared
		// byte for byte.
		Files.write(avatar.toPath(), new byte[] { 1, 2, 3, 4 });
		Image image = JsonDataGetApi.getObject(RequestDataManager.GetResultByParamPic("/api/image/upload",
				params("user_id", userId, "type_id", "3"), avatar), new Image());
		assertEquals("0", image.getResult());
		// The photo is set with the id of the first uploaded image in the upload answer.
		assertEquals("0", oneResult("/api/user/setphoto", "user_id", userId, "image_id", image.getData()[0].image_id));

		UserId login = JsonDataGetApi.getObject(RequestDataManager.GetResultByParam("/api/user/login",
				params("account", PHONE, "password", "secret1")), new UserId());
		assertEquals("0", login.getResult());
		assertEquals(userId, login.getData()[0].user_id);
		assertEquals("张三", login.getData()[0].user_name);

		UserDetail detail = JsonDataGetApi.getObject(RequestDataManager.GetResultByParam("/api/user/getdetail",
				params("user_id", userId, "request_type", "2")), new UserDetail());
		assertEquals("0", detail.getResult());
		assertEquals("张三", detail.getData()[0].name);
		assertEquals(PHONE, detail.getData()[0].phone);
		// Downloading the profile's image_url gives back the exact uploaded bytes.
		assertArrayEquals(new byte[] { 1, 2, 3, 4 },
				CommonUtils.readStream(new URL(detail.getData()[0].image_url).openStream()));
	}

	@Test
	public void usedPhoneWrongCodeAndWrongPasswordAreRefused() throws Exception {
		register(PHONE, "secret1", "张三");

		// Once the phone is registered, both the account check and a type 1 code request are
		// refused.
		assertNotEquals("0", oneResult("/api/user/checkaccount", "account", PHONE));
		assertNotEquals("0", oneResult("/api/verifycode/send", "account", PHONE, "type_id", "1"));
		assertEquals("0", oneResult("/api/verifycode/send", "account", "13800000002", "type_id", "1"));
		// Picks a code that differs from the real one: if the store holds "000000" the test sends
		// "111111", otherwise "000000".
		String wrong = backend.store.code("13800000002", "1").equals("000000") ? "111111" : "000000";
		assertNotEquals("0", oneResult("/api/verifycode/check", "account", "13800000002", "type_id", "1", "code", wrong));
		UserId login = JsonDataGetApi.getObject(RequestDataManager.GetResultByParam("/api/user/login",
				params("account", PHONE, "password", "secret2")), new UserId());
		assertNotEquals("0", login.getResult());
	}

	/** RegisterActivity's chain: checkaccount, send code, check code, register. */
	private String register(String phone, String password, String name) throws Exception {
		// Each step must answer "0" before the next is sent; the code is read from the store
		// instead of being received.
		assertEquals("0", oneResult("/api/user/checkaccount", "account", phone));
		assertEquals("0", oneResult("/api/verifycode/send", "account", phone, "type_id", "1"));
		String code = backend.store.code(phone, "1");
		assertEquals("0", oneResult("/api/verifycode/check", "account", phone, "type_id", "1", "code", code));
		UserId user = JsonDataGetApi.getObject(RequestDataManager.GetResultByParam("/api/user/register",
				params("account", phone, "password", password, "name", name)), new UserId());
		assertEquals("0", user.getResult());
		return user.getData()[0].user_id;
	}

	private static String oneResult(String path, String... kv) throws Exception {
		// Parses only the result field of the answer.
		return JsonDataGetApi.getObject(RequestDataManager.GetResultByParam(path, params(kv)), new OneResult())
				.getResult();
	}

	private static Map<String, String> params(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		// Arguments are read as key, value pairs; an odd count throws on the missing value, and a
		// repeated key keeps its last value.
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

}
