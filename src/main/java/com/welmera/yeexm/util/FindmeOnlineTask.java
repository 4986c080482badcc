/*
 * Serializable value holder for one task entry, filled through a single 14-argument constructor
 * and changed through plain setters. It holds the session id, the user's status in the task, task
 * and user ids, type, server, online user count, availability and end days. It also holds the
 * creator's id, alias and name, the creation time and a free-text info string. Equality is
 * text-based and goes through toString.
 */
package com.welmera.yeexm.util;

import java.io.Serializable;

public class FindmeOnlineTask implements Serializable{
	
	public static final int TASK_NOT_AVAILABLE = 0;
	public static final int TASK_AVAILABLE = 1;
	
	public static final int 	USER_TASK_STATUS_WAIT = 0;
	public static final int 	USER_TASK_STATUS_IN = 1;
	public static final int 	USER_TASK_STATUS_EXIT = 2;
	public static final int TASK_TYPE_NORMAL = 0;
	public static final int TASK_TYPE_YIQIQU = 1;
	
	private static final long serialVersionUID = -2347985908726307647L;
	private String 	taskSessionId;
	private int 	userTaskStatus; // one of USER_TASK_STATUS_*
	private int 	taskId; 
	private int 	taskUserId;
	private int 	taskType; // one of TASK_TYPE_*
	private String 	taskServer;
	private int 	taskOnlineUserCount;
	private int 	taskAvailable; // TASK_AVAILABLE or TASK_NOT_AVAILABLE
	private int 	taskEndDays;
	private int 	taskCreateUserId;
	private String 	taskCreateUserAlias;
	private String 	taskCreateUserName;
	/**
	 * Held as a double, unlike the long createTime in FindmeFriendRequest, so toString prints it
	 * in double form, e.g. 1000.0.
	 */
	private double 	taskCreateTime;
	private String task_info;
	/**
	 * Arguments are stored one to one in declaration order; since many neighbouring parameters
	 * share a type, swapping two still compiles, so callers must keep this exact order.
	 */
	public FindmeOnlineTask(String task_seesion_id, int user_task_status, int task_id, int task_user_id, int task_type,
			String task_server, int task_online_user_count, int task_available, int task_end_days, int task_create_user_id,
			String task_create_user_alias, String task_create_user_name, double task_create_time,String task_info){
			taskSessionId = task_seesion_id;
			userTaskStatus = user_task_status;
			taskId = task_id;
			taskUserId = task_user_id;
			taskType = task_type;
			taskServer = task_server;
			taskOnlineUserCount=task_online_user_count;
			taskAvailable = task_available;
			taskEndDays = task_end_days;
			taskCreateUserId = task_create_user_id;
			taskCreateUserAlias = task_create_user_alias;
			taskCreateUserName = task_create_user_name;
			taskCreateTime = task_create_time;
			this.task_info = task_info;
			
	}
	public String getTaskSessionId() {
		return taskSessionId;
	}
	public void setTaskSessionId(String newTaskSessionId) {
		taskSessionId = newTaskSessionId;
	}
	public int getUserTaskStatus() {
		return userTaskStatus;
	}
	public void setUserTaskStatus(int newUserTaskStatus) {
		userTaskStatus = newUserTaskStatus;
	}
	public int getTaskId() {
		return taskId;
	}
	public void setTaskId(int newTaskId) {
		taskId = newTaskId;
	}
	public int getTaskUserId() {
		return taskUserId;
	}
	public void setTaskUserId(int newTaskUserId) {
		this.taskUserId = newTaskUserId;
	}
	public int getTaskType() {
		return taskType;
	}
	public void setTaskType(int newTaskType) {
		this.taskType = newTaskType;
	}
	public String getTaskServer() {
		return taskServer;
	}
	public void setTaskServer(String newTaskServer) {
		this.taskServer = newTaskServer;
	}
	public int getTaskOnlineUserCount() {
		return taskOnlineUserCount;
	}
	public void setTaskOnlineUserCount(int newTaskOnlineUserCount) {
		this.taskOnlineUserCount = newTaskOnlineUserCount;
	}
	public int getTaskAvailable() {
		return taskAvailable;
	}
	public void setTaskAvailable(int newTaskAvailable) {
		this.taskAvailable = newTaskAvailable;
	}
	public int getTaskEndDays() {
		return taskEndDays;
	}
	public void setTaskEndDays(int newTaskEndDays) {
		this.taskEndDays = newTaskEndDays;
	}
	public int getTaskCreateUserId() {
		return taskCreateUserId;
	}
	public void setTaskCreateUserId(int newTaskCreateUserId) {
		this.taskCreateUserId = newTaskCreateUserId;
	}
	public String getTaskCreateUserAlias() {
		return taskCreateUserAlias;
	}
	public void setTaskCreateUserAlias(String newTaskCreateUserAlias) {
		this.taskCreateUserAlias = newTaskCreateUserAlias;
	}
	public String getTaskCreateUserName() {
		return taskCreateUserName;
	}
	public void setTaskCreateUserName(String newTaskCreateUserName) {
		this.taskCreateUserName = newTaskCreateUserName;
	}
	public double getTaskCreateTime() {
		return taskCreateTime;
	}
	public void setTaskCreateTime(double newTaskCreateTime) {
		this.taskCreateTime = newTaskCreateTime;
	}
	@Override
	public String toString() {
		// Joins thirteen fields with no separators, e.g. session "s", status 1, id 2, user 3, type
		// 0 and server "h" make the text begin "s1230h". task_info is left out, so tasks differing
		// only in it are equal.
		String all = taskSessionId + userTaskStatus + taskId + taskUserId + taskType + taskServer
				+ taskOnlineUserCount + taskAvailable + taskEndDays + taskCreateUserId + taskCreateUserAlias
				+ taskCreateUserName + taskCreateTime;
		return all;
	}
	@Override
	public boolean equals(Object o) {
		// Requires the same runtime class via ==, unlike the class-name comparison in
		// FindmeFriendRequest and FindmeRequestUser, then compares the toString text.
		return o.getClass() == this.getClass() ? o.toString().equals(this.toString()) :
			false;
	}
	/**
	 * Accessor pair for task_info, which neither toString nor equals looks at.
	 */
	public String getTask_info() {
		return task_info;
	}
	public void setTask_info(String task_info) {
		this.task_info = task_info;
	}
}
