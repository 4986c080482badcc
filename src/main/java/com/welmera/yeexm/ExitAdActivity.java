/*
 * Runs at app exit and either asks once for a store rating or shows an interstitial ad. onCreate
 * shows the rating dialog from quitSystem when it has not been shown yet, the app has run more
 * than once and more than a day has passed since the first recorded time. In every other case it
 * loads an interstitial with the unit id from getAdID. The ad is shown as soon as it loads;
 * closing it or a load failure finishes the activity and calls System.exit(0).
 */
package com.welmera.yeexm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.FindmeServices;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Date;

public class ExitAdActivity  extends Activity {

	private static final String LOG_TAG = "InterstitialSample";
	private InterstitialAd interstitialAd;

	private static final String[] AD_ID_LIST = {
		" ",
		" ",
		" "
		
	};

	/**
	 * Picks from AD_ID_LIST using the 1-based index in the app_id_index string resource, so index
	 * 2 gives AD_ID_LIST[1]. An index outside 1..length leaves adCode at its initial value, and a
	 * non-numeric resource makes Integer.valueOf throw.
	 */
	public String getAdID() {
		String adCode = "";
		int index = Integer.valueOf(getString(R.string.app_id_index));
		if (index >= 1 && index <= AD_ID_LIST.length) {
			adCode = AD_ID_LIST[index - 1];
		}
		Log.e("test", "getAdID " + adCode + " index " + index);
		return adCode;
	}

	public void loadInterstitial() {
		// Load an interstitial ad.
		AdRequest adRequest = new AdRequest.Builder().build();

		interstitialAd.loadAd(adRequest);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Ask for a rating once, after the first day of use; otherwise show an ad.
		int num = MyApp.getAppRunNum();
		long mTimer = FindmeServices.getMillis(new Date());
		// 24 × 3600 × 1000 = 86,400,000 ms, which is one day and still fits in an int before
		// widening.
		long validTimer = 24 * 3600 * 1000;
		// All three conditions must hold: the prompt has not been shown, the run count is above 1,
		// and now minus the first recorded time exceeds one day.
		if (!FindmeDataList.getFindmeDataList().isShow()&& num > 1&&(mTimer
				- FindmeDataList.getFindmeDataList().getFirstTimer() > validTimer)) {
			Log.e("test"," "+(mTimer- FindmeDataList.getFindmeDataList().getFirstTimer())+" num "+num+" "
		+FindmeDataList.getFindmeDataList().isShow());
			quitSystem();
		} else {
			Log.e(LOG_TAG, "onAdLoaded ming");
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getAdID());

			// Set the AdListener.
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					Log.e(LOG_TAG, "onAdLoaded");
				
					interstitialAd.show();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					Log.e(LOG_TAG, "onAdFailedToLoad");
					
					exit();
					// System.exit after finish ends the whole process, not just this activity.
					System.exit(0);
				}

				@Override
				public void onAdClosed() {
					Log.e(LOG_TAG, "onAdClosed");
					exit();
					// 结束进程
					System.exit(0);

				}
			});

			loadInterstitial();
		}
    	
	}

	private void exit() {

		finish();
	}

	@Override
	public void onBackPressed() {
		// Back only finishes this activity and does not call System.exit, unlike the ad callbacks.
		exit();

	}


	Button btn_yes;
	Button btn_no;
	private Dialog infoDialog = null;
	TextView tv_title;

	public void quitSystem() {
		final String packagename = getPackageName();
		// The flag is set and saved before the dialog appears, so closing the dialog either way
		// still counts as shown.
		FindmeDataList.getFindmeDataList().setShow(true);
		FindmeDataList.SaveObjectData();
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.dialog_info, null);
		RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_view);

		infoDialog = new Dialog(this, R.style.loading_dialog);
		infoDialog.setContentView(layout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		infoDialog.getWindow().setWindowAnimations(R.style.AnimationDialog);
		tv_title = (TextView) layout.findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.txt_rate));
		btn_yes = (Button) layout.findViewById(R.id.btn_yes);
		btn_no = (Button) layout.findViewById(R.id.btn_no);
		btn_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Opens the store details page for this app's own package through a market URI,
				// then closes the dialog and the activity.
				Intent marketIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + packagename));
				startActivity(marketIntent);
				infoDialog.dismiss();
				exit();
				
			}
		});
		btn_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				infoDialog.dismiss();
				exit();
				

			}
		});
		
		infoDialog.show();

	}
}
