package com.evsavex.anotherworld.downloader;

/**
 * How the expansion packages are fetched. Internal: by the app's own downloader service,
 * AWDownloaderService.
 */
public enum DownloadType {
	Internal
}
