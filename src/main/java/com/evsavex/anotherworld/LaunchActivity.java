/*
 * Subclasses DownloadActivity and answers each of its configuration getters with a constant, so
 * the class only fixes the values the superclass asks for and holds no state or logic of its own.
 */
package com.evsavex.anotherworld;

import com.evsavex.anotherworld.downloader.DownloadActivity;
import com.evsavex.anotherworld.downloader.DownloadPackage;
import com.evsavex.anotherworld.downloader.DownloadType;

/**
 * Download settings for DownloadActivity: one package, the internal download type, and
 * EvsaVexLogoActivity as the activity class.
 */
public final class LaunchActivity extends DownloadActivity {

    @Override
    public DownloadType getDownloadType() {
        return DownloadType.Internal;
    }

    @Override
    public DownloadPackage[] getDownloadPackages() {
        return new DownloadPackage[] { new DownloadPackage(true, 46, 53389552L, "main.zip", true, false) };
    }

    @Override
    public Class getActivityClass() {
        // The class itself is returned rather than an instance.
        return EvsaVexLogoActivity.class;
    }

    @Override
    public int getBackgroundResource() {
        return 0;
    }

    @Override
    public String getLicenseKey() {
        return "YOUR_LICENSE_PUBLIC_KEY";
    }

    @Override
    public byte[] getLicenseSalt() {
        return null;
    }
}
