/*
 * Shows the page named by the launching intent's "url" extra and runs a spinner animation while it
 * loads. When a page finishes, the ViewSwitcher moves to its second child. Tapped links load in
 * this same WebView instead of leaving the screen. The getters look each view up on first use and
 * cache it in a field.
 */
package com.peltevio.postwallpaper;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.peltevio.crossfit.config.AppContext;

public class WebViewActivity extends Activity {

	private WebView mWebView;
	private ViewSwitcher mViewSwitcher;
	private ImageView spinner;

	private ImageView back;

	private String url;

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private WebViewClient wc = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps all navigation inside this activity's
			// WebView.
			getWebView().loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// This runs after every finished page, including later link loads. Once the switcher
			// shows child 1, repeat calls leave it there.
			getViewSwitcher().setDisplayedChild(1);

			super.onPageFinished(view, url);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_webview);

		// The value is null when the extra is absent.
		url = getIntent().getStringExtra("url");

		getBack().setOnClickListener(backListener);
		getWebView().loadUrl(url);
		getWebView().setWebViewClient(wc);

		AppContext.setCurActivity(this);

		// The spinner's drawable must be an AnimationDrawable, or this cast throws.
		AnimationDrawable ad = (AnimationDrawable) getSpinner()
				.getDrawable();
		ad.start();
		
		super.onCreate(savedInstanceState);
	}

	private WebView getWebView() {
		if (mWebView == null) {
			mWebView = (WebView) findViewById(R.id.webView);
		}
		return mWebView;
	}

	private ViewSwitcher getViewSwitcher() {
		if (mViewSwitcher == null) {
			mViewSwitcher = (ViewSwitcher) findViewById(R.id.switcher);
		}
		return mViewSwitcher;
	}

	private ImageView getSpinner() {
		if (spinner == null) {
			spinner = (ImageView) findViewById(R.id.feedstatespinner);
		}
		return spinner;
	}

	private ImageView getBack() {
		if (back == null) {
			back = (ImageView) findViewById(R.id.back);
		}
		return back;
	}

}
