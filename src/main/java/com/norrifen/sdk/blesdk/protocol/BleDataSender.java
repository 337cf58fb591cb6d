/*
 * BLE manager subclass that splits outgoing data into fixed-size write commands. Text messages go
 * out in 15-byte chunks behind a 5-byte header. AGPS file data goes out one 16-byte packet per
 * device request, each behind a 3-byte header.
 */
package com.norrifen.sdk.blesdk.protocol;

import android.content.Context;
import android.util.Log;

import com.norrifen.sdk.blesdk.base.BaseBleManager;
import com.norrifen.sdk.blesdk.base.BleWriteCommand;
import com.norrifen.sdk.blesdk.base.callback.IDebugListener;
import com.norrifen.sdk.blesdk.protocol.response.BleDebugLogger;
import com.norrifen.sdk.blesdk.protocol.response.EmptyAgpsProtocol;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

public final class BleDataSender extends BaseBleManager {

    public BleDataSender(Context appContext) {
        super(appContext);
    }

    public final String getUuid() {
        return uuid;
    }

    public final void setDebugListener(BleDebugLogger l) {
        // Casts the logger to IDebugListener and registers it with the base manager.
        super.addDebugListener((IDebugListener) l);
    }

    /**
     * An empty message sends nothing, because the loop never runs.
     */
    public final void sendMessage(int lang, String message_) {
        try {
            byte[] message = message_.getBytes("utf-8");
            int dataSize = message.length;
            for (int i = 0; i < dataSize; i += 15) {
                int dataSizeAdd = i + 15;
                // The last chunk may be shorter: a 40-byte message gives chunks of 15, 15 and 10
                // bytes at indexes 0, 1 and 2.
                int contentSize = Math.min(dataSizeAdd, dataSize) - i;
                // Header: command 57, language, total byte length as two big-endian bytes, then
                // the chunk index.
                byte[] buf = new byte[contentSize + 5];
                buf[0] = 57;
                buf[1] = (byte) lang;
                buf[2] = (byte) (dataSize >>> 8);
                buf[3] = (byte) (dataSize);
                buf[4] = (byte) (i / 15);

                for (int j = 5; j < buf.length; j++) {
                    buf[j] = message[i + j - 5];
                }

                // Each chunk gets its own response handler, which expects head byte 127.
                sendCommand(new BleWriteCommand(BleConfig.getUuid("msg"), buf, 16, new SendResponseHandler(this, "", new byte[][]{{127}})));
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }

    public final void sendAgpsData(File agpsFile, int sequence, IAgpsAutoSyncListener listener) {
        final long _64_4k = 1 << 4;
        // Sequence is 1-based: packet 7 of a 100-byte file covers bytes 96 to 100.
        long start = (sequence - 1) * _64_4k;
        long end = Math.min(agpsFile.length(), start + _64_4k);
        // A sequence past the end, such as 8 for a 100-byte file, leaves start >= end and falls
        // through to failure code 2.
        if (start < end) {
            // A 3-byte header plus up to 16 data bytes; a short last packet leaves the tail as
            // zeros.
            byte[] toSend = new byte[19];
            toSend[0] = 118;
            toSend[1] = (byte) (sequence >>> 8);
            toSend[2] = (byte) sequence;
            if (BleDataSender.readAgpsChunk(agpsFile.getAbsolutePath(), start, end, toSend)) {
                if (listener != null) {
                    // Progress is reported as the file length and the bytes sent so far.
                    listener.onUploadToBleProgressChanged(agpsFile.length(), end);
                }
                sendCommand(new BleWriteCommand(BleConfig.getUuid("agps_w"), toSend, 16, new EmptyAgpsProtocol()));
                return;
            }
        }
        if (listener != null) {
            listener.onUploadToBleFailed(2, "agps data send error");
        }
    }

    private static boolean readAgpsChunk(String filePath, long fileStartPosition, long fileEndPosition, byte[] toSend) {
        RandomAccessFile rafile;
        try {
            rafile = new RandomAccessFile(filePath, "r");
            try {
                rafile.seek(fileStartPosition);
                // Reads at most 16 bytes into toSend, starting at offset 3 just after the header;
                // a short read counts as failure.
                int packageSize = (int) Math.min(16, fileEndPosition - fileStartPosition);
                int actualRead = rafile.read(toSend, 3, packageSize);
                return actualRead == packageSize;
            } finally {
                rafile.close();
            }
        } catch (IOException e) {
            Log.d("agps", " error:" + e.toString());
            e.printStackTrace();
            return false;
        }
    }

}
