/*
 * Composes an SMS that holds the url extra plus a text naming the user's alias, and sends it to
 * each number found in the number box, one number at a time. send() fills sendArrayList and posts
 * start_send_sms, and the handler then calls startSend(). startSend() pops the front number and
 * hands the split message to SmsManager. The send-result broadcast for that number posts
 * start_send_sms again, so the queue moves on only as results arrive, and an empty queue posts
 * stop_send_sms. The two receivers are registered only between onResume and onPause, so a result
 * that arrives while the activity is paused does not advance the queue.
 */
package com.welmera.yeexm;

import android.app.ActionBar;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welmera.yeexm.ContactUtil.ContactThread;
import com.welmera.yeexm.ContactUtil.TestContactActivity;
import com.welmera.yeexm.layout.KitkatStyle;
import com.welmera.yeexm.util.FindmeDataList;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity itself listens for clicks only on the contact button; the action-bar back and send
 * buttons get their own listeners in initActionBar.
 */
public class NewMessageActivity extends MyActivity implements View.OnClickListener  {
	private EditText numET; 
	private EditText contentET;
	private ProgressDialog proDialog;
	private Button addcontact;
	/**
	 * Read from the "url" extra in onCreate, so the launching intent must carry extras with that
	 * key, as SelectDialog's SMS button does; it becomes the start of the message text.
	 */
	private String url;
	private static final int start_send_sms = 1105;
	private static final int stop_send_sms = 1106;
	/**
	 * All queue steps run through this Handler on the main thread. start_send_sms shows progress,
	 * unless the screen is finishing, and sends to the next queued number. stop_send_sms hides
	 * progress once the queue is empty.
	 */
	final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case start_send_sms: {
				if (proDialog != null && !proDialog.isShowing() && !isFinishing()) {
					proDialog.show();
				}
				startSend();
			}

			break;
			case stop_send_sms: {
				
				if(proDialog!=null&&proDialog.isShowing()){
					proDialog.dismiss();
				}
				Toast.makeText(NewMessageActivity.this, R.string.send_stop, Toast.LENGTH_SHORT).show();
			}
			break;
			default:
				break;
			}
		}
	};
	//sms
	ArrayList<String> sendArrayList= new ArrayList<String>();
	/**
	 * The number whose message is in flight; the result receivers read it for their toasts because
	 * the PendingIntents carry no number.
	 */
	String currentSendNumber = "";
	/**
	 * These action strings must match between the PendingIntents built in startSend and the
	 * IntentFilters registered in onResume, or no result reaches the receiver.
	 */
	private static String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";
	private static String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.send_sms);
		Intent intent=getIntent();
		url=intent.getExtras().getString("url");
		initActionBar();
		//
		numET = (EditText) findViewById(R.id.et_number);
		contentET = (EditText) findViewById(R.id.et_content);
		addcontact = (Button) findViewById(R.id.bt_contact);
		addcontact.setOnClickListener(this);
		//
		FindmeDataList.getLastFindmeData();
		FindmeDataList mFindmeDataList=FindmeDataList.getFindmeDataList();
		// Prefills the message with url, one space, then the sms_mode text formatted with the
		// alias; the user may edit it before sending.
		contentET.setText(url+" "+getString(R.string.sms_mode, mFindmeDataList.getUserAliasName()));
		
		proDialog = new ProgressDialog(this);

		proDialog.setTitle("SMS Info");
		
		new Thread(new ContactThread(null)).start();
		

	}


	// sms
	private void startSend() {
		if (sendArrayList.size() > 0) {
			// Reading get(0) and then removing by value drops that same first entry, since
			// remove(Object) deletes the first equal element.
			currentSendNumber = sendArrayList.get(0);
			sendArrayList.remove(currentSendNumber);
			Log.e("test", "currentSendNumber = "+currentSendNumber);
			proDialog.setMessage(getString(R.string.send_to)+" "+currentSendNumber);
			SmsManager smsManager = SmsManager.getDefault();
			Intent itSend = new Intent(SMS_SEND_ACTIOIN);
			Intent itDeliver = new Intent(SMS_DELIVERED_ACTION);
			// Request code 0 and flags 0 give the same PendingIntent for the same action, so every
			// number reports through these two.
			PendingIntent mSendPI = PendingIntent.getBroadcast(
					getApplicationContext(), 0, itSend, 0);
			PendingIntent mDeliverPI = PendingIntent.getBroadcast(
					getApplicationContext(), 0, itDeliver, 0);
			// 将待发送的短信分割
			ArrayList<String> list = smsManager.divideMessage(contentET
					.getText().toString());
			
			// Only the last part reports through mSendPI, so the receiver advances the queue once
			// per number.
			for (int i = 0; i < list.size(); i++) {
				smsManager.sendTextMessage(currentSendNumber, null, list.get(i),
						i == list.size() - 1 ? mSendPI : null, mDeliverPI);
			}
			// Sets Wasthere_Activity's static isShared flag as soon as any message is handed over,
			// before a result is known.
			Wasthere_Activity.isShared = true;
		} else {
			// Reached when the receiver asks for the next number after the last one has been sent.
			handler.sendEmptyMessage(stop_send_sms);
		}
	}

	private void openSelectContact() {
		// Passes the currently parsed numbers under "GET_CONTACT" so the picker can preselect
		// them; the reply comes back in onActivityResult.
		Intent intent = new Intent(this, TestContactActivity.class);
		Bundle b = new Bundle();
		b.putStringArrayList("GET_CONTACT", getSendNumber());
		intent.putExtras(b);
		startActivityForResult(intent, 0);
	}

	private void send() {
		// Parses the box again on each press, replacing any queue left over from an earlier send.
		sendArrayList = getSendNumber();
		// At least one parsed number and a non-empty message are required before anything is queued.
		if (sendArrayList.size() < 1) {
			Toast.makeText(this, R.string.phone_number_info,
					Toast.LENGTH_LONG).show();
		} else {
			// 发送信息
			String str = contentET.getText().toString();
			if (str.isEmpty()) {
				Toast.makeText(this, R.string.send_content_error,
						Toast.LENGTH_LONG).show();
			} else {
				handler.sendEmptyMessage(start_send_sms);
			}
		}
	}

	/**
	 * The lazy prefix matches nothing and \d+ takes the rest, so each match is one maximal run of
	 * digits; the pattern has no groups.
	 */
	private final String regex = "\\d*?\\d+";
	
	private ArrayList<String> getSendNumber() {
		ArrayList<String> phoneNum = new ArrayList<String>();
		// Newlines are dropped without a separator, so "123456\n789012" becomes one twelve-digit
		// run rather than two numbers.
		String strNumber = numET.getText().toString().replace("\n", "");

		// Text shorter than 5 characters cannot hold a run long enough to pass the length filter
		// below.
		if (strNumber.length() < 5) {
			return phoneNum;
		}
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);

		// 获取 匹配 后的结果
		Matcher matcher = pattern.matcher(strNumber);
		// 查找符合 pattern 的 字符串
		while (matcher.find()) {
			// 取得 匹配所得 数字
			for (int iIndex = 0; iIndex <= matcher.groupCount(); iIndex++) {
				Log.e("test", "index = " + iIndex + " matcher.group(iIndex) =  "
						+ matcher.group(iIndex));
				String num = matcher.group(iIndex);
				// Runs need 6 or more digits: "Ann<13800138000>Bob<12345>" yields only
				// "13800138000", because "12345" has five.
				if (num.length() > 5) {
					phoneNum.add(matcher.group(iIndex));
				}
			}
		}

		return phoneNum;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_contact:
			
		    openSelectContact();			
			break;
		default:
			break;
		}
	}

	/**
	 * Last list returned by the contact picker; each entry is expected to be "name\nnumber".
	 */
	ArrayList<String> getcontactsList;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent, as when the picker closes without a result, leaves the number box
		// unchanged.
		if (data != null) {
			getcontactsList = data.getStringArrayListExtra("GET_CONTACT");
			Log.e("test", "getcontactsList size = " + getcontactsList.size());

			StringBuilder selectInfo = new StringBuilder();
			for (int i = 0; i < getcontactsList.size(); i++) {
				String[] arrayInfo = getcontactsList.get(i).split("\n");
				String tmp = "";
				// Entries that do not split into exactly two lines become empty lines in the box.
				if (arrayInfo.length == 2) {
					tmp = arrayInfo[0] + "<" + arrayInfo[1] + ">";
				}
				selectInfo.append(tmp + "\n");
			}

			// Replaces whatever was typed; getSendNumber later pulls the digits back out of each
			// "name<number>" line.
			numET.setText(selectInfo.toString());
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private mServiceReceiver sendReceiver;
	private mServiceReceiver deliverReceiver;

	@Override
	protected void onResume() {
		//
		IntentFilter sendFilter;
		// Registered here and unregistered in onPause, so each registration is paired with one
		// removal within a single resumed period.
		sendFilter = new IntentFilter(SMS_SEND_ACTIOIN);
		sendReceiver = new mServiceReceiver();
		registerReceiver(sendReceiver, sendFilter);

		// 短信接收状态
		IntentFilter deliverFilter;
		deliverFilter = new IntentFilter(SMS_DELIVERED_ACTION);
		deliverReceiver = new mServiceReceiver();
		registerReceiver(deliverReceiver, deliverFilter);
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		unregisterReceiver(sendReceiver);
		unregisterReceiver(deliverReceiver);
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Both registered instances use this class and tell the two broadcasts apart by their action.
	 */
	public class mServiceReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			Log.e("test", "mServiceReceiver onReceive...  " + getResultCode());

			if (intent.getAction().equals(SMS_SEND_ACTIOIN)) {
				// Still the in-flight number here, because the next send starts only after this
				// receiver posts start_send_sms.
				String info = currentSendNumber;
				Log.e("test", "SMS_SEND_ACTIOIN onReceive info =   " + info);
				try {
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						Toast.makeText(getApplicationContext(), getString(R.string.send_to)+" " + info +" " +getString(R.string.send_success),
								Toast.LENGTH_SHORT).show();
						// The successful send result of the last number closes the dialog and
						// finishes the activity.
						if (sendArrayList.isEmpty()) {
							proDialog.dismiss();
							finish();
						}
						break;
					default:
						// 发送失败
						Toast.makeText(getApplicationContext(), getString(R.string.send_to)+" " + info +" " +getString(R.string.send_failed),
								Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "发送失败",
							Toast.LENGTH_SHORT).show();
					e.getStackTrace();
				}
				
				// Success and failure both move on to the next number, so a failed number is not
				// retried.
				handler.sendEmptyMessage(start_send_sms);
			} else if (intent.getAction().equals(SMS_DELIVERED_ACTION)) {
				// Delivery reports only show a toast and never move the queue.
				String info = intent.getStringExtra("phoneNumber");
				Log.e("test", "SMS_DELIVERED_ACTION onReceive info =   " + info);
				try {
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						Toast.makeText(getApplicationContext(), currentSendNumber +" " +getString(R.string.sms_receive_success),
								Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(getApplicationContext(), currentSendNumber +" " +getString(R.string.sms_receive_failed),
								Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "发送失败",
							Toast.LENGTH_SHORT).show();
					e.getStackTrace();
				}
			}
		}
	}
	// sms
  private void initActionBar() {
		  // Builds the custom action bar whose send button is the only path into send().
		  ActionBar ab = getActionBar();
		  ab.setCustomView(R.layout.actionbar_sendsuggestion);
		  ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		  TextView title = (TextView)findViewById(R.id.ActionBar_Title);
			KitkatStyle.Translucent(this);
			title.setText(getString(R.string.send_sms));
		  Button back = (Button)findViewById(R.id.ActionBar_Back);
		  back.setOnClickListener(new View.OnClickListener(){
		   @Override
		   public void onClick(View v) {
		    finish();
		   }});
		  Button send = (Button)findViewById(R.id.ActionBar_sendsuggestion);
		  send.setOnClickListener(new View.OnClickListener(){
		   @Override
		   public void onClick(View v) {
		    send();
		   }});
		 }
}
