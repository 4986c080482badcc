/*
 * Converts between WGS84, GCJ-02 and BD-09 coordinates with closed-form formulas. transform turns
 * a WGS84 point into GCJ-02 by adding offsets built from transformLat and transformLon, and skips
 * points outside a fixed longitude and latitude box. gcj2wgs inverts it approximately by reusing
 * transform. bd_encrypt and bd_decrypt are a rotate-and-scale pair with fixed shifts, and every
 * method is static and returns a new GeoCoordinate.
 */
package com.welmera.yeexm.service;

public class EvilTransform {

    final static double pi = 3.1415926535897932384626;
    final static double earthRadius = 6378245.0;//地球半径
    final static double ee = 0.00669342162296594323;
    final static double x_pi = pi * 3000.0 / 180.0;

    //火星坐标系统(GCJ-02)与地球坐标系统(WGS84)的转换
    public static GeoCoordinate gcj2wgs(double mgLat, double mgLon) {
        // No exact inverse is used; the offset that transform would add at mgLat/mgLon is
        // subtracted instead. For example, if transform moves the point by +0.002 in latitude, the
        // result is mgLat-0.002, which is close only as far as the offset changes little over that
        // distance.
        GeoCoordinate wgPos = transform(mgLat, mgLon);
        double d_lat =wgPos.Latitude-mgLat;
        double d_lon =wgPos.Longitude-mgLon;
        wgPos.Latitude = mgLat-d_lat;
        wgPos.Longitude = mgLon-d_lon;
        return wgPos;
    }

    /** 
     * 将 GCJ-02 坐标转换成 BD-09 坐标 
     *  
     * @param gg_lat
     * @param gg_lon
     */  
    public static GeoCoordinate bd_encrypt(double gg_lat, double gg_lon)  
    {  
    	GeoCoordinate bd_encryPos = new GeoCoordinate();
    	double x = gg_lon, y = gg_lat;
    	// x_pi scales the sine and cosine perturbations. bd_decrypt removes the 0.0065/0.006 shift
    	// first and then subtracts the same perturbations evaluated at the shifted point, so the
    	// pair is only approximately inverse.
    	double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
    	double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
    	bd_encryPos.Longitude = z * Math.cos(theta) + 0.0065;
    	bd_encryPos.Latitude = z * Math.sin(theta) + 0.006;
    	return bd_encryPos;
    }  
  
    /** 
     * 将 BD-09 坐标转换成GCJ-02 坐标 
     *  
     * @param bd_lat
     * @param bd_lon
     */  
    public static GeoCoordinate bd_decrypt(double bd_lat, double bd_lon)  
    {  
    	GeoCoordinate bd_decryPos = new GeoCoordinate();
    	double x = bd_lon - 0.0065, y = bd_lat - 0.006;
    	double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
    	double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
    	bd_decryPos.Longitude = z * Math.cos(theta);
    	bd_decryPos.Latitude = z * Math.sin(theta);
    	return bd_decryPos;
    }  
    
    public static GeoCoordinate transform(double wgLat, double wgLon) {
        GeoCoordinate transPos = new GeoCoordinate();
        // Points outside the box pass through unchanged, so transform and gcj2wgs are the identity
        // there.
        if (outOfChina(wgLat, wgLon)) {
            transPos.Latitude=wgLat;
            transPos.Longitude=wgLon;
            return transPos;
        }
        double dLat = transformLat(wgLon - 105.0, wgLat - 35.0);
        double dLon = transformLon(wgLon - 105.0, wgLat - 35.0);
        double radLat = wgLat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // The raw offsets are scaled into degrees by dividing by the length of one degree at this
        // latitude, derived from earthRadius, ee and the magic terms.
        dLat = (dLat * 180.0) / ((earthRadius * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (earthRadius / sqrtMagic * Math.cos(radLat) * pi);
        transPos.Latitude=wgLat + dLat;
        transPos.Longitude=wgLon + dLon;        
        return transPos;
    }

    public static boolean outOfChina(double lat, double lon) {
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    public static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    public static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }
}
