/*
 * Runs whole collection jobs end to end under Robolectric. Each test first builds server state
 * through UrlOperation calls: users, collections and wallpapers. It then starts the app, drives
 * its tabs, dialogs and fragments, and checks both the widgets and the server's state, read back
 * through the same calls and parsed with Parer. openCollection, openPicker and profileCollections
 * reach the screens the way a user would. top flushes fragment transactions and the main looper
 * before it picks a fragment. Server data must exist before startMain or openPicker, because the
 * screens load their lists when they open.
 */
package com.peltevio.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.peltevio.Constants.Constants;
import com.peltevio.crossfit.adapter.CollectionCommentAdapter;
import com.peltevio.crossfit.adapter.FeedAdapter;
import com.peltevio.crossfit.adapter.FollowerAdapter;
import com.peltevio.crossfit.fragment.CollectionCommentFragment;
import com.peltevio.crossfit.fragment.CollectionDetailFragment;
import com.peltevio.crossfit.fragment.EditCollectionFragment;
import com.peltevio.crossfit.fragment.PopularFragment;
import com.peltevio.crossfit.fragment.SubscribeUserFragment;
import com.peltevio.crossfit.fragment.UserDetailFragment;
import com.peltevio.crossfit.adapter.UserDetailCollectionAdapter;
import com.peltevio.postwallpaper.MoreActivity;
import com.peltevio.model.Comments;
import com.peltevio.model.UserInfo;
import com.peltevio.postwallpaper.HotActivity;
import java.util.ArrayList;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.WrapperListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.os.Looper;

import com.peltevio.crossfit.adapter.PinterestAdapter;
import com.peltevio.crossfit.fragment.NewCollectionFragment;
import com.peltevio.crossfit.parser.Parer;
import com.peltevio.model.Collection;
import com.peltevio.model.Collections;
import com.peltevio.model.User;
import com.peltevio.postwallpaper.AppTest;
import com.peltevio.postwallpaper.FeedActivity;
import com.peltevio.postwallpaper.MainActivity;
import com.peltevio.postwallpaper.R;
import com.peltevio.pwhttp.CustomerHttpClient;
import com.peltevio.pwhttp.UrlOperation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.view.MotionEvent;

/** Jobs: collections. */
public class CollectionJobsTest extends AppTest {
	/**
	 * Decoded once. The same bytes are written as every uploaded wallpaper file and as the cropped
	 * cover in the edit test.
	 */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	// ------------------------------------------------------------ create a collection

	@Test
	public void createCollectionFromPickerRowZero() throws Exception {
		User u = signUp(newName("cora"));
		wall(u, "sunset", "");
		MainActivity main = startMain(u);
		UserDetailFragment profile = profileCollections(main);
		FeedActivity feed = openPicker(main);
		// Row 0 of the picker is the "new collection" entry, so the form opens on the feed
		// activity and not on a collection.
		shadowOf(listOf(ShadowDialog.getLatestDialog())).performItemClick(0);
		NewCollectionFragment form = top(feed, NewCollectionFragment.class);
		View done = form.getView().findViewById(R.id.done);
		// With the name still empty, done leaves the form added and the server still lists no
		// collection, so an empty name never reaches the server.
		done.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(form.isAdded());
		assertEquals(0, cols(u).getCollections().size());
		((EditText) form.getView().findViewById(R.id.name)).setText("Beach days");
		done.performClick();
		// The form removes itself only after the server's create reply, so its disappearance marks
		// the end of the request.
		waitFor(() -> !form.isAdded());
		assertEquals(string(R.string.add_to_collection_success), ShadowToast.getTextOfLatestToast());
		Collection c = cols(u).getCollections().get(0);
		assertEquals("Beach days", c.getTitle());
		// "1" shows that the wallpaper whose card opened the picker was put into the collection as
		// it was created.
		assertEquals("1", c.getWallpaperNum());
		// my profile's collection list and the picker show it
		waitFor(() -> adapter(profileList(profile).getAdapter()) != null
				&& adapter(profileList(profile).getAdapter()).getCount() == 2);
		openPicker(main);
		// Reopening rebuilds the picker, whose count of 2 is row 0 plus the one collection.
		assertEquals(2, listOf(ShadowDialog.getLatestDialog()).getAdapter().getCount());
	}

	// ------------------------------------------------------------ add to a collection

	@Test
	public void addWallpaperToChosenCollection() throws Exception {
		User u = signUp(newName("abe"));
		wall(u, "harbour", "");
		String first = col(u, "First");
		String second = col(u, "Second");
		MainActivity main = startMain(u);
		openPicker(main);
		ListView rows = listOf(ShadowDialog.getLatestDialog());
		// Three rows: the create entry plus the two collections.
		assertEquals(3, rows.getAdapter().getCount());
		// rows follow the server's order (newest first), after row 0
		shadowOf(rows).performItemClick(2);
		waitFor(() -> string(R.string.add_to_collection_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", find(cols(u), first).getWallpaperNum());
		assertEquals("0", find(cols(u), second).getWallpaperNum());
	}

	@Test
	public void pickerRowZeroAtTheCollectionLimitShowsItsToast() throws Exception {
		User u = signUp(newName("lim"));
		wall(u, "full", "");
		// The limit comes from the server's reply. The loop leaves the user one below it; with a
		// limit of 10, c1..c9 give 9 collections.
		int max = Integer.parseInt(cols(u).getGreateCollectionNum());
		for (int i = 1; i < max; i++)
			col(u, "c" + i);
		MainActivity main = startMain(u);
		FeedActivity feed = openPicker(main);
		shadowOf(listOf(ShadowDialog.getLatestDialog())).performItemClick(0);
		// one below the limit the form opens; the server's limit reply shows its toast
		NewCollectionFragment form = top(feed, NewCollectionFragment.class);
		// Creating the last allowed collection behind the open form makes the form's own request
		// hit the server's limit, not the app's local check.
		col(u, "c" + max);
		((EditText) form.getView().findViewById(R.id.name)).setText("One too many");
		form.getView().findViewById(R.id.done).performClick();
		waitFor(() -> !form.isAdded());
		assertEquals(string(R.string.collection_reached), ShadowToast.getTextOfLatestToast());
		// Still exactly max: the form's collection was refused.
		assertEquals(max, cols(u).getCollections().size());
		// at the limit row 0 shows the toast and opens nothing
		openPicker(main);
		// The reopened picker now holds max collections, so row 0 answers locally with the other
		// toast and opens no form.
		shadowOf(listOf(ShadowDialog.getLatestDialog())).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(string(R.string.created_collection_reached_the_maximum_number), ShadowToast.getTextOfLatestToast());
		assertNull(top(feed, NewCollectionFragment.class));
	}


	// ------------------------------------------------------------ view a collection

	@Test
	public void viewCollectionPagesItsWallpapersInGridAndList() throws Exception {
		User owner = signUp(newName("ida"));
		String c = col(owner, "Mountains");
		// 17 is one full page of 15 plus 2, so the second page request is exercised.
		for (int i = 0; i < 17; i++)
			wall(owner, "peak " + i, c);
		MainActivity main = startMain(signUp(newName("vic")));
		CollectionDetailFragment d = openCollection(main, c);
		View v = d.getView();
		waitFor(() -> "17".equals(text(v, R.id.wallpapercount)));
		assertEquals("Mountains", text(v, R.id.title));
		assertEquals(owner.getUserName(), text(v, R.id.username));
		assertEquals("0", text(v, R.id.likecount));
		assertEquals("0", text(v, R.id.commentcount));
		// the grid shows the first page of 15, last added first; scrolling to its end loads the rest
		waitFor(() -> d.getGridadapter() != null && d.getGridadapter().getWallpapers().size() == 15);
		// The newest wallpaper comes first, so index 0 is the last one added and index 16 the
		// first.
		assertEquals("peak 16", d.getGridadapter().getWallpapers().get(0).getDescription());
		ListView lv = (ListView) v.findViewById(R.id.listView);
		// Selecting the last row fires the list's scroll listener, which asks for the next page.
		lv.setSelection(lv.getCount() - 1);
		waitFor(() -> d.getGridadapter().getWallpapers().size() == 17);
		assertEquals("peak 0", d.getGridadapter().getWallpapers().get(16).getDescription());
		// all are in: the end of the grid asks for no more
		waitFor(() -> !ReflectionHelpers.<Boolean>getField(d, "isLoad"));
		shadowOf(lv).getOnScrollListener().onScroll(lv, lv.getCount() - 2, 2, lv.getCount());
		assertFalse(ReflectionHelpers.<Boolean>getField(d, "isLoad"));
		// The list button swaps the grid adapter for a FeedAdapter that holds every wallpaper
		// loaded so far.
		v.findViewById(R.id.list).performClick();
		ListAdapter list = adapter(lv.getAdapter());
		assertTrue(list instanceof FeedAdapter);
		assertEquals(17, list.getCount());
	}

	// ------------------------------------------------------------ subscribe, unsubscribe

	@Test
	public void subscribeThenUnsubscribeSomeoneElsesCollection() throws Exception {
		User owner = signUp(newName("oli"));
		String c = col(owner, "Birds");
		wall(owner, "owl", c);
		User fan = signUp(newName("fay"));
		CollectionDetailFragment d = openCollection(startMain(fan), c);
		Button sub = d.getSubscribe();
		// The button appears only after the collection's info has loaded. For a viewer who is not
		// the owner, the edit control stays GONE.
		waitFor(() -> sub.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, d.getView().findViewById(R.id.edit).getVisibility());
		assertEquals(string(R.string.subscribe), sub.getText().toString());
		sub.performClick();
		// The label changes only after the server accepts, and likecount then shows the one
		// subscriber.
		waitFor(() -> string(R.string.subscrbing).equals(sub.getText().toString()));
		assertEquals("1", text(d.getView(), R.id.likecount));
		// createCollection turns the subscription entry into a Collection so its id can be
		// compared.
		assertEquals(c, cols(fan).getSubscribes().get(0).createCollection().getId());
		assertTrue(sub.isEnabled());
		sub.performClick();
		waitFor(() -> string(R.string.subscribe).equals(sub.getText().toString()));
		assertEquals("0", text(d.getView(), R.id.likecount));
		assertEquals(0, cols(fan).getSubscribes().size());
	}

	@Test
	public void failedUnsubscribeLeavesTheButtonUsable() throws Exception {
		User owner = signUp(newName("oma"));
		String c = col(owner, "Gone soon");
		wall(owner, "leaf", c);
		User fan = signUp(newName("fin"));
		// The subscription is made on the server before the page opens, so the page starts in the
		// subscribed state.
		UrlOperation.getInstance().subscribeCollection(fan.getUserId(), fan.getSessionId(), c, "1");
		CollectionDetailFragment d = openCollection(startMain(fan), c);
		Button sub = d.getSubscribe();
		waitFor(() -> string(R.string.subscrbing).equals(sub.getText().toString()));
		// Removing the collection as its owner makes the coming unsubscribe request fail.
		UrlOperation.getInstance().removeCollection(owner.getUserId(), owner.getSessionId(), c);
		sub.performClick();
		// The button is disabled at once inside the click, before any reply. It is enabled again
		// after the failure, and its label still reads subscribed.
		assertFalse(sub.isEnabled());
		waitFor(() -> sub.isEnabled());
		assertEquals(string(R.string.subscrbing), sub.getText().toString());
	}

	@Test
	public void subscribingPastTheServerLimitShowsItsToast() throws Exception {
		User fan = signUp(newName("sub"));
		int max = Integer.parseInt(cols(fan).getSubscriptionCollectionNum());
		int perOwner = Integer.parseInt(cols(fan).getGreateCollectionNum());
		UrlOperation net = UrlOperation.getInstance();
		// Fills the fan's subscriptions up to the server's limit. Each owner may create only
		// perOwner collections, so owners are added until done reaches max; with max 20 and
		// perOwner 10, two owners with 10 each.
		for (int done = 0; done < max;) {
			User o = signUp(newName("own"));
			// done + i < max keeps the last owner from overshooting, so the total is exactly max.
			for (int i = 0; i < perOwner && done + i < max; i++)
				net.newCollection(o.getUserId(), o.getSessionId(), "s" + i, "", "");
			for (Collection x : cols(o).getCollections())
				net.subscribeCollection(fan.getUserId(), fan.getSessionId(), x.getId(), "1");
			// done advances by the count read back from the server, not by the loop's own count.
			done += cols(o).getCollections().size();
		}
		User owner = signUp(newName("one"));
		String c = col(owner, "One more");
		wall(owner, "more", c);
		CollectionDetailFragment d = openCollection(startMain(fan), c);
		Button sub = d.getSubscribe();
		waitFor(() -> sub.getVisibility() == View.VISIBLE);
		sub.performClick();
		// Re-enabling marks the reply. The refused subscription leaves the label at subscribe and
		// the server count at max.
		waitFor(() -> sub.isEnabled());
		assertEquals(string(R.string.subscribed_collection_reached_the_maximum_number), ShadowToast.getTextOfLatestToast());
		assertEquals(string(R.string.subscribe), sub.getText().toString());
		assertEquals(max, cols(fan).getSubscribes().size());
	}

	// ------------------------------------------------------------ subscribers

	@Test
	public void subscribersListed() throws Exception {
		User owner = signUp(newName("sam"));
		String c = col(owner, "Cats");
		wall(owner, "tabby", c);
		User ann = signUp(newName("ann")), bob = signUp(newName("bob"));
		UrlOperation.getInstance().subscribeCollection(ann.getUserId(), ann.getSessionId(), c, "1");
		UrlOperation.getInstance().subscribeCollection(bob.getUserId(), bob.getSessionId(), c, "1");
		MainActivity main = startMain(owner);
		CollectionDetailFragment d = openCollection(main, c);
		waitFor(() -> "2".equals(text(d.getView(), R.id.likecount)));
		// Tapping liked opens the subscriber list.
		d.getView().findViewById(R.id.liked).performClick();
		SubscribeUserFragment s = top(d.getActivity(), SubscribeUserFragment.class);
		ListView lv = (ListView) s.getView().findViewById(R.id.listView);
		waitFor(() -> lv.getAdapter() != null);
		FollowerAdapter a = (FollowerAdapter) adapter(lv.getAdapter());
		List<String> names = new ArrayList<String>();
		for (UserInfo i : a.getUsers())
			names.add(i.getUserName());
		// Only membership is checked, because the server's order of the two subscribers is not
		// asserted.
		assertTrue(names.toString(), names.contains(ann.getUserName()) && names.contains(bob.getUserName()));
	}

	// With no subscribers the list shows a row saying so; tapping it opens nothing.
	@Test
	public void noSubscribersRowTakesNoTap() throws Exception {
		User owner = signUp(newName("sol"));
		String c = col(owner, "Quiet");
		wall(owner, "calm", c);
		CollectionDetailFragment d = openCollection(startMain(owner), c);
		waitFor(() -> "0".equals(text(d.getView(), R.id.likecount)));
		d.getView().findViewById(R.id.liked).performClick();
		SubscribeUserFragment s = top(d.getActivity(), SubscribeUserFragment.class);
		ListView lv = (ListView) s.getView().findViewById(R.id.listView);
		// The single child is the placeholder row shown when there are no subscribers.
		waitFor(() -> lv.getChildCount() == 1);
		float x = lv.getWidth() / 2f, y = lv.getChildAt(0).getHeight() / 2f;
		// Real down and up events at the row's centre, 50 ms apart, let the list's own
		// clickability rule decide, which performItemClick would bypass.
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idling a second lets any posted click handling run before the check.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		// top returns the last added fragment in the manager's list, so the subscriber list
		// staying last means nothing opened.
		assertEquals(s, top(d.getActivity(), Fragment.class));
	}

	// ------------------------------------------------------------ comments

	@Test
	public void commentDeleteOwnAndReportAnothers() throws Exception {
		User owner = signUp(newName("cal"));
		String c = col(owner, "Rivers");
		wall(owner, "delta", c);
		// Seeds one comment by the owner, so the guest sees an existing comment from someone else.
		UrlOperation.getInstance().commentCollection(owner.getUserId(), owner.getSessionId(), "Welcome", "1", c, "", "6");
		User guest = signUp(newName("gus"));
		CollectionCommentFragment f = openComments(startMain(guest), c);
		CollectionCommentAdapter a = commentAdapter(f);
		waitFor(() -> a.getCount() == 1);
		EditText box = f.getAutoCompleteTextView();
		View send = f.getView().findViewById(R.id.send);
		// Whitespace-only text is dropped without a request, and the count stays 1.
		box.setText("   ");
		send.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, a.getCount());
		box.setText("Lovely water");
		send.performClick();
		// The count rises inside the click: the comment is shown before the server replies.
		assertEquals(2, a.getCount());
		// The local comment carries id "0" until the reply supplies the server's id. The check
		// reads getComments() index 0, so the list holds the newest comment first.
		waitFor(() -> !"0".equals(a.getComments().get(0).getId()));
		assertEquals(2, comments(guest, c).getComments().size());
		// The fragment's collection also counts the new comment.
		assertEquals("2", f.collection.getCommentNum());
		// edit mode: my comment offers delete, the owner's comment offers report
		f.getView().findViewById(R.id.edit).performClick();
		ListView lv = (ListView) f.getView().findViewById(R.id.listView);
		// Rows run opposite to getComments(): row 0 is the owner's comment at list index 1, and
		// row 1 is the guest's at index 0.
		View mine = a.getView(1, null, lv), theirs = a.getView(0, null, lv);
		assertEquals(View.VISIBLE, theirs.findViewById(R.id.report).getVisibility());
		theirs.findViewById(R.id.report).performClick();
		Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		String url = report.getStringExtra("url");
		// The report screen gets a url extra carrying type=2 and the reported comment's id, which
		// is the owner's comment at list index 1.
		assertTrue(url, url.contains("type=2") && url.contains("id=" + a.getComments().get(1).getId()));
		// On the guest's own row, tapping iv is what reveals the delete control.
		mine.findViewById(R.id.iv).performClick();
		View del = mine.findViewById(R.id.delcomment);
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		waitFor(() -> a.getCount() == 1);
		assertEquals("Welcome", a.getComments().get(0).getContent());
		// The server also drops to the single seeded comment.
		assertEquals(1, comments(guest, c).getComments().size());
	}

	@Test
	public void failedCommentIsTakenBack() throws Exception {
		User owner = signUp(newName("fox"));
		String c = col(owner, "Lakes");
		wall(owner, "pond", c);
		CollectionCommentFragment f = openComments(startMain(owner), c);
		CollectionCommentAdapter a = commentAdapter(f);
		// total is set from the comments reply, so 0 means the empty list has arrived.
		waitFor(() -> ReflectionHelpers.<Integer>getField(f, "total") == 0); // the comments are in
		String format = Constants.FORMAT_URL;
		// FORMAT_URL is a static shared by every later request and test. It is pointed at an
		// unreachable local port so the send fails, and the finally block puts it back whatever
		// happens.
		Constants.FORMAT_URL = "http://127.0.0.1:9/index.php?%s&sign=%s"; // the server cannot be reached
		try {
			f.getAutoCompleteTextView().setText("Hello");
			f.getView().findViewById(R.id.send).performClick();
			// The comment is shown at once and then taken back when the request fails.
			assertEquals(1, a.getCount());
			waitFor(() -> a.getCount() == 0);
		} finally {
			Constants.FORMAT_URL = format;
		}
		// The failed comment leaves the collection's count unchanged.
		assertEquals("0", f.collection.getCommentNum());
	}

	@Test
	public void olderCommentsPageIn() throws Exception {
		User owner = signUp(newName("pam"));
		String c = col(owner, "Many words");
		wall(owner, "talk", c);
		// 101 comments: the first page brings 100 and leaves the oldest one, so the head offers to
		// load more.
		for (int i = 0; i < 101; i++)
			UrlOperation.getInstance().commentCollection(owner.getUserId(), owner.getSessionId(), "c" + i, "1", c, "", "6");
		CollectionCommentFragment f = openComments(startMain(owner), c);
		CollectionCommentAdapter a = commentAdapter(f);
		waitFor(() -> a.getCount() == 100);
		ViewGroup head = ReflectionHelpers.getField(f, "mCommentHead");
		assertEquals(View.VISIBLE, head.getVisibility());
		head.getChildAt(0).performClick();
		waitFor(() -> a.getCount() == 101);
		// The older page is appended after the first, so the oldest comment, c0, lands at index
		// 100.
		assertEquals("c0", a.getComments().get(100).getContent());
		// With nothing left to load, the head hides.
		assertEquals(View.GONE, head.getVisibility());
		// back from another screen: the loaded comments stay as they are
		Activity tab = f.getActivity();
		// A stop and start pair mimics returning from another screen. The head must stay hidden,
		// and the loaded list must not be replaced.
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(tab);
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(tab);
		assertEquals(View.GONE, head.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("c0", a.getComments().get(100).getContent());
	}

	// ------------------------------------------------------------ edit

	@Test
	public void editTitleDescriptionAndCover() throws Exception {
		User owner = signUp(newName("eve"));
		String c = col(owner, "Old name");
		wall(owner, "tree", c);
		CollectionDetailFragment d = openCollection(startMain(owner), c);
		View edit = d.getView().findViewById(R.id.edit);
		waitFor(() -> edit.getVisibility() == View.VISIBLE);
		// The owner sees edit and never the subscribe button.
		assertEquals(View.GONE, d.getSubscribe().getVisibility());
		// no change: the form closes and nothing is sent
		edit.performClick();
		EditCollectionFragment e = top(d.getActivity(), EditCollectionFragment.class);
		e.getView().findViewById(R.id.done).performClick();
		// Done with nothing changed closes the form without a request.
		assertNull(top(d.getActivity(), EditCollectionFragment.class));
		edit.performClick();
		EditCollectionFragment e2 = top(d.getActivity(), EditCollectionFragment.class);
		((EditText) e2.getView().findViewById(R.id.name)).setText("New name");
		((EditText) e2.getView().findViewById(R.id.description)).setText("Tall trees");
		// changeCorver starts a content pick. Feeding back request code 1 with a picked uri makes
		// the fragment start a crop with an output file.
		e2.getView().findViewById(R.id.changeCorver).performClick();
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		e2.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Writing the picture to the crop's output file stands in for the crop app's work, and
		// result code 3 then tells the fragment the crop is done.
		Files.write(out.toPath(), PNG);
		e2.onActivityResult(3, Activity.RESULT_OK, null);
		e2.getView().findViewById(R.id.done).performClick();
		waitFor(() -> !e2.isAdded());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("New name", text(d.getView(), R.id.title));
		Collection s = info(owner, c);
		assertEquals("New name", s.getTitle());
		assertEquals("Tall trees", s.getDecription());
		// The new cover's name carries this collection's id, which shows the uploaded picture was
		// stored for it.
		assertTrue(s.getImage(), s.getImage().contains("/c" + c + "_"));
	}

	// ------------------------------------------------------------ delete

	@Test
	public void deleteCollectionFromItsPage() throws Exception {
		User owner = signUp(newName("del"));
		String c = col(owner, "Temporary");
		wall(owner, "tmp", c);
		MainActivity main = startMain(owner);
		CollectionDetailFragment d = openCollection(main, c);
		// More is enabled only once the page has loaded, and its menu item 0 deletes the
		// collection.
		waitFor(() -> d.getMore().isEnabled());
		d.getMore().performClick();
		shadowOf(listOf(ShadowDialog.getLatestDialog())).performItemClick(0);
		waitFor(() -> !d.isAdded());
		assertNull(info(owner, c));
		// The explore grid's private list must no longer hold the deleted collection.
		List<Collection> shown = ReflectionHelpers.getField(HotActivity.popularFragment, "collections");
		for (Collection x : shown)
			assertFalse(c.equals(x.getId()));
	}

	@Test
	public void deleteCollectionFromProfileAfterConfirm() throws Exception {
		User owner = signUp(newName("pro"));
		String keep = col(owner, "Keep");
		String gone = col(owner, "Drop");
		UserDetailFragment p = profileCollections(startMain(owner));
		ListView lv = profileList(p);
		ListAdapter a = adapter(lv.getAdapter());
		// rows: header, Drop, Keep
		assertEquals(3, a.getCount());
		// Row 1 is Drop, the newer collection, right after the header. Item 1 of the long-press
		// menu leads to a confirm dialog whose button1 deletes.
		a.getView(1, null, lv).performLongClick();
		shadowOf(listOf(ShadowDialog.getLatestDialog())).performItemClick(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		// The adapter drops to header plus Keep.
		waitFor(() -> a.getCount() == 2);
		assertNull(info(owner, gone));
		assertEquals("Keep", info(owner, keep).getTitle());
	}

	// ------------------------------------------------------------ remove a wallpaper

	@Test
	public void ownerRemovesWallpaperAfterConfirm() throws Exception {
		User owner = signUp(newName("rob"));
		String c = col(owner, "Two");
		String w1 = wall(owner, "one", c);
		wall(owner, "two", c);
		CollectionDetailFragment d = openCollection(startMain(owner), c);
		waitFor(() -> d.getGridadapter() != null && d.getGridadapter().getWallpapers().size() == 2);
		ListView lv = (ListView) d.getView().findViewById(R.id.listView);
		// Grid rows hold several tiles. Wallpapers come newest first, so iv2 of row 0 is "one",
		// and "two" remains after removal.
		View row = d.getGridadapter().getView(0, null, lv);
		row.findViewById(R.id.iv2).performLongClick();
		shadowOf(listOf(ShadowDialog.getLatestDialog())).performItemClick(0);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.button1).performClick();
		// The grid, the count label and the server all show one wallpaper left.
		waitFor(() -> d.getGridadapter().getWallpapers().size() == 1);
		assertEquals("two", d.getGridadapter().getWallpapers().get(0).getDescription());
		assertEquals("1", text(d.getView(), R.id.wallpapercount));
		assertEquals("1", info(owner, c).getWallpaperNum());
	}

	@Test
	public void othersCannotRemoveWallpapers() throws Exception {
		User owner = signUp(newName("own"));
		String c = col(owner, "Mine");
		wall(owner, "keep", c);
		CollectionDetailFragment d = openCollection(startMain(signUp(newName("oth"))), c);
		waitFor(() -> d.getGridadapter() != null && d.getGridadapter().getWallpapers().size() == 1);
		Dialog before = ShadowDialog.getLatestDialog();
		View row = d.getGridadapter().getView(0, null, (ListView) d.getView().findViewById(R.id.listView));
		// A long press by someone who is not the owner opens no dialog, so the latest dialog is
		// still the one from before.
		row.findViewById(R.id.iv1).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() == before);
		assertEquals("1", info(owner, c).getWallpaperNum());
	}

	// ------------------------------------------------------------ helpers

	/** Explore (the hot tab), collections, then the collection's tile. */
	private static CollectionDetailFragment openCollection(MainActivity main, String id) {
		// Tab 1 is explore. Its collection button switches the popular fragment to the collection
		// grid.
		HotActivity hot = tab(main, 1);
		PopularFragment p = HotActivity.popularFragment;
		p.getView().findViewById(R.id.collection).performClick();
		waitFor(() -> p.getCollectionGridView().getRefreshableView().getAdapter() != null);
		// Tile order is the server's, so the position is looked up in the fragment's private list.
		// pos stays -1 if the id is absent, and the assert fails.
		List<Collection> shown = ReflectionHelpers.getField(p, "collections");
		int pos = -1;
		for (int i = 0; i < shown.size(); i++)
			if (shown.get(i).getId().equals(id))
				pos = i;
		assertTrue("collection shown", pos >= 0);
		// A null view is enough, because the grid's item click listener works by position.
		p.getCollectionGridView().getRefreshableView().performItemClick(null, pos, 0);
		return top(hot, CollectionDetailFragment.class);
	}

	/** My profile tab, collections button. */
	private static UserDetailFragment profileCollections(MainActivity main) {
		// Tab 4 is the profile. Its collection button only works after the user field has loaded.
		tab(main, 4);
		UserDetailFragment p = MoreActivity.userDetailFragment;
		waitFor(() -> ReflectionHelpers.getField(p, "user") != null);
		p.getCollectionButton().performClick();
		// The list is ready once its unwrapped adapter is the collection adapter.
		waitFor(() -> adapter(profileList(p).getAdapter()) instanceof UserDetailCollectionAdapter);
		return p;
	}

	private static ListView profileList(UserDetailFragment p) {
		return (ListView) p.getView().findViewById(R.id.listView);
	}

	private static CollectionCommentFragment openComments(MainActivity main, String id) {
		CollectionDetailFragment d = openCollection(main, id);
		// the collection's info and wallpapers are in
		waitFor(() -> d.getView().findViewById(R.id.enable).getVisibility() == View.GONE
				&& !ReflectionHelpers.<Boolean>getField(d, "isLoad"));
		d.getView().findViewById(R.id.comment).performClick();
		return top(d.getActivity(), CollectionCommentFragment.class);
	}

	private static CollectionCommentAdapter commentAdapter(CollectionCommentFragment f) {
		return (CollectionCommentAdapter) adapter(((ListView) f.getView().findViewById(R.id.listView)).getAdapter());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Collection info(User u, String id) throws Exception {
		String xml = UrlOperation.getInstance().getCollectionInfo(u.getUserId(), u.getSessionId(), id);
		Collections cs = Parer.parserCollection.parser(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		// Null when the server returns no collection, which is how the delete tests check removal.
		return cs.getCollections().isEmpty() ? null : cs.getCollections().get(0);
	}

	private static Comments comments(User u, String id) throws Exception {
		// Reads one page of up to 100 comments straight from the server.
		String xml = UrlOperation.getInstance().getCollectionComment(u.getUserId(), u.getSessionId(), id, "1", "100", "");
		return Parer.ParserComment.Parser(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	/** The feed card's menu, "Add to collection": the picker of my collections. */
	private FeedActivity openPicker(MainActivity main) {
		FeedActivity feed = tab(main, 0);
		// The feed must hold at least one card before its menu can be used.
		waitFor(() -> adapter(FeedActivity.feedFragment.getListView().getAdapter()) instanceof PinterestAdapter
				&& FeedActivity.feedFragment.getListView().getAdapter().getCount() > 0);
		ListAdapter a = adapter(FeedActivity.feedFragment.getListView().getAdapter());
		// Building card 0 through the adapter gives a view that carries the adapter's click
		// handlers.
		View card = a.getView(0, null, FeedActivity.feedFragment.getListView());
		card.findViewById(R.id.more).performClick();
		ListView menu = listOf(ShadowDialog.getLatestDialog());
		// The menu item is matched by its label, so its position in the menu does not matter.
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (string(R.string.add_to_collection).equals(menu.getAdapter().getItem(i)))
				shadowOf(menu).performItemClick(i);
		Dialog d = ShadowDialog.getLatestDialog();
		// The picker is a different dialog from the menu, and its list must be present before the
		// tests click rows.
		waitFor(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().isShowing()
				&& listOf(ShadowDialog.getLatestDialog()) != null);
		return feed;
	}

	private static ListAdapter adapter(ListAdapter a) {
		// Unwraps the header and footer wrapper so casts and counts see the app's adapter.
		return a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a;
	}

	private static ListView listOf(Dialog d) {
		return (ListView) d.findViewById(R.id.listView);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T top(FragmentActivity a, Class<T> cls) {
		// Pending transactions and main looper tasks run first, so fragments added by a click are
		// counted.
		a.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		T found = null;
		List<Fragment> all = a.getSupportFragmentManager().getFragments();
		// The last added instance in list order wins, and the result is null when none is added.
		if (all != null)
			for (Fragment f : all)
				if (cls.isInstance(f) && f.isAdded())
					found = (T) f;
		return found;
	}

	private static String string(int id) {
		return context().getString(id);
	}

	/** Posts a wallpaper with a small picture through the app's upload call. */
	private static String wall(User u, String desc, String collectionId) throws Exception {
		File f = File.createTempFile("wall", ".png");
		Files.write(f.toPath(), PNG);
		// Uses the app's own upload request, run directly on its HTTP client.
		HttpPost post = UrlOperation.getInstance().postWallpaper(u.getUserId(), u.getSessionId(), desc, f, "", "",
				collectionId);
		String body = EntityUtils.toString(CustomerHttpClient.getHttpClient().execute(post).getEntity(), "utf-8");
		// The new wallpaper's id is taken from the reply. The body becomes the failure message
		// when it carries no id.
		Matcher m = Pattern.compile("<Id>(\\d+)</Id>").matcher(body);
		assertTrue(body, m.find());
		return m.group(1);
	}

	/** Creates a collection for the user and returns its id (the newest one). */
	private static String col(User u, String title) throws Exception {
		UrlOperation.getInstance().newCollection(u.getUserId(), u.getSessionId(), title, "", "");
		// Index 0 is the newest collection in the server's list, which is the one just created.
		return cols(u).getCollections().get(0).getId();
	}

	private static Collections cols(User u) throws Exception {
		String xml = UrlOperation.getInstance().listCollection(u.getUserId(), u.getSessionId(), u.getUserId());
		return Parer.parserCollection.parser(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	private static Collection find(Collections cs, String id) {
		for (Collection c : cs.getCollections())
			if (c.getId().equals(id))
				return c;
		// Null when the id is not listed.
		return null;
	}
}
