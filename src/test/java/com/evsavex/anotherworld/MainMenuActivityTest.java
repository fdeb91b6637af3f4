/*
 * Checks the main menu's buttons, its More sub-menu, the Back confirmation, pad navigation, the
 * storage check, and the menu music. start() builds a fully set-up menu, and nextStarted() pops
 * the next started Intent and gives its class name, or null when nothing was started. Pad
 * navigation is driven through key(), which sends a full down and up and requires both to be
 * handled. The storage test unmounts storage after setup, so the check must happen on the click.
 * The music test puts an empty OGG/menu.ogg under the external files folder before the menu is
 * built and then gives it window focus.
 */
package com.evsavex.anotherworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest extends AppTestBase {
    private MainMenuActivity start() {
        return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
    }

    private static String nextStarted(MainMenuActivity menu) {
        Intent next = shadowOf(menu).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void buttonsOpenTheirScreensAndShowTheVersion() {
        MainMenuActivity menu = start();
        // Robolectric's test build reports version 1.0, which the menu shows as it stands.
        assertEquals("1.0", ((TextView) menu.findViewById(R.id.version)).getText().toString());

        menu.findViewById(R.id.button_play_main).performClick();
        assertEquals(PlayMenuActivity.class.getName(), nextStarted(menu));
        menu.findViewById(R.id.button_settings_main).performClick();
        assertEquals(SettingsMenuActivity.class.getName(), nextStarted(menu));
        menu.findViewById(R.id.button_credits_main).performClick();
        assertEquals(CreditsScreenActivity.class.getName(), nextStarted(menu));
    }

    @Test
    public void moreTogglesItsSubMenuWhoseGamesButtonOpensTheUrl() {
        MainMenuActivity menu = start();
        View games = menu.findViewById(R.id.button_evsavex_more_main);
        // The sub-menu's games button starts hidden.
        assertEquals(View.GONE, games.getVisibility());

        menu.findViewById(R.id.button_more_main).performClick();
        assertEquals(View.VISIBLE, games.getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.button_achievement_more_main).getVisibility());

        games.performClick();
        Intent view = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The games button opens a view Intent on the application's moregames.url property.
        assertEquals(app().getProperty("moregames.url"), view.getDataString());

        // A second press of More hides the sub-menu again.
        menu.findViewById(R.id.button_more_main).performClick();
        assertEquals(View.GONE, games.getVisibility());
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainMenuActivity menu = start();
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back opens the quit confirmation rather than leaving.
        menu.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.quit_confirm), shadowOf(dialog).getMessage().toString());
        assertFalse(menu.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // No keeps the menu open.
        assertFalse(menu.isFinishing());

        // A key up on its own is enough to open the confirmation again.
        menu.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void padKeysMoveTheSelectionAndPressIt() {
        MainMenuActivity menu = start();
        View play = menu.findViewById(R.id.button_play_main);
        View settings = menu.findViewById(R.id.button_settings_main);

        // The first key only shows the selection on Play; it starts nothing.
        key(menu, KeyEvent.KEYCODE_BUTTON_A);
        assertTrue(play.isPressed());
        assertNull(nextStarted(menu));

        key(menu, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(settings.isPressed());
        assertFalse(play.isPressed());
        // Help is hidden, so down from Settings comes back to Play.
        key(menu, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(play.isPressed());
        key(menu, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(menu.findViewById(R.id.button_more_main).isPressed());

        key(menu, KeyEvent.KEYCODE_DPAD_LEFT);
        // Left from More returns to Play, and A then opens the play menu.
        key(menu, KeyEvent.KEYCODE_BUTTON_A);
        assertEquals(PlayMenuActivity.class.getName(), nextStarted(menu));
    }

    private static void key(MainMenuActivity menu, int code) {
        // Both halves of the key must be handled, or the assertion fails.
        assertTrue(menu.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
        assertTrue(menu.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code)));
    }

    @Test
    public void withoutStorageAButtonOnlySaysSo() {
        MainMenuActivity menu = start();
        // Storage is unmounted after setup, so the check has to run when a button is pressed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);

        menu.findViewById(R.id.button_play_main).performClick();

        // Nothing starts; the only result is the message about missing storage.
        assertNull(nextStarted(menu));
        assertEquals(menu.getString(R.string.UNMOUNT_MEDIA),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void menuMusicComesFromTheExternalFilesFolder() throws Exception {
        // The file is left empty because the base set-up gives every data source a duration, so
        // MediaPlayer.create can still open it.
        File ogg = new File(app().getExternalFilesDir(null), "OGG/menu.ogg");
        ogg.getParentFile().mkdirs();
        ogg.createNewFile();

        // Window focus is what starts the menu music.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().windowFocusChanged(true).get();

        assertNotNull(app().getMediaPlayerMMMusic());
        assertEquals(DataSource.toDataSource(ogg.getPath()), shadowOf(app().getMediaPlayerMMMusic()).getDataSource());
        assertTrue(app().getMediaPlayerMMMusic().isPlaying());
        // The music is kept by the application, not the activity, and is set to loop.
        assertTrue(app().getMediaPlayerMMMusic().isLooping());
        assertFalse(menu.isFinishing());
    }
}
