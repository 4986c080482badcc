/*
 * Record of one friend request, set entirely by the constructor and not changed afterwards. The
 * getters expose every field except status, and toString prints all of them, status included.
 */
package com.welmera.yeexm.util;

import java.io.Serializable;

/**
 * One friend request as the server lists it (getinvite, resume): the request id, its status, who
 * sent it to whom, when (epoch milliseconds), and the other user's name, alias and whether that
 * user has a head image. Saved with FindmeDataList, so it is Serializable.
 */
public class FindmeUserRequest implements Serializable {
	/**
	 * A fixed serialVersionUID lets saved lists be read back after compatible rebuilds of the
	 * class; changing it makes earlier saves unreadable.
	 */
	private static final long serialVersionUID = 3518262947316104552L;

	private int id;
	private int status;
	private int sender_user_id;
	private int receiver_user_id;
	/**
	 * A long, because epoch milliseconds overflow an int.
	 */
	private long create_time;
	private String user_name;
	private String user_alias_name;
	private boolean user_head_image;

	/**
	 * Arguments follow the field order; sender and receiver are both ints, so they are easy to
	 * swap by mistake.
	 */
	public FindmeUserRequest(int id, int status, int sender_user_id, int receiver_user_id, long create_time,
			String user_name, String user_alias_name, boolean user_head_image) {
		this.id = id;
		this.status = status;
		this.sender_user_id = sender_user_id;
		this.receiver_user_id = receiver_user_id;
		this.create_time = create_time;
		this.user_name = user_name;
		this.user_alias_name = user_alias_name;
		this.user_head_image = user_head_image;
	}

	public int getId() {
		return id;
	}

	public int getSender_user_id() {
		return sender_user_id;
	}

	public int getReceiver_user_id() {
		return receiver_user_id;
	}

	public long getCreate_time() {
		return create_time;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_alias_name() {
		return user_alias_name;
	}

	public boolean isUser_head_image() {
		return user_head_image;
	}

	@Override
	public String toString() {
		return "FindmeUserRequest[id=" + id + ", status=" + status + ", sender_user_id=" + sender_user_id
				+ ", receiver_user_id=" + receiver_user_id + ", create_time=" + create_time + ", user_name="
				+ user_name + ", user_alias_name=" + user_alias_name + ", user_head_image=" + user_head_image + "]";
	}
}
