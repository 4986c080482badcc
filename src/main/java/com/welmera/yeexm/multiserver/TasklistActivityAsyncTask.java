/*
 * Performs task-list operations for the signed-in user on a background thread, chosen by
 * params[0]: automatic or manual refresh, and accept, reject or end of one task. Each branch calls
 * Api with the user id and password held in fdList. On success it updates fdList's task list,
 * saves it with FindmeDataList.SaveObjectData, and then sends a result code to the Handler. The
 * task given to the constructor is the target of accept, reject and end.
 */
package com.welmera.yeexm.multiserver;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.layout.TaskAdapter;
import com.welmera.yeexm.layout.WaitTaskAdapter;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.FindmeOnlineTask;
import com.welmera.yeexm.util.FindmeTaskResolve;
import com.welmera.yeexm.util.ListSortUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TasklistActivityAsyncTask extends AsyncTask<Integer, Integer, Integer> {

	private Handler handler;
	private FindmeDataList fdList;
	private Api api;
	private Context context;

	/**
	 * Local operation codes for params[0]; accept, reject and end use codes defined on
	 * WaitTaskAdapter and TaskAdapter instead.
	 */
	public static final int AUTO_REFRESH_TASK = 1;
	public static final int MANUAL_REFRESH_TASK = 11;
	
	/**
	 * Used only by accept, reject and end; the refresh branches never read it.
	 */
	private FindmeOnlineTask task;

	/** 更新任务列表成功 **/
	public static final int TASK_GET_SUCCESS = 111;

	/** 任务列表为空 **/
	public static final int TASK_EMPTY = 1111;

	/** 更新任务列表失败 **/
	public static final int REFRESH_TASK_FAIL = -1111;

	public TasklistActivityAsyncTask(Handler handler, FindmeDataList fdList,
			Context context, FindmeOnlineTask task) {
		this.handler = handler;
		this.fdList = fdList;
		this.context = context;
		this.task = task;
		api = new Api();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		
		/** 自动刷新任务 **/
		if (params[0] == AUTO_REFRESH_TASK) {
			List<Map<String, String>> taskLists = null;

			taskLists = api.getTask(fdList.getUserId(), fdList.getUserPassword());

			/**
			 * 如果返回null，那么就是刷新任务列表失败
			 */
			if (taskLists == null) {
				handler.sendEmptyMessage(REFRESH_TASK_FAIL);
			}
			/**
			 * 如果返回一个空列表，那么就是任务列表为空
			 */
			else if (taskLists.isEmpty()) {
				fdList.setUserTaskList(new ArrayList<FindmeOnlineTask>());
				FindmeDataList.SaveObjectData();
				handler.sendEmptyMessage(TASK_EMPTY);
			}
			/** 返回一个列表resp，那么就是解析成功 **/
			else {
				List<FindmeOnlineTask> tasks = FindmeTaskResolve
						.listToTasks(taskLists);
				fdList.setUserTaskList(tasks);
				FindmeDataList.SaveObjectData();
				handler.sendEmptyMessage(TASK_GET_SUCCESS);
			}

		}
		/** 手动刷新任务 **/
		else if(params[0] == MANUAL_REFRESH_TASK) {
			List<Map<String, String>> taskLists = null;

			taskLists = api.getTask(fdList.getUserId(), fdList.getUserPassword());

			// Checked after the network call, so a cancelled manual refresh neither changes the
			// stored list nor sends a message.
			if(!isCancelled())
			{
				/**
				 * 如果返回null，那么就是刷新任务列表失败
				 */
				if (taskLists == null) {
					handler.sendEmptyMessage(REFRESH_TASK_FAIL);
				}
				/**
				 * 如果返回一个空列表，那么就是任务列表为空
				 */
				else if (taskLists.isEmpty()) {
					fdList.setUserTaskList(new ArrayList<FindmeOnlineTask>());
					FindmeDataList.SaveObjectData();
					handler.sendEmptyMessage(TASK_EMPTY);
				}
				/** 返回一个列表resp，那么就是解析成功 **/
				else {
					List<FindmeOnlineTask> tasks = FindmeTaskResolve
							.listToTasks(taskLists);
					fdList.setUserTaskList(tasks);
					FindmeDataList.SaveObjectData();
					handler.sendEmptyMessage(TASK_GET_SUCCESS);
				}
			}
		}
		/** 接受任务 **/
		else if (params[0] == WaitTaskAdapter.ACCEPT_TASK) {
			if(!isCancelled())
			{
				
				// The session id names the task to the server and finds the matching local
				// entries.
				String session_id = task.getTaskSessionId();
				int status = api.acceptTask(fdList.getUserId(), fdList.getUserPassword(), session_id);
				
				/** 接受任务成功 **/
				if (status == 0) {
					
					// The local list changes only after the server returns 0; any other status
					// just reports failure.
					task.setUserTaskStatus(FindmeOnlineTask.USER_TASK_STATUS_IN);
					
					List<FindmeOnlineTask> tasks = fdList.getUserTask();
					
					// The matching entry is removed and appended at the end, then the list is
					// stored, sorted and saved before ACCEPT_OK is sent.
					for(int i = 0 ; i< tasks.size(); i++)
					{
						FindmeOnlineTask task = tasks.get(i);
						String session = task.getTaskSessionId();
						if(session.equals(session_id))
						{
							tasks.remove(i);
							tasks.add(task);
						}
					}
					
					fdList.setUserTaskList(tasks);
					ListSortUtil.sortOnlineTasks(tasks);
					FindmeDataList.SaveObjectData();
					handler.sendEmptyMessage(WaitTaskAdapter.ACCEPT_OK);
				}
				/** 接受任务失败 **/
				else {
					handler.sendEmptyMessage(WaitTaskAdapter.ACCEPT_OR_REJECT_FAIL);
				}
			}
		}
		/** 拒绝任务 **/
		else if(params[0] == WaitTaskAdapter.REJECT_TASK) {
			
			if(!isCancelled())
			{
				String session_id = task.getTaskSessionId();
				int status = api.rejectTask(fdList.getUserId(), fdList.getUserPassword(), session_id);
				
				/** 拒绝任务成功 **/
				if (status == 0) {
					
					List<FindmeOnlineTask> tasks = fdList.getUserTask();
					
					// Entries carrying the rejected session id are dropped; the rest are sorted,
					// stored and saved before REJECT_OK.
					for(int i = 0 ; i< tasks.size(); i++)
					{
						FindmeOnlineTask task = tasks.get(i);
						String session = task.getTaskSessionId();
						if(session.equals(session_id))
						{
							tasks.remove(i);
						}
					}
					tasks = ListSortUtil.sortOnlineTasks(tasks);
					fdList.setUserTaskList(tasks);
					FindmeDataList.SaveObjectData();
					handler.sendEmptyMessage(WaitTaskAdapter.REJECT_OK);
				}
				/** 拒绝任务失败 **/
				else {
					handler.sendEmptyMessage(WaitTaskAdapter.ACCEPT_OR_REJECT_FAIL);
				}
			}
		}
		/** 结束任务 **/
		else if(params[0] == TaskAdapter.END_TASK)
		{
			
			if(!isCancelled())
			{
				String session_id = task.getTaskSessionId();
				int status = api.endTask(fdList.getUserId(), fdList.getUserPassword(), session_id);
				
				/** 结束任务成功 **/
				if (status == 0) {
					
					// Ending a task removes it the same way as rejecting, then sends END_TASK_OK.
					List<FindmeOnlineTask> tasks = fdList.getUserTask();
					
					for(int i = 0 ; i< tasks.size(); i++)
					{
						FindmeOnlineTask task = tasks.get(i);
						String session = task.getTaskSessionId();
						if(session.equals(session_id))
						{
							tasks.remove(i);
						}
					}
					tasks = ListSortUtil.sortOnlineTasks(tasks);
					fdList.setUserTaskList(tasks);
					FindmeDataList.SaveObjectData();
					handler.sendEmptyMessage(TaskAdapter.END_TASK_OK);
				}
				/** 结束任务失败 **/
				else {
					handler.sendEmptyMessage(TaskAdapter.END_TASK_FAIL);
				}
			}
		}
		// The result is always null; the caller learns outcomes only through Handler messages.
		return null;
	}

	
	

}
