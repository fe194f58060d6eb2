/*
 * Stand-in for the app's backend server, which can't be had (see Backend): the routes of accounts
 * (verification codes, register, login, passwords), the profile, settings, image uploads, push
 * tokens, version and software lists, feedback, reports, authentications, the notification
 * overview and the reverse geocoder that location.MyLocation calls.
 */
package backend;

import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Store.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class Accounts {

	private static final SecureRandom RANDOM = new SecureRandom();

	/** Profile fields that /api/user/edit sets when sent (company_name sets company). */
	private static final List<String> EDITABLE = Arrays.asList("name", "sign", "gender", "birthday", "email",
			"job", "city_id", "district_id", "hometown_city_id", "company_industry_id", "font_size_id");

	static void register(Backend b) {
		Map<String, Backend.Route> r = b.routes;
		r.put("/api/verifycode/send", Accounts::sendCode);
		r.put("/api/verifycode/check", Accounts::checkCode);
		r.put("/api/user/checkaccount", Accounts::checkAccount);
		r.put("/api/user/register", Accounts::registerUser);
		r.put("/api/user/login", Accounts::login);
		r.put("/api/user/resetpassword", Accounts::resetPassword);
		r.put("/api/user/modifypassword", Accounts::modifyPassword);
		r.put("/api/user/getdetail", Accounts::detail);
		r.put("/api/user/edit", Accounts::edit);
		r.put("/api/user/setphoto", Accounts::setPhoto);
		r.put("/api/user/list", Accounts::list);
		r.put("/api/user/addmemoname", Accounts::addMemoName);
		r.put("/api/user/checkauthenticated", req -> {
			User u = req.user();
			return Backend.ok(Arrays.asList(Backend.map("is_person_authenticated", u.is_person_authenticated,
					"is_company_authenticated", u.is_company_authenticated)));
		});
		r.put("/api/user/getsharecount", req -> {
			User u = req.user();
			return Backend.ok(Backend.map("user_id", u.user_id, "share_count", String.valueOf(u.shareCount)));
		});
		r.put("/api/user/setsharecount", req -> {
			req.user().shareCount++;
			return Backend.result("0");
		});
		r.put("/api/userconfig/get", req -> {
			User u = req.user();
			return Backend.ok(Backend.map("mobile_visibility", u.mobile_visibility, "email_visibility",
					u.email_visibility, "friend_verification", u.friend_verification, "personal_reminder",
					u.personal_reminder, "community_reminder", u.community_reminder));
		});
		r.put("/api/userconfig/edit", req -> {
			User u = req.user();
			for (String flag : Arrays.asList("mobile_visibility", "email_visibility", "friend_verification",
					"personal_reminder", "community_reminder")) {
				if (req.param(flag) != null) {
					User.class.getField(flag).set(u, req.param(flag));
				}
			}
			return Backend.result("0");
		});
		r.put("/api/userhobby/edit", req -> {
			User u = req.user();
			u.hobbies.clear();
			for (String id : req.param("hobby_ids", "").split(",")) {
				if (id.trim().length() > 0) {
					Map<String, String> hobby = new HashMap<String, String>();
					hobby.put("hobby_id", id.trim());
					u.hobbies.add(hobby);
				}
			}
			return Backend.result("0");
		});
		r.put("/api/image/upload", Accounts::upload);
		r.put("/image", req -> {
			Store.Image i = req.store.images.get(req.param("id"));
			return i == null ? null : new Backend.Bytes(i.data, contentType(i.name));
		});
		r.put("/api/push/register", req -> {
			req.user().token = req.need("token");
			return Backend.result("0");
		});
		r.put("/api/push/cancel", req -> {
			req.user(); // sent by a signed-in user, as /api/push/register
			for (User u : req.store.users.values()) {
				if (u.token != null && (u.token.equals(req.param("token")) || u.user_id.equals(req.param("user_id")))) {
					u.token = null;
				}
			}
			return Backend.result("0");
		});
		r.put("/api/currentversion/check", req -> {
			JsonObject versions = req.store.seed.getAsJsonObject("versions");
			JsonElement v = versions == null ? null : versions.get(req.param("type", ""));
			if (v == null) {
				throw new Fail("4");
			}
			return Backend.ok(Arrays.asList(v));
		});
		r.put("/api/software/list", Accounts::softwareList);
		r.put("/api/software/increase", req -> {
			String id = req.need("id");
			for (JsonElement app : software(req.store)) {
				if (id.equals(app.getAsJsonObject().get("id").getAsString())) {
					Integer n = req.store.softwareCount.get(id);
					req.store.softwareCount.put(id, n == null ? 1 : n + 1);
					return Backend.result("0");
				}
			}
			throw new Fail("4");
		});
		r.put("/api/feedback/add", req -> {
			req.need("content");
			req.store.feedback.add(fields(req, "user_id", "contact", "content"));
			return Backend.result("0");
		});
		r.put("/api/report/add", req -> {
			req.user();
			if (req.store.user(req.need("reported_user_id")) == null) {
				throw new Fail("4");
			}
			req.store.reports.add(fields(req, "user_id", "reported_user_id", "type", "image_ids"));
			return Backend.result("0");
		});
		r.put("/api/personauthentication/add", Accounts::personAuthentication);
		r.put("/api/companyauthentication/checkname", req -> {
			return Backend.result(company(req.store, req.need("name").trim()) == null ? "0" : "28");
		});
		r.put("/api/companyauthentication/add", Accounts::companyAuthentication);
		r.put("/api/notification/getlatest", req -> getLatest(req.backend, req.user()));
		r.put("/geocoder", Accounts::geocoder);
	}

	/** {account, type_id}: type 1 (register) needs a free account, type 2 (reset) a registered one. */
	static Object sendCode(Req r) throws Fail {
		String account = r.need("account"), type = r.need("type_id");
		User u = r.store.userByPhone(account);
		if ("1".equals(type) && u != null) {
			throw new Fail("5");
		}
		if ("2".equals(type) && u == null) {
			throw new Fail("4");
		}
		String code = String.format("%04d", RANDOM.nextInt(10000)); // the screens take 4 digits
		r.store.codes.put(account + ":" + type, code);
		r.store.checked.remove(account + ":" + type);
		// The code is only printed to this process's stderr, so a tester reads it from the log,
		// unlike an SMS verification service, which delivers it to the phone.
		System.err.println("verification code for " + account + " (type " + type + "): " + code);
		return Backend.result("0");
	}

	/** {account, type_id, code} */
	static Object checkCode(Req r) throws Fail {
		String key = r.need("account") + ":" + r.need("type_id");
		if (!r.need("code").equals(r.store.codes.get(key))) {
			throw new Fail("3");
		}
		r.store.checked.add(key);
		return Backend.result("0");
	}

	/** {account}: "0" while the account is free. */
	static Object checkAccount(Req r) throws Fail {
		return Backend.result(r.store.userByPhone(r.need("account")) == null ? "0" : "5");
	}

	/** {account, password, name}, after the account's type 1 code was checked. */
	static Object registerUser(Req r) throws Fail {
		String account = r.need("account"), password = r.need("password"), name = r.need("name");
		if (r.store.userByPhone(account) != null) {
			throw new Fail("5");
		}
		if (!r.store.checked.remove(account + ":1")) {
			throw new Fail("3");
		}
		r.store.codes.remove(account + ":1");
		return userId(r.store.addUser(account, password, name));
	}

	/** {account, password} */
	static Object login(Req r) throws Fail {
		User u = r.store.userByPhone(r.need("account"));
		if (u == null) {
			throw new Fail("4");
		}
		if (!u.password.equals(r.need("password"))) {
			throw new Fail("3");
		}
		return userId(u);
	}

	/** {account, password, verify_code}: the code of /api/verifycode/send type 2. */
	static Object resetPassword(Req r) throws Fail {
		String account = r.need("account"), password = r.need("password");
		User u = r.store.userByPhone(account);
		if (u == null) {
			throw new Fail("4");
		}
		if (!r.need("verify_code").equals(r.store.codes.get(account + ":2"))) {
			throw new Fail("3");
		}
		r.store.codes.remove(account + ":2");
		u.password = password;
		return userId(u);
	}

	/** {user_id, password (the old one), new_password} */
	static Object modifyPassword(Req r) throws Fail {
		User u = r.user();
		if (!u.password.equals(r.need("password"))) {
			throw new Fail("3");
		}
		u.password = r.need("new_password");
		return Backend.result("0");
	}

	static Object userId(User u) {
		return Backend.ok(Arrays.asList(Backend.map("user_id", u.user_id, "user_name", u.name, "image_url",
				u.image_url)));
	}

	/**
	 * {user_id, request_type}: UserDetail, with percentage = share of the profile filled in and "0"
	 * for an unset city_id or district_id.
	 */
	static Object detail(Req r) throws Fail {
		User u = r.user();
		String[] profile = { u.name, u.sign, u.gender, u.birthday, u.email, u.image_id, u.company, u.job,
				u.city_id, u.hometown_city_id, u.company_industry_id, u.hobbies.isEmpty() ? "" : "1" };
		int filled = 0;
		for (String f : profile) {
			filled += f == null || f.length() == 0 ? 0 : 1;
		}
		u.percentage = String.valueOf(filled * 100 / profile.length);
		// The app reads an unset city or district as "0" (MyInfoEdit, MyProductActivity).
		JsonObject out = r.backend.gson.toJsonTree(u).getAsJsonObject();
		for (String id : new String[] { "city_id", "district_id" }) {
			if (out.get(id).getAsString().length() == 0) {
				out.addProperty(id, "0");
			}
		}
		return Backend.ok(Arrays.asList(out));
	}

	/**
	 * {user_id} and any of EDITABLE, company_name, phone (the login account: not empty, not another
	 * user's) or industry_level1..4 (the deepest one sent becomes company_industry_id).
	 */
	static Object edit(Req r) throws Exception {
		User u = r.user();
		if (r.param("name") != null) {
			r.need("name");
		}
		if (r.param("phone") != null) {
			User other = r.store.userByPhone(r.need("phone"));
			if (other != null && other != u) {
				throw new Fail("5");
			}
			u.phone = r.param("phone");
		}
		for (int level = 4; level >= 1; level--) {
			if (r.param("industry_level" + level, "").length() > 0) {
				u.company_industry_id = r.param("industry_level" + level);
				break;
			}
		}
		for (String field : EDITABLE) {
			if (r.param(field) != null) {
				User.class.getField(field).set(u, r.param(field));
			}
		}
		if (r.param("company_name") != null) {
			u.company = r.param("company_name");
		}
		return Backend.result("0");
	}

	/** {user_id, image_id}: an uploaded image becomes the avatar. */
	static Object setPhoto(Req r) throws Fail {
		User u = r.user();
		String id = r.need("image_id");
		if (!r.store.images.containsKey(id)) {
			throw new Fail("4");
		}
		u.image_id = id;
		u.image_url = u.original_image_url = r.store.imageUrl(id);
		return Backend.result("0");
	}

	/**
	 * {user_id, request_type, page_size, page_num, search_key?, city_id?, district_id?, industry_id?}:
	 * PersonCard rows of the other users. Type 1 filters by the sent keys and answers "4" for an
	 * empty page; type 2 (推荐好友) takes the users of the same city, type 3 (同行好友) those of the
	 * same company industry, and answers an empty page with "0" and no rows.
	 */
	static Object list(Req r) throws Fail {
		User me = r.user();
		String type = r.param("request_type", "1");
		String key = r.param("search_key", ""), city = r.param("city_id", ""), district = r.param("district_id", ""),
				industry = r.param("industry_id", "");
		if ("2".equals(type)) {
			city = me.city_id;
		} else if ("3".equals(type)) {
			industry = me.company_industry_id;
			if (industry.length() == 0) {
				industry = "none";
			}
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (User u : r.store.users.values()) {
			if (u != me && (u.name.contains(key) || u.phone.equals(key)) && matches(city, u.city_id)
					&& matches(district, u.district_id) && matches(industry, u.company_industry_id)) {
				rows.add(u.card());
			}
		}
		rows = r.page(rows);
		return "1".equals(type) ? Backend.list(rows) : Backend.ok(rows);
	}

	private static boolean matches(String wanted, String value) {
		return wanted == null || wanted.length() == 0 || wanted.equals(value);
	}

	/** {user_id, memo_user_id, name}: an empty name removes the remark. */
	static Object addMemoName(Req r) throws Fail {
		User u = r.user();
		String other = r.need("memo_user_id");
		if (r.store.user(other) == null) {
			throw new Fail("4");
		}
		String name = r.param("name", "").trim();
		if (name.length() == 0) {
			u.memoNames.remove(other);
		} else {
			u.memoNames.put(other, name);
		}
		return Backend.result("0");
	}

	/** {user_id?, type_id} + file: Image {image_id} (and its URL). */
	static Object upload(Req r) throws Fail {
		if (r.file() == null) {
			throw new Fail("1");
		}
		Store.Image i = r.store.addImage(r.param("user_id"), r.param("type_id"), r.fileName(), r.file());
		String url = r.store.imageUrl(i.id);
		return Backend.ok(Arrays.asList(Backend.map("image_id", i.id, "image_url", url, "original_image_url", url)));
	}

	static String contentType(String name) {
		String n = name == null ? "" : name.toLowerCase();
		return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
				: n.endsWith(".amr") ? "audio/amr" : "application/octet-stream";
	}

	private static JsonArray software(Store s) {
		JsonArray apps = s.seed.getAsJsonArray("software");
		return apps == null ? new JsonArray() : apps;
	}

	/** {request_type, ref_id}: the 10 apps after the one with id ref_id ("0": from the start). */
	static Object softwareList(Req r) {
		JsonArray apps = software(r.store);
		String ref = r.param("ref_id", "0");
		int from = 0;
		for (int i = 0; i < apps.size(); i++) {
			if (ref.equals(apps.get(i).getAsJsonObject().get("id").getAsString())) {
				from = i + 1;
			}
		}
		List<JsonElement> page = new ArrayList<JsonElement>();
		for (int i = from; i < apps.size() && page.size() < 10; i++) {
			page.add(apps.get(i));
		}
		return Backend.list(page);
	}

	private static Map<String, String> fields(Req r, String... names) {
		Map<String, String> m = new HashMap<String, String>();
		for (String name : names) {
			m.put(name, r.param(name));
		}
		return m;
	}

	/** {user_id, name, idcard, image_ids}: under review ("2") until decided; "21" when already sent. */
	static Object personAuthentication(Req r) throws Fail {
		User u = r.user();
		r.need("name");
		r.need("idcard");
		if (!"0".equals(u.is_person_authenticated)) {
			throw new Fail("21");
		}
		r.store.personAuthentications.add(fields(r, "user_id", "name", "idcard", "image_ids"));
		u.is_person_authenticated = "2";
		return Backend.result("0");
	}

	static Map<String, String> company(Store s, String name) {
		for (Map<String, String> c : s.companies) {
			if (c.get("name").equals(name)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * {user_id, name, intro, city_id, district_id, industry_id, logo_id, image_ids?}: CreataCommunity
	 * {community_id}. One company per user ("18"), names unique ("25"); under review ("2").
	 */
	static Object companyAuthentication(Req r) throws Fail {
		User u = r.user();
		String name = r.need("name").trim();
		for (Map<String, String> c : r.store.companies) {
			if (c.get("user_id").equals(u.user_id)) {
				throw new Fail("18");
			}
		}
		if (company(r.store, name) != null) {
			throw new Fail("25");
		}
		Map<String, String> c = fields(r, "user_id", "intro", "city_id", "district_id", "industry_id", "logo_id",
				"image_ids", "authentication_image_ids");
		c.put("name", name);
		c.put("community_id", r.store.newId("community"));
		r.store.companies.add(c);
		u.company_id = c.get("community_id");
		u.is_company_authenticated = "2";
		return Backend.ok(Arrays.asList(Backend.map("community_id", c.get("community_id"))));
	}

	/**
	 * {user_id, request_type}: BusinessMsgNotificationList. data[0] is the type "1" header (count,
	 * new_updates), then the rows that each registered Backend.Notices adds; total is the sum of
	 * all counts.
	 */
	static Object getLatest(Backend b, User u) throws Exception {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		data.add(Backend.map("type", "1", "count", "0", "new_updates", "0"));
		for (Backend.Notices n : b.notices) {
			n.add(u, data);
		}
		int total = 0;
		for (Map<String, Object> entry : data) {
			total += count(entry);
			for (String nested : Arrays.asList("chat", "reminder")) {
				if (entry.get(nested) instanceof List) {
					for (Object row : (List<?>) entry.get(nested)) {
						total += count((Map<?, ?>) row);
					}
				}
			}
		}
		Map<String, Object> answer = Backend.map("result", "0", "total", String.valueOf(total));
		answer.put("data", data);
		return answer;
	}

	private static int count(Map<?, ?> row) {
		try {
			return Integer.parseInt(String.valueOf(row.get("count")));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * GET /geocoder?location=lat,lng: the answer MyLocation parses (FormatLocation), for the city of
	 * src/main/assets/citys.xml nearest to the point and that city's first district.
	 */
	static Object geocoder(Req r) throws Exception {
		String[] at = r.need("location").split(",");
		double lat = Double.parseDouble(at[0].trim()), lng = Double.parseDouble(at[1].trim());
		NodeList tables = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/assets/citys.xml")).getElementsByTagName("table");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; i < tables.getLength(); i++) {
			NodeList columns = ((Element) tables.item(i)).getElementsByTagName("column");
			Map<String, String> row = new HashMap<String, String>();
			for (int j = 0; j < columns.getLength(); j++) {
				row.put(((Element) columns.item(j)).getAttribute("name"), columns.item(j).getTextContent().trim());
			}
			rows.add(row);
		}
		Map<String, String> city = null;
		double best = Double.MAX_VALUE;
		for (Map<String, String> row : rows) {
			if (row.containsKey("latitude") && row.containsKey("longitude")) {
				double dLat = Double.parseDouble(row.get("latitude")) - lat;
				double dLng = (Double.parseDouble(row.get("longitude")) - lng) * Math.cos(Math.toRadians(lat));
				if (dLat * dLat + dLng * dLng < best) {
					best = dLat * dLat + dLng * dLng;
					city = row;
				}
			}
		}
		if (city == null) {
			throw new Fail("4");
		}
		// The district is the first row whose parent_id is the nearest city's id, whatever the
		// point, and street and street_number stay empty, whereas a reverse geocoder answers with
		// the district and street that contain the point.
		String district = "";
		for (Map<String, String> row : rows) {
			if (city.get("id").equals(row.get("parent_id")) && district.length() == 0) {
				district = row.get("title");
			}
		}
		String province = city.containsKey("province") ? city.get("province") : "";
		String place = (province.equals(city.get("title")) ? "" : province) + city.get("title") + district;
		return Backend.map("status", "OK", "result", Backend.map("location", Backend.map("lng", at[1].trim(),
				"lat", at[0].trim()), "formatted_address", place, "business", "",
				"addressComponent", Backend.map("city", city.get("title"), "district", district, "province",
				province, "street", "", "street_number", ""), "cityCode", city.get("id")));
	}

}
