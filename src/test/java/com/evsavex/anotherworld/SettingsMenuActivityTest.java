/*
 * Checks SettingsMenuActivity's buttons and reset dialog against the values held by the
 * application object. A volume change reaches the application on every click, while difficulty,
 * resolution and touch mode are held until the activity pauses and are stored then, difficulty
 * also in shared preferences. A confirmed reset restores the first two levels, deletes the save
 * and rewrites progression.dat. On xlarge landscape screens an extra set of pad buttons swaps
 * visibility and one of them opens PadSettingsActivity.
 */
package com.evsavex.anotherworld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsMenuActivityTest extends AppTestBase {
    @Test
    public void choicesCycleAndAreStoredOnPause() {
        ActivityController<SettingsMenuActivity> controller = Robolectric.buildActivity(SettingsMenuActivity.class).setup();
        SettingsMenuActivity settings = controller.get();
        // The pad layout button exists only in the large-screen layout, so on the default screen
        // the lookup finds nothing.
        assertNull(settings.findViewById(R.id.button_pad_param_settings_2));

        View volume = settings.findViewById(R.id.button_volume_settings);
        // Volume is stored on each click and wraps around: the step after 3 is 0.
        volume.performClick();
        assertEquals(3, app().getVolume());
        volume.performClick();
        assertEquals(0, app().getVolume());

        View difficulty = settings.findViewById(R.id.button_difficulty_settings);
        difficulty.performClick();
        difficulty.performClick();
        settings.findViewById(R.id.button_resolution_settings).performClick();
        settings.findViewById(R.id.button_pad_touch_settings).performClick();
        // Two difficulty clicks have not reached the application yet; it keeps 1 until pause.
        assertEquals(1, app().getDifficulty());

        controller.pause();
        // Pause stores the choices: two clicks from 1 give 3, one resolution click turns on low
        // definition, and one touch click gives mode 1.
        assertEquals(3, app().getDifficulty());
        assertTrue(app().getbLowDef());
        assertEquals(1, app().getcontrolMod());
        assertEquals(3, app().getSharedPreferences(AnotherWorldApplication.PREFS_NAME, 0).getInt("difficulty", 0));

        // After resuming, one more difficulty click from 3 wraps back to 1, and another touch
        // click moves the mode from 1 to 2.
        controller.resume();
        difficulty.performClick();
        settings.findViewById(R.id.button_pad_touch_settings).performClick();
        controller.pause();
        assertEquals(1, app().getDifficulty());
        assertEquals(2, app().getcontrolMod());
    }

    @Test
    public void resetBringsBackTheFirstTwoLevelsAndDropsTheSave() throws Exception {
        File dat = new File(app().getExternalFilesDir(null), "DAT");
        dat.mkdirs();
        // 200 bytes of 0x7f, longer than the 106 the reset writes, so the exact comparison below
        // also proves the file is cut down rather than patched in place.
        byte[] junk = new byte[200];
        Arrays.fill(junk, (byte) 0x7f);
        Files.write(new File(dat, "progression.dat").toPath(), junk);
        Files.write(new File(dat, "save.dat").toPath(), new byte[] {1});
        // -1 sets every bit of the first word, so each level it covers starts out unlocked.
        app().setUnlockedLevel(new int[] {-1, 7});
        app().setCurrentLevel(9);
        SettingsMenuActivity settings = Robolectric.buildActivity(SettingsMenuActivity.class).setup().get();

        settings.findViewById(R.id.button_reset_settings).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(0, app().getCurrentLevel());
        // {3, 0} has only bits 0 and 1 set: the first two levels.
        assertArrayEquals(new int[] {3, 0}, app().getUnlockedLevel());
        assertFalse(new File(dat, "save.dat").exists());
        byte[] expected = new byte[106];
        // Byte 0 holds the unlocked word 3 in little-endian order, byte 8 holds 1, and every other
        // byte is zero.
        expected[0] = 0x03;
        expected[8] = 0x01;
        assertArrayEquals(expected, Files.readAllBytes(new File(dat, "progression.dat").toPath()));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeScreensHaveAPadButtonThatOpensThePadLayout() {
        SettingsMenuActivity settings = Robolectric.buildActivity(SettingsMenuActivity.class).setup().get();
        View touch = settings.findViewById(R.id.button_pad_touch_settings_2);
        View pad = settings.findViewById(R.id.button_pad_settings_2);
        View layout = settings.findViewById(R.id.button_pad_param_settings_2);
        assertNotNull(layout);
        assertEquals(View.GONE, layout.getVisibility());

        // Choosing pad mode hides the touch button and shows the pad button.
        touch.performClick();
        assertEquals(View.GONE, touch.getVisibility());
        assertEquals(View.VISIBLE, pad.getVisibility());
        layout.performClick();
        assertEquals(PadSettingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Choosing touch mode again brings back the touch button and hides the layout button.
        pad.performClick();
        assertEquals(View.VISIBLE, touch.getVisibility());
        assertEquals(View.GONE, layout.getVisibility());
    }
}
