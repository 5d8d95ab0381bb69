/*
 * Static helpers with no instance state of their own beyond two file lists. They cover store and
 * share intents, writing bitmaps to the cache or the public Pictures folder, and reading and
 * applying EXIF rotation and scaling. Files made for sharing and temporary JPEGs are recorded in
 * two static lists shared by all callers. release deletes only the share copies, and cleanUp
 * deletes both kinds. The usual save path is createSaveUri or createShareUri to name a file, then
 * saveBitmap to fill it.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.R;

/**
 * Saves, shares and transforms photos, and opens the store pages
 */

public class ImageSaver {

    private static final String TAG = ImageSaver.class.getSimpleName();

    /** File name prefixes by kind: 0 a grid slice, 1 a panorama slide, 2 a square picture. */
    private static final String[] KINDS = {"Grid", "Panorama", "Square"};

    /**
     * Share files are recorded when their Uri is made, before anything is written, and stay listed
     * until release or cleanUp.
     */
    private static final List<File> shareFiles = new ArrayList<>();
    /**
     * Only temp files written without an IOException are added here.
     */
    private static final List<File> tempFiles = new ArrayList<>();

    public static void openStore(Context context, String packageName) {
        try {
            // Tries the store app first; if no app handles that scheme, the same page opens on the
            // web instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        }
        catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void rateApp(Context context) {
        Analytics.logMiscClick("Rate", context);
        openStore(context, context.getPackageName());
    }

    public static void shareApp(Context context) {
        Analytics.logMiscClick("Share", context);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // Shares a text link to this app's own store page, built from its package name.
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, "Share app"));
    }

    private static String fileName(Bitmap.CompressFormat format, int position, int kind, long time) {
        // Any format other than PNG or JPEG, including the WEBP variants, gets .webp.
        String extension = format == Bitmap.CompressFormat.PNG ? ".png" : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
        // For example PNG, position 3, kind 0 and time 1000 give Grid_1000_3.png; a negative
        // position drops the suffix and gives Grid_1000.png. kind must be 0 to 2 or the array
        // lookup throws.
        return KINDS[kind] + "_" + time + (position >= 0 ? "_" + position : "") + extension;
    }

    /**
     * A FileProvider Uri of a new file in the cache, for handing a photo to another app; null if the
     * folder can't be made.
     */
    public static Uri createShareUri(Context context, Bitmap.CompressFormat format, int position, int kind, long time) {
        File dir = new File(context.getCacheDir(), "shared");
        // Creates the folder on first use; the only null case is a failed mkdirs with no existing
        // folder.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, fileName(format, position, kind, time));
        shareFiles.add(file);
        // The authority is the package name plus .provider, which must match the FileProvider
        // declared for the app.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    /**
     * The Uri of a new file in Pictures/<nameFolder>, the gallery folder; null if it can't be made.
     */
    public static Uri createSaveUri(Context context, Bitmap.CompressFormat format, int position, int kind, long time) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.nameFolder));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // A plain file Uri: saveBitmap sees its file scheme, writes it with FileOutputStream, then
        // scans it into the gallery.
        return Uri.fromFile(new File(dir, fileName(format, position, kind, time)));
    }

    /**
     * Writes the bitmap (read from sourceUri) to outputUri in the format its name gives; a saved
     * file is handed to the media scanner.
     */
    public static void saveBitmap(Context context, Bitmap bitmap, Uri sourceUri, Uri outputUri) throws IOException {
        if (bitmap == null || outputUri == null) {
            throw new IOException("Nothing to write from " + sourceUri + " to " + outputUri);
        }
        String path = outputUri.getPath();
        // The format comes from the output name, not from the source. .png and .webp give those
        // formats, and anything else, such as .jpg, becomes JPEG.
        Bitmap.CompressFormat format = path.endsWith(".png") ? Bitmap.CompressFormat.PNG
                : path.endsWith(".webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
        // File Uris are written directly by path; other schemes, such as the FileProvider ones, go
        // through the content resolver, which may return null.
        OutputStream output = "file".equals(outputUri.getScheme()) ? new FileOutputStream(path)
                : context.getContentResolver().openOutputStream(outputUri);
        if (output == null) {
            throw new IOException("Can't write " + outputUri);
        }
        try {
            // Quality 95 applies to JPEG and WEBP; PNG is lossless and ignores it.
            if (!bitmap.compress(format, 95, output)) {
                throw new IOException("Can't compress " + sourceUri);
            }
        }
        finally {
            // Closed in finally so a failed compress does not leave the stream open.
            output.close();
        }
        if ("file".equals(outputUri.getScheme())) {
            // Only file Uris are scanned, so a picture saved by path shows up in the gallery.
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
        Log.d(TAG, "saved " + sourceUri + " as " + outputUri);
    }

    /**
     * Writes the bitmap as a JPEG under the given name in the cache; its file Uri, or null.
     */
    public static Uri saveTempBitmap(Context context, Bitmap bitmap, String name) {
        File file = new File(context.getCacheDir(), name);
        try {
            FileOutputStream output = new FileOutputStream(file);
            try {
                // The compress result is not checked; only an IOException from opening or closing
                // makes this return null. An existing file with the same name is overwritten.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, output);
            }
            finally {
                output.close();
            }
        }
        catch (IOException e) {
            Log.e(TAG, "saveTempBitmap", e);
            return null;
        }
        tempFiles.add(file);
        return Uri.fromFile(file);
    }

    /**
     * The clockwise rotation in degrees that the photo's EXIF orientation asks for, 0 without one.
     */
    public static int getOrientation(Context context, Uri uri) {
        try {
            InputStream input = context.getContentResolver().openInputStream(uri);
            if (input == null) {
                return 0;
            }
            try {
                // Gives 0, 90, 180 or 270 from the orientation tag.
                return new ExifInterface(input).getRotationDegrees();
            }
            finally {
                input.close();
            }
        }
        catch (IOException e) {
            // A missing file or unreadable EXIF counts as no rotation, so callers never see an
            // exception.
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation, boolean filter) {
        // A multiple of 360, such as 0 or -360, returns the same bitmap rather than a copy; a
        // negative angle rotates anticlockwise.
        if (bitmap == null || orientation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        // A 90-degree turn swaps the sides, so 400x300 becomes 300x400; filter smooths the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, filter);
    }

    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        // Keeps the aspect ratio: 400x300 scaled to width 200 gets height 300*200/400 = 150. The
        // float product avoids integer truncation. The max keeps at least 1 pixel, as for 1000x1
        // scaled to width 100, where 0.1 rounds to 0.
        return resizeBitmap(bitmap, width, Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth())));
    }

    public static Bitmap scaleToHeight(Bitmap bitmap, int height) {
        return resizeBitmap(bitmap, Math.max(1, Math.round((float) bitmap.getWidth() * height / bitmap.getHeight())), height);
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        // Always filtered, so scaling smooths pixels rather than picking them.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Deletes the copies made for sharing. */
    public static void release() {
        deleteAll(shareFiles);
    }

    /** Deletes the copies made for sharing and the temporary pictures. */
    public static void cleanUp() {
        deleteAll(shareFiles);
        deleteAll(tempFiles);
    }

    private static void deleteAll(List<File> files) {
        for (File file : files) {
            // A file that is already gone is skipped; a failed delete is only logged.
            if (file.exists() && !file.delete()) {
                Log.w(TAG, "can't delete " + file);
            }
        }
        // The list is cleared even when some deletes failed, so those files are no longer tracked.
        files.clear();
    }
}
