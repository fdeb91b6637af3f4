/*
 * Callbacks through which an installer reports per-package progress, step failures, storage and
 * free-space problems, and the end of installation.
 */
package com.evsavex.anotherworld.installer;

public interface GameInstallerProgressListener {
	void onPackageBegin(String name, int size);
	void onPackageDownload(int progress);
	void onPackageVerify();
	void onPackageUnpack(String file, int progress);
	void onPackageDone(String name);
	void onPackageError(String name, int error);
	void onSdCardError(String state);
	void onNoFreeSpaceError(int MB);
	void onNoInternetError();
	void onInstallFinished(boolean result);
}
