/*
 * Searches users by keyword and lets the user send friend invites from the results. doSearch()
 * starts SearchUserAsyncTask, which calls Api.search off the main thread. Back on the main thread,
 * the task turns the returned maps into FindmeUser objects keyed by id in dataArray and posts code
 * 1, 2 or 3 to the handler. The handler hides the spinner, then either copies dataArray into the
 * adapter's list through sortData() or shows the no-result text. Each add-friend click runs an
 * AddFriendAsyncTask that calls Api.invite and, on status 0, sets RESULT_OK for when the activity
 * finishes.
 */
package com.welmera.yeexm;

import android.app.ActionBar;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.layout.KitkatStyle;
import com.welmera.yeexm.layout.ProgressBarCircularIndeterminate;
import com.welmera.yeexm.user.RecommendUserAdapter;
import com.welmera.yeexm.util.FindmeUser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 说明：查找好友
 */
public class SearchActivity extends MyActivity {
	private ActionBar actionBar;
	private Button actionBar_Back;//actionBar后退按钮
	private EditText et_search;//搜索内容id输入框
	private Button btn_go;//搜索按钮
	private RecyclerView rv_searched;
	private TextView tv_noresult;
	private ProgressBarCircularIndeterminate progress_wait;
	private InputMethodManager imm;
	private RecommendUserAdapter adapter;
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place and then followed
	 * by notifyDataSetChanged, rather than replaced.
	 */
	private List<FindmeUser> users;
	/**
	 * Keyed by user id, so a repeated id keeps only the last map; SparseArray iterates keys in
	 * ascending order, so ids 42 and 7 reach the list as 7 and then 42.
	 */
	private SparseArray<FindmeUser> dataArray;
	private int count=0;//回车键事件计数，每两次才搜索一次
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
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Log.e(getClass().getName(),getClass().getName());
        initActionBar();
        setContentView(R.layout.activity_searchuser);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initView();

        // The keyboard toggle runs after a 200 ms delay on a Timer thread, once onCreate has set
        // up the layout.
        Timer timer = new Timer();
        timer.schedule(new TimerTask(){
            public void run() {
                imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
            }}, 200);
    }
    private void initView() {
    	//输入框的监听事件
    	et_search=(EditText) findViewById(R.id.et_search);
    	et_search.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result=false;
		        // The event action is not checked, so both the down and the up event of one Enter
		        // press reach this listener; the counter turns that pair into a single search.
		        if (keyCode == KeyEvent.KEYCODE_ENTER) {
		         if(imm.isActive()) {
		          imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);                
		         
		         }
		         count++;
		         if(count==2){
		        	 doSearch();
			         count=0;
		         }
		         	
		         // Returning true consumes every Enter event, so the box gets no line break from
		         // it.
		         result=true;
		        }
		        return result;
			}
		});
        //搜索按钮的监听事件
        btn_go=(Button) findViewById(R.id.btn_go);
        btn_go.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // The button searches on every click, unlike Enter.
				 imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);                
				 doSearch();
			}
		});
        //搜索结果的列表
		rv_searched=(RecyclerView) findViewById(R.id.rv_searched);
		LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_searched.setLayoutManager(llm);
        progress_wait=(ProgressBarCircularIndeterminate) findViewById(R.id.progress_wait);
        progress_wait.setVisibility(View.GONE);
        tv_noresult=(TextView) findViewById(R.id.tv_noresult);
        tv_noresult.setVisibility(View.GONE);
        users=new ArrayList<FindmeUser>();
        adapter=new RecommendUserAdapter(users, SearchActivity.this);
        adapter.setOnAddFriendButtonOnClickListener(new RecommendUserAdapter.OnAddFriendButtonOnClickListener() {
			
			@Override
			public void buttonClick(FindmeUser user) {
				AddFriendAsyncTask task=new AddFriendAsyncTask(user);
				task.execute();
			}
		});
        rv_searched.setAdapter(adapter);
        // The list stays hidden until sortData has results to show.
        rv_searched.setVisibility(View.GONE);
	}
//    启动搜索，这里进行输入框输入判断
    private void doSearch(){
    	// Blank or whitespace-only text starts no search and leaves the screen as it is.
    	String text=et_search.getText().toString().trim();
    	int textCount=text.length();
    	if(textCount>0){
    		Log.e("doSearch", text);
    		tv_noresult.setVisibility(View.GONE);
    		progress_wait.setVisibility(View.VISIBLE);
    		SearchUserAsyncTask task=new SearchUserAsyncTask(text);
    		task.execute();
    	}
    }
//    初始化ActionBar
    private void initActionBar() {
		actionBar = getActionBar();
		KitkatStyle.Translucent(this);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_search);
		actionBar_Back =(Button)findViewById(R.id.ActionBar_Back);
		actionBar_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchActivity.this.onBackPressed();
			}
		});		
	}
	private void sortData(){
		// An empty dataArray is handled as no result by posting code 2.
		if(dataArray.size()>0){
			if(users.size()>0){
				users.clear();
			}
			for(int i=0;i<dataArray.size();i++){
				FindmeUser fUser=dataArray.valueAt(i);
				users.add(fUser);
			}
			adapter.notifyDataSetChanged();
			rv_searched.setVisibility(View.VISIBLE);
		}else{
			handler.sendEmptyMessage(2);
		}
	}
	/**
	 * Code 1 shows results; codes 2 and 3 both clear the list and show the no-result text.
	 */
	private Handler handler=new Handler(){
		  @Override
		  public void handleMessage(Message msg) {
		   switch(msg.what){
		   case 1://搜索成功
			   progress_wait.setVisibility(View.GONE);
			   tv_noresult.setVisibility(View.GONE);
			   sortData();
			   break;
		   case 2://未搜到结果
			   progress_wait.setVisibility(View.GONE);
			   users.clear();
			   adapter.notifyDataSetChanged();
			   tv_noresult.setVisibility(View.VISIBLE);
			   break;
		   case 3://搜索请求出错
			   progress_wait.setVisibility(View.GONE);
			   users.clear();
			   adapter.notifyDataSetChanged();
			   tv_noresult.setVisibility(View.VISIBLE);
			   break;
		   }
		  }
		 };
    
	@Override
	public void finish() {
		super.finish();
	}
	
	/**
	 * doInBackground returns 0 for results, 2 for an empty list and -1 when Api.search returned
	 * null; onPostExecute maps these to handler codes 1, 2 and 3.
	 */
	class SearchUserAsyncTask extends AsyncTask<Void,Integer,Integer>{
		private List<Map<String, String>> lists;
		private Api api=new Api();
		private String keyWord;
		
		public SearchUserAsyncTask(String keyWord){
			this.keyWord=keyWord;
		}
		@Override
		protected Integer doInBackground(Void... params) {
			
			// Uses the credentials from the inherited fdList and runs on the background thread.
			lists=api.search(fdList.getUserId(), fdList.getUserPassword(), keyWord);
			if(lists!=null){
				if(lists.isEmpty()){
					return 2;
				}
				return 0;
			}
			return -1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(result==0){
				if(lists!=null){
					if(lists.size()>0){
						// dataArray is created on the first successful search and cleared on later
						// ones, so each successful search starts from an empty map.
						if(dataArray==null){
							dataArray=new SparseArray<FindmeUser>();
						}else{
							dataArray.clear();
						}
						for(int i=0;i<lists.size();i++){
							Map<String, String> usr=lists.get(i);
							// Each map must carry numeric "id" and "headimage" strings; a
							// headimage of 1 means the user has an avatar, and any other number
							// means none.
							int user_id = Integer.parseInt(usr.get("id"));
							String user_name = usr.get("name");
							String user_alias = usr.get("alias");
							boolean ph = (Integer.parseInt(usr.get("headimage")) == 1);
							FindmeUser user=new FindmeUser(user_id,
									 user_name,
									 user_alias,
									 0,
									 "",
									 ph// 是否有头像
									 );
							// put replaces any earlier entry with the same id.
							dataArray.put(user_id, user);
							System.out.println(usr.toString());
						}
						handler.sendEmptyMessage(1);
					}else{
						handler.sendEmptyMessage(2);
					}
				}
			}else if(result==-1){
				handler.sendEmptyMessage(3);
			}else if(result==2){
				handler.sendEmptyMessage(2);
			}
		}
		
		
	}
	
	class AddFriendAsyncTask extends AsyncTask<Void,Void,Integer>{

		private Api api=new Api();
		FindmeUser usr;
		public AddFriendAsyncTask(FindmeUser usr){
			this.usr=usr;
		}
		@Override
		protected Integer doInBackground(Void... params) {
			if(usr!=null){
				// Status 0 means the invite request went through, as the log line says; every
				// status is returned as it is.
				int status=api.invite(fdList.getUserId(), fdList.getUserPassword(), usr.getUserId());
				Log.e("test", "状态"+status);
				if(status==0){
					Log.e("加好友", "请求发送成功");
				}
				return status;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			Log.d("AddFriend", ""+result);
			if(result==0){
				// Only records the result; the caller sees RESULT_OK once this activity finishes,
				// and a later nonzero status does not reset it.
				setResult(Activity.RESULT_OK);
			}
			super.onPostExecute(result);
		}
		
		
	}
	
}
