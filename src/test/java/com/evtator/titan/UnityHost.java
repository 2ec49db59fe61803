/*
 * Prints the LoginSDK screen that TitanActivity opens, for a person reading the test output: its
 * header, the row of login types with the current one in brackets, the visible buttons of the
 * current page, then each message to Unity, or none.
 */
package com.evtator.titan;

import static org.robolectric.Shadows.shadowOf;
import static th.zenbeno.loginsdk.SdkTestSupport.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import accountserver.AccountServerStandIn;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import th.zenbeno.loginsdk.LoginSDK;

// The start: plays Unity's part. It starts the account-server stand-in, makes Play's billing
// stand-in present, launches TitanActivity, calls startLogin() as a Unity script would and prints
// the LoginSDK screen that this opens and each message sent to Unity.
// Run it with: mvn test -Dtest=UnityHost
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

	@Test
	public void run() throws Exception {
		// The server opens the id, gu and fb types, so the printed row has three entries.
		AccountServerStandIn server = startServer("id,gu,fb");
		installBilling();
		try {
			TitanActivity titan = Robolectric.buildActivity(TitanActivity.class).setup().get();
			titan.startLogin();
			LoginSDK sdk = openLoginSDK(shadowOf(titan).getNextStartedActivity());

			System.out.println("== LoginSDK ==");
			System.out.println("Header: " + ((TextView) view(sdk, "mTvHeader")).getText());
			LinearLayout row = view(sdk, "mHScLoginItem");
			StringBuilder types = new StringBuilder();
			for (int i = 0; i < row.getChildCount(); i++) {
				TextView name = row.getChildAt(i).findViewById(sdk.getResources().getIdentifier("mTvText", "id", sdk.getPackageName()));
				// The entry whose index equals the pager's current page is printed in brackets.
				types.append(i == LoginSDK.mViewPager.getCurrentItem() ? " [" + name.getText() + "]" : " " + name.getText());
			}
			System.out.println("Login types:" + types);
			System.out.println("Buttons of the current page:");
			printButtons(currentPage(sdk));
			System.out.println("Messages to Unity:" + (ShadowLog.getLogsForTag(UnityPlayer.TAG).isEmpty() ? " none" : ""));
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
				System.out.println("  " + item.msg);
			}
		} finally {
			// This runs even when a lookup throws, so the server is always released.
			server.stop();
		}
	}

	static void printButtons(View view) {
		// isShown also checks ancestors, so whole hidden subtrees are skipped and only buttons a
		// player could see are printed.
		if (!view.isShown()) {
			return;
		}
		// Toggle buttons extend Button, so they print here too; a Button is no ViewGroup, so the
		// walk stops at it.
		if (view instanceof Button) {
			System.out.println("  [" + ((Button) view).getText() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printButtons(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
