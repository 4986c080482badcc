/*
 * Stand-in for the SOAP service FindMeService (called by util/FindmeServices.java): location-sharing
 * sessions with their members' positions and chat, feedback and marker uploads. Sessions come from
 * loginService or from the JSON task call "c" (JsonApi). Part of StandInServer.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Sessions {

	/** A member who sent no position for this long is no longer counted as online. */
	static final long ONLINE_MS = 40000;

	static class Member {
		String sid, name = "", latlng;
		double speed;
		int ac, share;
		long updated;
		/** Change number of the last update, and the last change number this member was sent. */
		long seq, seen;
		/** Index of the first message not yet delivered to this member. */
		int nextMsg;
	}

	static class Msg {
		String sid, text;
		long time;
	}

	static class Session {
		/** owner: the alias of whoever opened it; target: "0,FFFFDDDD" or "<1|2>,<lat>,<lng>"; info: the target's text */
		String id, owner, target, info;
		long seq;
		boolean ended;
		final Map<String, Member> members = new LinkedHashMap<String, Member>();
		final List<Msg> msgs = new ArrayList<Msg>();
	}

	static final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
	static final List<String> feedback = new ArrayList<String>();
	static final Map<String, byte[]> markers = new HashMap<String, byte[]>();
	private static long idSeq;

	static void clear() {
		sessions.clear();
		feedback.clear();
		markers.clear();
		idSeq = 0;
	}

	/** A new session; its id is hex with no '#', '+' or '/'. */
	static String create(String owner, String target, String info) {
		Session s = new Session();
		s.id = Long.toHexString(System.currentTimeMillis()) + String.format("%04x", ++idSeq & 0xffff);
		s.owner = owner;
		s.target = target;
		s.info = info;
		sessions.put(s.id, s);
		return s.id;
	}

	static void end(String id) {
		Session s = sessions.get(id);
		if (s != null)
			s.ended = true;
	}

	static List<String> online(String id, long now) {
		List<String> sids = new ArrayList<String>();
		Session s = sessions.get(id);
		if (s != null && !s.ended)
			for (Member m : s.members.values())
				if (m.updated > 0 && now - m.updated <= ONLINE_MS)
					sids.add(m.sid);
		return sids;
	}

	/** The value of the reply's return element, or null for a SOAP fault. */
	static String call(String op, Map<String, String> p, String base) {
		long now = System.currentTimeMillis();
		String params = p.get("params");
		if (op.equals("getDataUrl")) {
			return base + "s/";
		} else if (op.equals("loginService")) {
			// s<start>#<pwd16>#<web url>#<start>#<target>#<map type>#<alias>#<page>#<device id>#<map type string>;
			// the alias may itself hold '#'.
			String[] f = params == null ? new String[0] : params.split("#", -1);
			if (f.length < 10 || !signed(f[0], f[1]))
				return null;
			StringBuilder alias = new StringBuilder(f[6]);
			for (int i = 7; i < f.length - 3; i++)
				alias.append('#').append(f[i]);
			return create(alias.toString(), f[4], null);
		} else if (op.equals("uploadFeedback")) {
			String text = p.get("feedback");
			if (text == null || text.trim().isEmpty())
				return null;
			feedback.add(text);
			return "true";
		} else if (op.equals("setTargetInfo") || op.equals("removeSession")) {
			// s<start>#<pwd16>#<session>#<device id>
			String[] f = params == null ? new String[0] : params.split("#", -1);
			if (f.length < 4 || !signed(f[0], f[1]))
				return null;
			Session s = sessions.get(f[2]);
			if (s == null || s.ended)
				return "false";
			if (op.equals("setTargetInfo"))
				s.info = p.get("info");
			else
				s.ended = true;
			return "true";
		} else if (op.equals("getClientNumber")) {
			return String.valueOf(online(p.get("session"), now).size());
		} else if (op.equals("getSessionUserInfo2")) {
			// "sid1+u1,u2#sid2+u3" for the named sessions that have members online
			StringBuilder sb = new StringBuilder();
			for (String id : params == null ? new String[0] : params.split("#")) {
				List<String> sids = online(id, now);
				if (sids.isEmpty())
					continue;
				if (sb.length() > 0)
					sb.append('#');
				sb.append(id).append('+').append(join(sids, ","));
			}
			return sb.toString();
		} else if (op.equals("checkUploadFile")) {
			return String.valueOf(markers.containsKey(p.get("fileName")));
		} else if (op.equals("uploadImageWithByte")) {
			String name = p.get("fileName"), data = p.get("imageByte");
			if (name == null || data == null)
				return null;
			byte[] b = Base64.getMimeDecoder().decode(data);
			if (p.get("length") != null && Integer.parseInt(p.get("length").trim()) != b.length)
				return "false";
			markers.put(name, b);
			return "true";
		} else if (op.equals("getAllSesionJsonInfo") || op.equals("getSesionJsonInfo")) {
			// <session>#<member sid>#<lat>,<lng>,<alias>,<speed>,<accuracy>,<share>,<interval ms>#<status>;
			// the alias may itself hold ',' or '#'.
			int a = params == null ? -1 : params.indexOf('#'), b = a < 0 ? -1 : params.indexOf('#', a + 1);
			if (b < 0)
				return null;
			int end = params.lastIndexOf('#') > b ? params.lastIndexOf('#') : params.length();
			Session s = sessions.get(params.substring(0, a));
			if (s == null || s.ended)
				return expired();
			String[] v = params.substring(b + 1, end).split(",", -1);
			int n = v.length;
			if (n < 7)
				return null;
			Double.parseDouble(v[0]);
			Double.parseDouble(v[1]);
			Member me = member(s, params.substring(a + 1, b));
			me.latlng = v[0] + "," + v[1];
			StringBuilder alias = new StringBuilder(v[2]);
			for (int i = 3; i < n - 4; i++)
				alias.append(',').append(v[i]);
			me.name = alias.toString();
			me.speed = Double.parseDouble(v[n - 4]);
			me.ac = (int) Double.parseDouble(v[n - 3]);
			me.share = Integer.parseInt(v[n - 2].trim());
			me.updated = now;
			me.seq = ++s.seq;
			return state(s, me, op.equals("getAllSesionJsonInfo"), now);
		} else if (op.equals("SendJsonMsg")) {
			// <session>#<member sid>#<text>
			String[] f = params == null ? new String[0] : params.split("#", 3);
			if (f.length < 3)
				return null;
			Session s = sessions.get(f[0]);
			if (s == null || s.ended)
				return expired();
			Msg m = new Msg();
			m.sid = f[1];
			m.text = f[2];
			m.time = now;
			s.msgs.add(m);
			return state(s, member(s, f[1]), false, now);
		}
		return null;
	}

	/**
	 * The ServerJson the task map parses: et (0 once the session is over), Info with the other members
	 * (all of them when full, else those that changed since this member's last reply, plus the senders of
	 * its messages) and Msg with the messages of others not yet delivered to this member.
	 */
	private static String state(Session s, Member me, boolean full, long now) {
		List<Map<String, Object>> msgs = new ArrayList<Map<String, Object>>();
		Set<String> senders = new HashSet<String>();
		for (int i = me.nextMsg; i < s.msgs.size(); i++) {
			Msg m = s.msgs.get(i);
			if (m.sid.equals(me.sid))
				continue;
			Map<String, Object> j = new LinkedHashMap<String, Object>();
			j.put("sid", m.sid);
			j.put("code", "0");
			j.put("space", String.valueOf(now - m.time));
			j.put("info", m.text);
			msgs.add(j);
			senders.add(m.sid);
		}
		me.nextMsg = s.msgs.size();
		List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();
		for (Member o : s.members.values()) {
			if (o == me || o.updated == 0 || !(full || o.seq > me.seen || senders.contains(o.sid)))
				continue;
			Map<String, Object> j = new LinkedHashMap<String, Object>();
			j.put("sid", o.sid);
			j.put("name", o.name);
			j.put("space", now - o.updated);
			j.put("latlng", o.latlng);
			j.put("speed", o.speed);
			j.put("ac", o.ac);
			j.put("share", o.share);
			info.add(j);
		}
		me.seen = s.seq;
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("et", 1);
		r.put("InfoLen", info.size());
		r.put("MsgLen", msgs.size());
		r.put("Info", info);
		r.put("Msg", msgs);
		return StandInServer.GSON.toJson(r);
	}

	private static String expired() {
		return "{\"et\":0,\"InfoLen\":0,\"MsgLen\":0}";
	}

	private static Member member(Session s, String sid) {
		Member m = s.members.get(sid);
		if (m == null) {
			m = new Member();
			m.sid = sid;
			s.members.put(sid, m);
		}
		return m;
	}

	/** The app signs with every second character of the md5 hex of "s<start>". */
	private static boolean signed(String userName, String pwd16) {
		String md5 = JsonApi.md5(userName.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < md5.length(); i += 2)
			sb.append(md5.charAt(i));
		return sb.toString().equalsIgnoreCase(pwd16);
	}

	private static String join(List<String> parts, String sep) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts)
			sb.append(sb.length() > 0 ? sep : "").append(part);
		return sb.toString();
	}
}
