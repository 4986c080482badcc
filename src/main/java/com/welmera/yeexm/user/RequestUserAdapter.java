/*
 * Binds a list of user requests to RecyclerView rows, each showing an alias, a status text and a
 * circular head image. A row where the current user is the receiver shows the accept button, and
 * other rows show a waiting label instead. Head images come from files named by user id in an img
 * folder under MyApp.strParentFolder. A missing file is fetched in the background by
 * DownLoadImageAsyncTask, and the user id stored as the view's tag stops a late download from
 * landing in a recycled row. Button and long-press callbacks get the request and the position the
 * holder recorded at bind time.
 */
package com.welmera.yeexm.user;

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
import com.welmera.yeexm.util.FindmeUserRequest;

import java.io.File;
import java.util.List;

public class RequestUserAdapter extends RecyclerView.Adapter<RequestUserAdapter.ViewHolder>{
    /**
     * Id of the signed-in user, compared with each request's receiver id to choose how a row is
     * shown.
     */
    private int my_user_id = 0;
    private List<FindmeUserRequest> lists;
    private Context context;

    /**
     * Listeners are handed to each holder when it is created, so they must be set before the list
     * creates its rows; later calls do not reach existing holders.
     */
    private OnPositiveButtonPressListener mOnPositiveButtonPressListener;
    private OnItemLongPressListener mOnItemLongPressListener;

    public void setOnPositiveButtonPressListener(OnPositiveButtonPressListener mOnPositiveButtonPressListener){
        this.mOnPositiveButtonPressListener = mOnPositiveButtonPressListener;
    }

    public void setOnItemLongPressListener(OnItemLongPressListener mOnItemLongPressListener) {
        this.mOnItemLongPressListener = mOnItemLongPressListener;
    }

    /**
     * The list is kept by reference, not copied, so the caller's changes to it show up in the
     * rows.
     */
    public RequestUserAdapter(List<FindmeUserRequest> lists, Context context,int my_user_id) {
        this.context = context;
        this.lists = lists;
        this.my_user_id = my_user_id;
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    @Override
    public RequestUserAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_userrequest,null);
        ViewHolder viewHolder = new ViewHolder(v, mOnPositiveButtonPressListener, mOnItemLongPressListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The click listeners look up the request by this stored position, so it must be refreshed
        // on every bind of a recycled holder.
        holder.setPosition(position);
        FindmeUserRequest findmeUserRequest = lists.get(position);
        String username = findmeUserRequest.getUser_name();
        holder.tv_user_name.setText(username);

        int uid = findmeUserRequest.getReceiver_user_id();
        boolean ishead = findmeUserRequest.isUser_head_image();

        // Example: with my_user_id 5, a request from 9 to 5 shows the accept button and sender 9's
        // image, while a request from 5 to 7 shows the waiting label and receiver 7's image.
        if (uid == my_user_id){
            holder.tv_user_name.setText(findmeUserRequest.getUser_alias_name());
            holder.tv_result.setText(context.getString(R.string.receiver_wait));
            holder.btn_positive.setVisibility(View.VISIBLE);
            holder.tv_wait.setVisibility(View.GONE);
        }else {
            holder.tv_user_name.setText(findmeUserRequest.getUser_alias_name());
            holder.tv_result.setText(username);
            holder.btn_positive.setVisibility(View.GONE);
            holder.tv_wait.setVisibility(View.VISIBLE);
        }

        // The image is always of the other party: the sender when this user receives, otherwise
        // the receiver.
        int user_id = uid == my_user_id ? findmeUserRequest.getSender_user_id() : uid;
        // a download ends in this view only while it shows the same user
        holder.iv_userheadimage.setTag(user_id);
        if (ishead){
            // Creates the image folder on first use; mkdir makes one level only, so the parent
            // folder must already exist.
            File strPath = new File(MyApp.strParentFolder + "/img");
            if (!strPath.exists() && !strPath.isDirectory()) {
                strPath.mkdir();
            }
            File path = new File(strPath.toString() + "/" + user_id);
            if (!path.exists() || !path.isFile()) {
                // the default image shows until the download ends
                holder.iv_userheadimage.setImageResource(R.drawable.user_default);
                DownLoadImageAsyncTask dlat = new DownLoadImageAsyncTask(user_id,holder.iv_userheadimage, strPath);
                dlat.execute();
            }else{
                Bitmap bitmap = BitmapFactory.decodeFile(path.toString());
                if (bitmap != null) {
                    holder.iv_userheadimage.setImageBitmap(bitmap);
                }
            }
        }else{
            holder.iv_userheadimage.setImageResource(R.drawable.user_default);
        }
    }

    /**
     * An inner, non-static class, so its listeners can read the adapter's list at the stored
     * position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private int position;

        public CircleImageView iv_userheadimage;
        public TextView tv_user_name,tv_result,tv_wait;
        public Button btn_positive;

        public ViewHolder(View itemView, final OnPositiveButtonPressListener mOnPositiveButtonPressListener, final OnItemLongPressListener monItemLongPressListener) {
            super(itemView);
            iv_userheadimage = (CircleImageView) itemView.findViewById(R.id.iv_userheadimage);
            tv_user_name = (TextView) itemView.findViewById(R.id.tv_user_name);
            tv_result = (TextView) itemView.findViewById(R.id.tv_result);
            btn_positive = (Button) itemView.findViewById(R.id.btn_positive);
            tv_wait = (TextView) itemView.findViewById(R.id.tv_wait);
            btn_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FindmeUserRequest findmeUserRequest = lists.get(position);
                    if(mOnPositiveButtonPressListener != null){
                        mOnPositiveButtonPressListener.onButtonPress(findmeUserRequest, position);
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    FindmeUserRequest findmeUserRequest = lists.get(position);
                    if(monItemLongPressListener != null){
                        monItemLongPressListener.onItemLongPress(findmeUserRequest,position);
                    }
                    // Returning false reports the long press as not consumed, so the view's own
                    // long-click handling can still run.
                    return false;
                }
            });
        }
        public void setPosition(int position){
            this.position = position;
        }
    }

    public interface OnPositiveButtonPressListener{
        public void onButtonPress(FindmeUserRequest findmeUserRequest, int position);
    }

    public interface OnItemLongPressListener {
        public void onItemLongPress(FindmeUserRequest findmeUserRequest, int position);
    }

    /**
     * Downloads one user's head image into the given folder through Api.getHeadImage, then shows
     * it only if the target view still carries that user's id.
     */
    public class DownLoadImageAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private int user_id = 0;
        private ImageView iv = null;
        private File path;
        private Api api;

        public DownLoadImageAsyncTask(int user_id,ImageView iv, File path) {
            this.iv = iv;
            this.user_id = user_id;
            api = new Api();
            this.path = path;
        }

        @Override
        protected Boolean doInBackground(Void... unused) {
            // Runs off the main thread; the result only reports whether the server call succeeded,
            // so onPostExecute still checks that the file exists.
            boolean getOk = api.getHeadImage(path.toString(), user_id);
            return getOk;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // the view was bound to another user meanwhile, whose bind sets its image
            if (!Integer.valueOf(user_id).equals(iv.getTag()))
                return;
            // On a failed call, or when the file is absent after a reported success, the default
            // image is shown.
            if (result) {
                File f = new File(path.toString() + "/" + user_id);
                if (f.exists() && f.isFile()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(f.toString());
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
}
