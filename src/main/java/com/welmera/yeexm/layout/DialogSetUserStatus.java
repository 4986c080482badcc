/*
 * Shows one friend's name, alias and avatar with buttons to change the friend's status or delete
 * them; each button only posts DELETE_FRIEND or CHANGE_FRIEND_STATUS to the caller's handler and
 * closes. The nested UserAsyncTask performs either action through Api on a background thread and
 * reports the outcome with the matching _OK or _FAILED code. The handler owner ties the two
 * together through these shared message codes.
 */
package com.welmera.yeexm.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmera.yeexm.MyApp;
import com.welmera.yeexm.R;
import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.FindmeUser;
import com.welmera.yeexm.util.MaterialDialog;

import java.io.File;

public class DialogSetUserStatus extends MaterialDialog {
    /**
     * Public message codes shared by the dialog buttons, UserAsyncTask and the handler owner; each
     * must stay distinct from any other what value that handler receives.
     */
    public static final int CHANGE_FRIEND_STATUS_OK = 7777723;
    public static final int CHANGE_FRIEND_STATUS = 7777777;
    public static final int CHANGE_FRIEND_STATUS_FAILED = 7777712;
    public static final int DELETE_FRIEND = 9977777;
    public static final int DELETE_FRIEND_OK = 9977778;
    public static final int DELETE_FRIEND_FAILED = 9977779;
    private TextView textView_UserAlias;
    private ImageView imageView_HeadImage;
    private Button btn_ChangeStatus;
    private Context context;
    private Button btn_deleteFirend;
    private TextView textView_User_Name;
    private int user_id;
    private Handler handler;
    private String user_alias;
    private String user_name;
    private int friendStatus;
    private boolean hasImage;
    private View view;
    private FindmeUser fdUser;

    public DialogSetUserStatus(Context cxt, FindmeUser fUser, Handler handler) {
        super(cxt);
        this.fdUser = fUser;
        this.context = cxt;
        this.handler = handler;
        this.view = LayoutInflater.from(context).inflate(R.layout.activity_setuserstatus, null);
        setContentView(view);
        initView();
        initData();
    }

    private void initView() {
        imageView_HeadImage = (ImageView) view.findViewById(R.id.imageView_HeadImage);
        textView_UserAlias = (TextView) view.findViewById(R.id.textView_UserAlias);
        textView_User_Name = (TextView) view.findViewById(R.id.textView_User_Name);
        btn_ChangeStatus = (Button) view.findViewById(R.id.btn_ChangeStatus);
        btn_deleteFirend = (Button) view.findViewById(R.id.btn_deleteFirend);
    }

    private void initData() {
        // The friend's fields are copied once, so the dialog shows fdUser as it was when the
        // dialog was built.
        friendStatus = fdUser.getFriendStatus();
        hasImage = fdUser.getHasImage();
        user_id = fdUser.getUserId();
        user_alias = fdUser.getUserAlias();
        user_name = fdUser.getUserName();
        textView_User_Name.setText(user_name);
        textView_UserAlias.setText(user_alias);
        if (hasImage) {
            // Avatars are cached as files named by user id in the img folder, so user 42 is read
            // from the parent folder's img/42; mkdir creates only that last folder.
            String path = MyApp.strParentFolder + "/img/";
            File pathFile = new File(path);
            if (!pathFile.exists() || !pathFile.isDirectory())
                pathFile.mkdir();
            String imgPath = path + user_id;
            File imgFile = new File(imgPath);
            // If the file is missing or cannot be decoded, the image view keeps whatever the
            // layout set.
            if (imgFile.exists() && imgFile.isFile()) {
                Bitmap b = BitmapFactory.decodeFile(imgPath);
                if (b != null)
                    imageView_HeadImage.setImageBitmap(b);
            }
        } else {
            // With no cached image, statuses 2 and 3 get the waiting icon and every other status
            // gets the default icon.
            if (friendStatus == 3 || friendStatus == 2)
                imageView_HeadImage.setImageResource(R.drawable.friend_icon_wait);
            else
                imageView_HeadImage.setImageResource(R.drawable.friend_icon_default);
        }
        // statuses 2 and 3 get no status button
        if (friendStatus == 0)
            btn_ChangeStatus.setText(context.getString(R.string.set_as_private_friend));
        else if (friendStatus == 1)
            btn_ChangeStatus.setText(context.getString(R.string.set_as_public_friend));
        else if (friendStatus == 2 || friendStatus == 3)
            btn_ChangeStatus.setVisibility(View.GONE);
        // Delete is offered for every status. A status other than 0 to 3 leaves the status button
        // with the layout's text and still clickable. The dialog itself makes no server call.
        btn_deleteFirend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(DELETE_FRIEND);
                dismiss();
            }
        });
        btn_ChangeStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(CHANGE_FRIEND_STATUS);
                dismiss();
            }
        });
    }

    /**
     * Runs one friend action off the UI thread. The caller passes the action code first, then the
     * integers Api needs: params[1] for a delete, or params[1] and params[2] for a status change.
     */
    public static class UserAsyncTask extends AsyncTask<Integer, Integer, Integer> {
        private Handler handler;
        private Api api = new Api();
        private FindmeDataList fdList;

        public UserAsyncTask(Handler handler, FindmeDataList fdl) {
            this.handler = handler;
            this.fdList = fdl;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            if (params[0] == DialogSetUserStatus.DELETE_FRIEND) {
                // The account's id and password come from fdList on each call; an Api result of 0
                // counts as success and any other value is reported as failure.
                int delStatus = api.deleteFriend(fdList.getUserId(), fdList.getUserPassword(), params[1]);
                if (delStatus == 0)
                    handler.sendEmptyMessage(DELETE_FRIEND_OK);
                else
                    handler.sendEmptyMessage(DELETE_FRIEND_FAILED);
            } else if (params[0] == CHANGE_FRIEND_STATUS) {
                int changeStatus = api.setFriendStatus(fdList.getUserId(), fdList.getUserPassword(), params[1], params[2]);
                if (changeStatus == 0)
                    handler.sendEmptyMessage(CHANGE_FRIEND_STATUS_OK);
                else
                    handler.sendEmptyMessage(CHANGE_FRIEND_STATUS_FAILED);
            }
            // The result is always null, and an action code that matches neither branch sends no
            // message; outcomes reach the UI only through the handler, which delivers them on its
            // own thread.
            return null;
        }
    }
}
