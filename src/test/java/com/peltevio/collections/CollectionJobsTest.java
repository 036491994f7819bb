package com.peltevio.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs J41-J49: collections. */
public class CollectionJobsTest extends AppTest {
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	// ------------------------------------------------------------ J42 create a collection

	@Test
	public void createCollectionFromPickerRowZero() throws Exception {
		User u = signUp(newName("cora"));
		String w = wall(u, "sunset", "");
		MainActivity main = startMain(u);
		FeedActivity feed = openPicker(main, u);
		shadowOf(listOf(ShadowDialog.getLatestDialog())).performItemClick(0);
		NewCollectionFragment form = top(feed, NewCollectionFragment.class);
		View done = form.getView().findViewById(R.id.done);
		done.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(form.isAdded());
		assertEquals(0, cols(u).getCollections().size());
		((EditText) form.getView().findViewById(R.id.name)).setText("Beach days");
		done.performClick();
		waitFor(() -> !form.isAdded());
		assertEquals(string(R.string.add_to_collection_success), ShadowToast.getTextOfLatestToast());
		Collection c = cols(u).getCollections().get(0);
		assertEquals("Beach days", c.getTitle());
		assertEquals("1", c.getWallpaperNum());
		// the picker lists it next time
		openPicker(main, u);
		assertEquals(2, listOf(ShadowDialog.getLatestDialog()).getAdapter().getCount());
	}

	// ------------------------------------------------------------ J41 add to a collection

	@Test
	public void addWallpaperToChosenCollection() throws Exception {
		User u = signUp(newName("abe"));
		String w = wall(u, "harbour", "");
		String first = col(u, "First");
		String second = col(u, "Second");
		MainActivity main = startMain(u);
		openPicker(main, u);
		ListView rows = listOf(ShadowDialog.getLatestDialog());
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
		for (int i = 0; i < Integer.parseInt(cols(u).getGreateCollectionNum()); i++)
			col(u, "c" + i);
		MainActivity main = startMain(u);
		FeedActivity feed = openPicker(main, u);
		shadowOf(listOf(ShadowDialog.getLatestDialog())).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(string(R.string.created_collection_reached_the_maximum_number), ShadowToast.getTextOfLatestToast());
		assertNull(top(feed, NewCollectionFragment.class));
	}

	// ------------------------------------------------------------ helpers

	/** The feed card's menu, "Add to collection": the picker of my collections. */
	private FeedActivity openPicker(MainActivity main, User u) {
		FeedActivity feed = tab(main, 0);
		waitFor(() -> adapter(FeedActivity.feedFragment.getListView().getAdapter()) instanceof PinterestAdapter
				&& FeedActivity.feedFragment.getListView().getAdapter().getCount() > 0);
		ListAdapter a = adapter(FeedActivity.feedFragment.getListView().getAdapter());
		View card = a.getView(0, null, FeedActivity.feedFragment.getListView());
		card.findViewById(R.id.more).performClick();
		ListView menu = listOf(ShadowDialog.getLatestDialog());
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (string(R.string.add_to_collection).equals(menu.getAdapter().getItem(i)))
				shadowOf(menu).performItemClick(i);
		Dialog d = ShadowDialog.getLatestDialog();
		waitFor(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().isShowing()
				&& listOf(ShadowDialog.getLatestDialog()) != null);
		return feed;
	}

	private static ListAdapter adapter(ListAdapter a) {
		return a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a;
	}

	private static ListView listOf(Dialog d) {
		return (ListView) d.findViewById(R.id.listView);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T top(FragmentActivity a, Class<T> cls) {
		a.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		T found = null;
		List<Fragment> all = a.getSupportFragmentManager().getFragments();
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
		HttpPost post = UrlOperation.getInstance().postWallpaper(u.getUserId(), u.getSessionId(), desc, f, "", "",
				collectionId);
		String body = EntityUtils.toString(CustomerHttpClient.getHttpClient().execute(post).getEntity(), "utf-8");
		Matcher m = Pattern.compile("<Id>(\\d+)</Id>").matcher(body);
		assertTrue(body, m.find());
		return m.group(1);
	}

	/** Creates a collection for the user and returns its id (the newest one). */
	private static String col(User u, String title) throws Exception {
		UrlOperation.getInstance().newCollection(u.getUserId(), u.getSessionId(), title, "", "");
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
		return null;
	}
}
