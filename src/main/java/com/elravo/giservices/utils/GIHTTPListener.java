/*
 * Callback pair: OnSuccess with the answer text, OnError with an error text.
 */
package com.elravo.giservices.utils;

/**
 * Answer of a GIHTTPHelper request.
 */
public interface GIHTTPListener {
    public void OnSuccess(String data);
    public void OnError(String error);
}
