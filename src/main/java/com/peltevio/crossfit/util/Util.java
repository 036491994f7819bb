/*
 * Static helpers used across the app, with no state of their own apart from the blur constants.
 * Fragment navigation adds a page over the current fragment in R.id.container. The size checks
 * read the screen size from Config, and getPhoneContacts reads through AppContext's current
 * activity, so both need those values set first. The box blur runs two transposing passes per
 * iteration over an int pixel array. Object2String and String2Object form a Base64 round trip of
 * Java serialization.
 */
package com.peltevio.crossfit.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.peltevio.crossfit.config.AppContext;
import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.dir.Dir;
import com.peltevio.crossfit.fragment.TagDetailFragment;
import com.peltevio.crossfit.fragment.UserDetailFragment;
import com.peltevio.model.Contacts;
import com.peltevio.model.Size;
import com.peltevio.postwallpaper.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Util {

	/**
	 * A radius of 10 gives a window of 21 pixels per pass.
	 */
	private static final int BLUR_RADIUS = 10;
	private static final int BLUR_ITERATIONS = 3;

	/**
	 * Opens the profile of userName on top of fragment, which is hidden and comes back when the
	 * back stack is popped.
	 */
	public static void addUserInfoFragment(String userName, Fragment fragment) {
		UserDetailFragment udf = new UserDetailFragment();
		udf.setUserName(userName);
		// fragment must be attached, since its activity supplies the fragment manager, and the
		// host layout must contain R.id.container.
		fragment.getActivity().getSupportFragmentManager().beginTransaction()
				.add(R.id.container, udf).hide(fragment).addToBackStack(null)
				.commit();
	}

	/**
	 * Opens the tag page of tag (without "#") on top of fragment. num is the wallpaper count and
	 * may be null.
	 */
	public static void addTagInfoFragment(String tag, String num, Fragment fragment) {
		TagDetailFragment td = new TagDetailFragment();
		// The tag and count are set before the transaction, so the page has them when it is
		// created.
		td.setTag(tag, num);
		fragment.getActivity().getSupportFragmentManager().beginTransaction()
				.add(R.id.container, td).hide(fragment).addToBackStack(null)
				.commit();
	}

	public static void hideInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		// With no focused view, the decor view still supplies this window's token, so the keyboard
		// is hidden anyway.
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showToast(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	/**
	 * Image loader options with the three placeholder drawables (0 means none). Like the download
	 * options, they skip the memory cache, use the disc cache and decode to mutable bitmaps, so a
	 * loaded artwork can be watermarked and recycled by the download code.
	 */
	public static DisplayImageOptions createOption(int loadingRes, int emptyRes, int failRes) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inMutable = true;
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingRes)
				.showImageForEmptyUri(emptyRes)
				.showImageOnFail(failRes)
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.decodingOptions(option)
				.build();
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest value: 3 dp at density 1.5 gives
		// 4.5 + 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounded the same way: 5 px at density 1.5 gives 3.33 + 0.5, which is cast to 3 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * True for null, "" and text of blanks only.
	 */
	public static boolean checkStringEmpty(String str) {
		// trim() drops blanks at both ends, so " " counts as empty but " a " does not.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Replaces every occurrence of target literally (no regular expression).
	 */
	public static String replace(String str, String target, String replacement) {
		if (str == null)
			return null;
		return str.replace(target, replacement);
	}

	/**
	 * Count text for display. Callers parse the result back with Integer.parseInt, so it is
	 * always plain digits: "12" stays "12", and null, "" or text that is not a number gives "0".
	 */
	public static String convertNum(String num) {
		// trim lets " 7 " through, and leading zeros go ("007" gives "7"); a value beyond the int
		// range fails parseInt and gives "0".
		if (num == null)
			return "0";
		try {
			return String.valueOf(Integer.parseInt(num.trim()));
		} catch (NumberFormatException e) {
			return "0";
		}
	}

	public static boolean EmailFormat(String email) {
		// The domain needs at least one dot: "a.b+c@x-y.com" passes, while "a@b" and "a@b." do
		// not.
		return email != null
				&& email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/**
	 * Letters, digits and '_' only: the same characters an @mention in a description matches, and
	 * nothing that would need encoding in a query string.
	 */
	public static boolean userNameFormat(String userName) {
		// In Java regular expressions \w covers ASCII only by default, so accented or non-Latin
		// letters are rejected.
		return userName != null && userName.matches("^\\w+$");
	}

	/**
	 * Parses "W*H" (e.g. "1080*1920") into a Size in pixels. An empty string or null gives 0*0.
	 * fixed is true for sizes written in the code ("512*512", the stamp bitmap) and false for
	 * artwork sizes from the server; both are parsed the same way and are not scaled.
	 */
	public static Size getSize(String size, boolean fixed) {
		if (size == null || size.length() == 0)
			size = "0*0";
		// Text without "*" makes indexOf give -1 and substring throw, and a side that is not a
		// whole number makes parseInt throw; spaces around either number are trimmed.
		int index = size.indexOf("*");
		Size result = new Size();
		result.setWidth(Integer.parseInt(size.substring(0, index).trim()));
		result.setHeight(Integer.parseInt(size.substring(index + 1).trim()));
		return result;
	}

	/**
	 * True when the picture is at least as large as the screen in both directions, so it can be
	 * set as the wallpaper. This is the "not too small" case of CropActivity's check on a file.
	 */
	public static boolean isFited(Size size) {
		// Needs Config's screen size to be set first; on a 1080x1920 screen "1080*1920" fits and
		// "720*1280" does not.
		return size.getWidth() >= Config.getInstance().getScreen_w()
				&& size.getHeight() >= Config.getInstance().getScreen_h();
	}

	/**
	 * count random indices in [0, max). They are distinct while count <= max, so
	 * createRandom(n, n) is a permutation; a larger count repeats indices. Null when max or count
	 * is not positive.
	 */
	public static int[] createRandom(int max, int count) {
		if (max <= 0 || count <= 0)
			return null;
		// Starts as 0..max-1, so the shuffle only reorders distinct values.
		int[] pool = new int[max];
		for (int i = 0; i < max; i++) {
			pool[i] = i;
		}
		Random random = new Random();
		// Fisher-Yates shuffle.
		for (int i = max - 1; i > 0; i--) {
			// j is drawn from 0..i inclusive, so each of the possible orders is equally likely.
			int j = random.nextInt(i + 1);
			int t = pool[i];
			pool[i] = pool[j];
			pool[j] = t;
		}
		int[] result = new int[count];
		for (int i = 0; i < count; i++) {
			// Wrapping with i % max repeats the shuffled order: with max 3 and the pool [2, 0, 1],
			// a count of 5 gives [2, 0, 1, 2, 0].
			result[i] = pool[i % max];
		}
		return result;
	}

	/**
	 * A down-sampled, centre-cropped bitmap of width x height from the image at uri; null when it
	 * cannot be read.
	 */
	public static Bitmap getBitmap(Context context, Uri uri, int width, int height) {
		return BitmapUtil.createBitmap(context, uri, height, width);
	}

	/**
	 * A null bitmap gives a null drawable.
	 */
	@SuppressWarnings("deprecation")
	public static Drawable bitmap2Drawable(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		return new BitmapDrawable(bitmap);
	}

	/**
	 * Box-blurs bitmap into a new mutable bitmap (BLUR_ITERATIONS horizontal and vertical passes of
	 * radius BLUR_RADIUS) and returns it as a BitmapDrawable. With alpha the alpha channel is
	 * blurred as well; without it the result is opaque.
	 */
	@SuppressWarnings("deprecation")
	public static Drawable BoxBlurFilter(Bitmap bitmap, boolean alpha) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Two work arrays of width*height ARGB ints; each pass reads from one and writes to the
		// other.
		int[] in = new int[width * height];
		int[] out = new int[width * height];
		bitmap.getPixels(in, 0, width, 0, 0, width, height);
		for (int i = 0; i < BLUR_ITERATIONS; i++) {
			// Each pass writes its result transposed, so two passes blur both directions and
			// bring the pixels back to rows.
			blur(in, out, width, height, BLUR_RADIUS, alpha);
			blur(out, in, height, width, BLUR_RADIUS, alpha);
		}
		Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// After an even number of passes the row-ordered pixels are back in the array in, so that
		// array fills the new bitmap.
		blurred.setPixels(in, 0, width, 0, 0, width, height);
		return new BitmapDrawable(blurred);
	}

	/**
	 * One horizontal box-blur pass over width x height pixels of in, written transposed into out.
	 * Pixels beyond an edge count as the edge pixel.
	 */
	private static void blur(int[] in, int[] out, int width, int height, int radius, boolean alpha) {
		// Each output value is the plain average of radius*2+1 pixels, which is 21 for a radius of
		// 10.
		int div = radius * 2 + 1;
		for (int y = 0; y < height; y++) {
			int row = y * width;
			int ta = 0, tr = 0, tg = 0, tb = 0;
			// This is the window for x = 0: indices left of the row start clamp to pixel 0, so
			// with a radius of 10 the first pixel counts 11 times.
			for (int i = -radius; i <= radius; i++) {
				int p = in[row + Math.min(Math.max(i, 0), width - 1)];
				// The unsigned shift keeps alpha in 0..255 instead of sign-extending it; the other
				// channels are masked to 8 bits.
				ta += p >>> 24;
				tr += (p >> 16) & 0xff;
				tg += (p >> 8) & 0xff;
				tb += p & 0xff;
			}
			for (int x = 0; x < width; x++) {
				// Without alpha, every output pixel is fully opaque.
				int a = alpha ? ta / div : 0xff;
				// Writing at x*height+y stores the row as a column, so the next call, given
				// swapped width and height, blurs in the other direction.
				out[x * height + y] = (a << 24) | ((tr / div) << 16)
						| ((tg / div) << 8) | (tb / div);
				// Slides the window one step: the pixel at x+radius+1 enters and the one at
				// x-radius leaves, both clamped to the row, so the sums then cover
				// x+1-radius..x+1+radius.
				int pIn = in[row + Math.min(x + radius + 1, width - 1)];
				int pOut = in[row + Math.max(x - radius, 0)];
				ta += (pIn >>> 24) - (pOut >>> 24);
				tr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				tg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				tb += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	/**
	 * inSampleSize (a power of 2) for decoding the drawable resId so that it still covers
	 * width x height. 1 when the target size is not known yet (0).
	 */
	public static int testBitmapSize(Context context, int resId, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the dimensions are decoded, into outWidth and outHeight; no pixels are loaded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		int sampleSize = 1;
		if (width > 0 && height > 0) {
			// Doubles while the next halving still covers the target: a 1080x1920 image for
			// 300x500 stops at 2, because 1080/4 = 270 is below 300.
			while (options.outWidth / (sampleSize * 2) >= width
					&& options.outHeight / (sampleSize * 2) >= height) {
				sampleSize *= 2;
			}
		}
		return sampleSize;
	}

	/**
	 * Rotation in degrees (0, 90, 180 or 270) stored in the EXIF orientation of the JPEG at path.
	 * 0 when it has none or cannot be read.
	 */
	public static int getBitmapDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag reads as normal, and flipped or transposed orientations also fall to
			// the default of 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * File path of a file:// uri, or the MediaStore data column of a content:// uri. Null when the
	 * uri has no path.
	 */
	public static String getPathByUri(Context context, Uri uri) {
		if (uri == null)
			return null;
		// A uri without a scheme is taken as a plain file path.
		if (uri.getScheme() == null || "file".equals(uri.getScheme()))
			return uri.getPath();
		String path = null;
		// The first row's data column is the path; the cursor is closed here whatever it held.
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				path = cursor.getString(0);
			cursor.close();
		}
		return path;
	}

	/**
	 * Path of the album art of the audio album albumId, or null when it has none.
	 */
	public static String getAlbumArtFromMp3(Context context, long albumId) {
		String path = null;
		// Appends albumId to the external albums uri to address that one album.
		Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumId);
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Audio.Albums.ALBUM_ART }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				path = cursor.getString(0);
			cursor.close();
		}
		return path;
	}

	/**
	 * All phone contacts with their names, phone numbers and e-mail addresses. Reads through the
	 * current activity, so AppContext.getCurActivity() must not be null.
	 */
	public static List<Contacts> getPhoneContacts() {
		ContentResolver resolver = AppContext.getCurActivity().getContentResolver();
		// Keyed by contact id; the linked map keeps the order of the first query for the returned
		// list.
		Map<Long, Contacts> contacts = new LinkedHashMap<Long, Contacts>();
		Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Contacts contact = new Contacts();
				contact.setName(cursor.getString(1));
				contacts.put(cursor.getLong(0), contact);
			}
			cursor.close();
		}
		cursor = resolver.query(Phone.CONTENT_URI,
				new String[] { Phone.CONTACT_ID, Phone.NUMBER }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Phone and e-mail rows are matched to contacts by id; rows whose contact was not
				// in the first query, or whose value is null, are skipped.
				Contacts contact = contacts.get(cursor.getLong(0));
				if (contact != null && cursor.getString(1) != null)
					contact.addPhoneNum(cursor.getString(1));
			}
			cursor.close();
		}
		cursor = resolver.query(Email.CONTENT_URI,
				new String[] { Email.CONTACT_ID, Email.DATA }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Contacts contact = contacts.get(cursor.getLong(0));
				if (contact != null && cursor.getString(1) != null)
					contact.addEmail(cursor.getString(1));
			}
			cursor.close();
		}
		return new ArrayList<Contacts>(contacts.values());
	}

	/**
	 * Starts the system crop for uri: a 1:1 square of 150x150 px, returned both as the "data"
	 * extra and as a JPEG in file. The result comes back to fragment with request code 3.
	 */
	public static void startPhotoZoom(Fragment fragment, Uri uri, File file) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("scale", true);
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		// Without a file, only the "data" extra carries the picture.
		if (file != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
		}
		// The fragment's onActivityResult must check for request code 3 to pick out this result.
		fragment.startActivityForResult(intent, 3);
	}

	/**
	 * The system "set as" intent for the image at uri.
	 */
	public static Intent createSetAsIntent(Uri uri, String mimeType) {
		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		intent.setDataAndType(uri, mimeType);
		intent.putExtra("mimeType", mimeType);
		// Lets the chosen app read a content uri it would otherwise have no permission for.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	/**
	 * Opens url in the browser.
	 */
	public static void startWeb(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}

	/**
	 * Starts the package installer for the APK file at path.
	 */
	public static void installAPK(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		// NEW_TASK lets this start from a context that is not an activity, such as the application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Deletes the upgrade APK of the installed version. The download is saved as
	 * MD5(versionName).apk in Dir.getDownload(), so once that version runs the file is no longer
	 * needed.
	 */
	public static void checkAndDelAPK(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// A null versionName gives no file name to match, so nothing is deleted.
			if (pi.versionName == null)
				return;
			// The name must be built the same way as the download's name, MD5 of the version name
			// plus ".apk", or the file is never found.
			File apk = new File(Dir.getDownload(), MD5.getMD5(pi.versionName) + ".apk");
			if (apk.exists())
				apk.delete();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void copyFile(String from, String to) throws IOException {
		InputStream is = new FileInputStream(from);
		// The nested try blocks close the input even when opening the output fails, and they close
		// the output before the input.
		try {
			// An existing file at to is overwritten.
			OutputStream os = new FileOutputStream(to);
			try {
				byte[] buffer = new byte[8192];
				int length;
				while ((length = is.read(buffer)) != -1) {
					os.write(buffer, 0, length);
				}
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
	}

	/**
	 * Has the media scanner add the file at path, so it shows in the gallery.
	 */
	public static void scanPhotos(String path, Context context) {
		// Null MIME types let the scanner go by the file extension, and no callback is notified
		// when it finishes.
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}

	/**
	 * Sets the height of listView to the sum of its rows and dividers, for a list placed inside a
	 * ScrollView.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build each row afresh for measuring, and an
			// unspecified spec gives each row its natural height.
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// There is one divider between each pair of rows: three rows of 50 px with 2 px dividers
		// give 150 + 4 = 154, and an empty list gives 0.
		params.height = totalHeight
				+ listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	/**
	 * Java serialization of object as Base64 text, for SharedPreferences. The object and
	 * everything it holds must be Serializable; null when writing fails.
	 */
	public static String Object2String(Object object) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			// Closing first flushes the object stream's buffer into baos; reading the bytes before
			// that could miss the tail.
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// NO_WRAP keeps the text on one line, and String2Object decodes with the same flag.
		return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * The inverse of Object2String. Null for null, "" or text that does not read back.
	 */
	public static Object String2Object(String str) {
		if (str == null || str.length() == 0)
			return null;
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(
					Base64.decode(str, Base64.NO_WRAP)));
			Object object = ois.readObject();
			ois.close();
			return object;
		} catch (Exception e) {
			// Every failure, from bad Base64 to an unknown class or a changed class version, ends
			// here and gives null.
			e.printStackTrace();
			return null;
		}
	}
}
