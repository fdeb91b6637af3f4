// Stand-in for the licence check's answer: allow or refuse.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow();

    void dontAllow();
}
