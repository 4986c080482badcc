/*
 * Serializable record of one friend request: the requesting user, a creation time and a status
 * meant to hold one of the three STATUS_ constants, though the setter accepts any int.
 */
package com.welmera.yeexm.util;

import java.io.Serializable;

public class FindmeFriendRequest implements Serializable{
	
	private static final long serialVersionUID = -9132465888401101902L;
	
	public static final int STATUS_WAIT = 0;
	public static final int STATUS_AGREE = 1;
	public static final int STATUS_REJECT = 2;

	private FindmeRequestUser user;
	private long createTime;
	private int status;
	
	public FindmeFriendRequest(FindmeRequestUser user, long createTime, int status) {
		this.user = user;
		this.createTime = createTime;
		this.status = status;
	}

	public FindmeRequestUser getUser() {
		return user;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getStatus() {
		return status;
	}
	
	public void setUser(FindmeRequestUser user) {
		this.user = user;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * Equal when the runtime class names match and the '|'-joined text matches, so the user fields
	 * other than read state, createTime and status must all agree.
	 */
	@Override
	public boolean equals(Object o) {
		return !o.getClass().getName().equals( this.getClass().getName()) ? 
				false : o.toString().equals(this.toString()) ;
	}
	
	@Override
	public String toString() {
		// e.g. user "7|bob|Bob|true", createTime 1000, status 1 gives "7|bob|Bob|true|1000|1".
		return user.toString()+"|"+createTime+"|"+status;
	}

}
