/*
 * Checks the licence, makes sure every expansion archive is present, and then opens the game
 * screen. onCreate shows one status text and asks LicenseChecker. allow() leads to onLicensed, and
 * dontAllow() leads to a message whose button closes the activity. onLicensed walks
 * getDownloadPackages() in order and stops at the first package that is not delivered, showing its
 * name. Once all are delivered, a worker thread unzips each package marked for it. The UI thread
 * opens getActivityClass() only after every such unzip has returned true.
 */
package com.evsavex.anotherworld.downloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.evsavex.anotherworld.R;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Launcher base. Checks the licence first; behind it, makes sure every expansion package is in
 * the OBB folder, has the missing ones fetched, unzips those marked for it into the external files
 * folder (where the game reads OGG/ and DAT/), then opens getActivityClass().
 */
public abstract class DownloadActivity extends Activity {
	/**
	 * The activity's only view, reused for every progress message; it is written from the UI
	 * thread only.
	 */
	private TextView statusText;

	public abstract DownloadType getDownloadType();

	public abstract DownloadPackage[] getDownloadPackages();

	/**
	 * Started with a plain Intent once every package is in place and unzipped.
	 */
	public abstract Class getActivityClass();

	/**
	 * 0 for none.
	 */
	public abstract int getBackgroundResource();

	/**
	 * Passed with the salt straight to LicenseChecker; the answer reaches this class only through
	 * the callback built in onCreate.
	 */
	public abstract String getLicenseKey();

	public abstract byte[] getLicenseSalt();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		statusText = new TextView(this);
		statusText.setGravity(Gravity.CENTER);
		// The same resource id is asked for twice: once for the test and once for the call.
		if (getBackgroundResource() != 0)
			statusText.setBackgroundResource(getBackgroundResource());
		setContentView(statusText);

		// The callback is the only way onward: nothing past this point runs until allow() or
		// dontAllow() is called.
		new LicenseChecker(this, getLicenseKey(), getLicenseSalt()).checkAccess(new LicenseCheckerCallback() {
			@Override
			public void allow() {
				onLicensed();
			}

			@Override
			public void dontAllow() {
				// Nothing else happens: closing the message closes the game.
				new AlertDialog.Builder(DownloadActivity.this)
					.setMessage(R.string.download_not_licensed)
					.setCancelable(false)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.show();
			}
		});
	}

	/**
	 * Runs once the licence is granted.
	 */
	void onLicensed() {
		// The array is captured final so the worker thread below walks the same packages that were
		// checked here.
		final DownloadPackage[] packages = getDownloadPackages();
		for (DownloadPackage downloadPackage : packages) {
			// Delivery means the OBB file exists at exactly its declared size, so a half-written
			// file counts as missing.
			if (!downloadPackage.isDelivered(this, getObbDir())) {
				statusText.setText(getString(R.string.download_fetching, downloadPackage.getName()));
				// Only the Internal type starts a service here; for any other type the status text
				// is all that happens.
				if (getDownloadType() == DownloadType.Internal) {
					try {
						// The launch intent is handed on so the service can point back at this
						// activity; a missing package name is only printed.
						DownloaderClientMarshaller.startDownloadServiceIfRequired(this, getIntent(), AWDownloaderService.class);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
				// Later packages are not checked and the game is not opened from this call.
				return;
			}
		}
		// Unzipping tens of megabytes is kept off the main thread.
		new Thread(new Runnable() {
			public void run() {
				for (DownloadPackage downloadPackage : packages) {
					// Packages without the unzip flag are skipped. The first failed unzip ends the
					// thread, so the game screen is never opened.
					if (downloadPackage.isUnzip() && !unzip(downloadPackage))
						return;
				}
				// startActivity and finish must run on the UI thread, while the loop above runs on
				// the worker.
				runOnUiThread(new Runnable() {
					public void run() {
						startActivity(new Intent(DownloadActivity.this, getActivityClass()));
						// Finishing takes the launcher off the back stack, so Back from the game
						// does not return here.
						finish();
					}
				});
			}
		}).start();
	}

	/**
	 * Entries already there at their size are kept, so a second launch does not write them again.
	 */
	private boolean unzip(final DownloadPackage downloadPackage) {
		// unzip runs on the worker thread, so the status text is posted to the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				statusText.setText(getString(R.string.download_unpacking, downloadPackage.getName()));
			}
		});
		File archive = downloadPackage.getFile(this, getObbDir());
		// Entries land under the app's external files folder, keeping their paths from the
		// archive, e.g. OGG/menu.ogg.
		File target = getExternalFilesDir(null);
		// One 64 KiB buffer is shared by every entry of this archive.
		byte[] buffer = new byte[64 * 1024];
		try {
			ZipFile zip = new ZipFile(archive);
			try {
				Enumeration<? extends ZipEntry> entries = zip.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					File out = new File(target, entry.getName());
					if (entry.isDirectory()) {
						out.mkdirs();
						continue;
					}
					// A file of a different size, such as one cut short by an earlier failure, is
					// written again from the start.
					if (out.isFile() && out.length() == entry.getSize())
						continue;
					// Parent folders are made even when the archive lists no directory entry for
					// them, or lists it later.
					out.getParentFile().mkdirs();
					InputStream in = zip.getInputStream(entry);
					OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
					try {
						int n;
						while ((n = in.read(buffer)) > 0)
							os.write(buffer, 0, n);
					} finally {
						// The output is closed first so its buffer is flushed before the input
						// stream is released.
						os.close();
						in.close();
					}
				}
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			// Any read or write error aborts the whole archive and leaves it in place, so the next
			// launch can try again.
			Log.e("AnotherWorld", "Unzip of " + archive + " failed", e);
			return false;
		}
		// The archive is removed only after a full unzip; a failed delete is logged and still
		// counts as success.
		if (downloadPackage.isDeleteAfterUnzip() && !archive.delete())
			Log.e("AnotherWorld", "Delete of " + archive + " failed");
		return true;
	}
}
