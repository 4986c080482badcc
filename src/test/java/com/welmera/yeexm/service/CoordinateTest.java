/*
 * Checks the coordinate helpers: which points count as mainland China, the GCJ-02 shift and its
 * inverse there, the Baidu transform's round trip, and Distance.GetDistance's argument order and
 * units.
 */
package com.welmera.yeexm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.welmera.yeexm.map.Distance;
import com.welmera.yeexm.util.Rectangle;

public class CoordinateTest {

	@Test
	public void chinaShiftIsAppliedOnlyInsideMainlandChina() {
		assertTrue(Rectangle.IsInsideChina(new GeoCoordinate(39.9, 116.4)));     // Beijing
		assertTrue(Rectangle.IsInsideChina(new GeoCoordinate(43.8, 87.6)));      // Urumqi
		assertFalse(Rectangle.IsInsideChina(new GeoCoordinate(22.3, 114.17)));   // Hong Kong
		assertFalse(Rectangle.IsInsideChina(new GeoCoordinate(25.03, 121.56)));  // Taipei
		assertFalse(Rectangle.IsInsideChina(new GeoCoordinate(37.57, 126.98)));  // Seoul

		// Beijing: the GCJ-02 shift moves a point by some hundred metres, and the encrypt step takes it back
		GeoCoordinate shifted = GeoCoordinate.autoConvertCoord(39.9, 116.4);
		// GetDistance takes longitude before latitude and returns metres, so this asks for a shift
		// of over 100 m.
		assertTrue(Distance.GetDistance(116.4, 39.9, shifted.Longitude, shifted.Latitude) > 100);
		// autoEncryptCoord applied to the shifted point lands within 0.0001 degrees of the start,
		// undoing autoConvertCoord.
		GeoCoordinate back = GeoCoordinate.autoEncryptCoord(shifted.Latitude, shifted.Longitude);
		assertEquals(39.9, back.Latitude, 0.0001);
		assertEquals(116.4, back.Longitude, 0.0001);
		// Hong Kong lies in the transform's box but not in mainland China: it stays as it is
		GeoCoordinate hk = GeoCoordinate.autoConvertCoord(22.3, 114.17);
		// A delta of 0 requires the exact input back, not merely a close one.
		assertEquals(22.3, hk.Latitude, 0);
		assertEquals(114.17, hk.Longitude, 0);
	}

	@Test
	public void baiduEncryptionRoundTrips() {
		GeoCoordinate bd = EvilTransform.bd_encrypt(31.23, 121.47);
		// Only the longitude is pinned: about 0.0065 degrees east of the input, give or take
		// 0.002.
		assertEquals(121.4765, bd.Longitude, 0.002);
		GeoCoordinate gcj = EvilTransform.bd_decrypt(bd.Latitude, bd.Longitude);
		assertEquals(31.23, gcj.Latitude, 0.00001);
		assertEquals(121.47, gcj.Longitude, 0.00001);
	}

	@Test
	public void distanceTakesLongitudeFirstInMetres() {
		// Beijing to Shanghai, about 1068 km
		assertEquals(1068000, Distance.GetDistance(116.4, 39.9, 121.47, 31.23), 5000);
		// one degree of latitude on a meridian, about 111.2 km
		assertEquals(111195, Distance.GetDistance(10, 0, 10, 1), 50);
	}
}
