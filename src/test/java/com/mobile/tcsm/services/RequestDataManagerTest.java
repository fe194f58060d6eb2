/*
 * Tests the HTTP layer against a loopback server that records the path, content type and body of
 * the last request and always answers the same JSON with a status the test can set. The tests
 * decode a form post and recompute its signature, check the parts of a multipart upload, and check
 * that an error status or a stopped server gives null. RequestDataManager.pathUrl is pointed at
 * the server before each test.
 */
package com.mobile.tcsm.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The HTTP layer against a loopback server: signed form posts, multipart uploads, and null on
 * failure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RequestDataManagerTest {

	private HttpServer server;
	/**
	 * Written by the server's handler for each request and read by the test after the request call
	 * has returned.
	 */
	private String path, contentType;
	private byte[] body;
	/**
	 * The status of every answer; a test changes it before its request to get an error.
	 */
	private int status = 200;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port on the loopback address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			path = exchange.getRequestURI().getPath();
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			body = readAll(exchange.getRequestBody());
			byte[] answer = "{\"result\":\"0\"}".getBytes("UTF-8");
			exchange.sendResponseHeaders(status, answer.length);
			OutputStream os = exchange.getResponseBody();
			os.write(answer);
			os.close();
		});
		server.start();
		RequestDataManager.pathUrl = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void formPostCarriesParamsAndAValidSignature() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", "张三");
		params.put("user_id", "7");

		String answer = RequestDataManager.GetResultByParam("/api/user/register", params);

		assertEquals("{\"result\":\"0\"}", answer);
		assertEquals("/api/user/register", path);
		assertTrue(contentType.startsWith("application/x-www-form-urlencoded"));
		Map<String, String> form = new HashMap<String, String>();
		// Splitting each pair at the first "=" only keeps any "=" inside a value. Only values are
		// URL-decoded.
		for (String pair : new String(body, "UTF-8").split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
		}
		assertEquals("张三", form.get("name"));
		assertEquals("7", form.get("user_id"));
		long timestamp = Long.parseLong(form.get("timestamp"));
		// The signature must equal the code recomputed from the timestamp and nonce sent in the
		// same form.
		assertEquals(RequestDataManager.getSecurityCode(timestamp, form.get("nonce")), form.get("signature"));
		// Forty lowercase hex digits, which is 20 bytes.
		assertTrue(form.get("signature").matches("[0-9a-f]{40}"));
		// Changing the nonce changes the code, so the nonce is part of what is signed.
		assertNotEquals(form.get("signature"), RequestDataManager.getSecurityCode(timestamp, form.get("nonce") + "1"));
	}

	@Test
	public void uploadSendsTheFileAndParamsAsMultipart() throws Exception {
		File file = File.createTempFile("avatar", ".jpg");
		file.deleteOnExit();
		Files.write(file.toPath(), "JPEGDATA".getBytes("UTF-8"));
		Map<String, String> params = new HashMap<String, String>();
		params.put("type_id", "3");

		String answer = RequestDataManager.GetResultByParamPic("/api/image/upload", params, file);

		assertEquals("{\"result\":\"0\"}", answer);
		assertTrue(contentType.startsWith("multipart/form-data"));
		String sent = new String(body, "UTF-8");
		// (?s) lets "." match line breaks, so the pattern spans the file part's header and its
		// content.
		assertTrue(sent.matches("(?s).*name=\"file\"; filename=\"" + file.getName() + "\".*JPEGDATA.*"));
		// A parameter part is its header, a blank line, the value, then CRLF.
		assertTrue(sent.matches("(?s).*name=\"type_id\".*\r\n\r\n3\r\n.*"));
		assertTrue(sent.contains("name=\"signature\""));
	}

	@Test
	public void errorStatusOrNoServerGivesNull() {
		// An answer with status 500 gives null, not the body.
		status = 500;
		assertNull(RequestDataManager.GetResultByParam("/api/x", new HashMap<String, String>()));

		// With the server stopped nothing is listening, and the upload also gives null.
		server.stop(0);
		assertNull(RequestDataManager.GetResultByParamPic("/api/x", new HashMap<String, String>(), null));
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Reads in 4096-byte chunks until the stream reports its end with -1.
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

}
