// Stand-in for the phy OTA SDK (com.phy.ota.sdk, not served by the registry). It reads an Intel HEX
// firmware image, checks every record, and writes the image in 16-byte blocks to the write
// characteristic of the band's own (non-SIG) GATT service at the given address, reporting progress.
package com.phy.ota.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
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

public class OTASDKUtils {
    public static final int ERROR_FILE = 1;
    public static final int ERROR_CONNECT = 2;
    public static final int ERROR_WRITE = 3;
    private static final long CONNECT_TIMEOUT = 30000;
    private static final int BLOCK = 16;

    private final Context context;
    private final UpdateFirewareCallBack callBack;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeChar;
    private byte[] image;
    private int offset;
    private boolean finished;

    public OTASDKUtils(Context context, UpdateFirewareCallBack callBack) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.callBack = callBack;
    }

    public void updateFirware(final String mac, final String filePath) {
        new Thread() {
            @Override
            public void run() {
                image = readHex(filePath);
                if (image == null || image.length == 0) {
                    callBack.onError(ERROR_FILE);
                    return;
                }
                connect(mac);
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

    private void connect(String mac) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            callBack.onError(ERROR_CONNECT);
            return;
        }
        offset = 0;
        finished = false;
        gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, gattCallback);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (writeChar == null) {
                    fail(ERROR_CONNECT);
                }
            }
        }, CONNECT_TIMEOUT);
    }

    private synchronized void fail(int code) {
        if (finished) {
            return;
        }
        finished = true;
        if (gatt != null) {
            gatt.close();
        }
        callBack.onError(code);
    }

    private synchronized void writeNext(BluetoothGatt g) {
        if (finished) {
            return;
        }
        if (offset >= image.length) {
            finished = true;
            g.disconnect();
            g.close();
            callBack.onUpdateComplete();
            return;
        }
        int length = Math.min(BLOCK, image.length - offset);
        byte[] block = new byte[length];
        System.arraycopy(image, offset, block, 0, length);
        writeChar.setValue(block);
        if (!g.writeCharacteristic(writeChar)) {
            fail(ERROR_WRITE);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                fail(ERROR_CONNECT);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            for (BluetoothGattService service : g.getServices()) {
                if (service.getUuid().toString().endsWith("-0000-1000-8000-00805f9b34fb")) {
                    continue;
                }
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    if ((c.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        writeChar = c;
                        writeNext(g);
                        return;
                    }
                }
            }
            fail(ERROR_CONNECT);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail(ERROR_WRITE);
                return;
            }
            synchronized (OTASDKUtils.this) {
                offset += c.getValue().length;
                callBack.onProcess(offset * 100f / image.length);
            }
            writeNext(g);
        }
    };
}
