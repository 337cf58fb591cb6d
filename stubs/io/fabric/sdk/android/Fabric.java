// Stand-in for Fabric (io.fabric, not served by the registry): with() records the application
// context and the kits installed; nothing is started and nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private static Fabric singleton;
    private final Context context;
    private final List<Kit> kits = new ArrayList<>();

    private Fabric(Context context) {
        this.context = context;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) singleton = new Fabric(context.getApplicationContext());
        Collections.addAll(singleton.kits, kits);
        return singleton;
    }
}
