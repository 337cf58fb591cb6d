/*
 * Keeps one process-wide object that holds the listeners, the registered scans and the connection
 * state, and passes every operation to a single Link obtained from getLink. Unless setLink ran
 * first, init must be called before any call that needs the link, because the default GattLink is
 * built from that context. Link events come back through the private callback field, which updates
 * connectState and scanning and fans the events out to the IConnectListener and ScanCallback
 * objects. GattLink reports STATE_CONNECTED only after a fixed chain of GATT connection, MTU
 * request, service discovery and notification setup, and it sends frames one at a time from a
 * queue.
 */
package com.valbelia.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;

import com.valbelia.bluetooth.bean.BleUuids;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.callback.IConnectListener;
import com.valbelia.bluetooth.callback.IDFUProgressCallback;
import com.valbelia.bluetooth.callback.ScanCallback;
import com.valbelia.bluetooth.le.scanner.ScanFilter;
import com.valbelia.bluetooth.le.scanner.ScanRecord;
import com.valbelia.bluetooth.le.scanner.ScanResult;
import com.valbelia.bluetooth.le.scanner.ScanSettings;
import com.valbelia.bluetooth.utils.Log;
import com.valbelia.bluetooth.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import no.nordicsemi.android.dfu.DfuServiceController;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import no.nordicsemi.android.dfu.MyDfuService;

/**
 * The KCT watch connection: scanning, one connected watch, frames out (sendCommand_a2d) and in
 * (IConnectListener.onCommand_d2a), firmware upgrade. All traffic with the watch goes through one
 * Link; the default one uses the phone's Bluetooth (GATT), setLink installs another.
 */
public class KCTBluetoothManager {
    private static final String TAG = "KCTBluetoothManager";
    /**
     * These are the values held in connectState and passed to listeners. The manager itself sets
     * STATE_NONE only as the start value and in destroy; every other value comes from the link
     * through onState.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_DISCONNECTED = 4;
    /** callbackType of ScanCallback.onScanResult, as on the platform. */
    public static final int CALLBACK_TYPE_ALL_MATCHES = 1;
    /**
     * Same value as the platform's low-latency scan mode. Because updateScan takes the maximum,
     * the device scan always raises the shared scan to this mode.
     */
    private static final int SCAN_MODE_LOW_LATENCY = 2;

    /**
     * The byte path to a watch. A link reports through the LinkCallback it was given: scan hits
     * with their raw advertisement, state changes (STATE_CONNECTING, STATE_CONNECTED once frames
     * can flow, STATE_DISCONNECTED) and each received frame whole, on any thread.
     */
    public interface Link {
        /**
         * GattLink hands scanMode and legacy straight to the platform scan settings; legacy false
         * also takes extended advertisements.
         */
        void startScan(int scanMode, boolean legacy, LinkCallback callback);

        void stopScan();

        /**
         * In GattLink the callback given here replaces any earlier one, and all later state
         * changes and frames go to it.
         */
        void connect(BluetoothDevice device, LinkCallback callback);

        /** Sends one frame; false if it cannot be sent now. */
        boolean send(byte[] frame);

        /**
         * In GattLink this only asks the platform to disconnect; STATE_DISCONNECTED arrives later
         * through onState.
         */
        void disconnect();

        void hidDisconnect(BluetoothDevice device);

        /** Starts upgrading the watch at address with the firmware package at path. */
        KCTDFUServiceController upgrade(String path, String address);

        /** The listener of upgrade progress; null removes it. */
        void setDfuListener(IDFUProgressCallback callback);
    }

    /**
     * The manager implements this once, in its callback field, and GattLink calls it from platform
     * callback threads.
     */
    public interface LinkCallback {
        /**
         * scanRecord holds the raw advertisement bytes and is null when the platform gave no
         * record.
         */
        void onScan(BluetoothDevice device, int rssi, byte[] scanRecord);

        void onScanFailed(int errorCode);

        void onState(int state);

        void onReceive(byte[] frame);
    }

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static KCTBluetoothManager instance;
    /**
     * Static so that setLink can install a link before any instance exists. getLink fills it with
     * a GattLink on first need, and both read and write it under the class lock.
     */
    private static Link link;

    /**
     * Holds the application context from init; getLink throws IllegalStateException if this is
     * still null when the default link has to be built.
     */
    private Context context;
    /**
     * Copy-on-write so that link callbacks can iterate over the list while other threads register
     * or unregister listeners.
     */
    private final List<IConnectListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Keyed by callback, so a second startScan with the same callback replaces that scan's filters
     * and settings instead of adding a second entry.
     */
    private final Map<ScanCallback, Scan> scans = new ConcurrentHashMap<>();
    /**
     * While this is true, onScan also reports each recognised watch to the listeners.
     */
    private boolean deviceScan;
    /**
     * Tracks whether the single link scan is running; updateScan acts only on changes of it, and
     * onScanFailed clears it.
     */
    private boolean scanning;
    /**
     * Volatile because link callbacks write it on their own threads while sendCommand_a2d and
     * getConnectState read it on others.
     */
    private volatile int connectState = STATE_NONE;
    /**
     * Set by connect before the link connects, so that the STATE_CONNECTED report can name the
     * device; destroy clears it.
     */
    private BluetoothDevice connectDevice;
    private int deviceType;

    /**
     * Holds the filters and settings of one startScan call: the filters are used to match results,
     * and the settings feed the shared scan mode and legacy flag.
     */
    private static class Scan {
        final List<ScanFilter> filters;
        final ScanSettings settings;

        Scan(List<ScanFilter> filters, ScanSettings settings) {
            this.filters = filters;
            this.settings = settings;
        }
    }

    public static synchronized KCTBluetoothManager getInstance() {
        if (instance == null) {
            instance = new KCTBluetoothManager();
        }
        return instance;
    }

    /**
     * Installs the link all traffic goes through, in place of the phone's Bluetooth.
     */
    public static synchronized void setLink(Link newLink) {
        link = newLink;
    }

    /**
     * Stores the application context rather than the given one, so that the process-wide object
     * does not hold a shorter-lived context.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Builds the default GattLink lazily under the same class lock that setLink takes. A later
     * setLink only changes which link later calls use; it does not stop or disconnect the earlier
     * link.
     */
    private Link getLink() {
        synchronized (KCTBluetoothManager.class) {
            if (link == null) {
                if (context == null) {
                    throw new IllegalStateException("KCTBluetoothManager.init() not called");
                }
                link = new GattLink(context);
            }
            return link;
        }
    }

    /**
     * A listener that is already registered is ignored, so each listener receives each event once.
     */
    public void registerListener(IConnectListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(IConnectListener listener) {
        listeners.remove(listener);
    }

    /**
     * This call may create the default link. In GattLink a new listener replaces the previous one.
     */
    public void registerDFUProgressListener(IDFUProgressCallback callback) {
        getLink().setDfuListener(callback);
    }

    /** Nothing to remove when no link was ever made (no KCT watch set up). */
    public void unregisterDFUProgressListener() {
        // Checked under the class lock so that this call does not build a link only to remove
        // nothing.
        synchronized (KCTBluetoothManager.class) {
            if (link == null) {
                return;
            }
        }
        getLink().setDfuListener(null);
    }

    public int getConnectState() {
        return connectState;
    }

    public BluetoothDevice getConnectDevice() {
        return connectDevice;
    }

    /** Type of the connected watch as given to connect (1 the newer watches). */
    public int getDeviceType() {
        return deviceType;
    }

    /**
     * Scan for watches; each recognised one is reported to onScanDevice of the listeners.
     */
    public void scanDevice(boolean enable) {
        deviceScan = enable;
        updateScan();
    }

    /**
     * A null or empty filter list matches every result. If a scan is already running it is not
     * restarted, so this call's settings do not change its mode or legacy flag until every scan
     * stops and a new one starts.
     */
    public void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        scans.put(callback, new Scan(filters, settings));
        updateScan();
    }

    /**
     * The link scan stops only when this was the last filtered scan and the device scan is off.
     */
    public void stopScan(ScanCallback callback) {
        scans.remove(callback);
        updateScan();
    }

    /**
     * One link scan serves the device scan and every filtered scan, in the most eager mode asked at its start,
     * taking extended advertisements too when any scan asks for them (legacy false).
     */
    private synchronized void updateScan() {
        boolean want = deviceScan || !scans.isEmpty();
        if (want && !scanning) {
            // Null settings count as mode 0. For example, the device scan on plus a filtered scan
            // in mode 1 gives max(2, 1) = 2, while filtered scans in modes 0 and 1 alone give 1.
            int mode = deviceScan ? SCAN_MODE_LOW_LATENCY : 0;
            boolean legacy = true;
            for (Scan s : scans.values()) {
                mode = Math.max(mode, s.settings != null ? s.settings.getScanMode() : 0);
                // The flag stays true only if every scan has null settings or asks for legacy; a
                // single scan with legacy false turns it off for all of them.
                legacy &= s.settings == null || s.settings.getLegacy();
            }
            // Set before the link call because GattLink, when Bluetooth is off, calls onScanFailed
            // synchronously; that clears this flag again, which it could not do if the flag were
            // set afterwards.
            scanning = true;
            getLink().startScan(mode, legacy, callback);
        } else if (!want && scanning) {
            scanning = false;
            getLink().stopScan();
        }
    }

    /**
     * Connects to device; deviceType is what getDeviceType reports. A watch already connected or
     * being connected is left as it is.
     */
    public void connect(BluetoothDevice device, int deviceType) {
        // device must not be null, because equals is called on it. When the same device is already
        // connected or connecting, deviceType is not updated either.
        if (device.equals(connectDevice) && (connectState == STATE_CONNECTED || connectState == STATE_CONNECTING)) {
            return;
        }
        // For a different watch the old connection is asked to close first. GattLink.connect then
        // closes the old GATT at once, and the old connection's late disconnect event is dropped
        // because it no longer matches gatt.
        if (connectState == STATE_CONNECTED || connectState == STATE_CONNECTING) {
            getLink().disconnect();
        }
        // Both values are set before the link connects, so the STATE_CONNECTED report names this
        // device.
        connectDevice = device;
        this.deviceType = deviceType;
        getLink().connect(device, callback);
    }

    /**
     * connectDevice is kept; the new state arrives through onState once the link reports it.
     */
    public void disConnect_a2d() {
        getLink().disconnect();
    }

    public void hidDisConnect(BluetoothDevice device) {
        getLink().hidDisconnect(device);
    }

    /**
     * Sends a packed command (BLEBluetoothManager) to the connected watch; dropped when none is
     * connected.
     */
    public void sendCommand_a2d(byte[] command) {
        // Conditions are checked in order: a null command or any state other than STATE_CONNECTED
        // never reaches the link. Otherwise a false from the link (in GattLink, no GATT or no
        // write characteristic yet) also ends only in the log, and the caller is told nothing.
        if (command == null || connectState != STATE_CONNECTED || !getLink().send(command)) {
            Log.e(TAG, "command not sent, state " + connectState);
        }
    }

    /**
     * GattLink passes path as the firmware zip and address as the watch's Bluetooth address to the
     * Nordic DFU initiator; progress goes to the listener set by registerDFUProgressListener.
     */
    public KCTDFUServiceController upgrade_DFU(String path, String address) {
        return getLink().upgrade(path, address);
    }

    /**
     * Stops every scan and the connection and forgets the watch. Listeners stay registered.
     */
    public void destroy() {
        // Scans are cleared first so that updateScan finds nothing wanted and stops the link scan.
        scans.clear();
        deviceScan = false;
        updateScan();
        getLink().disconnect();
        connectDevice = null;
        // Set at once without waiting. A later STATE_DISCONNECTED from GattLink still overwrites
        // it and reaches the listeners, which stay registered.
        connectState = STATE_NONE;
    }

    /**
     * This is the one LinkCallback handed to the link; it runs on whatever thread the link calls
     * from.
     */
    private final LinkCallback callback = new LinkCallback() {
        @Override
        public void onScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The raw record is parsed once and shared by both kinds of report. When
            // convBluetoothLeDeviceFrom returns null, only the filtered scans can report the
            // device.
            ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(scanRecord), rssi);
            BluetoothLeDevice watch = Utils.convBluetoothLeDeviceFrom(result);
            if (deviceScan && watch != null) {
                for (IConnectListener l : listeners) {
                    l.onScanDevice(watch);
                }
            }
            // Iterates over a copy so that a callback which starts or stops a scan does not
            // disturb the loop. Each advertisement is reported once to each callback whose filters
            // match.
            for (Map.Entry<ScanCallback, Scan> e : new ArrayList<>(scans.entrySet())) {
                if (matches(e.getValue().filters, result)) {
                    // An unrecognised device is wrapped with deviceType 0 and no pairing need. Its
                    // name comes from the advertisement record, or from the device's own name only
                    // when there is no record at all.
                    BluetoothLeDevice found = watch != null ? watch : new BluetoothLeDevice(device,
                            result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : device.getName(), result, result.getScanRecord(), 0, false);
                    e.getKey().onScanResult(CALLBACK_TYPE_ALL_MATCHES, found);
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // After a failure the next updateScan, triggered by any scan start or stop, starts
            // again if scans remain. The device-scan listeners receive no failure report; only
            // filtered-scan callbacks do.
            scanning = false;
            for (ScanCallback c : new ArrayList<>(scans.keySet())) {
                c.onScanFailed(errorCode);
            }
        }

        @Override
        public void onState(int state) {
            // Stored before any listener runs, so a listener that sends a command on
            // STATE_CONNECTED passes the check in sendCommand_a2d.
            connectState = state;
            // For the connected state, onConnectDevice is called before onConnectState.
            if (state == STATE_CONNECTED) {
                for (IConnectListener l : listeners) {
                    l.onConnectDevice(connectDevice);
                }
            }
            for (IConnectListener l : listeners) {
                l.onConnectState(state, state);
            }
        }

        @Override
        public void onReceive(byte[] frame) {
            // Every listener receives the same array object; in GattLink this is the
            // characteristic's value.
            for (IConnectListener l : listeners) {
                l.onCommand_d2a(frame);
            }
        }
    };

    /**
     * Filters are combined with OR: any single filter that matches is enough, while each filter is
     * itself an AND of its own conditions.
     */
    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter f : filters) {
            if (f.matches(result)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The link over the phone's Bluetooth. After connecting it asks for a large MTU, so that a
     * frame travels as one write and one notification, then uses the first of the watch services
     * of BleUuids it finds: a writable characteristic for frames out and a notifying one for
     * frames in.
     */
    static class GattLink extends BluetoothGattCallback implements Link {
        /**
         * Client characteristic configuration descriptor; writing the enable value to it turns on
         * notifications from the watch.
         */
        private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        /**
         * The order of this array is the search order in onServicesDiscovered: the first present
         * service with a usable pair of characteristics wins.
         */
        private static final UUID[] SERVICES = {BleUuids.COMMON_SERVICE_UUID, BleUuids.COMMON_ALT_SERVICE_UUID, BleUuids.COMMON_EXTRA_SERVICE_UUID,
                BleUuids.ADDRESS_SERVICE_UUID, BleUuids.ADDRESS_ALT_SERVICE_UUID, BleUuids.LEGACY_SERVICE_UUID,
                BleUuids.BEACON_SERVICE_UUID, BleUuids.BEACON_ADDRESS_SERVICE_UUID};
        /**
         * An MTU of 247 leaves 244 bytes per write or notification after the 3-byte ATT header.
         */
        private static final int MTU = 247;
        /**
         * The profile id asked of getProfileProxy in hidDisconnect.
         */
        private static final int HID_HOST = 4;

        private final Context context;
        /**
         * Set by connect. startScan uses its own parameter, while GATT events report to the
         * callback given at the last connect.
         */
        private LinkCallback callback;
        /**
         * Kept so that stopScan can pass the platform the same callback object that startScan
         * used.
         */
        private android.bluetooth.le.ScanCallback platformScan;
        /**
         * Null after a disconnect of the current connection. This field, writer, outbox and
         * writing are all changed under this object's lock.
         */
        private BluetoothGatt gatt;
        /**
         * Set only once a watch service is found; until then send refuses frames.
         */
        private BluetoothGattCharacteristic writer;
        /**
         * Holds frames waiting for the in-flight write, in the order of the send calls.
         */
        private final LinkedList<byte[]> outbox = new LinkedList<>();
        /**
         * True while a write is in flight; send starts writeNext only when it is false.
         */
        private boolean writing;
        private IDFUProgressCallback dfuListener;

        GattLink(Context context) {
            this.context = context;
        }

        private BluetoothLeScanner scanner() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Returns null when there is no adapter or Bluetooth is off; both scan methods then do
            // nothing at the platform.
            return adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        }

        @Override
        public void startScan(int scanMode, boolean legacy, final LinkCallback callback) {
            BluetoothLeScanner scanner = scanner();
            if (scanner == null) {
                // This failure is reported synchronously, on the caller's thread, from inside
                // updateScan.
                callback.onScanFailed(android.bluetooth.le.ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
                return;
            }
            platformScan = new android.bluetooth.le.ScanCallback() {
                @Override
                public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
                    callback.onScan(result.getDevice(), result.getRssi(), result.getScanRecord() != null ? result.getScanRecord().getBytes() : null);
                }

                @Override
                public void onBatchScanResults(List<android.bluetooth.le.ScanResult> results) {
                    for (android.bluetooth.le.ScanResult r : results) {
                        // Batched results are fed one by one as single matches, so the manager has
                        // only one path to handle.
                        onScanResult(CALLBACK_TYPE_ALL_MATCHES, r);
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    callback.onScanFailed(errorCode);
                }
            };
            // No platform filters are set, so every advertisement reaches the manager, which does
            // its own filtering.
            scanner.startScan(null, new android.bluetooth.le.ScanSettings.Builder().setScanMode(scanMode).setLegacy(legacy).build(), platformScan);
        }

        @Override
        public void stopScan() {
            BluetoothLeScanner scanner = scanner();
            if (scanner != null && platformScan != null) {
                scanner.stopScan(platformScan);
            }
            // Cleared even when Bluetooth is off, so a later stopScan does nothing.
            platformScan = null;
        }

        @Override
        public synchronized void connect(BluetoothDevice device, LinkCallback callback) {
            this.callback = callback;
            // An earlier connection is closed without waiting for its disconnect; its later events
            // are dropped at the g != gatt check.
            if (gatt != null) {
                gatt.close();
            }
            // CONNECTING is reported before connectGatt, so the manager's state changes at once.
            callback.onState(STATE_CONNECTING);
            // autoConnect is false, so this is a direct attempt; this object receives all GATT
            // events for the connection.
            gatt = device.connectGatt(context, false, this);
        }

        @Override
        public synchronized boolean send(byte[] frame) {
            // Before services are found writer is null, and frames are refused rather than queued.
            if (gatt == null || writer == null) {
                return false;
            }
            outbox.add(frame);
            if (!writing) {
                writeNext();
            }
            return true;
        }

        /** Writes go one at a time; the next starts when the watch has taken the last. */
        private synchronized void writeNext() {
            // On an empty queue poll returns null and writing goes false, so the next send starts
            // writing again.
            byte[] next = outbox.poll();
            writing = next != null && gatt != null;
            if (writing) {
                writer.setValue(next);
                // Only one write is kept outstanding; the next waits for onCharacteristicWrite.
                gatt.writeCharacteristic(writer);
            }
        }

        @Override
        public synchronized void disconnect() {
            if (gatt != null) {
                gatt.disconnect();
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Connected at link level only: the manager hears STATE_CONNECTED after the MTU
            // exchange, service discovery and notification setup.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.requestMtu(MTU);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (this) {
                    // Every GATT object is closed on disconnect, including an old one that connect
                    // has already replaced.
                    g.close();
                    // An event from a replaced connection stops here, so it neither clears the new
                    // connection nor reports DISCONNECTED.
                    if (g != gatt) {
                        return;
                    }
                    gatt = null;
                    writer = null;
                    // Queued frames are dropped here; they are not sent on the next connection.
                    outbox.clear();
                    writing = false;
                }
                // Reported outside the lock, so listener code runs without holding it.
                callback.onState(STATE_DISCONNECTED);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            // Discovery follows the MTU exchange whatever its status, so a watch that keeps a
            // smaller MTU still goes on to connect.
            g.discoverServices();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // For example, a watch offering both COMMON_ALT and ADDRESS services uses COMMON_ALT,
            // which is listed earlier, if that service has the needed characteristics.
            for (UUID uuid : SERVICES) {
                BluetoothGattService service = g.getService(uuid);
                if (service == null) {
                    continue;
                }
                BluetoothGattCharacteristic out = null;
                BluetoothGattCharacteristic in = null;
                // Within a service the first writable and the first notifying characteristic are
                // taken; one characteristic can fill both roles.
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int p = c.getProperties();
                    if (out == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        out = c;
                    }
                    if (in == null && (p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        in = c;
                    }
                }
                // A service that lacks either characteristic, or whose notifying characteristic
                // has no CCCD, is skipped and the search moves on to the next UUID.
                if (out != null && in != null && in.getDescriptor(CCCD) != null) {
                    writer = out;
                    g.setCharacteristicNotification(in, true);
                    BluetoothGattDescriptor d = in.getDescriptor(CCCD);
                    d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    // The callback of this write, onDescriptorWrite, completes the connection.
                    g.writeDescriptor(d);
                    return;
                }
            }
            Log.e(TAG, "no watch service on " + g.getDevice().getAddress());
            // With no usable service the link disconnects, so the manager sees DISCONNECTED
            // without ever having seen CONNECTED.
            g.disconnect();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // This is the only descriptor write the link makes, so its success marks the watch as
            // ready for frames.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                callback.onState(STATE_CONNECTED);
            } else {
                g.disconnect();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // The next queued frame starts whatever the write status was; a failed frame is not
            // retried.
            writeNext();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // One notification is passed on as one frame; with the large MTU a frame fits in a
            // single notification.
            callback.onReceive(characteristic.getValue());
        }

        /** Drops the watch's input-device (HID) connection, which the platform offers only by name. */
        @Override
        public void hidDisconnect(final BluetoothDevice device) {
            // The proxy arrives asynchronously. Its disconnect method is found and called by
            // reflection, any failure is only logged, and the proxy is closed after each attempt.
            final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                return;
            }
            adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    try {
                        proxy.getClass().getMethod("disconnect", BluetoothDevice.class).invoke(proxy, device);
                    } catch (Exception e) {
                        Log.e(TAG, "hid disconnect", e);
                    }
                    adapter.closeProfileProxy(profile, proxy);
                }

                @Override
                public void onServiceDisconnected(int profile) {
                }
            }, HID_HOST);
        }

        @Override
        public KCTDFUServiceController upgrade(String path, String address) {
            // Starts the DFU service for the zip at path with keepBond off; the returned handle
            // only wraps the library's abort.
            final DfuServiceController controller = new DfuServiceInitiator(address).setKeepBond(false).setZip(path).start(context, MyDfuService.class);
            return new KCTDFUServiceController(new Runnable() {
                @Override
                public void run() {
                    controller.abort();
                }
            });
        }

        @Override
        public void setDfuListener(IDFUProgressCallback listener) {
            // Only one progress listener is registered at a time: the earlier one is unregistered
            // first, and null simply removes it.
            if (dfuListener != null) {
                DfuServiceListenerHelper.unregisterProgressListener(context, dfuListener);
            }
            dfuListener = listener;
            if (listener != null) {
                DfuServiceListenerHelper.registerProgressListener(context, listener);
            }
        }
    }
}
