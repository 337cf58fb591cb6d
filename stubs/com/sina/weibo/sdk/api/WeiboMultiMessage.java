// Stand-in for the Weibo SDK's WeiboMultiMessage (com.sina.weibo.sdk, not served in this API by the
// registry): the parts of a Weibo post.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public ImageObject imageObject;
}
