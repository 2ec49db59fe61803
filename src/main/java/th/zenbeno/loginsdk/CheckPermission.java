package th.zenbeno.loginsdk;

import android.os.Build;

public class CheckPermission {
	// Runtime permissions exist from Android M (API 23).
	public static boolean isAndroidM() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
}
