/*
 * Shows the users found by one of three searches, chosen by searchType, and lets the user follow
 * them all, open one, or invite contacts by email. The owner calls setSearchType, and for the
 * first two types also setIds, before the view is created, because onCreateView reads both once to
 * start the search. Each search reply goes to a callback that switches views, stores the returned
 * list in users and gives that same list to a FollowerAdapter. The list view, onItemClick and the
 * follow-all button therefore all read one shared list. Views come from getters that inflate the
 * layout only once and then cache it.
 */
package com.peltevio.crossfit.fragment;

import android.app.ProgressDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.peltevio.crossfit.adapter.FollowerAdapter;
import com.peltevio.crossfit.util.Util;
import com.peltevio.crossfit.widget.DialogBuilder;
import com.peltevio.model.Contacts;
import com.peltevio.model.UserInfo;
import com.peltevio.postwallpaper.R;
import com.peltevio.pwhttp.XMLOperation;
import com.peltevio.pwhttp.XMLOperation.SuccessfulCallback;
import com.peltevio.pwhttp.XMLOperation.getAttentionCallBack;

import java.util.Collections;
import java.util.List;

public class OptionsFindFriendFragment extends Fragment implements
		OnItemClickListener {
	private View baseView;
	private ViewSwitcher mViewSwitcher;
	private ImageView feedSpinner;
	private ImageView back;
	private Button followAll;
	private ListView listView;
	private TextView empty;
	private View footer;
	/**
	 * Comma-joined id string for the first two searches; while it is null, onCreateView starts
	 * neither of them.
	 */
	private String ids;
	/**
	 * Read once in onCreateView; any value other than the three constants below starts no search.
	 */
	public int searchType;
	public final static int sina = 1;
	public final static int facebook = 2;
	public final static int contact = 3;
	/**
	 * This is the same list object the adapter shows, so a list position indexes it directly. It
	 * stays null until a search reply arrives, and after a reply it also holds the added entry
	 * with user id "-1".
	 */
	private List<UserInfo> users;
	private FollowerAdapter adapter;
	private List<Contacts> contacts;

	private OnClickListener backClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			getActivity().getSupportFragmentManager().popBackStack();
		}
	};

	private OnClickListener followAllListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every id gets a leading comma and substring(1) drops the first one: ids 7 and 9
			// build ",7,9", which becomes "7,9". The list includes the "-1" entry that the search
			// callbacks append.
			StringBuffer sb = new StringBuffer();
			for (UserInfo user : users) {
				sb.append("," + user.getUserid());
			}
			final String ids = sb.substring(1);
			XMLOperation.getInstance().followAll(ids,
					new SuccessfulCallback() {

						@Override
						public void onSuccess(boolean success) {
							// Leaves this screen when the server answers, whatever the success
							// flag says.
							getActivity().getSupportFragmentManager().popBackStack();

						}
					});
		}
	};
	private OnClickListener footerListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Asks for permission before any contacts are read; only the positive button goes on
			// to inviteFriend.
			final DialogBuilder dialog = new DialogBuilder(getActivity());
			dialog.setMessage(getString(R.string.inorderfindcontact));
			dialog.setNegativeButton(getString(R.string.disallowed),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.create().dismiss();

						}
					});
			dialog.setPositiveButton(getString(R.string.allow),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.create().dismiss();
							inviteFriend();

						}
					});
			dialog.create().show();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The footer is added to the list here, before any search reply calls setAdapter; older
		// platform versions accept footers only before an adapter is set.
		footer = LayoutInflater.from(getActivity()).inflate(
				R.layout.invitefriends, null);
		((AnimationDrawable) getFeedSpinner().getDrawable()).start();
		getBack().setOnClickListener(backClickListener);
		getFollowAll().setOnClickListener(followAllListener);
		getListView().setOnItemClickListener(this);
		footer.setOnClickListener(footerListener);
		getListView().addFooterView(footer);
		getListView().setFooterDividersEnabled(true);
		switch (searchType) {
		case sina:
			// Without ids no search runs, so no reply arrives to call showNext and the switcher
			// stays on its current child.
			if (ids != null) {
				searchFromSina();
			}
			break;

		case facebook:
			if (ids != null) {
				searchFromfacebook();
			}
			break;
		case contact:
			// Contact search does not use ids; it reads the phone's contacts itself.
			searchFromContacts();
			break;
		default:
			break;
		}

		// Returns the cached layout, so a later onCreateView gets back the same view tree.
		return getBaseView();
	}

	private TextView getEmpty() {
		if (empty == null) {
			empty = (TextView) getBaseView().findViewById(R.id.empty);
		}
		return empty;

	}

	/**
	 * Inflates with a null parent, once; every other getter looks up its view in this tree.
	 */
	private View getBaseView() {
		if (baseView == null) {
			baseView = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_options_findfriend, null);
		}
		return baseView;
	}

	private ImageView getFeedSpinner() {
		if (feedSpinner == null) {
			feedSpinner = (ImageView) getBaseView().findViewById(
					R.id.feedstatespinner);
		}
		return feedSpinner;
	}

	public ViewSwitcher getViewSwitcher() {
		if (mViewSwitcher == null) {
			mViewSwitcher = (ViewSwitcher) getBaseView().findViewById(
					R.id.switcher);
		}
		return mViewSwitcher;
	}

	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}

	private Button getFollowAll() {
		if (followAll == null) {
			followAll = (Button) getBaseView().findViewById(R.id.followall);
		}
		return followAll;
	}

	private ImageView getBack() {
		if (back == null) {
			back = (ImageView) getBaseView().findViewById(R.id.back);
		}
		return back;
	}

	private ListView getListView() {
		if (listView == null) {
			listView = (ListView) getBaseView().findViewById(R.id.listView);
		}
		return listView;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	private void searchFromSina() {

		// Sends the string arguments "1" and "10000"; the result comes back through getAttention.
		XMLOperation.getInstance().searchFriendFromSina(ids, "1", "10000",
				new getAttentionCallBack() {

					@Override
					public void getAttention(List<UserInfo> users) {
						// Advances the switcher on every reply, even a null one; a null list
						// leaves users and the adapter unset.
						getViewSwitcher().showNext();
						if (users != null) {
							// An empty result shows the notice but does not stop here, so the list
							// ends up holding only the "-1" entry.
							if (users.size() == 0) {
								showEmpty();
							}
							// Stores the returned list itself. The "-1" entry and the sort below
							// change this same object, which the adapter also receives.
							OptionsFindFriendFragment.this.users = users;
							 UserInfo userInfo=new UserInfo();
							 userInfo.setUserid("-1");
							 users.add(userInfo);
								// Orders by UserInfo's own compareTo, which decides where the "-1"
								// entry lands.
								Collections.sort(users);
								adapter = new FollowerAdapter(
										OptionsFindFriendFragment.this, users,
										true);
								getListView().setAdapter(adapter);

						}
					}
				});

	}
	
	/**
	 * Reads the contacts on a worker thread. It then posts to the main thread to start the request
	 * and update the views; the list view may not be attached yet, and a post to it can be lost.
	 */
	private void searchFromContacts(){
		new Thread(){
			public void run() {
				final StringBuffer phoneNum=new StringBuffer();
				final StringBuffer emailNum=new StringBuffer();
				contacts=Util.getPhoneContacts();
				for(Contacts contact:contacts){
					// A contact with an empty number string or email string adds nothing to that
					// buffer; any other contact adds a comma followed by its joined string.
					if(contact.phoneNum2String().length()>0){
						phoneNum.append(","+contact.phoneNum2String());
					}
					if(contact.email2String().length()>0){
						emailNum.append(","+contact.email2String());
					}

				}


				// Strips the leading comma, so ",123,456" becomes "123,456"; with no entries the
				// result is the empty string.
				final String phoneList = phoneNum.toString().length() >0 ?phoneNum.toString().substring(1):"";
				final String emailList = emailNum.toString().length() >0 ?emailNum.toString().substring(1):"";
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
						// Passes "1" and "1000" here, where the other two searches pass "10000";
						// the reply is handled the same way as in searchFromSina.
						XMLOperation.getInstance().searchContacts(phoneList, emailList, "1","1000",  new getAttentionCallBack() {

							@SuppressWarnings("unchecked")
							@Override
							public void getAttention(List<UserInfo> users) {

								getViewSwitcher().showNext();
								if (users != null) {
									if (users.size() == 0) {
										showEmpty();
									}
									OptionsFindFriendFragment.this.users = users;
									 UserInfo userInfo=new UserInfo();
									 userInfo.setUserid("-1");
									 users.add(userInfo);
										Collections.sort(users);
										adapter = new FollowerAdapter(
												OptionsFindFriendFragment.this, users,
												true);
										getListView().setAdapter(adapter);

								}
							
							
					}});
				} });
			};
		}.start();
	}

	private void searchFromfacebook() {

		// Follows the same flow as searchFromSina but calls the facebook search; the callback
		// repeats the same steps.
		XMLOperation.getInstance().searchFriendFromFacebook(ids, "1", "10000",
				new getAttentionCallBack() {

					@Override
					public void getAttention(List<UserInfo> users) {
						getViewSwitcher().showNext();
						if (users != null) {
							if (users.size() == 0) {
								showEmpty();
							}
							OptionsFindFriendFragment.this.users = users;
							 UserInfo userInfo=new UserInfo();
							 userInfo.setUserid("-1");
							 users.add(userInfo);
								Collections.sort(users);
								adapter = new FollowerAdapter(
										OptionsFindFriendFragment.this, users,
										true);
								getListView().setAdapter(adapter);

						}
					}
				});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		UserDetailFragment udf = new UserDetailFragment();
		// Uses position directly as an index into users, which works because the adapter was given
		// the same sorted list.
		udf.setUser(users.get(position));
		// Hides this fragment rather than replacing it and puts the change on the back stack, so
		// popping it shows this list again in its current state.
		getActivity().getSupportFragmentManager().beginTransaction()
				.add(R.id.container, udf).addToBackStack(null).hide(this)
				.commit();

	}

	private void inviteFriend() {
		// Shown on the main thread before the worker starts; the server callback dismisses it.
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setMessage(getString(R.string.sending));
		pd.show();
		new Thread() {
			public void run() {
				List<Contacts> contacts = Util.getPhoneContacts();
				StringBuffer sb = new StringBuffer();
				for (Contacts contact : contacts) {
					// Takes only each contact's first email, and adds a comma before every entry
					// except the first: email lists [e1, e2], [], [e3] give "e1,e3".
					if (contact.getEmails().size() >= 1) {
						if (sb.length() > 0) {
							sb.append(",");
						}
						sb.append(contact.getEmails().get(0));
					}
				}

				final String emailList = sb.toString();
				System.out.println(emailList);
				// Hands the request back to the UI thread through the list view's message queue,
				// where getString and the dialog are used.
				getListView().post(new Runnable() {

					@Override
					public void run() {
						// Sends the lang string resource together with the email list.
						XMLOperation.getInstance().inviteFriend(emailList,getString(R.string.lang), new SuccessfulCallback() {
	
							@Override
							public void onSuccess(boolean success) {
								// On success the message changes to send_success just before the
								// dialog is dismissed; on failure the dialog is dismissed
								// unchanged.
								if (success) {
									pd.setMessage(getString(R.string.send_success));
								}					pd.dismiss();
	
							}
						});
					}
				});
			};
		}.start();
	}

	private void showEmpty() {
		// Shows the notice in the layout's empty TextView; nothing in this class hides it again.
		getEmpty().setText(R.string.nousersfound);
		getEmpty().setVisibility(View.VISIBLE);
	}
	
}
