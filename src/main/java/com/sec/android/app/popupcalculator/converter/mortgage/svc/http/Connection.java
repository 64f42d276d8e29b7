/*
 * Fetches text with HTTP GET, using six-second connect and read timeouts, and returns null on a
 * status other than 200 or on any exception. The public one-argument getDataFromHtml returns only
 * the first line of the body. The two-argument one reads the whole body, writes the raw bytes to a
 * private app file and returns them decoded as UTF-8. Both get their connection from
 * getHttpURLConnection and close the stream and disconnect in finally. The held Context is
 * replaced by each non-null isNetworkConnected call and cleared by releaseMemory, so file saving
 * needs it set first.
 */
package com.sec.android.app.popupcalculator.converter.mortgage.svc.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Connection {
    private static final String TAG = "Connection";
    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 6000;
    /**
     * Size of each chunk read in readStream, not a cap on the body length; a larger body just
     * takes more passes.
     */
    private static final int BUFFER_SIZE = 100000;

    /**
     * Read only by the two-argument getDataFromHtml, for opening the output file.
     */
    private Context mContext;

    public Connection(Context context) {
        mContext = context;
    }

    /**
     * If the context is null, openFileOutput's NullPointerException escapes the IOException catch
     * in saveDataToLocalFile and lands in the catch below, so the whole call returns null.
     */
    private String getDataFromHtml(String url, String fileName, Context context) {
        String data;
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        try {
            conn = getHttpURLConnection(url);
            // getResponseCode sends the request; any status other than 200 gives null without
            // reading a body.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "connection successful");
                data = null;
                inputStream = conn.getInputStream();
                if (inputStream != null) {
                    byte[] bytes = readStream(inputStream);
                    // The file is written before decoding, and a failed write is only logged, so
                    // the caller still gets the text.
                    saveDataToLocalFile(bytes, fileName, context);
                    data = new String(bytes, StandardCharsets.UTF_8);
                }
            } else {
                data = null;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            data = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException : " + e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return data;
    }

    /**
     * Copies the stream to memory in BUFFER_SIZE chunks until read returns -1, then closes the
     * input; the caller's finally block closes it again.
     */
    private byte[] readStream(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i; (i = inputStream.read(buffer)) != -1; ) {
            out.write(buffer, 0, i);
        }
        inputStream.close();
        out.close();
        return out.toByteArray();
    }

    private void saveDataToLocalFile(byte[] bytes, String fileName, Context context) {
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name, so each successful fetch
            // overwrites the previous copy.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            if (fos != null) {
                fos.write(bytes);
            }
        } catch (IOException e) {
            Log.d(TAG, "saveDataToLocalFile: " + e.toString());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.d(TAG, "IOException : " + e.toString());
                }
            }
        }
    }

    public String getDataFromHtml(String url) {
        String html;
        HttpURLConnection conn = null;
        InputStreamReader is = null;
        try {
            conn = getHttpURLConnection(url);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "connection successful");
                is = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8);
                // Returns only the first line and drops the rest of the body; an empty body gives
                // null from readLine.
                html = (new BufferedReader(is)).readLine();
            } else {
                html = null;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            html = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException : " + e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return html;
    }

    public String getDataFromHtml(String url, String fileName) {
        return getDataFromHtml(url, fileName, mContext);
    }

    /**
     * openConnection does not contact the server; the request goes out when the caller first asks
     * for the response code.
     */
    public HttpURLConnection getHttpURLConnection(String url) throws IOException {
        HttpURLConnection conn;
        URL obj = new URL(url);
        conn = (HttpURLConnection) obj.openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod("GET");
        return conn;
    }

    /**
     * Check whether network connected.
     *
     * @param context the context
     * @return true, if network connected
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            // As a side effect, a non-null context replaces the stored one, so file saving works
            // again after releaseMemory.
            mContext = context;
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network gives null here and so false, as does a null context.
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    public void releaseMemory() {
        // After this, the two-argument getDataFromHtml returns null until isNetworkConnected
        // supplies a context again.
        if (mContext != null) {
            mContext = null;
        }
    }
}
