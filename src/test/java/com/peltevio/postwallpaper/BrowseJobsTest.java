package com.peltevio.postwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peltevio.crossfit.adapter.PinterestAdapter;
import com.peltevio.crossfit.fragment.FeedFragment;
import com.peltevio.crossfit.parser.Parer;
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

/** Jobs J14-J24: browse and discover. */
public class BrowseJobsTest extends AppTest {

	/** Posts a w x h PNG through the app's own upload request; returns the new wallpaper's id. */
	private static String post(User u, String desc, int w, int h) throws Exception {
		File f = File.createTempFile("wall", ".png");
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		HttpPost post = UrlOperation.getInstance().postWallpaper(u.getUserId(), u.getSessionId(), desc, f, "0", "0", "");
		String xml = EntityUtils.toString(CustomerHttpClient.getHttpClient().execute(post).getEntity(), "utf-8");
		return Parer.ParserNewWallPaper.Parser(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getWallpapers().get(0).getId();
	}

	private static void follow(User u, User to) throws Exception {
		UrlOperation.getInstance().attention(u.getUserId(), u.getSessionId(), to.getUserId(), "1");
	}

	private static List<String> ids(List<WallPaper> list) {
		List<String> out = new ArrayList<String>();
		if (list != null)
			for (WallPaper w : list)
				out.add(w.getId());
		return out;
	}

	private static List<String> feedIds(FeedFragment feed, String adapter) {
		PinterestAdapter a = ReflectionHelpers.getField(feed, adapter);
		return a == null ? new ArrayList<String>() : ids(a.getWallpapers());
	}

	/** Opens the feed's filter popup from the title bar and taps its row at pos. */
	private static void filter(FeedFragment feed, int pos) {
		((View) feed.getView().findViewById(R.id.bar_branding).getParent()).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((ViewGroup) popup.getContentView()).getChildAt(pos).performClick();
		assertFalse(popup.isShowing());
	}

	private static String title(FeedFragment feed) {
		return ((TextView) feed.getView().findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void homeFeedFiltersRefreshesAndPages() throws Exception {
		User a = signUp(newName("fa")), b = signUp(newName("fb")), me = signUp(newName("fme"));
		follow(me, a);
		follow(me, b);
		List<String> posted = new ArrayList<String>();
		for (int i = 0; i < 6; i++) {
			posted.add(0, post(a, "a" + i, 30, 20));
			posted.add(0, post(b, "b" + i, 30, 20));
		}
		Point screen = new Point();
		((WindowManager) context().getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(screen);
		String fits = post(me, "fits", screen.x / 10, screen.y / 10);
		posted.add(0, fits);
		String other = post(b, "unrelated", 30, 20);

		startMain(me);
		FeedFragment feed = FeedActivity.feedFragment;
		// Following: the first page of 10, then the footer pages in the older ones, with no repeats.
		waitFor(() -> feedIds(feed, "followingAdapter").size() >= 10);
		View footer = ((ViewGroup) ReflectionHelpers.getField(feed, "feedstateRefresh")).getChildAt(0);
		footer.performClick();
		waitFor(() -> feedIds(feed, "followingAdapter").size() == 14);
		List<String> following = feedIds(feed, "followingAdapter");
		assertEquals(other, following.get(0));
		assertEquals(posted, following.subList(1, 14));
		assertEquals(14, new HashSet<String>(following).size());

		// Filter popup rows: 0 Following, 1 All, 2 Perfect fits, 3 My uploads.
		filter(feed, 2);
		assertEquals(context().getString(R.string.perfect_fits), title(feed));
		waitFor(() -> feedIds(feed, "perfectAdapter").contains(fits));
		assertFalse(feedIds(feed, "perfectAdapter").contains(other));

		filter(feed, 3);
		assertEquals(context().getString(R.string.my_uploads), title(feed));
		waitFor(() -> feedIds(feed, "myUploadAdapter").size() > 0);
		assertEquals(List.of(fits), feedIds(feed, "myUploadAdapter"));

		filter(feed, 1);
		assertEquals(context().getString(R.string.all_wallpaper), title(feed));
		waitFor(() -> feedIds(feed, "allWallpaperAdapter").size() >= 10);
		assertEquals(other, feedIds(feed, "allWallpaperAdapter").get(0));

		// Pull to refresh: a new post of a followed user comes on top of the All feed.
		String fresh = post(a, "fresh", 30, 20);
		feed.getRefreshButton().getChildAt(0).performClick();
		waitFor(() -> feedIds(feed, "allWallpaperAdapter").get(0).equals(fresh));
		assertEquals(other, feedIds(feed, "allWallpaperAdapter").get(1));
	}

	@Test
	public void loggedOutFeedShowsAllAndGatesFollowing() throws Exception {
		User a = signUp(newName("la"));
		String first = post(a, "one", 20, 20), second = post(a, "two", 20, 20);
		MainActivity main = startMain(null);
		FeedFragment feed = FeedActivity.feedFragment;
		assertEquals(context().getString(R.string.all_wallpaper), title(feed));
		waitFor(() -> feedIds(feed, "allWallpaperAdapter").size() >= 2);
		assertEquals(List.of(second, first), feedIds(feed, "allWallpaperAdapter").subList(0, 2));

		filter(feed, 0);
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf((android.app.Activity) FeedActivity.feedFragment.getActivity()).getNextStartedActivity()
						.getComponent().getClassName());
		assertEquals(context().getString(R.string.all_wallpaper), title(feed));
		assertNotNull(main);
	}
}
