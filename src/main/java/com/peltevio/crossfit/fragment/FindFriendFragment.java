/*
 * Offers five ways to find friends: phone contacts after a consent dialog, suggested users, search
 * by name, Facebook friends and Sina Weibo friends. Each choice records a tracker view and pushes
 * a fragment into R.id.container with a back stack entry, so Back returns here. The Facebook and
 * Sina paths show a progress dialog and fetch a friend list through ShareSDK. Their listeners join
 * the friend ids into a comma list and post the switch to OptionsFindFriendFragment onto the view.
 * Search types are 3 for contacts, 2 for Facebook and 1 for Sina. Views are looked up lazily in
 * one cached layout.
 */
package com.peltevio.crossfit.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.google.gson.Gson;
import com.peltevio.crossfit.util.JsonUtils;
import com.peltevio.crossfit.widget.CircleDialogBuilder;
import com.peltevio.crossfit.widget.DialogBuilder;
import com.peltevio.model.SinaModel;
import com.peltevio.postwallpaper.R;
import com.peltevio.postwallpaper.WelcomeActivity;
import com.peltevio.pwhttp.XMLOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FindFriendFragment extends Fragment {
	private View baseView;
	private ImageView back;
	private Button findFromContact, suggestUsers, searchName, faceBookFriends, sinaFriends;
	/**
	 * Cleared before each put, so it only ever holds the latest option under the key "CAMERA".
	 */
	private Map<String, String> events = new HashMap<String, String>();
	/**
	 * Created in onCreateView; the network paths show it before a request and dismiss it on error,
	 * cancel or completion.
	 */
	private CircleDialogBuilder circleDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getBack().setOnClickListener(backListener);
		getFindFromContact().setOnClickListener(fromMyContactList);
		getSuggestUsers().setOnClickListener(suggesterListsner);
		getSearchName().setOnClickListener(searchNameListener);
		getFaceBookFriends().setOnClickListener(findFromfacebook);
		getSinaFiends().setOnClickListener(sinaFrinds);
		circleDialog = new CircleDialogBuilder(getActivity());
		return getBaseView();
	}

	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	};
	private View.OnClickListener findFromfacebook = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			WelcomeActivity.mTracker.sendView("options_find_fb");
			searchFromfacebook();

		}
	};
	private View.OnClickListener sinaFrinds = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			events.clear();
			events.put("CAMERA", "options_find_weibo");
			WelcomeActivity.mTracker.sendView("options_find_weibo");
			searchFromSina();

		}
	};
	private View.OnClickListener fromMyContactList = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Contacts are only searched after the user taps allow; disallow just closes the
			// dialog.
			final DialogBuilder dialog = new DialogBuilder(getActivity());
			dialog.setMessage(getString(R.string.inorderfindcontact));
			dialog.setNegativeButton(getString(R.string.disallowed), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.create().dismiss();
				}
			});
			dialog.setPositiveButton(getString(R.string.allow), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					events.clear();
					events.put("CAMERA", "options_find_contact");
					WelcomeActivity.mTracker.sendView("options_find_contact");
					dialog.create().dismiss();
					OptionsFindFriendFragment off = new OptionsFindFriendFragment();
					// Type 3 tells the results screen to search by contacts.
					off.setSearchType(3);
					// This fragment is hidden rather than replaced, so its state stays and popping
					// the back stack shows it again.
					getActivity().getSupportFragmentManager()	.beginTransaction().add(R.id.container, off).hide(FindFriendFragment.this).addToBackStack(null).commit();
				}
			});
			dialog.create().show();

		}
	};
	private View.OnClickListener suggesterListsner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			events.clear();
			events.put("CAMERA", "options_suggested");
			WelcomeActivity.mTracker.sendView("options_suggested");
			RecommendFragment rf = new RecommendFragment();
			// Asks the recommend screen to show its own back button, since it is opened from here.
			rf.showBack(true);
			getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, rf).hide(FindFriendFragment.this).addToBackStack(null).commit();
		}
	};
	private View.OnClickListener searchNameListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Unlike the other options, this fragment is not hidden; the search screen is added on
			// top of it.
			getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, new SearchFragment()).addToBackStack(null).commit();
		}
	};

	public View getBaseView() {
		if (baseView == null) {
			baseView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_findfriend, null);
		}
		return baseView;
	}

	public ImageView getBack() {
		if (back == null) {
			back = (ImageView) getBaseView().findViewById(R.id.back);

		}
		return back;
	}

	public Button getFindFromContact() {
		if (findFromContact == null) {
			findFromContact = (Button) getBaseView().findViewById(R.id.findfromcontact);

		}
		return findFromContact;
	}

	public Button getSuggestUsers() {
		if (suggestUsers == null) {
			suggestUsers = (Button) getBaseView().findViewById(R.id.suggestusers);
		}
		return suggestUsers;
	}

	public Button getSearchName() {
		if (searchName == null) {
			searchName = (Button) getBaseView().findViewById(R.id.searchusername);
		}
		return searchName;
	}

	private Button getFaceBookFriends() {
		if (faceBookFriends == null) {
			faceBookFriends = (Button) getBaseView().findViewById(R.id.findfromfacebook);
		}
		return faceBookFriends;
	}

	private Button getSinaFiends() {
		if (sinaFriends == null) {
			sinaFriends = (Button) getBaseView().findViewById(R.id.findfromsina);
		}
		return sinaFriends;
	}

	private void searchFromfacebook() {
		circleDialog.create().show();
		// The SDK is initialised before the platform is fetched, on every tap.
		ShareSDK.initSDK(getActivity());
		Platform facebook = ShareSDK.getPlatform(getActivity(), Facebook.NAME);
		facebook.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				circleDialog.create().dismiss();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
				// The Facebook result holds its friends under "data", each one a map with an "id".
				ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) result.get("data");
				StringBuffer sb = new StringBuffer();
				Iterator<HashMap<String, Object>> iterator = datas.iterator();
				while (iterator.hasNext()) {
					HashMap<String, Object> data = iterator.next();
					sb.append("," + data.get("id"));
				}
				// Drops the leading comma, e.g. ids 11 and 22 build ",11,22" and give "11,22";
				// with no friends the list is "".
				final String ids = sb.length() > 0 ? sb.toString().substring(1) : "";
				// the listener may run off the UI thread, so the fragment switch is posted
				getBaseView().post(new Runnable() {

					@Override
					public void run() {
						circleDialog.create().dismiss();
						OptionsFindFriendFragment off = new OptionsFindFriendFragment();
						off.setSearchType(2);
						off.setIds(ids);
						// The user may have left the screen, or the app, while the list was fetched.
						if (isAdded())
							getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, off).hide(FindFriendFragment.this).addToBackStack(null).commitAllowingStateLoss();
					}
				});
			}

			@Override
			public void onCancel(Platform platform, int action) {
				circleDialog.create().dismiss();
			}
		});

		// Asks for 200 friends starting at position 0; the result reaches the listener set above,
		// so the listener must be set first.
		facebook.listFriend(200, 0, null);

	}

	private void searchFromSina() {
		circleDialog.create().show();
		ShareSDK.initSDK(getActivity());
		Platform sinaWeibo = ShareSDK.getPlatform(getActivity(), SinaWeibo.NAME);
		sinaWeibo.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				circleDialog.create().dismiss();
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
				// The Sina user id and token secret are read here, while still in the listener,
				// and later passed to bind.
				final String userId = platform.getDb().getUserId();
				final String token = platform.getDb().getTokenSecret();
				JsonUtils ju = new JsonUtils();
				Gson gson=new Gson();
				// The raw result map is turned into JSON text and parsed into SinaModel to get the
				// user list.
				SinaModel sinaModels=gson.fromJson(ju.fromHashMap(result), SinaModel.class);
				StringBuffer sb = new StringBuffer();
				Iterator<SinaModel.Sina> iterator = sinaModels.getUsers().iterator();
				while (iterator.hasNext()) {
					SinaModel.Sina s = iterator.next();
					sb.append("," + s.getId());
				}
				// Same joining as the Facebook path: a list with ids 5 and 9 gives "5,9".
				final String ids = sb.length() > 0 ? sb.toString().substring(1) : "";
				getBaseView().post(new Runnable() {

					@Override
					public void run() {
						circleDialog.create().dismiss();
						OptionsFindFriendFragment off = new OptionsFindFriendFragment();
						off.setSearchType(1);
						off.setIds(ids);
						if (isAdded())
							getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, off).hide(FindFriendFragment.this).addToBackStack(null).commitAllowingStateLoss();
						// Links this Sina account to the user with platform code "1", also when
						// the user has left and no results screen was opened.
						XMLOperation.getInstance().bind("1", userId,token, XMLOperation.getInstance().getUser().getUserPwd(), null);
					}
				});

			}

			@Override
			public void onCancel(Platform platform, int action) {
				circleDialog.create().dismiss();
			}
		});

		// Same request as the Facebook path: 200 friends starting at position 0, answered through
		// the listener above.
		sinaWeibo.listFriend(200, 0, null);

	}

}
