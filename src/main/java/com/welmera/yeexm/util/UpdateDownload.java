/*
 * Downloads an installer from the server into the app folder on a worker thread while a dialog
 * shows progress, then starts the package installer and ends the process. downLoad shows the
 * dialog and then starts the thread. The thread reports through updateHandler with code 1 for
 * progress, 2 for done and 3 for failure, and the dialog, progress bar and install steps all run
 * on the handler's thread. Closing the dialog clears isCanDownload, which stops the copy loop
 * after its current chunk.
 */
package com.welmera.yeexm.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welmera.yeexm.MyApp;
import com.welmera.yeexm.R;
import com.welmera.yeexm.connserver.Api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateDownload
{
	private MaterialDialog dialog;

	/**
	 * Set to false by the dialog's dismiss listener and checked by the download loop after each
	 * write.
	 */
	private boolean isCanDownload = true;

	private String localSaveFilePath;
	private String serverFilePath;
	private ProgressBar progressBar;
	/**
	 * Percent written by the worker and shown by handler case 1; 51200 of 102400 bytes gives 50.
	 */
	private int progress = 0;
	private Thread downloadThread;

	private Context context;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so
	 * UpdateDownload must be created on the main thread for its dialog and progress bar calls.
	 */
	private Handler updateHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				progressBar.setProgress(progress);
				break;
			case 2:
				Log.e("prepare install", "prepare");
				// Dismissing also fires the listener that clears isCanDownload, which has no
				// effect because the loop has already ended.
				dialog.dismiss();
				installApk();
				break;
			case 3:
				dialog.dismiss();
				Toast.makeText(context, R.string.webservice_fail, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private Runnable downApkRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				URL url = new URL(serverFilePath);
				HttpURLConnection connection =
						(HttpURLConnection) url.openConnection();
				connection.connect();
				int lengh = connection.getContentLength();
				InputStream is = connection.getInputStream();
				File path = new File(MyApp.strParentFolder);
				// mkdir creates only the last folder level of the path.
				if (!path.exists())
				{
					path.mkdir();
				}
				File file = new File(localSaveFilePath);
				FileOutputStream fos = new FileOutputStream(file);
				int count = 0;
				byte[] buffer = new byte[1024];
				// The loop reads 1024-byte chunks and recomputes the percent after each read. A
				// read that returns zero or less ends it and sends code 2.
				while (true)
				{
					int numread = is.read(buffer);
					count += numread;
					progress = (int) (((float) count / lengh) * 100);
					updateHandler.sendEmptyMessage(1);
					if (numread <= 0)
					{
						updateHandler.sendEmptyMessage(2);
						break;
					}
					fos.write(buffer, 0, numread);
					// A cancel leaves the partly written file and sends neither code 2 nor code 3,
					// so nothing is installed.
					if (!isCanDownload)
						break;
				}
				fos.close();
				is.close();
			} catch (MalformedURLException e)
			{
				e.printStackTrace();
				// Failures send code 3, which closes the dialog and shows the webservice_fail
				// toast.
				updateHandler.sendEmptyMessage(3);
			} catch (IOException e)
			{
				e.printStackTrace();
				updateHandler.sendEmptyMessage(3);
			}
		}
	};

	public UpdateDownload(Context _context, String _installFilePath)
	{
		context = _context;

		// The server and local paths share the same relative name: "app.apk" is fetched from
		// Api.ServerLink + "app.apk" and saved as strParentFolder + "/app.apk".
		serverFilePath = Api.ServerLink + _installFilePath;
		Log.e("serverFilePath", serverFilePath);
		localSaveFilePath =
				MyApp.strParentFolder + "/" + _installFilePath;
		Log.e("localSaveFilePath", localSaveFilePath);
	}

	public void downLoad()
	{
		Log.e("UpdateDownload", "Start Download");
		openDownloadDialog();
	}

	private void openDownloadDialog()
	{
		int color = Color.parseColor("#58658b");
		dialog = new MaterialDialog(context, false);
		dialog.setTitle(context.getString(R.string.Version_update));
		dialog.setTitleColor(color);

		View view =
				LayoutInflater.from(context).inflate(R.layout.swupdate_view,
						null);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		dialog.setContentView(view);
		dialog.setNegativeButton(context.getString(R.string.btn_cancel),
				new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
					}
				});
		dialog.setNegativeButtonTextColor(color);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{

			@Override
			public void onDismiss(DialogInterface arg0)
			{
				isCanDownload = false;
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event)
			{
				// The back key is consumed, so only the Cancel button closes the dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				return false;
			}
		});
		dialog.show();
		// The thread starts after progressBar is assigned and the dialog is shown, so case 1
		// always finds the bar set.
		downloadAPK();
	}

	private void downloadAPK()
	{
		downloadThread = new Thread(downApkRunnable);
		downloadThread.start();
	}

	private void installApk()
	{
		File apkfile = new File(localSaveFilePath);
		if (!apkfile.exists())
		{
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		context.startActivity(i);
		System.exit(0);
	}

}
