/*
 * Robolectric tests for logging in to fetch a private post, for a fetch that fails while a cookie
 * is stored, and for searching users and downloading their stories. setUp builds three users in
 * the served directory: alice, followed, with a photo story; bob, not followed, with a video
 * story; carol, followed, with no story. Login goes from the downloader through LoginSheetDialog
 * to AuthActivity, whose result is fed back to the downloader. The logged-in state lives in
 * MainApplication's preference manager, which some tests set directly with setCookie.
 */
package com.postdownloader.activity;

import static com.postdownloader.activity.DownloaderTest.VIDEO;
import static com.postdownloader.activity.DownloaderTest.laidOut;
import static com.postdownloader.activity.DownloaderTest.open;
import static com.postdownloader.activity.DownloaderTest.paste;
import static lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.HostSupport.mountStorage;
import static lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.HostSupport.waitFor;
import static lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.HostSupport.writePhoto;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.download.InstaMainFragment;
import app.download.LoginSheetDialog;
import app.download.ui.ReelsTrayAdapter;

import com.postdownloader.model.ReelsTrayResponse;
import com.postdownloader.utility.ApiClient;

import host.InstagramStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.R;
import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.activity.MainApplication;

@RunWith(RobolectricTestRunner.class)
public class LoginAndStoriesTest {

    private File gallery;
    private File data;

    @Before
    public void setUp() throws Exception {
        gallery = mountStorage("GridSquareMaker");
        data = Files.createTempDirectory("instagram").toFile();
        InstagramStandIn.serve(data);
        user("alice", "Alice Liddell", true);
        Files.copy(new File(writePhoto(data, 30, 30).getPath()).toPath(), new File(data, "users/alice/stories/1.jpg").toPath());
        user("bob", "Bob Builder", false);
        Files.write(new File(data, "users/bob/stories/1.mp4").toPath(), VIDEO);
        user("carol", "Carol", true);
    }

    /**
     * Lays out users/<name> with an empty stories folder, full_name.txt and a 10 by 10
     * profile.jpg. A followed user also gets an empty marker file named followed.
     */
    private void user(String name, String fullName, boolean followed) throws Exception {
        File user = new File(data, "users/" + name);
        new File(user, "stories").mkdirs();
        Files.write(new File(user, "full_name.txt").toPath(), fullName.getBytes());
        Files.copy(new File(writePhoto(data, 10, 10).getPath()).toPath(), new File(user, "profile.jpg").toPath());
        if (followed) {
            new File(user, "followed").createNewFile();
        }
    }

    /**
     * Reads the username text of one laid-out row.
     */
    private static String row(RecyclerView rows, int index) {
        return ((TextView) rows.getChildAt(index).findViewById(R.id.tvUsername)).getText().toString();
    }

    @Test
    public void loginFromTheSheetRetriesAPrivatePostWithTheCookie() throws Exception {
        File post = new File(data, "posts/PRIV");
        post.mkdirs();
        // An empty marker file named private makes PRIV a private post, and the download flow
        // answers it with the login sheet.
        new File(post, "private").createNewFile();
        Files.copy(new File(writePhoto(data, 30, 20).getPath()).toPath(), new File(post, "1.jpg").toPath());

        InstaDownloader downloader = open(new Intent());
        paste(downloader, "https://www.instagram.com/p/PRIV/");
        downloader.findViewById(R.id.btnDownload).performClick();
        // A one-element array lets the polling lambda pass out the fragment it finds, since a
        // lambda can only capture effectively final locals.
        LoginSheetDialog[] sheet = new LoginSheetDialog[1];
        // The sheet is added some time after the download click, so the fragment list is scanned
        // on every poll.
        waitFor(() -> {
            for (Fragment fragment : downloader.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof LoginSheetDialog) {
                    sheet[0] = (LoginSheetDialog) fragment;
                }
            }
            return sheet[0] != null;
        });
        sheet[0].getDialog().findViewById(R.id.btnInstaLogin).performClick();
        Intent login = shadowOf(downloader).getNextStartedActivity();
        assertTrue(login.getBooleanExtra("isDownloadPrivateData", false));

        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, login).setup().get();
        // A session cookie is set for ApiClient.BASE_URL before the page-finished callback fires.
        // AuthActivity then records the login and finishes with RESULT_OK.
        CookieManager.getInstance().setCookie(ApiClient.BASE_URL, "sessionid=s3cret");
        WebView webView = auth.findViewById(R.id.webView);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, ApiClient.BASE_URL);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertTrue(auth.isFinishing());
        assertTrue(MainApplication.getInstance().getPreferenceManager().isLoggedIn());

        // Passing RESULT_OK back makes the downloader retry the private post. The static
        // InstaMainFragment.stories list then holds the single photo from posts/PRIV.
        shadowOf(downloader).receiveResult(login, Activity.RESULT_OK, null);
        waitFor(() -> shadowOf(downloader).peekNextStartedActivity() != null);
        assertEquals(InstaPostDownloadListActivity.class.getName(),
                shadowOf(downloader).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, InstaMainFragment.stories.size());
        assertTrue(InstaMainFragment.stories.get(0).getUrl().endsWith("/posts/PRIV/1.jpg"));
    }

    @Test
    public void aFailedRetryWithTheCookieClosesTheProgressDialog() throws Exception {
        // The cookie is stored before the activity opens, so the download runs signed in.
        MainApplication.getInstance().getPreferenceManager().setCookie("sessionid=s3cret");
        InstaDownloader downloader = open(new Intent());
        String proxyPort = System.getProperty("https.proxyPort");
        // A ServerSocket on port 0 takes a free port and is closed when the try ends.
        // https.proxyPort then names a port that nothing listens on.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            paste(downloader, "https://help.instagram.com/p/OFFLINE/");
            downloader.findViewById(R.id.btnDownload).performClick();
            // The failure must show up as the Try Other Link! toast. The old proxy port is
            // restored in finally whatever happens.
            waitFor(() -> "Try Other Link!".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("https.proxyPort", proxyPort);
        }
        // The progress dialog shown for the download must be dismissed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void searchesUsersAndDownloadsTheirStories() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.etSearch)).setText("o");
        // The query o matches bob and carol. Neither alice nor Alice Liddell contains an o, so two
        // rows are expected, bob first.
        search.findViewById(R.id.btnSearch).performClick();
        RecyclerView rows = laidOut(search.findViewById(R.id.my_recycler_view), 2);
        assertEquals("bob", row(rows, 0));
        assertEquals("carol", row(rows, 1));

        // Tapping bob loads his stories into the same list, which then holds one row with a
        // download button. The download saves a file whose name starts with bob_ and whose bytes
        // equal VIDEO.
        rows.getChildAt(0).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildAt(0).findViewById(R.id.download) != null);
        rows.getChildAt(0).findViewById(R.id.download).performClick();
        waitFor(() -> gallery.listFiles() != null && gallery.listFiles().length == 1
                && ShadowToast.getTextOfLatestToast().startsWith("Downloaded"));
        assertTrue(gallery.listFiles()[0].getName().startsWith("bob_"));
        assertArrayEquals(VIDEO, Files.readAllBytes(gallery.listFiles()[0].toPath()));
    }

    @Test
    public void signedInSearchShowsTheStoriesTray() throws Exception {
        // With a cookie stored, the search screen shows the stories tray without a query. Only
        // alice appears, the one followed user who has a story.
        MainApplication.getInstance().getPreferenceManager().setCookie("sessionid=s3cret");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView rows = laidOut(search.findViewById(R.id.my_recycler_view), 1);
        assertEquals("alice", row(rows, 0));

        // Tapping the avatar opens the viewer on alice's profile.jpg.
        rows.getChildAt(0).findViewById(R.id.imgAvatar).performClick();
        Intent picture = shadowOf(search).getNextStartedActivity();
        assertTrue(picture.getStringExtra("path").endsWith("/users/alice/profile.jpg"));
        // The first tap loads her stories into the row. A second tap on the loaded row opens the
        // viewer with the story path and typeDownload set to Story.
        rows.getChildAt(0).performClick();
        waitFor(() -> rows.getChildAt(0).findViewById(R.id.download) != null);
        rows.getChildAt(0).performClick();
        Intent viewer = shadowOf(search).getNextStartedActivity();
        assertTrue(viewer.getStringExtra("path").endsWith("/users/alice/stories/1.jpg"));
        assertEquals("Story", viewer.getStringExtra("typeDownload"));

        List<ReelsTrayResponse.Tray> opened = new ArrayList<>();
        // The second tray is an empty JSON object, so it has no user.
        ArrayList<ReelsTrayResponse.Tray> trays = ReelsTrayResponse.fromJson(
                "{\"tray\": [{\"user\": {\"username\": \"alice\"}}, {}]}").getTray();
        ReelsTrayAdapter adapter = new ReelsTrayAdapter(search, trays, new ReelsTrayAdapter.TrayListener() {
            @Override
            public void onTrayClick(ReelsTrayResponse.Tray tray) {
                opened.add(tray);
            }

            @Override
            public void onTrayAvatarClick(ReelsTrayResponse.Tray tray) {
                opened.add(tray);
            }
        });
        // One holder is bound to position 0 and then rebound to position 1, as a RecyclerView does
        // when it recycles views.
        ReelsTrayAdapter.TrayViewHolder recycled = adapter.onCreateViewHolder(new FrameLayout(search), 0);
        adapter.onBindViewHolder(recycled, 0);
        adapter.onBindViewHolder(recycled, 1);
        // After rebinding to the tray with no user, the username is empty and neither click
        // reaches the listener, even though the holder was first bound to alice.
        recycled.itemView.performClick();
        recycled.itemView.findViewById(R.id.imgAvatar).performClick();
        assertEquals("", ((TextView) recycled.itemView.findViewById(R.id.tvUsername)).getText().toString());
        assertTrue(opened.isEmpty());
    }
}
