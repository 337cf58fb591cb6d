// Stand-in for Twitter Kit's Twitter kit (com.twitter.sdk.android, not served by the registry): a
// Fabric kit holding the app's Twitter keys.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {
    private final TwitterAuthConfig authConfig;

    public Twitter(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }
}
