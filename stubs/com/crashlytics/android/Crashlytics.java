// Stand-in for Crashlytics (com.crashlytics, not served by the registry): a Fabric kit that reports
// nothing anywhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
