/*
 * Reads a URL's whole response as text. fetch opens a connection, rejects any status but 200,
 * copies the body into memory and decodes it in one go with the chosen charset. Each call makes a
 * new request; nothing is kept between calls.
 */
package com.melvalia.gifs.bigrow.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TextFetcher {
    private final String url;
    private final String charset;

    // A null charset means UTF-8.
    public TextFetcher(String url, String charset) {
        this.url = url;
        // Any other name is passed to String decoding as is; an unknown one makes fetch throw
        // UnsupportedEncodingException, which is an IOException.
        this.charset = charset == null ? "UTF-8" : charset;
    }

    // GETs the url and returns the body as it is. Throws when the server can't be reached or
    // answers other than 200.
    public String fetch() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();
        try {
            // getResponseCode sends the request, so an unreachable host throws here; the second
            // call inside the message reads the stored code without a new request.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + this.url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            // Decoding the full buffer once keeps intact any multi-byte character that was split
            // across two 4096-byte reads.
            return out.toString(this.charset);
        } finally {
            // Runs on the error path too.
            connection.disconnect();
        }
    }
}
