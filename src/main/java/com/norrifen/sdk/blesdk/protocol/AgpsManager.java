/*
 * Keeps a connected device's AGPS data fresh. A self-rescheduling check on the main looper
 * downloads assistance data when the last successful upload is older than its validity period,
 * then tells the device the packet count over BLE. The device asks for packets by index through
 * AgpsRequestCallback, which sends 16-byte chunks through BleDataSender and records the upload
 * time in shared preferences. The downloading flag is shared by the check runnable, the connection
 * observer and the request callback: it blocks overlapping runs and is cleared on finish, failure,
 * skip or any connection change. startUseAgps must run first, because it supplies the sender and
 * context.
 */
package com.norrifen.sdk.blesdk.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norrifen.sdk.blesdk.base.BleWriteCommand;
import com.norrifen.sdk.blesdk.base.callback.BleConnectionObserver;
import com.norrifen.sdk.blesdk.protocol.response.AgpsProtocol;

import java.io.File;

public class AgpsManager implements DownloadListener {
    BleDataSender sender;
    boolean online;
    String agpsFilePath;
    /**
     * True from the moment a check or startDownload claims a run until the upload finishes, a step
     * fails, the check skips, or the connection changes.
     */
    boolean downloading;
    Context context;
    /**
     * Bound to the main looper, so every periodic check runs on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    IAgpsAutoSyncListener listener;
    private BleConnectionObserver connectionObserver = new AgpsConnectionObserver(this);
    Runnable checkRunnable = new AgpsCheckRunnable(this);

    private AgpsProtocol transferCallback = new AgpsRequestCallback(this);

    public final void startUseAgps(BleDataSender s, Context c, boolean o, IAgpsAutoSyncListener l) {
        // Removes any pending check first, so repeated calls keep a single check cycle.
        handler.removeCallbacks(checkRunnable);

        Log.d("agps", "startUseAgps");
        listener = l;
        sender = s;
        sender.addConnectionObserver(connectionObserver);
        sender.setAgpsCallback(transferCallback);

        online = o;
        context = c;
        // The first check runs at once and then re-posts itself every five minutes.
        handler.post(checkRunnable);
    }

    public final void stopUseAgps() {
        Log.d("agps", "stopUseAgps");
        downloading = false;
        handler.removeCallbacks(checkRunnable);
        // Requires an earlier startUseAgps call, which is what sets sender.
        sender.removeConnectionObserver(connectionObserver);
    }

    private void downloadFile(String url) {
        Log.d("agps", "downloadFile");

        // Every download overwrites the same agps.data file in the app's external cache directory.
        String path = new File(context.getExternalCacheDir(), "agps.data").getAbsolutePath();
        AgpsDownloadTask downloadTask = new AgpsDownloadTask(url, path, this);
        downloadTask.execute();
    }

    @Override
    public void onDownloadProgress(int max, int progress) {
        if (listener != null) {
            listener.updateDownloadAgpsDataFormInternetProgress(max, progress);
        }
    }

    @Override
    public void onDownloadFinished(String path) {
        Log.d("agps", "onDownloadFinish");
        if (listener != null) {
            listener.onDownloadAgpsDataFormInternetFinished();
        }
        if (sender.isConnected()) {
            agpsFilePath = path;
            Log.d("agps", "uploadFile");
            if (listener != null) {
                listener.onStartUploadToBle();
            }
            // Ceiling division by the 16-byte packet size: a 100-byte file gives (100 + 15) / 16 =
            // 7 packets.
            int packetCount = (int) ((new File(path).length() + AGPS_PK_SIZE - 1) / AGPS_PK_SIZE);
            // Command byte 116, then the packet count as two big-endian bytes; 313 packets become
            // {116, 1, 57}. The downloading flag stays set until the device reports finish or
            // failure.
            byte[] buf = new byte[] {116, (byte) (packetCount >> 8), (byte) packetCount};
            sender.sendCommand(new BleWriteCommand(BleConfig.getUuid("agps_w"), buf, 16, null));
        } else {
            if (listener != null) {
                listener.onUploadToBleFailed(1, "ble not connected");
            }
            // The file is not uploaded, so the flag is cleared to let a later check retry.
            downloading = false;
        }
    }

    @Override
    public void onDownloadFailed() {
        Log.d("agps", "onDownloadFaild");
        downloading = false;
        if (listener != null) {
            listener.onDownloadAgpsDataFormInternetFailed();
        }
    }

    protected final void checkAndDownload(Context context, boolean online) {
        Log.d("agps", "check");
        long lastTime = context.getSharedPreferences("agpsfile", Context.MODE_PRIVATE).getLong("lastTime", 0);
        // Skips when the stored time is newer than the validity window (online 6,000,000 ms = 100
        // minutes, offline 518,400,000 ms = 6 days) or the device is not connected. A missing
        // timestamp reads as 0, so the first check proceeds whenever the device is connected.
        if (System.currentTimeMillis() - lastTime < (online ? ONLINE_DATA_AVAILABLE_PERIOD : OFFLINE_DATA_AVAILABLE_PERIOD) || !sender
                .isConnected()) {
            // Releases the claim the caller made, since no download will follow.
            downloading = false;
            return;
        }
        if (listener != null) {
            listener.onStartDownloadAgpsDataFormInternet();
        }
        downloadFile(online ? ONLINE_URL : OFFLINE_URL);
    }

    static final String ONLINE_SERVE = "online-live1.services.u-blox.com";
    static final String OFFLINE_SERVE = "offline-live1.services.u-blox.com";
    static final String TOKEN = "YOUR_ASSISTNOW_TOKEN";
    static final String ONLINE_URL = "https://" + ONLINE_SERVE + "/GetOnlineData.ashx?token=" + TOKEN + ";gnss=gps;datatype=eph;filteronpos" +
            ";format=aid";
    static final String OFFLINE_URL = "https://" + OFFLINE_SERVE + "/GetOfflineData.ashx?token=" + TOKEN + ";gnss=gps;format=aid;days=1";
    /**
     * Bytes of file data per AGPS packet; used for the packet count sent to the device.
     */
    static final int AGPS_PK_SIZE = 16;

    static final long ONLINE_DATA_AVAILABLE_PERIOD = 100 * 60 * 1000;
    static final long OFFLINE_DATA_AVAILABLE_PERIOD = 1000 * 60 * 60 * 24 * 6;

    /**
     * Forces a download without the freshness check, for example after the device reports an AGPS
     * failure. It returns silently when there is no sender or while a run is active.
     */
    public final void startDownload() {
        if (sender == null) {
            return;
        }
        if (downloading) {
            return;
        }
        downloading = true;
        // The pending check is replaced by one due five minutes later, which restarts the cycle
        // from this download.
        handler.removeCallbacks(checkRunnable);
        if (listener != null) {
            listener.onStartDownloadAgpsDataFormInternet();
        }
        //5分钟后重新检查
        handler.postDelayed(checkRunnable, 5 * 60 * 1000);
        downloadFile(online ? ONLINE_URL : OFFLINE_URL);
    }
}
