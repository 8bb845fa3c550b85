// Stand-in for the Qupai SDK's multipart upload task (the SDK needs native code and its servers). An auth request
// reports onAuthError, as the Qupai auth server can't be had; any other request is a real multipart/form-data
// POST of its parameters with HttpURLConnection, retried up to maxRetries times, whose answer is only logged.
package com.duanqu.qupai.upload;

import android.content.Intent;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class MultipartUploadTask extends HttpUploadTask {
    private static final String BOUNDARY = "----QupaiStandInBoundary";

    private final AuthService service;
    private final Intent intent;

    public MultipartUploadTask(AuthService service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public void run() {
        if (intent.getIntExtra(AuthService.REQUEST_TYPE, -1) == AuthService.getRequestType()) {
            if (service != null) {
                service.onAuthError(-1, "Qupai auth server unavailable");
            }
            return;
        }
        int attempts = intent.getIntExtra("maxRetries", 0) + 1;
        for (int i = 0; i < attempts; i++) {
            try {
                Log.i("MultipartUploadTask", "HTTP " + post());
                return;
            } catch (IOException e) {
                Log.w("MultipartUploadTask", "upload failed: " + e);
            }
        }
    }

    private int post() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(intent.getStringExtra("url")).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod(intent.getStringExtra("method"));
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            String agent = intent.getStringExtra("customUserAgent");
            if (agent != null) {
                conn.setRequestProperty("User-Agent", agent);
            }
            ArrayList<NameValue> headers = intent.getParcelableArrayListExtra("requestHeaders");
            if (headers != null) {
                for (NameValue h : headers) {
                    conn.setRequestProperty(h.getName(), h.getValue());
                }
            }
            StringBuilder body = new StringBuilder();
            ArrayList<NameValue> params = intent.getParcelableArrayListExtra("requestParameters");
            if (params != null) {
                for (NameValue p : params) {
                    body.append("--").append(BOUNDARY).append("\r\n")
                            .append("Content-Disposition: form-data; name=\"").append(p.getName()).append("\"\r\n\r\n")
                            .append(p.getValue()).append("\r\n");
                }
            }
            body.append("--").append(BOUNDARY).append("--\r\n");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    answer.write(buf, 0, n);
                }
                in.close();
                Log.d("MultipartUploadTask", answer.toString("UTF-8"));
            }
            return code;
        } finally {
            conn.disconnect();
        }
    }
}
