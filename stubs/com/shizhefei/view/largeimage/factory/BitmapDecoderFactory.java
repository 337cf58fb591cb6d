// Stand-in for LargeImageView's image source (com.shizhefei.view.largeimage, not served by the
// registry): gives the image's size and decodes it scaled down by a power-of-two sample size.
package com.shizhefei.view.largeimage.factory;

import android.graphics.Bitmap;

public interface BitmapDecoderFactory {
    /** Width and height of the full image, or null when it cannot be read. */
    int[] getImageInfo();

    Bitmap decode(int inSampleSize);
}
