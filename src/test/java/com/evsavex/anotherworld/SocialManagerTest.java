/*
 * Tests SocialManager, a shared instance held in a static field, across sign-in states. The first
 * test posts an achievement from GameActivity while signed out and checks that it is kept locally
 * and survives a fresh instance. After connect and onResume it must be marked as sent to the
 * service, and that mark must also survive a fresh instance. The second test drives sign-in from
 * MainMenuActivity: automatic sign-in on start, sign-out through an activity result, sign-in again
 * through the achievements button, and the dashboard opening once signed in.
 */
package com.evsavex.anotherworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.openfeint.api.OpenFeint;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SocialManagerTest extends AppTestBase {
    @Test
    public void anAchievementTheGamePostsIsKeptAndPushedOnceSignedIn() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        SocialManager social = SocialManager.getInstance(game);
        assertTrue(SocialManager.isEnabled());
        assertTrue(social.isSignedOut());

        game.sendNotifyAchievement(3);
        // Runs queued main-looper work so the notification has been handled before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(social.isAchievementUnlocked(3));
        // Unlocked locally but not yet sent, since the manager is signed out.
        assertFalse(social.getAchievement(3).isUnlockedOF());
        assertFalse(social.isAchievementUnlocked(4));

        // Clearing the static instance makes getInstance build a new one, so the unlock must come
        // from stored state, not memory.
        clearStatic(SocialManager.class, "sharedInstance");
        social = SocialManager.getInstance(game);
        assertTrue(social.isAchievementUnlocked(3));

        social.connect();
        assertTrue(social.isConnected());
        // onResume while connected sends the pending unlock.
        social.onResume();
        assertTrue(social.getAchievement(3).isUnlockedOF());
        clearStatic(SocialManager.class, "sharedInstance");
        assertTrue(SocialManager.getInstance(game).getAchievement(3).isUnlockedOF());
    }

    @Test
    public void theAchievementsButtonSignsInOrOpensTheDashboard() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        SocialManager social = SocialManager.getInstance(menu);
        // The menu signs in by itself on its first start, and the delegate says so.
        assertTrue(social.isConnected());
        idle();
        assertEquals("OpenFeint user Player logged in", ShadowToast.getTextOfLatestToast());

        // Result code 10001 on request 1 leaves the manager signed out and not approved.
        menu.onActivityResult(1, 10001, new Intent());
        assertTrue(social.isSignedOut());
        assertFalse(social.isbOpenFeintApproved());

        // More is clicked first to reach the achievements button.
        menu.findViewById(R.id.button_more_main).performClick();
        menu.findViewById(R.id.button_achievement_more_main).performClick();
        assertTrue(social.isConnected());
        assertTrue(social.isbOpenFeintApproved());

        AtomicInteger dashboards = new AtomicInteger();
        // Re-initialises with a delegate that counts dashboard appearances; the next click, now
        // signed in, must open the dashboard exactly once.
        OpenFeint.initialize(menu, new AnotherWorldOpenFeintDelegate(menu) {
            @Override
            public void onDashboardAppear() {
                dashboards.incrementAndGet();
            }
        });
        menu.findViewById(R.id.button_achievement_more_main).performClick();
        assertEquals(1, dashboards.get());
    }
}
