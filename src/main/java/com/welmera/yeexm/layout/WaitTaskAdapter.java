/*
 * Binds a list of pending incoming tasks to rows that show the sender alias, a type icon, how long
 * ago the task was created, and accept and reject buttons. A button tap stores the row's task in
 * the static TasklistActivity.waitOpreteTask and then sends an empty message to the supplied
 * Handler, so the handler must read that static field to know which task the tap refers to. Rows
 * are recycled through a ViewHolder kept in each view's tag.
 */
package com.welmera.yeexm.layout;

import android.content.Context;
import android.os.Handler;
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

import java.util.Date;
import java.util.List;

public class WaitTaskAdapter extends BaseAdapter {

	/**
	 * Message codes shared with the handler's owner; this adapter itself sends only ACCEPT_TASK
	 * and REJECT_TASK.
	 */
	public static final int ACCEPT_TASK=746463;
	public static final int REJECT_TASK=746433;
	public static final int ACCEPT_OK=746422;
	public static final int ACCEPT_OR_REJECT_FAIL=746434;
	public static final int REJECT_OK=7464333;
	
	private List<FindmeOnlineTask> lists;
	private Context context;
	private Handler handler;
	
	public WaitTaskAdapter(List<FindmeOnlineTask> lists, Handler handler,Context context) {
		super();
		this.lists = lists;
		this.handler = handler;
		this.context=context;
	}

	public int getCount() {
		return lists.size();
	}

	public Object getItem(int position) {
		return lists.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A null list entry returns convertView as passed, without binding anything.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final FindmeOnlineTask task = lists.get(position);
		if(task!=null){
			int task_type=task.getTaskType();
			double task_create_time=task.getTaskCreateTime();
			String task_create_user_alias=task.getTaskCreateUserAlias();
			ViewHolder holder = null;
			
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_waittask, null);
				convertView.setBackgroundResource(R.color.white);
				holder.iv_task_type=(CircleImageView) convertView.findViewById(R.id.iv_task_type);
				holder.tv_task_name=(TextView) convertView.findViewById(R.id.tv_task_name);
				holder.tv_task_type=(TextView) convertView.findViewById(R.id.tv_task_type);
				holder.btn_positive=(Button) convertView.findViewById(R.id.btn_positive);
				holder.btn_negative=(Button) convertView.findViewById(R.id.btn_negative);
				holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Listeners are set on every call, not only at inflation, because a recycled view
			// would otherwise act on the task of the row it last showed.
			holder.btn_positive.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The task must be stored before the message is sent, since the handler
					// identifies the task only through this field.
					TasklistActivity.waitOpreteTask=task;
					handler.sendEmptyMessage(ACCEPT_TASK);
				}
			});
			holder.btn_negative.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TasklistActivity.waitOpreteTask=task;
					handler.sendEmptyMessage(REJECT_TASK);
				}
			});
			
			if(convertView!=null){
				holder.tv_task_name.setText(context.getString(R.string.from)+task_create_user_alias);
				holder.tv_task_type.setText(context.getString(R.string.xxx_send_you_a_task));
				if(task_type==FindmeOnlineTask.TASK_TYPE_NORMAL){
					holder.iv_task_type.setImageResource(R.drawable.list_icon_friend);
				}else if(task_type==FindmeOnlineTask.TASK_TYPE_YIQIQU){
					holder.iv_task_type.setImageResource(R.drawable.list_icon_location);
				}
				long nowTime = FindmeServices.getMillis(new Date());
				// The difference is treated as milliseconds and turned into whole minutes by
				// truncating division.
				long difftime = (long) (nowTime - task_create_time);
				int difftimeMinute = (int) (difftime / (1000 * 60));
				// Buckets: up to 1 minute (a negative difference included) shows the just-now
				// text, 2 to 59 shows minutes, 60 to 1440 shows whole hours (1440 gives 24), and
				// above 1440 shows whole days (3000 gives 2).
				if (difftimeMinute < 60) {
					if(difftimeMinute<=1){
						holder.tv_time.setText(context.getString(R.string.request_time_differ_now));
					}else{
						holder.tv_time.setText(difftimeMinute + context.getString(R.string.request_time_differ_min));
					}
				} else {
					if (difftimeMinute > 60 * 24) {
						int difftimeDay = difftimeMinute / (60 * 24);
						holder.tv_time.setText(difftimeDay
								+ context.getString(R.string.request_time_differ_day));
					} else {
						int difftimeHour = difftimeMinute / 60;
						holder.tv_time.setText(difftimeHour
								+ context.getString(R.string.request_time_differ_hour));
					}
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Caches the row's child views, found once at inflation, so recycled rows skip findViewById.
	 */
	public class ViewHolder{
		public CircleImageView iv_task_type=null;
		public TextView tv_task_name=null;
		public TextView tv_task_type=null;
		public Button btn_positive=null;
		public Button btn_negative=null;
		public TextView tv_time=null;
	}
}
