/*
 * Robolectric tests that drive the app's posting flow end to end: an image is picked (gallery,
 * camera or a shaken collage), goes through CropActivity and the FeatherActivity editor, is
 * described on the NewWallapaperFragment post screen inside CameraActivity, and is then checked in
 * the feed queue, the served feed, the profile and a collection. The helpers chain together:
 * picture writes JPEGs, pickFromGallery and answer deliver results into activities, cropAndEdit
 * turns a crop intent into the post screen's intent, and feed polls the server copy. State is
 * shared through statics: seq, FeedActivity.feedFragment, MoreActivity.userDetailFragment, the
 * Config and XMLOperation singletons, and the provider that mediaStore registers. A user must be
 * signed up and main started, with the relevant tab visited, before the fragments these helpers
 * read exist.
 */
package com.peltevio.postwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.aviary.android.feather.FeatherActivity;
import com.peltevio.crossfit.config.AppContext;
import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.fragment.FeedFragment;
import com.peltevio.crossfit.fragment.NewWallapaperFragment;
import com.peltevio.crossfit.fragment.RecommendFragment;
import com.peltevio.crossfit.fragment.TagDetailFragment;
import com.peltevio.crossfit.widget.MyViewGroup;
import com.peltevio.model.Collections;
import com.peltevio.model.NewWallPaper;
import com.peltevio.model.PostWallpaper;
import com.peltevio.model.User;
import com.peltevio.model.WallPaper;
import com.peltevio.pwhttp.XMLOperation;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PostJobsTest extends AppTest {

	/**
	 * Counter bumped by every picture call; it keeps file names unique across the whole run and
	 * shifts each picture's colour, and the first test also mixes it into its hashtag.
	 */
	private static int seq;

	/** A JPEG of the given size in the device's pictures. */
	private static File picture(String name, int w, int h) throws Exception {
		// Pictures are written under DCIM on external storage, where the gallery pick and the post
		// screen read them back by file Uri.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		// The counter makes names like b1.jpg, then s2.jpg, so a later picture never overwrites an
		// earlier one, even when the same prefix is used.
		File f = new File(dir, name + (++seq) + ".jpg");
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// The red channel moves by 40 per picture, for example seq 3 gives 120, so two pictures of
		// the same size still differ in their bytes.
		b.eraseColor(Color.rgb(seq * 40 % 255, 90, 160));
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/**
	 * Screen size from Config, cast to int. Picture sizes are chosen relative to it: narrower than
	 * the screen is refused, exactly screen-sized goes straight to the editor, and larger goes
	 * through cropping.
	 */
	private static int screenW() {
		return (int) Config.getInstance().getScreen_w();
	}

	private static int screenH() {
		return (int) Config.getInstance().getScreen_h();
	}

	/** The feed as the server serves it again (refresh), once it holds n wallpapers. */
	private static List<WallPaper> feed(int n) {
		// Asks the feed fragment to reload from the server, and then polls its adapter.
		FeedActivity.feedFragment.refresh();
		List<WallPaper> none = new ArrayList<>();
		try {
			// A timeout is swallowed on purpose. The caller's own size assertion then reports how
			// many wallpapers actually arrived, instead of failing with a bare timeout.
			waitFor(() -> feedNow(none).size() >= n);
		} catch (AssertionError e) {
		}
		return feedNow(none);
	}

	private static List<WallPaper> feedNow(List<WallPaper> none) {
		// The adapter is read from the private field followingAdapter by reflection. It is null
		// until the feed has loaded once, which is why the shared empty list is returned in that
		// case.
		com.peltevio.crossfit.adapter.PinterestAdapter a = ReflectionHelpers.getField(FeedActivity.feedFragment,
				"followingAdapter");
		return a == null ? none : a.getWallpapers();
	}

	/** Answers the activity's pending request (gallery, editor) with data. */
	private static void answer(Activity a, Intent data) {
		// getNextStartedActivityForResult removes the request from the shadow's queue, so each
		// call answers exactly one pending pick or edit, oldest first.
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, data);
		// The condition is always true, so this only runs whatever waitFor does before its first
		// check, giving the result time to be handled.
		waitFor(() -> true);
	}

	/** Runs a started CropActivity through its crop and the editor stand-in; the post screen intent. */
	private static Intent cropAndEdit(Intent cropIntent) {
		// setup() takes the activity through create, start and resume, so the crop screen begins
		// loading the picture at once.
		ActivityController<CropActivity> cc = Robolectric.buildActivity(CropActivity.class, cropIntent).setup();
		CropActivity crop = cc.get();
		// There are two ways out. Either the photo attacher exists, meaning a crop view is ready,
		// or the activity has already started the editor, which happens for screen-sized pictures
		// that need no crop.
		waitFor(() -> ReflectionHelpers.getField(crop, "mAttacher") != null || editing(crop));
		// Done is tapped only when cropping. Tapping it while the editor request is pending would
		// start a second request.
		if (!editing(crop))
			crop.findViewById(R.id.done).performClick();
		Intent editor = shadowOf(crop).getNextStartedActivityForResult().intent;
		assertEquals(FeatherActivity.class.getName(), editor.getComponent().getClassName());
		FeatherActivity fa = Robolectric.buildActivity(FeatherActivity.class, editor).setup().get();
		// The editor's own result code and intent are handed back to the crop screen. On that
		// result the crop screen starts CameraActivity, which is the post screen.
		shadowOf(crop).receiveResult(editor, shadowOf(fa).getResultCode(), shadowOf(fa).getResultIntent());
		Intent post = shadowOf(crop).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), post.getComponent().getClassName());
		return post;
	}

	private static boolean editing(Activity a) {
		// peek leaves the request queued, so cropAndEdit can still take the same editor intent
		// afterwards with getNext.
		ShadowActivity.IntentForResult next = shadowOf(a).peekNextStartedActivityForResult();
		return next != null && next.intent.getComponent().getClassName().equals(FeatherActivity.class.getName());
	}

	/** Camera tab -> Gallery -> the picked image's CropActivity intent. */
	private static Intent pickFromGallery(MainActivity main, File image) {
		// Tab 2 opens a chooser dialog of sources. In the list, item 0 is the camera, 1 the
		// gallery and 2 Online DIY, as the tests below use them.
		main.getTabWidget().getChildTabViewAt(2).performClick();
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		shadowOf(items).performItemClick(1);
		answer(main, new Intent().setData(Uri.fromFile(image)));
		// After the gallery result, main starts CropActivity for the picked file. That started
		// intent is returned without being launched.
		return shadowOf((Activity) main).getNextStartedActivity();
	}

	private static NewWallapaperFragment postScreen(CameraActivity ca) {
		// The post screen is the fragment that CameraActivity places in R.id.container.
		return (NewWallapaperFragment) ca.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** Posts as u through XMLOperation.postWallpaper (the app's upload call). */
	private static NewWallPaper upload(User u, String desc, File f) {
		XMLOperation.getInstance().setUser(u);
		AtomicReference<NewWallPaper> r = new AtomicReference<>();
		// A separate flag is used because the callback may deliver a null wallpaper. Waiting on r
		// alone would then hang until the timeout.
		AtomicReference<Boolean> done = new AtomicReference<>();
		// Posts with the given description and file, empty strings for the other three arguments,
		// and a callback that ignores progress.
		XMLOperation.getInstance().postWallpaper(desc, f, "", "", "",
				new XMLOperation.getNewWallPaperWithProgressCallBack() {
					public void getWallPaper(NewWallPaper w) {
						r.set(w);
						done.set(true);
					}

					public void progress(int p) {
					}
				});
		waitFor(() -> done.get() != null);
		return r.get();
	}

	@Test
	public void postTwoWallpapersFromGalleryIntoFeedAndProfile() throws Exception {
		User bob = signUp(newName("bob"));
		// A hashtag unique to this run, built from seq and the low digits of nanoTime, so it can
		// be recognised among the tag suggestions loaded for amy.
		String hot = "sea" + seq + System.nanoTime() % 10000;
		// bob posts first so that his hashtag is offered to amy as a tag chip on her post screen.
		upload(bob, "#" + hot + " waves", picture("b", 60, 80));
		User amy = signUp(newName("amy"));
		XMLOperation.getInstance().setUser(amy);
		AtomicReference<Boolean> made = new AtomicReference<>();
		// amy gets a collection named Blue. Later the post picks list item 1, and the collection
		// is expected to count both wallpapers.
		XMLOperation.getInstance().newCollection("", "Blue", "", new XMLOperation.SuccessfulCallback() {
			public void onSuccess(boolean ok) {
				made.set(ok);
			}
		});
		waitFor(() -> made.get() != null);
		assertTrue(made.get());
		// Gives one-key share a Sina Weibo account to share through when the chooser item is
		// clicked.
		Platform.setAccount(SinaWeibo.NAME, "w1", "amyw", "", "t");
		MainActivity main = startMain(amy);
		// Visiting tab 4 and then tab 0 creates MoreActivity.userDetailFragment and
		// FeedActivity.feedFragment, which the later checks read.
		tab(main, 4);
		tab(main, 0);

		// too small: toast, no crop
		Intent small = pickFromGallery(main, picture("s", screenW() - 1, screenH() + 10));
		CropActivity tooSmall = Robolectric.buildActivity(CropActivity.class, small).setup().get();
		waitFor(() -> tooSmall.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains(String.valueOf(screenW())));
		// screen-sized: straight to the editor; back from it unedited, done has nothing to crop
		CropActivity exact = Robolectric.buildActivity(CropActivity.class,
				pickFromGallery(main, picture("x", screenW(), screenH()))).setup().get();
		waitFor(() -> editing(exact));
		// The editor is cancelled, so there is no edited image. Tapping done afterwards is ignored
		// and the crop screen stays open.
		shadowOf(exact).receiveResult(shadowOf(exact).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		exact.findViewById(R.id.done).performClick();
		assertTrue(!exact.isFinishing());

		// Larger than the screen in both directions, so this picture takes the full crop path
		// before the editor.
		File first = picture("p", screenW() + 40, screenH() + 60);
		ActivityController<CameraActivity> cc = Robolectric.buildActivity(CameraActivity.class,
				cropAndEdit(pickFromGallery(main, first))).setup();
		CameraActivity ca = cc.get();
		NewWallapaperFragment nf = postScreen(ca);
		MyViewGroup tags = nf.getmViewGroup();
		// The tag chips load asynchronously. Waiting for them here is needed because a chip is
		// clicked below.
		waitFor(() -> tags.getChildCount() > 0);
		// The add button starts a gallery pick for another picture on the same post.
		nf.getAdd().performClick();
		File second = picture("q", screenW() + 10, screenH() + 10);
		answer(ca, new Intent().setData(Uri.fromFile(second)));
		Intent again = cropAndEdit(shadowOf(ca).getNextStartedActivity());
		// The second edited picture reaches the same CameraActivity through newIntent, which adds
		// a second row instead of opening a new screen.
		cc.newIntent(again);
		// picking the first picture again is refused with its toast
		nf.getAdd().performClick();
		answer(ca, new Intent().setData(Uri.fromFile(first)));
		assertEquals(ca.getString(R.string.this_wallpaper_had_been_published_on_postwallpaper),
				ShadowToast.getTextOfLatestToast());
		// Drains whatever request is still pending after the refusal, so nothing from this pick
		// lingers in the shadow's queue.
		shadowOf(ca).getNextStartedActivityForResult();
		LinearLayout rows = nf.getViewGroup();
		assertEquals(2, rows.getChildCount());

		AutoCompleteTextView d1 = (AutoCompleteTextView) rows.getChildAt(0).findViewById(R.id.des);
		// The trailing space matters. The tag click appends "#" + hot + " " directly, which gives
		// "Bright @name #sea... " as asserted below.
		d1.setText("Bright @" + bob.getUserName() + " ");
		// The first row's field takes focus so that the tag chip inserts into it rather than into
		// the second row.
		d1.requestFocus();
		TextView hotTag = null;
		for (int i = 0; i < tags.getChildCount(); i++) {
			TextView t = (TextView) tags.getChildAt(i).findViewById(R.id.textView);
			if (t.getText().toString().equals("#" + hot + " "))
				hotTag = t;
		}
		assertNotNull(hotTag);
		hotTag.performClick();
		assertEquals("Bright @" + bob.getUserName() + " #" + hot + " ", d1.getText().toString());
		((AutoCompleteTextView) rows.getChildAt(1).findViewById(R.id.des)).setText("Second one");
		ListView cols = (ListView) ca.findViewById(R.id.listView);
		waitFor(() -> cols.getAdapter() != null);
		assertEquals(2, cols.getAdapter().getCount());
		shadowOf(cols).performItemClick(1);
		ca.findViewById(R.id.onekeyshare).performClick();
		// Each row's tag holds the Uri of its edited image. The second row's file is kept so the
		// share step can be shown to delete it.
		File edited = new File(((Uri) rows.getChildAt(1).getTag()).getPath());

		ca.findViewById(R.id.done).performClick();
		// both uploads queue on the feed, each row with its progress bar
		assertEquals(2, FeedActivity.feedFragment.postWallpapers.size());
		assertEquals(View.VISIBLE, FeedActivity.feedFragment.getView().findViewById(R.id.progressbar).getVisibility());
		assertTrue(ca.isFinishing());
		// The profile's wallpaper list is read by reflection and then polled until both posts
		// appear in it.
		List<WallPaper> mine = ReflectionHelpers.getField(MoreActivity.userDetailFragment, "wallpaper");
		waitFor(() -> mine.size() >= 2);
		waitFor(() -> FeedActivity.feedFragment.postWallpapers.isEmpty());
		// one-key share: the platform chooser; sharing ends by deleting the shared image
		assertTrue(edited.exists());
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing the first platform shares the image. The wait then accepts either row's file
		// being deleted, because the order of the shared images is not fixed.
		shadowOf(chooser).clickOnItem(0);
		waitFor(() -> !edited.exists() || !new File(((Uri) nf.getViewGroup().getChildAt(0).getTag()).getPath()).exists());
		AtomicReference<Collections> inCol = new AtomicReference<>();
		XMLOperation.getInstance().listCollection(amy.getUserId(), c -> inCol.set(c));
		waitFor(() -> inCol.get() != null);
		// The server reports the count as a string. Both rows were posted into Blue, so it is "2".
		assertEquals("2", inCol.get().getCollections().get(0).getWallpaperNum());
		List<WallPaper> served = feed(2);
		assertEquals(2, served.size());
		// The feed's order between the two posts is not asserted, so both descriptions are joined
		// and searched.
		assertTrue((served.get(0).getDescription() + "|" + served.get(1).getDescription()).contains("Second one"));
	}

	@Test
	public void postScreenUploadsTwoWallpapersWithoutTheFeed() throws Exception {
		MainActivity main = startMain(signUp(newName("hal")));
		tab(main, 0);
		FeedFragment feedScreen = FeedActivity.feedFragment;
		// the feed's screen is gone (reclaimed), so the post screen uploads by itself
		FeedActivity.feedFragment = null;
		ActivityController<CameraActivity> cc = Robolectric.buildActivity(CameraActivity.class,
				new Intent().setData(Uri.fromFile(picture("u", screenW(), screenH())))).setup();
		// A second picture through newIntent makes a second row. Both are screen-sized, so neither
		// needs cropping.
		cc.newIntent(new Intent().setData(Uri.fromFile(picture("u", screenW(), screenH()))));
		NewWallapaperFragment nf = postScreen(cc.get());
		((TextView) nf.getViewGroup().getChildAt(0).findViewById(R.id.des)).setText("one of two");
		((TextView) nf.getViewGroup().getChildAt(1).findViewById(R.id.des)).setText("two of two");
		nf.getDone().performClick();
		// Stops waiting either when the screen finishes or when a message dialog appears. The
		// assertion below then requires that it finished.
		waitFor(() -> cc.get().isFinishing() || ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
		assertTrue(cc.get().isFinishing());
		FeedActivity.feedFragment = feedScreen;
		assertEquals(2, feed(2).size());
	}

	/** Camera tab -> gallery -> a screen-sized picture (straight to the editor) -> the post screen. */
	private static NewWallapaperFragment newPost(MainActivity main) throws Exception {
		// A screen-sized picture skips the crop, so cropAndEdit goes straight through the editor.
		Intent crop = pickFromGallery(main, picture("e", screenW(), screenH()));
		return postScreen(Robolectric.buildActivity(CameraActivity.class, cropAndEdit(crop)).setup().get());
	}

	private static CheckBox assistance(MainActivity main) {
		MoreActivity more = tab(main, 4);
		// The checkbox lives on a settings screen inside the More tab. It is opened only when
		// missing, and pending transactions are run so the view exists right away.
		if (more.findViewById(R.id.description_assistance) == null) {
			MoreActivity.userDetailFragment.getMore().performClick();
			more.getSupportFragmentManager().executePendingTransactions();
		}
		return (CheckBox) more.findViewById(R.id.description_assistance);
	}

	@Test
	public void descriptionAssistanceFillsEmptyDescriptionOrAsks() throws Exception {
		User amy = signUp(newName("amy"));
		User bob = signUp(newName("bob"));
		XMLOperation.getInstance().setUser(amy);
		AtomicReference<Boolean> followed = new AtomicReference<>();
		// amy follows bob. Waiting for getAttentions() to hold one entry after startMain ensures
		// the app knows about this follow before any preset is picked.
		XMLOperation.getInstance().attention(bob.getUserId(), "1", new XMLOperation.SuccessfulCallback() {
			public void onSuccess(boolean ok) {
				followed.set(ok);
			}
		});
		waitFor(() -> followed.get() != null);
		MainActivity main = startMain(amy);
		waitFor(() -> XMLOperation.getInstance().getAttentions().size() == 1);
		CheckBox box = assistance(main);
		// Assistance starts out checked. The click turns it off for the first half of the test.
		assertTrue(box.isChecked());
		box.performClick();
		tab(main, 0);

		// off: an empty description asks first; "add description" brings up the keyboard for it,
		// publish posts it without one
		NewWallapaperFragment nf = newPost(main);
		// With an empty description and assistance off, done does not post. It shows a
		// recommendation dialog instead.
		nf.getDone().performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(nf.getString(R.string.it_is_recommended_to_fill_in_some_description_on_this_wallpaper_and_let_other_friends_to_understand_the_wallpaper_better),
				((TextView) ask.findViewById(R.id.message)).getText().toString());
		// button2 is the add-description choice. Idling the main looper for 500 ms lets the
		// delayed keyboard request run before the check.
		ask.findViewById(R.id.button2).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(shadowOf((InputMethodManager) context().getSystemService(Context.INPUT_METHOD_SERVICE))
				.isSoftInputVisible());
		nf.getDone().performClick();
		// button1 publishes without a description. Waiting for the queue to empty makes sure this
		// post lands before the second one.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		waitFor(() -> FeedActivity.feedFragment.postWallpapers.isEmpty());

		// on: the empty description is filled with a preset, which the next tap posts
		assistance(main).performClick();
		tab(main, 0);
		nf = newPost(main);
		Dialog before = ShadowDialog.getLatestDialog();
		nf.getDone().performClick();
		// With assistance on, the first tap shows no dialog. It writes a preset into the field,
		// and the second tap posts it.
		assertEquals(before, ShadowDialog.getLatestDialog());
		String preset = nf.getEditText().getText().toString();
		assertTrue(preset.length() > 0);
		nf.getDone().performClick();
		waitFor(() -> FeedActivity.feedFragment.postWallpapers.isEmpty());
		List<WallPaper> served = feed(2);
		assertEquals(2, served.size());
		// Two posts exist, and the preset one, posted last, is expected at index 0.
		assertEquals(preset, served.get(0).getDescription());
	}

	@Test
	public void descriptionPresetsWhenFollowingNobody() throws Exception {
		MainActivity main = startMain(signUp(newName("ned")));
		tab(main, 0);
		NewWallapaperFragment nf = newPost(main);
		nf.getEditText().setText("first");
		// A post with a description goes through normally, which establishes that this user has
		// posted before.
		nf.getDone().performClick();
		nf = newPost(main);
		// presets are picked at random: this many taps pick each one, the one naming a followed user too
		for (int i = 0; i < 150; i++) {
			nf.getEditText().setText("");
			nf.getDone().performClick();
			assertTrue(nf.getEditText().getText().length() > 0);
			Thread.sleep(2);
		}
	}

	/** Posts an unreadable picture from the post screen: the server refuses it and the queue row fails. */
	private static File failedPost(MainActivity main, String desc) throws Exception {
		NewWallapaperFragment nf = newPost(main);
		// The row's tag Uri gives the edited file. Overwriting it with plain text after editing
		// makes the upload fail on the server side.
		File image = new File(((Uri) nf.getViewGroup().getChildAt(0).getTag()).getPath());
		FileOutputStream out = new FileOutputStream(image);
		out.write("not a picture".getBytes());
		out.close();
		nf.getEditText().setText(desc);
		nf.getDone().performClick();
		FeedActivity feed = tab(main, 0);
		// A failed row shows its reupload button. The wait covers the row being added and the
		// upload's failure arriving.
		waitFor(() -> feed.findViewById(R.id.reupload) != null
				&& feed.findViewById(R.id.reupload).getVisibility() == View.VISIBLE);
		assertEquals(feed.getString(R.string.failed), ((TextView) feed.findViewById(R.id.txt)).getText().toString());
		return image;
	}

	@Test
	public void retryOrDiscardFailedUploadFromFeedQueue() throws Exception {
		MainActivity main = startMain(signUp(newName("cat")));
		FeedActivity feed = tab(main, 0);
		File image = failedPost(main, "Retry me");
		// A failed upload is kept as a persisted draft in Config, one entry for this post.
		assertEquals(1, Config.getInstance().getPostWallpapers(main).size());
		// the picture is readable again: re-upload posts it into the feed
		Bitmap.createBitmap(screenW(), screenH(), Bitmap.Config.RGB_565)
				.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(image));
		feed.findViewById(R.id.reupload).performClick();
		// On success the row leaves the queue, and its persisted draft is removed as well.
		waitFor(() -> feed.findViewById(R.id.reupload) == null);
		assertTrue(Config.getInstance().getPostWallpapers(main).isEmpty());
		assertEquals("Retry me", feed(1).get(0).getDescription());

		failedPost(main, "Drop me");
		feed.findViewById(R.id.del).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// button2 cancels the delete. The row and its del button must still be there.
		confirm.findViewById(R.id.button2).performClick();
		waitFor(() -> !confirm.isShowing());
		assertNotNull(feed.findViewById(R.id.del));
		feed.findViewById(R.id.del).performClick();
		// button1 confirms. The row goes away, along with its persisted draft.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		waitFor(() -> feed.findViewById(R.id.del) == null);
		assertTrue(Config.getInstance().getPostWallpapers(main).isEmpty());
	}

	/** The device's picture library (MediaStore images): the given files. */
	static void mediaStore(File... files) {
		// Serves the device picture library. A query returns one row per file, with the file path
		// in the DATA column and null in every other column. A missing file such as
		// /nowhere/DCIM/gone.jpg is therefore still listed.
		ContentProvider media = new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(cols);
				for (File f : files) {
					Object[] row = new Object[cols.length];
					for (int i = 0; i < cols.length; i++)
						row[i] = cols[i].equals(MediaStore.Images.Media.DATA) ? f.getPath() : null;
					c.addRow(row);
				}
				return c;
			}

			/** scanFile: the camera's output file as the device's media store names it. */
			public Bundle call(String method, String arg, Bundle extras) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return out;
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
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		// attachInfo gives the provider its context and authority before it is registered under
		// MediaStore.AUTHORITY for the shadow resolver.
		media.attachInfo(context(), info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
	}

	/** Online DIY: the shake screen and one shake, which opens the collage screen. */
	private static ActivityController<DIY_OnlineActivity> shakeScreen(Intent diy) {
		SensorManager sm = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
		// Without an accelerometer, no default sensor exists, and neither the shake screen nor
		// shake() would have one to use.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ActivityController<DIY_OnlineActivity> c = Robolectric.buildActivity(DIY_OnlineActivity.class, diy).setup();
		// btn1 opens the shake screen inside DIY_OnlineActivity, and the pending transactions are
		// run so it is attached before the shake.
		c.get().findViewById(R.id.btn1).performClick();
		c.get().getSupportFragmentManager().executePendingTransactions();
		c.pause().resume(); // a dialog-style screen came and went
		shake();
		// The shake adds the collage screen by a fragment transaction, which is run here so
		// callers can find its views.
		c.get().getSupportFragmentManager().executePendingTransactions();
		return c;
	}

	private static void shake() {
		SensorManager sm = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
		// One accelerometer reading, 25 on x, 0 on y and 9 on z, delivered to every registered
		// listener.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder
				.newBuilder(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] { 25, 0, 9 }).build());
	}

	/** Online DIY: the shake screen, one shake, the collage done; the crop intent it starts. */
	private static Intent shakeCollage(Intent diy) {
		ActivityController<DIY_OnlineActivity> c = shakeScreen(diy);
		DIY_OnlineActivity da = c.get();
		View done = da.findViewById(R.id.done);
		// The collage is ready once done is enabled and its image view exists.
		waitFor(() -> done.isEnabled() && da.findViewById(R.id.iv) != null);
		// paused and resumed, a shake builds a new one
		c.pause().resume();
		shake();
		// A new shake disables done at once while the replacement collage is built. It is enabled
		// again when that collage is finished.
		assertFalse(done.isEnabled());
		waitFor(() -> done.isEnabled());
		done.performClick();
		assertTrue(da.isFinishing());
		// Done finishes the DIY screen and starts the crop screen for the collage. That intent is
		// returned for cropAndEdit.
		return shadowOf(da).getNextStartedActivity();
	}

	/** Back from the collage screen while it is still being built: the shake screen stays. */
	@Test
	public void backWhileCollageIsBuilt() {
		// No user is needed, because nothing is posted.
		startMain(null);
		// The library's only picture does not exist, so the collage never finishes building.
		mediaStore(new File("/nowhere/DCIM/gone.jpg"));
		DIY_OnlineActivity da = shakeScreen(new Intent(context(), DIY_OnlineActivity.class)).get();
		da.onBackPressed();
		// Three seconds of wall-clock time pass, so any late finish caused by the back press would
		// have shown by then.
		long end = System.currentTimeMillis() + 3000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertFalse(da.isFinishing());
	}

	@Test
	public void shakeCollageFromDevicePicturesIsPosted() throws Exception {
		MainActivity main = startMain(signUp(newName("dee")));
		// Two small real pictures plus a missing one. The collage is built from the library, and
		// the missing entry must not stop it.
		mediaStore(picture("m", 40, 60), picture("n", 50, 30), new File("/nowhere/DCIM/gone.jpg"));
		main.getTabWidget().getChildTabViewAt(2).performClick();
		// Item 2 of the camera chooser is Online DIY.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(2);
		CameraActivity ca = Robolectric.buildActivity(CameraActivity.class,
				cropAndEdit(shakeCollage(shadowOf((Activity) main).getNextStartedActivity()))).setup().get();
		NewWallapaperFragment nf = postScreen(ca);
		assertNotNull(nf.getImage().getDrawable());
		nf.getEditText().setText("My collage");
		nf.getDone().performClick();
		waitFor(() -> FeedActivity.feedFragment.postWallpapers.isEmpty());
		List<WallPaper> served = feed(1);
		assertEquals(1, served.size());
		assertEquals("My collage", served.get(0).getDescription());
		// The collage is posted at exactly the screen size, in the server's "W*H" form, for
		// example 720*1280 for a 720 by 1280 screen.
		assertEquals(screenW() + "*" + screenH(), served.get(0).getArtworkSize());
	}

	@Test
	public void postFromEventPageWithCameraGoesUnderTheTag() throws Exception {
		MainActivity main = startMain(signUp(newName("fay")));
		mediaStore(picture("m", 40, 60));
		tab(main, 0);
		HotActivity hot = tab(main, 1);
		String ev = "fest" + System.nanoTime() % 100000;
		// the event's page as Explore opens it for an event tag
		TagDetailFragment td = new TagDetailFragment();
		td.hiddenTabs(true);
		td.setTag(ev, "0");
		hot.getSupportFragmentManager().beginTransaction().add(R.id.container, td).hide(HotActivity.popularFragment)
				.addToBackStack(null).commit();
		hot.getSupportFragmentManager().executePendingTransactions();
		hot.findViewById(R.id.camera).performClick();
		// Item 0 is the camera. The request carries the output Uri that the camera must write to,
		// and the test writes a larger-than-screen JPEG there itself.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(0);
		Intent camera = shadowOf(hot).getNextStartedActivityForResult().intent;
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap.createBitmap(screenW() + 30, screenH() + 30, Bitmap.Config.RGB_565)
				.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(photo.getPath()));
		// the camera covers the page and leaves: the page is stopped and started again
		new Instrumentation().callActivityOnStop(hot);
		new Instrumentation().callActivityOnStart(hot);
		// The camera result carries no data, so the page must find the photo through the output
		// Uri. The page must still remember its tag after being stopped and started again.
		shadowOf(hot).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(hot).getNextStartedActivity();
		CameraActivity ca = Robolectric.buildActivity(CameraActivity.class, cropAndEdit(crop)).setup().get();
		NewWallapaperFragment nf = postScreen(ca);
		// The post screen opens with the event's hashtag already in the description.
		assertEquals("#" + ev, nf.getEditText().getText().toString());
		nf.getEditText().append(" lanterns");
		// Online DIY from the same page prefills the tag the same way; a tap opens one chooser
		int dialogs = ShadowDialog.getShownDialogs().size();
		hot.findViewById(R.id.camera).performClick();
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(2);
		Intent diy = shadowOf(hot).getNextStartedActivityForResult().intent;
		Intent collage = cropAndEdit(shakeCollage(diy));
		assertEquals("#" + ev, postScreen(Robolectric.buildActivity(CameraActivity.class, collage).setup().get())
				.getEditText().getText().toString());
		// Posts the first post screen, the camera photo with " lanterns" appended. The collage's
		// post screen is only inspected and never posted.
		nf.getDone().performClick();
		waitFor(() -> FeedActivity.feedFragment.postWallpapers.isEmpty());
		tab(main, 1);
		// Clicking the first child of the refresh view reloads the tag page. Its private
		// newWallpaper field is then polled until the new post appears under the tag.
		td.getRefresh().getChildAt(0).performClick();
		waitFor(() -> {
			NewWallPaper under = ReflectionHelpers.getField(td, "newWallpaper");
			return under != null && under.getWallpapers().size() == 1
					&& under.getWallpapers().get(0).getDescription().equals("#" + ev + " lanterns");
		});
	}

	@Test
	public void postRulesFiveImagesAtMostDiscardAndSevenDraftsFull() throws Exception {
		User gil = signUp(newName("gil"));
		MainActivity main = startMain(gil);
		ActivityController<CameraActivity> cc = Robolectric.buildActivity(CameraActivity.class,
				new Intent().setData(Uri.fromFile(picture("r", screenW(), screenH())))).setup();
		NewWallapaperFragment nf = postScreen(cc.get());
		// Each newIntent adds one row. The add button is checked before each addition, and after
		// the fifth row it is disabled.
		for (int i = 0; i < 4; i++) {
			assertTrue(nf.getAdd().isEnabled());
			cc.newIntent(new Intent().setData(Uri.fromFile(picture("r", screenW(), screenH()))));
		}
		assertEquals(5, nf.getViewGroup().getChildCount());
		assertTrue(!nf.getAdd().isEnabled());
		// Deleting a row frees a slot, so add is enabled again at four rows.
		nf.getViewGroup().getChildAt(4).findViewById(R.id.del).performClick();
		assertEquals(4, nf.getViewGroup().getChildCount());
		assertTrue(nf.getAdd().isEnabled());
		// back asks before the post is discarded
		cc.get().onBackPressed();
		Dialog quit = ShadowDialog.getLatestDialog();
		assertEquals(nf.getString(R.string.areyousurequit), ((TextView) quit.findViewById(R.id.message)).getText().toString());
		// button1 confirms leaving, which discards the post and finishes the screen.
		quit.findViewById(R.id.button1).performClick();
		assertTrue(cc.get().isFinishing());

		// seven unfinished posts come back as failed rows, and no eighth can be started
		List<PostWallpaper> drafts = new ArrayList<>();
		for (int i = 0; i < 7; i++) {
			PostWallpaper pw = new PostWallpaper();
			pw.setDescription("draft " + i);
			pw.setWallpaperPath(picture("d", 20, 20).getPath());
			pw.setCollectionId("");
			drafts.add(pw);
		}
		// Seven drafts are written straight into Config, and main is restarted so the feed loads
		// them as queue rows.
		Config.getInstance().savePostWallpapers(main, drafts);
		main = startMain(gil);
		tab(main, 0);
		assertEquals(7, FeedActivity.feedFragment.postWallpapers.size());
		Dialog last = ShadowDialog.getLatestDialog();
		// With the drafts full, the camera tab only shows a toast. No new chooser dialog appears,
		// so the latest dialog is unchanged.
		main.getTabWidget().getChildTabViewAt(2).performClick();
		assertEquals(main.getString(R.string.drafts_is_full), ShadowToast.getTextOfLatestToast());
		assertEquals(last, ShadowDialog.getLatestDialog());
	}
}
