/*
 * Helpers for the downloader's media. They pull links out of text and the clipboard, sort paths
 * into video or image by extension, share saved files through a FileProvider, and download remote
 * media into the public Pictures folder. downloadMedia ties most of these together: it takes the
 * extension from the URL path, names the file in getSaveFolder, fetches it on a new thread with
 * one shared OkHttpClient, asks the media scanner to index it, logs analytics, and posts a Toast
 * back to the main thread. PlayStoreLauncher reuses shareUri and shareUris.
 */
package com.postdownloader.utility;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.postdownloader.model.Story;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.download.ui.StoryDownloadAdapter;
import app.util.Analytics;
import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.R;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Links, the clipboard, media files, sharing and downloading
 */
public class MediaUtils {

    private static final String TAG = MediaUtils.class.getSimpleName();
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".mkv", ".webm", ".mov"};
    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".webp", ".gif", ".bmp"};

    /**
     * A single client, created on first use by httpClient() and reused by every download.
     */
    private static OkHttpClient httpClient;

    /** The first group of the pattern's first match in text, or "" if none. */
    public static String matchFirstGroup(String text, String regex) {
        // Null text gives "", the same as no match, so callers only need to test for empty.
        if (text == null) {
            return "";
        }
        Matcher matcher = Pattern.compile(regex).matcher(text);
        // group(1) can be null when the pattern matches without its first group taking part.
        if (matcher.find() && matcher.group(1) != null) {
            return matcher.group(1);
        }
        return "";
    }

    /** The first http or https link in text, or "". */
    public static String extractUrl(String text) {
        // The link runs up to the first whitespace, double quote or single quote. Trailing
        // punctuation such as a full stop stays inside the link.
        return matchFirstGroup(text, "(http(s)?:\\/\\/[^\\s\"']+)");
    }

    public static String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A missing clipboard service, no clip, or a clip with no items all give "".
        if (clipboard == null || !clipboard.hasPrimaryClip() || clipboard.getPrimaryClip().getItemCount() == 0) {
            return "";
        }
        // coerceToText turns URI or intent items into text too, so non-text clips still give
        // something to search.
        CharSequence text = clipboard.getPrimaryClip().getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("link", text));
        }
    }

    private static boolean hasExtension(String path, String[] extensions) {
        if (path == null) {
            return false;
        }
        // Parsing as a Uri drops any query or fragment, so "clip.MP4?x=1" still counts as video.
        // Lowercasing with the ROOT locale lets ".MP4" match whatever the device language.
        String name = Uri.parse(path).getPath();
        name = (name == null ? path : name).toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isVideoFile(String path) {
        return hasExtension(path, VIDEO_EXTENSIONS);
    }

    public static boolean isImageFile(String path) {
        return hasExtension(path, IMAGE_EXTENSIONS);
    }

    static String mimeType(String path) {
        // Anything not recognised as video, including a path with no extension, is shared as an
        // image.
        return isVideoFile(path) ? "video/*" : "image/*";
    }

    static Uri shareUri(Context context, String path) {
        // The authority is the package name plus ".provider". getUriForFile throws
        // IllegalArgumentException when no provider with that authority covers the file's
        // location.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
    }

    static ArrayList<Uri> shareUris(List<Story> stories, Context context) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Story story : stories) {
            // Each story's getUrl() is used as a local file path here, so the stories must already
            // be saved to the device.
            uris.add(shareUri(context, story.getUrl()));
        }
        return uris;
    }

    public static void shareStories(List<Story> stories, Activity activity) {
        // An empty list returns without opening the chooser.
        if (stories.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris(stories, activity));
        // Lets the app the user picks read the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share"));
    }

    public static void shareMedia(String path, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType(path));
        intent.putExtra(Intent.EXTRA_STREAM, shareUri(activity, path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share"));
    }

    /** Pictures/<nameFolder>, the folder the Downloads page lists. */
    public static File getSaveFolder(Context context) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.nameFolder));
        // A failed mkdirs is only logged. The folder is returned anyway, so a later write into it
        // fails; in downloadMedia that becomes "Download failed".
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e(TAG, "can't make " + dir);
        }
        return dir;
    }

    /**
     * Synchronized because several download threads may ask for the client at once.
     */
    private static synchronized OkHttpClient httpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }

    /**
     * Fetches the media off the main thread into the save folder, named from its owner and the time
     * with the media's extension, and tells the user.
     */
    public static void downloadMedia(Context context, final String url, String owner, final String mediaType, final String downloadType) {
        // The worker thread and the toasts hold only the application context, so a running
        // download keeps no activity alive.
        final Context appContext = context.getApplicationContext();
        // The path may be null. isVideoFile and isImageFile return false for null, so the fallback
        // extension is used.
        String path = Uri.parse(url).getPath();
        // A path ending "abc.webp" gives ".webp". A path with no known extension gives ".mp4" when
        // mediaType is "Video", and ".jpg" otherwise.
        String extension = isVideoFile(path) || isImageFile(path) ? path.substring(path.lastIndexOf('.'))
                : "Video".equals(mediaType) ? ".mp4" : ".jpg";
        // With owner "" and downloadType "Story" the name is "story_<millis>.jpg". The millisecond
        // time keeps repeated downloads from the same owner from overwriting each other.
        String name = (TextUtils.isEmpty(owner) ? downloadType.toLowerCase(Locale.ROOT) : owner) + "_" + System.currentTimeMillis() + extension;
        final File file = new File(getSaveFolder(appContext), name);
        // Toasts need a Looper thread, so the worker posts its result through this handler.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Toast.makeText(appContext, "Downloading...", Toast.LENGTH_SHORT).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message;
                // try-with-resources closes the response and its body on every path, failures
                // included.
                try (Response response = httpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    // A non-2xx status or a missing body becomes an IOException, so it takes the
                    // same failure path as a network error.
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    try (InputStream input = response.body().byteStream(); OutputStream output = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                        for (int read; (read = input.read(buffer)) != -1; ) {
                            output.write(buffer, 0, read);
                        }
                    }
                    // Makes the new file show up in galleries without waiting for a system rescan.
                    MediaScannerConnection.scanFile(appContext, new String[]{file.getPath()}, null, null);
                    if (StoryDownloadAdapter.TYPE_STORY.equals(downloadType)) {
                        Analytics.logStoryDownload(mediaType, appContext);
                    } else {
                        Analytics.logPostDownload(mediaType, appContext);
                    }
                    // Only the folder's name is shown, not the full path.
                    message = "Downloaded to " + file.getParentFile().getName();
                } catch (IOException e) {
                    Log.e(TAG, "downloadMedia", e);
                    // Removes any partly written file. If the failure came before the output was
                    // opened, there is nothing to delete.
                    file.delete();
                    message = "Download failed";
                }
                final String result = message;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(appContext, result, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
    }
}
