package com.garmetor.wristband2.exceptions;

/**
 * The wristband refused to start an ECG measurement.
 */
public class EcgStartFailedException extends Exception {

    public EcgStartFailedException() {
        super("ECG start refused by the wristband");
    }

}
