/*
 * Sign-in screen with three ways forward: username and password, a social-platform account through
 * ShareSDK, or registration. It also has a password-reset link that opens a web page. A password
 * login puts a User on the XMLOperation singleton and calls login. A social login clears the
 * platform's stored account and asks the user to authorize again. When the profile arrives, it
 * downloads the avatar to a file and posts a socialLogin call to the UI handler. If the server
 * says the account must register, a RegisterFragment is opened with the profile data. Otherwise
 * both paths save the user through Config, start MainActivity and finish the host activity when
 * checkLogin passes. The fragment needs an arguments bundle, which onCreateView reads at once.
 */
package com.peltevio.crossfit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.dir.Dir;
import com.peltevio.crossfit.util.Util;
import com.peltevio.crossfit.widget.CircleDialogBuilder;
import com.peltevio.model.User;
import com.peltevio.postwallpaper.MainActivity;
import com.peltevio.postwallpaper.R;
import com.peltevio.postwallpaper.WelcomeActivity;
import com.peltevio.pwhttp.XMLOperation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class LoginFragment extends Fragment implements View.OnClickListener {
	private ImageView back;
	private Button login, register, qq, facebook, twitter, weibo;
	private CircleDialogBuilder mCircleDialogBuilder;
	private EditText userName, userPwd;
	private TextView forgotpassword;

	/**
	 * Argument key; true, the default, makes the back arrow visible, and false leaves it as the
	 * layout sets it.
	 */
	public static final String KEY_SHOWBACK = "SHOWBACK";
	boolean showBack;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getArguments() is dereferenced, so the fragment must be created with a bundle.
		showBack = getArguments().getBoolean(KEY_SHOWBACK, true);
		// cdb serves the social-login flow; mCircleDialogBuilder, built below, serves the password
		// flow.
		cdb = new CircleDialogBuilder(getActivity());

		// Initialises ShareSDK before socialClickListener calls getPlatform.
		ShareSDK.initSDK(getActivity());
		View view = inflater.inflate(R.layout.layout_login, null);
		back = (ImageView) view.findViewById(R.id.back);
		login = (Button) view.findViewById(R.id.signin);
		userName = (EditText) view.findViewById(R.id.userName);
		userPwd = (EditText) view.findViewById(R.id.userPwd);
		qq = (Button) view.findViewById(R.id.qqzone);
		weibo = (Button) view.findViewById(R.id.weibo);
		twitter = (Button) view.findViewById(R.id.twitter);
		facebook = (Button) view.findViewById(R.id.facebook);
		register = (Button) view.findViewById(R.id.register);
		qq.setOnClickListener(socialClickListener);
		weibo.setOnClickListener(socialClickListener);
		twitter.setOnClickListener(socialClickListener);
		facebook.setOnClickListener(socialClickListener);
		forgotpassword = (TextView) view.findViewById(R.id.forgotpassword);
		forgotpassword.setOnClickListener(forgotListener);
		back.setOnClickListener(this);
		login.setOnClickListener(this);
		register.setOnClickListener(this);
		mCircleDialogBuilder = new CircleDialogBuilder(getActivity());
		if (showBack) {
			back.setVisibility(View.VISIBLE);
		}
		return view;
	}

	private View.OnClickListener forgotListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			WelcomeActivity.mTracker.sendView("pw_forgot");

			// A "CN" language resource is sent as "zh"; any other value is appended to the reset
			// URL as it is.
			String lang = getString(R.string.lang);
			if (lang.equals("CN")) {
				lang = "zh";
			}
			Util.startWeb(getActivity(), com.peltevio.Constants.Constants.URL_RESET_PASSWORD
					+ lang);
		}
	};

	private View.OnClickListener socialClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The progress dialog shown here is dismissed in pal's onComplete, onError or onCancel
			// path.
			cdb.create().show();
			Platform platform = null;
			if (v == qq) {
				platform = ShareSDK.getPlatform(getActivity(), QZone.NAME);
			} else if (v == twitter) {
				platform = ShareSDK.getPlatform(getActivity(), Twitter.NAME);
			} else if (v == weibo) {
				platform = ShareSDK.getPlatform(getActivity(), SinaWeibo.NAME);
			} else if (v == facebook) {
				platform = ShareSDK.getPlatform(getActivity(), Facebook.NAME);
			}
			// Removing the stored account makes each tap authorize afresh; showUser with null then
			// asks for the authorized account's own profile, which arrives in pal.
			platform.removeAccount();
			platform.setPlatformActionListener(pal);
			platform.showUser(null);
		}
	};

	private Handler uiHandler = new Handler();
	private CircleDialogBuilder cdb;
	/**
	 * Receives the result of showUser. onComplete downloads the avatar directly, then posts the
	 * server login and fragment work to uiHandler.
	 */
	PlatformActionListener pal = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			throwable.printStackTrace();
			cdb.create().dismiss();
			// The account is cleared on error so that the next attempt starts over.
			platform.removeAccount();
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> result) {
			// profileId is the numeric code for the platform; id is the user's id on that
			// platform.
			final String profileId = getIdBySocialName(platform);
			final String id = platform.getDb().getUserId();
			System.out.println("UserId>>>" + id);
			String avatarUrl = platform.getDb().getUserIcon();
			final String nickName = platform.getDb().getUserName();
			System.out.println(avatarUrl);
			// The avatar is always written to a file named "head", which is overwritten on each
			// social login. Download errors are only printed, and the path is still passed on
			// below.
			final File file = new File(Dir.getHeadDir(), "head");
			try {
				FileOutputStream fos = new FileOutputStream(file);
				URL url = new URL(avatarUrl);
				URLConnection con = url.openConnection();
				con.setDoInput(true);
				con.connect();
				InputStream is = con.getInputStream();
				byte[] buff = new byte[1024];
				int len = 0;
				// Copies the stream in chunks of up to 1024 bytes until read returns -1.
				while ((len = is.read(buff)) != -1) {
					fos.write(buff, 0, len);
				}
				fos.flush();
				fos.close();
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					XMLOperation.getInstance().socialLogin(profileId, id,
							new XMLOperation.LoginCallBack() {

								@Override
								public void login(User user) {
									cdb.create().dismiss();
									if (user != null) {
										// Registration need is detected by this phrase inside the
										// server message.
										if (user.getMessage().contains(
												"Please Register!")) {
											RegisterFragment rf = new RegisterFragment();
											// Hands over the platform code, platform user id,
											// nickname and avatar file path so that registration
											// can be prefilled.
											rf.setData(profileId, id, nickName,
													file.toString());
											getActivity()
													.getSupportFragmentManager()
													.beginTransaction()
													.add(R.id.container, rf)
													.hide(LoginFragment.this)
													.addToBackStack(null)
													.commit();
										} else {
											// Only a passing checkLogin leads on; otherwise the
											// social path ends with no message.
											if (XMLOperation.getInstance()
													.checkLogin(null)) {
												Config.getInstance()
														.saveUserInfo(user);
												startActivity();
												getActivity().finish();
											}
										}
									}
								}
							});
				}
			});

		}

		@Override
		public void onCancel(Platform platform, int action) {
			// A cancelled authorization closes the dialog and clears the account, as onError does.
			cdb.create().dismiss();
			platform.removeAccount();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			getActivity().finish();
			break;
		case R.id.signin:
			// With either field empty the tap does nothing: no dialog, no request.
			if (userName.getText().length() == 0
					|| userPwd.getText().length() == 0) {
				return;
			}
			mCircleDialogBuilder.create().show();
			User user = new User();
			user.setUserName(userName.getText().toString());
			user.setUserPwd(userPwd.getText().toString());
			// login takes only a callback, so the credentials are placed on the singleton first.
			XMLOperation.getInstance().setUser(user);
			XMLOperation.getInstance().login(new XMLOperation.LoginCallBack() {

				@Override
				public void login(User user) {
					mCircleDialogBuilder.create().dismiss();
					if (user != null) {
						if (XMLOperation.getInstance().checkLogin(null)) {
							Config.getInstance().saveUserInfo(user);
							startActivity();
							getActivity().finish();
						} else {
							// Code "0" means rejected credentials; any other failure is reported
							// as a network problem.
							if (user != null
									&& user.getCode().equals("0")) {
								Toast.makeText(
										getActivity(),
										getString(R.string.invalid_usernamepassword),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getActivity(),
										getString(R.string.pleasechecknetwork),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			});
			break;
		case R.id.register:
			// Opens an empty registration form over this screen and keeps it on the back stack.
			getActivity().getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new RegisterFragment())
					.addToBackStack(null).hide(this).commit();
			break;
		default:
			break;
		}
	}

	private void startActivity() {
		Intent intent = new Intent(getActivity(), MainActivity.class);
		// Finishes the MainActivity held in MainActivity.main, if it is still running, before
		// starting a new one.
		if (MainActivity.main != null && !MainActivity.main.isFinishing()) {
			MainActivity.main.finish();
		}
		getActivity().startActivity(intent);
	}

	/**
	 * Maps each of the four platform names to its own code from "1" to "4", and returns "0" for
	 * any other name; socialLogin receives this code.
	 */
	private String getIdBySocialName(Platform platform) {
		String id = "0";
		String name = platform.getName();
		if (name.equals(QZone.NAME)) {
			id = "4";
		} else if (name.equals(Twitter.NAME)) {
			id = "3";
		} else if (name.equals(SinaWeibo.NAME)) {
			id = "1";
		} else if (name.equals(Facebook.NAME)) {
			id = "2";
		}
		return id;
	}
}
