package com.garmetor.wristband2.exceptions;

import com.garmetor.wristband2.packet.PacketData;

/**
 * A reply whose data does not have the layout the operation reads.
 */
public class PacketDataFormatException extends Exception {

    public PacketDataFormatException(String operation, PacketData packetData) {
        super(operation + ": bad packet " + packetData);
    }

}
