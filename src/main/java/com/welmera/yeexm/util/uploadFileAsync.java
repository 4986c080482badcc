/*
 * Uploads a local image in the background when the file exists and a last FindmeData record is
 * present. It sends the file through FindmeServices.updateMarker under the name deviceId + ".png"
 * and saves whether the upload succeeded; nothing is reported back to a caller.
 */
package com.welmera.yeexm.util;

import android.os.AsyncTask;

import java.io.File;

public class uploadFileAsync extends AsyncTask<String, Integer, Object>
{

	public uploadFileAsync()
	{
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(String... strings)
	{

		String sourceFileUri = strings[0];

		File f = new File(sourceFileUri);
		if (!f.exists())
			return null;

		FindmeData findmeData = FindmeDataList.getLastFindmeData();

		if (findmeData != null)
		{
			String fileUrl =
					FindmeDataList.getFindmeDataList().getDeviceId() + ".png";

			FindmeServices.getDataUrl();
			String status = FindmeServices.updateMarker(sourceFileUri, fileUrl);

			// Boolean.valueOf gives true only for "true", ignoring case; any other status, null
			// included, stores false before the save.
			findmeData.isUpload = Boolean.valueOf(status);
			FindmeData.SaveObject();
		}

		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
	}

	@Override
	protected void onPostExecute(Object resultList)
	{
	}
}
