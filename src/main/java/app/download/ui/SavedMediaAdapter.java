/*
 * Lists saved media files from Story entries, with share, delete and repost buttons on each item
 * and a multi-select mode. A long press on a thumbnail turns selection mode on. selectedCount
 * tracks the marked items, and the title listener receives it as text. The host fragment's menu is
 * re-prepared when the mode starts and ends. Deleting a file removes it from disk, sends a
 * media-scan broadcast for it and drops its entry; exitSelectionMode clears all marks, resets the
 * count and title, and refreshes the menu.
 */
package app.download.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.download.DownloadFragment;

import com.bumptech.glide.Glide;
import com.postdownloader.activity.ViewMediaActivity;
import com.postdownloader.model.Story;
import com.postdownloader.utility.MediaUtils;
import com.postdownloader.utility.PlayStoreLauncher;

import java.io.File;
import java.util.ArrayList;

import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.R;

public class SavedMediaAdapter extends RecyclerView.Adapter<SavedMediaAdapter.MediaViewHolder> {
  private Activity activity;
  /**
   * Scratch reference shared by binding and deleting; it holds whichever file was handled last.
   */
  private File currentFile;
  private DownloadFragment.ItemClickListener titleListener;
  private ArrayList<Story> stories;
  private DownloadFragment host;
  /**
   * Kept in step with the isSelected flags by selectItem, deselectItem, toggleSelectAll and
   * exitSelectionMode.
   */
  private int selectedCount = 0;
  /**
   * While true, thumbnail taps toggle selection instead of opening the viewer, and
   * onBindViewHolder hides the bottom buttons.
   */
  public boolean selectionMode = false;

  @Override
  public int getItemCount() {
    return this.stories.size();
  }

  public SavedMediaAdapter(Activity activity, ArrayList<Story> stories, DownloadFragment.ItemClickListener itemClickListener,
                           DownloadFragment downloadFragment) {
    this.stories = stories;
    this.activity = activity;
    this.titleListener = itemClickListener;
    this.host = downloadFragment;
  }

  /**
   * Unmarking the last item ends selection mode, which also restores the title; otherwise the
   * title shows the new count, for example 3 becomes 2.
   */
  private void deselectItem(int position) {
    this.selectedCount--;
    this.stories.get(position).setSelected(false);
    if (this.selectedCount == 0) {
      exitSelectionMode();
    } else {
      this.titleListener.onItemClick("" + this.selectedCount);
    }
    notifyDataSetChanged();
  }

  public void saveSelected() {
    ArrayList<Story> selected = new ArrayList<>();
    for (Story story : this.stories) {
      if (story.isSelected()) {
        selected.add(story);
      }
    }
    PlayStoreLauncher.saveStories(selected, this.activity);
  }

  public void toggleSelectAll() {
    // Decides by the count, not the flags: with 5 items and 5 selected, every flag is cleared and
    // the mode ends; with 3 of 5 selected, all 5 are marked and the count becomes 5.
    boolean allSelected = this.selectedCount == this.stories.size();
    for (Story story : this.stories) {
      story.setSelected(!allSelected);
    }
    Log.d("isAllSelected", "" + allSelected);
    if (allSelected) {
      exitSelectionMode();
    } else {
      this.selectedCount = this.stories.size();
      this.titleListener.onItemClick(this.selectedCount + "");
      notifyDataSetChanged();
    }
  }

  public void shareSelected() {
    ArrayList<Story> selected = new ArrayList<>();
    for (Story story : this.stories) {
      if (story.isSelected()) {
        selected.add(story);
      }
    }
    MediaUtils.shareStories(selected, this.activity);
  }

  /**
   * Only marks the item and updates the count and title; onLongClick sets selectionMode itself
   * before calling this.
   */
  private void selectItem(int position) {
    this.selectedCount++;
    this.stories.get(position).setSelected(true);
    notifyDataSetChanged();
    this.titleListener.onItemClick("" + this.selectedCount);
  }

  public class MediaViewHolder extends RecyclerView.ViewHolder
      implements View.OnClickListener, View.OnLongClickListener {
    private ImageView thumbnail;
    private ImageView playIcon;
    private ImageView shareButton;
    private ImageView deleteButton;
    private ImageView repostButton;
    private FrameLayout selectorFrame;
    private LinearLayout bottomButtons;

    MediaViewHolder(View view) {
      super(view);
      this.thumbnail = view.findViewById(R.id.imageView);
      this.playIcon = view.findViewById(R.id.iconplayer);
      this.shareButton = view.findViewById(R.id.share);
      this.deleteButton = view.findViewById(R.id.delete);
      this.repostButton = view.findViewById(R.id.repost);
      this.selectorFrame = view.findViewById(R.id.frmSelector);
      this.bottomButtons = view.findViewById(R.id.llBottomButtons);
      this.thumbnail.setOnClickListener(this);
      this.thumbnail.setOnLongClickListener(this);
      this.shareButton.setOnClickListener(this);
      this.deleteButton.setOnClickListener(this);
      this.repostButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      // Read before the branches, so each button acts on the item this holder is bound to.
      Story story = stories.get(getAdapterPosition());
      if (view == this.shareButton) {
        MediaUtils.shareMedia(story.getUrl(), activity);
        return;
      }
      if (view == this.deleteButton) {
        currentFile = new File(story.getUrl());
        // The broadcast and the row removal run only when the file existed and its deletion
        // succeeded; otherwise the row stays.
        if (currentFile.exists() && currentFile.delete()) {
          try {
            Uri fromFile = Uri.fromFile(currentFile);
            // From API 24 a file Uri can't be passed to other apps in an intent, so a FileProvider
            // content Uri is used; the authority, package name plus .provider, must match the
            // provider declared in the manifest.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              fromFile = FileProvider.getUriForFile(activity, activity.getApplicationContext()
                  .getPackageName() + ".provider", currentFile);
            }
            activity.sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fromFile));
          } catch (Exception e) {
            e.getStackTrace();
          }
          // The position is read once: once the removal is notified, the holder has none.
          int position = getAdapterPosition();
          stories.remove(position);
          notifyItemRemoved(position);
          // Rebinds the rows from the removed position onward so their stored positions match the
          // shorter list.
          notifyItemRangeChanged(position, stories.size());
        }
      } else if (view == this.repostButton) {
        // Files that are neither image nor video are not reposted.
        if (MediaUtils.isImageFile(story.getUrl())) {
          PlayStoreLauncher.repost(activity, "image/*", story.getUrl());
        } else if (MediaUtils.isVideoFile(story.getUrl())) {
          PlayStoreLauncher.repost(activity, "video/*", story.getUrl());
        }
      } else if (view == this.thumbnail) {
        if (selectionMode) {
          if (stories.get(getAdapterPosition()).isSelected()) {
            deselectItem(getAdapterPosition());
          } else {
            selectItem(getAdapterPosition());
          }
        } else {
          Intent intent = new Intent(activity, ViewMediaActivity.class);
          intent.putExtra("path", stories.get(getAdapterPosition()).getUrl());
          intent.putExtra("index", getAdapterPosition());
          intent.putExtra("isFromSaved", true);
          // Type 2 is sent as the video flag; request code 1111 lets the activity match the
          // viewer's result.
          intent.putExtra("isVideo", stories.get(getAdapterPosition()).getType() == 2);
          activity.startActivityForResult(intent, 1111);
        }
      }
    }

    @Override
    public boolean onLongClick(View view) {
      // Enters selection mode only when it is off. Returns true in every case, which consumes the
      // press, so no click follows it.
      if (view == this.thumbnail && !selectionMode) {
        selectionMode = true;
        selectItem(getAdapterPosition());
        // Re-prepares the host's menu so its items can reflect selection mode; skipped until the
        // host has a menu.
        if (host.menu != null) {
          host.onPrepareOptionsMenu(host.menu);
        }
      }
      return true;
    }
  }

  @Override
  public void onBindViewHolder(MediaViewHolder mediaViewHolder, int position) {
    Story story = this.stories.get(position);
    this.currentFile = new File(story.getUrl());
    // Directories skip the thumbnail and play icon step.
    if (!this.currentFile.isDirectory()) {
      // Hidden first so a recycled holder doesn't keep a play icon from an earlier video row; only
      // video files show it again.
      mediaViewHolder.playIcon.setVisibility(View.GONE);
      if (MediaUtils.isVideoFile(story.getUrl())) {
        mediaViewHolder.playIcon.setVisibility(View.VISIBLE);
        try {
          Glide.with(this.activity).load(this.currentFile).into(mediaViewHolder.thumbnail);
        } catch (Exception e) {
          e.getStackTrace();
        }
      } else if (MediaUtils.isImageFile(story.getUrl())) {
        Glide.with(this.activity).load(this.currentFile).into(mediaViewHolder.thumbnail);
      }
    }
    // The overlay and the buttons are set on every bind so that recycled rows match the current
    // state.
    if (this.stories.get(position).isSelected()) {
      mediaViewHolder.selectorFrame.setVisibility(View.VISIBLE);
    } else {
      mediaViewHolder.selectorFrame.setVisibility(View.GONE);
    }
    if (this.selectionMode) {
      // INVISIBLE rather than GONE keeps the buttons' space, so rows keep their height in
      // selection mode.
      mediaViewHolder.bottomButtons.setVisibility(View.INVISIBLE);
    } else {
      mediaViewHolder.bottomButtons.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public MediaViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    return new MediaViewHolder(
        LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.download_item, viewGroup, false));
  }

  public void deleteSelected() {
    // Walks backwards so that removing an item doesn't shift the indices still to visit; for
    // example, with 5 items it removes index 4 before index 1 without adjusting.
    for (int index = this.stories.size() - 1; index >= 0; index--) {
      Story story = this.stories.get(index);
      if (story.isSelected()) {
        this.currentFile = new File(story.getUrl());
        if (this.currentFile.exists() && this.currentFile.delete()) {
          try {
            Uri fromFile = Uri.fromFile(this.currentFile);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              fromFile = FileProvider.getUriForFile(this.activity, this.activity.getApplicationContext().getPackageName() + ".provider",
                  this.currentFile);
            }
            this.activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fromFile));
          } catch (Exception e) {
            e.getStackTrace();
          }
          this.stories.remove(index);
          notifyItemRemoved(index);
          notifyItemRangeChanged(index, this.stories.size());
        }
      }
    }
    // Runs even when some deletions failed; those items keep their rows but lose their marks.
    exitSelectionMode();
  }

  /**
   * Does nothing once selection mode is off, so a second call has no effect.
   */
  public void exitSelectionMode() {
    if (this.selectionMode) {
      for (Story story : this.stories) {
        story.setSelected(false);
      }
      this.selectedCount = 0;
      this.selectionMode = false;
      notifyDataSetChanged();
      if (this.titleListener != null) {
        // Puts the default title back in place of the count.
        this.titleListener.onItemClick("InstaSave");
      }
      if (this.host.menu != null) {
        this.host.onPrepareOptionsMenu(this.host.menu);
      }
    }
  }
}
