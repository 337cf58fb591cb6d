/*
 * Keeps one id per app install in a file named uniId under the app's external files folder stuff.
 * getInstance gives a process-wide singleton. The first getUniqueId reads the file, or creates a
 * random id and writes it, then caches the result. isFirstRun is false only once a stored id of
 * six or more characters has been read, so it means something only after getUniqueId. When the
 * folder or file cannot be made, a fresh id is returned unsaved, so a later process gets a
 * different one.
 */
package com.obvelio.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.valbelia.bluetooth.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.UUID;

public class UniqueIdManager {
    private final static String TAG;
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile UniqueIdManager instance;
    private final Context context;
    private final File idFile;
    private String cachedId;
    private boolean firstRun = true;
    public static UniqueIdManager getInstance(Context context) {
        if(instance == null) {
            synchronized (UniqueIdManager.class) {
                if(instance == null) {
                    instance = new UniqueIdManager(context);
                }
            }
        }

        return instance;
    }

    private UniqueIdManager(Context context) {
        // Application context, so the singleton holds no activity.
        this.context = context.getApplicationContext();
        this.idFile = new File(this.context.getExternalFilesDir("stuff"), "uniId");
    }

    public String getUniqueId() {
        // A null return from createOrReadId leaves the cache empty, so the next call tries again.
        if(TextUtils.isEmpty(this.cachedId)) {
            synchronized (this) {
                if(TextUtils.isEmpty(this.cachedId)) {
                    this.cachedId = this.createOrReadId();
                }
            }
        }

        return this.cachedId;
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    // Reads the stored id, or generates and stores a new one when missing or too short.
    private String createOrReadId() {
        String id = null;
        // mkdir makes only the last folder level.
        if(!this.idFile.getParentFile().exists()) {
            id = this.generateId();
            if(!this.idFile.getParentFile().mkdir()) {
                Log.e(TAG, "mkdir \"" + this.idFile.getParent() + "\" failure");
                return id;
            }
        }

        // The id from the folder branch is reused, so one id is both saved and returned.
        if(!this.idFile.exists()) {
            if (TextUtils.isEmpty(id)) {
                id = this.generateId();
            }

            try {
                if (!this.idFile.createNewFile()) {
                    Log.e(TAG, "createNewFile \"" + this.idFile + "\" failure");
                    return id;
                }

                FileOutputStream fos = null;

                try {
                    fos = new FileOutputStream(this.idFile);
                    // Written with a CRLF; the reader's readLine and trim drop it.
                    fos.write((id + "\r\n").getBytes());
                } catch (Exception e) {
                    Log.e(TAG, "createNewFile \"" + this.idFile + "\" failure", e);
                    return id;
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception ignored) {
                        }
                    }

                }

                return id;
            } catch (Exception e) {
                Log.e(TAG, "createNewFile \"" + this.idFile + "\" failure", e);
                return id;
            }
        } else {
            BufferedReader br = null;

            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(this.idFile)));
                id = br.readLine();
                if(!TextUtils.isEmpty(id)) {
                    // Trimmed and stripped of = so that an id saved with padding reads the same.
                    id = id.trim().replace("=", "");
                }

                // Six characters is the minimum accepted; a generated id has 22.
                if(!TextUtils.isEmpty(id) && id.length() >= 6) {
                    this.firstRun = false;
                } else {
                    // Empty or short content is replaced and overwritten, and firstRun stays true.
                    id = this.generateId();
                    br.close();
                    br = null;
                    FileOutputStream fos = null;

                    try {
                        fos = new FileOutputStream(this.idFile);
                        fos.write((id + "\r\n").getBytes());
                    } catch (Exception e) {
                        Log.e(TAG, "read \"" + this.idFile + "\" failure", e);
                    } finally {
                        if(fos != null) {
                            try {
                                fos.close();
                            } catch (IOException ignored) {
                            }
                        }

                    }
                }
            } catch (Exception e) {
                // A read failure returns whatever id holds, possibly null.
                Log.e(TAG, "read \"" + this.idFile + "\" failure", e);
            } finally {
                if(br != null) {
                    try {
                        br.close();
                    } catch (IOException ignored) {
                    }
                }

            }

            return id;
        }
    }

    // URL-safe Base64 of a random UUID, without padding.
    private String generateId() {
        UUID uuid = UUID.randomUUID();
        ByteBuffer buf = ByteBuffer.wrap(new byte[16]);
        buf.putLong(uuid.getMostSignificantBits());
        buf.putLong(uuid.getLeastSignificantBits());
        // 16 bytes encode to 24 characters ending in ==, which leaves 22 after the replace. trim
        // drops the line end the encoder adds without NO_WRAP.
        return Base64.encodeToString(buf.array(), 8).trim().replace("=", "");
    }

    public static String getUniqueIdFor(Context context) {
        return getInstance(context).getUniqueId();
    }

    static {
        TAG = "b";
    }
}
