/*
 * Keeps the activity given to init in a static field, which isNetworkConnectionAvailable later
 * uses to reach ConnectivityManager.
 */
package dm.dev.psu.helpers;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Static access to the connection state through the activity from init, which must run first.
 */
public class NetworkManager {
	static Activity _activity;

	public static void init(Activity activity) {
		_activity = activity;
	}

	public static boolean isNetworkConnectionAvailable() {
		ConnectivityManager cm = (ConnectivityManager) _activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline, as does a network that is present
		// but not yet connected.
		return info != null && info.isConnected();
	}
}
