/*
 * Downloads a user's head image in the background and shows it in an ImageView. doInBackground
 * asks the server to save the image into the given directory and returns whether that succeeded.
 * onPostExecute then decodes the file named after the user id on the main thread. It falls back to
 * the default friend icon when the download fails or the file is missing.
 */
package com.welmera.yeexm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.welmera.yeexm.connserver.Api;

import java.io.File;

class GetRequestHeadImageAsyncTask extends AsyncTask<Void, Void, Boolean> {

	private Api api;
	private int user_id;
	private ImageView headImageView;
	private File file;

	public GetRequestHeadImageAsyncTask(int user_id, ImageView headImageView, File path) {
		this.user_id = user_id;
		this.headImageView = headImageView;
		file = path;
		api = new Api();
	}

	@Override
	protected void onPostExecute(Boolean result) {

		if (result) {
			// Reads the image from the directory path plus "/" plus the user id, so for user 42 in
			// dir it reads dir/42.
			File user_Head_Image = new File(file.toString() + "/" + user_id);
			if (user_Head_Image.exists() && user_Head_Image.isFile()) {
				Bitmap b = BitmapFactory.decodeFile(user_Head_Image.toString());
				headImageView.setImageBitmap(b);
			} else
				headImageView.setImageResource(R.drawable.friend_icon_default);
		} else {
			headImageView.setImageResource(R.drawable.friend_icon_default);
		}

	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean b = api.getHeadImage(file.toString(), user_id);
		return b;
	}

}
