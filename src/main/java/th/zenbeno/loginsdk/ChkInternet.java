/*
 * Reports whether the active network is connected, using the older NetworkInfo API; a missing
 * connectivity service or no active network gives false.
 */
package th.zenbeno.loginsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// Tells whether the device has a connected network.
public class ChkInternet {
	private final Context mContext;

	public ChkInternet(Context context) {
		mContext = context;
	}

	@SuppressWarnings("deprecation")
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm == null ? null : cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}
}
