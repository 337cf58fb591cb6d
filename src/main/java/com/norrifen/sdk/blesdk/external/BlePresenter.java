/*
 * Wraps a BleDataSender made in the constructor, which also registers six notify handlers with it.
 * Each handler forwards the watch's unasked reports to one listener field, read when the report
 * arrives, so a setter takes effect from the next report and a null listener drops it. Command
 * methods build a frame, wrap it in a type-16 BleWriteCommand with a response handler that passes
 * its callbacks on to the app's callback, and hand it to sendCommand. Connection and scan calls go
 * straight to the sender.
 */
package com.norrifen.sdk.blesdk.external;

import android.content.Context;

import com.norrifen.sdk.blesdk.base.BleResponseHandler;
import com.norrifen.sdk.blesdk.base.BleWriteCommand;
import com.norrifen.sdk.blesdk.base.ConnectCallback;
import com.norrifen.sdk.blesdk.base.callback.BleConnectionObserver;
import com.norrifen.sdk.blesdk.base.callback.ILeScanCallback;
import com.norrifen.sdk.blesdk.base.callback.IStopScanBleCallback;
import com.norrifen.sdk.blesdk.external.callback.AgpsAutoSyncListener;
import com.norrifen.sdk.blesdk.external.callback.BatteryVolumeNotifyLitener;
import com.norrifen.sdk.blesdk.external.callback.FindDeviceCallback;
import com.norrifen.sdk.blesdk.external.callback.FindPhoneListener;
import com.norrifen.sdk.blesdk.external.callback.HeartRateNotifyListener;
import com.norrifen.sdk.blesdk.external.callback.SettingsCallback;
import com.norrifen.sdk.blesdk.external.callback.SettingsListener;
import com.norrifen.sdk.blesdk.external.callback.SportAimSetCallback;
import com.norrifen.sdk.blesdk.external.callback.StepNotifyListener;
import com.norrifen.sdk.blesdk.external.callback.WarnListener;
import com.norrifen.sdk.blesdk.protocol.AgpsManager;
import com.norrifen.sdk.blesdk.protocol.BleConfig;
import com.norrifen.sdk.blesdk.protocol.BleDataSender;
import com.norrifen.sdk.blesdk.protocol.response.BatteryNotifyProtocol;
import com.norrifen.sdk.blesdk.protocol.response.BleDebugLogger;
import com.norrifen.sdk.blesdk.protocol.response.FindDeviceProtocol;
import com.norrifen.sdk.blesdk.protocol.response.FindPhoneNotifyProtocol;
import com.norrifen.sdk.blesdk.protocol.response.GetSettingsProtocol;
import com.norrifen.sdk.blesdk.protocol.response.HeartRateNotifyProtocol;
import com.norrifen.sdk.blesdk.protocol.response.SettingsNotifyProtocol;
import com.norrifen.sdk.blesdk.protocol.response.SportAimProtocol;
import com.norrifen.sdk.blesdk.protocol.response.StepNotifyCommand;
import com.norrifen.sdk.blesdk.protocol.response.WarningProtocol;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's entry for the app: owns the BleDataSender, turns calls into command frames, and passes
 * what the watch reports by itself to the listeners set here.
 * <p>
 * Frames written: find device {0x3d, on}, get settings {0x62, type}, sport aim {0x24, aim as 3
 * bytes big-endian}; the watch answers {0x7f, command, status...} (read by the response classes).
 * A sync writes its request code alone ({0x50} steps, {0x54} sleep, {0x58} heart rate, {0x5c}
 * workouts) and the watch answers with total, item and finish frames on the sync characteristic.
 */
public class BlePresenter {
    /**
     * Kept only for openAgpsAutoSync, which passes it on to the AGPS manager.
     */
    private final Context context;
    private final BleDataSender sender;
    /**
     * One per presenter; each openAgpsAutoSync call gives it the sender and context again.
     */
    private final AgpsManager agpsManager = new AgpsManager();
    /**
     * One listener per kind: a setter replaces the previous one, and null silences that kind of
     * report.
     */
    private BatteryVolumeNotifyLitener batteryListener;
    private StepNotifyListener stepListener;
    private HeartRateNotifyListener heartRateListener;
    private FindPhoneListener findPhoneListener;
    private WarnListener warnListener;
    private SettingsListener settingsListener;

    public BlePresenter(Context context) {
        this.context = context;
        this.sender = new BleDataSender(context);
        // Charging state and level pass through unchanged.
        sender.addDataDemander(new BatteryNotifyProtocol() {
            @Override
            public void onNotifyBattaryQuantity(boolean isCharging, int quantity) {
                if (batteryListener != null) {
                    batteryListener.onNotifyBattaryQuantity(isCharging, quantity);
                }
            }
        });
        // The listener gets distance before calories, the reverse of onNotifyStep's order; keep
        // the swap when changing either side.
        sender.addDataDemander(new StepNotifyCommand() {
            @Override
            public void onNotifyStep(int steps, int calories, int distance) {
                if (stepListener != null) {
                    stepListener.onNotifyStep(steps, distance, calories);
                }
            }
        });
        // The decoded heart rate is passed on unchanged.
        sender.addDataDemander(new HeartRateNotifyProtocol() {
            @Override
            public void onNotifyHeartRate(int heartRate) {
                if (heartRateListener != null) {
                    heartRateListener.onNotifyHeartRate(heartRate);
                }
            }
        });
        // Start and stop of the watch's find-phone request both go to the same listener.
        sender.addDataDemander(new FindPhoneNotifyProtocol() {
            @Override
            public void onNotifyStartFindPhone() {
                if (findPhoneListener != null) {
                    findPhoneListener.onNotifyStartFindPhone();
                }
            }

            @Override
            public void onNotifyStopFindPhone() {
                if (findPhoneListener != null) {
                    findPhoneListener.onNotifyStopFindPhone();
                }
            }
        });
        // All six alarm, sitting and medicine events go to the one warnListener; the medicine
        // values are the six ints decoded by WarningProtocol, passed on unchanged.
        sender.addDataDemander(new WarningProtocol() {
            @Override
            public void onAlarmclockWarn(long timeInMillis) {
                if (warnListener != null) {
                    warnListener.onAlarmclockWarn(timeInMillis);
                }
            }

            @Override
            public void onLongTimeSitWarn(int minute) {
                if (warnListener != null) {
                    warnListener.onLongTimeSitWarn(minute);
                }
            }

            @Override
            public void onMedicineWarn(int byte1, int byte2, int byte3, int byte4, int byte5, int byte6) {
                if (warnListener != null) {
                    warnListener.onMedicineWarn(byte1, byte2, byte3, byte4, byte5, byte6);
                }
            }

            @Override
            public void onNeedStopAlarmClock() {
                if (warnListener != null) {
                    warnListener.onNeedStopAlarmClock();
                }
            }

            @Override
            public void onNeedStopLongTimeSitWarn() {
                if (warnListener != null) {
                    warnListener.onNeedStopLongTimeSitWarn();
                }
            }

            @Override
            public void onNeedStopMedicineWarn() {
                if (warnListener != null) {
                    warnListener.onNeedStopMedicineWarn();
                }
            }
        });
        // setting is the byte the watch reports as changed, passed through as is.
        sender.addDataDemander(new SettingsNotifyProtocol() {
            @Override
            public void onSettingsChangedByDevice(byte setting) {
                if (settingsListener != null) {
                    settingsListener.onSettingsChangedByDevice(setting);
                }
            }
        });
    }

    public void setBatteryVolumeNotifyListener(BatteryVolumeNotifyLitener listener) {
        batteryListener = listener;
    }

    public void setStepNotifyListener(StepNotifyListener listener) {
        stepListener = listener;
    }

    public void setHeartRateNotifyListener(HeartRateNotifyListener listener) {
        heartRateListener = listener;
    }

    public void setFindPhoneListener(FindPhoneListener listener) {
        findPhoneListener = listener;
    }

    public void setWarnListener(WarnListener listener) {
        warnListener = listener;
    }

    public void setSettingsListener(SettingsListener listener) {
        settingsListener = listener;
    }

    /**
     * Observers are added on the sender, so they hear the connection changes of every connect made
     * through this presenter.
     */
    public void registerBleConnectionObserver(BleConnectionObserver observer) {
        sender.addConnectionObserver(observer);
    }

    /**
     * 0 disconnected, 1 connecting, 2 connected.
     */
    public int getConnectState() {
        return sender.getConnectState();
    }

    /**
     * Connects to the watch and reconnects to it after every loss until cancelAutoReconnect.
     */
    public void connect(String macAddress, ConnectCallback callback) {
        sender.connect(macAddress, callback);
    }

    public void disconnect() {
        sender.disconnect();
    }

    public void cancelAutoReconnect() {
        sender.cancelAutoReconnect();
    }

    public void startScanBle(ILeScanCallback callback) {
        sender.startScan(callback);
    }

    public void stopScanBle(ILeScanCallback callback, IStopScanBleCallback stopCallback) {
        sender.stopScan(callback, stopCallback);
    }

    /**
     * Makes the watch ring (state 1) or stop (state 0).
     */
    public void findDevice(int state, final FindDeviceCallback callback) {
        // Frame {0x3d, state}: state 1 gives {0x3d, 0x01}, and only the low byte of state is sent.
        // The callback is called without a null check, so one must be given.
        sender.sendCommand(new BleWriteCommand(BleConfig.getUuid(BleConfig.FIND_DEVICE_W),
                new byte[]{BleConfig.BT_FIND_DEVICE, (byte) state}, 16, new FindDeviceProtocol() {
            @Override
            public void onSendSuccess() {
                callback.onSendSuccess();
            }

            @Override
            public void onOperationFailed(int errorCode) {
                callback.onOperationFailed(errorCode);
            }
        }));
    }

    /**
     * Frame {0x62, type}; the thirteen values decoded from the reply are forwarded in the same
     * order, and callback must not be null.
     */
    public void getSettings(byte type, final SettingsCallback callback) {
        sender.sendCommand(new BleWriteCommand(BleConfig.getUuid(BleConfig.GET_SETTINGS_W),
                new byte[]{BleConfig.BT_GET_SETTINGS, type}, 16, new GetSettingsProtocol() {
            @Override
            public void onGetSettings(int s1, int s2, int s3, int s4, int s5, int s6, int s7, int s8, int s9,
                                      int s10, int s11, int s12, int s13) {
                callback.onGetSettings(s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, s12, s13);
            }

            @Override
            public void onOperationFailed(int errorCode) {
                callback.onOperationFailed(errorCode);
            }
        }));
    }

    /**
     * Sets the daily step goal.
     */
    public void setSportAim(int aim, final SportAimSetCallback callback) {
        // The aim goes in three big-endian bytes: 10000 = 0x002710 gives {0x24, 0x00, 0x27, 0x10}.
        // Bits above the low 24 are dropped, so aims above 16777215 wrap.
        sender.sendCommand(new BleWriteCommand(BleConfig.getUuid(BleConfig.SPORT_AIM_W),
                new byte[]{BleConfig.BT_SPORT_AIM, (byte) (aim >> 16), (byte) (aim >> 8), (byte) aim}, 16,
                new SportAimProtocol() {
            @Override
            public void onSetSportAimSuccess() {
                callback.onSetSportAimSuccess();
            }

            @Override
            public void onSetSportAimFailed() {
                callback.onSetSportAimFailed();
            }

            // Separate from onSetSportAimFailed: this path carries one of the manager's codes,
            // such as 3 when not connected.
            @Override
            public void onOperationFailed(int errorCode) {
                callback.onOperationFailed(errorCode);
            }
        }));
    }

    /** Reads the watch's step records (handler: a SyncStepCommand). */
    public void syncStepData(BleResponseHandler handler) {
        sync(BleConfig.SYNC_STEP_W, BleConfig.BT_SYNC_STEP, handler);
    }

    /** Reads the sleep records (handler: a SleepSyncProtocol). */
    public void syncSleepData(BleResponseHandler handler) {
        sync(BleConfig.SYNC_SLEEP_W, BleConfig.BT_SYNC_SLEEP, handler);
    }

    /** Reads the heart-rate records (handler: a HeartRateSyncProtocol). */
    public void syncHeartRateData(BleResponseHandler handler) {
        sync(BleConfig.SYNC_HEART_W, BleConfig.BT_SYNC_HEART, handler);
    }

    /** Reads the workouts (handler: a SyncSportCommand). */
    public void syncSportData(BleResponseHandler handler) {
        sync(BleConfig.SYNC_SPORT_W, BleConfig.BT_SYNC_SPORT, handler);
    }

    private void sync(String key, int code, BleResponseHandler handler) {
        // code is narrowed to a byte and sent alone, e.g. the step sync writes {0x50}; the
        // caller's handler is queued as given, so its own callbacks carry the results and errors
        // to the app.
        sender.sendCommand(new BleWriteCommand(BleConfig.getUuid(key), new byte[]{(byte) code}, 16, handler));
    }

    /**
     * Keeps the watch's AGPS data fresh from the online (or offline) AssistNow service.
     */
    public void openAgpsAutoSync(boolean online, AgpsAutoSyncListener listener) {
        // Each call hands the same AgpsManager this presenter's sender and context together with
        // the current online flag and listener.
        agpsManager.startUseAgps(sender, context, online, listener);
    }

    /**
     * Appends the protocol log to logPath; the file is started afresh once it reaches maxSize bytes.
     */
    public void setDebugMode(final String logPath, final long maxSize) {
        // Each log line is written on its own: the file is opened in append mode, written and
        // closed per line, so nothing stays open between lines.
        sender.setDebugListener(new BleDebugLogger() {
            @Override
            public void log(String s) {
                File file = new File(logPath);
                // The size is checked before writing, so the file can pass maxSize by one line:
                // with maxSize 1000 and a 990-byte file a 20-byte line makes 1010 bytes, and the
                // next line deletes it and starts afresh. A missing file has length 0 and is
                // simply created.
                if (file.length() >= maxSize) {
                    file.delete();
                }
                // logPath must name a file inside a directory, since getParentFile is null for a
                // bare name; mkdirs creates missing parents and does nothing when they exist.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file, true)) {
                    // Each line ends with CR LF and is encoded as UTF-8.
                    out.write((s + "\r\n").getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    // A failed write is only printed; the protocol work goes on without that line.
                    e.printStackTrace();
                }
            }
        });
    }
}
