/*
 * Hosts two tab pages in a ViewPager fed by DownloadPagerAdapter, and acts as the listener both
 * pages report back through. A link shared into the app is read from the starting intent before
 * the layout and pager exist, so the InstaSaver page can find it in sharedLink when that page is
 * built. The Downloads page changes the toolbar title through onStorySelected.
 */
package com.postdownloader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.download.DownloadFragment;
import app.download.InstaMainFragment;
import app.download.ui.DownloadPagerAdapter;
import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.R;

/**
 * The downloader: the "InstaSaver" page to fetch a post and the "Downloads" page of saved files
 */
public class InstaDownloader extends AppCompatActivity implements InstaMainFragment.MainFragmentListener,
        DownloadFragment.FragmentInteractionListener {

    /** A link shared into the app; the InstaSaver page takes it once. */
    public String sharedLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readSharedLink(getIntent());
        setContentView(R.layout.activity_insta_downloader);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("InstaSave");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new DownloadPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // The tabs take their titles and count from the pager's adapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void readSharedLink(Intent intent) {
        // Only a plain-text send is taken; any other start, or an empty text, leaves sharedLink
        // null.
        if (Intent.ACTION_SEND.equals(intent.getAction()) && "text/plain".equals(intent.getType())) {
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (!TextUtils.isEmpty(text)) {
                sharedLink = text;
            }
        }
    }

    /** The Downloads page reports the selection count, or "InstaSave" when it leaves selection. */
    @Override
    public void onStorySelected(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this screen rather than opening a parent screen.
        finish();
        return true;
    }
}
