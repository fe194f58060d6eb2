/*
 * Stand-in for the app's backend server, which can't be had (see Backend): friends, friend
 * invitations, the blacklist, the phone book and its groups, and the chats (personal, community and
 * the assistant 阿樱, whose answers the stand-in makes from the question itself), with their rows in
 * /api/notification/getlatest.
 *
 * An accepted invitation (or any invitation to a user whose friend_verification is "0") puts each
 * user in the other's phone book; friendship is that. A personal message needs friendship and no
 * blacklisting by the receiver, else "26"; a community chat is its members' (Communities), else
 * "4". Voice and picture messages come as the multipart file of the add request and are kept as
 * Store images (the message content is the file's URL).
 * Times are epoch seconds; chat lists group messages less than 30 minutes apart.
 */
package backend;

import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Store.User;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Social {

	/** The assistant's user id in chat messages (the app's local queries use it too). */
	static final String NPC = "-1";
	static final String NPC_NAME = "阿樱";
	/** The group_id of 未分组联系人, the contacts in no group of their own. */
	static final String UNGROUPED = "0";
	/** Messages further apart than this start a new time group in chat lists. */
	static final long GROUP_GAP = 30 * 60;

	/** A user in an owner's phone book. */
	static class Contact {
		String group_id = UNGROUPED;
		final long create_time = now();
	}

	static class Invitation {
		String invitation_id, sender_id, receiver_id, message;
		final long time = now();
	}

	/** One chat message; kind 21 personal, 22 community, 23 with the assistant. */
	static class Msg {
		int id, kind;
		String sender_id, receiver_id = "", community_id = "", type, content, duration, original_image_url;
		final long time = now();
	}

	final Backend backend;
	final Store store;
	/** owner → (stored_user_id → contact), in the order they became friends. */
	final Map<String, Map<String, Contact>> books = new HashMap<String, Map<String, Contact>>();
	/** owner → (group_id → name). */
	final Map<String, Map<String, String>> groups = new HashMap<String, Map<String, String>>();
	final Map<String, Set<String>> blacklists = new HashMap<String, Set<String>>();
	final List<Invitation> invitations = new ArrayList<Invitation>();
	final List<Msg> messages = new ArrayList<Msg>();
	/** user → conversation key → the newest chat_id the user has been sent by a list. */
	final Map<String, Map<String, Integer>> read = new HashMap<String, Map<String, Integer>>();
	/** user → conversation key → the chat_id up to which /api/chat/delete took the row away. */
	final Map<String, Map<String, Integer>> hidden = new HashMap<String, Map<String, Integer>>();

	Social(Backend backend) {
		this.backend = backend;
		this.store = backend.store;
	}

	static void register(Backend b) {
		final Social s = new Social(b);
		Map<String, Backend.Route> r = b.routes;
		r.put("/api/friend/check", req -> {
			User me = req.user();
			return Backend.ok(Arrays.asList(Backend.map("friendship", s.friendship(me, s.user(req, "friend_id")))));
		});
		r.put("/api/friend/getdetail", s::friendDetail);
		r.put("/api/friendinvitation/add", s::invite);
		r.put("/api/friendinvitation/accept", s::accept);
		r.put("/api/friendinvitation/list", s::invitationList);
		r.put("/api/blacklist/add", req -> {
			User me = req.user(), other = s.user(req, "blacklisted_user_id");
			if (me == other) {
				throw new Fail("1");
			}
			s.blacklist(me.user_id).add(other.user_id);
			return Backend.result("0");
		});
		r.put("/api/blacklist/delete", req -> {
			if (!s.blacklist(req.user().user_id).remove(req.need("blacklisted_user_id"))) {
				throw new Fail("4");
			}
			return Backend.result("0");
		});
		r.put("/api/blacklist/list", req -> {
			User me = req.user();
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (String id : s.blacklist(me.user_id)) {
				rows.add(s.card(me, s.store.user(id), "blacklisted_user_id"));
			}
			return Backend.list(rows);
		});
		r.put("/api/phonebook/list", req -> {
			User me = req.user();
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map.Entry<String, Contact> c : s.book(me.user_id).entrySet()) {
				Map<String, Object> row = s.card(me, s.store.user(c.getKey()), "stored_user_id");
				row.put("community_id", row.get("coc_id"));
				row.put("create_time", String.valueOf(c.getValue().create_time));
				rows.add(row);
			}
			return Backend.list(rows);
		});
		r.put("/api/phonebook/listbygroup", s::listByGroup);
		r.put("/api/phonebook/listbyfrequency", s::listByFrequency);
		r.put("/api/phonebook/addtogroup", s::addToGroup);
		r.put("/api/phonebook/delete", req -> {
			User me = req.user();
			String friend = req.need("friend_id");
			if (s.book(me.user_id).remove(friend) == null) {
				throw new Fail("4");
			}
			s.book(friend).remove(me.user_id);
			return Backend.result("0");
		});
		r.put("/api/phonebookgroup/add", req -> {
			User me = req.user();
			String id = s.store.newId("phonebookgroup");
			s.groups(me.user_id).put(id, req.need("name").trim());
			return Backend.ok(Arrays.asList(Backend.map("group_id", id)));
		});
		r.put("/api/phonebookgroup/delete", req -> {
			User me = req.user();
			String id = req.need("group_id");
			if (s.groups(me.user_id).remove(id) == null) {
				throw new Fail("4");
			}
			for (Contact c : s.book(me.user_id).values()) {
				if (c.group_id.equals(id)) {
					c.group_id = UNGROUPED;
				}
			}
			return Backend.result("0");
		});
		r.put("/api/chat/add", s::addChat);
		r.put("/api/chat/list", req -> {
			User me = s.user(req, "user_id1"), other = s.user(req, "user_id2");
			List<Msg> conversation = new ArrayList<Msg>();
			for (Msg m : s.messages) {
				if (m.kind == 21 && (m.sender_id.equals(me.user_id) && m.receiver_id.equals(other.user_id)
						|| m.sender_id.equals(other.user_id) && m.receiver_id.equals(me.user_id))) {
					conversation.add(m);
				}
			}
			return s.page(req, me, "21:" + other.user_id, conversation);
		});
		r.put("/api/chat/delete", s::deleteChat);
		r.put("/api/communitychat/add", s::addCommunityChat);
		r.put("/api/communitychat/list", req -> {
			User me = req.user();
			String community = s.member(req.need("community_id"), me);
			List<Msg> conversation = new ArrayList<Msg>();
			for (Msg m : s.messages) {
				if (m.kind == 22 && m.community_id.equals(community)) {
					conversation.add(m);
				}
			}
			return s.page(req, me, "22:" + community, conversation);
		});
		r.put("/api/npcchat/add", s::addNpcChat);
		r.put("/api/npcchat/list", req -> {
			User me = req.user();
			List<Msg> conversation = new ArrayList<Msg>();
			for (Msg m : s.messages) {
				if (m.kind == 23 && (m.sender_id.equals(me.user_id) || m.receiver_id.equals(me.user_id))) {
					conversation.add(m);
				}
			}
			return s.page(req, me, "23", conversation);
		});
		b.notices.add(s::notices);
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** The user named by param name; Fail("1") when not sent, Fail("4") when there is none. */
	User user(Req r, String name) throws Fail {
		User u = store.user(r.need(name));
		if (u == null) {
			throw new Fail("4");
		}
		return u;
	}

	Map<String, Contact> book(String owner) {
		return books.computeIfAbsent(owner, k -> new LinkedHashMap<String, Contact>());
	}

	Map<String, String> groups(String owner) {
		return groups.computeIfAbsent(owner, k -> new LinkedHashMap<String, String>());
	}

	Set<String> blacklist(String owner) {
		return blacklists.computeIfAbsent(owner, k -> new LinkedHashSet<String>());
	}

	/** communityId, Fail("4") unless u is a member of that community (Communities). */
	String member(String communityId, User u) throws Fail {
		if (!Communities.isMember(backend, communityId, u.user_id)) {
			throw new Fail("4");
		}
		return communityId;
	}

	Map<String, Integer> marks(Map<String, Map<String, Integer>> all, String user) {
		return all.computeIfAbsent(user, k -> new HashMap<String, Integer>());
	}

	static int mark(Map<String, Integer> marks, String key) {
		Integer id = marks.get(key);
		return id == null ? 0 : id;
	}

	String friendship(User me, User other) {
		return book(me.user_id).containsKey(other.user_id) ? "1" : "0";
	}

	/** The name owner gave u (/api/user/addmemoname), else u's own. */
	static String name(User owner, User u) {
		String memo = owner.memoNames.get(u.user_id);
		return memo == null ? u.name : memo;
	}

	/** u's card as owner sees it, with the id under idKey. */
	Map<String, Object> card(User owner, User u, String idKey) {
		Map<String, Object> card = u.card();
		card.remove("user_id");
		card.put(idKey, u.user_id);
		card.put("name", name(owner, u));
		return card;
	}

	void befriend(User a, User b) {
		if (!book(a.user_id).containsKey(b.user_id)) {
			book(a.user_id).put(b.user_id, new Contact());
		}
		if (!book(b.user_id).containsKey(a.user_id)) {
			book(b.user_id).put(a.user_id, new Contact());
		}
	}

	/** {user_id, friend_id}: the friend's UserDetail (as /api/user/getdetail makes it) and friendship. */
	Object friendDetail(Req r) throws Exception {
		User me = r.user(), friend = user(r, "friend_id");
		Req own = new Req(r.backend, r.method, "/api/user/getdetail");
		own.parse("user_id=" + friend.user_id, null, new byte[0]);
		Accounts.detail(own);
		JsonObject detail = r.backend.gson.toJsonTree(friend).getAsJsonObject();
		detail.addProperty("friendship", friendship(me, friend));
		return Backend.ok(Arrays.asList(detail));
	}

	/**
	 * {sender_id, receiver_id, message}: a pending invitation (one per pair, the latest message
	 * kept), or friendship at once when the receiver needs no verification. "26" when the receiver
	 * blacklisted the sender.
	 */
	Object invite(Req r) throws Fail {
		User sender = user(r, "sender_id"), receiver = user(r, "receiver_id");
		if (sender == receiver) {
			throw new Fail("1");
		}
		if (blacklist(receiver.user_id).contains(sender.user_id)) {
			throw new Fail("26");
		}
		if (book(sender.user_id).containsKey(receiver.user_id)) {
			return Backend.result("0");
		}
		if ("0".equals(receiver.friend_verification)) {
			befriend(sender, receiver);
			return Backend.result("0");
		}
		drop(sender, receiver);
		Invitation i = new Invitation();
		i.invitation_id = store.newId("invitation");
		i.sender_id = sender.user_id;
		i.receiver_id = receiver.user_id;
		i.message = r.param("message", "");
		invitations.add(i);
		return Backend.result("0");
	}

	/** Removes the pending invitations of the pair, either way. */
	void drop(User a, User b) {
		for (Iterator<Invitation> it = invitations.iterator(); it.hasNext();) {
			Invitation i = it.next();
			if (i.sender_id.equals(a.user_id) && i.receiver_id.equals(b.user_id)
					|| i.sender_id.equals(b.user_id) && i.receiver_id.equals(a.user_id)) {
				it.remove();
			}
		}
	}

	/** {user_id, sender_id, invitation_id}: the invitation to user_id becomes friendship. */
	Object accept(Req r) throws Fail {
		User me = r.user(), sender = user(r, "sender_id");
		String id = r.need("invitation_id");
		for (Invitation i : invitations) {
			if (i.invitation_id.equals(id) && i.receiver_id.equals(me.user_id) && i.sender_id.equals(sender.user_id)) {
				befriend(me, sender);
				drop(me, sender);
				return Backend.result("0");
			}
		}
		throw new Fail("4");
	}

	/** {user_id}: FriendValidation rows of the invitations to the user, newest first. */
	Object invitationList(Req r) throws Fail {
		User me = r.user();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Invitation i : pending(me)) {
			User sender = store.user(i.sender_id);
			rows.add(0, Backend.map("invitation_id", i.invitation_id, "sender_id", i.sender_id, "name",
					sender.name, "image_id", sender.image_id, "image_url", sender.image_url, "message", i.message));
		}
		return Backend.list(rows);
	}

	List<Invitation> pending(User u) {
		List<Invitation> out = new ArrayList<Invitation>();
		for (Invitation i : invitations) {
			if (i.receiver_id.equals(u.user_id)) {
				out.add(i);
			}
		}
		return out;
	}

	/**
	 * {user_id, search_key?, community_id?}: PhoneBook, 未分组联系人 first, then the user's groups.
	 * Without a key every group is listed; with one, the groups holding contacts whose (remark)
	 * name or company contains it, "4" when there are none.
	 */
	Object listByGroup(Req r) throws Fail {
		User me = r.user();
		String key = r.param("search_key", "").trim();
		Map<String, String> names = new LinkedHashMap<String, String>();
		names.put(UNGROUPED, "未分组联系人");
		names.putAll(groups(me.user_id));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, String> group : names.entrySet()) {
			List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
			for (Map.Entry<String, Contact> c : book(me.user_id).entrySet()) {
				User u = store.user(c.getKey());
				if (c.getValue().group_id.equals(group.getKey())
						&& (name(me, u).contains(key) || u.company.length() > 0 && u.company.contains(key))) {
					users.add(card(me, u, "stored_user_id"));
				}
			}
			if (key.length() == 0 || !users.isEmpty()) {
				rows.add(Backend.map("group_id", group.getKey(), "group_name", group.getValue(), "users", users));
			}
		}
		return Backend.list(rows);
	}

	/**
	 * {user_id}: AllPhoneBookOfFrequency, the contacts grouped by the personal messages exchanged
	 * with them in the last 30 days: 经常联系 (10 or more), 偶尔联系 (1 to 9), 很少联系 (none).
	 */
	Object listByFrequency(Req r) throws Fail {
		User me = r.user();
		final Map<String, Integer> counts = new HashMap<String, Integer>();
		long since = now() - 30 * 24 * 3600;
		for (Msg m : messages) {
			if (m.kind == 21 && m.time >= since) {
				String other = m.sender_id.equals(me.user_id) ? m.receiver_id
						: m.receiver_id.equals(me.user_id) ? m.sender_id : null;
				if (other != null) {
					counts.put(other, mark(counts, other) + 1);
				}
			}
		}
		List<String> contacts = new ArrayList<String>(book(me.user_id).keySet());
		contacts.sort((a, b) -> mark(counts, b) - mark(counts, a));
		String[] labels = { "经常联系", "偶尔联系", "很少联系" };
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int level = 0; level < labels.length; level++) {
			List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
			for (String id : contacts) {
				int n = mark(counts, id);
				if ((n >= 10 ? 0 : n > 0 ? 1 : 2) == level) {
					users.add(card(me, store.user(id), "stored_user_id"));
				}
			}
			if (!users.isEmpty()) {
				rows.add(Backend.map("frequency", labels[level], "users", users));
			}
		}
		return Backend.list(rows);
	}

	/** {user_id, group_id, stored_user_ids}: the contacts move to the group ("0": to no group). */
	Object addToGroup(Req r) throws Fail {
		User me = r.user();
		String group = r.need("group_id");
		if (!UNGROUPED.equals(group) && !groups(me.user_id).containsKey(group)) {
			throw new Fail("4");
		}
		int moved = 0;
		for (String id : r.need("stored_user_ids").split(",")) {
			Contact c = book(me.user_id).get(id.trim());
			if (c != null) {
				c.group_id = group;
				moved++;
			}
		}
		if (moved == 0) {
			throw new Fail("4");
		}
		return Backend.result("0");
	}

	/** A message of kind from the request's type, content, duration and file. */
	Msg message(Req r, int kind, String senderId) throws Fail {
		Msg m = new Msg();
		m.kind = kind;
		m.sender_id = senderId;
		m.type = r.param("type", "1");
		m.duration = r.param("duration", "");
		if ("1".equals(m.type)) {
			m.content = r.need("content");
		} else if ("2".equals(m.type) || "3".equals(m.type)) {
			if (r.file() == null) {
				throw new Fail("1");
			}
			m.content = store.imageUrl(store.addImage(senderId, m.type, r.fileName(), r.file()).id);
			if ("3".equals(m.type)) {
				m.original_image_url = m.content;
			}
		} else {
			throw new Fail("1");
		}
		return m;
	}

	void add(Msg m) {
		m.id = Integer.parseInt(store.newId("chat"));
		messages.add(m);
	}

	/** {sender_id, receiver_id, type, content, duration?} + file: PersonalChat. */
	Object addChat(Req r) throws Fail {
		User sender = user(r, "sender_id"), receiver = user(r, "receiver_id");
		if (!book(sender.user_id).containsKey(receiver.user_id)
				|| blacklist(receiver.user_id).contains(sender.user_id)) {
			throw new Fail("26");
		}
		Msg m = message(r, 21, sender.user_id);
		m.receiver_id = receiver.user_id;
		add(m);
		return Backend.ok(Arrays.asList(show(m)));
	}

	/** {sender_id, community_id, type, content, duration?} + file: CommunityChat. */
	Object addCommunityChat(Req r) throws Fail {
		User sender = user(r, "sender_id");
		Msg m = message(r, 22, sender.user_id);
		m.community_id = member(r.need("community_id"), sender);
		add(m);
		return Backend.ok(Arrays.asList(show(m)));
	}

	/** {sender_id, type, content, duration?} + file: NPCChat; the assistant's answer follows it. */
	Object addNpcChat(Req r) throws Fail {
		User sender = user(r, "sender_id");
		Msg question = message(r, 23, sender.user_id);
		question.receiver_id = NPC;
		add(question);
		Msg answer = new Msg();
		answer.kind = 23;
		answer.sender_id = NPC;
		answer.receiver_id = sender.user_id;
		answer.type = "1";
		answer.duration = "";
		answer.content = "2".equals(question.type) ? "您好，我是" + NPC_NAME + "。您的" + question.duration
				+ "秒语音已收到，我会尽快为您解答。" : "3".equals(question.type) ? "您好，我是" + NPC_NAME
				+ "。您发来的图片已收到，我会尽快为您解答。" : "您好，我是" + NPC_NAME + "。您问的是“"
				+ question.content.trim() + "”，已为您记下，我会尽快为您解答。";
		add(answer);
		return Backend.ok(Arrays.asList(show(question)));
	}

	/** A message in the shape of ChatData's chat rows (image_* are the sender's avatar; no duration but for voice). */
	Map<String, Object> show(Msg m) {
		User sender = store.user(m.sender_id);
		Map<String, Object> row = Backend.map("chat_id", String.valueOf(m.id), "sender_id", m.sender_id,
				"sender_name", sender == null ? NPC_NAME : sender.name, "receiver_id", m.receiver_id,
				"community_id", m.community_id, "type", m.type, "type_id", m.kind - 20, "content", m.content,
				"duration", m.duration.length() == 0 ? null : m.duration, "image_id", sender == null ? "" : sender.image_id, "image_url",
				sender == null ? "" : sender.image_url, "create_time", String.valueOf(m.time));
		if (m.original_image_url != null) {
			row.put("original_image_url", m.original_image_url);
		}
		return row;
	}

	/**
	 * ChatData for {direction, ref_chat_id?, count} over a conversation in sending order: "up"
	 * gives the count messages before ref_chat_id (the newest without it), "down" the count
	 * messages after it; has_more tells whether more lie beyond in that direction, "4" for none.
	 * The newest message sent marks the conversation read up to it for me.
	 */
	Object page(Req r, User me, String key, List<Msg> conversation) throws Fail {
		int count = Math.max(1, r.number("count", 10)), ref = r.number("ref_chat_id", -1);
		int from, to;
		boolean more;
		if ("down".equals(r.param("direction"))) {
			from = 0;
			while (from < conversation.size() && conversation.get(from).id <= ref) {
				from++;
			}
			to = Math.min(conversation.size(), from + count);
			more = to < conversation.size();
		} else {
			to = 0;
			while (to < conversation.size() && (ref < 0 || conversation.get(to).id < ref)) {
				to++;
			}
			from = Math.max(0, to - count);
			more = from > 0;
		}
		if (from >= to) {
			throw new Fail("4");
		}
		Map<String, Integer> marks = marks(read, me.user_id);
		marks.put(key, Math.max(mark(marks, key), conversation.get(to - 1).id));
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> chat = null;
		for (int i = from; i < to; i++) {
			Msg m = conversation.get(i);
			if (chat == null || m.time - conversation.get(i - 1).time > GROUP_GAP) {
				chat = new ArrayList<Map<String, Object>>();
				data.add(Backend.map("formatted_time", format(m.time), "chat", chat));
			}
			chat.add(show(m));
		}
		return Backend.map("result", "0", "has_more", more ? "1" : "0", "data", data);
	}

	/** 今天 / 昨天 HH:mm:ss, else the date too. */
	static String format(long time) {
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		long today = day.getTimeInMillis() / 1000;
		Date at = new Date(time * 1000);
		String clock = new SimpleDateFormat("HH:mm:ss").format(at);
		return time >= today ? "今天 " + clock : time >= today - 24 * 3600 ? "昨天 " + clock
				: new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(at);
	}

	/** The conversation of m as u sees it: 21:other user, 22:community, 23. */
	static String key(Msg m, String u) {
		return m.kind == 21 ? "21:" + (m.sender_id.equals(u) ? m.receiver_id : m.sender_id)
				: m.kind == 22 ? "22:" + m.community_id : "23";
	}

	boolean concerns(Msg m, String u) {
		return m.kind == 22 ? Communities.isMember(backend, m.community_id, u)
				: m.sender_id.equals(u) || m.receiver_id.equals(u);
	}

	/** {user_id, chat_id}: the conversation of that message leaves the user's overview until a newer message. */
	Object deleteChat(Req r) throws Fail {
		User me = r.user();
		int id = r.number("chat_id", -1);
		for (Msg m : messages) {
			if (m.id == id && concerns(m, me.user_id)) {
				String key = key(m, me.user_id);
				int last = 0;
				for (Msg other : messages) {
					if (concerns(other, me.user_id) && key(other, me.user_id).equals(key)) {
						last = other.id;
					}
				}
				marks(hidden, me.user_id).put(key, last);
				Map<String, Integer> marks = marks(read, me.user_id);
				marks.put(key, Math.max(mark(marks, key), last));
				return Backend.result("0");
			}
		}
		throw new Fail("4");
	}

	/**
	 * The user's rows in /api/notification/getlatest: type "2", one per conversation with its last
	 * message and the count of messages to the user not yet listed; type "3", the pending friend
	 * invitations (message_type 31, opening VerifyActivity).
	 */
	void notices(User u, List<Map<String, Object>> data) {
		Map<String, Msg> last = new LinkedHashMap<String, Msg>();
		Map<String, Integer> unread = new HashMap<String, Integer>();
		Map<String, Integer> readMarks = marks(read, u.user_id), hiddenMarks = marks(hidden, u.user_id);
		for (Msg m : messages) {
			if (concerns(m, u.user_id)) {
				String key = key(m, u.user_id);
				last.put(key, m);
				if (!m.sender_id.equals(u.user_id) && m.id > mark(readMarks, key)) {
					unread.put(key, mark(unread, key) + 1);
				}
			}
		}
		List<Map<String, Object>> chats = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, Msg> e : last.entrySet()) {
			Msg m = e.getValue();
			if (m.id <= mark(hiddenMarks, e.getKey())) {
				continue;
			}
			String text = "2".equals(m.type) ? "[语音]" : "3".equals(m.type) ? "[图片]" : m.content;
			Map<String, Object> row = Backend.map("message_type", String.valueOf(m.kind), "chat_id",
					String.valueOf(m.id), "count", String.valueOf(mark(unread, e.getKey())), "time",
					String.valueOf(m.time), "formatted_time", format(m.time));
			if (m.kind == 21) {
				User other = store.user(m.sender_id.equals(u.user_id) ? m.receiver_id : m.sender_id);
				row.putAll(Backend.map("title", name(u, other), "message", text, "user_id", other.user_id,
						"image_id", other.image_id, "image_url", other.image_url));
			} else if (m.kind == 22) {
				Communities.Community c = Communities.of(backend).find(m.community_id);
				row.putAll(Backend.map("title", c.name, "message", name(u, store.user(m.sender_id)) + "：" + text,
						"community_id", m.community_id, "logo_id", c.logo_id, "logo_url", store.imageUrl(c.logo_id)));
			} else {
				row.putAll(Backend.map("title", NPC_NAME, "message", text));
			}
			chats.add(row);
		}
		if (!chats.isEmpty()) {
			data.add(Backend.map("type", "2", "chat", chats));
		}
		List<Invitation> pending = pending(u);
		if (!pending.isEmpty()) {
			Invitation newest = pending.get(pending.size() - 1);
			data.add(Backend.map("type", "3", "reminder", Arrays.asList(Backend.map("message_type", "31",
					"title", "好友验证", "message", store.user(newest.sender_id).name + "请求添加您为好友", "count",
					String.valueOf(pending.size()), "time", String.valueOf(newest.time), "formatted_time",
					format(newest.time)))));
		}
	}

}
