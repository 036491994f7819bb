/*
 * Robolectric tests of the social features against the app's server: profiles reached from
 * mentions, following and unfollowing, follower lists, finding friends through contacts, social
 * accounts and suggestions, and e-mail invites. State is shared through the XMLOperation
 * singleton, whose current user decides who acts; followAs swaps that user and restores it.
 * Navigation follows the profile tab's fragment stack, and top reads the fragment in
 * R.id.container after running pending transactions. offline points requests at an unreachable
 * endpoint and restores the constants afterwards. ContactsStore stands in for the device's
 * contacts provider.
 */
package com.peltevio.postwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.peltevio.Constants.Constants;
import com.peltevio.crossfit.adapter.FeedAdapter;
import com.peltevio.crossfit.adapter.FollowerAdapter;
import com.peltevio.crossfit.adapter.UserDetailCollectionAdapter;
import com.peltevio.crossfit.adapter.UserDetailGridAdapter;
import com.peltevio.crossfit.fragment.FollowerFragment;
import com.peltevio.crossfit.fragment.OptionsFindFriendFragment;
import com.peltevio.crossfit.fragment.OptionsFragment;
import com.peltevio.crossfit.fragment.RecommendFragment;
import com.peltevio.crossfit.fragment.SearchFragment;
import com.peltevio.crossfit.fragment.UserDetailFragment;
import com.peltevio.crossfit.util.Util;
import com.peltevio.listener.TextSpan;
import com.peltevio.model.NewWallPaper;
import com.peltevio.model.User;
import com.peltevio.model.UserInfo;
import com.peltevio.pwhttp.XMLOperation;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class PeopleJobsTest extends AppTest {

	@Test
	public void profileFromMentionShowsHeaderPostsCollectionsAndNoUser() throws Exception {
		// b posts twice and makes the "Trips" collection while b is the signed-in user. Only after
		// that does a sign up.
		User b = signUp(newName("bea"));
		String w1 = post("first");
		post("second");
		AtomicReference<Boolean> made = new AtomicReference<Boolean>();
		XMLOperation.getInstance().newCollection("", "Trips", w1, new XMLOperation.SuccessfulCallback() {
			public void onSuccess(boolean ok) {
				made.set(ok);
			}
		});
		waitFor(() -> Boolean.TRUE.equals(made.get()));
		User a = signUp(newName("amy"));
		UserDetailFragment own = ownProfile(a);
		assertEquals(a.getUserName().toUpperCase(), own.getTitle().getText().toString());
		// the search icon of the profile tab opens the search
		own.getView().findViewById(R.id.search).performClick();
		assertTrue(top(own) instanceof SearchFragment);
		own.getActivity().getSupportFragmentManager().popBackStackImmediate();

		// A tap on an "@name" span opens that user's profile on top of the current fragment.
		new TextSpan.NameSpanClick("@" + b.getUserName(), own).onClick(null);
		UserDetailFragment p = loaded((UserDetailFragment) top(own));
		assertEquals(b.getUserName().toUpperCase(), p.getTitle().getText().toString());
		// Two posts, and no followers yet.
		assertEquals("2", p.getPosts().getText().toString());
		assertEquals("0", p.getFollowers().getText().toString());
		ListView list = (ListView) p.getView().findViewById(R.id.listView);
		waitFor(() -> ((UserDetailGridAdapter) adapter(list)).getWallpapers().size() == 2);
		// The grid adapter packs three pictures into a row, so 2 pictures need ceil(2 / 3) = 1
		// row.
		assertEquals(1, adapter(list).getCount()); // one row of three
		p.getView().findViewById(R.id.list).performClick();
		assertEquals(2, ((FeedAdapter) adapter(list)).getWallpapers().size());
		p.getView().findViewById(R.id.collection).performClick();
		waitFor(() -> adapter(list) instanceof UserDetailCollectionAdapter);
		assertEquals(2, adapter(list).getCount()); // section row + "Trips"

		// No account has this fresh name, so the profile stays on its status view with the "no
		// user" text.
		Util.addUserInfoFragment(newName("nobody"), p);
		UserDetailFragment none = (UserDetailFragment) top(p);
		TextView state = (TextView) none.getView().findViewById(R.id.button_followenable);
		waitFor(() -> p.getString(R.string.nouser).equals(state.getText().toString()));
		assertEquals(View.VISIBLE, state.getVisibility());
	}

	@Test
	public void followAndUnfollowFromProfile() {
		User b = signUp(newName("ben"));
		User a = signUp(newName("ann"));
		UserDetailFragment own = ownProfile(a);
		Util.addUserInfoFragment(b.getUserName(), own);
		UserDetailFragment p = loaded((UserDetailFragment) top(own));
		View follow = p.getView().findViewById(R.id.button_follow);
		View following = p.getView().findViewById(R.id.button_following);
		assertEquals(View.VISIBLE, follow.getVisibility());

		// the server cannot be reached: the buttons and the count stay as they were
		offline(() -> {
			follow.performClick();
			// After the failed request, the follow button must be shown and clickable again, and
			// the count below unchanged.
			waitFor(() -> follow.getVisibility() == View.VISIBLE && follow.isClickable());
		});
		assertEquals("0", p.getFollowers().getText().toString());

		follow.performClick();
		waitFor(() -> "1".equals(p.getFollowers().getText().toString()));
		assertEquals(View.VISIBLE, following.getVisibility());
		assertEquals(View.GONE, follow.getVisibility());
		// The server's follower list of b and the local attention list both hold the new follow.
		assertEquals(1, users(b, false).size());
		assertTrue(XMLOperation.getInstance().getAttentions().contains(info(b)));

		following.performClick();
		waitFor(() -> "0".equals(p.getFollowers().getText().toString()));
		assertEquals(View.VISIBLE, follow.getVisibility());
		assertEquals(0, users(b, false).size());
	}

	@Test
	public void followersAndFollowingOfAUser() {
		User c = signUp(newName("cid"));
		User d = signUp(newName("dot"));
		User b = signUp(newName("bob"));
		// The signed-in user here is b, as the following count of 2 asserted below shows. b
		// follows c and then d, and c follows b.
		follow(c, d);
		followAs(c, b);
		User a = signUp(newName("al"));
		UserDetailFragment own = ownProfile(a);
		Util.addUserInfoFragment(b.getUserName(), own);
		UserDetailFragment p = loaded((UserDetailFragment) top(own));
		assertEquals("2", p.getFollowing().getText().toString());

		p.getView().findViewById(R.id.following_count_btn).performClick();
		FollowerAdapter followingList = listOf((FollowerFragment) top(p));
		// Newest first: d was followed after c.
		assertEquals(List.of(d.getUserName(), c.getUserName()), names(followingList.getUsers())); // newest first
		p.getActivity().getSupportFragmentManager().popBackStackImmediate();

		p.getView().findViewById(R.id.followers_btn).performClick();
		FollowerAdapter followers = listOf((FollowerFragment) top(p));
		assertEquals(List.of(c.getUserName()), names(followers.getUsers()));
		p.getActivity().getSupportFragmentManager().popBackStackImmediate();

		// a failed load shows the empty list instead of crashing
		offline(() -> {
			p.getView().findViewById(R.id.followers_btn).performClick();
			FollowerFragment failed = (FollowerFragment) top(p);
			ListView list = (ListView) failed.getView().findViewById(R.id.listView);
			// Even a failed load sets an adapter, and the wrapped adapter has no rows.
			waitFor(() -> list.getAdapter() != null);
			assertEquals(0, adapter(list).getCount());
			list.performItemClick(null, 0, 0); // the "no user" row is only a message
		});
	}

	@Test
	public void followAndUnfollowInTheFollowerList() {
		User c = signUp(newName("cyd"));
		User b = signUp(newName("bo"));
		// c becomes b's only follower, so row 0 of b's follower list is c.
		followAs(c, b);
		User a = signUp(newName("ari"));
		UserDetailFragment own = ownProfile(a);
		Util.addUserInfoFragment(b.getUserName(), own);
		UserDetailFragment p = loaded((UserDetailFragment) top(own));
		p.getView().findViewById(R.id.followers_btn).performClick();
		FollowerFragment f = (FollowerFragment) top(p);
		ListView list = (ListView) f.getView().findViewById(R.id.listView);
		listOf(f);
		// The row view is taken straight from the adapter rather than from layout, so its buttons
		// can be clicked without drawing the list.
		View row = list.getAdapter().getView(0, null, list);
		View follow = row.findViewById(R.id.follow), following = row.findViewById(R.id.following);
		follow.performClick();
		waitFor(() -> following.getVisibility() == View.VISIBLE);
		assertEquals(1, users(c, false).size());
		assertTrue(XMLOperation.getInstance().getAttentions().contains(info(c)));

		// an unfollow that fails keeps the user in the local follow list
		offline(() -> {
			following.performClick();
			// The button becomes clickable again once the failed reply is handled.
			waitFor(() -> following.isClickable());
		});
		assertEquals(View.VISIBLE, following.getVisibility());
		assertTrue(XMLOperation.getInstance().getAttentions().contains(info(c)));

		following.performClick();
		waitFor(() -> follow.getVisibility() == View.VISIBLE);
		assertEquals(0, users(c, false).size());
		assertTrue(!XMLOperation.getInstance().getAttentions().contains(info(c)));
	}

	@Test
	public void findFriendsFromContactsSocialAndSuggestions() {
		User c = signUp(newName("cat"));
		post("cat's");
		User d = signUp(newName("dan"));
		User f = signUp(newName("fay"));
		// Binds social account IDs to f and s. The lookups below find them through these IDs.
		XMLOperation.getInstance().bind("2", "fb-" + f.getUserName(), "t", "secret123", null);
		User s = signUp(newName("sue"));
		XMLOperation.getInstance().bind("1", "wb-" + s.getUserName(), "t", "secret123", null);
		post("sue's");
		User a = signUp(newName("abe"));
		follow(d);
		// Cat has only an e-mail, Dan has a phone and an e-mail, and Stranger has only a phone.
		// Only Cat and Dan match accounts, and a already follows Dan.
		ContactsStore.rows = new String[][] { { "Cat", "", c.getUserName() + "@mail.example" },
				{ "Dan", "555 1234", d.getUserName() + "@mail.example" }, { "Stranger", "555 999", "" } };
		Robolectric.setupContentProvider(ContactsStore.class, ContactsContract.AUTHORITY);
		Fragment find = findFriends(a);
		OptionsFindFriendFragment found = contacts(find);
		List<UserInfo> rows = rows(found);
		// not followed, the "following" header, followed
		assertEquals(List.of(c.getUserName(), "-1", d.getUserName()), ids(rows, true));
		found.getView().findViewById(R.id.followall).performClick();
		waitFor(() -> top(find) == find);
		// After follow-all, a follows Cat and Dan.
		assertEquals(2, users(a, true).size());

		Platform.setAccount(Facebook.NAME, "fb-me", "me", "", "tok", "fb-" + f.getUserName(), "fb-nobody");
		Platform.setAccount(SinaWeibo.NAME, "wb-me" + a.getUserName(), "me", "", "tok", "wb-" + s.getUserName());
		find.getView().findViewById(R.id.findfromfacebook).performClick();
		// the user leaves the app (its state saved) before the friend list arrives, then comes back
		ReflectionHelpers.callInstanceMethod(Activity.class, find.getActivity(), "onSaveInstanceState",
				ReflectionHelpers.ClassParameter.from(Bundle.class, new Bundle()));
		waitFor(() -> top(find) instanceof OptionsFindFriendFragment);
		tab(MainActivity.main, 0);
		tab(MainActivity.main, 4);
		// Only f and the header: the other listed social ID matches no account.
		assertEquals(List.of(f.getUserName(), "-1"), ids(rows((OptionsFindFriendFragment) top(find)), true));
		find.getActivity().getSupportFragmentManager().popBackStackImmediate();
		find.getView().findViewById(R.id.findfromsina).performClick();
		waitFor(() -> top(find) instanceof OptionsFindFriendFragment);
		assertEquals(List.of(s.getUserName(), "-1"), ids(rows((OptionsFindFriendFragment) top(find)), true));
		find.getActivity().getSupportFragmentManager().popBackStackImmediate();

		// suggested users are followed at once
		find.getView().findViewById(R.id.suggestusers).performClick();
		waitFor(() -> RecommendFragment.recommends != null && top(find) instanceof RecommendFragment);
		// Opening the suggestions already followed s for a.
		assertTrue(ids(users(a, true), false).contains(s.getUserId()));
		ListView suggested = (ListView) top(find).getView().findViewById(R.id.listView);
		// a row reused for another user before the unfollow's reply keeps that user's buttons
		View reused = suggested.getAdapter().getView(1, null, suggested);
		reused.findViewById(R.id.following).performClick();
		// The row is rebound to position 0 before the unfollow reply for position 1 arrives. The
		// reply updates recommends[1], but the view must keep showing position 0's state.
		suggested.getAdapter().getView(0, reused, suggested);
		waitFor(() -> RecommendFragment.recommends.get(1).getFollowing().equals("0"));
		assertEquals(View.VISIBLE, reused.findViewById(R.id.following).getVisibility());
		View row = suggested.getAdapter().getView(0, null, suggested);
		int before = users(a, true).size();
		row.findViewById(R.id.following).performClick();
		waitFor(() -> row.findViewById(R.id.follow).getVisibility() == View.VISIBLE);
		// Unfollowing from a fresh row lowers a's server-side following count by exactly one.
		assertEquals(before - 1, users(a, true).size());
		find.getActivity().getSupportFragmentManager().popBackStackImmediate();
		find.getView().findViewById(R.id.searchusername).performClick();
		assertTrue(top(find) instanceof SearchFragment);
	}

	@Test
	public void findFriendRowsKeepTheHeaderBetweenNotFollowedAndFollowed() {
		// Cases with no users, some users and every user followed.
		for (int followed : new int[] { 0, 13, 40 }) {
			List<UserInfo> rows = new ArrayList<UserInfo>();
			for (int i = 0; i < 40; i++) {
				UserInfo u = new UserInfo();
				u.setUserid("" + i);
				// 7 and 40 share no factor, so i * 7 % 40 visits 0 to 39 once each. Exactly
				// `followed` of the 40 users are marked "1", mixed in ID order; with 13 followed,
				// 27 are not.
				u.setFollowing((i * 7) % 40 < followed ? "1" : "0");
				rows.add(u);
			}
			UserInfo header = new UserInfo();
			header.setUserid("-1");
			rows.add(header);
			java.util.Collections.sort(rows);
			int at = rows.indexOf(header);
			// The header lands between the two groups. With 13 followed, it sits at index 40 - 13
			// = 27.
			assertEquals(40 - followed, at);
			for (int i = 0; i < rows.size(); i++)
				if (i != at)
					assertEquals(i < at ? "0" : "1", rows.get(i).getFollowing());
			// rows with equal counts keep the order they came in
			for (int i = 1; i < rows.size(); i++)
				if (i != at && i - 1 != at && rows.get(i).getFollowing().equals(rows.get(i - 1).getFollowing()))
					assertTrue(Integer.parseInt(rows.get(i - 1).getUserid()) < Integer.parseInt(rows.get(i).getUserid()));
		}
	}

	@Test
	public void inviteContactsByEmail() {
		User a = signUp(newName("ivy"));
		// Zed can be invited by e-mail. Yan has no e-mail and gives no e-mail row.
		ContactsStore.rows = new String[][] { { "Zed", "", "zed@mail.example" }, { "Yan", "555 1", "" } };
		Robolectric.setupContentProvider(ContactsStore.class, ContactsContract.AUTHORITY);
		OptionsFindFriendFragment off = contacts(findFriends(a));
		rows(off);
		ListView list = (ListView) off.getView().findViewById(R.id.listView);
		// The invite row is the last item of the list's adapter, including the footer.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		// Button 1 confirms sending. A progress dialog then replaces the latest dialog, and its
		// final message reports the result.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		android.app.ProgressDialog pd = (android.app.ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> !pd.isShowing());
		assertEquals(off.getString(R.string.send_success),
				org.robolectric.Shadows.shadowOf(pd).getMessage().toString());
	}

	// ---------------------------------------------------------------- helpers

	/** A tiny contacts store answering the three queries Util.getPhoneContacts makes. */
	public static class ContactsStore extends ContentProvider {
		/**
		 * Static so each test can set the contacts before registering the provider. Each row is
		 * name, phone, e-mail.
		 */
		static String[][] rows = {};

		public boolean onCreate() {
			return true;
		}

		/**
		 * A path ending in "phones" returns the phone column, one ending in "emails" the e-mail
		 * column, and any other path the name. Empty values are skipped, so a contact without an
		 * e-mail gets no e-mail row. Row IDs start at 1, and the cursor columns are the projection
		 * passed in.
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			String path = uri.getPath();
			for (int i = 0; i < rows.length; i++) {
				String v = path.endsWith("phones") ? rows[i][1] : path.endsWith("emails") ? rows[i][2] : rows[i][0];
				if (!v.isEmpty())
					c.addRow(new Object[] { (long) i + 1, v });
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** Profile tab, its menu (settings), "Find friends". */
	private static Fragment findFriends(User user) {
		UserDetailFragment own = ownProfile(user);
		// The "more" button opens Options, and Find friend opens its fragment, which becomes the
		// returned top.
		own.getView().findViewById(R.id.more).performClick();
		((OptionsFragment) top(own)).getFindFriend().performClick();
		return top(own);
	}

	/** "From my contacts", then "allow". */
	private static OptionsFindFriendFragment contacts(Fragment find) {
		find.getView().findViewById(R.id.findfromcontact).performClick();
		// Button 1 is "allow" in the permission dialog that comes before the contacts lookup.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		return (OptionsFindFriendFragment) top(find);
	}

	private static UserDetailFragment ownProfile(User user) {
		// Tab 4 is the profile tab, and its fragment comes from MoreActivity's static field.
		tab(startMain(user), 4);
		return loaded(MoreActivity.userDetailFragment);
	}

	private static UserDetailFragment loaded(UserDetailFragment f) {
		// The status view (follow-enable) is hidden once a profile has loaded. For an unknown user
		// it stays visible with the "no user" text.
		waitFor(() -> f.getView().findViewById(R.id.button_followenable).getVisibility() == View.GONE);
		return f;
	}

	private static Fragment top(Fragment over) {
		FragmentActivity activity = over.getActivity();
		// Runs pending transactions first, so a fragment just added by a click is already in the
		// container.
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private static ListAdapter adapter(ListView list) {
		ListAdapter a = list.getAdapter();
		// ListView wraps its adapter in a HeaderViewListAdapter when headers or footers are added.
		// Unwrapping reaches the app's own adapter.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static FollowerAdapter listOf(FollowerFragment f) {
		ListView list = (ListView) f.getView().findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null);
		return (FollowerAdapter) adapter(list);
	}

	private static List<UserInfo> rows(OptionsFindFriendFragment f) {
		ListView list = (ListView) f.getView().findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && adapter(list) != null);
		return ((FollowerAdapter) adapter(list)).getUsers();
	}

	private static List<String> names(List<UserInfo> users) {
		return ids(users, true);
	}

	/** User names (the placeholder row as its id "-1") or ids. */
	private static List<String> ids(List<UserInfo> users, boolean names) {
		List<String> out = new ArrayList<String>();
		// The header row, with ID "-1", has no name, so its ID is kept. This lets the expected
		// lists contain "-1".
		for (UserInfo u : users)
			out.add(names && !u.getUserid().equals("-1") ? u.getUserName() : u.getUserid());
		return out;
	}

	private static UserInfo info(User u) {
		UserInfo i = new UserInfo();
		i.setUserid(u.getUserId());
		return i;
	}

	/** Followers (or, with following, the users followed) of u, as the server keeps them. */
	private static List<UserInfo> users(User u, boolean following) {
		// Asks for page "1" with up to 100 users, enough for every test here. The lambda collects
		// the users for waitFor.
		AtomicReference<List<UserInfo>> r = new AtomicReference<List<UserInfo>>();
		XMLOperation.getAttentionCallBack cb = users -> r.set(users);
		if (following)
			XMLOperation.getInstance().getFollowing(u.getUserId(), "1", "100", cb);
		else
			XMLOperation.getInstance().getFollowers(u.getUserId(), "1", "100", cb);
		waitFor(() -> r.get() != null);
		return r.get();
	}

	/** The signed-in user follows each given user. */
	private static void follow(User... others) {
		for (User o : others) {
			AtomicReference<Boolean> r = new AtomicReference<Boolean>();
			// "1" is the value passed when following. The wait holds until the server confirms
			// success.
			XMLOperation.getInstance().attention(o.getUserId(), "1", new XMLOperation.SuccessfulCallback() {
				public void onSuccess(boolean ok) {
					r.set(ok);
				}
			});
			waitFor(() -> Boolean.TRUE.equals(r.get()));
		}
	}

	/** who follows the others. */
	private static void followAs(User who, User... others) {
		User current = XMLOperation.getInstance().getUser();
		XMLOperation.getInstance().setUser(who);
		follow(others);
		// The previous user is restored so that later steps act as that user again. This is not
		// done in finally.
		XMLOperation.getInstance().setUser(current);
	}

	/** Posts a small picture as the signed-in user; returns its id. */
	private static String post(String text) {
		try {
			File file = File.createTempFile("wall", ".png");
			// A black 4 by 6 PNG is all the post needs. IOException is rethrown as AssertionError
			// so callers need no throws clause.
			ImageIO.write(new BufferedImage(4, 6, BufferedImage.TYPE_INT_RGB), "png", file);
			AtomicReference<NewWallPaper> r = new AtomicReference<NewWallPaper>();
			XMLOperation.getInstance().postWallpaper(text, file, "", "", "",
					new XMLOperation.getNewWallPaperWithProgressCallBack() {
						public void getWallPaper(NewWallPaper w) {
							r.set(w);
						}

						public void progress(int num) {
						}
					});
			waitFor(() -> r.get() != null);
			return r.get().getWallpapers().get(0).getId();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the steps while the server cannot be reached. */
	private static void offline(Runnable steps) {
		// The request format points at an endpoint that no server answers, so every request in
		// steps fails.
		Constants.FORMAT_URL = "http://127.0.0.1:9/index.php?%s&sign=%s";
		try {
			steps.run();
		} finally {
			// Constants.init restores the request format even when steps throw, so later requests
			// reach the server again.
			Constants.init();
		}
	}
}
