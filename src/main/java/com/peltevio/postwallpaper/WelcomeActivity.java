/*
 * Hosts the login fragment and passes it the intent's SHOWBACK flag as an argument. The flag is
 * true when the extra is absent. The same flag controls finishing: when it is true, finish() first
 * starts MainActivity, so leaving this screen lands on the main screen. When it is false, finish()
 * only closes the activity.
 */
package com.peltevio.postwallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.analytics.tracking.android.Tracker;
import com.peltevio.crossfit.fragment.LoginFragment;

public class WelcomeActivity extends FragmentActivity {

	public static final String GOOGLEANALYTIC_ID = "UA-00000000-0";
	public static Tracker mTracker = null;
	public static int dSampleRate = 100;
	
	boolean show;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.container);

		LoginFragment wf = new LoginFragment();
		// The flag is kept in a field because finish() reads it later, possibly long after
		// onCreate.
		show = this.getIntent().getBooleanExtra("SHOWBACK", true);
		Bundle bundle = new Bundle();
		bundle.putBoolean("SHOWBACK", show);
		wf.setArguments(bundle);

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, wf).commit();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void finish() {
		// The flag is false only when a caller passed SHOWBACK=false. A plain launch therefore
		// always opens MainActivity on the way out.
		if (show) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
		super.finish();
	}

}
