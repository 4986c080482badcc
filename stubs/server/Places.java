/*
 * Stand-in for the Google Places web service's nearby search and text search (called by
 * googleplace.ConnectUtil), answered in Places JSON from the small place table below. Part of
 * StandInServer.
 */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Places {

	private static final int MAX_RESULTS = 20;
	private static final double MAX_RADIUS_M = 50000;

	/** name, address (its last part is the country), latitude, longitude */
	private static final Object[][] PLACES = {
			{"British Museum", "Great Russell St, London WC1B 3DG, United Kingdom", 51.519413, -0.126957},
			{"Trafalgar Square", "Trafalgar Sq, London WC2N 5DN, United Kingdom", 51.508039, -0.128069},
			{"Tower of London", "Tower Hill, London EC3N 4AB, United Kingdom", 51.508112, -0.075949},
			{"Eiffel Tower", "Champ de Mars, 5 Av. Anatole France, 75007 Paris, France", 48.858370, 2.294481},
			{"Louvre Museum", "Rue de Rivoli, 75001 Paris, France", 48.860611, 2.337644},
			{"Empire State Building", "20 W 34th St, New York, NY 10001, United States", 40.748441, -73.985664},
			{"Grand Central Terminal", "89 E 42nd St, New York, NY 10017, United States", 40.752726, -73.977229},
			{"Central Park Zoo", "E 64th St, New York, NY 10021, United States", 40.767778, -73.971834},
			{"The Bund", "Zhongshan East 1st Rd, Huangpu, Shanghai, China", 31.240018, 121.490317},
			{"Yu Garden", "218 Anren St, Huangpu, Shanghai, China", 31.227236, 121.492094},
			{"Oriental Pearl Tower", "1 Century Ave, Pudong, Shanghai, China", 31.239689, 121.499755},
			{"Sydney Opera House", "Bennelong Point, Sydney NSW 2000, Australia", -33.856784, 151.215297},
	};

	/** location=lat,lng, radius in metres (at most 50 km); places inside the circle, nearest first. */
	static String nearby(Map<String, String> q) {
		// No key parameter is read here, while Google's service answers REQUEST_DENIED without a
		// valid key.
		double[] at = latLng(q.get("location"));
		if (at == null)
			return reply("INVALID_REQUEST", new ArrayList<Map<String, Object>>());
		double radius = MAX_RADIUS_M;
		try {
			radius = Math.min(MAX_RADIUS_M, Double.parseDouble(q.get("radius")));
		} catch (Exception e) {
			// No radius: the largest one.
		}
		List<Object[]> found = new ArrayList<Object[]>();
		for (Object[] p : PLACES)
			if (distance(at, p) <= radius)
				found.add(p);
		// Nearest first here; Google ranks a nearby search by prominence unless rankby=distance is
		// asked for.
		sortByDistance(found, at);
		return reply(found.isEmpty() ? "ZERO_RESULTS" : "OK", results(found, "vicinity"));
	}

	/** query=words; places whose name or address holds every word, nearest first when a location is given. */
	static String text(Map<String, String> q) {
		String query = q.get("query");
		if (query == null || query.trim().isEmpty())
			return reply("INVALID_REQUEST", new ArrayList<Map<String, Object>>());
		List<Object[]> found = new ArrayList<Object[]>();
		for (Object[] p : PLACES) {
			String text = (p[0] + " " + p[1]).toLowerCase();
			boolean all = true;
			for (String word : query.toLowerCase().split("[\\s,]+"))
				all &= text.contains(word);
			if (all)
				found.add(p);
		}
		double[] at = latLng(q.get("location"));
		// A location sorts matches by distance here; Google's text search only leans toward it.
		if (at != null)
			sortByDistance(found, at);
		return reply(found.isEmpty() ? "ZERO_RESULTS" : "OK", results(found, "formatted_address"));
	}

	private static List<Map<String, Object>> results(List<Object[]> places, String addressKey) {
		List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
		// Results stop at 20 with no next_page_token; Google pages further results behind that
		// token.
		for (Object[] p : places.subList(0, Math.min(MAX_RESULTS, places.size()))) {
			String address = (String) p[1];
			Map<String, Object> location = new LinkedHashMap<String, Object>();
			location.put("lat", p[2]);
			location.put("lng", p[3]);
			Map<String, Object> geometry = new LinkedHashMap<String, Object>();
			geometry.put("location", location);
			// Only name, address and geometry here; Google's results also carry place_id, types
			// and more.
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("name", p[0]);
			// A nearby search gives the vicinity (the address without its country), a text search the full address.
			r.put(addressKey, addressKey.equals("vicinity") ? address.substring(0, address.lastIndexOf(", ")) : address);
			r.put("geometry", geometry);
			results.add(r);
		}
		return results;
	}

	private static String reply(String status, List<Map<String, Object>> results) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("html_attributions", new ArrayList<Object>());
		r.put("results", results);
		r.put("status", status);
		return StandInServer.GSON.toJson(r);
	}

	private static double[] latLng(String s) {
		try {
			String[] f = s.split(",");
			return new double[] {Double.parseDouble(f[0].trim()), Double.parseDouble(f[1].trim())};
		} catch (Exception e) {
			return null;
		}
	}

	private static void sortByDistance(List<Object[]> places, final double[] at) {
		Collections.sort(places, new Comparator<Object[]>() {
			@Override
			public int compare(Object[] a, Object[] b) {
				return Double.compare(distance(at, a), distance(at, b));
			}
		});
	}

	/** Great-circle distance in metres. */
	private static double distance(double[] at, Object[] p) {
		double lat1 = Math.toRadians(at[0]), lat2 = Math.toRadians((Double) p[2]);
		double dLat = lat2 - lat1, dLng = Math.toRadians((Double) p[3] - at[1]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(Math.min(1, h)));
	}
}
