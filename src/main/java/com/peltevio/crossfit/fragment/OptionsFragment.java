/*
 * Settings menu screen: each control opens another screen, asks for confirmation first, or acts
 * directly. To open a screen, it hides this fragment and adds the new one to R.id.container on the
 * back stack, so going back returns to this menu as it was. Sharing and push-notification settings
 * open only when XMLOperation.isMainHost() is true; otherwise a toast is shown. onCreateView
 * attaches every listener and creates the logout progress dialog, so the listeners depend on it
 * having run. Views come from getters that look them up in one layout, which is inflated once and
 * cached.
 */
package com.peltevio.crossfit.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.util.Util;
import com.peltevio.crossfit.widget.DialogBuilder;
import com.peltevio.listener.UpgradeListener;
import com.peltevio.model.Upgrade;
import com.peltevio.postwallpaper.R;
import com.peltevio.postwallpaper.WelcomeActivity;
import com.peltevio.pwhttp.XMLOperation;
import com.peltevio.pwhttp.XMLOperation.GetUpgrade;
import com.peltevio.pwhttp.XMLOperation.SuccessfulCallback;

public class OptionsFragment extends Fragment {
	private View baseView;
	private Button postLiked;
	private Button findFriend;
	private Button sharingSettings;
	private Button clearHistory;
	private Button logOut;
	private Button about;
	private Button help;
	private Button notificationSetting;
	private Button wallpaperShow;
	private ImageView back;
	/**
	 * Created in onCreateView; the logout confirmation shows it and the logOut callback dismisses
	 * it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Mirrors Config's description-assistance flag; onCreateView reads the flag and every toggle
	 * writes it.
	 */
	private CheckBox descriptionAssistance;
	private TextView checkUpgrade;

	private OnClickListener backClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			getActivity().getSupportFragmentManager()
					.popBackStack();
		}
	};

	private OnClickListener postMyLikesListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			LikesFragment likeFragment = new LikesFragment();
			// Gives the likes screen the user that XMLOperation currently holds.
			likeFragment.setUser(XMLOperation.getInstance().getUser());
			getActivity().getSupportFragmentManager().beginTransaction()
					.hide(OptionsFragment.this).add(R.id.container, likeFragment)
					.addToBackStack(null).commit();
		}
	};

	private OnClickListener findFriendListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			FindFriendFragment findFriendFragment=new FindFriendFragment();
			getActivity().getSupportFragmentManager().beginTransaction().hide(OptionsFragment.this).add(R.id.container, findFriendFragment).addToBackStack(null).commit();
		}
	};
	private OnClickListener sharingSettingsListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// When this is not the main host, the settings screen is not opened and the user sees
			// the standby_host_ toast.
			if (!XMLOperation.isMainHost()) {
				Util.showToast(getActivity(), R.string.standby_host_,
						Toast.LENGTH_SHORT);
			} else {
				SharingSettingFragment ssf = new SharingSettingFragment();
				getActivity().getSupportFragmentManager().beginTransaction()
						.add(R.id.container, ssf).hide(OptionsFragment.this)
						.addToBackStack(null).commit();
			}
		}
	};
	private OnClickListener clearHistoryListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final DialogBuilder dialog = new DialogBuilder(getActivity());
			// Styles the message view and then sets its text; the logout dialog does the same two
			// steps, but after show().
			dialog.getMessage().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			dialog.setMessage(getString(R.string.clearsearchhistory));
			dialog.setNegativeButton(getString(R.string.no), new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.create().dismiss();
				}
			});
			dialog.setPositiveButton(getString(R.string.yes), new OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    // Records the clear action with the tracker, then closes the dialog and clears
                    // the history kept by the Config singleton.
                    WelcomeActivity.mTracker.sendView("clear_history");
					dialog.create().dismiss();
					Config.getInstance().clearSearchHistory();
				}
			});
			dialog.create().show();
		}
	};
	private OnClickListener logOutListener=new OnClickListener(){

		@Override
		public void onClick(View v) {
			final DialogBuilder dialog=new DialogBuilder(getActivity());
			// Passes a null listener for the negative button, so what cancel does is left to
			// DialogBuilder.
			dialog.setNegativeButton(getString(R.string.cancel), null);
			dialog.setPositiveButton(getString(R.string.logout), new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Relies on onCreateView having created progressDialog; the dialog stays up
					// until the server replies.
					progressDialog.show();
					XMLOperation.getInstance().logOut(new SuccessfulCallback() {
						
						@Override
						public void onSuccess(boolean success) {
							// Dismisses the progress dialog and runs the local logout whatever
							// success says.
							progressDialog.dismiss();
							XMLOperation.getInstance().logout();
							
						}
					});
					// Closes the confirmation at once, while the logout request is still pending.
					dialog.create().dismiss();
					
				
				}
			});
			dialog.create().show();
			// The bold style and the message are applied only after show() has been called.
			dialog.getMessage().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			dialog.setMessage(getString(R.string.logout));
		}
		
	};
	private OnClickListener aboutClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			AboutFragment af = new AboutFragment();
			getActivity().getSupportFragmentManager().beginTransaction()
					.add(R.id.container, af).hide(OptionsFragment.this)
					.addToBackStack(null).commit();
		}
	};
	private OnClickListener helpListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, new HelpFragment()).hide(OptionsFragment.this).addToBackStack(null).commit();
		}
	};
	private OnClickListener pushNotificationListener= new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!XMLOperation.isMainHost()){
				Util.showToast(getActivity(), R.string.standby_host_,Toast.LENGTH_SHORT);
			}else{
				PushNotificationFragment	pnf=new PushNotificationFragment();
				// Uses the same host check as the sharing settings before opening the
				// push-notification screen.
				getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, pnf).addToBackStack(null).hide(OptionsFragment.this).commit();
			}
		}
	};
	private OnClickListener  wallpaperShowListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			WallpaperShowFragment wsf=new WallpaperShowFragment();
			getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, wsf).addToBackStack(null).hide(OptionsFragment.this).commit();
			
		}
	};
	private OnClickListener checkUpgradeListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			upgradeAPP();
			
		}
	};
	private OnCheckedChangeListener checkListener=new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Saves the new state as soon as it changes; there is no separate save step.
			Config.setDescriptionAssistance(getActivity(), isChecked);
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getBack().setOnClickListener(backClickListener);
		getPostLiked().setOnClickListener(postMyLikesListener);
		getFindFriend().setOnClickListener(findFriendListener);
		getShareSetting().setOnClickListener(sharingSettingsListener);
		getLogOut().setOnClickListener(logOutListener);
		getAbout().setOnClickListener(aboutClickListener);
		getClearHistory().setOnClickListener(clearHistoryListener);
		getHelp().setOnClickListener(helpListener);
		getNotificationSettings().setOnClickListener(pushNotificationListener);
		getWallpaperShow().setOnClickListener(wallpaperShowListener);
		// Created again on each view creation, with its message set here to the logging-out text.
		progressDialog=new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.logouting));
		getCheckUpGrade().setOnClickListener(checkUpgradeListener);
		// The listener is attached before setChecked. If the stored value differs from the box's
		// current state, the change fires the listener and writes that same value back to Config.
		getDescriptionAssistance().setOnCheckedChangeListener(checkListener);
		getDescriptionAssistance().setChecked(Config.getDescriptionAssistance(getActivity()));
		// Returns the cached layout, so a repeated onCreateView reuses the same views and sets
		// their listeners again.
		return getBaseView();
	}

	public ImageView getBack() {
		if (back == null) {
			back = (ImageView) getBaseView().findViewById(R.id.back);
		}
		return back;
	}
	
	public CheckBox getDescriptionAssistance() {
		if(descriptionAssistance == null ){
			descriptionAssistance =(CheckBox) getBaseView().findViewById(R.id.description_assistance);
		}
		return descriptionAssistance;
	}
	public TextView getCheckUpGrade(){
		if(checkUpgrade == null){
			checkUpgrade =(TextView) getBaseView().findViewById(R.id.checkupgrade);
		}
		return checkUpgrade;
	}
	public Button getWallpaperShow() {
		if (wallpaperShow == null) {
			wallpaperShow = (Button) getBaseView().findViewById(
					R.id.wallpapershow);
		}
		return wallpaperShow;
	}
	public Button getFindFriend(){
		if(findFriend==null){
			findFriend=(Button) getBaseView().findViewById(R.id.findfriend);
		}
		return findFriend;
		
	}

	public Button getNotificationSettings() {
		if (notificationSetting == null) {
			notificationSetting = (Button) getBaseView().findViewById(
					R.id.push_notification_settings);
		}
		return notificationSetting;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public Button getHelp() {
		if (help == null) {
			help = (Button) getBaseView().findViewById(R.id.help);
		}
		return help;
	}

	public Button getPostLiked() {
		if (postLiked == null) {
			postLiked = (Button) getBaseView().findViewById(R.id.postyourlike);
		}
		return postLiked;
	}

	public Button getShareSetting() {
		if (sharingSettings == null) {
			sharingSettings = (Button) getBaseView().findViewById(
					R.id.sharingsetting);
		}
		return sharingSettings;
	}

	/**
	 * Inflates layout_options once with no parent; every getter looks up its view in this tree.
	 */
	public View getBaseView() {
		if (baseView == null) {
			baseView = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_options, null);
		}
		return baseView;
	}

	public Button getClearHistory() {
		if (clearHistory == null) {
			clearHistory = (Button) getBaseView().findViewById(
					R.id.clearhistory);
		}
		return clearHistory;
	}

	public Button getLogOut() {
		if (logOut == null) {
			logOut = (Button) getBaseView().findViewById(R.id.logout);
		}
		return logOut;
	}

	public Button getAbout() {
		if (about == null) {
			about = (Button) getBaseView().findViewById(R.id.about);
		}
		return about;
	}
	
	private void upgradeAPP(){
		// checkUpgrade takes the activity and reports the server's answer through getUpgrade.
		XMLOperation.checkUpgrade(getActivity(),new GetUpgrade() {
			
			@Override
			public void getUpgrade(final Upgrade upgrade) {
				// A null upgrade shows nothing at all, neither a dialog nor a toast; nor does a reply
				// that arrives after the user has left this screen.
				if(upgrade!=null && isAdded()){
					StringBuilder sb=new StringBuilder();
					PackageInfo info = null;
					try {
						// Reads this app's installed versionCode so it can be compared with the
						// offered version.
						info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					// Only a strictly higher offered version shows the dialog; an equal or lower
					// one shows the newest_already toast.
					if(info.versionCode <upgrade.getVersion()){
						// features are separated by '|'
						for (String str:upgrade.getFeatures().split("\\|")) {
							// Trims each feature and follows it with CRLF: "Faster | Fix" builds
							// "Faster\r\nFix\r\n", and the trim when the message is set removes
							// the final break.
							sb.append(str.trim()).append("\r\n");
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(R.string.new_version);
						builder.setMessage(sb.toString().trim());
						// The update button hands the upgrade to UpgradeListener; cancel has a
						// null listener, so it only closes the dialog.
						builder.setPositiveButton(R.string.update, new UpgradeListener(getActivity(), upgrade));
						builder.setNegativeButton(R.string.cancel, null);
						builder.create().show();
					}else{
						Util.showToast(getActivity(), R.string.newest_already, Toast.LENGTH_SHORT);
					}
				}
			}
		});
	}
}
