/*
 * A screen where the user types a place name, looks it up, and returns the coordinates of the
 * result they tap. The "local" intent extra chooses the lookup: the AMap geocoder, which answers
 * through onGeocodeSearched, or a Google place query run in GetGooglePoisAsyncTask. Both paths
 * refill the one shared pois list that SearchLocationAdapter shows, hide the spinner, and show
 * either the list or the no-result text. Tapping a row puts "lat" and "lng" extras into a
 * RESULT_OK result and closes the screen.
 */
package com.welmera.yeexm.searchlocation;

import android.app.Activity;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.welmera.yeexm.MyActivity;
import com.welmera.yeexm.R;
import com.welmera.yeexm.googleplace.ConnectUtil;
import com.welmera.yeexm.googleplace.PoiJson;
import com.welmera.yeexm.layout.KitkatStyle;
import com.welmera.yeexm.layout.ProgressBarCircularIndeterminate;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 查询地址页
 * 
 *
 */
public class SearchLocationActivity extends MyActivity implements GeocodeSearch.OnGeocodeSearchListener
{

	private LinearLayout ll_go;
	private Button ActionBar_Back;
	private ActionBar actionBar;//actionbar上控件加载
	private ProgressBarCircularIndeterminate progress_wait;
	private InputMethodManager imm;
	private EditText et_search;
	private RecyclerView rv_searched;
	/**
	 * The one list object given to the adapter. Results are copied into it with clear and addAll,
	 * not swapped for a new list, so the adapter keeps seeing them.
	 */
	private List<POI> pois;
	private SearchLocationAdapter adapter;
	/**
	 * Defaults to false when the extra is absent, which selects the Google lookup.
	 */
	private boolean isChina;
	private GeocodeSearch geocoderSearch;
	private TextView tv_noresult;
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		isChina = getIntent().getBooleanExtra("local", false);
		// Sets up the custom action bar before the content view; its back button and title are
		// looked up inside that bar's custom layout.
		initActionBar();
		setContentView(R.layout.activity_searchlocation);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initView();
		// The geocoder reports back to this activity through onGeocodeSearched.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		
		// After 200 ms, on the timer's own thread, the soft keyboard is toggled so that it shows
		// when the screen opens with it hidden.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{

			@Override
			public void run()
			{
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				// its one task done, the timer's thread ends
				timer.cancel();
			}
		}, 200);

	}

	/**
	 * Counts Enter key events received by the search field; only the key listener uses it.
	 */
	private int count = 0;
	private void initView()
	{
		ll_go = (LinearLayout) findViewById(R.id.ll_go);
		ll_go.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				doSearch();
			}
		});
		
		tv_noresult = (TextView) findViewById(R.id.tv_noresult);
		
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setOnKeyListener(new View.OnKeyListener()
		{
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// onKey receives both the down and the up event of a key, so counting to two runs
				// one search per Enter press. Returning true for both keeps Enter from reaching
				// the field.
				if ((keyCode == KeyEvent.KEYCODE_ENTER))
				{
					if (imm.isActive())
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					count++;
					if(count == 2)
					{
						doSearch();
						count = 0;
					}
					return true;
				}
				return false;
			}

		});
		
		progress_wait = (ProgressBarCircularIndeterminate) findViewById(R.id.progress_wait);
		
		LinearLayoutManager llm = new LinearLayoutManager(this);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		rv_searched =(RecyclerView) findViewById(R.id.rv_searched);
		rv_searched.setLayoutManager(llm);
		pois = new ArrayList<POI>();
		adapter = new SearchLocationAdapter(pois, SearchLocationActivity.this);
		adapter.setOnItemClickListener(new SearchLocationAdapter.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(POI poi, int position)
			{
				// The chosen POI's coordinates go back to the caller, and finish() closes the
				// screen right after.
				rv_searched.smoothScrollToPosition(position);
				Intent intent = new Intent();
				intent.putExtra("lat", poi.getLatitude());
				intent.putExtra("lng", poi.getLongitude());
				SearchLocationActivity.this.setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		rv_searched.setAdapter(adapter);
		
		tv_noresult.setVisibility(View.GONE);
		progress_wait.setVisibility(View.GONE);
	}

	private void doSearch()
	{
		String searchString = et_search.getText().toString().trim();
		// Blank or whitespace-only input does nothing: the spinner is not shown and the current
		// results stay.
		if (searchString != null && searchString.length() > 0)
		{
			// The spinner shows and both the list and the no-result text hide until a lookup
			// answers.
			progress_wait.setVisibility(View.VISIBLE);
			rv_searched.setVisibility(View.GONE);
			tv_noresult.setVisibility(View.GONE);
			if(isChina)
			{
				GeocodeQuery query = new GeocodeQuery(searchString, "");// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
				geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
			}
			else
			{
				GetGooglePoisAsyncTask getPoisTask = new GetGooglePoisAsyncTask(searchString);
				getPoisTask.execute();
			}
			
		}
	}

	private void initActionBar()
	{
		KitkatStyle.Translucent(this);
		actionBar = this.getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_normal);

		ActionBar_Back = (Button) findViewById(R.id.ActionBar_Back);
		ActionBar_Back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
				
		TextView ActionBar_Title = (TextView) findViewById(R.id.ActionBar_Title);
		ActionBar_Title.setText(getString(R.string.friend_friend_add_friend_search));

	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode)
	{
		progress_wait.setVisibility(View.GONE);
		// Only code 0 is handled as success. For any other code just the spinner is hidden, so the
		// list and the no-result text stay hidden as doSearch left them.
		if (rCode == 0)
		{
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0)
			{

				List<GeocodeAddress> geocodeAddresses = result.getGeocodeAddressList();
				List<POI> getPois = new ArrayList<POI>();
				for(int i=0;i<geocodeAddresses.size();i++)
				{
					GeocodeAddress geocodeAddress = geocodeAddresses.get(i);
					// Each geocoded address becomes one row whose title is the address's formatted
					// text.
					POI poi = new POI(1,geocodeAddress.getFormatAddress(), geocodeAddress.getLatLonPoint().getLatitude(), geocodeAddress.getLatLonPoint().getLongitude());
					getPois.add(poi);
				}
				
				rv_searched.setVisibility(View.VISIBLE);
				tv_noresult.setVisibility(View.GONE);
				// The earlier results are replaced as a whole, and the adapter is told so that
				// every row is redrawn.
				pois.clear();
				pois.addAll(getPois);
				adapter.notifyDataSetChanged();
			}
			else
			{
				rv_searched.setVisibility(View.GONE);
				tv_noresult.setVisibility(View.VISIBLE);
			}

		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode)
	{
	}
	
	/**
	 * Runs the Google place query off the UI thread, collects rows into getPois, and shows them
	 * from onPostExecute on the UI thread.
	 */
	class GetGooglePoisAsyncTask extends AsyncTask<Void, Void, Integer>
	{
		private List<POI> getPois;
		private String place;
		/**
		 * 
		 * @param place 要查询的地点
		 */
		public GetGooglePoisAsyncTask(String place)
		{
			this.place = place;
			getPois = new ArrayList<POI>();
		}
		@Override
		protected Integer doInBackground(Void... params)
		{
			// Stays -1 when the request returns nothing, the reply cannot be parsed, or its status
			// is not OK; onPostExecute then shows the no-result text.
			int result = -1;
			String jsonString = ConnectUtil.getPlace(place);
			if(jsonString != null)
			{
				PoiJson.Result placeJson = PoiJson.parse(jsonString);
				if(placeJson != null)
				{
					// The status is compared ignoring case, so "ok" also counts as success.
					if(placeJson.getStatus().equalsIgnoreCase("OK"))
					{
						List<PoiJson.ResultPoi> poiJsons = placeJson.getResults();
						for(int i=0;i<poiJsons.size();i++)
						{
							String title = "";
							PoiJson.ResultPoi poiJson = poiJsons.get(i);
							title += poiJson.getName();
							// A place named "Cafe" at "1 Main St" gets the title "Cafe\n1 Main
							// St". With a null address the title is just "Cafe".
							title += poiJson.getFormatted_address() == null ? "":"\n" + poiJson.getFormatted_address();
							POI poi = new POI(1,title,poiJson.getGeometry().getLocation().getLat(),poiJson.getGeometry().getLocation().getLng());
							getPois.add(poi);
						}
						result = 0;
					}
					else
						result = -1;
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			// An OK reply with no places also ends with the no-result text, the same as a failed
			// request.
			if(result == 0)
			{
				if(getPois.size() > 0)
				{
					rv_searched.setVisibility(View.VISIBLE);
					tv_noresult.setVisibility(View.GONE);
					pois.clear();
					pois.addAll(getPois);
					adapter.notifyDataSetChanged();
				}
				else
				{
					rv_searched.setVisibility(View.GONE);
					tv_noresult.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				rv_searched.setVisibility(View.GONE);
				tv_noresult.setVisibility(View.VISIBLE);
			}
			// The spinner is hidden on every path, after the list or the no-result text is shown.
			progress_wait.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
	}
	
	
	
}
