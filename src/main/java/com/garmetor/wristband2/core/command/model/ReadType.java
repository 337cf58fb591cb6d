package com.garmetor.wristband2.core.command.model;

/**
 * The stores of recorded data on the wristband, each read with its own command group.
 * <p>
 * A read asks (cmdId, key) with no data; the band answers with one (cmdId, key, record) packet per
 * record and ends with (cmdId, key) carrying no data. Asking KEY_ALL returns the records of every
 * key of the store, then the empty KEY_ALL packet. Records (big-endian, time in seconds since 1970):
 * <pre>
 * HEALTHY KEY_STEP            time(4) steps(2) distance m(2) calories kcal(2)
 * HEALTHY KEY_SLEEP           time(4) minutes(2) state(1: 1 deep, 2 light, 3 awake)
 * HEALTHY KEY_HEART_RATE      time(4) bpm(1)
 * HEALTHY KEY_BLOOD_PRESSURE  time(4) systolic(1) diastolic(1)
 * HEALTHY KEY_OXYGEN          time(4) percent(1)
 * HEALTHY KEY_RESPIRATORY     time(4) per minute(1)
 * SPORT   KEY_SPORT           time(4) duration s(4) sport type(1) steps(4) distance m(4) calories kcal(2)
 * </pre>
 */
public enum ReadType {

    HEALTHY(0x05),
    SPORT(0x06);

    public static final byte KEY_ALL = 0x01;
    public static final byte KEY_STEP = 0x02;
    public static final byte KEY_SLEEP = 0x03;
    public static final byte KEY_HEART_RATE = 0x04;
    public static final byte KEY_BLOOD_PRESSURE = 0x05;
    public static final byte KEY_OXYGEN = 0x06;
    public static final byte KEY_RESPIRATORY = 0x07;
    public static final byte KEY_SPORT = 0x02;

    private final byte cmdId;

    ReadType(int cmdId) {
        this.cmdId = (byte) cmdId;
    }

    public byte getCmdId() {
        return cmdId;
    }

}
