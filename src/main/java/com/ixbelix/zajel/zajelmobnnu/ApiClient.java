package com.ixbelix.zajel.zajelmobnnu;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts a JSON body to one of the university's services and returns the reply body as text.
 */
public class ApiClient {

    /**
     * Sends the body as UTF-8 JSON and returns the whole reply as UTF-8 text. The connection is
     * disconnected in every case, even when writing or reading throws.
     */
    public String postJson(String url, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            // The body is encoded explicitly, so the bytes always match the charset declared in
            // the header.
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // A status of 400 or more throws here, which the callers catch.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads in chunks of up to 4096 bytes until the end of the stream. An empty reply body
            // returns "".
            while ((n = in.read(buffer)) != -1)
                reply.write(buffer, 0, n);
            in.close();
            return reply.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
