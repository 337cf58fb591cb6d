package com.king.world.linkto.sports.libs.phy.ble.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.libs.phy.ble.BandUtil;
import com.king.world.linkto.sports.libs.phy.ble.BleAnalyze;
import com.king.world.linkto.sports.libs.phy.ble.BleGattCallBack;
import com.king.world.linkto.sports.libs.phy.ble.bean.MessageType;
import com.king.world.linkto.sports.libs.phy.util.HexUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.UUID;

/**
 * The KW39 link. Every message is cut into packets of at most 20 bytes:
 * head, total packets, 0-based index, up to 16 payload bytes, then a check byte (sum of the bytes
 * before it). Head 0xED carries text ("ICA ..." commands out, text and hex records in, read by
 * BleAnalyze); head 0xEC carries a binary message whose joined payload is opcode + data, both for
 * commands out and for the band's replies to them (battery 0x10: level; bootloader 0x11: status,
 * 0 when it runs its bootloader, then the version).
 * All bytes pass through one Transport: the GATT link below, or one installed with setTransport.
 */
public class BleCore {

    /**
     * The byte seam. connect opens the link and reports through core.onLinkState and
     * core.onReceive (one received packet each); send writes one packet; after disconnect the
     * link reports nothing more.
     */
    public interface Transport {
        void connect(String address, BleCore core);

        void send(byte[] packet);

        void disconnect();
    }

    private static Transport sTransport;

    /**
     * Replaces the GATT link for every later connect; null goes back to GATT.
     */
    public static void setTransport(Transport transport) {
        sTransport = transport;
    }

    public static final byte HEAD_TEXT = (byte) 0xED;
    public static final byte HEAD_BINARY = (byte) 0xEC;
    public static final int PAYLOAD_SIZE = 16;

    public static final byte OP_BATTERY = 0x10;
    public static final byte OP_BOOT_LOAD_VERSION = 0x11;
    public static final byte OP_REBOOT = 0x12;
    public static final byte OP_MESSAGE = 0x40;

    private Context mContext;
    private Transport mTransport;
    private boolean mConnected;
    private boolean mOTA;
    private ByteArrayOutputStream mReply = new ByteArrayOutputStream();

    public BleCore(Context context) {
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    /**
     * Drops any earlier link first.
     */
    public void connect(String address) {
        if (mTransport != null) {
            mTransport.disconnect();
        }
        mConnected = false;
        mOTA = false;
        mTransport = sTransport != null ? sTransport : new GattLink(mContext);
        mTransport.connect(address, this);
    }

    public void disConnect() {
        if (mTransport != null) {
            mTransport.disconnect();
            mTransport = null;
            onLinkState(false);
        }
    }

    public void getBattery() {
        sendCommand(OP_BATTERY, null);
    }

    public void getBootLoadVersion() {
        sendCommand(OP_BOOT_LOAD_VERSION, null);
    }

    /**
     * Sends the band to its bootloader for a firmware update; it drops the link.
     */
    public void startReBoot() {
        sendCommand(OP_REBOOT, null);
    }

    /**
     * True when the linked band answered the bootloader request with status 0, i.e. it runs its
     * bootloader (reached at its address plus one after a reboot).
     */
    public boolean isOTA() {
        return mOTA;
    }

    public void sendCmd(String cmd) {
        LogUtil.i("wl", "kw39发送：" + cmd);
        sendPackets(HEAD_TEXT, cmd.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * data may be null for a bare opcode.
     */
    public void sendCommand(byte cmd, byte[] data) {
        int length = data == null ? 0 : data.length;
        byte[] message = new byte[1 + length];
        message[0] = cmd;
        if (length > 0) {
            System.arraycopy(data, 0, message, 1, length);
        }
        sendPackets(HEAD_BINARY, message);
    }

    /**
     * Message data: type code, title length (at most 255), title, content, all text in UTF-8.
     */
    public void sendMsg(String title, String content, MessageType type) {
        byte[] t = title == null ? new byte[0] : title.getBytes(StandardCharsets.UTF_8);
        byte[] c = content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8);
        int titleLength = Math.min(t.length, 255);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(type.getCode());
        out.write(titleLength);
        out.write(t, 0, titleLength);
        out.write(c, 0, c.length);
        sendCommand(OP_MESSAGE, out.toByteArray());
    }

    private void sendPackets(byte head, byte[] message) {
        if (mTransport == null || !mConnected) {
            LogUtil.i("wl", "kw39未连接，丢弃：" + HexUtils.toHexString(message));
            return;
        }
        int total = Math.max(1, (message.length + PAYLOAD_SIZE - 1) / PAYLOAD_SIZE);
        for (int i = 0; i < total; i++) {
            int start = i * PAYLOAD_SIZE;
            int length = Math.min(PAYLOAD_SIZE, message.length - start);
            byte[] packet = new byte[length + 4];
            packet[0] = head;
            packet[1] = (byte) total;
            packet[2] = (byte) i;
            System.arraycopy(message, start, packet, 3, length);
            int sum = 0;
            for (int j = 0; j < packet.length - 1; j++) {
                sum += packet[j];
            }
            packet[packet.length - 1] = (byte) sum;
            mTransport.send(packet);
        }
    }

    /**
     * Receive path: link state from the transport.
     */
    public void onLinkState(boolean connected) {
        mConnected = connected;
        mReply.reset();
        if (BandUtil.bandBleCallBack != null) {
            BandUtil.bandBleCallBack.onConnectDevice(connected);
        }
    }

    /**
     * Receive path: one packet from the band.
     */
    public void onReceive(byte[] packet) {
        if (packet == null || packet.length < 4) {
            return;
        }
        if (packet[0] == HEAD_TEXT) {
            BleAnalyze.bleDataAnalysis(packet);
        } else if (packet[0] == HEAD_BINARY) {
            if (packet[2] == 0) {
                mReply.reset();
            }
            mReply.write(packet, 3, packet.length - 4);
            if (packet[2] == packet[1] - 1) {
                byte[] message = mReply.toByteArray();
                mReply.reset();
                onReply(message);
            }
        }
    }

    private void onReply(byte[] message) {
        if (message.length < 2) {
            return;
        }
        byte[] data = new byte[message.length - 1];
        System.arraycopy(message, 1, data, 0, data.length);
        switch (message[0]) {
            case OP_BATTERY:
                BleAnalyze.batteryDataAnalysis(data);
                break;
            case OP_BOOT_LOAD_VERSION:
                mOTA = data[0] == 0x00;
                BleAnalyze.bootLoadDataAnalysis(data);
                break;
            default:
                LogUtil.i("wl", "kw39应答：" + HexUtils.toHexString(message));
                break;
        }
    }

    /**
     * The link over android.bluetooth GATT: the band's own (non-SIG) service, its notify
     * characteristic for packets in and its write characteristic for packets out, one write at a
     * time.
     */
    private static class GattLink extends BluetoothGattCallback implements Transport, BleGattCallBack {
        private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        private static final String SIG_BASE = "-0000-1000-8000-00805f9b34fb";

        private Context context;
        private BleCore core;
        private BluetoothGatt gatt;
        private BluetoothGattCharacteristic writeChar;
        private final LinkedList<byte[]> queue = new LinkedList<>();
        private boolean writing;
        private boolean closed;

        GattLink(Context context) {
            this.context = context;
        }

        @Override
        public void connect(String address, BleCore core) {
            this.core = core;
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
            if (adapter == null || !adapter.isEnabled()) {
                core.onLinkState(false);
                return;
            }
            BluetoothDevice device = adapter.getRemoteDevice(address);
            gatt = device.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
        }

        @Override
        public synchronized void send(byte[] packet) {
            queue.addLast(packet);
            writeNext();
        }

        @Override
        public synchronized void disconnect() {
            closed = true;
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
            writeChar = null;
            queue.clear();
        }

        private synchronized void writeNext() {
            if (writing || queue.isEmpty() || gatt == null || writeChar == null) {
                return;
            }
            writing = true;
            writeChar.setValue(queue.peekFirst());
            if (gatt.writeCharacteristic(writeChar)) {
                queue.removeFirst();
            } else {
                writing = false;
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt.close();
                synchronized (this) {
                    this.gatt = null;
                    writeChar = null;
                    queue.clear();
                    writing = false;
                    if (closed) {
                        return;
                    }
                }
                core.onLinkState(false);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            for (BluetoothGattService service : gatt.getServices()) {
                if (service.getUuid().toString().endsWith(SIG_BASE)) {
                    continue;
                }
                BluetoothGattCharacteristic notifyChar = null;
                BluetoothGattCharacteristic write = null;
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int p = c.getProperties();
                    if (notifyChar == null && (p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        notifyChar = c;
                    }
                    if (write == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        write = c;
                    }
                }
                if (notifyChar != null && write != null) {
                    writeChar = write;
                    gatt.setCharacteristicNotification(notifyChar, true);
                    BluetoothGattDescriptor descriptor = notifyChar.getDescriptor(CLIENT_CONFIG);
                    if (descriptor != null) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(descriptor);
                    } else {
                        core.onLinkState(true);
                    }
                    return;
                }
            }
            LogUtil.i("wl", "kw39未找到数据服务");
            gatt.disconnect();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                core.onLinkState(true);
            } else {
                gatt.disconnect();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            core.onReceive(characteristic.getValue());
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            synchronized (this) {
                writing = false;
            }
            writeNext();
        }
    }
}
