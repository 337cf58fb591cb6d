/*
 * Waits for the reply to one GATT request, picking packets by UUID and by optional byte prefixes.
 * startReceiveData arms a timeout as message 1 on a main-looper handler and registers with the
 * manager, which passes packets to onGetData. Ending the wait unregisters this object and sends
 * message 2 to the manager's handler; handleData is then posted to the main thread. A timeout goes
 * through ReceiveTimeoutHandler.
 */
package com.norrifen.sdk.blesdk.base;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norrifen.sdk.blesdk.base.callback.BleDataDemander;
import com.norrifen.sdk.blesdk.base.callback.IOperationMonitor;

public abstract class DataReceiveOperation implements BleDataDemander, IOperationMonitor {
    private int receiveTimeout = 2000;
    private Handler mHandler;
    private BleManager baseBleManager;
    private String matchUuid;
    private byte[][] matchDataPrefix;

    public DataReceiveOperation(String matchUuid, byte[]... matchPrefixs) {
        // Main looper, so timeouts and handleData both run on the main thread.
        this.mHandler = new ReceiveTimeoutHandler(this, Looper.getMainLooper());
        this.matchUuid = matchUuid;
        this.matchDataPrefix = matchPrefixs;
    }

    public boolean canReceiveData() {
        return !TextUtils.isEmpty(this.matchUuid);
    }

    public int getReceiveTimeout() {
        return this.receiveTimeout;
    }

    public DataReceiveOperation setReceiveTimeout(int timeoutMs) {
        this.receiveTimeout = timeoutMs;
        return this;
    }

    @Override
    public void onGetData(String uuid, byte[] data) {
        // The first prefix the packet starts with wins, and a packet shorter than a prefix never
        // matches it. With prefixes {A1} and {A2}, A1 07 is index 0 and re-arms the timer. A2 00
        // is index 1, the last, and ends the wait.
        if (this.matchUuid.equalsIgnoreCase(uuid)) {
            if (this.matchDataPrefix != null && this.matchDataPrefix.length != 0) {
                for (int index = 0; index < this.matchDataPrefix.length; ++index) {
                    byte[] tempPrefix = this.matchDataPrefix[index];
                    boolean matched = true;
                    int pos = 0;

                    while (true) {
                        if (pos >= tempPrefix.length) {
                            break;
                        }

                        if (pos >= data.length || tempPrefix[pos] != data[pos]) {
                            matched = false;
                            break;
                        }

                        ++pos;
                    }

                    if (matched) {
                        this.mHandler.removeMessages(1);
                        if (this.matchDataPrefix.length - 1 == index) {
                            this.stopReceiveData();
                        } else {
                            mHandler.sendEmptyMessageDelayed(1, receiveTimeout);
                        }

                        // Posted after stopReceiveData, so the manager gets message 2 before
                        // handleData runs.
                        this.mHandler.post(new NotifyIndexedDataTask(this, index, data));
                        return;
                    }
                }
            } else {
                // With no prefixes, the first packet on the UUID ends the wait as index 0.
                this.mHandler.removeMessages(1);
                this.stopReceiveData();
                this.mHandler.post(new NotifyDataTask(this, data));
            }

        }
    }

    public abstract void handleData(int pos, byte[] data);

    private void nextOperate() {
        this.baseBleManager.handler.sendEmptyMessage(2);
    }

    /**
     * baseBleManager is set only by startReceiveData, which must run first.
     */
    final void stopReceiveData() {
        this.baseBleManager.removeDataDemander(this);
        this.nextOperate();
    }

    /**
     * Unregisters this listener and drops its timeout without moving the queue on.
     */
    final void cancelReceiveData() {
        this.mHandler.removeMessages(1);
        this.baseBleManager.removeDataDemander(this);
    }

    void startReceiveData(BleManager manager) {
        this.baseBleManager = manager;
        if (this.canReceiveData()) {
            this.mHandler.sendEmptyMessageDelayed(1, (long) this.receiveTimeout);
            manager.addDataDemander(this);
        }

    }
}
