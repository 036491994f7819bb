/*
 * A sign-up screen that collects a username, password, email, display name, optional phone number
 * and avatar, and sends them to the server through XMLOperation.register. The register button is
 * enabled only while the username, password, email and name checks all pass. Each social button
 * authorizes through ShareSDK, downloads that account's avatar and tries a social login. If the
 * server answers "Please Register!", setData fills the form and stores uid and profileId, so the
 * later register call links the social account. The avatar comes from the camera or gallery
 * (request code 1), then a crop (request code 3), and the picture is kept in headFile for upload.
 */
package com.peltevio.crossfit.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import com.peltevio.Constants.Constants;
import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.dir.Dir;
import com.peltevio.crossfit.util.Util;
import com.peltevio.crossfit.widget.CircleDialogBuilder;
import com.peltevio.crossfit.widget.DialogBuilder;
import com.peltevio.crossfit.widget.ItemDialogBuilder;
import com.peltevio.model.User;
import com.peltevio.postwallpaper.MainActivity;
import com.peltevio.postwallpaper.R;
import com.peltevio.postwallpaper.WelcomeActivity;
import com.peltevio.pwhttp.XMLOperation;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * Listens for clicks on back, avatar and register, and for focus changes on the four checked
 * fields; the social buttons and dialog buttons use their own listeners declared below.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener,
		View.OnFocusChangeListener {
	private ImageView back;
	private ImageView head;
	private EditText userName;
	private EditText userPassword;
	private EditText email;
	private EditText name;
	private ItemDialogBuilder mItemDialogBuilder;
	private DialogBuilder mDialogBuilder;
	private TextView privacy;
	private Button weibo;
	private Button qq;
	private Button twitter;
	private Button facebook;
	/**
	 * Busy dialog for the social flow: shown in socialClickListener and dismissed in every pal
	 * callback, including inside the socialLogin result.
	 */
	private CircleDialogBuilder cdb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Empty for a plain sign-up, so register sends empty strings; setData replaces both with the
	 * social platform's user id and its profile id from getIdBySocialName.
	 */
	private String uid = "";
	private String profileId = "";
	/**
	 * Set by setData before the view exists; onCreateView copies them into the form. avatar is a
	 * local file path, not a URL.
	 */
	private String nikName;
	private String avatar;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * File uploaded with the registration, or null if no avatar was chosen. It is set from a
	 * prefilled avatar, from a camera or gallery pick, or from a social login.
	 */
	private File headFile;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		cdb = new CircleDialogBuilder(getActivity());
		View view = inflater.inflate(R.layout.layout_register, null);
		findView(view);
		if (!TextUtils.isEmpty(nikName)) {
			name.setText(nikName);
		}
		if (!TextUtils.isEmpty(avatar)) {
			System.out.println(avatar);
			// BitmapFactory.decodeFile returns null for a missing or undecodable file, which
			// leaves the ImageView empty, while headFile still points at that path.
			head.setImageBitmap(BitmapFactory.decodeFile(avatar));
			headFile = new File(avatar);
		}
		return view;
	}

	/**
	 * Busy dialog for the register request, separate from cdb so each flow dismisses only its own.
	 */
	private CircleDialogBuilder mCircleDialogBuilder;
	private Button rigster;

	/**
	 * The phone field gets no watcher or focus listener, so its contents never affect whether the
	 * register button is enabled. The button starts unclickable with the disabled background until
	 * editTextWatcher sees all four checks pass.
	 */
	private void findView(View view) {
		qq = (Button) view.findViewById(R.id.qqzone);
		weibo = (Button) view.findViewById(R.id.weibo);
		twitter = (Button) view.findViewById(R.id.twitter);
		facebook = (Button) view.findViewById(R.id.facebook);
		qq.setOnClickListener(socialClickListener);
		weibo.setOnClickListener(socialClickListener);
		twitter.setOnClickListener(socialClickListener);
		facebook.setOnClickListener(socialClickListener);
		back = (ImageView) view.findViewById(R.id.back);
		head = (ImageView) view.findViewById(R.id.head);
		userName = (EditText) view.findViewById(R.id.input_username);
		userPassword = (EditText) view.findViewById(R.id.input_userpwd);
		name = (EditText) view.findViewById(R.id.input_name);
		email = (EditText) view.findViewById(R.id.input_email);
		phone = (EditText) view.findViewById(R.id.input_phone);
		rigster = ((Button) view.findViewById(R.id.register));
		privacy = (TextView) view.findViewById(R.id.privacy);
		back.setOnClickListener(this);
		rigster.setOnClickListener(this);
		head.setOnClickListener(this);
		userName.addTextChangedListener(editTextWatcher);
		userPassword.addTextChangedListener(editTextWatcher);
		email.addTextChangedListener(editTextWatcher);
		email.setOnFocusChangeListener(this);
		userPassword.setOnFocusChangeListener(this);
		userName.setOnFocusChangeListener(this);
		name.setOnFocusChangeListener(this);
		name.addTextChangedListener(editTextWatcher);
		rigster.setClickable(false);
		rigster.setBackgroundResource(R.drawable.button_large_green_disabled);
		mDialogBuilder = new DialogBuilder(getActivity());
		mItemDialogBuilder = new ItemDialogBuilder(getActivity());
		mCircleDialogBuilder = new CircleDialogBuilder(getActivity());
		setSpanable();
	}

	/**
	 * Fills two placeholders in the notice text, then finds each inserted phrase with indexOf and
	 * makes it a clickable span. indexOf returns the first match, so the phrase must appear in the
	 * formatted text, and not earlier inside the template wording, for the span to land on it.
	 */
	private void setSpanable() {
		String s = getString(R.string.tos_warning_with_privacy_policy);
		String privacy = getString(R.string.privacy_policy);
		String termsOfService = getString(R.string.terms_of_service);
		s = String.format(s, privacy, termsOfService);
		SpannableStringBuilder ssb = new SpannableStringBuilder(s);
		int index;
		index = s.indexOf(privacy);
		ssb.setSpan(privacySpan, index, index + privacy.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		index = s.indexOf(termsOfService);
		ssb.setSpan(this.termsOfService, index, index + termsOfService.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.privacy.setText(ssb);
		// LinkMovementMethod is what sends touches to the ClickableSpans; without it the links
		// render but do nothing.
		this.privacy.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Re-runs the checks silently (remind false) on every edit of the four watched fields. The &&
	 * chain stops at the first failure. For example, with a valid username, an 8-character
	 * password and a valid email but an empty name, the button stays disabled.
	 */
	TextWatcher editTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (checkUserName(false) && checkUserPassWord(false)
					&& checkEmail(false) && checkName(false)) {
				rigster.setClickable(true);
				rigster.setBackgroundResource(R.drawable.btton_largel_green);
			} else {
				rigster.setClickable(false);
				rigster.setBackgroundResource(R.drawable.button_large_green_disabled);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	private EditText phone;
	/**
	 * Handles the email confirmation dialog. Yes shows the busy dialog and calls register with the
	 * form values, headFile and any social uid and profileId. The success branch is chosen by
	 * checkLogin(null), not by the returned user. On failure, known server messages are replaced
	 * with localized strings and any other message is shown as sent. A null user only dismisses
	 * the busy dialog.
	 */
	private View.OnClickListener dialogueListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mDialogBuilder.getPositiveButton()) {
				mCircleDialogBuilder.create().show();
				XMLOperation.getInstance().register(
						name.getText().toString(),
						userName.getText().toString(),
						userPassword.getText().toString(),
						email.getText().toString(), "10", headFile, phone
								.getText().toString(), uid, profileId,
						new XMLOperation.registerCallBack() {

							@Override
							public void register(User user) {
								mCircleDialogBuilder.create().dismiss();
								if (user != null) {
									if (!XMLOperation.getInstance().checkLogin(
											null)) {
										String message = user.getMessage();
										if ("Username registered by others!"
												.equals(message)) {
											message = getString(R.string.username_registered_by_others);
										} else if ("Invalid e-mail address!"
												.equals(message)) {
											message = getString(R.string.please_enter_a_valid_email_address);
										} else if ("Email registered by others!"
												.equals(message)) {
											message = getString(R.string.email_registered_by_others);
										} else if ("User name does not exceed 21 bytes!"
												.equals(message)) {
											message = getString(R.string.user_name_does_not_exceed_21_bytes);
										} else if ("Password Format: at least 8, including letters and numbers"
												.equals(message)) {
											message = getString(R.string.password_must_be_six_characters);
										} else if ("Invalid mobilephone!"
												.equals(message)) {
											// shown as the server sent it
										} else if ("registration failed!"
												.equals(message)) {
											message = getString(R.string.registration_failed);
										} else if ("Social account binding failed!"
												.equals(message)) {
											message = getString(R.string.social_account_binding_failed);
										}
										Toast.makeText(getActivity(), message,
												Toast.LENGTH_SHORT).show();
									} else {
										Config.getInstance().saveUserInfo(user);
										// The next screen is added and this fragment hidden, not
										// replaced. commitAllowingStateLoss avoids an exception if
										// the callback arrives after the activity saved its state.
										getActivity()
												.getSupportFragmentManager()
												.beginTransaction()
												.add(R.id.container,
														new RegisterFindFriendFragment())
												.hide(RegisterFragment.this)
												.commitAllowingStateLoss();
									}
								}

							}
						});

			} else {
				mDialogBuilder.getNegativeButton();
			}
			// Runs for either button, so the confirmation dialog closes whatever was chosen.
			mDialogBuilder.create().dismiss();
		}
	};

	/**
	 * Only stores values. The view reflects them if this runs before onCreateView, or when the
	 * caller updates the fields itself, as the social login callback does.
	 */
	public void setData(String profileId, String uid, String name, String avatar) {
		this.profileId = profileId;
		this.uid = uid;
		nikName = name;
		this.avatar = avatar;
	}

	/**
	 * removeAccount drops any cached authorization, so each tap asks the user to authorize again.
	 * showUser(null) requests the authorized user's own profile, and the outcome arrives in pal.
	 */
	private View.OnClickListener socialClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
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
			platform.removeAccount();
			platform.setPlatformActionListener(pal);
			platform.showUser(null);

		}
	};
	/**
	 * Bound to the Looper of the thread that builds the fragment. onComplete posts to it so
	 * socialLogin and its view updates run there, not in the ShareSDK callback.
	 */
	private Handler uiHandler = new Handler();

	/**
	 * Both avatar choices start the picker with request code 1, so onActivityResult handles them
	 * alike. Register opens a dialog that asks the user to confirm the email before anything is
	 * sent.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.head:
			WelcomeActivity.mTracker.sendView("reg_avatar");
			mItemDialogBuilder.setTitle(getString(R.string.setaprofilepicture));
			String[] items = { getString(R.string.takephote),
					getString(R.string.choosefromlibrary) };
			mItemDialogBuilder.setItems(items,
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(
								AdapterView<?> parent,
								View view,
								int position,
								long id) {
							Intent intent = null;
							switch (position) {
							case 0:
								intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra("camerasensortype", 2);
								// The camera writes the photo to the file that
								// onActivityResult crops; it returns no data URI.
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
										new File(Dir.getHeadDir(), "userHeadImage.jpg")));
								break;
							case 1:
								intent = new Intent(Intent.ACTION_GET_CONTENT,
										null);
								intent.setType("image/*");
								break;
							default:
								break;
							}
							mItemDialogBuilder.create().dismiss();
							startActivityForResult(intent, 1);
						}
					});
			mItemDialogBuilder.setNegativeButton(getString(R.string.cancel),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mItemDialogBuilder.create().dismiss();
						}
					});
			mItemDialogBuilder.create().show();
			break;
		case R.id.register:
			mDialogBuilder
					.setTitle(getString(R.string.you_entered_your_email_as));
			mDialogBuilder.setMessage(email.getText().toString());
			mDialogBuilder.setMessage1(getString(R.string.is_this_correct));
			mDialogBuilder
					.setPositiveButton(getString(R.string.yes), dialogueListener);
			mDialogBuilder.setNegativeButton(
					getString(R.string.no),
					null);
			mDialogBuilder.create().show();
			break;

		}
		// Runs after every handled click, so the soft keyboard closes before a dialog or a screen
		// change.
		Util.hideInput(getActivity());
	}

	/**
	 * Validation icons appear only when a field loses focus, through the same checks the watcher
	 * runs silently. checkName ignores remind, so the name field never changes its icon.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.input_name:
			if (!hasFocus) {
				checkName(true);
			}
			break;

		case R.id.input_email:
			if (!hasFocus) {
				checkEmail(true);
			}
			break;

		case R.id.input_username:
			if (!hasFocus) {
				checkUserName(true);
			}
			break;

		case R.id.input_userpwd:
			if (!hasFocus) {
				checkUserPassWord(true);
			}
			break;
		}
	}

	/**
	 * Needs more than 7 characters: "abc12345" (8) passes and "abc1234" (7) fails. The new icon
	 * copies the bounds of the current left compound drawable, so the layout must give this field
	 * one.
	 */
	private boolean checkUserPassWord(boolean remind) {
		boolean match = userPassword.getText().length() > 7;

		if (remind) {
			Drawable drawable;
			if (match) {
				drawable = new BitmapDrawable(BitmapFactory.decodeResource(
						getResources(),
						R.drawable.accounts_glyph_password_required));
			} else {
				drawable = new BitmapDrawable(BitmapFactory.decodeResource(
						getResources(),
						R.drawable.accounts_glyph_password_error));
			}

			drawable.setBounds(userPassword.getCompoundDrawables()[0]
					.getBounds());
			userPassword.setCompoundDrawables(drawable, null, null, null);
		}

		return match;
	}

	/**
	 * Valid when Util.userNameFormat accepts the text and it has at most 21 chars, counted as Java
	 * chars and not bytes. A valid name gets the "required" icon and an invalid one the error
	 * icon.
	 */
	private boolean checkUserName(boolean remind) {
		boolean match = Util.userNameFormat(userName.getText().toString())
				&& userName.getText().length() <= 21;

		if (remind) {
			Drawable drawable;
			if (!match) {
				drawable = new BitmapDrawable(BitmapFactory.decodeResource(
						getResources(),
						R.drawable.accounts_glyph_username_error));
			} else {
				drawable = new BitmapDrawable(BitmapFactory.decodeResource(
						getResources(),
						R.drawable.accounts_glyph_username_required));
			}

			drawable.setBounds(userName.getCompoundDrawables()[0].getBounds());
			userName.setCompoundDrawables(drawable, null, null, null);
		}

		return match;
	}

	/**
	 * Validity is decided entirely by Util.EmailFormat. Like the other checks, the icon reuses the
	 * existing left drawable's bounds.
	 */
	private boolean checkEmail(boolean remind) {
		boolean match = Util.EmailFormat(email.getText().toString());

		if (remind) {
			Drawable drawable;
			if (!match) {
				drawable = new BitmapDrawable(BitmapFactory.decodeResource(
						getResources(), R.drawable.accounts_glyph_email_error));
			} else {
				drawable = new BitmapDrawable(BitmapFactory.decodeResource(
						getResources(),
						R.drawable.accounts_glyph_email_required));
			}

			drawable.setBounds(email.getCompoundDrawables()[0].getBounds());
			email.setCompoundDrawables(drawable, null, null, null);
		}

		return match;
	}

	/**
	 * Only requires a non-empty name; the remind flag has no effect here.
	 */
	private boolean checkName(boolean remind) {

		return name.getText().length() > 0;
	}

	/**
	 * Any cancelled result or other request code resets the avatar image to the default, while
	 * headFile keeps its earlier value and is still uploaded. Request code 3 reads the cropped
	 * bitmap from the "data" extra; without extras the default image is shown.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 is a picked or captured image, which is cropped into userHeadImage.jpg. A capture
		// comes back with no data URI, its photo already in that file. Code 3 is the crop result.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			// Set before cropping so the crop output and the upload use the same file.
			headFile = new File(Dir.getHeadDir(), "userHeadImage.jpg");
			Util.startPhotoZoom(RegisterFragment.this,
					data != null && data.getData() != null ? data.getData()
							: Uri.fromFile(headFile), headFile);
		} else if (resultCode == Activity.RESULT_OK && requestCode == 3) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				try {
					head.setImageBitmap(photo);
				} catch (Exception e) {
					e.printStackTrace();
					head.setImageResource(R.drawable.accounts_glyph_avatar_default);
				}
			} else
				head.setImageResource(R.drawable.accounts_glyph_avatar_default);

		} else
			head.setImageResource(R.drawable.accounts_glyph_avatar_default);

	}

	/**
	 * Requests a 1:1 crop scaled to 150x150. return-data puts the bitmap in the result extras that
	 * onActivityResult reads for code 3. When fileUri is given, the crop is also written there as
	 * JPEG. The result comes back with request code 3.
	 */
	public void startPhotoZoom(Uri uri, File fileUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("scale", true);
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);

		if (fileUri != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileUri));
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
		}

		startActivityForResult(intent, 3);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Both spans draw in the same style, bold and colored without an underline, and open their
	 * page through Util.startWeb.
	 */
	private ClickableSpan termsOfService = new ClickableSpan() {

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
			ds.setColor(getResources().getColor(R.color.bulue));
			ds.setFakeBoldText(true);
		}

		@Override
		public void onClick(View widget) {
			Util.startWeb(getActivity(), Constants.URL_TERMSOFUSER);
		}

	};
	private ClickableSpan privacySpan = new ClickableSpan() {

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
			ds.setColor(getResources().getColor(R.color.bulue));
			ds.setFakeBoldText(true);
		}

		@Override
		public void onClick(View widget) {
			Util.startWeb(getActivity(), Constants.URL_PRIVACY);
		}
	};

	/**
	 * Handles the outcome of showUser. onError and onCancel close the busy dialog and drop the
	 * authorization so the next tap starts fresh. onComplete reads the platform's stored user id,
	 * icon URL and name, downloads the icon into the head directory as "head", then posts the
	 * social login.
	 */
	PlatformActionListener pal = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int arg1, Throwable t) {
			t.printStackTrace();
			cdb.create().dismiss();
			platform.removeAccount();
		}

		@Override
		public void onComplete(Platform platform, int arg1,
				HashMap<String, Object> result) {
			final String profileId = getIdBySocialName(platform);
			final String id = platform.getDb().getUserId();
			String iconUrl = platform.getDb().getUserIcon();
			final String nik = platform.getDb().getUserName();

			// download the social avatar to use as the default head image
			final File file = new File(Dir.getHeadDir(), "head");
			FileOutputStream fos = null;
			InputStream is = null;
			try {

				// If the connection or the read fails, the exception is only printed and the flow
				// goes on. The file path is still passed to setData, even if the file is empty or
				// incomplete.
				fos = new FileOutputStream(file);
				URL url = new URL(iconUrl);
				URLConnection conn = url.openConnection();
				conn.setDoInput(true);
				conn.connect();
				is = conn.getInputStream();
				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				byte[] buffer = new byte[1024];
				while (true) {
					int len = is.read(buffer);
					if (len == -1) {
						break;
					}
					fos.write(buffer, 0, len);
				}
				fos.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closed here, so a failed connect or read does not leak them.
				try {
					if (fos != null)
						fos.close();
					if (is != null)
						is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// A reply containing "Please Register!" means no account exists yet: the form is
			// prefilled and the social ids are stored for register. Any other reply signs in only
			// if checkLogin(null) holds, then saves the user, opens MainActivity and finishes the
			// host activity. A null user only closes the busy dialog.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					XMLOperation.getInstance().socialLogin(profileId, id,
							new XMLOperation.LoginCallBack() {

								@Override
								public void login(User user) {
									cdb.create().dismiss();
									if (user != null) {
										if (user.getMessage().contains(
												"Please Register!")) {
											setData(profileId, id, nik,
													file.toString());
											if (!TextUtils.isEmpty(nikName)) {
												name.setText(nikName);
											}
											if (!TextUtils.isEmpty(avatar)) {
												System.out.println(avatar);
												head.setImageBitmap(BitmapFactory
														.decodeFile(avatar));
												headFile = new File(avatar);
											}
										} else {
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
		public void onCancel(Platform platform, int arg1) {
			cdb.create().dismiss();
			platform.removeAccount();
		}
	};
	
	/**
	 * Turns the platform name into the profile id string sent to the server, for example
	 * Twitter.NAME gives "3". Any unknown platform gives "0".
	 */
	private String getIdBySocialName(Platform platform) {
		String name = platform.getName();
		if (name.equals(QZone.NAME)) {
			return "4";
		} else if (name.equals(Twitter.NAME)) {
			return "3";
		} else if (name.equals(SinaWeibo.NAME)) {
			return "1";
		} else if (name.equals(Facebook.NAME)) {
			return "2";
		} else {
			return "0";
		}
	}
	/**
	 * A private no-argument helper, separate from Fragment's startActivity(Intent) overloads. It
	 * opens MainActivity from the host activity after a social sign-in.
	 */
	private void startActivity() {
		Intent intent = new Intent(getActivity(), MainActivity.class);
		getActivity().startActivity(intent);
	}
}
