/*
 * Downloads an update package when the user confirms a dialog. The click shows a horizontal,
 * non-cancelable progress dialog and starts a worker thread that streams the URL into the download
 * directory. The file name is the MD5 of the version name plus .apk, so the same version always
 * writes one file. Progress and completion are posted through a Handler bound to the constructing
 * thread, which must therefore be the UI thread. On success the dialog closes and the package goes
 * to the installer; on any exception the streams are closed and a toast is shown.
 */
package com.peltevio.listener;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.peltevio.crossfit.dir.Dir;
import com.peltevio.crossfit.util.MD5;
import com.peltevio.crossfit.util.Util;
import com.peltevio.model.Upgrade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpgradeListener implements DialogInterface.OnClickListener {
	private Activity context;
	private Upgrade mUpgrade;
	private String url = null;
	private ProgressDialog pd;
	private Handler uiHandler = new Handler();

	public UpgradeListener(Activity context, Upgrade upgrade) {
		this.context = context;
		this.mUpgrade = upgrade;
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setCancelable(false);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The URL is captured at click time; the worker returns immediately if it is null.
		url = mUpgrade.getDownloadUrl();
		pd.show();
		new UpgradeThread().start();
	}

	class UpgradeThread extends Thread {
		private int curLength;

		@Override
		public void run() {
			if (url == null) {
				return;
			}
			URLConnection conn = null;
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				conn = new URL(url).openConnection();
				String name = MD5.getMD5(mUpgrade.getVersionName());
				final File apkPath = new File(Dir.getDownload(), name + ".apk");
				fos = new FileOutputStream(apkPath);
				is = conn.getInputStream();
				// The progress maximum is the server's declared length, which URLConnection
				// reports as -1 when unknown.
				int total = conn.getContentLength();
				pd.setMax(total);
				int length = -1;
				byte[] buffer = new byte[1024];
				while ((length = is.read(buffer)) != -1) {
					fos.write(buffer, 0, length);
					curLength += length;
					// Each chunk of up to 1024 bytes posts an update that reads curLength when it
					// runs, so it shows the running total at that moment rather than at posting.
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							pd.setProgress(curLength);
						}
					});
				}
				fos.flush();
				fos.close();
				is.close();
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						Util.installAPK(context, apkPath.toString());
					}
				});
			} catch (Exception e) {
				try {
					if (fos != null)
						fos.close();
					if (is != null)
						is.close();
				} catch (IOException e1) {
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						Util.showToast(context, "下载出错，请至PostWallpaper官方网站下载", Toast.LENGTH_SHORT);
					}
				});
			}
			super.run();
		}
	}
}
