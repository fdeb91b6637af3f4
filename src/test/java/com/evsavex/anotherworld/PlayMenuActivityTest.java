/*
 * Exercises the level gallery and the continue prompt of PlayMenuActivity. Each test opens the
 * main menu first and keeps it, so starting the game can be shown to finish that menu too, and
 * creates the DAT folder that holds progression.dat and save.dat. The first test checks that only
 * the centred gallery item starts the game, and that the unlocked words are written over the start
 * of an existing progression file while later bytes stay as they were. The second checks that the
 * prompt appears only when save.dat exists, and what each of its two buttons does.
 */
package com.evsavex.anotherworld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayMenuActivityTest extends AppTestBase {
    /**
     * Replaced on each open(); only the latest main menu is kept.
     */
    private MainMenuActivity mainMenu;

    private PlayMenuActivity open() {
        mainMenu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        new File(app().getExternalFilesDir(null), "DAT").mkdirs();
        return Robolectric.buildActivity(PlayMenuActivity.class).setup().get();
    }

    /** The continue prompt comes 100 ms after the menu opens. */
    private static void waitForPrompt() {
        // Advances the paused main looper's clock by 100 ms, running everything posted with a
        // delay up to that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private File dat(String name) {
        return new File(app().getExternalFilesDir(null), "DAT/" + name);
    }

    @Test
    public void tappingTheCentredUnlockedLevelWritesProgressionAndStartsTheGame() throws Exception {
        // Bits 0, 1, 3 and 33: the gallery shows levels 1, 3 and 33, and opens on the current one.
        app().setUnlockedLevel(new int[] {0b1011, 0b10});
        app().setCurrentLevel(2);
        // Filling with 0x55 tells written bytes from untouched ones: byte 12 must still hold 0x55
        // afterwards.
        byte[] old = new byte[106];
        Arrays.fill(old, (byte) 0x55);
        dat("progression.dat").getParentFile().mkdirs();
        Files.write(dat("progression.dat").toPath(), old);
        PlayMenuActivity play = open();
        MyGallery gallery = play.findViewById(R.id.gallery);

        assertEquals(3, gallery.getAdapter().getCount());
        assertEquals(1, gallery.getSelectedItemPosition());
        // Item 2 is not the selected one, so tapping it starts nothing.
        gallery.performItemClick(null, 2, 2);
        assertNull(shadowOf(play).getNextStartedActivity());

        gallery.performItemClick(null, 1, 1);

        assertEquals(GameActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        assertTrue(play.isFinishing());
        assertTrue(mainMenu.isFinishing());
        byte[] written = Files.readAllBytes(dat("progression.dat").toPath());
        assertEquals(106, written.length);
        // Three little-endian ints: the unlocked words 0b1011 as 0x0B and 0b10 as 0x02, then 3;
        // the file keeps its 106-byte length.
        assertArrayEquals(new byte[] {0x0B, 0, 0, 0, 0x02, 0, 0, 0, 3, 0, 0, 0}, Arrays.copyOf(written, 12));
        assertEquals(0x55, written[12]);
        // Starting the game leaves the stored current level at 2.
        assertEquals(2, app().getCurrentLevel());
    }

    @Test
    public void aSavedGameAsksToContinue() throws Exception {
        PlayMenuActivity play = open();
        waitForPrompt();
        // Without save.dat no prompt appears, even after the delay.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        play.finish();

        // The content is not checked; a one-byte save.dat is enough to bring up the prompt.
        Files.write(dat("save.dat").toPath(), new byte[] {1});
        play = open();
        waitForPrompt();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(play.getString(R.string.playmenu_continue_text), shadowOf(prompt).getMessage().toString());

        // The negative button only dismisses the prompt; the menu stays open.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(prompt.isShowing());
        assertFalse(play.isFinishing());

        play = open();
        waitForPrompt();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent game = shadowOf(play).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        // Continuing does not delete save.dat.
        assertTrue(dat("save.dat").exists());
        assertTrue(play.isFinishing());
    }
}
