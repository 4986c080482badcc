/*
 * Holds one user's map entry as plain fields: sid, name, a time difference, position as one latlng
 * string, speed, integer codes ac, share, rm and dm, and an image string. The constructor assigns
 * sid directly and passes every other field through its setter, so changing a setter also changes
 * construction. Nothing here parses, checks or converts any value.
 */
package com.welmera.yeexm.map;

public class MapJson {
	
	private String sid;
	private String name;
	private long space;//时间差
	/**
	 * Kept as one string; no code here splits it into latitude and longitude.
	 */
	private String latlng;
	private double speed;
	private int ac;
	private int share;
	private int rm;//剩余电量
	private int dm;//设备类型
	private String mImg;//设备图片
	
	/**
	 * Parameter order is sid, name, space, latlng, speed, ac, share, rm, dm, mImg; the three
	 * adjacent ints and the adjacent strings are easy to swap without a compile error.
	 */
	public MapJson(String sid,String name,long space,String latlng,double speed
			,int ac,int share,int rm,int dm,String mImg){
		this.sid=sid;
		this.setName(name);
		this.setSpace(space);
		this.setLatlng(latlng);
		this.setSpeed(speed);
		this.setAc(ac);
		this.setShare(share);
		this.setRm(rm);
		this.setDm(dm);
		this.setmImg(mImg);
	}
	

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public long getSpace() {
		return space;
	}


	public void setSpace(long space) {
		this.space = space;
	}


	public String getLatlng() {
		return latlng;
	}


	public void setLatlng(String latlng) {
		this.latlng = latlng;
	}


	public double getSpeed() {
		return speed;
	}


	public void setSpeed(double speed) {
		this.speed = speed;
	}


	public int getAc() {
		return ac;
	}


	public void setAc(int ac) {
		this.ac = ac;
	}


	public int getShare() {
		return share;
	}


	public void setShare(int share) {
		this.share = share;
	}


	public int getRm() {
		return rm;
	}


	public void setRm(int rm) {
		this.rm = rm;
	}


	public int getDm() {
		return dm;
	}


	public void setDm(int dm) {
		this.dm = dm;
	}


	public String getmImg() {
		return mImg;
	}


	public void setmImg(String mImg) {
		this.mImg = mImg;
	}

}
