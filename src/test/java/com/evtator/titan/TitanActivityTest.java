/*
 * Robolectric tests of TitanActivity as host of the Unity game. They drive login and registration
 * through the real LoginSDK screen against a local account server, and buy through the Play
 * billing that installBilling provides. Messages to Unity are read from ShadowLog under
 * UnityPlayer.TAG. tearDown stops any server and resets GameSdk's update result, so no test sees
 * another's state.
 */
package com.evtator.titan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static th.zenbeno.loginsdk.SdkTestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;

import accountserver.AccountServerStandIn;

import com.android.vending.billing.GooglePlayBillingStandIn;
import com.evtator.titan.util.Security;
import com.excelliance.kxqp.sdk.GameSdk;
import com.unity3d.player.UnityPlayer;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import th.zenbeno.loginsdk.AccountType;
import th.zenbeno.loginsdk.LoginSDK;
import th.zenbeno.loginsdk.VerifiedAccountActivity;

@RunWith(RobolectricTestRunner.class)
public class TitanActivityTest {
	/**
	 * Only tests that need the server set this; the rest leave it null, and tearDown skips it.
	 */
	AccountServerStandIn server;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
		// The update result is static, so without this reset the value 3 from
		// queryUpdateSendsTheResultToUnity would reach later tests.
		GameSdk.setUpdateResult(0);
	}

	static List<String> unityMessages() {
		List<String> messages = new ArrayList<>();
		// Messages to Unity appear here as log lines, in the order they were sent.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			messages.add(item.msg);
		}
		return messages;
	}

	static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Only an exact match of the whole message counts.
			if (item.msg.equals(msg)) {
				return true;
			}
		}
		return false;
	}

	static TitanActivity start() {
		// setup() takes the activity through create, start and resume, so it is fully running
		// before the test acts.
		return Robolectric.buildActivity(TitanActivity.class).setup().get();
	}

	// startLogin as a Unity script calls it, then the LoginSDK screen it starts.
	static LoginSDK startLogin(TitanActivity titan) throws Exception {
		titan.startLogin();
		// getNextStartedActivity removes the intent it returns, so each call sees the next launch.
		Intent intent = shadowOf(titan).getNextStartedActivity();
		assertEquals(LoginSDK.class.getName(), intent.getComponent().getClassName());
		return openLoginSDK(intent);
	}

	@Test
	public void startSetsUpBillingAndQueriesTheProducts() throws Exception {
		GooglePlayBillingStandIn play = installBilling();
		TitanActivity titan = start();
		// The query can finish after start returns, so the test waits until all 33 ids have been
		// queried.
		assertTrue(waitFor(() -> play.queriedSkus.size() == 33));
		assertEquals(33, TitanActivity.skuList.size());
		// Index 32 is the last of the 33 ids, so this checks that strs reaches the query in order,
		// through to its end.
		assertEquals(titan.strs[32], play.queriedSkus.get(32));
		assertEquals("tita33.th.35.thb", titan.getProductId("100"));
	}

	@Test
	public void loginSuccessesReachUnity() throws Exception {
		server = startServerWithPlayer();
		TitanActivity titan = start();
		// An ID login must produce exactly one Unity message whose JSON carries the user id, an
		// skey and accountType false; the guest login below ends with accountType true.
		logIn(startLogin(titan), "player1", "secret1");
		assertTrue(waitFor(() -> unityMessages().size() == 1));
		assertTrue(unityMessages().get(0).startsWith("SDKListener.OnLoginSuc({\"strUserID\":\"" + titan.strUserID + "\",\"skey\":\""));
		assertTrue(unityMessages().get(0).endsWith("\",\"accountType\":false})"));

		LoginSDK guest = startLogin(titan);
		view(guest, "mBtGuest").performClick();
		assertTrue(waitFor(() -> unityMessages().size() == 2));
		assertTrue(unityMessages().get(1).endsWith("\",\"accountType\":true})"));
	}

	@Test
	public void registrationSuccessReachesUnity() throws Exception {
		server = startServer("id,gu,fb");
		// Without the phone-state permission the login stops at an alert, as LoginSDKTest shows.
		allowPhoneState();
		TitanActivity titan = start();
		register(startLogin(titan), "newplayer", "secret1", "secret1", "new@example.com");
		assertTrue(waitFor(() -> unityMessages().size() == 1));
		assertTrue(unityMessages().get(0).startsWith("SDKListener.OnLoginSuc({\"strUserID\":\"" + titan.strUserID + "\""));
		assertFalse(titan.strUserID.isEmpty());
	}

	// Play's purchase screen answering: the buy intent's extras are its result.
	static void answerPurchase(TitanActivity titan) {
		// The pending intent in the activity's last intent-sender request holds the buy intent;
		// its saved intent is fed back as the purchase screen's result.
		ShadowActivity.IntentSenderRequest request = shadowOf(titan).getLastIntentSenderRequest();
		Intent answer = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
		titan.onActivityResult(request.requestCode, Activity.RESULT_OK, answer);
	}

	@Test
	public void payAsksPlayForTheProductAndStopsAtUnpaidOrUnverifiedPurchases() throws Exception {
		GooglePlayBillingStandIn play = installBilling();
		TitanActivity titan = start();
		assertTrue(waitFor(() -> play.queriedSkus.size() == 33));

		titan.pay("1");
		assertEquals("tita8.th.179.thb", play.lastBuySku);
		// The activity sends a developer payload of exactly 50 characters with each buy.
		assertEquals(50, play.lastBuyPayload.length());
		answerPurchase(titan);
		// This answer has no purchase data, so the helper reports a problem with response 1 and no
		// purchase.
		assertTrue(logged(TitanActivity.TAG, "Purchase finished: IabResult: Problem purchasing item. (response: 1), purchase: null"));

		// A purchase whose signature does not verify under the key must fail with the verification
		// error and must not be consumed.
		play.setPurchase("token-1", Base64.encodeToString(new byte[256], Base64.NO_WRAP));
		titan.pay("1");
		answerPurchase(titan);
		assertTrue(logged(TitanActivity.TAG, "Purchase finished: IabResult: Signature verification failed. (response: -1003), purchase: null"));
		// This gives any consume call time to happen; the result is ignored, because the next line
		// expects that none did.
		waitFor(() -> !play.consumedTokens.isEmpty());
		assertTrue(play.consumedTokens.isEmpty());
		assertTrue(unityMessages().isEmpty());
	}

	@Test
	public void payBeforeBillingSetupLogsPayFailure() {
		TitanActivity titan = start();
		titan.pay("1");
		// Without installBilling, setup never completes, so pay only logs payFailure.
		assertTrue(logged(TitanActivity.TAG, "payFailure"));
	}

	@Test
	public void purchaseCheckVerifiesOnlyTheSignedData() throws Exception {
		// A fresh RSA key pair signs one JSON text with SHA1withRSA, so verifyPurchase must accept
		// exactly that text and reject a changed one.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		java.security.Signature signer = java.security.Signature.getInstance("SHA1withRSA");
		signer.initSign(pair.getPrivate());
		signer.update("{\"productId\":\"tita1\"}".getBytes("UTF-8"));
		String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);

		assertTrue(Security.verifyPurchase(publicKey, "{\"productId\":\"tita1\"}", signature));
		assertFalse(Security.verifyPurchase(publicKey, "{\"productId\":\"tita2\"}", signature));
	}

	@Test
	public void verifiedAccountOpensThePageForTheUser() throws Exception {
		TitanActivity titan = start();
		startLogin(titan);
		// Setting strUserID directly gives the page's query a known id.
		titan.strUserID = "100001";
		titan.verifiedAccount();
		Intent intent = shadowOf(titan).getNextStartedActivity();
		assertEquals(VerifiedAccountActivity.class.getName(), intent.getComponent().getClassName());
		VerifiedAccountActivity page = Robolectric.buildActivity(VerifiedAccountActivity.class, intent).setup().get();
		ShadowWebView web = shadowOf((android.webkit.WebView) page.findViewById(page.getResources().getIdentifier("mWebView", "id", page.getPackageName())));
		// VerifiedAccountActivity.getUrl appends user_id first and account_type second, so the
		// query has this order.
		assertEquals("http://127.0.0.1:18461/page/verified?user_id=100001&account_type=" + AccountType.ACCOUNT_TYPE_T1,
				web.getLastLoadedUrl());
	}

	@Test
	public void queryUpdateSendsTheResultToUnity() {
		GameSdk.setUpdateResult(3);
		start().queryUpdate();
		// Idling the main looper runs the work queued there, and the message to Unity exists only
		// after that.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("SDKListener.QueryUpdateCallback(3)", unityMessages().get(0));
	}

	@Test
	public void keyHashIsLoggedForEachSigningCertificate() throws Exception {
		PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
		// Two signatures must give two log lines under KEY HASH:, each the Base64 (DEFAULT flags)
		// of a SHA digest of that certificate's bytes.
		info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3}), new Signature(new byte[]{4, 5})};
		TitanActivity.getKeyhash(app());
		List<ShadowLog.LogItem> hashes = ShadowLog.getLogsForTag("KEY HASH:");
		assertEquals(2, hashes.size());
		assertEquals(Base64.encodeToString(MessageDigest.getInstance("SHA").digest(new byte[]{1, 2, 3}), Base64.DEFAULT),
				hashes.get(0).msg);
	}
}
