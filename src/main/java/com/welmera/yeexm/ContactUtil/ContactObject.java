/*
 * Holds one phone entry for the contact picker: display name, pinyin key, contact id, digits-only
 * number and a checked flag. The four-argument constructor derives the uppercase section letter
 * from the pinyin key, compareTo orders entries by that key for sorting, and search matches a
 * space-separated query against name, number and pinyin.
 */
package com.welmera.yeexm.ContactUtil;

import java.io.Serializable;

public class ContactObject implements Serializable, Comparable<ContactObject> {
	private static final long serialVersionUID = 134002201448888088L;
	private String phoneId;
	private String phoneNumber;
	private boolean checkStatus = false;
	private String name;
	private String pinYinName;
	private String nameLabel;

	public ContactObject(String name) {
		this.name = name;
	}

	public ContactObject(String name, String pinYinName) {
		this.name = name;
		this.pinYinName = pinYinName;
	}

	public ContactObject(String name, String pinYinName, String id, String number) {
		this.name = name;
		this.pinYinName = pinYinName;
		setPhoneId(id);
		setPhoneNumber(number);
		// Entries whose pinyin key is empty or starts with a non-letter fall into the "#" section;
		// for example "zs" gives "Z" and "1ab" gives "#". The one- and two-argument constructors
		// leave the label null.
		nameLabel = "#";
		if (pinYinName.length() > 0 && Character.isLetter(pinYinName.charAt(0))) {
			nameLabel = pinYinName.substring(0, 1).toUpperCase(); // 得到用于段落标示的大写字母
		}
	}

	public boolean search(String searchText) {
		// A checked entry always matches, so selections stay visible while filtering; otherwise
		// every space-separated token must match, so "li 138" needs both "li" and "138".
		if (!checkStatus) {
			String[] searchArray = searchText.split(" ");
			for (int i = 0; i < searchArray.length; i++) {
				if (!searchForText(searchArray[i])) {
					return false;
				}
			}
		}
		return true;
	}

	private boolean searchForText(String searchText) {
		// Only the search text is upper-cased for the pinyin test, so lowercase letters stored in
		// pinYinName never match there.
		if (name.indexOf(searchText) != -1 || phoneNumber.indexOf(searchText) != -1 || pinYinName.indexOf(searchText.toUpperCase()) != -1) {
			return true;
		} else {
			return false;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinYinName() {
		return pinYinName;
	}

	public void setPinYinName(String pinYinName) {
		this.pinYinName = pinYinName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPhoneId() {
		return phoneId;
	}

	public void setPhoneId(String phoneId) {
		this.phoneId = phoneId;
	}

	public boolean isCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(boolean checkStatus) {
		this.checkStatus = checkStatus;
	}

	@Override
	public int compareTo(ContactObject o) {
		return pinYinName.compareTo(o.getPinYinName());
	}

	public String getNameLabel() {
		return nameLabel;
	}

	public void setNameLabel(String nameLabel) {
		this.nameLabel = nameLabel;
	}

}
