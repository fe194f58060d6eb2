/*
 * Stand-in for the app's backend server, which can't be had (see Backend): the data it keeps in
 * memory while it runs: users, uploaded images, verification codes and the operator-set seed
 * (seed.json). Other parts keep their own collections in their own classes and reach users and
 * images through here.
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Store {

	/**
	 * One account. The public String fields are those of the app's UserDetail (the answer of
	 * /api/user/getdetail is this object as JSON) plus the settings of UserConfig and the community
	 * fields of the user cards; transient fields stay out of the JSON.
	 */
	public static class User {
		public String user_id, name, phone, sign = "", email = "", birthday = "", gender = "",
				image_id = "", image_url = "", original_image_url = "", company = "", company_id = "",
				company_industry_id = "", community_id = "", job = "", city_id = "", district_id = "",
				hometown_city_id = "", supply_industry_level = "", demand_industry_level = "",
				product_id = "", product_name = "", product_desc = "", product_image_id = "",
				product_image_url = "", percentage = "0", font_size_id = "",
				is_company_authenticated = "0", is_person_authenticated = "0";
		public List<Map<String, String>> hobbies = new ArrayList<Map<String, String>>();
		public String mobile_visibility = "1", email_visibility = "1", friend_verification = "1",
				personal_reminder = "1", community_reminder = "1";
		public String coc_id = "", coc_name = "", association_id = "", association_name = "";
		/** As sent by the app (compared as sent). */
		public transient String password;
		/** Push token from /api/push/register, null when cancelled. */
		public transient String token;
		public transient int shareCount;
		/** memo_user_id → the remark name this user gave that user. */
		public transient Map<String, String> memoNames = new HashMap<String, String>();

		/**
		 * The user card that PersonCard, PhoneBook, BlackList and CommunityMembrtList rows share
		 * (callers add or rename the id key they need).
		 */
		public Map<String, Object> card() {
			return Backend.map("user_id", user_id, "name", name, "image_id", image_id, "image_url", image_url,
					"company_name", company, "job", job, "industry_id", company_industry_id, "coc_id", coc_id,
					"coc_name", coc_name, "association_id", association_id, "association_name",
					association_name, "is_company_authenticated", is_company_authenticated,
					"is_person_authenticated", is_person_authenticated);
		}
	}

	/** An uploaded file (/api/image/upload), served back at Store.imageUrl(id). */
	public static class Image {
		public String id, user_id, type_id, name;
		public byte[] data;
	}

	/** This server's address, e.g. http://127.0.0.1:8900 (set by Backend.start). */
	public String base = "";
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, Image> images = new HashMap<String, Image>();
	/** account + ":" + type_id → the last code sent. */
	public final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	/** account + ":" + type_id of codes that /api/verifycode/check accepted. */
	public final Set<String> checked = new HashSet<String>();
	/** Company authentications: community_id, user_id, name, intro, city_id, ... */
	public final List<Map<String, String>> companies = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> personAuthentications = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
	/** software id → times /api/software/increase was called. */
	public final Map<String, Integer> softwareCount = new HashMap<String, Integer>();
	/** seed.json: operator-set data (versions, software, ...). */
	public final JsonObject seed = loadSeed();
	private final Map<String, Integer> counters = new HashMap<String, Integer>();

	/** The next id of a kind ("user", "image", "community", ...): "1", "2", ... */
	public synchronized String newId(String kind) {
		Integer n = counters.get(kind);
		n = n == null ? 1 : n + 1;
		counters.put(kind, n);
		return String.valueOf(n);
	}

	public User user(String id) {
		return id == null ? null : users.get(id);
	}

	public User userByPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	public User addUser(String phone, String password, String name) {
		User u = new User();
		u.user_id = newId("user");
		u.phone = phone;
		u.password = password;
		u.name = name;
		users.put(u.user_id, u);
		return u;
	}

	/** The last verification code sent to account for type_id (1 register, 2 reset password). */
	public String code(String account, String typeId) {
		return codes.get(account + ":" + typeId);
	}

	public Image addImage(String userId, String typeId, String name, byte[] data) {
		Image i = new Image();
		i.id = newId("image");
		i.user_id = userId;
		i.type_id = typeId;
		i.name = name;
		i.data = data;
		images.put(i.id, i);
		return i;
	}

	/** The URL that serves image id, "" when there is no such image. */
	public String imageUrl(String id) {
		return id != null && images.containsKey(id) ? base + "/image?id=" + id : "";
	}

	/** [{image_id, image_url, original_image_url}] for comma-joined image ids (unknown ids left out). */
	public List<Map<String, Object>> images(String ids) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		if (ids != null) {
			for (String id : ids.split(",")) {
				String url = imageUrl(id.trim());
				if (url.length() > 0) {
					out.add(Backend.map("image_id", id.trim(), "image_url", url, "original_image_url", url));
				}
			}
		}
		return out;
	}

	/** stubs/backend/seed.json from the source tree, else backend/seed.json on the class path. */
	private static JsonObject loadSeed() {
		try {
			File f = new File("stubs/backend/seed.json");
			if (f.exists()) {
				return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), "UTF-8")).getAsJsonObject();
			}
			InputStream in = Store.class.getResourceAsStream("/backend/seed.json");
			if (in != null) {
				return JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new JsonObject();
	}

}
