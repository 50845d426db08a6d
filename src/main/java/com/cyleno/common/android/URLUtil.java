/*
 * Opens HTTP connections through java.net and reads a URL's Last-Modified time, its body as a
 * stream, or its body as a string under timeouts. Each read calls checkResponse first, so only a
 * 200 reaches the headers' value or the body.
 */
package com.cyleno.common.android;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP(S) reads; any status other than 200 is an IOException.
 */
public class URLUtil {

    /**
     * @return the server's Last-Modified in ms since epoch, 0 when it gives none
     */
    public static long getLastModified(String url) throws IOException {
        HttpURLConnection con = open(url);
        try {
            // HEAD asks for the headers only, so no body is sent before the timestamp is read.
            con.setRequestMethod("HEAD");
            checkResponse(con);
            return con.getLastModified();
        } finally {
            con.disconnect();
        }
    }

    public static InputStream readUrlAsInputStream(String url) throws IOException {
        HttpURLConnection con = open(url);
        checkResponse(con);
        // The stream is returned open and the connection is not disconnected here; closing the
        // stream is up to the caller.
        return con.getInputStream();
    }

    public static String readUrlAsString(String url, int connectTimeout, int readTimeout, byte[] buf) throws IOException {
        HttpURLConnection con = open(url);
        // Both timeouts are set before checkResponse, because getResponseCode is what connects;
        // values are in milliseconds and 0 means no limit.
        con.setConnectTimeout(connectTimeout);
        con.setReadTimeout(readTimeout);
        checkResponse(con);
        InputStream in = con.getInputStream();
        try {
            return FileUtil.readInputStreamAsString(in, buf);
        } finally {
            in.close();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    private static void checkResponse(HttpURLConnection con) throws IOException {
        int responseCode = con.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            throw new IOException("Got response " + responseCode + " for " + con.getURL());
        }
    }
}
