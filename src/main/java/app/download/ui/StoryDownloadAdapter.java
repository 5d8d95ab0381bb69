/*
 * Shows fetched stories or posts as thumbnails, each with a download button. Tapping a row opens
 * the viewer with the media URL, its position and the download type. Tapping download starts the
 * download through MediaUtils and takes the item out of the list, and once the list is empty an
 * interstitial is shown if one is loaded.
 */
package app.download.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.InterstitialHelper;

import com.bumptech.glide.Glide;
import com.postdownloader.activity.ViewMediaActivity;
import com.postdownloader.model.Story;
import com.postdownloader.utility.MediaUtils;

import java.util.ArrayList;

import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.R;

public class StoryDownloadAdapter extends RecyclerView.Adapter<StoryDownloadAdapter.StoryViewHolder> {
  private Context context;
  private ArrayList<Story> stories;
  private String username;
  private String downloadType;
  /**
   * Values meant for the type argument; the one given is passed to both the viewer and the
   * downloader.
   */
  public static String TYPE_STORY = "Story";
  public static String TYPE_POST = "Post";

  public class StoryViewHolder extends RecyclerView.ViewHolder {
    ImageView thumbnail;
    ImageView playIcon;
    ImageView downloadButton;

    public StoryViewHolder(View view) {
      super(view);
      this.thumbnail = view.findViewById(R.id.imageView);
      this.playIcon = view.findViewById(R.id.iconplayer);
      this.downloadButton = view.findViewById(R.id.download);
    }
  }

  @Override
  public int getItemCount() {
    return this.stories.size();
  }

  /**
   * The list is the one passed to the constructor, so the caller sees the removal too; an
   * out-of-range position throws.
   */
  public void removeItem(int position) {
    if (this.stories != null) {
      this.stories.remove(position);
      notifyDataSetChanged();
    }
  }

  public StoryDownloadAdapter(Context context, ArrayList<Story> stories, String username, String type) {
    this.context = context;
    this.stories = stories;
    this.username = username;
    this.downloadType = type;
  }

  @Override
  public void onBindViewHolder(final StoryViewHolder storyViewHolder, final int position) {
    final Story story = this.stories.get(position);
    // Type 1 is shown as an image loaded from its URL; any other type gets the play icon and its
    // video thumbnail.
    if (story.getType() == 1) {
      storyViewHolder.playIcon.setVisibility(View.GONE);
      Glide.with(this.context).load(story.getUrl()).into(storyViewHolder.thumbnail);
    } else {
      storyViewHolder.playIcon.setVisibility(View.VISIBLE);
      Glide.with(this.context).load(story.getThumbVideo()).into(storyViewHolder.thumbnail);
    }
    storyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(context, ViewMediaActivity.class);
        intent.putExtra("path", story.getUrl());
        intent.putExtra("index", position);
        intent.putExtra("typeDownload", downloadType);
        intent.putExtra("isVideo", story.getType() == 2);
        ((Activity) context).startActivityForResult(intent, 1111);
      }
    });
    storyViewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Uses the same rule as binding: type 1 is labelled an image, anything else a video.
        String type;
        if (story.getType() == 1) {
          type = "Image";
        } else {
          type = "Video";
        }
        MediaUtils.downloadMedia(context, story.getUrl(), username, type, downloadType);
        if (stories != null) {
          // Removed by object rather than by index, so the tapped item goes even if positions have
          // moved since binding.
          stories.remove(story);
          notifyDataSetChanged();
          // Checked after the removal: when one item is left, downloading it empties the list and
          // shows the interstitial.
          if (stories.size() == 0) {
            InterstitialHelper.showIfLoaded();
          }
        }
      }
    });
  }

  @Override
  public StoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    return new StoryViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_story_download, viewGroup, false));
  }
}
