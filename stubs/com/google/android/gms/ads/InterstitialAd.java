// Stand-in for AdMob's interstitial (play-services-ads is not served here): a load makes it loaded, a show logs and uses it up.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private String adUnitId;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		// This loads at once, unlike AdMob, which loads asynchronously.
		loaded = true;
		Log.i("AdMob", "loadAd " + adUnitId);
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		Log.i("AdMob", "show " + adUnitId);
		loaded = false;
	}
}
