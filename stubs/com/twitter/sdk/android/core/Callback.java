// Stand-in for Twitter Kit's Callback (com.twitter.sdk.android, not served by the registry): hears a
// call's success or failure.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
