/*
 * Shows two single-choice lists, one for the map mode and one for the server, where each row is a
 * ContentValues holding a title, a checked flag and either a type or a URL. initview wires the
 * click handlers, then initAdapter builds both lists from the saved settings in FindmeDataList and
 * MyApp, checks the saved choice and attaches one ConfigListAdapter to each list. A click writes
 * the choice back to those settings and moves the check mark, both in the row data and on screen
 * by hiding the marks on the other visible rows. It persists through FindmeDataList.SaveObjectData
 * only when the selection actually changed. Picking a different map marks the screen as needing a
 * restart, which the back action then enforces with a dialog.
 */
package com.welmera.yeexm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmera.yeexm.multiserver.ServerInfo;
import com.welmera.yeexm.multiserver.ServerInfoList;
import com.welmera.yeexm.util.ExitReceiver;
import com.welmera.yeexm.util.FindmeDataList;

import java.util.ArrayList;
import java.util.List;

public class ServerConfigActivity  extends Activity   {
	/**
	 * Set only when a different map row is picked; while true, back shows the restart dialog
	 * instead of closing the screen.
	 */
	private boolean needRestart = false;
	private AlertDialog alertDialog;
	private ExitReceiver exitReceiver;
	Button login_reback_btn;
	ListView map_list;
	ListView server_list;
	
	/**
	 * Keys into each row's ContentValues; every row must carry ISCHK because getView unboxes it.
	 */
	public static final String URL = "url";
	public static final String TITLE = "title";
	public static final String TYPE = "type";
	public static final String ISCHK = "ischk";
	
	
	/**
	 * Written by whichever adapter's onScroll fired last, since both lists share these fields;
	 * hideOtherView refreshes the count from its target list but uses the first visible index as
	 * stored.
	 */
	protected int mFirstVisibleItem = 0;  
    protected int mVisibleItemCount = 0;  
    
    List<ContentValues> listMapData = new ArrayList<>();
	List<ContentValues>  listServerData = new ArrayList<>();  

	ConfigListAdapter mapAdapter,serverAdapter;
	
	/**
	 * Index of the checked row in each list, compared on click so that tapping the already checked
	 * row again does not save or move the mark.
	 */
	int currentMapViewPos = 0;
	int currentServerViewPos = 0 ;

	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(exitReceiver);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_config);
		initview();

		exitReceiver = new ExitReceiver();
		exitReceiver.aty = this;
		IntentFilter exitFilter = new IntentFilter();
		// Listens for this custom broadcast action through the app's ExitReceiver.
		exitFilter.addAction("android.intent.action.findme_yeexm_exitactivity");
		registerReceiver(exitReceiver, exitFilter);
	}
	
	
	public void initview() {
		login_reback_btn = (Button) findViewById(R.id.login_reback_btn);
		login_reback_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		server_list = (ListView) findViewById(R.id.server_list);
		server_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView adapterView, View itemView, int pos, long id) {			
				// Row 0 is the automatic entry; any other row selects a fixed server.
				boolean serverMode = true;
				if(pos == 0) {
					serverMode = false;
				}
				
				FindmeDataList.getFindmeDataList().setServerMode(serverMode);
				// Row 0 also holds a URL (the first server from ServerInfoList), so a custom
				// server URL is written for every row, including the automatic one.
				FindmeDataList.getFindmeDataList().setCustomServerInfo(listServerData.get(pos).getAsString(URL));
			
				
				
				// Mode and URL above are written even on a repeat tap, but the mark update and the
				// save only happen when the selection moves.
				if(currentServerViewPos != pos) {
					currentServerViewPos = pos;
					
					// The row data is updated first so that recycled rows rebind with the right
					// mark, then this row's image is shown at once.
					ImageView img = (ImageView)itemView.findViewById(R.id.item_img);
					if (img != null) {
						clearStatus(listServerData);
						listServerData.get(pos).put(ISCHK, true);
						img.setVisibility(View.VISIBLE);
					}
					
					hideOtherView(server_list,pos);
					
					FindmeDataList.SaveObjectData();
				}
			

			}
		});
		
		
		map_list = (ListView) findViewById(R.id.map_list);
		map_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView adapterView, View itemView, final int pos, long id) {
		
				Log.e("test", "" + pos);
				
				// Trace: row 0 turns map debug off and leaves isChina false; row 1 turns debug on,
				// debugGoogleMap off and isChina true; row 2 turns debug on, debugGoogleMap on and
				// isChina false.
				if(pos == 0) {
					MyApp.getInstance().setMapDebug(false);
				}else {
					MyApp.getInstance().setMapDebug(true);
				}
				
				boolean isChina = false;
				if(pos == 1) {
					MyApp.getInstance().setDebugGoogleMap(false);
					isChina = true;
				}else if(pos == 2) {
					MyApp.getInstance().setDebugGoogleMap(true);
					isChina = false;
				}
				
				FindmeDataList.getFindmeDataList().setChina(isChina);
				
				
				
				// The settings above are written before this check, so tapping the current row
				// again rewrites them but neither saves nor asks for a restart.
				if(currentMapViewPos == pos) {
					return;
				}else {
					needRestart = true;
					currentMapViewPos = pos;
					
					ImageView img = (ImageView)itemView.findViewById(R.id.item_img);
					if (img != null) {
						clearStatus(listMapData);
						listMapData.get(pos).put(ISCHK, true);
						img.setVisibility(View.VISIBLE);
					}
					
					hideOtherView(map_list,pos);
					
					FindmeDataList.SaveObjectData();
				}
				

			}
		});
		
		
		
		
		initAdapter();
	}

	/**
	 * Serves both lists: it binds each ContentValues row to cfg_list_item, shows the image only
	 * when ISCHK is true, and registers itself as the list's scroll listener so the activity's
	 * visible-range fields stay current.
	 */
	public class ConfigListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
		private final LayoutInflater mInflater;
		private ListView baseListView;
		private List<ContentValues> mList;


		/**
		 * Swaps in a list and redraws; initAdapter passes the same lists it gave the constructor.
		 */
		public void updateListView(List<ContentValues> list){  
	    	mList = list;
	        notifyDataSetChanged();  
	    }  

		public ConfigListAdapter(Context context , ListView listView ,  List<ContentValues> listData) {
			this.mList = listData;
			this.baseListView = listView;
			baseListView.setOnScrollListener(this);
			mInflater = LayoutInflater.from(context);
		}




		@Override
		public int getCount() {
			// A null list yields zero rows.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			mFirstVisibleItem = firstVisibleItem;  
            mVisibleItemCount = visibleItemCount;  
			
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// A view is inflated once and its children are cached in a ViewHolder tag;
				// recycled views reuse that holder, so every field is rebound below.
				convertView = mInflater.inflate(R.layout.cfg_list_item, null);
				holder.item_title = (TextView) convertView.findViewById(R.id.item_title);
				holder.item_img =  (ImageView) convertView.findViewById(R.id.item_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String title = mList.get(position).getAsString(TITLE);
			// getAsBoolean returns a Boolean that is unboxed here, so a row without ISCHK would
			// throw.
			boolean status = mList.get(position).getAsBoolean(ISCHK);
			if(status) {
				holder.item_img.setVisibility(View.VISIBLE);
			} else {
				holder.item_img.setVisibility(View.GONE);
			}
			holder.item_title.setText(title);
			
			return convertView;
		}

		public final class ViewHolder {
			public ImageView item_img;
			public TextView item_title;
		}
	}

	
	private void initAdapter() {
		// The label of the automatic map row follows the saved isChina flag.
		String tmp = "Gaode Map";
		if(FindmeDataList.getFindmeDataList().isChina()) {
			tmp = "Gaode Map";
		}else {
			tmp = "Google Map";
		}
		
		
		ContentValues values1 = new ContentValues(); 
		values1.put(TITLE, "Auto <"+tmp+">");
		values1.put(TYPE, 0);
		values1.put(ISCHK, false);
		listMapData.add(values1);
		
		ContentValues values2 = new ContentValues(); 
		values2.put(TITLE, "Gaode Map");
		values2.put(TYPE, 1);
		values2.put(ISCHK, false);
		listMapData.add(values2);
		
		ContentValues values3 = new ContentValues(); 
		values3.put(TITLE, "Google Map");
		values3.put(TYPE, 2);
		values3.put(ISCHK, false);
		listMapData.add(values3);
		
		if(FindmeDataList.getFindmeDataList().isChina()){
			
		}
		
		// Restores the selection: in debug mode row 2 is checked if debugGoogleMap is set,
		// otherwise row 1; outside debug mode row 0 is checked.
		if(MyApp.getInstance().isMapDebug()) {

			boolean isUseGoogleMap = MyApp.getInstance().isDebugGoogleMap();
			int pos = isUseGoogleMap?2:1;
			currentMapViewPos = pos;
			listMapData.get(pos).put(ISCHK, true);
		}else {
			currentMapViewPos = 0;
			listMapData.get(0).put(ISCHK, true);
		}

		// Row 0 of the server list is the automatic entry, titled with and holding the first
		// server URL.
		String firstUrl = ServerInfoList.getFistServer();
		ContentValues values4 = new ContentValues(); 
		values4.put(TITLE, "Auto <"+ firstUrl + ">");
		values4.put(URL, firstUrl);
		values4.put(ISCHK, false);
		listServerData.add(values4);
		
		
		// The remaining rows come from this file's list, each titled with its URL and link TTL; if
		// the list is null, only the automatic row exists.
		ServerInfoList serverInfoList = ServerInfoList.getServerInfoList("serverInfo_1.txt");
		if (serverInfoList != null) {			
			for(int i = 0; i<serverInfoList.infoList.size();i++) {
				ServerInfo mServerInfo = serverInfoList.infoList.get(i);
				ContentValues  values = new ContentValues(); 
				values.put(TITLE, mServerInfo.getServerUrl()+" <ttl:" +mServerInfo.getLinkTTL()+" >");
				values.put(ISCHK, false);
				values.put(URL, mServerInfo.getServerUrl());
				listServerData.add(values);
			}

		}
		
		if(FindmeDataList.getFindmeDataList().isServerMode()) {
			
			String mCustomServerInfo =  FindmeDataList.getFindmeDataList().getCustomServerInfo();
			String serverUrl = null;
			// The search starts at 1 so the automatic row is never matched, and the comparison
			// ignores case; if no row matches, nothing is checked and currentServerViewPos stays
			// 0.
			for(int i = 1 ; i< listServerData.size(); i++) {
				serverUrl = listServerData.get(i).getAsString(URL);
				if(serverUrl.equalsIgnoreCase(mCustomServerInfo)){
					currentServerViewPos = i;
					listServerData.get(i).put(ISCHK, true);
					break;
				}
			}
				
		}else {
			currentServerViewPos = 0;
			listServerData.get(0).put(ISCHK, true);
		}

		mapAdapter = new ConfigListAdapter(this, map_list,listMapData);
		serverAdapter = new ConfigListAdapter(this, server_list,listServerData);
		map_list.setAdapter(mapAdapter);
		server_list.setAdapter(serverAdapter);
		serverAdapter.updateListView(listServerData);
		mapAdapter.updateListView(listMapData);
	}
	

	/**
	 * Unchecks every row in the data only; the images already on screen are handled by
	 * hideOtherView.
	 */
	private void clearStatus(List<ContentValues> listData) {
		if(listData != null) {
			int cout = listData.size();
			for(int i = 0; i<cout;i++) {
				listData.get(i).put(ISCHK, false);
			}
		}
	}

	/**
	 * Hides the check image on every on-screen row of target_list except position, so the mark
	 * moves without a full rebind. Child index i is adapter position mFirstVisibleItem + i: with 3
	 * as the first visible row and 5 children, clicking position 5 hides children 0, 1, 3 and 4.
	 * Nothing happens if position is off screen.
	 */
	private void hideOtherView(ListView target_list , int position) {
		if(target_list != null) {
			mVisibleItemCount = target_list.getChildCount();

			if(position >=mFirstVisibleItem && position < mFirstVisibleItem +mVisibleItemCount ) {
				int startIndex = mFirstVisibleItem;
				for(int i=0;i<mVisibleItemCount;i++) {
					if(startIndex + i != position) {
						View      otherItemView = target_list.getChildAt(i);
						if (otherItemView != null) {
							Log.e("test", "target_list.getChildAt(i) " + i);
							ImageView img = (ImageView)otherItemView.findViewById(R.id.item_img);
							if(img == null) return;
							img.setVisibility(View.GONE);
						}
					}

				}		
			}


		}
	}

	/**
	 * show restart dialog
	 */
	private void exit() {

		// Built once and reused on later back presses.
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(this).
					setMessage("You're modified map ,need restart application").setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// OK ends the whole process; there is no other button and touching
							// outside does not dismiss the dialog.
							System.exit(0);
						}
					}).create();// 创建对话框
			alertDialog.setCanceledOnTouchOutside(false);

		}

		alertDialog.show();
	}

	@Override
	public void onBackPressed() {
		if(needRestart) {
			exit();
		}else {
			super.onBackPressed();
		}
	}



}
