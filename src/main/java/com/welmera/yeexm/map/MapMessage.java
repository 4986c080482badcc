/*
 * Value of one chat line, filled once by the constructor and never changed afterwards; code, info
 * and name are read through getters.
 */
package com.welmera.yeexm.map;

import java.io.Serializable;

/**
 * One chat line of a task. code 0 is another user's message, 1 a system message and 2 the user's
 * own; time is epoch milliseconds; name is the sender's name, or null when unknown. Saved as
 * chat history, read back through a class whitelist, so the fields stay primitives and Strings.
 */
public class MapMessage implements Serializable {
	/**
	 * A fixed serialVersionUID keeps saved history readable after the class is rebuilt with
	 * compatible changes.
	 */
	private static final long serialVersionUID = -4027315903876134431L;

	private int code;
	private String sid;
	private long time;
	private String info;
	private String name;

	public MapMessage(int code, String sid, long time, String info, String name) {
		this.code = code;
		this.sid = sid;
		this.time = time;
		this.info = info;
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public String getInfo() {
		return info;
	}

	public String getName() {
		return name;
	}
}
