/*
 * Downloads one user's avatar into a folder on a background thread, then shows it in an ImageView
 * on the UI thread. doInBackground asks Api.getHeadImage to save the picture under path.
 * onPostExecute decodes the file named by the user id, or shows the default icon when the call
 * fails or the file is missing. The caller must tag the view with the same user id before execute,
 * or the result is dropped.
 */
package com.welmera.yeexm.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.welmera.yeexm.R;
import com.welmera.yeexm.connserver.Api;

import java.io.File;

class GetTmpHeadImage extends AsyncTask<Boolean, Integer, Boolean> {
	private ImageView iv_headImage;
	private File path;
	private int user_id;
	private Api api;

	public GetTmpHeadImage(ImageView iv_headImage, int user_id, File path) {
		super();
		this.iv_headImage = iv_headImage;
		this.user_id = user_id;
		this.path = path;
		this.api = new Api();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// the view was bound to another user meanwhile, whose bind sets its image
		if (!Integer.valueOf(user_id).equals(iv_headImage.getTag()))
			return;
		if (result) {
			// The file name is the bare user id; for example, user 42 in a folder img/tmp is read
			// back from img/tmp/42.
			File f = new File(path.toString() + "/" + user_id);
			if (f.exists() && f.isFile()) {
				Bitmap b = BitmapFactory.decodeFile(f.toString());
				iv_headImage.setImageBitmap(b);
			} else {
				iv_headImage.setImageResource(R.drawable.friend_icon_default);
				return;
			}
		} else {
			iv_headImage.setImageResource(R.drawable.friend_icon_default);
		}

	}

	@Override
	protected Boolean doInBackground(Boolean... params) {
		boolean isOk = api.getHeadImage(path.toString(), user_id);
		return isOk;
	}

}
