/*
 * Shows or hides the soft keyboard for a view through the system input-method service.
 */
package th.zenbeno.loginsdk;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Utils {
	public static void showKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT is only a hint, so the system may leave the keyboard closed.
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hidenKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view must be attached to a window to supply a token; flag 0 hides the keyboard
		// however it was opened.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
