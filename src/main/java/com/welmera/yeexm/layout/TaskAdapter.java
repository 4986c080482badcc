/*
 * Renders each FindmeOnlineTask as a list row showing its creator, type, age or ended state,
 * online-user count and an action button. Rows are recycled through a ViewHolder kept as the view
 * tag, so values are written on every call rather than once. The action button opens a
 * confirmation dialog. Confirming stores the task in the static TasklistActivity.waitOpreteTask
 * and sends END_TASK to the handler, which is left to carry out the action.
 */
package com.welmera.yeexm.layout;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welmera.yeexm.R;
import com.welmera.yeexm.TasklistActivity;
import com.welmera.yeexm.user.CircleImageView;
import com.welmera.yeexm.util.FindmeOnlineTask;
import com.welmera.yeexm.util.FindmeServices;
import com.welmera.yeexm.util.MaterialDialog;

import java.util.Date;
import java.util.List;

public class TaskAdapter extends BaseAdapter {

	private Context context;
	private List<FindmeOnlineTask> lists = null;
	/**
	 * Only END_TASK is sent from this class.
	 */
	public static final int END_TASK = 6553222;
	public static final int END_TASK_OK = 6553223;
	public static final int END_TASK_FAIL = 6553224;
	private Handler handler;

	public TaskAdapter(List<FindmeOnlineTask> lists, Handler handler,
			Context context) {
		super();
		this.lists = lists;
		this.handler = handler;
		this.context = context;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row index, so it changes when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final FindmeOnlineTask task = lists.get(position);
		if (task != null) {
			final String task_create_user_alias = task
					.getTaskCreateUserAlias();
			int task_available = task.getTaskAvailable();
			double task_create_time = task.getTaskCreateTime();
			int task_online_user_count = task.getTaskOnlineUserCount();
			int task_type = task.getTaskType();
			int task_create_user_id = task.getTaskCreateUserId();
			int task_user_id = task.getTaskUserId();

			int difftimeMinute, difftimeHour, difftimeDay;
			// A new row is inflated and its views are looked up once; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_task, null);
				convertView.setBackgroundResource(R.color.white);
				holder.iv_task_type = (CircleImageView) convertView
						.findViewById(R.id.iv_task_type);
				holder.tv_task_name = (TextView) convertView.findViewById(R.id.tv_task_name);
				holder.tv_task_type = (TextView) convertView.findViewById(R.id.tv_task_type);
				holder.tv_isonline = (TextView) convertView.findViewById(R.id.tv_isonline);
				holder.btn_negative = (Button) convertView.findViewById(R.id.btn_negative);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (convertView != null) {
				String buttonString = null;
				// An available task the user created gets the task_exit label, an available task
				// created by someone else gets the other exit label, and an ended task gets
				// delete.
				if (task_available == FindmeOnlineTask.TASK_AVAILABLE) {
					if (task_user_id == task_create_user_id) {
						buttonString = context.getString(R.string.task_exit);
					} else {
						buttonString = context
								.getString(R.string.splash_NoNetworkNotificationExit);
					}
				} else {
					buttonString = context.getString(R.string.delete);
				}
				if (task_type == FindmeOnlineTask.TASK_TYPE_NORMAL) {
					holder.tv_task_type.setText(context.getString(R.string.task_list_task_type_normal));
					holder.iv_task_type
							.setImageResource(R.drawable.list_icon_friend);
				} else if (task_type == FindmeOnlineTask.TASK_TYPE_YIQIQU) {
					holder.tv_task_type.setText(context.getString(R.string.task_list_task_type_yiqiqu));
					holder.iv_task_type
							.setImageResource(R.drawable.list_icon_location);
				}

				if (task_available == FindmeOnlineTask.TASK_AVAILABLE) {
					// a row reused from an ended task loses its red
					holder.tv_time.setTextColor(context.getResources().getColor(R.color.home_text_grey));
					// The creation time is subtracted from now and divided by 60,000, truncating
					// to whole minutes.
					long nowTime = FindmeServices.getMillis(new Date());
					long differMillis = (long) (nowTime - task_create_time);
					difftimeMinute = (int) (differMillis / 1000 / 60);
					// Up to 1 minute shows the now text, 2 to 59 minutes shows minutes, 60 to 1440
					// shows whole hours, and above 1440 shows whole days. For example, 90 minutes
					// shows 1 hour, 1440 shows 24 hours and 1500 shows 1 day. A negative age also
					// falls into the now case.
					if (difftimeMinute < 60) {
						if (difftimeMinute <= 1) {
							holder.tv_time.setText(context.getString(R.string.request_time_differ_now));
						} else {
							holder.tv_time.setText(difftimeMinute + context.getString(R.string.request_time_differ_min));
						}
					} else {
						if (difftimeMinute >= 60) {
							if (difftimeMinute > 24 * 60) {
								difftimeDay = difftimeMinute / 24 / 60;
								holder.tv_time.setText(difftimeDay + context.getString(R.string.request_time_differ_day));
							} else {
								difftimeHour = difftimeMinute / 60;
								holder.tv_time.setText(difftimeHour + context.getString(R.string.request_time_differ_hour));
							}
						}
					}
					if (task_user_id == task_create_user_id) {
						holder.btn_negative.setText(buttonString);
						holder.tv_task_name.setText(context.getString(R.string.from) + context.getString(R.string.me));
					} else {
						holder.btn_negative.setText(buttonString);
						holder.tv_task_name.setText(context.getString(R.string.from) + task_create_user_alias);
					}

				} else {
					// Ended tasks show the end text in red instead of an age.
					holder.tv_time.setTextColor(Color.parseColor("#b54042"));
					holder.tv_time.setText(context.getString(R.string.task_end));
					holder.btn_negative.setText(buttonString);
					if (task_user_id == task_create_user_id) {
						holder.btn_negative.setText(buttonString);
						holder.tv_task_name.setText(context.getString(R.string.from) + context.getString(R.string.me));
					} else {
						holder.btn_negative.setText(buttonString);
						holder.tv_task_name.setText(context.getString(R.string.from) + task_create_user_alias);
					}
				}

				// The count is shown in both cases; only the colour differs, green when at least
				// one user is online and grey at zero.
				if (task_online_user_count > 0) {
					holder.tv_isonline.setText(task_online_user_count
							+ context.getString(R.string.task_list_online_count));
					holder.tv_isonline.setTextColor(Color
							.parseColor("#18c320"));
				} else {
					holder.tv_isonline.setText(task_online_user_count
							+ context.getString(R.string.task_list_online_count));
					holder.tv_isonline.setTextColor(context.getResources().getColor(R.color.home_text_grey));
				}
				
				// Copied to a final local so the listener can read it. A new listener replaces the
				// recycled row's old one, so each button acts on the row's current task.
				final String buttonLabel = buttonString;
				holder.btn_negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final MaterialDialog dialog = new MaterialDialog(context);
						dialog.setTitle(buttonLabel);
						Log.d("testtest", buttonLabel);
						dialog.setTitleColor(Color.parseColor(context.getString(R.color.color_main)));
						String string = context.getString(R.string.task_list_dialog);
						// The xxx placeholder in the message template is replaced by the button
						// label, so the question names the same action as the title and the
						// confirm button.
						String newString = string.replace("xxx", buttonLabel);
						dialog.setMessage(newString);
						dialog.setPositiveButton(buttonLabel, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 呼叫退出任务操作
								TasklistActivity.waitOpreteTask = task;
								// The task is passed through the static field before the message
								// is sent, because END_TASK is sent as an empty message with no
								// task attached.
								handler.sendEmptyMessage(END_TASK);
								dialog.dismiss();
							}
						});
						dialog.setPositiveButtonTextColor(Color
								.parseColor(context.getString(R.color.color_main)));
						dialog.setNegativeButton(context.getString(R.string.btn_cancel),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
						dialog.show();
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * Holds one row's views so a recycled row can skip findViewById.
	 */
	public class ViewHolder {
		public CircleImageView iv_task_type = null;
		public TextView tv_task_name = null;
		public TextView tv_task_type = null;
		public Button btn_negative = null;
		public TextView tv_time = null;
		public TextView tv_isonline = null;
	}

}
