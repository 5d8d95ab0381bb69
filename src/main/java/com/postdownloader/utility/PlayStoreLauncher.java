package com.postdownloader.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.postdownloader.model.Story;

import java.util.List;

/**
 * Hands saved media to Instagram; without Instagram installed, opens its store page
 */
public class PlayStoreLauncher {

    public static final String INSTAGRAM_PACKAGE = "com.instagram.android";

    private static void startInstagram(Activity activity, Intent intent) {
        // setPackage limits the intent to Instagram, so startActivity throws
        // ActivityNotFoundException when Instagram isn't installed or can't accept this intent.
        intent.setPackage(INSTAGRAM_PACKAGE);
        // Lets Instagram read the FileProvider URIs placed in EXTRA_STREAM.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                // Tries a store app first; when none is installed, falls back to the store's web
                // page.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + INSTAGRAM_PACKAGE)));
            } catch (ActivityNotFoundException noStore) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + INSTAGRAM_PACKAGE)));
            }
        }
    }

    public static void repost(Activity activity, String mimeType, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, MediaUtils.shareUri(activity, path));
        startInstagram(activity, intent);
    }

    public static void saveStories(List<Story> stories, Activity activity) {
        // An empty list starts nothing, not even the store page.
        if (stories.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, MediaUtils.shareUris(stories, activity));
        startInstagram(activity, intent);
    }
}
