/*
 * Shows the shared contact list with checkboxes, a debounced search box and a side index, and
 * returns the chosen entries to the caller. Numbers passed in the GET_CONTACT extra are
 * pre-checked; each edit of the search box restarts a 600 ms Timer whose task posts START_PROCESS
 * to the UI-thread handler, which filters the list through the adapter. Check state lives on the
 * shared ContactObject instances, so the OK button collects it from listData and returns
 * "name\nnumber" strings under the same GET_CONTACT key.
 */
package com.welmera.yeexm.ContactUtil;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welmera.yeexm.R;
import com.welmera.yeexm.layout.KitkatStyle;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TestContactActivity extends Activity {
	private EditText searchET;
	private Button btn_clear;
	private ListView lvContact;
	private ArrayList<ContactObject> listData;
	private ContactAdapter adapter;
	private TextView mDialogText;
	private WindowManager mWindowManager;
	private SideBar indexBar;
	Timer timer;
	TimerTask task;
	final int START_PROCESS = 1;
	/**
	 * Created during construction on the main thread, so handleMessage runs there even though the
	 * Timer thread sends the message.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_PROCESS:
				Log.e("test", "TimerTask stop search = " + searchET.getText().toString());
				StartSearch(searchET.getText().toString());
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_list_main);
		initActionBar();
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The entries are shared, process-wide objects, so checks left by an earlier visit are
		// cleared before this call's selection is applied.
		ContactObjectList.getShareObject().clearStatus();
		// listData is the shared list itself, so checking a row changes the shared entry.
		listData = ContactObjectList.getShareObject().dataList;
		// 获取之前已经选择列表。
		Intent intent = getIntent();
		ArrayList<String> selectContactsList = intent.getStringArrayListExtra("GET_CONTACT");
		initSelectContact(selectContactsList);
		// findView adds the overlay through mWindowManager, so it has to run after mWindowManager
		// is set.
		findView();
	}

	private void initSelectContact(ArrayList<String> selectContactsList) {
		if (selectContactsList == null || selectContactsList.size() < 1)
			return;
		String selctPhineNumber = "";
		for (int i = 0; i < selectContactsList.size(); i++) {
			Log.e("test", "selectContactsList val = " + selectContactsList.get(i));
			selctPhineNumber = selectContactsList.get(i);
			// Each incoming string is compared whole, ignoring case, with phone numbers; only the
			// first matching entry is checked.
			for (int j = 0; j < listData.size(); j++) {
				if (listData.get(j).getPhoneNumber().equalsIgnoreCase(selctPhineNumber)) {
					listData.get(j).setCheckStatus(true);
					break;
				}
			}
		}
	}

	public void StartSearch(String searchText) {
		// An empty query restores the full list; otherwise matching entries keep their sorted
		// order in a new list, leaving listData untouched.
		if (searchText.equalsIgnoreCase("")) {
			adapter.setListData(listData);
		} else {
			ArrayList<ContactObject> searchListData = new ArrayList<ContactObject>();
			for (int i = 0; i < listData.size(); i++) {
				if (listData.get(i).search(searchText)) {
					searchListData.add(listData.get(i));
				}
			}
			adapter.setListData(searchListData);
		}
	}

	private ArrayList<String> getContactsInfo() {
		ArrayList<String> info = new ArrayList<String>();
		if (listData != null) {
			for (int i = 0; i < listData.size(); i++) {
				// Walks the full list rather than the filtered one, so entries checked earlier but
				// hidden by the current search are still returned.
				if (listData.get(i).isCheckStatus()) {
					info.add(listData.get(i).getName() + "\n" + listData.get(i).getPhoneNumber());
				}
			}
		}
		return info;
	}

	/**
	 * A cancelled Timer and TimerTask cannot be scheduled again, which is why stopTimer nulls both
	 * and this method recreates them.
	 */
	private void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		if (task == null) {
			task = new TimerTask() {

				@Override
				public void run() {
					Message message = handler.obtainMessage(START_PROCESS);
					handler.sendMessage(message);
				}
			};
		}
		if (timer != null && task != null) {
			// Runs once, 600 ms later; because each edit first calls stopTimer, a search starts
			// only after typing pauses that long.
			timer.schedule(task, 600);
		}
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	private void findView() {
		btn_clear = (Button) findViewById(R.id.btn_clear);
		btn_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchET.setText(null);
			}
		});
		searchET = (EditText) findViewById(R.id.et_number);
		searchET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				boolean isHide = true;
				// The clear button is shown only while the box has text.
				if (searchET.getText().toString().length() > 0) {
					isHide = false;
				}
				if (isHide) {
					btn_clear.setVisibility(View.INVISIBLE);
				} else {
					btn_clear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				stopTimer();
				startTimer();
			}
		});
		adapter = new ContactAdapter(this);
		adapter.setListData(listData);
		lvContact = (ListView) findViewById(R.id.lvContact);
		lvContact.setAdapter(adapter);
		lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView adapterView, View myview, int i, long l) {
				// The row's checkbox carries its ContactObject as a tag set in getView, so
				// toggling the view and writing the flag back keeps the state across recycled
				// rows.
				CheckBox tmpChkBox = (CheckBox) myview.findViewById(R.id.contactitem_select_cb);
				tmpChkBox.setChecked(!tmpChkBox.isChecked());
				ContactObject mContactObject = (ContactObject) tmpChkBox.getTag();
				if (mContactObject != null) {
					mContactObject.setCheckStatus(tmpChkBox.isChecked());
				}
			}
		});
		indexBar = (SideBar) findViewById(R.id.sideBar);
		indexBar.setListView(lvContact);
		mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		// The overlay neither takes focus nor receives touches, so input still goes to the list
		// beneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);
	}

	public class ContactAdapter extends BaseAdapter implements SectionIndexer {
		private Context mContext;
		private ArrayList<ContactObject> myListData;

		public ContactAdapter(Context _context) {
			mContext = _context;
		}

		public void setListData(ArrayList<ContactObject> list) {
			myListData = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return myListData == null ? 0 : myListData.size();
		}

		@Override
		public Object getItem(int position) {
			return myListData == null ? null : myListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflation and the click listener happen once per new row; recycled rows reuse the
			// holder, and the listener reads the tag at click time, so it updates the entry
			// currently bound to that row.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
				viewHolder = new ViewHolder();
				viewHolder.contactitem_nick = (TextView) convertView.findViewById(R.id.contactitem_nick);
				viewHolder.contactitem_phone = (TextView) convertView.findViewById(R.id.contactitem_phone);
				viewHolder.contactitem_select_cb = (CheckBox) convertView.findViewById(R.id.contactitem_select_cb);
				viewHolder.contactitem_select_cb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						ContactObject mContactObject = (ContactObject) v.getTag();
						if (mContactObject != null) {
							mContactObject.setCheckStatus(cb.isChecked());
						}
					}
				});
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ContactObject tmpObj = myListData.get(position);
			viewHolder.contactitem_select_cb.setTag(tmpObj);
			String currentLetter = tmpObj.getNameLabel();
			viewHolder.contactitem_nick.setText(tmpObj.getName());
			viewHolder.contactitem_phone.setText(tmpObj.getPhoneNumber());
			// Check state is restored from the entry on every bind, because a recycled checkbox
			// still shows its previous row's state.
			viewHolder.contactitem_select_cb.setChecked(tmpObj.isCheckStatus());
			return convertView;
		}

		class ViewHolder {
			TextView contactitem_nick;
			TextView contactitem_phone;
			CheckBox contactitem_select_cb;
		}

		@Override
		public int getPositionForSection(int section) {
			// Linear scan for the first entry whose uppercased label starts with the section
			// character; for example section 'B' returns the first "B" entry, and -1 means no such
			// section.
			for (int i = 0; i < myListData.size(); i++) {
				String labelName = myListData.get(i).getNameLabel();
				char firstChar = labelName.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			return null;
		}
	}

	private void setPhoneStatus(String PhoneId, boolean status) {
		for (int i = 0; i < listData.size(); i++) {
			if (listData.get(i).getPhoneId().equalsIgnoreCase(PhoneId)) {
				Log.e("test", listData.get(i).getName() + " " + listData.get(i).getPhoneId());
				listData.get(i).setCheckStatus(status);
			}
		}
	}

	private boolean flag = false;

	@Override
	protected void onDestroy() {
		// the action bar buttons remove the overlay before finishing; any other way out removes it here
		if (mDialogText.getParent() != null)
			mWindowManager.removeView(mDialogText);
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The first focus change comes after layout, when lvContact has a real height; flag keeps
		// the bar from being resized on later focus changes.
		if (!flag) {
			// getDimension returns pixels as a float, truncated here to an int.
			indexBar.setBarHeight(lvContact.getHeight(), (int) getResources().getDimension(R.dimen.list_font_size));
			flag = true;
		}
	}

	private void initActionBar() {
		ActionBar ab = getActionBar();
		ab.setCustomView(R.layout.actionbar_ok);
		// Setting only DISPLAY_SHOW_CUSTOM hides the default title and home icon, leaving just the
		// actionbar_ok layout.
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		Button back = (Button) findViewById(R.id.ActionBar_Back);
		KitkatStyle.Translucent(this);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back finishes without setResult, so the caller gets RESULT_CANCELED and no data.
				mWindowManager.removeView(mDialogText);
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.ActionBar_Title);
		title.setText(getString(R.string.contact_title));
		Button ActionBar_okbutton = (Button) findViewById(R.id.ActionBar_refreshbutton);
		ActionBar_okbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				// Sent even when nothing is checked, as an empty list.
				bundle.putStringArrayList("GET_CONTACT", getContactsInfo());
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				mWindowManager.removeView(mDialogText);
				finish();
			}
		});
	}

}
