// Stand-in for the OpenFeint sign-in and achievements service: plain and in memory. The player approves
// or declines the service; a login needs approval and a network, signs in one local player and tells
// the delegate.
package com.openfeint.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.openfeint.api.resource.CurrentUser;

public final class OpenFeint {
    private static final String LOCAL_PLAYER = "Player";

    private static Context context;
    private static OpenFeintDelegate delegate;
    private static boolean approved;
    private static CurrentUser currentUser;

    private OpenFeint() {
    }

    public static void initialize(Context ctx, OpenFeintDelegate openFeintDelegate) {
        context = ctx.getApplicationContext();
        delegate = openFeintDelegate;
    }

    public static void userApprovedFeint() {
        approved = true;
    }

    /**
     * Declining also signs the player out.
     */
    public static void userDeclinedFeint() {
        approved = false;
        if (currentUser != null) {
            CurrentUser user = currentUser;
            currentUser = null;
            if (delegate != null) delegate.userLoggedOut(user);
        }
    }

    public static boolean isNetworkConnected() {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void login() {
        if (!approved || currentUser != null || !isNetworkConnected()) return;
        currentUser = new CurrentUser(LOCAL_PLAYER);
        if (delegate != null) delegate.userLoggedIn(currentUser);
    }

    public static boolean isUserLoggedIn() {
        return currentUser != null;
    }

    public static CurrentUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Used by Dashboard: the service's screens are not rebuilt, so showing one only tells the delegate.
     */
    public static void dashboardAppeared() {
        if (delegate != null) delegate.onDashboardAppear();
    }
}
