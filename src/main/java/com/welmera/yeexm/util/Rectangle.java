/*
 * Tests whether a coordinate lies in a fixed set of axis-aligned boxes: a point counts only if
 * some REGION box holds it and no EXCLUDE box does. No box can span the 180th meridian, because
 * West is always the smaller longitude.
 */
package com.welmera.yeexm.util;

import com.welmera.yeexm.service.GeoCoordinate;

/**
 * A latitude/longitude box, and the test of whether a point lies in mainland China: inside one
 * of the REGION boxes and in none of the EXCLUDE boxes (Taiwan, Hong Kong, Macau). The boxes
 * follow the borders only roughly, so points within some tens of kilometres of a land border can
 * fall on the wrong side.
 */
public class Rectangle {
	private final double West;
	private final double North;
	private final double East;
	private final double South;

	/**
	 * Corners may come in either order: (36.5, 74.5, 40.3, 78.0) gives West 74.5, East 78.0, South
	 * 36.5 and North 40.3, and swapping the two corners gives the same box.
	 */
	private Rectangle(double latitude1, double longitude1, double latitude2, double longitude2) {
		West = Math.min(longitude1, longitude2);
		North = Math.max(latitude1, latitude2);
		East = Math.max(longitude1, longitude2);
		South = Math.min(latitude1, latitude2);
	}

	/**
	 * Edges are inclusive, so a point on a border shared by two boxes is in both.
	 */
	private boolean contains(GeoCoordinate point) {
		return West <= point.Longitude && point.Longitude <= East
				&& South <= point.Latitude && point.Latitude <= North;
	}

	/** Mainland China, from west to east: (lat, lng) of two opposite corners each. */
	private static final Rectangle[] REGION = {
			// Xinjiang and Tibet
			new Rectangle(36.5, 74.5, 40.3, 78.0),
			new Rectangle(35.0, 78.0, 40.8, 96.0),
			new Rectangle(40.8, 80.2, 44.3, 96.0),
			new Rectangle(44.3, 82.0, 45.0, 93.0),
			new Rectangle(45.0, 82.3, 47.2, 90.5),
			new Rectangle(47.2, 85.5, 48.3, 90.0),
			new Rectangle(48.3, 86.0, 49.2, 88.0),
			new Rectangle(30.5, 78.5, 35.0, 98.0),
			new Rectangle(28.0, 85.5, 30.5, 98.0),
			// the main part, from Yunnan and Gansu to the east coast
			new Rectangle(24.0, 98.0, 41.5, 122.5),
			new Rectangle(41.5, 97.5, 42.5, 110.0),
			new Rectangle(22.5, 99.0, 24.0, 103.0),
			new Rectangle(21.1, 99.9, 22.5, 101.8),
			new Rectangle(23.0, 103.0, 24.0, 106.5),
			new Rectangle(22.0, 106.5, 24.0, 108.2),
			new Rectangle(20.2, 108.2, 24.0, 117.5),
			new Rectangle(18.1, 108.6, 20.2, 111.1),
			// Inner Mongolia and the north-east
			new Rectangle(41.5, 110.0, 44.0, 119.5),
			new Rectangle(44.0, 114.0, 45.0, 119.5),
			new Rectangle(45.0, 116.0, 46.5, 119.5),
			new Rectangle(40.0, 122.5, 42.5, 125.0),
			new Rectangle(42.5, 119.5, 53.6, 126.5),
			new Rectangle(42.5, 126.5, 48.0, 131.25),
			new Rectangle(48.0, 126.5, 50.25, 130.5),
			new Rectangle(45.0, 131.25, 48.4, 135.1),
	};

	private static final Rectangle[] EXCLUDE = {
			// Taiwan, and Penghu
			new Rectangle(21.8, 119.9, 25.4, 122.1),
			new Rectangle(23.1, 119.3, 23.9, 119.8),
			// Hong Kong, kept south of Shenzhen's centre
			new Rectangle(22.15, 113.83, 22.43, 114.45),
			new Rectangle(22.43, 113.96, 22.52, 114.45),
			// Macau
			new Rectangle(22.10, 113.52, 22.22, 113.60),
	};

	public static boolean IsInsideChina(GeoCoordinate point) {
		boolean inside = false;
		// The first hit is enough, so the order of REGION does not change the result.
		for (Rectangle r : REGION) {
			if (r.contains(point)) {
				inside = true;
				break;
			}
		}
		if (!inside)
			return false;
		// Exclusion wins over any REGION hit: lat 22.3, lng 114.2 lies in the box (20.2, 108.2,
		// 24.0, 117.5) but also in the first Hong Kong box, so the answer is false.
		for (Rectangle r : EXCLUDE) {
			if (r.contains(point))
				return false;
		}
		return true;
	}
}
