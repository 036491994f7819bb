/*
 * Presents the wallpaper-show settings screen and keeps it in step with Config. Each checkbox
 * change or dialog pick is written through a Config setter as it happens, and bindData reads the
 * stored values back into the widgets when the view is made. onCreateView fills the labels, builds
 * the two pick-list dialogs and attaches every listener before it calls bindData, so the listeners
 * can already run while values are being bound. Every widget comes from a lazy getter that finds
 * it once in the single cached layout from getBaseView. The main switch shows or hides, and
 * enables or disables, the blur, interval and dim rows together.
 */
package com.peltevio.crossfit.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevio.crossfit.config.Config;
import com.peltevio.postwallpaper.R;

public class WallpaperShowFragment extends Fragment {

	private ImageView back;
	private CheckBox openWallpaperShow;
	private CheckBox applyBlur;
	private RelativeLayout timeInterval; 
	private RelativeLayout dimLevel;
	private TextView interVal;
	private TextView dim;
	private View baseView;
	private Dialog timeDialog;
	private Dialog dimDialog;
	private TextView note;
	private CheckBox lockWallpaperShow;
	
	/**
	 * Hour choices for the interval dialog; a position in this array is the same position in the
	 * dialog list, so timeItems must keep this order.
	 */
	private int[] times = new int[]{1,3,6,12,24};
	/**
	 * Blur strengths for the dim dialog; only 0, 30, 50 and 80 have labels, so a new value needs a
	 * matching case in initArray, dimClickListener and bindData.
	 */
	private int[] dims = new int[]{0,30,50,80};
	
	private String[] timeItems = new String[times.length];
	private String[] dimItems = new String[dims.length];
	
	
	private CompoundButton.OnCheckedChangeListener openWallpaperCheckListener = new CompoundButton.OnCheckedChangeListener() {
		
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Config.setWallpaperShowOpen(getActivity(), isChecked);
			getApplyBlur().setEnabled(isChecked);
			getTimeInterval().setEnabled(isChecked);
			getDimLevel().setEnabled(isChecked);
			if (isChecked) {
				// The blur checkbox's parent is hidden rather than the checkbox alone, so its
				// whole row goes with the interval and dim rows.
				View view = (View) getApplyBlur().getParent();
				view.setVisibility(View.VISIBLE);
				getTimeInterval().setVisibility(View.VISIBLE);
				getDimLevel().setVisibility(View.VISIBLE);
				
			}else {
				View view = (View) getApplyBlur().getParent();
				view.setVisibility(View.GONE);
				getTimeInterval().setVisibility(View.GONE);
				getDimLevel().setVisibility(View.GONE);
			}
		}
	};
	
	private CompoundButton.OnCheckedChangeListener applyBlurCheckListener = new CompoundButton.OnCheckedChangeListener() {
		
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Config.setBlurToWallpaper(getActivity(), isChecked);
			
		}
	};
	
	private CompoundButton.OnCheckedChangeListener lockWallpaperEnable = new CompoundButton.OnCheckedChangeListener() {
		
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Config.setLockWallpaperEnable(getActivity(), isChecked);
			
		}
	}; 
	
	private View.OnClickListener timeIntervalListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			timeDialog.show();
			
		}
	};
	
	private View.OnClickListener dimLevelListener= new View.OnClickListener() {
		
		public void onClick(View v) {
			dimDialog.show();
			
		}
	};
	
	private DialogInterface.OnClickListener timeClickListener = new DialogInterface.OnClickListener() {
		
		public void onClick(DialogInterface dialog, int which) {
			// which is the tapped list position and indexes times directly because the list was
			// built from times in order; tapping the third item stores 6 and shows "6" followed by
			// the hour suffix.
			Config.setWallpaperShowTime(getActivity(),times[which]);
			getInterVal().setText(times[which]+getString(R.string.interval_hour));
			
		}
	};
	
	private DialogInterface.OnClickListener dimClickListener = new DialogInterface.OnClickListener() {
		
		public void onClick(DialogInterface dialog, int which) {
			Config.setBlurStrength(getActivity(), dims[which]);
			// A strength with no case here leaves the label text as it was.
			switch (dims[which]) {
			case 0:
				getDim().setText(R.string.none);
				break;
			case 30:
				getDim().setText(R.string.mild);
				break;
			case 50:
				getDim().setText(R.string.medium);
				break;
			case 80:
				getDim().setText(R.string.strong);
				break;
			}
			
		}
	};
	
	private View.OnClickListener backListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			// Pops the newest back-stack entry, which returns to the screen that added this one.
			getActivity().getSupportFragmentManager().popBackStack();
			
		}
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The labels are filled before the dialogs are built from them.
		initArray();
		timeDialog = new AlertDialog.Builder(getActivity()).setItems(timeItems, timeClickListener).create();
		
		dimDialog = new AlertDialog.Builder(getActivity()).setItems(dimItems, dimClickListener).create();
		
		timeDialog.setTitle(R.string.time_interval);
		dimDialog.setTitle(R.string.dim_level);
		
		getOpenWallpaperShow().setOnCheckedChangeListener(openWallpaperCheckListener);
		getApplyBlur().setOnCheckedChangeListener(applyBlurCheckListener);
		
		getTimeInterval().setOnClickListener(timeIntervalListener);
		getDimLevel().setOnClickListener(dimLevelListener);
		getBack().setOnClickListener(backListener);
		
		getLockWallpaperShow().setOnCheckedChangeListener(lockWallpaperEnable);
		// Runs after the listeners are attached, so the setChecked calls in bindData can trigger
		// them and write the values just read back to Config.
		bindData();
		return getBaseView();
	}

	@Override
	public void onDestroyView() {
		// A dialog still open when the screen goes would leak its window.
		timeDialog.dismiss();
		dimDialog.dismiss();
		super.onDestroyView();
	}
	
	private void initArray(){
		for (int i = 0; i <times.length; i++) {
			int time = times[i];
			// Each label is the hour count followed by the hour suffix, so 12 becomes "12" plus
			// R.string.interval_hour.
			timeItems[i] = time+getActivity().getString(R.string.interval_hour);
		}
		
		for (int i = 0; i < dims.length; i++) {
			int dim = dims[i];
			switch (dim) {
			case 0:
				dimItems[i] = getString(R.string.none);
				break;
			case 30:
				dimItems[i] = getString(R.string.mild);
				break;
			case 50:
				dimItems[i] = getString(R.string.medium);
				break;
			case 80:
				dimItems[i] = getString(R.string.strong);
				break;
			}
		}
	}
	
	private void bindData(){
		boolean openWallpaperShow = Config.wallpaperShowOpen(getActivity());
		boolean applyBlur = Config.getBlurToWallpaper(getActivity());
		boolean lockWallpaper = Config.getLockWallpaperEnable(getActivity());
		int time = Config.getWallpaperShowTime(getActivity());
		int strength = Config.getBlurStrength(getActivity());
		
		// setChecked notifies a listener only when the state changes, so the listener is also
		// called directly to apply the stored value when the box already matched; after a real
		// change it runs twice.
		if (applyBlur) {
			getApplyBlur().setChecked(true);
			applyBlurCheckListener.onCheckedChanged(getApplyBlur(), true);
		}else {
			getApplyBlur().setChecked(false);
			applyBlurCheckListener.onCheckedChanged(getApplyBlur(), false);
		}
		// With the switch stored off, the blur, interval and dim rows start hidden and disabled.
		if (openWallpaperShow) {
			getOpenWallpaperShow().setChecked(true);
			openWallpaperCheckListener.onCheckedChanged(getOpenWallpaperShow(), true);
		}else {
			getOpenWallpaperShow().setChecked(false);
			openWallpaperCheckListener.onCheckedChanged(getOpenWallpaperShow(), false);
		}
		
		// No direct listener call here; if the state changes, setChecked triggers
		// lockWallpaperEnable, which stores the same value again.
		if (lockWallpaper) {
			getLockWallpaperShow().setChecked(true);
		}else {
			getLockWallpaperShow().setChecked(false);
		}
		
		// The stored hour count is shown as it is, even when it is not one of the values in times.
		getInterVal().setText(time+getString(R.string.interval_hour));
		
		switch (strength) {
		case 0:
			getDim().setText(R.string.none);
			break;
		case 30:
			getDim().setText(R.string.mild);
			break;
		case 50:
			getDim().setText(R.string.medium);
			break;
		case 80:
			getDim().setText(R.string.strong);
			break;
		}

	}
	
	
	public TextView getNote() {
		if (note == null) {
			note = (TextView) getBaseView().findViewById(R.id.note);
		}
		return note;
	}
	
	public CheckBox getLockWallpaperShow() {
		if (lockWallpaperShow == null) {
			lockWallpaperShow = (CheckBox) getBaseView().findViewById(R.id.lockWallpapershow);
		}
		return lockWallpaperShow;
	}
	
	/**
	 * Inflated once without a parent and cached; every other getter searches this view, so
	 * whichever getter is called first causes the inflation.
	 */
	public View getBaseView() {
		if (baseView == null) {
			baseView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_wallpapershow, null);
		}
		return baseView;
	}
	

	public ImageView getBack() {
		if (back == null) {
			back = (ImageView) getBaseView().findViewById(R.id.back);
		}
		return back;
	}

	public CheckBox getOpenWallpaperShow() {
		if (openWallpaperShow == null) {
			openWallpaperShow = (CheckBox) getBaseView().findViewById(R.id.openWallpapershow);
		}
		return openWallpaperShow;
	}

	public CheckBox getApplyBlur() {
		if (applyBlur == null) {
			applyBlur = (CheckBox) getBaseView().findViewById(R.id.apply_blur);
		}
		return applyBlur;
	}

	public RelativeLayout getTimeInterval() {
		if (timeInterval == null) {
			timeInterval = (RelativeLayout) getBaseView().findViewById(R.id.time_interval);
		}
		return timeInterval;
	}

	public RelativeLayout getDimLevel() {
		if (dimLevel == null) {
			dimLevel = (RelativeLayout) getBaseView().findViewById(R.id.dim_level);
		}
		return dimLevel;
	}
	
	public TextView getInterVal() {
		if (interVal == null) {
			interVal = (TextView) getBaseView().findViewById(R.id.time);
		}
		return interVal;
	}
	
	public TextView getDim() {
		if (dim == null) {
			dim = (TextView) getBaseView().findViewById(R.id.dim);
		}
		return dim;
	}
}
