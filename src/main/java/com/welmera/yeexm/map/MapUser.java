/*
 * Mutable record of one map entry. The constructor takes every value at once, and the setters
 * update the same object in place, so anything holding it sees the new position, name or status.
 */
package com.welmera.yeexm.map;

/**
 * One person (or the "all" row, or the "target" place) on the task map. sid is "YC_<userId>" for
 * app users and a hex id for web users; ac is the fix accuracy in metres, rm the remaining
 * battery and dm the device type, as the server's MapJson reports them.
 */
public class MapUser {
	private double latitide;
	private double longitude;
	private long lastUpdateTime;
	private String name;
	private boolean share;
	private String sid;
	private double speed;
	private int ac;
	private int rm;
	private int dm;

	/**
	 * Latitude comes before longitude here, the reverse of Distance.GetDistance. The field and its
	 * accessors keep the spelling latitide.
	 */
	public MapUser(double latitide, double longitude, long lastUpdateTime, String name, boolean share, String sid,
			double speed, int ac, int rm, int dm) {
		this.latitide = latitide;
		this.longitude = longitude;
		this.lastUpdateTime = lastUpdateTime;
		this.name = name;
		this.share = share;
		this.sid = sid;
		this.speed = speed;
		this.ac = ac;
		this.rm = rm;
		this.dm = dm;
	}

	public double getLatitide() {
		return latitide;
	}

	public void setLatitide(double latitide) {
		this.latitide = latitide;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isShare() {
		return share;
	}

	public void setShare(boolean share) {
		this.share = share;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public void setAc(int ac) {
		this.ac = ac;
	}

	public void setRm(int rm) {
		this.rm = rm;
	}

	public void setDm(int dm) {
		this.dm = dm;
	}
}
