// Stand-in for the in-house outside library's rounded-corner displayer (com.android.image.RoundedBitmapDisplayer),
// handing on to Universal-Image-Loader's.
package com.android.image;

public class RoundedBitmapDisplayer extends com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer {
    public RoundedBitmapDisplayer(int cornerRadiusPixels) {
        super(cornerRadiusPixels);
    }
}
