/*
 * Lets the user link or unlink four social accounts through ShareSDK and mirrors each link on the
 * app's server. init prepares the platforms with this fragment as their listener, and
 * checkButton() marks those already authorized. Tapping a linked platform asks for confirmation,
 * then unbinds on the server before dropping the local account. Tapping an unlinked one starts
 * authorization, and the onComplete, onCancel or onError callback then binds on the server or
 * drops the partial account. A shared progress dialog from cdb covers each network step.
 */
package com.peltevio.crossfit.fragment;

import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;

import com.peltevio.crossfit.util.Util;
import com.peltevio.crossfit.widget.CircleDialogBuilder;
import com.peltevio.crossfit.widget.DialogBuilder;
import com.peltevio.postwallpaper.R;
import com.peltevio.postwallpaper.WelcomeActivity;
import com.peltevio.pwhttp.XMLOperation;

import java.util.HashMap;
import java.util.Map;

public class SharingSettingFragment extends Fragment implements
		PlatformActionListener {

	private ImageView back;
	private TextView sina;
	private TextView facebook;
	private TextView tencent;
	private TextView twitter;

	private View baseView;

	/**
	 * Progress dialog shown while authorizing or calling the server; each outcome ends by
	 * dismissing it.
	 */
	private CircleDialogBuilder cdb;

	private Platform sinaPlatform;
	private Platform facebookPlatform;
	private Platform twitterPlatform;
	private Platform tencentPlatform;

	/**
	 * Created on the main thread; ShareSDK callbacks post through it to reach that thread.
	 */
	private Handler uiHandler = new Handler();

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	};

	/**
	 * Shared by all four platform buttons; dialog tells them apart by comparing the view with the
	 * cached getters.
	 */
	private View.OnClickListener authorListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dialog(v);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// init must run first, because checkButton() reads the platforms it creates.
		init();
		checkButton();

		getBack().setOnClickListener(backListener);
		getSina().setOnClickListener(authorListener);
		getTwitter().setOnClickListener(authorListener);
		getTencent().setOnClickListener(authorListener);
		getFacebook().setOnClickListener(authorListener);
		return getBaseView();
	}

	public View getBaseView() {
		if (baseView == null) {
			baseView = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_sharingsetting, null);
		}
		return baseView;
	}

	public ImageView getBack() {
		if (back == null) {
			back = (ImageView) (getBaseView().findViewById(R.id.back));
		}
		return back;
	}

	public TextView getFacebook() {
		if (facebook == null) {
			facebook = (TextView) (getBaseView().findViewById(R.id.facebook));
		}
		return facebook;
	}

	public TextView getTwitter() {
		if (twitter == null) {
			twitter = (TextView) (getBaseView().findViewById(R.id.twitter));
		}
		return twitter;
	}

	public TextView getSina() {
		if (sina == null) {
			sina = (TextView) (getBaseView().findViewById(R.id.sina));
		}
		return sina;
	}

	public TextView getTencent() {
		if (tencent == null) {
			tencent = (TextView) (getBaseView().findViewById(R.id.tencent));
		}
		return tencent;
	}

	/**
	 * Swaps the left compound drawable for the checked or unchecked image at the same bounds. The
	 * button must already have a left drawable, or reading its bounds fails.
	 */
	private void checkButton(TextView button, boolean check) {
		Drawable drawable;
		if (check) {
			drawable = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(), R.drawable.list_checkbox_checked_active));
		} else {
			drawable = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(), R.drawable.list_checkbox_unchecked_default));
		}
		drawable.setBounds(button.getCompoundDrawables()[0].getBounds());
		button.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * 方法描述：初始化
	 */
	private void init() {
		cdb = new CircleDialogBuilder(getActivity());
		// The SDK is initialized before any getPlatform call.
		ShareSDK.initSDK(getActivity());
		sinaPlatform = ShareSDK.getPlatform(getActivity(), SinaWeibo.NAME);
		facebookPlatform = ShareSDK.getPlatform(getActivity(), Facebook.NAME);
		twitterPlatform = ShareSDK.getPlatform(getActivity(), Twitter.NAME);
		tencentPlatform = ShareSDK.getPlatform(getActivity(), QZone.NAME);
		sinaPlatform.setPlatformActionListener(this);
		facebookPlatform.setPlatformActionListener(this);
		twitterPlatform.setPlatformActionListener(this);
		tencentPlatform.setPlatformActionListener(this);
	}

	/**
	 * 方法描述：勾选已绑定的平台按钮
	 */
	private void checkButton() {
		// Only sets the checked image; platforms that are not authorized keep the layout's own
		// image.
		if (sinaPlatform.isValid()) {
			checkButton(getSina(), true);
		}
		if (tencentPlatform.isValid()) {
			checkButton(getTencent(), true);
		}
		if (twitterPlatform.isValid()) {
			checkButton(getTwitter(), true);
		}
		if (facebookPlatform.isValid()) {
			checkButton(getFacebook(), true);
		}
	}

	/**
	 * 方法描述：绑定或解除第三方登陆
	 */
	private void dialog(final View v) {
		// Logged first, while isValid still reflects the state before the tap, so the event names
		// the action being started.
		sendEvents(v);
		Platform platform = null;
		if (v == getSina())
			platform = sinaPlatform;
		else if (v == getFacebook())
			platform = facebookPlatform;
		else if (v == getTwitter())
			platform = twitterPlatform;
		else if (v == getTencent())
			platform = tencentPlatform;
		final Platform p = platform;
		// A valid platform means an existing link, so offer to unlink; otherwise start
		// authorization.
		if (platform.isValid()) {
			final DialogBuilder dialogBuilder = new DialogBuilder(getActivity());
			dialogBuilder.getMessage().setTypeface(
					Typeface.defaultFromStyle(Typeface.BOLD));
			dialogBuilder.setMessage(String.format(
					getString(R.string.unlinkyourcount), platform.getName()));
			dialogBuilder.setPositiveButton(getString(R.string.unlink),
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The server unbind takes the numeric social id and the platform user
							// id. Only on success is the local account removed and the box
							// cleared, which keeps app and server in step.
							String id = getIdBySocialName(p);
							cdb.create().show();
							XMLOperation.getInstance().unBind(id,
									p.getDb().getUserId(),
									new XMLOperation.SuccessfulCallback() {

										@Override
										public void onSuccess(boolean successful) {
											cdb.create().dismiss();
											if (successful) {
												p.removeAccount();
												checkButton((TextView) v, false);
											} else {
												Util.showToast(getActivity(),
														R.string.social_network_account_disconnection_failed,
														Toast.LENGTH_SHORT);
											}
										}
									});
							dialogBuilder.create().dismiss();
						}
					});
			dialogBuilder.setNegativeButton(getString(R.string.cancel), null);
			dialogBuilder.create().show();
		} else {
			// showUser(null) starts authorization; the result arrives in one of the three
			// callbacks below, and each dismisses the progress dialog.
			cdb.create().show();
			platform.showUser(null);
			platform.setPlatformActionListener(this);
		}
	}

	@Override
	public void onCancel(Platform platform, int i) {
		// Cancelled authorization: the partial account is dropped so the platform does not count
		// as linked.
		cdb.create().dismiss();
		platform.removeAccount();
	}

	@Override
	public void onComplete(final Platform platform, int i,
			HashMap<String, Object> hashMap) {
		// Binds on the server only once the platform reports a valid account. The request carries
		// the social id, platform user id, token secret and current user's password. On success
		// the matching button is checked; on failure the account is dropped and a toast shown.
		if (platform.isValid()) {
			final String profileId = getIdBySocialName(platform);
			if (profileId != null) {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						XMLOperation.getInstance().bind(profileId,
								platform.getDb().getUserId(),
								platform.getDb().getTokenSecret(),
								XMLOperation.getInstance().getUser()
										.getUserPwd(), new XMLOperation.SuccessfulCallback() {

									@Override
									public void onSuccess(boolean successful) {
										cdb.create().dismiss();
										if (successful) {
											if (platform.getName().equals(
													SinaWeibo.NAME)) {
												checkButton(getSina(), true);
											} else if (platform.getName()
													.equals(Facebook.NAME)) {
												checkButton(getFacebook(),
														true);
											} else if (platform.getName()
													.equals(Twitter.NAME)) {
												checkButton(getTwitter(), true);
											} else if (platform.getName()
													.equals(QZone.NAME)) {
												checkButton(getTencent(), true);
											}
										} else {
											platform.removeAccount();
											Util.showToast(
													getActivity(),
													R.string.social_network_account_connection_failed,
													Toast.LENGTH_SHORT);
										}
									}
								});
					}
				});
			}
		}
	}

	@Override
	public void onError(final Platform platform, int i,
			final Throwable throwable) {
		// Drops the account as onCancel does. The toast is posted to the main thread, and any
		// exception while showing it is swallowed.
		cdb.create().dismiss();
		platform.removeAccount();
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					Util.showToast(getActivity(), throwable.getMessage(),
							Toast.LENGTH_SHORT);
				} catch (Exception exception) {
				}
			}
		});
	}

	/**
	 * Sends a view name to the tracker telling link from unlink. The name is read from isValid
	 * before anything changes.
	 */
	public void sendEvents(View v) {
		Map<String, String> events = new HashMap<String, String>();
		if (v == getSina())
			if (sinaPlatform.isValid()) {
				events.put("SETTING", "unlink_weibo");
				WelcomeActivity.mTracker.sendView("unlink_weibo");
			} else {
				events.put("SETTING", "link_weibo");
				WelcomeActivity.mTracker.sendView("link_weibo");
			}
		else if (v == getFacebook())
			if (facebookPlatform.isValid()) {
				events.put("SETTING", "unlink_fbweibo");
				WelcomeActivity.mTracker.sendView("unlink_fbweibo");
			} else {
				events.put("SETTING", "link_weibo");
				WelcomeActivity.mTracker.sendView("link_weibo");
			}
		else if (v == getTwitter())
			if (twitterPlatform.isValid()) {
				events.put("SETTING", "unlink_twitter");
				WelcomeActivity.mTracker.sendView("unlink_twitter");
			} else {
				events.put("SETTING", "link_twitter");
				WelcomeActivity.mTracker.sendView("link_twitter");
			}
		else if (v == getTencent())
			if (tencentPlatform.isValid()) {
				events.put("SETTING", "unlink_tencent");
				WelcomeActivity.mTracker.sendView("unlink_tencent");
			} else {
				events.put("SETTING", "link_tencent");
				WelcomeActivity.mTracker.sendView("link_tencent");
			}
	}

	/**
	 * 方法描述：根据登陆后的信息的名称获取信息ID
	 * @param platform 社交网站平台
	 * @return 社交网站的ID
	 */
	private String getIdBySocialName(Platform platform) {
		// Maps the platform name to the server's id: Sina Weibo "1", Facebook "2", Twitter "3",
		// QZone "4"; any other name yields "0".
		String id = "0";
		String name = platform.getName();
		if (name.equals(QZone.NAME))
			id = "4";
		else if (name.equals(Twitter.NAME))
			id = "3";
		else if (name.equals(SinaWeibo.NAME))
			id = "1";
		else if (name.equals(Facebook.NAME))
			id = "2";
		return id;
	}

}
