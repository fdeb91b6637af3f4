// Stand-in for the expansion downloader library's client side: it starts the app's downloader service.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class DownloaderClientMarshaller {
    private DownloaderClientMarshaller() {
    }

    /**
     * notificationClient is the activity to come back to once the download is done.
     * NameNotFoundException: the app's own package is not installed.
     */
    public static void startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        context.startService(new Intent(context, serviceClass));
    }
}
