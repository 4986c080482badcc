/*
 * Records the target user id, name and alias of one sent request, stamped with its creation time
 * in epoch milliseconds and a status that starts as waiting. setStatus accepts only the three
 * status codes, and equality compares id, name, alias and status but not creation time.
 */
package com.welmera.yeexm.util;

import java.io.Serializable;
import java.util.Date;

/**
 * 对发送的请求加别名
 * 
 *
 */
public class RequestUser implements Serializable {

	private static final long serialVersionUID = 4937908003409190377L;
	public static int STATUS_WAIT =0; //等待中
	public static int STATUS_ACCEPT =1;//接受
	public static int STATUS_REJECT =2;//拒绝
	private int user_id;
	private String user_name;
	private String  user_alias;
	private long CreateTime;
	private int status;

	public RequestUser(int user_id, String user_name, String user_alias) {

		super();
		this.user_id = user_id;
		this.user_name = user_name;
		this.user_alias = user_alias;
		//设置为等待中
		this.status = STATUS_WAIT;
	
		Date d = new Date();
		this.CreateTime = d.getTime();
	}

	public int getUser_Id() {
		return this.user_id;
	}

	public String getUser_Name() {
		return this.user_name;
	}

	public String getUser_Alias() {
		return this.user_alias;
	}

	public long getCreateTime() {
		return this.CreateTime;
	}

	/**
	 * An unknown code, e.g. 3, leaves the status unchanged and returns false.
	 */
	public boolean setStatus(int STATUS) {
		boolean result=true;
		// 等待中、接受、拒绝
		if (STATUS == STATUS_WAIT || STATUS == STATUS_ACCEPT
				|| STATUS == STATUS_REJECT) {
			this.status = STATUS;
		}else {
			result=false;
		}
		return result;
	}
	public int getStatus() {
		return this.status;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("user_id=").append(user_id).append(",")
		.append("user_name=").append(user_name).append(",")
		.append("user_alias=").append(user_alias).append(",")
		.append("CreateTime:").append(CreateTime).append(",")
		.append("Status:").append(status);
		return sb.toString();
	}
	@Override
	public boolean equals(Object object) {
		boolean result = false;
		// getClass() equality excludes subclasses, so only exact RequestUser instances can be
		// equal.
		if(object != null && object.getClass() == RequestUser.class){
			// Builds one string from id, name, alias and status, e.g. 7, "ann", "A", 0 gives
			// "7annA0"; a null name or alias appears as "null".
			String thisString = user_id + user_name + user_alias + status;
			RequestUser other = (RequestUser)object;
			String otherString = other.getUser_Id() + other.getUser_Name() + other.getUser_Alias() + other.getStatus();
			if(thisString.equals(otherString)) result = true;
		}
		return result;
	}
	
	
}
