/*
 * Shows the items of InstaMainFragment's static stories list in a two-column grid. The adapter is
 * built on that list directly, so the list must be filled before this screen opens. When
 * ViewMediaActivity answers RESULT_OK with an index, onActivityResult drops that item from the
 * list.
 */
package com.postdownloader.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.InstaMainFragment;
import app.download.ui.StoryDownloadAdapter;
import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.R;

/**
 * The images and videos of the fetched post, each to view or download
 */
public class InstaPostDownloadListActivity extends AppCompatActivity {

    private StoryDownloadAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_list);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Post");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView recyclerView = findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Built on the shared static list itself, with no username and TYPE_POST.
        adapter = new StoryDownloadAdapter(this, InstaMainFragment.stories, null, StoryDownloadAdapter.TYPE_POST);
        recyclerView.setAdapter(adapter);
    }

    /** The viewer downloaded the item at "index": it leaves the list. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only answers to request 1111 count; a result without an index extra reads as 0.
        if (requestCode == 1111 && resultCode == RESULT_OK && data != null) {
            adapter.removeItem(data.getIntExtra("index", 0));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
