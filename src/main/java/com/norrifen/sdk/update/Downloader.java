/*
 * Downloads one URL into a local file on an AsyncTask and reports progress and outcome through
 * DownloadCallback. onPreExecute creates the connection object and empties or creates the target
 * file. doInBackground streams the body in 2048-byte chunks and decides success, and
 * onProgressUpdate and onPostExecute forward to the callback. The length field is written by the
 * background thread and read when progress is delivered. As an AsyncTask, each instance can be
 * executed once.
 */
package com.norrifen.sdk.update;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader extends AsyncTask<Void, Integer, Boolean> {

	/**
	 * updateProgress receives the Content-Length (-1 when the server sends none) and the
	 * cumulative bytes written. onDownloadFinish receives the save path passed to the constructor.
	 */
	public interface DownloadCallback{
		public void updateProgress(int totalSize, int downSize);
		public void onDownloadFinish(String filePath);
		public void onDownloadFaild();
	}
	
	private String url;
	private String savePath;
	/**
	 * Holds the response content length, or -1 when unknown. It stays 0 until doInBackground
	 * connects.
	 */
	private int length;
	private HttpURLConnection connection;
	private InputStream inputStream;
	private FileOutputStream outputStream;
	private DownloadCallback callback;
	public Downloader(String url, String savePathname, DownloadCallback callback){
		this.url = url;
		this.savePath = savePathname;
		this.callback = callback;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			// openConnection only builds the connection object; the request itself is made by
			// connect() on the background thread.
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(60 * 1000);
			connection.setUseCaches(false);
			File file = new File(savePath);
			// A new file gets its parent directories created, and an existing file is deleted and
			// recreated, so every download starts from an empty file.
			if (!file.exists()) {
				File fileDir = file.getParentFile();
				fileDir.mkdirs();
				file.createNewFile();
			}else{
				file.delete();
				file.createNewFile();
			}
			// Requests deletion of the file when the VM terminates normally.
			file.deleteOnExit();
			outputStream = new FileOutputStream(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected Boolean doInBackground(Void... voids) {
		if(outputStream==null){
			return false;
		}
		boolean result = true;
		try{
			connection.connect();
			length = connection.getContentLength();
			inputStream = connection.getInputStream();
			byte[] bs = new byte[2048];
			int n = 0;
			int p = 0;
			// With a known length the loop stops after that many bytes; with -1 it runs until end
			// of stream. Cancellation is checked between reads.
			while ((length < 0 || p < length) && !isCancelled()) {
				n = inputStream.read(bs);
				if (n == -1) {
					break;
				}
				outputStream.write(bs, 0, n);
				p += n;
				// Publishes the running total. For a 5000-byte body, reads of 2048, 2048 and 904
				// bytes report 2048, 4096 and 5000.
				publishProgress(p);
			}
			if (inputStream != null){
				inputStream.close();
			}
			if (outputStream != null){
				outputStream.close();
			}
			if(connection!=null){
				connection.disconnect();
			}
			// With a known length, success needs every byte (5000 of 5000), and a stream that ends
			// at 4096 fails. With an unknown length, success means not cancelled.
			result = length < 0 ? !isCancelled() : p==length;
		}catch(IOException e ){
			e.printStackTrace();
			result = false;
		}finally{
			try {
				if (inputStream != null){
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (outputStream != null){
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(connection!=null){
				connection.disconnect();
			}
		}
		return result;
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if(callback!=null){
			// values[0] is the cumulative byte count, and length may be -1 here.
			callback.updateProgress(length, values[0]);
		}
	}
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(callback!=null){
			if(result){
				callback.onDownloadFinish(savePath);
			}else{
				callback.onDownloadFaild();
			}
		}
	}

}
