/*
 * Holds one wristband key (cmdId, keyId and its bytes) and prints it with the data as hex; keyData
 * is never null.
 */
package com.garmetor.wristband2.packet;

import com.garmetor.wristband2.utils.BytesUtil;

/**
 * One key of a wristband message: command group (cmdId), key within the group and the key's data.
 */
public class PacketData {

    private byte cmdId;
    private byte keyId;
    private byte[] keyData = new byte[0];

    public PacketData() {
    }

    /**
     * The ints keep only their low 8 bits, so 200 is stored as the signed byte -56 and 0x1FF as
     * -1.
     */
    public PacketData(int cmdId, int keyId, byte[] keyData) {
        this.cmdId = (byte) cmdId;
        this.keyId = (byte) keyId;
        setKeyData(keyData);
    }

    public byte getCmdId() {
        return cmdId;
    }

    public void setCmdId(byte cmdId) {
        this.cmdId = cmdId;
    }

    public byte getKeyId() {
        return keyId;
    }

    public void setKeyId(byte keyId) {
        this.keyId = keyId;
    }

    public byte[] getKeyData() {
        return keyData;
    }

    public void setKeyData(byte[] keyData) {
        // null becomes an empty array; any other array is kept as given, not copied, and
        // getKeyData returns that same array.
        this.keyData = keyData == null ? new byte[0] : keyData;
    }

    @Override
    public String toString() {
        return "PacketData{cmd=" + cmdId + ", key=" + keyId + ", data=" + BytesUtil.toHex(keyData) + "}";
    }

}
