package com.lormevio.nets;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {

    public static void postAsync(final String url, final String params, final ResponseCallback callback) {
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
        HttpURLConnection conect = null;
        try {
            URL httpUrl = new URL(url);
            conect = (HttpURLConnection) httpUrl.openConnection();
            conect.setRequestMethod("POST");
            conect.setConnectTimeout(30000);
            conect.setReadTimeout(30000);
            conect.setDoOutput(true);
            conect.setDoInput(true);

            // post参数
            PrintWriter out = new PrintWriter(conect.getOutputStream());
            out.write(params);
            out.flush();
            out.close();

            // 获取返回的数据
            BufferedInputStream in = new BufferedInputStream(conect.getInputStream());
            ByteArrayOutputStream mOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                mOutputStream.write(buffer, 0, len);
                mOutputStream.flush();
            }
            in.close();

            mOutputStream.close();
            return mOutputStream.toString("utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conect != null) {
                conect.disconnect();
            }
        }
        return null;
    }

    public interface ResponseCallback {
        void onResult(String result);
    }
}
