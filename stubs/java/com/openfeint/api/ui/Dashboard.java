// Stand-in for OpenFeint's dashboard screens, which are not rebuilt: opening one tells the delegate.
package com.openfeint.api.ui;

import com.openfeint.api.OpenFeint;

public final class Dashboard {
    private Dashboard() {
    }

    public static void openAchievements() {
        OpenFeint.dashboardAppeared();
    }
}
