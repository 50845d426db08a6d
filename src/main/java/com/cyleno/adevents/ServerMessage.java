/*
 * Checks for a connected network and sends name/value pairs to a URL as a form-encoded POST,
 * returning the response body as bytes. isOnline reads the active network through
 * ConnectivityManager. performRequest builds the body, writes it, checks the status and reads the
 * reply, disconnecting the connection on every path, thrown or not.
 */
package com.cyleno.adevents;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyleno.common.android.FileUtil;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Posts a form to the events server.
 */
class ServerMessage {

    public boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A form-encoded POST of params. A failed request or a status other than 2xx is an
     * IOException, so the caller keeps its batch.
     *
     * @return the response body
     */
    public byte[] performRequest(String url, List<NameValuePair> params) throws IOException {
        // Pairs are joined as name=value with '&' between them, each side URL-encoded as UTF-8:
        // the pairs (a, "b c") and (d, e) give "a=b+c&d=e".
        StringBuilder form = new StringBuilder();
        for (NameValuePair param : params) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }

        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = con.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();

            // The status is read only after the body has been written and closed; any status
            // outside 200..299 ends the request before the body is read, so 204 passes and 304
            // throws.
            int responseCode = con.getResponseCode();
            if (responseCode < 200 || responseCode >= 300) {
                throw new IOException("Got response " + responseCode + " from " + url);
            }
            InputStream in = con.getInputStream();
            try {
                return FileUtil.readInputStreamAsByteArray(in);
            } finally {
                in.close();
            }
        } finally {
            con.disconnect();
        }
    }
}
