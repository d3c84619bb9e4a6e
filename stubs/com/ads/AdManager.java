package com.ads;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the ad service, which is not rebuilt here: it shows no ad and only logs that ads
 * were started for the activity.
 */
public class AdManager {
	public static void initAds(Activity activity) {
		Log.i("AdManager", "ads started for " + activity.getLocalClassName());
	}
}
