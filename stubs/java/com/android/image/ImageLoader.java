// Stand-in for the in-house outside library's image loader (com.android.image.ImageLoader), handing on to
// Universal-Image-Loader, which it sets up from the first ImageView's context (nothing in the app initialises it).
package com.android.image;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    private static com.nostra13.universalimageloader.core.ImageLoader loader(ImageView view) {
        com.nostra13.universalimageloader.core.ImageLoader loader =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(view.getContext().getApplicationContext()));
        }
        return loader;
    }

    public void displayImage(String uri, ImageView view) {
        loader(view).displayImage(uri, view);
    }

    public void displayImage(String uri, ImageView view, DisplayImageOptions options) {
        loader(view).displayImage(uri, view, options.options);
    }
}
