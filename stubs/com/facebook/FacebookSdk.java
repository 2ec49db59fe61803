// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): only the members that the
// login SDK calls. It talks to no server.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private static Context applicationContext;

	public static boolean isInitialized() {
		return applicationContext != null;
	}

	public static void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
	}
}
