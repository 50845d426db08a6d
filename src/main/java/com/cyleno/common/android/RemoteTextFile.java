package com.cyleno.common.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class manages a remote text file which it caches locally.
 * Once the local copy expires, the server copy is checked in background and downloaded if it is newer.
 * getContents must not be called on the UI thread: it blocks while downloading when there is no
 * cached version of the file, and while reading the local copy.
 *
 * Note that client still needs to implement their files separate caching mechanism on top of this for performance reasons.
 * (e.g. processed data neds to be cached, reading the data from disk or network each time may not be acceptable).
 *
 */
public class RemoteTextFile {
    private static final String TAG = RemoteTextFile.class.getSimpleName();
    private static final short MAX_CONCURRENT_DOWNLOADS = 3;
    /**
     * One static pool of three threads serves every instance, so background checks for all files
     * share it.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(MAX_CONCURRENT_DOWNLOADS);
    private static final String PREFS_NAME = "RemoteTextFiles";
    private static final String PREFS_LAST_DOWNLOADED = "lastDownloaded_";
    private static final int TIMEOUT = 15000;
    private static final int BUFFER_SIZE = 8 * 1024;

    private final String fileId; // local string used to track this file
    private final String localCopyFilePath;
    private final String remoteFileUrl;
    private final Pattern regExpVerifier;
    private final long localCopyExpirationTime;
    private Context context;


    /**
     *
     * @param remoteFileUrl  e.g. "http://files.example/images/top_sites.json"
     */
    public RemoteTextFile(Context context, String remoteFileUrl) {
        this(context, FileUtil.getLastPathElement(remoteFileUrl),
                0, // we immediately check for updates
                context.getFilesDir().getAbsolutePath(), // use default context app private files dir as local storage dir
                remoteFileUrl,
                null); // doesn't use regExp verifier
    }

    /**
     *
     * @param id  arbitrary string - may be used to identify this file (e.g. shown in logs and cashed in preferences)
     * @param localCopyExpirationTime   window in which the server copy is not checked for updates (pass zero to always check for updates)
     * @param localCopyBaseDir  location of the local cashed copy
     * @param remoteFileUrl  e.g. "http://files.example/images/top_sites.json"
     * @param regExpVerifier  verifier used to check file "magic" before overwriting local copy (pass null to skip this verification)
     */
    public RemoteTextFile(Context context, String id, long localCopyExpirationTime, String localCopyBaseDir,
                          String remoteFileUrl, @Nullable Pattern regExpVerifier) {
        this.context = context;
        this.fileId = id;
        this.localCopyExpirationTime = localCopyExpirationTime;
        this.remoteFileUrl = remoteFileUrl;
        // The id becomes the local file name inside the base directory.
        this.localCopyFilePath = FileUtil.appendPath(localCopyBaseDir, id);
        this.regExpVerifier = regExpVerifier;
        // create base dir if not already there
        Log.d("Making sure local copy storage base dir exist: " + localCopyBaseDir);
        new File(localCopyBaseDir).mkdirs();
    }

    /**
     * Returns (cached) contents of the file and initiates a check for server updates if needed.
     * Initial load is performed in current thread, update checks in background.
     * @return  cached contents of the remote file (blocks on file reading)
     * @throws IOException if the initial download or reading the local copy fails
     */
    public String getContents() throws IOException {
        Log.logMethodStart(fileId);
        Log.debugAssert(!AndroidUtil.isMainThread());
        // With no local copy, the first download blocks the calling thread. Later refreshes happen
        // in the background while the old copy is returned.
        if (!hasLocalCopy())
            downloadAndStoreLocalCopy(0);
        else
            maybeRefreshLocalCopy();

        // Locked on this instance so a read never overlaps writeLocalCopy or clearLocalCopy.
        synchronized (this) {
            return FileUtil.readFileAsString(localCopyFilePath);
        }
    }

    /**
     * Removes local copy so it can be downloaded again (e.g. for use by getContents())
     */
    public synchronized void clearLocalCopy() {
        new File(localCopyFilePath).delete();
        // Resetting the time to 0 makes the next expiry check pass right away.
        setLastTimeDownloadedPref(0); // clear this so that next call triggers the update scheduling
    }

    private boolean hasLocalCopy() {
        File localFile = new File(localCopyFilePath);
        return localFile.exists();
    }

    private void maybeRefreshLocalCopy() {
        Log.logMethodStart(fileId);
        // check if window of checking for updates expired, in which case trigger a new check in background
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final long lastDownloaded = prefs.getLong(PREFS_LAST_DOWNLOADED + fileId, 0);
        // Expiration 0 submits a check on every call to getContents while a local copy exists.
        if (System.currentTimeMillis() - lastDownloaded > localCopyExpirationTime) {
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        downloadAndStoreLocalCopy(lastDownloaded);
                    } catch (IOException e) {
                        Log.e(fileId + " failed: ", e);
                    }
                }
            });
        }
    }

    private void  downloadAndStoreLocalCopy(long lastDownloaded) throws IOException {
        Log.logMethodStart(fileId);
        // download and store the local copy (if needed)
        if (hasLocalCopy()) {
            long lastModified = URLUtil.getLastModified(remoteFileUrl);
            // A server time earlier than our last download means the file is unchanged. Equal
            // times still download.
            if (lastModified < lastDownloaded) {
                final DateFormat formatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
                Log.d(String.format("Not downloading unchanged file %s, our version from: %s, server version from: %s",
                        FileUtil.getLastPathElement(remoteFileUrl),
                        formatter.format(new Date(lastDownloaded)), formatter.format(new Date(lastModified))));
                return;
            }
        }
        byte[] buf = new byte[BUFFER_SIZE];
        Log.d("reading: " + remoteFileUrl);
        String remoteCopy = URLUtil.readUrlAsString(remoteFileUrl, TIMEOUT, TIMEOUT, buf);
        // The whole file must match the pattern, not just a prefix. On a mismatch the old local
        // copy stays.
        if (regExpVerifier != null) {
            // check file format before overwriting local copy
            Matcher matcher = regExpVerifier.matcher(remoteCopy);
            boolean matches = matcher.matches();
            if (!matches) {
                throw new IOException("Invalid file magic, expected: " + regExpVerifier.toString());
            }
        }
        writeLocalCopy(remoteCopy);
    }

    @VisibleForTesting
    public synchronized void writeLocalCopy(String text) throws IOException {
        FileUtil.writeToFile(localCopyFilePath, text);
        // The timestamp is taken after the write, so a failed write leaves the previous time in
        // place.
        setLastTimeDownloadedPref(System.currentTimeMillis());
    }

    private void setLastTimeDownloadedPref(long timeMillis) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PREFS_LAST_DOWNLOADED + fileId, timeMillis);
        editor.apply();
    }
}
