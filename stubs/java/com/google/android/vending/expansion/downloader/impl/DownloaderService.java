// Stand-in for the expansion downloader library's service. Started, it asks the licence check with
// the app's key and salt before any download; the licence server stand-in refuses, so nothing is
// downloaded and the service stops.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

public abstract class DownloaderService extends Service {

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    /**
     * The receiver that restarts this service from an alarm.
     */
    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new LicenseChecker(this, getPublicKey(), getSALT()).checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow() {
                // No download server stands behind this stand-in.
                Log.i("DownloaderService", "Licensed, but no download server is here");
                stopSelf(startId);
            }

            @Override
            public void dontAllow() {
                Log.i("DownloaderService", "Not licensed: nothing is downloaded");
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }
}
