/*
 * Prepares the Robolectric host for the photo tests. mountStorage points external storage at a
 * fresh temporary root and returns the gallery folder; writePhoto makes a known four-colour JPEG
 * as input; waitFor pumps the main looper while background work runs; near compares decoded pixels
 * with room for JPEG loss. Tests call mountStorage first, in setup, so every path and shared URI
 * the app builds afterwards resolves under that test's own root.
 */
package lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

/** What the tests need of the host: storage folders, photos on disk, waiting for background work. */
public final class HostSupport {

    private HostSupport() {
    }

    /** A mounted external storage in a new folder; returns the gallery folder the app saves into. */
    public static File mountStorage(String nameFolder) throws Exception {
        File root = Files.createTempDirectory("storage").toFile();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        // FileProvider keeps a static map of the path mappings it has built. It is emptied here,
        // under the map's own lock, so those mappings are built again against the new root and not
        // a previous test's root.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        synchronized (cache.get(null)) {
            ((Map<?, ?>) cache.get(null)).clear();
        }
        // The folder itself is not created here, so it exists only once the app saves into it.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), nameFolder);
    }

    /** A JPEG of the given size in four quadrants: red, green (top right), blue, yellow. */
    public static Uri writePhoto(File dir, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int quadrant = 0; quadrant < 4; quadrant++) {
            paint.setColor(colors[quadrant]);
            // Quadrants run left to right, then top to bottom. For 300 x 200, quadrant 1 gets left
            // 150 and top 0, and quadrant 3 gets left 150 and top 100.
            int left = quadrant % 2 * width / 2;
            int top = quadrant / 2 * height / 2;
            canvas.drawRect(left, top, left + width / 2f, top + height / 2f, paint);
        }
        // The name depends on the size only, so a second photo of the same size in the same folder
        // overwrites the first.
        File file = new File(dir, "photo_" + width + "x" + height + ".jpg");
        try (FileOutputStream output = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        }
        return Uri.fromFile(file);
    }

    /** Whether two colours differ by at most 40 in each channel (JPEG is lossy). */
    public static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) <= 40
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 40;
    }

    /** Runs the main looper until the condition holds, for up to ten seconds of real time. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Real time is used because the work being waited on runs on other threads.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs the main-thread tasks that are due, such as callbacks that the background work
            // has posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The condition is always checked after an idle and before the deadline can fail the
            // test.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Gives background threads time to progress between polls.
            Thread.sleep(10);
        }
    }
}
