package com.garmetor.wristband2.operation;

import com.garmetor.wristband2.core.client.WristbandClient;
import com.garmetor.wristband2.core.command.model.ReadType;

/**
 * Reads the records of every key of a store: asks ReadType.KEY_ALL and collects the packets of
 * any key until the empty KEY_ALL packet ends them.
 */
public class ReadAllPacketsOperation extends ReadPacketsOperation {

    public ReadAllPacketsOperation(WristbandClient device, ReadType readType) {
        super(device, ReadType.KEY_ALL, readType, true);
    }

}
