/*
 * Sends a string as a POST body and returns the whole response decoded as UTF-8, or null on
 * failure. postAsync runs post on a new thread for each call and hands the result, null included,
 * to the callback on that same thread, so callers must switch threads for UI work.
 */
package com.lormevio.nets;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {

    public static void postAsync(final String url, final String params, final ResponseCallback callback) {
        // Starts a new unpooled thread for each request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = post(url, params);

                if(callback != null) {
                    callback.onResult(result);
                }
            }
        }).start();
    }

    public static String post(String url, String params) {
        HttpURLConnection connection = null;
        try {
            URL httpUrl = new URL(url);
            connection = (HttpURLConnection) httpUrl.openConnection();
            connection.setRequestMethod("POST");
            // Connect and read waits are each capped at 30 seconds, so a stalled server can block
            // this thread for longer than that in total before null is returned.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setDoInput(true);

            // post参数
            PrintWriter out = new PrintWriter(connection.getOutputStream());
            out.write(params);
            out.flush();
            out.close();

            // 获取返回的数据
            BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Reads 1024-byte chunks until read returns -1 at end of stream, buffering the whole
            // body in memory.
            while ((len = in.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
                outputStream.flush();
            }
            in.close();

            outputStream.close();
            // Decoded as UTF-8 regardless of any charset the server declares.
            return outputStream.toString("utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both the return path and the exception path, so the connection is released
            // either way.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    public interface ResponseCallback {
        void onResult(String result);
    }
}
