/*
 * Hosts a NewWallapaperFragment, handing it the intent's tag and image URI. While the fragment is
 * visible, Back is routed to the fragment's own back listener instead of closing the activity.
 */
package com.peltevio.postwallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.peltevio.crossfit.config.AppContext;
import com.peltevio.crossfit.fragment.NewWallapaperFragment;

public class CameraActivity extends FragmentActivity {

	NewWallapaperFragment nf = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.container);
		nf = new NewWallapaperFragment();
		nf.setTag(getIntent().getStringExtra("tag"));
		nf.setImageUri(getIntent().getData());
		this.getSupportFragmentManager().beginTransaction().add(R.id.container, nf).commit();
		AppContext.setCurActivity(this);
	}

	@Override
	public void onBackPressed() {
		if (nf != null && !nf.isHidden())
			nf.backListener.onClick(nf.getBack());
		else
			super.onBackPressed();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// When this activity receives a new intent instead of being recreated, its image is added
		// to the existing fragment; an intent without data is ignored.
		if (intent.getData() != null) {
			nf.addImage(intent.getData());
		}
		super.onNewIntent(intent);
	}

}
