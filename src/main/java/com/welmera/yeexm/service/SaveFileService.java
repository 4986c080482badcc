/*
 * IntentService wrapper around one static save call. Intents are handled one at a time on a single
 * worker thread, so two saves never run at once.
 */
package com.welmera.yeexm.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.welmera.yeexm.util.FindmeDataList;

/**
 * Writes the shared FindmeDataList to its file (FindmeDataList.SaveToFile) on a worker thread,
 * once per start; FindmeDataList.SaveObjectData starts it. Stops itself when no start is left.
 */
public class SaveFileService extends IntentService {

	/**
	 * The name labels the worker thread.
	 */
	public SaveFileService() {
		super("SaveFileService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d("SaveFileService", "saving FindmeDataList");
		FindmeDataList.SaveToFile();
	}
}
