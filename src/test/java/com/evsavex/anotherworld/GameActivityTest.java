/*
 * Drives GameActivity along the path a player takes and reads the engine's calls from the captured
 * System.out text. play() builds the main menu, then the play menu. It clicks the selected level,
 * takes the Intent it started, builds the game with that Intent, gives it window focus, and runs
 * surface creation, a 470×320 size and one frame with a GL that does nothing. The tests then check
 * the call order at start, touch and pad-key input, the pause menu's result codes, and the
 * callbacks the engine makes into the activity.
 */
package com.evsavex.anotherworld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest extends AppTestBase {
    /** The host has no GL: a GL10 whose calls do nothing. */
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> null);

    /** Opens the game as a player reaches it: main menu, play menu, the centred level. */
    private GameActivity play() {
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        // The game reads its data from DAT under the external files folder, so the folder is made
        // before the level is opened.
        new File(app().getExternalFilesDir(null), "DAT").mkdirs();
        PlayMenuActivity playMenu = Robolectric.buildActivity(PlayMenuActivity.class).setup().get();
        MyGallery gallery = playMenu.findViewById(R.id.gallery);
        // Clicks the item the gallery has centred, which is the level the player would open.
        gallery.performItemClick(null, gallery.getSelectedItemPosition(), 0);
        Intent intent = shadowOf(playMenu).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        // Window focus is what sends the stored settings to the engine.
        controller.windowFocusChanged(true);
        GameActivity game = controller.get();
        game.onSurfaceCreated(GL, new EGLConfig() { });
        game.onSurfaceChanged(GL, 470, 320);
        // The engine is started from the first frame, so it is created, started and resumed before
        // play() returns.
        game.onDrawFrame(GL);
        return game;
    }

    @Test
    public void firstFrameStartsTheEngineAndFocusHandsItTheSettings() {
        app().setDifficulty(3);
        GameActivity game = play();

        String lines = engineLines();
        // Order is checked by first position in the captured text: create, then start, then
        // resume.
        assertTrue(lines, lines.indexOf("nativeCreate()") < lines.indexOf("nativeStart()"));
        assertTrue(lines, lines.indexOf("nativeStart()") < lines.indexOf("nativeResume()"));
        assertTrue(lines.contains("nativeSetDifficulty(3)"));
        assertTrue(lines.contains("nativeSetLowDef(false)"));
        // A volume of 2 and low definition off are what the tests get when nothing has been
        // stored.
        assertTrue(lines.contains("nativeSetVolume(2)"));
        assertTrue(lines.contains(String.format("nativeSetPadAndShootXY(%d, %d, %d, %d)",
                app().getPad1_x(), app().getPad1_y(), app().getPad2_x(), app().getPad2_y())));
        assertTrue(lines.contains("nativeSetRootDirectory(" + app().getExternalFilesDir(null) + ")"));
        // The engine's touch mode starts from the control mode stored in the application.
        assertEquals(app().getcontrolMod(), game.nativeGetTouchMod());
        assertFalse(game.bResumeRequested);
    }

    @Test
    public void touchesAndPadKeysReachTheEngine() {
        GameActivity game = play();
        View glView = glView(game);

        glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        glView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 220, 0));
        glView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 150, 220, 0));
        String lines = engineLines();
        assertTrue(lines, lines.contains("nativeTouchScrStart(100, 200, 0)"));
        // Move and end also carry the 100, 200 starting point along with the current 150, 220.
        assertTrue(lines, lines.contains("nativeTouchScrMove(100, 200, 150, 220, 0)"));
        assertTrue(lines, lines.contains("nativeTouchScrEnd(100, 200, 150, 220, 0)"));

        // In touch mode a pad key switches the engine to pad mode and presses the pad's left side.
        game.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        // The left press lands half a pad height down from the pad's top-left corner, at pad 1's
        // x.
        int half = com.evsavex.android.DeviceScreen.getInstance(game).getPad1Size() / 2;
        lines = engineLines();
        assertEquals(1, game.nativeGetTouchMod());
        assertTrue(lines, lines.contains(String.format("nativeTouchScrStart(%d, %d, 8)", app().getPad1_x(), app().getPad1_y() + half)));
        // Switching to pad mode hides the on-screen controls, and that alpha call is the last line
        // printed.
        assertTrue(lines, lines.endsWith("nativeSetAlphaControl(0.00)" + System.lineSeparator()));

        // A touch after that brings back the touch controls.
        glView.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Touch mode 2 brings the controls back at alpha 0.37.
        assertEquals(2, game.nativeGetTouchMod());
        assertTrue(engineLines().contains("nativeSetAlphaControl(0.37)"));
    }

    /**
     * The GL view has no id, so it is found as the only GLSurfaceView child of the game layout.
     */
    private static View glView(GameActivity game) {
        ViewGroup layout = game.findViewById(R.id.gameactivity_relativelayout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof GLSurfaceView) return layout.getChildAt(i);
        }
        throw new AssertionError("no GL view");
    }

    @Test
    public void pauseIconOpensTheMenuWhoseQuitEndsTheGame() {
        GameActivity game = play();
        game.findViewById(R.id.gameactivity_pauseimageview).performClick();
        ShadowActivity.IntentForResult menu = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(InGameMenuActivity.class.getName(), menu.intent.getComponent().getClassName());
        // The engine is stopped on the next frame after the menu opens, not at the click itself.
        game.onDrawFrame(GL);
        assertTrue(engineLines().contains("nativeStop()"));

        // Result 1 is the menu's resume answer: the game stays open.
        shadowOf(game).receiveResult(menu.intent, 1, new Intent());
        game.onDrawFrame(GL);
        assertFalse(game.isFinishing());

        // Result 0, which equals Activity.RESULT_CANCELED and is what the menu returns on quit,
        // destroys the engine and goes back to the main menu.
        shadowOf(game).receiveResult(menu.intent, 0, new Intent());
        game.onDrawFrame(GL);
        assertTrue(engineLines().contains("nativeDestroy()"));
        assertEquals(MainMenuActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertTrue(game.isFinishing());
        assertFalse(app().getbIsInGame());
    }

    @Test
    public void engineCallbacksDoWhatTheySay() {
        GameActivity game = play();

        game.saveGameProgression(0x7f, 1, 5);
        // The level passed as 5 is stored as 4.
        assertEquals(4, app().getCurrentLevel());
        assertArrayEquals(new int[] {0x7f, 1}, app().getUnlockedLevel());

        game.getPadAndShootXY(10, 20, 30, 40);
        // The pad positions are applied through the main thread, so they are only visible after
        // idle().
        idle();
        assertArrayEquals(new int[] {10, 20, 30, 40},
                new int[] {app().getPad1_x(), app().getPad1_y(), app().getPad2_x(), app().getPad2_y()});

        View dead = game.findViewById(R.id.gameactivity_deadtextView);
        game.setbContinueText(true);
        idle();
        // The continue text is also shown or hidden through a posted task.
        assertEquals(View.VISIBLE, dead.getVisibility());
        game.setbContinueText(false);
        idle();
        assertEquals(View.GONE, dead.getVisibility());

        game.setbLowDefMethod(true);
        // Low definition is set at once, with no posting.
        assertTrue(app().getbLowDef());

        game.sendGameEnd(true);
        // Ending the game asks for both a pause and a stop before the main menu is opened.
        assertTrue(game.bPauseRequested && game.bStopRequested);
        assertEquals(MainMenuActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertTrue(game.isFinishing());
    }
}
