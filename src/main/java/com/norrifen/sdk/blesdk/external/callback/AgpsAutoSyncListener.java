package com.norrifen.sdk.blesdk.external.callback;

import com.norrifen.sdk.blesdk.protocol.IAgpsAutoSyncListener;

/**
 * The public name of IAgpsAutoSyncListener; BlePresenter hands it to AgpsManager as is.
 */
public interface AgpsAutoSyncListener extends IAgpsAutoSyncListener {
}
