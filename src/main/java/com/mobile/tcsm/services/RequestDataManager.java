package com.mobile.tcsm.services;

import com.mobile.tcsm.utils.CommonUtils;
import com.mobile.tcsm.utils.Tool;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP access to the server. Every request is a POST to pathUrl + path, signed with the fields
 * nonce, timestamp (ms) and signature (see getSecurityCode), and answers JSON text.
 */
public class RequestDataManager {

	/**
	 * Server address: property "tcsm.server.url", else this machine at port "tcsm.server.port"
	 * (8900).
	 */
	public static String pathUrl = System.getProperty("tcsm.server.url",
			"http://127.0.0.1:" + System.getProperty("tcsm.server.port", "8900"));

	/** Secret shared with the server, part of every signature. */
	public static final String TOKEN = "tcsm";

	/** Form field of the uploaded file in GetResultByParamPic. */
	public static final String FILE_FIELD = "file";

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * The signature of a request: lower-case SHA-1 hex of TOKEN, the timestamp and the nonce, sorted
	 * as strings and joined. The server checks a request with this same method.
	 */
	public static String getSecurityCode(long timestamp, String nonce) {
		String[] parts = { TOKEN, String.valueOf(timestamp), nonce };
		Arrays.sort(parts);
		StringBuilder joined = new StringBuilder();
		for (String part : parts) {
			joined.append(part);
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(joined.toString().getBytes(UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Posts params as a UTF-8 form. Returns the answer, or null when the server cannot be reached
	 * or does not answer 200.
	 */
	public static String GetResultByParam(String path, Map<String, String> params) {
		List<NameValuePair> fields = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> field : signedFields(params).entrySet()) {
			fields.add(new BasicNameValuePair(field.getKey(), field.getValue()));
		}
		return post(path, new UrlEncodedFormEntity(fields, UTF_8));
	}

	/**
	 * Posts params as multipart/form-data with the file under FILE_FIELD (left out when file is
	 * null). Returns the answer, or null as GetResultByParam.
	 */
	public static String GetResultByParamPic(String path, Map<String, String> params, File file) {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(UTF_8);
		ContentType text = ContentType.create("text/plain", UTF_8);
		for (Map.Entry<String, String> field : signedFields(params).entrySet()) {
			builder.addTextBody(field.getKey(), field.getValue() == null ? "" : field.getValue(), text);
		}
		if (file != null) {
			builder.addBinaryBody(FILE_FIELD, file);
		}
		return post(path, builder.build());
	}

	/**
	 * The three signing fields followed by params.
	 */
	private static Map<String, String> signedFields(Map<String, String> params) {
		String nonce = String.valueOf(Tool.getRandomLong());
		long timestamp = System.currentTimeMillis();
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("nonce", nonce);
		fields.put("signature", getSecurityCode(timestamp, nonce));
		fields.put("timestamp", String.valueOf(timestamp));
		if (params != null) {
			fields.putAll(params);
		}
		return fields;
	}

	private static String post(String path, HttpEntity entity) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(pathUrl + path).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			OutputStream os = conn.getOutputStream();
			entity.writeTo(os);
			os.close();
			if (conn.getResponseCode() != 200) {
				return null;
			}
			return new String(CommonUtils.readStream(conn.getInputStream()), UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

}
