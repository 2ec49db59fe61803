/*
 * Robolectric tests of the LoginSDK screen against a local account server. They cover the
 * raw/setupurl settings, the open-login check, the type row and pager, languages and tablet
 * sizing, banners, the policy and storage permission, and ID, guest, registration and Facebook
 * logins. They also cover remembered accounts and the MD5 and AES helpers. Two Recorders,
 * installed in setUp as the static listeners, record each callback as a prefixed event name and
 * keep the last Result. tearDown clears static state that would otherwise carry into the next
 * test.
 */
package th.zenbeno.loginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static th.zenbeno.loginsdk.SdkTestSupport.*;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import accountserver.AccountServerStandIn;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LoginSDKTest {
	AccountServerStandIn server;
	/**
	 * The prefix tells the two recorders' events apart, as in login.onCancel and regis.onCancel.
	 */
	Recorder login = new Recorder("login.");
	Recorder regis = new Recorder("regis.");

	@Before
	public void setUp() {
		// The listener fields are static, so a throwaway instance installs them, and each test
		// gets fresh recorders.
		new LoginSDKListener().setLoginListener(login);
		new LoginSDKListener().setRegisListener(regis);
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
		// These static flags record a requested page and language; resetting them keeps one test's
		// request from applying to the next screen opened.
		Consts.bSetPage = false;
		Consts.bSetLanguage = false;
		// Clears any Facebook token a test installed, so a later Facebook sign-in starts without a
		// session.
		AccessToken.setCurrentAccessToken(null);
	}

	@Test
	public void settingsOfSetupurlAllLoad() throws Exception {
		openLoginSDK();
		// No server runs here: every value comes from raw/setupurl, which names three login types
		// and the local check URL.
		assertEquals("http://127.0.0.1:18461/check_open_login", Consts.CHECK_OPEN_LOGIN_URL);
		assertEquals("true", Consts.ALERT_MESSAGE);
		assertEquals(3, Consts.listLogin.size());
	}

	@Test
	public void openLoginCheckKeepsOnlyTheOpenTypes() throws Exception {
		server = startServer("id,gu");
		LoginSDK sdk = openLoginSDK();
		LinearLayout row = view(sdk, "mHScLoginItem");
		// The server opens only id and gu, so the third type is dropped and gu moves to index 1.
		assertEquals(2, row.getChildCount());
		assertEquals("gu", Consts.listLogin.get(1).strTpye);
	}

	@Test
	public void openLoginCheckWithTheServerDownFails() throws Exception {
		// With no server the check fails, the login listener gets onFailed with the connection
		// message, and a screen opened again has no pager.
		openLoginSDK();
		assertTrue(waitFor(() -> login.events.contains("login.onFailed")));
		assertEquals("Please check internet connection.", login.last().getStatus());
		assertNull(view(openLoginSDK(), "mViewPager"));
	}

	@Test
	public void rowSelectsTheDefaultTypeAndTappingMovesThePager() throws Exception {
		server = startServer("id,gu,fb");
		LoginSDK sdk = openLoginSDK();
		LinearLayout row = view(sdk, "mHScLoginItem");
		assertEquals(3, row.getChildCount());
		assertEquals(0, LoginSDK.mViewPager.getCurrentItem());
		TextView defaultText = row.getChildAt(0).findViewById(sdk.getResId("mTvText", "id"));
		// On a phone the selected type's label is 12 and the others 8; tapping entry 2 makes it 12
		// and shrinks entry 0 to 8.
		assertEquals(12f, defaultText.getTextSize(), 0.01f);

		row.getChildAt(2).performClick();
		assertEquals(2, LoginSDK.mViewPager.getCurrentItem());
		TextView tappedText = row.getChildAt(2).findViewById(sdk.getResId("mTvText", "id"));
		assertEquals(12f, tappedText.getTextSize(), 0.01f);
		assertEquals(8f, defaultText.getTextSize(), 0.01f);
	}

	@Test
	public void setPageAndSetLanguageBeforeTheStartAreApplied() throws Exception {
		server = startServer("id,gu,fb");
		// Both calls come before the screen exists, so the screen applies them as it starts,
		// landing on page 1 with Thai text.
		LoginSDK.setPage(1);
		LoginSDK.setLanguage(Consts.TH);
		openLoginSDK();
		assertEquals(1, LoginSDK.mViewPager.getCurrentItem());
		assertEquals(Consts.TH, Consts.LANGUAGE);
	}

	@Test
	public void pagesInflateInEveryLanguage() throws Exception {
		server = startServer("id,gu,fb");
		for (String language : new String[]{Consts.TH, Consts.EN, Consts.ID, Consts.TC, Consts.SC}) {
			LoginSDK.setLanguage(language);
			LoginSDK sdk = openLoginSDK();
			// Page 2 is the Facebook type; its view may not exist until the pager moves there,
			// hence the wait.
			LoginSDK.mViewPager.setCurrentItem(2);
			waitFor(() -> view(sdk, "mBtLoginFacebook") != null);
			assertFalse(((Button) view(sdk, "mBtLogin")).getText().toString().isEmpty());
			assertFalse(((Button) view(sdk, "mBtLoginFacebook")).getText().toString().isEmpty());
		}
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void pagesInflateOnATablet() throws Exception {
		server = startServer("id,gu,fb");
		LoginSDK sdk = openLoginSDK();
		// The xlarge qualifier makes isTablet true, and the selected label grows to 17.
		assertTrue(Consts.isTablet(sdk));
		LoginSDK.mViewPager.setCurrentItem(2);
		assertTrue(waitFor(() -> view(sdk, "mBtLoginFacebook") != null));
		assertEquals(17f, ((TextView) ((LinearLayout) view(sdk, "mHScLoginItem")).getChildAt(0)
				.findViewById(sdk.getResId("mTvText", "id"))).getTextSize(), 0.01f);
	}

	@Test
	public void pageTextsInThaiAndNoDeviceIdShowsThePermissionAlert() throws Exception {
		server = startServer("id,gu,fb");
		LoginSDK.setLanguage(Consts.TH);
		LoginSDK sdk = openLoginSDK();
		assertEquals(text("text_login_th"), ((Button) view(sdk, "mBtLogin")).getText().toString());

		logIn(sdk, "player1", "secret1");
		// No phone-state permission was granted, so the login stops at an alert naming the app,
		// the button stays enabled and no listener hears anything.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text("alert_read_phone_state_permission").replace("XXXX", "Titan"),
				shadowOf(alert).getMessage().toString());
		assertTrue(view(sdk, "mBtLogin").isEnabled());
		assertTrue(login.events.isEmpty());
	}

	@Test
	public void bannersShowAndATapReportsTheOpenedBanner() throws Exception {
		server = startServer("id,gu,fb");
		LoginSDK sdk = openLoginSDK();
		FrameLayout banners = view(sdk, "mFlBanner");
		assertTrue(waitFor(() -> banners.getChildCount() == 2));

		// The slideshow moves on to the first banner, whose action opens its page.
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(0, sdk.intImageViewSelectTop);
		// The last child of a FrameLayout is drawn on top, so it is the banner a tap reaches.
		banners.getChildAt(banners.getChildCount() - 1).performClick();
		assertTrue(waitFor(() -> !server.clickedBannerIds.isEmpty()));
		assertEquals("1", server.clickedBannerIds.get(0));
		Intent opened = shadowOf(sdk).getNextStartedActivity();
		assertEquals(NoticesActivity.class.getName(), opened.getComponent().getClassName());
		// Through the slideshow, the banner's page opens in NoticesActivity, with its package URL
		// as the url extra.
		assertEquals(sdk.listBanner.get(0).strPackageUrl, opened.getStringExtra("url"));
	}

	@Test
	public void aTapBeforeTheSlideshowMovesReportsAndOpensTheShownBanner() throws Exception {
		server = startServer("id,gu,fb");
		// With a single banner, a tap before any slide opens the URL as the intent's data, not
		// through NoticesActivity.
		server.bannerCount = 1;
		LoginSDK sdk = openLoginSDK();
		FrameLayout banners = view(sdk, "mFlBanner");
		assertTrue(waitFor(() -> banners.getChildCount() == 1));
		banners.getChildAt(0).performClick();
		assertTrue(waitFor(() -> !server.clickedBannerIds.isEmpty()));
		assertEquals("1", server.clickedBannerIds.get(0));
		assertEquals(sdk.listBanner.get(0).strPackageUrl, shadowOf(sdk).getNextStartedActivity().getDataString());
	}

	@Test
	public void policyShowsOnFirstOpenAndAllowAsksForStorage() throws Exception {
		server = startServer("id,gu,fb");
		LoginSDK sdk = openLoginSDK();
		// The policy dialog appears on the first open; its allow button stores the choice and then
		// requests storage.
		Dialog policy = ShadowDialog.getLatestDialog();
		assertTrue(policy.isShowing());
		assertTrue(FacebookSdk.isInitialized());
		policy.findViewById(sdk.getResId("mBtAllow", "id")).performClick();
		assertTrue(LoginSDK.appPrefs.getPolicyAllowed());
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				shadowOf(sdk).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void rememberWithoutStorageShowsSettingsDialogAndAGrantChecksIt() throws Exception {
		server = startServer("id,gu,fb");
		LoginSDK sdk = openLoginSDK();
		ToggleButton remember = view(sdk, "mTgRemember");
		remember.performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Titan needs the storage permission"));

		// A grant result of 0 equals PackageManager.PERMISSION_GRANTED, which must check the
		// toggle the player asked for.
		sdk.onRequestPermissionsResult(534961243, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
		assertTrue(remember.isChecked());
	}

	@Test
	public void comingBackFromTheSettingsPageChecksTheRememberToggle() throws Exception {
		server = startServer("id,gu,fb");
		LoginSDK sdk = openLoginSDK();
		ToggleButton remember = view(sdk, "mTgRemember");
		remember.performClick();
		// Confirming the dialog opens the app's details settings for a result; the result is
		// delivered once the looper runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		Intent settings = shadowOf(sdk).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// Coming back from the settings stores the storage permission flag in the preferences and
		// checks the toggle.
		shadowOf(sdk).receiveResult(settings, 0, null);
		assertTrue(app().getSharedPreferences(AppPreferences.PREFS_NAME, 0)
				.getBoolean(AppPreferences.KEY_PERMISSION_WRITE_STORAGE, false));
		assertTrue(remember.isChecked());
	}

	@Test
	public void closeButtonCancelsBothListenersAndCloses() throws Exception {
		server = startServer("id,gu,fb");
		LoginSDK sdk = openLoginSDK();
		click(sdk, "mBtClose");
		// Close reports onCancel to the login listener first, then to registration, and finishes
		// the screen.
		assertEquals("login.onCancel", login.events.get(0));
		assertEquals("regis.onCancel", regis.events.get(0));
		assertEquals(Consts.CANCEL, login.last().getStatus());
		assertTrue(sdk.isFinishing());
	}

	@Test
	public void idLoginChecksEachInput() throws Exception {
		server = startServer("id,gu,fb");
		LoginSDK sdk = openLoginSDK();
		// Each row gives a user id, a password and the resource name of the expected toast; the
		// length messages are compared with XXX replaced by 12.
		String[][] cases = {
				{"", "secret1", "please_enter_id"},
				{"abc", "secret1", "id_length"},
				{"player1", "", "please_enter_pass"},
				{"player1", "abc", "pass_length"},
		};
		for (String[] c : cases) {
			logIn(sdk, c[0], c[1]);
			assertEquals(text(c[2]).replace("XXX", "12"), ShadowToast.getTextOfLatestToast());
		}
		// Every case stops at a local check, so no listener is called.
		assertTrue(login.events.isEmpty());
	}

	@Test
	public void idLoginSucceedsSavesAndOpensTheNotices() throws Exception {
		server = startServerWithPlayer();
		LoginSDK sdk = openLoginSDK();
		// The capitalised name still reaches player1's account.
		logIn(sdk, "Player1", "secret1");
		assertTrue(waitFor(() -> !login.events.isEmpty()));
		assertEquals("login.onSuccess", login.events.get(0));
		Result result = login.last();
		assertEquals("1101", result.getMessageCode());
		// The SKey must equal MD5 applied twice to the secret, the user id and the timeline joined
		// by bars, and the user id must be saved in the preferences.
		assertEquals(MD5.CMD5(MD5.CMD5("titan-secret-key|" + result.getUserId() + "|" + result.getTimeline())), result.getSKey());
		assertEquals(result.getUserId(), app().getSharedPreferences(AppPreferences.PREFS_NAME, 0)
				.getString(AppPreferences.KEY_USER_ID, ""));
		assertTrue(sdk.isFinishing());
		// Success finishes the screen and opens NoticesActivity on Consts.URL_NOTICES.
		Intent notices = shadowOf(sdk).getNextStartedActivity();
		assertEquals(NoticesActivity.class.getName(), notices.getComponent().getClassName());
		NoticesActivity page = Robolectric.buildActivity(NoticesActivity.class, notices).setup().get();
		assertEquals(Consts.URL_NOTICES, ShadowWebView.class.cast(shadowOf(page.mWebView)).getLastLoadedUrl());
	}

	@Test
	public void idLoginWithAWrongPasswordOrAWrongSKeyFails() throws Exception {
		server = startServerWithPlayer();
		LoginSDK sdk = openLoginSDK();
		logIn(sdk, "player1", "secret2");
		assertTrue(waitFor(() -> !login.events.isEmpty()));
		assertEquals("login.onFailed", login.events.get(0));
		// A wrong password fails with the server's code and enables the button again for another
		// try.
		assertEquals("1103", login.last().getMessageCode());
		assertTrue(view(sdk, "mBtLogin").isEnabled());

		// With a different server secret, the returned SKey no longer matches the SDK's, so the
		// login fails with RETURN_SECRET_KEY_ERROR although the password is right.
		server.secretKey = "another-secret";
		logIn(sdk, "player1", "secret1");
		assertTrue(waitFor(() -> login.events.size() == 2));
		assertEquals("login.onFailed", login.events.get(1));
		assertEquals(Consts.RETURN_SECRET_KEY_ERROR, login.last().getMessageCode());
		assertTrue(view(sdk, "mBtLogin").isEnabled());
	}

	@Test
	public void registerSucceedsOnceForAName() throws Exception {
		server = startServer("id,gu,fb");
		allowPhoneState();
		LoginSDK sdk = openLoginSDK();
		// The toggle switches the page to its registration form before the helper fills it in.
		click(sdk, "mTgRegis");
		register(sdk, "newplayer", "secret1", "secret1", "new@example.com");
		assertTrue(waitFor(() -> !regis.events.isEmpty()));
		assertEquals("regis.onSuccess", regis.events.get(0));
		assertEquals("1101", regis.last().getMessageCode());
		assertTrue(view(sdk, "mBtRegis").isEnabled());

		// Registering the same name again fails with a different code, because the first
		// registration already holds it.
		register(sdk, "newplayer", "secret1", "secret1", "new@example.com");
		assertTrue(waitFor(() -> regis.events.size() == 2));
		assertEquals("regis.onFailed", regis.events.get(1));
		assertEquals("1102", regis.last().getMessageCode());
	}

	@Test
	public void registerChecksItsOwnRules() throws Exception {
		server = startServer("id,gu,fb");
		LoginSDK sdk = openLoginSDK();
		// A password equal to the id, a mismatched confirmation and an empty email are each
		// rejected with a toast before any request, so no listener is called.
		register(sdk, "player1", "player1", "player1", "a@example.com");
		assertEquals(text("userid_different_password"), ShadowToast.getTextOfLatestToast());
		register(sdk, "player1", "secret1", "secret2", "a@example.com");
		assertEquals(text("password_exite_confirm_password"), ShadowToast.getTextOfLatestToast());
		register(sdk, "player1", "secret1", "secret1", "");
		assertEquals(text("please_enter_email"), ShadowToast.getTextOfLatestToast());
		assertTrue(regis.events.isEmpty());
	}

	@Test
	public void guestLoginSucceedsWithLoginWithGu() throws Exception {
		server = startServer("id,gu,fb");
		allowPhoneState();
		LoginSDK sdk = openLoginSDK();
		click(sdk, "mBtGuest");
		assertTrue(waitFor(() -> !login.events.isEmpty()));
		assertEquals("login.onSuccess", login.events.get(0));
		// A guest login reports Consts.ACCOUNT_TYPE_GUEST as its loginWith.
		assertEquals(Consts.ACCOUNT_TYPE_GUEST, login.last().getLoginWith());
	}

	@Test
	public void cancellingTheGuestLoginWithoutAnIdPageReportsCancel() throws Exception {
		server = startServer("gu,fb");
		allowPhoneState();
		// A fresh start: no ID page, and so no login button, has been created.
		PageFragment.mBtLogin = null;
		LoginSDK sdk = openLoginSDK();
		// The server answers only after the player has cancelled the loading dialog.
		synchronized (server) {
			click(sdk, "mBtGuest");
			ShadowDialog.getLatestDialog().cancel();
		}
		assertTrue(waitFor(() -> !login.events.isEmpty()));
		// With no login button ever created, the cancelled guest login must still reach the login
		// listener as onCancel.
		assertEquals("login.onCancel", login.events.get(0));
	}

	// Taps the Facebook page's button and opens the sign-in it starts.
	LoginFacebookActivity facebookLogin() throws Exception {
		server = startServer("id,gu,fb");
		allowPhoneState();
		LoginSDK sdk = openLoginSDK();
		// Page 2 holds the Facebook button, and the wait covers building that page after the move.
		LoginSDK.mViewPager.setCurrentItem(2);
		assertTrue(waitFor(() -> view(sdk, "mBtLoginFacebook") != null));
		click(sdk, "mBtLoginFacebook");
		Intent intent = shadowOf(sdk).getNextStartedActivity();
		assertEquals(LoginFacebookActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LoginFacebookActivity.class, intent).setup().get();
	}

	@Test
	public void facebookSignInLogsInOnTheServerWithTheToken() throws Exception {
		// With a current access token set, sign-in is already complete: the activity sends the
		// token to the server, reports success with loginWith fb, finishes and clears the token.
		AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-user"));
		LoginFacebookActivity facebook = facebookLogin();
		assertTrue(waitFor(() -> !login.events.isEmpty()));
		assertEquals("login.onSuccess", login.events.get(0));
		assertEquals(Consts.TRUE, login.last().getLoginFacebookStatus());
		assertEquals(Consts.ACCOUNT_TYPE_FACEBOOK, login.last().getLoginWith());
		assertTrue(facebook.isFinishing());
		assertNull(AccessToken.getCurrentAccessToken());
	}

	@Test
	public void facebookSignInWithoutASessionSendsNothing() throws Exception {
		LoginFacebookActivity facebook = facebookLogin();
		assertTrue(facebook.isFinishing());
		// This gives a callback time to arrive; none may arrive without a session.
		waitFor(() -> !login.events.isEmpty());
		assertTrue(login.events.isEmpty());
	}

	@Test
	public void forgotPasswordOpensTheTypesPageAndHidesWithoutOne() throws Exception {
		server = startServer("id,gu,fb");
		LoginSDK sdk = openLoginSDK();
		click(sdk, "mTvForgotPassword");
		Intent intent = shadowOf(sdk).getNextStartedActivity();
		ForgotPasswordActivity page = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
		assertEquals(Consts.listLogin.get(0).strForgotUrl, ShadowWebView.class.cast(shadowOf(page.mWebView)).getLastLoadedUrl());

		// Clearing the URL and giving the pager a new adapter rebuilds the pages, which then hide
		// the forgot link.
		Consts.listLogin.get(0).strForgotUrl = "";
		LoginSDK.mViewPager.setAdapter(new LoginSDK.PagerAdapter(sdk.getSupportFragmentManager()));
		assertTrue(waitFor(() -> view(sdk, "mTvForgotPassword") != null
				&& view(sdk, "mTvForgotPassword").getVisibility() == android.view.View.GONE));
	}

	@Test
	public void rememberedLoginIsStoredEncryptedAndFilledInNextTime() throws Exception {
		server = startServerWithPlayer();
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		LoginSDK sdk = openLoginSDK();
		((ToggleButton) view(sdk, "mTgRemember")).setChecked(true);
		logIn(sdk, "player1", "secret1");
		assertTrue(waitFor(() -> !login.events.isEmpty()));
		File file = new File(Consts.CATCH_DIR + PageFragment.strFileNameATP);
		assertTrue(file.exists());
		String stored = new String(Files.readAllBytes(file.toPath()));
		assertFalse(stored.contains("player1"));

		// A second screen decrypts the file and fills in both fields; unchecking the toggle and
		// logging in again deletes the file.
		LoginSDK again = openLoginSDK();
		assertEquals("player1", ((EditText) view(again, "mEtUserIdLogin")).getText().toString());
		assertEquals("secret1", ((EditText) view(again, "mEtPasswordLogin")).getText().toString());
		((ToggleButton) view(again, "mTgRemember")).setChecked(false);
		logIn(again, "player1", "secret1");
		assertTrue(waitFor(() -> login.events.size() == 2));
		assertFalse(file.exists());
	}

	@Test
	public void md5AndAesRules() throws Exception {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.CMD5("abc"));
		// The AES key is the Base64-decoded master key; the encoded text must differ from the JSON
		// and decode back to it exactly.
		String key = Consts.deB64(Consts.MASTER_KEY_SDK);
		String encoded = AES256Cipher.AES_Encode("{\"Username\":\"player1\"}", key);
		assertNotEquals("{\"Username\":\"player1\"}", encoded);
		assertEquals("{\"Username\":\"player1\"}", AES256Cipher.AES_Decode(encoded, key));
	}
}
