/*
 * Stand-in for the app's web site under <base>s/, whose pages are a map in a browser: plain HTML
 * pages built from what this server holds, with just the script that the app's calls need, and no
 * map. Part of StandInServer.
 * - home.html: the about page.
 * - location_1.3.html: the target search of SelectTarget_Activity. It asks Android.getLatlng() and
 *   calls Android.loadFinish() once loaded; codeAddress(text) asks this server's place search and
 *   answers Android.searchList("title#address#lat,lng@..."); selectTarget(info) shows the place,
 *   and its button hands it on with Android.defineEvent(latlng).
 * - z?id=<session> and <session>.html: a task's page, its title, target and members, reloaded
 *   every 10 s; initLatlng(info) shows one's own position, stopTimer() stops the reload.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Map;

final class WebPages {

	private static final String TOP = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
			+ "<meta name=\"viewport\" content=\"width=device-width\"><title>%s</title></head><body>"
			+ "<!-- stand-in page of the stand-in server, no map -->";

	/** The page for a path under s/ (the part after s/), or null when there is none. */
	static String page(String name, Map<String, String> query) {
		if (name.equals("home.html"))
			return String.format(TOP, "Yeexm") + "<h2>Yeexm</h2><p>Share where you are with your friends.</p></body></html>";
		if (name.equals("location_1.3.html"))
			return String.format(TOP, "Target") + "<p id=\"me\"></p><p id=\"place\"></p>"
					+ "<button id=\"set\" style=\"display:none\">Set as target</button><script>\n"
					+ "var target = null;\n"
					+ "document.getElementById('me').textContent = 'You are at ' + Android.getLatlng();\n"
					+ "function codeAddress(text) {\n"
					+ "  var x = new XMLHttpRequest();\n"
					+ "  x.open('GET', '/maps/api/place/textsearch/json?query=' + encodeURIComponent(text));\n"
					+ "  x.onload = function () {\n"
					+ "    var r = JSON.parse(x.responseText).results || [], out = [];\n"
					+ "    for (var i = 0; i < r.length; i++)\n"
					+ "      out.push(r[i].name + '#' + r[i].formatted_address + '#' + r[i].geometry.location.lat + ',' + r[i].geometry.location.lng);\n"
					+ "    Android.searchList(out.join('@'));\n"
					+ "  };\n"
					+ "  x.send();\n"
					+ "}\n"
					+ "function selectTarget(info) {\n"
					+ "  var f = info.split(',');\n"
					+ "  target = f[0] + ',' + f[1];\n"
					+ "  document.getElementById('place').textContent = f.slice(2).join(',') + ' (' + target + ')';\n"
					+ "  document.getElementById('set').style.display = 'block';\n"
					+ "}\n"
					+ "document.getElementById('set').onclick = function () { Android.defineEvent(target); };\n"
					+ "Android.loadFinish();\n"
					+ "</script></body></html>";
		String id = name.equals("z") ? query.get("id") : name.endsWith(".html") ? name.substring(0, name.length() - 5) : null;
		Sessions.Session s = id == null ? null : Sessions.sessions.get(id);
		return s == null ? null : task(s);
	}

	private static String task(Sessions.Session s) {
		String title = s.info == null ? "" : s.info;
		try {
			JsonElement info = JsonParser.parseString(s.info);
			if (info.isJsonObject() && info.getAsJsonObject().has("Title"))
				title = info.getAsJsonObject().get("Title").getAsString();
		} catch (RuntimeException notJson) {
			// the target's text as it was sent
		}
		if (title.isEmpty())
			title = s.owner;
		String[] target = s.target == null ? new String[0] : s.target.split(",");
		StringBuilder sb = new StringBuilder(String.format(TOP, esc(title)));
		sb.append("<h3>").append(esc(title)).append("</h3><p>Target: ")
				.append(target.length == 3 ? esc(target[1] + "," + target[2]) : "none").append("</p>");
		if (s.ended)
			sb.append("<p>This task has ended.</p>");
		sb.append("<ul>");
		for (Sessions.Member m : s.members.values())
			if (m.latlng != null)
				sb.append("<li>").append(esc(m.name)).append(": ").append(esc(m.latlng)).append("</li>");
		sb.append("</ul><p id=\"me\"></p><script>\n"
				+ "var timer = setInterval(function () { location.reload(); }, 10000);\n"
				+ "function initLatlng(info) { document.getElementById('me').textContent = 'Me: ' + info; }\n"
				+ "function stopTimer() { clearInterval(timer); }\n"
				+ "</script></body></html>");
		return sb.toString();
	}

	private static String esc(String text) {
		return StandInServer.xmlEscape(text);
	}
}
