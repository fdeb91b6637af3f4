// Stand-in for the store's licence check. It takes the app's key and salt and answers through the
// callback on the main thread. The licence server it stands in for cannot be had here: it refuses
// every request, whatever the key and salt.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class LicenseChecker {
    private final String packageName;
    private final String publicKey;
    private final byte[] salt;

    public LicenseChecker(Context context, String publicKey, byte[] salt) {
        this.packageName = context.getPackageName();
        this.publicKey = publicKey;
        this.salt = salt;
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        Log.i("LicenseChecker", "Licence asked for " + packageName + " (key " + publicKey.length()
                + " chars, salt " + (salt == null ? 0 : salt.length) + " bytes): refused");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow();
            }
        });
    }
}
