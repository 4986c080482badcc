/*
 * Maps Places JSON onto plain classes through Gson. parse reads the whole reply into Result, whose
 * results hold ResultPoi objects; these nest Geometry and Location just as the JSON does.
 */
package com.welmera.yeexm.googleplace;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

/**
 * The parts of a Places web service reply that the app reads, named as the JSON names them:
 * {"status":"OK","results":[{"name":..,"formatted_address":..,"geometry":{"location":{"lat":..,"lng":..}}}]}.
 * Nearby-search results have no formatted_address, so it is null for them.
 */
public class PoiJson {

	/** The reply read from its JSON, or null for a body that is no JSON, such as an error page. */
	public static Result parse(String json) {
		try {
			// Gson returns null for null or empty input, and leaves any field missing from the
			// JSON as null or 0.
			return new Gson().fromJson(json, Result.class);
		} catch (JsonParseException notJson) {
			notJson.printStackTrace();
			return null;
		}
	}

	public static class Result {
		private String status;
		private List<ResultPoi> results;

		public String getStatus() {
			return status;
		}

		public List<ResultPoi> getResults() {
			return results;
		}
	}

	public static class ResultPoi {
		private String name;
		private String formatted_address;
		private Geometry geometry;

		public String getName() {
			return name;
		}

		public String getFormatted_address() {
			return formatted_address;
		}

		public Geometry getGeometry() {
			return geometry;
		}
	}

	public static class Geometry {
		/**
		 * Null when the result has no geometry.location, so readers go through both getGeometry()
		 * and getLocation().
		 */
		private Location location;

		public Location getLocation() {
			return location;
		}
	}

	public static class Location {
		private double lat;
		private double lng;

		public double getLat() {
			return lat;
		}

		public double getLng() {
			return lng;
		}
	}
}
