/*
 * Gson target for one message: the private fields are named as the JSON keys and exposed through
 * read-only getters. A field stays null when its key is missing.
 */
package com.welmera.yeexm.map;

/**
 * One chat message in the server's reply (ServerJson.Msg), filled by Gson: sid of the sender,
 * code (message kind, see MapMessage), space (milliseconds between the message and the reply)
 * and info (the text). Kept as Strings, which Gson also fills from JSON numbers.
 */
public class MsgJson {
	private String sid;
	private String code;
	private String space;
	private String info;

	public String getSid() {
		return sid;
	}

	public String getCode() {
		return code;
	}

	public String getSpace() {
		return space;
	}

	public String getInfo() {
		return info;
	}
}
