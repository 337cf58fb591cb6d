/*
 * Reads a network hardware address as text. getMac runs a shell cat of the wlan0 address file and
 * keeps its first trimmed line. It reads the eth0 file through loadFileAsString and
 * loadReaderAsString only when that line is empty. getMacByWifi asks the Android Wi-Fi service
 * instead and falls back to a timestamp string.
 */
package com.garsavan.library.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;

public class MacUtils {

    /**
     * Returns the empty string when both sources fail, because exceptions from either path are
     * printed and swallowed.
     */
    public static String getMac() {
        String macSerial = "";
        String str = "";
        Process pp = null;
        LineNumberReader input = null;
        try {
            pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");

            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);


            // str starts as "" so the loop runs at least once; it stops at the first line read or
            // at end of stream, where readLine returns null.
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            // This sits in finally, so the cat child process is destroyed even when reading threw
            // partway.
            if (pp != null) {
                pp.destroy();
            }
        }

        if (null == macSerial || "".equals(macSerial)) {
            try {
                // Keeps the first 17 characters, the length of a colon-separated six-byte address,
                // which drops the trailing newline; a shorter file throws, and the empty string is
                // returned. Only this path is uppercased.
                return loadFileAsString("/sys/class/net/eth0/address")
                        .toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return macSerial;
    }

    public static String loadFileAsString(String fileName) throws Exception {
        FileReader reader = new FileReader(fileName);
        String text = loadReaderAsString(reader);
        reader.close();
        return text;
    }

    public static String loadReaderAsString(Reader reader) throws Exception {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        // Reads 4096-char chunks until read returns -1.
        int readLength = reader.read(buffer);
        while (readLength >= 0) {
            builder.append(buffer, 0, readLength);
            readLength = reader.read(buffer);
        }
        return builder.toString();
    }

    public static String getMacByWifi(Context context){
        // The current time in milliseconds is returned whenever the Wi-Fi service or its
        // connection info is unavailable.
        String mac = String.valueOf(System.currentTimeMillis());
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager == null ? null :wifiManager.getConnectionInfo();
        mac = wifiInfo == null?mac :wifiInfo.getMacAddress();
        return mac;
    }
}
