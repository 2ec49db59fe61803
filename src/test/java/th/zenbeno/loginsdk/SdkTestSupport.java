package th.zenbeno.loginsdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.android.vending.billing.GooglePlayBillingStandIn;

import accountserver.AccountServerStandIn;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// What the host does around the SDK in tests and in the start: the account server, the device's
// Play Store and phone id, and waiting for the SDK's background calls.
public class SdkTestSupport {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static String setupJson() throws Exception {
		Application app = app();
		try (InputStream in = app.getResources().openRawResource(
				app.getResources().getIdentifier("setupurl", "raw", app.getPackageName()))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static AccountServerStandIn startServer(String openTypes) throws Exception {
		AccountServerStandIn server = new AccountServerStandIn(setupJson(), openTypes);
		server.start();
		return server;
	}

	// Registers an account on the server as another device of the player would.
	public static void registerOnServer(String name, String password) throws Exception {
		URL url = new URL(new JSONObject(setupJson()).getJSONArray("Login").getJSONObject(0).getString("regis_url"));
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		try (OutputStream out = con.getOutputStream()) {
			out.write(new JSONObject().put("acc_name", name).put("password", MD5.CMD5(password)).toString().getBytes());
		}
		con.getInputStream().close();
	}

	// The account server with one account, player1 / secret1, on a device whose id can be read.
	public static AccountServerStandIn startServerWithPlayer() throws Exception {
		AccountServerStandIn server = startServer("id,gu,fb");
		allowPhoneState();
		registerOnServer("player1", "secret1");
		return server;
	}

	// A device whose phone state (and so its device id) can be read.
	public static void allowPhoneState() {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
	}

	// Play Store present: its billing service answers through the stand-in.
	public static GooglePlayBillingStandIn installBilling() {
		GooglePlayBillingStandIn standIn = new GooglePlayBillingStandIn(app());
		ComponentName component = new ComponentName(GooglePlayBillingStandIn.PACKAGE, "com.android.vending.billing.InAppBillingService");
		shadowOf(app()).setComponentNameAndServiceForBindService(component, standIn);
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = component.getPackageName();
		info.serviceInfo.name = component.getClassName();
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(
				new Intent(GooglePlayBillingStandIn.ACTION_BIND).setPackage(GooglePlayBillingStandIn.PACKAGE), info);
		return standIn;
	}

	// Runs the main looper until the condition holds (background calls post their results there).
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	// Opens the login screen as startLogin does and waits until its pages are shown.
	public static LoginSDK openLoginSDK(Intent intent) throws InterruptedException {
		Consts.setUpSystem(app());
		final LoginSDK activity = Robolectric.buildActivity(LoginSDK.class, intent).setup().get();
		waitFor(() -> activity.callCheckSetupLogin == null
				|| activity.callCheckSetupLogin.getStatus() == AsyncTask.Status.FINISHED);
		if (view(activity, "mViewPager") != null) {
			waitFor(() -> view(activity, "mBtLogin") != null);
		}
		return activity;
	}

	public static LoginSDK openLoginSDK() throws InterruptedException {
		return openLoginSDK(new Intent(app(), LoginSDK.class));
	}

	// The view of the page that the pager shows.
	public static View currentPage(LoginSDK activity) {
		return ((Fragment) activity.mAdapterViewPager.instantiateItem(LoginSDK.mViewPager,
				LoginSDK.mViewPager.getCurrentItem())).getView();
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T view(LoginSDK activity, String id) {
		return (T) activity.findViewById(app().getResources().getIdentifier(id, "id", app().getPackageName()));
	}

	public static String text(String name) {
		return app().getString(app().getResources().getIdentifier(name, "string", app().getPackageName()));
	}

	public static void type(LoginSDK sdk, String id, String text) {
		((EditText) view(sdk, id)).setText(text);
	}

	public static void click(LoginSDK sdk, String id) {
		view(sdk, id).performClick();
	}

	// Fills the login form and taps Login.
	public static void logIn(LoginSDK sdk, String id, String password) {
		type(sdk, "mEtUserIdLogin", id);
		type(sdk, "mEtPasswordLogin", password);
		click(sdk, "mBtLogin");
	}

	public static void register(LoginSDK sdk, String id, String password, String confirm, String email) {
		type(sdk, "mEtUserIdRegis", id);
		type(sdk, "mEtPasswordRegis", password);
		type(sdk, "mEtConfirmPasswordRegis", confirm);
		type(sdk, "mEtEmailRegis", email);
		click(sdk, "mBtRegis");
	}

	// Records what the SDK reports to the game's listeners.
	public static class Recorder implements LoginSDKListener.LoginListener, LoginSDKListener.RegisListener {
		public final List<String> events = new ArrayList<>();
		public final List<Result> results = new ArrayList<>();

		private final String prefix;

		public Recorder(String prefix) {
			this.prefix = prefix;
		}

		private void add(String event, Result result) {
			events.add(prefix + event);
			results.add(result);
		}

		public void onSuccess(Result result) {
			add("onSuccess", result);
		}

		public void onFailed(Result result) {
			add("onFailed", result);
		}

		public void onCancel(Result result) {
			add("onCancel", result);
		}

		public Result last() {
			return results.get(results.size() - 1);
		}
	}
}
