/*
 * Makes one blocking form POST and returns the whole response body as UTF-8 text. A system
 * property can redirect the target. The request body is written and closed before the response is
 * read. The connection is disconnected in every case, even when writing or reading throws.
 */
package app.bus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** HTTP access to the city's bus information service (BIS). */
public class BusApi {

    private static final String BIS_BASE = "https://bis.gn.go.kr";

    /**
     * POSTs the form param to url and returns the body. Timeouts are in seconds. The BIS base is
     * swapped for the system property bis.url when it is set. An HTTP error status throws.
     */
    public static String request(int connectTimeout, int readTimeout, String url, String param, String a, String b, String c) throws IOException {
        String base = System.getProperty("bis.url");
        // Only the BIS prefix is replaced. With bis.url set to B, BIS_BASE + "/path" becomes B +
        // "/path", and any other URL passes through unchanged.
        if (base != null && url.startsWith(BIS_BASE)) {
            url = base + url.substring(BIS_BASE.length());
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Seconds become milliseconds, so 10 becomes 10000. A value of 0 means no timeout.
            connection.setConnectTimeout(connectTimeout * 1000);
            connection.setReadTimeout(readTimeout * 1000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Closing the output stream ends the request body before the response is requested.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(param.getBytes(StandardCharsets.UTF_8));
            }
            // For an error status, getInputStream throws an IOException, so a failed request never
            // returns a body.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                // All the bytes are collected before decoding, so a multi-byte character split
                // across two 4096-byte reads still decodes correctly.
                return body.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
