package com.norrifen.sdk.blesdk.protocol;

/**
 * Progress of the AGPS download from the internet and of its upload to the watch.
 */
public interface IAgpsAutoSyncListener {
    void onStartDownloadAgpsDataFormInternet();

    void updateDownloadAgpsDataFormInternetProgress(int total, int current);

    void onDownloadAgpsDataFormInternetFinished();

    void onDownloadAgpsDataFormInternetFailed();

    void onStartUploadToBle();

    void onUploadToBleProgressChanged(long total, long current);

    void onUploadToBleSuccess();

    void onUploadToBleFailed(int errorCode, String errorMsg);
}
