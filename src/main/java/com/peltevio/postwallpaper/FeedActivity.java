/*
 * Hosts a FeedFragment in the container, kept in a static field so other code can reach it.
 */
package com.peltevio.postwallpaper;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.peltevio.crossfit.config.AppContext;
import com.peltevio.crossfit.fragment.FeedFragment;

public class FeedActivity extends FragmentActivity {

	/**
	 * Overwritten with the new fragment on each onCreate, so it holds the latest instance.
	 */
	public static FeedFragment feedFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.container);
		feedFragment = new FeedFragment();
		// Replace clears any fragment already in the container; the "feed" tag allows lookup by
		// tag.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, feedFragment, "feed").commit();
		AppContext.setCurActivity(this);

	}

	@Override
	protected void onRestart() {
		
		super.onRestart();
	}

}
