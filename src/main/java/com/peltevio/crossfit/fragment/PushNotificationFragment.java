/*
 * Shows the push-notification settings screen and keeps it in step with a PushConfig loaded from
 * XMLOperation. onCreateView starts the loading spinner, asks for the config asynchronously and
 * attaches one shared click listener to every radio button. When a non-null config arrives, it is
 * kept in mPushConfig, the ViewSwitcher moves to its second child and checkButton checks the
 * matching buttons. Each tap writes a code string into that same object, and onDestroy joins all
 * six values with "|" and sends them through pushSetting, so changes reach the server only once,
 * when the fragment is destroyed. Every view getter resolves its view lazily from getBaseView and
 * caches it in a field.
 */
package com.peltevio.crossfit.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ViewSwitcher;

import com.peltevio.model.PushConfig;
import com.peltevio.postwallpaper.R;
import com.peltevio.pwhttp.XMLOperation;

public class PushNotificationFragment extends Fragment {
	private View baseView;
	private RadioButton likeNotification_off;
	private RadioButton likeNotification_follow;
	private RadioButton likeNotification_everyOne;
	private RadioButton commentNotification_off;
	private RadioButton commentNotification_follow;
	private RadioButton commentNotification_everyOne;
	private RadioButton contactNotification_off;
	private RadioButton contactNotification_everyOne;
	private ImageView back;
	private ViewSwitcher mViewSwitcher;
	private ImageView spinner;
	private RadioButton message_off;
	private RadioButton message_everyone;
	private RadioButton subscribe_off;//SubscribeNotification
	private RadioButton subscribe_everyone;
	private RadioButton subscribe_follow;

	
	private RadioButton subscribeComment_off;
	private RadioButton subscribeComment_every;
	private RadioButton subscribeComment_follow;
	/**
	 * Stays null until the config callback delivers a non-null PushConfig; the click listener and
	 * onDestroy both check it, so taps made before loading change nothing and no setting is sent
	 * if loading never succeeded.
	 */
	private PushConfig mPushConfig;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getBack().setOnClickListener(backListener);
		// The cast needs the feedstatespinner drawable to be an AnimationDrawable; starting it
		// keeps the spinner moving while the config request is pending.
		AnimationDrawable ad = (AnimationDrawable) getSpinner().getDrawable();
		ad.start();
		// The request is fired before the listeners are attached, but its result arrives through
		// the callback. checkButton uses setChecked, which does not invoke an OnClickListener, so
		// showing the loaded values never writes back into mPushConfig.
		initNotification();
		getCommentNotification_follow().setOnClickListener(pushButtonListener);
		
		getLikeNotification_off().setOnClickListener(pushButtonListener);
		getLikeNotification_follow().setOnClickListener(pushButtonListener);
		getLikeNotification_everyOne().setOnClickListener(pushButtonListener);
		
		getCommentNotification_off().setOnClickListener(pushButtonListener);
		getCommentNotification_everyOne().setOnClickListener(pushButtonListener);
		
		getContactNotification_off().setOnClickListener(pushButtonListener);
		getContactNotification_everyOne().setOnClickListener(pushButtonListener);
		
		getMessage_off().setOnClickListener(pushButtonListener);
		getMessage_everyone().setOnClickListener(pushButtonListener);
		
		getSubscribeCommentEvey().setOnClickListener(pushButtonListener);
		getSubscribeCommentOff().setOnClickListener(pushButtonListener);
		getSubscribeCommentFollow().setOnClickListener(pushButtonListener);
		
		getSubscribeOff().setOnClickListener(pushButtonListener);
		getSubscribeEvery().setOnClickListener(pushButtonListener);
		getSubscribeFollow().setOnClickListener(pushButtonListener);
		return getBaseView();
	}

	/**
	 * 推送开关
	 */
	private void initNotification() {
		// Only a non-null result changes anything; on null the switcher stays on its first child
		// and the buttons stay unchecked.
		XMLOperation.getInstance().getPushConfig(
				new XMLOperation.PushConfigCallBack() {

					@Override
					public void pushConfigCallBack(PushConfig pushConfig) {
						if (pushConfig != null) {
							getViewSwitcher().setDisplayedChild(1);
							// Stored before checkButton runs, so every later tap edits this same
							// object, which onDestroy then serialises.
							mPushConfig = pushConfig;
							checkButton(pushConfig);
						}
					}
				});
	}
	
	/**
	 * Each getter follows the same pattern: look the view up once in the inflated layout, cache it
	 * in its field and return the cached view on later calls.
	 */
	public RadioButton getSubscribeOff() {
		if (subscribe_off == null) {
			subscribe_off = (RadioButton) getBaseView().findViewById(
					R.id.subscribenotification_off);
		}
		return subscribe_off;
	}
	
	public RadioButton getSubscribeEvery() {
		if (subscribe_everyone == null) {
			subscribe_everyone = (RadioButton) getBaseView().findViewById(
					R.id.subscribenotification_everyone);
		}
		return subscribe_everyone;
	}
	
	public RadioButton getSubscribeFollow() {
		if (subscribe_follow == null) {
			subscribe_follow = (RadioButton) getBaseView().findViewById(
					R.id.subscribenotification_follow);
		}
		return subscribe_follow;
	}
	
	public RadioButton getSubscribeCommentOff(){
		if (subscribeComment_off == null) {
			subscribeComment_off = (RadioButton) getBaseView().findViewById(
					R.id.subscribe_comment_notification_off);
		}
		return subscribeComment_off;
	}
	public RadioButton getSubscribeCommentEvey(){
		if (subscribeComment_every == null) {
			subscribeComment_every = (RadioButton) getBaseView().findViewById(
					R.id.subscribe_comment_notification_everyone);
		}
		return subscribeComment_every;
	}
	public RadioButton getSubscribeCommentFollow(){
		if (subscribeComment_follow == null) {
			subscribeComment_follow = (RadioButton) getBaseView().findViewById(
					R.id.subscribe_comment_notification_follow);
		}
		return subscribeComment_follow;
	}
	
	

	private ViewSwitcher getViewSwitcher() {
		if (mViewSwitcher == null) {
			mViewSwitcher = (ViewSwitcher) getBaseView().findViewById(
					R.id.viewSwitcher);
		}
		return mViewSwitcher;
	}

	private ImageView getSpinner() {
		if (spinner == null) {
			spinner = (ImageView) getBaseView().findViewById(
					R.id.feedstatespinner);
		}
		return spinner;
	}

	/**
	 * Every other getter depends on this view, so the layout is inflated once per fragment
	 * instance on first use. It is inflated without a parent, and onCreateView returns it for the
	 * container to attach.
	 */
	public View getBaseView() {
		if (baseView == null) {
			baseView = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_push_notification_settings, null);
		}
		return baseView;
	}

	public ImageView getBack() {
		if (back == null) {
			back = (ImageView) getBaseView().findViewById(R.id.back);
		}
		return back;
	}

	public RadioButton getLikeNotification_off() {
		if (likeNotification_off == null) {
			likeNotification_off = (RadioButton) getBaseView().findViewById(
					R.id.likenotification_off);
		}
		return likeNotification_off;
	}

	public RadioButton getLikeNotification_follow() {
		if (likeNotification_follow == null) {
			likeNotification_follow = (RadioButton) getBaseView().findViewById(
					R.id.likenotification_follow);
		}
		return likeNotification_follow;
	}

	public RadioButton getLikeNotification_everyOne() {
		if (likeNotification_everyOne == null) {
			likeNotification_everyOne = (RadioButton) getBaseView()
					.findViewById(R.id.likenotification_everyone);
		}
		return likeNotification_everyOne;
	}

	public RadioButton getCommentNotification_off() {
		if (commentNotification_off == null) {
			commentNotification_off = (RadioButton) getBaseView()
					.findViewById(R.id.commentnotification_off);
		}
		return commentNotification_off;
	}

	public RadioButton getCommentNotification_follow() {
		if (commentNotification_follow == null) {
			commentNotification_follow = (RadioButton) getBaseView()
					.findViewById(R.id.commentnotification_follow);
		}
		return commentNotification_follow;
	}

	public RadioButton getCommentNotification_everyOne() {
		if (commentNotification_everyOne == null) {
			commentNotification_everyOne = (RadioButton) getBaseView()
					.findViewById(R.id.commentnotification_everyone);
		}
		return commentNotification_everyOne;
	}

	public RadioButton getContactNotification_off() {
		if (contactNotification_off == null) {
			contactNotification_off = (RadioButton) getBaseView()
					.findViewById(R.id.contactnotification_off);
		}
		return contactNotification_off;
	}

	public RadioButton getContactNotification_everyOne() {
		if (contactNotification_everyOne == null) {
			contactNotification_everyOne = (RadioButton) getBaseView()
					.findViewById(R.id.contactnotification_everyone);

		}
		return contactNotification_everyOne;
	}
	
	
	public RadioButton getMessage_off() {
		
		if(message_off == null){
			message_off = (RadioButton) getBaseView().findViewById(R.id.messagenotification_off);
		}

		return message_off;
	}

	public RadioButton getMessage_everyone() {
		
		if(message_everyone == null){
			message_everyone = (RadioButton) getBaseView().findViewById(R.id.messagenotification_everyone);
		}

		return message_everyone;
	}
	
	/**
	 * Compares the tapped view with each cached button in turn and stores the matching code. In
	 * every group, off maps to "0", everyone to "1" and follow to "2"; the contact and message
	 * groups have no follow button. For example, tapping likenotification_follow sets pushLike to
	 * "2". The edit stays in memory until onDestroy.
	 */
	private View.OnClickListener pushButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mPushConfig != null) {
				if (v.equals(getLikeNotification_off())) {
					mPushConfig.setPushLike("0");
				} else if (v.equals(getLikeNotification_everyOne())) {
					mPushConfig.setPushLike("1");
				} else if (v.equals(getLikeNotification_follow())) {
					mPushConfig.setPushLike("2");
				}else if(v.equals(getCommentNotification_off())){
					mPushConfig.setPushCommet("0");
				}else if(v.equals(getCommentNotification_follow())){
					mPushConfig.setPushCommet("2");
				}else if(v.equals(getCommentNotification_everyOne())){
					mPushConfig.setPushCommet("1");
				}else if(v.equals(getContactNotification_off())){
					mPushConfig.setPushFollow("0");
				}else if(v.equals(getContactNotification_everyOne())){
					mPushConfig.setPushFollow("1");
				}else if(v.equals(getMessage_off())){
					mPushConfig.setPushMessage("0");
				}else if (v.equals(getMessage_everyone())){
					mPushConfig.setPushMessage("1");
				}else if(v.equals(getSubscribeCommentEvey())){
					mPushConfig.setCollectionComment("1");
				}else if(v.equals(getSubscribeCommentOff())){
					mPushConfig.setCollectionComment("0");
				}else if(v.equals(getSubscribeCommentFollow())){
					mPushConfig.setCollectionComment("2");
				}else if(v.equals(getSubscribeOff())){
					mPushConfig.setCollectionSubscribe("0");
				}else if(v.equals(getSubscribeEvery())){
					mPushConfig.setCollectionSubscribe("1");
				}else if(v.equals(getSubscribeFollow())){
					mPushConfig.setCollectionSubscribe("2");
				}
			}
		}
	};

	/**
	 * Reverses the listener's mapping: "0" checks off, "1" checks everyone and "2" checks follow.
	 * A value outside these codes leaves that group unchecked. Each getter's value must be
	 * non-null because equals is called on it.
	 */
	public void checkButton(PushConfig pushConfig) {
		if (pushConfig.getPushCommet().equals("0")) {
			getCommentNotification_off().setChecked(true);
		} else if (pushConfig.getPushCommet().equals("2")) {
			getCommentNotification_follow().setChecked(true);
		} else if (pushConfig.getPushCommet().equals("1")) {
			getCommentNotification_everyOne().setChecked(true);
		}

		// This group, like the message group, only has "0" and "1" buttons, so a "2" here checks
		// nothing.
		if (pushConfig.getPushFollow().equals("0")) {
			getContactNotification_off().setChecked(true);
		} else if (pushConfig.getPushFollow().equals("1")) {
			getContactNotification_everyOne().setChecked(true);
		}

		if (pushConfig.getPushLike().equals("0")) {
			getLikeNotification_off().setChecked(true);
		} else if (pushConfig.getPushLike().equals("1")) {
			getLikeNotification_everyOne().setChecked(true);
		} else if (pushConfig.getPushLike().equals("2")) {
			getLikeNotification_follow().setChecked(true);
		}
		
		if(pushConfig.getPushMessage().equals("0")){
			getMessage_off().setChecked(true);
		}else if(pushConfig.getPushMessage().equals("1")){
			getMessage_everyone().setChecked(true);
		}
		
		if(pushConfig.getCollectionComment().equals("0")){
			getSubscribeCommentOff().setChecked(true);
		}else if(pushConfig.getCollectionComment().equals("1")){
			getSubscribeCommentEvey().setChecked(true);
		}else if(pushConfig.getCollectionComment().equals("2")){
			getSubscribeCommentFollow().setChecked(true);
		}
		
		if(pushConfig.getCollectionSubscribe().equals("0")){
			getSubscribeOff().setChecked(true);
		}else if(pushConfig.getCollectionSubscribe().equals("1")){
			getSubscribeEvery().setChecked(true);
		}else if(pushConfig.getCollectionSubscribe().equals("2")){
			getSubscribeFollow().setChecked(true);
		}
	}

	/**
	 * Fields are joined in the order like, comment, follow, message, collection comment and
	 * collection subscribe. For example, the values 2,1,0,1,0,2 produce "2|1|0|1|0|2". That single
	 * string carries every choice made while the fragment was alive.
	 */
	@Override
	public void onDestroy() {
		if(mPushConfig != null){
			StringBuilder sb = new StringBuilder();
			sb.append(mPushConfig.getPushLike()).append("|").append(mPushConfig.getPushCommet()).append("|").append(mPushConfig.getPushFollow())
			.append("|").append(mPushConfig.getPushMessage()).append("|").append(mPushConfig.getCollectionComment()).append("|").append(mPushConfig.getCollectionSubscribe());
			String config = sb.toString();
			System.out.println(config);
			XMLOperation.getInstance().pushSetting(sb.toString());
		}
		super.onDestroy();
	}

	/**
	 * Popping the back stack only leaves the screen; the settings are sent later, when onDestroy
	 * runs.
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	};

}
