/*
 * Runs each request on a new background thread and posts the Response to the listener on the main
 * looper. send writes a body only when post data is set and reads the body only for statuses below
 * 400. Any exception becomes code -1 with an empty message, so the listener is called once per
 * execute.
 */
package com.eltenix.core.network;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sends a request on a worker thread and answers on the main thread, always with a Response;
 *  an error status comes with an empty message. */
public class CoreAsyncTask {
    private final OnRequestSend listener;

    public CoreAsyncTask(OnRequestSend listener) {
        this.listener = listener;
    }

    public void execute(final Request request) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = send(request);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.OnSend(response);
                    }
                });
            }
        }, "ElteNix request").start();
    }

    private static Response send(Request request) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            // Both limits are 15 seconds, so a stalled server ends in the -1 response instead of
            // holding the thread.
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            if (request.getPostData() != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(request.getPostData());
                }
            }
            int code = c.getResponseCode();
            if (code >= 400) {
                c.disconnect();
                return new Response(code, "");
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns zero or less; a null stream yields an empty body.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            if (in != null) in.close();
            c.disconnect();
            return new Response(code, body.toString("UTF-8"));
        } catch (Exception e) {
            return new Response(-1, "");
        }
    }
}
