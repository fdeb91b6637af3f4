package com.evsavex.anotherworld.downloader;

import android.content.Context;

import java.io.File;

/**
 * One expansion file of the game data, as the store delivers it into the app's OBB folder.
 */
public class DownloadPackage {
	private final boolean main;
	private final int version;
	private final long size;
	private final String name;
	private final boolean unzip;
	private final boolean deleteAfterUnzip;

	/**
	 * @param main the main expansion file, or else the patch
	 * @param version the app version the file was published with
	 * @param size its size in bytes
	 * @param name the name shown to the player while it is fetched or unpacked
	 * @param unzip whether it is unzipped into the external files folder
	 * @param deleteAfterUnzip whether the archive is deleted once unzipped
	 */
	public DownloadPackage(boolean main, int version, long size, String name, boolean unzip, boolean deleteAfterUnzip) {
		this.main = main;
		this.version = version;
		this.size = size;
		this.name = name;
		this.unzip = unzip;
		this.deleteAfterUnzip = deleteAfterUnzip;
	}

	/**
	 * The store's expansion file name, e.g. "main.46.com.evsavex.anotherworld.obb", in the given
	 * folder.
	 */
	public File getFile(Context ctx, File folder) {
		return new File(folder, (main ? "main" : "patch") + "." + version + "." + ctx.getPackageName() + ".obb");
	}

	/**
	 * A file of another size is taken for a partial or stale download.
	 */
	public boolean isDelivered(Context ctx, File folder) {
		File file = getFile(ctx, folder);
		return file.isFile() && file.length() == size;
	}

	public String getName() {
		return name;
	}

	public boolean isUnzip() {
		return unzip;
	}

	public boolean isDeleteAfterUnzip() {
		return deleteAfterUnzip;
	}
}
