// Stand-in for the Facebook SDK's sign-in: it signs in with the access token that a caller set
// and answers "cancelled" when there is none.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
	private static final LoginManager instance = new LoginManager();
	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken == null) {
			callback.onCancel();
		} else {
			callback.onSuccess(new LoginResult(accessToken));
		}
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
