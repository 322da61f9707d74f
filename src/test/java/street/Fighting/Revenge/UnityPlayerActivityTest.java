/*
 * Launches UnityPlayerActivity under Robolectric and checks what it asks of Unity, the ad SDKs and
 * the offer wall, read from the log lines the stub SDKs and JiFenExit write. A local HTTP server,
 * started once per class, answers every request with the static offers string. launch() points
 * jf_url at that server and waits for the loader's result. Tests that count calls clear ShadowLog
 * after launch, so they see only the lines written by the calls under test.
 */
package street.Fighting.Revenge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
	static HttpServer server;
	/**
	 * Volatile because the server's handler thread reads it while tests write it. "[]" gives an
	 * empty offer list, and being static, a value set by exitAfterRating() stays for later
	 * launches.
	 */
	static volatile String offers = "[]";

	@BeforeClass
	public static void startOfferServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = offers.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@AfterClass
	public static void stopOfferServer() {
		server.stop(0);
	}

	ActivityController<UnityPlayerActivity> controller;

	UnityPlayerActivity launch() throws Exception {
		controller = Robolectric.buildActivity(UnityPlayerActivity.class);
		controller.get().jf_url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		UnityPlayerActivity activity = controller.setup().get();
		// Polls for at most 500 × 10 ms = 5 s until JiFenExit logs either outcome, then returns
		// regardless. A later launch in the same test with no ShadowLog clear returns at once.
		for (int i = 0; i < 500 && logs("JiFenExit").isEmpty(); i++) {
			Thread.sleep(10);
		}
		return activity;
	}

	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	static int count(String tag, String message) {
		return Collections.frequency(logs(tag), message);
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void setXtadFlag(boolean value) throws Exception {
		// setBoolean(null, ...) works only because xtad_flag is static, and being static, its
		// value outlives each activity.
		java.lang.reflect.Field flag = UnityPlayerActivity.class.getDeclaredField("xtad_flag");
		flag.setAccessible(true);
		flag.setBoolean(null, value);
	}

	@Test
	public void launchShowsUnityAndLoadsTheAds() throws Exception {
		UnityPlayerActivity activity = launch();
		assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
		assertTrue(logs("StartApp").containsAll(List.of("init STARTAPP_DEVELOPER_ID STARTAPP_APP_ID true", "loadAd")));
		for (String unit : new String[] {"INTERSTITIAL_UNIT_ID_1", "INTERSTITIAL_UNIT_ID_2", "VIDEO_UNIT_ID_1", "VIDEO_UNIT_ID_2"}) {
			assertEquals(1, count("AdMob", "loadAd ADMOB_" + unit));
		}
		assertEquals(1, logs("XTAD").size());
	}

	@Test
	public void lifecycleReachesUnityAdsAndAnalytics() throws Exception {
		launch();
		ShadowLog.clear();
		Configuration landscape = new Configuration();
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.pause().resume().configurationChange(landscape).windowFocusChanged(false).destroy();
		assertEquals(List.of("onPause", "onResume"), logs("StartApp"));
		assertEquals(List.of("onPause", "onResume"), logs("Umeng"));
		// Only the first three and the last two Unity lines are checked, and
		// Configuration.toString() writes "land" for a landscape orientation.
		List<String> unity = logs("UnityPlayer");
		assertEquals(List.of("pause", "resume"), unity.subList(0, 2));
		assertTrue(unity.get(2).startsWith("configurationChanged") && unity.get(2).contains("land"));
		assertEquals(List.of("windowFocusChanged false", "quit"), unity.subList(unity.size() - 2, unity.size()));
	}

	@Test
	public void inputReachesUnity() throws Exception {
		UnityPlayerActivity activity = launch();
		ShadowLog.clear();
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		// This constructor makes an ACTION_MULTIPLE key event carrying "ab", the third event
		// logged.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0)));
		assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
		assertTrue(activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0)));
		List<String> unity = logs("UnityPlayer");
		// The stub's injectEvent logs each event once and returns true, so five dispatches must
		// give five lines.
		assertEquals(5, unity.size());
		assertTrue(unity.get(2).contains("ACTION_MULTIPLE") && unity.get(4).contains("ACTION_HOVER_MOVE"));
	}

	@Test
	public void exitBeforeRatingAsksForARating() throws Exception {
		UnityPlayerActivity activity = launch();
		// No "rating" preference exists yet, so exit shows the rating dialog with the five-star
		// icon.
		activity.exit(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ImageView icon = dialog.findViewById(android.R.id.icon);
		assertEquals(R.drawable.five_star1, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// Here the negative button rates: it stores rating=true, opens the store page and
		// finishes.
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.getSharedPreferences("main", 0).getBoolean("rating", false));
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=street.Fighting.Revenge", store.getDataString());
		assertEquals("com.android.vending.AssetBrowserActivity", store.getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// Clearing "main" restores the unrated state, so the next exit asks again, and its
		// positive button must only finish.
		activity.getSharedPreferences("main", 0).edit().clear().commit();
		UnityPlayerActivity later = launch();
		later.exit(0);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(later.isFinishing());
		assertFalse(later.getSharedPreferences("main", 0).contains("rating"));
		assertNull(shadowOf(later).getNextStartedActivity());
	}

	AlertDialog exitAfterRating(String answer) throws Exception {
		offers = answer;
		UnityPlayerActivity activity = launch();
		// Rating is stored after launch but before exit, so exit skips the rating dialog.
		activity.getSharedPreferences("main", 0).edit().putBoolean("rating", true).commit();
		activity.exit(0);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void exitAfterRatingShowsTheOfferWall() throws Exception {
		AlertDialog dialog = exitAfterRating("[{\"name\":\"One\",\"url\":\"http://a.test/1\"},{\"name\":\"Two\",\"url\":\"http://a.test/2\"}]");
		assertArrayEquals(new String[] {"One", "Two"}, shadowOf(dialog).getItems());
		shadowOf(dialog).clickOnItem(1);
		assertEquals("http://a.test/2", shadowOf(controller.get()).getNextStartedActivity().getDataString());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void exitWithAnUnreadableOfferServerStillAsksToExit() throws Exception {
		// "not json" makes the loader's JSONArray parse fail, so no offers are published and the
		// dialog falls back to a message.
		AlertDialog dialog = exitAfterRating("not json");
		assertEquals("Do you want to exit?", shadowOf(dialog).getMessage().toString());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(controller.get().isFinishing());
	}

	/**
	 * Exact lines the InterstitialAd stub logs when unit one or two is shown.
	 */
	static final String SHOW_1 = "show ADMOB_INTERSTITIAL_UNIT_ID_1", SHOW_2 = "show ADMOB_INTERSTITIAL_UNIT_ID_2";

	@Test
	public void interstitialHooksShowUnitOneThenTwoThenNothing() throws Exception {
		UnityPlayerActivity activity = launch();
		// Each hook must show unit one while it is loaded, then unit two, then nothing. In the
		// stub a show clears isLoaded and loadAd sets it, so the loadAd line after SHOW_1 shows
		// the activity reloading unit one at once.
		for (Runnable hook : new Runnable[] {() -> activity.gameOver(0), () -> activity.pass(0),
				() -> activity.restart(0), () -> activity.shop(0), () -> activity.pause(0)}) {
			ShadowLog.clear();
			hook.run();
			assertEquals(List.of(SHOW_1, "loadAd ADMOB_INTERSTITIAL_UNIT_ID_1"), logs("AdMob"));
			// Using unit one up directly forces the next hook call onto unit two.
			activity.mInterstitial01.show();
			hook.run();
			assertEquals(1, count("AdMob", SHOW_2));
			assertTrue(activity.mInterstitial02.isLoaded());
			activity.mInterstitial02.show();
			ShadowLog.clear();
			hook.run();
			assertTrue(logs("AdMob").isEmpty());
			// Reloading both restores the start state for the next hook.
			activity.mInterstitial01.loadAd(null);
			activity.mInterstitial02.loadAd(null);
		}
		ShadowLog.clear();
		activity.resume(0);
		assertTrue(logs("AdMob").isEmpty());
	}

	@Test
	public void startbuttonAndMapShowAnInterstitialFourCallsInTen() throws Exception {
		UnityPlayerActivity activity = launch();
		ShadowLog.clear();
		// Each call shows at most one interstitial. At four in ten, 200 calls expect about 80, and
		// the 40 to 120 window allows for chance.
		for (int i = 0; i < 200; i++) {
			int before = count("AdMob", SHOW_1);
			if (i % 2 == 0) activity.startbutton(0); else activity.showadsUI_map();
			assertTrue(count("AdMob", SHOW_1) - before <= 1);
		}
		int shown = count("AdMob", SHOW_1);
		assertTrue("shown " + shown, shown > 40 && shown < 120);
		assertEquals(0, count("AdMob", SHOW_2));
	}

	@Test
	public void startShowsStartAppUntilXtadLoadsThenXtadSevenInTen() throws Exception {
		// The flag is cleared before launch. The first loop then expects no StartApp show, so
		// launch must turn the flag on.
		setXtadFlag(false);
		UnityPlayerActivity activity = launch();
		ShadowLog.clear();
		for (int i = 0; i < 200; i++) activity.start(0);
		assertEquals(0, count("StartApp", "showAd"));
		int xtad = count("XTAD", "showDialog");
		// Seven in ten of 200 is 140, and the 100 to 180 window allows for chance. Every other
		// call must show one AdMob interstitial, from unit one or unit two.
		assertTrue("xtad " + xtad, xtad > 100 && xtad < 180);
		assertEquals(200 - xtad, count("AdMob", SHOW_1) + count("AdMob", SHOW_2));

		setXtadFlag(false);
		ShadowLog.clear();
		activity.start(0);
		assertEquals(List.of("showAd", "loadAd"), logs("StartApp"));
		assertTrue(logs("XTAD").isEmpty() && logs("AdMob").isEmpty());
	}

	@Test
	public void rewardedVideoPlaysUnitOneThenTwoElseToasts() throws Exception {
		UnityPlayerActivity activity = launch();
		List<String> told = List.of("UnitySendMessage ShowVedioWindow LoadVedioSeccessFromJava true",
				"UnitySendMessage ShowVedioWindow ReliveFromJava true");
		ShadowLog.clear();
		activity.playVedio(0);
		// A successful play logs the show and an immediate reload of the same unit, then sends
		// Unity both messages in told.
		assertEquals(List.of("show ADMOB_VIDEO_UNIT_ID_1", "loadAd ADMOB_VIDEO_UNIT_ID_1"), logs("AdMob"));
		assertEquals(told, logs("UnityPlayer"));
		// Uses unit one up in the stub before playVedio2 is tried.
		activity.mInterstitial_video.show();
		ShadowLog.clear();
		activity.playVedio2(0);
		assertEquals(List.of("show ADMOB_VIDEO_UNIT_ID_2", "loadAd ADMOB_VIDEO_UNIT_ID_2"), logs("AdMob"));
		assertEquals(told, logs("UnityPlayer"));
		activity.mVideo.show();
		ShadowLog.clear();
		// With both video units used up, playVedio only toasts and sends Unity nothing.
		activity.playVedio(0);
		assertEquals("Failed To Loading Video Ads", ShadowToast.getTextOfLatestToast());
		assertTrue(logs("UnityPlayer").isEmpty());
	}

	@Test
	public void moreGamesOpenTheStorePageAndTestHooksToast() throws Exception {
		UnityPlayerActivity activity = launch();
		activity.moreGame(0);
		activity.moreGame2(0);
		// getNextStartedActivity() yields started intents in order, so this checks the page opened
		// by each of the two calls.
		for (int i = 0; i < 2; i++) {
			Intent page = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", page.getDataString());
		}
		activity.Test();
		assertEquals("-----------------", ShadowToast.getTextOfLatestToast());
		activity.Test1111();
		assertEquals("111111111111111111", ShadowToast.getTextOfLatestToast());
	}
}
