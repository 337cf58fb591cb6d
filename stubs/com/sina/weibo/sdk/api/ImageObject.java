// Stand-in for the Weibo SDK's ImageObject (com.sina.weibo.sdk, not served in this API by the
// registry): the picture of a Weibo post.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    private Bitmap image;

    public void setImageObject(Bitmap image) {
        this.image = image;
    }
}
