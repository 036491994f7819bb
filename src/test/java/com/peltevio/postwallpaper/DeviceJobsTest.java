package com.peltevio.postwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.peltevio.crossfit.dir.Dir;
import com.peltevio.crossfit.fragment.OptionsFragment;
import com.peltevio.crossfit.util.MD5;
import com.peltevio.model.User;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs J55-J60: device features (wallpaper show, lock screen, widget) and the app itself. */
public class DeviceJobsTest extends AppTest {

	/** The profile tab's menu opens Options; returns it. */
	private static OptionsFragment options(MainActivity main) {
		MoreActivity more = tab(main, 4);
		MoreActivity.userDetailFragment.getMore().performClick();
		more.getSupportFragmentManager().executePendingTransactions();
		for (Fragment f : more.getSupportFragmentManager().getFragments()) {
			if (f instanceof OptionsFragment) {
				return (OptionsFragment) f;
			}
		}
		throw new AssertionError("no options");
	}

	// J58: a newer version offers the update at start and downloads it; the same version is the newest.
	@Test
	public void upgradeOfferedAtStartAndNewestFromOptions() throws Exception {
		File published = new File("target/stub-upgrade.properties");
		try {
			Files.write(published.toPath(), "version=2\nversionName=1.1.0\nfeatures=Faster | Fixes\n"
					.getBytes(StandardCharsets.UTF_8));
			MainActivity main = startMain(signUp(newName("up")));
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(context().getString(R.string.new_version), shadowOf(offer).getTitle().toString());
			assertEquals("Faster\r\nFixes", shadowOf(offer).getMessage().toString());
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> shadowOf((Activity) main).peekNextStartedActivity() != null
					&& "application/vnd.android.package-archive".equals(
							shadowOf((Activity) main).peekNextStartedActivity().getType()));
			Intent install = shadowOf((Activity) main).getNextStartedActivity();
			File apk = new File(Dir.getDownload(), MD5.getMD5("1.1.0") + ".apk");
			assertEquals(apk.getPath(), install.getData().getPath());
			assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).contains("1.1.0"));

			Files.write(published.toPath(), "version=1\nversionName=1.0.0\n".getBytes(StandardCharsets.UTF_8));
			ShadowToast.reset();
			options(main).getCheckUpGrade().performClick();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(context().getString(R.string.newest_already), ShadowToast.getTextOfLatestToast());
		} finally {
			published.delete();
		}
	}
}
