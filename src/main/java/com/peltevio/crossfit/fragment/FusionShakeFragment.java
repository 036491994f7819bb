/*
 * Lets the user pick a photo source in a radio group, then shake the device to open a
 * ShakeImageFragment for that source. The Shake helper's listener is registered while this
 * fragment is resumed and visible. It is removed on pause, on hide and when a shake fires. A
 * static SoundPool is rebuilt with the view and released with it.
 */
package com.peltevio.crossfit.fragment;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.peltevio.crossfit.shake.Shake;
import com.peltevio.postwallpaper.R;

public class FusionShakeFragment extends Fragment implements
		RadioGroup.OnCheckedChangeListener, Shake.ShakeListener {

	/**
	 * Sample ids returned by load on the static pool; they are only valid for the pool that loaded
	 * them.
	 */
	public static int soundId, matchId;

	public static SoundPool sp = new SoundPool(1, AudioManager.STREAM_RING,
			100);

	private View baseView;

	private RadioGroup rg;

	private ImageView back;

	private int curType = -1;

	private String tag = null;

	private Shake shake;

	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The listener is set before check, so the initial check already sets curType to 1.
		getRadioGroup().setOnCheckedChangeListener(this);
		getBack().setOnClickListener(backListener);
		getRadioGroup().check(R.id.camera_roll);
		shake = new Shake(2000, getActivity());
		sp = new SoundPool(1, AudioManager.STREAM_RING, 100);
		soundId = sp.load(getActivity(), R.raw.shake_sound, 100);
		matchId = sp.load(getActivity(), R.raw.shake_match, 100);
		return getBaseView();
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	public void onResume() {
		// onPause removes the listener, so it is added back on every resume.
		if (!this.isHidden()) {
			shake.registerListener(this);
		}
		super.onResume();
	}

	private View getBaseView() {
		if (baseView == null) {
			baseView = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_fusionshake, null);
		}
		return baseView;
	}

	private RadioGroup getRadioGroup() {
		if (rg == null) {
			rg = (RadioGroup) getBaseView().findViewById(R.id.radioGroup);
		}
		return rg;
	}

	private ImageView getBack() {
		if (back == null) {
			// Reads baseView directly, so getBaseView must have run first; onCreateView calls
			// getRadioGroup before getBack for that reason.
			back = (ImageView) baseView.findViewById(R.id.back);
		}
		return back;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.camera_roll:
			curType = 1;
			break;
		case R.id.contact_photos:
			curType = 2;
			break;
		case R.id.music_albun:
			curType = 3;
			break;
		}

	}

	@Override
	public void shake() {
		// Removed at once so that further shakes do not fire while the new fragment is being
		// added.
		shake.unRegisterListener();
		ShakeImageFragment sif = new ShakeImageFragment();
		sif.setStyle(curType);
		sif.setTag(tag);
		sp.play(soundId, 1, 1, 0, 0, 1);
		// Hiding this fragment and adding the transaction to the back stack lets back reveal it
		// again, and onHiddenChanged(false) then re-registers the listener.
		getActivity().getSupportFragmentManager().beginTransaction()
		.add(R.id.container, sif).hide(this).addToBackStack(null).commit();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden) {
			shake.unRegisterListener();
		} else {
			shake.registerListener(this);
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onPause() {
		shake.unRegisterListener();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Releases the shared pool and sets it to null; onCreateView builds a new one.
		sp.release();
		sp = null;
		super.onDestroyView();
	}

}
