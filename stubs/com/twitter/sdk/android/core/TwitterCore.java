// Stand-in for Twitter Kit's TwitterCore (com.twitter.sdk.android, not served by the registry): a
// Fabric kit holding the app's Twitter keys.
package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Kit;

public class TwitterCore extends Kit {
    private final TwitterAuthConfig authConfig;

    public TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }
}
