/*
 * Serializable snapshot of the user behind a friend request: id, name, alias, whether a head image
 * exists and whether it was read. FindmeFriendRequest builds its text and equality on this
 * toString.
 */
package com.welmera.yeexm.util;

import java.io.Serializable;

public class FindmeRequestUser implements Serializable{
	
	
	private static final long serialVersionUID = -8713090632547930182L;

	private int user_id;
	
	private String user_name;

	private String user_alias;
	
	private boolean hasHeadImage = false;
	
	private boolean isRead = false;
	
	/**
	 * The Boolean arguments are unboxed into boolean fields, so passing null for either throws
	 * NullPointerException.
	 */
	public FindmeRequestUser(int user_id, String user_name, String user_alias,
			Boolean head_image,Boolean isRead) {
		this.user_id = user_id;
		this.user_alias = user_alias;
		this.user_name = user_name;
		this.hasHeadImage = head_image;
		this.isRead = isRead;
	}

	public int getUserId() {
		return user_id;
	}

	public String getUserName() {
		return user_name;
	}

	public String getUserAlias() {
		return user_alias;
	}
	public boolean isHasHeadImage() {
		return hasHeadImage;
	}
	public boolean getIsRead() {
		return isRead;
	}

	/**
	 * isRead is left out, so read state does not affect equals here or in FindmeFriendRequest.
	 * e.g. 7, "bob", "Bob", true gives "7|bob|Bob|true".
	 */
	@Override
	public String toString() {
		return user_id+"|"+user_name+"|"+user_alias+"|"+hasHeadImage;
	}
	
	@Override
	public boolean equals(Object o) {
		// Same class-name-then-text comparison as FindmeFriendRequest.
		return !o.getClass().getName().equals( this.getClass().getName()) ? 
				false : o.toString().equals(this.toString()) ;
	}
}
