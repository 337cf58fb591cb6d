package com.norrifen.sdk.blesdk.protocol;

/**
 * Callbacks through which AgpsDownloadTask reports progress, the saved file path or failure.
 */
public interface DownloadListener {
    void onDownloadProgress(int maxProgress, int progress);

    void onDownloadFinished(String path);

    void onDownloadFailed();
}
