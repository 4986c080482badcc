/*
 * Shows one user from the list extra, with alias, name and head image, and sends that user a
 * friend request when the button is pressed. The click starts SendInvteFriendRequest, whose result
 * code comes back through handler. Codes 256 and 257 show a message and close the screen; 258
 * shows a failure and keeps it open for another try. The head image is read from a per-id file, or
 * fetched by GetRequestHeadImageAsyncTask when that file is absent.
 */
package com.welmera.yeexm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmera.yeexm.layout.DialogWait;
import com.welmera.yeexm.util.FindmeDataList;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SendrequestActivity extends MyActivity {
	private ImageView iv_headimage;
	private TextView tv_useralias;
	private TextView tv_userid;
	private Button btn_send;
	
	private int user_id;
	private String user_name;
	private String user_alias;
	
	FindmeDataList fdList;

	String path = MyApp.strParentFolder + "/img/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendrequest);

		Intent i = getIntent();
		// Expects the first element of list to be a list of maps, and uses only the first map's
		// id, name and alias; id must be a decimal integer or parseInt throws.
		ArrayList <Parcelable> userList = i.getExtras().getParcelableArrayList("list");
		@SuppressWarnings("unchecked")
		List<Map<String, String>>user = (List <Map<String, String>>)userList.get(0);
		
		user_id = Integer.parseInt(user.get(0).get("id"));
    	user_name = user.get(0).get("name");
    	user_alias = user.get(0).get("alias");
    	
		fdList = FindmeDataList.getFindmeDataList();
		
		// initView must come first, because initVar fills those views and sets the button
		// listener.
		initView();
		initVar();

	}
	@Override
	protected void onResume() {
		super.onResume();
	    MobclickAgent.onResume(this);
	      }

	     @Override
	    protected void onPause() {
	        super.onPause();
	        MobclickAgent.onPause(this);
	    }

	private void initVar() {
		tv_useralias.setText(user_alias);
		// The user's name goes into the view named tv_userid.
		tv_userid.setText(user_name);

		initHeadImage();

		btn_send.setOnClickListener(sendInvite);
	}

	private View.OnClickListener sendInvite = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DialogWait d = new DialogWait(SendrequestActivity.this,
					R.style.theme_simple_dialog,
					getString(R.string.send_requesting));
			// Each click makes a new dialog and task, since an AsyncTask can be executed only
			// once.
			SendInvteFriendRequest send = new SendInvteFriendRequest(handler,
					fdList, d, user_id);
			send.execute();
		}
	};

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 256:
				Toast.makeText(getApplicationContext(),
						getString(R.string.show_send_invite_ok),
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 257:
				Toast.makeText(getApplicationContext(),
						getString(R.string.wait_verify_again),
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 258:
				Toast.makeText(getApplicationContext(),
						getString(R.string.wait_verify_failed),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	private void initHeadImage() {
		// Cached head images live in a tmp folder under path, one file per user id with no
		// extension.
		File tmpFolder = new File(path + "/tmp");
		if (!tmpFolder.exists() && !tmpFolder.isDirectory()) {
			tmpFolder.mkdir();
		}

		File user_headImage = new File(tmpFolder.toString() + "/" + user_id);
		if (user_headImage.exists() && user_headImage.isFile()) {
			Bitmap headImage = BitmapFactory.decodeFile(user_headImage.toString());
			iv_headimage.setImageBitmap(headImage);
		} else {
			// download head_image 以id为name命名
			GetRequestHeadImageAsyncTask get = new GetRequestHeadImageAsyncTask(
					user_id, iv_headimage, tmpFolder);
			get.execute();
		}
	}

	private void initView() {
		iv_headimage = (ImageView) this.findViewById(R.id.iv_headimage);
		tv_useralias = (TextView) this.findViewById(R.id.tv_useralias);
		tv_userid = (TextView) this.findViewById(R.id.tv_userid);
		btn_send = (Button) this.findViewById(R.id.btn_send);
	}
	
}
