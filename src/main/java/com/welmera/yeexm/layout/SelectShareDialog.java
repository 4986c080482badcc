/*
 * Shows a two-button share dialog. Both buttons store the optional invite list in
 * ServerAsyncTask.inviteLists, close the dialog, and stop with a toast when the network or
 * location is unavailable. The start button runs a ServerAsyncTask with parameter "1", and the
 * select button posts message 2 to the caller's handler after 500 ms. If no task has been created
 * yet and the alias still equals the user name, a rename prompt runs first. The prompt hands its
 * task, parameters and flag (1 or 2) to ModifyAlias, which updates the alias and then resumes the
 * same action. The create-task counter is read from MyApp when the dialog is created and written
 * back after each share that passes the checks.
 */
package com.welmera.yeexm.layout;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welmera.yeexm.MyApp;
import com.welmera.yeexm.R;
import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.MaterialDialog;
import com.welmera.yeexm.util.ServerAsyncTask;

import java.util.List;

public class SelectShareDialog extends Dialog {

	private Context context = null;
	private MaterialDialog dialog;
	/**
	 * Null when the three-argument constructor is used; the click handlers then set
	 * ServerAsyncTask.inviteLists to null, so a list from an earlier dialog is not carried over.
	 */
	private List<Integer> inviteUsers = null;

	public SelectShareDialog(Context context, int theme, Handler handler) {
		super(context, theme);
		this.context = context;
		this.handler = handler;
	}

	public SelectShareDialog(Context context, int theme,
			List<Integer> inviteUsers, Handler handler) {
		super(context, theme);
		this.context = context;
		this.handler = handler;
		this.inviteUsers = inviteUsers;
	}

	private Button start_share, select_share;
	private FindmeDataList fdList;
	private Handler handler;
	/**
	 * Local copy of the application-wide count, loaded in onCreate; zero means the next share is
	 * the first, which is the only case that can open the alias prompt.
	 */
	private int create_task_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);
		fdList = FindmeDataList.getFindmeDataList();
		initView();
		getWindow().setWindowAnimations(R.style.AnimationDialog);
		create_task_count = getCreateTaskCount();
	}

	private int getCreateTaskCount() {
		return MyApp.getCreateTaskCount();
	}

	/**
	 * Increments the local copy and stores it back in MyApp, so later dialogs start from the new
	 * value; e.g. 0 becomes 1 and the next dialog skips the alias check.
	 */
	private void addCreateTaskCount() {
		create_task_count++;
		MyApp.setCreateTaskCount(create_task_count);
	}

	private void initView() {
		start_share = (Button) findViewById(R.id.start_share);
		select_share = (Button) findViewById(R.id.select_share);
		start_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (inviteUsers != null) {
					// Static field shared with ServerAsyncTask; it is assigned on every click,
					// before the checks, so it is already in place when the task or handler path
					// runs.
					ServerAsyncTask.inviteLists = inviteUsers;
				} else {
					ServerAsyncTask.inviteLists = null;
				}
				// Dismissed before the checks, so a toast for a missing network or location
				// appears with no dialog left open.
				dismiss();
				if (!MyApp.getInstance().getNetworkStatus()) {
					Toast mToast = Toast.makeText(context
							.getApplicationContext(),
							R.string.txt_network_status_info, Toast.LENGTH_LONG);
					mToast.setGravity(Gravity.CENTER, 0, 0);
					mToast.show();
				} else {
					if (!FindmeDataList.getFindmeDataList().isLocation()) {
						Toast mToast = Toast.makeText(
								context.getApplicationContext(),
								R.string.nolocation_info, Toast.LENGTH_LONG);
						mToast.setGravity(Gravity.CENTER, 0, 0);
						mToast.show();
					} else {
						// A fresh task per click, because an AsyncTask instance can be executed
						// only once; when the prompt opens, this unexecuted instance is carried
						// through to ModifyAlias.
						ServerAsyncTask testTask = new ServerAsyncTask(handler);
						String[] param = { "1" };
						// On the first share, offer to change an alias that still equals the user name
						if (create_task_count == 0
								&& fdList.getUserName() != null
								&& fdList.getUserAliasName() != null) {
							if (fdList.getUserAliasName().equals(
									fdList.getUserName())) {
								// Flag 1 makes both the prompt's fallback and ModifyAlias execute
								// this held task with param after the alias step.
								openFirstModifyAliasDialog(testTask, param, 1);
							} else {
								testTask.execute(param);
							}
						} else {
							testTask.execute(param);
						}
						// Counted as soon as the share starts or the prompt opens, before any
						// server reply arrives.
						addCreateTaskCount();
					}
				}
			}

		});
		select_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (inviteUsers != null) {
					ServerAsyncTask.inviteLists = inviteUsers;
				} else {
					ServerAsyncTask.inviteLists = null;
				}
				dismiss();
				if (!MyApp.getInstance().getNetworkStatus()) {
					Toast mToast = Toast.makeText(context
							.getApplicationContext(),
							R.string.txt_network_status_info, Toast.LENGTH_LONG);
					mToast.setGravity(Gravity.CENTER, 0, 0);
					mToast.show();
				} else {
					if (!FindmeDataList.getFindmeDataList().isLocation()) {
						Toast mToast = Toast.makeText(
								context.getApplicationContext(),
								R.string.nolocation_info, Toast.LENGTH_LONG);
						mToast.setGravity(Gravity.CENTER, 0, 0);
						mToast.show();
					} else {
						if (create_task_count == 0
								&& fdList.getUserName() != null
								&& fdList.getUserAliasName() != null) {
							if (fdList.getUserAliasName().equals(
									fdList.getUserName())) {
								// This path needs no task; flag 2 makes the prompt and ModifyAlias
								// post delayed message 2 instead.
								openFirstModifyAliasDialog(null, null, 2);
							} else {
								handler.sendEmptyMessageDelayed(2, 500);
							}
						} else {
							handler.sendEmptyMessageDelayed(2, 500);
						}
						addCreateTaskCount();
					}
				}
			}
		});
	}

	/**
	 * Builds the rename prompt; testTask and param are used only when flag is 1, and the handler
	 * message only when flag is 2.
	 */
	private void openFirstModifyAliasDialog(final ServerAsyncTask testTask,
			final String[] param, final int flag) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_modifyemail, null);
		dialog = new MaterialDialog(context);
		dialog.setTitle(context.getString(R.string.frist_modify_alias_dialog_title));
		dialog.setTitleColor(Color.parseColor("#58658b"));
		dialog.setContentView(view);

		TextView tv_email_hint = (TextView) view
				.findViewById(R.id.tv_email_hint);
		tv_email_hint.setText(context
				.getString(R.string.frist_modify_alias_dialog_message));

		final EditText et_modify_email = (EditText) view
				.findViewById(R.id.et_modify_email);
		InputFilter[] filters = { new InputFilter.LengthFilter(10) };
		et_modify_email.setFilters(filters);
		final Button btn_clear = (Button) view.findViewById(R.id.btn_clear);
		btn_clear.setVisibility(View.GONE);
		// Shows the clear button only while the field holds text; check runs on each of the three
		// callbacks, so the button follows every edit.
		et_modify_email.addTextChangedListener(new TextWatcher() {
			private int count = 0;

			private void check() {
				String alias = et_modify_email.getText().toString();
				if (alias != null)
					this.count = alias.length();
				if (count > 0) {
					btn_clear.setVisibility(View.VISIBLE);
				} else {
					btn_clear.setVisibility(View.GONE);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				check();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				check();
			}

			@Override
			public void afterTextChanged(Editable s) {
				check();
			}
		});

		btn_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_modify_email.setText(null);
			}
		});

		dialog.setPositiveButton(
				context.getString(R.string.dialog_simple_button_ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String user_alias = et_modify_email.getText()
								.toString().trim();
						// The trimmed alias is sent only if it has 5 to 20 characters; e.g. "Anna"
						// (4) is too short, so the original action resumes directly without a
						// rename.
						if (user_alias != null && user_alias.length() > 4
								&& user_alias.length() <= 20) {
							ModifyAlias modifyAlias = new ModifyAlias(context,
									fdList, user_alias, testTask, param, flag,
									handler);
							modifyAlias.execute();
						} else {
							if (flag == 1) {
								testTask.execute(param);
							} else if (flag == 2) {
								handler.sendEmptyMessageDelayed(2, 500);
							}
						}
						dialog.dismiss();
					}
				});
		dialog.setPositiveButtonTextColor(Color.parseColor("#58658b"));
		dialog.setNegativeButton(context.getString(R.string.btn_ignore),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Ignore still goes through ModifyAlias, with a null alias, so the same
						// progress dialog and resume step run without a server call.
						ModifyAlias modifyAlias = new ModifyAlias(context,
								fdList, null, testTask, param, flag, handler);
						modifyAlias.execute();
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * Runs the alias update off the UI thread under a progress dialog, then resumes the deferred
	 * action whatever the result.
	 */
	public class ModifyAlias extends AsyncTask<Void, Integer, Integer> {
		private Context context;
		private FindmeDataList fdList;
		private String alias;
		private ProgressDialog dialog;
		private Api api;
		private ServerAsyncTask testTask;
		private String[] params;
		private int flag;
		private Handler handler;

		public ModifyAlias(Context context, FindmeDataList fdList, String alias,
				ServerAsyncTask testTask, String[] params, int flag,
				Handler handler) {
			this.context = context;
			this.fdList = fdList;
			this.testTask = testTask;
			this.params = params;
			this.alias = alias;
			this.flag = flag;
			this.handler = handler;
			this.api = new Api();
			this.dialog = new OnlineEventsActivityProgressDialog(context,
					context.getString(R.string.modify_user_alias_name_waiting));
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// A null alias means the user skipped renaming
			return alias != null ? api.modifyUser_Alias_Name(fdList.getUserId(),
					alias) : Integer.valueOf(333);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// Only result 0 stores the new alias locally and persists it; the 333 returned for a
			// skipped rename, or any other code, leaves the stored alias unchanged.
			if (result == 0) {
				fdList.setUserAliasName(alias);
				FindmeDataList.SaveObjectData();
			}
			// Resumes the action that opened the prompt: flag 1 executes the held ServerAsyncTask,
			// and flag 2 posts message 2 after 500 ms.
			if (flag == 1) {
				testTask.execute(params);
			} else if (flag == 2) {
				handler.sendEmptyMessageDelayed(2, 500);
			}
		}
	}
}
