/*
 * Checks the logo screen's timed hand-off to the main menu. The first test advances the main
 * looper to just under three seconds and then to three seconds exactly, with no start before that
 * point and the menu start and finish after it. The second test pauses after one second and waits
 * five more without any start. It then resumes and waits three seconds, which shows that a pause
 * cancels the pending delay and a resume starts the full count again.
 */
package com.evsavex.anotherworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EvsaVexLogoActivityTest extends AppTestBase {
    @Test
    public void opensTheMainMenuAfterThreeSeconds() {
        EvsaVexLogoActivity logo = Robolectric.buildActivity(EvsaVexLogoActivity.class).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        // At 2900 ms nothing may have been started yet.
        assertNull(shadowOf(logo).peekNextStartedActivity());
        assertFalse(logo.isFinishing());

        // The extra 100 ms reaches 3000 ms, when the menu starts and the logo finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainMenuActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
        assertTrue(logo.isFinishing());
    }

    @Test
    public void aPauseDropsThePendingDelayAndTheNextResumeCountsAgain() {
        ActivityController<EvsaVexLogoActivity> controller = Robolectric.buildActivity(EvsaVexLogoActivity.class).setup();
        EvsaVexLogoActivity logo = controller.get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        controller.pause();
        // Five seconds of pause with no start means the pause cancelled the pending delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertNull(shadowOf(logo).peekNextStartedActivity());

        controller.resume();
        // A full three seconds after resume is needed again, not the two left over from before the
        // pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(MainMenuActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
    }
}
