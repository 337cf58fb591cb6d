/*
 * Stand-in for com.android.internal.http.multipart.FilePart (hidden platform class, absent from
 * android-all 15): a file field of a multipart/form-data body, its bytes streamed from disk.
 */
package com.android.internal.http.multipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilePart extends Part {

    private final File file;

    /** Throws FileNotFoundException when file is not a readable file. */
    public FilePart(String name, File file) throws FileNotFoundException {
        super(name);
        if (file == null || !file.isFile() || !file.canRead()) {
            throw new FileNotFoundException("not a readable file: " + file);
        }
        this.file = file;
    }

    @Override
    protected String getFileName() {
        return file.getName();
    }

    @Override
    protected String getContentType() {
        return "application/octet-stream";
    }

    @Override
    protected void sendData(OutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        } finally {
            in.close();
        }
    }
}
