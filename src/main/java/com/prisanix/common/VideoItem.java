package com.prisanix.common;

/**
 * A demo video: its player address and title.
 */
public class VideoItem {
    private String url;
    private String title;

    public VideoItem(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
