/*
 * Serializable value object for one user: id, name, alias, friend status, head-image flag and
 * remarks. Equality compares the class name and the toString text. Two users are therefore equal
 * when id, name, alias, status and image flag match, whatever their remarks.
 */
package com.welmera.yeexm.util;

import java.io.Serializable;

public class FindmeUser implements Serializable {
	public static final int FINDME_USER_STATUS_PUBLIC = 0;
	public static final int FINDME_USER_STATUS_PRIVATE = 1;
	public static final int FINDME_USER_STATUS_WAITING = 2;
	public static final int FINDME_USER_STATUS_REJECT = 3;
	
	/**
	 * A fixed serial id keeps earlier serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 8373513409509362503L;	
	
	private int user_id;
	private String user_name;
	private String user_alias;
	private int friend_status;/*0 公开, 1 私密, 2 等待, 3 拒绝*/
	private boolean hasHeadImage = false;
	private String remarks;
	
	/**
	 * Note the argument order: remarks comes before the image flag.
	 */
	public FindmeUser(int user_id, String user_name, String user_alias, int friend_status, String remarks, boolean hasHedImage) {
		this.user_id = user_id;
		this.user_name = user_name;
		this.user_alias = user_alias;
		this.friend_status = friend_status;
		this.hasHeadImage = hasHedImage;
		this.remarks = remarks;
	}
	
	public void setRemarks(String newRemarks) {
		remarks = newRemarks;
	}
	
	public String getRemarks() {
		return remarks;
	}
	
	public int getUserId() {
		return user_id;
	}
	
	public void setUserId(int newUserId) {
		user_id = newUserId;
	}
	 
	public String getUserName() {
		return user_name;
	}
	
	public void setUserName(String newUserName) {
		user_name = newUserName;
	}
	
	public String getUserAlias() {
		return user_alias;
	}
	
	public void setUserAlias(String newUserAlias) {
		user_alias = newUserAlias;
	}
	
	public int getFriendStatus() {
		return friend_status;
	}
	
	public void setFriendStatus(int newUserStatus) {
		friend_status = newUserStatus;
	}
	
	public boolean getHasImage() {
		return hasHeadImage;
	}
	
	public void setHasImage(boolean isHadImage) {
		hasHeadImage = isHadImage;
	}
	
	@Override
	public String toString() {
		// Remarks are left out of this text, and equals relies on it. A null name or alias is
		// appended as "null".
		StringBuffer sb = new StringBuffer();
		sb.append(user_id).append(",").append(user_name).append(",")
		.append(user_alias).append(",").append(friend_status).append(",")
		.append(hasHeadImage);
		return sb.toString();
	}
	
	@Override  
    public boolean equals(Object o) {  
        // Compares class names instead of using instanceof, so a subclass instance never equals a
        // plain FindmeUser.
        return o.getClass().getName().equals(
                this.getClass().getName()) 
                && this.toString().equals(o.toString());  
    }  
	
}
