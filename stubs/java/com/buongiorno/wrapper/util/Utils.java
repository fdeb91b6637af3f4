// Stand-in for the distribution wrapper's Utils: the package info is left as the platform gives it.
package com.buongiorno.wrapper.util;

import android.content.pm.PackageInfo;

public final class Utils {
    private Utils() {
    }

    public static void filterPackageInfo(PackageInfo info) {
    }
}
