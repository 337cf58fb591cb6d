/*
 * Downloads one URL to a local file on a background thread and reports progress, the saved path or
 * failure to a DownloadListener. onPreExecute opens the connection and recreates the target file
 * on the calling thread. doInBackground streams the body into that file, and onPostExecute turns
 * the Boolean result into onDownloadFinished or onDownloadFailed. The connection, streams and
 * content length are kept in fields so that later steps can use what onPreExecute set up.
 */
package com.norrifen.sdk.blesdk.protocol;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class AgpsDownloadTask extends AsyncTask<Void, Integer, Boolean> {
    private String url;
    private String filePath;
    private DownloadListener listener;
    private InputStream inputStream;
    private FileOutputStream outputStream;
    private HttpURLConnection connection;
    /**
     * Content length reported by the server, or -1 when it is unknown; it is also passed to the
     * listener as the progress maximum.
     */
    private int totalLength;

    public AgpsDownloadTask(String url, String filePath, DownloadListener listener) {
        this.url = url;
        this.filePath = filePath;
        this.listener = listener;
    }

    private Boolean downloadToFile() {
        try {
            connection.connect();

            totalLength = connection.getContentLength();
            inputStream = connection.getInputStream();
            byte[] buffer = new byte[2048];
            int bytesReaded = 0;
            int bytesRead;
            // Stops at the reported length, at end of stream or on cancellation; with an unknown
            // length (-1), only end of stream or cancellation ends the loop.
            while ((totalLength < 0 || bytesReaded < totalLength) && !isCancelled()) {
                bytesRead = inputStream.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                outputStream.write(buffer, 0, bytesRead);
                bytesReaded += bytesRead;
                publishProgress(bytesReaded);
            }
            // 关闭流并断开连接
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
            // Success rule: with a known length every byte must have arrived (for example 5000 of
            // 5000); with an unknown length, any run that was not cancelled counts.
            return totalLength < 0 ? !isCancelled() : bytesReaded == totalLength;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        // Null here means onPreExecute hit an IOException before opening the file, so the task
        // fails without reading from the network.
        if (outputStream == null) {
            return false;
        }
        return downloadToFile();
    }

    @Override
    protected void onProgressUpdate(Integer... progresses) {
        super.onProgressUpdate(progresses);
        // Runs on the main thread; the maximum is -1 when the server sent no length.
        listener.onDownloadProgress(totalLength, progresses[0]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            File file = new File(filePath);
            // A new file needs its parent directories created; an existing file is deleted so old
            // data never mixes with the new download.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            } else {
                file.delete();
            }
            file.createNewFile();
            // The file is also marked for deletion when the virtual machine exits.
            file.deleteOnExit();
            outputStream = new FileOutputStream(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (listener != null) {
            if (result) {
                listener.onDownloadFinished(filePath);
            } else {
                listener.onDownloadFailed();
            }
        }
    }
}
