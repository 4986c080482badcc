package com.welmera.yeexm.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmera.yeexm.MyApp;
import com.welmera.yeexm.R;

import java.io.File;
import java.util.List;

/**
 * Lists recommended users. The three lists are read by the same position, so they must keep the
 * same length and order.
 */
public class RecommendAdapter extends BaseAdapter {
	private List<String> user_name_list;
	private List<String> user_alias_name_list;
	private List<Integer> user_id_list;
	private LayoutInflater inflater = null;
	private Context context;

	public RecommendAdapter(List<String> user_name_list, List<String> user_alias_name_list, List<Integer> user_id_list,
			Context context) {
		super();
		this.user_id_list = user_id_list;
		this.user_name_list = user_name_list;
		this.user_alias_name_list = user_alias_name_list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return user_name_list.size();
	}

	@Override
	public Object getItem(int position) {
		return user_name_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendViewHolder holder;
		if (convertView == null) {
			holder = new RecommendViewHolder();
			convertView = inflater.inflate(R.layout.recommend_list_style, null);
			holder.btn_add_friend = (Button) convertView.findViewById(R.id.btn_add_friend);
			holder.recommend_headimage = (ImageView) convertView.findViewById(R.id.recommend_headimage);
			holder.tv_invite_ok = (TextView) convertView.findViewById(R.id.tv_invite_ok);
			holder.tv_user_alias = (TextView) convertView.findViewById(R.id.tv_user_alias);
			holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
			convertView.setTag(holder);
		} else {
			holder = (RecommendViewHolder) convertView.getTag();
		}
		// every row is bound to its user, a reused one as well
		holder.tv_user_alias.setText(user_alias_name_list.get(position));
		holder.tv_user_name.setText(user_name_list.get(position));

		// 添加好友
		final SendAddFriendFromRecommend send = new SendAddFriendFromRecommend(holder.btn_add_friend,
				holder.tv_invite_ok, user_id_list.get(position).intValue(), context);
		// This row's button runs the task made for the user it shows, and an AsyncTask instance
		// can be executed only once.
		holder.btn_add_friend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				send.execute();

			}
		});

		// 获取头像
		File tmpHeadPath = new File(MyApp.strParentFolder + "/img/tmp");
		// Creates img/tmp if it is absent. mkdir does not create missing parent folders.
		if (!tmpHeadPath.exists() && !tmpHeadPath.isDirectory()) {
			tmpHeadPath.mkdir();
		}

		// The cached avatar path is img/tmp/<user id>, e.g. user 7 gives ".../img/tmp/7".
		// GetTmpHeadImage writes and reads the same name.
		File tmpHeadImage = new File(tmpHeadPath.toString() + "/" + String.valueOf((user_id_list.get(position))));
		// a download ends in this view only while it shows the same user
		holder.recommend_headimage.setTag(user_id_list.get(position));
		if (tmpHeadImage.exists() && tmpHeadImage.isFile()) {
			Bitmap image = BitmapFactory.decodeFile(tmpHeadImage.toString());
			holder.recommend_headimage.setImageBitmap(image);

		} else {// 本地不存在临时头像，则从服务器上获取
			// Not cached: the task downloads into tmpHeadPath and sets the image, or the
			// default icon, when done; the default icon shows until then.
			holder.recommend_headimage.setImageResource(R.drawable.friend_icon_default);
			GetTmpHeadImage headImage = new GetTmpHeadImage(holder.recommend_headimage,
					user_id_list.get(position).intValue(), tmpHeadPath);
			headImage.execute();
		}

		return convertView;
	}

	public static class RecommendViewHolder {
		public ImageView recommend_headimage;
		public TextView tv_user_name;
		public TextView tv_user_alias;
		public TextView tv_invite_ok;
		public Button btn_add_friend;
	}

}
