// Stand-in for StartApp's interstitial (not served here): logs each call.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppAd {
	public StartAppAd(Context context) {
	}

	public void loadAd() {
		Log.i("StartApp", "loadAd");
	}

	public void showAd() {
		Log.i("StartApp", "showAd");
	}

	public void onPause() {
		Log.i("StartApp", "onPause");
	}

	public void onResume() {
		Log.i("StartApp", "onResume");
	}
}
