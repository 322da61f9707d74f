// Stand-in for Umeng's analytics agent (not served here): logs the session's pauses and resumes.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static void onPause(Context context) {
		Log.i("Umeng", "onPause");
	}

	public static void onResume(Context context) {
		Log.i("Umeng", "onResume");
	}
}
