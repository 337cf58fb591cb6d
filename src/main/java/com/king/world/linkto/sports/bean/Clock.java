/*
 * Serializable alarm record holding the on/off state, repeat value, hour and minute, week, date,
 * id and update time, together with eight day flags. getAlarmtData packs the flags into one
 * byte-sized number each time it is called, and the private BinstrToBooleanArray turns such a
 * number back into eight flags.
 */
package com.king.world.linkto.sports.bean;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * 闹钟
 */

public class Clock implements Serializable {
    private boolean turnOn;
    private int circulation;
    private int hour;
    private int minute;
    private int week;
    private int id;
    private int day;
    private int month;
    private int year;
    private long updateTimes;
    /**
     * Holds only the last value computed by getAlarmtData; it is not read anywhere else.
     */
    private int alarmtData;
    /**
     * Index 0 maps to the highest bit (128) and index 7 to the lowest bit (1) of alarmtData.
     */
    private boolean boolean_data[];

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isTurnOn() {
        return turnOn;
    }

    public void setTurnOn(boolean turnOn) {
        this.turnOn = turnOn;
    }

    public int getCirculation() {
        return circulation;
    }

    public void setCirculation(int circulation) {
        this.circulation = circulation;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getUpdateTimes() {
        return updateTimes;
    }

    public void setUpdateTimes(long updateTimes) {
        this.updateTimes = updateTimes;
    }

    public int getAlarmtData() {
        // Recomputed from the flags on each call, so changes made through setBoolean_data or the
        // returned array show up here.
        alarmtData = BooleanArrayToBinstr(getBoolean_data());
        return alarmtData;
    }

    public boolean[] getBoolean_data() {
        // Created lazily as eight false flags; the array is returned directly, so callers that
        // change it change this clock.
        if (boolean_data == null) {
            boolean_data = new boolean[8];
            boolean_data[0] = false;
            boolean_data[1] = false;
            boolean_data[2] = false;
            boolean_data[3] = false;
            boolean_data[4] = false;
            boolean_data[5] = false;
            boolean_data[6] = false;
            boolean_data[7] = false;
        }
        return boolean_data;
    }

    /**
     * BooleanArrayToBinstr reads indexes 0 to 7, so an array shorter than 8 causes
     * ArrayIndexOutOfBoundsException on the next getAlarmtData, and a null array is replaced by
     * eight false flags.
     */
    public void setBoolean_data(boolean[] boolean_data) {
        this.boolean_data = boolean_data;
    }

    private int BooleanArrayToBinstr(boolean[] boolean_data) {
        int alarmtData = 0;
        for (int i = 7; i >= 0; i--) {
            if (boolean_data[i]) {
                // Flag i adds 2^(7-i); for example, flags 0 and 7 set give 128 + 1 = 129, with the
                // double sum narrowed back to int by the compound assignment.
                double count = Math.pow(2, 7 - i);
                alarmtData += count;
            }
        }
        return alarmtData;
    }

    private boolean[] BinstrToBooleanArray(int binStr) {
        boolean[] result = new boolean[8];
        // Only the low 8 bits of binStr are kept, and the binary string has no leading zeros, for
        // example 5 gives "101".
        String s = binary(new byte[]{(byte) binStr}, 2);
        for (int j = s.length() - 1; j >= 0; j--) {
            Integer a = Integer.valueOf(s.substring(j, j + 1));
            if (a == 1) {
                // Right-aligns the digits into the last slots: for "101", j=2 sets result[7], j=1
                // clears result[6] and j=0 sets result[5], while indexes 0 to 4 keep their default
                // false.
                result[j + 8 - s.length()] = true;
            } else {
                result[j + 8 - s.length()] = false;
            }
        }
        return result;
    }

    private String binary(byte[] bytes, int radix) {
        // Signum 1 reads the bytes as unsigned, so byte 0x81 becomes "10000001" rather than a
        // negative number.
        return new BigInteger(1, bytes).toString(radix);
    }

    @Override
    public String toString() {
        // Leaves out the date, update time and day flags.
        return "Clock{" +
                "turnOn=" + turnOn +
                ", circulation=" + circulation +
                ", hour=" + hour +
                ", minute=" + minute +
                ", week=" + week +
                ", id=" + id +
                '}';
    }
}
