/*
 * Holds one contact's name, number and a status flag.
 */
package com.welmera.yeexm.util;

public class ContactsInfo {
	public String Name = "";
	public String Number = "";

	public boolean status = false;
}
