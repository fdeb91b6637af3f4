// Stand-in for OpenFeint's achievement: an unlock needs a signed-in player and is remembered by id
// for as long as the process lives.
package com.openfeint.api.resource;

import com.openfeint.api.OpenFeint;

import java.util.HashSet;
import java.util.Set;

public class Achievement {
    private static final Set<String> unlocked = new HashSet<String>();

    private final String resourceID;

    public abstract static class UnlockCB {
        /**
         * newUnlock is false when the id was already unlocked.
         */
        public abstract void onSuccess(boolean newUnlock);

        public abstract void onFailure(String exceptionMessage);
    }

    public Achievement(String resourceID) {
        this.resourceID = resourceID;
    }

    public void unlock(UnlockCB cb) {
        if (!OpenFeint.isUserLoggedIn()) {
            cb.onFailure("No user is logged in");
            return;
        }
        boolean newUnlock;
        synchronized (unlocked) {
            newUnlock = unlocked.add(resourceID);
        }
        cb.onSuccess(newUnlock);
    }
}
