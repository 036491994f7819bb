package com.peltevio.postwallpaper;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.peltevio.crossfit.config.AppContext;
import com.peltevio.crossfit.fragment.NewsFragment;

public class NewsActivity extends FragmentActivity {

	/**
	 * Static; always points at the instance shown by the latest onCreate.
	 */
	public static NewsFragment newsFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.container);

		// A recreated activity (turned, for example) gets its fragment back from the manager.
		newsFragment = (NewsFragment) getSupportFragmentManager().findFragmentByTag("news");
		if (newsFragment == null) {
			newsFragment = new NewsFragment();
			// Tagged "news" so it can be found through the fragment manager.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, newsFragment, "news").commit();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Set on every resume, so the current activity is updated when returning here, not only on
		// creation.
		AppContext.setCurActivity(this);
		if(this.getIntent().getExtras()!=null)
			this.getIntent().getExtras().getString("notification_content");
		this.getIntent().getExtras();
		
        super.onResume();
	}


}
