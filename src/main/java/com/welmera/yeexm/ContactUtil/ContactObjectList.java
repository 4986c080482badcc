/*
 * Keeps the process-wide sorted contact list, restored lazily from a serialized file named
 * save_folder_name under MyApp.strParentFolder and written back after each refresh. getShareObject
 * creates or restores the single instance, AddContactData replaces its entries and saves, and
 * clearStatus resets every check flag.
 */
package com.welmera.yeexm.ContactUtil;

import com.welmera.yeexm.MyApp;
import com.welmera.yeexm.util.SerializabelUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ListIterator;

public class ContactObjectList implements Serializable {
	private static final long serialVersionUID = -5679822703570539920L;
	public static final String save_folder_name = "phone_info";
	static ContactObjectList shareContactObjectList = null;
	public ArrayList<ContactObject> dataList;

	public static synchronized ContactObjectList getShareObject() {
		if (shareContactObjectList == null) {
			try {
				// Any read or cast failure is swallowed, leaving the field null so a fresh empty
				// list is created and saved below.
				Object obj = SerializabelUtil.ReadObject(MyApp.strParentFolder, save_folder_name);
				if (obj != null) {
					shareContactObjectList = (ContactObjectList) obj;
				}
			} catch (Exception ex) {

			}
			if (shareContactObjectList == null) {
				shareContactObjectList = new ContactObjectList();
				SaveObjectData(shareContactObjectList, save_folder_name);
			}
		}
		return shareContactObjectList;
	}

	public ContactObjectList() {
		dataList = new ArrayList<ContactObject>();
	}

	public synchronized void AddContactData(ArrayList<ContactObject> list) {
		// Sort by pinyin, then put lettered entries before the "#" ones
		Object[] sortedArray = list.toArray();
		// Arrays.sort relies on ContactObject.compareTo, and the iterator writes the sorted order
		// back into the caller's list.
		Arrays.sort(sortedArray);
		ListIterator<ContactObject> iterator = list.listIterator();
		for (int i = 0; i < sortedArray.length; i++) {
			iterator.next();
			iterator.set((ContactObject) sortedArray[i]);
		}
		dataList.clear();
		// Two passes move "#" entries last while keeping sorted order in each group; digits sort
		// before letters, so keys "1a", "b", "a" sort to "1a", "a", "b" and end up as A, B, #.
		int s;
		for (s = 0; s <list.size(); s++) {
			if(!list.get(s).getNameLabel().equalsIgnoreCase("#"))
				dataList.add(list.get(s));
		}
		for (s = 0; s <list.size(); s++) {
			if(list.get(s).getNameLabel().equalsIgnoreCase("#"))
				dataList.add(list.get(s));
		}
		SaveObjectData(shareContactObjectList, ContactObjectList.save_folder_name);
	}

	public synchronized void clearStatus() {
		for (int i = 0; i < dataList.size(); i++) {
			dataList.get(i).setCheckStatus(false);
		}
	}

	public static synchronized void SaveObjectData(Object myobj, String save_folder_name) {
		// Failures are only printed, so callers cannot tell whether the file was written.
		try {
			SerializabelUtil.SaveObject(MyApp.strParentFolder, save_folder_name, myobj);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
