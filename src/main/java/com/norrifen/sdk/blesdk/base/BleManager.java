/*
 * Keeps one watch link in plain fields that the posted runnables read and change, so connection
 * reports, received values and queued requests are handled one after another. connect builds a new
 * GattCallbackImpl and BluetoothGatt, and that callback reports back through
 * onConnectionStateChanged and onDataReceived. A report whose callback is no longer the current
 * one is dropped. addOperation feeds a FIFO queue that nextOperation drains one request at a time,
 * with busy marking a running chain. closeGatt, a loss or a failed attempt clears the queue, and a
 * loss or failure while reconnect is set starts the reconnect scan.
 */
package com.norrifen.sdk.blesdk.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.norrifen.sdk.blesdk.base.callback.BleConnectionObserver;
import com.norrifen.sdk.blesdk.base.callback.BleDataDemander;
import com.norrifen.sdk.blesdk.base.callback.IDebugListener;
import com.norrifen.sdk.blesdk.base.callback.ILeScanCallback;
import com.norrifen.sdk.blesdk.base.callback.IStopScanBleCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The GATT link to one watch: connects, runs the queued GattOperations one at a time, hands every
 * received value to the registered BleDataDemanders and scans again for the watch to reconnect
 * after a loss. Everything runs on the main thread; GATT callbacks are posted to it.
 * <p>
 * Handler messages: what=2 runs the next queued operation; what=1 is pending while an operation
 * that expects no reply waits for its write callback (GattCallbackImpl turns it into what=2 200 ms
 * after the write, or it fires itself after OPERATION_TIMEOUT and the queue moves on).
 * <p>
 * Failure codes: 1 no Bluetooth adapter, 2 the scan could not start, 3 not connected, 4 the
 * connection could not be started, 5/6/7 missing characteristic/descriptor/value (GattOperation),
 * 8 no reply in time (DataReceiveOperation).
 */
public class BleManager {
    /**
     * Delay of message 1: a write with no reply handler holds the queue for at most 3000 ms if its
     * write callback never comes.
     */
    private static final int OPERATION_TIMEOUT = 3000;

    private final Context context;
    /**
     * Both message kinds lead to nextOperation, which first removes any pending message 1, so a
     * timeout left by the previous request cannot start another request early.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 || msg.what == 2) {
                nextOperation();
            }
        }
    };
    /**
     * Kept from the last connect; after a loss or failed attempt the reconnect scan starts only
     * while reconnect is true and macAddress is non-null.
     */
    String macAddress;
    boolean reconnect;
    ConnectCallback connectCallback;
    /** Address of the connected watch, null while not connected. */
    protected String uuid;
    /**
     * The current link; gattCallback also serves as its identity, and clearing it makes every
     * later report of that link be ignored.
     */
    private BluetoothGatt gatt;
    private GattCallbackImpl gattCallback;
    /** 0 disconnected, 1 connecting, 2 connected and services discovered. */
    private int connectState;
    /**
     * Set when a message 2 is sent from an idle queue and cleared when nextOperation finds the
     * queue empty, so addOperation never starts a second chain beside a running one.
     */
    private boolean busy;
    private final LinkedList<GattOperation> operations = new LinkedList<>();
    private final List<BleDataDemander> demanders = new ArrayList<>();
    private final List<BleConnectionObserver> observers = new ArrayList<>();
    private final List<IDebugListener> debugListeners = new ArrayList<>();
    /**
     * Maps each app callback to the platform callback wrapping it, so stopScan can hand the same
     * object to stopLeScan and a second startScan with the same callback is ignored.
     */
    private final HashMap<ILeScanCallback, BluetoothAdapter.LeScanCallback> scans = new HashMap<>();
    /**
     * One fixed object, so startScan's duplicate check keeps at most one reconnect scan running
     * and cancelAutoReconnect can find it in scans.
     */
    private final LeScanCallbackImpl reconnectScan = new LeScanCallbackImpl(this, (byte) 0);

    public BleManager(Context context) {
        this.context = context;
    }

    /**
     * Looked up on each call; null when there is no Bluetooth service, which callers report as
     * code 1.
     */
    private BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    /**
     * Connects to the watch and keeps reconnecting to it after losses until cancelAutoReconnect.
     */
    public void connect(String macAddress, ConnectCallback callback) {
        this.macAddress = macAddress;
        this.connectCallback = callback;
        this.reconnect = true;
        // Drops any previous link first: its queued requests fail with code 3 and its callback
        // becomes stale, so its late reports are ignored.
        closeGatt();
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null) {
            if (callback != null) {
                callback.onOperationFailed(1);
            }
            return;
        }
        // checkBluetoothAddress accepts only upper-case hex letters, so a lower-case address is
        // upper-cased first; a null address stays null and fails with code 4.
        String address = macAddress == null ? null : macAddress.toUpperCase(Locale.US);
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            if (callback != null) {
                callback.onOperationFailed(4);
            }
            return;
        }
        // A fresh callback for each attempt; connectState stays 1 until that callback reports
        // services discovered. autoConnect is false, so after a failed attempt it is the reconnect
        // scan that tries again.
        gattCallback = new GattCallbackImpl(this);
        connectState = 1;
        gatt = adapter.getRemoteDevice(address).connectGatt(context, false, gattCallback);
        // A null gatt means the attempt never started; the state set above is rolled back before
        // code 4 is reported.
        if (gatt == null) {
            gattCallback = null;
            connectState = 0;
            if (callback != null) {
                callback.onOperationFailed(4);
            }
        }
    }

    /**
     * Drops the link; observers hear onDisconnected once the stack reports it.
     */
    public void disconnect() {
        if (gatt == null) {
            return;
        }
        // Connected: only gatt.disconnect runs here, and the cleanup and onDisconnected follow
        // from the stack's report; since reconnect stays set, that report also starts a reconnect
        // scan unless cancelAutoReconnect came first. Still connecting: closeGatt runs at once,
        // after which no observer hears of this attempt.
        if (connectState == 2) {
            gatt.disconnect();
        } else {
            closeGatt();
        }
    }

    public void cancelAutoReconnect() {
        // Only the scan is stopped; a link that is up stays up, and its next loss starts no scan.
        reconnect = false;
        stopScan(reconnectScan, null);
    }

    /**
     * Resets every per-link field; clearing gattCallback is what makes the closed link's late
     * reports be ignored.
     */
    private void closeGatt() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        gatt = null;
        gattCallback = null;
        uuid = null;
        connectState = 0;
        clearOperations();
    }

    public boolean isConnected() {
        return connectState == 2;
    }

    public int getConnectState() {
        return connectState;
    }

    /**
     * Each result is posted to the main thread and delivered only if the callback is still in
     * scans, so results already in flight when stopScan runs are dropped.
     */
    public void startScan(final ILeScanCallback callback) {
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null) {
            callback.onOperationFailed(1);
            return;
        }
        if (scans.containsKey(callback)) {
            return;
        }
        BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (scans.containsKey(callback)) {
                            callback.onLeScan(device, rssi, scanRecord);
                        }
                    }
                });
            }
        };
        // Entered before the scan starts so the earliest results find it, and taken out again if
        // startLeScan refuses (code 2).
        scans.put(callback, leScanCallback);
        if (!adapter.startLeScan(leScanCallback)) {
            scans.remove(callback);
            callback.onOperationFailed(2);
        }
    }

    public void stopScan(ILeScanCallback callback, IStopScanBleCallback stopCallback) {
        // Removed even when there is no adapter, so results still posted for this callback are
        // dropped; a callback that never scanned still gets onStopedScan.
        BluetoothAdapter.LeScanCallback leScanCallback = scans.remove(callback);
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null) {
            if (stopCallback != null) {
                stopCallback.onOperationFailed(1);
            }
            return;
        }
        if (leScanCallback != null) {
            adapter.stopLeScan(leScanCallback);
        }
        if (stopCallback != null) {
            stopCallback.onStopedScan();
        }
    }

    public void addConnectionObserver(BleConnectionObserver observer) {
        // Duplicates are skipped; notifications go over a copy, so an observer may remove itself
        // while being told.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeConnectionObserver(BleConnectionObserver observer) {
        observers.remove(observer);
    }

    public void addDebugListener(IDebugListener listener) {
        // No duplicate check here: a listener added twice hears each event twice.
        debugListeners.add(listener);
    }

    public void addDataDemander(BleDataDemander demander) {
        if (!demanders.contains(demander)) {
            demanders.add(demander);
        }
    }

    public void removeDataDemander(BleDataDemander demander) {
        demanders.remove(demander);
    }

    /**
     * Queues a request; it runs once the requests before it have finished.
     */
    public void addOperation(final GattOperation operation) {
        // The queue and busy are touched only inside this posted runnable and the handler, so this
        // may be called from any thread; the request runs after every request queued before it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                operations.add(operation);
                // Only an idle queue is kicked off; a running chain reaches the new request by
                // itself.
                if (!busy) {
                    busy = true;
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Without a link the request fails with code 3, and a request whose execute returns false is
     * skipped; both move on at once with message 2. Debug listeners hear only of requests that
     * started, by type: 0 read, 1 read descriptor, 16 write, 17 write descriptor; other types go
     * unreported.
     */
    private void nextOperation() {
        handler.removeMessages(1);
        GattOperation operation = operations.poll();
        // An empty queue ends the chain; the next addOperation starts a new one.
        if (operation == null) {
            busy = false;
            return;
        }
        busy = true;
        if (gattCallback == null || gattCallback.getGatt() == null) {
            if (operation.getCallback() != null) {
                operation.getCallback().onOperationFailed(3);
            }
            handler.sendEmptyMessage(2);
            return;
        }
        if (!operation.execute(this, gattCallback.getGatt(), gattCallback.getCharacteristicMap())) {
            handler.sendEmptyMessage(2);
            return;
        }
        for (IDebugListener listener : new ArrayList<>(debugListeners)) {
            switch (operation.getType()) {
                case 0:
                    listener.onReadCharacteristic(operation.getCharacteristicUuid());
                    break;
                case 1:
                    listener.onReadDescriptor(operation.getCharacteristicUuid(), operation.getDescriptorUuid());
                    break;
                case 16:
                    listener.onWriteCharacteristic(operation.getCharacteristicUuid(), operation.getValue());
                    break;
                case 17:
                    listener.onWriteDescriptor(operation.getCharacteristicUuid(), operation.getDescriptorUuid(), operation.getValue());
                    break;
            }
        }
        // A request awaiting a reply moves the queue on itself (reply or timeout).
        if (operation.getCallback() == null || !operation.getCallback().canReceiveData()) {
            // Example: a write with no handler starts at time t; if its write callback is lost,
            // message 1 at t + 3000 ms starts the next request.
            handler.sendEmptyMessageDelayed(1, OPERATION_TIMEOUT);
        }
    }

    /**
     * Removes both message kinds so no stale advance runs after a reset, then fails each waiting
     * request with code 3. The request already in flight was polled off earlier and is not told
     * here.
     */
    private void clearOperations() {
        handler.removeMessages(1);
        handler.removeMessages(2);
        busy = false;
        for (GattOperation operation : new ArrayList<>(operations)) {
            if (operation.getCallback() != null) {
                operation.getCallback().onOperationFailed(3);
            }
        }
        operations.clear();
    }

    /**
     * From GattCallbackImpl: 1 services discovered, 2 connection failed with status 133, 3 link
     * lost or failed otherwise.
     */
    void onConnectionStateChanged(final GattCallbackImpl callback, final int state, final BluetoothDevice device) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Reports from a replaced or closed link are dropped.
                if (callback != gattCallback) {
                    return;
                }
                // State 1 (ready): the address is kept in uuid and observers are told; queued
                // requests are not started from here.
                if (state == 1) {
                    connectState = 2;
                    uuid = device.getAddress();
                    for (BleConnectionObserver observer : new ArrayList<>(observers)) {
                        observer.onConnectSuccess(device);
                    }
                    return;
                }
                // Other states: wasConnected picks the message, e.g. state 3 after connectState 2
                // gives onDisconnected, while state 2 during connecting (connectState 1) gives
                // onConnectFaild.
                boolean wasConnected = connectState == 2;
                gatt = null;
                gattCallback = null;
                uuid = null;
                connectState = 0;
                clearOperations();
                for (BleConnectionObserver observer : new ArrayList<>(observers)) {
                    if (wasConnected) {
                        observer.onDisconnected();
                    } else {
                        observer.onConnectFaild();
                    }
                }
                if (reconnect && macAddress != null) {
                    // startScan ignores this when the reconnect scan is already running.
                    startScan(reconnectScan);
                }
            }
        });
    }

    void onDataReceived(final GattCallbackImpl callback, final String characteristicUuid, byte[] value) {
        // Copied before posting so later changes to the caller's array can't reach the handlers; a
        // null value arrives as an empty array.
        final byte[] data = value == null ? new byte[0] : value.clone();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != gattCallback) {
                    return;
                }
                // Every demander gets the same array, and one that throws is logged while the rest
                // still run; iterating over a copy lets a demander unregister itself.
                for (BleDataDemander demander : new ArrayList<>(demanders)) {
                    try {
                        demander.onGetData(characteristicUuid, data);
                    } catch (RuntimeException e) {
                        // a frame shorter than its handler reads is dropped
                        Log.w("BleManager", "bad frame " + ByteUtil.toHexString(data), e);
                    }
                }
                for (IDebugListener listener : new ArrayList<>(debugListeners)) {
                    try {
                        listener.onGetData(characteristicUuid, data);
                    } catch (RuntimeException e) {
                        Log.w("BleManager", "log of a bad frame", e);
                    }
                }
            }
        });
    }
}
