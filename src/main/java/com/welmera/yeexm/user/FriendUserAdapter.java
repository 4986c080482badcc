/*
 * Lists users in a RecyclerView where a tap toggles a user in a multi-selection keyed by user id
 * and a long press marks one user, each reported through its listener interface. onBindViewHolder
 * fills a row from the user and restores its highlight from the selection and from the
 * long-pressed user. It then loads the head image from a file named by the user id, and starts a
 * DownLoadImageAsyncTask when that file is missing. Each ViewHolder keeps the listeners present
 * when it was created and the position of its last bind, which its click handlers use to look up
 * the user in the shared list.
 */
package com.welmera.yeexm.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmera.yeexm.MyApp;
import com.welmera.yeexm.R;
import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.util.FindmeUser;

import java.io.File;
import java.util.List;

@SuppressLint("NewApi")
public class FriendUserAdapter extends RecyclerView.Adapter<FriendUserAdapter.ViewHolder> {
	private List<FindmeUser> users;
	private Context context;
	/**
	 * Screen width in pixels, read at construction; each ViewHolder makes its row exactly this
	 * wide.
	 */
	private int width;
	private RecyclerView recyclerView;
	
	/**
	 * Maps user id to selected user, so a tap on an id already present removes it; the select
	 * listener receives this same array.
	 */
	private SparseArray<FindmeUser> selectedListArray;//被选着的用户对象集合
	private OnItemSelectListener listener;
	
	private OnItemLongPressListener onItemLongPressListener;
	
	private FindmeUser longPressUser;//被长按着的用户对象

	
	public FriendUserAdapter(List<FindmeUser> users,  Activity activity, RecyclerView recyclerView) {
		this.users = users;
		selectedListArray = new SparseArray<FindmeUser>();
		
		WindowManager wm = activity.getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		this.context = activity.getApplicationContext();
		this.recyclerView = recyclerView;
	}
	
		//被选着的用户对象集合清空
		public void clearSelect(){
			
			// The list is redrawn only if something was selected, but the listener always receives
			// the now empty selection.
			if(selectedListArray.size() > 0){
				selectedListArray.clear();
				notifyDataSetChanged();
			}
			
			if(listener != null){
				listener.ItemSelected(selectedListArray);
			}
			
		}
	
		//被长按着的用户对象清空
		public void clearLongPress(){
			if(longPressUser != null){
				longPressUser = null;
				notifyDataSetChanged();
			}
		}
	
	

	@Override
	public int getItemCount() {
		return users.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The holder stores the listeners current at this moment, so both setters must run before
		// rows are created for their handlers to reach the listeners.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_user,null);
		ViewHolder h = new ViewHolder(view, listener, onItemLongPressListener);
		return h;
	}

	  public void setOnItemSelectedListener(OnItemSelectListener listener) {
	        this.listener = listener;
	    }
	  
	  public void setOnItemLongPressListener(OnItemLongPressListener listener){
		  this.onItemLongPressListener = listener;
	  }
	  
	@Override
	public void onBindViewHolder(ViewHolder h, int position) {
		FindmeUser user = users.get(position);
		// Records which list entry this holder shows; its click handlers read users at that
		// position.
		h.setPosition(position);
		
		int user_id = user.getUserId();
		String user_alias = user.getUserAlias();
		String user_name = user.getUserName();
		boolean hasImage = user.getHasImage();
		String remarkers = user.getRemarks();


		//若该用户有设置备注名称，显示备注昵称，否则，显示用户昵称
  		if (remarkers.isEmpty()) {
  			h.tv_user_alias.setText(user_alias);

  		} else {
  			h.tv_user_alias.setText(remarkers);

  		}
		h.tv_usr_name.setText(user_name);
		
		// The highlight appears only if the entry stored under this id equals the bound user; a
		// row whose id is not selected has its check icon hidden and its background cleared.
		FindmeUser selectedUser = selectedListArray.get(user_id);
		if(selectedUser == null){
			h.iv_isselected.setVisibility(View.GONE);
			h.itemView.setBackground(null);
		}else{
			if(user.equals(selectedUser)){
				h.iv_isselected.setVisibility(View.VISIBLE);
				h.itemView.setBackgroundColor(Color.parseColor(context.getString(R.color.color_selectbg)));
			}
		}
		
		
		//设置隐私图标是否显示
		if(user.getFriendStatus() == 1){
			h.iv_private.setVisibility(View.VISIBLE);
		}else{
			h.iv_private.setVisibility(View.GONE);
		}
		
		
		// Runs after the selection styling, so the long-pressed user stays highlighted even when
		// not selected.
		if(longPressUser != null){
			if(user.equals(longPressUser)){
				h.iv_isselected.setVisibility(View.VISIBLE);
				h.itemView.setBackgroundColor(Color.parseColor(context.getString(R.color.color_selectbg)));
			}
		}
		
		// a download ends in this view only while it shows the same user
		h.iv_userheadimage.setTag(user_id);
		// Head images are cached as files named by the user id in the img folder under
		// MyApp.strParentFolder; mkdir creates only that last folder.
		if (hasImage) {
			File path = new File(MyApp.strParentFolder + "/img");
			if (!path.exists() && !path.isDirectory()) {
				path.mkdir();
			}
			File imgs = new File( path.toString() + "/" + user_id);

			if(imgs.exists() && imgs.isFile()){
				Bitmap bitmap = BitmapFactory.decodeFile(imgs.toString());
				if (bitmap != null){
					h.iv_userheadimage.setImageBitmap(bitmap);

				}

			}else{
				// A missing file triggers a download into the ImageView of this bind, which shows
				// the default image until then.
				h.iv_userheadimage.setImageResource(R.drawable.user_default);
				DownLoadImageAsyncTask task = new DownLoadImageAsyncTask(user_id, h.iv_userheadimage, path);
				task.execute();

			}
		} else {
			h.iv_userheadimage.setImageResource(R.drawable.user_default);
		}
		
	}

	public class DownLoadImageAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private Api api;
		private int user_id;
		private File path;
		private ImageView iv;
		public DownLoadImageAsyncTask(int user_id, ImageView iv, File imgPath) {
			this.iv = iv;
			this.user_id = user_id;
			api = new Api();
			this.path = imgPath;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// Runs off the main thread; the boolean from getHeadImage decides which image
			// onPostExecute shows.
			boolean getOk = api.getHeadImage(path.toString(), user_id);

			return getOk;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// the view was bound to another user meanwhile, whose bind sets its image
			if (!Integer.valueOf(user_id).equals(iv.getTag()))
				return;

			// On success the file named by the user id is read back from the folder; a missing
			// file or a failed download leaves the default image.
			if (result){

				File imgs = new File( path.toString() + "/" + user_id);
				if(imgs.exists() && imgs.isFile()){
					Bitmap bitmap = BitmapFactory.decodeFile(imgs.toString());
					if (bitmap != null) {
						iv.setImageBitmap(bitmap);
					}
				}else{
					if(iv != null){
						iv.setImageResource(R.drawable.user_default);
					}
				}
			}else{
				if(iv != null){
					iv.setImageResource(R.drawable.user_default);
				}
			}
		}

	}
	public class ViewHolder extends RecyclerView.ViewHolder {
		public TextView tv_user_alias;
		public TextView tv_usr_name;
		public CircleImageView iv_userheadimage;
		public ImageView iv_isselected;
		private ImageView iv_private;
		private int postion;

		private OnItemSelectListener mListener;
		private OnItemLongPressListener mOnItemLongPressListener;


		public void setPosition(int position){
			this.postion = position;
		}

		public ViewHolder(final View itemView, OnItemSelectListener listener, OnItemLongPressListener longPressListener) {
			super(itemView);
			
			mListener = listener;
			this.mOnItemLongPressListener = longPressListener;
			// The row width comes from the adapter's screen width, and the height wraps the
			// content.
			itemView.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
			iv_userheadimage = (CircleImageView) itemView.findViewById(R.id.iv_userheadimage);
			tv_user_alias = (TextView) itemView.findViewById(R.id.tv_user_alias);
			tv_usr_name = (TextView) itemView.findViewById(R.id.tv_usr_name);
			iv_isselected = (ImageView) itemView.findViewById(R.id.iv_isselected);
			iv_private=(ImageView)itemView.findViewById(R.id.iv_private);
			if (itemView != null) {
				 itemView.setBackground(null);
				 
				itemView.setLongClickable(true);
				 
				// A tap toggles the user's id in selectedListArray and restyles this row directly
				// without notifying the adapter. When a select listener is set, it then receives
				// the whole selection and the list scrolls to the row.
				itemView.setOnClickListener(new View.OnClickListener() {
					 
	                    @Override 
	                    public void onClick(View v) {
	                    	FindmeUser selectUser = users.get(postion);
	                    	
	                    	int selectUserId = selectUser.getUserId();
	                    	
	                    	FindmeUser checkFindmeUser = selectedListArray.get(selectUserId);
	                    	if(checkFindmeUser == null){
	                    		selectedListArray.put(selectUserId, selectUser);
	                    		iv_isselected.setVisibility(View.VISIBLE);
	                    		itemView.setBackgroundColor(Color.parseColor(context.getString(R.color.color_selectbg)));
	                    		 System.out.println("选择");
	                    	}else{
	                    		selectedListArray.remove(selectUserId);
	                    		iv_isselected.setVisibility(View.GONE);
	                    		itemView.setBackground(null);
	                    		System.out.println("取消选择");
	                    	}
	                    	
	                        if (mListener != null) {
								mListener.ItemSelected(selectedListArray);
								recyclerView.smoothScrollToPosition(postion);
	                        } 
	                    	
	                    } 
	                }); 
				
				// With a long-press listener set, the user is reported, the row highlighted and
				// the user kept in longPressUser so later binds keep the highlight. Without one,
				// the press is still consumed and nothing changes.
				itemView.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						if (mOnItemLongPressListener != null) {
							mOnItemLongPressListener.OnItemLongPress(users.get(postion));
							
							recyclerView.smoothScrollToPosition(postion);
							
							itemView.setBackgroundColor(Color.parseColor(context.getString(R.color.color_selectbg)));
							//获取被长按着的用户
							longPressUser = users.get(postion);
							Log.e("设置用户", longPressUser.getUserName());
						}
						// Returning true consumes the long press, so the click listener does not
						// also run when the finger lifts.
						return true;
					}
				});
			}

		}

	}
	
	//监听选着用户
	public interface OnItemSelectListener{
		 /**
		  * Receives the live selection array after each tap and after clearSelect.
		  */
		 void ItemSelected(SparseArray<FindmeUser> selectedUsers);
	}
	
	//监听长按着用户
	public interface OnItemLongPressListener{
		/**
		 * Receives the user whose row was long pressed.
		 */
		void OnItemLongPress(FindmeUser longPressUser);
	}

}
