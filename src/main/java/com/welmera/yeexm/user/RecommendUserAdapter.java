/*
 * Lists recommended users in a RecyclerView, each row with an add-friend button. onBindViewHolder
 * styles the button from the user's friend status, where -1 means already added. It loads the head
 * image from a cached file named by the user id or, when that file is missing, through a
 * DownLoadImageAsyncTask. A tap on the button sets the status to -1 in the shared list and
 * restyles the button at once, so later binds keep it disabled, then passes the user to the
 * listener. Holders keep the position of their last bind to find their user.
 */
package com.welmera.yeexm.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmera.yeexm.MyApp;
import com.welmera.yeexm.R;
import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.util.FindmeUser;

import java.io.File;
import java.util.List;

public class RecommendUserAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<FindmeUser> users;
    private Context context;

    /**
     * Set this before rows are created: a holder calls it only if a listener existed when that
     * holder was built.
     */
    private OnAddFriendButtonOnClickListener mListener;

    public void setOnAddFriendButtonOnClickListener(OnAddFriendButtonOnClickListener listener) {
        this.mListener = listener;
    }

    public RecommendUserAdapter(List<FindmeUser> users,
                                Context context) {
        super();

        this.users = users;
        this.context = context;
    }

    @Override
    public int getItemCount() {

        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder h = (ViewHolder) viewHolder;

        // Stored so that the button handler acts on the user of this row.
        h.setPosition(position);

        FindmeUser user = users.get(position);

        int status = user.getFriendStatus();

        int user_id = user.getUserId();
        String user_alias = user.getUserAlias();
        String user_name = user.getUserName();

        h.tv_user_alias.setText(user_alias);
        h.tv_usr_name.setText(user_name);

        // -1 已添加
        if (status == -1) {
            h.btn_add.setEnabled(false);
            h.btn_add.setBackground(null);
            h.btn_add.setTextColor(context.getResources().getColor(R.color.color_text_light));
            h.btn_add.setText(context.getResources().getString(R.string.btn_added));
        } else {
            h.btn_add.setEnabled(true);
            h.btn_add.setBackgroundResource(R.drawable.btn_green);
            h.btn_add.setTextColor(context.getResources().getColor(R.color.color_message_light));
            h.btn_add.setText(context.getResources().getString(R.string.add));
        }

        boolean hasImage = user.getHasImage();

        // a download ends in this view only while it shows the same user
        h.iv_userheadimage.setTag(user_id);
        if (hasImage) {
            // Images are cached as files named by the user id in the img folder under
            // MyApp.strParentFolder; mkdir creates only that last folder.
            File path = new File(MyApp.strParentFolder + "/img");

            if (!path.exists() && !path.isDirectory()) {
                path.mkdir();
            }

            File imgs = new File(path.toString() + "/" + user_id);

            if (imgs.exists() && imgs.isFile()) {
                Bitmap bitmap = BitmapFactory.decodeFile(imgs.toString());

                if (bitmap != null) {


                    h.iv_userheadimage.setImageBitmap(bitmap);

                }

            } else {

                // A missing file triggers a download into the ImageView of this bind, which shows
                // the default image until then.
                h.iv_userheadimage.setImageResource(R.drawable.user_default);
                DownLoadImageAsyncTask task = new DownLoadImageAsyncTask(
                        user_id, h.iv_userheadimage, path);
                task.execute();
            }
        } else {

            h.iv_userheadimage.setImageResource(R.drawable.user_default);

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.view_recommenduser, null);
        // The listener current at this moment is handed to the holder.
        ViewHolder h = new ViewHolder(view, this.mListener);

        return h;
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
            // Runs off the main thread; its boolean decides in onPostExecute between the
            // downloaded file and the default image.
            boolean getOk = api.getHeadImage(path.toString(), user_id);

            return getOk;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // the view was bound to another user meanwhile, whose bind sets its image
            if (!Integer.valueOf(user_id).equals(iv.getTag()))
                return;

            // On success the file named by the user id is read back; if that file is missing or
            // the download failed, the default image is shown.
            if (result) {

                File imgs = new File(path.toString() + "/" + user_id);

                if (imgs.exists() && imgs.isFile()) {

                    Bitmap bitmap = BitmapFactory
                            .decodeFile(imgs.toString());

                    if (bitmap != null) {

                        iv.setImageBitmap(bitmap);

                    }

                } else {
                    if (iv != null) {
                        iv.setImageResource(R.drawable.user_default);
                    }
                }
            } else {
                if (iv != null) {
                    iv.setImageResource(R.drawable.user_default);
                }
            }
        }

    }

    public interface OnAddFriendButtonOnClickListener {
        void buttonClick(FindmeUser user);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView iv_userheadimage;
        public TextView tv_user_alias;
        public TextView tv_usr_name;
        public Button btn_add;
        /**
         * Set by each bind; the button handler indexes users with it.
         */
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        public ViewHolder(View itemView, OnAddFriendButtonOnClickListener listener) {
            super(itemView);

            iv_userheadimage = (CircleImageView) itemView
                    .findViewById(R.id.iv_userheadimage);
            tv_user_alias = (TextView) itemView.findViewById(R.id.tv_user_alias);
            tv_usr_name = (TextView) itemView.findViewById(R.id.tv_usr_name);
            btn_add = (Button) itemView.findViewById(R.id.btn_add);



            // Changes only its own row: it copies the disabled "added" styling of onBindViewHolder
            // without notifying the adapter.
            btn_add.setOnClickListener(new View.OnClickListener() {

                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    // Writing -1 into the list entry makes a later bind of this row show the added
                    // state too.
                    users.get(position).setFriendStatus(-1);
                    btn_add.setEnabled(false);
                    btn_add.setBackground(null);
                    btn_add.setTextColor(context.getResources().getColor(R.color.color_text_light));
                    btn_add.setText(context.getResources().getString(R.string.btn_added));

                    // The user is reported only if a listener was passed when this holder was
                    // created.
                    if (listener != null) {

                        mListener.buttonClick(users.get(position));
                    }
                }
            });

        }

    }

}
