/*
 * Runs one HTTP exchange for a GIHTTPHelper, reading its URL and post data through GIHTTPHelper's
 * static accessors. It reports to the helper, not to the stored listener: Failed for a non-200
 * code or an exception, Success with the read text otherwise.
 */
package com.elravo.giservices.utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The request thread of GIHTTPHelper: a GET, or a POST of its postData, then Success with the
 * answer or Failed.
 */
public class RequestTask implements Runnable {
    public GIHTTPHelper helper;
    public GIHTTPListener listener;

    public RequestTask(GIHTTPHelper aHelper, GIHTTPListener aListener) {
        helper = aHelper;
        listener = aListener;
    }

    @Override
    public void run() {
        String data;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(GIHTTPHelper.urlOf(helper)).openConnection();
            try {
                String postData = GIHTTPHelper.postDataOf(helper);
                // With no post data the connection keeps its default method, GET.
                if (postData != null) {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    OutputStream os = conn.getOutputStream();
                    os.write(postData.getBytes("UTF-8"));
                    os.close();
                }
                int code = conn.getResponseCode();
                // Only 200 passes; other 2xx codes such as 204 fail too.
                if (code != HttpURLConnection.HTTP_OK) {
                    GILogger.d("Request failed with " + code + ": " + GIHTTPHelper.urlOf(helper));
                    helper.Failed("HTTP " + code);
                    return;
                }
                InputStream is = conn.getInputStream();
                data = GIHTTPHelper.readStream(helper, is);
                is.close();
            } finally {
                conn.disconnect();
            }
        } catch (Exception ex) {
            GILogger.d("Request failed: " + ex.getMessage());
            helper.Failed(ex.getMessage());
            return;
        }
        // Success is called outside the try, so an exception from it is not caught and turned into
        // a Failed call.
        helper.Success(data);
    }
}
