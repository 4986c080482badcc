/*
 * Adapts a list of FindmeUser into friend_list_style rows and keeps a selected flag per position,
 * which choose toggles and getView reads. Each row's text, lock, waiting label, icon and selection
 * look come from the user's id, friend status and image flag. When a user's image file is not yet
 * on disk, getView starts a DownHeadImage task. That task fetches the file into the img folder
 * and, on success, sets the bitmap and refreshes the adapter, so later binds read the file
 * instead.
 */
package com.welmera.yeexm.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmera.yeexm.MyApp;
import com.welmera.yeexm.R;
import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.util.FindmeUser;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class FriendAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<FindmeUser> fdUser;
    private Context context;
    private HashMap<Integer, Boolean> isSelected;
    public static FindmeUser add;
    public static final int OPEN_ADD_FRIEND_DIALOG = 2222;

    /**
     * The flags are created only here, from the list size at construction, so the list must not
     * grow afterwards or the new positions have no flag to unbox.
     */
    public FriendAdapter(Context context, List<FindmeUser> fdUser) {
        this.context = context;
        this.fdUser = fdUser;
        inflater = LayoutInflater.from(context);
        isSelected = new HashMap<Integer, Boolean>();
        initData();
    }

    private void initData() {
        for (int i = 0; i < fdUser.size(); i++) {
            getIsSelected().put(i, false);
        }

    }

    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public int getCount() {
        return fdUser.size();
    }

    public Object getItem(int position) {
        return fdUser.get(position);
    }

    /**
     * Unlike the position-based selection map, item ids are the user ids, so the -1 row reports
     * -1.
     */
    public long getItemId(int position) {
        return fdUser.get(position).getUserId();
    }

    /**
     * The position must be within the size known at construction. The notify call redraws the
     * row's selection look.
     */
    public void choose(int position) {
        boolean isSelect = isSelected.get(position);
        if (isSelect) {
            isSelected.put(position, false);
        } else {
            isSelected.put(position, true);
        }
        notifyDataSetChanged();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Recycled rows reuse the ViewHolder stored in the tag, so every view property touched
        // below is set again on every bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.friend_list_style, null);
            holder.check = (CheckBox) convertView.findViewById(R.id.check);
            holder.gou = (ImageView) convertView.findViewById(R.id.gou);
            holder.selectBg = (LinearLayout) convertView.findViewById(R.id.selectBg);
            holder.tv_friend_alias = (TextView) convertView.findViewById(R.id.tv_friend_alias);
            holder.tv_friend_name = (TextView) convertView.findViewById(R.id.tv_friend_name);
            holder.lock = (ImageView) convertView.findViewById(R.id.lock);
            holder.friend_icon = (ImageView) convertView.findViewById(R.id.friend_icon);
            holder.shade_icon = (ImageView) convertView.findViewById(R.id.shade_icon);
            holder.tv_friend_waiting = (TextView) convertView.findViewById(R.id.tv_friend_waiting);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FindmeUser user = fdUser.get(position);
        int user_id = user.getUserId();
        String user_name = user.getUserName();
        String user_alias = user.getUserAlias();
        boolean hasImage = user.getHasImage();
        int friend_status = user.getFriendStatus();

        // The -1 row hides the name and shows only the alias in light grey, with no lock.
        if (user_id == -1) {
            holder.tv_friend_name.setVisibility(View.GONE);
            holder.tv_friend_name.setText(null);
            holder.tv_friend_alias.setText(user_alias);
            holder.tv_friend_alias.setTextColor(Color.parseColor("#d2d2d2"));
            holder.lock.setVisibility(View.GONE);
        } else {
            holder.tv_friend_name.setVisibility(View.VISIBLE);
            holder.tv_friend_name.setText(user_name);
            holder.tv_friend_alias.setText(user_alias);
            holder.tv_friend_alias.setTextColor(Color.parseColor("#000000"));
            // Statuses 0 and 1 use black text, and 1 also shows the lock. Statuses 2 and 3 grey
            // the text and show the friend_waiting or friend_rejected label.
            if (friend_status == 0) {
                holder.lock.setVisibility(View.GONE);
                holder.tv_friend_waiting.setText(null);
                holder.tv_friend_name.setTextColor(Color.parseColor("#000000"));
                holder.tv_friend_alias.setTextColor(Color.parseColor("#000000"));
            } else if (friend_status == 1) {
                holder.lock.setVisibility(View.VISIBLE);
                holder.tv_friend_waiting.setText(null);
                holder.tv_friend_name.setTextColor(Color.parseColor("#000000"));
                holder.tv_friend_alias.setTextColor(Color.parseColor("#000000"));
            } else if (friend_status == 2) {
                holder.lock.setVisibility(View.GONE);
                holder.tv_friend_waiting.setText(context.getString(R.string.friend_waiting));
                holder.tv_friend_name.setTextColor(Color.parseColor("#c5c5c5"));
                holder.tv_friend_alias.setTextColor(Color.parseColor("#c5c5c5"));
            } else if (friend_status == 3) {
                holder.lock.setVisibility(View.GONE);
                holder.tv_friend_waiting.setText(context.getString(R.string.friend_rejected));
                holder.tv_friend_name.setTextColor(Color.parseColor("#c5c5c5"));
                holder.tv_friend_alias.setTextColor(Color.parseColor("#c5c5c5"));
            }
        }
        // For statuses 2 and 3 the wait icon is shown and no file is read. Otherwise the bitmap
        // comes from MyApp.strParentFolder + "/img/" plus the user id. If that file is absent, a
        // DownHeadImage task is started with this row's ImageView and the folder.
        if (hasImage) {
            if (friend_status == 3 || friend_status == 2) {
                holder.friend_icon.setImageResource(R.drawable.friend_icon_wait);
            } else {
                String path = MyApp.strParentFolder + "/img/";
                File imgPath = new File(path);
                if (!imgPath.exists() && !imgPath.isDirectory()) {
                    imgPath.mkdir();
                }
                File user_icon = new File(path + user_id);
                if (user_icon.exists() && user_icon.isFile()) {
                    Bitmap b = BitmapFactory.decodeFile(user_icon.toString());
                    holder.friend_icon.setImageBitmap(b);
                } else {
                    DownHeadImage down = new DownHeadImage(user_id, holder.friend_icon, imgPath, this);
                    down.execute();
                }
            }
        } else {
            // Without an image, the -1 row gets btn_add_friend, statuses 2 and 3 get the wait
            // icon, and the rest get the default icon.
            if (user_id == -1) {
                holder.friend_icon.setImageResource(R.drawable.btn_add_friend);
            } else if (friend_status == 3 || friend_status == 2) {
                holder.friend_icon.setImageResource(R.drawable.friend_icon_wait);
            } else {
                holder.friend_icon.setImageResource(R.drawable.friend_icon_default);
            }
        }
        // This block runs last, so its text colours override the status colours set above; an
        // unselected waiting or rejected row keeps its grey.
        int textColor = Color.parseColor(friend_status == 2 || friend_status == 3 ? "#c5c5c5" : "#000000");
        // Selected rows show the selectBg layer, the head_image_shade_zi shade, white text and the
        // gou image. Unselected rows hide the layer and shade the head white. There gou stays
        // visible except on the -1 row, whose alias returns to light grey.
        boolean isViewSelect = isSelected.get(position);
        if (isViewSelect) {
            holder.selectBg.setVisibility(View.VISIBLE);
            holder.shade_icon.setImageResource(R.drawable.head_image_shade_zi);
            holder.tv_friend_name.setTextColor(Color.parseColor("#ffffff"));
            holder.tv_friend_alias.setTextColor(Color.parseColor("#ffffff"));
            holder.gou.setVisibility(View.VISIBLE);
        } else {
            holder.selectBg.setVisibility(View.INVISIBLE);
            holder.shade_icon.setImageResource(R.drawable.head_image_shade_white);
            holder.tv_friend_name.setTextColor(textColor);
            if (user_id == -1) {
                holder.tv_friend_alias.setTextColor(Color.parseColor("#d2d2d2"));
                holder.gou.setVisibility(View.INVISIBLE);
            } else {
                holder.tv_friend_alias.setTextColor(textColor);
                holder.gou.setVisibility(View.VISIBLE);
            }
        }


        return convertView;
    }


    public class ViewHolder {
        public CheckBox check = null;
        public ImageView gou = null;
        public LinearLayout selectBg = null;
        public TextView tv_friend_alias = null;
        public TextView tv_friend_name = null;
        public ImageView lock = null;
        public ImageView friend_icon = null;
        public ImageView shade_icon = null;
        public TextView tv_friend_waiting = null;
    }

    /**
     * Fetches one user's head image into path in the background. On the main thread it then loads
     * path/user_id into the given ImageView, falling back to friend_icon_default when the call
     * fails or no file is found.
     */
    private class DownHeadImage extends AsyncTask<Boolean, Integer, Boolean> {
        private int user_id;
        private ImageView friend_icon;
        private File path;
        private FriendAdapter adapter;
        private Api api;

        public DownHeadImage(int user_id, ImageView friend_icon, File path, FriendAdapter adapter) {
            this.user_id = user_id;
            this.friend_icon = friend_icon;
            this.path = path;
            this.adapter = adapter;
            api = new Api();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                File img = new File(path.toString() + "/" + user_id);
                if (img.exists() && img.isFile()) {
                    Bitmap b = BitmapFactory.decodeFile(img.toString());
                    friend_icon.setImageBitmap(b);
                    // Redraws the list so getView reads the image from the file that is now on
                    // disk. Without the file a redraw would only start the download again.
                    adapter.notifyDataSetChanged();
                } else {
                    friend_icon.setImageResource(R.drawable.friend_icon_default);
                }
            } else {
                friend_icon.setImageResource(R.drawable.friend_icon_default);
            }
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // The boolean from getHeadImage decides whether onPostExecute looks for the file at
            // all; false goes straight to the default icon.
            boolean isOk = api.getHeadImage(path.toString(), user_id);
            return isOk;
        }
    }
}
