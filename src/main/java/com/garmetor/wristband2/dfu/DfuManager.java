/*
 * Sends a file to the band in three steps on an io thread, and reports on the main thread. First a
 * start packet carries the size and CRC, and the band must accept it. Then comes a stream of
 * offset-tagged pieces, then an end packet the band must confirm. Each start() makes a fresh token
 * in current. The loop and every posted callback check that token, so cancel() or a newer start()
 * silences an older transfer. The state field records the step reached, and failures are reported
 * against it.
 */
package com.garmetor.wristband2.dfu;

import android.content.Context;

import com.garmetor.wristband2.WristbandApplication;
import com.garmetor.wristband2.WristbandManager;
import com.garmetor.wristband2.core.client.PacketFactory;
import com.garmetor.wristband2.core.command.CommandFactory;
import com.garmetor.wristband2.packet.PacketData;
import com.garmetor.wristband2.utils.BytesUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Sends a firmware image or a watch face file to the connected wristband over its link:
 * <pre>
 * (7, 1, [type 1 firmware / 2 watch face, size (4), CRC-16 of the file (2)])  answered (7, 1, [1 accepted])
 * (7, 2, [offset (4), up to 200 bytes]) for each piece
 * (7, 3)                                                                      answered (7, 3, [1 stored])
 * </pre>
 * The callback is called on the main thread.
 */
public class DfuManager {

    public static final int STATE_PREPARE = 1;
    public static final int STATE_TRANSFER = 2;
    public static final int STATE_VERIFY = 3;

    public static final int ERROR_NOT_CONNECTED = 1;
    public static final int ERROR_FILE = 2;
    public static final int ERROR_TRANSFER = 3;

    /**
     * One data packet carries a 4-byte offset plus at most this many file bytes.
     */
    private static final int CHUNK = 200;

    private DfuCallback callback;
    private Disposable disposable;
    /**
     * The token of the transfer whose callbacks may still run, or null. It is volatile because
     * both the io thread and the main thread read it.
     */
    private volatile Object current;
    private volatile int state;

    public DfuManager(Context context) {
    }

    public void setDfuCallback(DfuCallback callback) {
        this.callback = callback;
    }

    /** Makes the manager ready for start(); nothing is running afterwards. */
    public void init() {
        cancel();
    }

    public void start(final String path, final boolean firmware) {
        // Cancelling first means an earlier transfer's token no longer matches current, so its
        // pending callbacks are dropped.
        cancel();
        state = STATE_PREPARE;
        final Object token = new Object();
        current = token;
        if (!WristbandApplication.getWristbandManager().isConnected()) {
            // Even this immediate error goes through post(), so a cancel() before it runs
            // suppresses it.
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(ERROR_NOT_CONNECTED, STATE_PREPARE);
                }
            });
            return;
        }
        // transfer() blocks on reads and replies, so it runs on the io scheduler. Results are
        // observed on the main thread.
        disposable = Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                try {
                    transfer(path, firmware, token);
                } catch (Exception e) {
                    // A cancelled transfer ends quietly.
                    if (current == token) {
                        throw e;
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() {
                        // A success arriving after a cancel or a newer start is not reported.
                        if (callback != null && current == token) {
                            callback.onSuccess();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        if (callback != null) {
                            // An IOException, such as from reading the file, maps to ERROR_FILE. A
                            // refusal from check() or any other failure maps to ERROR_TRANSFER.
                            // state names the step last set.
                            callback.onError(e instanceof IOException ? ERROR_FILE : ERROR_TRANSFER, state);
                        }
                    }
                });
    }

    private void transfer(String path, boolean firmware, Object token) throws IOException {
        // The whole file is read before anything is sent, so a read failure is reported in
        // STATE_PREPARE.
        byte[] data = Files.readAllBytes(new File(path).toPath());
        WristbandManager manager = WristbandApplication.getWristbandManager();
        setState(STATE_PREPARE);
        byte[] start = new byte[7];
        // The start data holds the type at index 0, the size in bytes 1 to 4 and the CRC in bytes
        // 5 and 6.
        start[0] = (byte) (firmware ? 1 : 2);
        BytesUtil.putInt(start, 1, 4, data.length);
        BytesUtil.putInt(start, 5, 2, PacketFactory.crc16(data, 0, data.length));
        PacketData startPacket = new PacketData(CommandFactory.CMD_FILE, CommandFactory.KEY_FILE_START, start);
        // Blocks until the band answers, and check() throws unless the reply's first byte is 1.
        check(manager.sendForResponse(startPacket, startPacket).blockingGet());
        setState(STATE_TRANSFER);
        // Starting at -1 makes sure the first percent computed is posted.
        int progress = -1;
        // The loop also stops early once cancel() or a new start() replaces the token.
        for (int offset = 0; offset < data.length && current == token; offset += CHUNK) {
            // The last piece is shorter: a 450-byte file goes as 200, 200 and 50 bytes at offsets
            // 0, 200 and 400.
            byte[] piece = Arrays.copyOfRange(data, offset, Math.min(data.length, offset + CHUNK));
            byte[] keyData = new byte[4 + piece.length];
            BytesUtil.putInt(keyData, 0, 4, offset);
            System.arraycopy(piece, 0, keyData, 4, piece.length);
            // Each piece waits only for its write to finish; the band sends no reply per piece.
            manager.sendPacket(new PacketData(CommandFactory.CMD_FILE, CommandFactory.KEY_FILE_DATA, keyData)).blockingAwait();
            // Long arithmetic keeps offset × 100 from overflowing on large files. The 450-byte
            // file gives 44, 88 and then 100. Unchanged values are not posted again.
            final int percent = (int) ((offset + piece.length) * 100L / data.length);
            if (percent != progress) {
                progress = percent;
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgressChanged(percent);
                    }
                });
            }
        }
        // A cancelled transfer never sends the end packet.
        if (current != token) {
            return;
        }
        setState(STATE_VERIFY);
        PacketData end = CommandFactory.createCommand(CommandFactory.CMD_FILE, CommandFactory.KEY_FILE_END);
        check(manager.sendForResponse(end, end).blockingGet());
    }

    private static void check(PacketData reply) {
        // An empty reply, or one whose first byte is not 1, is treated as a refusal.
        if (reply.getKeyData().length == 0 || reply.getKeyData()[0] != 1) {
            throw new IllegalStateException("refused by the wristband: " + reply);
        }
    }

    private void setState(final int newState) {
        // state is set at once on the io thread, so an error in the new step is reported against
        // it even before onStateChanged runs.
        state = newState;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStateChanged(newState, true);
            }
        });
    }

    private void post(final Runnable r) {
        // The token is taken when the callback is posted, not when it runs, so work queued for a
        // replaced or cancelled transfer is skipped.
        final Object token = current;
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                if (callback != null && token != null && current == token) {
                    r.run();
                }
            }
        });
    }

    /** Stops a running transfer; no callback follows. */
    public void cancel() {
        // Clearing current first stops the loop and pending posts, even while the io thread is
        // still blocked in a send.
        current = null;
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    public void release() {
        cancel();
        callback = null;
    }

}
