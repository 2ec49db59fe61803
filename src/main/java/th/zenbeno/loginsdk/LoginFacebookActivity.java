/*
 * onCreate registers a callback and starts Facebook's read-permission login for the public
 * profile, and every outcome finishes the activity. On success, the Facebook user id and access
 * token go to PageFragment.LoginFacebook together with the url extra. Facebook's screen answers
 * through onActivityResult, which must forward to callbackManager or no callback fires.
 */
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

// Signs in with Facebook, then logs in on the type's "url" with the account and token.
public class LoginFacebookActivity extends Activity {
	CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String strUrl = getIntent().getStringExtra("url");

		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				AccessToken accessToken = loginResult.getAccessToken();
				PageFragment.LoginFacebook(strUrl, accessToken.getUserId(), accessToken.getToken());
				// With auto-delete on, the Facebook session is logged out right after its token is
				// handed on, so no session stays on the device.
				if (LoginSDK.bFacebookSessionAutoDelete) {
					LoginManager.getInstance().logOut();
				}
				finish();
			}

			@Override
			public void onCancel() {
				Consts.Log("Facebook sign-in cancelled");
				finish();
			}

			@Override
			public void onError(FacebookException error) {
				Consts.Log("Facebook sign-in failed: " + error.getMessage());
				finish();
			}
		});
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
