/*
 * One RecyclerView shows either a list of users or the story grid of one user. The users come from
 * a search or, when logged in, from the tray, and showUsers and showStories swap both the adapter
 * and the layout manager. Every request goes through fetch, which sets the saved cookie on the
 * shared ApiClient, runs the call on an io thread and hands the body to a BodyHandler on the main
 * thread. Any failure, whether network, HTTP status or parsing, ends in the same toast.
 * usersAdapter and storiesAdapter record which view is showing, so Back can return from stories to
 * the users.
 */
package com.postdownloader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.ui.ReelsTrayAdapter;
import app.download.ui.StoryDownloadAdapter;
import app.download.ui.UserStoryAdapter;

import com.postdownloader.model.ReelsTrayResponse;
import com.postdownloader.model.SearchUserInfoResponse;
import com.postdownloader.model.Story;
import com.postdownloader.utility.ApiClient;
import com.postdownloader.utility.HeaderUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.R;
import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.activity.MainApplication;

import okhttp3.ResponseBody;
import retrofit2.Response;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Searches users and shows their stories; when logged in it first shows the followed users' stories
 * tray. Endpoints, on ApiClient's base: web/search/topsearch/?query=, stories/<user>/ and
 * stories/reels_tray/ (login only); stories answer {"items": [{"url", "thumb_video", "type"}]}.
 */
public class SearchActivity extends AppCompatActivity implements UserStoryAdapter.UserStoryListener,
        ReelsTrayAdapter.TrayListener {

    private RecyclerView recyclerView;
    /**
     * The last users list shown, kept so Back can return to it from a user's stories.
     */
    private RecyclerView.Adapter<?> usersAdapter;
    /**
     * Non-null only while a story grid is showing; showUsers resets it.
     */
    private StoryDownloadAdapter storiesAdapter;
    private EditText searchInput;

    /**
     * Parses one response body and updates the screen; anything it throws is reported as a failed
     * request.
     */
    private interface BodyHandler {
        void onBody(String body) throws Exception;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Stories");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = findViewById(R.id.my_recycler_view);
        searchInput = findViewById(R.id.etSearch);
        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchInput.getText().toString().trim());
            }
        });

        // Logged-in users see the tray at once; others see an empty list until they search.
        if (MainApplication.getInstance().getPreferenceManager().isLoggedIn()) {
            fetch("stories/reels_tray/", new BodyHandler() {
                @Override
                public void onBody(String body) throws Exception {
                    showUsers(new ReelsTrayAdapter(SearchActivity.this, ReelsTrayResponse.fromJson(body).getTray(), SearchActivity.this));
                }
            });
        }
    }

    private void fetch(String path, final BodyHandler handler) {
        ApiClient apiClient = ApiClient.getInstance();
        // The headers are set on the shared ApiClient instance before each call, so every request
        // carries the current saved cookie.
        apiClient.setHeaders(HeaderUtils.buildHeaders(false, "Cookie", MainApplication.getInstance().getPreferenceManager().getCookie()));
        apiClient.fetchUrl(ApiClient.BASE_URL + path)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Response<ResponseBody>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("SearchActivity", path, e);
                        // Every failure gives the same toast and leaves the current list in place.
                        Toast.makeText(SearchActivity.this, "Please try again!", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onNext(Response<ResponseBody> response) {
                        try {
                            // A non-success status or a missing body is turned into an exception,
                            // so it takes the same path as a network error.
                            if (!response.isSuccessful() || response.body() == null) {
                                throw new IllegalStateException("HTTP " + response.code());
                            }
                            // The body can be read only once, so it is read here and passed on as
                            // a string.
                            handler.onBody(response.body().string());
                        } catch (Exception e) {
                            onError(e);
                        }
                    }
                });
    }

    void search(String query) {
        // The caller trimmed the query, so whitespace alone counts as empty.
        if (TextUtils.isEmpty(query)) {
            Toast.makeText(this, "Enter a name to search", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // Encoding keeps spaces and symbols intact in the query: cat photos is sent as
            // cat+photos.
            fetch("web/search/topsearch/?query=" + URLEncoder.encode(query, "UTF-8"), new BodyHandler() {
                @Override
                public void onBody(String body) throws Exception {
                    showUsers(new UserStoryAdapter(SearchActivity.this, SearchUserInfoResponse.fromJson(body), SearchActivity.this));
                }
            });
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not reached.
            throw new IllegalStateException(e);
        }
    }

    private void showUsers(RecyclerView.Adapter<?> adapter) {
        usersAdapter = adapter;
        // Clearing it makes Back leave the screen from a users list, and stops results from
        // reaching a story list that is no longer shown.
        storiesAdapter = null;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void showStories(final String username) {
        fetch("stories/" + username + "/", new BodyHandler() {
            @Override
            public void onBody(String body) throws Exception {
                JSONArray items = new JSONObject(body).getJSONArray("items");
                ArrayList<Story> stories = new ArrayList<>();
                for (int index = 0; index < items.length(); index++) {
                    JSONObject item = items.getJSONObject(index);
                    // url and type are required, and a missing one fails the whole list;
                    // thumb_video is optional. lastModified is 0 because these are not saved
                    // files.
                    stories.add(new Story(item.getString("url"), item.optString("thumb_video"), item.getInt("type"), 0L));
                }
                if (stories.isEmpty()) {
                    // With no items, the current list stays on screen.
                    Toast.makeText(SearchActivity.this, "No stories right now", Toast.LENGTH_LONG).show();
                    return;
                }
                storiesAdapter = new StoryDownloadAdapter(SearchActivity.this, stories, username, StoryDownloadAdapter.TYPE_STORY);
                recyclerView.setLayoutManager(new GridLayoutManager(SearchActivity.this, 2));
                recyclerView.setAdapter(storiesAdapter);
            }
        });
    }

    private void showProfilePicture(String url) {
        // Opened with startActivity and without an index, so a download there does not change any
        // list.
        Intent intent = new Intent(this, ViewMediaActivity.class);
        intent.putExtra("path", url);
        intent.putExtra("isVideo", false);
        intent.putExtra("typeDownload", StoryDownloadAdapter.TYPE_STORY);
        startActivity(intent);
    }

    @Override
    public void onStoryClick(SearchUserInfoResponse.User user) {
        showStories(user.getUsername());
    }

    @Override
    public void onAvatarClick(SearchUserInfoResponse.User user) {
        showProfilePicture(user.getProfilePicUrl());
    }

    @Override
    public void onTrayClick(ReelsTrayResponse.Tray tray) {
        showStories(tray.getUser().getUsername());
    }

    @Override
    public void onTrayAvatarClick(ReelsTrayResponse.Tray tray) {
        showProfilePicture(tray.getUser().getProfilePicUrl());
    }

    /** The viewer downloaded the story at "index": it leaves the list. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // storiesAdapter is checked because the screen may have gone back to a users list in the
        // meantime.
        if (requestCode == 1111 && resultCode == RESULT_OK && data != null && storiesAdapter != null) {
            storiesAdapter.removeItem(data.getIntExtra("index", 0));
        }
    }

    @Override
    public void onBackPressed() {
        // From a story grid, Back returns to the users list; from a users list, or with nothing
        // shown, it leaves the screen.
        if (storiesAdapter != null && usersAdapter != null) {
            showUsers(usersAdapter);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
