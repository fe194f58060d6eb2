/*
 * Stand-in for the app's backend server, which can't be had (see Backend): the routes of personal
 * dynamics (商圈) and their comments, the operator's news (seed.json "news"), business
 * opportunities, products and supply and demand posts, and their rows of
 * /api/notification/getlatest. The app saves its 需求 (demand) screens through /api/supply/* and its
 * 供应 (supply) screens through /api/demand/*; each path is served as called: a /api/supply/save
 * post sets the user's supply_industry_level and is listed by /api/supply/list.
 * Times are epoch seconds, as the app's lists read them.
 */
package backend;

import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Store.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class Posts {

	/** A dynamic: type "1" own text and images, "2" a forward of refer, "3" a shared activity. */
	static class Dynamic {
		String id, user_id, type, content, image_ids;
		long time;
		int seq;
		Dynamic refer;
		Map<String, Object> sharing;
		final List<Comment> comments = new ArrayList<Comment>();
	}

	static class Comment {
		String id, user_id, replied_user_id, content;
		long time;
		int seq;
		Dynamic dynamic;
	}

	/** A supply or demand post (one per user and path) or a product (one per user): the sent fields. */
	static class Post {
		String id, user_id;
		final Map<String, String> f = new HashMap<String, String>();
		long time;
		int seq;

		String get(String name) {
			String v = f.get(name);
			return v == null ? "" : v;
		}

		/** The id of the deepest industry level sent. */
		String industry() {
			for (int level = 4; level > 0; level--) {
				if (get("industry_level" + level).length() > 0) {
					return get("industry_level" + level);
				}
			}
			return "";
		}
	}

	/** What a user has seen: seq marks of comments, updates and opportunities, times of news. */
	static class Seen {
		int comments, commentsBefore, updates, opportunities, opportunitiesCleared;
		long news, newsCleared;
	}

	private static final Map<Backend, Posts> ALL = Collections.synchronizedMap(new WeakHashMap<Backend, Posts>());
	private static final String[] LEVELS = { "industry_level1", "industry_level2", "industry_level3",
			"industry_level4" };

	final Store store;
	final List<Dynamic> dynamics = new ArrayList<Dynamic>();
	/** user_id → post, for /api/supply/save and /api/demand/save. */
	final Map<String, Post> supply = new LinkedHashMap<String, Post>(), demand = new LinkedHashMap<String, Post>();
	/** product_id → product. */
	final Map<String, Post> products = new LinkedHashMap<String, Post>();
	final Map<String, Seen> seen = new HashMap<String, Seen>();
	private Map<String, String> industryTitles;
	private int tick;

	Posts(Store store) {
		this.store = store;
	}

	static void register(Backend b) {
		final Posts p = new Posts(b.store);
		ALL.put(b, p);
		Map<String, Backend.Route> r = b.routes;
		r.put("/api/userdynamic/add", p::add);
		r.put("/api/userdynamic/forward", p::forward);
		r.put("/api/userdynamic/delete", p::delete);
		r.put("/api/userdynamic/addcomment", p::addComment);
		r.put("/api/userdynamic/deletecomment", p::deleteComment);
		r.put("/api/userdynamic/getdetail", req -> {
			req.user();
			return Backend.ok(Collections.singletonList(p.json(p.dynamic(req.need("dynamic_id")))));
		});
		r.put("/api/userdynamic/getupdates", p::updates);
		r.put("/api/userdynamic/list", p::userList);
		r.put("/api/userdynamic/getlatestcount", p::latestCount);
		r.put("/api/userdynamic/listcomments", p::listComments);
		r.put("/api/news/list", p::newsList);
		r.put("/api/news/getdetail", p::newsDetail);
		r.put("/api/news/delete", req -> {
			Seen s = p.seen(req.user());
			List<JsonObject> groups = p.newsGroups();
			s.newsCleared = s.news = groups.isEmpty() ? 0 : groups.get(0).get("seconds").getAsLong();
			return Backend.result("0");
		});
		r.put("/api/opportunity/list", p::opportunityList);
		r.put("/api/opportunity/delete", req -> {
			Seen s = p.seen(req.user());
			s.opportunitiesCleared = s.opportunities = p.tick;
			return Backend.result("0");
		});
		r.put("/api/supply/save", req -> p.save(req, p.supply, "supply_industry_level"));
		r.put("/api/demand/save", req -> p.save(req, p.demand, "demand_industry_level"));
		r.put("/api/supply/list", req -> p.postList(req, p.supply));
		r.put("/api/demand/list", req -> p.postList(req, p.demand));
		r.put("/api/product/save", p::saveProduct);
		r.put("/api/product/getdetail", p::productDetail);
		r.put("/api/product/list", p::productList);
		b.notices.add(p::notices);
	}

	/**
	 * Adds a type "3" dynamic of userId that shares an activity: sharing holds activity_id, title,
	 * address, image_id, image_url, time (for an activity saved with is_shared "1").
	 */
	static void shareActivity(Backend b, String userId, Map<String, Object> sharing) {
		Posts p = ALL.get(b);
		Dynamic d = p.newDynamic(userId, "3", "");
		d.sharing = sharing;
	}

	private int next() {
		return ++tick;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String formatted(long seconds) {
		return new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(seconds * 1000));
	}

	Seen seen(User u) {
		Seen s = seen.get(u.user_id);
		if (s == null) {
			s = new Seen();
			seen.put(u.user_id, s);
		}
		return s;
	}

	/** Whether viewer's feed shows the dynamics of author. */
	boolean sees(User viewer, String author) {
		// Friendships live in Social, which this part can't reach: every user's dynamics are public.
		return true;
	}

	// ---- dynamics -------------------------------------------------------------------------------

	private Dynamic newDynamic(String userId, String type, String content) {
		Dynamic d = new Dynamic();
		d.id = store.newId("dynamic");
		d.user_id = userId;
		d.type = type;
		d.content = content;
		d.time = now();
		d.seq = next();
		dynamics.add(d);
		return d;
	}

	Dynamic dynamic(String id) throws Fail {
		for (Dynamic d : dynamics) {
			if (d.id.equals(id)) {
				return d;
			}
		}
		throw new Fail("4");
	}

	/** {user_id, content, image_ids?}: text or images needed. */
	Object add(Req r) throws Fail {
		User u = r.user();
		String content = r.param("content", ""), ids = r.param("image_ids", "");
		if (content.trim().length() == 0 && store.images(ids).isEmpty()) {
			throw new Fail("1");
		}
		newDynamic(u.user_id, "1", content).image_ids = ids;
		return Backend.result("0");
	}

	/** {user_id, dynamic_id, content}: a type "2" dynamic referring to the forwarded one's origin. */
	Object forward(Req r) throws Fail {
		User u = r.user();
		Dynamic origin = dynamic(r.need("dynamic_id"));
		if (origin.refer != null) {
			origin = origin.refer;
		}
		newDynamic(u.user_id, "2", r.param("content", "")).refer = origin;
		return Backend.result("0");
	}

	/** {user_id, dynamic_id}: only the author's. */
	Object delete(Req r) throws Fail {
		User u = r.user();
		Dynamic d = dynamic(r.need("dynamic_id"));
		if (!d.user_id.equals(u.user_id)) {
			throw new Fail("4");
		}
		dynamics.remove(d);
		return Backend.result("0");
	}

	/** {user_id, dynamic_id, replied_user_id?, content}: PublishComment {comment_id}. */
	Object addComment(Req r) throws Fail {
		User u = r.user();
		Dynamic d = dynamic(r.need("dynamic_id"));
		Comment c = new Comment();
		c.content = r.need("content");
		c.replied_user_id = r.param("replied_user_id");
		if (c.replied_user_id != null && store.user(c.replied_user_id) == null) {
			throw new Fail("4");
		}
		c.id = store.newId("comment");
		c.user_id = u.user_id;
		c.dynamic = d;
		c.time = now();
		c.seq = next();
		d.comments.add(c);
		return Backend.ok(Collections.singletonList(Backend.map("comment_id", c.id)));
	}

	/** {user_id, comment_id}: by the comment's writer or the dynamic's author. */
	Object deleteComment(Req r) throws Fail {
		User u = r.user();
		String id = r.need("comment_id");
		for (Dynamic d : dynamics) {
			for (Comment c : d.comments) {
				if (c.id.equals(id) && (c.user_id.equals(u.user_id) || d.user_id.equals(u.user_id))) {
					d.comments.remove(c);
					return Backend.result("0");
				}
			}
		}
		throw new Fail("4");
	}

	/** [{image_id, image_url, original_image_url, square_image_url}], or null when there are none. */
	List<Map<String, Object>> images(String ids) {
		List<Map<String, Object>> images = store.images(ids);
		for (Map<String, Object> i : images) {
			i.put("square_image_url", i.get("image_url"));
		}
		return images.isEmpty() ? null : images;
	}

	/** The dynamic in the shape of UserBusinessInfoList.update / DynamicDetail.InfoList. */
	Map<String, Object> json(Dynamic d) {
		User u = store.user(d.user_id);
		Map<String, Object> m = Backend.map("dynamic_id", d.id, "type", d.type, "content", d.content,
				"create_time", String.valueOf(d.time), "user_id", u.user_id, "user_name", u.name, "user_image_id",
				u.image_id, "user_image_url", u.image_url, "images", images(d.image_ids), "sharing", d.sharing);
		if (d.refer != null) {
			m.put("refer", Backend.map("dynamic_id", d.refer.id, "user_id", d.refer.user_id, "user_name",
					store.user(d.refer.user_id).name, "content", d.refer.content, "images", images(d.refer.image_ids),
					"sharing", d.refer.sharing));
		}
		List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
		for (Comment c : d.comments) {
			comments.add(json(c));
		}
		m.put("comments", comments);
		return m;
	}

	Map<String, Object> json(Comment c) {
		User u = store.user(c.user_id);
		Map<String, Object> m = Backend.map("comment_id", c.id, "comment_content", c.content,
				"comment_create_time", String.valueOf(c.time), "comment_user_id", u.user_id, "comment_user_name",
				u.name, "comment_user_image_id", u.image_id, "comment_user_image_url", u.image_url);
		User replied = store.user(c.replied_user_id);
		if (replied != null) {
			m.putAll(Backend.map("replied_user_id", replied.user_id, "replied_user_name", replied.name,
					"replied_user_image_id", replied.image_id, "replied_user_image_url", replied.image_url));
		}
		return m;
	}

	/** {name, sign, image_id, image_url, user_id, updates: the dynamics as json(), newest first} */
	Map<String, Object> page(User u, List<Dynamic> all) {
		List<Map<String, Object>> updates = new ArrayList<Map<String, Object>>();
		for (Dynamic d : all) {
			updates.add(json(d));
		}
		return Backend.ok(Backend.map("name", u.name, "sign", u.sign, "image_id", u.image_id, "image_url",
				u.image_url, "user_id", u.user_id, "updates", updates));
	}

	/** {user_id, page_size, page_num}: the feed (own and others' dynamics that sees() allows). */
	Object updates(Req r) throws Fail {
		User u = r.user();
		List<Dynamic> feed = new ArrayList<Dynamic>();
		for (int i = dynamics.size() - 1; i >= 0; i--) {
			if (dynamics.get(i).user_id.equals(u.user_id) || sees(u, dynamics.get(i).user_id)) {
				feed.add(dynamics.get(i));
			}
		}
		if (r.page() == 1) {
			seen(u).updates = tick;
		}
		return page(u, r.page(feed));
	}

	/** {user_id (the shown user), page_size, page_num}: that user's dynamics. */
	Object userList(Req r) throws Fail {
		User u = r.user();
		List<Dynamic> own = new ArrayList<Dynamic>();
		for (int i = dynamics.size() - 1; i >= 0; i--) {
			if (dynamics.get(i).user_id.equals(u.user_id)) {
				own.add(dynamics.get(i));
			}
		}
		return page(u, r.page(own));
	}

	/** Others' comments on u's dynamics or replying to u, newest first. */
	List<Comment> commentsFor(User u) {
		List<Comment> all = new ArrayList<Comment>();
		for (Dynamic d : dynamics) {
			for (Comment c : d.comments) {
				if (!c.user_id.equals(u.user_id)
						&& (d.user_id.equals(u.user_id) || u.user_id.equals(c.replied_user_id))) {
					all.add(c);
				}
			}
		}
		Collections.sort(all, new Comparator<Comment>() {
			@Override
			public int compare(Comment a, Comment b) {
				return b.seq - a.seq;
			}
		});
		return all;
	}

	List<Comment> unread(User u) {
		List<Comment> unread = new ArrayList<Comment>();
		for (Comment c : commentsFor(u)) {
			if (c.seq > seen(u).comments) {
				unread.add(c);
			}
		}
		return unread;
	}

	/** {user_id}: NewCommentCount [{count, and the newest unread comment's name, image_id, image_url}]. */
	Object latestCount(Req r) throws Fail {
		User u = r.user();
		List<Comment> unread = unread(u);
		User last = unread.isEmpty() ? null : store.user(unread.get(0).user_id);
		return Backend.ok(Collections.singletonList(Backend.map("count", String.valueOf(unread.size()), "name",
				last == null ? "" : last.name, "image_id", last == null ? "" : last.image_id, "image_url",
				last == null ? "" : last.image_url)));
	}

	/**
	 * {user_id, page_size, page_num, request_type}: CommentList rows, each a comment with its
	 * dynamic. Type "1" all, "2" those unread when page 1 was asked; page 1 marks them read.
	 */
	Object listComments(Req r) throws Fail {
		User u = r.user();
		Seen s = seen(u);
		if (r.page() == 1) {
			s.commentsBefore = s.comments;
			s.comments = tick;
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Comment c : commentsFor(u)) {
			if (!"2".equals(r.param("request_type")) || (c.seq > s.commentsBefore && c.seq <= s.comments)) {
				Map<String, Object> row = json(c.dynamic);
				row.remove("comments");
				row.putAll(json(c));
				rows.add(row);
			}
		}
		return Backend.list(r.page(rows));
	}

	// ---- news (seed.json "news": [{time "yyyy-MM-dd HH:mm", news: [{news_id, title, ...}]}]) ----

	/** The seed's news groups, newest first, each with "seconds" added. */
	List<JsonObject> newsGroups() throws Exception {
		List<JsonObject> groups = new ArrayList<JsonObject>();
		JsonArray all = store.seed.getAsJsonArray("news");
		if (all != null) {
			for (JsonElement e : all) {
				JsonObject g = e.getAsJsonObject();
				g.addProperty("seconds", new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(g.get("time")
						.getAsString()).getTime() / 1000);
				groups.add(g);
			}
		}
		Collections.sort(groups, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(b.get("seconds").getAsLong(), a.get("seconds").getAsLong());
			}
		});
		return groups;
	}

	/** {user_id, page_size, page_num}: BusinessNews, a page of groups {formatted_time, news[]}. */
	Object newsList(Req r) throws Exception {
		User u = r.user();
		List<JsonObject> groups = newsGroups();
		if (r.page() == 1 && !groups.isEmpty()) {
			seen(u).news = groups.get(0).get("seconds").getAsLong();
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (JsonObject g : r.page(groups)) {
			List<Map<String, Object>> news = new ArrayList<Map<String, Object>>();
			for (JsonElement e : g.getAsJsonArray("news")) {
				JsonObject n = e.getAsJsonObject();
				news.add(Backend.map("news_id", n.get("news_id").getAsString(), "title", n.get("title").getAsString(),
						"is_top", text(n, "is_top", "0"), "image_id", "", "image_url", text(n, "image_url", "")));
			}
			rows.add(Backend.map("formatted_time", formatted(g.get("seconds").getAsLong()), "news", news));
		}
		return Backend.list(rows);
	}

	private static String text(JsonObject o, String name, String otherwise) {
		return o.has(name) ? o.get(name).getAsString() : otherwise;
	}

	/** {user_id, news_id}: BusinessNewsDetail [{title, formatted_time, content, images}]. */
	Object newsDetail(Req r) throws Exception {
		String id = r.need("news_id");
		for (JsonObject g : newsGroups()) {
			for (JsonElement e : g.getAsJsonArray("news")) {
				JsonObject n = e.getAsJsonObject();
				if (id.equals(n.get("news_id").getAsString())) {
					return Backend.ok(Collections.singletonList(Backend.map("title", n.get("title").getAsString(),
							"formatted_time", formatted(g.get("seconds").getAsLong()), "content",
							text(n, "content", ""), "images", n.has("images") ? n.get("images") : new JsonArray())));
				}
			}
		}
		throw new Fail("4");
	}

	// ---- supply, demand, opportunities ----------------------------------------------------------

	/** {user_id, industry_level1..4, is_gps?, longitude?, latitude?}: the user's post on this path. */
	Object save(Req r, Map<String, Post> posts, String field) throws Exception {
		User u = r.user();
		Post p = posts.get(u.user_id);
		if (p == null) {
			p = new Post();
			p.id = store.newId("post");
			p.user_id = u.user_id;
		}
		Post sent = new Post();
		for (String name : LEVELS) {
			sent.f.put(name, r.param(name, "").trim());
		}
		if (sent.industry().length() == 0) {
			throw new Fail("1");
		}
		p.f.clear();
		p.f.putAll(sent.f);
		if ("1".equals(r.param("is_gps"))) {
			p.f.put("longitude", r.param("longitude", ""));
			p.f.put("latitude", r.param("latitude", ""));
		}
		p.time = now();
		p.seq = next();
		posts.put(u.user_id, p);
		User.class.getField(field).set(u, p.industry());
		return Backend.result("0");
	}

	/** Newest first. */
	static List<Post> newest(Iterable<Post> posts) {
		List<Post> all = new ArrayList<Post>();
		for (Post p : posts) {
			all.add(p);
		}
		Collections.sort(all, new Comparator<Post>() {
			@Override
			public int compare(Post a, Post b) {
				return b.seq - a.seq;
			}
		});
		return all;
	}

	private static boolean matches(String wanted, String value) {
		return wanted == null || wanted.length() == 0 || wanted.equals(value);
	}

	/** The title of an industry id of src/main/assets/newhangye.xml ("" when unknown). */
	synchronized String industryTitle(String id) throws Exception {
		if (industryTitles == null) {
			industryTitles = new HashMap<String, String>();
			File f = new File("src/main/assets/newhangye.xml");
			if (f.exists()) {
				NodeList tables = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f)
						.getElementsByTagName("table");
				for (int i = 0; i < tables.getLength(); i++) {
					NodeList columns = ((Element) tables.item(i)).getElementsByTagName("column");
					Map<String, String> row = new HashMap<String, String>();
					for (int j = 0; j < columns.getLength(); j++) {
						row.put(((Element) columns.item(j)).getAttribute("name"), columns.item(j).getTextContent().trim());
					}
					industryTitles.put(row.get("id"), row.get("title"));
				}
			}
		}
		String title = industryTitles.get(id);
		return title == null ? "" : title;
	}

	/** Whether the search key is empty or in one of the texts or the titles of the post's levels. */
	boolean found(String key, Post p, String... texts) throws Exception {
		if (key == null || key.trim().length() == 0) {
			return true;
		}
		for (String t : texts) {
			if (t != null && t.contains(key.trim())) {
				return true;
			}
		}
		for (String level : LEVELS) {
			if (p.get(level).length() > 0 && industryTitle(p.get(level)).contains(key.trim())) {
				return true;
			}
		}
		return false;
	}

	/** Km from the request's longitude/latitude (with is_gps "1") to the post's, or null. */
	static Double distance(Req r, Post p) {
		try {
			if (!"1".equals(r.param("is_gps"))) {
				return null;
			}
			double lat1 = Math.toRadians(Double.parseDouble(r.param("latitude")));
			double lat2 = Math.toRadians(Double.parseDouble(p.get("latitude")));
			double dLng = Math.toRadians(Double.parseDouble(p.get("longitude")) - Double.parseDouble(r.param("longitude")));
			double c = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLng);
			return 6371 * Math.acos(Math.max(-1, Math.min(1, c)));
		} catch (Exception e) {
			return null;
		}
	}

	/** Rows, nearest first when distances are given (those without one last), else as they are. */
	static List<Map<String, Object>> byDistance(List<Map<String, Object>> rows, final Map<Map<String, Object>, Double> km) {
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				Double x = km.get(a), y = km.get(b);
				return x == null ? (y == null ? 0 : 1) : y == null ? -1 : Double.compare(x, y);
			}
		});
		for (Map.Entry<Map<String, Object>, Double> e : km.entrySet()) {
			e.getKey().put("distance", String.format("%.1f", e.getValue()));
		}
		return rows;
	}

	/**
	 * {user_id, page_size, page_num, search_key, city_id, district_id, is_gps?, longitude?,
	 * latitude?}: DeMand rows of the posts on this path, by the poster's city and district.
	 */
	Object postList(Req r, Map<String, Post> posts) throws Exception {
		r.user();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Map<Map<String, Object>, Double> km = new IdentityHashMap<Map<String, Object>, Double>();
		for (Post p : newest(posts.values())) {
			User u = store.user(p.user_id);
			if (matches(r.param("city_id"), u.city_id) && matches(r.param("district_id"), u.district_id)
					&& found(r.param("search_key"), p, u.name, u.company)) {
				Map<String, Object> row = Backend.map("id", p.id, "user_id", u.user_id, "name", u.name, "image_id",
						u.image_id, "image_url", u.image_url, "company", u.company, "industry_level4", p.industry(),
						"update_time", String.valueOf(p.time));
				rows.add(row);
				Double d = distance(r, p);
				if (d != null) {
					km.put(row, d);
				}
			}
		}
		return Backend.list(r.page(byDistance(rows, km)));
	}

	/**
	 * The posts that are opportunities for u: on /api/supply/* (request_type "1") those of others
	 * in the level-3 industry of u's /api/demand/* post, on /api/demand/* ("2") those in that of
	 * u's /api/supply/* post. Newest first.
	 */
	List<Post> opportunities(User u, String type) {
		Post mine = ("1".equals(type) ? demand : supply).get(u.user_id);
		List<Post> out = new ArrayList<Post>();
		if (mine != null && mine.get("industry_level3").length() > 0) {
			for (Post p : newest(("1".equals(type) ? supply : demand).values())) {
				if (!p.user_id.equals(u.user_id) && p.get("industry_level3").equals(mine.get("industry_level3"))) {
					out.add(p);
				}
			}
		}
		return out;
	}

	/** {user_id, page_size, page_num, request_type}: BusinessInfo rows. */
	Object opportunityList(Req r) throws Fail {
		User me = r.user();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Post p : opportunities(me, r.param("request_type", "1"))) {
			User u = store.user(p.user_id);
			rows.add(Backend.map("user_id", u.user_id, "name", u.name, "image_id", u.image_id, "image_url",
					u.image_url, "company", u.company, "industry_level", p.industry(), "formatted_time",
					formatted(p.time)));
		}
		if (r.page() == 1) {
			seen(me).opportunities = tick;
		}
		return Backend.list(r.page(rows));
	}

	// ---- products (one per user) ---------------------------------------------------------------

	/**
	 * {user_id, name, desc, industry_level1..4, model_id, city_id, district_id, is_gps, longitude,
	 * latitude, price, image_ids?}: creates or replaces the user's product.
	 */
	Object saveProduct(Req r) throws Fail {
		User u = r.user();
		r.need("name");
		Post p = products.get(u.product_id);
		if (p == null) {
			p = new Post();
			p.id = store.newId("product");
			p.user_id = u.user_id;
			products.put(p.id, p);
		}
		p.f.clear();
		for (String name : new String[] { "name", "desc", "industry_level1", "industry_level2", "industry_level3",
				"industry_level4", "model_id", "city_id", "district_id", "longitude", "latitude", "price",
				"image_ids" }) {
			p.f.put(name, r.param(name, "").trim());
		}
		p.time = now();
		p.seq = next();
		List<Map<String, Object>> images = store.images(p.get("image_ids"));
		u.product_id = p.id;
		u.product_name = p.get("name");
		u.product_desc = p.get("desc");
		u.product_image_id = images.isEmpty() ? "" : (String) images.get(0).get("image_id");
		u.product_image_url = images.isEmpty() ? "" : (String) images.get(0).get("image_url");
		return Backend.result("0");
	}

	/** {user_id?, product_id}: ProductDetail, the product with its owner's card. */
	Object productDetail(Req r) throws Fail {
		Post p = products.get(r.need("product_id"));
		if (p == null) {
			throw new Fail("4");
		}
		User u = store.user(p.user_id);
		Map<String, Object> m = Backend.map("user_id", u.user_id, "user_name", u.name, "job", u.job, "company",
				u.company, "industry_id", u.company_industry_id, "image_id", u.image_id, "image_url", u.image_url,
				"is_company_authenticated", u.is_company_authenticated, "is_person_authenticated",
				u.is_person_authenticated, "coc_id", u.coc_id, "coc_name", u.coc_name, "association_id",
				u.association_id, "association_name", u.association_name, "images", store.images(p.get("image_ids")));
		for (Map.Entry<String, String> e : p.f.entrySet()) {
			m.put(e.getKey(), e.getValue());
		}
		return Backend.ok(Collections.singletonList(m));
	}

	/**
	 * {user_id, page_size, page_num, search_key, city_id, district_id, is_gps?, longitude?,
	 * latitude?}: Product rows, by the product's city and district.
	 */
	Object productList(Req r) throws Exception {
		r.user();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Map<Map<String, Object>, Double> km = new IdentityHashMap<Map<String, Object>, Double>();
		for (Post p : newest(products.values())) {
			if (matches(r.param("city_id"), p.get("city_id")) && matches(r.param("district_id"), p.get("district_id"))
					&& found(r.param("search_key"), p, p.get("name"), p.get("desc"))) {
				List<Map<String, Object>> images = store.images(p.get("image_ids"));
				Map<String, Object> row = Backend.map("product_id", p.id, "name", p.get("name"), "price",
						p.get("price"), "image_id", images.isEmpty() ? "" : images.get(0).get("image_id"), "image_url",
						images.isEmpty() ? "" : images.get(0).get("image_url"));
				rows.add(row);
				Double d = distance(r, p);
				if (d != null) {
					km.put(row, d);
				}
			}
		}
		return Backend.list(r.page(byDistance(rows, km)));
	}

	// ---- /api/notification/getlatest -----------------------------------------------------------

	/**
	 * The 商圈 header (data[0]: unread comments, new_updates "1" when others' dynamics came since
	 * the feed's last page 1), row "4" of opportunities and row "6" of news, each until deleted.
	 */
	void notices(User u, List<Map<String, Object>> data) throws Exception {
		Seen s = seen(u);
		data.get(0).put("count", String.valueOf(unread(u).size()));
		String newUpdates = "0";
		for (Dynamic d : dynamics) {
			if (d.seq > s.updates && !d.user_id.equals(u.user_id) && sees(u, d.user_id)) {
				newUpdates = "1";
			}
		}
		data.get(0).put("new_updates", newUpdates);

		List<Post> opportunities = new ArrayList<Post>(opportunities(u, "1"));
		opportunities.addAll(opportunities(u, "2"));
		opportunities = newest(opportunities);
		if (!opportunities.isEmpty() && opportunities.get(0).seq > s.opportunitiesCleared) {
			int count = 0;
			for (Post p : opportunities) {
				count += p.seq > s.opportunities ? 1 : 0;
			}
			Post last = opportunities.get(0);
			data.add(Backend.map("type", "4", "count", String.valueOf(count), "time", String.valueOf(last.time),
					"formatted_time", formatted(last.time), "message", store.user(last.user_id).name + "发布了"
							+ (supply.containsValue(last) ? "需求" : "供应") + "：" + industryTitle(last.industry())));
		}

		List<JsonObject> groups = newsGroups();
		if (!groups.isEmpty() && groups.get(0).get("seconds").getAsLong() > s.newsCleared) {
			int count = 0;
			for (JsonObject g : groups) {
				count += g.get("seconds").getAsLong() > s.news ? 1 : 0;
			}
			long time = groups.get(0).get("seconds").getAsLong();
			JsonArray news = groups.get(0).getAsJsonArray("news");
			data.add(Backend.map("type", "6", "count", String.valueOf(count), "time", String.valueOf(time),
					"formatted_time", formatted(time), "message", news.size() == 0 ? "" : news.get(0)
							.getAsJsonObject().get("title").getAsString()));
		}
	}

}
