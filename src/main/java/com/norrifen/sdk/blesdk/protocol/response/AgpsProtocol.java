/*
 * Decodes notifications on the agps_r characteristic into three abstract callbacks: a request for
 * a numbered packet, the end of the requests, and a failure. The order of the three one-byte
 * prefixes in the constructor sets the valueIndex cases.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BaseNotifyProtocol;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class AgpsProtocol extends BaseNotifyProtocol {
    public AgpsProtocol() {
        this(BleConfig.getUuid("agps_r"), new byte[][]{new byte[]{117}, new byte[]{119}, new byte[]{120}});
    }

    private AgpsProtocol(String serviceUUID, byte[]... valueStart) {
        super(serviceUUID, valueStart);
    }

    @Override
    public void handleData(int valueIndex, byte[] bytes) {
        switch (valueIndex) {
            case 0:
                // The packet number is big-endian over bytes 1 and 2, so 0x01, 0x2C gives 300.
                int pack_num = ((bytes[1] & 255) << 8) | (bytes[2] & 255);
                onAgpsPacketRequest(pack_num);
                return;
            case 1:
                onAgpsRequestFinished();
                return;
            case 2:
                onAgpsFailed();
                return;
            default:
                return;
        }
    }

    public abstract void onAgpsFailed();

    public abstract void onAgpsPacketRequest(int packetNumber);

    public abstract void onAgpsRequestFinished();
}
