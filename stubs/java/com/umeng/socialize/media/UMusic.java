/*
 * Stand-in for the share SDK's music media (com.umeng.socialize.media.UMusic).
 */
package com.umeng.socialize.media;

/**
 * Only stores the url, title and thumbnail; nothing reads them back.
 */
public class UMusic {

    private final String url;
    private String title;
    private UMImage thumb;

    public UMusic(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
