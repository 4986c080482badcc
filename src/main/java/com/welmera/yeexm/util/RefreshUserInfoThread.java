/*
 * Runnable that wraps FindmeDataList.refreshUserInfo with start and finish messages to an optional
 * Handler, so the Handler's thread can react; the refresh itself runs on whichever thread calls
 * run.
 */
package com.welmera.yeexm.util;

import android.os.Handler;

public class RefreshUserInfoThread implements Runnable {
	
	public static final int REFRESH_USER_INFO_CANCEL = 10117;
	public static final int REFRESH_USER_INFO_START = 10118;
	public static final int REFRESH_USER_INFO_FINISH = 10119;
	Handler mHandler = null;
	public RefreshUserInfoThread(Handler handler) {
		this.mHandler = handler;
	}

	@Override
	public void run() {
		
		if(mHandler != null)mHandler.sendEmptyMessage(REFRESH_USER_INFO_START);
		FindmeDataList.refreshUserInfo();
		if(mHandler != null)mHandler.sendEmptyMessage(REFRESH_USER_INFO_FINISH);
	}

}
