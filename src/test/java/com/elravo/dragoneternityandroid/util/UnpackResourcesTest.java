/*
 * Robolectric tests for UnpackResources, which copies bundled assets into the app's files
 * directory on a background thread and then reports the outcome on the main thread. The first test
 * launches DrakoActivity, which shows a ProgressDialog while the copy runs. It then checks that
 * the copied sound file is byte-identical to its asset and that the success line was logged. The
 * second test runs UnpackResources directly with its own assets and a Handler that records every
 * Message it receives.
 */
package com.elravo.dragoneternityandroid.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elravo.dragoneternityandroid.DLog;
import com.elravo.dragoneternityandroid.DrakoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnpackResourcesTest {
    /** Runs the main looper until the background copy has posted its result and it has run. */
    private static void finish(BooleanSupplier done) throws InterruptedException {
        // The wait is capped at 500 passes of 10 ms, about five seconds. A timeout is not reported
        // here, so the assertions that follow fail instead.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // The main looper is paused under Robolectric, so the posted result, the dialog
            // dismissal and the handler callback only run when it is idled here.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startUnpacksTheSoundsTreeAndTellsTheHandler() throws Exception {
        DrakoActivity activity = Robolectric.buildActivity(DrakoActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);

        // The dialog closing is the only sign the test waits on that unpacking has ended.
        finish(() -> !dialog.isShowing());
        File sound = new File(activity.getFilesDir(), "static/data/sounds/placeholder.wav");

        byte[] asset = activity.getAssets().open("static/data/sounds/placeholder.wav").readAllBytes();
        assertArrayEquals(asset, Files.readAllBytes(sound.toPath()));
        assertTrue(ShadowLog.getLogsForTag(DLog.TAG).stream()
                .anyMatch(log -> log.msg.equals("DrakoActivity: resources unpacked = true")));
    }

    @Test
    public void indexListCopiesItsFilesIntoTheirFolders() throws Exception {
        Context app = Robolectric.buildActivity(DrakoActivity.class).setup().get().getApplicationContext();
        File apk = new File(app.getCacheDir(), "index-assets.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The index lists three paths, but only two exist in the zip. Entries sit under the
            // assets/ folder so that the AssetManager built from this zip serves them as a.txt and
            // b/c paths.
            String[][] entries = {{"assets/index.txt", "a/one.txt\nmissing.txt\nb/c/two.txt"},
                    {"assets/a/one.txt", "first"}, {"assets/b/c/two.txt", "second"}};
            for (String[] entry : entries) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        // The AssetManager constructor and addAssetPath are not public API, so they are reached
        // through reflection.
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        Context context = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is kept because the Looper recycles msg after handleMessage returns,
                // which would clear the Bundle read below.
                messages.add(Message.obtain(msg));
            }
        };

        new UnpackResources(context, handler).execute();
        finish(() -> !messages.isEmpty());
        File two = new File(app.getFilesDir(), "b/c/two.txt");

        assertEquals("first", new String(Files.readAllBytes(new File(app.getFilesDir(), "a/one.txt").toPath()), "UTF-8"));
        assertEquals("second", new String(Files.readAllBytes(two.toPath()), "UTF-8"));
        // Exactly one message arrives even though one listed file is absent, and both present
        // files were still copied. So a missing entry does not stop the copy; it only makes the
        // final flag false.
        assertEquals(1, messages.size());
        // missing.txt is listed but not there
        assertFalse(messages.get(0).getData().getBoolean(UnpackResources.MSG_UNPACKING_RESOURCES_FINISHED));
    }
}
