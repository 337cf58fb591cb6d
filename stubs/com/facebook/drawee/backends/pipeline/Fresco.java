/*
 * Stand-in for Fresco's entry point (image pipeline). The served Fresco AARs load native code through
 * SoLoader when initialised, which cannot run here; the app only initialises it, so this does nothing.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {
    public static void initialize(Context c) {
    }
}
