/*
 * Wraps one HTTP request. MakeRequest records the listener and a decoding flag, then either gives
 * the request to GIHTTPBatching or runs it as a RequestTask on a new thread. Success and Failed
 * deliver the outcome to the listener, and Success decodes the body with GIUtils.Decode when
 * encoded is true.
 */
package com.elravo.giservices.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GIHTTPHelper {
    public String url;
    public String postData;

    public boolean encoded;

    public GIHTTPListener listener;

    public GIHTTPHelper(final String url) {
        this.url = url;

        this.postData = null;
        this.encoded = false;
        this.listener = null;
    }

    public static String urlOf(GIHTTPHelper helper) {
        return helper.url;
    }

    public static String postDataOf(GIHTTPHelper helper) {
        return helper.postData;
    }

    public String GetURL() {
        return url;
    }

    public GIHTTPHelper SetPostData(String postData) {
        this.postData = postData;

        return this;
    }

    /**
     * Sets encoded and listener before TryToBatch, because a batched request is completed later
     * through Success or Failed, and both of those read these fields.
     */
    public void MakeRequest(final boolean encoded, final GIHTTPListener listener) {
        this.encoded = encoded;
        this.listener = listener;

        if(GIHTTPBatching.TryToBatch(this)) {
            GILogger.d("Request will be batched: " + url);
            return;
        }

        RequestTask task = new RequestTask(this, listener);

        Thread thread = new Thread(task);
        thread.start();
    }

    public void Success(String data) {
        if(encoded) {
            listener.OnSuccess(GIUtils.Decode(data));
        } else {
            listener.OnSuccess(data);
        }
    }

    public void Failed(String error) {
        listener.OnError(error);
    }

    public static String readStream(GIHTTPHelper helper, InputStream is) throws IOException {
        return helper.readStream(is);
    }

    /**
     * Reads one byte at a time until end of stream, then converts the collected bytes with the
     * platform default charset.
     */
    private String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int i = is.read();
        while(i != -1) {
            bo.write(i);
            i = is.read();
        }
        return bo.toString();
    }
}
