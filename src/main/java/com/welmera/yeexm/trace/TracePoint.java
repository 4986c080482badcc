/*
 * Holds one location fix: time, coordinates, accuracy, speed, source type, and the distance and
 * time gaps to the previously accepted point; it is serializable, mutable through setters, and
 * ordered by timestamp alone.
 */
package com.welmera.yeexm.trace;

import java.io.Serializable;

public class TracePoint implements Serializable, Comparable<TracePoint> {

	private static String TAG = "TracePoint";
	private static final long serialVersionUID = 1531355478977540210L;
	private long timeStamp;
	private double latitude;
	private double longitude;
	private int accuracy = 0;
	private double speed = 0;
	/**
	 * Set by TracePointFilter.addTracePoint from calcInfo, distanceGap in meters and timeGap in
	 * whole seconds; both stay 0 unless set.
	 */
	private double distanceGap = 0;
	private double timeGap = 0;
	/**
	 * Source tag, "lbs" unless given; TracePointFilter compares it with "gps" ignoring case.
	 */
	private String type = "lbs";

	/**
	 * Compares the longs directly rather than subtracting, so far-apart timestamps cannot overflow
	 * into the wrong sign; equal timestamps give 0 whatever the coordinates, and a null argument
	 * throws NullPointerException.
	 */
	@Override
	public int compareTo(TracePoint another) {
		TracePoint tp = another;
		long timerTaget = tp.getTimeStamp();
		if (this.timeStamp < timerTaget) {
			return -1;
		} else if (this.timeStamp > timerTaget) {
			return 1;
		} else {
			return 0;
		}
	}

	public TracePoint() {

	}

	/**
	 * Leaves both gaps at 0 and the type at "lbs".
	 */
	public TracePoint(long timer, double lat, double lng, int acc, double s) {
		timeStamp = timer;
		latitude = lat;
		longitude = lng;
		accuracy = acc;
		speed = s;
		return;
	}

	public TracePoint(long timer, double lat, double lng, int acc, double s,
			String t) {
		timeStamp = timer;
		latitude = lat;
		longitude = lng;
		accuracy = acc;
		speed = s;
		type = t;
		return;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public double getDistanceGap() {
		return distanceGap;
	}

	public void setDistanceGap(double distancegap) {
		this.distanceGap = distancegap;
	}

	public double getTimeGap() {
		return timeGap;
	}

	public void setTimeGap(double timegap) {
		this.timeGap = timegap;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
