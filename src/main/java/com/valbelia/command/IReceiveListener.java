package com.valbelia.command;

/**
 * Receives the watch's replies as KCTBluetoothCommand decoded them. function is the reply's code
 * (see KCTBluetoothCommand), code false for a frame that failed its check, args the decoded
 * values; a single "" stands for a reply without data.
 */
public interface IReceiveListener {

    void onReceive(int function, boolean code, Object... args);
}
