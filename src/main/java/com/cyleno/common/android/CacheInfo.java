/*
 * Persists an ETag and an expiration time in milliseconds for one cached resource as a single
 * "etag,timestamp" line in a file. load() reads the file back and falls back to no ETag and a zero
 * timestamp, which hasExpired() treats as expired. save() writes the current values.
 */
package com.cyleno.common.android;

import java.io.IOException;
import java.util.Locale;

public class CacheInfo {
    private String etag;
    private long expirationTs; // in ms since epoch
    private String fileName;

    public CacheInfo(String fileName) {
        this.fileName = fileName;
    }

    public void load() {
        String data;
        try {
            data = FileUtil.readFileAsString(fileName);
        } catch (IOException e) {
            etag = null;
            expirationTs = 0;
            return;
        }

        // Anything other than exactly two comma-separated fields is treated as corrupt, so the
        // file is removed and the defaults are used.
        String[] fields = data.split(",");
        if (fields.length != 2) {
            delete();
            etag = null;
            expirationTs = 0;
            return;
        }

        etag = fields[0];
        // save() formats a null ETag as the text "null", so that text is read back as null.
        if (etag.equals("null")) {
            etag = null;
        }

        try {
            // A bad number keeps the ETag just parsed but resets the time and deletes the file.
            expirationTs = Long.valueOf(fields[1]);
        } catch (NumberFormatException e) {
            Log.e("Got invalid expiration time: " + fields[1]);
            expirationTs = 0;
            delete();
        }

    }

    public void delete() {
        FileUtil.deleteFile(fileName);
    }

    public boolean hasExpired() {
        // A time strictly earlier than now counts as expired, so a zero timestamp always does.
        return expirationTs < System.currentTimeMillis();
    }

    public void setExpirationTs(long expirationMillis) {
        this.expirationTs = expirationMillis;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public long getExpirationTs() {
        return expirationTs;
    }

    public void save() throws IOException {
        String data = String.format(Locale.ENGLISH, "%s,%d", etag, expirationTs);
        FileUtil.writeToFile(fileName, data);
    }

    public boolean hasEtag() {
        return etag != null;
    }

    @Override
    public String toString() {
        return "CacheInfo{" +
                "etag='" + etag + '\'' +
                ", expirationTs=" + expirationTs +
                '}';
    }
}
