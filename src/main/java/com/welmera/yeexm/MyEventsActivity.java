/*
 * Shows the user's stored FindmeData entries, sorted by FindmeDataList, in a list. Each row can
 * open Wasthere_Activity, end its session through a confirm dialog that runs ServerAsyncTask, or
 * move its end date through a date-picker dialog. Background work reports to the UI-thread
 * Handler, which dismisses the progress dialog and then shows it again or rebuilds the list.
 * Clicks set the shared currentPos and dialogStatus before a dialog opens, and the dialog buttons
 * read those fields. initDialog must run before loadSource and before any click, because the
 * listeners use the dialogs it creates.
 */
package com.welmera.yeexm;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmera.yeexm.util.FindmeData;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.OtherUtil;
import com.welmera.yeexm.util.RefreshUserInfoThread;
import com.welmera.yeexm.util.ServerAsyncTask;
import com.welmera.yeexm.util.TargetInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

public class MyEventsActivity extends MyActivity {
	private Dialog progressDialog = null;
	ListView lvContact;
	Button btnCancel,btn_yes,btn_no,btn_ok,btn_cancle;
	MyAdapter adapter;
	private List<FindmeData> listData=null;
	private Dialog infoDialog=null;
	TextView tv_title;
	TableLayout table;
	DatePicker datePicker1; 
	int currentPos=-1;
	boolean dialogStatus=false;//true --> wastHere, false-->removeFindmeData!!!
	private Dialog datetimeDialog=null;
	/**
	 * Created while the activity is constructed on the main thread, so messages from
	 * RefreshUserInfoThread and ServerAsyncTask are handled on the UI thread. The isFinishing
	 * check keeps dialogs from being shown or the list rebuilt on a closing activity.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(!MyEventsActivity.this.isFinishing()){
				// Every message dismisses the progress dialog first. The two start messages then
				// show it again, so finish, fail and cancel messages all leave it closed.
				// REFRESH_USER_INFO_CANCEL has no case below, so dismissing is its only effect.
				if(progressDialog!=null&&progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				switch(msg.what) {
				case RefreshUserInfoThread.REFRESH_USER_INFO_START:
					progressDialog.show();
					break;
				case RefreshUserInfoThread.REFRESH_USER_INFO_FINISH:
					loadSource();
					break;
				case ServerAsyncTask.Begin_Remove_Session:
					progressDialog.show();
					break;
				case ServerAsyncTask.webservice_fail:
					Toast.makeText(MyEventsActivity.this, R.string.webservice_fail, Toast.LENGTH_SHORT).show();
					break;	
				case ServerAsyncTask.Remove_Session_Finish:
					// Flags the shared list for reload before loadSource reads getSortData from it
					// again.
					FindmeDataList.getFindmeDataList().setReload(true);
					loadSource();
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_events);
		initActionBar();
		initView();
	}
	private void setDialogTitle(String info) {
		tv_title.setText(info);
	}
	/**
	 * Called from the action bar refresh button. The refresh runs on its own thread, and its start
	 * and finish come back through handler.
	 */
	public void btn_refresh(View v){
		if(!MyApp.getInstance().getNetworkStatus()){
			Toast.makeText(getApplicationContext(),R.string.txt_network_status_info, Toast.LENGTH_LONG ).show();
		}else{
			Thread refreshThread=new Thread(new RefreshUserInfoThread(handler));
			refreshThread.start();
		}
	}
	/**
	 * Builds the confirm dialog, the date-picker dialog and the progress dialog. The list and
	 * adapter listeners show these dialogs, so this must run first.
	 */
	private void initDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View parentView = inflater.inflate(R.layout.dialog_info, null);
		RelativeLayout layout=(RelativeLayout)parentView.findViewById(R.id.dialog_view);
		infoDialog = new Dialog(this, R.style.loading_dialog);
		infoDialog.setContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
		Window window=infoDialog.getWindow();
		window.setWindowAnimations(R.style.AnimationDialog);
		tv_title=(TextView)layout.findViewById(R.id.tv_title);   
		btn_yes=(Button)layout.findViewById(R.id.btn_yes);
		btn_no=(Button)layout.findViewById(R.id.btn_no);
		
		btn_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				infoDialog.dismiss();
				// currentPos was set by the click that opened this dialog, either a row click or
				// an end button.
				FindmeData fd=listData.get(currentPos);
				if(fd!=null){
					if(dialogStatus){
						//wasHere
						if(!FindmeDataList.getFindmeDataList().isLocation()){
							Toast mToast = Toast.makeText(getApplicationContext(),R.string.nolocation_info, Toast.LENGTH_LONG);
							mToast.setGravity(Gravity.CENTER, 0, 0);
							mToast.show();
						}else{
							// The last-use time is stamped before Wasthere_Activity opens, in the
							// same way as the row click handler.
							fd.setLastUseDate(new Date().getTime());
							Intent intent = new Intent();
							intent.setClass(MyEventsActivity.this, Wasthere_Activity.class);
							MyEventsActivity.this.startActivity(intent);
						}
					}else{
						// The end-session path needs the network; without it the user is warned
						// and no task starts.
						if(!MyApp.getInstance().getNetworkStatus()){
							Toast.makeText(getApplicationContext(),R.string.txt_network_status_info, Toast.LENGTH_LONG ).show();
							return;
						}
						ServerAsyncTask testTask = new ServerAsyncTask(handler);
						// The task receives "4" and the entry's last session id. When it
						// completes, Remove_Session_Finish reaches handler, which reloads the
						// list.
						String[] param={"4",fd.getLastSessionId()};
						testTask.execute(param);
					}
				}
			}
		});
		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				infoDialog.dismiss();
			}
		});
		
		View v=LayoutInflater.from(this).inflate(R.layout.dialog_datepicker, null);
		RelativeLayout layout1=(RelativeLayout)v.findViewById(R.id.dialog_view);
		datetimeDialog= new Dialog(this, R.style.loading_dialog);
		datetimeDialog.setContentView(layout1, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
		datetimeDialog.getWindow().setWindowAnimations(R.style.AnimationDialog);
		datePicker1=(DatePicker)layout1.findViewById(R.id.datePicker1);
		btn_ok=(Button)layout1.findViewById(R.id.btn_ok);
		btn_cancle=(Button)layout1.findViewById(R.id.btn_cancle);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DatePicker months are zero-based. March (2) becomes "3" and is padded to "03",
				// while the day stays unpadded, giving year/03/5.
				String month=String.valueOf(datePicker1.getMonth()+1);
				if(month.length()==1){
					month="0"+month;
				}
				String dateStr=datePicker1.getYear()+"/"+month+"/"+datePicker1.getDayOfMonth();
				Date mDate=OtherUtil.getFormatString(dateStr);
				FindmeData fd=listData.get(currentPos);
				if(fd!=null){
					// The new validity period is the picked date minus the start time. A date on
					// or before the start gives a value of zero or less and is ignored silently,
					// but the dialog still closes.
					long validTimer=mDate.getTime()-fd.getStartDate();
					if(validTimer>0){
						fd.setValidTimer(validTimer);
						// Saves the changed entry, then rebuilds the list so the row shows its new
						// end date.
						FindmeDataList.SaveObjectData();
						loadSource();
					}
				}
				datetimeDialog.dismiss();
			}
		});
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datetimeDialog.dismiss();
			}
		});

		View v_p = LayoutInflater.from(this).inflate(R.layout.dialog_process, null);
		progressDialog = MyApp.createLoadingDialog(this, v_p, getResources().getString(R.string.netwaiting));
		// The button and a back-press cancel both send the same cancel message, which only closes
		// the dialog in handler.
		btnCancel=(Button)v_p.findViewById(R.id.dialog_negative_button);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(RefreshUserInfoThread.REFRESH_USER_INFO_CANCEL);
			}
		});
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				handler.sendEmptyMessage(RefreshUserInfoThread.REFRESH_USER_INFO_CANCEL);
			}
		});
	}
	private void initView(){
		initDialog();
		lvContact = (ListView)findViewById(R.id.lvContact);   
		// A row click goes straight to Wasthere_Activity with no confirmation, and it checks the
		// network instead of location.
		lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener(){    
			@Override
			public void onItemClick(AdapterView adapterView, View view,int pos, long id) {
				Log.e("test", "lvContact click on " + pos); 
				dialogStatus=true;
				currentPos=pos;
				if(!MyApp.getInstance().getNetworkStatus()){
					Toast.makeText(getApplicationContext(), R.string.txt_network_status_info, Toast.LENGTH_LONG ).show();
				}else{	
					FindmeData fd=listData.get(currentPos);
					if(fd!=null){
						fd.setLastUseDate(new Date().getTime());
						Intent intent = new Intent();
						intent.setClass(MyEventsActivity.this, Wasthere_Activity.class);
						MyEventsActivity.this.startActivity(intent);	
					}
				}
			}
		});
		// This first load needs lvContact and the dialogs, which are both ready by this point.
		loadSource();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here refreshes the list whenever the user returns from Wasthere_Activity or
		// another screen.
		loadSource();
		MobclickAgent.onResume(this);		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);		
	}
	
	/**
	 * Each call swaps in a new adapter. listData is reassigned to the same list the adapter shows,
	 * so click positions index the rows as displayed.
	 */
	private void loadSource(){
		Log.e("test","****loadSource");
		
		if(adapter!=null){
			lvContact.setAdapter(null); 
			adapter=null;
		}	
		adapter=new MyAdapter(this);
	
		listData=FindmeDataList.getFindmeDataList().getSortData();
		
		adapter.setListData(listData);
		lvContact.setAdapter(adapter);
		
	}
	
	/**
	 * Init ActionBar
	 */
	private void initActionBar() {
		// The custom bar provides three controls: back finishes the activity, a fixed title, and
		// refresh, which calls btn_refresh.
		ActionBar ab = getActionBar();
		ab.setCustomView(R.layout.actionbar_refresh);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		Button back = (Button) findViewById(R.id.ActionBar_Back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView title = (TextView) findViewById(R.id.ActionBar_Title);
		title.setText(getString(R.string.my_events));
		
		Button refresh = (Button) findViewById(R.id.ActionBar_refreshbutton);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_refresh(v);
			}
		});
	}
	
	/**
	 * Binds each FindmeData to a my_events_item row, and its row buttons drive the activity's
	 * dialogs through currentPos and dialogStatus.
	 */
	public class MyAdapter extends BaseAdapter { 
		private final LayoutInflater mInflater;
		private List<FindmeData> myListData;
		public MyAdapter(Context mContext) {
			mInflater = LayoutInflater.from(mContext);	
		}
		public void setListData(List<FindmeData> listData)
		{   
			myListData=listData;
			notifyDataSetChanged();
		} 
		@Override
		public int getCount() {
			// Before setListData is called, or with a null list, the list shows no rows.
			return myListData==null?0:myListData.size();
		}

		@Override
		public Object getItem(int position) { 
			return myListData==null?null:myListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) { 
			ViewHolder  viewHolder;
			// Listeners are attached only when a row is inflated. Recycled rows keep them, so each
			// listener reads the position from the tag rebound below instead of capturing it.
			if (convertView == null) { 
				convertView = mInflater.inflate(R.layout.my_events_item, null);     
				viewHolder = new ViewHolder();  
				viewHolder.tv_title=(TextView)convertView.findViewById(R.id.tv_title);	
				viewHolder.tv_startdate=(TextView)convertView.findViewById(R.id.tv_startdate);	
				viewHolder.tv_stopdate=(TextView)convertView.findViewById(R.id.tv_stopdate);
				viewHolder.tv_client=(TextView)convertView.findViewById(R.id.tv_client);	
				viewHolder.btn_end=(Button)convertView.findViewById(R.id.btn_end);
				viewHolder.item_marker=(ImageView)convertView.findViewById(R.id.item_marker);
				viewHolder.btn_end.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// the row's position as last bound, kept in the button's tag
						int pos=(Integer) v.getTag();
						Log.e("test", "btn_end click pos " + pos); 
						dialogStatus=false;
						currentPos=pos;
						setDialogTitle(getString(R.string.info_rm_data));
						infoDialog.show();
					}
				});
				viewHolder.tv_stopdate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos=(Integer) v.getTag();
						currentPos=pos;
						FindmeData tmpObj=myListData.get(pos);
						// The shown end date is start plus validTimer. Its formatted string is
						// split on "/" as year, month and day.
						long timer=tmpObj.getStartDate()+tmpObj.getValidTimer();
						String str= OtherUtil.getFormatDate(timer);
						Log.e("test", "str " + str);
						String[] strarray = str.split( "/" );
						// The month goes back to zero-based for updateDate, so "03" becomes 2.
						int m=Integer.valueOf(strarray[1])-1;
						datePicker1.updateDate(Integer.valueOf(strarray[0]),m,Integer.valueOf(strarray[2]));
						datetimeDialog.show();					
					}
				});
				viewHolder.layout_desc=(LinearLayout)convertView.findViewById(R.id.layout_desc);
				viewHolder.tv_desc=(TextView)convertView.findViewById(R.id.tv_desc);
				
				convertView.setTag(viewHolder); 
			}   
			else  
			{ 
				viewHolder = (ViewHolder) convertView.getTag();
			}	
			// update data
			viewHolder.btn_end.setTag(position);
			viewHolder.tv_stopdate.setTag(position);
			FindmeData tmpObj=myListData.get(position);
			if(tmpObj!=null){
				String startDate=OtherUtil.getFormatDate(tmpObj.getStartDate());
				// valid until date
				String stopDate=OtherUtil.getFormatDate(tmpObj.getStartDate()+tmpObj.getValidTimer());
				String c=""+tmpObj.getClientNumber();
				
				viewHolder.tv_startdate.setText(startDate);
				viewHolder.tv_stopdate.setText(Html.fromHtml("<u>"+stopDate+"</u>"));
				viewHolder.tv_client.setText(c);
				// Once the current time passes start plus validTimer, the row gets marker2; until
				// then it keeps marker1.
				if(new Date().getTime()>(tmpObj.getStartDate()+tmpObj.getValidTimer())){
					viewHolder.item_marker.setImageResource(R.drawable.marker2);	
				}else{
					viewHolder.item_marker.setImageResource(R.drawable.marker1);			
				}		
				// get the DESC					
				TargetInfo mTargetInfo=tmpObj.getTargetInfo();
				// Rows are numbered from 1, so position 0 shows "1. " followed by the target
				// title. Without target settings, the description is hidden and only the number
				// remains.
				if(mTargetInfo!=null&&mTargetInfo.IsSetting()){  
					viewHolder.layout_desc.setVisibility(View.VISIBLE);
					viewHolder.tv_title.setText((position+1)+". "+mTargetInfo.getTitle());
					viewHolder.tv_desc.setText(mTargetInfo.getItemString());
				}else{
					viewHolder.layout_desc.setVisibility(View.GONE);
					viewHolder.tv_title.setText((position+1)+". ");
				}
				// A client count of 10 or more switches to the tiao9 background and clears the
				// text. Counts of 9 or less keep the number on tiao1.
				if(tmpObj.getClientNumber()>9){
					viewHolder.tv_client.setBackgroundResource(R.drawable.tiao9);
					viewHolder.tv_client.setText("");
				}else{
					viewHolder.tv_client.setBackgroundResource(R.drawable.tiao1);
				}		
			}	
			return convertView; 
		} 
		
		
		
		/**
		 * Holds the row's child views so findViewById runs only once per inflated row.
		 */
		class ViewHolder {   
			TextView tv_title;    	
			TextView tv_startdate; 
			TextView tv_stopdate;
			TextView tv_client; 
			Button btn_end;
			ImageView item_marker;
			LinearLayout layout_desc;
			TextView tv_desc;
		} 
	}  	
	
}
