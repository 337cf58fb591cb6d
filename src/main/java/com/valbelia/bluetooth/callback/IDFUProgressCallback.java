package com.valbelia.bluetooth.callback;

import no.nordicsemi.android.dfu.DfuProgressListener;

/**
 * Progress of a firmware upgrade started with KCTBluetoothManager.upgrade_DFU; the events are
 * those of the Nordic DFU library that carries the upgrade.
 */
public interface IDFUProgressCallback extends DfuProgressListener {
}
