// Stand-in for the in-house outside library's image options (com.android.image.DisplayImageOptions),
// handing on to Universal-Image-Loader's DisplayImageOptions.
package com.android.image;

public class DisplayImageOptions {
    final com.nostra13.universalimageloader.core.DisplayImageOptions options;

    private DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
        this.options = options;
    }

    public static class Builder {
        private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder b =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

        public Builder showImageOnLoading(int resId) {
            b.showImageOnLoading(resId);
            return this;
        }

        public Builder showImageForEmptyUri(int resId) {
            b.showImageForEmptyUri(resId);
            return this;
        }

        public Builder showImageOnFail(int resId) {
            b.showImageOnFail(resId);
            return this;
        }

        public Builder cacheInMemory(boolean cache) {
            b.cacheInMemory(cache);
            return this;
        }

        public Builder cacheOnDisc(boolean cache) {
            b.cacheOnDisk(cache);
            return this;
        }

        public Builder considerExifParams(boolean consider) {
            b.considerExifParams(consider);
            return this;
        }

        public Builder displayer(RoundedBitmapDisplayer displayer) {
            b.displayer(displayer);
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(b.build());
        }
    }
}
