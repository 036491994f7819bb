/*
 * Stand-in for the Aviary photo editor activity: it edits nothing. It answers RESULT_OK with the
 * image it was given (the intent's data), a bare path as a file: uri. When the "output" extra
 * names a path, the image is first copied there and that file is returned instead. If the copy
 * fails it answers RESULT_CANCELED.
 */
package com.aviary.android.feather;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FeatherActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri image = getIntent().getData();
		String output = getIntent().getStringExtra("output");
		if (image != null && output != null) {
			try {
				copy(image, new File(output));
				image = Uri.fromFile(new File(output));
			} catch (IOException e) {
				e.printStackTrace();
				image = null;
			}
		}
		if (image != null && image.getScheme() == null) {
			image = Uri.fromFile(new File(image.getPath()));
		}
		if (image == null) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().setData(image));
		}
		finish();
	}

	/** The image may be a content: or file: uri, or a bare path. */
	private void copy(Uri image, File output) throws IOException {
		InputStream in;
		if (image.getScheme() == null || "file".equals(image.getScheme())) {
			in = new FileInputStream(image.getPath());
		} else {
			in = getContentResolver().openInputStream(image);
		}
		OutputStream out = new FileOutputStream(output);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
