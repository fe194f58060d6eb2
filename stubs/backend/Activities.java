/*
 * Stand-in for the app's backend server, which can't be had (see Backend): activities (活动), their
 * participants, and the applications (to the organiser) and invitations (to the invited user) that
 * wait as activity messages until accepted, with their row in /api/notification/getlatest.
 *
 * is_open "1" shows an activity only to the organiser's friends (asked of /api/friend/check),
 * its participants and invited users; "0" to all. An activity saved with is_shared "1" becomes a
 * type "3" dynamic of the organiser (Posts). Message rows carry the would-be participant as
 * user_id. The organiser is not counted among the participants.
 */
package backend;

import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Store.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Activities {

	static class Activity {
		String activity_id, user_id, title, content = "", city_id = "", district_id = "", address = "",
				date = "", time = "", longitude = "", latitude = "", is_open = "1", is_shared = "0", image_ids = "";
		final List<String> participants = new ArrayList<String>();
	}

	/** Type "1" an invitation to user_id, "2" user_id's application to the organiser. */
	static class Message {
		String id, type, activity_id, user_id;
		final long time = Social.now();
	}

	/** Fields that /api/activity/save sets and /api/activity/edit sets when sent. */
	private static final List<String> FIELDS = Arrays.asList("title", "content", "city_id", "district_id",
			"address", "date", "time", "longitude", "latitude", "is_open", "is_shared", "image_ids");

	final Backend backend;
	final Store store;
	final Map<String, Activity> activities = new LinkedHashMap<String, Activity>();
	final List<Message> messages = new ArrayList<Message>();

	Activities(Backend backend) {
		this.backend = backend;
		this.store = backend.store;
	}

	static void register(Backend b) {
		final Activities a = new Activities(b);
		Map<String, Backend.Route> r = b.routes;
		r.put("/api/activity/save", a::save);
		r.put("/api/activity/edit", req -> {
			a.set(a.owned(req), req);
			return Backend.result("0");
		});
		r.put("/api/activity/delete", req -> {
			Activity x = a.owned(req);
			a.activities.remove(x.activity_id);
			a.messages.removeIf(m -> m.activity_id.equals(x.activity_id));
			return Backend.result("0");
		});
		r.put("/api/activity/getdetail", a::detail);
		r.put("/api/activity/list", a::list);
		r.put("/api/activity/listparticipants", req -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (String id : a.activity(req).participants) {
				Map<String, Object> row = a.store.user(id).card();
				row.put("member_user_id", id);
				rows.add(row);
			}
			return Backend.list(rows);
		});
		r.put("/api/activityapplication/add", req -> {
			User u = a.store.user(req.need("sender_id"));
			Activity x = a.activity(req);
			if (u == null) {
				throw new Fail("4");
			}
			if (u.user_id.equals(x.user_id) || x.participants.contains(u.user_id)) {
				throw new Fail("22");
			}
			if (a.pending(x, u.user_id, "2")) {
				throw new Fail("21");
			}
			a.message("2", x, u.user_id);
			return Backend.result("0");
		});
		r.put("/api/activityinvitation/add", req -> {
			Activity x = a.owned(req);
			for (String id : req.need("user_ids").split(",")) {
				id = id.trim();
				if (a.store.user(id) != null && !id.equals(x.user_id) && !x.participants.contains(id)
						&& !a.pending(x, id, "1")) {
					a.message("1", x, id);
				}
			}
			return Backend.result("0");
		});
		r.put("/api/activitymessage/list", a::messageList);
		r.put("/api/activitymessage/accept", req -> {
			String id = req.need("message_id");
			for (Message m : a.messages) {
				if (m.id.equals(id)) {
					Activity x = a.activities.get(m.activity_id);
					if (x.participants.contains(m.user_id)) {
						throw new Fail("22");
					}
					x.participants.add(m.user_id);
					a.messages.removeIf(o -> o.activity_id.equals(x.activity_id) && o.user_id.equals(m.user_id));
					return Backend.result("0");
				}
			}
			throw new Fail("4");
		});
		b.notices.add(a::notices);
	}

	/** The activity of param activity_id; Fail("4") when there is none. */
	Activity activity(Req r) throws Fail {
		Activity x = activities.get(r.need("activity_id"));
		if (x == null) {
			throw new Fail("4");
		}
		return x;
	}

	/** The activity of param activity_id when param user_id organises it, else Fail("4"). */
	Activity owned(Req r) throws Fail {
		User u = r.user();
		Activity x = activity(r);
		if (!x.user_id.equals(u.user_id)) {
			throw new Fail("4");
		}
		return x;
	}

	void set(Activity x, Req r) throws Exception {
		if (r.param("title") != null) {
			r.need("title");
		}
		for (String field : FIELDS) {
			if (r.param(field) != null) {
				Activity.class.getDeclaredField(field).set(x, r.param(field));
			}
		}
	}

	/** The first image of x as image_id, image_url ("" when it has none). */
	Map<String, Object> cover(Activity x) {
		List<Map<String, Object>> images = store.images(x.image_ids);
		return images.isEmpty() ? Backend.map("image_id", "", "image_url", "") : images.get(0);
	}

	/**
	 * {user_id, title, content, city_id, district_id, address, date, time, longitude, latitude,
	 * is_open, is_shared, image_ids?}: PublishActivityResult.
	 */
	Object save(Req r) throws Exception {
		User u = r.user();
		Activity x = new Activity();
		x.user_id = u.user_id;
		r.need("title");
		set(x, r);
		x.activity_id = store.newId("activity");
		activities.put(x.activity_id, x);
		if ("1".equals(x.is_shared)) {
			Map<String, Object> cover = cover(x);
			Posts.shareActivity(backend, u.user_id, Backend.map("activity_id", x.activity_id, "title", x.title,
					"address", x.address, "image_id", cover.get("image_id"), "image_url", cover.get("image_url"),
					"time", x.date + " " + x.time));
		}
		return Backend.ok(Arrays.asList(Backend.map("activity_id", x.activity_id)));
	}

	/** {activity_id, user_id}: ActivitDetail, with the organiser's card and joined for user_id. */
	Object detail(Req r) throws Fail {
		Activity x = activity(r);
		User o = store.user(x.user_id);
		List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
		for (String id : x.participants) {
			User u = store.user(id);
			members.add(Backend.map("image_id", u.image_id, "image_url", u.image_url, "name", u.name));
		}
		Map<String, Object> row = Backend.map("activity_id", x.activity_id, "user_id", x.user_id, "title", x.title,
				"content", x.content, "address", x.address, "date", x.date, "time", x.time, "city_id", x.city_id,
				"district_id", x.district_id, "longitude", x.longitude, "latitude", x.latitude, "is_open", x.is_open,
				"is_shared", x.is_shared, "total", String.valueOf(x.participants.size()), "joined",
				x.participants.contains(r.param("user_id", "")) ? "1" : "0", "user_name", o.name, "image_id",
				o.image_id, "image_url", o.image_url, "job", o.job, "company", o.company, "industry_id",
				o.company_industry_id, "coc_id", o.coc_id, "coc_name", o.coc_name, "association_id",
				o.association_id, "association_name", o.association_name, "is_company_authenticated",
				o.is_company_authenticated, "is_person_authenticated", o.is_person_authenticated);
		row.put("images", store.images(x.image_ids));
		row.put("member_images", members);
		return Backend.ok(Arrays.asList(row));
	}

	/**
	 * {user_id, page_size, page_num, request_type, search_key?, city_id?, district_id?, is_gps?,
	 * longitude?, latitude?}: Activity rows, newest first. Type "2" the user's own; type "1" those
	 * the user may see, by title, city and district, nearest first with distance (km) when is_gps
	 * is "1". "4" for an empty page.
	 */
	Object list(Req r) throws Fail {
		User u = r.user();
		boolean mine = "2".equals(r.param("request_type")), gps = "1".equals(r.param("is_gps"));
		String key = r.param("search_key", ""), city = r.param("city_id", ""), district = r.param("district_id", "");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		List<Activity> all = new ArrayList<Activity>(activities.values());
		Collections.reverse(all);
		for (Activity x : all) {
			if (mine ? x.user_id.equals(u.user_id) : visible(x, u.user_id) && x.title.contains(key)
					&& (city.length() == 0 || city.equals(x.city_id))
					&& (district.length() == 0 || district.equals(x.district_id))) {
				Map<String, Object> row = Backend.map("activity_id", x.activity_id, "user_id", x.user_id, "title",
						x.title, "address", x.address, "date", x.date, "time", x.time, "distance",
						gps ? distance(r.param("latitude"), r.param("longitude"), x.latitude, x.longitude) : "");
				row.putAll(cover(x));
				rows.add(row);
			}
		}
		if (gps && !mine) {
			rows.sort((a, b) -> Double.compare(km(a), km(b)));
		}
		return Backend.list(r.page(rows));
	}

	private static double km(Map<String, Object> row) {
		String d = (String) row.get("distance");
		return d.length() == 0 ? Double.MAX_VALUE : Double.parseDouble(d);
	}

	/** Great-circle distance in km with one decimal, "" when a point is missing. */
	static String distance(String lat1, String lng1, String lat2, String lng2) {
		try {
			double p1 = Math.toRadians(Double.parseDouble(lat1)), p2 = Math.toRadians(Double.parseDouble(lat2));
			double dl = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
			double c = Math.sin(p1) * Math.sin(p2) + Math.cos(p1) * Math.cos(p2) * Math.cos(dl);
			return String.format("%.1f", 6371 * Math.acos(Math.max(-1, Math.min(1, c))));
		} catch (RuntimeException e) {
			return "";
		}
	}

	boolean visible(Activity x, String userId) {
		return "0".equals(x.is_open) || x.user_id.equals(userId) || x.participants.contains(userId)
				|| pending(x, userId, "1") || friends(x.user_id, userId);
	}

	/** Whether the two users are friends, as the /api/friend/check route (Social) answers. */
	boolean friends(String userId, String otherId) {
		Backend.Route check = backend.routes.get("/api/friend/check");
		try {
			Req q = new Req(backend, "POST", "/api/friend/check");
			q.parse("user_id=" + userId + "&friend_id=" + otherId, null, new byte[0]);
			return check != null && backend.gson.toJson(check.handle(q)).contains("\"friendship\":\"1\"");
		} catch (Exception e) {
			return false;
		}
	}

	boolean pending(Activity x, String userId, String type) {
		for (Message m : messages) {
			if (m.activity_id.equals(x.activity_id) && m.user_id.equals(userId) && m.type.equals(type)) {
				return true;
			}
		}
		return false;
	}

	void message(String type, Activity x, String userId) {
		Message m = new Message();
		m.id = store.newId("activitymessage");
		m.type = type;
		m.activity_id = x.activity_id;
		m.user_id = userId;
		messages.add(m);
	}

	/** The messages that wait for u: invitations of u and applications to u's activities. */
	List<Message> pending(User u) {
		List<Message> out = new ArrayList<Message>();
		for (Message m : messages) {
			if ("1".equals(m.type) ? m.user_id.equals(u.user_id) : activities.get(m.activity_id).user_id.equals(u.user_id)) {
				out.add(m);
			}
		}
		return out;
	}

	static String text(Message m, Activity x) {
		return ("1".equals(m.type) ? "邀请您参加" : "申请参加") + x.title;
	}

	/** {user_id}: ActivityLication rows, "4" when none. */
	Object messageList(Req r) throws Fail {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Message m : pending(r.user())) {
			Activity x = activities.get(m.activity_id);
			User shown = store.user("1".equals(m.type) ? x.user_id : m.user_id);
			rows.add(Backend.map("activity_id", x.activity_id, "image_id", shown.image_id, "image_url",
					shown.image_url, "message", text(m, x), "message_id", m.id, "name", shown.name, "title", x.title,
					"type", m.type, "user_id", m.user_id));
		}
		return Backend.list(rows);
	}

	/** The user's row in /api/notification/getlatest: type "3" with the waiting messages (32). */
	void notices(User u, List<Map<String, Object>> data) {
		List<Message> pending = pending(u);
		if (!pending.isEmpty()) {
			Message newest = pending.get(pending.size() - 1);
			Activity x = activities.get(newest.activity_id);
			String text = text(newest, x);
			data.add(Backend.map("type", "3", "reminder", Arrays.asList(Backend.map("message_type", "32",
					"title", "活动验证", "message", "2".equals(newest.type) ? store.user(newest.user_id).name + text
					: store.user(x.user_id).name + text, "count", String.valueOf(pending.size()), "time",
					String.valueOf(newest.time), "formatted_time", Social.format(newest.time)))));
		}
	}

}
