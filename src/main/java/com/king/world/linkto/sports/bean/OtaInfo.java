/*
 * Holds a firmware update answer, a version text and a download address, exposed through two
 * getters only. No setter or constructor fills them, so both start as null.
 */
package com.king.world.linkto.sports.bean;

/**
 * Firmware update answer {version, download_url}.
 */
public class OtaInfo {
    private String version;
    private String download_url;

    public String getVersion() {
        return version;
    }

    public String getDownload_url() {
        return download_url;
    }

    @Override
    public String toString() {
        return "OtaInfo{" +
                "version='" + version + '\'' +
                ", download_url='" + download_url + '\'' +
                '}';
    }
}
