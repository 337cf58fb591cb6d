/*
 * Decodes a GPS sync as three frame kinds: a count frame that opens it, one frame per fix, and an
 * end frame. The prefix order in the constructor picks the valueIndex case. Each fix becomes a
 * timestamp, signed latitude and longitude, speed and altitude before onGetGps is called.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BaseResponseProtocol;
import com.norrifen.sdk.blesdk.base.ByteUtils;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

import java.math.BigDecimal;

public abstract class GpsSyncProtocol extends BaseResponseProtocol {
    public GpsSyncProtocol() {
        this(BleConfig.getUuid("sync_gps_r"), new byte[][]{new byte[]{113}, new byte[]{114}, new byte[]{115}});
    }

    private GpsSyncProtocol(String serviceUUID, byte[]... valueStart) {
        super(serviceUUID, valueStart);
    }

    @Override
    public void handleData(int valueIndex, byte[] bytes) {
        switch (valueIndex) {
            case 0:
                handleTotalGpsCount(bytes);
                return;
            case 1:
                handleItemGpsData(bytes);
                return;
            case 2:
                syncGpsFinished();
                return;
            default:
                return;
        }
    }

    private void handleTotalGpsCount(byte[] bytes) {
        onStartReadGps(((bytes[1] & 255) << 8) | (bytes[2] & 255));
    }

    private void handleItemGpsData(byte[] bytes) {
        // Sign flags of latitude, longitude and altitude are packed in bytes[1]
        boolean isNorth = (bytes[1] & 2) != 2;
        // A set bit means the negative direction: bit 1 for latitude, bit 0 for longitude, bit 2
        // for altitude, so 0x03 gives a south-west fix with positive altitude.
        boolean isEast = (bytes[1] & 1) == 0;
        boolean isUp = (bytes[1] & 4) != 4;
        long timestamp = ByteUtils.toLong(bytes[10], bytes[11], bytes[12], bytes[13]);
        int latitudeInt = ByteUtils.toInt(bytes, 2);
        // The raw value is divided by 600000 and rounded half-up to six places (rounding mode 4),
        // so a raw 18000000 gives 30.000000 before the sign is applied.
        BigDecimal latitude = new BigDecimal(((double) latitudeInt) / 6.0E5d).setScale(6, 4);
        if (!isNorth) {
            latitude = latitude.negate();
        }
        int longitudeInt = ByteUtils.toInt(bytes, 6);
        BigDecimal longtitude = new BigDecimal(((double) longitudeInt) / 6.0E5d).setScale(6, 4);
        if (!isEast) {
            longtitude = longtitude.negate();
        }
        // The three-byte speed and altitude fields get a leading zero byte so ByteUtils.toInt can
        // read four; a raw speed of 1000 gives 1.84000 and a raw altitude of 1234 gives 123.4.
        double speedInt = ByteUtils.toInt(new byte[]{0, bytes[14], bytes[15], bytes[16]}, 0);
        BigDecimal speed = new BigDecimal(speedInt * 0.00184d).setScale(5, 4);
        BigDecimal altitude = new BigDecimal(((double) ByteUtils.toInt(new byte[]{0, bytes[17], bytes[18], bytes[19]}, 0)) / 10.0d).setScale(1, 4);
        if (!isUp) {
            altitude = altitude.negate();
        }
        onGetGps(timestamp, latitude.doubleValue(), longtitude.doubleValue(), speed.doubleValue(), altitude.doubleValue());
    }

    public abstract void onGetGps(long time, double latitude, double longitude, double speed, double altitude);

    public abstract void onStartReadGps(int count);

    public abstract void syncGpsFinished();
}
