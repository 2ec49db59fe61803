/*
 * Shows a web page full-screen. onCreate inflates a layout looked up by name, titles it with
 * getHeader(), loads getUrl() into a WebView with JavaScript enabled, and finishes on the close
 * button. Subclasses change the page by overriding getUrl(), as the verified-account screen does.
 * The progress bar is visible until loading reaches 100.
 */
package th.zenbeno.loginsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

// Shows the page at the "url" extra under the game's name: the notices after a login, or a
// banner's page.
@SuppressLint("SetJavaScriptEnabled")
public class NoticesActivity extends Activity implements OnClickListener {
	WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// getResId resolves names at run time, so the host package must hold a layout and ids with
		// exactly these names; an unknown name resolves to 0.
		setContentView(getResId("layout_web_page", "layout"));

		TextView mTvHeader = (TextView) findViewById(getResId("mTvHeader", "id"));
		mTvHeader.setText(getHeader());
		Button mBtClose = (Button) findViewById(getResId("mBtClose", "id"));
		mBtClose.setOnClickListener(this);

		final ProgressBar mPbProgress = (ProgressBar) findViewById(getResId("mPbProgress", "id"));
		mWebView = (WebView) findViewById(getResId("mWebView", "id"));
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		// Overview mode together with a wide viewport scales the page to fit the screen width.
		webSettings.setUseWideViewPort(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				mPbProgress.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
			}
		});
		// Links open inside this WebView.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getUrl());
	}

	String getHeader() {
		return Consts.GAME_NAME;
	}

	String getUrl() {
		// This is null when the intent carries no url extra.
		return getIntent().getStringExtra("url");
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	int getResId(String name, String type) {
		return getResources().getIdentifier(name, type, getPackageName());
	}
}
