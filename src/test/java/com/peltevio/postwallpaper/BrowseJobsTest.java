/*
 * Job tests for browsing: the home feed and its filters, search, the explore tab (popular,
 * hashtags, users, collections), news, likes, history clearing and the full-screen viewer. Each
 * test first seeds the server synchronously through UrlOperation (sign-ups, posts, follows, likes,
 * comments, collections), then starts MainActivity and drives taps, pulls and scrolls on the real
 * views. It reads adapters and private fragment fields by name through ReflectionHelpers, so
 * renaming those fields breaks these tests. Unique names from newName keep each test's data apart
 * from what earlier tests left on the server.
 */
package com.peltevio.postwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.WrapperListAdapter;
import androidx.test.platform.app.InstrumentationRegistry;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peltevio.crossfit.adapter.PinterestAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.peltevio.crossfit.adapter.HotAdapter;
import com.peltevio.crossfit.fragment.PopularFragment;
import com.peltevio.crossfit.adapter.SearchUsersAdapter;
import com.peltevio.crossfit.adapter.UserDetailGridAdapter;
import com.peltevio.crossfit.fragment.FeedFragment;
import com.peltevio.crossfit.fragment.FullScreenImageFragment;
import com.peltevio.crossfit.dir.Dir;
import com.peltevio.crossfit.fragment.CommentFragment;
import com.peltevio.crossfit.widget.DoubleImageView;
import uk.co.senab.photoview.PhotoViewAttacher;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import com.peltevio.crossfit.fragment.LikesFragment;
import com.peltevio.crossfit.fragment.OptionsFragment;
import com.peltevio.crossfit.config.Config;
import com.peltevio.model.UserInfo;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.peltevio.crossfit.fragment.NewsFragment;
import com.peltevio.crossfit.adapter.NewsFollowingAdapter;
import com.peltevio.crossfit.adapter.NewsYouAdapter;
import com.peltevio.crossfit.fragment.DetailPaperFragment;
import com.peltevio.crossfit.fragment.SearchFragment;
import com.peltevio.crossfit.fragment.TagDetailFragment;
import com.peltevio.crossfit.fragment.UserDetailFragment;
import com.peltevio.pwhttp.XMLOperation;
import java.util.concurrent.atomic.AtomicReference;
import com.peltevio.crossfit.parser.Parer;
import com.peltevio.model.Tag;
import com.peltevio.model.Recommend;
import com.peltevio.model.Collection;
import com.peltevio.crossfit.fragment.CollectionDetailFragment;
import com.peltevio.model.User;
import com.peltevio.model.WallPaper;
import com.peltevio.pwhttp.CustomerHttpClient;
import com.peltevio.pwhttp.UrlOperation;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Jobs: browse and discover. */
public class BrowseJobsTest extends AppTest {

	/** Posts a w x h PNG through the app's own upload request; returns the new wallpaper's id. */
	private static String post(User u, String desc, int w, int h) throws Exception {
		// Each call writes a new temp file. The PNG's pixels are all zero, so only its size w x h
		// differs between posts.
		File f = File.createTempFile("wall", ".png");
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		HttpPost post = UrlOperation.getInstance().postWallpaper(u.getUserId(), u.getSessionId(), desc, f, "0", "0", "");
		// Runs the request synchronously on the test thread and reads the reply body as UTF-8.
		String xml = EntityUtils.toString(CustomerHttpClient.getHttpClient().execute(post).getEntity(), "utf-8");
		// Takes the first wallpaper of the parsed reply, so an empty reply throws here.
		return Parer.ParserNewWallPaper.Parser(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getWallpapers().get(0).getId();
	}

	private static void follow(User u, User to) throws Exception {
		// The server's reply is not checked: a failed follow only shows later as a missing feed
		// entry.
		UrlOperation.getInstance().attention(u.getUserId(), u.getSessionId(), to.getUserId(), "1");
	}

	private static List<String> ids(List<WallPaper> list) {
		List<String> out = new ArrayList<String>();
		// A null list gives an empty list, so callers can call size() while the feed is still
		// loading.
		if (list != null)
			for (WallPaper w : list)
				out.add(w.getId());
		return out;
	}

	private static List<String> feedIds(FeedFragment feed, String adapter) {
		// Null until the feed creates that adapter, and then treated as an empty list.
		PinterestAdapter a = ReflectionHelpers.getField(feed, adapter);
		return a == null ? new ArrayList<String>() : ids(a.getWallpapers());
	}

	/** Opens the feed's filter popup from the title bar and taps its row at pos. */
	private static void filter(FeedFragment feed, int pos) {
		((View) feed.getView().findViewById(R.id.bar_branding).getParent()).performClick();
		// The filter popup is the latest one the shadow application has seen. It must be showing
		// before its row is tapped.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((ViewGroup) popup.getContentView()).getChildAt(pos).performClick();
		// Tapping a row must also dismiss the popup.
		assertFalse(popup.isShowing());
	}

	private static String title(FeedFragment feed) {
		return ((TextView) feed.getView().findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void homeFeedFiltersRefreshesAndPages() throws Exception {
		// me follows a and b, so the Following feed holds exactly their posts and me's own.
		User a = signUp(newName("fa")), b = signUp(newName("fb")), me = signUp(newName("fme"));
		follow(me, a);
		follow(me, b);
		List<String> posted = new ArrayList<String>();
		// Adding at index 0 keeps the list newest first. After the loop it is b5, a5, b4, a4 … b0,
		// a0, twelve ids.
		for (int i = 0; i < 6; i++) {
			posted.add(0, post(a, "a" + i, 30, 20));
			posted.add(0, post(b, "b" + i, 30, 20));
		}
		Point screen = new Point();
		((WindowManager) context().getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(screen);
		// A tenth of the screen's real size on each side keeps the screen's aspect ratio. The
		// Perfect-fits filter is expected to show this post and not the 30x20 ones.
		String fits = post(me, "fits", screen.x / 10, screen.y / 10);
		posted.add(0, fits);
		// other is posted last by b, whom me follows, so it is the newest in both Following and
		// All. Leaving it out of posted is why it is compared separately.
		String other = post(b, "unrelated", 30, 20);

		startMain(me);
		FeedFragment feed = FeedActivity.feedFragment;
		// Following: the first page of 10, then the footer pages in the older ones, with no repeats.
		waitFor(() -> feedIds(feed, "followingAdapter").size() >= 10);
		// The footer's first child is the load-more control. Clicking it fetches the page of older
		// entries.
		View footer = ((ViewGroup) ReflectionHelpers.getField(feed, "feedstateRefresh")).getChildAt(0);
		footer.performClick();
		// 14 = other + fits + 12 posts from a and b: 10 on the first page and 4 from the footer
		// page.
		waitFor(() -> feedIds(feed, "followingAdapter").size() == 14);
		List<String> following = feedIds(feed, "followingAdapter");
		assertEquals(other, following.get(0));
		// After other come fits and then the twelve alternating posts, in newest-first order.
		assertEquals(posted, following.subList(1, 14));
		// The set size equals the list size only if no id came twice across the two pages.
		assertEquals(14, new HashSet<String>(following).size());

		// Filter popup rows: 0 Following, 1 All, 2 Perfect fits, 3 My uploads.
		filter(feed, 2);
		assertEquals(context().getString(R.string.perfect_fits), title(feed));
		waitFor(() -> feedIds(feed, "perfectAdapter").contains(fits));
		assertFalse(feedIds(feed, "perfectAdapter").contains(other));

		filter(feed, 3);
		assertEquals(context().getString(R.string.my_uploads), title(feed));
		waitFor(() -> feedIds(feed, "myUploadAdapter").size() > 0);
		// Only me's single post, fits, may appear under My uploads.
		assertEquals(List.of(fits), feedIds(feed, "myUploadAdapter"));

		filter(feed, 1);
		assertEquals(context().getString(R.string.all_wallpaper), title(feed));
		waitFor(() -> feedIds(feed, "allWallpaperAdapter").size() >= 10);
		// other is the newest post on the server, so it heads All.
		assertEquals(other, feedIds(feed, "allWallpaperAdapter").get(0));

		// Pull to refresh: a new post of a followed user comes on top of the All feed.
		String fresh = post(a, "fresh", 30, 20);
		feed.getRefreshButton().getChildAt(0).performClick();
		// The refreshed All feed must put fresh on top, with other pushed to second place.
		waitFor(() -> feedIds(feed, "allWallpaperAdapter").get(0).equals(fresh));
		assertEquals(other, feedIds(feed, "allWallpaperAdapter").get(1));

		// back after ten minutes: the All tab still shows its own feed
		feed.lastRefreshTime -= 10 * 60 * 1000;
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(feed.getActivity());
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(feed.getActivity());
		// The list view wraps its adapter because it has header and footer views. The wrapped
		// adapter must still be the All one, not Following.
		assertTrue(ReflectionHelpers.getField(feed, "allWallpaperAdapter")
				== ((WrapperListAdapter) feed.getListView().getAdapter()).getWrappedAdapter());
	}

	@Test
	public void loggedOutFeedShowsAllAndGatesFollowing() throws Exception {
		User a = signUp(newName("la"));
		// second is posted after first, so the logged-out All feed shows second, then first.
		String first = post(a, "one", 20, 20), second = post(a, "two", 20, 20);
		startMain(null);
		FeedFragment feed = FeedActivity.feedFragment;
		assertEquals(context().getString(R.string.all_wallpaper), title(feed));
		waitFor(() -> feedIds(feed, "allWallpaperAdapter").size() >= 2);
		assertEquals(List.of(second, first), feedIds(feed, "allWallpaperAdapter").subList(0, 2));

		// Row 0 is Following. Logged out, it starts the welcome screen instead of switching, so
		// the title stays All.
		filter(feed, 0);
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf((android.app.Activity) FeedActivity.feedFragment.getActivity()).getNextStartedActivity()
						.getComponent().getClassName());
		assertEquals(context().getString(R.string.all_wallpaper), title(feed));
	}

	/** Registers a user with a display name of its own (signUp uses the user name as name). */
	private static User signUpNamed(String userName, String name) {
		AtomicReference<User> result = new AtomicReference<User>();
		// Unlike signUp, the display name goes first and the user name second, and a null reply is
		// returned as is.
		XMLOperation.getInstance().register(name, userName, "secret123", userName + "@mail.example", "6", null, "", "",
				"0", user -> result.set(user));
		waitFor(() -> result.get() != null);
		return result.get();
	}

	/** The search panel shown now: types text into its box and presses the keyboard's search key. */
	private static ViewGroup search(SearchFragment sf, String text) {
		// The panel of the current search type is the first child of the result group.
		ViewGroup panel = (ViewGroup) sf.getResultGroup().getChildAt(0);
		EditText box = panel.findViewById(R.id.editText);
		box.setText(text);
		// Pressing the search key goes through the same editor-action listener the keyboard would
		// call.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ViewGroup result = panel.findViewById(R.id.viewGroup);
		// The result area first holds the fragment's spinner view. A different first child means
		// the reply has replaced it.
		waitFor(() -> result.getChildAt(0) != sf.getFeedSpinner());
		return result;
	}

	private static View shown(SearchFragment sf) {
		ViewGroup panel = (ViewGroup) sf.getResultGroup().getChildAt(0);
		return ((ViewGroup) panel.findViewById(R.id.viewGroup)).getChildAt(0);
	}

	private static View history(SearchFragment sf) {
		// The wallpaper history list lives inside the searchWallpapers object, two private fields
		// deep.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(sf, "searchWallpapers"), "mListView");
	}

	private static SearchFragment openSearch(MainActivity main) {
		FragmentActivity hot = tab(main, 1);
		HotActivity.popularFragment.getSearch().performClick();
		// Runs the pending transaction so the fragment can be found by its "search" tag right
		// away.
		hot.getSupportFragmentManager().executePendingTransactions();
		return (SearchFragment) hot.getSupportFragmentManager().findFragmentByTag("search");
	}

	@Test
	public void searchUsersTagsAndWallpapersKeepsHistory() throws Exception {
		// k is unique to this run, so queries containing it match only this test's users, posts
		// and tags.
		String k = newName("k");
		// Both display names contain the phrase "kim k" with spaces, so one server search must
		// return both users.
		User kim1 = signUpNamed(newName("s"), "Kim " + k + " One"), kim2 = signUpNamed(newName("s"), "Kim " + k + " Two");
		String w1 = post(kim1, "red sky " + k + " #t" + k, 20, 20), w2 = post(kim2, "red sky " + k + " again #t" + k, 20, 20);
		User seeker = signUp(newName("seek"));
		follow(seeker, kim1);
		MainActivity main = startMain(seeker);
		SearchFragment sf = openSearch(main);
		FragmentActivity hot = sf.getActivity();

		// Users: typing suggests the followed users (fetched once); a name with a space finds both
		// on the server; opening one keeps it in the history.
		sf.getUsers().performClick();
		EditText box = ((View) shown(sf).getParent().getParent()).findViewById(R.id.editText);
		box.setText("kim");
		// Typing fetches the followed users once. seeker follows only kim1, hence one.
		waitFor(() -> XMLOperation.getInstance().getAttentions().size() == 1);
		box.setText("kim " + k);
		// The suggestions come from the followed users, so only kim1 appears even though kim2 also
		// matches.
		SearchUsersAdapter suggested = (SearchUsersAdapter) ((HeaderViewListAdapter) ((ListView) shown(sf)).getAdapter()).getWrappedAdapter();
		assertEquals(kim1.getUserName(), suggested.getUsers().get(0).getUserName());
		assertEquals(1, suggested.getUsers().size());
		search(sf, "kim " + k);
		// The server search finds both users, kim1 and kim2.
		waitFor(() -> shown(sf) instanceof ListView && ((ListView) shown(sf)).getAdapter().getCount() == 2);
		ListView users = (ListView) shown(sf);
		users.performItemClick(null, 0, 0);
		top(hot, UserDetailFragment.class);
		// Popping the user page returns to the search fragment. The user just opened stays in its
		// history.
		hot.getSupportFragmentManager().popBackStackImmediate();
		search(sf, "nobody" + k);
		// A query that matches nobody replaces the list with the "no users found" text.
		waitFor(() -> shown(sf) instanceof TextView && ((TextView) shown(sf)).getText().toString()
				.equals(context().getString(R.string.nousersfound)));

		// Tags: "#" typed with the tag; the count is the tag's total.
		sf.getTags().performClick();
		search(sf, "#t" + k);
		// Both posts carry the same tag, so exactly one tag row is returned.
		waitFor(() -> shown(sf) instanceof ListView && ((ListView) shown(sf)).getAdapter().getCount() == 1);
		((ListView) shown(sf)).performItemClick(null, 0, 0);
		top(hot, TagDetailFragment.class);
		hot.getSupportFragmentManager().popBackStackImmediate();

		// Wallpapers: words with a space between them.
		sf.getBaseView().findViewById(R.id.wallpapers).performClick();
		search(sf, "sky " + k);
		// The history is also a ListView, so the results are told apart from it by identity.
		waitFor(() -> shown(sf) instanceof ListView && shown(sf) != history(sf));
		UserDetailGridAdapter found = (UserDetailGridAdapter) ((HeaderViewListAdapter) ((ListView) shown(sf)).getAdapter()).getWrappedAdapter();
		// Both descriptions contain "sky k". w2 is newer, so it comes first.
		assertEquals(List.of(w2, w1), ids(found.getWallpapers()));
		// Another search replaces the results.
		search(sf, "sky " + k + " again");
		waitFor(() -> shown(sf) instanceof ListView && shown(sf) != history(sf));
		found = (UserDetailGridAdapter) ((HeaderViewListAdapter) ((ListView) shown(sf)).getAdapter()).getWrappedAdapter();
		// Only w2's description has "again", so the second search replaces the list with w2 alone.
		assertEquals(List.of(w2), ids(found.getWallpapers()));
		// History of users and tags is kept for the next search.
		hot.getSupportFragmentManager().popBackStackImmediate();
		// A new SearchFragment is opened after the old one is popped. The history must survive
		// that.
		SearchFragment again = openSearch(main);
		again.getUsers().performClick();
		ListView history = (ListView) shown(again);
		// One user was opened (row 0) and one tag, so each history has one entry.
		assertEquals(1, history.getAdapter().getCount());
		again.getTags().performClick();
		assertEquals(1, ((ListView) shown(again)).getAdapter().getCount());
	}

	private static void like(User u, String id) throws Exception {
		UrlOperation.getInstance().likeWallPaper(u.getUserId(), u.getSessionId(), id, "1");
	}

	@Test
	public void explorePopularPagesMostLikedFirst() throws Exception {
		User a = signUp(newName("pa"));
		User[] fans = { signUp(newName("pf")), signUp(newName("pf")), signUp(newName("pf")), signUp(newName("pf")) };
		List<String> mine = new ArrayList<String>();
		for (int i = 0; i < 16; i++)
			mine.add(post(a, "pop" + i, 20, 20));
		for (User f : fans) {
			// mine[3] gets four likes and mine[9] three (every fan but the first), so they rank
			// first and second.
			like(f, mine.get(3));
			if (f != fans[0])
				like(f, mine.get(9));
		}
		tab(startMain(null), 1);
		PopularFragment pop = HotActivity.popularFragment;
		// The first page holds 15 of the popular wallpapers.
		waitFor(() -> popular(pop).size() == 15);
		assertEquals(List.of(mine.get(3), mine.get(9)), ids(popular(pop)).subList(0, 2));
		// Pulling up loads the next page of 15: it goes on in the same order, nothing repeats.
		pull(pop.getGridView(), PullToRefreshBase.Mode.PULL_FROM_END);
		waitFor(() -> popular(pop).size() > 15);
		List<WallPaper> all = popular(pop);
		assertEquals(all.size(), new HashSet<String>(ids(all)).size());
		// Each pair must be ordered by like count, highest first, with ties broken by the larger
		// numeric id first. For example, 4 likes before 3, and at 0 likes id 120 before id 119.
		for (int i = 1; i < all.size(); i++) {
			int before = Integer.parseInt(all.get(i - 1).getLike()), now = Integer.parseInt(all.get(i).getLike());
			assertTrue(before > now || before == now
					&& Integer.parseInt(all.get(i - 1).getId()) > Integer.parseInt(all.get(i).getId()));
		}
	}

	/** Ends a pull on a pull-to-refresh view past its threshold: the finger is lifted. */
	private static void pull(PullToRefreshBase<?> v, PullToRefreshBase.Mode mode) {
		// The view's private drag state is set as if the finger had pulled past the threshold in
		// the given mode. ACTION_UP then releases it and starts the refresh for that mode.
		ReflectionHelpers.setField(v, "mIsBeingDragged", true);
		ReflectionHelpers.setField(v, "mCurrentMode", mode);
		ReflectionHelpers.setField(v, "mState", PullToRefreshBase.State.RELEASE_TO_REFRESH);
		v.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static List<WallPaper> popular(PopularFragment pop) {
		HotAdapter a = ReflectionHelpers.getField(pop, "popularWallpaperAdapter");
		// Null until the fragment creates its adapter, and then an empty list.
		return a == null ? new ArrayList<WallPaper>() : a.getWallpapers();
	}

	private static void comment(User u, String id, String text) throws Exception {
		UrlOperation.getInstance().comment(u.getUserId(), u.getSessionId(), "", "1", id, "10", text);
	}

	/**
	 * Reads the text of the TextView with that id inside a row or card.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void wallpaperCardOpensDetailWithLikesCommentsAndTime() throws Exception {
		User a = signUpNamed(newName("da"), "Dawn Author"), l1 = signUp(newName("dl")), l2 = signUp(newName("dl"));
		String id = post(a, "evening light", 30, 20);
		like(l1, id);
		like(l2, id);
		comment(l1, id, "lovely one");
		comment(l2, id, "so calm");
		startMain(null);
		FeedFragment feed = FeedActivity.feedFragment;
		waitFor(() -> feedIds(feed, "allWallpaperAdapter").contains(id));
		PinterestAdapter cards = ReflectionHelpers.getField(feed, "allWallpaperAdapter");
		cards.getView(feedIds(feed, "allWallpaperAdapter").indexOf(id), null, feed.getListView()).performClick();
		// Opening the card shows the detail fragment and hides the feed.
		DetailPaperFragment detail = top(feed.getActivity(), DetailPaperFragment.class);
		assertTrue(feed.isHidden());
		ListView list = detail.getView().findViewById(R.id.listView);
		View card = list.getAdapter().getView(0, null, list);
		assertEquals(a.getUserName(), text(card, R.id.aName));
		// The time text must start with digits. The message shows the actual text on failure.
		assertTrue(text(card, R.id.time), text(card, R.id.time).matches("\\d+.+"));
		// Likers are listed newest first: l2 liked after l1.
		assertEquals(l2.getUserName() + ", " + l1.getUserName(), text(card, R.id.tv_likes));
		assertTrue(text(card, R.id.tv_des).contains("evening light"));
		// The two comments may sit in either slot, so the slots are joined before checking.
		assertTrue(text(card, R.id.comment1) + text(card, R.id.comment2), (text(card, R.id.comment1) + text(card, R.id.comment2)).contains("so calm"));
		assertTrue((text(card, R.id.comment1) + text(card, R.id.comment2)).contains("lovely one"));
		assertEquals(View.VISIBLE, card.findViewById(R.id.btlike).getVisibility());
		// The refresh button fetches the wallpaper again: a new comment shows.
		comment(a, id, "thanks all");
		((ViewGroup) detail.getView().findViewById(R.id.refresh)).getChildAt(0).performClick();
		// After the refetch the new comment must appear in one of the three comment slots.
		waitFor(() -> {
			View c = list.getAdapter().getView(0, null, list);
			return (text(c, R.id.comment1) + text(c, R.id.comment2) + text(c, R.id.comment3)).contains("thanks all");
		});
		// Refresh again and go back before the reply: the feed stays, the reply changes nothing.
		ViewGroup refresh = detail.getView().findViewById(R.id.refresh);
		// Back is pressed before this refresh's reply arrives. The reply must then change nothing.
		refresh.getChildAt(0).performClick();
		detail.getView().findViewById(R.id.back).performClick();
		feed.getActivity().getSupportFragmentManager().executePendingTransactions();
		// The refresh switcher shows child 0 again once the late reply is handled, and the feed is
		// shown again.
		waitFor(() -> ((android.widget.ViewSwitcher) refresh).getDisplayedChild() == 0);
		assertTrue(!feed.isHidden());
	}

	@Test
	public void hashtagsListCountsAndOpenTagPage() throws Exception {
		User a = signUp(newName("ha"));
		String k = newName("h");
		List<String> tagged = new ArrayList<String>();
		for (int i = 0; i < 3; i++)
			tagged.add(0, post(a, "shot " + i + " #big" + k, 20, 20));
		post(a, "one #small" + k + " more", 20, 20);
		MainActivity main = startMain(null);
		FragmentActivity hot = tab(main, 1);
		PopularFragment pop = HotActivity.popularFragment;
		pop.getView().findViewById(R.id.hastag).performClick();
		waitFor(() -> ReflectionHelpers.getField(pop, "tags") != null);
		List<Tag> tags = ReflectionHelpers.getField(pop, "tags");
		List<String> names = new ArrayList<String>();
		for (Tag t : tags)
			names.add(t.getItem());
		int big = names.indexOf("big" + k), small = names.indexOf("small" + k);
		// The big tag has 3 uses and the small one 1. The big tag must come earlier and both must
		// report their totals.
		assertTrue(big >= 0 && big < small);
		assertEquals("3", tags.get(big).getNum());
		assertEquals("1", tags.get(small).getNum());

		ListView list = (ListView) pop.getView().findViewById(R.id.hasTagListView).findViewById(android.R.id.list);
		// The clicked position is one more than the tag's index in the tags list, because the
		// list's first row is not a tag.
		list.performItemClick(null, big + 1, 0);
		TagDetailFragment page = top(hot, TagDetailFragment.class);
		// The title is the tag in upper case with a leading '#'.
		assertEquals("#BIG" + k.toUpperCase(), page.getTitle().getText().toString());
		waitFor(() -> ReflectionHelpers.getField(page, "newWallpaper") != null);
		// The count is the tag's total followed by the "posts" string, for example "3" + posts.
		assertEquals("3" + context().getString(R.string.posts), page.getTagNum().getText().toString());
		UserDetailGridAdapter grid = ReflectionHelpers.getField(page, "gridAdapter");
		assertEquals(tagged, ids(grid.getWallpapers()));
	}

	private static <T> T top(FragmentActivity host, Class<T> cls) {
		// Pending transactions are run first, so a fragment just added is in the list. Scanning
		// from the end returns the most recently added match, and no match fails the test.
		host.getSupportFragmentManager().executePendingTransactions();
		List<android.support.v4.app.Fragment> all = host.getSupportFragmentManager().getFragments();
		for (int i = all.size() - 1; i >= 0; i--)
			if (cls.isInstance(all.get(i)))
				return cls.cast(all.get(i));
		throw new AssertionError("no " + cls.getSimpleName());
	}

	/** The detail card opened by id: waits for the fetched wallpaper and returns its description. */
	private static String detailText(FragmentActivity host) {
		DetailPaperFragment detail = top(host, DetailPaperFragment.class);
		ListView list = detail.getView().findViewById(R.id.listView);
		// Waits for the fetched wallpaper: the list has one row only once it has loaded.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		return text(list.getAdapter().getView(0, null, list), R.id.tv_des);
	}

	// Turned, the news screen keeps one news list: the one NewsActivity.newsFragment names.
	@Test
	public void newsKeepsOneListWhenTurned() {
		signUp(newName("nt"));
		android.os.Bundle state = new android.os.Bundle();
		// The state saved from a full lifecycle is passed to a new activity, as a rotation would
		// do.
		org.robolectric.Robolectric.buildActivity(NewsActivity.class).create().start().saveInstanceState(state).stop().destroy();
		NewsActivity turned = org.robolectric.Robolectric.buildActivity(NewsActivity.class).create(state).start().get();
		List<Object> lists = new ArrayList<Object>();
		for (Object f : turned.getSupportFragmentManager().getFragments())
			if (f instanceof NewsFragment)
				lists.add(f);
		// Exactly one NewsFragment must exist after recreation, and it must be the one in
		// NewsActivity.newsFragment.
		assertEquals(List.of(NewsActivity.newsFragment), lists);
	}

	@Test
	public void newsShowsFollowingActivityAndYouNotifications() throws Exception {
		User me = signUp(newName("nm")), f = signUp(newName("nf")), l = signUp(newName("nl")), c = signUp(newName("nc"));
		User a = signUp(newName("na"));
		String mine = post(me, "my harbour", 20, 20), theirs = post(a, "their hill", 20, 20);
		follow(me, f);
		// f's follow comes first among the events aimed at me. The like, comment and subscription
		// follow, so in the newest-first You list it is last.
		follow(f, me);
		like(l, mine);
		comment(c, mine, "nice shot");
		String col = newCollection(me, "Mine", mine);
		UrlOperation.getInstance().subscribeCollection(l.getUserId(), l.getSessionId(), col, "1");
		// The only activity by a user me follows is f liking a's wallpaper, so it is the first
		// Following row.
		like(f, theirs);
		MainActivity main = startMain(me);
		FragmentActivity host = tab(main, 3);
		NewsFragment news = NewsActivity.newsFragment;
		ListView list = news.getmListView();

		// Following: what the followed user did, opening the wallpaper by id.
		waitFor(() -> list.getAdapter() instanceof NewsFollowingAdapter);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(context().getString(R.string.likedwallpaper, f.getUserName(), a.getUserName()), text(row, R.id.name));
		// The small picture opens the liked wallpaper's detail by its id.
		row.findViewById(R.id.smallimageView).performClick();
		assertTrue(detailText(host).contains("their hill"));
		host.getSupportFragmentManager().popBackStackImmediate();

		// You, newest first; each row opens its collection, wallpaper or user.
		news.getYou().performClick();
		// Four You events in reverse order of creation: subscription, comment, like, then follow.
		waitFor(() -> list.getAdapter() instanceof NewsYouAdapter && list.getAdapter().getCount() == 4);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 4; i++)
			rows.add(text(list.getAdapter().getView(i, null, list), R.id.des));
		assertEquals(List.of(l.getUserName() + " " + context().getString(R.string.x_subscribed_your_collection), c.getUserName() + " " + context().getString(R.string.commentyourpost, "nice shot"),
				l.getUserName() + " " + context().getString(R.string.likeyourpost),
				f.getUserName() + " " + context().getString(R.string.startfollowyou)), rows);
		// Row 2 is the like, so its picture opens me's own wallpaper.
		list.getAdapter().getView(2, null, list).findViewById(R.id.imageView).performClick();
		assertTrue(detailText(host).contains("my harbour"));
		host.getSupportFragmentManager().popBackStackImmediate();
		// Row 0 is the subscription, so its picture opens the collection that was subscribed.
		list.getAdapter().getView(0, null, list).findViewById(R.id.imageView).performClick();
		assertEquals(col, ReflectionHelpers.<Collection>getField(top(host, CollectionDetailFragment.class), "collection").getId());
		host.getSupportFragmentManager().popBackStackImmediate();
		// Row 3 is the follow, so its head opens f's profile.
		list.getAdapter().getView(3, null, list).findViewById(R.id.head).performClick();
		assertEquals(f.getUserName(), ReflectionHelpers.getField(top(host, UserDetailFragment.class), "userName"));

		// A reply with the session-expired marker logs the user out with a notice.
		XMLOperation.getInstance().getUser().setSessionId("stale");
		XMLOperation.getInstance().getUserNews(n -> {});
		waitFor(() -> XMLOperation.getInstance().getUser().getSessionId().isEmpty());
		assertEquals(context().getString(R.string.login_status_has_expired_please_login_again), ShadowToast.getTextOfLatestToast());
	}

	/** Following rows reused for other groups show only their own pictures, and each tile opens. */
	@Test
	public void newsFollowingRowsReusedForOtherGroups() throws Exception {
		User me = signUp(newName("rm")), f = signUp(newName("rf")), a = signUp(newName("ra"));
		List<String> walls = new ArrayList<String>();
		for (int i = 0; i < 8; i++)
			walls.add(post(a, "tile" + i, 20, 20));
		follow(me, f);
		for (String w : walls)
			like(f, w);
		// f's collection gets entries on top of its creation, and f comments once. These give the
		// collection and comment groups, next to the eight likes.
		String col = newCollection(f, "Box", walls.get(0));
		UrlOperation net = UrlOperation.getInstance();
		net.addCollection(f.getUserId(), f.getSessionId(), walls.get(1), "1", col);
		net.addCollection(f.getUserId(), f.getSessionId(), walls.get(0), "0", col);
		net.addCollection(f.getUserId(), f.getSessionId(), walls.get(0), "1", col); // three entries, two pictures
		comment(f, walls.get(0), "fine");
		FragmentActivity host = tab(startMain(me), 3);
		ListView list = NewsActivity.newsFragment.getmListView();
		// Three groups, newest first: the comment, the collection update and the eight likes.
		waitFor(() -> list.getAdapter() instanceof NewsFollowingAdapter && list.getAdapter().getCount() == 3);
		View row = list.getAdapter().getView(2, null, list); // eight likes, oldest last
		// The eight likes are listed oldest last, so imageView8 opens tile0.
		row.findViewById(R.id.imageView8).performClick();
		assertTrue(detailText(host).contains("tile0"));
		host.getSupportFragmentManager().popBackStackImmediate();
		// Binds the collection row into the view used for the likes row. Only its two pictures may
		// stay visible.
		list.getAdapter().getView(1, row, list); // the collection update
		assertEquals(View.VISIBLE, row.findViewById(R.id.imageView2).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.imageView3).getVisibility());
		// The comment row shows its small picture. Binding the collection row into the same view
		// afterwards must hide it again.
		list.getAdapter().getView(0, row, list); // the comment, with its small picture
		list.getAdapter().getView(1, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.smallimageView).getVisibility());
	}

	/** Profile tab, then its More button: the options screen. */
	private static OptionsFragment openOptions(MainActivity main) {
		FragmentActivity more = tab(main, 4);
		// The profile tab's user detail fragment holds the More button that opens the options
		// screen.
		MoreActivity.userDetailFragment.getView().findViewById(R.id.more).performClick();
		return top(more, OptionsFragment.class);
	}

	@Test
	public void myLikesPageByLikeCursor() throws Exception {
		User a = signUp(newName("ya")), me = signUp(newName("ym"));
		List<String> liked = new ArrayList<String>();
		for (int i = 0; i < 17; i++)
			liked.add(post(a, "liked " + i, 20, 20));
		post(a, "not liked", 20, 20);
		// Liked in another order than posted: the list follows the likes, newest like first.
		java.util.Collections.shuffle(liked);
		for (String id : liked)
			like(me, id);
		java.util.Collections.reverse(liked);
		MainActivity main = startMain(me);
		OptionsFragment options = openOptions(main);
		options.getView().findViewById(R.id.postyourlike).performClick();
		LikesFragment likes = top(options.getActivity(), LikesFragment.class);
		waitFor(() -> likes.getmGridView().getAdapter() != null && likes.getmGridView().getAdapter().getCount() == 15);
		// First visible row 10 with 5 visible rows out of 15 puts the last row on screen, which
		// requests the second page.
		likes.onScroll(likes.getmGridView(), 10, 5, 15);
		HotAdapter grid = (HotAdapter) likes.getmGridView().getAdapter();
		waitFor(() -> grid.getCount() == 17);
		// 15 + 2 = 17 likes, in like order, with the unliked post absent.
		assertEquals(liked, ids(grid.getWallpapers()));
		// refresh, and scroll before its reply
		likes.getRefreshButton().getChildAt(0).performClick();
		// This scroll comes before the refresh's reply. The fresh adapter must still end with only
		// the first page of 15.
		likes.onScroll(likes.getmGridView(), 12, 5, 17);
		waitFor(() -> likes.getmGridView().getAdapter() != grid && likes.getmGridView().getAdapter().getCount() == 15);
	}

	@Test
	public void clearSearchHistoryAfterConfirming() throws Exception {
		MainActivity main = startMain(signUp(newName("cl")));
		UserInfo seen = new UserInfo();
		seen.setUserid("42");
		seen.setUserName("seen");
		// One user and one wallpaper are seeded into the search history, so the counts can be
		// checked after clearing.
		Config.getInstance().addUser(seen);
		Config.getInstance().addWallpaper("sea");
		OptionsFragment options = openOptions(main);
		View clear = options.getView().findViewById(R.id.clearhistory);
		clear.performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		// button2 cancels the dialog, so the history keeps its one user.
		dialog.findViewById(R.id.button2).performClick();
		assertEquals(1, Config.getInstance().getUserList().size());
		clear.performClick();
		// button1 confirms. The dialog closes and the user, wallpaper and tag histories are all
		// emptied.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, Config.getInstance().getUserList().size());
		assertEquals(0, Config.getInstance().getWallpapers().size());
		assertEquals(0, Config.getInstance().getTags().size());
	}

	private static List<String> names(List<Recommend> list) {
		List<String> out = new ArrayList<String>();
		for (Recommend r : list)
			out.add(r.getUserName());
		return out;
	}

	@Test
	public void exploreHotThenNewUsers() throws Exception {
		User star = signUp(newName("us")), second = signUp(newName("us"));
		post(star, "s", 20, 20);
		post(second, "s", 20, 20);
		// All four fans follow star and the first three follow second, giving 4 and 3 followers.
		for (int i = 0; i < 4; i++) {
			User fan = signUp(newName("uf"));
			follow(fan, star);
			if (i < 3)
				follow(fan, second);
		}
		// fresh is signed up last, so it heads the newest-users list.
		User fresh = signUp(newName("un"));
		post(fresh, "n", 20, 20);
		FragmentActivity hot = tab(startMain(null), 1);
		PopularFragment pop = HotActivity.popularFragment;
		pop.getView().findViewById(R.id.users).performClick();
		waitFor(() -> ReflectionHelpers.getField(pop, "recommends") != null);
		// Hot users are ordered by followers, so star comes first and second comes next.
		assertEquals(List.of(star.getUserName(), second.getUserName()), names(ReflectionHelpers.getField(pop, "recommends")).subList(0, 2));
		// Pulling the grid switches to the newest users.
		PullToRefreshBase<?> grid = pop.getView().findViewById(R.id.usersGridView);
		Object hotUsers = ReflectionHelpers.getField(pop, "recommends");
		// Pulling from the start replaces the list with the newest users. The change of list
		// object marks the reply.
		pull(grid, PullToRefreshBase.Mode.PULL_FROM_START);
		waitFor(() -> ReflectionHelpers.getField(pop, "recommends") != hotUsers);
		assertEquals(fresh.getUserName(), names(ReflectionHelpers.getField(pop, "recommends")).get(0));
		((android.widget.GridView) grid.getRefreshableView()).performItemClick(null, 0, 0);
		assertEquals(fresh.getUserName(), ReflectionHelpers.getField(top(hot, UserDetailFragment.class), "userName"));
	}

	private static String newCollection(User u, String title, String wallpaper) throws Exception {
		UrlOperation net = UrlOperation.getInstance();
		net.newCollection(u.getUserId(), u.getSessionId(), title, "", wallpaper);
		// The owner's collections are listed again and the first id is taken, on the assumption
		// that the newest one comes first.
		String xml = net.listCollection(u.getUserId(), u.getSessionId(), u.getUserId());
		return Parer.parserCollection.parser(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getCollections().get(0).getId();
	}

	@Test
	public void exploreHotThenNewCollections() throws Exception {
		User owner = signUp(newName("co"));
		String w = post(owner, "c", 20, 20);
		String most = newCollection(owner, "Most", w), less = newCollection(owner, "Less", w);
		// most gets four subscribers and less three, so the hot list orders most before less.
		for (int i = 0; i < 4; i++) {
			User fan = signUp(newName("cf"));
			UrlOperation.getInstance().subscribeCollection(fan.getUserId(), fan.getSessionId(), most, "1");
			if (i < 3)
				UrlOperation.getInstance().subscribeCollection(fan.getUserId(), fan.getSessionId(), less, "1");
		}
		// Created last, so it heads the list after the pull switches to the newest collections.
		String newest = newCollection(owner, "Newest", w);
		FragmentActivity hot = tab(startMain(null), 1);
		PopularFragment pop = HotActivity.popularFragment;
		pop.getView().findViewById(R.id.collection).performClick();
		waitFor(() -> ReflectionHelpers.getField(pop, "collections") != null);
		List<Collection> hotList = ReflectionHelpers.getField(pop, "collections");
		assertEquals(List.of(most, less), List.of(hotList.get(0).getId(), hotList.get(1).getId()));
		PullToRefreshBase<?> grid = pop.getView().findViewById(R.id.collectionGridView);
		pull(grid, PullToRefreshBase.Mode.PULL_FROM_START);
		waitFor(() -> ReflectionHelpers.getField(pop, "collections") != hotList);
		List<Collection> newList = ReflectionHelpers.getField(pop, "collections");
		assertEquals(newest, newList.get(0).getId());
		((android.widget.GridView) grid.getRefreshableView()).performItemClick(null, 0, 0);
		Collection opened = ReflectionHelpers.getField(top(hot, CollectionDetailFragment.class), "collection");
		assertEquals(newest, opened.getId());
	}

	private static void touch(View v, long t, int action, float x) {
		// The down time is always 0, and y is fixed at 200, so only x and the event time vary.
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, t, action, x, 200, 0));
	}

	private static void doubleTap(View v) {
		// Two taps 100 ms apart, each 10 ms long, are read as a double tap.
		for (long t : new long[] { 0, 100 }) {
			touch(v, t, android.view.MotionEvent.ACTION_DOWN, 100);
			touch(v, t + 10, android.view.MotionEvent.ACTION_UP, 100);
		}
	}

	private static void swipe(View v, float from, float to) {
		touch(v, 0, android.view.MotionEvent.ACTION_DOWN, from);
		// The two moves at one third and two thirds of the way make the gesture a drag rather than
		// a tap.
		touch(v, 10, android.view.MotionEvent.ACTION_MOVE, (from * 2 + to) / 3);
		touch(v, 20, android.view.MotionEvent.ACTION_MOVE, (from + to * 2) / 3);
		touch(v, 30, android.view.MotionEvent.ACTION_UP, to);
	}

	@Test
	public void fullScreenLoadsZoomsSwipesAndLinks() throws Exception {
		User a = signUp(newName("fa")), b = signUp(newName("fb"));
		String k = newName("z");
		// The description holds an @user link and a #tag link, in that order.
		String id = post(a, "dusk @" + b.getUserName() + " #" + k, 60, 40);
		startMain(null);
		FeedFragment feed = FeedActivity.feedFragment;
		FragmentActivity host = feed.getActivity();
		waitFor(() -> feedIds(feed, "allWallpaperAdapter").contains(id));
		PinterestAdapter cards = ReflectionHelpers.getField(feed, "allWallpaperAdapter");
		cards.getView(feedIds(feed, "allWallpaperAdapter").indexOf(id), null, feed.getListView()).performClick();
		ListView list = top(host, DetailPaperFragment.class).getView().findViewById(R.id.listView);
		DoubleImageView picture = (DoubleImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.imageView);
		// The single tap becomes full screen only after no second tap arrives, hence the waitFor.
		picture.getmImageView().performClick(); // one tap: full screen once no second tap came
		waitFor(() -> top(host, android.support.v4.app.Fragment.class) instanceof FullScreenImageFragment);
		host.getSupportFragmentManager().popBackStackImmediate();
		// The picture's button opens full screen directly.
		picture.getButton().performClick();
		FullScreenImageFragment full = top(host, FullScreenImageFragment.class);
		// The artwork arrives: the progress ring goes and the gestures start.
		waitFor(() -> ReflectionHelpers.getField(full, "attacher") != null);
		assertEquals(View.GONE, full.getView().findViewById(R.id.progress).getVisibility());
		full.getView().findViewById(R.id.download).performClick(); // logged out: saved with the watermark
		// The saved file is named pw_ followed by the wallpaper id and .jpg, in Dir.getImageDir().
		File saved = new File(Dir.getImageDir(), "pw_" + id + ".jpg");
		waitFor(() -> saved.exists() && context().getString(R.string.downloadsuccess).equals(ShadowToast.getTextOfLatestToast()));
		View photo = full.getView().findViewById(R.id.photView);
		PhotoViewAttacher zoom = ReflectionHelpers.getField(full, "attacher");
		doubleTap(photo);
		// The first double tap zooms from the minimum scale to the middle one, 1.75.
		assertEquals(1.75f, zoom.getScale(), 0.01f);
		swipe(photo, 300, 20); // zoomed in: a swipe pans, it does not leave
		assertEquals(full, top(host, android.support.v4.app.Fragment.class));
		doubleTap(photo);
		doubleTap(photo);
		// Two more double taps go to the largest scale and then back to the minimum.
		assertEquals(zoom.getMinimumScale(), zoom.getScale(), 0.01f);
		// At minimum scale, a swipe from left to right (20 to 300) opens the comments.
		swipe(photo, 20, 300);
		assertTrue(top(host, android.support.v4.app.Fragment.class) instanceof CommentFragment);
		host.getSupportFragmentManager().popBackStackImmediate();
		// @user and #tag in the description open their pages.
		Spanned des = (Spanned) ((TextView) full.getView().findViewById(R.id.description)).getText();
		ClickableSpan[] links = des.getSpans(0, des.length(), ClickableSpan.class);
		// The spans come in text order, so links[0] is the user and links[1] is the tag.
		assertEquals(2, links.length);
		links[0].onClick(photo);
		assertEquals(b.getUserName(), ReflectionHelpers.getField(top(host, UserDetailFragment.class), "userName"));
		host.getSupportFragmentManager().popBackStackImmediate();
		links[1].onClick(photo);
		assertEquals("#" + k.toUpperCase(), top(host, TagDetailFragment.class).getTitle().getText().toString());
		host.getSupportFragmentManager().popBackStackImmediate();
		// A right-to-left swipe at minimum scale leaves full screen and goes back to the detail.
		swipe(photo, 300, 20);
		assertTrue(top(host, android.support.v4.app.Fragment.class) instanceof DetailPaperFragment);
	}

	@Test
	public void eventTagLeadsHashtagsWithItsTotal() throws Exception {
		User a = signUp(newName("ea"));
		String k = newName("ev");
		post(a, "x #" + k, 20, 20);
		post(a, "y #" + k, 20, 20);
		for (int i = 0; i < 3; i++)
			post(a, "#more" + k, 20, 20); // the most used tag, so the event is put before it
		File event = new File("target/stub-event.properties");
		// The description value is escaped for a properties file. The tag page is expected to show
		// only the text after its line break.
		java.nio.file.Files.write(event.toPath(), ("eventname=" + k + "\ndescription=CN\\nJoin the " + k + " event\n").getBytes("UTF-8"));
		try {
			MainActivity main = startMain(null);
			// Config.waterMask becoming non-null is used as the sign that the startup reply has
			// been handled.
			waitFor(() -> Config.waterMask != null);
			FragmentActivity hot = tab(main, 1);
			PopularFragment pop = HotActivity.popularFragment;
			pop.getView().findViewById(R.id.hastag).performClick();
			waitFor(() -> ReflectionHelpers.getField(pop, "tags") != null);
			Tag first = ReflectionHelpers.<List<Tag>>getField(pop, "tags").get(0);
			// The first tag must be the event, with its own total of 2 even though another tag is
			// used more.
			assertEquals(List.of(true, k, "2"), List.of(first.isEvent(), first.getItem(), first.getNum()));
			((ListView) pop.getView().findViewById(R.id.hasTagListView).findViewById(android.R.id.list)).performItemClick(null, 1, 0);
			TagDetailFragment page = top(hot, TagDetailFragment.class);
			assertEquals("2" + context().getString(R.string.posts), page.getTagNum().getText().toString());
			assertEquals(View.VISIBLE, page.getView().findViewById(R.id.camera).getVisibility());
			assertEquals("Join the " + k + " event", text(page.getView(), R.id.description));
		} finally {
			// The event file and waterMask are reset even on failure, so later tests do not see
			// the event.
			event.delete();
			Config.waterMask = null;
		}
	}

}
