/*
 * Unpacks a settings response into thirteen integers for onGetSettings.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BaseResponseProtocol;
import com.norrifen.sdk.blesdk.base.ByteUtils;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class GetSettingsProtocol extends BaseResponseProtocol {
    public GetSettingsProtocol() {
        this(BleConfig.getUuid("get_settings_r"), new byte[0][]);
    }

    private GetSettingsProtocol(String serviceUUID, byte[]... valueStart) {
        super(serviceUUID, valueStart);
    }

    @Override
    public void handleData(int valueIndex, byte[] bytes) {
        // Only a response whose byte 2 equals 1 is reported; otherwise nothing is called. The
        // frame must hold at least 20 bytes: byte 3, a four-byte value at 4 to 7 via
        // ByteUtils.toInt, bytes 8 to 10, a big-endian pair at 11 and 12 (0x01, 0xF4 gives 500),
        // then single unsigned bytes 13 to 19.
        if (bytes[2] == 1) {
            onGetSettings(bytes[3] & 255, ByteUtils.toInt(bytes, 4), bytes[8] & 255, bytes[9] & 255, bytes[10] & 255, ((bytes[11] & 255) << 8) | (bytes[12] & 255), bytes[13] & 255, bytes[14] & 255, bytes[15] & 255, bytes[16] & 255, bytes[17] & 255, bytes[18] & 255, bytes[19] & 255);
        }
    }

    public abstract void onGetSettings(int setting1, int setting2, int setting3, int setting4, int setting5, int setting6, int setting7, int setting8, int setting9, int setting10, int setting11, int setting12, int setting13);
}
