// Stand-in for the XTAD ad SDK (not served here): start() reports its load, showDialog() logs.
package com.xt.ads.game;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class XTAD {
	public interface resultForDown {
		void loadFinsh();
	}

	private final String url;
	private boolean downAllAtStart;
	private resultForDown result;

	public XTAD(Activity activity, String url, String moreUrl) {
		this.url = url;
	}

	public void setDownAllAtStart(boolean downAllAtStart) {
		this.downAllAtStart = downAllAtStart;
	}

	public void setResultForDown(resultForDown result) {
		this.result = result;
	}

	// With downAllAtStart the load is reported at once, else once start() has returned.
	public void start() {
		Log.i("XTAD", "start " + url);
		if (downAllAtStart) {
			result.loadFinsh();
		} else {
			new Handler(Looper.getMainLooper()).post(result::loadFinsh);
		}
	}

	public void showDialog() {
		Log.i("XTAD", "showDialog");
	}
}
