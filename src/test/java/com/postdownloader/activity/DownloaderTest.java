/*
 * Robolectric tests for the InstaDownloader screen and the media list it opens. setUp mounts a
 * gallery folder where downloads must land, and a temp directory passed to InstagramStandIn.serve
 * that the tests fill with post files before fetching a link. Shared helpers open the activity
 * with an intent, paste text through the clipboard, fetch a post through to the list activity, and
 * lay out a RecyclerView until it shows a given number of rows. Work off the main thread is
 * awaited by polling with waitFor, not by fixed delays.
 */
package com.postdownloader.activity;

import static lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.HostSupport.mountStorage;
import static lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.HostSupport.waitFor;
import static lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.HostSupport.writePhoto;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.download.DownloadFragment;
import app.download.InstaMainFragment;
import app.download.ui.DownloadPagerAdapter;

import host.InstagramStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    /**
     * Fixed bytes written as a video, so a saved copy can be compared byte for byte with the
     * served file.
     */
    static final byte[] VIDEO = "a stand-in video's bytes".getBytes();

    private File gallery;
    private File data;

    @Before
    public void setUp() throws Exception {
        gallery = mountStorage("GridSquareMaker");
        data = Files.createTempDirectory("instagram").toFile();
        InstagramStandIn.serve(data);
    }

    /**
     * setup takes the activity through create, start and resume. Idling the main looper then lets
     * posted work finish before the caller asserts.
     */
    static InstaDownloader open(Intent intent) {
        InstaDownloader activity = Robolectric.buildActivity(InstaDownloader.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The paste button reads the primary clip, so the clipboard is filled before the click.
     */
    static void paste(InstaDownloader activity, String clipboardText) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", clipboardText));
        activity.findViewById(R.id.btnPaste).performClick();
    }

    static String field(InstaDownloader activity) {
        return ((EditText) activity.findViewById(R.id.etEditText)).getText().toString();
    }

    /** Downloads the post at the link and opens the list of its media. */
    static InstaPostDownloadListActivity fetchPost(InstaDownloader activity, String link) throws Exception {
        paste(activity, link);
        activity.findViewById(R.id.btnDownload).performClick();
        // The download runs asynchronously, so the test polls until the list activity has been
        // started.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstaPostDownloadListActivity.class.getName(), list.getComponent().getClassName());
        // The started intent is replayed into a real list activity so its RecyclerView can be
        // inspected.
        return Robolectric.buildActivity(InstaPostDownloadListActivity.class, list).setup().get();
    }

    /**
     * Rows appear only once the adapter has data, which may come later, so measure and layout run
     * again on every poll at a fixed 480 by 1600 size.
     */
    static RecyclerView laidOut(RecyclerView recyclerView, int children) throws Exception {
        waitFor(() -> {
            recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            recyclerView.layout(0, 0, 480, 1600);
            return recyclerView.getChildCount() == children;
        });
        return recyclerView;
    }

    @Test
    public void pastesTheLinkFromTheClipboardOrAShare() {
        InstaDownloader activity = open(new Intent());
        // Only the link is kept from the surrounding text; text with no link leaves a toast
        // instead.
        paste(activity, "look at https://www.instagram.com/p/ABC/ now");
        assertEquals("https://www.instagram.com/p/ABC/", field(activity));
        paste(activity, "no link here");
        assertEquals("No Link to Paste!", ShadowToast.getTextOfLatestToast());

        // A text/plain share that carries a link fills the field as soon as the activity opens,
        // with no paste.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Shared: https://www.instagram.com/p/XYZ/");
        assertEquals("https://www.instagram.com/p/XYZ/", field(open(share)));
    }

    @Test
    public void checksTheLinkBeforeDownloading() {
        InstaDownloader activity = open(new Intent());
        paste(activity, "");
        activity.findViewById(R.id.btnDownload).performClick();
        assertEquals("Please Paste Link First!", ShadowToast.getTextOfLatestToast());
        paste(activity, "https://example.com/p/ABC/");
        activity.findViewById(R.id.btnDownload).performClick();
        assertEquals("Invalid Link!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsACarouselAndDownloadsEachItem() throws Exception {
        // Post CAR1 holds a photo, 1.jpg, and a video, 2.mp4. The list should show two rows, with
        // the play icon only on the second.
        File post = new File(data, "posts/CAR1");
        post.mkdirs();
        Files.move(new File(writePhoto(post, 40, 30).getPath()).toPath(), new File(post, "1.jpg").toPath());
        Files.write(new File(post, "2.mp4").toPath(), VIDEO);

        InstaPostDownloadListActivity list = fetchPost(open(new Intent()), "https://www.instagram.com/p/CAR1/");
        RecyclerView items = laidOut(list.findViewById(R.id.my_recycler_view), 2);
        assertEquals(View.GONE, items.getChildAt(0).findViewById(R.id.iconplayer).getVisibility());
        assertEquals(View.VISIBLE, items.getChildAt(1).findViewById(R.id.iconplayer).getVisibility());

        // Tapping the photo row opens ViewMediaActivity, whose download button finishes it with a
        // result. Handing that result back to the list leaves one row.
        items.getChildAt(0).performClick();
        Intent view = shadowOf(list).getNextStartedActivity();
        ViewMediaActivity viewer = Robolectric.buildActivity(ViewMediaActivity.class, view).setup().get();
        viewer.findViewById(R.id.download).performClick();
        assertTrue(viewer.isFinishing());
        shadowOf(list).receiveResult(view, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        // Downloading the last row from the list empties the adapter. Both saved files then appear
        // in the gallery, together with a Downloaded toast.
        laidOut(items, 1).getChildAt(0).findViewById(R.id.download).performClick();
        assertEquals(0, items.getAdapter().getItemCount());
        waitFor(() -> gallery.listFiles() != null && gallery.listFiles().length == 2
                && ShadowToast.getTextOfLatestToast().startsWith("Downloaded"));
        // The saved files must be exact copies: the mp4 equals VIDEO and the jpg equals the served
        // 1.jpg.
        File[] saved = gallery.listFiles((dir, name) -> name.endsWith(".mp4"));
        assertArrayEquals(VIDEO, Files.readAllBytes(saved[0].toPath()));
        assertArrayEquals(Files.readAllBytes(new File(post, "1.jpg").toPath()),
                Files.readAllBytes(gallery.listFiles((dir, name) -> name.endsWith(".jpg"))[0].toPath()));
    }

    @Test
    public void downloadsPageListsNewestFirstAndDeletesASelection() throws Exception {
        gallery.mkdirs();
        File older = new File(writePhoto(gallery, 20, 20).getPath());
        File newer = new File(gallery, "clip.mp4");
        Files.write(newer.toPath(), VIDEO);
        File oldest = new File(writePhoto(gallery, 10, 10).getPath());
        // Modification times of 500000, 1000000 and 2000000 milliseconds should order the list as
        // newer, older, oldest.
        oldest.setLastModified(500_000L);
        older.setLastModified(1_000_000L);
        newer.setLastModified(2_000_000L);

        InstaDownloader activity = open(new Intent());
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Page 1 of the pager is the downloads page, and idling lets its fragment load the
        // gallery.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        DownloadFragment page = (DownloadFragment) ((DownloadPagerAdapter) pager.getAdapter()).getFragment(1);
        assertEquals(Arrays.asList(newer.getPath(), older.getPath()),
                Arrays.asList(page.stories.get(0).getUrl(), page.stories.get(1).getUrl()));
        RecyclerView items = laidOut(page.getView().findViewById(R.id.my_recycler_view), 3);
        // Row 2 is the oldest photo. Its delete button removes both the file and the row, which
        // leaves two rows.
        items.getChildAt(2).findViewById(R.id.delete).performClick();
        assertFalse(oldest.exists());
        laidOut(items, 2);
        assertEquals(View.VISIBLE, items.getChildAt(0).findViewById(R.id.iconplayer).getVisibility());
        assertEquals(View.GONE, items.getChildAt(1).findViewById(R.id.iconplayer).getVisibility());

        items.getChildAt(0).findViewById(R.id.share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        items.getChildAt(1).findViewById(R.id.repost).performClick();
        assertEquals("com.instagram.android", shadowOf(activity).getNextStartedActivity().getPackage());
        items.getChildAt(1).findViewById(R.id.imageView).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(older.getPath(), viewer.getStringExtra("path"));
        assertTrue(viewer.getBooleanExtra("isFromSaved", false));
        // The rate menu item opens the same store page that RateDialog uses.
        shadowOf(activity).clickMenuItem(R.id.actionRate);
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

        // A long click starts selection mode with the count as the toolbar title, and Select All
        // raises it to 2. Delete removes both files, empties the list, leaves selection mode and
        // restores the InstaSave title.
        items.getChildAt(1).findViewById(R.id.imageView).performLongClick();
        assertEquals("1", activity.getSupportActionBar().getTitle());
        shadowOf(activity).clickMenuItem(R.id.SelectAll);
        assertEquals("2", activity.getSupportActionBar().getTitle());
        shadowOf(activity).clickMenuItem(R.id.Delete);
        assertFalse(older.exists() || newer.exists());
        assertEquals(0, page.stories.size());
        assertFalse(page.adapter.selectionMode);
        assertEquals("InstaSave", activity.getSupportActionBar().getTitle());
    }
}
