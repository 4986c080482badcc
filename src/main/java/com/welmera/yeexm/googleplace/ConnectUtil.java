/*
 * Builds Places web service URLs from PlacesLink, the URL-encoded ApiKey and the caller's input.
 * It fetches them with get, which reads the whole body or returns null on any failure.
 */
package com.welmera.yeexm.googleplace;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Calls the Google Places web service over HTTP GET and returns its JSON reply as text, to be
 * read with Gson into PoiJson.Result; null when the call fails. Blocking: call it off the main
 * thread.
 */
public class ConnectUtil {
	private static final String TAG = "ConnectUtil";

	/** Where the Places web service is; a setting can point it at another server. */
	public static String PlacesLink = "https://maps.googleapis.com/maps/api/place/";

	/** The Places API key sent with every call. */
	public static String ApiKey = "";

	/** Radius of the nearby search, in metres. */
	private static final int NEARBY_RADIUS = 200;

	private static final int TIMEOUT = 10000;

	/**
	 * Places around a point (nearby search); their addresses come as "vicinity".
	 */
	public static String getNearbySearch(double lat, double lng) {
		// Doubles are appended as Java prints them: lat 22.5 and lng 114.1 give
		// location=22.5,114.1&radius=200.
		return get(PlacesLink + "nearbysearch/json?location=" + lat + "," + lng + "&radius=" + NEARBY_RADIUS
				+ "&key=" + encode(ApiKey));
	}

	/**
	 * Places matching a text (text search), each with its "formatted_address".
	 */
	public static String getPlace(String place) {
		if (place == null)
			return null;
		// The query is encoded so that spaces and non-ASCII text survive; "Central Park" goes out
		// as Central+Park.
		return get(PlacesLink + "textsearch/json?query=" + encode(place) + "&key=" + encode(ApiKey));
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// A fallback only: the text goes out unencoded.
			return text;
		}
	}

	private static String get(String link) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(link).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("GET");
			int code = conn.getResponseCode();
			// Any status other than 200 gives null, and the body is not read.
			if (code != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "HTTP " + code + " from " + link);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			in.close();
			// The body is decoded only after it has been read in full, so a multi-byte character
			// split across two 4096-byte reads stays whole.
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "request failed: " + e);
			return null;
		} finally {
			// Runs on every path, including the early null returns.
			if (conn != null)
				conn.disconnect();
		}
	}
}
