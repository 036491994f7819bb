/*
 * Hosts a PopularFragment in the container layout and registers itself with AppContext as the
 * current activity.
 */
package com.peltevio.postwallpaper;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.peltevio.crossfit.config.AppContext;
import com.peltevio.crossfit.fragment.PopularFragment;

public class HotActivity extends FragmentActivity{

	/**
	 * Public and static, so any class can reach it; each onCreate replaces it with the newest
	 * fragment.
	 */
	public static PopularFragment popularFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.container);
		popularFragment=new PopularFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.container, popularFragment, "hot").commit();
		AppContext.setCurActivity(HotActivity.this);
	}
	
}
