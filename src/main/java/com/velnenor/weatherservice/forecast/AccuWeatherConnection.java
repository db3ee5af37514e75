package com.velnenor.weatherservice.forecast;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * This class opens a connection for a given URL and
 * returns the {@link InputStream} for the calls.
 */
public class AccuWeatherConnection {

    private static final String TAG = AccuWeatherConnection.class.getSimpleName();

    protected long mExpiryTimeMs;

    protected InputStream mInputStream;

    /**
     * 30 seconds is 30000 ms, which fits in an int.
     */
    private static final int HTTP_CONNECT_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(30);

    private static final int HTTP_READ_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(30);

    /**
     * Locale.US lets the English day and month names in the Expires header parse whatever the
     * device locale is. The result is in milliseconds since the epoch.
     */
    private long getExpiresFromHeader(HttpURLConnection connection) throws ParseException {
        // Example: Expires:Fri, 13 Dec 2013 17:26:31 GMT
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz",
                Locale.US);
        String expires = connection.getHeaderField("Expires");
        if (expires == null) {
            throw new ParseException("Expires header missing", 0);
        }
        Date expire = sdf.parse(expires);
        return expire.getTime();
    }

    /**
     * Close connection
     */
    public void close() {
        try {
            // Call only while hasConnection() is true. Afterwards the stream is cleared and
            // hasConnection() returns false.
            mInputStream.close();
            mInputStream = null;
        } catch (IOException e) {
            Log.e(TAG, "openInputStream : close failed: " + e.toString());
            throw new RuntimeException(e);
        }
    }

    public long getExpiryTimeMs() {
        return mExpiryTimeMs;
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    public boolean hasConnection() {
        return mInputStream != null;
    }

    /**
     * Method for connecting to the API
     * @param url URL string
     * @throws IOException Exception
     * @throws ParseException Exception for parse errors
     * @throws DataNotFoundException if http return code is not OK
     */
    public void open(URL url) throws IOException, ParseException, DataNotFoundException {
        HttpURLConnection connection;
        connection = (HttpURLConnection) url.openConnection();
        connection.setReadTimeout(HTTP_READ_TIMEOUT_MS);
        connection.setConnectTimeout(HTTP_CONNECT_TIMEOUT_MS);
        // This call performs the request. Only 200 counts as success; every other code, including
        // other 2xx codes, throws.
        int responseCode = connection.getResponseCode();
        if (HttpURLConnection.HTTP_OK == responseCode) {
            // The stream is set before the expiry is parsed, so a bad Expires header still leaves
            // the stream open.
            mInputStream = connection.getInputStream();
            mExpiryTimeMs = getExpiresFromHeader(connection);
        } else {
            throw new DataNotFoundException("response code: " + connection.getResponseCode());
        }
    }
}
