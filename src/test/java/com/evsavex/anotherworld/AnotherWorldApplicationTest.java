/*
 * Checks that the application's stored settings, screen metrics and localized button art match
 * what the game relies on. restart() makes the next onCreate behave like a fresh process, so each
 * settings test writes values, restarts, and reads them back. The pad test uses the same restart
 * three times, changing first the device model and then the stored version, to show when saved
 * pads are dropped. The screen tests read DeviceScreen under Robolectric's default and wide
 * qualifiers. The language test switches the default Locale and restores it in a finally block.
 */
package com.evsavex.anotherworld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageButton;

import com.evsavex.android.DeviceScreen;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AnotherWorldApplicationTest extends AppTestBase {
    /** What a new process does: screen metrics again, then the stored settings. */
    private void restart() throws Exception {
        // DeviceScreen keeps a static instance; nulling it makes onCreate measure the screen again
        // rather than reuse the earlier metrics.
        clearStatic(DeviceScreen.class, "instance");
        app().onCreate();
    }

    /**
     * Pad 1 x, pad 1 y, pad 2 x, pad 2 y, in the order the assertions below expect.
     */
    private int[] pads() {
        return new int[] {app().getPad1_x(), app().getPad1_y(), app().getPad2_x(), app().getPad2_y()};
    }

    @Test
    public void storedSettingsComeBackAfterARestart() throws Exception {
        // A fresh install reports {3, 0} before anything is saved.
        assertArrayEquals(new int[] {3, 0}, app().getUnlockedLevel());
        app().setDifficulty(3);
        app().setcontrolMod(1);
        app().setVolume(0);
        app().setUnlockedLevel(new int[] {0xff, 2});
        app().setCurrentLevel(6);
        // Current and unlocked level are written only by this save, not by their setters.
        app().saveLevelSettings();
        // The flag is set but not saved, so the restart below is expected to drop it.
        app().setbLowDef(true);

        restart();

        assertEquals(3, app().getDifficulty());
        assertEquals(1, app().getcontrolMod());
        assertEquals(0, app().getVolume());
        assertArrayEquals(new int[] {0xff, 2}, app().getUnlockedLevel());
        assertEquals(6, app().getCurrentLevel());
        // Low definition is kept only once saved.
        assertFalse(app().getbLowDef());
        app().setbLowDef(true);
        app().saveLowDefSettings();
        restart();
        assertTrue(app().getbLowDef());
    }

    @Test
    public void savedPadsAreKeptOnlyForTheSameVersionAndNotOnEdgeScreens() throws Exception {
        // Taken before anything is saved, these are what a restart should fall back to.
        int[] defaults = pads();
        app().setPad1(11, 22);
        app().setPad2(33, 44);
        app().savePadSettings();

        restart();
        assertArrayEquals(new int[] {11, 22, 33, 44}, pads());

        // A model the app treats as an edge screen: the saved pads are ignored there.
        ShadowBuild.setModel("SM-G935F");
        restart();
        assertArrayEquals(defaults, pads());

        ShadowBuild.setModel("Pixel");
        // Overwriting the stored version with 45 makes the saved pads count as left by another app
        // version.
        app().getSharedPreferences(AnotherWorldApplication.PREFS_NAME, 0).edit().putInt("version", 45).commit();
        restart();
        assertArrayEquals(defaults, pads());
    }

    @Test
    public void artAndPadsFollowTheDefaultSmallScreen() {
        DeviceScreen screen = DeviceScreen.getInstance(app());
        // With no qualifiers, the test screen picks the 480 art set, whose drawable names start
        // with w480_.
        assertEquals(480, screen.getResolution());
        assertEquals("com.evsavex.anotherworld:drawable/w480_", screen.getPNGPath());
        assertFalse(screen.isLarge());
        // On a fresh install the application's pads equal the DeviceScreen defaults.
        assertArrayEquals(new int[] {screen.getPad1X(), screen.getPad1Y(), screen.getPad2X(), screen.getPad2Y()}, pads());
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp-land")
    public void artAndPadsFollowAWideScreen() {
        DeviceScreen screen = DeviceScreen.getInstance(app());
        assertEquals(1280, screen.getResolution());
        assertEquals(1152, screen.getOptimalWidth());
        assertEquals(720, screen.getResourceHeight());
        assertEquals(298, screen.getPad1Size());
        assertEquals(64 + 6, screen.getPad1X());
        // The expected y is the pad's 298 size plus an 8 margin up from the 720 bottom, i.e. 414;
        // the expected x is 70.
        assertEquals(720 - 8 - 298, screen.getPad1Y());
    }

    @Test
    public void buttonArtFollowsTheLanguage() {
        Locale saved = Locale.getDefault();
        try {
            ImageButton button = new ImageButton(app());
            // The English name is the input for every language; setPersonalSrc must find an image
            // for it in each locale.
            app().setPersonalSrc(button, "en_mm_selector_play");
            assertTrue(button.getDrawable() != null);
            for (Locale locale : new Locale[] {Locale.FRENCH, Locale.GERMAN, new Locale("es"), Locale.ITALIAN}) {
                Locale.setDefault(locale);
                ImageButton localized = new ImageButton(app());
                app().setPersonalSrc(localized, "en_mm_selector_play");
                assertTrue(locale.toString(), localized.getDrawable() != null);
            }
            // The German art for this button exists under the name w480_ge_mm_selector_play.
            assertNotEquals(0, app().getResources().getIdentifier("w480_ge_mm_selector_play", "drawable", app().getPackageName()));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
