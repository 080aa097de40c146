/*
 * Collects HTTP requests aimed at AdsSettings.BASE_URL into one batch call. Between StartBatching
 * and EndBatching the state is STARTING, and GIHTTPHelper.MakeRequest hands each matching request
 * to TryToBatch, which holds it in pending instead of sending it. EndBatching moves the state to
 * FINALIZING. If anything is pending, sendBatch packs each request's path and query into a JSON
 * list and sends the list as the q parameter of one batch request with a BatchResponseListener; if
 * nothing is pending, the state returns to FREE. failBatch reports an error to every pending
 * request and resets to FREE.
 */
package com.elravo.giservices.utils;

import com.elravo.giservices.settings.AdsSettings;

import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GIHTTPBatching {
    enum BatchState {
        FREE,
        STARTING,
        FINALIZING
    }

    /**
     * Moves FREE to STARTING on StartBatching and STARTING to FINALIZING on EndBatching, and
     * returns to FREE when the batch is empty or fails.
     */
    public static BatchState state = BatchState.FREE;
    public static List<GIHTTPHelper> pending = new LinkedList<GIHTTPHelper>();

    /**
     * Returns true when the request was queued, in which case the caller must not send it itself.
     * Requests are queued only while STARTING and only for URLs beginning with
     * AdsSettings.BASE_URL.
     */
    public static boolean TryToBatch(GIHTTPHelper request) {
        synchronized (state) {
            if ((state == BatchState.STARTING) && (isBatchUrl(request.GetURL()))) {
                pending.add(request);
                return true;
            }
        }

        return false;
    }

    /**
     * Only a FREE state can start a batch; calls in any other state are logged and ignored.
     */
    public static void StartBatching() {
        synchronized (state) {
            if (state == BatchState.FREE) {
                state = BatchState.STARTING;

                GILogger.d("Waiting for batched requests");
            } else {
                GILogger.d("Trying to start batch with non-free state: " + state);
            }
        }
    }

    /**
     * Ends only a STARTING batch. The switch to FINALIZING happens inside the lock, so TryToBatch
     * stops queuing before pending is sent.
     */
    public static void EndBatching() {
        synchronized (state) {
            if (state != BatchState.STARTING) {
                GILogger.d("Trying to end batch with non-starting state: " + state);
                return;
            }

            state = BatchState.FINALIZING;
        }

        GILogger.d("Finalizing batch with requests: " + pending.size());

        if (pending.size() > 0) {
            sendBatch();
        } else {
            synchronized (state) {
                state = BatchState.FREE;
            }
        }
    }


    public static boolean isBatchUrl(String url) {
        return url.startsWith(AdsSettings.BASE_URL);
    }

    public static GIHTTPHelper findPendingRequest(String func, String params) {
        return findRequest(func, params);
    }

    /**
     * Matches a pending request by its path after BASE_URL and its query string. For example,
     * BASE_URL + "config?a=1" matches func "config" with params "a=1", while a URL with no '?'
     * matches only when params is empty.
     */
    public static GIHTTPHelper findRequest(String func, String params) {
        for (GIHTTPHelper helper : pending) {
            String url = helper.GetURL().substring(AdsSettings.BASE_URL.length());

            String[] parts = url.split("\\?");
            if (parts.length == 2) {
                if (parts[0].equals(func)) {
                    if (parts[1].equals(params)) {
                        return helper;
                    }
                }
            } else {
                if (parts[0].equals(func)) {
                    if (params.equals("")) {
                        return helper;
                    }
                }
            }
        }

        return null;
    }

    public static void abortBatch() {
        failBatch();
    }

    /**
     * Every pending request's listener gets "Failed batch". The list is then replaced rather than
     * cleared, and the state returns to FREE.
     */
    public static void failBatch() {
        GILogger.d("Batch failed");

        for (GIHTTPHelper helper : pending) {
            helper.Failed("Failed batch");
        }

        synchronized (state) {
            pending = new LinkedList<GIHTTPHelper>();

            state = BatchState.FREE;
        }
    }

    public static BatchState getState() {
        return state;
    }

    public static BatchState setState(BatchState newState) {
        state = newState;
        return newState;
    }

    public static List setPending(List newPending) {
        pending = newPending;
        return newPending;
    }

    /**
     * Each entry becomes {func, params} from the path after BASE_URL, split at '?'. For example,
     * BASE_URL + "ads?id=5" gives func "ads" and params "id=5", and a path without '?' keeps the
     * whole path as func with empty params. Any failure while building or starting the request
     * fails the whole batch.
     */
    public static void sendBatch() {
        try {
            JSONObject request = new JSONObject();

            JSONArray array = new JSONArray();

            for (GIHTTPHelper helper : pending) {
                JSONObject item = new JSONObject();

                String url = helper.GetURL().substring(AdsSettings.BASE_URL.length());

                String[] parts = url.split("\\?");

                if (parts.length == 2) {
                    item.put("func", parts[0]);
                    item.put("params", parts[1]);
                } else {
                    item.put("func", url);
                    item.put("params", "");
                }

                array.put(item);
            }

            request.put("requests", array);


            GILogger.d("Batch request: " + request.toString());

            // The whole JSON is URL-encoded into q, so the batch is carried in the URL and not as
            // post data.
            GIHTTPHelper helper = new GIHTTPHelper(AdsSettings.BASE_URL + "batch" + "?q=" + URLEncoder.encode(request.toString()));

            helper.MakeRequest(false, new BatchResponseListener());
        } catch (Exception ex) {
            GILogger.d("Failed to prepare batch request: " + ex.getMessage());
            failBatch();
        }


    }
}
