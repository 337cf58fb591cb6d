/*
 * Stand-in for the hidden platform interface com.android.internal.telephony.ITelephony as older Android
 * releases had it, with endCall(): the SDK 35 class (android-all) no longer has that method. Compile-time
 * only: at run time the platform's own class is loaded, and on SDK 29+ KCTBluetoothService ends calls
 * through TelecomManager instead.
 */
package com.android.internal.telephony;

import android.os.IBinder;

public interface ITelephony {

    boolean endCall() throws android.os.RemoteException;

    abstract class Stub {
        public static ITelephony asInterface(IBinder binder) {
            throw new UnsupportedOperationException("ITelephony is not reachable here");
        }
    }
}
