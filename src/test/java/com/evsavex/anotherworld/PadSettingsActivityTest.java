/*
 * Drives PadSettingsActivity with synthetic touch drags and checks how the two pads' margin params
 * change. A drag must keep the moved pad inside a 470 by 320 px area and off the other pad.
 * Pausing the activity hands both pads' positions to the application, converted from right and
 * bottom margins into coordinates from the left and top.
 */
package com.evsavex.anotherworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PadSettingsActivityTest extends AppTestBase {
    /**
     * Sends a down at (fromX, 10), one move to (toX, toY) and an up there, 10 ms apart, so the pad
     * sees a single-step drag.
     */
    private static void drag(View pad, float fromX, float toX, float toY) {
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * The bitmap width stands for the pad's size on both axes in the bound and overlap checks.
     */
    private static int size(ImageButton pad) {
        return ((BitmapDrawable) pad.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void draggingMovesAPadOnScreenAndOffTheOtherAndTheAppGetsThePositions() {
        ActivityController<PadSettingsActivity> controller = Robolectric.buildActivity(PadSettingsActivity.class).setup();
        PadSettingsActivity settings = controller.get();
        ImageButton pad1 = settings.findViewById(R.id.button_pad1_padsetting);
        ImageButton pad2 = settings.findViewById(R.id.button_pad2_padsetting);
        ViewGroup.MarginLayoutParams at1 = (ViewGroup.MarginLayoutParams) pad1.getLayoutParams();
        ViewGroup.MarginLayoutParams at2 = (ViewGroup.MarginLayoutParams) pad2.getLayoutParams();
        // The assertions assume the pads move within an area of this width and height in pixels.
        int width = 470;
        int height = 320;
        // Read before the first drag, because at1 is the live params object and changes as the pad
        // moves.
        int right = at1.rightMargin;

        // Half the finger's travel: 40 px to the right moves the pad 20 px right.
        drag(pad1, 10, 50, 10);
        assertEquals(right - 20, at1.rightMargin);
        // Moving a pad leaves the back button visible.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.button_back_padsetting).getVisibility());

        // Far to the right it stops at the edge, then beside pad 2 rather than over it.
        drag(pad1, 10, 3000, 10);
        assertTrue(at1.rightMargin >= 0 && at1.rightMargin <= width - size(pad1));
        assertTrue(at1.bottomMargin >= 0 && at1.bottomMargin <= height - size(pad1));
        // In margin coordinates two squares are apart when one starts at or beyond the other's far
        // edge on either axis; touching edges count as apart.
        boolean apartSideways = at1.rightMargin >= at2.rightMargin + size(pad2) || at2.rightMargin >= at1.rightMargin + size(pad1);
        boolean apartUpDown = at1.bottomMargin >= at2.bottomMargin + size(pad2) || at2.bottomMargin >= at1.bottomMargin + size(pad1);
        assertTrue(apartSideways || apartUpDown);

        controller.pause();
        // Margins count from the right and bottom, so x = width - size - rightMargin; a 60 px pad
        // with rightMargin 100 gives x = 470 - 60 - 100 = 310, and y is found the same way from
        // bottomMargin.
        assertEquals(width - size(pad1) - at1.rightMargin, app().getPad1_x());
        assertEquals(height - size(pad1) - at1.bottomMargin, app().getPad1_y());
        assertEquals(width - size(pad2) - at2.rightMargin, app().getPad2_x());
        assertEquals(height - size(pad2) - at2.bottomMargin, app().getPad2_y());
    }
}
