/*
 * Receives Android's GATT callbacks for one connection attempt and forwards them to BleManager.
 * Reads, notifications and descriptor reads go to onDataReceived by UUID. Each write callback
 * posts a task that, after 200 ms, moves the manager's handler from message 1 to message 2.
 * Connection changes track connectionState and report code 1 after discovery, or 2 or 3 on
 * closing. Discovery fills characteristicMap and queues the descriptor writes that switch on
 * notify and indicate. After a disconnect or failure the manager reference is dropped, so an
 * instance serves one connection. Every callback appends a timestamped line to gatt.log on
 * external storage.
 */
package com.norrifen.sdk.blesdk.base;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public final class GattCallbackImpl extends BluetoothGattCallback {
    /**
     * Set only when the link comes up and cleared on close; onServicesDiscovered uses this field,
     * not its parameter.
     */
    private BluetoothGatt gatt;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    BleManager manager;
    /**
     * Keys are UUID.toString() values, which are lowercase and so match the lowercased UUIDs in
     * GattOperation. Filled by discovery; a UUID found in two services keeps the last one.
     */
    private HashMap characteristicMap = new HashMap();
    /**
     * Only 0 (closed or not yet connected) and 2 (connected) are set in this class.
     */
    private int connectionState;

    /**
     * Starts at state 0 and holds the manager until the connection ends.
     */
    public GattCallbackImpl(BleManager manager) {
        this.connectionState = 0;
        this.manager = manager;
    }

    final BluetoothGatt getGatt() {
        return this.gatt;
    }

    final HashMap getCharacteristicMap() {
        return this.characteristicMap;
    }

    public final int getConnectionState() {
        return this.connectionState;
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // After a disconnect the manager is null, so late notifications are only logged.
        try {
            if (null != this.manager) {
                this.manager.onDataReceived(this, characteristic.getUuid().toString(), characteristic.getValue());
            }

            File logFile = new File(Environment.getExternalStorageDirectory(), "gatt.log");
            // Mode rw creates the file if it is absent, and seeking to its length makes each write
            // an append. Any IOException is printed and dropped after the data has already been
            // forwarded.
            RandomAccessFile randomAccessFile = new RandomAccessFile(logFile, "rw");
            try {
                randomAccessFile.seek(randomAccessFile.length());
                StringBuilder sb = new StringBuilder();
                SimpleDateFormat format = this.dateFormat;
                // Bytes use the platform default charset, and lines end in CRLF.
                randomAccessFile.write(sb.append(format.format(new Date())).append(" onCharacteristicChanged() gatt=").append(gatt).append(" characteristic=").append(characteristic.getUuid().toString()).append("\r\n").toString().getBytes());
            } finally {
                randomAccessFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        try {
            // Failed reads are only logged; a waiting DataReceiveOperation then ends by its own
            // timeout.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (null != this.manager) {
                    this.manager.onDataReceived(this, characteristic.getUuid().toString(), characteristic.getValue());
                }
            }

            File logFile = new File(Environment.getExternalStorageDirectory(), "gatt.log");
            RandomAccessFile randomAccessFile = new RandomAccessFile(logFile, "rw");
            try {
                randomAccessFile.seek(randomAccessFile.length());
                StringBuilder sb = new StringBuilder();
                SimpleDateFormat format = this.dateFormat;
                randomAccessFile.write(sb.append(format.format(new Date())).append(" onCharacteristicRead() gatt=").append(gatt).append(" characteristic=").append(characteristic.getUuid().toString()).append(" status=").append(status).append("\r\n").toString().getBytes());
            } finally {
                randomAccessFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Posted whatever the status; the task advances the queue only while message 1 is still
        // pending on the manager's handler.
        this.manager.handler.postDelayed(new CharacteristicWriteTask(this), 200L);

        try {
            File logFile = new File(Environment.getExternalStorageDirectory(), "gatt.log");
            RandomAccessFile randomAccessFile = new RandomAccessFile(logFile, "rw");
            try {
                randomAccessFile.seek(randomAccessFile.length());
                StringBuilder sb = new StringBuilder();
                SimpleDateFormat format = this.dateFormat;
                randomAccessFile.write(sb.append(format.format(new Date())).append(" onCharacteristicWrite() gatt=").append(gatt).append(" characteristic=").append(characteristic.getUuid().toString()).append(" status=").append(status).append("\r\n").toString().getBytes());
            } finally {
                randomAccessFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // manager is nulled once this instance has closed its connection, so any later state
        // change here is an error.
        if (null == this.manager) {
            throw new RuntimeException("An old GattCallbackImpl is actived!");
        } else {
            if (BluetoothGatt.GATT_SUCCESS == status) {
                // Connecting and disconnecting states fall through without action.
                switch (newState) {
                    // Clean disconnect: close, reset, report 3, then drop the manager so this
                    // instance stays finished.
                    case BluetoothProfile.STATE_DISCONNECTED:
                        gatt.close();
                        this.gatt = null;
                        this.connectionState = 0;
                        // gatt.getDevice() is read after close to name the device in the report.
                        this.manager.onConnectionStateChanged(this, 3, gatt.getDevice());
                        this.manager = null;
                        break;
                    // Nothing is reported yet; code 1 follows once discovery succeeds.
                    case BluetoothProfile.STATE_CONNECTED:
                        this.gatt = gatt;
                        this.connectionState = 2;
                        gatt.discoverServices();
                        break;
                }
            } else {
                // A failed status closes the link whatever newState says. Status 133 reports 2 and
                // any other failure reports 3, so the manager can treat that status apart.
                gatt.close();
                this.gatt = null;
                this.connectionState = 0;
                if (status == 133) {
                    this.manager.onConnectionStateChanged(this, 2, gatt.getDevice());
                } else {
                    this.manager.onConnectionStateChanged(this, 3, gatt.getDevice());
                }

                this.manager = null;
            }

            // Logged after the manager is dropped, so the log still records the closing event.
            try {
                File logFile = new File(Environment.getExternalStorageDirectory(), "gatt.log");
                RandomAccessFile raf = new RandomAccessFile(logFile, "rw");
                try {
                    raf.seek(raf.length());
                    StringBuilder sb = new StringBuilder();
                    SimpleDateFormat format = this.dateFormat;
                    raf.write(sb.append(format.format(new Date())).append(" onConnectionStateChange() gatt=").append(gatt).append(" status=").append(status).append(" newState=").append(newState).append("\r\n").toString().getBytes());
                } finally {
                    raf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        try {
            if (status == BluetoothGatt.GATT_SUCCESS && null != this.manager) {
                // Forwards the descriptor's UUID, so a receiver for a descriptor read must match
                // that UUID, not the characteristic's.
                this.manager.onDataReceived(this, descriptor.getUuid().toString(), descriptor.getValue());
            }

            File logFile = new File(Environment.getExternalStorageDirectory(), "gatt.log");
            RandomAccessFile raf = new RandomAccessFile(logFile, "rw");
            try {
                raf.seek(raf.length());
                StringBuilder sb = new StringBuilder();
                SimpleDateFormat format = this.dateFormat;
                raf.write(sb.append(format.format(new Date())).append(" onDescriptorRead() gatt=").append(gatt).append(" descriptor=").append(descriptor.getUuid().toString()).append(" status=").append(status).append("\r\n").toString().getBytes());
            } finally {
                raf.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Same 200 ms deferral as characteristic writes, also regardless of status.
        this.manager.handler.postDelayed(new DescriptorWriteTask(this), 200L);

        try {
            File logFile = new File(Environment.getExternalStorageDirectory(), "gatt.log");
            RandomAccessFile raf = new RandomAccessFile(logFile, "rw");
            try {
                raf.seek(raf.length());
                StringBuilder sb = new StringBuilder();
                SimpleDateFormat format = this.dateFormat;
                raf.write(sb.append(format.format(new Date())).append(" onDescriptorWrite() gatt=").append(gatt).append(" descriptor=").append(descriptor.getUuid().toString()).append(" status=").append(status).append("\r\n").toString().getBytes());
            } finally {
                raf.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        // On failure nothing is reported to the manager; only the log line is written.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Iterator<BluetoothGattService> serviceIterator = gatt.getServices().iterator();

            // Walks every characteristic of every discovered service.
            while (serviceIterator.hasNext()) {
                BluetoothGattService service = serviceIterator.next();
                Iterator<BluetoothGattCharacteristic> characteristicIterator = service.getCharacteristics().iterator();

                while (characteristicIterator.hasNext()) {
                    BluetoothGattCharacteristic characteristic = characteristicIterator.next();
                    // Lowercase string from UUID.toString, used both as the map key and in the
                    // queued operation.
                    String uuid = characteristic.getUuid().toString();
                    // Stored before the filter below, so Service Changed can still be addressed by
                    // operations.
                    this.characteristicMap.put(uuid, characteristic);
                    // Service Changed characteristic is skipped
                    if (!uuid.equalsIgnoreCase("00002a05-0000-1000-8000-00805f9b34fb")) {
                        int properties = characteristic.getProperties();
                        // Notify and indicate each set local notification and queue a write to
                        // the 0x2902 client configuration descriptor.
                        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
                            // Local notification is enabled through this.gatt, which
                            // onConnectionStateChange set when the link came up.
                            this.gatt.setCharacteristicNotification(characteristic, true);
                            // Queued rather than written here; type 17 makes execute write this
                            // value to the descriptor.
                            GattOperation enableNotifyOpt = new GattOperation(uuid, "00002902-0000-1000-8000-00805f9b34fb", BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, 17, null);
                            if (null != this.manager) {
                                this.manager.addOperation(enableNotifyOpt);
                            }
                        }

                        // A characteristic with both flags gets two queued writes, with the
                        // indication one second.
                        if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) == BluetoothGattCharacteristic.PROPERTY_INDICATE) {
                            this.gatt.setCharacteristicNotification(characteristic, true);
                            GattOperation enableNotifyOpt = new GattOperation(uuid, "00002902-0000-1000-8000-00805f9b34fb", BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, 17, null);
                            if (null != this.manager) {
                                this.manager.addOperation(enableNotifyOpt);
                            }
                        }
                    }
                }
            }

            // Reported after all enable writes are queued.
            this.manager.onConnectionStateChanged(this, 1, gatt.getDevice());
        }

        try {
            File logFile = new File(Environment.getExternalStorageDirectory(), "gatt.log");
            RandomAccessFile raf = new RandomAccessFile(logFile, "rw");
            try {
                raf.seek(raf.length());
                StringBuilder sb = new StringBuilder();
                SimpleDateFormat format = this.dateFormat;
                raf.write(sb.append(format.format(new Date())).append(" onServicesDiscovered() gatt=").append(gatt).append(" status=").append(status).append("\r\n").toString().getBytes());
            } finally {
                raf.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
