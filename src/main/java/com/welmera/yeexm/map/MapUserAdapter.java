/*
 * Shows map users in a RecyclerView, where each row is a show-all button (sid "all"), a target row
 * (sid "target") or a user whose sid carries the "YC_" prefix before a numeric id. Each time a
 * holder is created, checkAndDownloadImg scans the list past its first two entries for users with
 * no head image file under MyApp.strParentFolder + "/img/" and starts a DownloadMapUserHeadImage
 * task. Each successful download is posted to the supplied handler, and each failure goes into
 * notHeadImageList so later scans skip that id. Selection is shared state: setItemSelect,
 * cleanSelect and row clicks update selectedSid and selectedPosition together, then call
 * notifyItemChanged on the old and new rows so onBindViewHolder redraws their backgrounds.
 */
package com.welmera.yeexm.map;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmera.yeexm.MyApp;
import com.welmera.yeexm.R;
import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.roundview.RoundedImageView;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.FindmeServices;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.Map;

public class MapUserAdapter extends RecyclerView.Adapter<MapUserAdapter.ViewHolder> {

    /**
     * Kept by reference from the constructor; checkAndDownloadImg treats its first two entries as
     * non-user rows.
     */
    private List<MapUser> users;

    private FindmeDataList fdList;

    /**
     * Sid of the highlighted row; selectedPosition is its index, or -1 when nothing is selected,
     * and both must change together.
     */
    private String selectedSid = null;
    private int selectedPosition = -1;

    /**
     * Holds user ids whose head image download failed. An id that is a key here is never requested
     * again. Downloads write it off the main thread while the main thread reads it.
     */
    private Map<Integer, Boolean> notHeadImageList = new ConcurrentHashMap<Integer, Boolean>();

    /**
     * Handed to each ViewHolder when it is created, so holders built before
     * setOnUserItemOnClickListener is called keep the old listener.
     */
    private onUserItemOnClickListener listener;

    /**
     * Receives one message per downloaded head image; the adapter itself does not rebind rows
     * after a download.
     */
    private Handler handler;

    public MapUserAdapter (List<MapUser> users, FindmeDataList fdList, Handler handler) {
        this.users = users;
        this.fdList = fdList;
        this.handler = handler;
    }

    @Override
    public int getItemCount() {return users.size();}

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_mapuser, null);
        ViewHolder holder = new ViewHolder(view, listener);
        // Runs on every holder creation, so each new row starts a fresh scan and background task.
        checkAndDownloadImg(users);
        return holder;
    }

    /**
     * Maps "me" to the caller's own "YC_" sid, then moves the highlight; passing the already
     * selected sid changes nothing.
     */
    public void setItemSelect(String sid)
    {
        if (sid.equals("me")) {
            //如果是自己，那么真正的sid应该是"YC_"+自己的的用户id
            sid = "YC_"+fdList.getUserId();
        }
        if (selectedSid != null) {
            if (!selectedSid.equals(sid)) {
                //选择的不是原来选择的，那么清除原来选择的
                selectedSid = null;
                notifyItemChanged(selectedPosition);
                selectedPosition = -1;
                selectedSid = sid;
                // Linear scan in which the last matching row wins; if no row matches,
                // selectedPosition stays -1.
                for (int i = 0; i < users.size(); i++) {
                    String newSelectedSid = users.get(i).getSid();
                    if (newSelectedSid.equals(sid)) {
                        selectedPosition = i;
                    }
                }
                notifyItemChanged(selectedPosition);
            }
        } else {
            selectedSid = sid;
            // If no row matches here, selectedPosition keeps whatever value it already had.
            for (int i = 0; i < users.size(); i++) {
                String newSelectedSid = users.get(i).getSid();
                if (newSelectedSid.equals(selectedSid)) {
                    selectedPosition = i;
                }
            }
            notifyItemChanged(selectedPosition);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Stored so the holder's click handler can look up the user bound to it.
        viewHolder.setPosition(i);
        MapUser user = users.get(i);
        if(user != null) {
            String sid = user.getSid();
            if (sid.equals("all")) {//显示所有在线用户按钮
                viewHolder.rl_usr.setVisibility(View.GONE);
                viewHolder.rl_showalluser.setVisibility(View.VISIBLE);
                viewHolder.rl_target.setVisibility(View.GONE);
            } else if (sid.equals("target")) {//选中的目标
                viewHolder.rl_usr.setVisibility(View.GONE);
                viewHolder.rl_showalluser.setVisibility(View.GONE);
                viewHolder.rl_target.setVisibility(View.VISIBLE);
            } else {//普通在线用户
                viewHolder.rl_usr.setVisibility(View.VISIBLE);
                viewHolder.rl_showalluser.setVisibility(View.GONE);
                viewHolder.rl_target.setVisibility(View.GONE);

                //选中标记设置背景颜色
                if (selectedSid != null) {
                    if (selectedSid.equals(sid)) {
                        viewHolder.rl_bg.setBackgroundResource(R.drawable.user_selected);
                    } else {
                        viewHolder.rl_bg.setBackgroundResource(R.drawable.user_bg);
                    }
                } else {
                    viewHolder.rl_bg.setBackgroundResource(R.drawable.user_bg);
                }


                //如果是自己，设置文字为自己
                String mySid = "YC_" + fdList.getUserId();
                if (mySid.equals(sid)) {
                    viewHolder.tv_nickname.setText(R.string.me);
                    viewHolder.ll_circle.setVisibility(View.INVISIBLE);
                } else {
                    //不是自己
                    viewHolder.tv_nickname.setText(user.getName());
                    viewHolder.ll_circle.setVisibility(View.VISIBLE);
                    long nowTime = FindmeServices.getMillis(new Date());
                    // Example: a last update 45000 ms before now exceeds 40000, so the circle uses
                    // shape_circlehui; at 30000 ms it uses shape_circlelv.
                    if (nowTime - user.getLastUpdateTime() > 40000) {
                        //如果四十秒钟没有更新信息，那么显示小圈为灰色
                        viewHolder.ll_circle.setBackgroundResource(R.drawable.shape_circlehui);
                    } else {
                        viewHolder.ll_circle.setBackgroundResource(R.drawable.shape_circlelv);
                    }
                }

                //如果是用户，那么在文件夹中找头像，没有就显示默认的用户图像，有就显示在文件夹中找到的图像
                if (sid.indexOf("YC_") != -1) {
                    // Example: "YC_42" becomes 42 and the image is read from img/42; a remainder
                    // that is not a number throws NumberFormatException.
                    int userTrueId = Integer.parseInt(sid.replace("YC_", ""));
                    File usrHeadIamgeFile = new File(MyApp.strParentFolder + "/img/" + userTrueId);
                    if (usrHeadIamgeFile.exists() && usrHeadIamgeFile.isFile()) {
                        // Decoded on the main thread at every bind; a file that cannot be decoded
                        // yields null and falls back to the default image.
                        Bitmap bitmap = BitmapFactory.decodeFile(usrHeadIamgeFile.toString());
                        if (bitmap != null) {
                            viewHolder.iv_userheadimage.setImageBitmap(bitmap);
                            //还要把文字设置成白色
                            viewHolder.tv_nickname.setTextColor(Color.WHITE);
                        } else {
                            viewHolder.iv_userheadimage.setImageResource(R.drawable.user_default);
                            //文字设置成黑色
                            viewHolder.tv_nickname.setTextColor(Color.BLACK);
                        }
                    } else {
                        viewHolder.iv_userheadimage.setImageResource(R.drawable.user_default);
                        //文字设置成黑色
                        viewHolder.tv_nickname.setTextColor(Color.BLACK);
                    }
                } else {
                    viewHolder.iv_userheadimage.setImageResource(R.drawable.user_default);
                    //文字设置成黑色
                    viewHolder.tv_nickname.setTextColor(Color.BLACK);
                }
            }
        }
    }

    /**
     * Notifies the old row before resetting the position, so that row is redrawn with the plain
     * background.
     */
    public void cleanSelect() {
        selectedSid = null;
        notifyItemChanged(selectedPosition);
        selectedPosition = -1;
    }

    public void setOnUserItemOnClickListener(onUserItemOnClickListener myListener) {
        this.listener = myListener;
    }

    public interface onUserItemOnClickListener {
        void onClick(View v, MapUser user, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public RelativeLayout rl_usr, rl_showalluser, rl_target;
        public LinearLayout ll_circle;
        public RelativeLayout rl_bg;
        public RoundedImageView iv_userheadimage;
        public TextView tv_nickname;
        /**
         * Index last bound to this holder, read by onClick to find the user.
         */
        private int nowPosition = 0;

        private onUserItemOnClickListener listener;
        @SuppressLint("ResourceAsColor")
        public ViewHolder (View itemView, onUserItemOnClickListener myListener) {
            super(itemView);
            rl_usr = (RelativeLayout)itemView.findViewById(R.id.rl_usr);
            rl_showalluser = (RelativeLayout)itemView.findViewById(R.id.rl_showalluser);
            rl_target = (RelativeLayout)itemView.findViewById(R.id.rl_target);

            ll_circle = (LinearLayout)itemView.findViewById(R.id.ll_circle);
            rl_bg = (RelativeLayout)itemView.findViewById(R.id.rl_bg);

            iv_userheadimage = (RoundedImageView)itemView.findViewById(R.id.iv_userheadimage);
            tv_nickname = (TextView)itemView.findViewById(R.id.tv_nickname);

            this.listener = myListener;
            itemView.setOnClickListener(this);
        }

        public void setPosition(int nowPostion) {
            this.nowPosition = nowPostion;
        }

        @Override
        public void onClick(View v)
        {
            // Selection only changes on a click when a listener is present.
            if (listener != null) {
                MapUser user = users.get(nowPosition);
                String sid = user.getSid();
                selectedSid = sid;
                // Redraws the previously selected row first, then the clicked one, so only one row
                // shows user_selected.
                if (selectedPosition != -1) {
                    notifyItemChanged(selectedPosition);
                }
                selectedPosition = nowPosition;
                notifyItemChanged(selectedPosition);
                listener.onClick(v, user, nowPosition);
            }
        }
    }

    /**
     * Requires at least two entries in userList; the two removals throw IndexOutOfBoundsException
     * otherwise.
     */
    private void checkAndDownloadImg(List<MapUser> userList) {
        //移除前两个不是用户的项
        List<MapUser> otherUsers = new ArrayList<MapUser>();
        otherUsers.addAll(userList);
        otherUsers.remove(0);
        otherUsers.remove(0);

        List<Integer> needDownloadImgList = new ArrayList<Integer>();
        String imgPath = MyApp.strParentFolder + "/img/";
        for(int i = 0; i < otherUsers.size(); i++) {
            MapUser user = otherUsers.get(i);
            String sid = user.getSid();
            if (sid.indexOf("YC_") != -1) {
                int user_id = Integer.parseInt(sid.replace("YC_", ""));
                File img = new File(imgPath + user_id);
                if (img.exists() && img.isFile()) {
                    //文件存在就不管了
                } else {
                    //文件不存在，需查看之前是否下载过没有头像
                    // Users that already have a file, or that are marked in notHeadImageList, are
                    // left out of the download.
                    int hasDownloadedImg = notHeadImageList.get(user_id) == null ? 0 : 1;
                    if (hasDownloadedImg == 0) {
                        needDownloadImgList.add(user_id);
                    }
                }
            }
        }
        // Started even when no id needs downloading, in which case the loop runs zero times.
        DownloadMapUserHeadImage downloadMapUserHeadImage = new DownloadMapUserHeadImage(needDownloadImgList, imgPath, handler);
        downloadMapUserHeadImage.execute();
    }

    /**
     * Downloads the listed head images one after another on a background thread and reports each
     * result.
     */
    class DownloadMapUserHeadImage extends AsyncTask<Void, Void, Void> {

        private List<Integer> needDownloadImgList;
        private String path;
        private Handler handler;
        private Api api;
        public DownloadMapUserHeadImage(List<Integer> needDownloadImgList, String path, Handler handler) {
            this.needDownloadImgList = needDownloadImgList;
            this.path = path;
            this.handler = handler;
            api = new Api();
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < needDownloadImgList.size(); i++) {
                // Blocking call per id; the loop goes on to the next id whatever the result.
                boolean isDownloadOk = api.getHeadImage(path, needDownloadImgList.get(i));
                if (isDownloadOk) {
                    Message msg = new Message();
                    // The handler gets what 2 with the user id in arg1, and can rebind that user's
                    // row.
                    msg.what = 2;
                    msg.arg1 = needDownloadImgList.get(i);
                    handler.sendMessage(msg);
                } else {
                    // Marks the id so checkAndDownloadImg never queues it again while this adapter
                    // lives.
                    notHeadImageList.put(needDownloadImgList.get(i), true);
                }
            }
            return null;
        }
    }
}
