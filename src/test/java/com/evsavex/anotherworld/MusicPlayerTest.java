/*
 * Checks MusicPlayer through its public calls under Robolectric's shadow media player, reading its
 * private current player by reflection to look at that player's state. The three tests cover a
 * track set up by prepare being played before the name given to playNext, a new track releasing
 * the player it replaces so that pause reaches the new one, and a volume set before any track
 * being applied to each later player. Expected files sit in the OGG folder under the app's
 * external files folder, named after the track with an .ogg suffix.
 */
package com.evsavex.anotherworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest extends AppTestBase {
    @Test
    public void playsTheNamedTrackFromTheOggFolderAndTakesAPreparedOneFirst() throws Exception {
        // Every data source reports a 10000 ms duration and no preparation delay, so the 2500 ms
        // start position checked below lies inside the track.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        MusicPlayer player = new MusicPlayer();
        String ogg = app().getExternalFilesDir(null) + "/OGG/";

        // The offset is in seconds: 2.5f becomes the 2500 ms position asserted once the track
        // plays.
        player.prepare("level", 2.5f);
        // A prepared track is waiting, so this name is passed over; the true flag matches the
        // looping asserted below.
        player.playNext("ignored", true);
        idle();
        MediaPlayer current = current(player);
        assertEquals(DataSource.toDataSource(ogg + "level.ogg"), shadowOf(current).getDataSource());
        assertEquals(2500, current.getCurrentPosition());
        assertTrue(current.isPlaying());
        assertTrue(current.isLooping());

        // After stopAndReset nothing prepared remains, so playNext plays the name it is given,
        // here menu.ogg.
        player.stopAndReset();
        player.playNext("menu", false);
        assertEquals(DataSource.toDataSource(ogg + "menu.ogg"), shadowOf(current(player)).getDataSource());
        player.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(current(player)).getState());
    }

    @Test
    public void theTrackThatTakesOverIsTheOneThatPausePauses() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        MusicPlayer player = new MusicPlayer();
        player.playNext("arena", true);
        MediaPlayer first = current(player);

        player.playNext("jail", false);
        MediaPlayer second = current(player);
        assertEquals(DataSource.toDataSource(app().getExternalFilesDir(null) + "/OGG/jail.ogg"),
                shadowOf(second).getDataSource());
        // END is the shadow's state after release, so the replaced player was released rather than
        // only stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        player.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(second).getState());
    }

    @Test
    public void everyNewTrackPlaysAtTheStoredVolume() throws Exception {
        MusicPlayer player = new MusicPlayer();
        // Set while no player exists, so the value must be kept and applied to each player made
        // later.
        player.setVolume(0.25f);

        player.playNext("arena", true);
        assertEquals(0.25f, shadowOf(current(player)).getLeftVolume(), 0f);
        player.playNext("jail", false);
        assertEquals(0.25f, shadowOf(current(player)).getRightVolume(), 0f);
    }

    /**
     * Reads the private field currentMusic by reflection; renaming or retyping that field in
     * MusicPlayer makes each test here fail with NoSuchFieldException or ClassCastException.
     */
    private static MediaPlayer current(MusicPlayer player) throws Exception {
        Field field = MusicPlayer.class.getDeclaredField("currentMusic");
        field.setAccessible(true);
        return (MediaPlayer) field.get(player);
    }
}
