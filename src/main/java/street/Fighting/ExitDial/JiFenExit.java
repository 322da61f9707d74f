/*
 * Fetches a JSON list of offers on a background thread and later builds the exit dialog from
 * whatever has been published. addJFQ() and showMore() share only the offers field. The loader
 * replaces that field in one volatile write, and showMore() reads it once. So a showMore() call
 * made before the load finishes, or after it fails, shows the plain exit question.
 */
package street.Fighting.ExitDial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * The offer wall shown on exit: addJFQ() loads the offers, a JSON array of objects with name and
 * url, and showMore() lists them in a dialog with an "Exit" button.
 */
public class JiFenExit {
	static final String TAG = "JiFenExit";

	private final Activity activity;
	private final String url;
	// The offers' names and urls, published together.
	private volatile String[][] offers = {new String[0], new String[0]};

	public JiFenExit(Activity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	public void addJFQ() {
		new Thread(new Runnable() {
			public void run() {
				try (InputStream in = new URL(url).openStream()) {
					// The \A delimiter makes next() return the whole response at once. An empty
					// body makes next() throw, which the catch below handles like any other failed
					// load.
					JSONArray answer = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
					String[] loadedNames = new String[answer.length()];
					String[] loadedUrls = new String[answer.length()];
					for (int i = 0; i < answer.length(); i++) {
						JSONObject offer = answer.getJSONObject(i);
						loadedNames[i] = offer.getString("name");
						loadedUrls[i] = offer.getString("url");
					}
					// Both arrays go out in one write, so showMore() never pairs names from one
					// load with urls from another. If any entry lacks "name" or "url", getString
					// throws first and the previous offers stay.
					offers = new String[][] {loadedNames, loadedUrls};
					Log.i(TAG, "loaded " + loadedNames.length + " offers");
				} catch (Exception e) {
					Log.e(TAG, "offers not loaded", e);
				}
			}
		}).start();
	}

	public void showMore() {
		final String[][] shown = offers;
		final String[] shownNames = shown[0];
		final String[] shownUrls = shown[1];
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (shownNames.length == 0) {
			builder.setMessage("Do you want to exit?");
		} else {
			builder.setItems(shownNames, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shownUrls[which])));
				}
			});
		}
		builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		builder.create().show();
	}
}
