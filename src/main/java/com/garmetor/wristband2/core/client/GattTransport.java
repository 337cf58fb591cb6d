/*
 * Runs one GATT connection at a time. connect() opens it, onConnectionStateChange starts service
 * discovery, and onServicesDiscovered turns on notifications of the notify characteristic; only
 * the result of that descriptor write is reported to the link as connected. send() splits bytes
 * into queued chunks, and writeNext keeps at most one characteristic write in flight, taking the
 * next chunk when onCharacteristicWrite fires. The gatt, chunk queue, writing flag and link are
 * shared between caller threads and Bluetooth callback threads, so they are only touched under
 * this object's monitor.
 */
package com.garmetor.wristband2.core.client;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.UUID;

/**
 * The default transport: the band's serial service over android.bluetooth GATT. Bytes are written
 * to the write characteristic in 20-byte chunks, one after another; notifications of the notify
 * characteristic are the received bytes.
 */
public class GattTransport extends BluetoothGattCallback implements WristbandClient.Transport {

    private static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Payload size of one write; for example, 45 bytes go out as chunks of 20, 20 and 5.
     */
    private static final int CHUNK = 20;

    private final Context context;
    private final Deque<byte[]> chunks = new ArrayDeque<>();
    private BluetoothGatt gatt;
    private WristbandClient.Link link;
    /**
     * True while a characteristic write is in flight; cleared by onCharacteristicWrite, on
     * disconnect and in close().
     */
    private boolean writing;

    public GattTransport(Context context) {
        this.context = context;
    }

    @Override
    public void connect(String address, WristbandClient.Link link) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothGatt g = null;
        synchronized (this) {
            this.link = link;
            if (adapter != null && adapter.isEnabled()) {
                // autoConnect is false, so the GATT client tries a direct connection instead of
                // waiting for the device in the background.
                g = gatt = adapter.getRemoteDevice(address).connectGatt(context, false, this);
            }
        }
        // Called outside the lock so the link's handler does not run while this transport's
        // monitor is held. A missing or disabled adapter is reported as a failed connection.
        if (g == null) {
            link.onConnectionChanged(false);
        }
    }

    @Override
    public synchronized void send(byte[] bytes) {
        if (gatt == null) {
            throw new IllegalStateException("no GATT link");
        }
        for (int i = 0; i < bytes.length; i += CHUNK) {
            chunks.add(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + CHUNK)));
        }
        // Starts writing only if no write is in flight; otherwise the chunks wait for
        // onCharacteristicWrite.
        writeNext();
    }

    @Override
    public synchronized void close() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        chunks.clear();
        writing = false;
        link = null;
    }

    private synchronized void writeNext() {
        if (writing || chunks.isEmpty() || gatt == null) {
            return;
        }
        BluetoothGattCharacteristic c = characteristic(gatt, WRITE);
        if (c == null) {
            // Without the write characteristic nothing queued can be sent, so the queue is
            // dropped.
            chunks.clear();
            return;
        }
        c.setValue(chunks.peek());
        // When writeCharacteristic refuses, the chunk stays at the head of the queue and is tried
        // again on the next send() or write callback.
        writing = gatt.writeCharacteristic(c);
        if (writing) {
            chunks.poll();
        }
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGatt gatt, UUID uuid) {
        BluetoothGattService service = gatt.getService(SERVICE);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    private void report(boolean connected) {
        WristbandClient.Link l;
        synchronized (this) {
            l = link;
            if (!connected) {
                chunks.clear();
                writing = false;
            }
        }
        if (l != null) {
            l.onConnectionChanged(connected);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            g.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            report(false);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        BluetoothGattCharacteristic c = characteristic(g, NOTIFY);
        BluetoothGattDescriptor d = c == null ? null : c.getDescriptor(CLIENT_CONFIG);
        if (d == null) {
            report(false);
            return;
        }
        g.setCharacteristicNotification(c, true);
        d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        g.writeDescriptor(d);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
        // The link hears of the connection only here, once notifications are on; writeNext then
        // starts any chunks already queued.
        report(status == BluetoothGatt.GATT_SUCCESS);
        writeNext();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
        synchronized (this) {
            writing = false;
        }
        writeNext();
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
        WristbandClient.Link l;
        synchronized (this) {
            l = link;
        }
        if (l != null) {
            l.onReceived(characteristic.getValue());
        }
    }

}
