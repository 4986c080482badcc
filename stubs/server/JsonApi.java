/*
 * Stand-in for the app server's JSON API under /findme/ (called by connserver/Api.java): accounts,
 * avatars, friends and friend requests, location-sharing tasks (each one a session of the SOAP
 * service, see Sessions), device registration and the update check. Part of StandInServer.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class JsonApi {

	private static final long DAY_MS = 24L * 3600 * 1000;
	/** How long a task stays available after it is created. */
	private static final int TASK_DAYS = 7;
	private static final int LIST_MAX = 20;

	static class User {
		int id;
		String name, email, alias, deviceId;
		/** The password as the last call that set it sent it: md5 hex (register) or plain text (modifyuserpwd, or a new one mailed). */
		String pwd;
		boolean plainPwd, china, loggedIn;
		byte[] head;
		long lastLogin;
		final Map<Integer, Friend> friends = new TreeMap<Integer, Friend>();
	}

	static class Friend {
		int status; // 0 public, 1 private
		String remarks = "";
	}

	static class Request {
		int id, sender, receiver;
		long time;
	}

	static class Task {
		int id, creator, type;
		String session, server, info;
		long created;
		boolean ended;
		/** user id -> 0 waiting, 1 in, 2 left */
		final Map<Integer, Integer> members = new LinkedHashMap<Integer, Integer>();
	}

	static class Update {
		String version, file, md5;
		byte[] data;
	}

	static final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	static final Map<Integer, Request> requests = new LinkedHashMap<Integer, Request>();
	static final Map<String, Task> tasks = new LinkedHashMap<String, Task>();
	/** device id -> {gcm push id, getui push id} */
	static final Map<String, String[]> devices = new HashMap<String, String[]>();
	/** The mails with a new password, "forget:<input>:<password>" and "reset:<user id>:<password>"; none is sent. */
	static final List<String> passwordMails = new ArrayList<String>();
	static final Map<String, Update> updates = new LinkedHashMap<String, Update>();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static int userSeq, requestSeq, taskSeq;
	/** The calls that carry a user id and password. */
	private static final List<String> AUTHED = Arrays.asList("updateischina", "logout", "modifyuserpwd", "getuseremail",
			"editemail", "getfriendlist", "invite", "invitefriend", "acceptfriend", "rejectfriend", "modifyinvite",
			"deleterequest", "reinvite", "getinvite", "setremarks", "setfriendstatus", "deletefriend", "recommendfriend",
			"search", "c", "gettask", "resume", "accepttask", "rejecttask", "endtask", "sharetask");

	static void clear() {
		users.clear();
		requests.clear();
		tasks.clear();
		devices.clear();
		passwordMails.clear();
		updates.clear();
		userSeq = requestSeq = taskSeq = 0;
	}

	static void addUpdate(String version, String fileName, byte[] data) {
		Double.parseDouble(version); // the app reads the version as a number
		Update u = new Update();
		u.version = version;
		u.file = fileName;
		u.data = data;
		u.md5 = md5(data);
		updates.put(fileName, u);
	}

	static byte[] download(String fileName) {
		Update u = updates.get(fileName);
		return u == null ? null : u.data;
	}

	/** Returns {http status, one line of JSON}. The body is a form, "info=" and the URL-encoded JSON, or that JSON alone. */
	static String[] call(String id, String body, String base) {
		JsonObject q;
		try {
			String v = body.startsWith("info=") ? URLDecoder.decode(body.substring(5), "UTF-8") : body;
			if (v.trim().startsWith("%"))
				v = URLDecoder.decode(v, "UTF-8");
			JsonElement e = JsonParser.parseString(v);
			q = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		} catch (Exception e) {
			return new String[] {"400", "{\"status\":-1}"};
		}
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		try {
			if (!answer(id, q, base, r))
				return new String[] {"404", "{\"status\":-1}"};
		} catch (RuntimeException e) {
			// A field of the wrong type.
			return new String[] {"400", "{\"status\":-1}"};
		}
		return new String[] {"200", StandInServer.GSON.toJson(r)};
	}

	private static boolean answer(String id, JsonObject q, String base, Map<String, Object> r) {
		long now = System.currentTimeMillis();
		User me;
		if (id.equals("swupdate")) {
			Update newest = null;
			for (Update u : updates.values())
				if (newest == null || Double.parseDouble(u.version) > Double.parseDouble(newest.version))
					newest = u;
			// Version 0 is the app's "no update".
			r.put("sw_version", newest == null ? "0" : newest.version);
			if (newest != null) {
				r.put("sw_file_name", newest.file);
				r.put("sw_md5", newest.md5);
			}
		} else if (id.equals("rec")) {
			// No user is named: the most recently active users; the app drops itself and its friends.
			List<User> list = new ArrayList<User>(users.values());
			Collections.sort(list, new Comparator<User>() {
				@Override
				public int compare(User a, User b) {
					return a.lastLogin != b.lastLogin ? Long.compare(b.lastLogin, a.lastLogin) : b.id - a.id;
				}
			});
			r.put("list", cards(list.subList(0, Math.min(LIST_MAX, list.size()))));
		} else if (id.equals("login")) {
			User u = byNameOrEmail(str(q, "user_name"));
			if (u == null) {
				r.put("status", -1);
			} else if (!passwordOk(u, str(q, "user_pwd"), false)) {
				r.put("status", -2);
			} else {
				u.deviceId = str(q, "device_id");
				u.china = bool(q, "is_china");
				u.lastLogin = now;
				u.loggedIn = true;
				String[] push = u.deviceId == null ? null : devices.get(u.deviceId);
				Map<String, Object> info = new LinkedHashMap<String, Object>();
				info.put("user_id", String.valueOf(u.id));
				info.put("user_name", u.name);
				info.put("user_alias", u.alias);
				info.put("user_email", u.email);
				info.put("headimage", u.head != null ? "1" : "0");
				info.put("need_update_push_id", push == null ? "yes" : "no");
				r.put("status", 0);
				r.put("info", Collections.singletonList(info));
			}
		} else if (id.equals("register")) {
			String name = str(q, "user_name"), email = str(q, "user_email");
			if (name == null || name.isEmpty() || str(q, "user_pwd") == null) {
				r.put("status", -1);
			} else if (byName(name) != null) {
				r.put("status", -10);
			} else if (email != null && !email.isEmpty() && byEmail(email) != null) {
				r.put("status", -9);
			} else {
				User u = new User();
				u.id = ++userSeq;
				u.name = name;
				u.alias = name;
				u.email = email == null ? "" : email;
				u.pwd = str(q, "user_pwd");
				u.deviceId = str(q, "device_id");
				users.put(u.id, u);
				r.put("status", 0);
			}
		} else if (id.equals("checkuser")) {
			r.put("status", byName(str(q, "user_name")) != null ? -10 : 0);
		} else if (id.equals("checkemail")) {
			r.put("status", byEmail(str(q, "user_email")) != null ? -9 : 0);
		} else if (id.equals("forgetpassword")) {
			String input = str(q, "input");
			User u = byNameOrEmail(input);
			if (u == null) {
				r.put("status", -41);
			} else {
				passwordMails.add("forget:" + input + ":" + newPassword(u));
				r.put("status", 0);
			}
		} else if (id.equals("resetpwd")) {
			User u = users.get(num(q, "user_id"));
			if (u != null)
				passwordMails.add("reset:" + u.id + ":" + newPassword(u));
			r.put("status", u != null ? 0 : -1);
		} else if (id.equals("modifyheadimage")) {
			if ((me = auth(q, "user_id", "user_pwd", false)) == null) {
				r.put("status", -1);
			} else {
				byte[] b = bytes(q.get("b"));
				if (b == null || b.length == 0 || !md5(b).equalsIgnoreCase(String.valueOf(str(q, "md5")))) {
					r.put("status", -27);
				} else {
					me.head = b;
					r.put("status", 0);
				}
			}
		} else if (id.equals("getheadimage")) {
			User u = users.get(num(q, "user_id"));
			if (u == null || u.head == null) {
				r.put("status", -1);
			} else {
				r.put("status", 0);
				r.put("b", u.head);
			}
		} else if (id.equals("devreg")) {
			String device = str(q, "device_id");
			if (device == null || device.isEmpty()) {
				r.put("status", -1);
			} else {
				String[] push = devices.get(device);
				if (push == null)
					devices.put(device, push = new String[2]);
				if (str(q, "gcm_push_id") != null)
					push[0] = str(q, "gcm_push_id");
				if (str(q, "getui_push_id") != null)
					push[1] = str(q, "getui_push_id");
				r.put("status", 0);
			}
		} else if (id.equals("modifyuseraliasname")) {
			User u = users.get(num(q, "user_id"));
			String alias = str(q, "user_alias_name");
			if (u != null && alias != null)
				u.alias = alias;
			r.put("status", u != null && alias != null ? 0 : -1);
		} else if (!AUTHED.contains(id)) {
			return false;
		} else if ((me = q.has("my_user_id") ? auth(q, "my_user_id", "my_user_pwd", false)
				: auth(q, "user_id", "user_pwd", id.equals("updateischina"))) == null) {
			// Every call below names a user and his password.
			r.put("status", id.equals("getuseremail") ? -26 : id.equals("editemail") ? -45 : -1);
		} else if (id.equals("updateischina")) {
			me.china = bool(q, "isChina");
			r.put("status", 0);
		} else if (id.equals("logout")) {
			me.loggedIn = false;
			r.put("status", 0);
		} else if (id.equals("modifyuserpwd")) {
			String pwd = str(q, "user_new_pwd");
			if (pwd == null || pwd.isEmpty()) {
				r.put("status", -1);
			} else {
				// Taken as it comes: this call sends the new password in plain text.
				me.pwd = pwd;
				me.plainPwd = true;
				r.put("status", 0);
			}
		} else if (id.equals("getuseremail")) {
			// An account made without an address has none to give (-26); the settings then offer to set one.
			r.put("status", me.email.isEmpty() ? -26 : 0);
			r.put("user_email", me.email);
		} else if (id.equals("editemail")) {
			String email = str(q, "email");
			User other = byEmail(email);
			if (email == null || email.isEmpty()) {
				r.put("status", -45);
			} else if (other != null && other != me) {
				r.put("status", -9);
			} else {
				me.email = email;
				r.put("status", 0);
			}
		} else if (id.equals("getfriendlist")) {
			r.put("status", 0);
			r.put("users", friends(me));
		} else if (id.equals("invite") || id.equals("invitefriend")) {
			User to = users.get(num(q, id.equals("invite") ? "invite_user_id" : "friend_user_id"));
			Request pending = to == null ? null : pending(me.id, to.id);
			if (to == null || to == me) {
				r.put("status", -1);
			} else if (me.friends.containsKey(to.id)) {
				r.put("status", -21);
			} else if (pending != null) {
				// Already asked (either way): the request is sent again.
				pending.time = now;
				r.put("status", id.equals("invite") ? 1 : -22);
			} else {
				Request req = new Request();
				req.id = ++requestSeq;
				req.sender = me.id;
				req.receiver = to.id;
				req.time = now;
				requests.put(req.id, req);
				r.put("status", 0);
			}
		} else if (id.equals("acceptfriend") || id.equals("rejectfriend")) {
			Request req = pending(me.id, num(q, "your_user_id"));
			if (req == null || req.receiver != me.id) {
				r.put("status", -1);
			} else {
				answerRequest(req, id.equals("acceptfriend"));
				r.put("status", 0);
			}
		} else if (id.equals("modifyinvite")) {
			Request req = requests.get(num(q, "id"));
			int to = num(q, "modify_status");
			if (req == null || req.receiver != me.id || (to != 1 && to != 2)) {
				r.put("status", -1);
			} else {
				answerRequest(req, to == 1);
				r.put("status", 0);
			}
		} else if (id.equals("deleterequest") || id.equals("reinvite")) {
			Request req = requests.get(num(q, "id"));
			boolean ok = req != null && (id.equals("reinvite") ? req.sender == me.id : req.sender == me.id || req.receiver == me.id);
			if (ok && id.equals("reinvite"))
				req.time = now;
			else if (ok)
				requests.remove(req.id);
			r.put("status", ok ? 0 : -1);
		} else if (id.equals("getinvite")) {
			r.put("status", 0);
			r.put("list", invites(me));
		} else if (id.equals("setremarks") || id.equals("setfriendstatus")) {
			Friend f = me.friends.get(num(q, "friend_user_id"));
			int status = num(q, "status");
			boolean ok = f != null && (id.equals("setremarks") || status == 0 || status == 1);
			if (ok && id.equals("setremarks"))
				f.remarks = str(q, "remarks") == null ? "" : str(q, "remarks");
			else if (ok)
				f.status = status;
			r.put("status", ok ? 0 : -1);
		} else if (id.equals("deletefriend")) {
			int other = num(q, "delete_user_id");
			boolean ok = me.friends.remove(other) != null;
			if (users.get(other) != null)
				users.get(other).friends.remove(me.id);
			r.put("status", ok ? 0 : -1);
		} else if (id.equals("recommendfriend") || id.equals("search")) {
			String word = !id.equals("search") ? null : str(q, "key_word") == null ? "" : str(q, "key_word").trim().toLowerCase();
			List<User> found = new ArrayList<User>();
			for (User u : users.values()) {
				if (u == me || found.size() >= LIST_MAX)
					continue;
				if (word == null ? !me.friends.containsKey(u.id) && pending(me.id, u.id) == null
						: !word.isEmpty() && (u.name.toLowerCase().contains(word) || u.alias.toLowerCase().contains(word)
								|| u.email.equalsIgnoreCase(word)))
					found.add(u);
			}
			// Status 2 is the app's "nobody found".
			r.put("status", found.isEmpty() ? 2 : 0);
			r.put(word == null ? "users" : "list", cards(found));
		} else if (id.equals("c")) {
			Task t = new Task();
			t.id = ++taskSeq;
			t.creator = me.id;
			String mode = String.valueOf(str(q, "inviteMode"));
			// inviteMode "0,FFFFDDDD" is a plain task; "1,<lat>,<lng>" and "2,<lat>,<lng>" go together to a place.
			t.type = mode.startsWith("1,") || mode.startsWith("2,") ? 1 : 0;
			t.info = str(q, "task_info");
			t.server = base;
			t.created = now;
			t.session = Sessions.create(me.alias, mode, t.info);
			t.members.put(me.id, 1);
			invite(t, q.get("inviteUsers"));
			tasks.put(t.session, t);
			r.put("status", 0);
			r.put("task", Collections.singletonList(taskMap(t, me, now)));
		} else if (id.equals("gettask") || id.equals("resume")) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Task t : tasks.values()) {
				Integer status = t.members.get(me.id);
				if (status != null && status != 2)
					list.add(0, taskMap(t, me, now));
			}
			r.put("status", 0);
			if (id.equals("gettask")) {
				r.put("task", list);
			} else {
				Map<String, Object> all = new LinkedHashMap<String, Object>();
				all.put("invitelist", invites(me));
				all.put("friendlist", friends(me));
				all.put("tasklist", list);
				r.put("list", Collections.singletonList(all));
			}
		} else if (id.equals("accepttask") || id.equals("rejecttask") || id.equals("endtask") || id.equals("sharetask")) {
			Task t = tasks.get(str(q, "session_id"));
			Integer status = t == null ? null : t.members.get(me.id);
			if (t == null || (status == null && !id.equals("accepttask"))) {
				r.put("status", -1);
			} else if (id.equals("endtask")) {
				t.members.put(me.id, 2);
				if (me.id == t.creator) {
					t.ended = true;
					Sessions.end(t.session);
				}
				r.put("status", 0);
			} else if (!available(t, now)) {
				r.put("status", -2);
			} else if (id.equals("sharetask")) {
				invite(t, q.get("friend_lists"));
				r.put("status", 0);
			} else {
				t.members.put(me.id, id.equals("accepttask") ? 1 : 2);
				r.put("status", 0);
			}
		} else {
			return false;
		}
		return true;
	}

	private static void answerRequest(Request req, boolean accept) {
		requests.remove(req.id);
		User a = users.get(req.sender), b = users.get(req.receiver);
		if (accept && a != null && b != null) {
			a.friends.put(b.id, new Friend());
			b.friends.put(a.id, new Friend());
		}
	}

	private static void invite(Task t, JsonElement ids) {
		if (ids == null || !ids.isJsonArray())
			return;
		for (JsonElement e : ids.getAsJsonArray()) {
			int uid = e.getAsInt();
			if (users.containsKey(uid) && (!t.members.containsKey(uid) || t.members.get(uid) == 2))
				t.members.put(uid, 0);
		}
	}

	private static boolean available(Task t, long now) {
		return !t.ended && now < t.created + TASK_DAYS * DAY_MS;
	}

	private static Map<String, String> taskMap(Task t, User viewer, long now) {
		User c = users.get(t.creator);
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("task_session_id", t.session);
		m.put("task_server", t.server);
		m.put("task_create_user_alias", c.alias);
		m.put("user_task_status", String.valueOf(t.members.get(viewer.id)));
		m.put("task_id", String.valueOf(t.id));
		m.put("task_user_id", String.valueOf(viewer.id));
		m.put("task_type", String.valueOf(t.type));
		m.put("task_online_user_count", String.valueOf(Sessions.online(t.session, now).size()));
		m.put("task_create_user_id", String.valueOf(c.id));
		m.put("task_available", available(t, now) ? "1" : "0");
		m.put("task_end_days", String.valueOf(available(t, now) ? (t.created + TASK_DAYS * DAY_MS - now + DAY_MS - 1) / DAY_MS : 0));
		m.put("task_create_user_name", c.name);
		m.put("task_create_time", String.valueOf(t.created));
		if (t.info != null)
			m.put("task_info", t.info);
		return m;
	}

	private static List<Map<String, String>> friends(User me) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map.Entry<Integer, Friend> e : me.friends.entrySet()) {
			User u = users.get(e.getKey());
			Map<String, String> m = card(u);
			m.put("status", String.valueOf(e.getValue().status));
			m.put("remarks", e.getValue().remarks);
			list.add(m);
		}
		return list;
	}

	/** Requests sent and received, each naming the other side. */
	private static List<Map<String, String>> invites(User me) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Request req : requests.values()) {
			if (req.sender != me.id && req.receiver != me.id)
				continue;
			User other = users.get(req.sender == me.id ? req.receiver : req.sender);
			Map<String, String> m = new LinkedHashMap<String, String>();
			m.put("id", String.valueOf(req.id));
			m.put("status", "0");
			m.put("sender_user_id", String.valueOf(req.sender));
			m.put("receiver_user_id", String.valueOf(req.receiver));
			m.put("create_time", String.valueOf(req.time));
			m.put("user_name", other.name);
			m.put("user_alias_name", other.alias);
			m.put("user_head_image", other.head != null ? "1" : "0");
			list.add(m);
		}
		return list;
	}

	private static List<Map<String, String>> cards(List<User> list) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (User u : list)
			out.add(card(u));
		return out;
	}

	private static Map<String, String> card(User u) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("id", String.valueOf(u.id));
		m.put("name", u.name);
		m.put("alias", u.alias);
		m.put("headimage", u.head != null ? "1" : "0");
		return m;
	}

	/** Gives the user a new password, as the mail that tells it to him. */
	private static String newPassword(User u) {
		u.pwd = Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36);
		u.plainPwd = true;
		return u.pwd;
	}

	private static Request pending(int a, int b) {
		for (Request req : requests.values())
			if ((req.sender == a && req.receiver == b) || (req.sender == b && req.receiver == a))
				return req;
		return null;
	}

	/** twice: the call sends md5 of the stored md5 (updateischina). */
	private static User auth(JsonObject q, String idKey, String pwdKey, boolean twice) {
		User u = users.get(num(q, idKey));
		return u != null && passwordOk(u, str(q, pwdKey), twice) ? u : null;
	}

	private static boolean passwordOk(User u, String sent, boolean twice) {
		if (sent == null)
			return false;
		String hash = u.plainPwd ? md5(u.pwd.getBytes(StandardCharsets.UTF_8)) : u.pwd;
		return sent.equalsIgnoreCase(twice ? md5(hash.getBytes(StandardCharsets.UTF_8)) : hash);
	}

	private static User byName(String name) {
		for (User u : users.values())
			if (u.name.equals(name))
				return u;
		return null;
	}

	private static User byEmail(String email) {
		for (User u : users.values())
			if (!u.email.isEmpty() && u.email.equalsIgnoreCase(email))
				return u;
		return null;
	}

	private static User byNameOrEmail(String input) {
		User u = byName(input);
		return u != null ? u : byEmail(input);
	}

	private static String str(JsonObject q, String key) {
		JsonElement e = q.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static int num(JsonObject q, String key) {
		JsonElement e = q.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	private static boolean bool(JsonObject q, String key) {
		JsonElement e = q.get(key);
		return e != null && !e.isJsonNull() && e.getAsBoolean();
	}

	private static byte[] bytes(JsonElement e) {
		if (e == null || !e.isJsonArray())
			return null;
		JsonArray a = e.getAsJsonArray();
		byte[] b = new byte[a.size()];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) a.get(i).getAsInt();
		return b;
	}

	static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
