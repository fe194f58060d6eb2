/*
 * Stand-in for the app's backend server, which can't be had (see Backend): communities (社群) with
 * their members and member titles (称谓), join applications and invitations (community messages)
 * and community dynamics (群动态), with their rows in /api/notification/getlatest.
 *
 * The creator manages a community and is its first member. Types: 21 商会, 22 协会, 23 公司 (the
 * company authentications of Store.companies), 24 公益, 18 圈子; a user is a member of one 商会 at
 * most ("17") and one 公司 at most ("18"). A community created with its licence images counts as
 * authenticated (no review is run); a company's follows its user's is_company_authenticated.
 * An application (to the manager) or an invitation (to the invited user) is a message until
 * accepted; accepting it makes the member, with the title of the highest level number. Message
 * rows carry the would-be member as user_id. Times are epoch seconds. Activities: Activities.java.
 */
package backend;

import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Store.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

class Communities {

	static class Community {
		String id, type_id, name, intro = "", notice = "", city_id = "", district_id = "", industry_id = "",
				logo_id = "0", image_ids = "", is_open = "1", manager_id, authenticated = "0";
		/** member user_id → title_id ("" for none), in joining order; the manager is one. */
		final Map<String, String> members = new LinkedHashMap<String, String>();
		final List<Title> titles = new ArrayList<Title>();
	}

	/** Serialized as a CommunityTitle row. */
	static class Title {
		String title_id, name, level;
	}

	/** Type "1" an invitation to user_id, "2" user_id's application to the manager. */
	static class Message {
		String id, type, community_id, user_id;
		final long time = Social.now();
	}

	static class Dynamic {
		String community_id, user_id, content, image_ids;
		List<String> receivers = new ArrayList<String>();
		/** Receivers who have not listed it yet; users who deleted its overview row. */
		final Set<String> unread = new HashSet<String>(), removed = new HashSet<String>();
		final long time = Social.now();
	}

	/** The default titles of a new community, from level 1 down. */
	private static final String[] TITLES = { "会长", "副会长", "理事", "会员" };
	private static final Map<Backend, Communities> ALL = new WeakHashMap<Backend, Communities>();

	final Store store;
	final Map<String, Community> communities = new LinkedHashMap<String, Community>();
	/** Company community ids already taken over from Store.companies (deleted ones stay here). */
	final Set<String> companies = new HashSet<String>();
	final List<Message> messages = new ArrayList<Message>();
	final List<Dynamic> dynamics = new ArrayList<Dynamic>();

	Communities(Store store) {
		this.store = store;
	}

	static void register(Backend b) {
		final Communities c = new Communities(b.store);
		synchronized (ALL) {
			ALL.put(b, c);
		}
		Map<String, Backend.Route> r = b.routes;
		r.put("/api/community/add", c::add);
		r.put("/api/community/changemanager", req -> {
			Community m = c.managed(req);
			String id = req.need("new_manager_id");
			if (!m.members.containsKey(id) || id.equals(m.manager_id)) {
				throw new Fail("4");
			}
			m.manager_id = id;
			return Backend.result("0");
		});
		r.put("/api/community/delete", req -> {
			Community m = c.managed(req);
			c.communities.remove(m.id);
			c.messages.removeIf(x -> x.community_id.equals(m.id));
			c.dynamics.removeIf(x -> x.community_id.equals(m.id));
			for (String id : m.members.keySet()) {
				c.refresh(c.store.user(id));
			}
			return Backend.result("0");
		});
		r.put("/api/community/edit", c::edit);
		r.put("/api/community/getdetail", c::detail);
		r.put("/api/community/list", c::list);
		r.put("/api/communityapplication/add", req -> {
			User u = c.user(req.need("sender_id"));
			Community m = c.community(req);
			if (m.members.containsKey(u.user_id)) {
				throw new Fail("22");
			}
			if (c.pending(m, u.user_id, "2")) {
				throw new Fail("21");
			}
			if (!"1".equals(m.is_open)) {
				throw new Fail("4");
			}
			c.message("2", m, u.user_id);
			return Backend.result("0");
		});
		r.put("/api/communitymember/add", req -> {
			Community m = c.managed(req);
			for (String id : req.need("member_user_ids").split(",")) {
				id = id.trim();
				if (c.store.user(id) != null && !m.members.containsKey(id) && !c.pending(m, id, "1")) {
					c.message("1", m, id);
				}
			}
			return Backend.result("0");
		});
		r.put("/api/communitymember/check", req -> {
			User u = req.user();
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Community m : c.all()) {
				if (m.members.containsKey(u.user_id)) {
					String logo = c.store.imageUrl(m.logo_id);
					rows.add(Backend.map("community_id", m.id, "community_name", m.name, "title",
							c.titleName(m, m.members.get(u.user_id)), "image_url", logo, "original_image_url", logo));
				}
			}
			return Backend.ok(Arrays.asList(Backend.map("joined", rows.isEmpty() ? "0" : "1", "communities", rows)));
		});
		r.put("/api/communitymember/delete", req -> {
			Community m = c.managed(req);
			String id = req.need("member_id");
			if (id.equals(m.manager_id) || m.members.remove(id) == null) {
				throw new Fail("4");
			}
			c.refresh(c.store.user(id));
			return Backend.result("0");
		});
		r.put("/api/communitymember/quit", req -> {
			User u = req.user();
			Community m = c.community(req);
			if (u.user_id.equals(m.manager_id) || m.members.remove(u.user_id) == null) {
				throw new Fail("4");
			}
			c.refresh(u);
			return Backend.result("0");
		});
		r.put("/api/communitymember/settitle", req -> {
			Community m = c.managed(req);
			String id = req.need("member_id"), title = req.need("title_id");
			if (!m.members.containsKey(id) || c.title(m, title) == null) {
				throw new Fail("4");
			}
			m.members.put(id, title);
			return Backend.result("0");
		});
		r.put("/api/communitymember/list", req -> {
			Community m = c.community(req);
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (String id : m.members.keySet()) {
				rows.add(c.card(m, id));
			}
			return Backend.list(rows);
		});
		r.put("/api/communitymember/listbytitle", req -> c.byTitle(c.community(req), true));
		r.put("/api/communitymember/listwithoutmanager", req -> c.byTitle(c.community(req), false));
		r.put("/api/communitymessage/list", c::messageList);
		r.put("/api/communitymessage/accept", c::accept);
		r.put("/api/communitytitle/add", req -> {
			Community m = c.managed(req);
			Title t = c.addTitle(m, req.need("name").trim(), req.need("level"));
			return Backend.ok(Arrays.asList(Backend.map("title_id", t.title_id)));
		});
		r.put("/api/communitytitle/edit", req -> {
			Community m = c.managed(req);
			Title t = c.title(m, req.need("title_id"));
			if (t == null) {
				throw new Fail("4");
			}
			if (req.param("name") != null) {
				t.name = req.need("name").trim();
			}
			t.level = req.param("level", t.level);
			return Backend.result("0");
		});
		r.put("/api/communitytitle/delete", req -> {
			Community m = c.managed(req);
			Title t = c.title(m, req.need("title_id"));
			if (t == null) {
				throw new Fail("4");
			}
			m.titles.remove(t);
			for (Map.Entry<String, String> e : m.members.entrySet()) {
				if (e.getValue().equals(t.title_id)) {
					e.setValue(c.lowest(m));
				}
			}
			return Backend.result("0");
		});
		r.put("/api/communitytitle/list", req -> Backend.list(c.titles(c.community(req))));
		r.put("/api/communitytitle/listactive", req -> Backend.list(c.titles(c.community(req))));
		r.put("/api/communitydynamic/add", c::addDynamic);
		r.put("/api/communitydynamic/list", c::dynamicList);
		r.put("/api/communitydynamic/delete", req -> {
			User u = req.user();
			Community m = c.community(req);
			for (Dynamic d : c.dynamics) {
				if (d.community_id.equals(m.id)) {
					d.removed.add(u.user_id);
					d.unread.remove(u.user_id);
				}
			}
			return Backend.result("0");
		});
		b.notices.add(c::notices);
	}

	/** For the community chats of Social: whether userId is a member of communityId. */
	static boolean isMember(Backend b, String communityId, String userId) {
		Community m = of(b).find(communityId);
		return m != null && m.members.containsKey(userId);
	}

	/** The name of communityId, "" when there is none. */
	static String name(Backend b, String communityId) {
		Community m = of(b).find(communityId);
		return m == null ? "" : m.name;
	}

	static Communities of(Backend b) {
		synchronized (ALL) {
			return ALL.get(b);
		}
	}

	/** All communities, newest first, after taking over new company authentications. */
	List<Community> all() {
		for (Map<String, String> company : store.companies) {
			if (companies.add(company.get("community_id"))) {
				Community m = create(company.get("community_id"), "23", company.get("name"), store.user(company.get("user_id")));
				m.intro = value(company.get("intro"));
				m.city_id = value(company.get("city_id"));
				m.district_id = value(company.get("district_id"));
				m.industry_id = value(company.get("industry_id"));
				m.logo_id = company.get("logo_id") == null ? "0" : company.get("logo_id");
				m.image_ids = value(company.get("image_ids"));
			}
		}
		for (Community m : communities.values()) {
			if ("23".equals(m.type_id) && companies.contains(m.id)) {
				User u = store.user(m.manager_id);
				m.authenticated = u != null && "1".equals(u.is_company_authenticated) ? "1" : "0";
			}
		}
		List<Community> all = new ArrayList<Community>(communities.values());
		Collections.reverse(all);
		return all;
	}

	private static String value(String v) {
		return v == null ? "" : v;
	}

	Community find(String id) {
		all();
		return id == null ? null : communities.get(id);
	}

	/** The community of param community_id; Fail("4") when there is none. */
	Community community(Req r) throws Fail {
		Community m = find(r.need("community_id"));
		if (m == null) {
			throw new Fail("4");
		}
		return m;
	}

	/** The community of param community_id when param user_id manages it, else Fail("4"). */
	Community managed(Req r) throws Fail {
		User u = r.user();
		Community m = community(r);
		if (!u.user_id.equals(m.manager_id)) {
			throw new Fail("4");
		}
		return m;
	}

	User user(String id) throws Fail {
		User u = store.user(id);
		if (u == null) {
			throw new Fail("4");
		}
		return u;
	}

	Community create(String id, String type, String name, User manager) {
		Community m = new Community();
		m.id = id;
		m.type_id = type;
		m.name = name;
		for (int i = 0; i < TITLES.length; i++) {
			addTitle(m, TITLES[i], String.valueOf(i + 1));
		}
		communities.put(id, m);
		if (manager != null) {
			m.manager_id = manager.user_id;
			m.members.put(manager.user_id, m.titles.get(0).title_id);
			refresh(manager);
		}
		return m;
	}

	Title addTitle(Community m, String name, String level) {
		Title t = new Title();
		t.title_id = store.newId("title");
		t.name = name;
		t.level = level;
		m.titles.add(t);
		return t;
	}

	Title title(Community m, String id) {
		for (Title t : m.titles) {
			if (t.title_id.equals(id)) {
				return t;
			}
		}
		return null;
	}

	String titleName(Community m, String id) {
		Title t = title(m, id);
		return t == null ? "" : t.name;
	}

	/** The titles by level. */
	List<Title> titles(Community m) {
		List<Title> titles = new ArrayList<Title>(m.titles);
		titles.sort((a, b) -> Integer.compare(level(a), level(b)));
		return titles;
	}

	private static int level(Title t) {
		try {
			return Integer.parseInt(t.level.trim());
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}

	/** The title of the highest level number, given to new members; "" when there is none. */
	String lowest(Community m) {
		List<Title> titles = titles(m);
		return titles.isEmpty() ? "" : titles.get(titles.size() - 1).title_id;
	}

	/** Sets u's 商会 (coc_*) and 协会 (association_*) card fields from u's memberships. */
	void refresh(User u) {
		if (u == null) {
			return;
		}
		u.coc_id = u.coc_name = u.association_id = u.association_name = "";
		for (Community m : communities.values()) {
			if (m.members.containsKey(u.user_id) && "21".equals(m.type_id) && u.coc_id.length() == 0) {
				u.coc_id = m.id;
				u.coc_name = m.name;
			} else if (m.members.containsKey(u.user_id) && "22".equals(m.type_id) && u.association_id.length() == 0) {
				u.association_id = m.id;
				u.association_name = m.name;
			}
		}
	}

	/** "22" when u is a member already, "17" / "18" when u is in another 商会 / 公司, else null. */
	String refusal(Community m, String userId) {
		if (m.members.containsKey(userId)) {
			return "22";
		}
		for (Community other : communities.values()) {
			if (other.members.containsKey(userId) && other.type_id.equals(m.type_id)
					&& ("21".equals(m.type_id) || "23".equals(m.type_id))) {
				return "21".equals(m.type_id) ? "17" : "18";
			}
		}
		return null;
	}

	boolean nameTaken(String name, Community except) {
		for (Community m : all()) {
			if (m != except && m.name.equals(name)) {
				return true;
			}
		}
		return false;
	}

	/** "2" manager, "1" member, "0" other. */
	static String ownership(Community m, String userId) {
		return userId == null ? "0" : userId.equals(m.manager_id) ? "2" : m.members.containsKey(userId) ? "1" : "0";
	}

	/**
	 * {user_id, name, intro, city_id, type_id, district_id, industry_id, logo_id, image_ids?,
	 * authentication_image_ids?}: CreataCommunity; "25" name taken, "17" the user is in a 商会.
	 */
	Object add(Req r) throws Fail {
		User u = r.user();
		String name = r.need("name").trim(), type = r.need("type_id");
		if (nameTaken(name, null)) {
			throw new Fail("25");
		}
		Community probe = new Community();
		probe.type_id = type;
		String refusal = refusal(probe, u.user_id);
		if (refusal != null) {
			throw new Fail(refusal);
		}
		Community m = create(store.newId("community"), type, name, u);
		m.intro = r.param("intro", "");
		m.city_id = r.param("city_id", "");
		m.district_id = r.param("district_id", "");
		m.industry_id = r.param("industry_id", "");
		m.logo_id = r.param("logo_id", "0");
		m.image_ids = r.param("image_ids", "");
		m.authenticated = r.param("authentication_image_ids", "").trim().length() > 0 ? "1" : "0";
		return Backend.ok(Arrays.asList(Backend.map("community_id", m.id)));
	}

	/** {user_id, community_id} and any of name, intro, is_open, logo_id, notice, image_ids. */
	Object edit(Req r) throws Fail {
		Community m = managed(r);
		if (r.param("name") != null) {
			String name = r.need("name").trim();
			if (nameTaken(name, m)) {
				throw new Fail("25");
			}
			m.name = name;
			for (String id : m.members.keySet()) {
				refresh(store.user(id));
			}
		}
		m.intro = r.param("intro", m.intro);
		m.is_open = r.param("is_open", m.is_open);
		m.logo_id = r.param("logo_id", m.logo_id);
		m.notice = r.param("notice", m.notice);
		m.image_ids = r.param("image_ids", m.image_ids);
		return Backend.result("0");
	}

	/** {user_id, community_id}: AboutCommunity, membership as ownership(). */
	Object detail(Req r) throws Fail {
		Community m = community(r);
		User manager = store.user(m.manager_id);
		List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
		for (String id : m.members.keySet()) {
			User u = store.user(id);
			members.add(Backend.map("name", u.name, "image_url", u.image_url));
		}
		String logo = store.imageUrl(m.logo_id);
		return Backend.ok(Arrays.asList(Backend.map("name", m.name, "type_id", m.type_id, "industry_id",
				m.industry_id, "notice", m.notice, "intro", m.intro, "city_id", m.city_id, "district_id",
				m.district_id, "manager_id", m.manager_id, "manager_name", manager == null ? "" : manager.name,
				"image_url", logo, "logo_id", m.logo_id, "logo_url", logo, "is_open", m.is_open, "membership",
				ownership(m, r.param("user_id")), "images", store.images(m.image_ids), "member_images", members)));
	}

	/**
	 * {user_id, type_id, page_size, page_num, request_type, community_name?, city_id?, district_id?}:
	 * the rows of CommunityData and Community, newest first; "4" for an empty page.
	 */
	Object list(Req r) {
		String type = r.param("type_id", ""), name = r.param("community_name", ""), city = r.param("city_id", ""),
				district = r.param("district_id", ""), me = r.param("user_id");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Community m : all()) {
			if ((type.length() == 0 || type.equals(m.type_id)) && m.name.contains(name)
					&& (city.length() == 0 || city.equals(m.city_id))
					&& (district.length() == 0 || district.equals(m.district_id))) {
				rows.add(Backend.map("community_id", m.id, "name", m.name, "image_id", m.logo_id, "image_url",
						store.imageUrl(m.logo_id), "is_authenticated", m.authenticated, "ownership", ownership(m, me)));
			}
		}
		return Backend.list(r.page(rows));
	}

	boolean pending(Community m, String userId, String type) {
		for (Message x : messages) {
			if (x.community_id.equals(m.id) && x.user_id.equals(userId) && x.type.equals(type)) {
				return true;
			}
		}
		return false;
	}

	void message(String type, Community m, String userId) {
		Message x = new Message();
		x.id = store.newId("communitymessage");
		x.type = type;
		x.community_id = m.id;
		x.user_id = userId;
		messages.add(x);
	}

	/** The messages that wait for u: invitations of u and applications to communities u manages. */
	List<Message> pending(User u) {
		List<Message> out = new ArrayList<Message>();
		for (Message x : messages) {
			Community m = communities.get(x.community_id);
			if ("1".equals(x.type) ? x.user_id.equals(u.user_id) : u.user_id.equals(m.manager_id)) {
				out.add(x);
			}
		}
		return out;
	}

	static String text(Message x, Community m) {
		return ("1".equals(x.type) ? "邀请您加入" : "申请加入") + m.name;
	}

	/** {user_id}: CommunityMessage rows, "4" when none. */
	Object messageList(Req r) throws Fail {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Message x : pending(r.user())) {
			Community m = communities.get(x.community_id);
			User u = store.user(x.user_id);
			boolean invitation = "1".equals(x.type);
			rows.add(Backend.map("type", x.type, "image_id", invitation ? m.logo_id : u.image_id, "image_url",
					invitation ? store.imageUrl(m.logo_id) : u.image_url, "name", invitation ? m.name : u.name,
					"message_id", x.id, "message", text(x, m), "community_id", m.id, "user_id", u.user_id));
		}
		return Backend.list(rows);
	}

	/** {user_id, message_id}: the message's user becomes a member ("22", "17", "18" as refusal()). */
	Object accept(Req r) throws Fail {
		String id = r.need("message_id");
		for (Message x : messages) {
			if (x.id.equals(id)) {
				Community m = communities.get(x.community_id);
				String refusal = refusal(m, x.user_id);
				if (refusal != null) {
					throw new Fail(refusal);
				}
				m.members.put(x.user_id, lowest(m));
				messages.removeIf(y -> y.community_id.equals(m.id) && y.user_id.equals(x.user_id));
				refresh(store.user(x.user_id));
				return Backend.result("0");
			}
		}
		throw new Fail("4");
	}

	/** A CommunityMembrtList / MemberUser row. */
	Map<String, Object> card(Community m, String userId) {
		Map<String, Object> row = store.user(userId).card();
		row.put("member_user_id", userId);
		row.put("community_id", m.id);
		return row;
	}

	/** MemberUser: the members by title level (those without a title last, under 会员 "0"). */
	Object byTitle(Community m, boolean withManager) {
		Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<String, List<Map<String, Object>>>();
		for (Title t : titles(m)) {
			groups.put(t.title_id, new ArrayList<Map<String, Object>>());
		}
		groups.put("", new ArrayList<Map<String, Object>>());
		for (Map.Entry<String, String> e : m.members.entrySet()) {
			if (withManager || !e.getKey().equals(m.manager_id)) {
				groups.get(groups.containsKey(e.getValue()) ? e.getValue() : "").add(card(m, e.getKey()));
			}
		}
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, List<Map<String, Object>>> g : groups.entrySet()) {
			if (!g.getValue().isEmpty()) {
				boolean titled = g.getKey().length() > 0;
				data.add(Backend.map("title_id", titled ? g.getKey() : "0", "title_name",
						titled ? titleName(m, g.getKey()) : "会员", "users", g.getValue()));
			}
		}
		return Backend.list(data);
	}

	/** {user_id, community_id, content, image_ids?, receiver_ids}: from a member to other members. */
	Object addDynamic(Req r) throws Fail {
		User u = r.user();
		Community m = community(r);
		if (!m.members.containsKey(u.user_id)) {
			throw new Fail("4");
		}
		Dynamic d = new Dynamic();
		d.community_id = m.id;
		d.user_id = u.user_id;
		d.content = r.need("content");
		d.image_ids = r.param("image_ids", "");
		for (String id : r.need("receiver_ids").split(",")) {
			id = id.trim();
			if (m.members.containsKey(id) && !id.equals(u.user_id) && !d.receivers.contains(id)) {
				d.receivers.add(id);
			}
		}
		d.unread.addAll(d.receivers);
		dynamics.add(d);
		return Backend.result("0");
	}

	boolean shows(Dynamic d, String userId) {
		return (d.user_id.equals(userId) || d.receivers.contains(userId)) && !d.removed.contains(userId);
	}

	/** {user_id, community_id, page_size, page_num}: CommunityDynamicList, newest first; all read. */
	Object dynamicList(Req r) throws Fail {
		User u = r.user();
		Community m = community(r);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = dynamics.size() - 1; i >= 0; i--) {
			Dynamic d = dynamics.get(i);
			if (d.community_id.equals(m.id) && shows(d, u.user_id)) {
				d.unread.remove(u.user_id);
				StringBuilder names = new StringBuilder();
				for (String id : d.receivers) {
					names.append(names.length() == 0 ? "" : "、").append(store.user(id).name);
				}
				rows.add(Backend.map("time", String.valueOf(d.time), "receivers", names.toString(), "content",
						d.content));
			}
		}
		return Backend.list(r.page(rows));
	}

	/**
	 * The user's rows in /api/notification/getlatest: type "3" with the waiting community messages
	 * (message_type 33), type "5" with one reminder per community that has dynamics for the user
	 * (message_type 52 for its manager, who may publish, else 51).
	 */
	void notices(User u, List<Map<String, Object>> data) {
		List<Message> pending = pending(u);
		if (!pending.isEmpty()) {
			Message newest = pending.get(pending.size() - 1);
			String text = text(newest, communities.get(newest.community_id));
			data.add(Backend.map("type", "3", "reminder", Arrays.asList(Backend.map("message_type", "33",
					"title", "社群验证", "message", "2".equals(newest.type) ? store.user(newest.user_id).name + text
					: text, "count",
					String.valueOf(pending.size()), "time", String.valueOf(newest.time), "formatted_time",
					Social.format(newest.time)))));
		}
		Map<String, Dynamic> last = new LinkedHashMap<String, Dynamic>();
		Map<String, Integer> unread = new LinkedHashMap<String, Integer>();
		for (Dynamic d : dynamics) {
			if (shows(d, u.user_id)) {
				last.put(d.community_id, d);
				Integer n = unread.get(d.community_id);
				unread.put(d.community_id, (n == null ? 0 : n) + (d.unread.contains(u.user_id) ? 1 : 0));
			}
		}
		List<Map<String, Object>> reminders = new ArrayList<Map<String, Object>>();
		for (Dynamic d : last.values()) {
			Community m = communities.get(d.community_id);
			reminders.add(Backend.map("community_id", m.id, "title", m.name, "count",
					String.valueOf(unread.get(m.id)), "time", String.valueOf(d.time), "formatted_time",
					Social.format(d.time), "image_id", m.logo_id, "image_url", store.imageUrl(m.logo_id),
					"message_type", u.user_id.equals(m.manager_id) ? "52" : "51", "message", d.content));
		}
		if (!reminders.isEmpty()) {
			data.add(Backend.map("type", "5", "reminder", reminders));
		}
	}

}
