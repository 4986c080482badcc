/*
 * Reads every phone-number row from the system contacts provider into ContactObject entries,
 * stores them in the shared ContactObjectList and then notifies the given Handler with
 * PARSE_CONTACT_FINISH. The provider query and the list's save both run on whatever thread
 * executes run.
 */
package com.welmera.yeexm.ContactUtil;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;

import com.welmera.yeexm.MyApp;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactThread implements Runnable {

	public final static int PARSE_CONTACT_FINISH = 1;
	Handler mHandler;

	public ContactThread(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void run() {
		String tmpPhineNumber;
		ContactObjectList contactList = ContactObjectList.getShareObject();
		Cursor cursor = null;
		ContentResolver mContentResolver = MyApp.getInstance().getContentResolver();
		cursor = mContentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID, // 0
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, // 1
				ContactsContract.CommonDataKinds.Phone.NUMBER // 2
				}, null, null, null);
		ArrayList<ContactObject> dataList = new ArrayList<ContactObject>();
		String PhoneId;
		// Rows are phone numbers, not contacts, so a contact with two numbers yields two entries
		// sharing one phoneId.
		while (cursor.moveToNext()) {
			PhoneId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)); // 得到联系人id
			String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)); // 得到联系人名称
			String phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)); // 得到联系人号码
			tmpPhineNumber = getNumber(phone);
			String tmpLabel = PingYinUtil.getPinYinHeadChar(name);
			ContactObject mContactObject = new ContactObject(name, tmpLabel, PhoneId, tmpPhineNumber);
			dataList.add(mContactObject);
		}
		cursor.close();
		cursor = null;
		// AddContactData sorts and replaces the shared list before the message goes out, so the
		// handler sees the new data.
		contactList.AddContactData(dataList);
		if (mHandler != null) {
			mHandler.sendEmptyMessage(PARSE_CONTACT_FINISH);
		}
	}

	private String getNumber(String info) {
		// Concatenates every run of digits and dots, dropping spaces, dashes and plus signs; for
		// example "+86 138-0013-8000" becomes "8613800138000".
		StringBuilder sb = new StringBuilder();
		String regEx = "[0-9\\.]+";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(info);
		while (m.find()) {
			sb.append(m.group());
		}
		return sb.toString();
	}
}
