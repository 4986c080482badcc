/*
 * Lets the user pick a target place on a map and hands it, with the contacts passed in, to the
 * task creation screen. In China it uses AMap with its reverse geocoder; elsewhere it uses Google
 * Maps with a nearby-places request. Every way of choosing a point ends in getAddress, which
 * refills the shared pois list and preselects its first entry: the first location broadcast, a map
 * tap, the my-location button or a search result. The finish button reads the selected entry from
 * the adapter. When the creation screen returns OK, this screen returns OK too and leaves location
 * updates running.
 */
package com.welmera.yeexm;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.welmera.yeexm.googleplace.ConnectUtil;
import com.welmera.yeexm.googleplace.PoiJson;
import com.welmera.yeexm.layout.KitkatStyle;
import com.welmera.yeexm.layout.ProgressBarCircularIndeterminate;
import com.welmera.yeexm.searchlocation.AmapSearchLocation;
import com.welmera.yeexm.searchlocation.GmapSearchLocation;
import com.welmera.yeexm.searchlocation.POI;
import com.welmera.yeexm.searchlocation.PoiAdapter;
import com.welmera.yeexm.searchlocation.SearchLocation;
import com.welmera.yeexm.searchlocation.SearchLocationActivity;
import com.welmera.yeexm.util.FindmeWebsite;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the map-tap listener of both map SDKs and the AMap geocoder listener, but initMapView
 * registers only the ones that match the map it builds.
 */
public class SelectLocationActivity extends MyActivity implements
		GeocodeSearch.OnGeocodeSearchListener, GoogleMap.OnMapClickListener,
		com.amap.api.maps.AMap.OnMapClickListener {

	/**
	 * Request code for the search screen; onActivityResult matches it to read the lat and lng
	 * extras.
	 */
	public static final int SEARCH_LOCATION_RESULT = 11111;
	/**
	 * Holds either AmapSearchLocation or GmapSearchLocation, chosen in initMapView, and stays null
	 * until then, which the button and receiver check for.
	 */
	private SearchLocation searchLocation;
	
	private LinearLayout ll_replace; // 守护地图放这里，方便替换
	private LinearLayout ll_search;
	private ProgressBarCircularIndeterminate progressBar;
	private Button btn_mylocation;
	private RecyclerView rv_pois;
	/**
	 * Backing list shared with the adapter; the lookup callbacks clear and refill it on the main
	 * thread, then notify the adapter.
	 */
	private List<POI> pois;
	private PoiAdapter poiAdapter;

	private Button btn_back;
	private Button btn_finish;
	private ActionBar actionBar;
	private ArrayList<Integer> users;

	/**
	 * Read once from fdList in initMapView; it selects the map SDK and the lookup in getAddress,
	 * and is passed to the search screen as local.
	 */
	private boolean isChina;

	// gmap
	private GoogleMap gMap;

	// amap
	private AMap aMap;
	private GeocodeSearch geocodeSearch; // 用于逆地址编码

	/**
	 * Copied from isChina inside getAddress, where it picks the AMap or the Google lookup.
	 */
	private boolean UserGaode = false; // 是否使用高德，例如海外用google
	private Toast toast;
	/**
	 * True until the first location broadcast, which alone triggers the initial lookup and the
	 * hint toast.
	 */
	private boolean isFirst = true;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver lives exactly as long as the
		// activity.
		unregisterReceiver(reFreshLocationBroadcastReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Location starts each time the screen becomes visible; it is stopped only in finish, and
		// only while needCloseGps is true.
		MyApp.getInstance().startGaodeLocation();
	}

	@Override
	public void finish() {
		// False only after the creation screen returned OK, so location keeps running for the
		// screen that follows.
		if(needCloseGps){
			MyApp.getInstance().stopGaodeLocation();
		}
		
		overridePendingTransition(R.anim.push_top_in, R.anim.push_bottom_out);
		super.finish();
	}

	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取选择的联系人
		users = this.getIntent().getIntegerArrayListExtra("users");
		if(users != null) {
			Log.e("选择人数",users.size()+"");
		} else {
			Log.e("选择人数","没有选择");
		}
				
		// The custom action bar view is set up before the content view, and its title and buttons
		// are found through the activity's findViewById.
		initActionBar();

		setContentView(R.layout.activity_selectlocation);

		// initView must run before initMapView, which adds the map into ll_replace and hands
		// btn_mylocation to the SearchLocation object.
		initView();

		initMapView();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MyApp.getInstance().getPackageName());

		// Broadcasts whose action equals the package name drive the location updates handled by
		// reFreshLocationBroadcastReceiver.
		registerReceiver(reFreshLocationBroadcastReceiver, intentFilter);
		
		// 弹出提示支持手动选择地址 
		toast = Toast.makeText(getApplicationContext(), getString(R.string.click_map), Toast.LENGTH_LONG);
        //可以控制toast显示的位置  
        toast.setGravity(Gravity.CENTER, 0, 0);  
		
	}
	
	private void initMapView() {
		LayoutInflater inflater = LayoutInflater.from(this);

		isChina = fdList.isChina();
		if (isChina) {
			// The map layout is inflated into ll_replace and its fragment is then fetched by id,
			// so the cast relies on that layout holding an AMap SupportMapFragment.
			View view = inflater.inflate(R.layout.map_amap, null);
			ll_replace.addView(view);

			SupportMapFragment aMapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.amap);
			aMap = aMapFragment.getMap();

			UiSettings uiSettings = aMap.getUiSettings();
			aMap.setOnMapClickListener(this);
			uiSettings.setRotateGesturesEnabled(false);
			uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
			uiSettings.setZoomControlsEnabled(false);

			searchLocation = new AmapSearchLocation(this, aMap, btn_mylocation);
			// The geocoder is created only on this branch, which is why getAddress uses it only
			// when isChina is true.
			geocodeSearch = new GeocodeSearch(this);
			geocodeSearch.setOnGeocodeSearchListener(this);
		} else {
			View view = inflater.inflate(R.layout.map_gmap, null);
			ll_replace.addView(view);

			gMap = ((com.google.android.gms.maps.SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.gmap)).getMap();

			gMap.setOnMapClickListener(this);
			com.google.android.gms.maps.UiSettings uiSettings = gMap
					.getUiSettings();
			uiSettings.setRotateGesturesEnabled(false);
			uiSettings.setZoomControlsEnabled(false);
			searchLocation = new GmapSearchLocation(this, gMap, btn_mylocation);
		}
	}

	private void initView() {
		progressBar = (ProgressBarCircularIndeterminate) this
				.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);

		ll_search = (LinearLayout) this.findViewById(R.id.ll_search);
		ll_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelectLocationActivity.this,
						SearchLocationActivity.class);
				intent.putExtra("local", isChina);
				startActivityForResult(intent, SEARCH_LOCATION_RESULT);
			}
		});

		ll_replace = (LinearLayout) this.findViewById(R.id.ll_replace);

		btn_mylocation = (Button) this.findViewById(R.id.btn_mylocation);
		btn_mylocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-centres on the last known fix, marks it and lists the places around it, the
				// same steps as a map tap.
				if (searchLocation != null) {
					searchLocation.moveToMyLocation(fdList.getLastLat(),
							fdList.getLastLng(), btn_mylocation);
					searchLocation.setSelectedMark(fdList.getLastLat(),
							fdList.getLastLng(), false);
					getAddress(fdList.getLastLat(), fdList.getLastLng());
				}
			}
		});

		rv_pois = (RecyclerView) this.findViewById(R.id.rv_pois);

		LinearLayoutManager llm = new LinearLayoutManager(this);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		rv_pois.setLayoutManager(llm);

		pois = new ArrayList<POI>();

		poiAdapter = new PoiAdapter(this, pois);
		rv_pois.setAdapter(poiAdapter);

		// Tapping an entry only selects it and moves the marker; the list is not reloaded, so the
		// other entries stay.
		poiAdapter.setOnPOIonClickListener(new PoiAdapter.OnPOIOnClickListener() {

			@Override
			public void onPOIClick(POI poi, int position) {
				poiAdapter.selectPOI(position);
				rv_pois.smoothScrollToPosition(position);
				double latitude = poi.getLatitude();
				double longitude = poi.getLongitude();
				searchLocation.setSelectedMark(latitude, longitude, false);
			}
		});
	}

	private void initActionBar() {
		KitkatStyle.Translucent(SelectLocationActivity.this);

		actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_finish);
		TextView ActionBar_Title = (TextView) this
				.findViewById(R.id.ActionBar_Title);
		ActionBar_Title.setText(getString(R.string.define_target_info));

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btn_finish = (Button) findViewById(R.id.btn_finish);
		btn_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is sent unless an entry is selected; each successful lookup preselects
				// entry 0.
				POI poi = poiAdapter.getSelectedPOI();
				if(poi != null) {
					System.out.println(poi.getTitle());
					if (users != null) {
						for (int i = 0; i < users.size(); i++) {
							System.out.println(users.get(i));
						}
					}
					// 跳转到创建的地方
					Intent createTask = new Intent();
					createTask.putExtra("needcreate", true); // 需要创建任务
					createTask.putIntegerArrayListExtra("invitelist", users); // 选择的联系人
					createTask.putExtra("server", FindmeWebsite.getWebUrl()); // 服务器地址
					createTask.putExtra("ishose", true); // 是否需要进入守护页面
					createTask.putExtra("mode", Wasthere_Activitytest.TASK_MODE_YIQIQU);
					createTask.putExtra("selectedlat", poi.getLatitude()); // 守护结束点
					createTask.putExtra("selectedlng", poi.getLongitude()); // 守护结束点
					createTask.putExtra("info", poi.getTitle()); // 详细地址
					createTask.putExtra("class", SelectLocationActivity.this.getClass().getName());

					createTask.setClass(SelectLocationActivity.this,
							Wasthere_Activitytest.class);

					// onActivityResult matches 32535 and closes this screen with RESULT_OK once
					// the task is created.
					startActivityForResult(createTask, 32535);
				} else {
					System.out.println("poi为空");
				}				
			}
		});
	}

	/**
	 * Only reverse geocoding is requested, so this callback has nothing to do.
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	/**
	 * Runs the nearby-places request off the main thread and collects the places in foundPois.
	 * onPostExecute then moves them into the shared list on the main thread.
	 */
	class GoogleGetAddressAsyncTask extends AsyncTask<Void, Void, Integer> {

		private double latitude;
		private double longitude;
		private List<POI> foundPois;

		@Override
		protected Integer doInBackground(Void... params) {
			// Stays -1 unless the reply parses, its status is ok (case ignored) and it holds at
			// least one place; only then does it become 0. Any other status leaves -1.
			Integer result = -1;
			
			String json = ConnectUtil.getNearbySearch(latitude, longitude);
			if (json != null) {
				PoiJson.Result jres = PoiJson.parse(json);
								
				if (jres != null) {
					if (jres.getStatus().equalsIgnoreCase("ok")) {
						
						List<PoiJson.ResultPoi> resultPois = jres.getResults();
											
						if (resultPois != null && resultPois.size() > 0) {
							for (int i = 0; i < resultPois.size(); i++) {
								PoiJson.ResultPoi p = resultPois.get(i);
								// Every Google place gets type 1; this path has no type 0 address
								// entry, unlike the AMap path.
								POI poi = new POI(1, p.getName(), p
										.getGeometry().getLocation().getLat(),
										p.getGeometry().getLocation().getLng());
								foundPois.add(poi);
							}
							result = 0;
						}
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			
			// Cleared even when the lookup fails, so POIs from an earlier point are not kept, nor
			// picked.
			pois.clear();
			poiAdapter.clearSelectedPOI();
			progressBar.setVisibility(View.GONE);
			
			if (result == 0) {
				pois.addAll(foundPois);
				
				// The first place is preselected so the finish button has a POI straight away.
				poiAdapter.selectPOI(0);
				rv_pois.smoothScrollToPosition(0);
				poiAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}

		/**
		 * foundPois starts empty here and is filled only by doInBackground.
		 */
		public GoogleGetAddressAsyncTask(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
			foundPois = new ArrayList<POI>();
		}
	}

	/**
	 * Builds the list from the formatted address first, followed by the nearby AMap POIs. The old
	 * list is cleared when the progress bar shows that getAddress started a lookup, and before the
	 * places of a point found are listed.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if(progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
			progressBar.setVisibility(View.GONE);
			pois.clear();
			poiAdapter.clearSelectedPOI();
		}
		
		Log.e("逆编码", "返回值:" + rCode);
		// Only rCode 0 is handled; any other code leaves the list as it was after the block above,
		// so it is empty if a lookup was pending.
		if (rCode == 0) {
			if (result != null) {
				// The list is hidden while it is rebuilt and shown again below.
				if (rv_pois != null && rv_pois.getVisibility() == View.VISIBLE) {
					rv_pois.setVisibility(View.GONE);
				}
				RegeocodeAddress address = result.getRegeocodeAddress();
				LatLonPoint point = result.getRegeocodeQuery().getPoint();
				
				// Entry 0, of type 0, is the formatted address, placed at the queried point's
				// coordinates rather than at any returned POI.
				POI m_poi = new POI(0, address.getFormatAddress(), point.getLatitude(), point.getLongitude());
				// the list is of this point alone, even when an earlier point's lookup came first
				pois.clear();
				pois.add(m_poi);
				
				// Each nearby AMap POI follows as type 1, in the order AMap returns them.
				List<PoiItem> poiItems = address.getPois();
				for (int i = 0; i < poiItems.size(); i++) {
					PoiItem item = poiItems.get(i);
					String title = item.getTitle();
					LatLonPoint p = item.getLatLonPoint();

					POI poi = new POI(1, title, p.getLatitude(),
							p.getLongitude());
					pois.add(poi);
				}
				
				// Always true here, since entry 0 was just added, so a successful lookup always
				// shows the list and selects the address entry.
				if (pois.size() > 0) {
					if (rv_pois.getVisibility() == View.GONE) {
						rv_pois.setVisibility(View.VISIBLE);
					}
					poiAdapter.notifyDataSetChanged();
					
					// 滑到指定列表项
					poiAdapter.selectPOI(0); // 默认选中第一个
					rv_pois.smoothScrollToPosition(0);
					
					System.out.println("选择poi");
				}
				System.out.println("搜索到结果");
			}
		}
	}

	private void getAddress(double lat, double lng) {
		// The bar stays visible until a callback hides it; onRegeocodeSearched also checks this
		// visibility to decide whether to clear the old list.
		if(progressBar != null && progressBar.getVisibility() == View.GONE) {
			progressBar.setVisibility(View.VISIBLE);
		}
		
		UserGaode = isChina;
		
		Log.e("test", "selectGaoDE"+UserGaode);
		
		if (UserGaode) {
			// 使用高德
			LatLonPoint latLonPoint = new LatLonPoint(lat, lng);
			// Asks for places within a 100 metre radius, with coordinates in the AMap system; the
			// answer arrives in onRegeocodeSearched.
			RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100,
					GeocodeSearch.AMAP);
			geocodeSearch.getFromLocationAsyn(query);
		} else {
			// 使用google
			GoogleGetAddressAsyncTask task = new GoogleGetAddressAsyncTask(lat, lng);
			// A new task is made for each call, so overlapping tasks apply their results in
			// whatever order they finish.
			task.execute();
		}
	}

	/**
	 * On each location broadcast, moves the own-location display to fdList's last fix and shows
	 * its accuracy.
	 */
	private BroadcastReceiver reFreshLocationBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("接收", "接收到gps更新信息");
			
			if (searchLocation != null) {
				searchLocation.initLocation(fdList.getLastLat(),
							fdList.getLastLng());
				searchLocation.SetMyLocation(fdList.getLastLat(),
						fdList.getLastLng(), fdList.getAccuracy());
			}

			if (isFirst) {
				Log.e("test", "first");

				getAddress(fdList.getLastLat(), fdList.getLastLng());
				// This is the only call that passes true to setSelectedMark, marking the initial
				// fix.
				searchLocation.setSelectedMark(fdList.getLastLat(),
						fdList.getLastLng(), isFirst);
				
				// 弹出提示支持手动选择地址 
				toast.show();
				isFirst = false;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SEARCH_LOCATION_RESULT
				&& resultCode == RESULT_OK) {
			double lat = data.getDoubleExtra("lat", 0);
			double lng = data.getDoubleExtra("lng", 0);

			// A result with lat or lng exactly 0 is ignored; 0 is also what getDoubleExtra returns
			// when the extra is absent.
			if (lat != 0 && lng != 0) {
				if (searchLocation != null) {
					searchLocation.moveToMyLocation(lat, lng, null);
				}
				searchLocation.setSelectedMark(lat, lng, false);
				getAddress(lat, lng);
			}

		} else if(requestCode == 32535 && resultCode == RESULT_OK) { 
			// 创建数据完毕，返回到主界面
			needCloseGps = false;    // 如果点击到创建了，不能关闭定位
			// Reports success to the screen that opened this one before closing.
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onMapClick(LatLng latLng) {
		double lat = latLng.latitude;
		double lng = latLng.longitude;
		searchLocation.setSelectedMark(lat, lng, false);
		getAddress(lat, lng);
	}

	@Override
	public void onMapClick(com.amap.api.maps.model.LatLng latLng) {
		double lat = latLng.latitude;
		double lng = latLng.longitude;
		searchLocation.setSelectedMark(lat, lng, false);
		getAddress(lat, lng);
	}
	private boolean needCloseGps  = true;
}
