/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time constant.
 */
package com.king.world.linkto.sports;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.king.world.linkto.sports.permission.C2D_MESSAGE";
    }
}
