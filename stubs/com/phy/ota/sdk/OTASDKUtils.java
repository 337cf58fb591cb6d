// Stand-in for the phy OTA SDK (com.phy.ota.sdk, not served by the registry). It reads an Intel HEX
// firmware image, checks every record, asks the band at the given address to start its bootloader
// (01; a band running its firmware drops the link and its bootloader answers at the address plus one),
// writes the image in 16-byte blocks (02 + block) and ends with the image's CRC-32 (03 + 4 bytes); the
// bootloader answers each step with 80|step and a status byte (0 = good). All bytes pass one Transport:
// by default the band's own (non-SIG) GATT service, or one installed with setTransport.
package com.phy.ota.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.phy.ota.sdk.firware.UpdateFirewareCallBack;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.CRC32;

public class OTASDKUtils {
    public static final int ERROR_FILE = 1;
    public static final int ERROR_CONNECT = 2;
    public static final int ERROR_WRITE = 3;
    private static final long CONNECT_TIMEOUT = 30000;
    private static final int BLOCK = 16;

    /** The byte seam: connect reports through link.onLinkState / link.onReceive; send writes one message. */
    public interface Transport {
        void connect(String mac, Link link);

        void send(byte[] data);

        void disconnect();
    }

    public interface Link {
        void onLinkState(boolean connected);

        void onReceive(byte[] data);
    }

    private static Transport sTransport;

    /** Replaces the GATT link for every later update; null goes back to GATT. */
    public static void setTransport(Transport transport) {
        sTransport = transport;
    }

    private final Context context;
    private final UpdateFirewareCallBack callBack;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Transport transport;
    private byte[] image;
    private int offset;
    private boolean triedBootloader;
    private boolean linked;
    private boolean finished;

    public OTASDKUtils(Context context, UpdateFirewareCallBack callBack) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.callBack = callBack;
    }

    public void updateFirware(final String mac, final String filePath) {
        new Thread() {
            @Override
            public void run() {
                final byte[] data = readHex(filePath);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (data == null || data.length == 0) {
                            callBack.onError(ERROR_FILE);
                            return;
                        }
                        image = data;
                        offset = 0;
                        triedBootloader = false;
                        finished = false;
                        connect(mac);
                    }
                });
            }
        }.start();
    }

    /** Data bytes of the image's data records, or null when a record is malformed. */
    static byte[] readHex(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                if (line.charAt(0) != ':' || line.length() < 11 || line.length() % 2 == 0) {
                    return null;
                }
                byte[] rec = new byte[(line.length() - 1) / 2];
                int sum = 0;
                for (int i = 0; i < rec.length; i++) {
                    rec[i] = (byte) Integer.parseInt(line.substring(1 + i * 2, 3 + i * 2), 16);
                    sum += rec[i];
                }
                int length = rec[0] & 0xFF;
                if ((sum & 0xFF) != 0 || rec.length != length + 5) {
                    return null;
                }
                if (rec[3] == 0x00) {
                    out.write(rec, 4, length);
                } else if (rec[3] == 0x01) {
                    break;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return out.toByteArray();
    }

    private void connect(final String mac) {
        linked = false;
        transport = sTransport != null ? sTransport : new GattTransport(context);
        transport.connect(mac, new Link() {
            @Override
            public void onLinkState(boolean connected) {
                if (connected) {
                    linked = true;
                    transport.send(new byte[]{0x01});
                } else if (linked && !triedBootloader && !finished) {
                    // the running firmware went to its bootloader
                    triedBootloader = true;
                    transport.disconnect();
                    connect(plusOne(mac));
                } else {
                    fail(ERROR_CONNECT);
                }
            }

            @Override
            public void onReceive(byte[] data) {
                onAnswer(data);
            }
        });
        final Transport t = transport;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (t == transport && !linked) {
                    fail(ERROR_CONNECT);
                }
            }
        }, CONNECT_TIMEOUT);
    }

    private void onAnswer(byte[] data) {
        if (finished || data.length < 2) {
            return;
        }
        if (data[1] != 0) {
            fail(ERROR_WRITE);
            return;
        }
        switch (data[0]) {
            case (byte) 0x82:
                offset += Math.min(BLOCK, image.length - offset);
                callBack.onProcess(offset * 100f / image.length);
                // fall through
            case (byte) 0x81:
                if (offset < image.length) {
                    int length = Math.min(BLOCK, image.length - offset);
                    byte[] block = new byte[length + 1];
                    block[0] = 0x02;
                    System.arraycopy(image, offset, block, 1, length);
                    transport.send(block);
                } else {
                    CRC32 crc = new CRC32();
                    crc.update(image);
                    long v = crc.getValue();
                    transport.send(new byte[]{0x03, (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v});
                }
                break;
            case (byte) 0x83:
                finished = true;
                transport.disconnect();
                callBack.onUpdateComplete();
                break;
            default:
                break;
        }
    }

    private void fail(int code) {
        if (finished) {
            return;
        }
        finished = true;
        if (transport != null) {
            transport.disconnect();
        }
        callBack.onError(code);
    }

    private static String plusOne(String mac) {
        long v = (Long.parseLong(mac.replace(":", ""), 16) + 1) & 0xFFFFFFFFFFFFL;
        return String.format(Locale.US, "%012X", v).replaceAll("(..)(?!$)", "$1:");
    }

    /** The OTA service over android.bluetooth GATT: its write characteristic out, its notify one in. */
    private static class GattTransport extends BluetoothGattCallback implements Transport {
        private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        private final Context context;
        private final Handler main = new Handler(Looper.getMainLooper());
        private Link link;
        private BluetoothGatt gatt;
        private BluetoothGattCharacteristic writeChar;

        GattTransport(Context context) {
            this.context = context;
        }

        @Override
        public void connect(String mac, Link link) {
            this.link = link;
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
            if (adapter == null || !adapter.isEnabled()) {
                state(false);
                return;
            }
            gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, this);
        }

        @Override
        public void send(byte[] data) {
            if (gatt != null && writeChar != null) {
                writeChar.setValue(data);
                gatt.writeCharacteristic(writeChar);
            }
        }

        @Override
        public void disconnect() {
            Link l = link;
            link = null;
            if (gatt != null && l != null) {
                gatt.disconnect();
                gatt.close();
            }
            gatt = null;
        }

        private void state(final boolean up) {
            final Link l = link;
            if (l != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onLinkState(up);
                    }
                });
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                state(false);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            for (BluetoothGattService service : g.getServices()) {
                if (service.getUuid().toString().endsWith("-0000-1000-8000-00805f9b34fb")) {
                    continue;
                }
                BluetoothGattCharacteristic notify = null;
                BluetoothGattCharacteristic write = null;
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int p = c.getProperties();
                    if (notify == null && (p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        notify = c;
                    }
                    if (write == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        write = c;
                    }
                }
                if (notify != null && write != null) {
                    writeChar = write;
                    g.setCharacteristicNotification(notify, true);
                    BluetoothGattDescriptor d = notify.getDescriptor(CLIENT_CONFIG);
                    if (d != null) {
                        d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        g.writeDescriptor(d);
                    } else {
                        state(true);
                    }
                    return;
                }
            }
            state(false);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            state(status == BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, final BluetoothGattCharacteristic c) {
            final Link l = link;
            final byte[] value = c.getValue();
            if (l != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onReceive(value);
                    }
                });
            }
        }
    }
}
