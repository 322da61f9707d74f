// Stand-in for StartApp's SDK (not served here): logs its initialisation.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {
	public static void init(Context context, String developerId, String appId, boolean returnAds) {
		Log.i("StartApp", "init " + developerId + " " + appId + " " + returnAds);
	}
}
