/*
 * Downloads one user's head image into tmpPath off the main thread and then shows it in an
 * ImageView. It falls back to friend_icon_default when the call fails, the file is missing or the
 * file cannot be decoded. The caller must set the view's tag to the Integer user id, because a
 * result whose id no longer matches the tag is dropped.
 */
package com.welmera.yeexm.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.welmera.yeexm.R;
import com.welmera.yeexm.connserver.Api;

import java.io.File;

class GetRequestHeadimage extends AsyncTask<Void, Void, Boolean> {
    private ImageView headImage;
    private File tmpPath;
    private int user_id;
    private Api api;
    public GetRequestHeadimage(ImageView headImage, File tmpPath, int user_id) {
        this.headImage = headImage;
        this.tmpPath = tmpPath;
        this.user_id = user_id;
        api = new Api();
    }
    @Override
    protected void onPostExecute(Boolean result) {
        // the view was bound to another user meanwhile, whose bind sets its image
        if (!Integer.valueOf(user_id).equals(headImage.getTag()))
            return;
        if (result) {
            File tmpImage = new File(tmpPath.toString() + "/" + user_id);
            System.out.println("测试" + tmpImage.toString());
            if (tmpImage.exists() && tmpImage.isFile()) {
                Bitmap b = BitmapFactory.decodeFile(tmpImage.toString());
                // decodeFile returns null for a file it cannot decode, so this check sets the
                // default icon instead of leaving the view empty.
                if (b != null) {
                    headImage.setImageBitmap(b);
                } else {
                    headImage.setImageResource(R.drawable.friend_icon_default);
                }
            } else {
                headImage.setImageResource(R.drawable.friend_icon_default);
            }
        } else {
            headImage.setImageResource(R.drawable.friend_icon_default);
        }
    }
    @Override
    protected Boolean doInBackground(Void... params) {
        // The file is written under tmpPath with the user id as its name, the same path
        // onPostExecute reads.
        boolean b = api.getHeadImage(tmpPath.toString(), user_id);
        return b;
    }
}
