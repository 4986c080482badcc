/*
 * Turns rows of string maps keyed by column name into FindmeOnlineTask objects and returns them
 * sorted by ListSortUtil.sortOnlineTasks. An empty input returns an empty list without sorting.
 */
package com.welmera.yeexm.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FindmeTaskResolve {
	
	public static List<FindmeOnlineTask> listToTasks(List<Map<String, String>> oldList) {
		List<FindmeOnlineTask> newTask = new ArrayList<FindmeOnlineTask>();				
		if (!oldList.isEmpty()) {
			for (int i = 0; i < oldList.size(); i ++) {
				Map<String, String> map = oldList.get(i);

				String task_session_id = map.get("task_session_id");
				String task_create_user_alias = map.get("task_create_user_alias");
				// Each numeric key must be present and parseable; parseInt throws
				// NumberFormatException otherwise. Nothing catches it here, so one bad row aborts
				// the whole conversion.
				int user_task_status = Integer.parseInt(map.get("user_task_status"));
				int task_id = Integer.parseInt(map.get("task_id"));
				int task_user_id = Integer.parseInt(map.get("task_user_id"));
				int task_type = Integer.parseInt(map.get("task_type"));
				String task_server = map.get("task_server");
				
				int task_online_user_count = 0;
				// Only this count accepts the literal text "null", which it maps to 0; the key
				// itself must still be present.
				String count = map.get("task_online_user_count");
				if (count.equals("null")) {
					task_online_user_count = 0;
				} else {
					task_online_user_count = Integer.parseInt(map.get("task_online_user_count"));
				}
				
				int task_create_user_id = Integer.parseInt(map.get("task_create_user_id"));
				int task_available = Integer.parseInt(map.get("task_available"));
				int task_end_days = Integer.parseInt(map.get("task_end_days"));
				String task_create_user_name = map.get("task_create_user_name");
				// Parsed as a double, so forms such as 1.7E12 or a fractional value are accepted.
				double task_create_time = Double.parseDouble(map.get("task_create_time"));

				String task_info = map.get("task_info");
				FindmeOnlineTask task = new FindmeOnlineTask(task_session_id, user_task_status, task_id, task_user_id, 
						task_type, task_server, task_online_user_count, task_available, task_end_days,
						task_create_user_id, task_create_user_alias, task_create_user_name, task_create_time, 
						task_info);
				newTask.add(task);
			}
			newTask = ListSortUtil.sortOnlineTasks(newTask);
		}
		return newTask;
	}
}
