// Stand-in for Twitter Kit's TwitterAuthConfig (com.twitter.sdk.android, not served by the registry):
// made with the app's consumer key and secret, which nothing here reads.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
