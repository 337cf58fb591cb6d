// Stand-in for Twitter Kit's Twitter kit (com.twitter.sdk.android, not served by the registry): a
// Fabric kit made with the app's Twitter keys (nothing here reads them).
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {
    public Twitter(TwitterAuthConfig authConfig) {
    }
}
