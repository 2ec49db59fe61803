package th.zenbeno.loginsdk;

import android.net.Uri;

// Shows the verified-account page (Consts.URL_VERIFIED) for the user_id and account_type extras.
public class VerifiedAccountActivity extends NoticesActivity {

	@Override
	String getUrl() {
		return Uri.parse(Consts.URL_VERIFIED).buildUpon()
				.appendQueryParameter("user_id", getIntent().getStringExtra("user_id"))
				.appendQueryParameter("account_type", getIntent().getStringExtra("account_type"))
				.toString();
	}
}
