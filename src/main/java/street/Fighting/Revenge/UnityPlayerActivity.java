/*
 * Hosts a Unity player as the whole screen and turns calls to public methods named after game
 * events (gameOver, pause, shop, exit and others) into ads, store pages or dialogs; each of those
 * methods ignores its int argument. onCreate must run first, because it opens the shared
 * preferences and creates and starts loading every ad object that later methods use. Most ad
 * helpers post their work to the UI thread and start a fresh load right after each show, so the
 * next request finds an ad ready. Two flags steer the choices: xtad_flag, set when XTAD finishes
 * loading, and a rating flag kept in preferences.
 */
package street.Fighting.Revenge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;
import com.xt.ads.game.XTAD;

import street.Fighting.ExitDial.JiFenExit;

public class UnityPlayerActivity extends Activity {
	protected UnityPlayer mUnityPlayer;

	/**
	 * Built with the activity as context during construction; loaded in onCreate and reloaded
	 * after each show in showstartapp.
	 */
	public StartAppAd startAppAd = new StartAppAd(this);
	public StartAppAd startApp_rewardedVideo = new StartAppAd(this);// video
	private RelativeLayout parentLayout;// banner layout
	private AdView adView; // banner view

	/**
	 * A primary and fallback pair: showadmob shows the first of these two that has loaded.
	 */
	public InterstitialAd mInterstitial01;
	public InterstitialAd mInterstitial02;
	/**
	 * A second primary and fallback pair, used the same way by showrewardedVideoUI.
	 */
	public InterstitialAd mInterstitial_video;// admob video
	public InterstitialAd mVideo;

	UnityPlayerActivity m_activity;

	// JiFen Wall
	JiFenExit jf_kungfu;

	/**
	 * jfnew is passed as both string arguments of the XTAD constructor, while jf_url goes to
	 * JiFenExit.
	 */
	String jfnew = "http://offers.example/api/a.php?cid=007010";
	String jfall = "http://offers.example/api/a.php?cid=007010";
	String jf_url = "http://offers.example/api/a.php?cid=003015";

	public static final String SHARED_MAIN_XML = "main.xml";
	public static final String SHARED_MAIN = "main";
	public static final String KEY_IF_RATING = "rating";
	/**
	 * Null until onCreate assigns it, so exit and RateExit depend on onCreate having run.
	 */
	private static SharedPreferences mShared_kung = null;
	private static Handler mHandler = new Handler();
	private static boolean mShowSignInDialog = false;

	XTAD xtad;
	/**
	 * Static and never reset here, so once set it stays true for later instances of this activity
	 * in the same process.
	 */
	private static boolean xtad_flag = false;

	public Message message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBX_8888);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		// Focus goes to the Unity view so key events reach it.
		mUnityPlayer.requestFocus();

		mShared_kung = getSharedPreferences(SHARED_MAIN,
				Activity.MODE_PRIVATE);

		// init start
		StartAppSDK.init(this, "STARTAPP_DEVELOPER_ID", "STARTAPP_APP_ID", true);
		startAppAd.loadAd();
		// inter start
		mInterstitial01 = new InterstitialAd(this);
		mInterstitial01.setAdUnitId("ADMOB_INTERSTITIAL_UNIT_ID_1");
		mInterstitial01.loadAd(new AdRequest.Builder().build());
		// inter end

		// inter start
		mInterstitial02 = new InterstitialAd(this);
		mInterstitial02.setAdUnitId("ADMOB_INTERSTITIAL_UNIT_ID_2");
		mInterstitial02.loadAd(new AdRequest.Builder().build());
		// inter end

		// video start
		mInterstitial_video = new InterstitialAd(this);
		mInterstitial_video.setAdUnitId("ADMOB_VIDEO_UNIT_ID_1");
		mInterstitial_video.loadAd(new AdRequest.Builder().build());
		// video end

		mVideo = new InterstitialAd(this);
		mVideo.setAdUnitId("ADMOB_VIDEO_UNIT_ID_2");
		mVideo.loadAd(new AdRequest.Builder().build());

		// Jifen Start
		jf_kungfu = new JiFenExit(this, jf_url);
		jf_kungfu.addJFQ();
		// Jifen end

		// XTAD Start
		xtad = new XTAD(this, jfnew, jfnew);
		xtad.setDownAllAtStart(false);
		// The listener is registered before start() so the load result is sure to set xtad_flag,
		// which showxtadsss checks.
		xtad.setResultForDown(new XTAD.resultForDown() {

			@Override
			public void loadFinsh() {
				xtad_flag = true;
			}
		});

		xtad.start();
		// XTAD end

	}

	// Quit Unity
	@Override
	protected void onDestroy() {
		// Unity is shut down before the activity finishes its own teardown.
		mUnityPlayer.quit();
		super.onDestroy();
	}

	// Pause Unity
	@Override
	protected void onPause() {
		// Pause is passed on to Unity, StartApp and the analytics agent; onResume mirrors the same
		// three calls.
		super.onPause();
		mUnityPlayer.pause();

		startAppAd.onPause();
		MobclickAgent.onPause(this);

	}

	// Resume Unity
	@Override
	protected void onResume() {
		super.onResume();
		mUnityPlayer.resume();
		startAppAd.onResume();
		
		MobclickAgent.onResume(this);
	}

	// call when device setting changes
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	/**
	 * Among these handlers, gameOver, pass, restart, shop and pause always go to showadsUI;
	 * startbutton gets a 4-in-10 chance through showadsUI02; start uses the XTAD, AdMob or
	 * StartApp choice; resume does nothing.
	 */
	public void gameOver(int num) {
		showadsUI();
	}

	public void startbutton(int num) {
		showadsUI02();
	}

	public void pass(int num) {
		showadsUI();
	}

	public void restart(int num) {
		showadsUI();
	}

	public void resume(int num) {
	}

	public void shop(int num) {
		showadsUI();
	}

	public void start(int num) {
		showXtadsUI();
	}

	public void pause(int num) {
		showadsUI();
	}

	public void playVedio(int num) {
		showrewardedVideoUI();
	}

	public void playVedio2(int num) {
		showrewardedVideoUI();
	}

	/**
	 * Tries the first video interstitial, then the fallback. If neither has loaded, only a toast
	 * appears and Unity gets no message. The try covers only posting the Runnable, because its
	 * body runs later on the UI thread.
	 */
	private void showrewardedVideoUI() {
		try {
			runOnUiThread(new Runnable() {
				public void run() {

					if (mInterstitial_video.isLoaded()) {
						mInterstitial_video.show();
						mInterstitial_video.loadAd(new AdRequest.Builder()
								.build());
						// Both messages go to the Unity object named ShowVedioWindow as soon as
						// show() returns, without waiting for the ad to close.
						UnityPlayer.UnitySendMessage("ShowVedioWindow",
								"LoadVedioSeccessFromJava", "true");
						UnityPlayer.UnitySendMessage("ShowVedioWindow",
								"ReliveFromJava", "true");

					} else if (!mInterstitial_video.isLoaded()
							&& mVideo.isLoaded()) {
						mVideo.show();
						mVideo.loadAd(new AdRequest.Builder().build());
						UnityPlayer.UnitySendMessage("ShowVedioWindow",
								"LoadVedioSeccessFromJava", "true");
						UnityPlayer.UnitySendMessage("ShowVedioWindow",
								"ReliveFromJava", "true");
					} else {
						Toast.makeText(UnityPlayerActivity.this,
								"Failed To Loading Video Ads", Toast.LENGTH_SHORT)
								.show();

					}

				}
			});

		} catch (Exception e) {
			Log.e("", "购买过程发送异常", e);
		}
	}

	public void moreGame(int num) {
		showmoregameUI();
	}

	public void moreGame2(int num) {
		showmoregameUI();
	}

	public void showmoregameUI() {
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					MoreGames();
				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Opens the developer page on Google Play through whatever app handles the https view intent.
	 */
	public void MoreGames() {

		Uri uri = Uri
				.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);

		startActivity(it);

	}

	public void Test() {
		try {
			runOnUiThread(new Runnable() {
				public void run() {

					Toast.makeText(UnityPlayerActivity.this,
							"-----------------", Toast.LENGTH_SHORT).show();
				}
			});

		} catch (Exception e) {
			Log.e("djjd", "error", e);
		}
	}

	public void Test1111() {
		try {
			runOnUiThread(new Runnable() {
				public void run() {

					Toast.makeText(UnityPlayerActivity.this,
							"111111111111111111", Toast.LENGTH_SHORT).show();
				}
			});

		} catch (Exception e) {
			Log.e("djjd", "error", e);
		}
	}

	/**
	 * runOnUiThread runs the task at once if called on the UI thread; otherwise it queues the task
	 * there. Ad display in these wrappers always happens on the UI thread.
	 */
	public void showadsUI() {
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					showadmob();
				}
			});
		} catch (Exception e) {
			Log.e("djjd", "error", e);
		}
	}

	/**
	 * Does the same as showadsUI02.
	 */
	public void showadsUI_map() {
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					showadmob02();
				}
			});
		} catch (Exception e) {
			Log.e("djjd", "error", e);
		}
	}

	public void showadsUI02() {
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					showadmob02();

				}
			});
		} catch (Exception e) {
			Log.e("djjd", "error", e);
		}
	}

	private void showXtadsUI() {
		try {
			runOnUiThread(new Runnable() {
				public void run() {

					showxtadsss();

				}
			});
		} catch (Exception e) {
			Log.e("djjd", "error", e);
		}
	}

	/**
	 * Shows the ad, then starts loading the next one.
	 */
	public void showstartapp() {
		startAppAd.showAd();
		startAppAd.loadAd();

	}

	// once XTAD is loaded: XTAD dialog 7 times in 10, AdMob otherwise
	public void showxtadsss() {
		// Until XTAD reports its load, every call falls back to StartApp.
		if (xtad_flag) {
			// Gives an integer from 1 to 10, so number < 8 covers 1 to 7, which is 7 of 10 outcomes.
			int number = (int) (Math.random() * 10 + 1);
			if (number < 8) {
				xtad.showDialog();
			} else {
				showadmob();
			}
		} else {
			showstartapp();
		}

	}

	// shows an interstitial 4 times in 10
	public void showadmob02() {
		// With Math.random() at 0.37, 3.7 + 1 = 4.7 truncates to 4 and an ad shows; with 0.42 it
		// gives 5 and nothing happens.
		int number = (int) (Math.random() * 10 + 1);
		if (number < 5) {
			showadmob();
		}

	}

	/**
	 * If neither interstitial has loaded, nothing is shown and no reload is started.
	 */
	public void showadmob() {

		if (mInterstitial01.isLoaded()) {
			mInterstitial01.show();
			mInterstitial01.loadAd(new AdRequest.Builder().build());
		} else if (!mInterstitial01.isLoaded() && mInterstitial02.isLoaded()) {
			mInterstitial02.show();
			mInterstitial02.loadAd(new AdRequest.Builder().build());
		}
	}

	/**
	 * Once RateExit has stored the rating flag, each later exit shows the JiFenExit screen instead
	 * of the rate dialog.
	 */
	public void exit(int num) {
		if (mShared_kung.getBoolean(KEY_IF_RATING, false)) {
			JF_UI();
		} else {
			ExitUI();
		}
	}

	public void ExitUI() {
		try {
			runOnUiThread(new Runnable() {
				public void run() {

					RateDialog();

				}
			});
		} catch (Exception e) {
			Log.e("ExitUI", "error", e);
		}
	}

	public void JF_UI() {
		try {
			runOnUiThread(new Runnable() {
				public void run() {

					jf_kungfu.showMore();

				}
			});
		} catch (Exception e) {
			Log.e("JF_UI", "error", e);
		}
	}

	/**
	 * Both buttons finish the activity; only "Rate Now", set as the negative button, goes through
	 * RateExit and sets the flag.
	 */
	public void RateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.five_star1);
		builder.setTitle("Rate");
		builder.setMessage("If you like this game, please give us a good rating, thanks!");

		builder.setPositiveButton("Maybe Later",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});

		builder.setNegativeButton("Rate Now",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						RateExit();
						finish();
					}
				});

		builder.create().show();

	}

	public void RateExit() {
		// commit() writes the flag synchronously, so it is stored before the store opens and
		// finish() runs.
		SharedPreferences.Editor editor = mShared_kung.edit();
		editor.putBoolean(KEY_IF_RATING, true);
		editor.commit();
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		// Names the Play Store component explicitly, so the market URI opens in that app instead
		// of a chooser.
		it.setClassName("com.android.vending",
				"com.android.vending.AssetBrowserActivity");
		// Starts the store in a new task, separate from the game's task.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// ACTION_MULTIPLE events go straight to Unity. Other key events take normal dispatch,
		// which reaches onKeyDown and onKeyUp, and these also hand them to Unity.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch and generic motion events are all forwarded, and Unity's injectEvent result is
		// reported as whether they were handled.
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}
}
