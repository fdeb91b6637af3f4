/*
 * Installs game data packages in a background AsyncTask. Each registered GamePackage whose marker
 * file is absent from the app's external files directory is downloaded over HTTP, or taken from
 * the APK or raw resources, then MD5-checked, unpacked from zip and finished by writing its
 * marker. doInBackground drives these steps in that order through the shared currentPackage field,
 * which each step method reads, so the steps must only be called once that field is set. Progress
 * and failures go to the optional GameInstallerProgressListener, and onPostExecute reports whether
 * any package needed installing.
 */
package com.evsavex.anotherworld.installer;

import ADpagzV.Cku7NwEyBO;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import com.evsavex.anotherworld.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class GameInstaller extends AsyncTask<String, String, String> {
	/**
	 * Error codes passed to onPackageError, one per failing step of doInBackground: download,
	 * verify, unpack and finish (marker creation).
	 */
	public static final int GAME_INSTALLER_ERROR_DOWNLOAD = 1;
	public static final int GAME_INSTALLER_ERROR_VERIFY = 2;
	public static final int GAME_INSTALLER_ERROR_UNPACK = 3;
	public static final int GAME_INSTALLER_ERROR_FINISH = 4;

	protected Context context;

	private GameInstallerProgressListener listener;
	private ArrayList<GamePackage> packages;
	/**
	 * The package that the step methods act on; it is set by the loops in doInBackground and
	 * checkGameInstallation and keeps pointing at the last package they visited.
	 */
	protected GamePackage currentPackage;

	/**
	 * Install target on external storage, <storage>/Android/data/<package>/files; extracted
	 * entries, markers and downloaded archives are all placed here.
	 */
	private String gameDirectory = null;
	private String apkExpansionDir = null;

	/**
	 * Stream read by the stand-alone unpack loop, pointed at standAloneIs1 through standAloneIs4
	 * in turn; unpackCurrentPackage opens those four from raw resources.
	 */
	protected InputStream standAloneIs = null;
	protected InputStream standAloneIs1 = null;
	protected InputStream standAloneIs2 = null;
	protected InputStream standAloneIs3 = null;
	protected InputStream standAloneIs4 = null;
	
	/**
	 * Set once any package lacks its marker, so the listener can tell a real install from a run
	 * that only found everything present.
	 */
	private boolean bInstallOccured;

	public GameInstaller(Context context, GameInstallerProgressListener listener) {
		this.context = context;
		this.listener = listener;

		this.packages = new ArrayList<GamePackage>(10);

		this.currentPackage = null;

		this.gameDirectory = Environment.getExternalStorageDirectory()
				+ "/Android/data/" + context.getPackageName() + "/files";
		this.apkExpansionDir = Environment.getExternalStorageDirectory()
				+ "/Android/obb/" + context.getPackageName();

		this.bInstallOccured = false;
	}

	// -----------------------------------------------------------------------------

	public boolean isOnline() {
		// Returns false when there is no active network at all, otherwise the connected state of
		// the active one.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		if (ni == null) {
			return false;
		}
		return ni.isConnected();
	}

	// -----------------------------------------------------------------------------

	public boolean isSpaceAvailable(int MB) {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getAbsolutePath());
		// Both sides are widened to long before multiplying, so sizes of 2 GB or more do not
		// overflow int; for example 4096 MB is 4,294,967,296 bytes, past Integer.MAX_VALUE.
		long bytesAvailable = (long) stat.getFreeBlocks() * stat.getBlockSize();
		return ((long) MB * 1024 * 1024 <= bytesAvailable);
	}

	// -----------------------------------------------------------------------------

	public void addPackage(GamePackage gp) {
		// Null packages are ignored; duplicates are kept and processed once per add, in order.
		if (packages != null && gp != null) {
			packages.add(gp);
		}
	}

	// -----------------------------------------------------------------------------

	public final boolean checkSdCard() {
		String state = Environment.getExternalStorageState();

		// Only a mounted medium counts as usable; every other state, read-only included, is passed
		// as its raw string to onSdCardError and yields false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// We can read and write the media
			return true;
		} else if (state.equals(Environment.MEDIA_UNMOUNTED)

		|| state.equals(Environment.MEDIA_REMOVED)) {
			if (listener != null)
				listener.onSdCardError(state);
			return false;
		} else if (state.equals(Environment.MEDIA_BAD_REMOVAL)) {
			if (listener != null)
				listener.onSdCardError(state);
			return false;
		} else if (state.equals(Environment.MEDIA_CHECKING)) {
			if (listener != null)
				listener.onSdCardError(state);
			return false;
		} else if (state.equals(Environment.MEDIA_SHARED)) {
			if (listener != null)
				listener.onSdCardError(state);
			return false;
		} else {
			if (listener != null)
				listener.onSdCardError(state);
			return false;
		}
	}

	// -----------------------------------------------------------------------------

	public boolean checkCurrentPackage() {
		if (currentPackage == null)
			return false;

		// A package counts as installed when its CRC-based marker exists as a regular file in
		// gameDirectory; the unpacked contents themselves are not checked.
		File f = new File(gameDirectory, currentPackage.getMarker());
		if (f.exists() == false || f.isFile() == false)
			return false;

		return true;
	}

	// -----------------------------------------------------------------------------

	public boolean downloadCurrentPackage() {
		// Packages from the APK or bundled resources need no download: their full path is the file
		// name as given, and success is reported at once.
		if (currentPackage.getUrl().equals("APK")) {
			currentPackage.setFullPath(currentPackage.getFile());
			return true;
		} else if (currentPackage.getUrl().equals("STAND_ALONE")) {
			currentPackage.setFullPath(currentPackage.getFile());
			return true;
		} else {
			currentPackage.setFullPath(gameDirectory + "/"
					+ currentPackage.getFile());
		}

		BasicHttpParams httpParameters = new BasicHttpParams();

		// Both connecting and waiting for data time out after 20 seconds.
		int timeoutConnection = 20000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);

		int timeoutSocket = 20000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient client = new DefaultHttpClient(httpParameters);

		HttpGet request = new HttpGet(currentPackage.getUrl());

		File f = new File(currentPackage.getFullPath());

		// Parent directories and an empty file are created before the request, so failing to
		// create them ends the download before any network traffic.
		if (!f.exists()) {
			try {
				new File(f.getParent()).mkdirs();
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		try {
			HttpResponse response = client.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 fails the download without writing to the file.
			if (statusCode != HttpStatus.SC_OK) {
				Log.e("FileDownloader", "Error " + statusCode
						+ " while retrieving " + currentPackage.getUrl());
				return false;
			}

			HttpEntity entity = response.getEntity();

			if (entity != null) {
				InputStream inputStream = null;
				FileOutputStream out = null;
				long total = 0;
				try {
					long contLength = entity.getContentLength();
					// The body is streamed only when Cku7NwEyBO.LtfguNhyj74BSYzD0(f) differs from
					// the entity's reported content length; when they match, the existing file is
					// kept and the method still returns true.
					if (Cku7NwEyBO.LtfguNhyj74BSYzD0(f) != contLength) {

						inputStream = entity.getContent();

						BufferedInputStream in = new BufferedInputStream(
								inputStream);

						// Reads in chunks of up to 512 KB; after each chunk the listener receives
						// the running byte total cast to int.
						byte[] buff = new byte[512 * 1024];
						int len;

						out = new FileOutputStream(f);

						do {
							len = in.read(buff, 0, buff.length);

							if (len > 0) {
								total += len;
								out.write(buff, 0, len);
								if (listener != null)
									listener.onPackageDownload((int) total);
							}
							// Cancellation is checked once per chunk; returning here still runs
							// the finally block, which closes both streams.
							if (isCancelled()) {
								return false;
							}
						} while (len != -1);
						in.close();
						out.flush();
						out.close();
					}

				} finally {
					// Runs on every exit, including cancellation and exceptions; the entity is
					// consumed only when its content stream was opened.
					if (out != null)
						out.close();
					if (inputStream != null) {
						inputStream.close();
						entity.consumeContent();
					}
				}
				System.gc();
			}
		} catch (IOException e) {
			// Each failure aborts the request to release the connection, logs the URL and returns
			// false, which doInBackground reports as GAME_INSTALLER_ERROR_DOWNLOAD.
			request.abort();
			Log.e("FileDownloader",
					"I/O error while retrieving file from "
							+ currentPackage.getUrl(), e);
			return false;
		} catch (IllegalStateException e) {
			request.abort();
			Log.e("FileDownloader",
					"Incorrect URL: " + currentPackage.getUrl());
			return false;
		} catch (Exception e) {
			request.abort();
			Log.e("FileDownloader",
					"Error while retrieving file from "
							+ currentPackage.getUrl(), e);
			return false;
		}
		return true;
	}

	// -----------------------------------------------------------------------------

	public boolean unpackCurrentPackage() {
		if (currentPackage == null)
			return false;

		// The four raw-resource archives are opened only for the stand-alone package named
		// aw_resources.zip; for any other package the stream fields stay as they were.
		if (currentPackage.getUrl().equals("STAND_ALONE")
				&& currentPackage.getFile().equals("aw_resources.zip")) {
			standAloneIs1 = this.context.getResources().openRawResource(
					R.raw.aw_resources);
			standAloneIs2 = this.context.getResources().openRawResource(
					R.raw.aw_resources2);
			standAloneIs3 = this.context.getResources().openRawResource(
					R.raw.aw_resources3);
			standAloneIs4 = this.context.getResources().openRawResource(
					R.raw.aw_resources4);
		}

		// Packages marked not to unpack succeed here with nothing extracted.
		if (!currentPackage.getUnpack())
			return true;

		String src = currentPackage.getFullPath();

		try {
			int count = 0;

			// An initial zero-percent progress is sent before any entry is read.
			if (listener != null)
				listener.onPackageUnpack("", 0);

			// Downloaded and APK packages are read from the zip at their full path; stand-alone
			// packages come from the four raw streams instead.
			if (!currentPackage.getUrl().equals("STAND_ALONE")) {
				ZipFile zipFile = new ZipFile(src);
				Enumeration<? extends ZipEntry> e = zipFile.entries();

				// Counts every entry, directories and files alike, as the progress denominator;
				// current runs across both passes and so reaches count at the end, e.g. 3 entries
				// done out of 12 reports 25.
				while (e.hasMoreElements()) {
					e.nextElement();
					count++;
				}
				zipFile.close();

				FileInputStream fis = new FileInputStream(src);
				BufferedInputStream bis = new BufferedInputStream(fis);
				ZipInputStream zis = new ZipInputStream(bis);

				ZipEntry ze;

				int current = 0;

				// First pass handles only directory entries, creating each with a MediaStore
				// ignore file inside so media scanning skips it.
				try {
					while ((ze = zis.getNextEntry()) != null) {
						if (ze.isDirectory()) {
							current++;

							String name = ze.getName();

							if (listener != null)
								listener.onPackageUnpack(name, current * 100
										/ count);

							File d = new File(gameDirectory + "/" + name);
							if (!isInsideGameDirectory(d))
								continue;
							d.mkdirs();

							File no_media = null;
							no_media = new File(d, MediaStore.MEDIA_IGNORE_FILENAME);
							no_media.createNewFile();
							
							if (isCancelled())
								return false;
						}
					}
				} catch (IOException e1) {
					// An I/O error in the directory pass is only printed; the file pass still
					// runs.
					e1.printStackTrace();
				}

				zis.close();
				// ZipInputStream cannot rewind, so the archive is reopened for the second pass,
				// which writes the file entries.
				fis = new FileInputStream(src);
				bis = new BufferedInputStream(fis);
				zis = new ZipInputStream(bis);

				byte data[] = new byte[256 * 1024];

				while ((ze = zis.getNextEntry()) != null) {
					if (ze.isDirectory()) {
						continue;
					}

					current++;

					String name = ze.getName();

					// For an APK only entries under assets/ are extracted; they keep that prefix
					// and so land in gameDirectory/assets/.
					if (currentPackage.getUrl().equals("APK")) {
						if (!name.startsWith("assets/"))
							continue;
					}

					// The listener gets only the last path segment, e.g. data/level1.bin is shown
					// as level1.bin.
					String sname = name;
					int pos = name.lastIndexOf('/');
					if (pos != -1) {
						sname = name.substring(pos + 1);
					}

					if (listener != null)
						listener.onPackageUnpack(sname, current * 100 / count);

					if (isCancelled())
						return false;

					File file = new File(gameDirectory + "/" + name);
					// Entries whose canonical path falls outside gameDirectory, such as names
					// containing ../, are skipped rather than written.
					if (!isInsideGameDirectory(file))
						continue;
					// An existing file is kept when Cku7NwEyBO.LtfguNhyj74BSYzD0 on it equals the
					// entry's declared size, otherwise it is deleted and rewritten;
					// ZipEntry.getSize returns -1 when the size is unknown.
					if (file.exists()) {
						if (Cku7NwEyBO.LtfguNhyj74BSYzD0(file) == ze.getSize()) {
							continue;
						} else {
							file.delete();
						}
					}
					// Parents are created here as well, since the directory pass only makes
					// directories that have their own entry.
					if (file.getParentFile() != null
							&& !file.getParentFile().exists())
						file.getParentFile().mkdirs();

					file.createNewFile();
					FileOutputStream fout = new FileOutputStream(gameDirectory
							+ "/" + name);
					BufferedOutputStream bos = new BufferedOutputStream(fout,
							64 * 1024);
					int b;

					// Copies until read returns -1, which ZipInputStream does at the end of the
					// current entry.
					while ((b = zis.read(data)) != -1) {
						bos.write(data, 0, b);
					}
					bos.flush();
					fout.flush();
					bos.close();
					fout.close();
					zis.closeEntry();

					if (isCancelled())
						return false;

				}
				zis.close();
			} else {
				// Each of the four resource archives is read in three passes, counting entries,
				// then creating directories, then writing files, with reset() rewinding the stream
				// before each later pass.
				for (int i = 1; i <= 4; ++i) {
					try {
						if (i == 1) {
							standAloneIs = standAloneIs1;
						}
						if (i == 2) {
							standAloneIs = standAloneIs2;
						}
						if (i == 3) {
							standAloneIs = standAloneIs3;
						}
						if (i == 4) {
							standAloneIs = standAloneIs4;
						}
						ZipInputStream zisCounter = new ZipInputStream(
								new BufferedInputStream(standAloneIs));
						int count2 = 0;
						
						// count2 is per archive, so progress restarts from zero for each of the
						// four; like count it includes directory entries.
						while (zisCounter.getNextEntry() != null) {
							count2++;
						}
						standAloneIs.reset();
						ZipInputStream zis = new ZipInputStream(new BufferedInputStream(
								standAloneIs));

						ZipEntry ze;

						// current is shared by the directory and file passes of this archive.
						int current = 0;

						try {
							while ((ze = zis.getNextEntry()) != null) {
								if (ze.isDirectory()) {
									current++;

									String name = ze.getName();

									if (listener != null)
										listener.onPackageUnpack(name, current * 100/ count2);
									
									File d = new File(gameDirectory + "/" + name);
									if (!isInsideGameDirectory(d))
										continue;
									d.mkdirs();
									
									File no_media = new File(d, MediaStore.MEDIA_IGNORE_FILENAME);
									no_media.createNewFile();
									
									if (isCancelled())
										return false;
								}
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						standAloneIs.reset();
						zis = new ZipInputStream(new BufferedInputStream(standAloneIs));
						
						byte data[] = new byte[256 * 1024];
						
						while ((ze = zis.getNextEntry()) != null) {
							if (ze.isDirectory()) {
								continue;
							}
							
							current++;
							
							String name = ze.getName();
							
							if (currentPackage.getUrl().equals("APK")) {
								if (!name.startsWith("assets/"))
									continue;
							}
							
							String sname = name;
							int pos = name.lastIndexOf('/');
							if (pos != -1) {
								sname = name.substring(pos + 1);
							}
							
							if (listener != null)
								listener.onPackageUnpack(sname, current * 100/ count2);
							
							if (isCancelled())
								return false;
							
							File file = new File(gameDirectory + "/" + name);
							if (!isInsideGameDirectory(file))
								continue;
							// This pass creates no parent directories, so each file's directory
							// must come from a directory entry handled in the pass above.
							if (file.exists()) {
								if (Cku7NwEyBO.LtfguNhyj74BSYzD0(file) == ze.getSize()) {
									continue;
								} else {
									file.delete();
								}
							}
							
							file.createNewFile();
							FileOutputStream fout = new FileOutputStream(
									gameDirectory + "/" + name);
							BufferedOutputStream bos = new BufferedOutputStream(fout,
									64 * 1024);
							int b;
							
							while ((b = zis.read(data)) != -1) {
								
								bos.write(data, 0, b);
								
							}
							bos.flush();
							fout.flush();
							bos.close();
							fout.close();
							zis.closeEntry();
							
							if (isCancelled())
								return false;
						}
						zis.close();
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
				}
			}
		} catch (IOException io) {
			io.printStackTrace();
			return false;
		}
		// A cancellation that arrives after the last entry still turns the result into failure.
		return !isCancelled();
	}

	// -----------------------------------------------------------------------------

	private boolean isInsideGameDirectory(File file) throws IOException {
		// Compares canonical paths, which resolve .. and symbolic links; the base itself counts as
		// inside, and the separator suffix keeps a sibling such as files2 from matching files.
		String base = new File(gameDirectory).getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.equals(base) || path.startsWith(base + File.separator);
	}

	// -----------------------------------------------------------------------------

	public boolean finishCurrentPackage() {
		// createNewFile returns false when the marker already exists, which doInBackground reports
		// as GAME_INSTALLER_ERROR_FINISH; an exception also leaves res false.
		boolean res = false;
		File marker = new File(gameDirectory, currentPackage.getMarker());
		try {
			res = marker.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (currentPackage.getUnpack()) {
			try {
				new File(gameDirectory, currentPackage.getFile()).delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	// -----------------------------------------------------------------------------

	public boolean verifyCurrentPackage() {
		if (currentPackage == null)
			return false;

		// A package with no MD5, null or empty, passes without reading the file.
		if (currentPackage.getMD5() == null || currentPackage.getMD5().isEmpty())
			return true;

		try {
			File indexFile = new File(gameDirectory + "/"
					+ currentPackage.getFile());

			if (!indexFile.exists())
				return false;

			InputStream is = new FileInputStream(indexFile);

			// Create byte array to read data in chunks
			byte[] byteArray = new byte[64 * 1024];
			int bytesCount = 0;

			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance("MD5");

			// Reads 64 KB at a time until read returns -1, feeding the digest only the bytes
			// actually read.
			while (bytesCount != -1) {
				bytesCount = is.read(byteArray, 0, 64 * 1024);
				if (bytesCount != -1)
					digest.update(byteArray, 0, bytesCount);
			}
			is.close();

			// Get the hash's bytes
			byte[] bytes = digest.digest();

			// This bytes[] has bytes in decimal format;
			// Convert it to hexadecimal format
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				sb.append(Integer.toHexString(bytes[i] & 0xff));
			}

			// Get complete hash in hex format
			String checkSum = sb.toString();
			// Comparison ignores case, so upper- or lower-case hex in the package definition both
			// match.
			if (!checkSum.equalsIgnoreCase(currentPackage.getMD5())) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	// -----------------------------------------------------------------------------

	private final void createRequiredDirectories()
	{
		// mkdir creates only the last path segment, so each level of Android/data/<package>/files
		// is made in turn from the top.
		File path = new File(Environment.getExternalStorageDirectory()
				+ "/Android");

		if (path.exists() == false) {
			path.mkdir();
		}

		path = new File(Environment.getExternalStorageDirectory()
				+ "/Android/data");

		if (path.exists() == false) {
			path.mkdir();
		}

		path = new File(Environment.getExternalStorageDirectory()
				+ "/Android/data/" + context.getPackageName());

		if (path.exists() == false) {
			path.mkdir();
		}

		path = new File(Environment.getExternalStorageDirectory()
				+ "/Android/data/" + context.getPackageName() + "/files");

		if (path.exists() == false) {
			path.mkdir();
		}
	}

	/**
	 * Creates the directories, then succeeds only if every registered package has its marker; it
	 * stops at the first missing one, leaving currentPackage set to it.
	 */
	public final boolean checkGameInstallation()
	{
		createRequiredDirectories();
		
		for (Iterator<GamePackage> i = packages.iterator(); i.hasNext();) {
			currentPackage = i.next();

			if (checkCurrentPackage() == false)
				return false;
		}
		
		return true;
	}

	@Override
	protected String doInBackground(String... params) {
		createRequiredDirectories();
		
		// An ignore file at the top of gameDirectory hides the whole game data tree from media
		// scanning; failure to create it is only printed.
		File noMediaFile = new File(gameDirectory, MediaStore.MEDIA_IGNORE_FILENAME);
		
		try {
	        if (noMediaFile != null && noMediaFile.exists() == false)
			    noMediaFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Each package goes through begin, marker check, space check, download, verify, unpack and
		// finish in that order; the first failing step reports its error code and ends the task
		// with null, leaving later packages untouched.
		for (Iterator<GamePackage> i = packages.iterator(); i.hasNext();) {
			currentPackage = i.next();

			if (listener != null)
				listener.onPackageBegin(currentPackage.getName(),
						currentPackage.getSize());

			if (isCancelled())
				return null;

			// Packages that already have a marker are skipped entirely; any package without one
			// marks the run as an install.
			if (checkCurrentPackage() == false) {
				bInstallOccured = true;
				if (isCancelled())
					return null;

				if (isCancelled())
					return null;

				// Required space in whole MB, rounded down, doubled when the archive is also
				// unpacked: a 150,000,000-byte package needs 143 MB, or 286 MB with unpacking;
				// packages under 1 MB need 0 MB and always pass.
				int required_space = currentPackage.getSize() / 1024 / 1024;

				if (currentPackage.getUnpack())
					required_space *= 2;

				if (!isSpaceAvailable(required_space)) {
					if (listener != null)
						listener.onNoFreeSpaceError(required_space);
					return null;
				}

				if (downloadCurrentPackage() == false) {
					if (listener != null)
						listener.onPackageError(currentPackage.getName(),
								GAME_INSTALLER_ERROR_DOWNLOAD);
					return null;
				}

				if (isCancelled())
					return null;

				if (verifyCurrentPackage() == false) {
					if (listener != null)
						listener.onPackageError(currentPackage.getName(),
								GAME_INSTALLER_ERROR_VERIFY);
					return null;
				}

				if (isCancelled())
					return null;

				if (unpackCurrentPackage() == false) {
					if (listener != null)
						listener.onPackageError(currentPackage.getName(),
								GAME_INSTALLER_ERROR_UNPACK);
					return null;
				}

				if (isCancelled())
					return null;

				if (finishCurrentPackage() == false) {
					if (listener != null)
						listener.onPackageError(currentPackage.getName(),
								GAME_INSTALLER_ERROR_FINISH);
					return null;
				}
			}
		}
		// After success the list is emptied, so a later checkGameInstallation on this object
		// returns true without checking anything.
		packages.clear();

		return "OK";
	}

	/**
	 * AsyncTask calls this on the UI thread after doInBackground returns, for success and for step
	 * failures alike; after cancellation it calls onCancelled instead, so no finish callback is
	 * sent.
	 */
	@Override
	protected void onPostExecute(String result) {
		if (listener != null)
			listener.onInstallFinished(bInstallOccured);
	}
}
