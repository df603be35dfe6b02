/*
 * Performs one GET with HttpURLConnection and returns the whole response body as text, turning
 * every status outside 200–299 and every exception into null.
 */
package com.quabevex.userapp.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class Https {

    /**
     * A plain GET. Returns the body as text, or null on any failure or a non-2xx answer.
     */
    public static String get(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Integer division keeps the hundreds digit: 204 gives 2 and passes, while 304 gives 3
            // and returns null.
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = conn.getInputStream();
            // \\A matches only at the start of input, so a single next() reads the whole stream;
            // an empty body has no token and yields the empty string.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String body = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            return body;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
