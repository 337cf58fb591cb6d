// Stand-in for Twitter Kit's TwitterSession (com.twitter.sdk.android, not served by the registry): the
// signed-in user's id (the app reads no screen name).
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final long userId;

    public TwitterSession(long userId, String userName) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }
}
