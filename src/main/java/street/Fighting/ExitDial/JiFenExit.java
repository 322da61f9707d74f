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
	private volatile String[] names = new String[0];
	private volatile String[] urls = new String[0];

	public JiFenExit(Activity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	public void addJFQ() {
		new Thread(new Runnable() {
			public void run() {
				try (InputStream in = new URL(url).openStream()) {
					JSONArray offers = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
					String[] loadedNames = new String[offers.length()];
					String[] loadedUrls = new String[offers.length()];
					for (int i = 0; i < offers.length(); i++) {
						JSONObject offer = offers.getJSONObject(i);
						loadedNames[i] = offer.getString("name");
						loadedUrls[i] = offer.getString("url");
					}
					urls = loadedUrls;
					names = loadedNames;
					Log.i(TAG, "loaded " + loadedNames.length + " offers");
				} catch (Exception e) {
					Log.e(TAG, "offers not loaded", e);
				}
			}
		}).start();
	}

	public void showMore() {
		// names is written last, so once the loaded names show, their urls are there too.
		final String[] shownNames = names;
		final String[] shownUrls = urls;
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
