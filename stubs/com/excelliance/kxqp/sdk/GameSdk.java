// Stand-in for the update SDK (served by no registry): queryUpdate answers on the main thread with
// the result that a caller set, 0 (no update) by default.
package com.excelliance.kxqp.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GameSdk {
	private static int updateResult = 0;

	public static void setUpdateResult(int result) {
		updateResult = result;
	}

	public static void queryUpdate(Context context, final IQueryUpdateCallback callback, boolean flag) {
		final int result = updateResult;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onUpdateResult(result);
			}
		});
	}
}
