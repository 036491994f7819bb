/*
 * Runs the app's screens under Robolectric against a live server, end to end. Each test first
 * builds server state through the XMLOperation singleton (sign up, post, follow, comment, like),
 * and each such call acts as the user signed up most recently, so the order of steps decides who
 * owns what. The test then starts MainActivity as one user, clicks through feed cards, detail,
 * comment, likers and profile screens, and checks both the views and the server's answers. Server
 * callbacks arrive asynchronously, so every helper stores the answer in an AtomicReference and
 * polls with waitFor until it is set.
 */
package com.peltevio.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import com.peltevio.Constants.Constants;
import com.peltevio.crossfit.adapter.CommentAdapter;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.WrapperListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.twitter.Twitter;

import com.aviary.android.feather.FeatherActivity;
import com.peltevio.crossfit.adapter.HotAdapter;
import com.peltevio.crossfit.adapter.LikedAdapter;
import com.peltevio.crossfit.dir.Dir;
import com.peltevio.crossfit.fragment.FeedFragment;
import com.peltevio.model.Comment;
import com.peltevio.model.Comments;
import com.peltevio.model.NewWallPaper;
import com.peltevio.model.WallPaper;
import com.peltevio.postwallpaper.AppTest;
import com.peltevio.postwallpaper.FeedActivity;
import com.peltevio.postwallpaper.HotActivity;
import com.peltevio.postwallpaper.MainActivity;
import com.peltevio.postwallpaper.R;
import com.peltevio.postwallpaper.WebViewActivity;
import com.peltevio.postwallpaper.WelcomeActivity;
import com.peltevio.pwhttp.XMLOperation;
import com.peltevio.model.User;
import com.peltevio.model.UserInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * signUp, startMain, tab, waitFor, context and newName are inherited from AppTest.
 */
public class ActJobsTest extends AppTest {

	/** Posts a wallpaper of w x h as the signed-in user through the app's upload code. */
	private static WallPaper post(String desc, int w, int h) throws Exception {
		// The nanoTime suffix gives each upload in a run its own cache file name.
		File f = new File(context().getCacheDir(), "up" + System.nanoTime() + ".png");
		// A new TYPE_INT_RGB image is all zero, so the upload is a plain black picture;
		// cornerColours relies on that to count one colour when no watermark is drawn.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		AtomicReference<NewWallPaper> res = new AtomicReference<>();
		XMLOperation.getInstance().postWallpaper(desc, f, "0", "0", "", new XMLOperation.getNewWallPaperWithProgressCallBack() {
			public void getWallPaper(NewWallPaper n) { res.set(n); }
			public void progress(int num) { }
		});
		waitFor(() -> res.get() != null);
		// Takes the first wallpaper in the upload answer as the one just posted.
		return res.get().getWallpapers().get(0);
	}

	private static void follow(String userId) {
		AtomicReference<Boolean> ok = new AtomicReference<>();
		XMLOperation.getInstance().attention(userId, "1", new XMLOperation.SuccessfulCallback() {
			public void onSuccess(boolean b) { ok.set(b); }
		});
		waitFor(() -> ok.get() != null);
		// Fails the test at once if the server refuses the follow, instead of letting later feed
		// checks time out.
		assertTrue(ok.get());
	}

	/** The wallpaper as the server now reports it to the current user. */
	private static WallPaper fetch(String id) {
		AtomicReference<NewWallPaper> res = new AtomicReference<>();
		XMLOperation.getInstance().searchWallpaperById(id, n -> res.set(n), "1", "1");
		waitFor(() -> res.get() != null);
		// Returns null when the server lists nothing for the id; the removal tests use this to see
		// that a wallpaper is gone.
		return res.get().getWallpapers().isEmpty() ? null : res.get().getWallpapers().get(0);
	}

	private static Adapter feed() {
		// The feed loads asynchronously and the list's adapter can be replaced, so each poll reads
		// the adapter again and waits until it holds at least one row.
		waitFor(() -> unwrap(FeedActivity.feedFragment.getListView().getAdapter()) != null
				&& unwrap(FeedActivity.feedFragment.getListView().getAdapter()).getCount() > 0);
		return unwrap(FeedActivity.feedFragment.getListView().getAdapter());
	}

	private static Adapter unwrap(Adapter a) {
		// A ListView with headers or footers wraps its adapter, so the wrapper is peeled off to
		// reach the app's own adapter and its counts.
		return a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a;
	}

	private static View row(Adapter a, int i) {
		// Builds a fresh row with no recycled view. The row is not attached to the list, so any
		// change a click makes shows only on this returned view.
		return a.getView(i, null, FeedActivity.feedFragment.getListView());
	}

	/** The screen last put on top of the current tab. */
	private static Fragment top(MainActivity main) {
		FragmentActivity a = (FragmentActivity) main.getCurrentActivity();
		// A click only schedules the fragment change; running pending transactions and idling the
		// main looper makes the new screen appear in getFragments.
		a.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		List<Fragment> all = a.getSupportFragmentManager().getFragments();
		// Scans from the end, because the fragment pushed last sits last, and skips the null slots
		// the manager can leave behind.
		for (int i = all.size() - 1; i >= 0; i--)
			if (all.get(i) != null)
				return all.get(i);
		return null;
	}

	private static Adapter list(Fragment f) {
		// The fragment's view must already exist; the wait covers an adapter that is set later.
		waitFor(() -> unwrap(((ListView) f.getView().findViewById(R.id.listView)).getAdapter()) != null);
		return unwrap(((ListView) f.getView().findViewById(R.id.listView)).getAdapter());
	}

	@Test
	public void likeFromCardDetailFullScreenAndGrid() throws Exception {
		User amy = signUp(newName("amy"));
		WallPaper w = post("sunset", 64, 64);
		User bob = signUp(newName("bob"));
		// Bob follows amy so that her post appears in bob's feed.
		follow(amy.getUserId());
		MainActivity main = startMain(bob);
		tab(main, 0);
		View card = row(feed(), 0);
		card.findViewById(R.id.likes).performClick();
		// The count and the glyph change on the card right away, before the server has answered.
		assertEquals("1", ((TextView) card.findViewById(R.id.likeNum)).getText().toString());
		assertEquals(R.drawable.stream_photo_activity_glyph_liked,
				shadowOf(((ImageView) card.findViewById(R.id.like)).getDrawable()).getCreatedFromResId());
		// getHasLike reports whether the current user likes it, and bob is current here.
		waitFor(() -> "1".equals(fetch(w.getId()).getHasLike()));

		card.performClick(); // the detail screen
		View detail = row(list(top(main)), 0);
		detail.findViewById(R.id.btlike).performClick();
		// A second like from the detail screen takes it back, so the server's like count returns
		// to "0".
		waitFor(() -> "0".equals(fetch(w.getId()).getLike()));

		// The card keeps its listeners after the detail screen is pushed, so its picture can still
		// be clicked.
		card.findViewById(R.id.pic).performClick(); // full screen
		View full = top(main).getView();
		full.findViewById(R.id.like).performClick();
		assertEquals("1", ((TextView) full.findViewById(R.id.likeNum)).getText().toString());
		waitFor(() -> "1".equals(fetch(w.getId()).getLike()));

		tab(main, 1); // explore grid: long press, "Like" takes the like back
		GridView grid = HotActivity.popularFragment.getGridView().getRefreshableView();
		waitFor(() -> unwrap(grid.getAdapter()) != null && unwrap(grid.getAdapter()).getCount() > 0);
		List<WallPaper> shown = ((HotAdapter) unwrap(grid.getAdapter())).getWallpapers();
		// get() throws when the grid does not show the wallpaper, which fails the test; the id
		// match finds the same object indexOf then locates.
		int at = shown.indexOf(shown.stream().filter(x -> x.getId().equals(w.getId())).findFirst().get());
		// The listener is called directly, with no row view, at the wallpaper's position.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, at, at);
		pick(R.string.like);
		waitFor(() -> "0".equals(fetch(w.getId()).getLike()));
	}

	private static List<Comment> comments(String wid) {
		AtomicReference<Comments> res = new AtomicReference<>();
		XMLOperation.getInstance().getComments("100", "1", wid, "", c -> res.set(c));
		waitFor(() -> res.get() != null);
		// Returned in the server's order; the tests read index 0 as the most recent comment.
		return res.get().getComments();
	}

	private static void comment(String wid, String text) {
		AtomicReference<String> id = new AtomicReference<>();
		// Posts as the user signed up most recently and waits for the new comment's id.
		XMLOperation.getInstance().comment(wid, "1", "", "10", text, i -> id.set(i));
		waitFor(() -> id.get() != null);
	}

	@Test
	public void commentWithMentionAndReply() throws Exception {
		User amy = signUp(newName("amy"));
		WallPaper w = post("sea", 64, 64);
		comment(w.getId(), "first!");
		User cara = signUp(newName("cara"));
		User bob = signUp(newName("bob"));
		follow(amy.getUserId());
		follow(cara.getUserId());
		MainActivity main = startMain(bob);
		tab(main, 0);
		// Mention suggestions draw on the followed users, so both amy and cara must be loaded
		// before typing.
		waitFor(() -> XMLOperation.getInstance().getAttentions().size() == 2);
		View card = row(feed(), 0);
		card.findViewById(R.id.comment).performClick();
		Fragment cf = top(main);
		Adapter list = list(cf);
		// Row 0 is the wallpaper's description, so one comment makes two rows.
		assertEquals(2, list.getCount()); // the description and amy's comment
		AutoCompleteTextView input = (AutoCompleteTextView) cf.getView().findViewById(R.id.editText);
		View send = cf.getView().findViewById(R.id.send);

		input.setText("   ");
		// Text that is only blanks sends nothing, so the count stays at 2.
		send.performClick();
		assertEquals(2, list.getCount());

		// The prefix is cut from amy's name, so the wait below expects exactly one matching
		// suggestion.
		String typed = "hi @" + amy.getUserName().substring(0, 4);
		input.requestFocus();
		input.setText(typed);
		waitFor(() -> input.getAdapter().getCount() == 1);
		input.showDropDown(); // Robolectric's window stays GONE, so the typing can't show it
		// Reads the private mPopup field of AutoCompleteTextView to reach the suggestion list;
		// this depends on the framework's field name.
		ListView suggestions = ReflectionHelpers.<ListPopupWindow>getField(input, "mPopup").getListView();
		suggestions.performItemClick(null, 0, 0);
		// Picking the suggestion replaces the partial mention with the full name plus a trailing
		// space.
		assertEquals("hi @" + amy.getUserName() + " ", input.getText().toString());

		// The field is cleared so the reply prefix becomes the only text before "nice" is
		// appended.
		input.setText("");
		// The pencil shows the per-row icons; row 1 is amy's comment, and its icon sets a reply to
		// her.
		cf.getView().findViewById(R.id.edit).performClick();
		list.getView(1, null, null).findViewById(R.id.iv).performClick(); // reply to amy
		input.append("nice");
		send.performClick();
		// The list grows locally to 3 before the server confirms; the server then holds the new
		// comment and "first!".
		assertEquals(3, list.getCount());
		waitFor(() -> comments(w.getId()).size() == 2);
		Comment mine = comments(w.getId()).get(0);
		assertEquals("@" + amy.getUserName() + " nice", mine.getContent());
		assertEquals(bob.getUserName(), mine.getReviewer());

		comment(w.getId(), "posted elsewhere");
		cf.getView().findViewById(R.id.back).performClick();
		card.performClick(); // detail, then "check all comments" reads them from the server
		row(list(top(main)), 0).findViewById(R.id.checkAll).performClick();
		Fragment all = top(main);
		View head = ReflectionHelpers.getField(all, "mCommentHead");
		// 4 rows = description + "first!" + bob's reply + the comment posted outside the screen;
		// that is less than a page, so the load-more head is hidden.
		waitFor(() -> list(all).getCount() == 4 && head.getVisibility() == View.GONE); // nothing more to load
	}

	@Test
	public void olderWallpaperCommentsPageIn() throws Exception {
		User amy = signUp(newName("amy"));
		WallPaper w = post("talk", 64, 64);
		// 101 comments: one more than the 100 loaded at first, so exactly one older comment is
		// left to page in.
		for (int i = 0; i < 101; i++)
			comment(w.getId(), "c" + i);
		MainActivity main = startMain(amy);
		tab(main, 0);
		row(feed(), 0).performClick();
		row(list(top(main)), 0).findViewById(R.id.checkAll).performClick();
		Fragment all = top(main);
		CommentAdapter list = (CommentAdapter) list(all);
		ViewGroup head = ReflectionHelpers.getField(all, "mCommentHead");
		// Description + newest 100 = 101 rows, and the head stays visible because more remain.
		waitFor(() -> list.getCount() == 101); // the description and the newest 100
		assertEquals(View.VISIBLE, head.getVisibility());
		head.getChildAt(0).performClick();
		waitFor(() -> list.getCount() == 102);
		// getComments excludes the description, so index 100 is the 101st comment; older pages are
		// appended at the end, and c0 is the oldest.
		assertEquals("c0", list.getComments().get(100).getContent());
		assertEquals(View.GONE, head.getVisibility());
	}

	/** The labels of the item menu now shown. */
	private static List<String> menu() {
		// Reads the menu shown in the latest dialog; each entry is its label string.
		ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		List<String> items = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			items.add((String) lv.getAdapter().getItem(i));
		return items;
	}

	private static void pick(int label) {
		ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		// Looks the entry up by its text, so the test does not depend on where the label sits in
		// the menu.
		int i = menu().indexOf(context().getString(label));
		assertTrue(context().getString(label) + " in " + menu(), i >= 0);
		// Clicks with a real row view so that handlers which use the clicked view still work.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		// Lets the work the click posted to the main thread run before the caller checks results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void removeOwnWallpaperFromCardAndDetail() throws Exception {
		User bob = signUp(newName("bob"));
		WallPaper other = post("bobs", 64, 64);
		User amy = signUp(newName("amy"));
		WallPaper one = post("one", 64, 64);
		WallPaper two = post("two", 64, 64);
		follow(bob.getUserId());
		MainActivity main = startMain(amy);
		tab(main, 0);
		Adapter feed = feed();
		// Amy's two posts plus bob's, newest first: row 0 is "two", and row 2 is bob's post, which
		// amy does not own.
		assertEquals(3, feed.getCount());
		row(feed, 2).findViewById(R.id.more).performClick();
		assertFalse(menu().contains(context().getString(R.string.remove)));

		row(feed, 0).findViewById(R.id.more).performClick();
		pick(R.string.remove);
		// button1 is the confirm button of the removal dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick(); // confirm
		waitFor(() -> feed.getCount() == 2);
		// The removal reached the server: fetch finds nothing for "two".
		assertNull(fetch(two.getId()));

		row(feed, 0).performClick(); // detail of "one"
		Fragment detail = top(main);
		row(list(detail), 0).findViewById(R.id.menu).performClick();
		pick(R.string.remove);
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		waitFor(() -> fetch(one.getId()) == null);
		// After a removal from the detail screen the app returns to the feed, and the other user's
		// post is untouched.
		assertTrue(top(main) instanceof FeedFragment);
		assertNotNull(fetch(other.getId()));
	}

	/** Distinct colours in the bottom-right corner where the watermark goes, of a saved picture. */
	private static int cornerColours(File f) throws Exception {
		BufferedImage img = ImageIO.read(f);
		java.util.Set<Integer> seen = new java.util.HashSet<>();
		// Scans an 80x40 box in the bottom-right corner, so the image must be at least that size;
		// both tests that use this post 320x480.
		for (int x = img.getWidth() - 80; x < img.getWidth(); x++)
			for (int y = img.getHeight() - 40; y < img.getHeight(); y++)
				seen.add(img.getRGB(x, y) & 0xf0f0f0);
		return seen.size();
	}

	@Test
	public void downloadFromDetailSavesAndScans() throws Exception {
		signUp(newName("amy"));
		WallPaper w = post("hills", 320, 480);
		MainActivity main = startMain(XMLOperation.getInstance().getUser());
		tab(main, 0);
		row(feed(), 0).performClick();
		row(list(top(main)), 0).findViewById(R.id.btdown).performClick();
		// Downloads are saved as pw_<id>.jpg in the app's image directory.
		File saved = new File(Dir.getImageDir(), "pw_" + w.getId() + ".jpg");
		waitFor(() -> saved.exists() && context().getString(R.string.downloadsuccess).equals(ShadowToast.getTextOfLatestToast()));
		// The saved file was also handed to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.toString()));
		assertEquals(1, cornerColours(saved)); // no watermark
	}

	@Test
	public void loggedOutLikeAndShareOpenLoginAndDownloadIsMarked() throws Exception {
		signUp(newName("amy"));
		WallPaper w = post("dunes", 320, 480);
		// No user is given, so the app runs signed out.
		MainActivity main = startMain(null);
		tab(main, 0);
		View card = row(feed(), 0);
		card.findViewById(R.id.likes).performClick();
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
		// While signed out the like is not applied, and the count stays "0".
		assertEquals("0", ((TextView) card.findViewById(R.id.likeNum)).getText().toString());
		card.findViewById(R.id.more).performClick();
		pick(R.string.sharewallpaper);
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
		card.findViewById(R.id.more).performClick();
		pick(R.string.download_wallpaper);
		File saved = new File(Dir.getImageDir(), "pw_" + w.getId() + ".jpg");
		waitFor(() -> saved.exists());
		// Signed out, the saved copy carries a watermark in that corner, and a reminder dialog
		// offers to sign in.
		assertTrue(cornerColours(saved) > 1); // the watermark
		Dialog reminder = ShadowDialog.getLatestDialog();
		assertEquals(context().getString(R.string.cur_wallpaper_is_watermark),
				((TextView) reminder.findViewById(R.id.message)).getText().toString());
		reminder.findViewById(R.id.button1).performClick(); // sign in now
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());

		// Deleted so that the next wait sees only the file written by the detail screen's
		// download.
		assertTrue(saved.delete());
		card.performClick();
		row(list(top(main)), 0).findViewById(R.id.btdown).performClick();
		waitFor(() -> saved.exists() && context().getString(R.string.downloadsuccess).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(cornerColours(saved) > 1);
	}

	/** The editor stand-in runs on what the app asked of it; its answer goes back to the app. */
	private static Intent editThenSetAs(MainActivity main, String tools) {
		// The app must have asked for an edit result from FeatherActivity, with the editing tools
		// listed in the tools-list extra.
		ShadowActivity.IntentForResult asked = shadowOf((Activity) main).getNextStartedActivityForResult();
		assertEquals(FeatherActivity.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(tools, String.join(",", asked.intent.getStringArrayExtra("tools-list")));
		// The editor activity is built from the same intent, and its result is fed back to main as
		// if it had finished.
		Activity editor = Robolectric.buildActivity(FeatherActivity.class, asked.intent).setup().get();
		shadowOf((Activity) main).receiveResult(asked.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		shadowOf((Activity) main).getNextStartedActivityForResult(); // a plain start is listed there too
		// What the app starts after that result is the set-as request returned to the caller.
		return shadowOf((Activity) main).getNextStartedActivity();
	}

	@Test
	public void setAsOnlyWhenItFitsAndBlurIt() throws Exception {
		signUp(newName("amy"));
		post("small", 64, 64);
		WallPaper big = post("big", 320, 480);
		MainActivity main = startMain(XMLOperation.getInstance().getUser());
		tab(main, 0);
		Adapter feed = feed();
		row(feed, 1).findViewById(R.id.more).performClick();
		// Row 1 is the 64x64 post; its menu has no set-as entry, but blur is offered, with
		// sharpness as the only tool.
		assertFalse(menu().contains(context().getString(R.string.set_as_wallpaper)));
		pick(R.string.blur_it);
		waitFor(() -> shadowOf((Activity) main).peekNextStartedActivityForResult() != null);
		Intent setAs = editThenSetAs(main, "SHARPNESS");
		assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
		// The picture passed on keeps its 64 pixel width.
		assertEquals(64, ImageIO.read(new File(setAs.getData().getPath())).getWidth());

		row(feed, 0).findViewById(R.id.more).performClick();
		pick(R.string.set_as_wallpaper);
		waitFor(() -> shadowOf((Activity) main).peekNextStartedActivityForResult() != null);
		// The 320x480 post offers set-as, and it asks for three tools.
		setAs = editThenSetAs(main, "EFFECTS,ENHANCE,SHARPNESS");
		assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
		assertEquals("image/jpeg", setAs.getType());
		assertEquals(320, ImageIO.read(new File(setAs.getData().getPath())).getWidth());

		row(feed, 0).findViewById(R.id.more).performClick();
		pick(R.string.set_as_wallpaper);
		waitFor(() -> shadowOf((Activity) main).peekNextStartedActivityForResult() != null);
		assertEquals(Intent.ACTION_ATTACH_DATA, editThenSetAs(main, "EFFECTS,ENHANCE,SHARPNESS").getAction());
		row(feed, 0).performClick();
		// The detail screen's perfect button goes through the same editor and set-as path as the
		// card menu.
		row(list(top(main)), 0).findViewById(R.id.perfect).performClick();
		waitFor(() -> shadowOf((Activity) main).peekNextStartedActivityForResult() != null);
		assertEquals(Intent.ACTION_ATTACH_DATA, editThenSetAs(main, "EFFECTS,ENHANCE,SHARPNESS").getAction());
	}

	private static void like(String wid) {
		AtomicReference<Boolean> ok = new AtomicReference<>();
		XMLOperation.getInstance().likeWallPaper(wid, "1", b -> ok.set(b));
		waitFor(() -> ok.get() != null);
	}

	@Test
	public void seeWhoLikedAndFollowOne() throws Exception {
		User amy = signUp(newName("amy"));
		WallPaper w = post("crowd", 64, 64);
		// Each fan signs up first so that the like that follows is made by that fan.
		for (int i = 0; i < 11; i++) {
			signUp(newName("fan"));
			like(w.getId());
		}
		User bob = signUp(newName("bob"));
		follow(amy.getUserId());
		MainActivity main = startMain(bob);
		tab(main, 0);
		row(feed(), 0).performClick();
		row(list(top(main)), 0).findViewById(R.id.likes).performClick(); // "11 likes"
		Fragment likers = top(main);
		// All 11 likers are listed on one screen.
		waitFor(() -> list(likers).getCount() == 11);
		View first = list(likers).getView(0, null, null);
		UserInfo fan = ((LikedAdapter) list(likers)).getUsers().get(0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.follow).getVisibility());
		first.findViewById(R.id.follow).performClick();
		// The follow button is swapped for the following mark once the server accepts; the
		// server's list of whom bob follows then confirms it.
		waitFor(() -> first.findViewById(R.id.following).getVisibility() == View.VISIBLE);
		AtomicReference<List<UserInfo>> following = new AtomicReference<>();
		XMLOperation.getInstance().getFollowing(bob.getUserId(), "1", "100", u -> following.set(u));
		waitFor(() -> following.get() != null);
		assertTrue(following.get().stream().anyMatch(u -> u.getUserid().equals(fan.getUserid())));

		// no likers come back: the "no user" row is only a message
		likers.getView().findViewById(R.id.back).performClick();
		// Constants.FORMAT_URL is shared by every request, so it is put back in the finally block
		// below for the tests that follow.
		Constants.FORMAT_URL = "http://127.0.0.1:9/index.php?%s&sign=%s"; // the server cannot be reached
		try {
			row(list(top(main)), 0).findViewById(R.id.likes).performClick();
			ListView none = top(main).getView().findViewById(R.id.listView);
			// With no likers loaded, the message is a list header; clicking it must do nothing
			// harmful.
			waitFor(() -> none.getHeaderViewsCount() == 1);
			none.performItemClick(null, 0, 0);
		} finally {
			Constants.init();
		}
	}

	@Test
	public void deleteOwnComment() throws Exception {
		signUp(newName("amy"));
		WallPaper w = post("lake", 64, 64);
		comment(w.getId(), "keep this");
		comment(w.getId(), "oops");
		MainActivity main = startMain(XMLOperation.getInstance().getUser());
		tab(main, 0);
		row(feed(), 0).findViewById(R.id.comment).performClick();
		Fragment cf = top(main);
		Adapter list = list(cf);
		assertEquals(3, list.getCount());
		cf.getView().findViewById(R.id.edit).performClick(); // the pencil
		// The description row has no edit icon, even in edit mode.
		assertEquals(View.GONE, list.getView(0, null, null).findViewById(R.id.iv).getVisibility()); // the description
		View oops = list.getView(2, null, null);
		oops.findViewById(R.id.iv).performClick();
		assertEquals(View.VISIBLE, oops.findViewById(R.id.delcomment).getVisibility());
		oops.findViewById(R.id.delcomment).performClick();
		waitFor(() -> list.getCount() == 2);
		List<Comment> left = comments(w.getId());
		assertEquals(1, left.size());
		// Only the chosen comment left the server, and the other one is intact.
		assertEquals("keep this", left.get(0).getContent());
	}

	/** The page the app opened in its web view, as the server answers it. */
	private static String reportPage(MainActivity main) throws Exception {
		Intent web = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// Fetches the URL the app passed in the url extra, and requires HTTP 200 before reading
		// the body as UTF-8.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(web.getStringExtra("url")).openConnection();
		assertEquals(200, c.getResponseCode());
		try (java.io.InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void reportWallpaperCommentAndUser() throws Exception {
		User amy = signUp(newName("amy"));
		WallPaper w = post("spam?", 64, 64);
		comment(w.getId(), "buy now");
		String commentId = comments(w.getId()).get(0).getId();
		User bob = signUp(newName("bob"));
		follow(amy.getUserId());
		MainActivity main = startMain(bob);
		tab(main, 0);
		View card = row(feed(), 0);
		card.performClick();
		View detail = row(list(top(main)), 0);
		detail.findViewById(R.id.menu).performClick();
		pick(R.string.report_inapproriate);
		assertTrue(reportPage(main).contains("report about wallpaper " + w.getId()));

		detail.findViewById(R.id.r1).performClick(); // amy's page
		Fragment page = top(main);
		int dialogs = ShadowDialog.getShownDialogs().size();
		// Before amy's profile has loaded, the more button shows no dialog; the private user field
		// is read to wait for the load.
		page.getView().findViewById(R.id.more).performClick(); // before amy is known: no report menu yet
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		waitFor(() -> ReflectionHelpers.getField(page, "user") != null);
		page.getView().findViewById(R.id.more).performClick();
		pick(R.string.report_for_spam);
		assertTrue(reportPage(main).contains("report about user " + amy.getUserName()));

		card.findViewById(R.id.comment).performClick();
		Fragment cf = top(main);
		cf.getView().findViewById(R.id.edit).performClick();
		// Row 1 is amy's comment, because row 0 is the description.
		list(cf).getView(1, null, null).findViewById(R.id.report).performClick();
		assertTrue(reportPage(main).contains("report about comment " + commentId));
	}

	private static void sharePick(MainActivity main, String platform) {
		row(feed(), 0).findViewById(R.id.more).performClick();
		pick(R.string.sharewallpaper);
		// The latest AlertDialog can be a progress dialog with no list, so the wait continues
		// until the platform list is shown.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null // the platform list, not the progress
				&& ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView() != null);
		ListView platforms = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
		for (int i = 0; i < platforms.getCount(); i++)
			if (platforms.getItemAtPosition(i).equals(platform))
				platforms.performItemClick(null, i, i);
		// Resetting stops the next call's wait from finding this old list dialog.
		ShadowAlertDialog.reset();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void shareCarriesTextAndLinkCutForTwitter() throws Exception {
		signUp(newName("amy"));
		// 51 characters repeated 3 times gives 153; trimmed, that is 152 characters, so the
		// Facebook text is over 140 once the link is added.
		String desc = "a very long description of a mountain lake at dawn ".repeat(3);
		WallPaper w = post(desc, 64, 64);
		MainActivity main = startMain(XMLOperation.getInstance().getUser());
		tab(main, 0);
		sharePick(main, Facebook.NAME);
		// The text the Facebook share received, looked up under its platform name in
		// Platform.shared.
		String text = Platform.shared.get(Facebook.NAME).text;
		assertTrue(text, text.startsWith(desc.trim() + " ") && text.endsWith(" http://photoshare.example/photo/" + w.getId()));
		assertTrue(text.length() > 140);
		sharePick(main, Twitter.NAME);
		// Twitter gets the first 130 characters of that same text.
		assertEquals(text.substring(0, 130), Platform.shared.get(Twitter.NAME).text);
	}

	@Test
	public void emailCarriesTheImage() throws Exception {
		signUp(newName("amy"));
		WallPaper w = post("for mom", 320, 480);
		MainActivity main = startMain(XMLOperation.getInstance().getUser());
		tab(main, 0);
		row(feed(), 0).findViewById(R.id.more).performClick();
		pick(R.string.emailwallpaper);
		waitFor(() -> shadowOf((Activity) main).peekNextStartedActivity() != null);
		// The started intent wraps the send intent in EXTRA_INTENT, as a chooser does.
		Intent send = shadowOf((Activity) main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("for mom from Post Wallpaper http://photoshare.example/photo/" + w.getId(), send.getStringExtra(Intent.EXTRA_TEXT));
		android.net.Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The attached image keeps the full 320 pixel width.
		assertEquals(320, ImageIO.read(new File(image.getPath())).getWidth());
	}
}
