// Stand-in for Twitter Kit's TwitterCore (com.twitter.sdk.android, not served by the registry): a
// Fabric kit made with the app's Twitter keys (nothing here reads them).
package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Kit;

public class TwitterCore extends Kit {
    public TwitterCore(TwitterAuthConfig authConfig) {
    }
}
