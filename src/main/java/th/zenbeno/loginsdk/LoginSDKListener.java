/*
 * Keeps the game's login and registration callbacks in static fields, so a set through any
 * instance replaces them for every screen. Each callback receives a Result for success, failure or
 * cancel.
 */
package th.zenbeno.loginsdk;

// The game's listeners; the SDK's screens report to the ones set last.
public class LoginSDKListener {
	public static LoginListener mLoginListener;
	public static RegisListener mRegisListener;

	public interface LoginListener {
		void onSuccess(Result result);

		void onFailed(Result result);

		void onCancel(Result result);
	}

	public interface RegisListener {
		void onSuccess(Result result);

		void onFailed(Result result);

		void onCancel(Result result);
	}

	public void setLoginListener(LoginListener listener) {
		mLoginListener = listener;
	}

	public void setRegisListener(RegisListener listener) {
		mRegisListener = listener;
	}
}
