// Stand-in for Fabric (io.fabric, not served by the registry): with() takes the kits and keeps
// nothing; nothing is started and nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static final Fabric INSTANCE = new Fabric();

    public static Fabric with(Context context, Kit... kits) {
        return INSTANCE;
    }
}
