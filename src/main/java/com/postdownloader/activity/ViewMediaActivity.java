/*
 * Takes its whole setup from the intent extras path, isVideo, isFromSaved, typeDownload and index,
 * and never changes them. Saved files are only shown. Anything else gets a download button that
 * starts MediaUtils.downloadMedia and closes the screen at once with the item's index, which the
 * list screens use to remove that item.
 */
package com.postdownloader.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.postdownloader.utility.MediaUtils;

import java.io.File;

import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.R;

/**
 * Shows the image or plays the video at "path", a URL or a saved file. Opened from a list, it
 * offers to download it and answers RESULT_OK with its "index" once downloaded.
 */
public class ViewMediaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_media);

        final String path = getIntent().getStringExtra("path");
        final boolean isVideo = getIntent().getBooleanExtra("isVideo", false);
        boolean isFromSaved = getIntent().getBooleanExtra("isFromSaved", false);
        // A saved path is a file path and needs a file Uri; anything else is parsed as a URL.
        Uri uri = isFromSaved ? Uri.fromFile(new File(path)) : Uri.parse(path);

        ImageView imageView = findViewById(R.id.imageView);
        VideoView videoView = findViewById(R.id.videoView);
        if (isVideo) {
            imageView.setVisibility(View.GONE);
            videoView.setVideoURI(uri);
            // Playback starts at once, with no controls attached here.
            videoView.start();
        } else {
            videoView.setVisibility(View.GONE);
            // Glide gets a File for saved items and the URL string otherwise.
            Glide.with(this).load(isFromSaved ? new File(path) : path).into(imageView);
        }

        Button downloadButton = findViewById(R.id.download);
        if (isFromSaved) {
            downloadButton.setVisibility(View.GONE);
            return;
        }
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set right after this call without any success value from it, so
                // the caller removes the item as soon as download is tapped.
                MediaUtils.downloadMedia(ViewMediaActivity.this, path, null, isVideo ? "Video" : "Image",
                        getIntent().getStringExtra("typeDownload"));
                Intent result = new Intent();
                result.putExtra("index", getIntent().getIntExtra("index", 0));
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
