// Stand-in for Twitter Kit's TweetUi (com.twitter.sdk.android, not served by the registry): a Fabric
// kit with nothing to show.
package com.twitter.sdk.android.tweetui;

import io.fabric.sdk.android.Kit;

public class TweetUi extends Kit {
}
