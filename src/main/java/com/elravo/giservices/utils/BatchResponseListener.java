/*
 * Spreads a batch answer over the pending requests of GIHTTPBatching. Each entry of "responses" is
 * matched by func and params, taken off the pending list and collected. Then the pending list is
 * swapped for an empty one and the state set to FREE. Matched requests get Success or Failed by
 * their code, and requests no entry matched get the batch-failed reason. An unreadable answer puts
 * the matched requests back and fails the whole batch.
 */
package com.elravo.giservices.utils;

import com.elravo.giservices.settings.AdsSettings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedList;
import java.util.List;

/**
 * Answer of a batch request: hands each answer to the pending request with its func and params,
 * fails the requests left without one, or the whole batch when the answer is unusable.
 */
public class BatchResponseListener implements GIHTTPListener {
    @Override
    public void OnSuccess(String data) {
        // These are parallel lists: the answer at index i belongs to the helper at index i.
        List<GIHTTPHelper> helpers = new LinkedList<GIHTTPHelper>();
        List<JSONObject> answers = new LinkedList<JSONObject>();
        try {
            JSONArray responses = new JSONObject(data).getJSONArray("responses");
            for (int i = 0; i < responses.length(); i++) {
                JSONObject response = responses.getJSONObject(i);
                GIHTTPHelper helper = GIHTTPBatching.findPendingRequest(response.getString("func"), response.getString("params"));
                if (helper == null) {
                    GILogger.d("No pending request for batch answer: " + response.getString("func"));
                    continue;
                }
                // Taken off the pending list, so a second answer with the same func and params goes to the next request
                GIHTTPBatching.pending.remove(helper);
                helpers.add(helper);
                answers.add(response);
            }
        } catch (Exception ex) {
            // Requests already taken off are returned first, so failBatch runs with every request
            // of the batch pending again.
            GILogger.d("Failed to read batch answer: " + ex.getMessage());
            GIHTTPBatching.pending.addAll(helpers);
            GIHTTPBatching.failBatch();
            return;
        }

        // The swap and the FREE state happen before any callback, so a callback sees the new empty
        // list.
        List<GIHTTPHelper> left = GIHTTPBatching.pending;
        GIHTTPBatching.setPending(new LinkedList<GIHTTPHelper>());
        GIHTTPBatching.setState(GIHTTPBatching.BatchState.FREE);

        for (int i = 0; i < helpers.size(); i++) {
            JSONObject answer = answers.get(i);
            // An entry without "code" counts as 200, so its data goes to Success.
            if (answer.optInt("code", 200) == 200) {
                helpers.get(i).Success(answer.optString("data"));
            } else {
                helpers.get(i).Failed(AdsSettings.FAIL_REASON_NON_200);
            }
        }
        for (GIHTTPHelper helper : left) {
            helper.Failed(AdsSettings.FAIL_REASON_BATCH_FAILED);
        }
    }

    @Override
    public void OnError(String error) {
        GILogger.d("Batch request failed: " + error);
        GIHTTPBatching.failBatch();
    }
}
