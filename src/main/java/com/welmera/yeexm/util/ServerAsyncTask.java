/*
 * Runs one server action on a background thread and reports its progress and outcome to the
 * injected Handler as empty messages, using the 11xx codes as msg.what. The first string parameter
 * picks the branch, and later parameters carry a session id, a valid time or a position. Each
 * branch calls FindmeServices.getDataUrl and then one service: login, Api.createTask, logout or
 * feedback. The branches read and update the FindmeDataList singleton, the static inviteLists and
 * static fields of SelectTarget_Activity, so these act as state shared with the activity. A start
 * code with no branch sends nothing and returns null.
 */
package com.welmera.yeexm.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.welmera.yeexm.SelectTarget_Activity;
import com.welmera.yeexm.connserver.Api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServerAsyncTask extends AsyncTask<String, Object, Object>
{

	// itegar to start asynctask value
	public static final int begin_findme_task = 1;
	/**
	 * Of these start codes, doInBackground acts on begin_findme_task and delete_task. The
	 * together, local-together and feedback runs are chosen by passing Begin_Together_Service,
	 * Begin_Together_Service_local or Begin_Send_Feedback as the first parameter.
	 */
	public static final int begin_together_task = 2;
	public static final int select_ClientNumber = 3;
	public static final int delete_task = 4;
	public static final int begin_many_people_task = 5;



	// "1101"表示開始連線到server, "1102"表示連線成功
	public static final int start_server = 1101;
	/**
	 * Codes sent to mHandler: start_server goes out before the service call in the findme,
	 * together, local and feedback paths, and is usually followed by webservice_fail or that
	 * path's own success code.
	 */
	public static final int Start_Findme_Service = 1102;
	public static final int Start_Together_Service = 1103;
	public static final int Load_Server_Cancel = 1104;
	public static final int webservice_fail = 1105;
	public static final int Begin_Together_Service = 1106;
	public static final int Begin_Together_Service_local = 1107;
	public static final int Begin_Send_Feedback = 1108;
	public static final int Send_Feedback_Finish = 1109;
	public static final int Begin_Remove_Session = 1110;
	public static final int Remove_Session_Finish = 1111;
	public static final int Start_User_Findme_Service = 1112;
	public static final int Start_User_Together_Service = 1113;

	/**
	 * Set once by the constructor and receives every code; the messages are handled on the
	 * handler's own thread, not on the background thread that sends them.
	 */
	private Handler mHandler;

	/**
	 * Static, so it is shared by every task and survives between runs. It holds the invitee ids
	 * passed to createTask, is created empty on the first run if still null, and a non-empty list
	 * marks the created task as shared.
	 */
	public static List<Integer> inviteLists = null;

	// inject handler from activity
	public ServerAsyncTask(Handler _handler)
	{
		mHandler = _handler;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(String... params)
	{

		// Integer.valueOf throws NumberFormatException on a non-numeric code, which ends the task
		// before any message is sent.
		int start_type = Integer.valueOf(params[0]);
		FindmeDataList fdList = FindmeDataList.getFindmeDataList();
		FindmeData fd = fdList.getLastFindmeData();
		Api api = new Api();


		// Read once per run; in the together branch it chooses between creating a task as a
		// logged-in user and an anonymous login.
		boolean isLogin = fdList.getisLogin();

		String server_url = FindmeWebsite.getWebUrl();
		System.out.println(server_url);

		if (inviteLists == null)
			inviteLists = new ArrayList<Integer>();

		if (start_type == begin_findme_task)
		{

			FindmeServices.getDataUrl();

			// 開始連線到server
			mHandler.sendEmptyMessage(start_server);

			// The login happens only when not logged in; with isLogin true this path sends
			// start_server and nothing after it.
			if (isLogin == false)
			{
				// The target is set to a fixed value and its info is cleared, so the login below
				// carries mode 0 with that value.
				fdList.setTargetLatlng("FFFFDDDD");
				fdList.setTargetInfo(null);

				String id =
						FindmeServices.loginService(fdList.getLastLatLng(),
								"0," + fdList.getTargetLatlng());

				Log.e("test", "id号码 = " + id);

				// An id equal to FindmeServices.Is_Empty, compared ignoring case, is treated as a
				// failed login.
				if (id.equalsIgnoreCase(FindmeServices.Is_Empty))
				{
					if (mHandler != null)
						mHandler.sendEmptyMessage(webservice_fail);
				} else
					mHandler.sendEmptyMessage(Start_Findme_Service);
			}
		}
		else if (start_type == select_ClientNumber)
		{

		} else if (start_type == delete_task)
		{
			if (mHandler != null)
				mHandler.sendEmptyMessage(Begin_Remove_Session);

			String sessionId = "";

			// The session id is an optional second parameter; without it only Begin_Remove_Session
			// is sent and no logout takes place.
			if (params.length >= 2)
			{
				sessionId = params[1];
				removeTask(sessionId);
			}
		}
		else if (start_type == Begin_Together_Service)
		{
			if (mHandler != null)
				mHandler.sendEmptyMessage(start_server);

			FindmeServices.getDataUrl();

			if (isLogin == true)
			{
				/*
				 * invite mode prefix: 0 = login, 1 = Together Local,
				 * 2 = Together Global
				 */

				String latlng = params[2];

				// params[2] must be "lat,lng" with exactly one comma: "25.03,121.56" splits into
				// two parts and passes, while null, empty or "1,2,3" return webservice_fail, which
				// onPostExecute turns into a message.
				if (latlng == null)
					return webservice_fail;

				if (latlng.isEmpty())
					return webservice_fail;

				String[] latlngs = latlng.split(",");
				if (latlngs.length != 2)
				{
					return webservice_fail;
				}

				// With prefix 2, "25.03,121.56" becomes "2,25.03,121.56".
				String inviteMode = "2," + latlng;

				Log.d("test", "inviteMode:" + inviteMode);

				boolean ischina = fdList.isChina();

				List<Map<String, String>> result =
						api.createTask(fdList.getUserId(),
								fdList.getUserPassword(), inviteLists, ischina,
								inviteMode, fdList.getDeviceId(), server_url,
								fdList.getMapType(),
								SelectTarget_Activity.task_info);

				// A null result sends the failure and returns at once; an empty result sends the
				// same failure and then falls through to return null.
				if (result == null)
				{
					mHandler.sendEmptyMessage(webservice_fail);
					return null;
				}

				if (result.isEmpty())
				{
					mHandler.sendEmptyMessage(webservice_fail);
				} else
				{
					List<FindmeOnlineTask> task =
							FindmeTaskResolve.listToTasks(result);

					if (task != null && !task.isEmpty())
					{
						FindmeOnlineTask onlineTask = task.get(0);

						// The share link is the first task's server followed by "s/z?id=" and its
						// session id: server S with session 42 gives S + "s/z?id=42".
						SelectTarget_Activity.tmpUrl =
								onlineTask.getTaskServer() + "s/z?id=" +
										onlineTask.getTaskSessionId();

						// With invitees, the task is added to the user's task list, the list is
						// re-sorted and SaveObjectData persists it before
						// Start_User_Together_Service is sent. Without invitees, isShare is false
						// and nothing is stored.
						if (inviteLists.size() > 0)
						{
							SelectTarget_Activity.isShare = true;
							List<FindmeOnlineTask> userTask =
									fdList.getUserTask();
							if (userTask == null)
								userTask = new ArrayList<FindmeOnlineTask>();

							userTask.add(onlineTask);

							userTask = ListSortUtil.sortOnlineTasks(userTask);

							fdList.setUserTaskList(userTask);

							FindmeDataList.SaveObjectData();

						} else
							SelectTarget_Activity.isShare = false;
						mHandler.sendEmptyMessage(Start_User_Together_Service);
					}

					else
					{
						mHandler.sendEmptyMessage(webservice_fail);
					}

				}
			} else
			{

				String id =
						FindmeServices.loginService(fdList.getLastLatLng(),
								"2," + fdList.getTargetLatlng());

				Log.e("test", "Begin_Together_Service id = " + id);

				if (id.equalsIgnoreCase(FindmeServices.Is_Empty))
				{
					if (mHandler != null)
						mHandler.sendEmptyMessage(webservice_fail);
				} else
				{
					// Target info goes to the server only when it exists and at least one field is
					// non-empty; the payload is the JSON built by TargetInfo.getToString.
					if (fdList.getTargetInfo() != null)
						if (fdList.getTargetInfo().IsSetting())
						{
							FindmeServices.setTargetInfo(id, fdList.getTargetInfo()
									.getToString());
						}

					fd = fdList.getLastFindmeData();
					if (fd != null)
					{
						fd.setShare(true);

						fd.setShareMode(true);

						// params[1] is an optional valid time parsed as a long; a non-numeric
						// value makes Long.valueOf throw before Start_Together_Service is sent.
						if (params.length >= 2)
						{
							long time = Long.valueOf(params[1]);
							fd.setValidTimer(time);
							Log.e("test", "@@@@fd.setValidTimer " + time);
						}
					}

					// 建立連線
					if (mHandler != null)
						mHandler.sendEmptyMessage(Start_Together_Service);
				}
			}
		}
		else if (start_type == Begin_Together_Service_local)
		{
			if (mHandler != null)
				mHandler.sendEmptyMessage(start_server);

			FindmeServices.getDataUrl();

			// Local mode copies the last position into the target, so the mode 1 login sends the
			// same position twice.
			fdList.setTargetLatlng(fdList.getLastLatLng());
			String id =
					FindmeServices.loginService(fdList.getLastLatLng(), "1,"
							+ fdList.getTargetLatlng());

			Log.e("test", "Begin_Together_Service_local id = " + id);
			if (id.equalsIgnoreCase(FindmeServices.Is_Empty))
			{
				if (mHandler != null)
					mHandler.sendEmptyMessage(webservice_fail);
			} else
			{
				if (mHandler != null)
					mHandler.sendEmptyMessage(Start_Together_Service);
			}
		} else if (start_type == Begin_Send_Feedback)
		{
			if (mHandler != null)
				mHandler.sendEmptyMessage(start_server);

			FindmeServices.getDataUrl();
			FindmeDataList fdl = FindmeDataList.getFindmeDataList();

			// fdl is the same singleton as fdList; the text sent is whatever was last stored in
			// lastFeedback.
			String id = FindmeServices.sendFeedback(fdl.lastFeedback);

			Log.e("test", "Begin_Send_Feedback id = " + id);
			if (id.equalsIgnoreCase(FindmeServices.Is_Empty))
			{
				if (mHandler != null)
					mHandler.sendEmptyMessage(webservice_fail);
			} else
			{
				if (mHandler != null)
					mHandler.sendEmptyMessage(Send_Feedback_Finish);
			}
		}

		return null;
	}

	/**
	 * Logs out the session. On success it sends Remove_Session_Finish and then deletes the
	 * session's local data; an Is_Empty status sends only webservice_fail and keeps the local
	 * data. doInBackground calls it on the background thread.
	 */
	public void removeTask(String session)
	{
		FindmeServices.getDataUrl();

		String status = FindmeServices.logoutService(session);
		Log.e("test", "removeTask sessionID= " + session + " status = " + status);
		if (status.equalsIgnoreCase(FindmeServices.Is_Empty))
		{
			if (mHandler != null)
				mHandler.sendEmptyMessage(webservice_fail);

			Log.e("test", "logoutService is failed...");
		} else
		{
			if (mHandler != null)
				mHandler.sendEmptyMessage(Remove_Session_Finish);

			FindmeDataList.removeData(session);
		}
	}

	public static void Initialization()
	{
		FindmeData fmd = FindmeDataList.getLastFindmeData();

		if (fmd == null)
			return;

		if (fmd.getLastSessionId().equalsIgnoreCase(FindmeServices.Is_Empty))
		{
		} else
		{
		}

	}

	@Override
	protected void onPostExecute(Object result)
	{
		// Runs on the main thread with the value doInBackground returned. Every path other than
		// the rejected position returns null and has already messaged the handler, so only the
		// integer webservice_fail triggers a send here.
		super.onPostExecute(result);
		// a start refused before any call, for want of a usable target, ends the wait as a failed call
		if (Integer.valueOf(webservice_fail).equals(result) && mHandler != null)
			mHandler.sendEmptyMessage(webservice_fail);
	}

	@Override
	protected void onProgressUpdate(Object... values)
	{
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled()
	{
		super.onCancelled();
	}

}
