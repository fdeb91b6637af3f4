/*
 * Checks that the help pages turn with the arrow buttons, the right pad key and horizontal flings,
 * and wrap at both ends. at() builds an event at a given x with y fixed at 100, so each fling is
 * described only by its two x values and its x velocity. The second test runs under an xlarge
 * landscape screen, where the flipper cycles over five pages instead of six.
 */
package com.evsavex.anotherworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest extends AppTestBase {
    private static MotionEvent at(float x) {
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 100, 0);
    }

    @Test
    public void arrowsPadKeysAndFlingsTurnThePages() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ViewFlipper pages = help.findViewById(R.id.viewFlipper_help);
        // Six pages in the default layout, numbered 0 to 5 by getDisplayedChild.
        assertEquals(6, pages.getChildCount());

        help.findViewById(R.id.button_right_arrow).performClick();
        assertEquals(1, pages.getDisplayedChild());
        // The right pad key turns the page on key up.
        help.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(2, pages.getDisplayedChild());
        help.findViewById(R.id.button_left_arrow).performClick();
        assertEquals(1, pages.getDisplayedChild());

        // Right to left is the next page; too short or too slow does nothing.
        help.onFling(at(500), at(350), -1000, 0);
        assertEquals(2, pages.getDisplayedChild());
        // A 50 pixel move is too short, and -100 px/s is too slow, so both leave the page at 2.
        help.onFling(at(500), at(450), -1000, 0);
        help.onFling(at(500), at(350), -100, 0);
        assertEquals(2, pages.getDisplayedChild());
        // The same distance from left to right goes back one page.
        help.onFling(at(350), at(500), 1000, 0);
        assertEquals(1, pages.getDisplayedChild());

        help.findViewById(R.id.button_exit_help).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeScreensSkipTheSixthPage() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ViewFlipper pages = help.findViewById(R.id.viewFlipper_help);

        help.findViewById(R.id.button_left_arrow).performClick();
        // Left from page 0 wraps to page 4, so the sixth page is never shown.
        assertEquals(4, pages.getDisplayedChild());
        help.findViewById(R.id.button_right_arrow).performClick();
        // Right from page 4 wraps to page 0.
        assertEquals(0, pages.getDisplayedChild());
    }
}
