/*
 * Gives every Robolectric test here the same starting host. Before each test, MediaPlayer sources
 * get a duration and can be opened, external storage reports mounted, and System.out is redirected
 * into engineOutput, where the engine's calls print. After each test, System.out is restored, the
 * player state is reset, and the static DeviceScreen and SocialManager instances are nulled.
 * Helpers give access to the application, the posted main-looper work and the captured text.
 */
package com.evsavex.anotherworld;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.evsavex.android.DeviceScreen;
import com.openfeint.api.OpenFeint;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Shared set-up: sounds that MediaPlayer.create can open, mounted external storage, the engine stand-in's output captured,
 * and the per-process singletons cleared after each test so that the next one starts as a new
 * process would.
 */
public abstract class AppTestBase {
    /**
     * Autoflush is turned on when it is wrapped below, so engineLines() sees every printed line
     * straight away.
     */
    protected ByteArrayOutputStream engineOutput = new ByteArrayOutputStream();
    private PrintStream systemOut;

    @Before
    public void setUpHost() {
        // Every data source reports a 200 ms duration with no preparation delay, so
        // MediaPlayer.create succeeds for any file.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        systemOut = System.out;
        System.setOut(new PrintStream(engineOutput, true));
    }

    @After
    public void tearDownHost() throws Exception {
        System.setOut(systemOut);
        ShadowMediaPlayer.resetStaticState();
        OpenFeint.userDeclinedFeint();
        clearStatic(DeviceScreen.class, "instance");
        clearStatic(SocialManager.class, "sharedInstance");
    }

    /**
     * Sets a private static field to null by reflection; a wrong name throws NoSuchFieldException
     * and fails the test.
     */
    protected static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected AnotherWorldApplication app() {
        return (AnotherWorldApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the tasks posted to the main thread, such as dialog dismissals and callbacks that post
     * UI work.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String engineLines() {
        return engineOutput.toString();
    }
}
