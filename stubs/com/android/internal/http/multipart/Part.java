/*
 * Stand-in for com.android.internal.http.multipart.Part (a hidden platform class, absent from
 * android-all 15). One part of a multipart/form-data body; written from how the app's
 * HttpRequestManager and MultipartRequest use it.
 */
package com.android.internal.http.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public abstract class Part {

    private final String name;

    protected Part(String name) {
        if (name == null) throw new IllegalArgumentException("name");
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** File name for the Content-Disposition header, or null for a plain field. */
    protected String getFileName() {
        return null;
    }

    protected abstract String getContentType();

    protected abstract void sendData(OutputStream out) throws IOException;

    /** Writes this part: boundary line, headers, blank line, data, CRLF. */
    public void send(OutputStream out, byte[] boundary) throws IOException {
        StringBuilder head = new StringBuilder("--").append(new String(boundary, StandardCharsets.US_ASCII)).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(name).append('"');
        if (getFileName() != null) head.append("; filename=\"").append(getFileName()).append('"');
        head.append("\r\nContent-Type: ").append(getContentType()).append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        sendData(out);
        out.write(new byte[]{'\r', '\n'});
    }

    /** Writes all parts and the closing boundary. */
    public static void sendParts(OutputStream out, Part[] parts, byte[] boundary) throws IOException {
        for (Part part : parts) part.send(out, boundary);
        out.write(("--" + new String(boundary, StandardCharsets.US_ASCII) + "--\r\n").getBytes(StandardCharsets.US_ASCII));
    }
}
