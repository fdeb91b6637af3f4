// Stand-in for OpenFeint's delegate: the sign-in service calls it on login, logout and when its dashboard shows.
package com.openfeint.api;

import android.content.Context;

import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.User;

public abstract class OpenFeintDelegate {
    public void onDashboardAppear() {
    }

    public void onDashboardDisappear() {
    }

    /**
     * true when the game shows its own approval screen instead of the service's.
     */
    public boolean showCustomApprovalFlow(Context ctx) {
        return false;
    }

    public void userLoggedIn(CurrentUser user) {
    }

    public void userLoggedOut(User user) {
    }
}
