/*
 * Checks LaunchActivity's start-up paths: a refused licence, an expansion package already present
 * at full size, and one missing or short. Before each test a temporary folder is registered as
 * external storage so getObbDir resolves, and it is deleted afterwards. The full-size package is
 * built as a real zip whose padding entry brings it to exactly MAIN_SIZE bytes, and onLicensed is
 * called directly through the DownloadActivity type. The unpacked music file, the DAT folder and
 * the logo screen prove the delivered path; the downloader service being started, by the activity
 * and by the alarm receiver, proves the other.
 */
package com.evsavex.anotherworld.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.evsavex.anotherworld.AppTestBase;
import com.evsavex.anotherworld.EvsaVexLogoActivity;
import com.evsavex.anotherworld.LaunchActivity;
import com.evsavex.anotherworld.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest extends AppTestBase {
    /**
     * Exact byte length a delivered package must have; the 10-byte file in the third test falls
     * short of it.
     */
    private static final long MAIN_SIZE = 53389552L;

    private File sdcard;

    @Before
    public void giveTheHostAnObbFolder() throws IOException {
        // The host has no external volume of its own for getObbDir until one is added.
        sdcard = Files.createTempDirectory("sdcard").toFile();
        ShadowEnvironment.addExternalDir(sdcard.toString());
    }

    @After
    public void removeTheObbFolder() throws IOException {
        try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(sdcard.toPath())) {
            // Reverse order puts children before their parents, so each folder is already empty
            // when it is deleted.
            paths.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
    }

    @Test
    public void refusedLicenceSaysSoAndStopsThere() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idle();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.download_not_licensed), shadowOf(dialog).getMessage().toString());
        // After set-up and idle the refusal dialog shows and neither an activity nor a service has
        // been started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(app()).getNextStartedService());

        // The positive button finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deliveredPackageIsUnzippedThenTheLogoOpens() throws Exception {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        writeMainPackage(activity);

        ((DownloadActivity) activity).onLicensed();
        // Polled rather than read once, since the logo screen may start only after further
        // main-looper rounds.
        Intent started = waitForStartedActivity(activity);

        assertEquals(EvsaVexLogoActivity.class.getName(), started.getComponent().getClassName());
        File files = activity.getExternalFilesDir(null);
        assertEquals("music", new String(Files.readAllBytes(new File(files, "OGG/menu.ogg").toPath())));
        assertTrue(new File(files, "DAT").isDirectory());
        assertTrue(activity.isFinishing());
        // Not marked for deletion: the archive stays for the next launch.
        assertTrue(mainPackage(activity).isFile());
    }

    @Test
    public void missingOrPartialPackageStartsTheDownloader() throws Exception {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        mainPackage(activity).getParentFile().mkdirs();
        // Ten bytes, far below MAIN_SIZE, so the package counts as partial.
        Files.write(mainPackage(activity).toPath(), new byte[10]);

        ((DownloadActivity) activity).onLicensed();

        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(AWDownloaderService.class.getName(), service.getComponent().getClassName());
        assertEquals(activity.getString(R.string.download_fetching, "main.zip"),
                ((android.widget.TextView) shadowOf(activity).getContentView()).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The alarm receiver starts the same downloader service, as a second way in.
        new AWAlarmReceiver().onReceive(activity, new Intent());
        assertEquals(AWDownloaderService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    private static File mainPackage(LaunchActivity activity) {
        // Follows the expansion file pattern main.<version>.<package>.obb inside the OBB folder.
        return new File(activity.getObbDir(), "main.46.com.evsavex.anotherworld.obb");
    }

    /** A zip of the package's exact size: the game data plus a stored padding entry. */
    private static void writeMainPackage(LaunchActivity activity) throws IOException {
        File file = mainPackage(activity);
        file.getParentFile().mkdirs();
        // Each call rewrites the whole file from scratch.
        writeZip(file, 0);
        long overhead = file.length();
        writeZip(file, 1);
        // With no padding the file is overhead bytes; one padding byte adds the pad entry's fixed
        // cost plus 1. If overhead is 300 and the one-byte file 390, the entry costs 89, so
        // padding = MAIN_SIZE - 300 - 89 and the final file is exactly MAIN_SIZE.
        long padding = MAIN_SIZE - overhead - (file.length() - overhead - 1);
        writeZip(file, padding);
        assertEquals(MAIN_SIZE, file.length());
    }

    /**
     * Writes a directory entry DAT/, a five-byte OGG/menu.ogg and, when padding is positive, a
     * stored pad.bin of that many zero bytes.
     */
    private static void writeZip(File file, long padding) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("DAT/"));
            zip.putNextEntry(new ZipEntry("OGG/menu.ogg"));
            zip.write("music".getBytes());
            if (padding > 0) {
                // The padding is held in memory whole; the int cast holds for sizes near
                // MAIN_SIZE.
                byte[] zeros = new byte[(int) padding];
                CRC32 crc = new CRC32();
                crc.update(zeros);
                ZipEntry pad = new ZipEntry("pad.bin");
                // A STORED entry needs its size and CRC set before putNextEntry or ZipOutputStream
                // throws; storing also makes the file grow byte for byte with padding, which the
                // sizing trace relies on.
                pad.setMethod(ZipEntry.STORED);
                pad.setSize(padding);
                pad.setCrc(crc.getValue());
                zip.putNextEntry(pad);
                zip.write(zeros);
            }
        }
    }

    private static Intent waitForStartedActivity(LaunchActivity activity) throws InterruptedException {
        // Each round runs main-looper work, looks for a started activity and sleeps 50 ms, giving
        // up after 300 rounds, about 15 s.
        for (int i = 0; i < 300; i++) {
            idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) return started;
            Thread.sleep(50);
        }
        throw new AssertionError("the next activity was not started");
    }
}
