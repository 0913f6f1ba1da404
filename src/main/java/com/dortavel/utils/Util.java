/*
 * Sends a UTF-8 string as a POST body and reads the whole response into memory. Any non-200 status
 * or exception is logged and reported as null.
 */
package com.dortavel.utils;

import com.dortavel.log.LogCat;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {

    /**
     * POST 请求体，返回应答内容；失败返回 null
     */
    public static byte[] httpPost(String url, String entity) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // Connect and read each time out after 15 s, so a stalled server ends in the catch and
            // returns null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(entity.getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including other 2xx codes, is treated as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogCat.e("httpPost fail, status = " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                bytes.write(buf, 0, len);
            }
            in.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            LogCat.e("httpPost exception, e = " + e.getMessage());
            return null;
        } finally {
            // The connection is released on every path, including the early null return.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
