/*
 * Stand-in for the share SDK's ShareAction (com.umeng.socialize.ShareAction, 6.0-era API), which
 * no registry serves. It collects the content and, as it cannot reach any share service, reports
 * each share to its listener as an error. open() shows a plain chooser of the display list.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private final Activity activity;
    private final ShareContent content = new ShareContent();
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener[] listenerList = new UMShareListener[0];
    private ShareContent[] contentList = new ShareContent[0];

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.callback = listener;
        return this;
    }

    public ShareAction withText(String text) {
        content.mText = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        content.mTitle = title;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        content.mTargetUrl = url;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        content.mMedia = image;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setListenerList(UMShareListener... listeners) {
        this.listenerList = listeners;
        return this;
    }

    public ShareAction setContentList(ShareContent... contents) {
        this.contentList = contents;
        return this;
    }

    /** Shares to the set platform: no share service is reachable, so the listener gets onError. */
    public void share() {
        if (callback != null) {
            callback.onError(platform, new IllegalStateException("share service not available"));
        }
    }

    /** Shows the display list; the picked platform is shared with the listener given at its index. */
    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            names[i] = displayList[i].name();
        }
        new AlertDialog.Builder(activity)
                .setTitle(content.mTitle)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShareAction action = new ShareAction(activity).setPlatform(displayList[which]);
                        ShareContent picked = which < contentList.length ? contentList[which] : content;
                        action.content.mText = picked.mText;
                        action.content.mTitle = picked.mTitle;
                        action.content.mTargetUrl = picked.mTargetUrl;
                        action.content.mMedia = picked.mMedia;
                        if (listenerList.length > 0) {
                            action.setCallback(listenerList[Math.min(which, listenerList.length - 1)]);
                        } else {
                            action.setCallback(callback);
                        }
                        action.share();
                    }
                })
                .show();
    }
}
