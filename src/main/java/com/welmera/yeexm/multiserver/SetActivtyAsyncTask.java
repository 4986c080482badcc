/*
 * Runs one account operation off the UI thread, chosen by the first execute argument: fetch the
 * email address, log out, or change the alias. Each operation calls Api and reports its outcome to
 * the caller's Handler as an empty message with one of the result codes below. Inputs and the
 * fetched email pass through static fields on SetActivity rather than through the task.
 */
package com.welmera.yeexm.multiserver;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.welmera.yeexm.SetActivity;
import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.util.FindmeDataList;

public class SetActivtyAsyncTask extends AsyncTask<Integer, Void, Void> {

	private Context context;
	private FindmeDataList fdList;
	private Api api;

	/**
	 * Operation codes for the first execute argument: 1 fetches the email, 2 logs out, 3 changes
	 * the alias.
	 */
	public static final int SET_ACTIVITY_GET_EMAIL_ADDR = 1;
	public static final int SET_ACTIVITY_LOGOUT = SET_ACTIVITY_GET_EMAIL_ADDR + 1;
	public static final int SET_NEW_ALIAS_NAME = SET_ACTIVITY_LOGOUT + 1;
	
	/**获取email地址成功**/
	public static final int SET_ACTIVITY_GET_EMAIL_ADDR_OK = 1001;
	
	
	/**获取email地址失败**/
	public static final int SET_ACTIVITY_GET_EMAIL_ADDR_FAILED = SET_ACTIVITY_GET_EMAIL_ADDR_OK + 1;
	/**更新别名成功**/
	public static final int SET_NEW_ALIAS_NAME_OK = 3001;
	
	/**更新别名失败**/
	public static final int SET_NEW_ALIAS_NAME_FAILED = SET_NEW_ALIAS_NAME_OK + 1;
	
	private Handler handler;
	
	
	/**注销部分参数**/
	private int user_id;
	private String user_pwd;
	
	public SetActivtyAsyncTask(Context context, FindmeDataList fdList,
			Handler handler, int user_id, String user_pwd) {
		this.context = context;
		this.fdList = fdList;
		this.handler = handler;
		api = new Api();
		this.user_id = user_id;
		this.user_pwd = user_pwd;
	}

	public SetActivtyAsyncTask(Context context, FindmeDataList fdList,
			Handler handler) {
		this.context = context;
		this.fdList = fdList;
		this.handler = handler;
		api = new Api();
	}

	@Override
	protected Void doInBackground(Integer... params) {
		// Only the first argument is read; any other code does nothing and sends no message.
		int code = params[0];
		/**得到email地址**/
		if (code == SET_ACTIVITY_GET_EMAIL_ADDR) {
			String getEmailString = api.getUser_Email(fdList.getUserId(), fdList.getUserPassword());
			
			// These three replies count as errors; any other string is taken as the address and
			// stored in the static SetActivity.email_address before the success message goes out.
			if (!getEmailString.equals("-98")
					&& !getEmailString.equals("-99")  && !getEmailString.equals("-26")) {
				SetActivity.email_address = getEmailString;
				handler.sendEmptyMessage(SET_ACTIVITY_GET_EMAIL_ADDR_OK);
			} else {
				handler.sendEmptyMessage(SET_ACTIVITY_GET_EMAIL_ADDR_FAILED);
			}
			
		}
		/**注销函数**/
		else if (code == SET_ACTIVITY_LOGOUT) {
			// Logout sends no message, so the caller learns no result.
			api.logout(user_id, user_pwd);
		}
		/**更改别名**/
		else if (code == SET_NEW_ALIAS_NAME) {
			// The alias comes from a static on SetActivity that must be set before the task runs;
			// null or blank input fails without a network call.
			String alias = SetActivity.new_Alias;
			if(alias == null ) {
				handler.sendEmptyMessage(SET_NEW_ALIAS_NAME_FAILED);
			}
			else if(alias.trim().equals("")) {
				handler.sendEmptyMessage(SET_NEW_ALIAS_NAME_FAILED);
			}
			else
			{
				int isOk = api.modifyUser_Alias_Name(fdList.getUserId(), alias);
				// Only a return of 0 counts as success.
				if (isOk == 0)
					handler.sendEmptyMessage(SET_NEW_ALIAS_NAME_OK);
				else
					handler.sendEmptyMessage(SET_NEW_ALIAS_NAME_FAILED);
			}
		}
		return null;
	}

}
