/*
 * Every field except selected is fixed at construction; selected is the only mutable state.
 */
package com.postdownloader.model;

/**
 * One image (type 1) or video (type 2) to show or download: its URL or saved path, the video's
 * thumbnail, and when it was saved.
 */
public class Story {

    private final String url;
    private final String thumbVideo;
    private final int type;
    /**
     * Kept boxed, but the constructor takes a long, so it is never null; stories from the network
     * pass 0.
     */
    private final Long lastModified;
    private boolean selected;

    public Story(String url, String thumbVideo, int type, long lastModified) {
        this.url = url;
        this.thumbVideo = thumbVideo;
        this.type = type;
        this.lastModified = lastModified;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbVideo() {
        return thumbVideo;
    }

    public int getType() {
        return type;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        // Used for logging; it leaves out the thumbnail and the time.
        return "Story{" + url + ", type " + type + "}";
    }
}
