/*
 * Stand-in for the share SDK's video media (com.umeng.socialize.media.UMVideo).
 */
package com.umeng.socialize.media;

public class UMVideo {

    private final String url;

    public UMVideo(String url) {
        this.url = url;
    }
}
